/*
 * Filters post ids against those the DAO reports as having document images, and detects document
 * image URLs by substring.
 */
package com.telrarex.vkapp.util;

import com.telrarex.vkapp.cache.PostDao;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static List<Long> excludeIds(List<Long> ids, PostDao postDao) {
        List<Long> result = new ArrayList<>();
        List<Long> postsToLoad = postDao.getPostIdsWithDocImages();
        for (Long id : ids) {
            if (!postsToLoad.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    public static boolean isDocumentUrl(String imageUrl) {
        // Matches /doc anywhere in the URL, not only at the start of the path.
        return imageUrl.contains("/doc");
    }
}
