/*
 * Deserialises server responses with Gson. Posts, likes and comments are read from a
 * JsonServerResponse wrapper and fall back to an empty list on parse errors, the array parsers
 * convert each element to a model object, and the remaining methods map the whole body to one
 * object and let exceptions reach the caller.
 */
package com.telrarex.vkapp.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.telrarex.vkapp.json.JsonServerCommentLikesResponse;
import com.telrarex.vkapp.json.JsonServerResponse;
import com.telrarex.vkapp.model.Comment;
import com.telrarex.vkapp.model.CommentBan;
import com.telrarex.vkapp.model.Post;
import com.telrarex.vkapp.model.PostComment;
import com.telrarex.vkapp.model.PostLike;
import com.telrarex.vkapp.model.Profile;
import com.telrarex.vkapp.model.Subscription;
import com.telrarex.vkapp.model.UserProfile;

import java.util.LinkedList;
import java.util.List;

public class JsonParser {

    /**
     * Gson returns null for an empty body, which leaves the empty default; only syntax errors are
     * caught, so other exceptions propagate.
     */
    public static List<Post> parsePosts(String response) {
        List<Post> posts = new LinkedList<>();
        try {
            JsonServerResponse serverResponse = new Gson().fromJson(response, JsonServerResponse.class);
            if (serverResponse != null && serverResponse.getPosts() != null) {
                // Unlike parseLikes and parseComments, the result is whatever getPosts returns,
                // not a new list filled from it.
                posts = serverResponse.getPosts();
            }
        }
        catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }
        return posts;
    }

    public static List<PostLike> parseLikes(String response) {
        List<PostLike> postLikes = new LinkedList<>();
        // Any exception is caught, including the NullPointerException from a null wrapper when the
        // body is empty, so callers always get a list, possibly empty.
        try {
            JsonServerResponse serverResponse = new Gson().fromJson(response, JsonServerResponse.class);
            if (serverResponse.getLikes() != null) {
                postLikes.addAll(serverResponse.getLikes());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return postLikes;
    }

    public static List<PostComment> parseComments(String response) {
        List<PostComment> postComments = new LinkedList<>();
        try {
            JsonServerResponse serverResponse = new Gson().fromJson(response, JsonServerResponse.class);
            if (serverResponse.getComments() != null) {
                postComments.addAll(serverResponse.getComments());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return postComments;
    }

    public static List<Comment> parseCommentsArray(String response) {
        List<Comment> comments = new LinkedList<>();
        // No try here: malformed JSON throws JsonSyntaxException to the caller, and the body must
        // be a JSON array, not empty.
        JsonArray serverResponse = new Gson().fromJson(response, JsonArray.class);
        if (serverResponse.size() > 0) {
            for (JsonElement elem : serverResponse) {
                // Each element is deserialised on its own, so one array entry maps to exactly one
                // Comment in the same order.
                Comment comment = new Gson().fromJson(elem, Comment.class);
                comments.add(comment);
            }
        }
        return comments;
    }

    public static List<UserProfile> parseUserProfiles(String response) {
        List<UserProfile> profiles = new LinkedList<>();
        JsonArray profilesResponse = new Gson().fromJson(response, JsonArray.class);
        if (profilesResponse.size() > 0) {
            for (JsonElement elem : profilesResponse) {
                UserProfile profile = new Gson().fromJson(elem, UserProfile.class);
                profiles.add(profile);
            }
        }
        return profiles;
    }

    public static CommentBan parseCommentBan(String response) {
        // An empty body yields null rather than an object, and syntax errors propagate; the three
        // parsers below behave the same.
        return new Gson().fromJson(response, CommentBan.class);
    }

    public static Subscription parseSubscription(String response) {
        return new Gson().fromJson(response, Subscription.class);
    }

    public static Profile parseProfile(String response) {
        return new Gson().fromJson(response, Profile.class);
    }

    public static JsonServerCommentLikesResponse parseCommentLikesResponse(String response) {
        return new Gson().fromJson(response, JsonServerCommentLikesResponse.class);
    }
}
