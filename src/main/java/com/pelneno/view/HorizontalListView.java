/*
 * An AdapterView that lays out every adapter item in one row and scrolls the row by dragging.
 * Scrolling works by shifting the children in onLayout by mScrollX, so touch handling only updates
 * mScrollX and requests a layout. Data changes set mDataChanged, so the next layout rebuilds all
 * children from the adapter. Selection is not supported.
 */
package com.pelneno.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表：子项从左到右排开，左右拖动滚动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mScrollX;
	private float mLastX;
	private boolean mDataChanged;

	/**
	 * Both a data change and an invalidation rebuild the row on the next layout.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left edge.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// 重新取出所有子项
			removeAllViewsInLayout();
			// Every item is built on each rebuild with no convertView, so nothing is recycled and
			// all items stay attached.
			for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int height = bottom - top;
		// Children start at -mScrollX: with mScrollX 120, the first child's left edge is at -120.
		int x = -mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children get any width they ask for and at most the row's height, whatever their
			// layout params say.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** 所有子项的总宽度 */
	private int contentWidth() {
		// Uses the widths measured in the last layout, so the total is current only after onLayout
		// has run.
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			width += getChildAt(i).getMeasuredWidth();
		}
		return width;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// mLastX is set on down, so later moves compare against the touch start; a sideways move
		// of more than 10 px makes this view take the gesture from its children.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
		}
		// 横向拖动时由列表自己滚动
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > 10;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// The scroll is clamped to 0 through contentWidth - width: with 900 px of items in a
			// 600 px view, max is 300, and dragging 80 px left from 250 gives 330, clamped to 300.
			// Content narrower than the view gives max 0.
			int max = Math.max(0, contentWidth() - getWidth());
			// Dragging left (x decreasing) grows mScrollX and moves the items left. After an
			// intercept, mLastX still holds the down position, so the first step includes the
			// distance moved before the take-over.
			mScrollX = Math.max(0, Math.min(max, mScrollX + (int) (mLastX - ev.getX())));
			mLastX = ev.getX();
			requestLayout();
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
