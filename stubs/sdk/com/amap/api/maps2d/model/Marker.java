// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model): a marker on the map (identity equality).
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {
	private final List<Marker> owner;
	private LatLng position;
	private BitmapDescriptor icon;
	private final String title;
	private boolean infoWindowShown;

	/** Made by AMap.addMarker, which keeps its markers in the given list. */
	public Marker(List<Marker> owner, MarkerOptions options) {
		this.owner = owner;
		this.position = options.position;
		this.icon = options.icon;
		this.title = options.title;
	}

	public void remove() {
		owner.remove(this);
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow() {
		// Only a flag is set; unlike the real map, no info window is drawn.
		infoWindowShown = true;
	}
}
