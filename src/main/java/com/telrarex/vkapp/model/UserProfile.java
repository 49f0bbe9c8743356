/*
 * User profile that Gson maps from the user_id, user_name, gender and avatar JSON keys.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class UserProfile {

    /**
     * The JSON key user_id maps to this field, so callers read it through getId.
     */
    @SerializedName("user_id")
    private long id;
    @SerializedName("user_name")
    private String userName = "";
    private byte gender = Gender.EMPTY;
    @SerializedName("avatar")
    private String avatarKey;
}
