package com.pelneno.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelneno.bean.User;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录相关：今日推荐
 */
public class LoginService extends RuntimeExceptionServices {

	/**
	 * 今日推荐的两位用户
	 * 
	 * @return 失败时返回 null
	 */
	public List<User> getLoginPkUser(Context context, long mId) {
		List<User> users = null;
		try {
			BasicNameValuePair midPair = new BasicNameValuePair("mid", String.valueOf(mId));
			String json = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
					+ "/loginservice/getloginpkuser", midPair);
			users = (List<User>) JsonUtil.getList(json, new TypeToken<List<User>>() {
			}.getType());
		} catch (Exception e) {
		}
		return users;
	}
}
