/*
 * Shows a chat history, putting a message on the right when its sender id equals the stored login
 * id and on the left otherwise. Rows are recycled per side through two view types and a
 * ViewHolder. When canWriteMsg is off, the other user's messages whose canRead is not 1 show a
 * fixed notice, and tapping them opens NoFeeMessageActivity. Avatars come from otherUser or
 * Commons.loginUser.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.activity.NoFeeMessageActivity;
import com.pelneno.bean.Messages;
import com.pelneno.bean.User;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

/**
 * 聊天记录：对方的消息在左，自己的在右。不能写信时，对方不可读的消息只显示提示，点击去付费页
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	private static final int TYPE_COME = 0;// 对方发来
	private static final int TYPE_TO = 1;// 自己发出

	private Context context;
	private List<Messages> messages;
	private User otherUser;
	private boolean canWriteMsg = true;

	public ChatMsgViewAdapter(Context context, List<Messages> messages, User otherUser) {
		this.context = context;
		// A null list becomes an empty one, so getCount works on null input.
		this.messages = messages == null ? new ArrayList<Messages>() : messages;
		this.otherUser = otherUser;
	}

	public void setOtherUser(User otherUser) {
		this.otherUser = otherUser;
	}

	/** 只设标记，由调用方刷新列表 */
	public void setCanWriteMsg(boolean canWriteMsg) {
		this.canWriteMsg = canWriteMsg;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two types make ListView hand back only a view of the same side, which is why getView
		// reuses the holder without checking the layout.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return messages.get(position).getSendUserId() == UserServices.getLoginUserId(context) ? TYPE_TO : TYPE_COME;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Messages msg = messages.get(position);
		boolean come = getItemViewType(position) == TYPE_COME;
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					come ? R.layout.chatting_item_msg_text_left : R.layout.chatting_item_msg_text_right, null);
			holder = new ViewHolder();
			holder.sendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.contentLayout = convertView.findViewById(R.id.tv_chatcontent_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.sendTime.setText(msg.getAddTime());

		// 不能写信时，对方不可读的消息锁住
		boolean locked = come && !canWriteMsg && msg.getCanRead() != 1;
		holder.content.setText(locked ? "Ta给你发来一条消息，开通写信服务即可查看" : msg.getContent());
		if (locked) {
			holder.contentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, NoFeeMessageActivity.class);
					context.startActivity(intent);
				}
			});
		} else {
			// A recycled view may still carry the click listener from a locked row, so the
			// listener is removed and clickability reset here.
			holder.contentLayout.setOnClickListener(null);
			holder.contentLayout.setClickable(false);
		}

		User user = come ? otherUser : Commons.loginUser;
		// The placeholder follows the user's sex, and the man's avatar is used when the user is
		// null. It is set before the load, so a recycled row first drops the previous row's photo.
		int defaultHead = user != null && user.getSex() == Commons.USER_SEX_WOMAN ? R.drawable.defaultavatar_women : R.drawable.defaultavatar_man;
		holder.userHead.setImageResource(defaultHead);
		if (user != null) {
			// The round image is 45 dp converted to pixels and is built from a 160 by 160 photo
			// URL.
			ImageDisplay.getInstance().displayImageRound(DensityUtil.dip2px(context, 45), "http://www.photohost.example"
					+ ImageServices.getPhotoUrl(user.getIcon(), 160, 160, false, true, false), holder.userHead, defaultHead);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView sendTime;
		ImageView userHead;
		TextView content;
		View contentLayout;
	}
}
