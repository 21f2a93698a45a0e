/*
 * Loads the page given by the url_extra extra in a WebView with JavaScript on. The screen title
 * comes from the title extra, or else from getDefaultTitle, which subclasses override. setTitleBar
 * runs before initView, and both need only the inflated layout.
 */
package com.pelneno.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.pelneno.activity.base.BaseActivity;
import com.pelneno.jimo.R;

/**
 * 网页：打开 url_extra 指向的页面，标题取 title
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		// 设置头部标题
		setTitleBar();
		initView();
	}

	public void initView() {
		webView = (WebView) findViewById(R.id.webview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url_extra");
		// Without url_extra, nothing is loaded and only the title bar shows content.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/** 没有 title 时的标题 */
	protected String getDefaultTitle() {
		// Returns an empty string by default, so a missing title leaves the bar blank unless a
		// subclass overrides this.
		return "";
	}

	// 设置头部标题
	public void setTitleBar() {
		String title = getIntent().getStringExtra("title");
		TextView titleNameView = (TextView) findViewById(R.id.tv_title);
		titleNameView.setText(title != null ? title : getDefaultTitle());

		Button leftButton = (Button) findViewById(R.id.btn_left);
		leftButton.setOnClickListener(this);
		leftButton.setText(" ");

		Button rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_left == v.getId()) {
			finish();
		}
	}
}
