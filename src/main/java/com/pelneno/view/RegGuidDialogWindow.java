/*
 * A popup showing the registration-guide mask layout over a fully transparent background; a tap on
 * the mask's main layout closes it.
 */
package com.pelneno.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.pelneno.jimo.R;

/**
 * 注册引导的遮罩提示，点一下关闭
 */
public class RegGuidDialogWindow extends PopupWindow {

	public RegGuidDialogWindow(Activity context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.reg_guid_mask, null);
		setContentView(view);
		// ColorDrawable(0) is fully transparent, so only the mask layout shows.
		setBackgroundDrawable(new ColorDrawable(0));
		view.findViewById(R.id.reg_guid_mask_ll_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
