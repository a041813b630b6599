/*
 * Turns text into a lowercase hex MD5 or SHA-1 digest via MessageDigest, and falls back to the
 * unchanged text if the algorithm is unavailable.
 */
package de.elralia.android.model.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Hash {

    private static final int INDEX_END = 3;
    private static final int BYTE_TO_INT = 0xFF;
    private static final int MAX_BYTE_PLUS_1 = 256;

    private Hash() {
    }

    private static String getHash(String text, String type) {


        MessageDigest messageDigest;
        String result;
        try {
            messageDigest = MessageDigest.getInstance(type);
            // getBytes() uses the platform default charset, so non-ASCII text is hashed as encoded
            // by that charset.
            byte[] digest = messageDigest.digest(text.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (byte b : digest) {
                // OR-ing with 256 forces three hex digits, and substring(1, 3) keeps the last two.
                // Example: byte 0x0A gives 0x10A = "10a", then "0a", so the leading zero is kept.
                String hex = Integer.toHexString(MAX_BYTE_PLUS_1 | (BYTE_TO_INT & b));
                hex = hex.substring(1, INDEX_END);
                hexString.append(hex);
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // Leave the string unhashed.
            e.printStackTrace();
            result = text;
        }

        return result;
    }

    public static String md5(String text) {
        return getHash(text, "MD5");
    }

    public static String sha1(String text) {
        return getHash(text, "SHA1");
    }

}
