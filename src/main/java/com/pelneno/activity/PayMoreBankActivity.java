/*
 * Lets the user choose how to pay an amount for a service type passed in the intent extras. Each
 * of nine bank rows forwards a fixed bank id, together with the amount and usage type, to
 * ElianPayDescActivity. The "more" row instead fetches an Alipay order id from Payservice on a
 * worker thread and passes it through mPayHandler to AlipayUtil on the main thread. Both paths
 * read amount and useType, which setServiceText loads during onCreate.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.service.pay.Payservice;
import com.pelneno.service.pay.alipay.AlipayUtil;
import com.pelneno.util.PayUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

public class PayMoreBankActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The what-value tagging the order-id message, and handleMessage acts only on messages
	 * carrying it.
	 */
	public final static int WHAT_ALIPAY = 1;

	LinearLayout pay_choose_bank_10;
	LinearLayout pay_choose_bank_11;
	LinearLayout pay_choose_bank_12;
	LinearLayout pay_choose_bank_13;
	LinearLayout pay_choose_bank_14;
	LinearLayout pay_choose_bank_15;
	LinearLayout pay_choose_bank_16;
	LinearLayout pay_choose_bank_17;
	LinearLayout pay_choose_bank_18;
	LinearLayout pay_choose_bank_more;

	TextView upmp_tv_prt;
	TextView upmp_tv_cate;
	TextView upmp_tv_amount;

	ProgressDialogUtil dialogUtil;

	/**
	 * Both stay 0 when the activity starts without extras, and that 0 is what gets forwarded or
	 * sent to Payservice.
	 */
	int amount = 0;
	int useType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_choose_otherbank);
		setTitleBar();
		// initView has to run before setServiceText, because setServiceText writes into the text
		// views that initView looks up.
		initView();
		setServiceText();
	}

	private void initView() {
		upmp_tv_prt = (TextView) findViewById(R.id.upmp_tv_prt);
		upmp_tv_cate = (TextView) findViewById(R.id.upmp_tv_cate);
		upmp_tv_amount = (TextView) findViewById(R.id.upmp_tv_amount);
		dialogUtil = new ProgressDialogUtil(this);
		initBank();
	}

	/**
	 * 
	 * @description 添加点击事件
	 */
	private void initBank() {
		pay_choose_bank_10 = (LinearLayout) findViewById(R.id.pay_choose_bank_10);
		pay_choose_bank_10.setClickable(true);
		pay_choose_bank_10.setOnClickListener(this);

		pay_choose_bank_11 = (LinearLayout) findViewById(R.id.pay_choose_bank_11);
		pay_choose_bank_11.setClickable(true);
		pay_choose_bank_11.setOnClickListener(this);

		pay_choose_bank_12 = (LinearLayout) findViewById(R.id.pay_choose_bank_12);
		pay_choose_bank_12.setClickable(true);
		pay_choose_bank_12.setOnClickListener(this);

		pay_choose_bank_13 = (LinearLayout) findViewById(R.id.pay_choose_bank_13);
		pay_choose_bank_13.setClickable(true);
		pay_choose_bank_13.setOnClickListener(this);

		pay_choose_bank_14 = (LinearLayout) findViewById(R.id.pay_choose_bank_14);
		pay_choose_bank_14.setClickable(true);
		pay_choose_bank_14.setOnClickListener(this);

		pay_choose_bank_15 = (LinearLayout) findViewById(R.id.pay_choose_bank_15);
		pay_choose_bank_15.setClickable(true);
		pay_choose_bank_15.setOnClickListener(this);

		pay_choose_bank_16 = (LinearLayout) findViewById(R.id.pay_choose_bank_16);
		pay_choose_bank_16.setClickable(true);
		pay_choose_bank_16.setOnClickListener(this);

		pay_choose_bank_17 = (LinearLayout) findViewById(R.id.pay_choose_bank_17);
		pay_choose_bank_17.setClickable(true);
		pay_choose_bank_17.setOnClickListener(this);

		pay_choose_bank_18 = (LinearLayout) findViewById(R.id.pay_choose_bank_18);
		pay_choose_bank_18.setClickable(true);
		pay_choose_bank_18.setOnClickListener(this);

		pay_choose_bank_more = (LinearLayout) findViewById(R.id.pay_choose_bank_more);
		pay_choose_bank_more.setClickable(true);
		pay_choose_bank_more.setOnClickListener(this);
	}

	/**
	 * 
	 * @description 设置服务项目相关
	 */
	public void setServiceText() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			amount = bundle.getInt("amount");
			// For example, an amount of 50 is shown as "50元".
			upmp_tv_amount.setText(amount + "元");
			useType = bundle.getInt("usetype");
			upmp_tv_cate.setText(PayUtil.getServiceName(useType));
			// The description is derived from both the usage type and the amount, so it is set
			// after both have been read.
			upmp_tv_prt.setText(PayUtil.getServiceDesc(useType, amount));
		}
	}

	/**
	 * 
	 * @description 设置公共区域公共UI
	 */
	public void setTitleBar() {
		TextView title_txt = (TextView) findViewById(R.id.tv_title);
		title_txt.setText(getResources().getString(R.string.app_name));

		Button left_btn = (Button) findViewById(R.id.btn_left);
		left_btn.setOnClickListener(this);
		left_btn.setText(" ");

		Button right_btn = (Button) findViewById(R.id.btn_right);
		right_btn.setText("保存");
		right_btn.setVisibility(View.GONE);
	}

	/**
	 * 
	 * @description 跳转到支付详情
	 * @param bankid
	 */
	private void gotoPayBankDetail(int bankid) {
		// The bank choice goes to ElianPayDescActivity. The bundle keys below match the ones
		// PayBankDetailActivity reads.
		Intent intent = new Intent();
		intent.setClass(PayMoreBankActivity.this, ElianPayDescActivity.class);

		Bundle bundle = new Bundle();
		bundle.putInt("bankid", bankid);
		bundle.putInt("amount", amount);
		bundle.putInt("usetype", useType);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_left) {
			this.finish();
		} else if (R.id.pay_choose_bank_10 == view.getId()) {
			// Each row maps to a fixed bank id from 10 to 18, in the same order as the row ids.
			gotoPayBankDetail(10);
		} else if (R.id.pay_choose_bank_11 == view.getId()) {
			gotoPayBankDetail(11);
		} else if (R.id.pay_choose_bank_12 == view.getId()) {
			gotoPayBankDetail(12);
		} else if (R.id.pay_choose_bank_13 == view.getId()) {
			gotoPayBankDetail(13);
		} else if (R.id.pay_choose_bank_14 == view.getId()) {
			gotoPayBankDetail(14);
		} else if (R.id.pay_choose_bank_15 == view.getId()) {
			gotoPayBankDetail(15);
		} else if (R.id.pay_choose_bank_16 == view.getId()) {
			gotoPayBankDetail(16);
		} else if (R.id.pay_choose_bank_17 == view.getId()) {
			gotoPayBankDetail(17);
		} else if (R.id.pay_choose_bank_18 == view.getId()) {
			gotoPayBankDetail(18);
		} else if (R.id.pay_choose_bank_more == view.getId()) {
			// The dialog is dismissed in mPayHandler whenever a message arrives, so it stays up
			// for the whole order-id fetch.
			dialogUtil.show("正在转向支付宝，请稍候");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Runs on the worker thread and reads the amount and useType fields that
					// setServiceText set earlier.
					String orderId = Payservice.getAlipaySDKOrderId(
							PayMoreBankActivity.this,
							UserServices.getLoginUserId(getBaseContext()), amount,
							useType);

					// Passing WHAT_ALIPAY sets msg.what so the handler recognises this reply, and
					// obtainMessage targets mPayHandler.
					Message msg = mPayHandler.obtainMessage(WHAT_ALIPAY);
					msg.obj = orderId;
					msg.sendToTarget();
				}
			}).start();
		}
	}

	/**
	 * Built during construction on the main thread, so AlipayUtil is created and started from the
	 * UI thread.
	 */
	Handler mPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.dismiss();
			if (msg.what == WHAT_ALIPAY) {
				// A null order id is treated as a failed fetch and only a toast is shown.
				if (msg.obj != null) {
					String alipay_trade_no = msg.obj.toString();
					AlipayUtil alipayUtil = new AlipayUtil(
							PayMoreBankActivity.this);
					// The same fixed label is used for both of the first two arguments, followed
					// by the amount and the fetched order id.
					alipayUtil.pay("支付宝SDK充值", "支付宝SDK充值", amount,
							alipay_trade_no);

				} else {
					ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
				}
			}
		};
	};
}
