package com.pelneno.util;

import java.util.Calendar;

/**
 * 身份证号码校验
 */
public class CardUtil {

    /** 前 17 位的加权因子 */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /** 加权和除以 11 的余数对应的校验码 */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 校验身份证号码
     * @return 有效时返回 ""，否则返回错误原因
     */
    public static String IDCardValidate(String idStr) {
        String id = idStr == null ? "" : idStr.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        // 15 位全为数字；18 位前 17 位为数字
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!body.matches("\\d+")) {
            return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
        }
        // 出生日期：15 位为 yyMMdd（19xx 年），18 位为 yyyyMMdd
        String birth = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar cal = Calendar.getInstance();
        cal.setLenient(false);
        cal.clear();
        try {
            cal.set(year, month - 1, day);
            cal.getTime();
        } catch (IllegalArgumentException e) {
            return "身份证出生日期无效";
        }
        if (year < 1900 || cal.after(Calendar.getInstance())) {
            return "身份证出生日期不在有效范围内";
        }
        // 18 位校验码
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (id.charAt(17) != CHECK_CODES[sum % 11]) {
                return "身份证校验码错误，不是合法的身份证号码";
            }
        }
        return "";
    }
}
