/*
 * Stand-in for the PayEco (易联) payment plugin. No plugin runs here, so every order comes back
 * unpaid.
 */
package com.payeco.android.plugin;

import android.app.Activity;

import java.util.Map;

public class PayecoPluginPayIn {

    public static void doPay(Activity activity, Map<String, Object> params, PayecoPluginPayCallBack callBack) {
        callBack.callBack("{\"respCode\":\"0001\",\"respDesc\":\"未支付\"}", null, "0001");
    }
}
