// Stand-in for the Baidu SDK class MKSearch, written from its callers in this project.
package com.baidu.mapapi;

/**
 * The place search. There is no search service here: a search is not sent.
 */
public class MKSearch {
	/**
	 * Returns -1: the search was not sent.
	 */
	public int poiSearchNearBy(String key, GeoPoint center, int radius) {
		return -1;
	}
}
