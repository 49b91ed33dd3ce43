/*
 * Pairs two Person values; getFirstPerson and getSecondPerson return the same fields as getFirst
 * and getSecond, so both names read one value.
 */
package com.daldania.xunle.model;

public class TwoPerson {
	private Person first;
	private Person second;

	public Person getFirst() {
		return first;
	}

	public void setFirst(Person first) {
		this.first = first;
	}

	public Person getFirstPerson() {
		return first;
	}

	public Person getSecond() {
		return second;
	}

	public void setSecond(Person second) {
		this.second = second;
	}

	public Person getSecondPerson() {
		return second;
	}
}
