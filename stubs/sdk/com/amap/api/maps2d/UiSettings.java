// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): map controls (kept; nothing is drawn).
package com.amap.api.maps2d;

/**
 * Only stored; no control is drawn, unlike AMap.
 */
public class UiSettings {
	private boolean myLocationButtonEnabled;
	private boolean scaleControlsEnabled;
	private boolean zoomControlsEnabled = true;

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
