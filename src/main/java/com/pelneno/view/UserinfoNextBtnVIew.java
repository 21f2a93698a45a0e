/*
 * Shows a popup holding one image button that moves to the next recommended user's profile. A
 * click starts a background thread that asks UserServices for the next recommended user id, based
 * on the logged-in user id. The thread posts that id to userInfoHandler, which runs on the looper
 * of the thread that built the popup. The handler opens UserInfoActivity with the id, closes the
 * popup and finishes the host activity.
 */
package com.pelneno.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelneno.activity.UserInfoActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

public class UserinfoNextBtnVIew extends PopupWindow {
	private View mMenuView;// 菜单栏
	private ImageView nextBtn;
	private Context thisContext;//上下文

	public UserinfoNextBtnVIew(final Activity context) {
		super(context);
		// With a null activity nothing is inflated and no listener is set, so the popup has no
		// content.
		if(null != context){
			thisContext = context;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mMenuView = inflater.inflate(R.layout.userinfo_next_btn, null);
			nextBtn = (ImageView) mMenuView.findViewById(R.id.userinfo_next_btn);
			// 设置PopupWindow的View
			this.setContentView(mMenuView);
			// 设置PopupWindow弹出窗体的宽
			this.setWidth(LayoutParams.WRAP_CONTENT);
			// 设置PopupWindow弹出窗体的高
			this.setHeight(LayoutParams.WRAP_CONTENT);
			// 设置PopupWindow弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimBottom);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable();
			// 设置PopupWindow弹出窗体的背景
			this.setBackgroundDrawable(dw);

			nextBtn.setClickable(true);
			nextBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The service lookup runs off the calling thread, and the activity switch is
					// left to the handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							long nextUserId = UserServices.getNextRecommendUserId(context, UserServices.getLoginUserId(context));
							Message msg = userInfoHandler.obtainMessage();
							// The long is boxed into the message's Object field, and handleMessage
							// parses it back from its text.
							msg.obj = nextUserId;
							msg.sendToTarget();
						}
					}).start();
				}
			});
		}
	}
	/**
	 * 消息队列：下一个用户的id
	 */
	Handler userInfoHandler= new Handler(){
		public void handleMessage(Message msg) {
			if(msg != null && msg.obj != null){
				Intent intent=new Intent(thisContext,UserInfoActivity.class);
				   	Bundle bundle=new Bundle();
				   	bundle.putSerializable("uid", Long.parseLong(msg.obj.toString()));
				   	intent.putExtras(bundle);
				   	//跳转之后释放弹出窗
				   	dismiss();
				   	// Starting the new screen before finishing the host replaces the current
				   	// profile instead of stacking a new one on top.
				   	thisContext.startActivity(intent);
				   	((Activity)thisContext).finish();
			}
				};
	};

}
