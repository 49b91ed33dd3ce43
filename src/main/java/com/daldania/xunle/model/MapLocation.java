package com.daldania.xunle.model;

public class MapLocation {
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
}
