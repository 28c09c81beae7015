package com.fensano.zainar.net.pojo;

/**
 * 城市选择列表的一项，拼音首字母用于排序和检索
 */
public class City {

	private String cityName;
	private String pinYin;

	public City(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getPinYin() {
		return pinYin;
	}

	public void setPinYin(String pinYin) {
		this.pinYin = pinYin;
	}
}
