/*
 * Shows a pull-to-refresh list of users returned by UserServices.search, filtered by values kept
 * as a JSON string under "search_filter" and edited in SearchFilterActivity. The search runs on a
 * worker thread and posts its result through sayHelloUIHandler to the main thread, where users is
 * replaced or extended and the adapter is told to redraw, so users changes only on the main
 * thread. Each row's greeting button calls MessageServices.sayHello2 on its own thread and sends a
 * WHAT_CALL message whose result code the handler turns into a screen, a dialog or a toast.
 * loadingDialog must be built before the first load, which onCreate does.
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
import android.widget.LinearLayout;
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
import com.pelneno.util.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.lxw.dtl.core.ImageDisplay;

import org.json.JSONObject;

/**
 * 交友搜索界面
 */
public class SearchActivity extends Activity {
	/**
	 * The what code the greeting thread puts on its message; handleMessage reacts only to this
	 * value.
	 */
	public static final int WHAT_CALL = 1;
	public static final int WHAT_LIKE = 2;
	PullToRefreshListView listView;
	/**
	 * Holds the rows the adapter shows. A "load" refresh replaces it and a "more" refresh appends
	 * to it. On "load" it becomes empty if search returns null.
	 */
	ArrayList<User> users = new ArrayList<User>();

	/**
	 * Filter values sent unchanged to UserServices.search; they stay 0 until loadFilter finds a
	 * saved filter containing inhabitId.
	 */
	int provinceId = 0;
	int startAge = 0;
	int endAge = 0;
	int startStature = 0;
	int endStature = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search);

		listView = (PullToRefreshListView) findViewById(R.id.search);
		// A ColorDrawable of color 0 is fully transparent, so pressed rows show no highlight.
		listView.getRefreshableView().setSelector(new ColorDrawable(0));
		listView.getRefreshableView().setDivider(null);
		listView.setDividerDrawable(null);
		// Pulling down reloads and replaces the list, and pulling up appends; both use the same
		// filter values and neither shows the loading dialog.
		listView.setOnRefreshListener(new OnRefreshListenerBoth() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				load(false, "load");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				load(false, "more");
			}

		});
		Button rightBtn = (Button) findViewById(R.id.btn_right);
		rightBtn.setBackground(getResources().getDrawable(R.drawable.search_icon));
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, SearchFilterActivity.class);
				// Request code 10000 is what onActivityResult checks before reloading.
				startActivityForResult(intent, 10000);
			}

		});
		((TextView) findViewById(R.id.tv_title)).setText("搜索");
		// adapter is a field initializer, so it already exists when onCreate attaches it.
		listView.setAdapter(adapter);
		((Button) findViewById(R.id.btn_left)).setVisibility(View.GONE);
		// Built before load(true, ...) below, because load calls show() on it and every completion
		// calls dismiss().
		loadingDialog = new Dialog(this, R.style.dialog);
		loadingDialog.setContentView(R.layout.loading_dialog);
		loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		loadFilter();
		load(true, "load");
	}

	/**
	 * Reads the saved filter, defaulting to "{}", which has no inhabitId, so the fields keep their
	 * values. If inhabitId exists but a later key is missing, getInt throws; the catch swallows
	 * it, and the fields set before the failure keep their new values.
	 */
	private void loadFilter() {

		try {
			JSONObject obj = new JSONObject(PoiUtils.readDBString("search_filter", "{}"));
			if (obj.has("inhabitId")) {
				provinceId = obj.getInt("inhabitId");
				startAge = obj.getInt("startAge");
				endAge = obj.getInt("endAge");
				startStature = obj.getInt("startStature");
				endStature = obj.getInt("endStature");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Dialog loadingDialog;

	/**
	 * isShowLoading controls only whether the dialog appears; tag "load" replaces the list and any
	 * other tag appends to it.
	 */
	private void load(boolean isShowLoading, final String tag) {
		if (isShowLoading) {
			loadingDialog.show();
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the main thread because search is a blocking service call; its result
				// may be null.
				final ArrayList<User> tmp = (ArrayList<User>) UserServices.search(getApplicationContext(),
						UserServices.getLoginUserId(getApplicationContext()), provinceId, startAge, endAge,
						startStature, endStature);
				// The handler was created on the main thread with the activity, so this runnable
				// runs there and can touch users, the adapter and the views.
				sayHelloUIHandler.post(new Runnable() {

					@Override
					public void run() {
						if ("load".equals(tag)) {
							// With a null result, "load" leaves an empty list while "more" leaves
							// the list unchanged; for example, 10 rows plus a null "more" stays at
							// 10.
							users = tmp != null ? tmp : new ArrayList<User>();
						} else {
							if (tmp != null) {
								users.addAll(tmp);
							}
						}
						// Runs on every completion, including pull refreshes where the dialog was
						// never shown.
						refreshComplete();
						loadingDialog.dismiss();
					}

				});
			}

		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The filter screen sets RESULT_OK only after a successful save, so leaving it through its
		// back button does not trigger a reload.
		if (resultCode == RESULT_OK && requestCode == 10000) {
			loadFilter();
			load(true, "load");
		}

	}

	/** 监控返回键 **/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key, so this activity is not finished; confirming sends a HOME intent,
		// which puts the app in the background.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("提示")
					.setMessage(DialogUtil.getExitMsg(this))
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_MAIN);
							intent.addCategory(Intent.CATEGORY_HOME);
							startActivity(intent);
						}

					}).setNegativeButton("取消", null).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws the rows, stops the pull-to-refresh animation and stamps the header with the current
	 * time as MM-dd HH:mm.
	 */
	private void refreshComplete() {
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
		String time = "更新于:" + dateFormat.format(System.currentTimeMillis());
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
	}

	/**
	 * Maps the greeting result code: 2 opens NoFeeMessageActivity, 3 and 4 show the two intercept
	 * dialogs, 0 and 1 toast and disable the button, and -1 toasts the failure text.
	 */
	private Handler sayHelloUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case SearchActivity.WHAT_CALL:
				if (msg.getData() != null) {
					if (msg.getData().getInt("result") == 2) {
						Intent intent = new Intent();
						intent.setClass(SearchActivity.this, NoFeeMessageActivity.class);
						SearchActivity.this.startActivity(intent);
					} else if (msg.getData().getInt("result") == 3) {
						DialogUtil.showDatumIntercept(SearchActivity.this);
					} else if (msg.getData().getInt("result") == 4) {
						DialogUtil.showPhotoIntercept(SearchActivity.this);
					} else if (msg.getData().getInt("result") == 0 || msg.getData().getInt("result") == 1) {

						ToastUtil.showTextToast(getApplicationContext(), msg.getData().getString("msg"));
						// msg.obj is the greeting button that was clicked. Greying it here matches
						// the user.setCall(1) done on the worker thread, so a later rebind shows
						// the same state.
						ImageView view = (ImageView) msg.obj;
						view.setImageResource(R.drawable.ja_sayhello1);
						view.setClickable(false);
					} else if (msg.getData().getInt("result") == -1) {
						ToastUtil.showTextToast(getApplicationContext(), msg.getData().getString("msg"));
					}
				}
				break;

			}

		}
	};

	/**
	 * Binds one user per row from users by position; getCount guards against a null list.
	 */
	BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the child views only for new rows; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = View.inflate(SearchActivity.this, R.layout.item_search, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.user_head_iv);
				holder.name = (TextView) convertView.findViewById(R.id.user_name_tv);
				holder.age = (TextView) convertView.findViewById(R.id.user_age_tv);
				holder.from = (TextView) convertView.findViewById(R.id.user_from_tv);
				holder.height = (TextView) convertView.findViewById(R.id.user_height_tv);
				holder.sayHello = (ImageView) convertView.findViewById(R.id.user_sayhello_iv);
				holder.item_search_rl = (RelativeLayout) convertView.findViewById(R.id.item_search_rl);
				holder.videoVali = (ImageView) convertView.findViewById(R.id.member_vali_video);
				holder.memVali = (ImageView) convertView.findViewById(R.id.member_vali_iv);
				holder.item_search_rl.setClickable(true);
				holder.search_tag_ll = (LinearLayout) convertView.findViewById(R.id.search_tag_ll);
				holder.search_tag_tv = (TextView) convertView.findViewById(R.id.search_tag_tv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// position is below getCount(), which is users.size() at the last notify.
			final User user = users.get(position);
			// 用户头像
			ImageDisplay.getInstance().displayImageRound(
					getResources().getDimension(R.dimen.search_user_head),
					"http://www.datingsite.example"
							+ ImageServices.getPhotoUrl(user.getIcon(), 160, 160, false, true, false),
					holder.head, R.drawable.defaultavatar_women);
			// Names longer than five characters are cut to five plus "..."; a seven-character name
			// shows its first five characters followed by "...".
			if (user.getNickname() != null && user.getNickname().length() > 5) {
				holder.name.setText(StringUtils.substring(user.getNickname(), 0, 5) + "...");
			} else {
				holder.name.setText(user.getNickname());
			}
			holder.age.setText(user.getAge() + "岁");
			holder.from.setText(UserUtils.getProvinceName(getBaseContext(), user.getInhabitProvinceId()));
			holder.height.setText(user.getStature() + "cm");
			// Tapping the avatar and tapping the row open the same profile with the same extras.
			holder.head.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putSerializable("uid", user.getId());
					bundle.putSerializable("user", user);
					bundle.putBoolean("isfrompeoplesea", true);
					intent.putExtras(bundle);
					intent.setClass(SearchActivity.this, UserInfoActivity.class);
					startActivity(intent);
				}
			});
			holder.item_search_rl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					Intent intent = new Intent();
					bundle.putSerializable("uid", user.getId());
					bundle.putSerializable("user", user);
					bundle.putBoolean("isfrompeoplesea", true);
					intent.putExtras(bundle);
					intent.setClass(SearchActivity.this, UserInfoActivity.class);
					startActivity(intent);
				}
			});
			// Each branch sets visibility explicitly because a recycled row may still show the
			// badge of the user it held before.
			if (user.getAuth() != null) {
				if (user.getAuth().getIdentity() > 0) {
					holder.memVali.setVisibility(View.VISIBLE);
				} else {
					holder.memVali.setVisibility(View.GONE);
				}
			} else {
				holder.memVali.setVisibility(View.GONE);
			}
			if (user.getAuth() != null) {
				if (user.getAuth().getVideo() > 0) {
					holder.videoVali.setVisibility(View.VISIBLE);
				} else {
					holder.videoVali.setVisibility(View.GONE);
				}
			} else {
				holder.videoVali.setVisibility(View.GONE);
			}
			// 如果跟随的tag标签
			if (user.getLabel() != null && user.getLabel().length() > 0) {
				// The container is cleared before refilling, so a recycled row does not keep the
				// previous user's tags.
				holder.search_tag_ll.removeAllViews();
				String[] tags = user.getLabel().split(",");
				for (int i = 0; i < tags.length; i++) {
					// Shows at most the first two comma-separated tags; "a,b,c" shows a and b.
					if (i > 1) {
						break;
					}
					TextView tmpTv = new TextView(SearchActivity.this);
					tmpTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.userinfo_tag_bg));
					tmpTv.setText(tags[i]);
					tmpTv.setTextSize(12f);
					tmpTv.setVisibility(View.VISIBLE);
					// search_tag_tv serves only as a style template; each new tag copies its
					// layout params, gravity and text colors.
					tmpTv.setLayoutParams(holder.search_tag_tv.getLayoutParams());
					tmpTv.setGravity(holder.search_tag_tv.getGravity());
					tmpTv.setTextColor(holder.search_tag_tv.getTextColors());
					holder.search_tag_ll.addView(tmpTv);
				}
			} else {
				holder.search_tag_ll.removeAllViews();
			}

			// A positive call count means this user was already greeted, so the button is greyed
			// and made unclickable.
			if (user.getCall() > 0) {
				holder.sayHello.setImageResource(R.drawable.ja_sayhello1);
				holder.sayHello.setClickable(false);
			} else {
				holder.sayHello.setImageResource(R.drawable.ja_sayhello);
				// setOnClickListener also makes the view clickable again, which re-enables a
				// recycled button that an earlier row had disabled.
				holder.sayHello.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View view) {
						// The network call runs on its own thread; the result returns to the main
						// thread only through the handler message.
						new Thread(new Runnable() {
							public void run() {
								int result = MessageServices.sayHello2(SearchActivity.this,
										UserServices.getLoginUserId(SearchActivity.this), user.getId(), MessageServices.CALL_TYPE_CALL);
								// 响应打招呼的ＵＩ
								Message msg = sayHelloUIHandler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putInt("result", result);
								msg.obj = view;
								msg.what = WHAT_CALL;
								if (result == 0) {
									bundle.putString("msg", "打招呼成功");
									msg.setData(bundle);
									// Marking the user as greeted here makes later getView calls
									// draw the greyed button, even after the row is recycled.
									user.setCall(1);
								} else if (result == 1) {
									bundle.putString("msg", "打招呼成功");
									user.setCall(1);
									msg.setData(bundle);
								} else if (result == 3) {
									msg.setData(bundle);
								} else if (result == 4) {
									msg.setData(bundle);
								} else if (result == -1) {
									bundle.putString("msg", "打招呼失败了");
									msg.setData(bundle);
								} else if (result == 2) {
									msg.setData(bundle);
								}
								msg.sendToTarget();
							}
						}).start();
					}
				});
			}
			return convertView;
		}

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
			// Returns 0 when users is null.
			return users == null ? 0 : users.size();
		}

		// Caches the row's child views so getView avoids repeated findViewById calls on recycled
		// rows.
		class ViewHolder {
			ImageView memVali;
			ImageView videoVali;
			ImageView head;
			TextView name;
			TextView age;
			TextView from;
			TextView height;
			ImageView sayHello;
			RelativeLayout item_search_rl;
			public LinearLayout search_tag_ll;
			public TextView search_tag_tv;
		}
	};

}
