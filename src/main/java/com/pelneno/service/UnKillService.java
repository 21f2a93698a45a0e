/*
 * Keeps a background service running and restarting. onCreate schedules a half-hourly wake-up
 * alarm that starts this same service again. Each start re-initialises JPush, registers the
 * logged-in user id as the push alias, and reports the app version on a worker thread. The alias
 * returned by JPush is copied into JPushReceiver.uid, and onDestroy starts the service again.
 */
package com.pelneno.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.pelneno.activity.receiver.JPushReceiver;

import java.util.Set;

public class UnKillService extends Service {

	AlarmManager mAlarmManager = null;
	PendingIntent mPendingIntent = null;

	// 半小时，单位毫秒
	private static final int HALF_HOUR_MILLIS = 30 * 60 * 1000;

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// The alias is stored whatever the result code is.
			JPushReceiver.uid = alias;
		}
	};

	/**
	 * Nothing to do in this method.
	 * 
	 * @return null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Intent intent = new Intent(getApplicationContext(),
				UnKillService.class);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The PendingIntent targets this service, so each alarm runs onStartCommand again. Inexact
		// repeating lets the system batch the wake-ups.
		mPendingIntent = PendingIntent.getService(this, 0, intent, 0);

		long now = System.currentTimeMillis();
		mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, now,
				HALF_HOUR_MILLIS, mPendingIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		JPushInterface.init(this);
		// A device with no one logged in registers no alias, so it shares none with other devices.
		if (UserServices.getLoginUserId(getBaseContext()) > 0) {
			JPushInterface.setAlias(getBaseContext(),
					"" + UserServices.getLoginUserId(getBaseContext()), mAliasCallback);
		}

		if (UserServices.getLoginUserId(getApplicationContext()) > 0) {
			// 记录登录的版本
			new Thread(new Runnable() {
				public void run() {
					ApplicationInfoService.sendToServerMsg(
							UserServices.getLoginUserId(getApplicationContext()),
							ApplicationInfoService
									.getVerName(getApplicationContext()));
				}
			}).start();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Intent intent = new Intent(this, UnKillService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent);
		super.onDestroy();
	}

}
