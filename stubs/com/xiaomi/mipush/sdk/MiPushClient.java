/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): there is no push service here, so
 * registering and setting the alias do nothing.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }
}
