/*
 * Stand-in for the WeChat SDK's API factory. WeChat is not installed on this host, so the handle
 * reports it missing and sends nothing: no payment is made. A test may set installed/supportApi.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static boolean installed = false;
    public static int supportApi = 0;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean isWXAppInstalled() {
                return installed;
            }

            public int getWXAppSupportAPI() {
                return installed ? supportApi : 0;
            }

            public boolean registerApp(String id) {
                return installed;
            }

            // Stays false even with installed set; the SDK returns true when the request goes to
            // WeChat.
            public boolean sendReq(PayReq req) {
                // 没有微信可以接收支付请求
                return false;
            }
        };
    }
}
