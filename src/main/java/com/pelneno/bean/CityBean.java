/*
 * Plain city record with an id, the id of its province, and a name. toString returns only the
 * name, so adapters that display toString show the city name.
 */
package com.pelneno.bean;

/**
 * 城市：城市 id、所属省份 id 与名称，下拉框里显示名称
 */
public class CityBean {
	private int cityId;
	private int provinceId;
	private String name;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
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
