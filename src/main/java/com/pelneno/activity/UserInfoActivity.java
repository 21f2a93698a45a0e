/*
 * Shows another user's profile, album and contact fields, and lets the viewer send a greeting.
 * onCreate shows a loading dialog and reads the required "uid" extra and an optional User extra.
 * It then starts two threads: one loads the user when none was passed, and one loads album image
 * paths. Both post to userInfoHandler, which closes the dialog on every message. For the user
 * message it fills the views through initView, and for the album message it builds one ViewPager
 * page per path. onDestroy dismisses the popup button and drops the page views.
 */
package com.pelneno.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DensityUtil;
import com.pelneno.util.HeadMenuUtil;
import com.pelneno.util.UserUtils;
import com.pelneno.view.FadeImageView;
import com.pelneno.view.UserinfoNextBtnVIew;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class UserInfoActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,  ViewPager.OnPageChangeListener {

	/**
	 * Comes from the intent or from the background load. The greeting click does nothing while
	 * this is null.
	 */
	User otherUser;
	TextView qqTv;
	TextView weixinTv;
	ImageView userinfo_photo_icon;
	LinearLayout userinfo_main;
	Button other_btn_hello;
	UserinfoNextBtnVIew userinfoNextBtnVIew;
	Button leftBtn;
	Button rightBtn;
	/**
	 * The right button and the WHAT_NEXT_USER navigation both act only when this is above 0.
	 */
	long nextUid = 0;
	Dialog loadingDialog;
	ImageLoader imageLoader;
	/**
	 * The album thread writes this field, and the handler reads the field itself rather than
	 * msg.obj.
	 */
	ArrayList<String> albumPathList;
	TextView userinfo_album_total;
	TextView userinfo_album_current;
	TextView userinfo_huiyuan1;
	TextView userinfo_huiyuan2;
	public static final int WHAT_OTHERUSER = 1;
	public static final int WHAT_ALBUMLIST = 2;
	public static final int WHAT_NEXT_USER = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo);
		ActivityManager.getInstance().addActivity(this);
		
		loadingDialog = new Dialog(this, R.style.dialog);
		loadingDialog.setContentView(R.layout.loading_dialog);
		loadingDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// The dialog is shown before any fetch starts. Whichever message arrives first dismisses
		// it.
		loadingDialog.show();
		
		leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		
		rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.INVISIBLE);
		
		initViewFirst();
		Intent intent = getIntent();
		// The caller must put a Long under "uid". The cast unboxes it, so a missing extra throws
		// here.
		final long uid = (Long) intent.getSerializableExtra("uid");
		User fromUser = (User) intent.getSerializableExtra("user");
		if (fromUser != null) {
			otherUser = fromUser;
		}
		
		// Only when the "isfrompeoplesea" flag is set does this report the view to UserServices,
		// passing the login user id and the viewed uid.
		boolean isFromPeoplesea = intent.getBooleanExtra("isfrompeoplesea", false);
		if(isFromPeoplesea){
			UserServices.seeUserInfoFromPeoSea(this, UserServices.getLoginUserId(this), uid);
		}
		
		HeadMenuUtil.setHeadMenuText(UserInfoActivity.this, 25);
		userinfo_main = (LinearLayout) this.findViewById(R.id.userinfo_main);
		// The popup is only created here. initView shows it once the user data arrives.
		userinfoNextBtnVIew = new UserinfoNextBtnVIew(this);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The load runs only when no User came in the intent. Either way the current
				// otherUser is posted, and it may be null.
				if(otherUser == null){
					otherUser = UserServices.getUser(getBaseContext(), uid);
				}
				Message msg = userInfoHandler.obtainMessage(WHAT_OTHERUSER);
				msg.obj = otherUser;
				msg.sendToTarget();
				
			}
		}).start();

		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				albumPathList = (ArrayList<String>) UserServices
						.getUserAlbums(getBaseContext(), uid);
				Message msg = userInfoHandler.obtainMessage(WHAT_ALBUMLIST);
				msg.obj = albumPathList;
				msg.sendToTarget();
			}
		}).start();
		
	}
	
	/**
	 * Binds the views that exist before any data arrives, so the greeting button works as soon as
	 * the screen opens.
	 */
	public void initViewFirst(){
		// 设置个人相册 开始------------------------------
		userinfo_album_total = (TextView) this.findViewById(R.id.userinfo_album_total);
		userinfo_photo_icon = (ImageView) this.findViewById(R.id.userinfo_photo_icon);
		userinfo_main = (LinearLayout) this.findViewById(R.id.userinfo_main);
		userinfo_album_current = (TextView) this.findViewById(R.id.userinfo_album_current);
		
		other_btn_hello = (Button) this.findViewById(R.id.other_btn_hello);
		other_btn_hello.setOnClickListener(this);
	}
	
	/**
	 * Must run on the main thread. It is called from userInfoHandler with a non-null user.
	 */
	public void initView(User u) {
		
		// Anchors the popup to the bottom-right of the main layout, 50 px from the right and 30
		// dp, converted to px, from the bottom.
		userinfoNextBtnVIew.showAtLocation(userinfo_main, Gravity.BOTTOM|Gravity.RIGHT, 50, DensityUtil.dip2px(getBaseContext(), 30));

		TextView ageTV = (TextView) findViewById(R.id.userinfo_tv_age);
		ageTV.setText(u.getAge() + "岁");

		TextView cityTextView = (TextView) this
				.findViewById(R.id.userinfo_tv_city);
		// When both ids are positive, the province name is followed directly by the city name.
		// When only one is positive, it is shown alone. When neither is, the text keeps its layout
		// default.
		if (u.getInhabitProvinceId() > 0 && u.getInhabitCityId() > 0) {
			cityTextView.setText(UserUtils.getProvinceName(getBaseContext(),
					u.getInhabitProvinceId())
					+ UserUtils.getCityName(getBaseContext(),
							u.getInhabitCityId()));
		} else if (u.getInhabitProvinceId() > 0) {
			cityTextView.setText(UserUtils.getProvinceName(getBaseContext(),
					u.getInhabitProvinceId()));
		} else if (u.getInhabitCityId() > 0) {
			cityTextView.setText(UserUtils.getCityName(getBaseContext(),
					u.getInhabitCityId()));
		}

		// 如果有打招呼 图标变化
		if (u.getCall() > 0) {
			setCallImageClicked(other_btn_hello);
		} else {
			cancelCallImageClicked(other_btn_hello);
		}

		// 显示头像 开始------------------------------
		ImageDisplay
				.getInstance()
				.displayImageRound(
						getResources().getDimension(
								R.dimen.search_user_head),
						"http://www.datingsite.example"
								+ ImageServices.getPhotoUrl(u.getIcon(), 160,
										160, false, true, false),
						userinfo_photo_icon, R.drawable.defaultavatar_women);
		// 显示头像 结束------------------------------

		TextView userinfo_tv_nickname = (TextView) this
				.findViewById(R.id.userinfo_tv_nickname);
		userinfo_tv_nickname.setText(u.getNickname());

		// getAuth is checked for null before its flags are read. These tags are only ever made
		// visible, never hidden again.
		if (u.getAuth() != null && u.getAuth().getVideo() > 0) {		
			((ImageView) this.findViewById(R.id.userinfo_video_tag))
					.setVisibility(View.VISIBLE);
		}

		if (u.getAuth() != null && u.getAuth().getMobile()>0) {
			((ImageView) this.findViewById(R.id.userinfo_huiyuan_tag))
					.setVisibility(View.VISIBLE);
		}

		TextView userinfo_tv_des = (TextView) this
				.findViewById(R.id.userinfo_description);
		userinfo_tv_des.setText(u.getDesc());

		TextView userinfo_tv_condition = (TextView) this
				.findViewById(R.id.userinfo_condition);
		userinfo_tv_condition.setText(UserUtils.getDescStr(u, this));

		// 标签设置 开始------------------------------
		if (u.getLabel() != null && u.getLabel().length() > 0) {
			String[] tags = u.getLabel().split(",");
			LinearLayout userinfo_tags_1 = (LinearLayout) this.findViewById(R.id.userinfo_tags_1);
			LinearLayout userinfo_tags_2 = (LinearLayout) this.findViewById(R.id.userinfo_tags_2);
			TextView userinfo_tag_tv = (TextView) this.findViewById(R.id.userinfo_tag_tv);

			for (int i = 0; i < tags.length; i++) {
				TextView tmpTv = new TextView(this);
				tmpTv.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.userinfo_tag_bg));
				tmpTv.setText(tags[i]);
				tmpTv.setVisibility(View.VISIBLE);
				tmpTv.setLayoutParams(userinfo_tag_tv.getLayoutParams());
				tmpTv.setGravity(userinfo_tag_tv.getGravity());
				tmpTv.setTextColor(userinfo_tag_tv.getTextColors());
				if (i < 3) {
					userinfo_tags_1.addView(tmpTv);
				} else {
					userinfo_tags_2.addView(tmpTv);
				}
			}
		} else {
			((RelativeLayout) this.findViewById(R.id.userinfo_tag_title_rl))
					.setVisibility(View.GONE);
			RelativeLayout userinfo_tags_rl = (RelativeLayout) this.findViewById(R.id.userinfo_tags_rl);
			userinfo_tags_rl.setVisibility(View.GONE);
		}
		// 标签设置 结束------------------------------
		
		// 微信 qq 设置 开始------------------------------
		qqTv = (TextView) this.findViewById(R.id.userinfo_qq);
		qqTv.setText(u.getQq());
		weixinTv = (TextView) this.findViewById(R.id.userinfo_weixin);
		weixinTv.setText(u.getWeChat());
		// 微信 qq 设置 结束------------------------------

		userinfo_huiyuan1 = (TextView) this
				.findViewById(R.id.userinfo_huiyuan1);
		userinfo_huiyuan1 .setClickable(true);
		userinfo_huiyuan1.setOnClickListener(this);
		userinfo_huiyuan2 = (TextView) this
				.findViewById(R.id.userinfo_huiyuan2);
		userinfo_huiyuan2.setClickable(true);
		userinfo_huiyuan2.setOnClickListener(this);
		User loginUser = UserServices.getLoginUser(this);
		// A login user whose member certification is above 0 has both member prompts hidden and
		// the online label shown.
		if(loginUser != null && loginUser.getMemberCertification() > 0){
			userinfo_huiyuan2.setVisibility(View.GONE);
			userinfo_huiyuan1.setVisibility(View.GONE);
			((TextView)this
					.findViewById(R.id.userinfo_online)).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Expects a RelativeLayout whose second child is a LinearLayout with a TextView first. Null or
	 * empty content hides the row. Any exception, such as a wrong id or layout shape, is swallowed
	 * and leaves the screen unchanged.
	 */
	public void setUserInfoItem(int viewId,String showContent){
		try{
			RelativeLayout basicRL = (RelativeLayout) this.findViewById(viewId);
			if(showContent != null && showContent.length() > 0){
				TextView basicTV = (TextView) ((LinearLayout) basicRL.getChildAt(1)).getChildAt(0);
				basicTV.setText(showContent);
			}else{
				basicRL.setVisibility(View.GONE);
			}
		}catch (Exception e) {}
	}
	
	/** 消息处理 */
    public Handler userInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message type closes the dialog, so the album result alone can end the loading
			// state.
			if(loadingDialog != null){
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case WHAT_OTHERUSER:
				// A null user leaves the views unfilled, though the loading dialog has already
				// closed. A screen already left shows nothing more.
				if(msg.obj != null && !isFinishing()){
					User u = (User)msg.obj;	
					initView(u);
					if(nextUid > 0){
						rightBtn.setVisibility(View.VISIBLE);
					}
				}
				break;
			case WHAT_ALBUMLIST:
				// Creates one FadeImageView per path, sets the total count text, and hands the
				// views and paths to a new adapter. The adapter relies on both lists having
				// matching indexes.
				if (albumPathList != null && albumPathList.size() > 0) {

					userinfo_album_total.setText(String.valueOf(albumPathList
							.size()));

					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					for (int i = 0; i < albumPathList.size(); i++) {
						FadeImageView iv = new FadeImageView(UserInfoActivity.this);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv.setLayoutParams(mParams);

						if (views == null) {
							views = new ArrayList<View>();
						}
						views.add(iv);
					}
					vp = (ViewPager) findViewById(R.id.viewpager);
					vp.setOffscreenPageLimit(0);
					vpAdapter = new ViewPagerAdapter(views, albumPathList);
					vp.setAdapter(vpAdapter);
					vp.setOnPageChangeListener(UserInfoActivity.this);
			
				}
				break;
				case WHAT_NEXT_USER:
					// Needs a non-null obj and nextUid above 0. It opens a fresh UserInfoActivity
					// carrying only the uid and finishes this one.
					loadingDialog.dismiss();
					if(msg.obj != null && nextUid > 0){
						Intent intent = new Intent();
						intent.setClass(UserInfoActivity.this, UserInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("uid",nextUid);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
					break;
			}
		}
	};
	// 展示相册图片
	private List<View> views;
	private ViewPager vp;
	private  ViewPagerAdapter vpAdapter;
	private int currentIndex;
	private int position;

	// 监听控制
	
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * ViewPager positions start at 0, so page 0 shows as "1".
	 */
	@Override
	public void onPageSelected(int position) {
		// 显示当前相册页码
		if (userinfo_album_current != null) {
			userinfo_album_current.setText(String.valueOf(position + 1));
		}
	}

	/**
	 * Page views are prebuilt in the handler. Each image is fetched only when its page is
	 * instantiated, using the path at the same index in picsList.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> views;
		private List<String> picsList;

		public ViewPagerAdapter(List<View> views,
				List<String> picsList) {
			this.views = views;
			this.picsList = picsList;
		}

		/**
		 * Only detaches the view. It stays in the list, so returning to the page reuses the same
		 * ImageView.
		 */
		@Override
		public void destroyItem(View container, int position, Object arg2) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			ImageView iv = (ImageView) views.get(position);
			// A new ImageLoader is made for every page and stored in the shared field, so the
			// field holds the loader of the last page built.
			imageLoader = new ImageLoader(UserInfoActivity.this);
			imageLoader.displayImage("http://www.datingsite.example"
					+ ImageServices.getPhotoUrlBig(picsList.get(position)), iv,
					false);
			((ViewPager) container).addView(iv, 0);
			return iv;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No state is saved, so the restoreState override has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			back();
		} else if (R.id.other_btn_hello == v.getId()) {
			// The greeting is sent only once the profile is loaded. The button is then disabled
			// and switched to its "called" background.
			if(otherUser != null){
				MessageServices.sayHelloNewThread(this, UserServices.getLoginUserId(getApplicationContext()), otherUser,MessageServices.CALL_TYPE_CALL);
				other_btn_hello.setClickable(false);
				setCallImageClicked((Button) v);
			}
		} else if (R.id.userinfo_huiyuan1 == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, NoFeeMessageActivity.class);
			startActivity(intent);
		} else if (R.id.userinfo_huiyuan2 == v.getId()) {
			Intent intent = new Intent();
			intent.setClass(this, NoFeeMessageActivity.class);
			startActivity(intent);
		} 
		
	}

	private void back() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (albumPathList != null) {
		}
	}

	public void setCallImageClicked(Button button) {
		if (button != null) {
			button.setBackground(getResources().getDrawable(
					R.drawable.userinfo_called_btn));
		}
	}

	public void cancelCallImageClicked(Button button) {
		if (button != null) {
			button.setBackground(getResources().getDrawable(
					R.drawable.userinfo_call_btn));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the header menu with the same argument used in onCreate each time the screen
		// returns.
		HeadMenuUtil.setHeadMenuText(this, 25);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The popup is dismissed so its window does not stay attached after the activity ends.
		if (userinfoNextBtnVIew != null
				&& userinfoNextBtnVIew.isShowing()) {
			userinfoNextBtnVIew.dismiss();
		}
		if(views != null){
			views.clear();
			views = null;
		}
		// Drops the adapter's reference to the page list after the list itself was cleared, then
		// requests a garbage collection.
		if(vpAdapter != null && vpAdapter.views != null){
			vpAdapter.views = null;
			vpAdapter = null;
		}
		System.gc();
	}
}
