package com.pelneno.bean;

import java.io.Serializable;

/**
 * 底部弹窗的内容：最近来访的一位用户
 */
public class WindowDownShowBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private long uid;
	private String icon;
	private int sex;
	private String msgContext; // 弹窗显示的文字

	public long getUid() {
		return uid;
	}

	public String getIcon() {
		return icon;
	}

	public int getSex() {
		return sex;
	}

	public String getMsgContext() {
		return msgContext;
	}
}
