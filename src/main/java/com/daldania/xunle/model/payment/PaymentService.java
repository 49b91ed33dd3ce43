/*
 * Declares the server calls behind payments. Creating an order returns a long id, and other calls
 * read the Allowance or a status code, find or submit a BankCard, load the Credential used for
 * signing, record an order's trade number and amounts through updateBankInfo, and fetch tokens.
 * Every call except addListener can throw MCException.
 */
package com.daldania.xunle.model.payment;

import com.daldania.xunle.core.MCException;
import com.daldania.xunle.model.cache.ListCacheStore;

public interface PaymentService {
	long createOrder(String uid, int count, String tel) throws MCException;

	Allowance queryRecord(String uid, int beanNum) throws MCException;

	int queryStatus(String uid) throws MCException;

	long createOrderDetailed(String uid, int amount, String accountAli, String realName) throws MCException;

	BankCard findBank(String uid) throws MCException;

	BankCard findCard(String uid) throws MCException;

	BankCard submitPayment(String uid, String bankId, String card, String street, String contact, String contactNumber) throws MCException;

	Credential loadCredential() throws MCException;

	void updateBankInfo(String outTradeNo, String traceId, int type, int feeType, String uid, int flowerNum, int fee, float totalFee, String prepayId) throws MCException;

	void addListener(ListCacheStore listener);

	String fetchToken(String uid) throws MCException;

	String getCardToken(String uid) throws MCException;

	void bindCard(String uid, int taskId, String newsId) throws MCException;
}
