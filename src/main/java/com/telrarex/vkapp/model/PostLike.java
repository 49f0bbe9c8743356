/*
 * Pairs a post id with its like count, with Lombok accessors and an all-args constructor.
 */
package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PostLike {

    private long id;
    private int like;
}
