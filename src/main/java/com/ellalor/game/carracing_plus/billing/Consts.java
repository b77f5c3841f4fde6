/*
 * Lists the store's answer codes and purchase states. ResponseCode.valueOf turns the store's
 * integer answer into a code by its position in that list.
 */
package com.ellalor.game.carracing_plus.billing;

/**
 * The store's answers.
 */
public class Consts {
	public enum ResponseCode {
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		public static ResponseCode valueOf(int index) {
			ResponseCode[] values = ResponseCode.values();
			// Any index outside 0 to 6 becomes RESULT_ERROR, so -1 or 7 gives a code instead of
			// throwing.
			return index < 0 || index >= values.length ? RESULT_ERROR : values[index];
		}
	}

	public enum PurchaseState {
		PURCHASED, CANCELED, REFUNDED
	}
}
