/*
 * Shows whether the service is turned on and lets the user turn it on. onCreate shows a loading
 * dialog and reads the status on a worker thread, which posts it to mHandler as WHAT_STATUS. The
 * button runs updateHongniangStatus with 1 on another worker, and the result comes back as
 * WHAT_OPEN. mHandler closes the dialog first for either message, then hides the button and sets
 * the description when the status is 1. initView must run before either thread, because it creates
 * the service and the dialog.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.HongniangService;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.ToastUtil;

/**
 * 红娘设置界面
 */
public class HongniangSettingActivity extends BaseActivity implements View.OnClickListener{
	/**查询状态*/
	private static final int WHAT_STATUS=1;
	/**开通*/
	private static final int WHAT_OPEN=2;
	Button registe_btn_registe;
	HongniangService hongniangService;
	public ProgressDialogUtil loadingDialog;
	TextView tv_hongniang_desc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hongniang_setting);
		// 设置头部标题
		setTitleBar();
		// Must run before loadingDialog.show, since loadingDialog and hongniangService are created
		// inside initView.
		initView();
		
		loadingDialog.show("加载中，请稍候……");
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The status is boxed into obj and unboxed in mHandler.
				int status=hongniangService.getHongniangStatus(HongniangSettingActivity.this,UserServices.getLoginUserId(HongniangSettingActivity.this));
				Message m=mHandler.obtainMessage(WHAT_STATUS);
				m.obj=status;
				m.sendToTarget();
			}
		}).start();
		
	}
	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("红娘设置");

		// 设置左侧按钮
		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		// 设置右侧按钮
		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setText("保存");
		rightButton.setVisibility(View.GONE);
	}
	public void initView(){
		registe_btn_registe=(Button) findViewById(R.id.registe_btn_registe);
		registe_btn_registe.setOnClickListener(this);
		hongniangService=new HongniangService();
		tv_hongniang_desc=(TextView) findViewById(R.id.tv_hongniang_desc);
		loadingDialog = new ProgressDialogUtil(HongniangSettingActivity.this);
	}
	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if(R.id.registe_btn_registe==v.getId()){
			loadingDialog.show("正在开通，请稍候……");
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Requests status 1 for the logged-in user; the returned status decides
					// success.
					int status=hongniangService.updateHongniangStatus(HongniangSettingActivity.this,UserServices.getLoginUserId(HongniangSettingActivity.this),1);
					Message m=mHandler.obtainMessage(WHAT_OPEN);
					m.obj=status;
					m.sendToTarget();
				}
			}).start();
			
		}
	}
	
	Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissing before the switch closes the dialog whichever request finished.
			loadingDialog.dismiss();
			switch (msg.what) {
			case WHAT_STATUS:
				// Only status 1 changes the screen; any other value leaves the button visible.
				if(msg.obj!= null){
					int status=(Integer) msg.obj;
					if(status==1){
						registe_btn_registe.setVisibility(View.GONE);
						tv_hongniang_desc.setText("服务已开通");
						
					}
				}
				break;
			case WHAT_OPEN:
				int status=(Integer) msg.obj;
				// A returned 1 counts as opened; any other value shows the failure toast and keeps
				// the button.
				if(status==1){
					registe_btn_registe.setVisibility(View.GONE);
					tv_hongniang_desc.setText("服务已开通");
					ToastUtil.showTextToast(HongniangSettingActivity.this, "服务开通成功");
				}else{
					ToastUtil.showTextToast(HongniangSettingActivity.this, "开通失败，请稍后再试。");
				}
				break;
			}
		}
	};

}
