/*
 * Pairs a post id with its comment count, with Lombok accessors and an all-args constructor.
 */
package com.telrarex.vkapp.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PostComment {
    private long id;
    private int comment;
}
