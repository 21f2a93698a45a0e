package com.pelneno.service;

import android.content.Context;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 红娘服务
 */
public class HongniangService extends RuntimeExceptionServices {
    /**
     * 获得红娘服务状态
     * @return 1 已开通，出错时返回 -1
     */
    public int getHongniangStatus(Context ctx, long uid) {
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/hongniangstate",
                    uidPair);
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置红娘服务状态
     * @return 设置后的状态，出错时返回 -1
     */
    public int updateHongniangStatus(Context ctx, long uid, int state) {
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            BasicNameValuePair statePair = new BasicNameValuePair("state", String.valueOf(state));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/hongniang",
                    uidPair, statePair);
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }
}
