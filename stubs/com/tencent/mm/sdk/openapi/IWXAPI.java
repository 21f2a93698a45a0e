/*
 * Stand-in for the WeChat SDK's API handle, as WeixinPayUtil uses it.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);

    boolean sendReq(PayReq req);
}
