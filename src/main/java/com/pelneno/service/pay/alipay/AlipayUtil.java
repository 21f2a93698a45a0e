package com.pelneno.service.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.ToastUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 支付宝支付：把服务器下的订单交给支付宝收银台，按返回的结果码提示
 */
public class AlipayUtil {

	/** 支付宝结果码：支付成功 */
	public static final String RESULT_OK = "9000";

	private Activity activity;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (RESULT_OK.equals(msg.obj)) {
				ToastUtil.showTextToast(activity, "充值成功，请查看管理员私信");
			} else {
				ToastUtil.showTextToast(activity, "充值失败，请重新提交");
			}
		}
	};

	public AlipayUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param amount 金额，单位元
	 */
	public void pay(final String subject, final String body, final int amount, final String orderId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String resultStatus = null;
				try {
					resultStatus = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/payservice/alipaypay",
							new BasicNameValuePair("orderid", orderId),
							new BasicNameValuePair("subject", subject),
							new BasicNameValuePair("body", body),
							new BasicNameValuePair("total_fee", String.valueOf(amount))).trim();
				} catch (Exception e) {
				}
				Message msg = mHandler.obtainMessage();
				msg.obj = resultStatus;
				msg.sendToTarget();
			}
		}).start();
	}
}
