package com.pelneno.service.pay;

import android.content.Context;

import com.pelneno.service.RuntimeExceptionServices;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import org.apache.http.message.BasicNameValuePair;

/**
 * 支付：向服务器下单、提交点卡和银行卡
 */
public class Payservice extends RuntimeExceptionServices {

	/**
	 * 支付宝下单
	 * @return 订单号，下单失败或出错时返回 null
	 */
	public static String getAlipaySDKOrderId(Context ctx, long uid, int amount, int useType) {
		try {
			String result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/alipayorder",
					new BasicNameValuePair("uid", String.valueOf(uid)),
					new BasicNameValuePair("amount", String.valueOf(amount)),
					new BasicNameValuePair("usetype", String.valueOf(useType)));
			return orderId(result);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 微信下单
	 * @return 微信支付请求，下单失败或出错时返回 null
	 */
	public static PayReq getWeixinSdkOrder(Context ctx, long uid, int amount, int useType, String appId,
			String businessId) {
		try {
			String json = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/weixinorder",
					new BasicNameValuePair("uid", String.valueOf(uid)),
					new BasicNameValuePair("amount", String.valueOf(amount)),
					new BasicNameValuePair("usetype", String.valueOf(useType)),
					new BasicNameValuePair("appid", appId),
					new BasicNameValuePair("businessid", businessId));
			PayReq payReq = JsonUtil.fromJson(json, PayReq.class);
			if (payReq != null && payReq.prepayId != null) {
				return payReq;
			}
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 易联银行卡下单
	 * @return 订单号，下单失败或出错时返回 null
	 */
	public static String getPayEcoSDKOrder(Context ctx, long uid, int amount, int useType, int autoPay,
			String idcard, String bankCardNo, String mobile, String name) {
		try {
			String result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/payecoorder",
					new BasicNameValuePair("uid", String.valueOf(uid)),
					new BasicNameValuePair("amount", String.valueOf(amount)),
					new BasicNameValuePair("usetype", String.valueOf(useType)),
					new BasicNameValuePair("autopay", String.valueOf(autoPay)),
					new BasicNameValuePair("idcard", idcard),
					new BasicNameValuePair("bankcard", bankCardNo),
					new BasicNameValuePair("mobile", mobile),
					new BasicNameValuePair("name", name));
			return orderId(result);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 点卡充值
	 * @return 0 成功，其他为失败码，出错时返回 -1
	 */
	public static int usePhoneCardPay(Context ctx, long uid, String sn, String pwd, int useType, int amount) {
		int result = -1;
		try {
			String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/phonecardpay",
					new BasicNameValuePair("uid", String.valueOf(uid)),
					new BasicNameValuePair("sn", sn),
					new BasicNameValuePair("pwd", pwd),
					new BasicNameValuePair("usetype", String.valueOf(useType)),
					new BasicNameValuePair("amount", String.valueOf(amount)));
			result = IntegerUtil.parseInt(resultStr, -1);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 银行卡充值
	 * @return 0 成功，其他为失败码，出错时返回 -1
	 */
	public static int useBankCardPay(Context ctx, long uid, String bankCardNo, String mobile, String name,
			String idcard, int amount, int bankId, int useType) {
		int result = -1;
		try {
			String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/bankcardpay",
					new BasicNameValuePair("uid", String.valueOf(uid)),
					new BasicNameValuePair("bankcard", bankCardNo),
					new BasicNameValuePair("mobile", mobile),
					new BasicNameValuePair("name", name),
					new BasicNameValuePair("idcard", idcard),
					new BasicNameValuePair("amount", String.valueOf(amount)),
					new BasicNameValuePair("bankid", String.valueOf(bankId)),
					new BasicNameValuePair("usetype", String.valueOf(useType)));
			result = IntegerUtil.parseInt(resultStr, -1);
		} catch (Exception e) {
		}
		return result;
	}

	/** 空应答表示没有下单 */
	private static String orderId(String result) {
		return result == null || result.trim().length() == 0 ? null : result.trim();
	}
}
