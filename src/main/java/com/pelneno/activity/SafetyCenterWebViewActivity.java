/*
 * Same web page screen, titled 安全中心 when no title extra is passed.
 */
package com.pelneno.activity;

/**
 * 安全中心：与网页界面相同，没有 title 时标题为“安全中心”
 */
public class SafetyCenterWebViewActivity extends WebViewActivity {

	@Override
	protected String getDefaultTitle() {
		return "安全中心";
	}
}
