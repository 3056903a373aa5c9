/*
 * Binds to the billing service and registers one receiver for both of its broadcast actions.
 * setContext must run first, because every request goes through send, and send waits on the latch
 * that onServiceConnected releases. A purchase's REQUEST_ID stays in mSentRequests until its
 * response-code broadcast arrives; then the matching RequestPurchase and its code go to
 * ResponseHandler. Purchase-state broadcasts carry a JSON list of orders, which are handed on one
 * at a time. unbind undoes the registration and the binding, and its flags make a repeated call do
 * nothing.
 */
package com.branotro.Billing;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to Google Play's in-app billing service: binds to it, sends it requests, and hands its answers,
 * which come back as broadcasts, to the ResponseHandler.
 */
public class PaymentService
{
	private static final String TAG = "PaymentService";
	/**
	 * Static, so the number given to each order keeps rising across all instances. Only
	 * purchaseStateChanged increments it.
	 */
	private static int mStartId;
	private Context mContext;
	private IMarketBillingService mService;
	private boolean mRegistered;
	private boolean mBound;
	/**
	 * Counted down once only. After the first connection every later await returns at once, even
	 * after a disconnect has set mService back to null.
	 */
	private final CountDownLatch mConnected = new CountDownLatch(1);
	/**
	 * Keyed by the REQUEST_ID the service returned. It is guarded by locking the map itself, both
	 * where requestPurchase adds an entry and where the receiver removes one.
	 */
	private final HashMap<Long, RequestPurchase> mSentRequests = new HashMap<Long, RequestPurchase>();

	public static class RequestPurchase
	{
		public final String mProductId;

		public RequestPurchase(String productId)
		{
			mProductId = productId;
		}
	}

	public static class RestoreTransactions
	{
	}

	private final ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IMarketBillingService.Stub.asInterface(service);
			mConnected.countDown();
		}

		public void onServiceDisconnected(ComponentName name)
		{
			// With mService null, waitForService reports false, so send logs the method and
			// returns null until the service connects again.
			mService = null;
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The filter admits only two actions, so anything that is not a response code is
			// treated as a purchase-state change.
			if (Consts.ACTION_RESPONSE_CODE.equals(intent.getAction()))
			{
				RequestPurchase request;
				synchronized (mSentRequests)
				{
					// Removing instead of reading means a second broadcast with the same id finds
					// nothing and is dropped. So does a missing id, whose default -1 is never
					// stored.
					request = mSentRequests.remove(intent.getLongExtra("request_id", -1));
				}
				if (request != null)
					ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.valueOf(intent.getIntExtra("response_code", -1)));
			}
			else
				purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
		}
	};

	public void setContext(Context context)
	{
		mContext = context;
		IntentFilter filter = new IntentFilter(Consts.ACTION_RESPONSE_CODE);
		filter.addAction(Consts.ACTION_PURCHASE_STATE_CHANGED);
		mContext.registerReceiver(mReceiver, filter);
		mRegistered = true;
		// Setting the package limits the bind intent to that one package.
		Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION).setPackage("com.android.vending");
		// The result is kept so that unbind only unbinds a connection that was actually bound.
		mBound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	private boolean waitForService()
	{
		try
		{
			// Waits ten seconds at most. A timeout or interrupt is not treated as an error; the
			// result depends only on whether mService is set.
			mConnected.await(10, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
		}
		return mService != null;
	}

	private Bundle send(String method, Bundle request)
	{
		if (!waitForService())
		{
			Log.e(TAG, "billing service not connected: " + method);
			return null;
		}
		// Every request gets the method name, API version 1 and this app's package name, added to
		// the caller's bundle.
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", mContext.getPackageName());
		return mService.sendBillingRequest(request);
	}

	public boolean checkBillingSupported()
	{
		Bundle response = send("CHECK_BILLING_SUPPORTED", new Bundle());
		// A null response, meaning no connection, counts as unsupported. The listener is told the
		// result either way.
		boolean supported = response != null && Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")) == Consts.ResponseCode.RESULT_OK;
		ResponseHandler.checkBillingSupportedResponse(supported);
		return supported;
	}

	public boolean requestPurchase(String productId)
	{
		Bundle request = new Bundle();
		request.putString("ITEM_ID", productId);
		// Waiting before the lock keeps the connection wait of up to ten seconds outside the
		// synchronized block; once the latch is released, the wait inside send returns at once.
		waitForService();
		synchronized (mSentRequests)
		{
			// Sending and storing under the same lock the receiver uses means the broadcast for
			// this REQUEST_ID cannot be looked up before the id is in the map.
			Bundle response = send("REQUEST_PURCHASE", request);
			if (response == null || Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE")) != Consts.ResponseCode.RESULT_OK)
				return false;
			mSentRequests.put(response.getLong("REQUEST_ID"), new RequestPurchase(productId));
			return true;
		}
	}

	public boolean confirmNotifications(int startId, String[] notifyIds)
	{
		Bundle request = new Bundle();
		request.putStringArray("NOTIFY_IDS", notifyIds);
		// Returns true whenever the service answered at all; the response code inside the bundle
		// is not checked.
		return send("CONFIRM_NOTIFICATIONS", request) != null;
	}

	public void unbind()
	{
		if (mRegistered)
			mContext.unregisterReceiver(mReceiver);
		if (mBound)
			mContext.unbindService(mConnection);
		mRegistered = false;
		mBound = false;
	}

	private void purchaseStateChanged(String signedData)
	{
		try
		{
			// Expects a JSON object with an orders array. A null or malformed payload, or an order
			// missing purchaseState, productId or purchaseTime, throws and is logged, and the
			// orders after the failing one are not delivered.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				// Quantity is always 1, and notificationId and orderId become null when absent.
				// Each order takes the next mStartId, so the first two orders after a start get 1
				// and 2.
				ResponseHandler.purchaseResponse(Consts.PurchaseState.valueOf(order.getInt("purchaseState")), order.getString("productId"), 1,
						order.getLong("purchaseTime"), order.optString("notificationId", null), ++mStartId, order.optString("orderId", null));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "bad purchase data: " + signedData, e);
		}
	}
}
