/*
 * Stand-in for the store's in-app billing service: billing is not rebuilt. It answers that
 * billing is supported and that every purchase is not paid (the user cancelled). Only code in
 * this package among the tests can set it to paid.
 */
package com.android.vending.billing;

public class MarketBillingService {
	/** The answers to a purchase request. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;

	static boolean paid = false;

	public static boolean isBillingSupported() {
		return true;
	}

	public static int requestPurchase(String itemId) {
		return paid ? RESULT_OK : RESULT_USER_CANCELED;
	}
}
