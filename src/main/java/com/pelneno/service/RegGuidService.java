package com.pelneno.service;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelneno.bean.RegGuide;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Fetches the registration guide questions and posts answers to them. Exceptions are swallowed;
 * a failed answer post returns false.
 */
public class RegGuidService extends RuntimeExceptionServices {

	/**
	 * 引导的问题列表
	 * 
	 * @param uid
	 * @return
	 */
	public static List<RegGuide> findRegGuidList(Context context, long uid) {
		// Stays null when the post or the parse fails.
		List<RegGuide> result = null;
		try {
			NameValuePair nvp1 = new BasicNameValuePair("mid", String
					.valueOf(uid));
			String json = CustomerHttpClient.post(JiangaiUtil
					.getServerURLTitle()
					+ "/regservice/regguide", nvp1);
			Type type = new TypeToken<List<RegGuide>>() {
			}.getType();
			result = (List<RegGuide>) JsonUtil.getList(json, type);
		} catch (Exception e) {
		}
		return result;

	}

	public static boolean answerRegGuid(Context context, long uid, long otherid,
			int problemid,int answerid) {
		try {
			NameValuePair nvp1 = new BasicNameValuePair("mid", String.valueOf(uid));
			NameValuePair nvp2 = new BasicNameValuePair("otherid", String.valueOf(otherid));
			// problemid is sent under the field name "type".
			NameValuePair nvp3 = new BasicNameValuePair("type", String.valueOf(problemid));
			NameValuePair nvp4 = new BasicNameValuePair("answerid", String.valueOf(answerid));
			// The reply text is ignored; only a failed post returns false.
			CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
					+ "/regservice/answer", nvp1, nvp2, nvp3,nvp4);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

}
