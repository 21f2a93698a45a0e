/*
 * Wraps the server's user, search and login HTTP endpoints as static calls that take a Context.
 * Each method builds form pairs and posts them with CustomerHttpClient to a path appended to
 * JiangaiUtil.getServerURLTitle(). It then turns the reply into a User, a list, a number or a
 * boolean, through JsonUtil or plain parsing. The logged-in user id is kept as text in the private
 * "user_info" preferences, and getUser, nearby, getUserMember and getVisitors read it back, so
 * setLoginUserId has to run before them. Exceptions are caught and end as null, 0, false or ""
 * instead of being thrown.
 */
package com.pelneno.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.pelneno.bean.User;
import com.pelneno.bean.Visitor;
import com.pelneno.common.Commons;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;
import com.pelneno.util.StringUtils;
import com.pelneno.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserServices extends RuntimeExceptionServices {

    /**
     * Posts sex, age, channel, location and ip to /userservice/reguser, sending the ints and
     * floats as their String.valueOf text. If the post throws, result stays null and that null is
     * still handed to JsonUtil.fromJson.
     */
    public static User regUser(Context ctx, int sex, int age, String fromChannel, float lat,
                               float lng, String ip) {

        BasicNameValuePair sex_nvp = new BasicNameValuePair("sex", String.valueOf(sex));
        BasicNameValuePair age_nvp = new BasicNameValuePair("age", String.valueOf(age));
        BasicNameValuePair fromChannel_nvp = new BasicNameValuePair("fromChannel", fromChannel);
        BasicNameValuePair lat_nvp = new BasicNameValuePair("lat", String.valueOf(lat));
        BasicNameValuePair lng_nvp = new BasicNameValuePair("lng", String.valueOf(lng));
        BasicNameValuePair ip_nvp = new BasicNameValuePair("ip", ip);
        String result = null;
        try {
            result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/reguser",
                    sex_nvp, age_nvp,fromChannel_nvp, lat_nvp,lng_nvp,
                    ip_nvp);
        } catch (Exception e) {
        }
        return JsonUtil.fromJson(result, User.class);
    }

    /**
     * Sends the same fields as the overload above plus version, but to /userservice/reg rather
     * than /userservice/reguser, so the two overloads reach different endpoints.
     */
    public static User regUser(Context ctx, int sex, int age, String fromChannel, float lat,
                               float lng, String ip, String version) {

        BasicNameValuePair sex_nvp = new BasicNameValuePair("sex", String.valueOf(sex));
        BasicNameValuePair age_nvp = new BasicNameValuePair("age", String.valueOf(age));
        BasicNameValuePair fromChannel_nvp = new BasicNameValuePair("fromChannel", fromChannel);
        BasicNameValuePair lat_nvp = new BasicNameValuePair("lat", String.valueOf(lat));
        BasicNameValuePair lng_nvp = new BasicNameValuePair("lng", String.valueOf(lng));
        BasicNameValuePair ip_nvp = new BasicNameValuePair("ip", ip);
        BasicNameValuePair version_nvp = new BasicNameValuePair("version", version);
        String result = null;
        try {
            result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/reg",
                    sex_nvp, age_nvp, fromChannel_nvp, lat_nvp, lng_nvp,
                    ip_nvp, version_nvp);
        } catch (Exception e) {
        }
        return JsonUtil.fromJson(result, User.class);
    }

    /**
     * 返回推荐用户列表
     */
    public static List<User> getRecommendUserList(Context ctx, long loginid) {
        // Defaults to the first page.
        return getRecommendUserList(ctx, loginid, 1);
    }

    public static List<User> getRecommendUserList(Context ctx, long loginid, int page) {
        BasicNameValuePair myidNV = new BasicNameValuePair("uid", "" + loginid);
        BasicNameValuePair pageNV = new BasicNameValuePair("page", "" + page);
        // The page size is fixed at 6 for every request.
        BasicNameValuePair showsize = new BasicNameValuePair("showsize", "6");

        List<User> users = null;
        try {
            String usersJson = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                    + "/searchservice/getrecommenduserlist", myidNV, pageNV, showsize);
            // The anonymous TypeToken subclass keeps the generic List<User> type at run time, so
            // the JSON array is read as User objects. Any exception, including a failed post,
            // leaves users null.
            users = (List<User>) JsonUtil.getList(usersJson, new TypeToken<List<User>>() {
            }.getType());
        } catch (Exception e) {
        }
        return users;
    }

    /**
     * 获取用户信息
     */
    public static User getUser(Context ctx, long uid) {
        User user = null;

        // mid is the stored login id, read from preferences on every call, while uid is the
        // profile being fetched. With no stored id, mid is sent as 0.
        BasicNameValuePair mid_nvp = new BasicNameValuePair("mid", "" + getLoginUserId(ctx));
        BasicNameValuePair uid_nvp = new BasicNameValuePair("uid", String.valueOf(uid));
        try {
            String userJson = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/searchservice/getuser",
                    mid_nvp, uid_nvp);
            user = JsonUtil.fromJson(userJson, User.class);
        } catch (Exception e) {
        }
        return user;
    }

    public static void setLoginUserId(Context context, long uid) {
        SharedPreferences setting = context.getSharedPreferences("user_info",
                Context.MODE_PRIVATE);
        // The id is stored as text. commit() writes synchronously, so a getLoginUserId call
        // straight after sees the new value.
        setting.edit().putString("loginid", "" + uid).commit();
    }

    public static long getLoginUserId(Context ctx) {
        long loginid = 0;
        try {
            SharedPreferences sp = ctx.getSharedPreferences("user_info",
                    Context.MODE_PRIVATE);
            String loginidStr = sp.getString("loginid", "");
            // When the stored text cannot be parsed, parseLong throws and the catch leaves 0, so 0
            // stands for no logged-in user.
            loginid = Long.parseLong(loginidStr);
        } catch (Exception e) {
        }
        return loginid;
    }

    public static User getLoginUser(Context context) {
        // Uses the stored id both as the requester (mid inside getUser) and as the profile to
        // fetch.
        User u = getUser(context, getLoginUserId(context));
        // Commons.loginUser is overwritten only on success. A failed fetch keeps whatever was
        // cached before, while the caller still gets null.
        if (u != null) {
            Commons.loginUser = u;
        }
        return u;
    }

    public static long getNextRecommendUserId(Context ctx, long lastRecommendUserId) {
        BasicNameValuePair myid_namevaluePair = new BasicNameValuePair("myid", ""
                + lastRecommendUserId);
        long nextUid = 0;
        try {
            String nextUidStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/searchservice/nextuid",
                    myid_namevaluePair);
            // The server replies with the next id as plain text. An unparsable reply or a failed
            // post gives 0.
            nextUid = Long.parseLong(nextUidStr);
        } catch (Exception e) {
        }
        return nextUid;
    }

    public static boolean saveUser(Context ctx, User user) {
        // A null user sends nothing and still returns true.
        if (user != null) {
            try {
                BasicNameValuePair usersNV = new BasicNameValuePair("user", JsonUtil.toJson(user));
                // The reply body is ignored: true only means the post did not throw.
                CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/edituser",
                        usersNV);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static List<String> getUserAlbums(Context ctx, long uid) {

        BasicNameValuePair uidNVP = new BasicNameValuePair("uid", "" + uid);
        // Sends a showsize of 5 with every album request.
        BasicNameValuePair showsizeNVP = new BasicNameValuePair("showsize", "5");

        List<String> photoPathList = null;
        try {
            String userAlbumsJson = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/getalbumphotolist",
                    uidNVP, showsizeNVP);
            photoPathList = (List<String>) JsonUtil.getList(userAlbumsJson, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        return photoPathList;
    }

    public static String getPeopleSeaOtherText(User user) {
        if (user == null) {
            return "";
        } else {
            // The last digit of the id picks the text, so a given user always gets the same kind
            // of line. Digits 0 to 5 give the inner monologue, 6 and 7 the last login time, and 8
            // and 9 a fixed nearby note. For example, id 23 gives 3 and the description, id 17
            // gives 7 and the login time, and id 18 gives 8 and the note. A negative id has a
            // remainder of zero or less in Java, so it always takes the first branch.
            if (user.getId() % 10 <= 5) {
                // An empty description is replaced by text from StringUtils.getRandDesc, called
                // with the id.
                if (user.getDesc().length() > 0) {
                    return "内心独白：" + user.getDesc();
                } else {
                    String randMyself = StringUtils.getRandDesc(user.getId());
                    return "内心独白：" + randMyself;
                }
            } else {
                if (user.getId() % 10 <= 7) {
                        return "最后登陆时间：" + TimeUtil.getSomeTime_client(user.getLastLoginDate());
                } else {
                    return "Ta离你不远哦";
                }
            }
        }
    }

    /**
     * 是否能登录
     */
    public static boolean canLogin(Context ctx, String username, String password) {

        BasicNameValuePair user = new BasicNameValuePair("username", username);
        BasicNameValuePair pass = new BasicNameValuePair("password", password);
        boolean canLogin = false;
        try {
            String boolStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/canlogin",
                    user, pass);
            // Boolean.valueOf is true only for the text "true", ignoring case. Any other reply
            // gives false, and so does a post that throws.
            canLogin = Boolean.valueOf(boolStr);
        } catch (Exception e) {
        }
        return canLogin;
    }

    public static long getUidByName(Context ctx, String username, String password) {
        BasicNameValuePair user = new BasicNameValuePair("username", username);
        BasicNameValuePair pass = new BasicNameValuePair("password", password);
        long uid = 0;
        try {
            String uidStr = CustomerHttpClient.post(
                    JiangaiUtil.getServerURLTitle() + "/sysservice/getuidbyname", user, pass);
            // Long.valueOf throws on a non-numeric reply, which leaves uid at 0.
            uid = Long.valueOf(uidStr);
        } catch (Exception e) {
        }
        return uid;
    }

    public static boolean canUseUserName(Context ctx, String username) {

        BasicNameValuePair user = new BasicNameValuePair("username", username);
        boolean canLogin = false;
        try {
            // Posts to the same /userservice/canlogin path as canLogin but with only the username,
            // and parses the reply the same way.
            String boolStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/canlogin",
                    user);
            canLogin = Boolean.valueOf(boolStr);
        } catch (Exception e) {
        }
        return canLogin;
    }

    public static boolean reportUser(Context ctx, long mId, long otherId, String content) {
        BasicNameValuePair mid_nvp = new BasicNameValuePair("mid", String.valueOf(mId));
        BasicNameValuePair otherId_nvp = new BasicNameValuePair("otherid", String.valueOf(otherId));
        // String.valueOf turns a null content into the text "null" instead of failing.
        BasicNameValuePair content_nvp = new BasicNameValuePair("content", String.valueOf(content));
        // Starts as true and turns false only when the post throws; the reply is never inspected.
        boolean isSuccess = true;
        try {
            CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/sysservice/report", mid_nvp,
                    otherId_nvp, content_nvp);
        } catch (Exception e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    public static boolean editUserName(Context ctx, long uid, String username, String password) {

        BasicNameValuePair uidPair = new BasicNameValuePair("uid", "" + uid);
        BasicNameValuePair user = new BasicNameValuePair("username", username);
        BasicNameValuePair pass = new BasicNameValuePair("password", password);
        boolean editSuccessed = false;
        try {
            String boolStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/sysservice/editusername",
                    uidPair, user, pass);
            // True only when the server replies "true", ignoring case.
            editSuccessed = Boolean.valueOf(boolStr);
        } catch (Exception e) {
        }
        return editSuccessed;
    }

    public static List<String> getLoginUserAlbumList(Context ctx, long mId) {
        List<String> resultList = null;
        try {
            BasicNameValuePair mIdNameValuePair = new BasicNameValuePair("mid", String.valueOf(mId));
            // Unlike getUserAlbums, this sends the id as mid, adds no showsize, and uses the
            // getmyalbumphotolist path.
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/getmyalbumphotolist",
                    mIdNameValuePair);
            resultList = (List<String>) JsonUtil.getList(resultStr, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
        }
        return resultList;
    }

    public static List<User> search(Context ctx, long uid, int provinceId, int startAge,
                                    int endAge, int startStature, int endStature) {
        List<User> resultList = null;
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(uid));
            BasicNameValuePair provinceIdPair = new BasicNameValuePair("provinceid", String.valueOf(provinceId));
            BasicNameValuePair startAgePair = new BasicNameValuePair("startage", String.valueOf(startAge));
            BasicNameValuePair endAgePair = new BasicNameValuePair("endage", String.valueOf(endAge));
            BasicNameValuePair startStaturePair = new BasicNameValuePair("startstature", String.valueOf(startStature));
            BasicNameValuePair endStaturePair = new BasicNameValuePair("endstature", String.valueOf(endStature));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/searchservice/search",
                    uidPair, provinceIdPair, startAgePair, endAgePair, startStaturePair, endStaturePair);
            resultList = (List<User>) JsonUtil.getList(resultStr, new TypeToken<List<User>>() {
            }.getType());
        } catch (Exception e) {
        }
        return resultList;
    }

    public static List<User> nearby(Context ctx) {
        List<User> resultList = null;
        try {
            // The uid comes from the stored preferences, so results are tied to the logged-in
            // account. With no stored id, 0 is sent.
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(UserServices.getLoginUserId(ctx)));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/searchservice/nearby",
                    uidPair);
            resultList = (List<User>) JsonUtil.getList(resultStr, new TypeToken<List<User>>() {
            }.getType());
        } catch (Exception e) {
        }
        return resultList;
    }

    /**
     * 由服务器判断今天是否第一次登陆
     */
    public static boolean isTodayFirstLogin(Context ctx, long uid) {
        boolean isFirstLogin = false;
        try {
            BasicNameValuePair pair = new BasicNameValuePair("mid", String.valueOf(uid));
            String resultStr = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/loginservice/isfirstlogin",
                    pair);
            int isFirstLoginInt = IntegerUtil.parseInt(resultStr);
            // Any positive reply counts as a first login. Zero, negatives and failures all give
            // false.
            if (isFirstLoginInt > 0)
                isFirstLogin = true;
        } catch (Exception e) {
        }
        return isFirstLogin;
    }

    /**
     * 从看人海而来
     */
    public static void seeUserInfoFromPeoSea(Context ctx, final long mId, final long otherId) {
        // The post runs on a new thread, so this method returns at once with no result and drops
        // any failure. mId and otherId are final so the Runnable can capture them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BasicNameValuePair mid_nvp = new BasicNameValuePair("mid", String.valueOf(mId));
                    BasicNameValuePair otherId_nvp = new BasicNameValuePair("otherid", String.valueOf(otherId));
                    CustomerHttpClient.post(JiangaiUtil.getServerURLTitle() + "/userservice/touserinfo",
                            mid_nvp, otherId_nvp);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static String getUserMember(Context ctx) {
        // Returns the raw reply text, or "" if the post throws.
        String result = "";
        try {
            BasicNameValuePair uidPair = new BasicNameValuePair("uid", String.valueOf(UserServices.getLoginUserId(ctx)));
            result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/service",
                    uidPair);
        } catch (Exception e) {
        }
        return result;
    }

    public static ArrayList<Visitor> getVisitors(Context ctx) {
        BasicNameValuePair uidNVP = new BasicNameValuePair("uid", "" + UserServices.getLoginUserId(ctx));
        ArrayList<Visitor> visitors = null;
        try {
            String visitorsJson = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
                            + "/userservice/visitor",
                    uidNVP);
            // Parsed through a TypeToken for ArrayList<Visitor>, which matches the unchecked cast.
            // A failure leaves null.
            visitors = (ArrayList<Visitor>) JsonUtil.getList(visitorsJson, new TypeToken<ArrayList<Visitor>>() {
            }.getType());
        } catch (Exception e) {
        }
        return visitors;
    }
}
