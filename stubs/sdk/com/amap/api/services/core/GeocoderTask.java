// Stand-in for the AMap search SDK: runs a search through android.location.Geocoder and answers on
// the main looper with the SDK's old result codes (0 success, 27 network error). The AMap
// stand-ins share one Geocoder (geocoder(Context)), so a test can give it addresses.
package com.amap.api.services.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class GeocoderTask<T> {
	private static Geocoder geocoder;

	public static synchronized Geocoder geocoder(Context context) {
		if (geocoder == null) {
			geocoder = new Geocoder(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return geocoder;
	}

	/** Places found for a name (the listener form where the platform has it: API 33+). */
	@SuppressWarnings("deprecation")
	public static List<Address> byName(Context context, String name, int max) throws IOException {
		if (Build.VERSION.SDK_INT < 33) {
			return geocoder(context).getFromLocationName(name, max);
		}
		final List<Address> found = new ArrayList<Address>();
		final String[] error = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		geocoder(context).getFromLocationName(name, max, new Geocoder.GeocodeListener() {
			@Override
			public void onGeocode(List<Address> addresses) {
				found.addAll(addresses);
				done.countDown();
			}

			@Override
			public void onError(String message) {
				error[0] = message == null ? "geocoder error" : message;
				done.countDown();
			}
		});
		try {
			if (!done.await(10, TimeUnit.SECONDS)) {
				throw new IOException("geocoder timeout");
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (error[0] != null) {
			throw new IOException(error[0]);
		}
		return found;
	}

	protected abstract T search() throws IOException;

	protected abstract void answer(T result, int code);

	public void start() {
		T result = null;
		int code = 0;
		try {
			// The search blocks the calling thread and only the answer is posted, whereas the real
			// SDK's asynchronous searches return at once.
			result = search();
		} catch (IOException e) {
			code = 27;
		}
		final T r = result;
		final int c = code;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				answer(r, c);
			}
		});
	}
}
