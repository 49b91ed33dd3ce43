// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): POI search handed on to
// android.location.Geocoder: a keyword is looked up by name (with the query's city); without a
// keyword the addresses around the bound's centre are the POIs. With a bound, each POI
// gets its distance from the centre, those outside the radius are dropped, and they are sorted
// by distance when asked.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.amap.api.services.core.GeocoderTask;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
	private static final int MAX_RESULTS = 20;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String type;
		private final String city;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.type = type == null ? "" : type;
			this.city = city == null ? "" : city;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Query)) {
				return false;
			}
			Query q = (Query) o;
			return keyword.equals(q.keyword) && type.equals(q.type) && city.equals(q.city);
		}

		@Override
		public int hashCode() {
			return (keyword + '\n' + type + '\n' + city).hashCode();
		}
	}

	public static class SearchBound {
		final LatLonPoint center;
		final int radius;
		final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = isDistanceSort;
		}
	}

	private final Context context;
	private final Query query;
	private OnPoiSearchListener listener;
	private SearchBound bound;

	public PoiSearch(Context context, Query query) {
		this.context = context;
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void searchPOIAsyn() {
		new GeocoderTask<PoiResult>() {
			@Override
			@SuppressWarnings("deprecation")
			protected PoiResult search() throws IOException {
				Geocoder geocoder = GeocoderTask.geocoder(context);
				List<Address> found;
				// Unlike the real SDK, the query's type never narrows the search; it counts only
				// in equals and hashCode.
				if (query.keyword.length() == 0 && bound != null) {
					found = geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), MAX_RESULTS);
				} else {
					found = GeocoderTask.byName(context, query.city.length() > 0 ? query.keyword + " " + query.city
							: query.keyword, MAX_RESULTS);
				}
				ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
				if (found != null) {
					for (Address a : found) {
						if (!a.hasLatitude() || !a.hasLongitude()) {
							continue;
						}
						String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : "";
						PoiItem poi = new PoiItem(a.getLatitude() + "," + a.getLongitude(), new LatLonPoint(a.getLatitude(),
								a.getLongitude()), a.getFeatureName() != null ? a.getFeatureName() : line, line);
						if (bound != null) {
							float[] d = new float[1];
							Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(),
									a.getLatitude(), a.getLongitude(), d);
							if (d[0] > bound.radius) {
								continue;
							}
							poi.setDistance(Math.round(d[0]));
						}
						pois.add(poi);
					}
				}
				if (bound != null && bound.distanceSort) {
					Collections.sort(pois, new Comparator<PoiItem>() {
						@Override
						public int compare(PoiItem a, PoiItem b) {
							return a.getDistance() - b.getDistance();
						}
					});
				}
				return new PoiResult(query, pois);
			}

			@Override
			protected void answer(PoiResult result, int code) {
				if (listener != null) {
					listener.onPoiSearched(result, code);
				}
			}
		}.start();
	}
}
