/*
 * String checks and a clamped substring, plus a fixed list of profile descriptions picked by user
 * id.
 */
package com.pelneno.util;

/**
 * 字符串工具
 */
public class StringUtils {

    private static final String[] RAND_DESC = {
            "希望在这里遇到那个对的人。",
            "喜欢旅行和美食，期待与你分享生活。",
            "平凡的人，想找一个平凡的你。",
            "工作稳定，性格随和，寻找真心的另一半。",
            "相信缘分，也相信努力。"
    };

    public static boolean isEmpty(String str) {
        // Text made only of whitespace counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /** 只含字母或数字（不可为空） */
    public static boolean isLetterOrNum(String str) {
        return str != null && str.matches("^[A-Za-z0-9]+$");
    }

    /** 超出长度时按长度截取 */
    public static String substring(String str, int start, int end) {
        if (str == null) {
            return "";
        }
        // For "abcdef", substring(2, 10) gives "cdef" and substring(6, 8) gives "".
        if (start >= str.length()) {
            return "";
        }
        return str.substring(start, Math.min(end, str.length()));
    }

    /** 按用户 id 取一条内心独白 */
    public static String getRandDesc(long id) {
        // The same id always maps to the same entry: id 7 gives 7 % 5 = 2, the third line.
        return RAND_DESC[(int) (Math.abs(id) % RAND_DESC.length)];
    }
}
