/*
 * Sends phone and ID-card verification requests to the /validateservice endpoints and returns the
 * server's reply as an int. These are instance methods, unlike the static calls in UserServices.
 * Each one posts uid plus the relevant fields and parses the text with IntegerUtil.parseInt,
 * passing -1 as the fallback. An exception also leaves the preset -1, so -1 covers both a failed
 * request and an unusable reply.
 */
package com.pelneno.service;

import android.content.Context;

import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;

import org.apache.http.message.BasicNameValuePair;

public class ValiInfoService extends RuntimeExceptionServices {
    /**
     * 发送验证码
     * @return 出错时返回 -1
     */
    public int sendValiCode(Context ctx, long uid, String mobile) {
        // Stays -1 unless both the post and the parse succeed. Callers therefore cannot tell a
        // network failure from a bad reply.
        int result = -1;
        try {
            BasicNameValuePair uidNVP = new BasicNameValuePair("uid", String.valueOf(uid));
            BasicNameValuePair mobileNVP = new BasicNameValuePair("mobile", mobile);
            // Asks the server to send a code to the given mobile for this uid. Any number the
            // server sends back is passed straight through.
            String resulStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/validateservice/sendstate",
                    uidNVP, mobileNVP);
            result = IntegerUtil.parseInt(resulStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 验证手机号
     * @return 出错时返回 -1
     */
    public int valiMobile(Context ctx, long uid, String mobile, String vali) {
        int result = -1;
        try {
            BasicNameValuePair uidNVP = new BasicNameValuePair("uid", String.valueOf(uid));
            BasicNameValuePair mobileNVP = new BasicNameValuePair("mobile", mobile);
            // The code the user typed is sent under the key code, together with the mobile it was
            // sent to.
            BasicNameValuePair valiNVP = new BasicNameValuePair("code", vali);
            String resulStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/validateservice/mobile",
                    uidNVP, mobileNVP, valiNVP);
            result = IntegerUtil.parseInt(resulStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 是否验证手机
     * @return 出错时返回 -1
     */
    public int isValiMobile(Context ctx, long uid) {
        int result = -1;
        try {
            BasicNameValuePair uidNVP = new BasicNameValuePair("uid", String.valueOf(uid));
            // The state is looked up by uid alone, with no mobile.
            String resulStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/validateservice/mobilestate",
                    uidNVP);
            result = IntegerUtil.parseInt(resulStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 是否验证身份证
     * @return 出错时返回 -1
     */
    public int isValiIdCard(Context ctx, long uid) {
        int result = -1;
        try {
            BasicNameValuePair uidNVP = new BasicNameValuePair("uid", String.valueOf(uid));
            // Looks up the ID-card state by uid, in the same way as isValiMobile.
            String resulStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                    + "/validateservice/cardidstate",
                    uidNVP);
            result = IntegerUtil.parseInt(resulStr, -1);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 验证身份证
     * @return 出错时返回 -1
     */
    public int valiIdCard(Context ctx, long uid, String idCard, String name) {
        int result = -1;
        try {
            BasicNameValuePair uidNVP = new BasicNameValuePair("uid", String.valueOf(uid));
            // The card number goes under cardid and is sent together with the name for the check.
            BasicNameValuePair idCardNVP = new BasicNameValuePair("cardid", idCard);
            BasicNameValuePair nameNVP = new BasicNameValuePair("name", name);
            String resulStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/validateservice/cardid",
                    uidNVP, idCardNVP, nameNVP);
            result = IntegerUtil.parseInt(resulStr, -1);
        } catch (Exception e) {
        }
        return result;
    }
}
