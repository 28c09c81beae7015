// Stand-in for the Baidu search SDK, which is not served here (it needs a map server). A search
// in a city answers on the main looper with the one place it can name from what it was given:
// a POI called as the keyword, in that city, at the device's position from the app.location
// setting (which reverse geocodes then know to be in that city); with no keyword or no position
// it finds nothing.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCoder;

public class PoiSearch {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		final PoiResult result = new PoiResult();
		BDLocation known = LocationClient.lastKnown();
		if (option.mKeyword == null || option.mKeyword.trim().isEmpty() || known == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			PoiInfo poi = new PoiInfo();
			poi.name = option.mKeyword;
			poi.city = option.mCity;
			poi.address = option.mCity;
			poi.location = new LatLng(known.getLatitude(), known.getLongitude());
			result.getAllPoi().add(poi);
			GeoCoder.knownCity(poi.location, poi.city);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
