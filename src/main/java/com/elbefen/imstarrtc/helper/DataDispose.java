/*
 * Hashes a string to 32 lowercase hex MD5 digits, with an empty string instead of an exception
 * when hashing fails.
 */
package com.elbefen.imstarrtc.helper;

import java.security.MessageDigest;

/**
 * 数据处理
 */
public class DataDispose {
    /**
     * MD5 of the string's UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String getStringMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending, so -1 prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
