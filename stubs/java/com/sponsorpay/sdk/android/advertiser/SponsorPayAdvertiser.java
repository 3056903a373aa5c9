// Stand-in for SponsorPay's advertiser SDK: records the registration.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

import standin.Record;

public class SponsorPayAdvertiser
{
	public static void register(Context context)
	{
		Record.add("SponsorPay", "register(" + context.getPackageName() + ")");
	}
}
