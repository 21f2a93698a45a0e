package com.pelneno.service;

import android.content.Context;

import com.pelneno.bean.MatcherTerm;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 征友要求：读取与保存
 */
public class MatcherTermServices extends RuntimeExceptionServices {

	/**
	 * 取用户的征友要求，没有保存过或请求失败时返回 null
	 */
	public static MatcherTerm getMatcherTerm(Context ctx, long uid) {
		String result = null;
		try {
			result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/getmatcherterm",
					new BasicNameValuePair("uid", String.valueOf(uid)));
		} catch (Exception e) {
		}
		return JsonUtil.fromJson(result, MatcherTerm.class);
	}

	/**
	 * 保存征友要求，服务器答 true 时返回 true
	 */
	public static boolean saveMatcherTerm(Context ctx, MatcherTerm term) {
		boolean saved = false;
		try {
			String result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/savematcherterm",
					new BasicNameValuePair("matcherterm", JsonUtil.toJson(term)));
			saved = Boolean.valueOf(result.trim());
		} catch (Exception e) {
		}
		return saved;
	}
}
