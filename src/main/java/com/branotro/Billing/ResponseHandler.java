/*
 * Keeps the one current PurchaseListener in a static field and forwards PaymentService's billing
 * results to it. Every method is synchronized on the class, so registering, unregistering and
 * reading the listener never interleave. Each forwarder copies the listener into a final local
 * before posting, so a queued callback still reaches that listener even if another one is
 * registered before it runs.
 */
package com.branotro.Billing;

/**
 * Hands every answer of the store to the registered listener; with none registered the answer is dropped.
 */
public class ResponseHandler
{
	private static PurchaseListener sPurchaseListener;

	public static synchronized void register(PurchaseListener listener)
	{
		// Replaces any earlier listener, so only the latest registered one receives results.
		sPurchaseListener = listener;
	}

	public static synchronized void unregister(PurchaseListener listener)
	{
		// The check is by identity, so a stale listener that unregisters late does not remove a
		// newer one.
		if (sPurchaseListener == listener)
			sPurchaseListener = null;
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported)
	{
		final PurchaseListener listener = sPurchaseListener;
		if (listener != null)
			listener.post(new Runnable()
			{
				public void run()
				{
					listener.onBillingSupported(supported);
				}
			});
	}

	/**
	 * Called from PaymentService's receiver with the request that was matched by its REQUEST_ID.
	 */
	static synchronized void responseCodeReceived(final PaymentService.RequestPurchase request, final Consts.ResponseCode responseCode)
	{
		final PurchaseListener listener = sPurchaseListener;
		if (listener != null)
			listener.post(new Runnable()
			{
				public void run()
				{
					listener.onRequestPurchaseResponse(request, responseCode);
				}
			});
	}

	static synchronized void purchaseResponse(final Consts.PurchaseState purchaseState, final String itemId, final int quantity,
			final long purchaseTime, final String notificationId, final int startId, final String orderId)
	{
		final PurchaseListener listener = sPurchaseListener;
		if (listener != null)
			listener.post(new Runnable()
			{
				public void run()
				{
					listener.onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, notificationId, startId, orderId);
				}
			});
	}
}
