/*
 * Builds the full endpoint addresses for the API layer by appending a fixed script name to a base
 * URL that is resolved on every call, so changing the base moves all endpoints at once.
 */
package com.telrarex.api;

public class ApiUrls {

    public static String getLikePostUrl() {
        return buildUrl("like_post.php");
    }
    /**
     * Reads the "api.base.url" system property on each call and falls back to a built-in default;
     * the base must end with a slash because the script name is appended directly after it.
     */
    private static String buildUrl(String path) {
        return System.getProperty("api.base.url", "https://api.example/posts/v2/") + path;
    }
    public static String getPostsUrl() {
        return buildUrl("get_posts.php");
    }
    public static String getComplaintPostUrl() {
        return buildUrl("complaint_post.php");
    }
    public static String getCommentsUrl() {
        return buildUrl("get_comments.php");
    }
    public static String getCommentsLikesUrl() {
        return buildUrl("get_comments_likes.php");
    }
    public static String getLikeCommentUrl() {
        return buildUrl("like_comment.php");
    }
    public static String getProfileUrl() {
        return buildUrl("get_profile.php");
    }
    public static String getUpdateProfileUrl() {
        return buildUrl("update_profile.php");
    }
    public static String getAddCommentUrl() {
        return buildUrl("add_comment.php");
    }
    public static String getComplaintUserUrl() {
        return buildUrl("complaint_user.php");
    }

    public static String getSubscriptionUrl() {
        return buildUrl("get_subscription.php");
    }
    public static String getAddOrderUrl() {
        return buildUrl("add_order.php");
    }
    public static String getImgUrl() {
        return buildUrl("get_img.php");
    }
}
