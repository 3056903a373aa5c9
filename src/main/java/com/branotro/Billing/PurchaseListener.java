/*
 * Base class for the game's billing callbacks. ResponseHandler never calls the abstract methods
 * directly: it wraps each call in a Runnable and passes it to post, so the callback runs on the
 * looper of the Handler given to the constructor.
 */
package com.branotro.Billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the store's answers; each call arrives on the thread of the Handler it was made with.
 */
public abstract class PurchaseListener
{
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseListener(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String notificationId, int startId, String orderId);

	public abstract void onRequestPurchaseResponse(PaymentService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(PaymentService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void post(Runnable call)
	{
		// Only queues the call; the boolean that Handler.post returns is not looked at.
		mHandler.post(call);
	}
}
