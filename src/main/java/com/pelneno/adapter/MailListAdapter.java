/*
 * Binds a list of Messages to mail rows showing the sender's nickname, a shortened send time, an
 * unread badge, an optional source label and a round sender avatar. Rows are recycled through a
 * ViewHolder kept in the view tag. Separately, the adapter keeps a lazily created map from user id
 * to User, which callers fill with putUserToCache and read with getUserFromCache; getView itself
 * never consults it.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.cache.ImageLoader;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.util.net.lvniao.PoiUtils;
import com.pelneno.view.FadeImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.lxw.dtl.core.ImageDisplay;

public class MailListAdapter extends BaseAdapter {

	private List<Messages> messages;

	Context context;

	private ImageLoader mImageLoader;

	private User loginUser;

	private Map<Long, User> mailUserMap;

	public MailListAdapter(Context context, List<Messages> messages, User loginUser) {
		super();
		// A null list is replaced by an empty one, so getCount returns zero rather than failing.
		this.messages = messages == null ? new ArrayList<Messages>() : messages;
		this.context = context;
		this.loginUser = loginUser;
		this.mImageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int itemIndex) {
		return messages.get(itemIndex);
	}

	@Override
	public long getItemId(int itemIndex) {
		return itemIndex;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		final Messages msg = (Messages) getItem(position);

		ViewHolder viewHolder;
		if (convertview == null) {
			convertview = LayoutInflater.from(context).inflate(R.layout.mail_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.sendUserName = (TextView) convertview.findViewById(R.id.mail_tv_name);
			viewHolder.addTime = (TextView) convertview.findViewById(R.id.mail_tv_date);
			viewHolder.icon = (FadeImageView) convertview.findViewById(R.id.mail_iv_avatar);
			viewHolder.statusImage = (TextView) convertview.findViewById(R.id.mail_iv_status);
			viewHolder.mail_tv_from = (TextView) convertview.findViewById(R.id.mail_tv_from);
			convertview.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertview.getTag();
		}

		// The first five characters of the add time are dropped and a space is prefixed; a null
		// time or one shorter than five characters throws here.
		viewHolder.addTime.setText(" " + msg.getAddTime().substring(5));

		// A receive status of zero means unread and shows the new-message badge; any other value
		// clears the background so a recycled row loses its badge.
		if (msg.getRecevStatus() != 0) {
			viewHolder.statusImage.setText("");
			viewHolder.statusImage.setBackgroundDrawable(null);
			ViewGroup.LayoutParams params = viewHolder.statusImage.getLayoutParams();
			viewHolder.statusImage.setLayoutParams(params);
		} else {
			viewHolder.statusImage.setText("");
			viewHolder.statusImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.msg_item_new));
		}

		// The source label is shown only for a non-blank source; null or whitespace-only hides it
		// with GONE, so it takes no space.
		if (msg.getSource() != null && msg.getSource().trim().length() > 0) {
			viewHolder.mail_tv_from.setText(msg.getSource());
			viewHolder.mail_tv_from.setVisibility(View.VISIBLE);
		} else {
			viewHolder.mail_tv_from.setVisibility(View.GONE);
		}

		viewHolder.sendUserName.setText(msg.getSendNickName());

		// The avatar is drawn round with a size of 60dp converted to pixels, and the fallback
		// drawable is always the women's default regardless of the sender.
		ImageDisplay.getInstance().displayImageRound(PoiUtils.dip2px(context, 60.0F), "http://www.photohost.example" + ImageServices.getPhotoUrl(msg.getSendIcon(), 160, 160, false, true, false),
				viewHolder.icon, R.drawable.defaultavatar_women);

		return convertview;
	}

	/**
	 * Empty common base that lets both holder kinds share one type.
	 */
	public class Holder {

	}

	public class ViewHolder extends Holder {
		TextView sendUserName;
		TextView addTime;
		FadeImageView icon;
		TextView statusImage;
		TextView mail_tv_from;
	}

	/**
	 * Holds the same views as MailInterestAdapter.ViewHolder for a user row.
	 */
	public class ViewHolderUser extends Holder {
		FadeImageView imageView;
		TextView name;
		LinearLayout callBtn;
		TextView age;
		TextView heightTV;
		LinearLayout mail_main_ll;
		TextView cityTV;
	}

	/**
	 * Returns null both when the map was never created or is empty and when the id is absent.
	 */
	public User getUserFromCache(long id) {
		return mailUserMap != null && mailUserMap.size() > 0 ? mailUserMap.get(id) : null;
	}

	/**
	 * A null user is ignored; the map is created on first use, and a second user with the same id
	 * replaces the first.
	 */
	public void putUserToCache(User user) {
		if (user != null) {
			if (mailUserMap == null) {
				mailUserMap = new HashMap<Long, User>();
			}
			mailUserMap.put(user.getId(), user);
		}
	}

}
