/*
 * Parses one JSON response in the background into posts, likes and comments, and writes them
 * through PostDao. The number of parsed posts then reaches the listener on the UI thread. Only the
 * first execute argument is read.
 */
package com.telrarex.vkapp.task;

import android.os.AsyncTask;

import com.telrarex.vkapp.cache.PostDao;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostLike;
import com.telrarex.vkapp.util.JsonParser;

import java.util.List;

public class PostSyncTask extends AsyncTask<String, Integer, Integer> {
    private PostSyncListener listener;
    private PostDao store;

    public PostSyncTask(PostDao store, PostSyncListener listener) {
        this.store = store;
        this.listener = listener;
    }

    protected Integer syncPosts(String... results) {
        List<Post> posts = JsonParser.parsePosts(results[0]);
        if (!posts.isEmpty()) {
            // Save posts in chunks of 150
            for (int i = 0; i < (posts.size() + 150 - 1) / 150; i++) {
                this.store.saveAll(posts.subList(i * 150, Math.min(posts.size(), (i + 1) * 150)));
            }
        }
        // Likes and comments are parsed from the same string as the posts, and each update is
        // skipped when its list is empty.
        List<PostLike> likes = JsonParser.parseLikes(results[0]);
        if (!likes.isEmpty()) {
            this.store.updateLikes(likes);
        }
        List<PostComment> comments = JsonParser.parseComments(results[0]);
        if (!comments.isEmpty()) {
            this.store.updateComments(comments);
        }
        // Reports the count of parsed posts only, whether or not any likes or comments were
        // updated.
        return posts.size();
    }

    protected void notifyResult(Integer result) {
        listener.onSynced(result);
    }

    @Override
    protected Integer doInBackground(String[] params) {
        return syncPosts(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }


    public interface PostSyncListener {
        void onSynced(Integer size);
    }
}
