// Stand-in for Google Play's in-app billing service (the store). Billing is supported; every purchase is
// answered unpaid (RESULT_USER_CANCELED). Only a test's own call to answerNextPurchase makes the next one end
// otherwise, and notifyLastOrder sends the last order again in a given state. It answers through the same
// broadcasts as the store and records the notifications confirmed to it.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import standin.Record;

public class MarketBillingService extends Binder implements IMarketBillingService
{
	public static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int PURCHASED = 0;

	private static int sNextResponse = RESULT_USER_CANCELED;
	private static int sNextState = -1;
	private static int sCounter;
	private static String sLastSku;
	private static String sLastOrderId;
	private static final List<String> sConfirmed = new ArrayList<String>();
	private final Context mContext;

	public MarketBillingService(Context context)
	{
		mContext = context;
		attachInterface(this, DESCRIPTOR);
		sNextResponse = RESULT_USER_CANCELED;
		sNextState = -1;
		sConfirmed.clear();
	}

	/** For a test's own call: the response code of the next purchase and, with RESULT_OK, the order's state. */
	public static void answerNextPurchase(int responseCode, int purchaseState)
	{
		sNextResponse = responseCode;
		sNextState = purchaseState;
	}

	public static List<String> confirmed()
	{
		return new ArrayList<String>(sConfirmed);
	}

	public IBinder asBinder()
	{
		return this;
	}

	public Bundle sendBillingRequest(Bundle request)
	{
		String type = request.getString("BILLING_REQUEST");
		Record.add("Store", type + " " + request.getString("ITEM_ID", ""));
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("REQUEST_PURCHASE".equals(type))
		{
			long requestId = ++sCounter;
			response.putLong("REQUEST_ID", requestId);
			int code = sNextResponse;
			int state = sNextState;
			sNextResponse = RESULT_USER_CANCELED;
			sNextState = -1;
			// The answer comes at once by broadcast and the response has no PURCHASE_INTENT,
			// whereas Google Play's billing returns a pending intent that the app must start
			// first.
			mContext.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", code));
			if (code == RESULT_OK && state >= 0)
			{
				sLastSku = request.getString("ITEM_ID");
				sLastOrderId = "order-" + sCounter;
				notifyLastOrder(state);
			}
		}
		else if ("CONFIRM_NOTIFICATIONS".equals(type))
		{
			for (String id : request.getStringArray("NOTIFY_IDS"))
				sConfirmed.add(id);
		}
		return response;
	}

	/** Sends the last order again, in the given purchase state, under a fresh notification id. */
	public void notifyLastOrder(int purchaseState)
	{
		try
		{
			JSONObject order = new JSONObject().put("notificationId", "notify-" + (++sCounter)).put("orderId", sLastOrderId)
				.put("productId", sLastSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", purchaseState);
			String data = new JSONObject().put("orders", new JSONArray().put(order)).toString();
			mContext.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", data));
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
