// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): screen point <-> LatLng, a linear
// mapping around the camera target (360/(256*2^zoom) degrees a pixel, view centre = target).
package com.amap.api.maps2d;

import android.graphics.Point;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width > 0 ? width : 480;
		this.height = height > 0 ? height : 800;
	}

	/**
	 * Latitude gets the same degrees per pixel as longitude, a flat mapping, unlike the real map's
	 * Mercator projection.
	 */
	static double degreesPerPixel(float zoom) {
		return 360.0 / (256.0 * Math.pow(2, zoom));
	}

	public LatLng fromScreenLocation(Point point) {
		double dpp = degreesPerPixel(camera.zoom);
		return new LatLng(camera.target.latitude - (point.y - height / 2.0) * dpp, camera.target.longitude
				+ (point.x - width / 2.0) * dpp);
	}

	public Point toScreenLocation(LatLng latLng) {
		double dpp = degreesPerPixel(camera.zoom);
		return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) / dpp),
				(int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) / dpp));
	}
}
