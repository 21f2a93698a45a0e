/*
 * Collects feedback text and an optional contact number, and sends them through MessageServices on
 * a background thread. onClick rejects blank text before starting the thread. The thread posts its
 * boolean result as the message obj to mUIHandler, which shows a thank-you toast and closes the
 * screen when the result is true. The left title button closes the screen.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.ToastUtil;

public class FeeBackActivity extends BaseActivity implements View.OnClickListener {

	Button submitBtn;
	EditText contentEditText;
	EditText mobileText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		// 设置头部标题
		setTitleBar();
		initView();
	}

	public void initView() {
		contentEditText = (EditText) findViewById(R.id.fb_ed_feedback);
		mobileText = (EditText) findViewById(R.id.fb_ed_mobile);
		submitBtn = (Button) findViewById(R.id.fb_btn_send);
		submitBtn.setOnClickListener(this);
	}

	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("客服反馈");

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
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.fb_btn_send == v.getId()) {
			// Trimming makes text of only whitespace count as empty.
			if(contentEditText.getText().toString().trim().length()==0){
				ToastUtil.showTextToast(this, "留言不能为空");
				return;
			}
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The message is tagged with the logged-in user id; the mobile field is sent
					// even when empty.
					boolean isSend=MessageServices.addLeavingMsg(getBaseContext(), UserServices.getLoginUserId(getBaseContext()), contentEditText.getText().toString(), mobileText.getText().toString());
					Message m=mUIHandler.obtainMessage();
					// The boolean is boxed into obj, and the handler turns it back through
					// toString.
					m.obj=isSend;
					m.sendToTarget();
				}
			}).start();
			
		}
	}
	private Handler mUIHandler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if(msg.obj != null){
				// Boolean.valueOf gives true only for the text "true"; a false result leaves the
				// screen open with no message.
				boolean isSend=Boolean.valueOf(msg.obj.toString());
				if(isSend==true){
					ToastUtil.showTextToast(getBaseContext(), "您的意见我们已经收到，谢谢");
					finish();
				}
			}
		};
	};

}
