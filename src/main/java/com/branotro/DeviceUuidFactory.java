/*
 * Reads the device id from a private preferences file. If none is stored, it makes a random UUID
 * and commits it, so later instances and later launches return the same string.
 */
package com.branotro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Gives the device one UUID, made on the first launch and kept in the device_id.xml preferences.
 */
public class DeviceUuidFactory
{
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";
	private final String mUuid;

	public DeviceUuidFactory(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the new id is stored before the constructor returns.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		mUuid = id;
	}

	public String getDeviceUuid()
	{
		return mUuid;
	}
}
