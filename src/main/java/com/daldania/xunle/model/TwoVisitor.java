/*
 * Holds a pair of Visitor values in first and second slots, each set and returned by reference and
 * null until set.
 */
package com.daldania.xunle.model;

public class TwoVisitor {
	private Visitor firstVisitor;
	private Visitor secondVisitor;

	public Visitor getFirstVisitor() {
		return firstVisitor;
	}

	public void setFirstVisitor(Visitor firstVisitor) {
		this.firstVisitor = firstVisitor;
	}

	public Visitor getSecondVisitor() {
		return secondVisitor;
	}

	public void setSecondVisitor(Visitor secondVisitor) {
		this.secondVisitor = secondVisitor;
	}
}
