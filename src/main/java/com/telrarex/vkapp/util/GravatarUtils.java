/*
 * Derives a prefixed Gravatar key from an email's MD5 hash, strips that prefix again, and formats
 * the avatar image URL, adding a size only when it is positive.
 */
package com.telrarex.vkapp.util;

public class GravatarUtils {

    public static String removePrefix(String avatarKey) {
        return avatarKey.replace("gravatar:", "");
    }

    public static String toGravatarKey(String email) {
        return "gravatar:" + md5Key(email);
    }

    public static String buildAvatarUrl(String avatarKey, int size) {
        return String.format("https://www.gravatar.com/avatar/%s?d=404", avatarKey) + (size > 0 ? "&s=" + size : "");
    }

    private static String md5Key(String email) {
        return Md5Utils.md5(email);
    }
}
