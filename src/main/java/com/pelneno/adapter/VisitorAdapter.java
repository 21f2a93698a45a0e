/*
 * Feeds a list view with one round avatar per Visitor from the list passed to the constructor.
 * That list is kept by reference, not copied. getView inflates a row, or reuses a recycled one
 * through the ViewHolder stored in its tag. It asks the ImageDisplay singleton to load the
 * visitor's icon as a 160 by 160 photo URL from ImageServices, and wires a click that opens
 * UserInfoActivity with the visitor's uid.
 */
package com.pelneno.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelneno.activity.UserInfoActivity;
import com.pelneno.bean.Visitor;
import com.pelneno.cache.ImageLoader;
import com.pelneno.jimo.R;
import com.pelneno.service.ImageServices;
import com.pelneno.view.FadeImageView;

import java.util.ArrayList;
import java.util.List;

import me.lxw.dtl.core.ImageDisplay;

public class VisitorAdapter extends BaseAdapter {
	private Context mContext;
	private int mLayout;
	private List<Visitor> visitorList;
	private ImageLoader mImageLoader;

	public VisitorAdapter(Context context, int resId, ArrayList<Visitor> data) {
		mContext = context;
		mLayout = resId;
		visitorList = data;
		
		mImageLoader = new ImageLoader(context);

	}

	@Override
	public int getCount() {

		return visitorList.size();
	}

	@Override
	public Object getItem(int postion) {

		return visitorList.get(postion);
	}

	@Override
	public long getItemId(int postion) {

		// The id is just the row position, so it does not follow a visitor if the list is
		// reordered.
		return postion;
	}

	@Override
	public View getView(final int itemPosition, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		// A null convertView means there is no recycled row; the new row gets its holder through
		// setTag so later calls can skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout,
					null);
			holder.picImageView = (FadeImageView) convertView
					.findViewById(R.id.horiz_list_imageview);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(visitorList != null && visitorList.size() > 0 &&visitorList.get(itemPosition) != null){
			
			ImageDisplay.getInstance().displayImageRound(
					mContext.getResources().getDimension(R.dimen.search_user_head),
					"http://www.sample-host.example"+ImageServices.getPhotoUrl(visitorList.get(itemPosition).getIcon(), 160, 160, false,
					true, false),
					holder.picImageView,R.drawable.defaultavatar_women);
		}

		// The listener is replaced on every call, so a recycled row opens the visitor now at its
		// position, read from the list at click time.
		holder.picImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				Bundle bundle = new Bundle();
				Intent photo_intent = new Intent();

				bundle.putSerializable("uid",visitorList.get(itemPosition).getUid());	
				photo_intent.putExtras(bundle);
				photo_intent.setClass(mContext, UserInfoActivity.class);
				mContext.startActivity(photo_intent);
		
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView picImageView;
	}
}
