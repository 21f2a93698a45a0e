/*
 * Binds a list of User records to rows that show an avatar, nickname, age, height, province and a
 * greeting button, and sends a greeting when the button or the whole row is tapped. Each tap
 * starts a background thread that calls MessageServices.sayHello2 and posts the integer result
 * code to sayHelloUIHandler. That handler runs on the thread that built the adapter and turns the
 * code into a new activity, an intercept dialog, or a toast plus restyling of the button. For
 * codes 0 and 1 the worker also marks the User as called, so the next bind of that row draws the
 * button through setCallImageClicked instead of cancelCallImageClicked.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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

public class MailInterestAdapter extends BaseAdapter {

	public static final int CALL_MSG_ONLY_ONCE_PERDAY = 1;
	public static final int OK = 0;

	/**
	 * Never null after construction, because a null list passed in is replaced by an empty one;
	 * getItem therefore only fails on an out-of-range position.
	 */
	private List<User> users;

	Context context;

	/**
	 * WHAT_CALL is the only what value the handler acts on; any other value, WHAT_LIKE included,
	 * falls to the default branch and is ignored.
	 */
	public static final int WHAT_CALL = 1;
	public static final int WHAT_LIKE = 2;
	private ImageLoader mImageLoader;

	/**
	 * Created in a field initializer without an explicit Looper, so it is bound to the thread that
	 * constructs the adapter, normally the UI thread, which makes its view and toast calls legal.
	 */
	private Handler sayHelloUIHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_CALL:

				// The worker sets obj only for codes -1 through 4, so a message for any other code
				// has a null obj and is dropped here; getData never returns null on an Android
				// Message, so the second check always passes.
				if (msg.obj != null && msg.getData() != null) {
					if (msg.getData().getInt("result") == 2) {// 打开免费发消息页面
						Intent intent = new Intent();
						intent.setClass(context, NoFeeMessageActivity.class);
						context.startActivity(intent);
					} else if (msg.getData().getInt("result") == 3) {// 资料交换
						DialogUtil.showDatumIntercept(context);
					} else if (msg.getData().getInt("result") == 4) {// 照片交换
						DialogUtil.showPhotoIntercept(context);
					} else if (msg.getData().getInt("result") == -1) {
						// Code -1 carries the failure text that the worker put under "msg".
						ToastUtil.showTextToast(context, msg.getData().getString("msg"));
					} else {
						// Codes 0 and 1 land here, each with its own toast text in "msg".
						MailInterestAdapter.setCallImageClicked((LinearLayout) msg.obj);
						String msgContext = msg.getData().getString("msg");
						ToastUtil.showTextToast(context, msgContext);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	public MailInterestAdapter(Context context, List<User> users) {
		super();
		this.users = users == null ? new ArrayList<User>() : users;
		this.context = context;
		// This loader is only exposed through getImageLoader; the rows themselves load photos
		// through the ImageDisplay singleton.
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
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		final User user = (User) getItem(position);

		ViewHolder viewHolder;
		// A new row is inflated once and its child views are cached in a ViewHolder stored as the
		// tag; a recycled row reads that holder back and skips the findViewById calls.
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(R.layout.mail_interest_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (FadeImageView) convertview.findViewById(R.id.peoplesea_iv_image);
			viewHolder.name = (TextView) convertview.findViewById(R.id.peoplesea_tv_name);
			viewHolder.age = (TextView) convertview.findViewById(R.id.peoplesea_tv_age);
			viewHolder.heightTV = (TextView) convertview.findViewById(R.id.peoplesea_tv_height);
			viewHolder.cityTV = (TextView) convertview.findViewById(R.id.peoplesea_tv_city);
			viewHolder.callBtn = (LinearLayout) convertview.findViewById(R.id.peoplesea_btn_call);
			viewHolder.mail_main_ll = (LinearLayout) convertview.findViewById(R.id.mail_main_ll);

			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		// Setting the default avatar first keeps a recycled row from showing the previous user's
		// photo until the remote image arrives.
		if (user.getSex() == Commons.USER_SEX_WOMAN) {
			viewHolder.imageView.setImageResource(R.drawable.defaultavatar_women);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.defaultavatar_man);
		}

		// The photo path comes from ImageServices.getPhotoUrl at 160 by 160 and is appended to a
		// fixed host; the same sex-based default is used as the fallback drawable.
		ImageDisplay.getInstance().displayImage("http://www.photohost.example" + ImageServices.getPhotoUrl(user.getIcon(), 160, 160, false, true, false), viewHolder.imageView,
				user.getSex() == Commons.USER_SEX_WOMAN ? R.drawable.defaultavatar_women : R.drawable.defaultavatar_man);

		viewHolder.name.setText(user.getNickname());
		// Only a positive stature is shown, so 172 becomes "172cm"; zero or below clears the text
		// left by a recycled row.
		if (user.getStature() > 0) {
			viewHolder.heightTV.setText(user.getStature() + "cm");
		} else {
			viewHolder.heightTV.setText("");
		}
		if (user.getCall() > 0) {// 打招呼
			setCallImageClicked(viewHolder.callBtn);
		} else {
			cancelCallImageClicked(viewHolder.callBtn);
		}

		viewHolder.age.setText(user.getAge() + "岁  ");
		viewHolder.cityTV.setText(UserUtils.getProvinceName(context, user.getInhabitProvinceId()));

		viewHolder.callBtn.setClickable(true);
		viewHolder.mail_main_ll.setClickable(true);

		// 两个控件的点击都作用在打招呼按钮上
		final View view = viewHolder.callBtn;
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The network call runs off the UI thread; its only way back to the views is the
				// message sent to sayHelloUIHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						int callCode = MessageServices.sayHello2(context, UserServices.getLoginUserId(context), user.getId(), MessageServices.CALL_TYPE_CALL);
						android.os.Message msg = sayHelloUIHandler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putInt("result", callCode);
						msg.what = WHAT_CALL;
						// For codes 0 and 1 the User is marked as called before the message is
						// sent, so a later rebind keeps the clicked style.
						if (callCode == 0) {
							msg.obj = view;
							bundle.putString("msg", "打招呼成功");
							user.setCall(1);
							msg.setData(bundle);
						} else if (callCode == 1) {
							msg.obj = view;
							bundle.putString("msg", "打招呼成功");
							user.setCall(1);
							msg.setData(bundle);
						} else if (callCode == 3) {// 资料交换
							msg.obj = view;
							msg.setData(bundle);
						} else if (callCode == 4) {// 照片交换
							msg.obj = view;
							msg.setData(bundle);
						} else if (callCode == -1) {
							msg.obj = view;
							bundle.putString("msg", "打招呼失败了");
							msg.setData(bundle);
						} else if (callCode == 2) {
							msg.obj = view;
							msg.setData(bundle);
						}
						// The message is sent even when no branch matched, in which case it has no
						// obj and the handler ignores it.
						msg.sendToTarget();
					}
				}).start();

			}

		};
		viewHolder.callBtn.setOnClickListener(clickListener);
		viewHolder.mail_main_ll.setOnClickListener(clickListener);
		return convertview;
	}

	/**
	 * Marks a greeting button as used by swapping in a click listener that does nothing, then
	 * restyling its icon and text. The listener is replaced before the casts, so even if the
	 * layout does not have an ImageView as child 0 and a TextView as child 1, the swallowed
	 * exception still leaves taps disabled.
	 */
	public static void setCallImageClicked(View view) {
		if (view != null) {
			try {
				view.setOnClickListener(new View.OnClickListener() {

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
					textView.setTextColor(view.getResources().getColor(R.color.peoplesea_item_click));
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Restores the unclicked icon and theme text color and makes the button clickable again; it
	 * does not reinstall a click listener, which getView sets on every bind.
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
					textView.setTextColor(view.getResources().getColor(R.color.app_theme_blue_color));
				}
			} catch (Exception e) {
			}
		}
	}
	
	

	public static class ViewHolder {
		FadeImageView imageView;
		TextView name;
		LinearLayout callBtn;
		TextView age;
		TextView heightTV;
		LinearLayout mail_main_ll;
		TextView cityTV;

	}

}
