/*
 * Gives the server base URL from a system property with a built-in default, and checks mobile
 * numbers and ID numbers with regular expressions after trimming.
 */
package com.pelneno.util;

import java.util.regex.Pattern;

/**
 * 服务器地址与输入格式校验
 */
public class JiangaiUtil {

    /** 服务器地址的设置项（系统属性），末尾不带 "/" */
    public static final String SERVER_URL_KEY = "jiangai.server";

    private static final String DEFAULT_SERVER_URL = "http://localhost:8088";

    public static String getServerURLTitle() {
        String url = System.getProperty(SERVER_URL_KEY, DEFAULT_SERVER_URL);
        // One trailing slash is removed, so a value ending in "/" and one without give the same
        // base.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** 11 位手机号，以 1 开头 */
    public static boolean checkMobile(String mobile) {
        // "13800000000" passes; "23800000000" fails because it does not start with 1.
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile.trim());
    }

    /** 身份证号：15 位数字，或 17 位数字加一位数字或 X */
    public static boolean checkAccount(String account) {
        return account != null && Pattern.matches("^(\\d{15}|\\d{17}[\\dXx])$", account.trim());
    }
}
