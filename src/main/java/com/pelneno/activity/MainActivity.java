/*
 * Runs the app's five-tab main screen. Each tab is a child activity started from an Intent built
 * in initIntent, and a bottom RadioGroup drives tab selection, icon highlighting and the header
 * menu text. The lifecycle methods register push aliases from the logged-in user id and keep
 * static foreground and background flags. On each resume a worker thread checks whether this is
 * the first open today and posts the answer to mUIHandler. Static fields expose the tab container,
 * the unread badge and the one bottom and one head popup, so other classes can call
 * setUnReadMsgCount, showBottomDialog and showHeadMenu once initView has run.
 */
package com.pelneno.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.arcsoft.hpay100.HPaySdkAPI;
import com.pelneno.activity.receiver.JPushReceiver;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ApplicationInfoService;
import com.pelneno.service.CheckVersionServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DensityUtil;
import com.pelneno.util.HeadMenuUtil;
import com.pelneno.util.UserUtils;
import com.pelneno.util.WindowDownShowUtil;
import com.pelneno.util.net.lvniao.NearbyActivity;
import com.pelneno.util.net.lvniao.SearchActivity;
import com.pelneno.view.BottomDialogWindow;
import com.pelneno.view.HeadMenuDialogWindow;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.Set;

/**
 * 主Activity
 */
