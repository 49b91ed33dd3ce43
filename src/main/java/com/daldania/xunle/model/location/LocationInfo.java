/*
 * Holds one resolved location: coordinates as doubles plus the address split into province, city,
 * city code, district and street. The fields are plain values filled by setters, and the
 * coordinates stay 0.0 until set.
 */
package com.daldania.xunle.model.location;

public class LocationInfo {
	private String addr;
	private String city;
	private String cityCode;
	private String district;
	/**
	 * Kept as a double, so reading it needs no string parsing, unlike the string coordinates in
	 * GroupInfo.
	 */
	private double latitude;
	private double longitude;
	private String province;
	private String street;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getProvince() {
		return province;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
