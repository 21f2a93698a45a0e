/*
 * Plays the splash animation, then after two seconds opens MainActivity if a login user id is
 * stored, or ChooseSexActivity otherwise. It then finishes itself, so back does not return to the
 * splash.
 */
package com.pelneno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

/**
 * 启动画面：已登录进入主页，否则进入快速注册
 */
public class SplashScreenActivity extends BaseActivity {

	private static final long SPLASH_TIME = 2000;

	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.act_splashscreen, null);
		setContentView(view);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash));

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				// Any id above zero counts as logged in. MainActivity is also told, through
				// fromActivity, that it was opened from here.
				if (UserServices.getLoginUserId(getApplicationContext()) > 0) {
					intent.setClass(SplashScreenActivity.this, MainActivity.class);
					intent.putExtra("fromActivity", "SplashScreenActivity");
				} else {
					intent.setClass(SplashScreenActivity.this, ChooseSexActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, SPLASH_TIME);
	}
}
