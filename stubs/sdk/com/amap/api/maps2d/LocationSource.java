// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): where the map gets the my-location fix.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
