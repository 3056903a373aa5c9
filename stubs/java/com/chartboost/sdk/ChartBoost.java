// Stand-in for ChartBoost's SDK: records each call; shows no ad.
package com.chartboost.sdk;

import android.content.Context;

import standin.Record;

public class ChartBoost
{
	private static ChartBoost sShared = new ChartBoost();

	public static ChartBoost getSharedChartBoost(Context context)
	{
		return sShared;
	}

	public void setAppId(String appId)
	{
		Record.add("ChartBoost", "setAppId(" + appId + ")");
	}

	public void setAppSignature(String signature)
	{
		Record.add("ChartBoost", "setAppSignature(" + signature + ")");
	}

	public void install()
	{
		Record.add("ChartBoost", "install");
	}

	/**
	 * Only records the call here; the real SDK shows an interstitial ad.
	 */
	public void showInterstitial()
	{
		Record.add("ChartBoost", "showInterstitial");
	}
}
