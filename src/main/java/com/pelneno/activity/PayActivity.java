/*
 * Shows a recharge amount and service read from the launching intent, and lets the user pay by one
 * of four methods: bank card, phone card, Alipay or WeChat. Clicking a tab or radio button checks
 * that method and shows only its detail panel. Each submit button shows the progress dialog, then
 * calls a pay service on a new thread to create an order or submit the card. The thread posts the
 * result to mPayHandler, which runs on the UI thread, dismisses the dialog, and then either starts
 * the matching payment SDK or reports the outcome. The amount and useType fields are filled once
 * in onCreate and shared by every submit path and by the bank screens it opens.
 */
package com.pelneno.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.activity.weixin.WeixinPayUtil;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;
import com.pelneno.service.UserServices;
import com.pelneno.service.pay.Payservice;
import com.pelneno.service.pay.alipay.AlipayUtil;
import com.pelneno.service.pay.alipay.PayecoResult;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.JsonUtil;
import com.pelneno.util.PayUtil;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;
import com.payeco.android.plugin.PayecoPluginPayCallBack;
import com.payeco.android.plugin.PayecoPluginPayIn;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for the tabs, bank entries and buttons, and check changes for the four payment
 * radio buttons.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	ScrollView payScrollView;
	Button okBtn;
	RadioButton bankCardRadio;
	RadioButton phoneCardRadio;
	RadioButton alipayRadio;
	RadioButton weixinRadio;

	LinearLayout prepaidcardTabDetail;
	LinearLayout alipayTabDetail;
	LinearLayout bankTabDetail;
	LinearLayout weixinTabDetail;
	
	RelativeLayout prepaidcardTab;//点卡
	RelativeLayout bankRelativeLayout;
	RelativeLayout alipayRelativeLayout;
	RelativeLayout pay_weixin_tab;
	
	LinearLayout pay_choose_bank_1;
	LinearLayout pay_choose_bank_2;
	LinearLayout pay_choose_bank_3;
	LinearLayout pay_choose_bank_4;
	LinearLayout pay_choose_bank_5;
	LinearLayout pay_choose_bank_6;
	LinearLayout pay_choose_bank_7;
	LinearLayout pay_choose_bank_8;
	LinearLayout pay_choose_bank_9;
	LinearLayout pay_choose_bank_others;
	TextView pay_elian_showarticle;
	
	EditText bankCardNoET;
	EditText identityCardNoET;
	EditText phoneNumNoET;
	EditText nameET;
	CheckBox autoPayCheckBox;
	
	EditText phoneCardNo;
	EditText phoneCardPwd;
	
	TextView upmp_tv_prt;
	TextView upmp_tv_cate;
	TextView upmp_tv_amount;
	
	Button pay_btn_elian;
	Button pay_btn_alipay_web;
	Button pay_btn_weixin;//微信支付按钮
	/**
	 * Shown before each background request and dismissed at the start of every mPayHandler
	 * message, so each submit path must post exactly one message to close it.
	 */
	ProgressDialogUtil dialogUtil;//对话框
	private BroadcastReceiver payecoPayBroadcastReceiver;
	
	/**
	 * Filled from the intent extras "amount" and "usetype" in setServiceText; both stay 0 when the
	 * intent has no extras.
	 */
	int  amount = 0;
	int  useType = 0;
	
	/**
	 * Message codes for mPayHandler, one per submit path; any other code falls through to the
	 * default branch.
	 */
	public static final int WHAT_ALIPAY = 1;
	public static final int WHAT_PAY = 2;
	public static final int WHAT_ELIAN = 3;
	public static final int WHAT_WEIXIN = 4;
	/**
	 * Created while the activity is built on the main thread, so messages sent from worker threads
	 * are handled on the UI thread, where views and SDK launches are allowed.
	 */
	private Handler mPayHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whatever its code or payload.
			dialogUtil.dismiss();
			switch (msg.what) {
			case WHAT_WEIXIN:
				// A null PayReq means the order request returned nothing; only the dialog is
				// closed and no message is shown.
				if(msg.obj != null){
					PayReq payReq = (PayReq)msg.obj;
					//开始微信支付
					WeixinPayUtil.pay(PayActivity.this, payReq);
				}
				break;
			case WHAT_ALIPAY:
				if(msg.obj != null){
					// The payload is the order id from getAlipaySDKOrderId; a null id means no
					// order was made and the failure toast is shown instead.
					String orderId = msg.obj.toString();
					AlipayUtil alipayUtil = new AlipayUtil(PayActivity.this);
					alipayUtil.pay("支付宝SDK充值","支付宝SDK充值",amount, orderId);
				}else{
					ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
				}
				break;
			case WHAT_ELIAN:
				if(msg.obj != null){
					// Final so that the callback object below can capture it.
					final String orderId = msg.obj.toString();
					Map<String,Object> params = new HashMap<String,Object>();
					params.put("Environment", "01");
					params.put("upPay.Req", orderId);
					params.put("thePackageName", PayActivity.this.getPackageName());//该值所定义的包名为程序应用包名
					// The plugin reports its result in the callback; this code only treats it as a
					// success when the JSON result parses and its respCode is "0000".
					PayecoPluginPayIn.doPay(PayActivity.this, params, new PayecoPluginPayCallBack() {
						@Override
						public void callBack(String payRetResultStr,String payParam, String respCode) {
							if (payParam != null) {
								ToastUtil.showTextToast(getBaseContext(), "充值失败，请检查支付信息后重新提交");
							}
							try {
								// Any parse exception is caught and ignored, so a malformed result
								// string shows no toast at all.
								PayecoResult payecoResult = JsonUtil.fromJson(payRetResultStr, PayecoResult.class);
								if(payecoResult != null && "0000".equals(payecoResult.getRespCode())){
									ToastUtil.showTextToast(getBaseContext(), "充值成功，请查看管理员私信");
									//跳转到邮箱界面
									Intent intent=new Intent(PayActivity.this,MainActivity.class);
									// REORDER_TO_FRONT brings an existing MainActivity forward
									// instead of stacking a new one; the static radio group is set
									// to the mail tab before it is shown.
									intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									MainActivity.group.check(R.id.main_mail);
									startActivity(intent);
								}else{
									ToastUtil.showTextToast(getBaseContext(), "充值失败，请检查支付信息后重新提交");
								}
							} catch (Exception e) {
							}
						}
					});
				}
				break;
			case WHAT_PAY:
				if(msg.obj != null){
					// The payload is the int from usePhoneCardPay; for example, 0 closes this
					// screen and shows the success toast, while 1 or -1 leaves it open with the
					// failure toast.
					if(Integer.parseInt(msg.obj.toString()) == 0){
						finish();
						ToastUtil.showTextToast(getBaseContext(), "提交成功，请耐心等待");
					}else{
						ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
					}
				}else{
					ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
				}
				break;
			// Same handling as WHAT_PAY, used for any unknown message code.
			default:
				if(msg.obj != null){
					if(Integer.parseInt(msg.obj.toString()) == 0){
						finish();
						ToastUtil.showTextToast(getBaseContext(), "提交成功，请耐心等待");
					}else{
						ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
					}
				}else{
					ToastUtil.showTextToast(getBaseContext(), "充值失败，请重新提交");
				}
				break;
			}
		}	
	};
	
	/**
	 * The layout must be set before setTitleBar, initView and initBank look up their views.
	 * setServiceText must come after initView because it writes the upmp_tv_* text views that
	 * initView assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_pay);
		setTitleBar();
		initView();
		initBank();
		setServiceText();
		// The usage log call runs on its own thread so that any network or disk work does not hold
		// up onCreate.
		new Thread(new Runnable(){
			@Override
			public void run() {
				ApplicationInfoService.userLog(PayActivity.this, 1);
			};
		}).start();
	}
	
	/**
	 * Looks up the tab rows, radio buttons, detail panels and submit buttons and routes their
	 * events to this activity. The bank radio starts checked, so the bank panel is the default
	 * choice.
	 */
	private void initView(){
		dialogUtil = new ProgressDialogUtil(this);
		payScrollView = (ScrollView) findViewById(R.id.pay_scroll);
		
		prepaidcardTab = (RelativeLayout) findViewById(R.id.pay_prepaidcard_tab);//点卡
		prepaidcardTab.setClickable(true);
		prepaidcardTab.setOnClickListener(this);
		bankRelativeLayout = (RelativeLayout) findViewById(R.id.pay_bank_tab);//银行
		bankRelativeLayout.setClickable(true);
		bankRelativeLayout.setOnClickListener(this);
		alipayRelativeLayout = (RelativeLayout) findViewById(R.id.pay_alipay_tab);//支付宝
		alipayRelativeLayout.setClickable(true);
		alipayRelativeLayout.setOnClickListener(this);
		
		upmp_tv_prt = (TextView) findViewById(R.id.upmp_tv_prt);//描述
		upmp_tv_cate = (TextView) findViewById(R.id.upmp_tv_cate);//标签
		upmp_tv_amount = (TextView) findViewById(R.id.upmp_tv_amount);//金额
		
		prepaidcardTabDetail = (LinearLayout) findViewById(R.id.pay_linearlayout_phonecard_detail);//点卡详情区域
		
		alipayTabDetail = (LinearLayout) findViewById(R.id.pay_linearlayout_alipay_detail);
		bankTabDetail = (LinearLayout) findViewById(R.id.pay_linearlayout_bankcard_detail);
		weixinTabDetail = (LinearLayout) findViewById(R.id.pay_linearlayout_weixin_detail);
		
		bankCardRadio = (RadioButton) findViewById(R.id.pay_radiobutton_bankcard);//银行
		// Checked before its listener is attached, so this first check does not run
		// onCheckedChanged.
		bankCardRadio.setChecked(true);
		bankCardRadio.setOnCheckedChangeListener(this);
		phoneCardRadio = (RadioButton) findViewById(R.id.pay_radiobutton_phonecard);
		phoneCardRadio.setOnCheckedChangeListener(this);
		alipayRadio= (RadioButton) findViewById(R.id.pay_radiobutton_alipay);
		alipayRadio.setOnCheckedChangeListener(this);
		weixinRadio = (RadioButton)findViewById(R.id.pay_radiobutton_weixin);
		weixinRadio.setOnCheckedChangeListener(this);
		pay_btn_alipay_web = (Button) findViewById(R.id.pay_btn_alipay_web);
		pay_btn_alipay_web.setOnClickListener(this);
		
		pay_btn_weixin = (Button)findViewById(R.id.pay_btn_weixin_web);
		pay_btn_weixin.setOnClickListener(this);
		
		phoneCardNo = (EditText) findViewById(R.id.pay_tv_sn);
		phoneCardPwd = (EditText) findViewById(R.id.pay_tv_pwd);
		okBtn = (Button) findViewById(R.id.pay_btn_phonecard_submit);
		pay_weixin_tab = (RelativeLayout)findViewById(R.id.pay_weixin_tab);
		pay_weixin_tab.setClickable(true);
		pay_weixin_tab.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}
	
	/**
	 * Makes each of the nine fixed bank rows and the "others" row clickable; onClick maps rows 1
	 * to 9 to bank ids 1 to 9.
	 */
	private void initBank(){
		pay_choose_bank_1 = (LinearLayout) findViewById(R.id.pay_choose_bank_1);
		pay_choose_bank_1.setClickable(true);
		pay_choose_bank_1.setOnClickListener(this);
		pay_choose_bank_2 = (LinearLayout) findViewById(R.id.pay_choose_bank_2);
		pay_choose_bank_2.setClickable(true);
		pay_choose_bank_2.setOnClickListener(this);
		pay_choose_bank_3 = (LinearLayout) findViewById(R.id.pay_choose_bank_3);
		pay_choose_bank_3.setClickable(true);
		pay_choose_bank_3.setOnClickListener(this);
		pay_choose_bank_4 = (LinearLayout) findViewById(R.id.pay_choose_bank_4);
		pay_choose_bank_4.setClickable(true);
		pay_choose_bank_4.setOnClickListener(this);
		pay_choose_bank_5 = (LinearLayout) findViewById(R.id.pay_choose_bank_5);
		pay_choose_bank_5.setClickable(true);
		pay_choose_bank_5.setOnClickListener(this);
		pay_choose_bank_6 = (LinearLayout) findViewById(R.id.pay_choose_bank_6);
		pay_choose_bank_6.setClickable(true);
		pay_choose_bank_6.setOnClickListener(this);
		pay_choose_bank_7 = (LinearLayout) findViewById(R.id.pay_choose_bank_7);
		pay_choose_bank_7.setClickable(true);
		pay_choose_bank_7.setOnClickListener(this);
		pay_choose_bank_8 = (LinearLayout) findViewById(R.id.pay_choose_bank_8);
		pay_choose_bank_8.setClickable(true);
		pay_choose_bank_8.setOnClickListener(this);
		pay_choose_bank_9 = (LinearLayout) findViewById(R.id.pay_choose_bank_9);
		pay_choose_bank_9.setClickable(true);
		pay_choose_bank_9.setOnClickListener(this);
		pay_choose_bank_others = (LinearLayout) findViewById(R.id.pay_choose_bank_others);
		pay_choose_bank_others.setClickable(true);
		pay_choose_bank_others.setOnClickListener(this);
	}
	
	/**
	 * Reads the amount and service type from the launching intent and fills the three summary text
	 * views.
	 */
	public  void setServiceText(){
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			amount = extras.getInt("amount");
			// Shows the whole amount followed by the yuan sign, for example 30 becomes "30元".
			upmp_tv_amount.setText(amount+"元");// 充值金额
			useType = extras.getInt("usetype");
			upmp_tv_cate.setText(PayUtil.getServiceName(useType));// 充值标题
			upmp_tv_prt.setText(PayUtil.getServiceDesc(useType, amount));// 充值描述
		}
	}
	
	/**
	 * Sets up the shared title bar: the left button closes this screen through onClick, and the
	 * right "save" button is hidden.
	 */
	public void setTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(this.getResources().getString(R.string.app_name));
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setText(" ");
		Button btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setText("保存");
		btn_right.setVisibility(View.GONE);
	}
	
	/**
	 * Opens the bank payment description screen for one bank, passing the bank id together with
	 * the current amount and useType.
	 */
	private void gotoPayBankDetail(int bankid){
		Intent intent = new Intent();
		intent.setClass(this, ElianPayDescActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("bankid", bankid);
		bundle.putInt("amount", amount);
		bundle.putInt("usetype", useType);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}
	
	/**
	 * Dispatches on the clicked view id. Tab rows only check their radio button, which moves the
	 * visible panel through onCheckedChanged. Bank rows open the bank screens, and submit buttons
	 * validate input and start a background request.
	 */
	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}else if(R.id.pay_prepaidcard_tab == v.getId()){//点卡
			phoneCardRadio.setChecked(true);
		}else if(R.id.pay_weixin_tab == v.getId()){
			weixinRadio.setChecked(true);
		}
		else if(R.id.pay_bank_tab == v.getId()){//银行卡
			bankCardRadio.setChecked(true);
		}
		else if(R.id.pay_alipay_tab == v.getId()){//支付宝
			alipayRadio.setChecked(true);
		}else if(R.id.pay_choose_bank_1 == v.getId()){
			gotoPayBankDetail(1);
		}else if(R.id.pay_choose_bank_2 == v.getId()){
			gotoPayBankDetail(2);
		}else if(R.id.pay_choose_bank_3 == v.getId()){
			gotoPayBankDetail(3);
		}else if(R.id.pay_choose_bank_4 == v.getId()){
			gotoPayBankDetail(4);
		}else if(R.id.pay_choose_bank_5 == v.getId()){
			gotoPayBankDetail(5);
		}else if(R.id.pay_choose_bank_6 == v.getId()){
			gotoPayBankDetail(6);
		}else if(R.id.pay_choose_bank_7 == v.getId()){
			gotoPayBankDetail(7);
		}else if(R.id.pay_choose_bank_8 == v.getId()){
			gotoPayBankDetail(8);
		}else if(R.id.pay_choose_bank_9 == v.getId()){
			gotoPayBankDetail(9);
		}else if(R.id.pay_choose_bank_others == v.getId()){//其他银行
			Intent intent=new Intent(this,PayMoreBankActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("usetype", useType);
			bundle.putInt("amount", amount);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		else if(R.id.pay_btn_alipay_web == v.getId()){//支付宝支付提交订单按钮
			dialogUtil.show("正在转向支付宝，请稍候");
			new Thread(new Runnable(){
				@Override
				public void run() {
					String orderId = Payservice.getAlipaySDKOrderId(PayActivity.this,  
							UserServices.getLoginUserId(getBaseContext()),amount, useType);
					Message msg = mPayHandler.obtainMessage(WHAT_ALIPAY);
					msg.obj = orderId;
					msg.sendToTarget();
				}
			}).start();
		}else if(R.id.pay_btn_weixin_web == v.getId()){
			//微信支付
			int result = WeixinPayUtil.check(PayActivity.this);
			// WeixinPayUtil.check returns 1 when WeChat is missing and 2 when its version is too
			// old, going by the toasts; any other value goes on to the order request.
			if(1 == result){
				ToastUtil.showTextToast(getBaseContext(),"您还没有安装微信，请先安装微信");
			}
			else if(2 == result){
				ToastUtil.showTextToast(getBaseContext(),"您安装的微信版本太低，请先更新微信");
			}
			else{
				dialogUtil.show("正在转向微信支付，请稍候");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Builds the WeChat PayReq from the app id and merchant id string resources;
					// the handler passes it to WeixinPayUtil.pay.
					PayReq payReq = Payservice.getWeixinSdkOrder(PayActivity.this, UserServices.getLoginUserId(getBaseContext()),
							amount, useType, getResources().getString(R.string.weixin_appid),getResources().getString(R.string.weixin_businessid));
					//需要子线程
					Message msg = mPayHandler.obtainMessage(WHAT_WEIXIN);
					msg.obj = payReq;
					msg.sendToTarget();
				}
			}).start();
			}
		}
		else if(R.id.pay_btn_elian_web == v.getId()){//银行卡支付提交订单按钮
			// The checks run in order and stop at the first failure: card number of at least 10
			// trimmed characters, ID number of 15 or 18 trimmed characters that also passes
			// checkAccount, a mobile number accepted by checkMobile, and a name longer than one
			// trimmed character.
			boolean show = true;
			// Read here on the UI thread and made final so the worker thread can send it as 1 or
			// 0.
			final boolean autoPay_bool = autoPayCheckBox.isChecked();
			if(bankCardNoET.getText().toString().trim().length() < 10){
				ToastUtil.showErrorAlret(this, "", "请输入正确的银行卡号");
				show = false;
			}
			else if((identityCardNoET.getText().toString().trim().length() !=18 && identityCardNoET.getText().toString().trim().length() !=15)
					|| !JiangaiUtil.checkAccount(identityCardNoET.getText().toString())){
				ToastUtil.showErrorAlret(this, "", "请输入正确的身份证号");
				show = false;
			}
			else if(!JiangaiUtil.checkMobile(phoneNumNoET.getText().toString())){
				ToastUtil.showErrorAlret(this, "", "请输入正确的手机号");
				show = false;
			}
			else if(nameET.getText().toString().trim().length() <= 1 ){
				ToastUtil.showErrorAlret(this, "", "请输入正确的开户姓名");
				show = false;
			}
			// Only a form that passed every check is sent; the returned order id goes to the
			// PayEco plugin through the WHAT_ELIAN message.
			if(show){
				dialogUtil.show("正在转向银联支付，请稍候");
				new Thread(new Runnable(){
					@Override
					public void run() {
						String orderId = Payservice.getPayEcoSDKOrder(PayActivity.this, UserServices.getLoginUserId(getBaseContext()), amount, useType,autoPay_bool ? 1 : 0,
								identityCardNoET.getText().toString(), bankCardNoET.getText().toString(),
								phoneNumNoET.getText().toString(),nameET.getText().toString());
						Message msg = mPayHandler.obtainMessage(WHAT_ELIAN);
						msg.obj = orderId;
						msg.sendToTarget();
					}
				}).start();
			}
		}
		
		else if(R.id.pay_btn_phonecard_submit == v.getId()){
			// Phone card recharge is submitted straight to the server, and the result code comes
			// back through WHAT_PAY.
			boolean show = true;
			try {
				final String sn = phoneCardNo.getText().toString();
				final String pwd = phoneCardPwd.getText().toString();
				Bundle extras = getIntent().getExtras();
				// These locals hide the fields and are read again from the same intent extras, so
				// they match amount and useType unless the fields were changed.
				int amount = 0;
				int useType = 0;
				if (extras != null) {
					amount = extras.getInt("amount");// 充值金额
					useType = extras.getInt("usetype");// 充值类型
				}
				
				// A card number under 10 characters or a password under 5 characters is rejected
				// before any request; the input is not trimmed here.
				if(sn.length()<10 || pwd.length()<5){
					ToastUtil.showErrorAlret(this, "", "请输入正确的卡号和密码");
					show = false;
				}
				if(show){
					// Copied to finals so that the anonymous Runnable can capture them.
					final int amountFinal = amount;
					final int useTypeFinal = useType;
					dialogUtil.show("正在提交，请稍候");
					new Thread(new Runnable(){
						@Override
						public void run() {
							int result = Payservice.usePhoneCardPay(PayActivity.this, UserServices.getLoginUserId(getBaseContext()), sn, pwd, useTypeFinal, amountFinal);
							Message msg = mPayHandler.obtainMessage(WHAT_PAY);
							msg.obj = result;
							msg.sendToTarget();
						}
					}).start();
				}
			} catch (Exception e) {
			}
		}else if(v.getId() == R.id.pay_elian_showarticle){
			Intent intent4webview = new Intent(this, WebViewActivity.class);  
       	 	intent4webview.putExtra("url_extra", "http://www.payprotocol.example/test/protocol/pay_protocol.jsp?channel="+
       	 			this.getResources().getString(R.string.fromchannel));  
       	 	intent4webview.putExtra("title","支付条款");
       	    this.startActivity(intent4webview);
		}
	}

	/**
	 * Keeps the four radio buttons mutually exclusive and matches the visible detail panel to the
	 * checked one.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every call first unchecks all radios and hides all panels. Unchecking another radio here
		// calls this method again with isChecked false, which only repeats the clearing.
		phoneCardRadio.setChecked(false);
		bankCardRadio.setChecked(false);
		alipayRadio.setChecked(false);
		weixinRadio.setChecked(false);
		prepaidcardTabDetail.setVisibility(View.GONE);
		alipayTabDetail.setVisibility(View.GONE);
		bankTabDetail.setVisibility(View.GONE);
		weixinTabDetail.setVisibility(View.GONE);
		// Only a check, not an uncheck, restores a selection. For example, checking the Alipay
		// radio ends with only alipayRadio checked and only alipayTabDetail visible.
		if (isChecked) {
			if (buttonView.getId() == R.id.pay_radiobutton_phonecard) {
				phoneCardRadio.setChecked(true);
				prepaidcardTabDetail.setVisibility(View.VISIBLE);
			} else if (buttonView.getId() == R.id.pay_radiobutton_bankcard) {
				bankCardRadio.setChecked(true);
				bankTabDetail.setVisibility(View.VISIBLE);
			} else if (buttonView.getId() == R.id.pay_radiobutton_alipay) {
				alipayRadio.setChecked(true);
				alipayTabDetail.setVisibility(View.VISIBLE);
			}
			else if(buttonView.getId() == R.id.pay_radiobutton_weixin){
				weixinRadio.setChecked(true);
				weixinTabDetail.setVisibility(View.VISIBLE);
			}
		}
	}
}
