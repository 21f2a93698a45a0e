/*
 * Serializable holder of identity, video and mobile verification values. It has getters only, and
 * nothing in this class sets the values.
 */
package com.pelneno.bean;

import java.io.Serializable;

/**
 * 用户认证情况：大于 0 表示已认证
 */
public class Auth implements Serializable {

	private static final long serialVersionUID = 1L;
	private int identity; // 身份证
	private int video; // 视频
	private int mobile; // 手机

	public int getIdentity() {
		return identity;
	}

	public int getVideo() {
		return video;
	}

	public int getMobile() {
		return mobile;
	}
}
