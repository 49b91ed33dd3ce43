/*
 * Tracks three int choices and the values last applied, so callers can ask which choice differs
 * before acting and then mark all of them as applied.
 */
package com.daldania.xunle.model;

public class PartialChangeTracker {
	private int first;
	/**
	 * Baselines start at 0 like the current values, so nothing counts as changed before any setter
	 * runs.
	 */
	private int lastFirst;
	private int lastSecond;
	private int lastThird;
	private int second;
	private int third;

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public void setLastFirst(int lastFirst) {
		this.lastFirst = lastFirst;
	}

	public void setLastSecond(int lastSecond) {
		this.lastSecond = lastSecond;
	}

	public void setLastThird(int lastThird) {
		this.lastThird = lastThird;
	}

	public int getSecond() {
		return second;
	}

	public void setSecond(int second) {
		this.second = second;
	}

	public int getThird() {
		return third;
	}

	public void setThird(int third) {
		this.third = third;
	}

	public boolean hasFirstChanged() {
		// After applied(), calling setFirst(3) when first was 1 makes this true until applied()
		// runs again.
		return first != lastFirst;
	}

	public boolean hasSecondChanged() {
		return second != lastSecond;
	}

	public boolean hasThirdChanged() {
		return third != lastThird;
	}

	/** The values are applied: later choices are compared with them. */
	public void applied() {
		lastFirst = first;
		lastSecond = second;
		lastThird = third;
	}
}
