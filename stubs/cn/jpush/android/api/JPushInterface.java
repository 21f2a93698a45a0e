/*
 * Stand-in for the JPush SDK (cn.jpush.android.api): no push service here; it keeps whether it was
 * started and answers setAlias at once with the alias it was given.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean stopped = true;

    public static void init(Context context) {
        stopped = false;
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, null);
        }
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Empty here; in JPush it records the page session for the SDK's usage statistics.
     */
    public static void onPause(Context context) {
    }
}
