/*
 * Pairs a comment id with its like count, read from the JSON key like_count.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class CommentLike {
    private long id;
    @SerializedName("like_count")
    private int likeCount = 0;  //comment like count
}
