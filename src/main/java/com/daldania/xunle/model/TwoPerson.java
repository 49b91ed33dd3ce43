package com.daldania.xunle.model;

public class TwoPerson {
	private Person first;
	private Person firstPerson;
	private Person second;
	private Person secondPerson;

	public Person getFirst() {
		return first;
	}

	public void setFirst(Person first) {
		this.first = first;
	}

	public Person getFirstPerson() {
		return firstPerson;
	}

	public Person getSecond() {
		return second;
	}

	public void setSecond(Person second) {
		this.second = second;
	}

	public Person getSecondPerson() {
		return secondPerson;
	}
}
