/*
 * Shows the phone-bill refund campaign's end time and its refund messages. Two background threads
 * fetch these from ReturnPhoneBillService and post them to mUIHandler under separate codes, so
 * they may arrive in either order. The end time is fetched only when the cached campaign state is
 * on. The handler fills the two text views on the main thread.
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
import com.pelneno.service.pay.ReturnPhoneBillService;

import java.util.List;

/**
 * 话费返还：活动截止时间与返还消息
 */
public class ReturnBillPhoneActivity extends BaseActivity implements View.OnClickListener {

	private static final int WHAT_STOP_TIME = 1;
	private static final int WHAT_RETURN_LIST = 2;

	TextView stopTimeTv;
	TextView returnMsgTv;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result from either fetch leaves the layout's text unchanged.
			if (msg.obj == null) {
				return;
			}
			// An empty end time also leaves the text as it is, because the next branch handles
			// only the list code.
			if (msg.what == WHAT_STOP_TIME && msg.obj.toString().length() > 0) {
				stopTimeTv.setText("活动截止：" + msg.obj + "，买100送100话费");
			} else if (msg.what == WHAT_RETURN_LIST) {
				StringBuilder text = new StringBuilder();
				for (String s : (List<String>) msg.obj) {
					text.append(s).append("\n");
				}
				// Messages are joined one per line, and trim drops the final newline. For example,
				// "a" and "b" show on two lines with nothing after them.
				returnMsgTv.setText(text.toString().trim());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_return_bill_desc);
		setTitleBar();
		stopTimeTv = (TextView) findViewById(R.id.return_stop_time_tv);
		returnMsgTv = (TextView) findViewById(R.id.return_bill_msg);
		// 活动没有开启时只显示布局里的提示
		if (ReturnPhoneBillService.getReturnStateFromCache(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = mUIHandler.obtainMessage(WHAT_STOP_TIME);
					msg.obj = ReturnPhoneBillService.getStopTime(ReturnBillPhoneActivity.this);
					msg.sendToTarget();
				}
			}).start();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = mUIHandler.obtainMessage(WHAT_RETURN_LIST);
				msg.obj = ReturnPhoneBillService.getReturnDescList(ReturnBillPhoneActivity.this);
				msg.sendToTarget();
			}
		}).start();
	}

	public void setTitleBar() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("话费返还");
		Button btn_left = (Button) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_left.setText(" ");
		findViewById(R.id.btn_right).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}
}
