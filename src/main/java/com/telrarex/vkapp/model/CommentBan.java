/*
 * Wraps one long read from the JSON key till_datetime, with Lombok accessors and an all-args
 * constructor.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class CommentBan {

    @SerializedName("till_datetime")
    private long tillDatetime;
}
