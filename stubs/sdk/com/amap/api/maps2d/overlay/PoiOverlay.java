// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.overlay): POIs shown as markers.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiOverlay {
	private final List<PoiItem> pois;

	public PoiOverlay(AMap map, List<PoiItem> pois) {
		this.pois = pois;
	}

	/** The overlay's own markers are never put on the map here, so there is nothing to take off. */
	public void removeFromMap() {
	}

	/** The index of the POI the marker stands on, or -1. */
	public int getPoiIndex(Marker marker) {
		LatLng at = marker.getPosition();
		for (int i = 0; i < pois.size(); i++) {
			LatLonPoint p = pois.get(i).getLatLonPoint();
			if (p != null && at != null && p.getLatitude() == at.latitude && p.getLongitude() == at.longitude) {
				return i;
			}
		}
		return -1;
	}
}
