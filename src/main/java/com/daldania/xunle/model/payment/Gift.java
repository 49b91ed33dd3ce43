/*
 * Describes one bean order: PaymentManager builds the trade number from userId and reports index,
 * count, rate and score along with it. Each field has a plain getter and setter with no checks.
 */
package com.daldania.xunle.model.payment;

public class Gift {
	private int count;
	private int index;
	private int rate;
	private float score;
	private String userId;

	public void setCount(int count) {
		this.count = count;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getCount() {
		return count;
	}

	public int getIndex() {
		return index;
	}

	public int getRate() {
		return rate;
	}

	public float getScore() {
		return score;
	}

	public String getUserId() {
		return userId;
	}
}
