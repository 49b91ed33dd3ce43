// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a change of the camera.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public final class CameraUpdate {
	private final LatLng target;
	private final Float zoom;
	private final CameraPosition position;

	CameraUpdate(LatLng target, Float zoom, CameraPosition position) {
		this.target = target;
		this.zoom = zoom;
		this.position = position;
	}

	CameraPosition applyTo(CameraPosition current) {
		if (position != null) {
			return position;
		}
		return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom.floatValue()
				: current.zoom, current.tilt, current.bearing);
	}
}
