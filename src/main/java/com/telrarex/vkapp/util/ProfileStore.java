/*
 * Persists the signed-in profile and two display preferences as strings in a KeyValueStore under
 * fixed keys, treating an empty string as unset. saveProfile writes the fields that loadProfile
 * later rebuilds, falling back to a username derived from the email and to the default avatar when
 * those are missing; a static helper derives a SHA-256 token from an email.
 */
package com.telrarex.vkapp.util;

import android.content.Context;

import com.telrarex.core.storage.KeyValueStore;
import com.telrarex.vkapp.model.Profile;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ProfileStore {

    private static String profileAccountKey = "profile_account";
    private static String profileUsernameKey = "profile_username";
    private static String profileGenderKey = "profile_gender";
    private static String profileAvatarKey = "profile_avatar";
    private static String profileTextSizeKey = "profile_text_size";
    private static String profileDisableGifKey = "profile_disable_gif";

    private KeyValueStore preferences;

    public ProfileStore(Context context) {
        preferences = new KeyValueStore(context);
    }

    /**
     * Hashes the email between a fixed prefix and suffix as UTF-8 and formats it as 64 hex digits,
     * %064x restoring leading zeros lost by BigInteger; returns an empty string if hashing fails.
     */
    public static String sha256Token(String email) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String dataToSign = "SALT_PREFIX_PLACEHOLDER" + email + "SALT_SUFFIX_PLACEHOLDER";
            digest.update(dataToSign.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            return String.format("%064x", new BigInteger(1, hash));
        }
        catch (NoSuchAlgorithmException | UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    public Profile parseProfileFromEmail(String email) {
        String[] emailParts = email.split("@");
        if (emailParts.length > 0 && emailParts[0] != null) {
            String username = emailParts[0];
            // Keeps at most five characters and always drops at least the last one: abcdefgh gives
            // abcde***, abc gives ab***.
            int usernameLen = Math.min(5, username.length() - 1);
            String shortUsername = username.substring(0, usernameLen) + "***";
            return new Profile(email, shortUsername);
        }
        return new Profile(email, email);
    }

    public void saveProfile(Profile profile) {
        preferences.put(profileAccountKey, profile.getEmail());
        preferences.put(profileUsernameKey, profile.getUsername());
        preferences.put(profileGenderKey, String.valueOf(profile.getGender()));
        preferences.put(profileAvatarKey, profile.getAvatarKey());
    }

    public void setLargeTextSize(boolean largeTextSize) {
        preferences.put(profileTextSizeKey, String.valueOf(largeTextSize));
    }

    public boolean isLargeTextSize() {
        // Boolean.valueOf is true only for the text true in any case, so an unset value reads as
        // false.
        return Boolean.valueOf(preferences.get(profileTextSizeKey));
    }

    public int getTextSize() {
        return isLargeTextSize() ? 18 : 16;
    }

    public void setDisableGif(boolean disableGif) {
        preferences.put(profileDisableGifKey, String.valueOf(disableGif));
    }

    public boolean isDisableGif() {
        return Boolean.valueOf(preferences.get(profileDisableGifKey));
    }

    public Profile loadProfile() {
        String email = preferences.get(profileAccountKey);
        if (!email.isEmpty()) {
            String username = preferences.get(profileUsernameKey);
            // A stored email without a username rebuilds the profile from the email alone,
            // ignoring any stored gender or avatar.
            if (username.isEmpty()) {
                return parseProfileFromEmail(email);
            }
            String genderStr = preferences.get(profileGenderKey);
            // Gender is stored as the decimal text of a byte; unset means 0.
            byte gender = genderStr.isEmpty() ? 0 : Byte.valueOf(genderStr);
            String avatar = preferences.get(profileAvatarKey);
            if (avatar.isEmpty()) {
                avatar = AvatarLoader.defaultAvatar().getKey();
            }
            return new Profile(email, username, gender, avatar);
        }
        return null;
    }
}
