/*
 * Returns the MD5 of a string's CP1252 bytes as lowercase hex, or null if the algorithm or charset
 * is unavailable.
 */
package com.telrarex.vkapp.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] digestResult = digest.digest(s.getBytes("CP1252"));
            return toHex(digestResult);
        }
        catch (NoSuchAlgorithmException ignored) {
            return null;
        }
        catch (UnsupportedEncodingException ignored) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // OR-ing 0x100 forces three hex digits so leading zeros survive: byte 0x0a becomes
            // 10a, trimmed to 0a; 16 bytes give 32 characters.
            sb.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
        }
        return sb.toString();
    }
}
