/*
 * The same edit dialog as NikeNameDialog, but for the user's self-description and the description
 * view on the my-info screen. The parent constructor already calls these overrides, and they work
 * there because user is assigned before those calls.
 */
package com.pelneno.view;

import android.content.Context;
import android.widget.TextView;

import com.pelneno.activity.MyinfoActivity;
import com.pelneno.bean.User;

/**
 * 修改自我描述对话框：保存到服务器后更新我的页面上的描述
 */
public class UserDescDialog extends NikeNameDialog {

	public UserDescDialog(Context context, User user) {
		super(context, user);
	}

	@Override
	protected String getLabel() {
		return "自我描述";
	}

	@Override
	protected String getValue() {
		return user.getDesc();
	}

	@Override
	protected void setValue(String value) {
		user.setDesc(value);
	}

	@Override
	protected TextView getShowView() {
		return MyinfoActivity.descTv;
	}
}
