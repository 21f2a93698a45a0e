/*
 * Shows MyDetailActivity and MyLifeStylesActivity as two tabs of a TabHost and uses a RadioGroup
 * as the visible switcher. Checking a radio button selects the tab with the matching tag and
 * recolours both buttons, so the chosen one gets the main_item_click background with white text.
 * The host, tab content frame and group are kept in public static fields, and the left title
 * button finishes the activity.
 */
package com.pelneno.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.pelneno.jimo.R;

public class MyinfoSettingActivity extends TabActivity implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {

	public static final String TAB_DETAIL = "detail";
	public static final String TAB_LIFESTYLE = "lifestyle";

	private Intent myInfoDetail, myLifeStyle;
	/**
	 * Static, so other classes can reach these views without a reference to the activity. Each
	 * onCreate overwrites them with the newest instance's views.
	 */
	public static TabHost tabHost;
	public static FrameLayout tabcontent;
	public static RadioGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_myinfosetting);
		initView();
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("寂寞同城聊");
		Button leftBtn = (Button) findViewById(R.id.btn_left);
		leftBtn.setText(" ");
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		myInfoDetail = new Intent(this, MyDetailActivity.class);
		myLifeStyle = new Intent(this, MyLifeStylesActivity.class);

		tabcontent = (FrameLayout) findViewById(android.R.id.tabcontent);
		group = (RadioGroup) findViewById(R.id.myinfo_radio);


		tabHost = getTabHost();
		// Each tag is also the indicator text, and the radio listener passes these tags to
		// setCurrentTabByTag.
		tabHost.addTab(tabHost.newTabSpec(TAB_DETAIL).setIndicator(TAB_DETAIL).setContent(myInfoDetail));
		tabHost.addTab(tabHost.newTabSpec(TAB_LIFESTYLE).setIndicator(TAB_LIFESTYLE).setContent(myLifeStyle));

		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (R.id.myinfo_detail == checkedId) {
					tabHost.setCurrentTabByTag(TAB_DETAIL);
					setCurrentState(group, 1);
				} else if (R.id.myinfo_lifestyle == checkedId) {
					tabHost.setCurrentTabByTag(TAB_LIFESTYLE);
					setCurrentState(group, 2);
				}
			}
		});
		// The listener is registered first, so this check runs it, selecting the detail tab and
		// applying state 1 colours before the screen is shown.
		group.check(R.id.myinfo_detail);
		tabHost.setCurrentTab(0);
	}

	/**
	 * Recolours the first two children of the field group, not the radioGroup parameter. A
	 * selected value of 1 highlights the first button, and any other value highlights the second.
	 */
	public  void setCurrentState(RadioGroup radioGroup, int selected) {
		RadioButton rd1 = (RadioButton) group.getChildAt(0);
		RadioButton rd2 = (RadioButton) group.getChildAt(1);
		if (selected == 1) {
			rd1.setBackgroundColor(getResources().getColor(R.color.main_item_click));
			rd2.setBackgroundColor(getResources().getColor(R.color.white));
			rd1.setTextColor(getResources().getColor(R.color.white));
			rd2.setTextColor(getResources().getColor(R.color.main_item_click));
		} else {
			rd1.setBackgroundColor(getResources().getColor(R.color.white));
			rd2.setBackgroundColor(getResources().getColor(R.color.main_item_click));
			rd1.setTextColor(getResources().getColor(R.color.main_item_click));
			rd2.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	/**
	 * Both tabs get their content from intents, so no tab spec here uses this factory.
	 */
	@Override
	public View createTabContent(String tag) {
		return null;
	}

}
