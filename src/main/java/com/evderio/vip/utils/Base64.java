/*
 * Encodes with the JDK's standard encoder and decodes with its MIME decoder, which skips line
 * breaks and other characters outside the alphabet.
 */
package com.evderio.vip.utils;

/**
 * RSA 密钥、密文与签名的 Base64 文本编码（解码时忽略换行等空白）
 */
public final class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
