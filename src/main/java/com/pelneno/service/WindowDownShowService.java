/*
 * Fetches visit data for the given user from /userservice/getvisits and maps the JSON reply into a
 * WindowDownShowBean.
 */
package com.pelneno.service;

import android.content.Context;

import com.pelneno.bean.WindowDownShowBean;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;

import org.apache.http.message.BasicNameValuePair;

public class WindowDownShowService extends RuntimeExceptionServices {

    public static WindowDownShowBean getWindowDownShow(Context context, long mId) {
        BasicNameValuePair pair = new BasicNameValuePair("mid", String.valueOf(mId));
        String resultJson = "";
        try {
            resultJson = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/getvisits", pair);
        } catch (Exception e) {
        }
        // If the post throws, the initial value of resultJson is what gets parsed.
        return JsonUtil.fromJson(resultJson, WindowDownShowBean.class);
    }
}
