/*
 * Base for a screen that reacts to billing answers. ResponseHandler calls the package-private post
 * methods on whatever thread it is running. Each post method queues a Runnable on the Handler
 * given at construction, so the matching abstract callback runs later on that Handler's thread
 * rather than on the caller's. A subclass supplies the four callbacks and must be registered with
 * ResponseHandler before it hears anything.
 */
package com.ellalor.game.carracing_plus.billing;

import android.app.Activity;
import android.os.Handler;

import com.ellalor.game.carracing_plus.billing.BillingService.RequestPurchase;
import com.ellalor.game.carracing_plus.billing.BillingService.RestoreTransactions;
import com.ellalor.game.carracing_plus.billing.Consts.PurchaseState;
import com.ellalor.game.carracing_plus.billing.Consts.ResponseCode;

/**
 * Hears the store's answers; each answer is handed to the subclass on the observer's handler.
 */
public abstract class PurchaseObserver {
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);

	void postPurchaseStateChange(final PurchaseState purchaseState, final String itemId,
			final int quantity, final long purchaseTime, final String developerPayload) {
		// The parameters are final so the anonymous Runnable can capture them. post returns at
		// once, and onPurchaseStateChange runs when the Handler's looper reaches the message.
		mHandler.post(new Runnable() {
			public void run() {
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}

	void postRequestPurchaseResponse(final RequestPurchase request, final ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	/**
	 * This is what makes BillingService.checkBillingSupported asynchronous for the screen:
	 * onBillingSupported runs only after the looper processes the posted Runnable.
	 */
	void postBillingSupported(final boolean supported) {
		mHandler.post(new Runnable() {
			public void run() {
				onBillingSupported(supported);
			}
		});
	}
}
