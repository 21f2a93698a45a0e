package com.pelneno.bean;

/**
 * 访客：来访者的 id 与头像
 */
public class Visitor {
	private long uid;
	private String icon;

	public long getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}
}
