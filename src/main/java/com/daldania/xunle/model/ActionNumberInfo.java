/*
 * Describes a numbered entry of an activity with name, code, description, image, date range and
 * usage counts, plus the list of parts under it. Values come in through setters, and only some of
 * them can be read back.
 */
package com.daldania.xunle.model;

import java.util.List;

public class ActionNumberInfo {
	private String code;
	private String description;
	private String endDate;
	/**
	 * freeCount, paidCount, totalCount, usedCount and maxCount are independent ints; nothing here
	 * checks that they add up, and an unset one reads 0.
	 */
	private int freeCount;
	private String imageUrl;
	private int maxCount;
	private String name;
	private int paidCount;
	/**
	 * Stored and returned as the same list; null until setPartList runs.
	 */
	private List<ActionPartInfo> partList;
	/**
	 * Dates are kept as the strings received, with no parsing.
	 */
	private String startDate;
	private int totalCount;
	private int usedCount;

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getFreeCount() {
		return freeCount;
	}

	public void setFreeCount(int freeCount) {
		this.freeCount = freeCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPaidCount() {
		return paidCount;
	}

	public void setPaidCount(int paidCount) {
		this.paidCount = paidCount;
	}

	public List<ActionPartInfo> getPartList() {
		return partList;
	}

	public void setPartList(List<ActionPartInfo> partList) {
		this.partList = partList;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}
}
