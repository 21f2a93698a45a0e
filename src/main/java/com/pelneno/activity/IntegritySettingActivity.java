/*
 * Shows the integrity-verification menu. onCreate loads the layout, then setTitleBar and initView
 * make this activity the click listener for the back button and three rows. onClick maps each
 * clicked view id to an action: back closes the screen, and the phone, ID card and membership rows
 * each start their own activity, leaving this one on the back stack.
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

public class IntegritySettingActivity extends BaseActivity implements View.OnClickListener{
	/** 选择手机 */
	RelativeLayout integrity_rl_mobile;
	/** 选择身份证 */
	RelativeLayout integrity_rl_identity;
	/** 开通会员 */
	RelativeLayout integrity_rl_member;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_integrity_info);
		
		setTitleBar(); 
		initView();
	}
	
	public void setTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("诚信认证");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		// The back button shows a single space as its label but still closes the screen through
		// onClick.
		leftBtn.setText(" ");
		
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		// The right button gets a label but is hidden with GONE, so it takes no space and no
		// listener is set on it.
		rightBtn.setVisibility(View.GONE);//关闭保存按钮
	}
	
	public void initView() {
		integrity_rl_mobile = (RelativeLayout) findViewById(R.id.integrity_rl_mobile);
		integrity_rl_mobile.setClickable(true);
		integrity_rl_mobile.setOnClickListener(this);
		
		integrity_rl_identity = (RelativeLayout) findViewById(R.id.integrity_rl_identity);
		integrity_rl_identity.setClickable(true);
		integrity_rl_identity.setOnClickListener(this);
		
		integrity_rl_member = (RelativeLayout) findViewById(R.id.integrity_rl_member);
		integrity_rl_member.setClickable(true);
		integrity_rl_member.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Ids are compared one by one, and a view whose id matches none of the four branches is
		// ignored.
		if(R.id.btn_left == v.getId()) {
			finish();
		}else if(R.id.integrity_rl_mobile == v.getId()) {
			Intent i = new Intent(this, ValiMobileActivity.class);
			startActivity(i);
		}else if(R.id.integrity_rl_identity == v.getId()) {
			Intent i = new Intent(this, ValiIdcardActivity.class);
			startActivity(i);
		}else if(R.id.integrity_rl_member == v.getId()) {
			Intent i = new Intent(this, NoFeeMessageActivity.class);
			startActivity(i);
		}
	}
}
