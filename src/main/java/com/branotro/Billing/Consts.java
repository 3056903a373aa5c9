/*
 * Holds the billing service's bind action and its two broadcast actions, and turns the integer
 * codes from the service into enums, where each constant's number is its place in the declaration.
 */
package com.branotro.Billing;

/**
 * The names and answers of Google Play's in-app billing service.
 */
public class Consts
{
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * An out-of-range code becomes RESULT_ERROR instead of throwing. That includes the -1
		 * default that PaymentService reads when the response_code extra is missing. In range, 2
		 * maps to RESULT_SERVICE_UNAVAILABLE by position.
		 */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = values();
			if (index < 0 || index >= values.length)
				return RESULT_ERROR;
			return values[index];
		}
	}

	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * An unknown state number such as 3 or -1 falls back to CANCELED, so it never reads as
		 * PURCHASED.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = values();
			if (index < 0 || index >= values.length)
				return CANCELED;
			return values[index];
		}
	}
}
