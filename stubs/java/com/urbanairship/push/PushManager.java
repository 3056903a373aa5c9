// Stand-in for Urban Airship's push SDK: keeps the push on/off state and records each change.
package com.urbanairship.push;

import standin.Record;

public class PushManager
{
	private static final PushManager sShared = new PushManager();
	private final PushPreferences mPreferences = new PushPreferences();

	public static PushManager shared()
	{
		return sShared;
	}

	public PushPreferences getPreferences()
	{
		return mPreferences;
	}

	public static void enablePush()
	{
		sShared.mPreferences.mPushEnabled = true;
		Record.add("Push", "enablePush");
	}

	public static void disablePush()
	{
		sShared.mPreferences.mPushEnabled = false;
		Record.add("Push", "disablePush");
	}
}
