// Stand-in for Facebook's old Android SDK (a sign-in service, not rebuilt): it keeps the token, plays the
// login dialog by taking a token from the local Graph API stand-in, and sends requests and feed dialogs to it.
// The stand-in's address comes from the system property facebook.graph.url.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Facebook
{
	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public void authorize(Activity activity, final String[] permissions, final DialogListener listener)
	{
		final Bundle params = new Bundle();
		params.putString("client_id", mAppId);
		params.putString("scope", String.join(",", permissions));
		inBackground(listener, new Call()
		{
			public Bundle run() throws Exception
			{
				JSONObject token = new JSONObject(send("POST", "oauth/access_token", params));
				mAccessToken = token.getString("access_token");
				mAccessExpires = System.currentTimeMillis() + token.getLong("expires_in") * 1000;
				Bundle values = new Bundle();
				values.putString("access_token", mAccessToken);
				return values;
			}
		});
	}

	/**
	 * Empty in this stub; the real SDK uses this to finish a single sign-on login from the
	 * activity result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public String request(String graphPath) throws IOException
	{
		return send("GET", graphPath, new Bundle());
	}

	public void dialog(Context context, String action, final Bundle parameters, final DialogListener listener)
	{
		// The real SDK opens a web dialog here; this stub posts the parameters straight to the
		// "to" id (or me) plus the action and answers with the returned id as post_id.
		final String path = (parameters.containsKey("to") ? parameters.getString("to") : "me") + "/" + action;
		inBackground(listener, new Call()
		{
			public Bundle run() throws Exception
			{
				Bundle values = new Bundle();
				values.putString("post_id", new JSONObject(send("POST", path, parameters)).getString("id"));
				return values;
			}
		});
	}

	private interface Call
	{
		Bundle run() throws Exception;
	}

	// Runs a dialog's work off the UI thread and answers its listener on the UI thread, as the dialog does.
	private void inBackground(final DialogListener listener, final Call call)
	{
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					final Bundle values = call.run();
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onComplete(values);
						}
					});
				}
				catch (final Exception e)
				{
					handler.post(new Runnable()
					{
						public void run()
						{
							listener.onError(new DialogError(String.valueOf(e.getMessage())));
						}
					});
				}
			}
		}).start();
	}

	private String send(String method, String path, Bundle params) throws IOException
	{
		StringBuilder query = new StringBuilder();
		if (mAccessToken != null)
			params.putString("access_token", mAccessToken);
		for (String key : params.keySet())
		{
			Object value = params.get(key);
			query.append(query.length() == 0 ? "" : "&").append(key).append('=').append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
		}
		String base = System.getProperty("facebook.graph.url");
		URL url = new URL(base + path + (method.equals("GET") ? "?" + query : ""));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod(method);
		if (method.equals("POST"))
		{
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(query.toString().getBytes("UTF-8"));
			out.close();
		}
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("Graph API answered " + connection.getResponseCode() + " for " + path);
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			body.write(buffer, 0, n);
		in.close();
		return body.toString("UTF-8");
	}
}
