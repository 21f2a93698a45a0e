/*
 * Lists three membership options. Tapping one opens PayActivity with usetype 2 and an amount of
 * 100, 50 or 30, and the title bar's left button closes the screen.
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

/**
 * 会员服务
 */
public class MemberserviceActivity extends BaseActivity implements View.OnClickListener {

	public RelativeLayout member_rl_100yuan = null;//会员服务
	public RelativeLayout member_rl_50yuan = null;//第二个会员服务
	public RelativeLayout member_rl_30yuan = null;//第三个会员服务
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_memberservice);
		setTitleBar();
		initView();
	}
	
	/**
	 * The right "保存" button gets its text but is hidden, because this screen has nothing to save.
	 */
	public void setTitleBar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText("会员服务");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);
	}
	/**
	 * Passes two int extras. "usetype" is fixed at 2 to mean member service, and "amount" is the
	 * caller's yuan value unchanged.
	 */
	public void newIntentToPay(int yuan)
	{
		Intent intent = new Intent();
		intent.setClass(MemberserviceActivity.this, PayActivity.class);
		Bundle b = new Bundle();
		//2-会员服务
		b.putInt("usetype", 2);
		b.putInt("amount",yuan);
		intent.putExtras(b);
		startActivity(intent);
	}
	
	public void initView() {
		member_rl_100yuan = (RelativeLayout) findViewById(R.id.member_rl_100yuan);
		member_rl_100yuan.setClickable(true);
		member_rl_100yuan.setOnClickListener(this);
		
		member_rl_50yuan= (RelativeLayout) findViewById(R.id.member_rl_50yuan);
		member_rl_50yuan.setClickable(true);
		member_rl_50yuan.setOnClickListener(this);
		
		member_rl_30yuan= (RelativeLayout) findViewById(R.id.member_rl_30yuan);
		member_rl_30yuan.setClickable(true);
		member_rl_30yuan.setOnClickListener(this);
	}

	/**
	 * Maps each row's id to a fixed price. Clicks from any other view are ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		} else if (R.id.member_rl_100yuan == v.getId()) {
			newIntentToPay(100);
		} else if (R.id.member_rl_50yuan == v.getId()) {
			newIntentToPay(50);
		} else if (R.id.member_rl_30yuan == v.getId()) {
			newIntentToPay(30);
		}
	}

}
