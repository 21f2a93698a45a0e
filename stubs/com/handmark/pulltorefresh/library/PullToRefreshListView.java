/*
 * Working replacement for the pull-to-refresh library's list: a ListView inside PullToRefreshBase,
 * with the refresh hint as the list's first header row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A pull down is allowed only while the first row sits flush at the top, and a pull up only while
 * the last row ends at the bottom; when no row is showing, both are allowed.
 */
public class PullToRefreshListView extends PullToRefreshBase {

    private final ListView listView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        listView.addHeaderView(loadingLabel, null, false);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullDown() {
        View first = listView.getChildAt(0);
        return first == null || (listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullUp() {
        View last = listView.getChildAt(listView.getChildCount() - 1);
        return last == null || (listView.getLastVisiblePosition() == listView.getCount() - 1
                && last.getBottom() <= listView.getHeight() - listView.getPaddingBottom());
    }
}
