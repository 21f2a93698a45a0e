/*
 * Stand-in for the PayEco (易联) plugin's result callback.
 */
package com.payeco.android.plugin;

public interface PayecoPluginPayCallBack {

    void callBack(String payRetResultStr, String payParam, String respCode);
}
