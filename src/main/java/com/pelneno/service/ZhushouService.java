/*
 * Reads and changes two per-user settings on the /setservice endpoints, an assistant state and an
 * auto-reply state, as get/set pairs. Each call posts uid, plus the new value for setters. The
 * text reply is parsed with IntegerUtil.parseInt with -1 as the fallback, and an exception also
 * leaves -1.
 */
package com.pelneno.service;

import android.content.Context;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;

import org.apache.http.message.BasicNameValuePair;

public class ZhushouService extends RuntimeExceptionServices {
    /**
     * 获得助手状态
     * @return 出错时返回 -1
     */
    public int getZhushouStatus(Context ctx, long uid) {
        // Stays -1 unless both the post and the parse succeed.
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/aidestate",
                    uidPair);
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置助手状态
     * @return 出错时返回 -1
     */
    public int setZhushou(Context ctx, long uid, int state) {
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            // The new assistant value is sent under the key state.
            BasicNameValuePair statePair = new BasicNameValuePair("state", String.valueOf(state));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/aide",
                    uidPair, statePair);
            // The reply is returned as is, so its meaning beyond -1 comes from the server.
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获得自动回复状态
     * @return 出错时返回 -1
     */
    public int getAutoReplyState(Context ctx, long uid) {
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            // Queried by uid alone, like getZhushouStatus.
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/replystate",
                    uidPair);
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 设置自动回复状态
     * @return 出错时返回 -1
     */
    public int setAutoReplyState(Context ctx, long uid, int state) {
        int result = -1;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            // The auto-reply value is sent under the key type, not state as in setZhushou.
            BasicNameValuePair statePair = new BasicNameValuePair("type", String.valueOf(state));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/setservice/reply",
                    uidPair, statePair);
            result = IntegerUtil.parseInt(resultStr, -1);
        } catch (Exception e) {
        }
        return result;
    }
}
