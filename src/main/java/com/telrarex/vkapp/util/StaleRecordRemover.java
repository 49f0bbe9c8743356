package com.telrarex.vkapp.util;

import android.text.TextUtils;

import com.telrarex.vkapp.cache.CacheManager;
import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.cache.PostFlagDao;

import java.util.Arrays;
import java.util.Set;

public class StaleRecordRemover {

    public static void removeStaleRecords(CacheManager cacheManager) {
        PostFlagDao postFlagDao = cacheManager.getPostFlagDao();
        PostDao postDao = cacheManager.getPostDao();
        Set<Long> pinnedAndNewIds = postFlagDao.getPostIdsByFlags(Arrays.asList(4, 2));
        // posts with flag 1 that carry neither flag 4 nor flag 2 are candidates for deletion
        Set<Long> unviewedIds = postFlagDao.getPostIdsByFlag(1);
        unviewedIds.removeAll(pinnedAndNewIds);
        Set<Long> idsToDelete = postDao.getIdsWhereSkip("ID IN (" + TextUtils.join(",", unviewedIds) + ")", 500);
        if (idsToDelete.size() > 0) {
            postDao.deleteAll(idsToDelete);
        }
    }
}
