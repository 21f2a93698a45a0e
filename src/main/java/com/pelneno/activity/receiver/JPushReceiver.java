/*
 * Holds one static uid string, null until some code assigns it.
 */
package com.pelneno.activity.receiver;

/**
 * 极光推送：记录设置成功的别名（登录用户的ID）
 */
public class JPushReceiver {

	public static String uid;
}
