/*
 * Post image with full and small urls and a sort order, which Gson maps from the url_small and
 * sort_order keys.
 */
package com.telrarex.vkapp.model;

import com.google.gson.annotations.SerializedName;
import com.telrarex.vkapp.util.ListUtils;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class PostImg {

    private String url = "";
    @SerializedName("url_small")
    private String urlSmall = "";
    @SerializedName("sort_order")
    private int sortOrder;

    /**
     * Delegates to ListUtils.isDocumentUrl on the full url only, so the small url plays no part in
     * the check.
     */
    public boolean isGif() {
        return ListUtils.isDocumentUrl(url);
    }

    /**
     * Treats a null and an empty small url alike as missing.
     */
    public boolean hasUrlSmall() {
        return urlSmall != null && !urlSmall.isEmpty();
    }

    // falls back to the full-size url when no small one is set
    public String getUrlSmall() {
        return hasUrlSmall() ? urlSmall : url;
    }
}
