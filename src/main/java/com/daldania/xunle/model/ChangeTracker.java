/*
 * Holds two int values, first and second, each read and written on its own and starting at 0.
 */
package com.daldania.xunle.model;

public class ChangeTracker {
	private int first;
	private int second;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}
}
