/*
 * Hashes a string to the lower-case hex form of its MD5 digest over UTF-8 bytes, giving 32
 * characters, or "" when MD5 is unavailable.
 */
package com.cmcm.osvideo.utilities;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Lower-case hex MD5 of a string's UTF-8 bytes, used to sign comment requests.
 */
public final class MD5Util {

    public static String getMD5String(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking gives 0 to 255, so byte -1 prints as "ff" and 10 as "0a": exactly two
                // characters per byte.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
