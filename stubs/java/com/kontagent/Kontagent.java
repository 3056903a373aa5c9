// Stand-in for Kontagent's analytics SDK: records and prints what it is sent.
package com.kontagent;

import android.content.Context;

import java.util.Map;

import standin.Record;

/**
 * Each method only records its call here; the real SDK sends sessions and events to the analytics
 * service.
 */
public class Kontagent
{
	public static void startSession(String apiKey, Context context, String mode)
	{
		Record.add("Kontagent", "startSession(" + apiKey + ", " + mode + ")");
	}

	public static void sendDeviceInformation(Map<String, String> info)
	{
		Record.add("Kontagent", "sendDeviceInformation(" + info + ")");
	}

	public static void heartbeat()
	{
		Record.add("Kontagent", "heartbeat");
	}

	public static void applicationAdded()
	{
		Record.add("Kontagent", "applicationAdded");
	}

	public static void stopSession()
	{
		Record.add("Kontagent", "stopSession");
	}

	public static void pauseSession()
	{
		Record.add("Kontagent", "pauseSession");
	}

	public static void resumeSession()
	{
		Record.add("Kontagent", "resumeSession");
	}

	public static void customEvent(String event, Map<String, String> parameters)
	{
		Record.add("Kontagent", "customEvent(" + event + ", " + parameters + ")");
	}

	public static void revenueTracking(int value, Map<String, String> parameters)
	{
		Record.add("Kontagent", "revenueTracking(" + value + ", " + parameters + ")");
	}
}
