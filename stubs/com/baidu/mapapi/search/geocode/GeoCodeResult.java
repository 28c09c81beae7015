// Stand-in for the Baidu search SDK, which is not served here: the answer to an address lookup
// (the callers never ask one).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
