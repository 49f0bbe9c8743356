/*
 * Abstract avatar base holding only a string key, with Lombok-generated accessors, equality and
 * toString.
 */
package com.telrarex.vkapp.model.avatar;

import lombok.Data;

@Data
public abstract class Avatar {
    private String key;

    public Avatar(String key) {
        this.key = key;
    }
}
