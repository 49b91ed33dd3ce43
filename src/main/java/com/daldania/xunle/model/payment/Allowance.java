/*
 * Carries a total and a used amount as longs, with no check tying them together;
 * PaymentService.queryRecord returns one.
 */
package com.daldania.xunle.model.payment;

public class Allowance {
	private long totalAmount;
	private long usedAmount;

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	public long getUsedAmount() {
		return usedAmount;
	}

	public void setUsedAmount(long usedAmount) {
		this.usedAmount = usedAmount;
	}
}
