package cn.com.peltetix.htapad.utils;

import java.security.MessageDigest;

public class VV8Utils {

    /** The MD5 digest of s's UTF-8 bytes in lower-case hex, as the player's signatures use it. */
    public static String MD5Helper(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
