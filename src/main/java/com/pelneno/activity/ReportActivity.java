/*
 * Sends a complaint about another user. The reported user's id comes from the starting intent, and
 * the submit button posts the typed text on a background thread whose result returns through
 * mUIHandler.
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
import com.pelneno.service.UserServices;
import com.pelneno.util.ToastUtil;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
	EditText report_btn_check;
	long uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_report);
		
		setTitleBar();
		initView();
	}
	
	private void initView() {
		report_btn_check = (EditText)this.findViewById(R.id.report_btn_check);
		Intent mIntent = this.getIntent();
		// Without a uid extra the field stays 0, and that value is sent with the report.
		if(mIntent.getSerializableExtra("uid")!=null){
			uid = (Long)mIntent.getSerializableExtra("uid");
		}
	}

	public void setTitleBar() {
		((TextView) this.findViewById(R.id.tv_title)).setText("举报");
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		rightBtn.setText("提交");
		rightBtn.setOnClickListener(this);
	}
	
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Only a successful report shows a toast and closes the screen. A failed one leaves
			// the screen open with nothing shown, so the user can submit again.
			if(msg.obj!=null){
				boolean isSuccess = Boolean.valueOf(msg.obj.toString());
				if(isSuccess){
					ToastUtil.showTextToast(getBaseContext(), "举报成功");
					finish();
				}
			}
		}
	};

	public void onClick(View v) {
		if(R.id.btn_left == v.getId()){
			finish();
		}else if(R.id.btn_right == v.getId()){
			// Text made only of whitespace counts as empty, and nothing is sent.
			if(report_btn_check.getText().toString().trim().length()==0){
				ToastUtil.showTextToast(this, "投诉内容不能为空");
			}else{
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean isSuccess=	UserServices.reportUser(getBaseContext(),UserServices.getLoginUserId(getBaseContext()), uid, report_btn_check.getText().toString());
						Message msg = mUIHandler.obtainMessage();
						msg.obj = isSuccess;
						msg.sendToTarget();
					}
				}).start();
			}
		}
	}

}
