// Stand-in for Urban Airship's push SDK: the push preferences.
package com.urbanairship.push;

public class PushPreferences
{
	boolean mPushEnabled;

	public boolean isPushEnabled()
	{
		return mPushEnabled;
	}
}
