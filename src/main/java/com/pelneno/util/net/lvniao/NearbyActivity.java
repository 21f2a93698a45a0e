/*
 * Shows a paged pull-to-refresh list of recommended users and lets the user greet one of them or
 * all of them. onCreate wires the list, adapter and buttons, reads the saved search filter and
 * starts the first load. load fetches one page on a worker thread, using and then advancing the
 * static currentPage, and posts the result to the main thread through sayHelloUIHandler. The same
 * handler receives greeting results: WHAT_CALL messages carry a result code that picks a toast,
 * dialog or screen, and WHAT_CALL_ALL resets paging to 1 and reloads. The users list is replaced
 * or extended only on the main thread.
 */
package com.pelneno.util.net.lvniao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.OnRefreshListenerBoth;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.StringUtils;
import com.pelneno.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

import org.json.JSONObject;

public class NearbyActivity extends Activity {
	/**
	 * what codes for sayHelloUIHandler: the result of greeting one user, and the end of a bulk
	 * greeting.
	 */
	public static final int WHAT_CALL = 1;
	public static final int WHAT_CALL_ALL = 2;
	PullToRefreshListView listView;
	Dialog loadingDialog;
	Button nearby_call_all_btn;
	/**
	 * Backing list for the adapter; it is replaced or appended to only in runnables posted to the
	 * main thread.
	 */
	ArrayList<User> users = new ArrayList<User>();
	int provinceId = 0;
	int startAge = 0;
	int endAge = 0;
	int startStature = 0;
	int endStature = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_nearby);
		listView = (PullToRefreshListView) findViewById(R.id.search);
		// A transparent selector and no divider, so each row draws its own background and spacing.
		listView.getRefreshableView().setSelector(new ColorDrawable(0));
		listView.getRefreshableView().setDivider(null);
		// 批量打招呼
		nearby_call_all_btn = (Button) findViewById(R.id.nearby_call_all_btn);
		nearby_call_all_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network call runs off the main thread, and the handler message brings
				// control back to the main thread for the toast and reload.
				final Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Greets every user currently loaded across all fetched pages. WHAT_CALL_ALL
						// then makes the handler reload from page 1.
						MessageServices.callForAll(NearbyActivity.this, getCallAllList());
						
						Message msg = sayHelloUIHandler.obtainMessage();
						msg.what = WHAT_CALL_ALL;
						msg.sendToTarget();
					}
				});
				thread.start();
			}
		});
		listView.setDividerDrawable(null);
		listView.setOnRefreshListener(new OnRefreshListenerBoth() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts paging at 1 and replaces the list; pull-up keeps the page
				// counter and appends to the list.
				currentPage = 1;
				load(false, "load");
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				load(false, "more");
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("附近");
		((Button) findViewById(R.id.btn_left)).setVisibility(View.GONE);
		listView.setAdapter(adapter);
		// Shown only by loads with showLoading true, but every load dismisses it when its page
		// arrives, whether or not it was shown.
		loadingDialog = new Dialog(this, R.style.dialog); 
		loadingDialog.setContentView(R.layout.loading_dialog);;
		loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// The filter is read before the first load starts.
		loadFilter();
		load(true, "load");//启动请求。
	}
	
	private void loadFilter(){
		try {
			// search_filter holds a JSON object, and missing storage falls back to "{}", which
			// leaves every filter field at 0. When inhabitId is present the other four keys are
			// read too; a missing key throws, so the fields already read keep their new values and
			// the rest keep their old ones.
			JSONObject obj = new JSONObject(PoiUtils.readDBString("search_filter" , "{}"));
			if (obj.has("inhabitId")) {
				provinceId = obj.getInt("inhabitId");
				startAge = obj.getInt("startAge");
				endAge = obj.getInt("endAge");
				startStature = obj.getInt("startStature");
				endStature = obj.getInt("endStature");
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Static, so every instance of this activity shares the page counter and it outlives
	 * recreation; each load reads it and then increments it.
	 */
	public static int currentPage = 1;
	
	
	
	private void load(boolean showLoading , final String tag){
		if(showLoading)
			loadingDialog.show();
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// currentPage++ passes the current page and then advances it; e.g. after a
				// pull-down sets it to 1, this fetches page 1 and leaves 2 for the next pull-up.
				final ArrayList<User> tmp = (ArrayList<User>) UserServices.getRecommendUserList(
						getApplicationContext(),UserServices.getLoginUserId(getApplicationContext()),currentPage++);
				// The list is changed on the main thread, together with the adapter's notification.
				sayHelloUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// "load" replaces the list, with an empty one when the fetch returns null.
						// Any other tag appends only a non-null page.
						if("load".equals(tag)){
							users = tmp != null ? tmp : new ArrayList<User>();
						}else{
							if(tmp != null)
								users.addAll(tmp);
						}
						refreshComplete();	
						loadingDialog.dismiss();
					}
				});
			}
		});
		thread.start();
	}
	
	/**
	 * Runs after every load, including one that returned null, so the pull-to-refresh indicator is
	 * always stopped.
	 */
	private void refreshComplete(){
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// The label shows the local time of this refresh as month-day hour:minute.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
        String time = "更新于:" + dateFormat.format(System.currentTimeMillis());
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
	}
	
	/**
	 * 筛选跳转页面返回结果。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 10000 is the request code of the filter screen.
		if(resultCode == RESULT_OK && requestCode == 10000){
			// Re-reads the filter that the filter screen saved, then reloads from page 1 with the
			// loading dialog shown.
			loadFilter();
			currentPage = 1;
			load(true, "load");//启动请求。
		}
	}
	
	/**
	 * Row adapter over users; getItem and getItemId return fixed values, so each row reads its
	 * data from users by position.
	 */
	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public int getCount() {
			return users==null?0:users.size();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when none is recycled, and its views are cached in a
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = View.inflate(NearbyActivity.this,R.layout.item_nearby, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.user_head_iv);
				holder.name = (TextView) convertView.findViewById(R.id.user_name_tv);
				holder.distance = (TextView) convertView.findViewById(R.id.user_distance_tv);
				holder.sayHello = (ImageView) convertView.findViewById(R.id.user_sayhello_iv);
				holder.nearby_item_rl = (RelativeLayout) convertView.findViewById(R.id.nearby_item_rl);
				holder.videoVali = (ImageView)convertView.findViewById(R.id.member_vali_video);
				holder.memVali = (ImageView)convertView.findViewById(R.id.member_vali_iv);
				holder.nearby_item_rl.setClickable(true);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			final User user = users.get(position);
			//头像
			ImageDisplay.getInstance().displayImageRound(NearbyActivity.this.getResources().getDimension(R.dimen.search_user_head), 
					"http://www.photo-host.example"+ImageServices.getPhotoUrl(user.getIcon(), 160, 160,false,true,false), holder.head, R.drawable.defaultavatar_women
					);
			// Nicknames longer than five characters are cut to five plus "..."; e.g. a
			// seven-character name shows its first five characters followed by the ellipsis.
			if(user.getNickname() != null && user.getNickname().length() > 5){
				holder.name.setText(StringUtils.substring(user.getNickname(),0,5)+"...");
			}else{
				holder.name.setText(user.getNickname());
			}
			// The distance view is hidden for null or empty text and shown again explicitly,
			// because a recycled row keeps the visibility it had for its previous user.
			if(user.getDistance()!=null&&user.getDistance().length()>0){
				holder.distance.setVisibility(View.VISIBLE);
				holder.distance.setText(" "+user.getDistance());
			}else{
				holder.distance.setVisibility(View.GONE);
			}
			
			// Both badges are set in both branches for the same reason, so a recycled row does not
			// keep the previous user's badge.
			if(user.getAuth() != null && user.getAuth().getIdentity() > 0){
				holder.memVali.setVisibility(View.VISIBLE);
			}else{
				holder.memVali.setVisibility(View.GONE);
			}
			if(user.getAuth() != null && user.getAuth().getVideo() > 0){
				holder.videoVali.setVisibility(View.VISIBLE);
			}else{
				holder.videoVali.setVisibility(View.GONE);
			}
			
			//头像点击跳转详细资料
			holder.head.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putSerializable("uid", user.getId());
					bundle.putSerializable("user", user);
					bundle.putBoolean("isfrompeoplesea", true);
					intent.putExtras(bundle);
					intent.setClass(NearbyActivity.this, UserInfoActivity.class);
					startActivity(intent);
				}
			});
			holder.nearby_item_rl.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putSerializable("uid", user.getId());
					bundle.putSerializable("user", user);
					bundle.putBoolean("isfrompeoplesea", true);
					intent.putExtras(bundle);
					intent.setClass(NearbyActivity.this, UserInfoActivity.class);
					startActivity(intent);
					
				}
			});
			// getCall() above zero means this user was already greeted, so the button shows the
			// greeted image and is made non-clickable.
			if(user.getCall() > 0){
				holder.sayHello.setImageResource(R.drawable.ja_sayhello1);
				holder.sayHello.setClickable(false);
			}else{
				holder.sayHello.setImageResource(R.drawable.ja_sayhello);
				holder.sayHello.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View view) {
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								// Codes 0 and 1 add a success message and mark the user as
								// greeted, so a later rebind shows the greeted image. Code -1 adds
								// a failure message. Codes 2, 3 and 4 carry only the code, and the
								// handler turns them into the no-fee screen or an intercept
								// dialog.
								int result = MessageServices.sayHello2(NearbyActivity.this,UserServices.getLoginUserId(NearbyActivity.this),user.getId(),MessageServices.CALL_TYPE_FROMNEARBY);
								Message msg = sayHelloUIHandler.obtainMessage();
								Bundle bundle=new Bundle();
								bundle.putInt("result", result);
								// The tapped view goes in msg.obj so the handler can change its
								// image on success.
								msg.obj = view;
								msg.what=WHAT_CALL;
								if(result==0){
									bundle.putString("msg", "打招呼成功");
									msg.setData(bundle);
									user.setCall(1);
								}else if(result==1){									
									bundle.putString("msg", "打招呼成功");
									user.setCall(1);
									msg.setData(bundle);
								}else if(result==3){//资料拦截
									msg.setData(bundle);
								}else if(result==4){//照片拦截
									msg.setData(bundle);
								}else if(result==-1){
									bundle.putString("msg", "打招呼失败了");
									msg.setData(bundle);	
								}else if(result==2){//今日无充值不可发送消息
									msg.setData(bundle);
								}
								msg.sendToTarget();
								
							}
						});
						thread.start();
					}
				});
			}
			return convertView;
		}
		class ViewHolder{
			public ImageView videoVali;
			public ImageView memVali;
			public ImageView sayHello;
			public TextView distance;
			public TextView name;
			public ImageView head;
			public RelativeLayout nearby_item_rl;
			
		}
	};
	
	/**
	 * 打招呼结果的界面处理
	 */
	private Handler sayHelloUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, because the handler is created while the activity is
			// constructed and binds to that thread's looper.
			switch (msg.what) {
			case WHAT_CALL:
				if(msg.getData()!=null){
					if(msg.getData().getInt("result")==2){
						Intent intent = new Intent();
						intent.setClass(NearbyActivity.this,NoFeeMessageActivity.class);
						startActivity(intent);
					}else if(msg.getData().getInt("result")==3){
						DialogUtil.showDatumIntercept(NearbyActivity.this);
					}else if(msg.getData().getInt("result")==4){
						DialogUtil.showPhotoIntercept(NearbyActivity.this);
					}else if(msg.getData().getInt("result")==0||msg.getData().getInt("result")==1){
						ToastUtil.showTextToast(getApplicationContext(),msg.getData().getString("msg"));
						// Changes the tapped button directly, so it shows as greeted without
						// waiting for a list refresh.
						ImageView view=((ImageView)msg.obj);
						view.setImageResource(R.drawable.ja_sayhello1);
						view.setClickable(false);
					}else if(msg.getData().getInt("result")==-1){
						ToastUtil.showTextToast(getApplicationContext(),msg.getData().getString("msg"));
					}
				}
				break;

			case WHAT_CALL_ALL:
				ToastUtil.showTextToast(getApplicationContext(), "群打招呼成功");
				// After a bulk greeting the list is fetched again from page 1, so the rows are
				// rebuilt from fresh data.
				currentPage = 1;
				load(true, "load");// 启动请求。
				break;
			}
		}
		
	};
	
	
	 @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back is caught here: confirming starts a HOME intent, which sends the app to the home
      // screen without finishing this activity, and cancelling only closes the dialog. Returning
      // true consumes the key either way.
      if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
       new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示").setMessage(DialogUtil.getExitMsg(this))
       .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
         Intent intent = new Intent();
         intent.setAction(Intent.ACTION_MAIN);
         intent.addCategory(Intent.CATEGORY_HOME);
         startActivity(intent);
        }
       })
       .setNegativeButton("取消", null).show();
       return true;
      }
      return super.onKeyDown(keyCode, event);
     }
	
	 /**
	  * 获取可批量打招呼id
	  * @return
	  */
	 public List<Long> getCallAllList(){
		 // Collects the id of each loaded user, greeted or not, across all appended pages, and
		 // returns an empty list when none are loaded.
		 List<Long> list = new ArrayList<Long>();
		 if (this.users != null && this.users.size() > 0) {

			for (User user : this.users) {
				list.add(user.getId());
			}
		}
		 return list;
		 
	 }

}
