/*
 * Parses ints and longs after trimming, falling back to a default when the text is not a number:
 * parseInt(" 42 ") gives 42, parseInt("4a") gives 0.
 */
package com.pelneno.util;

/**
 * 数字解析，格式不对时返回默认值
 */
public class IntegerUtil {

    public static int parseInt(String str) {
        return parseInt(str, 0);
    }

    public static int parseInt(String str, int defaultValue) {
        // A null str fails on trim and lands in the catch too, so it yields defaultValue.
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLong(String str, long defaultValue) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
