/*
 * Groups three ActionSecondMenu values into fixed first, second and third slots; each slot is
 * independent, may be null, and is set and returned by reference.
 */
package com.daldania.xunle.model;

public class ThreeActionSecondMenu {
	private ActionSecondMenu first;
	private ActionSecondMenu second;
	private ActionSecondMenu third;

	public ActionSecondMenu getFirst() {
		return first;
	}

	public void setFirst(ActionSecondMenu first) {
		this.first = first;
	}

	public ActionSecondMenu getSecond() {
		return second;
	}

	public void setSecond(ActionSecondMenu second) {
		this.second = second;
	}

	public ActionSecondMenu getThird() {
		return third;
	}

	public void setThird(ActionSecondMenu third) {
		this.third = third;
	}
}
