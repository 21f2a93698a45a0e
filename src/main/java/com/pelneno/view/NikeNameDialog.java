package com.pelneno.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelneno.activity.MyinfoActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.ToastUtil;

/**
 * 修改昵称对话框：保存到服务器后更新我的页面上的昵称
 */
public class NikeNameDialog extends Dialog implements View.OnClickListener {

	private Context mContext;
	private User user;
	private EditText editText;
	private String oldNickname;

	public NikeNameDialog(Context context, User user) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.user = user;
		setContentView(R.layout.jiangai_dialog_edit);
		((TextView) findViewById(R.id.jiangai_dialog_title)).setText("修改昵称");
		editText = (EditText) findViewById(R.id.jiangai_dialog_edit);
		editText.setText(user.getNickname());
		((Button) findViewById(R.id.jiangai_dialog_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.jiangai_dialog_cancel)).setOnClickListener(this);
	}

	/**
	 * 保存结果：obj 为 saveUser 的返回值
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null && (Boolean) msg.obj) {
				if (MyinfoActivity.nickNameTv != null) {
					MyinfoActivity.nickNameTv.setText(user.getNickname());
				}
				ToastUtil.showTextToast(mContext, "昵称修改成功");
				dismiss();
			} else {
				user.setNickname(oldNickname);
				ToastUtil.showTextToast(mContext, "保存失败，请重试");
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (R.id.jiangai_dialog_cancel == v.getId()) {
			dismiss();
		} else if (R.id.jiangai_dialog_ok == v.getId()) {
			String nickname = editText.getText().toString().trim();
			if (nickname.length() == 0) {
				ToastUtil.showTextToast(mContext, "昵称不能为空");
				return;
			}
			oldNickname = user.getNickname();
			user.setNickname(nickname);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = saveHandler.obtainMessage();
					msg.obj = UserServices.saveUser(mContext, user);
					msg.sendToTarget();
				}
			}).start();
		}
	}
}
