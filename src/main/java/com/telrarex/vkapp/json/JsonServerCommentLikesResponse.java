/*
 * Lombok-generated data holder pairing a time value with a list of comment likes.
 */
package com.telrarex.vkapp.json;

import com.telrarex.vkapp.model.CommentLike;

import java.util.List;

import lombok.Data;

@Data
public class JsonServerCommentLikesResponse {

    private long time;
    private List<CommentLike> commentLikes;
}
