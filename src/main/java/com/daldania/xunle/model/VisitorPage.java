/*
 * Wraps one page of Visitor entries; the list is stored and returned by reference and may be null.
 */
package com.daldania.xunle.model;

import java.util.List;

public class VisitorPage {
	private List<Visitor> visitors;

	public List<Visitor> getVisitors() {
		return visitors;
	}

	public void setVisitors(List<Visitor> visitors) {
		this.visitors = visitors;
	}
}
