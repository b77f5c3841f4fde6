/*
 * Holds a single static observer and forwards each billing answer to it. If none is registered,
 * the answer is silently dropped. Every method synchronizes on the class, so register cannot swap
 * the observer while an answer is being forwarded.
 */
package com.ellalor.game.carracing_plus.billing;

import com.ellalor.game.carracing_plus.billing.BillingService.RequestPurchase;
import com.ellalor.game.carracing_plus.billing.Consts.PurchaseState;
import com.ellalor.game.carracing_plus.billing.Consts.ResponseCode;

/**
 * Passes the store's answers to the registered observer.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	/**
	 * A later registration replaces the earlier one, and registering null stops all forwarding.
	 */
	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	static synchronized void checkBillingSupportedResponse(boolean supported) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postBillingSupported(supported);
		}
	}

	static synchronized void responseCodeReceived(RequestPurchase request, ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void purchaseResponse(PurchaseState purchaseState, String itemId,
			long purchaseTime, String developerPayload) {
		if (sPurchaseObserver != null) {
			// The quantity is always 1, since each request buys one item.
			sPurchaseObserver.postPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, developerPayload);
		}
	}
}
