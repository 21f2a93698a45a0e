/*
 * Binds a list of User records to rows that show an avatar, nickname, photo count, height, age,
 * province and a short text, plus a like button and a call button. getView fills each row from its
 * User and wires both buttons. A tap runs MessageServices.sayHello2 on a new thread, which posts
 * the result to sayHelloUIHandler. The handler runs on the thread that built the adapter and opens
 * an activity, shows a dialog or toast, or restyles the tapped button. The static restyle helpers
 * are used by both getView and the handler, and expect each button to hold an ImageView followed
 * by a TextView.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DialogUtil;
import com.pelneno.util.ToastUtil;
import com.pelneno.util.UserUtils;
import com.pelneno.view.FadeImageView;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class PeopleseaAdapter extends BaseAdapter {
	/**
	 * Message.what codes tell the handler which button sent a reply; OK and
	 * CALL_MSG_ONLY_ONCE_PERDAY are the two sayHello2 results handled as success.
	 */
	public static final int WHAT_CALL = 1;
	public static final int WHAT_LIKE = 2;
	public static final int OK = 0;
	public static final int CALL_MSG_ONLY_ONCE_PERDAY = 1;
	/**
	 * Never null after construction, because a null argument becomes an empty list. The caller's
	 * list is held, not copied, so outside changes show once the adapter is notified.
	 */
	private List<User> users;
	Context context;
	private ImageLoader mImageLoader;

	public PeopleseaAdapter(Context context, List<User> users) {
		this.users = users == null ? new ArrayList<User>() : users;
		this.context = context;
		// Created for each adapter and only handed out by getImageLoader; row avatars here are
		// loaded through ImageDisplay instead.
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
		// Ids are row positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {
		final User user = (User) getItem(position);
		final ViewHolder viewHolder;

		// Only a new row is inflated and searched for its children; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(
					R.layout.peoplesea_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (FadeImageView) convertview
					.findViewById(R.id.peoplesea_iv_image);
			viewHolder.name = (TextView) convertview
					.findViewById(R.id.peoplesea_tv_name);
			viewHolder.photoCountTV = (TextView) convertview
					.findViewById(R.id.peoplesea_tv_photo_count);
			viewHolder.age = (TextView) convertview
					.findViewById(R.id.peoplesea_tv_age);
			viewHolder.desc = (TextView) convertview
					.findViewById(R.id.peoplesea_desc);

			viewHolder.heightTV = (TextView) convertview
					.findViewById(R.id.peoplesea_tv_height);
			viewHolder.cityTV = (TextView) convertview
					.findViewById(R.id.peoplesea_tv_city);

			viewHolder.likeBtn = (LinearLayout) convertview
					.findViewById(R.id.peoplesea_btn_feel);
			viewHolder.callBtn = (LinearLayout) convertview
					.findViewById(R.id.peoplesea_btn_call);

			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}
		// Placeholder passed to ImageDisplay: the woman avatar when sex equals
		// Commons.USER_SEX_WOMAN, otherwise the man avatar.
		int defaultImage = R.drawable.defaultavatar_man;
		if (user.getSex() == Commons.USER_SEX_WOMAN) {
			defaultImage = R.drawable.defaultavatar_women;
		}
		// The icon is requested at 160 by 160, and the returned path is joined to a fixed host to
		// form the full address.
		String imageUrl = "http://www.photohost.example"
				+ ImageServices.getPhotoUrl(user.getIcon(), 160, 160, false,
						true, false);
		ImageDisplay.getInstance().displayImage(imageUrl, viewHolder.imageView,
				defaultImage);

		viewHolder.name.setText(user.getNickname());
		// Zero or less gives empty text, so a recycled row never keeps the previous user's count;
		// height below follows the same rule.
		if (user.getPhotoCount() > 0) {
			viewHolder.photoCountTV.setText(user.getPhotoCount() + "张照片");
		} else {
			viewHolder.photoCountTV.setText("");
		}

		if (user.getStature() > 0) {
			viewHolder.heightTV.setText(user.getStature() + "cm");
		} else {
			viewHolder.heightTV.setText("");
		}
		// Like and call state come from the User flags, which the click threads set to 1 on
		// success; this runs on every bind because rows are recycled.
		if (user.getLike() > 0) {
			setLikeImageClicked(viewHolder.likeBtn);
		} else {
			cancelLikeImageClicked(viewHolder.likeBtn);
		}
		if (user.getCall() > 0) {
			setCallImageClicked(viewHolder.callBtn);
		} else {
			cancelCallImageClicked(viewHolder.callBtn);
		}

		viewHolder.age.setText(user.getAge() + "岁  ");
		viewHolder.cityTV.setText(UserUtils.getProvinceName(context,
				user.getInhabitProvinceId()));
		viewHolder.desc.setText(user.getShow());

		// The live listener is set after the state helpers, so it replaces any no-op listener
		// setLikeImageClicked installed; callBtn below works the same way.
		viewHolder.likeBtn.setClickable(true);
		viewHolder.likeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// The request runs off the main thread, and its result returns through
				// sayHelloUIHandler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int result = MessageServices.sayHello2(context,
								UserServices.getLoginUserId(context),
								user.getId(), MessageServices.CALL_TYPE_LIKE);
						Message msg = sayHelloUIHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("result", result);
						msg.what = WHAT_LIKE;
						// Results 0 and 1 both mark the user as liked and carry the success text,
						// -1 carries the failure text, and 2, 3 and 4 carry only the code. Any
						// other result leaves obj unset, so the handler ignores it.
						if (result == OK) {
							msg.obj = v;
							bundle.putString("msg", "已经加入到您的喜欢列表中");
							msg.setData(bundle);
							user.setLike(1);
						} else if (result == CALL_MSG_ONLY_ONCE_PERDAY) {
							msg.obj = v;
							bundle.putString("msg", "已经加入到您的喜欢列表中");
							msg.setData(bundle);
							user.setLike(1);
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
						// Sent in every branch, so each tap produces exactly one message.
						msg.sendToTarget();
					}

				}).start();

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
						// Same result mapping as the like button, but it sets the call flag and
						// uses its own success text.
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
	 * Created without a Looper argument, so it binds to the thread that constructs the adapter;
	 * its dialogs, activity start and restyling run on the UI thread only if the adapter is built
	 * there.
	 */
	private Handler sayHelloUIHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			// Result 2 opens NoFeeMessageActivity, 3 and 4 show DialogUtil dialogs, and -1 toasts
			// the failure text. Any remaining result, which can only be 0 or 1 from the worker,
			// restyles the tapped view as liked and toasts the success text.
			case WHAT_LIKE:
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
						setLikeImageClicked((LinearLayout) message.obj);
						ToastUtil.showTextToast(context, message.getData().getString("msg"));
					}
				}
				break;
			// Mirrors WHAT_LIKE, but marks the call button.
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
						setCallImageClicked((LinearLayout) message.obj);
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
	 * Shows the liked look and swaps in a listener that does nothing, so another tap sends no
	 * request until getView binds the row again. view must be a LinearLayout whose child 0 is an
	 * ImageView and child 1 a TextView. Otherwise a cast throws, the exception is swallowed, and
	 * only the listener change remains.
	 */
	public static void setLikeImageClicked(View view) {

		if (view != null) {
			try {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				ImageView imageView = (ImageView) ((LinearLayout) view)
						.getChildAt(0);
				TextView textView = (TextView) ((LinearLayout) view)
						.getChildAt(1);
				if (imageView != null && textView != null) {
					imageView.setImageResource(R.drawable.userinfo_like_click);
					textView.setTextColor(view.getResources().getColor(
							R.color.peoplesea_item_click));
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Restores the unliked icon and theme colour and makes the view clickable. It leaves the
	 * listener alone; getView sets the live one afterwards.
	 */
	public static void cancelLikeImageClicked(View view) {

		if (view != null) {
			try {
				view.setClickable(true);

				ImageView imageView = (ImageView) ((LinearLayout) view)
						.getChildAt(0);
				TextView textView = (TextView) ((LinearLayout) view)
						.getChildAt(1);
				if (imageView != null && textView != null) {
					imageView.setImageResource(R.drawable.userinfo_like_unclick);
					textView.setTextColor(view.getResources().getColor(
							R.color.app_theme_blue_color));
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Same steps as setLikeImageClicked, with the call icon.
	 */
	public static void setCallImageClicked(View view) {

		if (view != null) {
			try {
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});

				ImageView imageView = (ImageView) ((LinearLayout) view)
						.getChildAt(0);
				TextView textView = (TextView) ((LinearLayout) view)
						.getChildAt(1);
				if (imageView != null && textView != null) {
					imageView.setImageResource(R.drawable.userinfo_call_clicked);
					textView.setTextColor(view.getResources().getColor(
							R.color.peoplesea_item_click));
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Call counterpart of cancelLikeImageClicked, with the same child layout rule.
	 */
	public static void cancelCallImageClicked(View view) {

		if (view != null) {
			try {
				view.setClickable(true);
				ImageView imageView = (ImageView) ((LinearLayout) view)
						.getChildAt(0);
				TextView textView = (TextView) ((LinearLayout) view)
						.getChildAt(1);
				if (imageView != null && textView != null) {
					imageView.setImageResource(R.drawable.userinfo_call_unclick);
					textView.setTextColor(view.getResources().getColor(
							R.color.app_theme_blue_color));
				}
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Child view references cached in each row's tag, so a recycled row skips repeated
	 * findViewById calls.
	 */
	public static class ViewHolder {
		FadeImageView imageView;
		TextView cityTV;
		TextView heightTV;
		TextView name;
		TextView photoCountTV;
		TextView age;
		TextView desc;
		LinearLayout likeBtn;
		LinearLayout callBtn;
	}

}
