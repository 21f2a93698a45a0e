/*
 * Stand-in for the custom list library's item click listener: called with the tapped cell and
 * its position. CustomListView is no AdapterView, so the first argument is null.
 */
package com.custom.vg.list;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemClickListener {

    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
