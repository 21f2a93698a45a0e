package com.pelneno.bean;

/**
 * 省份：id 与名称，下拉框里显示名称
 */
public class ProvinceBean {
	private int id;
	private String name;

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
