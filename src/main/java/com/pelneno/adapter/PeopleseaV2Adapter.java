/*
 * Binds User records to compact rows holding a rounded avatar and a call button. Tapping the
 * avatar opens UserInfoActivity for that user. Tapping the button runs MessageServices.sayHello2
 * on a new thread and posts the result to sayHelloUIHandler, which opens an activity, shows a
 * dialog or toast, or gives the button its greeted background. The User's call flag, set on
 * success, decides the button's look each time a row is bound.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class PeopleseaV2Adapter extends BaseAdapter {
	/**
	 * Reply codes, with OK and CALL_MSG_ONLY_ONCE_PERDAY being the two sayHello2 results handled
	 * as success.
	 */
	public static final int WHAT_CALL = 1;
	public static final int WHAT_LIKE = 2;
	public static final int OK = 0;
	public static final int CALL_MSG_ONLY_ONCE_PERDAY = 1;
	private List<User> users;
	Context context;
	private ImageLoader mImageLoader;

	public PeopleseaV2Adapter(Context context, List<User> users) {
		// A null argument becomes an empty list; otherwise the caller's list is held as is.
		this.users = users == null ? new ArrayList<User>() : users;
		this.context = context;
		mImageLoader = new ImageLoader(context);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final User user = (User) getItem(position);
		final ViewHolder viewHolder;

		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.peoplesea_list_item_v2, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertview
					.findViewById(R.id.peoplesea_iv_image);
			viewHolder.callBtn = (Button) convertview
					.findViewById(R.id.peoplesea_btn_call);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		int defaultImage = R.drawable.defaultavatar_man;
		if (user.getSex() == Commons.USER_SEX_WOMAN) {
			defaultImage = R.drawable.defaultavatar_women;
		}
		String imageUrl = "http://www.photohost.example"
				+ ImageServices.getPhotoUrl(user.getIcon(), 160, 160, false,
						true, false);
		// Uses the same 160 by 160 icon as the list version, drawn rounded with 10 passed as the
		// corner setting.
		ImageDisplay.getInstance().displayImageRound(10, imageUrl,
				viewHolder.imageView, defaultImage);

		// Applied on every bind because rows are recycled; the listener set below replaces any
		// no-op listener that setCallImageClicked installed.
		if (user.getCall() > 0) {
			setCallImageClicked(viewHolder.callBtn);
		} else {
			cancelCallImageClicked(viewHolder.callBtn);
		}
		viewHolder.imageView.setClickable(true);
		viewHolder.imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Passes both the id and the whole User, plus a flag telling UserInfoActivity it
				// was opened from this list.
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putSerializable("uid", user.getId());
				bundle.putSerializable("user", user);
				bundle.putBoolean("isfrompeoplesea", true);
				intent.putExtras(bundle);
				intent.setClass(context, UserInfoActivity.class);
				context.startActivity(intent);
			}

		});

		viewHolder.callBtn.setClickable(true);
		viewHolder.callBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				new Thread(new Runnable() {
					@Override
					public void run() {
						int result = MessageServices.sayHello2(context,
								UserServices.getLoginUserId(context),
								user.getId(), MessageServices.CALL_TYPE_CALL);
						Message msg = sayHelloUIHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("result", result);
						msg.what = WHAT_CALL;
						// Results 0 and 1 mark the user as called and carry the success text, -1
						// carries the failure text, and 2 to 4 carry only the code. Other results
						// leave obj unset, so the handler ignores them.
						if (result == OK) {
							msg.obj = v;
							bundle.putString("msg", "打招呼成功");
							msg.setData(bundle);
							user.setCall(1);
						} else if (result == CALL_MSG_ONLY_ONCE_PERDAY) {
							msg.obj = v;
							bundle.putString("msg", "打招呼成功");
							user.setCall(1);
							msg.setData(bundle);
						} else if (result == -1) {
							msg.obj = v;
							bundle.putString("msg", "打招呼失败了");
							msg.setData(bundle);
						} else if (result == 2) {
							msg.obj = v;
							msg.setData(bundle);
						} else if (result == 3) {
							msg.obj = v;
							msg.setData(bundle);
						} else if (result == 4) {
							msg.obj = v;
							msg.setData(bundle);
						}
						msg.sendToTarget();
					}

				}).start();

			}

		});
		return convertview;
	}

	/**
	 * Built without a Looper, so it runs on the thread that constructs the adapter. Result 2 opens
	 * NoFeeMessageActivity, 3 and 4 show DialogUtil dialogs, -1 toasts the failure, and 0 or 1
	 * switch the tapped button to the greeted background.
	 */
	private Handler sayHelloUIHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case WHAT_CALL:
				if (message.obj != null && message.getData() != null) {
					if (message.getData().getInt("result") == 2) {
						Intent intent = new Intent();
						intent.setClass(context, NoFeeMessageActivity.class);
						context.startActivity(intent);
					} else if (message.getData().getInt("result") == 3) {
						DialogUtil.showDatumIntercept(context);
					} else if (message.getData().getInt("result") == 4) {
						DialogUtil.showPhotoIntercept(context);
					} else if (message.getData().getInt("result") == -1) {
						ToastUtil.showTextToast(context, message.getData().getString("msg"));
					} else {
						// obj is the tapped callBtn from the ViewHolder, so the cast to Button
						// holds.
						setCallImageClicked((Button) message.obj);
						ToastUtil.showTextToast(context, message.getData().getString("msg"));
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Greeted look: a tap on the button greets no more.
	 */
	public static void setCallImageClicked(View view) {

		if (view != null) {
			// This no-op listener lasts only until getView binds the row again and installs the
			// live one.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			view.setBackgroundResource(R.drawable.peoplesea_call_click);
		}
	}

	/**
	 * Not-greeted look, clickable.
	 */
	public static void cancelCallImageClicked(View view) {

		if (view != null) {
			view.setClickable(true);
			// The listener is left as is; getView installs the live one after calling this.
			view.setBackgroundResource(R.drawable.peoplesea_call_unclick);
		}
	}

	/**
	 * Child views cached in each row's tag, so a recycled row skips repeated findViewById calls.
	 */
	public static class ViewHolder {
		ImageView imageView;
		Button callBtn;
	}

}
