/*
 * Converts dp to pixels the same way as DensityUtil, and reads and writes strings in the app-wide
 * "poi_db" preferences through the Application instance, so callers need no Context.
 */
package com.pelneno.util.net.lvniao;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelneno.application.MeApplication;

/**
 * dp 换算，以及不需 Context 的本地键值存储（应用的 SharedPreferences）
 */
public class PoiUtils {

	private static SharedPreferences getStore() {
		return MeApplication.getApplication().getSharedPreferences("poi_db", Context.MODE_PRIVATE);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** 读取本地保存的字符串，没有时返回 def */
	public static String readDBString(String key, String def) {
		return getStore().getString(key, def);
	}

	/** 保存字符串到本地 */
	public static void writeDBString(String key, String value) {
		// commit writes synchronously, blocking the calling thread until the preferences are
		// saved; its result is ignored.
		getStore().edit().putString(key, value).commit();
	}
}
