// Stand-in for the Baidu search SDK, which is not served here: a keyword search in a city.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String mKeyword;
	String mCity;

	public PoiCitySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiCitySearchOption city(String city) {
		mCity = city;
		return this;
	}
}
