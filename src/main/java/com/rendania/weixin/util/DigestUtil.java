/*
 * Hashes the bytes with MD5 and writes each of the 16 result bytes as two lowercase hex digits, so
 * the result is always 32 characters.
 */
package com.rendania.weixin.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bytes as lowercase hex (payment nonces and signatures).
 */
public class DigestUtil {

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder(md5.length * 2);
            for (byte b : md5) {
                // Masking turns a negative byte into 0–255, so -1 prints as "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
