/*
 * Handles the message objects the game posts. A connect restores a saved token, or runs the
 * authorize dialog if that session is not valid, then reads the user's id on a worker thread. A
 * friends search fetches the list on a worker thread and posts the result back as a new message,
 * which is then handed to native code. Results reach native code only while Application reports it
 * ready; otherwise they are dropped. The token and its expiry live in the preferences passed in,
 * under access_token and access_expires.
 */
package com.branotro.facebook;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.branotro.Application;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

/**
 * The Facebook messages that the game posts to the application's handler, and their handling.
 */
public class FacebookMsgInterface
{
	private static final String TAG = "Facebook";
	public static final String[] FB_PERMISSIONS = { "email", "user_likes", "publish_stream" };

	public interface I_Message
	{
	}

	public static class LoginWithFacebookMessage implements I_Message
	{
	}

	public static class ConnectToFacebookMessage implements I_Message
	{
	}

	public static class SearchFBFriendsMessage implements I_Message
	{
		public String m_UserID;

		public SearchFBFriendsMessage(String userID)
		{
			m_UserID = userID;
		}
	}

	public static class FriendsInfoCollectedMessage implements I_Message
	{
		public String m_Json;
		public boolean m_Success;

		public FriendsInfoCollectedMessage(String json, boolean success)
		{
			m_Json = json;
			m_Success = success;
		}
	}

	public static void HandleMessage(I_Message message, final Facebook facebook, final SharedPreferences prefs)
	{
		if (message instanceof ConnectToFacebookMessage)
		{
			// With nothing stored the token is null, so the session is not valid and the code
			// falls through to authorize.
			facebook.setAccessToken(prefs.getString("access_token", null));
			facebook.setAccessExpires(prefs.getLong("access_expires", 0));
			if (facebook.isSessionValid())
			{
				readUser(facebook);
				return;
			}
			facebook.authorize(Application.getInstance(), FB_PERMISSIONS, new Facebook.DialogListener()
			{
				public void onComplete(Bundle values)
				{
					// The token is saved before the user is read, so a later connect skips the
					// dialog even if that read fails.
					prefs.edit().putString("access_token", facebook.getAccessToken()).putLong("access_expires", facebook.getAccessExpires()).commit();
					readUser(facebook);
				}

				public void onFacebookError(FacebookError error)
				{
					// All three failure paths report an empty id with false.
					connectResponse("", false);
				}

				public void onError(DialogError e)
				{
					connectResponse("", false);
				}

				public void onCancel()
				{
					connectResponse("", false);
				}
			});
		}
		else if (message instanceof SearchFBFriendsMessage)
		{
			final String userID = ((SearchFBFriendsMessage) message).m_UserID;
			// facebook.request blocks on the network, so it runs on a new thread. Its outcome
			// comes back as a FriendsInfoCollectedMessage instead of going to native code from
			// this thread.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						// The raw response text is passed on unparsed.
						Application.getInstance().PostMessage(new FriendsInfoCollectedMessage(facebook.request(userID + "/friends"), true));
					}
					catch (Exception e)
					{
						Log.e(TAG, "friends of " + userID + ": " + e.getMessage());
						// Any exception gives native code an empty string and false.
						Application.getInstance().PostMessage(new FriendsInfoCollectedMessage("", false));
					}
				}
			}).start();
		}
		else if (message instanceof FriendsInfoCollectedMessage)
		{
			FriendsInfoCollectedMessage info = (FriendsInfoCollectedMessage) message;
			if (Application.IsNativeReady())
				Application.nativeFindFBFriendsResponse(info.m_Json, info.m_Success);
		}
	}

	private static void readUser(final Facebook facebook)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					// Takes the id from the "me" response. A missing id or malformed JSON lands in
					// the catch.
					connectResponse(new JSONObject(facebook.request("me")).getString("id"), true);
				}
				catch (Exception e)
				{
					Log.e(TAG, "me: " + e.getMessage());
					connectResponse("", false);
				}
			}
		}).start();
	}

	private static void connectResponse(String id, boolean success)
	{
		// Dropped, not queued, when native code is not ready.
		if (Application.IsNativeReady())
			Application.nativeConnectToFacebookResponse(id, success);
	}
}
