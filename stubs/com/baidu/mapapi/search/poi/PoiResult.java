// Stand-in for the Baidu search SDK, which is not served here: the POIs a search found.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {
	final List<PoiInfo> mPois = new ArrayList<PoiInfo>();

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}
}
