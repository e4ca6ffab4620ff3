package com.mh.library.util;

import java.util.HashSet;
import java.util.Set;

public class StringUtil {

    /** Model codes (trimCode) that skip the chip sleep check. None are known yet. */
    private static final Set<String> EXCLUDED_MODELS = new HashSet<String>();

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** Null-safe: two nulls are equal. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmail(String str) {
        return str != null && str.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    }

    /** Mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String str) {
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isAlphanumeric(String str) {
        return str != null && str.matches("^[A-Za-z0-9]+$");
    }

    /** Password length 6 to 16. */
    public static boolean isValidLength(String str) {
        return str != null && str.length() >= 6 && str.length() <= 16;
    }

    /** 6 to 16 letters and digits. */
    public static boolean isValidPassword(String str) {
        return str != null && str.matches("^[A-Za-z0-9]{6,16}$");
    }

    /** Anything but an ASCII letter or digit. */
    public static boolean isIllegalChar(char c) {
        return !((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'));
    }

    /** Province character, then an upper-case letter and five upper-case letters or digits. */
    public static boolean isValidPlate(String str) {
        return str != null && str.matches("^[\\u4e00-\\u9fa5][A-Z][A-Z0-9]{5}$");
    }

    /** Keeps the digits only, so formatting twice gives the same result. */
    public static String formatPhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    public static boolean isExcluded(String modelCode) {
        return EXCLUDED_MODELS.contains(modelCode);
    }
}
