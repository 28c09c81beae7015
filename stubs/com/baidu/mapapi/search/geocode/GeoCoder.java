// Stand-in for the Baidu search SDK, which is not served here (it needs a map server). A reverse
// geocode answers on the main looper, through the listener set by then, for the point it was
// given: when the point is the app.location setting's own and the setting names an address, that
// address (also given as the one nearby POI); otherwise the point's "latitude,longitude" and no
// POI. The city is known only for a place a POI search found in a city (see PoiSearch).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.HashMap;
import java.util.Map;

public class GeoCoder {
	/** "latitude,longitude" → the city a POI search found a place there in. */
	private static final Map<String, String> sCities = new HashMap<String, String>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private boolean mDestroyed;

	private GeoCoder() {
	}

	/** Called by PoiSearch for each place it finds. */
	public static void knownCity(LatLng point, String city) {
		sCities.put(point.toString(), city);
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.mLocation;
		if (point == null) {
			return false;
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.mLocation = point;
		result.mAddress = point.latitude + "," + point.longitude;
		result.mAddressDetail.city = sCities.get(point.toString());
		BDLocation known = LocationClient.lastKnown();
		if (known != null && known.getAddrStr() != null && !known.getAddrStr().isEmpty()
				&& Math.abs(known.getLatitude() - point.latitude) < 1e-6
				&& Math.abs(known.getLongitude() - point.longitude) < 1e-6) {
			result.mAddress = known.getAddrStr();
			PoiInfo poi = new PoiInfo();
			poi.name = known.getAddrStr();
			poi.address = known.getAddrStr();
			poi.location = point;
			result.mPoiList.add(poi);
		}
		result.error = SearchResult.ERRORNO.NO_ERROR;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
	}
}
