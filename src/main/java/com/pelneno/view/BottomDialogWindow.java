/*
 * A full-width bottom popup built from a WindowDownShowBean, showing the visitor's avatar and
 * message with two buttons. The greet button sends a hello of type CALL_TYPE_BOTTOM from the
 * logged-in user to the bean's uid and then closes the popup; the other button only closes it. The
 * popup is only built here; WindowDownShowUtil passes it to MainActivity to show.
 */
package com.pelneno.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelneno.bean.WindowDownShowBean;
import com.pelneno.common.Commons;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.MessageServices;
import com.pelneno.service.UserServices;

import me.lxw.dtl.core.ImageDisplay;

/**
 * 底部弹窗：最近来访的用户，可以直接打招呼
 */
public class BottomDialogWindow extends PopupWindow {

	public BottomDialogWindow(final Activity context, final WindowDownShowBean bean) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.window_down_dialog, null);
		ImageView icon = (ImageView) menuView.findViewById(R.id.windowdown_iv_image);
		// The placeholder avatar given to the image loader matches the visitor's sex: the women's
		// image for USER_SEX_WOMAN, the men's otherwise.
		int defaultImage = bean.getSex() == Commons.USER_SEX_WOMAN ? R.drawable.defaultavatar_women : R.drawable.defaultavatar_man;
		// The photo address is a fixed host prefix followed by the path ImageServices builds for a
		// 160 by 160 image.
		ImageDisplay.getInstance().displayImage("http://www.photohost.example"
				+ ImageServices.getPhotoUrl(bean.getIcon(), 160, 160, false, true, false), icon, defaultImage);
		((TextView) menuView.findViewById(R.id.windowdown_msgContext)).setText(bean.getMsgContext());
		// 打招呼后关闭
		menuView.findViewById(R.id.window_down_call_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup closes right after this call, without checking whether the greeting
				// succeeded.
				MessageServices.sayHelloNewThread(context, UserServices.getLoginUserId(context),
						bean.getUid(), MessageServices.CALL_TYPE_BOTTOM);
				dismiss();
			}
		});
		menuView.findViewById(R.id.window_down_give_up_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(menuView);
		// Full width and content height; AnimBottom supplies the enter and exit animation.
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.AnimBottom);
		this.setBackgroundDrawable(new ColorDrawable());
	}
}
