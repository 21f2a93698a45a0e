/*
 * Wraps the WeChat SDK. check reports whether the WeChat app can pay, and pay hands a PayReq made
 * by the server to it.
 */
package com.pelneno.activity.weixin;

import android.app.Activity;

import com.pelneno.jimo.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付
 */
public class WeixinPayUtil {

	/** 支持微信支付的最低微信版本 */
	private static final int PAY_SUPPORTED_SDK_INT = 0x22000001;

	/**
	 * 检查微信
	 * @return 1 未安装，2 版本太低，0 可以支付
	 */
	public static int check(Activity activity) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.weixin_appid));
		// Installation is tested first, so a missing app reports 1 before the version is looked
		// at.
		if (!api.isWXAppInstalled()) {
			return 1;
		}
		if (api.getWXAppSupportAPI() < PAY_SUPPORTED_SDK_INT) {
			return 2;
		}
		return 0;
	}

	/**
	 * 把服务器下的订单交给微信支付
	 */
	public static void pay(Activity activity, PayReq payReq) {
		// This uses the app id inside payReq, not the weixin_appid resource that check uses, and
		// registers that id before sending.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, payReq.appId);
		api.registerApp(payReq.appId);
		api.sendReq(payReq);
	}
}
