// Stand-in for Tapjoy's SDK: records each call; shows no offers or ads.
package com.tapjoy;

import android.content.Context;

import standin.Record;

public class TapjoyConnect
{
	private static TapjoyConnect sInstance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey)
	{
		sInstance = new TapjoyConnect();
		Record.add("Tapjoy", "requestTapjoyConnect(" + appId + ", " + secretKey + ")");
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void actionComplete(String actionId)
	{
		Record.add("Tapjoy", "actionComplete(" + actionId + ")");
	}

	public void setUserID(String userId)
	{
		Record.add("Tapjoy", "setUserID(" + userId + ")");
	}

	/**
	 * Only records the call here; the real SDK opens the offer wall.
	 */
	public void showOffers()
	{
		Record.add("Tapjoy", "showOffers");
	}

	public void showFeaturedAppFullScreenAd()
	{
		Record.add("Tapjoy", "showFeaturedAppFullScreenAd");
	}
}
