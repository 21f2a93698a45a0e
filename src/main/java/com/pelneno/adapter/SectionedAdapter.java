/*
 * Joins several child adapters into one list where each section is a caption row followed by its
 * adapter's rows, so a section with n rows takes n + 1 positions. Each positional method walks the
 * sections in order, subtracting each section's size until the position falls inside one. View
 * type 0 is for headers, and each adapter's types are shifted past those before it. Changes in any
 * child re-notify this adapter through the shared observer.
 */
package com.pelneno.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分段列表：每段一个标题行，后接该段适配器的各行。标题行不可点击。
 */
public abstract class SectionedAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private final List<Section> sections = new ArrayList<Section>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	/** 生成段标题行，index 为段的序号 */
	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	public void addSection(String caption, Adapter adapter) {
		// The observer is registered on each child so that its changes refresh the combined list;
		// deleteSection removes it again.
		adapter.registerDataSetObserver(observer);
		sections.add(new Section(caption, adapter));
		notifyDataSetChanged();
	}

	/** 删除标题为 caption 的段 */
	public void deleteSection(String caption) {
		// Walks backward so that removing an index does not skip the next section. Every section
		// with that caption is removed.
		for (int i = sections.size() - 1; i >= 0; i--) {
			if (sections.get(i).caption.equals(caption)) {
				sections.remove(i).adapter.unregisterDataSetObserver(observer);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections) {
			total += section.adapter.getCount() + 1;
		}
		return total;
	}

	/** 没有任何数据行时为空（标题行不算） */
	@Override
	public boolean isEmpty() {
		// True when every position is a header. For example, two sections with empty adapters give
		// a count of 2, which equals the section count.
		return getCount() == sections.size();
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			// With sections of 2 and 3 rows, position 4 passes the first section's 3 slots,
			// becomes 1, and returns row 0 of the second section.
			if (position == 0) {
				return section.caption;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Section section : sections) {
			total += section.adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Section section : sections) {
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				// If the first adapter has 2 types, the second adapter's type 0 becomes 1 + 2 = 3.
				return typeOffset + section.adapter.getItemViewType(position - 1);
			}
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = 0;
		for (Section section : sections) {
			if (position == 0) {
				return getHeaderView(section.caption, index, convertView, parent);
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			index++;
		}
		return null;
	}

	private static class Section {
		final String caption;
		final Adapter adapter;

		Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}
}
