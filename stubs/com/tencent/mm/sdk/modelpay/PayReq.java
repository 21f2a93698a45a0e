/*
 * Stand-in for the WeChat SDK's payment request: the order the server hands back.
 */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    /**
     * The SDK's PayReq also has partnerId, nonceStr, timeStamp, packageValue and sign, which are
     * absent here.
     */
    public String appId;
    public String prepayId;
}
