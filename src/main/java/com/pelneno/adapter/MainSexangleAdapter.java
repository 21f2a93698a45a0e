/*
 * Shows check-in quiz answers, one text cell per string; a null list is treated as empty. Each
 * cell is inflated once and reused, with only its text reset.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelneno.jimo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 签到问答的答案选项，每个答案一个格子
 */
public class MainSexangleAdapter extends BaseAdapter {

	private Context context;
	private List<String> answers;

	public MainSexangleAdapter(Context context, List<String> answers) {
		this.context = context;
		this.answers = answers == null ? new ArrayList<String>() : answers;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No parent is given when inflating, so the item root's layout params are dropped and
			// the containing view's defaults apply.
			convertView = LayoutInflater.from(context).inflate(R.layout.chant_answer_item, null);
		}
		TextView answer = (TextView) convertView.findViewById(R.id.chat_answer_btn_q1);
		answer.setText(answers.get(position));
		return convertView;
	}
}
