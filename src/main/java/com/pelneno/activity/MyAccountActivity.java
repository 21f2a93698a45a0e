/*
 * Shows the logged-in user's id and username. The user is read on a worker thread while a progress
 * dialog shows, and mUIHandler closes the dialog and fills in the name. The create-account button
 * and its hint stay visible only while the username is just the id as text. Each resume with no
 * positive login id sends the user to ChooseSexActivity. Switching account opens LoginActivity and
 * then calls ActivityManager's exit.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;

/**
 * 我的账号信息Activity
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

	TextView accountInfo;
	Button account_btn_create;
	Button login_btn;
	User loginUser;
	ProgressDialogUtil progressDialogUtil;
	private TextView textViewUserId, textViewUserName;

	/**
	 * The progress dialog is always dismissed, even when no user was found. Example: a user with
	 * id 1024 and name "1024" keeps the create button visible, while a name "abc" hides both the
	 * button and the hint.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {

			// 关闭载入进度
			progressDialogUtil.dismiss();

			if (null != msg.obj) {
				loginUser = (User) msg.obj;
				textViewUserName.setText("用户名:" + loginUser.getUsername());
				if (!loginUser.getUsername().equals(String.valueOf(loginUser.getId()))) {
					account_btn_create.setVisibility(View.GONE);
					accountInfo.setVisibility(View.GONE);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_account);
		ActivityManager.getInstance().addActivity(this);
		setTitleBar();
		initView();

		// 开始载入进度
		progressDialogUtil = new ProgressDialogUtil(this);
		progressDialogUtil.show("加载中");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 读取登陆用户信息
				User loginUser = UserServices.getLoginUser(MyAccountActivity.this);
				// 将用户数据发送到主线程调用
				Message msg = mUIHandler.obtainMessage();
				msg.obj = loginUser;
				msg.sendToTarget();
			}
		}).start();
	}

	public void initView() {
		textViewUserId = (TextView) findViewById(R.id.account_tv_id);
		textViewUserName = (TextView) findViewById(R.id.account_tv_name);
		// The id line is filled in only for a positive id and otherwise keeps the layout's text.
		long loginUserId = UserServices.getLoginUserId(this.getBaseContext());
		if (loginUserId > 0) {
			textViewUserId.setText("ID:" + loginUserId);
		}
		accountInfo = (TextView) findViewById(R.id.account_info);
		account_btn_create = (Button) findViewById(R.id.account_btn_create);
		account_btn_create.setOnClickListener(this);
		login_btn = (Button) findViewById(R.id.account_btn_switch);
		login_btn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so returning here without a login opens
		// ChooseSexActivity again.
		if (UserServices.getLoginUserId(this.getBaseContext()) <= 0) {
			Intent intent = new Intent();
			intent.setClass(MyAccountActivity.this, ChooseSexActivity.class);
			startActivity(intent);
		}
	}

	public void setTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("账号设置");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.account_btn_create == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(MyAccountActivity.this, RegUserNameActivity.class);
			startActivity(intent);
		} else if (R.id.account_btn_switch == v.getId()) {
			// LoginActivity is started before exit is called, so the login screen is already
			// launched when the other screens close.
			Intent intent = new Intent();
			intent.setClass(MyAccountActivity.this, LoginActivity.class);
			startActivity(intent);
			// 退出
			ActivityManager.getInstance().exit();
		}
	}

}
