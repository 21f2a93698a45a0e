/*
 * An edit dialog for one user field, the nickname here; subclasses switch the field by overriding
 * getLabel, getValue, setValue and getShowView. On OK the trimmed text is written into user at
 * once and the whole user is saved on a worker thread. saveHandler then either updates the field's
 * view on the my-info screen and closes, or puts the old value back. The Handler is created along
 * with the dialog, so the dialog must be built on a thread with a Looper.
 */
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
	protected User user;
	private EditText editText;
	private String oldValue;

	public NikeNameDialog(Context context, User user) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.user = user;
		setContentView(R.layout.jiangai_dialog_edit);
		((TextView) findViewById(R.id.jiangai_dialog_title)).setText("修改" + getLabel());
		editText = (EditText) findViewById(R.id.jiangai_dialog_edit);
		editText.setText(getValue());
		((Button) findViewById(R.id.jiangai_dialog_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.jiangai_dialog_cancel)).setOnClickListener(this);
	}

	/**
	 * 保存结果：obj 为 saveUser 的返回值
	 */
	private Handler saveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null result counts as a failure, the same as false.
			if (msg.obj != null && (Boolean) msg.obj) {
				if (getShowView() != null) {
					getShowView().setText(getValue());
				}
				ToastUtil.showTextToast(mContext, getLabel() + "修改成功");
				dismiss();
			} else {
				// Restoring the old value undoes the change written before the save, and the
				// dialog stays open so the user can try again.
				setValue(oldValue);
				ToastUtil.showTextToast(mContext, "保存失败，请重试");
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (R.id.jiangai_dialog_cancel == v.getId()) {
			dismiss();
		} else if (R.id.jiangai_dialog_ok == v.getId()) {
			String value = editText.getText().toString().trim();
			if (value.length() == 0) {
				ToastUtil.showTextToast(mContext, getLabel() + "不能为空");
				return;
			}
			// The previous value is kept so that a failed save can be undone.
			oldValue = getValue();
			// The new value goes into user before the save so that saveUser receives it.
			setValue(value);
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

	protected String getLabel() {
		return "昵称";
	}

	protected String getValue() {
		return user.getNickname();
	}

	protected void setValue(String value) {
		user.setNickname(value);
	}

	/** 我的页面上显示该项的控件 */
	protected TextView getShowView() {
		// A static view on MyinfoActivity; the handler null-checks it before updating.
		return MyinfoActivity.nickNameTv;
	}
}
