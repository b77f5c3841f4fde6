/*
 * Stand-in for the store's in-app billing service: billing is not rebuilt. It answers that
 * billing is supported and that every purchase is not paid (the user cancelled). Only code in
 * this package among the tests can set it to paid, or to not supporting billing.
 */
package com.android.vending.billing;

public class MarketBillingService {
	/** The answers to a purchase request. */
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;

	static boolean paid = false;
	static boolean supported = true;

	public static boolean isBillingSupported() {
		return supported;
	}

	public static int requestPurchase(String itemId) {
		if (!supported) {
			return RESULT_BILLING_UNAVAILABLE;
		}
		return paid ? RESULT_OK : RESULT_USER_CANCELED;
	}
}
