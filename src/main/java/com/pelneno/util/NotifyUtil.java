/*
 * Vibrates or plays the default notification sound for new messages. Each action is gated by isOn,
 * which reads the user's switches from the settings SharedPreferences together with the current
 * hour.
 */
package com.pelneno.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.pelneno.activity.AppSettingActivity;

import java.util.Calendar;

/**
 * 新消息提醒：震动和提示音
 */
public class NotifyUtil {

	public static void vibrate(Context context, long milliseconds) {
		if (!isOn(context, AppSettingActivity.KEY_VIBRATE)) {
			return;
		}
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// A null vibrator service skips the vibration, as a null ringtone skips the sound below.
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/** 播放系统默认的通知音 */
	public static void playSound(Context context) {
		if (!isOn(context, AppSettingActivity.KEY_SOUND)) {
			return;
		}
		Ringtone ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	/** 消息设置里打开了该项，且不在夜间免打扰时段（22:00-8:00） */
	private static boolean isOn(Context context, String key) {
		// Each feature key defaults to on and the night switch defaults to off, so with no saved
		// settings both alerts fire.
		SharedPreferences setting = context.getSharedPreferences(AppSettingActivity.SETTING_NAME,
				Context.MODE_PRIVATE);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Quiet hours run from hour 22 through hour 7: with the night switch on, nothing fires at
		// 23:30 or 07:59, but an alert at 08:00 does.
		boolean night = setting.getBoolean(AppSettingActivity.KEY_NIGHT, false) && (hour >= 22 || hour < 8);
		return setting.getBoolean(key, true) && !night;
	}
}
