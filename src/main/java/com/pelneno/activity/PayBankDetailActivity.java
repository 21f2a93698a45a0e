/*
 * Collects the bank card number, mobile number, ID card number and name for a card payment,
 * prefilling each field from ApplicationInfoService and saving them back on submit. Submit checks
 * the fields in a fixed order and stops at the first bad one. If all pass, it runs
 * Payservice.useBankCardPay on a worker thread with the amount, usage type and bank id from the
 * launching intent's extras. The result returns through mPayHandler on the main thread, which
 * closes the progress dialog and either opens PayBankSuccessActivity when the result is 0 or shows
 * a failure toast.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;
import com.pelneno.service.UserServices;
import com.pelneno.service.pay.Payservice;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

public class PayBankDetailActivity extends BaseActivity implements View.OnClickListener {

	EditText mobileEditText;
	EditText bankCardNoEditText;
	EditText idcardEditText;
	EditText nameEditText;
	Button submitButton;

	/**
	 * Shown just before the worker thread starts and dismissed in mPayHandler, so it stays up
	 * while the payment call runs.
	 */
	ProgressDialogUtil dialogUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pay_bank_detail);
		setTitleBar();
		initView();
	}

	public void initView() {
		bankCardNoEditText = (EditText) findViewById(R.id.pay_bank_et_cardno);
		bankCardNoEditText.setText(ApplicationInfoService
				.getBankCard(getApplicationContext()));
		mobileEditText = (EditText) findViewById(R.id.pay_bank_et_mobile);
		mobileEditText.setText(ApplicationInfoService
				.getMobile(getApplicationContext()));
		idcardEditText = (EditText) findViewById(R.id.pay_bank_et_idcard);
		idcardEditText.setText(ApplicationInfoService
				.getIDCard(getApplicationContext()));
		nameEditText = (EditText) findViewById(R.id.pay_bank_et_name);
		nameEditText.setText(ApplicationInfoService
				.getIDCardName(getApplicationContext()));
		submitButton = (Button) findViewById(R.id.pay_bank_btn_submit);
		submitButton.setOnClickListener(this);

		dialogUtil = new ProgressDialogUtil(this);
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

	public void submitPayDetail() {
		final String bankCardNo = bankCardNoEditText.getText().toString();
		final String mobile = mobileEditText.getText().toString();
		final String idcardNo = idcardEditText.getText().toString();
		final String name = nameEditText.getText().toString();
		try {
			int amount = 0;
			int useType = 0;
			int bankId = 0;

			boolean flag = true;
			// Bundle.getInt returns 0 for a missing key, so any extra the caller leaves out is
			// sent to the payment call as 0.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				amount = bundle.getInt("amount");
				useType = bundle.getInt("usetype");
				bankId = bundle.getInt("bankid");
			}

			// Only a minimum length is checked here: a 9-character entry is rejected, while any
			// entry of 10 or more characters passes.
			if (bankCardNo.length() < 10) {
				ToastUtil.showErrorAlret(PayBankDetailActivity.this, "",
						"请输入正确的银行卡号");
				flag = false;
			} else if (!JiangaiUtil.checkMobile(mobile)) {
				ToastUtil.showErrorAlret(PayBankDetailActivity.this, "",
						"请输入正确的手机号");
				flag = false;
			} else if (name.length() == 0) {
				ToastUtil.showErrorAlret(PayBankDetailActivity.this, "",
						"请输入正确的姓名");
				flag = false;
			} else if (idcardNo.trim().length() != 18 && idcardNo.trim()
					.length() != 15
					|| !JiangaiUtil.checkAccount(idcardNo)) {
				ToastUtil.showErrorAlret(PayBankDetailActivity.this, "",
						"请输入正确的身份证号");
				flag = false;
			}
			// These saves run whether or not validation passed, so the typed values are kept even
			// when the submit is rejected.
			ApplicationInfoService.setBankCard(getApplicationContext(),
					bankCardNo);
			ApplicationInfoService.setIDCard(getApplicationContext(), idcardNo);
			ApplicationInfoService.setIDCardName(getApplicationContext(), name);
			ApplicationInfoService.setMobile(getApplicationContext(), mobile);
			// Copied into final locals so the anonymous Runnable below can capture them.
			final int amountFinal = amount;
			final int useTypeFinal = useType;
			final int bankIdFinal = bankId;

			if (flag) {
				dialogUtil.show("正在提交,请稍等");

				// The payment call runs off the main thread, and its result reaches the UI only
				// through mPayHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						int payResult = Payservice.useBankCardPay(
								PayBankDetailActivity.this,
								UserServices
										.getLoginUserId(getBaseContext()),
								bankCardNo, mobile, name, idcardNo,
								amountFinal, bankIdFinal, useTypeFinal);

						// obtainMessage binds the message to mPayHandler, so sendToTarget delivers
						// the result on the handler's thread.
						Message msg = mPayHandler.obtainMessage();
						msg.obj = payResult;
						msg.sendToTarget();
					}
				}).start();
			}
		} catch (Exception e) {
			ToastUtil.showTextToast(PayBankDetailActivity.this,
					"提交订单失败，请重新提交");
		}
	}

	/**
	 * Created by a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and can touch views and the dialog.
	 */
	Handler mPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialogUtil.dismiss();
			if (msg.obj != null) {
				// obj holds the boxed int from the worker, so toString followed by parseInt
				// recovers the result code.
				int retRes = Integer.parseInt(msg.obj.toString());
				if (retRes == 0) {
					// Finishing here keeps the form out of the back stack beneath the success
					// screen.
					PayBankDetailActivity.this.finish();
					Intent intent = new Intent(PayBankDetailActivity.this,
							PayBankSuccessActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.showTextToast(PayBankDetailActivity.this,
							"提交订单失败，请重新提交");
				}
			}
		};
	};

	@Override
	public void onClick(View view) {
		if (R.id.btn_left == view.getId()) {
			this.finish();
		} else if (R.id.pay_bank_btn_submit == view.getId()) {
			submitPayDetail();
		}
	}
}
