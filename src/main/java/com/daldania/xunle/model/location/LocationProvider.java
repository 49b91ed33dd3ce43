/*
 * Declares a location change hook and a way to receive a result through
 * LocationService.LocationCallback.
 */
package com.daldania.xunle.model.location;

import com.daldania.xunle.location.LocationService.LocationCallback;

public interface LocationProvider {
	void onLocationChanged2();

	void onLocationResult(LocationCallback callBack);
}
