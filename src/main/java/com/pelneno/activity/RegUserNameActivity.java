/*
 * Lets the logged-in user set a phone-number login name and a password. onClick validates the
 * fields, then a background thread sends them through UserServices.editUserName and, on success,
 * stores them locally through DBManager. mUIHandler then reports the result and closes the screen
 * on success. The DBManager opened in onCreate is closed in onDestroy.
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
import com.pelneno.db.DBManager;
import com.pelneno.db.DbUser;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.ProgressDialogUtil;
import com.pelneno.util.StringUtils;
import com.pelneno.util.ToastUtil;

public class RegUserNameActivity extends BaseActivity implements View.OnClickListener{
	private EditText userNameEditText,pwdEditText,pwd2EditText;
	private Button submitBtn;
	
	ProgressDialogUtil dialogUtil;
	
	private DBManager mgr;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgr = new DBManager(RegUserNameActivity.this);
		setContentView(R.layout.act_registe);
		
		setTitleBar();
		initView();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mgr != null){
			mgr.closeDB();
		}
	}
	public void initView(){
		mgr.query();
		long uid = UserServices.getLoginUserId(getBaseContext());
		mgr.queryByUid(uid);
		
		userNameEditText = (EditText)this.findViewById(R.id.registe_ed_username);
		pwdEditText = (EditText)this.findViewById(R.id.registe_ed_password);
		pwd2EditText = (EditText)this.findViewById(R.id.registe_ed_password_again);
		TextView userName = (TextView)this.findViewById(R.id.registe_ed_username);
		TextView userPhone = (TextView)this.findViewById(R.id.registe_ed_password);
		submitBtn = (Button)this.findViewById(R.id.registe_btn_registe);
		submitBtn.setOnClickListener(this);
		
		dialogUtil = new ProgressDialogUtil(this);
		
	}
	public void setTitleBar(){
		((TextView) this.findViewById(R.id.tv_title)).setText("填写用户名");
		Button leftBtn = (Button) this.findViewById(R.id.btn_left);
		leftBtn.setText("返回");
		leftBtn.setOnClickListener(this);
		Button rightBtn = (Button) this.findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);
	}
	/**
	 * msg.obj holds the Boolean result from the save thread, and parsing its text gives the same
	 * value back. On failure the name field is cleared so that a different number can be entered.
	 */
	private Handler mUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			dialogUtil.dismiss();
			if(msg.obj!=null){
				boolean result = Boolean.parseBoolean(msg.obj.toString());
				if(result){
					ToastUtil.showTextToast(RegUserNameActivity.this, "修改成功");
					finish();
				}else{
					ToastUtil.showTextToast(RegUserNameActivity.this, "这个帐号已经被使用了，换一个手机号吧");
					userNameEditText.setText("");
				}
			}
		};
	};
	public void onClick(View v) {
		if(R.id.btn_left == v.getId()){
			finish();
		}else if(R.id.registe_btn_registe == v.getId()){
			// Checks run in order and stop at the first failure. First both fields must be filled.
			// Next the login name must be exactly 11 characters and start with 1: an 11-character
			// value starting with 1 passes, a 10-character one fails. Then name and password must
			// use letters or digits only, and finally the two passwords must match.
			if(StringUtils.isEmpty(userNameEditText.getText().toString())||StringUtils.isEmpty(pwdEditText.getText().toString())){
				ToastUtil.showErrorAlret(RegUserNameActivity.this, "", "用户名和密码不能为空");
				return;
			}else if(!(userNameEditText.getText().toString().length()==11&&(userNameEditText.getText().toString().length()>1&&"1".equals(userNameEditText.getText().toString().subSequence(0, 1))))){
				ToastUtil.showErrorAlret(RegUserNameActivity.this, "", "请输入正确手机号");
				return;
			}else if(!StringUtils.isLetterOrNum(userNameEditText.getText().toString())||!StringUtils.isLetterOrNum(pwdEditText.getText().toString())){
				ToastUtil.showErrorAlret(RegUserNameActivity.this, "", "密码只能使用英文字母或数字");
				return;
			}
			if(!pwd2EditText.getText().toString().equals(pwdEditText.getText().toString())){
				ToastUtil.showErrorAlret(RegUserNameActivity.this, "", "两次输入的密码不同，请重新输入");
				return;
			}
			dialogUtil.show("保存中，请稍候");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The field text is read on this background thread after the dialog is shown.
					// The local record is written only when the server accepted the change.
					long uid = UserServices.getLoginUserId(getBaseContext());
					boolean result = UserServices.editUserName(getBaseContext(),uid, userNameEditText.getText().toString(),pwdEditText.getText().toString());
					if(result){
						DbUser user  = new DbUser();
						user.name = userNameEditText.getText().toString();
						user.password = pwdEditText.getText().toString();
						user.uid = uid;
						mgr.save(user);
					}
					// Sent after the save: the success reply finishes the screen, whose onDestroy
					// closes the database.
					Message msg = mUIHandler.obtainMessage();
					msg.obj = result;
					msg.sendToTarget();
				}
			}).start();
		}
		
	}
	
	
}
