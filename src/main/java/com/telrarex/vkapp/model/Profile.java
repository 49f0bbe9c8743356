/*
 * Account profile that Gson maps from the short JSON keys e, un, g and a.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class Profile {

    @SerializedName("e")
    private String email;
    @SerializedName("un")
    private String username;
    @SerializedName("g")
    private byte gender = Gender.EMPTY;
    @SerializedName("a")
    private String avatarKey;

    /**
     * Sets only email and username, which leaves gender at Gender.EMPTY and avatarKey null.
     */
    public Profile(String email, String username) {
        this.email = email;
        this.username = username;
    }
}
