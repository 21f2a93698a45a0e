package com.pelneno.service;

import android.content.Context;

import com.pelneno.bean.User;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 组件用到的服务
 */
public class ComponentService extends RuntimeExceptionServices {

	/**
	 * 缘分用户：服务器为登录用户挑的一位异性，失败时返回 null
	 */
	public static User getFateUser(Context ctx, long uid) {
		String result = null;
		try {
			BasicNameValuePair mid_nvp = new BasicNameValuePair("mid", String.valueOf(uid));
			result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
					+ "/componentservice/fateuser", mid_nvp);
		} catch (Exception e) {
		}
		return JsonUtil.fromJson(result, User.class);
	}
}
