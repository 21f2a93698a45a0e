package com.pelneno.common;

import com.pelneno.bean.User;

/**
 * 全局状态
 */
public class Commons {

    /** 性别：0 男，1 女 */
    public static final int USER_SEX_WOMAN = 1;

    public static User loginUser;

    public static int unReadMsgCount = 0;

    public static boolean isBackground = false;
}
