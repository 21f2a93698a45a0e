/*
 * Shows the payment-complete screen with a fixed title and a hidden right button. The left title
 * button is the only view that gets this listener, and clicking it returns to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above an existing MainActivity in the task.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

public class PayBankSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_bank_ok);
		setTitleBar();
	}

	/**
	 * 
	 * @description 设置公共区域公共UI
	 */
	public void setTitleBar() {
		TextView title_txt = (TextView) findViewById(R.id.tv_title);
		title_txt.setText("完成支付");

		Button left_btn = (Button) findViewById(R.id.btn_left);
		left_btn.setOnClickListener(this);
		left_btn.setText(" ");

		Button right_btn = (Button) findViewById(R.id.btn_right);
		right_btn.setText("");
		right_btn.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		// No view id check is made, because the left button is the only view registered with this
		// listener.
		Intent mintent = new Intent(this, MainActivity.class);
		mintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mintent);
	}
}
