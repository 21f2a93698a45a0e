/*
 * A full-width top banner popup showing the given text; the caller supplies the tap action and
 * decides where to show it and when to dismiss it.
 */
package com.pelneno.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelneno.jimo.R;

/**
 * 顶部通知条
 */
public class HeadMenuDialogWindow extends PopupWindow {

	public HeadMenuDialogWindow(Activity context, String text, View.OnClickListener onClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.notice_banner, null);
		((TextView) menuView.findViewById(R.id.notic_banner_tv_headmenustr)).setText(text);
		// The listener sits on the banner's whole main layout, so a tap anywhere on it runs
		// onClick; the popup never closes itself.
		menuView.findViewById(R.id.notic_banner_ll_main).setOnClickListener(onClick);
		this.setContentView(menuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// AnimTop supplies the enter and exit animation.
		this.setAnimationStyle(R.style.AnimTop);
		this.setBackgroundDrawable(new ColorDrawable());
	}
}
