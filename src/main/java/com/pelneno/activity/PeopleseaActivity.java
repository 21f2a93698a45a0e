/*
 * Lists users as paged recommendations, or, when the static mMatcherTerm is set, as one search
 * result filtered by residence, age and height ranges. Both scrolling to the last row and resuming
 * with an empty list call loadUsers. loadUsers starts at most one background fetch at a time and
 * hands the result to peopleseaHandler on the main thread. The list, adapter and term are static;
 * when mUsers is emptied, onResume reloads from page one.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.adapter.PeopleseaAdapter;
import com.pelneno.bean.MatcherTerm;
import com.pelneno.bean.User;
import com.pelneno.jimo.R;
import com.pelneno.service.UserServices;

import java.util.ArrayList;
import java.util.List;

/**
 * 人海列表：有征友要求时按要求搜索，否则分页显示推荐用户。征友要求保存后列表被清空，回到本页时重新加载
 */
public class PeopleseaActivity extends BaseActivity {

	public static List<User> mUsers;
	public static PeopleseaAdapter peopleAdapter;
	public static MatcherTerm mMatcherTerm; // 征友要求

	ListView peopleseaListView;
	/**
	 * Counts the pages appended so far. A request asks for page + 1, so the first request is for
	 * page 1.
	 */
	int page = 0; // 已加载的页数
	boolean isLoading = false;
	boolean isLastPage = false;

	private Handler peopleseaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This is cleared before the null check so that a failed fetch does not block later
			// scroll-triggered loads.
			isLoading = false;
			List<User> pageUsers = (List<User>) msg.obj;
			if (pageUsers == null) {
				return;
			}
			// 按要求搜索时只有一页
			if (pageUsers.isEmpty() || mMatcherTerm != null) {
				isLastPage = true;
			}
			page++;
			mUsers.addAll(pageUsers);
			peopleAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_peoplesea);
		mUsers = new ArrayList<User>();
		peopleAdapter = new PeopleseaAdapter(this, mUsers);
		peopleseaListView = (ListView) findViewById(R.id.listview);
		peopleseaListView.setAdapter(peopleAdapter);
		peopleseaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
					loadUsers();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 列表为空（首次进入或征友要求改过）时从第一页重新加载
		if (mUsers.isEmpty() && !isLoading) {
			page = 0;
			isLastPage = false;
			loadUsers();
		}
	}

	private void loadUsers() {
		if (isLoading || isLastPage) {
			return;
		}
		isLoading = true;
		final int nextPage = page + 1;
		// The term is captured before the thread starts, so the request uses the term as it was
		// when loading began.
		final MatcherTerm term = mMatcherTerm;
		new Thread(new Runnable() {
			@Override
			public void run() {
				long uid = UserServices.getLoginUserId(getApplicationContext());
				Message msg = peopleseaHandler.obtainMessage();
				if (term != null) {
					msg.obj = UserServices.search(getApplicationContext(), uid, term.getInhabitId(),
							term.getStartAge(), term.getEndAge(), term.getStartStature(), term.getEndStature());
				} else {
					msg.obj = UserServices.getRecommendUserList(getApplicationContext(), uid, nextPage);
				}
				msg.sendToTarget();
			}
		}).start();
	}
}
