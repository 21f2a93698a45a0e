/*
 * Shows the logged-in user's uploaded photos in a grid. onCreate attaches an adapter over the
 * empty photoList, then a background thread fetches the album from UserServices and posts it to
 * myPicHandler. The handler replaces the list contents and refreshes the grid. PhotoAdapter reads
 * photoList directly, so the list should only change on the main thread, followed by
 * notifyDataSetChanged.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.service.UserServices;
import com.pelneno.util.JiangaiUtil;
import com.pelneno.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

/**
 * 我的相册：显示自己上传的照片
 */
public class MyPicActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The loader thread sends this message code, and the handler ignores all other codes.
	 */
	private final static int WHAT_LOADING = 0x01;

	GridView mypic_album;

	List<String> photoList = new ArrayList<String>();

	PhotoAdapter photoAdapter;

	/**
	 * The handler is created on the thread that builds the activity, so handleMessage runs on the
	 * main thread, where views and the adapter may be touched.
	 */
	private Handler myPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_LOADING) {
				photoList.clear();
				// A null result is handled like an empty album: the list stays cleared and the
				// toast below is shown.
				if (msg.obj != null) {
					photoList.addAll((List<String>) msg.obj);
				}
				photoAdapter.notifyDataSetChanged();
				if (photoList.size() == 0) {
					ToastUtil.showTextToast(MyPicActivity.this, "相册里还没有照片");
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mypic);
		setTitleBar();
		mypic_album = (GridView) findViewById(R.id.mypic_album);
		photoAdapter = new PhotoAdapter();
		mypic_album.setAdapter(photoAdapter);

		// 我的相册
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This runs off the main thread, so it uses only contexts and services and touches
				// no views.
				List<String> list = UserServices.getLoginUserAlbumList(getBaseContext(),
						UserServices.getLoginUserId(getApplicationContext()));
				Message msg = myPicHandler.obtainMessage(WHAT_LOADING);
				msg.obj = list;
				msg.sendToTarget();
			}
		}).start();
	}

	private void setTitleBar() {
		((TextView) findViewById(R.id.tv_title)).setText("我的相册");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setOnClickListener(this);
		((Button) findViewById(R.id.btn_right)).setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}

	/**
	 * 照片格子：每格一张照片
	 */
	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The view is inflated against parent without attaching it, so the item layout
				// keeps its own layout params. Recycled cells skip this step.
				convertView = LayoutInflater.from(MyPicActivity.this).inflate(R.layout.mypic_item, parent, false);
			}
			ImageView photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			// Each cell requests a 160 by 160 photo URL from ImageServices, prefixed with the
			// server address from JiangaiUtil. The women's default avatar is the placeholder.
			ImageDisplay.getInstance().displayImage(
					JiangaiUtil.getServerURLTitle() + ImageServices.getPhotoUrl(photoList.get(position), 160, 160, false, true, false),
					photo, R.drawable.defaultavatar_women);
			return convertView;
		}
	}
}
