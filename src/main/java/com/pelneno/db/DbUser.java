package com.pelneno.db;

/**
 * 本机保存的账号
 */
public class DbUser {
	public long uid;
	public String name;
	public String password;

	/** 登录页下拉列表显示用户名 */
	@Override
	public String toString() {
		return name;
	}
}
