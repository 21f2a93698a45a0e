/*
 * Working replacement for the custom list library's CustomListView: the adapter's cells laid out
 * left to right in rows that wrap, dividerWidth apart in a row and dividerHeight apart between
 * rows; a tap on a cell calls the item click listener.
 */
package com.custom.vg.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Rebuilds every cell from the adapter on setAdapter and on each data change, so getView always
 * gets a null convertView and no cell is reused. onMeasure and onLayout walk the measured children
 * the same way: a cell starts a new row when it would pass the right edge, unless it is first in
 * its row, so a cell wider than the view sits alone in its row. When measured with an unspecified
 * width, all cells stay in one row.
 */
public class CustomListView extends ViewGroup {

    private BaseAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private int dividerHeight;
    private int dividerWidth;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    /** 按适配器重建所有单元格 */
    private void fill() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View cell = adapter.getView(i, null, this);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(null, cell, position, adapter.getItemId(position));
                    }
                }
            });
            addView(cell);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            if (x > 0 && bounded && x + w > maxWidth) {
                // 换行
                height += rowHeight + dividerHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w + dividerWidth;
            widest = Math.max(widest, x - dividerWidth);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + dividerHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + dividerWidth;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
