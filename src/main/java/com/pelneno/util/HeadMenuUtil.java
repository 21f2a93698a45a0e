/*
 * Shows a top banner with the logged-in user's unread mail count, either through MainActivity or
 * as a popup on another screen, and takes the user to the mail tab when it is tapped. loadHeadMenu
 * reads the count on a worker thread and passes it to a Handler created on the calling thread, so
 * the public methods must be called from a thread with a Looper, normally the UI thread.
 * otherHeadMenu holds the one banner shown outside the main screen, so a newer banner or a tap can
 * dismiss it.
 */
package com.pelneno.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.pelneno.activity.MainActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.view.HeadMenuDialogWindow;

/**
 * 顶部通知：有未读信件时在页面顶部提示，点击进入信件
 */
public class HeadMenuUtil {

	// 主页以外的页面上显示的通知
	private static HeadMenuDialogWindow otherHeadMenu;

	/**
	 * 主页上显示，距顶部69dp
	 */
	public static void setHeadMenuTextForMain(Activity activity) {
		setHeadMenuTextForMain(activity, 0);
	}

	/**
	 * 主页上显示，距顶部 top dp（0 为默认位置）
	 */
	public static void setHeadMenuTextForMain(final Activity activity, final int top) {
		loadHeadMenu(activity, top, true);
	}

	/**
	 * 其它页面上显示，距顶部 top dp
	 */
	public static void setHeadMenuText(final Activity activity, final int top) {
		loadHeadMenu(activity, top, false);
	}

	private static void loadHeadMenu(final Activity activity, final int top, final boolean isMain) {
		// The Handler binds to the calling thread's Looper, so handleMessage runs there; a count
		// of zero or less, or a finishing activity, shows nothing.
		final Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int count = (Integer) msg.obj;
				if (count <= 0 || activity.isFinishing()) {
					return;
				}
				HeadMenuDialogWindow window = new HeadMenuDialogWindow(activity, "您有" + count
						+ "封未读信件，点击查看", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toMail(activity);
					}
				});
				if (isMain) {
					// A top of 0 leaves the placement to MainActivity's own default.
					if (top > 0) {
						MainActivity.showHeadMenu(activity, window, top);
					} else {
						MainActivity.showHeadMenu(activity, window);
					}
				} else {
					// The stored banner is dismissed before being replaced, so only one banner
					// shows on other screens.
					if (otherHeadMenu != null && otherHeadMenu.isShowing()) {
						otherHeadMenu.dismiss();
					}
					otherHeadMenu = window;
					// top is in dp: 48 dp at density 2 places the banner 96 px below the window's
					// top edge.
					window.showAtLocation(activity.getWindow().getDecorView(),
							Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DensityUtil.dip2px(activity, top));
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = uiHandler.obtainMessage();
				msg.obj = MessageServices.getUnReadMsgCount(activity, UserServices.getLoginUserId(activity));
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * 切换到主页的信件页，其它页面随之关闭
	 */
	private static void toMail(Activity activity) {
		if (otherHeadMenu != null && otherHeadMenu.isShowing()) {
			otherHeadMenu.dismiss();
		}
		// Selecting the mail button in MainActivity.group switches the main screen to mail; when
		// group is null that step is skipped.
		if (MainActivity.group != null) {
			MainActivity.group.check(R.id.main_mail);
		}
		if (!(activity instanceof MainActivity)) {
			activity.finish();
		}
	}
}
