/*
 * Prunes cached posts that carry the seen flag but neither the favorite nor the like flag: both
 * flag sets are read, the kept ids are subtracted, and the remaining ids are looked up in the post
 * table and deleted.
 */
package com.telrarex.vkapp.util;

import android.text.TextUtils;

import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.cache.PostFlagDao;
import com.telrarex.vkapp.model.PostFlag;

import java.util.Arrays;
import java.util.Set;

public class StaleRecordRemover {

    public static void removeStaleRecords(CacheManager cacheManager) {
        PostFlagDao postFlagDao = cacheManager.getPostFlagDao();
        PostDao postDao = cacheManager.getPostDao();
        Set<Long> favoriteAndLikedIds = postFlagDao.getPostIdsByFlags(Arrays.asList(PostFlag.FLAG_FAVORITE, PostFlag.FLAG_LIKE));
        Set<Long> seenIds = postFlagDao.getPostIdsByFlag(PostFlag.FLAG_SEEN);
        // removeAll edits the set returned by the DAO, so a favorited or liked post stays cached
        // even if it was seen.
        seenIds.removeAll(favoriteAndLikedIds);
        Set<Long> idsToDelete = postDao.getIdsWhereSkip("ID IN (" + TextUtils.join(",", seenIds) + ")", 500);
        if (idsToDelete.size() > 0) {
            postDao.deleteAll(idsToDelete);
        }
    }
}
