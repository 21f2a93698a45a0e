package com.pelneno.service.pay;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelneno.service.RuntimeExceptionServices;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * 话费返还活动：渠道的活动状态、返还消息、截止时间
 */
public class ReturnPhoneBillService extends RuntimeExceptionServices {

	/**
	 * 渠道的活动状态，并存到本地，供 getReturnStateFromCache 读取
	 * @return 1 活动进行中，出错时返回 -1
	 */
	public static int getReturnEnterState(Context ctx, String channel) {
		int result = -1;
		try {
			String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/returnbillservice/enterstate",
					new BasicNameValuePair("channel", channel));
			result = IntegerUtil.parseInt(resultStr, -1);
			ctx.getSharedPreferences("return_bill", Context.MODE_PRIVATE).edit()
					.putBoolean("state", result == 1).commit();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 上次取到的活动状态，没有取过时为 false
	 */
	public static boolean getReturnStateFromCache(Context ctx) {
		return ctx.getSharedPreferences("return_bill", Context.MODE_PRIVATE).getBoolean("state", false);
	}

	/**
	 * 返还消息列表，出错时返回 null
	 */
	public static List<String> getReturnDescList(Context ctx) {
		try {
			String json = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/returnbillservice/desclist");
			return (List<String>) JsonUtil.getList(json, new TypeToken<List<String>>() {
			}.getType());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 活动截止时间（yyyy-MM-dd），出错时返回 null
	 */
	public static String getStopTime(Context ctx) {
		try {
			return CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/returnbillservice/stoptime").trim();
		} catch (Exception e) {
		}
		return null;
	}
}
