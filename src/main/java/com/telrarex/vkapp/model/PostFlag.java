/*
 * Tags a post with one of the FLAG_ constants, built through Lombok's builder or the all-args
 * constructor.
 */
package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class PostFlag {
    public static final int FLAG_SEEN = 1;
    public static final int FLAG_LIKE = 2;
    public static final int FLAG_DISLIKE = 3;
    public static final int FLAG_FAVORITE = 4;

    private long postId;
    private int flag;
}
