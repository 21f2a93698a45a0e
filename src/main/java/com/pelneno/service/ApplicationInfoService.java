package com.pelneno.service;

import android.content.Context;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.PayUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 应用信息：版本、使用记录，以及本机保存的支付资料（存放在 PayUtil）
 */
public class ApplicationInfoService extends RuntimeExceptionServices {

	/** 版本名，读不到时返回 "" */
	public static String getVerName(Context context) {
		try {
			String verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return verName == null ? "" : verName;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 记录用户进入某个功能（1 充值页，2 免费消息页）
	 */
	public static void userLog(Context context, int type) {
		try {
			BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(UserServices.getLoginUserId(context)));
			BasicNameValuePair typePair = new BasicNameValuePair("type", String.valueOf(type));
			CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/sysservice/userlog", uidPair, typePair);
		} catch (Exception e) {
		}
	}

	/**
	 * 记录通知栏消息被点击，在子线程发送
	 */
	public static void notifyClickLog(Context context, final String msgId) {
		final long uid = UserServices.getLoginUserId(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
					BasicNameValuePair msgIdPair = new BasicNameValuePair("msgid", msgId);
					CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/sysservice/notifyclicklog",
							uidPair, msgIdPair);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * 记录登录用户所用的版本
	 */
	public static void sendToServerMsg(long uid, String version) {
		try {
			BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
			BasicNameValuePair versionPair = new BasicNameValuePair("version", version);
			CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/sysservice/version", uidPair, versionPair);
		} catch (Exception e) {
		}
	}

	public static String getBankCard(Context context) {
		return PayUtil.getBankCardNo(context);
	}

	public static void setBankCard(Context context, String bankCard) {
		PayUtil.setBankCardNo(bankCard, context);
	}

	public static String getMobile(Context context) {
		return PayUtil.getPhoneNo(context);
	}

	public static void setMobile(Context context, String mobile) {
		PayUtil.setPhoneNo(mobile, context);
	}

	public static String getIDCard(Context context) {
		return PayUtil.getIDCardNo(context);
	}

	public static void setIDCard(Context context, String idCard) {
		PayUtil.setIDCardNo(idCard, context);
	}

	public static String getIDCardName(Context context) {
		return PayUtil.getPayName(context);
	}

	public static void setIDCardName(Context context, String name) {
		PayUtil.setPayName(name, context);
	}
}
