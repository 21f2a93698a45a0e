/*
 * Working replacement for the pull-to-refresh library's base view: a vertical LinearLayout around
 * a refreshable view. It watches the drag; a pull down while the view is at its top, or a pull up
 * while it is at its bottom, calls the listener once on release, until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase extends LinearLayout {

    private OnRefreshListenerBoth listener;
    private float downY;
    private boolean refreshing;
    /** 列表头部的提示行，也显示上次更新时间 */
    protected final TextView loadingLabel;
    private CharSequence lastUpdated = "";

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        loadingLabel = new TextView(context);
        loadingLabel.setGravity(android.view.Gravity.CENTER);
        loadingLabel.setPadding(0, 8, 0, 8);
        loadingLabel.setText("下拉刷新");
    }

    /** 是否已在最顶端 */
    protected abstract boolean isReadyForPullDown();

    /** 是否已在最底端 */
    protected abstract boolean isReadyForPullUp();

    public void setOnRefreshListener(OnRefreshListenerBoth listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        loadingLabel.setText(lastUpdated.length() > 0 ? lastUpdated : "下拉刷新");
    }

    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return new LoadingLayoutProxy();
    }

    /** 头部提示行的代理 */
    public class LoadingLayoutProxy {
        /**
         * Here the text replaces the hint row while no refresh is running; in the library it shows
         * as a second line under the pull hint.
         */
        public void setLastUpdatedLabel(CharSequence label) {
            lastUpdated = label == null ? "" : label;
            if (!refreshing) {
                loadingLabel.setText(lastUpdated);
            }
        }
    }

    /**
     * Unlike the library, no header slides out with the finger; only the distance at release
     * counts, measured against three times the touch slop.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 只记录手势，事件照常交给列表
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            release(ev.getY() - downY);
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    private void release(float dy) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3;
        if (refreshing || listener == null) {
            return;
        }
        if (dy > slop && isReadyForPullDown()) {
            refreshing = true;
            loadingLabel.setText("正在刷新...");
            listener.onPullDownToRefresh(this);
        } else if (dy < -slop && isReadyForPullUp()) {
            refreshing = true;
            loadingLabel.setText("正在加载...");
            listener.onPullUpToRefresh(this);
        }
    }
}
