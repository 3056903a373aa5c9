/*
 * Parses the referrer extra that arrives with the broadcast and copies the three analytics keys it
 * contains into the default shared preferences.
 */
package com.branotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Keeps the utm_* values of the install referrer where MyAnalytics reads them on the next resume.
 */
public class InstallReferrerReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String referrer = intent.getStringExtra("referrer");
		if (referrer == null)
			return;
		// The referrer is a bare query such as k1=a&k2=b. The leading "?" makes it parse as a URI
		// query, so getQueryParameter can split and decode it.
		Uri uri = Uri.parse("?" + referrer);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		String[] keys = { MyAnalytics.ANALYTICS_UTM_SOURCE, MyAnalytics.ANALYTICS_UTM_MEDIUM, MyAnalytics.ANALYTICS_UTM_CAMPAIGN };
		for (String key : keys)
		{
			String value = uri.getQueryParameter(key);
			// Only keys present in the referrer are written, so a key the referrer lacks keeps any
			// value stored earlier.
			if (value != null)
				editor.putString(key, value);
		}
		editor.commit();
	}
}
