/*
 * Shows the amount and service chosen for a bank-card payment, and on submit passes the same
 * intent extras on to PayBankDetailActivity. PayUtil looks up the service name from usetype, and
 * the description from usetype and amount. Without extras, the labels keep their layout text, but
 * submit still opens the next screen.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.util.PayUtil;

/**
 * 银联（易联）支付说明：显示所选服务，下一步填写银行卡资料。bankid、amount、usetype 原样转给
 * PayBankDetailActivity。
 */
public class ElianPayDescActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_elian);
		setTitleBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// getInt returns 0 for a missing key, so a bundle without amount shows "0元".
			int amount = bundle.getInt("amount");
			int useType = bundle.getInt("usetype");
			((TextView) findViewById(R.id.upmp_tv_amount)).setText(amount + "元");
			((TextView) findViewById(R.id.upmp_tv_cate)).setText(PayUtil.getServiceName(useType));
			((TextView) findViewById(R.id.upmp_tv_prt)).setText(PayUtil.getServiceDesc(useType, amount));
		}
		findViewById(R.id.pay_btn_submit).setOnClickListener(this);
	}

	public void setTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("银行卡支付");
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setText(" ");
		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.pay_btn_submit == v.getId()) {
			Intent intent = new Intent(this, PayBankDetailActivity.class);
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				intent.putExtras(extras);
			}
			startActivity(intent);
		}
	}
}
