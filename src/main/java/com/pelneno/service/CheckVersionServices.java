package com.pelneno.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.pelneno.jimo.R;
import com.pelneno.util.CustomerHttpClient;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.ToastUtil;

import org.apache.http.message.BasicNameValuePair;

/**
 * 检查新版本：服务器有更新的版本时提示下载安装
 */
public class CheckVersionServices extends RuntimeExceptionServices {

	private Context context;

	private Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) { // 没有连上服务器
				return;
			}
			final String downloadUrl = msg.obj.toString().trim();
			if (downloadUrl.length() == 0) {
				ToastUtil.showTextToast(context, "已是最新版本");
				return;
			}
			new AlertDialog.Builder(context).setTitle(R.string.confirm_install)
					.setMessage(R.string.confirm_install_hint)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 交给浏览器下载安装包
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}).setNegativeButton("以后再说", null).show();
		}
	};

	public CheckVersionServices(Context context) {
		this.context = context;
	}

	/**
	 * 在子线程询问服务器，有新版本时返回安装包地址，否则返回空
	 */
	public void checkNewVersion() {
		final String version = ApplicationInfoService.getVerName(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					BasicNameValuePair versionPair = new BasicNameValuePair("version", version);
					result = CustomerHttpClient.post(JiangaiUtil.getServerURLTitle()
							+ "/sysservice/checkversion", versionPair);
				} catch (Exception e) {
				}
				Message msg = checkHandler.obtainMessage();
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
	}
}
