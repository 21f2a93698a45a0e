/*
 * Runs the first-launch screen, where a new account is registered from a sex button and the chosen
 * age, or the user is sent to login, the protocol page or the main screen. onCreate starts
 * MainActivity when a cached login id exists, then initView wires the listeners and reads location
 * and IP once. A sex button shows a back-cancellable progress dialog, disables both sex buttons
 * and calls UserServices.regUser on a worker thread. The worker stores the result in regUser and
 * posts REG_USER to mainHandler. On the UI thread, mainHandler saves the user and opens
 * RegGuidActivity, or re-enables the buttons when the result is null.
 */
package com.pelneno.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.db.DBManager;
import com.pelneno.db.DbUser;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;
import com.pelneno.service.LocationService;
import com.pelneno.service.UserServices;
import com.pelneno.util.IntegerUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;

/**
 * 初始化页面
 */
public class ChooseSexActivity extends BaseActivity implements View.OnClickListener {

	private Button sexMan;
	private Button sexWoman;
	/**
	 * Written by the worker thread before it sends REG_USER and read by mainHandler afterwards;
	 * null there means registration failed.
	 */
	User regUser;
	private Spinner ageSpinner;
	private ProgressDialog progressDialog;
	/**
	 * The only message code mainHandler acts on.
	 */
	private static final int REG_USER = 1;
	/**
	 * Read once in initView; when null, both coordinates are sent as 0.
	 */
	Location location;
	/**
	 * Created only on a successful registration, so onDestroy closes it only when it is set.
	 */
	DBManager dbm;
	private TextView loginTextView;
	/**
	 * Local IP address read once in initView and sent with the registration.
	 */
	String ipStr;
	ImageButton ageDropDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_init);
        ActivityManager.getInstance().addActivity(this);
        // 读取缓存用户，如果存在的话就进入主页
        long loginUID = UserServices.getLoginUserId(this);
        // Only ids above zero count as a cached login; handleMessage stores the id that makes this
        // true on later launches.
        if (loginUID > 0) {
            Intent intent = new Intent();
            intent.setClass(ChooseSexActivity.this, MainActivity.class);
            startActivity(intent);
        }
        initView();
    }

	public void initView() {
		sexMan = (Button) findViewById(R.id.init_btn_male);
		sexWoman = (Button) findViewById(R.id.init_btn_female);
		sexMan.setOnClickListener(this);
		sexWoman.setOnClickListener(this);
		ageSpinner = (Spinner) findViewById(R.id.init_sp_age);
		// Preselects the seventh entry (index 6) of the age list.
		ageSpinner.setSelection(6);

		// 获取经纬度
		location = LocationService.getLocation(getApplicationContext());
		// Location and IP are captured here once, so every later click sends these same values.
		ipStr = LocationService.getLocalIpAddress(getApplicationContext());

		loginTextView = (TextView) findViewById(R.id.reg_login);
		loginTextView.setClickable(true);
		loginTextView.setOnClickListener(this);
		tv_registe_info=(TextView) findViewById(R.id.tv_registe_info);
		tv_registe_info.setClickable(true);
		tv_registe_info.setOnClickListener(this);

        ageDropDown = (ImageButton) findViewById(R.id.dropdown_button);
        ageDropDown.setOnClickListener(this);
	}

	/**
	 * Each call builds a new dialog and replaces progressDialog; the back key dismisses it and
	 * re-enables both sex buttons so the user can retry, but any worker already started still
	 * posts its result to mainHandler.
	 */
	public void showSpinner(String msg) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setIndeterminate(false);
		progressDialog
				.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						boolean flag = false;
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							flag = true;
							progressDialog.dismiss();
							sexMan.setClickable(true);
							sexWoman.setClickable(true);
						}
						return flag;
					}
				});
		progressDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Age comes from the item text with the unit character removed, so "25岁" parses to 25;
		// this runs on every click, including login and protocol clicks.
		final int selectAge = IntegerUtil.parseInt(ageSpinner
				.getSelectedItem().toString().replace("岁", ""));

		if (R.id.init_btn_male == v.getId()) {
			showSpinner("正在登录,请稍后");
			// Both buttons are disabled before the thread starts, so a second tap cannot start a
			// second registration.
			sexMan.setClickable(false);
			sexWoman.setClickable(false);
			new Thread() {
				public void run() {

					Message msg = new Message();
					msg.what = REG_USER;
					// The male button sends sex 0; the female branch sends 1.
					int sex = 0;
					int age = selectAge;
					// An age of 0 falls back to 20.
					if (selectAge == 0) {
						age = 20;
					}

					// 渠道信息
					String fromChannel =  getResources().getString(R.string.fromchannel);

					// The result is assigned before sendMessage, so the handler reads it only
					// after this call returns.
					regUser = UserServices.regUser(
							getApplicationContext(),
							sex,
							age,
							fromChannel,
							location == null ? 0 : (float) location
									.getLatitude(),
							location == null ? 0 : (float) location
									.getLongitude(),
							ipStr,
							ApplicationInfoService
									.getVerName(getApplicationContext()));
					mainHandler.sendMessage(msg);
				}
			}.start();
		} else if (R.id.reg_login == v.getId()) {
			// 现有用户登录
			Intent intent = new Intent();
			intent.setClass(ChooseSexActivity.this, LoginActivity.class);
			startActivity(intent);
			// Finishing here keeps back on the login screen from returning to this screen.
			finish();
		}else if(R.id.init_btn_female == v.getId()) {
			showSpinner("正在登录,请稍后");
			sexWoman.setClickable(false);
			sexMan.setClickable(false);
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.what = REG_USER;
					int sex = 1;
					int age = selectAge;
					if (selectAge == 0) {
						age = 20;
					}

					// 渠道信息
					String fromChannel =  getResources().getString(R.string.fromchannel);

					regUser = UserServices.regUser(
							getApplicationContext(),
							sex,
							age,
							fromChannel,
							location == null ? 0 : (float) location
									.getLatitude(),
							location == null ? 0 : (float) location
									.getLongitude(),
							ipStr,
							ApplicationInfoService
									.getVerName(getApplicationContext()));

					mainHandler.sendMessage(msg);
				}
			}.start();
		}else if (R.id.tv_registe_info == v.getId()) {
		    // 协议
		    Intent intent = new Intent();
		    intent.setClass(ChooseSexActivity.this, RegProtocolActivity.class);
		    startActivity(intent);
		} else if (R.id.dropdown_button == v.getId()) {
		    // The dropdown image opens the spinner's list by simulating a tap on it.
		    ageSpinner.performClick();
        }
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread and may touch views.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REG_USER:
				if (regUser != null) {
					// Saving the id here makes the check in onCreate send later launches straight
					// to MainActivity.
					UserServices.setLoginUserId(getBaseContext(),
							regUser.getId());
					dbm = new DBManager(getBaseContext());
					DbUser dbu = new DbUser();
					// The local record uses the numeric id as its name.
					dbu.name = String.valueOf(regUser.getId());
					dbu.password = regUser.getPassword();
					dbu.uid = regUser.getId();
					dbm.save(dbu);

					// 打开导航页
					Intent intent = new Intent();
					intent.setClass(ChooseSexActivity.this,
							RegGuidActivity.class);
					progressDialog.dismiss();
					// login event
					UserUtils.doTodayFirstOpen(ChooseSexActivity.this, regUser.getId());
					startActivity(intent);
					ToastUtil.showTextToast(ChooseSexActivity.this, "注册成功");
					// Finishing keeps back on the guide screen from returning here.
					finish();
				} else {
					// On failure the dialog closes and both buttons become clickable again for
					// another try.
					progressDialog.dismiss();
					sexWoman.setClickable(true);
					sexMan.setClickable(true);
					Toast.makeText(getApplicationContext(), "网络不给力啊，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbm != null) {
			dbm.closeDB();
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) { // 是否触发按键为back键
            // exitTime starts at 0, so the first press always shows the toast. For example, a
            // second press 1500 ms after the first exits, while one at 2500 ms shows the toast
            // again and resets the timer.
            if ((System.currentTimeMillis() - exitTime) > 2000) { // 时间内没第二次点击按键则执行此段代码
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else { // 在时间2秒内点第二次按键，则执行此代码段
                finish(); // 关闭当前Activity
                // Ends the process after finishing the activity.
                System.exit(0);
            }
            // Returning true consumes the back key, so the default handling that would finish the
            // activity never runs.
            return true; // 已处理
        }
        return super.onKeyDown(keyCode, event);
    }

    private long exitTime = 0;
    private TextView tv_registe_info;

}
