/*
 * Shows the app's version name and distribution channel under a title bar whose left button closes
 * the screen. onCreate sets the layout first and then fills the title bar and the two labels,
 * because every lookup here needs the inflated views.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;

/**
 * 关于：显示版本号和渠道
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about);
		// 设置头部标题
		setTitleBar();
		initView();
	}

	public void initView() {
		TextView verNameView = (TextView) findViewById(R.id.about_app_ver_name);
		// The version is read from ApplicationInfoService at run time. The channel below is a
		// fixed string resource built into the package.
		verNameView.setText("版本号：" + ApplicationInfoService.getVerName(this));
		TextView channelView = (TextView) findViewById(R.id.about_tv_channel);
		channelView.setText("渠道：" + getResources().getString(R.string.fromchannel));
	}

	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("关于");

		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}
}
