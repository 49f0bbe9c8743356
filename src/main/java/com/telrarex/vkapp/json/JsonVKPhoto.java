/*
 * Package-private Gson model for a photo; the JSON key src_big fills srcBig.
 */
package com.telrarex.vkapp.json;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
class JsonVKPhoto {

    @SerializedName("src_big")
    private String srcBig;

    private int width;

    private int height;
}
