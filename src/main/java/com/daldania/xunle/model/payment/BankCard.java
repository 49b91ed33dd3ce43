/*
 * Holds one card's branch, number, holder, phone and int id for PaymentService's findBank,
 * findCard and submitPayment; the class declares setters only.
 */
package com.daldania.xunle.model.payment;

public class BankCard {
	private String branch;
	private String cardNumber;
	private String holder;
	private int id;
	private String phone;

	public void setBranch(String branch) {
		this.branch = branch;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
