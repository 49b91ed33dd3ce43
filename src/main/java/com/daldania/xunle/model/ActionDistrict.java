/*
 * Pairs a district code with its display name; the name can be read back, but the code can only be
 * set.
 */
package com.daldania.xunle.model;

public class ActionDistrict {
	private String districtCode;
	private String districtName;

	public void setDistrictCode(String districtCode) {
		this.districtCode = districtCode;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}
}
