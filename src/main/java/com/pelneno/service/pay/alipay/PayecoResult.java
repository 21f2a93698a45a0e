package com.pelneno.service.pay.alipay;

/**
 * 易联支付插件返回的结果
 */
public class PayecoResult {

	private String respCode;

	public String getRespCode() {
		return respCode;
	}
}
