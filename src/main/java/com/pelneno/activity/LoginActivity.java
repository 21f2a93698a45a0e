/*
 * Logs a user in. onCreate opens the local user database, resets the stored login user id to 0 and
 * wires the fields and buttons. The login button validates the input, shows a progress dialog and
 * asks UserServices for the user id on a background thread. mLoginHandler gets that id on the main
 * thread, then either stores it and opens MainActivity or shows an error. The drop-down fills both
 * fields from users saved in DBManager, and the back key needs two presses to quit.
 */
package com.pelneno.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.db.DBManager;
import com.pelneno.db.DbUser;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;
import com.pelneno.util.StringUtils;
import com.pelneno.util.ToastUtil;

import java.util.List;

/**
 *  登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText userNameEditText;
	private EditText pwdEditText;
	private Button submitBtn;
	private TextView regTextView;
	private ProgressDialog progressDialog;
	private DBManager mgr;
	
	private ImageButton mDropDown;
	/**
	 * Stays null until the drop-down finds at least one saved user; after that it is reused and
	 * only toggled.
	 */
	private PopupWindow popView;
	List dbUserList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.getInstance().addActivity(this);
		mgr = new DBManager(this);
		setContentView(R.layout.act_login);
		initView();
		//清空 登录用户id
		UserServices.setLoginUserId(getApplicationContext(), 0L);
	}
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (mgr != null) {
			mgr.closeDB();
		}
	}
	
	public void showSpinner(String content) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(content);
		progressDialog.setIndeterminate(false);
		progressDialog.show();
	}
	
	public void initView() {
		userNameEditText = (EditText) findViewById(R.id.login_ed_username);
		pwdEditText = (EditText) findViewById(R.id.login_ed_password);
		
		submitBtn = (Button) findViewById(R.id.login_btn_login);
		submitBtn.setOnClickListener(this);
		
		regTextView = (TextView) findViewById(R.id.login_reg);
		regTextView.setClickable(true);
		regTextView.setOnClickListener(this);
		
		
		mDropDown = (ImageButton) findViewById(R.id.dropdown_button);
		mDropDown.setOnClickListener(this);
	}
	
	public void setTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("登录");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		leftBtn.setText("返回");
		
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setText("保存");
		rightBtn.setVisibility(View.GONE);//关闭保存按钮
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.btn_left == v.getId()) {
			finish();
		}else if(R.id.login_reg == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this,ChooseSexActivity.class);
			startActivity(intent);
			// Finishing removes the login screen from the back stack, so going back from
			// registration does not return here.
			finish();
		}else if(R.id.dropdown_button == v.getId()) {
			// Once created, the popup is reused: a click shows it under the user name field if
			// hidden and dismisses it if showing.
			if(popView != null) {
				if(!popView.isShowing()) { 
					popView.showAsDropDown(userNameEditText);
				}else {
					popView.dismiss();
				}
			}else {
				// With no saved users, popView stays null, so the next click queries the database
				// again.
				final List<DbUser> dbUserList = mgr.query();
				if(dbUserList != null && dbUserList.size()>0) {
					// initPopView already shows the popup
					initPopView(dbUserList);
				}
			}
		}else if(R.id.login_btn_login == v.getId()) {
			
				// Checks stop at the first failure, in this order: both fields non-empty, user
				// name at least 5 characters, then both limited to letters or digits; for example
				// "abcd" fails the length check.
				if(StringUtils.isEmpty(userNameEditText.getText().toString()) 
						|| StringUtils.isEmpty(pwdEditText.getText().toString())) {
					ToastUtil.showErrorAlret(this, "请输入正确的用户名和密码", "用户名和密码不能为空");
					return;
				}
				if(userNameEditText.getText().toString().length()<5) {
					ToastUtil.showErrorAlret(this, "请输入正确的用户名", "用户名不可小于5个字符");
					return;
				}
				//校验数字和字母
				if(!StringUtils.isLetterOrNum(userNameEditText.getText().toString()) 
						|| !StringUtils.isLetterOrNum(pwdEditText.getText().toString())) {
					ToastUtil.showErrorAlret(this, "请输入正确的用户名和密码", "用户名和密码只能使用英文字母或数字");
					return;
				}
				//调用 登录 接口  后台验证用户名密码 
				showSpinner("正在登录");
				// The lookup runs off the main thread and hands the id to mLoginHandler, which
				// does all view work.
				new Thread(new Runnable() {
					@Override
					public void run() {
						long uid = UserServices.getUidByName(getBaseContext(), userNameEditText.getText().toString(), pwdEditText.getText().toString());
						Message msg = mLoginHandler.obtainMessage();
						msg.obj = uid;
						msg.sendToTarget();
					}
				}).start();
			
		}
			
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler mLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				// 停止显示progressDialog
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if(msg.obj != null) {
					// msg.obj holds the boxed long from the worker, so toString then parseLong
					// returns the same value; any id above 0 is success, and 0 or below shows the
					// error.
					long uid = Long.parseLong(msg.obj.toString());
					if(uid > 0) {
						//登录成功 存储uid
						UserServices.setLoginUserId(getApplicationContext(), uid);
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainActivity.class);
					    startActivity(intent);
					    finish();
					}else {
						ToastUtil.showErrorAlret(LoginActivity.this,"","用户名或密码错误");
						return;
					}
				}
		}
	};
	
    
	private void initPopView(final List<DbUser> dbUserList){
		if(dbUserList != null) {
			ArrayAdapter<DbUser> uidsAdapter = new ArrayAdapter<DbUser>(this.getBaseContext(), android.R.layout.simple_list_item_1, dbUserList);
			ListView listView = new ListView(this);
			listView.setAdapter(uidsAdapter);
			
			// Width matches the user name field so the list lines up under it, and the background
			// set below lets outside taps dismiss it.
			popView = new PopupWindow(listView, userNameEditText.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popView.setFocusable(true);
			popView.setOutsideTouchable(true);
			popView.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
			popView.showAsDropDown(userNameEditText);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View view,
						int position, long id) {
					// Picking a row copies both the stored name and password into the fields,
					// ready for the login button.
					DbUser dbUser = dbUserList.get(position);
					userNameEditText.setText(dbUser.name);
					pwdEditText.setText(dbUser.password);
					popView.dismiss();
				}
			});
		}
	}
	
	/** 用户双击返回按钮退出  */
	private long exitTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first back press shows the hint and records the time. A
			// second press 1500 ms later exits the process, while one 2500 ms later only shows the
			// hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back press, so the default handling does not run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
