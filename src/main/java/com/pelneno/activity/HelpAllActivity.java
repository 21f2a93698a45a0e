/*
 * Shows a help menu whose two rows open Help1Activity and Help2Activity. initView registers this
 * activity as the listener for both rows, and setTitleBar does the same for the left title button.
 * onClick dispatches on the view id. This menu is not finished when a page opens, so back on that
 * page returns here.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

public class HelpAllActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_help_all);
		// 设置头部标题
		setTitleBar();
		initView();
	}

	public void initView() {
		// The rows are kept only as local variables because after this point they are reached only
		// through the click callback.
		RelativeLayout help1RL = (RelativeLayout) findViewById(R.id.help_rl_help1);
		help1RL.setClickable(true);
		help1RL.setOnClickListener(this);

		RelativeLayout help2RL = (RelativeLayout) findViewById(R.id.help_rl_help2);
		help2RL.setClickable(true);
		help2RL.setOnClickListener(this);
	}

	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("用户帮助");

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

		// The left button closes the menu; each row starts its page with an explicit class intent.
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.help_rl_help1 == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(HelpAllActivity.this, Help1Activity.class);
            startActivity(intent);
		} else if (R.id.help_rl_help2 == v.getId()) {
            Intent intent = new Intent();
            intent.setClass(HelpAllActivity.this, Help2Activity.class);
            startActivity(intent);
		}
	}

}
