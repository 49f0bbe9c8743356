/*
 * Avatar backed by a bundled drawable: the key pairs with a resource id and a gender byte, and
 * Lombok equality also compares the inherited key.
 */
package com.telrarex.vkapp.model.avatar;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class LibraryAvatar extends Avatar {
    private Integer resourceId;
    private byte gender;

    public LibraryAvatar(String key, Integer resourceId, byte gender) {
        super(key);
        this.resourceId = resourceId;
        this.gender = gender;
    }
}
