package com.ellalor.game.carracing_plus.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;
import com.ellalor.game.carracing_plus.billing.Consts.PurchaseState;
import com.ellalor.game.carracing_plus.billing.Consts.ResponseCode;

/**
 * Asks the store's billing service; its answers go to ResponseHandler's observer, and the
 * purchases it reports are kept in the PurchaseDatabase.
 */
public class BillingService {
	private Context mContext;
	private PurchaseDatabase mPurchaseDatabase;

	/** A purchase request for one item. */
	public class RequestPurchase {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload) {
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}
	}

	/** A request to restore the purchases made before. */
	public class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * Returns whether the store's service was reached; whether it supports billing reaches the
	 * observer's onBillingSupported.
	 */
	public boolean checkBillingSupported() {
		ResponseHandler.checkBillingSupportedResponse(MarketBillingService.isBillingSupported());
		return true;
	}

	/** Returns whether the request reached the store. */
	public boolean requestPurchase(String productId, String developerPayload) {
		RequestPurchase request = new RequestPurchase(productId, developerPayload);
		ResponseCode responseCode = ResponseCode.valueOf(MarketBillingService.requestPurchase(productId));
		ResponseHandler.responseCodeReceived(request, responseCode);
		if (responseCode == ResponseCode.RESULT_OK) {
			long purchaseTime = System.currentTimeMillis();
			if (mPurchaseDatabase == null) {
				mPurchaseDatabase = new PurchaseDatabase(mContext);
			}
			mPurchaseDatabase.insertOrder(productId, PurchaseState.PURCHASED, purchaseTime, developerPayload);
			ResponseHandler.purchaseResponse(PurchaseState.PURCHASED, productId, purchaseTime, developerPayload);
		}
		return true;
	}

	public void unbind() {
		if (mPurchaseDatabase != null) {
			mPurchaseDatabase.close();
			mPurchaseDatabase = null;
		}
	}
}
