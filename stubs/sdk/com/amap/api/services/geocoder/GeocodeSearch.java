// Stand-in for the AMap search SDK (com.amap.api.services.geocoder): reverse geocoding handed on
// to android.location.Geocoder; no address found gives a result with a null address.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.GeocoderTask;
import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new GeocoderTask<RegeocodeResult>() {
			@Override
			protected RegeocodeResult search() throws IOException {
				LatLonPoint p = query.getPoint();
				@SuppressWarnings("deprecation")
				List<Address> found = GeocoderTask.geocoder(context).getFromLocation(p.getLatitude(), p.getLongitude(), 1);
				if (found == null || found.isEmpty()) {
					return new RegeocodeResult(null);
				}
				Address a = found.get(0);
				StringBuilder line = new StringBuilder();
				// Unlike AMap, whose address comes from its own service, the stub joins the
				// address lines of Geocoder's first match with spaces and takes its locality as
				// the city.
				for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
					line.append(i > 0 ? " " : "").append(a.getAddressLine(i));
				}
				return new RegeocodeResult(new RegeocodeAddress(line.toString(), a.getLocality()));
			}

			@Override
			protected void answer(RegeocodeResult result, int code) {
				if (listener != null) {
					listener.onRegeocodeSearched(result, code);
				}
			}
		}.start();
	}
}
