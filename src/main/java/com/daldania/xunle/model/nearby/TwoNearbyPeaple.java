/*
 * Pairs two NearbyPeaple values as first and second; each is set and read on its own and is null
 * until set.
 */
package com.daldania.xunle.model.nearby;

public class TwoNearbyPeaple {
	private NearbyPeaple first;
	private NearbyPeaple second;

	public NearbyPeaple getFirst() {
		return first;
	}

	public void setFirst(NearbyPeaple first) {
		this.first = first;
	}

	public NearbyPeaple getSecond() {
		return second;
	}

	public void setSecond(NearbyPeaple second) {
		this.second = second;
	}
}
