/*
 * Builds map points from merchants, copying each name and photo and parsing the coordinates; the
 * fields are set only by ofMerchants.
 */
package com.daldania.xunle.model;

import java.util.ArrayList;
import java.util.List;

public class MapLocation implements java.io.Serializable {
	private String imageUrl;
	private double latitude;
	private double longitude;
	private String title;

	public String getImageUrl() {
		return imageUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getTitle() {
		return title;
	}

	/** The merchants a list shows, as map points: name, photo and position. */
	public static ArrayList<MapLocation> ofMerchants(List<MerchantInfo> merchants) {
		ArrayList<MapLocation> points = new ArrayList<MapLocation>();
		// A null list gives an empty list rather than null.
		if (merchants != null) {
			for (MerchantInfo m : merchants) {
				MapLocation p = new MapLocation();
				p.title = m.getName();
				p.imageUrl = m.getPhotoUrl();
				// Double.parseDouble throws on a null or non-numeric coordinate, so one such
				// merchant stops the whole call; the string "31.2" becomes 31.2.
				p.latitude = Double.parseDouble(m.getLatitude());
				p.longitude = Double.parseDouble(m.getLongitude());
				points.add(p);
			}
		}
		return points;
	}
}
