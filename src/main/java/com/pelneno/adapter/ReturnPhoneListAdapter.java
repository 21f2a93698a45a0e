/*
 * Shows refund messages, one text row each. It reads the public messages list on every call, so
 * changes to that list appear only after notifyDataSetChanged.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelneno.jimo.R;

import java.util.List;

/**
 * 话费返还消息列表
 */
public class ReturnPhoneListAdapter extends BaseAdapter {

	private Context context;
	public List<String> messages;

	public ReturnPhoneListAdapter(Context context, List<String> messages) {
		this.context = context;
		// The list is stored as given, so the caller and this adapter share it.
		this.messages = messages;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated against parent without attaching it, so the row layout keeps its
			// own params.
			convertView = LayoutInflater.from(context).inflate(R.layout.return_phone_list_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.return_phone_list_txt1);
		text.setText(messages.get(position));
		return convertView;
	}
}
