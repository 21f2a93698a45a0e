/*
 * Shows four purchase rows and opens PayActivity for the one tapped. Each row calls newIntentToPay
 * with a fixed amount: the 1300 row sends 100, 600 sends 50, 300 sends 30 and 80 sends 10. The
 * left title button closes the screen, and the right one is hidden.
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

public class GoldcenterActivity extends BaseActivity implements View.OnClickListener {

	RelativeLayout goldcenter_rl_gold_1300;
	RelativeLayout goldcenter_rl_gold_600;
	RelativeLayout goldcenter_rl_gold_300;
	RelativeLayout goldcenter_rl_gold_80;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_goldcenter);
		// 设置头部标题
		setTitleBar();
		// 初始化View
		initView();
	}

	private void initView() {
		goldcenter_rl_gold_1300 = (RelativeLayout) findViewById(R.id.goldcenter_rl_gold_1300);
		goldcenter_rl_gold_1300.setClickable(true);
		goldcenter_rl_gold_1300.setOnClickListener(this);

		goldcenter_rl_gold_600 = (RelativeLayout) findViewById(R.id.goldcenter_rl_gold_600);
		goldcenter_rl_gold_600.setClickable(true);
		goldcenter_rl_gold_600.setOnClickListener(this);

		goldcenter_rl_gold_300 = (RelativeLayout) findViewById(R.id.goldcenter_rl_gold_300);
		goldcenter_rl_gold_300.setClickable(true);
		goldcenter_rl_gold_300.setOnClickListener(this);

		goldcenter_rl_gold_80 = (RelativeLayout) findViewById(R.id.goldcenter_rl_gold_80);
		goldcenter_rl_gold_80.setClickable(true);
		goldcenter_rl_gold_80.setOnClickListener(this);
	}

	/**
	 * 设置头部标题
	 */
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("金币中心");

		// 设置左侧按钮
		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		// 设置右侧按钮
		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("保存");
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * The bundle carries usetype fixed at 1 and the given amount; this screen stays open under
	 * PayActivity, so back returns here.
	 */
	public void newIntentToPay(int amount) {
		Intent intent = new Intent();
		intent.setClass(GoldcenterActivity.this, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("usetype",1);
		bundle.putInt("amount",amount);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.goldcenter_rl_gold_1300 == v.getId()) {
			// The amount sent is not the number in the row's id; see the mapping in the overview.
			newIntentToPay(100);
		} else if (R.id.goldcenter_rl_gold_600 == v.getId()) {
			newIntentToPay(50);
		} else if (R.id.goldcenter_rl_gold_300 == v.getId()) {
			newIntentToPay(30);
		} else if (R.id.goldcenter_rl_gold_80 == v.getId()) {
			newIntentToPay(10);
		}
	}

}
