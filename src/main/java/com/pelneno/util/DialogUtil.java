/*
 * Shows the app's dialogs: one loading dialog held per instance, the exit prompt text, and two
 * prompts that stop a greeting and send the user to a profile or photo screen. The loading dialog
 * is instance state, so showDialog and dismissDialog must be called on the same DialogUtil object.
 * The two prompts are static and both go through showIntercept, differing only in texts, target
 * activity and whether a cancel button appears.
 */
package com.pelneno.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.pelneno.activity.MyDetailActivity;
import com.pelneno.activity.MyinfoActivity;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;

/**
 * 对话框：加载中、退出提示、打招呼时的资料和照片拦截
 */
public class DialogUtil {

	private Dialog loadingDialog;

	/**
	 * 显示加载中
	 */
	public void showDialog(Context context) {
		// Closing any earlier dialog first keeps at most one loading dialog open per instance;
		// otherwise the old one would stay on screen with no reference left to dismiss it.
		dismissDialog();
		loadingDialog = new Dialog(context, R.style.dialog);
		loadingDialog.setContentView(R.layout.loading_dialog);
		// A transparent window background leaves only the loading layout visible.
		loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		loadingDialog.show();
	}

	public void dismissDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * 退出时的提示语，有未读信件时提醒
	 */
	public static String getExitMsg(Context context) {
		// With 3 unread letters the text names the count; with none, or a negative count, it asks
		// about quitting the app by its name.
		if (Commons.unReadMsgCount > 0) {
			return "您还有" + Commons.unReadMsgCount + "封未读信件，确定要退出吗？";
		}
		return "确定要退出" + context.getString(R.string.app_name) + "吗？";
	}

	/**
	 * 资料拦截：资料不完整时不能继续打招呼
	 */
	public static void showDatumIntercept(Context context) {
		showDatumIntercept(context, true);
	}

	/**
	 * @param showCancel 是否显示“以后再说”
	 */
	public static void showDatumIntercept(Context context, boolean showCancel) {
		showIntercept(context, "完善资料", "您的资料还不完整，完善资料后才能继续打招呼哦", "去完善",
				MyDetailActivity.class, showCancel);
	}

	/**
	 * 照片拦截：没有照片时不能继续打招呼
	 */
	public static void showPhotoIntercept(Context context) {
		showIntercept(context, "上传照片", "上传一张您的照片后才能继续打招呼哦", "去上传",
				MyinfoActivity.class, true);
	}

	private static void showIntercept(final Context context, String title, String msg, String okText,
			final Class<?> target, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, target);
						// The flag is needed because context may not be an Activity, and starting
						// an activity from a non-Activity Context requires a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		if (showCancel) {
			// A null listener means the button only closes the dialog.
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}
}