public class MainActivity extends TabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	/**
	 * Tab tags. Each string is both the TabHost spec tag and its indicator label, and
	 * onCheckedChanged switches tabs by these exact strings.
	 */
	public final static String TAB_PEOPLESEA = "tabpeoplesea"; // 人流
	public final static String TAB_ACCOST = "tabAccost"; // 搭讪
	public final static String TAB_MAIL = "tab_Mail";
	public final static String TAB_LOVERSHOW = "tab_lovershow";
	public final static String TAB_MYINFO = "tab_myinfo";
	/**
	 * The what-code of the message that onResume's worker thread posts to mUIHandler.
	 */
	private final static int CHECK_FIRST_LOGIN = 1;
	private Intent peopleseaIntent, nearbyIntent, searchIntent, mailIntent, myinfoIntent;
	/**
	 * For CHECK_FIRST_LOGIN, obj holds the Boolean from UserUtils.isTodayFirstOpen.
	 * Boolean.valueOf on its text is true only for "true", case ignored, and only then is
	 * LoginPKActivity opened. A null obj is ignored.
	 */
	private Handler mUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CHECK_FIRST_LOGIN: {
					if (null != msg.obj) {
						boolean isFirstLogin = Boolean.valueOf(msg.obj.toString()); // 是否首次登陆
						if (isFirstLogin) {
							Intent intent = new Intent(MainActivity.this, LoginPKActivity.class);
							startActivity(intent);
						}
					}

					break;
				}
			}
		}
	};

	/**
	 * Static views that other classes share. They are assigned in initView, so they stay null
	 * until this activity has built its layout; setUnReadMsgCount checks for that.
	 */
	public static TextView main_tab_new_message;
	public static RadioGroup group;
	/**
	 * Only one bottom popup and one head popup are tracked. Showing a new one dismisses the
	 * previous one if it is still showing.
	 */
	public static BottomDialogWindow bottomDialogWindow;
	public static HeadMenuDialogWindow headMenuDialogWindow;
	public static FrameLayout tabcontent;
	@SuppressWarnings("deprecation")
	public static TabHost tabHost;

	// 推送相关参数
	public static final String MESSAGE_RECEIVED_ACTION = "com.pelneno.jimo.R.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Set to true in onCreate and onResume and to false in onPause.
	 */
	public static boolean isForeground = false;
	// 记录弹出底部窗口的时间
	public static long lastWindowDownShowTime = System.currentTimeMillis();
	// 记录上次取出消息时间
	public static long lastShowUnReadMsgCount = System.currentTimeMillis();

	/**
	 * Gets the result of the alias registration. It prints the code and alias and copies the
	 * alias, which is the user id as text, into JPushReceiver.uid.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			System.out.println(code + "-" + alias);
			JPushReceiver.uid = alias;
		}
	};

	/**
	 * The push calls are wrapped in empty catches, so a push SDK failure cannot stop the main
	 * screen from opening. initIntent must run before initView because the tabs take their content
	 * from those Intents.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		ActivityManager.getInstance().addActivity(this);
		// 注册推送
		try {
			JPushInterface.init(this);
			JPushInterface.setAlias(this, UserServices.getLoginUserId(this) + "", mAliasCallback);
		} catch (Exception e) {
		}

		// 注册小米推送
		try{
			// Mi push is registered only when shouldInit finds that this is the app's main
			// process.
			if (shouldInit()) {
				MiPushClient.registerPush(this, getString(R.string.mipush_appid), getString(R.string.mipush_appkey));
				MiPushClient.setAlias(this, UserServices.getLoginUserId(this) + "", null);
			}
		}catch(Exception e){}

		// 设置用户ID
		MobclickAgent.onProfileSignIn(String.valueOf(UserServices.getLoginUserId(this)));

		// 使用推送服务时的初始化操作
		MainActivity.isForeground = true;
		initIntent();
		initView();
		// When the activity is launched from SplashScreenActivity, the version check runs once.
		// The extra is then overwritten with an empty string, so later reads of this Intent no
		// longer match.
		String fromActivity = getIntent().getStringExtra("fromActivity");
		if (null != fromActivity)
			if ("SplashScreenActivity".equals(fromActivity)) { // 检查是否更新
				CheckVersionServices cvs = new CheckVersionServices(this);
				cvs.checkNewVersion();
				getIntent().putExtra("fromActivity", "");
			}
		// Loads the full user object off the main thread into Commons.loginUser. The write happens
		// later, so code that reads it just after onCreate may still see the previous value.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 将登陆用户信息存入内存
				Commons.loginUser = UserServices.getLoginUser(getBaseContext());
			}
		}).start();

	}

	/**
	 * Adds five tabs in this order: people sea (index 0), accost, mail, lovershow and myinfo. The
	 * accost tab shows SearchActivity and the lovershow tab shows NearbyActivity.
	 */
	private void initView() {
		tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
		main_tab_new_message = (TextView) findViewById(R.id.main_tab_new_message);
		MessageServices.setUnReadMsgCountText(getApplicationContext(),
				UserServices.getLoginUserId(getApplicationContext())); // 设置未读消息数
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		tabHost = getTabHost();
		// 人流
		tabHost.addTab(tabHost.newTabSpec(TAB_PEOPLESEA).setIndicator(TAB_PEOPLESEA)
				.setContent(peopleseaIntent));
		// 搭讪
		tabHost.addTab(tabHost.newTabSpec(TAB_ACCOST).setIndicator(TAB_ACCOST).setContent(searchIntent));

		// 消息
		tabHost.addTab(tabHost.newTabSpec(TAB_MAIL).setIndicator(TAB_MAIL).setContent(mailIntent));
		tabHost.addTab(tabHost.newTabSpec(TAB_LOVERSHOW).setIndicator(TAB_LOVERSHOW)
				.setContent(nearbyIntent));
		// 我的
		tabHost.addTab(tabHost.newTabSpec(TAB_MYINFO).setIndicator(TAB_MYINFO)
				.setContent(myinfoIntent));

		// Each radio id maps to a tab tag and a position from 1 to 5 for setCurrentState. The mail
		// tab does not set header text and instead dismisses any head menu that is showing. The
		// myinfo tab passes 25 to the header helper. Every change ends with
		// WindowDownShowUtil.showWindowDownShow.
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.main_peoplesea == checkedId) {
					tabHost.setCurrentTabByTag(TAB_PEOPLESEA);
					setCurrentState(group, 1);
					HeadMenuUtil.setHeadMenuTextForMain(MainActivity.this);
				} else if (R.id.main_accost == checkedId) {
					tabHost.setCurrentTabByTag(TAB_ACCOST);
					setCurrentState(group, 2);
					HeadMenuUtil.setHeadMenuTextForMain(MainActivity.this);
				} else if (R.id.main_mail == checkedId) {
					tabHost.setCurrentTabByTag(TAB_MAIL);
					setCurrentState(group, 3);
					if (headMenuDialogWindow != null && headMenuDialogWindow.isShowing()) {
						headMenuDialogWindow.dismiss();
					}
				} else if (R.id.main_lovershow == checkedId) {
					tabHost.setCurrentTabByTag(TAB_LOVERSHOW);
					setCurrentState(group, 4);
					HeadMenuUtil.setHeadMenuTextForMain(MainActivity.this);
				} else if (R.id.main_myinfo == checkedId) {
					tabHost.setCurrentTabByTag(TAB_MYINFO);
					setCurrentState(group, 5);
					HeadMenuUtil.setHeadMenuTextForMain(MainActivity.this, 25);
				}
				WindowDownShowUtil.showWindowDownShow(MainActivity.this);
			}
		});
		// group.check fires the listener only if that button was not already checked, so
		// setCurrentTab(0) also selects the first tab directly.
		group.check(R.id.main_peoplesea);
		tabHost.setCurrentTab(0);
	}

	/**
	 * First resets all five buttons to their normal icon and unclicked color, then highlights
	 * button number radio, where 1 means the first child. Any value outside 1 to 5 leaves every
	 * button unhighlighted. It reads the first five children of the static group and returns early
	 * if any of them is missing.
	 */
	public void setCurrentState(RadioGroup radioGroup, int radio) {
		if (radioGroup != null) {
			RadioButton rd1 = (RadioButton) group.getChildAt(0);
			RadioButton rd2 = (RadioButton) group.getChildAt(1);
			RadioButton rd3 = (RadioButton) group.getChildAt(2);
			RadioButton rd4 = (RadioButton) group.getChildAt(3);
			RadioButton rd5 = (RadioButton) group.getChildAt(4);
			if (rd1 == null || rd2 == null || rd3 == null || rd4 == null || rd5 == null) {
				return;
			}
			rd1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_1_n, 0, 0);
			rd1.setTextColor(getResources().getColor(R.color.main_item_unclick));

			rd2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_2_n, 0, 0);
			rd2.setTextColor(getResources().getColor(R.color.main_item_unclick));

			rd3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_3_n, 0, 0);
			rd3.setTextColor(getResources().getColor(R.color.main_item_unclick));

			rd4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_4_n, 0, 0);
			rd4.setTextColor(getResources().getColor(R.color.main_item_unclick));

			rd5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_5_n, 0, 0);
			rd5.setTextColor(getResources().getColor(R.color.main_item_unclick));

			if (radio == 1) {
				rd1.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_1_clicked, 0, 0);
				rd1.setTextColor(getResources().getColor(R.color.main_item_click));
			} else if (radio == 2) {
				rd2.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_2_clicked, 0, 0);
				rd2.setTextColor(getResources().getColor(R.color.main_item_click));
			} else if (radio == 3) {
				rd3.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_3_clicked, 0, 0);
				rd3.setTextColor(getResources().getColor(R.color.main_item_click));
			} else if (radio == 4) {
				rd4.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_4_clicked, 0, 0);
				rd4.setTextColor(getResources().getColor(R.color.main_item_click));
			} else if (radio == 5) {
				rd5.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_5_clicked, 0, 0);
				rd5.setTextColor(getResources().getColor(R.color.main_item_click));
			}
		}
	}

	/**
	 * Builds one Intent per tab. The TabHost starts these as child activities when their tabs are
	 * first shown.
	 */
	private void initIntent() {
		peopleseaIntent = new Intent(this, PeopleseaV2Activity.class); // 人流
		nearbyIntent = new Intent(this, NearbyActivity.class);
		mailIntent = new Intent(this, MailActivity.class);
		searchIntent = new Intent(this, SearchActivity.class);
		myinfoIntent = new Intent(this, MyinfoActivity.class);
	}

	/**
	 * The tabs take their content from Intents, and neither callback is registered with the
	 * TabHost here, so both stay empty.
	 */
	@Override
	public void onTabChanged(String arg0) {
	}

	@Override
	public View createTabContent(String tag) {
		return null;
	}

	/**
	 * If the push service was stopped, it is initialized again and the alias set again. The
	 * first-open check runs on a worker thread, and its result reaches the main thread through
	 * mUIHandler. Any bottom popup that is still showing is dismissed on return to this screen.
	 */
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		HPaySdkAPI.initHPaySdkMainActivity(this);
		try {
			if (JPushInterface.isPushStopped(getApplicationContext())) {
				JPushInterface.init(this);
				JPushInterface.setAlias(getBaseContext(), UserServices.getLoginUserId(getBaseContext()) + "",
						mAliasCallback);
			}
		} catch (Exception e) {

		}
		// 检查用户信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean result = UserUtils.isTodayFirstOpen(MainActivity.this,
						UserServices.getLoginUserId(MainActivity.this));
				Message msg = mUIHandler.obtainMessage(CHECK_FIRST_LOGIN);
				msg.obj = result;
				msg.sendToTarget();
			}
		}).start();
		Commons.isBackground = false;
		if (bottomDialogWindow != null && bottomDialogWindow.isShowing()) {
			bottomDialogWindow.dismiss();
		}
		// 接收状态栏通知
		boolean isFromRecall = getIntent().getBooleanExtra("isfromrecall", false);
		String msgId = getIntent().getStringExtra("msgid");
		// For launches from a recall notification, the click is logged once with the msgid extra.
		// That extra may be null if it was not supplied.
		if (isFromRecall) {
			ApplicationInfoService.notifyClickLog(this, msgId);
			// Removing the flag means a later resume with the same Intent does not log the click a
			// second time.
			getIntent().removeExtra("isfromrecall");
		}

		// 注册推送服务
		try {
			if (shouldInit()) {
				MiPushClient.registerPush(this, getString(R.string.mipush_appid), getString(R.string.mipush_appkey));
				MiPushClient.setAlias(this, UserServices.getLoginUserId(this) + "", null);
			}
		} catch (Exception e) {}
	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the push receivers can treat this screen as hidden from
		// this point on.
		isForeground = false;
		super.onPause();
		Commons.isBackground = true;
		try {
			JPushInterface.onPause(getBaseContext());
		} catch (Exception e) {

		}
	}

	/**
	 * Only a positive count is stored in Commons.unReadMsgCount. For example, 5 shows " 5 ", 42
	 * shows "42", 99 shows "99" and 100 shows "100+". A count of zero or less hides the badge and
	 * leaves the stored count as it was. The method does nothing before initView has found the
	 * badge.
	 */
	public static void setUnReadMsgCount(int unReadMsgCount) {
		if (main_tab_new_message != null) {
			if (unReadMsgCount > 0) {
				Commons.unReadMsgCount = unReadMsgCount;
				main_tab_new_message.setVisibility(View.VISIBLE);
				if (unReadMsgCount < 10) {
					main_tab_new_message.setText(" " + String.valueOf(unReadMsgCount) + " ");
				} else if (unReadMsgCount > 99) {
					main_tab_new_message.setText(unReadMsgCount + "+");
				} else {
					main_tab_new_message.setText(String.valueOf(unReadMsgCount));
				}
			} else {
				main_tab_new_message.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A popup is dismissed and its static field nulled only if it is showing. A popup that is not
	 * showing keeps its reference.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bottomDialogWindow != null && bottomDialogWindow.isShowing()) {
			bottomDialogWindow.dismiss();
			bottomDialogWindow = null;
		}
		if (headMenuDialogWindow != null && headMenuDialogWindow.isShowing()) {
			headMenuDialogWindow.dismiss();
			headMenuDialogWindow = null;
		}
	}

	/**
	 * Anchors the popup to tabcontent, 56 dp up from the bottom. A null context or null window is
	 * ignored. Any previous popup that is still showing is dismissed first.
	 */
	public static void showBottomDialog(Context context, BottomDialogWindow bottomShow) {
		if (context != null && bottomShow != null) {
			if (bottomDialogWindow != null && bottomDialogWindow.isShowing()) {
				bottomDialogWindow.dismiss();
			}
			bottomDialogWindow = bottomShow;
			bottomDialogWindow.showAtLocation(tabcontent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					DensityUtil.dip2px(context, 56));
		}
	}
	
	/**
	 * The head menu is never shown while the mail tab is checked. It is placed 69 dp down from the
	 * top of tabcontent.
	 */
	public static void showHeadMenu(Context context, HeadMenuDialogWindow headWindow) {
		 if (context != null && headWindow != null &&
				 group.getCheckedRadioButtonId()!=R.id.main_mail) {
			 if(headMenuDialogWindow != null && headMenuDialogWindow.isShowing()){
				 headMenuDialogWindow.dismiss();
			 }
			 headMenuDialogWindow = headWindow;
			 headMenuDialogWindow.showAtLocation(tabcontent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
			 DensityUtil.dip2px(context, 69));
		 }
	 }
	
	/**
	 * Works the same as the other showHeadMenu, but the caller chooses the top offset in dp, as in
	 * bottom = 25.
	 */
	public static void showHeadMenu(Context context, HeadMenuDialogWindow headWindow,int bottom) {
		 if (context != null && headWindow != null &&
				 group.getCheckedRadioButtonId()!=R.id.main_mail) {
			 if(headMenuDialogWindow != null && headMenuDialogWindow.isShowing()){
				 headMenuDialogWindow.dismiss();
			 }
			 headMenuDialogWindow = headWindow;
			 headMenuDialogWindow.showAtLocation(tabcontent, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
			 DensityUtil.dip2px(context, bottom));
		 }
	 }

	/**
	 * Starts at 0, so the first back press always finds a gap larger than 2000 ms and only shows
	 * the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at time t shows the toast and records t. A press at t+1500 finishes
			// the activity. A press at t+2500 shows the toast again and resets the window.
			if ((System.currentTimeMillis() - exitTime) > 2000) { // 两次返回键间隔超过2秒时只提示
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 仅在主进程中注册推送
	private boolean shouldInit() {
		// Returns true only if a running process has both this pid and the package name as its
		// process name. A process whose name has a suffix such as ":push" returns false.
		android.app.ActivityManager am = ((android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<android.app.ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (android.app.ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

}
