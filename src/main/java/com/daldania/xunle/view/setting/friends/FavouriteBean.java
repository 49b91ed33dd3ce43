/*
 * Holds one page of followed people plus their count as text; favCount has only a getter here.
 */
package com.daldania.xunle.view.setting.friends;

import com.daldania.xunle.model.Person;

import java.util.List;

/**
 * A page of the people the user follows.
 */
public class FavouriteBean {
	private List<Person> dataList;
	private String favCount;

	public List<Person> getDataList() {
		return dataList;
	}
	public void setDataList(List<Person> dataList) {
		this.dataList = dataList;
	}
	public String getFavCount() {
		return favCount;
	}
}
