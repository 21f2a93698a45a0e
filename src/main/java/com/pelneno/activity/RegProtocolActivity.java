/*
 * Shows the fixed registration-agreement screen from its layout. The only action is the left title
 * button, which closes the screen.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

public class RegProtocolActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_protocol_dialog);
		setTitleBar();
	}
	
	public void setTitleBar(){
		// 页面标题
		TextView titileTextView = (TextView) this.findViewById(R.id.tv_title);
		titileTextView.setText("用户注册协议");
		// 顶部左右按钮
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText(" ");
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		// The shared title bar's right button is hidden here, so it gets no click listener.
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);
		
	}

	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}
}
