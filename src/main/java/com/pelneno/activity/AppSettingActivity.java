/*
 * Lets the user switch three local notification preferences: sound, vibrate and night quiet mode.
 * Each is stored as a boolean in a private preferences file. initView loads the saved values into
 * checkboxes, with sound and vibrate on by default and night mode off. Tapping a whole row toggles
 * its checkbox, and onCheckedChanged writes every change back at once.
 */
package com.pelneno.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

/**
 * 消息提醒设置：声音、振动、夜间免打扰，保存在本机
 */
public class AppSettingActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/** 保存设置的文件名和键，NotifyUtil 提醒前读取 */
	public static final String SETTING_NAME = "app_setting";
	public static final String KEY_SOUND = "sound";
	public static final String KEY_VIBRATE = "vibrate";
	public static final String KEY_NIGHT = "night";

	/**
	 * The three checkboxes also act as identity keys: onCheckedChanged compares the changed button
	 * against them to choose a preference key.
	 */
	CheckBox cb_sound, cb_vibrate, cb_night;
	SharedPreferences setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_appsetting);
		// 设置头部标题
		setTitleBar();
		initView();
	}

	public void initView() {
		// This must run before initRow, because the saved values are read from this object and
		// onCheckedChanged later writes through it.
		setting = getSharedPreferences(SETTING_NAME, MODE_PRIVATE);
		cb_sound = initRow(R.id.msgsetting_tab_sound, R.id.msgsetting_cb_sound, setting.getBoolean(KEY_SOUND, true));
		cb_vibrate = initRow(R.id.msgsetting_tab_vibrate, R.id.msgsetting_cb_vibrate, setting.getBoolean(KEY_VIBRATE, true));
		cb_night = initRow(R.id.msgsetting_tab_night, R.id.msgsetting_cb_night, setting.getBoolean(KEY_NIGHT, false));
	}

	/** 整行可点；先设好状态再挂监听，免得打开界面就保存一次 */
	private CheckBox initRow(int rowId, int cbId, boolean checked) {
		RelativeLayout row = (RelativeLayout) findViewById(rowId);
		row.setClickable(true);
		row.setOnClickListener(this);
		CheckBox cb = (CheckBox) findViewById(cbId);
		cb.setChecked(checked);
		cb.setOnCheckedChangeListener(this);
		return cb;
	}

	// 设置头部标题
	public void setTitleBar() {
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText("消息设置");

		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		} else if (R.id.msgsetting_tab_sound == v.getId()) {
			// toggle fires onCheckedChanged, so a row tap saves the value just like a tap on the
			// checkbox itself.
			cb_sound.toggle();
		} else if (R.id.msgsetting_tab_vibrate == v.getId()) {
			cb_vibrate.toggle();
		} else if (R.id.msgsetting_tab_night == v.getId()) {
			cb_night.toggle();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
		// Any button other than the sound or vibrate box falls through to the night key. A new
		// checkbox given this listener needs its own branch here.
		String key = btn == cb_sound ? KEY_SOUND : btn == cb_vibrate ? KEY_VIBRATE : KEY_NIGHT;
		// commit writes the file synchronously on the UI thread.
		setting.edit().putBoolean(key, isChecked).commit();
	}
}
