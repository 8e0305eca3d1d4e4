/*
 * Hex-encodes the MD5 of a string's UTF-8 bytes as 32 lowercase characters. Returns null if
 * hashing fails or s is null.
 */
package com.ralrinor;

import java.security.MessageDigest;

/**
 * 图片缓存文件名：URL 的 MD5 十六进制串。
 */
public class MD5 {
    public static String getMD5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"))) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
