// Stand-in for the AMap search SDK (com.amap.api.services.core): a place found by a search.
package com.amap.api.services.core;

public class PoiItem {
	private final String poiId;
	private final LatLonPoint point;
	private final String title;
	private final String snippet;
	private int distance = -1;

	public PoiItem(String poiId, LatLonPoint point, String title, String snippet) {
		this.poiId = poiId;
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getPoiId() {
		return poiId;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/** Metres from the search centre, -1 when the search had none. */
	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}
}
