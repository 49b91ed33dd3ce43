// Stand-in for the AMap location SDK (com.amap.api.location): location options.
package com.amap.api.location;

public class AMapLocationClientOption {
	public enum AMapLocationMode {
		Battery_Saving
	}

	private boolean onceLocation;
	private AMapLocationMode locationMode;

	public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
		return this;
	}

	public boolean isOnceLocation() {
		return onceLocation;
	}

	public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
		// The mode is stored but never read in this stub, whereas the AMap SDK chooses how it
		// locates by this mode.
		locationMode = mode;
		return this;
	}
}
