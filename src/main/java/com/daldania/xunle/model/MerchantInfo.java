/*
 * Holds one merchant's listing data: name, id, photo, address, city, regions and categories,
 * telephone, coordinates, distance, average price, action and focus counts, and focus status.
 * Every field is a String kept as received, so counts and coordinates must be parsed by whoever
 * uses them. MapLocation.ofMerchants does this for latitude and longitude.
 */
package com.daldania.xunle.model;

import java.io.Serializable;

public class MerchantInfo implements Serializable {
	/**
	 * Fixed at 1L; changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;
	private String avgPrice;
	/**
	 * Counts are strings, not ints: "12" stays "12", and an empty or missing count is not turned
	 * into 0.
	 */
	private String ongoingActionCount;
	private String photoUrl;
	/**
	 * Distance is a string as sent; no unit conversion is done.
	 */
	private String distance;
	private String finishedActionCount;
	private String focusCount;
	/**
	 * Parsed with Double.parseDouble by MapLocation.ofMerchants, so a null or non-numeric value
	 * here makes that call throw.
	 */
	private String latitude;
	private String telephone;
	private String longitude;
	private String name;
	private String id;
	/**
	 * Focus status is kept as a string code; nothing here maps it to a boolean.
	 */
	private String focusStatus;
	private String address;
	private String city;
	private String regions;
	private String categories;

	public String getAvgPrice() {
		return avgPrice;
	}

	public void setAvgPrice(String avgPrice) {
		this.avgPrice = avgPrice;
	}

	public String getOngoingActionCount() {
		return ongoingActionCount;
	}

	public void setOngoingActionCount(String ongoingActionCount) {
		this.ongoingActionCount = ongoingActionCount;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getFinishedActionCount() {
		return finishedActionCount;
	}

	public void setFinishedActionCount(String finishedActionCount) {
		this.finishedActionCount = finishedActionCount;
	}

	public String getFocusCount() {
		return focusCount;
	}

	public void setFocusCount(String focusCount) {
		this.focusCount = focusCount;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getDistance() {
		return distance;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFocusStatus() {
		return focusStatus;
	}

	public void setFocusStatus(String focusStatus) {
		this.focusStatus = focusStatus;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegions() {
		return regions;
	}

	public void setRegions(String regions) {
		this.regions = regions;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}
}
