// Stand-in for the Baidu search SDK, which is not served here: the details of one POI (the
// callers never ask them).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
