// Stand-in for the Baidu search SDK, which is not served here: one point of interest, as plain
// data.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
