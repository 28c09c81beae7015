// Stand-in for the Baidu search SDK, which is not served here: what a reverse geocode answers
// for a point, as plain data.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
	public static class AddressComponent {
		public String city;
	}

	LatLng mLocation;
	String mAddress;
	final AddressComponent mAddressDetail = new AddressComponent();
	final List<PoiInfo> mPoiList = new ArrayList<PoiInfo>();

	public LatLng getLocation() {
		return mLocation;
	}

	public String getAddress() {
		return mAddress;
	}

	public AddressComponent getAddressDetail() {
		return mAddressDetail;
	}

	public List<PoiInfo> getPoiList() {
		return mPoiList;
	}
}
