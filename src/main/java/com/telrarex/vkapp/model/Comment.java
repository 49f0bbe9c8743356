/*
 * Comment record filled by Gson, with Lombok generating accessors, equals, hashCode and both
 * constructors.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Comment {
    private long id;
    /**
     * The empty default keeps text non-null when the JSON omits it and the no-arg constructor
     * runs.
     */
    private String text = "";
    @SerializedName("user_id")
    private long userId;
    @SerializedName("like_count")
    private int likeCount = 0;    //comment like count
    private boolean liked; //current user like
    private long date;  // date(timestamp)
}
