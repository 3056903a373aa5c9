// Stand-in for Flurry's analytics SDK: records and prints what it is sent.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

import standin.Record;

public class FlurryAgent
{
	public static void onStartSession(Context context, String apiKey)
	{
		Record.add("Flurry", "onStartSession(" + apiKey + ")");
	}

	public static void setUserId(String userId)
	{
		Record.add("Flurry", "setUserId(" + userId + ")");
	}

	public static void onEndSession(Context context)
	{
		Record.add("Flurry", "onEndSession");
	}

	public static void logEvent(String event, Map<String, String> parameters)
	{
		Record.add("Flurry", "logEvent(" + event + ", " + parameters + ")");
	}

	public static void onError(String errorId, String message, String errorClass)
	{
		// errorClass is left out of the record.
		Record.add("Flurry", "onError(" + errorId + ", " + message + ")");
	}
}
