/*
 * Stand-in for the pull-to-refresh library's two-way refresh listener: a pull down at the top of
 * the list and a pull up at its bottom each call one method.
 */
package com.handmark.pulltorefresh.library;

public interface OnRefreshListenerBoth {

    void onPullDownToRefresh(PullToRefreshBase refreshView);

    void onPullUpToRefresh(PullToRefreshBase refreshView);
}
