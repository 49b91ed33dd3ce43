// Stand-in for the AMap search SDK (com.amap.api.services.help): input suggestions handed on to
// android.location.Geocoder (place names found for the keyword and city).
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.GeocoderTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final Context context;
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void requestInputtips(final String keyword, final String city) throws AMapException {
		if (keyword == null || keyword.length() == 0) {
			throw new AMapException("empty keyword");
		}
		new GeocoderTask<List<Tip>>() {
			@Override
			protected List<Tip> search() throws IOException {
				List<Address> found = GeocoderTask.byName(context, keyword + " " + city, 10);
				List<Tip> tips = new ArrayList<Tip>();
				if (found != null) {
					for (Address a : found) {
						// Unlike AMap's suggestion service, each tip is a Geocoder match named by
						// feature name, else first address line; matches with neither are dropped.
						String name = a.getFeatureName() != null ? a.getFeatureName()
								: a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
						if (name != null) {
							tips.add(new Tip(name));
						}
					}
				}
				return tips;
			}

			@Override
			protected void answer(List<Tip> tips, int code) {
				listener.onGetInputtips(tips != null ? tips : new ArrayList<Tip>(), code);
			}
		}.start();
	}
}
