/*
 * The mask turns each digest byte into an int from 0 to 255, so %02x prints exactly two digits,
 * e.g. byte -1 becomes ff. Any exception gives an empty string.
 */
package com.rennetor.utils;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 位小写十六进制 MD5（UTF-8）
     */
    public static String generatePassword(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
