/*
 * Shows a bottom popup about a recent visitor on the main screen, at most once per interval. The
 * last show time lives in MainActivity.lastWindowDownShowTime. The visitor is fetched on a worker
 * thread and handed to a Handler created on the calling thread, which must therefore have a
 * Looper.
 */
package com.pelneno.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.pelneno.activity.MainActivity;
import com.pelneno.bean.WindowDownShowBean;
import com.pelneno.service.UserServices;
import com.pelneno.service.WindowDownShowService;
import com.pelneno.view.BottomDialogWindow;

/**
 * 底部弹窗：隔一段时间取一位最近来访的用户显示在主页底部
 */
public class WindowDownShowUtil {

	// 两次弹出的最短间隔，单位毫秒
	public static final long WINDOW_DOWN_SHOW_INTERVAL = 2 * 60 * 1000;

	public static void showWindowDownShow(final Activity activity) {
		long now = System.currentTimeMillis();
		// The interval is 2 minutes: a call 90 s after the last one returns at once.
		if (now - MainActivity.lastWindowDownShowTime < WINDOW_DOWN_SHOW_INTERVAL) {
			return;
		}
		// The time is stored before the fetch, so a fetch that finds nobody still blocks the next
		// attempt for the whole interval.
		MainActivity.lastWindowDownShowTime = now;
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				WindowDownShowBean bean = (WindowDownShowBean) msg.obj;
				// A missing bean, a uid of 0 or less, or a finishing activity shows nothing.
				if (bean != null && bean.getUid() > 0 && !activity.isFinishing()) {
					MainActivity.showBottomDialog(activity, new BottomDialogWindow(activity, bean));
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = uiHandler.obtainMessage();
				msg.obj = WindowDownShowService.getWindowDownShow(activity,
						UserServices.getLoginUserId(activity));
				msg.sendToTarget();
			}
		}).start();
	}
}
