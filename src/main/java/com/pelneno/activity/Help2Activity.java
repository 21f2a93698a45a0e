/*
 * Shows a static usage-help layout under a title bar set by setTitleBar. Its left button closes
 * the screen, and the right button is cleared and hidden.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

/**
 * 使用帮助
 */
public class Help2Activity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help2);
		// 设置头部标题
		setTitleBar();
	}

	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("使用帮助");

		// 设置左侧按钮
		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		// 设置右侧按钮
		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("");
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		// Only the left title button is handled; other views never register this listener.
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}

}
