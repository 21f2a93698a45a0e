/*
 * Shows recommended users in a grid and appends the next page when the user scrolls to the last
 * row. onCreate requests the first page. loadUsers allows one background fetch at a time, and
 * peopleseaHandler appends each result to users on the main thread. The first empty page stops
 * paging.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.GridView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.PeopleseaV2Adapter;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 人海：推荐用户的头像列表，滑到底部时加载下一页
 */
public class PeopleseaV2Activity extends BaseActivity {

	GridView peopleseaGridView;
	PeopleseaV2Adapter peopleseaAdapter;
	List<User> users = new ArrayList<User>();
	/**
	 * Counts the pages appended so far. A request asks for page + 1, so with none loaded it asks
	 * for page 1.
	 */
	int page = 0; // 已加载的页数
	boolean isLoading = false;
	boolean isLastPage = false;

	private Handler peopleseaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			List<User> pageUsers = (List<User>) msg.obj;
			if (pageUsers == null) { // 网络异常，下次滑动再试
				return;
			}
			// An empty page is not counted and marks the end, so loadUsers returns at once from
			// then on.
			if (pageUsers.isEmpty()) {
				isLastPage = true;
				return;
			}
			page++;
			users.addAll(pageUsers);
			peopleseaAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_peoplesea_v2);
		peopleseaGridView = (GridView) findViewById(R.id.peoplesea_gridview);
		peopleseaAdapter = new PeopleseaV2Adapter(this, users);
		peopleseaGridView.setAdapter(peopleseaAdapter);
		peopleseaGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滑到最后一行时加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadUsers();
				}
			}
		});
		loadUsers();
	}

	private void loadUsers() {
		if (isLoading || isLastPage) {
			return;
		}
		isLoading = true;
		final int nextPage = page + 1;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = peopleseaHandler.obtainMessage();
				msg.obj = UserServices.getRecommendUserList(getApplicationContext(),
						UserServices.getLoginUserId(getApplicationContext()), nextPage);
				msg.sendToTarget();
			}
		}).start();
	}
}
