// Stand-in for the AMap location SDK (com.amap.api.location): hands on to Android's
// LocationManager (the newest last-known fix of an enabled provider, else the next update of
// any enabled provider) and fills the address through android.location.Geocoder. Fixes and
// errors reach the listener on the main looper; error codes: 12 no permission, 13 no provider,
// 4 no fix within 30 s.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.amap.api.services.core.GeocoderTask;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
	private static final long TIMEOUT_MS = 30000;
	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private LocationListener updates;

	private final Runnable timeout = new Runnable() {
		@Override
		public void run() {
			stopLocation();
			deliverError(4, "no location fix");
		}
	};

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopLocation();
		// Fixes come from Android's LocationManager and addresses from android.location.Geocoder
		// in this stub, while the AMap SDK locates and reverse-geocodes through its own service.
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			if (best != null) {
				deliver(best);
				if (option.isOnceLocation()) {
					return;
				}
			}
			List<String> providers = lm.getProviders(true);
			if (providers.isEmpty()) {
				if (best == null) {
					deliverError(13, "no location provider enabled");
				}
				return;
			}
			updates = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (updates != this) {
						return;
					}
					main.removeCallbacks(timeout);
					if (option.isOnceLocation()) {
						stopLocation();
					}
					deliver(location);
				}
			};
			for (String provider : providers) {
				// Every enabled provider is polled every 2000 ms, and the option's location mode
				// plays no part here.
				lm.requestLocationUpdates(provider, 2000L, 0f, updates, Looper.getMainLooper());
			}
			if (option.isOnceLocation()) {
				main.postDelayed(timeout, TIMEOUT_MS);
			}
		} catch (SecurityException e) {
			deliverError(12, "no location permission");
		}
	}

	public void stopLocation() {
		main.removeCallbacks(timeout);
		if (updates != null) {
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
			updates = null;
		}
	}

	public void onDestroy() {
		stopLocation();
	}

	private void deliver(Location location) {
		final AMapLocation fix = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				@SuppressWarnings("deprecation")
				List<Address> found = GeocoderTask.geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					fix.setCity(nz(a.getLocality()));
					fix.setDistrict(nz(a.getSubLocality()));
					fix.setRoad(nz(a.getThoroughfare()));
					fix.setAddress(nz(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null));
				}
			} catch (IOException e) {
				fix.setLocationDetail("no address: " + e.getMessage());
			}
		}
		post(fix);
	}

	private void deliverError(int code, String info) {
		AMapLocation error = new AMapLocation("");
		error.setErrorCode(code);
		error.setErrorInfo(info);
		error.setLocationDetail(info);
		post(error);
	}

	private void post(final AMapLocation location) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
