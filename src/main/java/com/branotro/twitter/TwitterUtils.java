/*
 * Keeps one access token, which setApplication loads from a private preferences file;
 * setApplication must run before anything else. With no token held, initUser(WebView) gets a
 * request token, loads the authorization page in the given view on the UI thread, and blocks until
 * that view reaches the callback URL or ten minutes pass. It then trades the verifier for an
 * access token, stores it, and posts the text set earlier by setText. post builds a new client for
 * each status and tells native code when posting fails.
 */
package com.branotro.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebViewClient;

import com.branotro.Application;
import com.branotro.WebView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the player in to Twitter (OAuth in the game's web view) and posts statuses.
 */
public class TwitterUtils
{
	private static final String TAG = "Twitter";
	private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String CALLBACK_URL = "aquacity://twitter_callback";
	private static final String PREFS_FILE = "twitter";
	private static final long LOGIN_TIMEOUT_MINUTES = 10;

	private Application mApplication;
	private SharedPreferences mPrefs;
	private AccessToken mAccessToken;
	private String mText;

	public void setApplication(Application application)
	{
		mApplication = application;
		mPrefs = application.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String token = mPrefs.getString("token", null);
		String secret = mPrefs.getString("secret", null);
		// Both parts must be stored. If either is missing, no token is held and initUser will sign
		// in again.
		if (token != null && secret != null)
			mAccessToken = new AccessToken(token, secret);
	}

	public void setText(String text)
	{
		mText = text;
	}

	public AccessToken getAccessToken()
	{
		return mAccessToken;
	}

	public void initUser(String token, String secret)
	{
		// Sets the token in memory only; it is not written to the preferences file.
		mAccessToken = new AccessToken(token, secret);
	}

	public boolean initUser(final WebView webView)
	{
		// When a token is already held, sign-in is skipped, and the text from setText is not
		// posted here.
		if (mAccessToken != null)
			return true;
		if (webView == null)
			return false;
		try
		{
			Twitter twitter = newTwitter();
			final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
			// A one-slot array and a latch let the client on the UI thread hand the verifier back
			// to this waiting thread.
			final String[] verifier = new String[1];
			final CountDownLatch callback = new CountDownLatch(1);
			// The caller must not be on the UI thread, because it blocks below waiting for a page
			// load that the UI thread performs.
			mApplication.runOnUiThread(new Runnable()
			{
				public void run()
				{
					webView.setWebViewClient(new WebViewClient()
					{
						@Override
						public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url)
						{
							// Other URLs load normally in the view; only the callback is
							// intercepted and not loaded.
							if (!url.startsWith(CALLBACK_URL))
								return false;
							verifier[0] = Uri.parse(url).getQueryParameter("oauth_verifier");
							callback.countDown();
							return true;
						}
					});
					webView.loadUrl(requestToken.getAuthorizationURL());
				}
			});
			// Fails on timeout or on a missing verifier, and in that case the web view is not
			// removed.
			if (!callback.await(LOGIN_TIMEOUT_MINUTES, TimeUnit.MINUTES) || verifier[0] == null)
				return false;
			AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier[0]);
			// The token is stored before posting, so it is kept even if the post fails.
			mPrefs.edit().putString("token", accessToken.getToken()).putString("secret", accessToken.getTokenSecret()).commit();
			mAccessToken = accessToken;
			// Posts the pending text; post handles its own TwitterException.
			post(mText);
			mApplication.removeWebView(webView);
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "login failed", e);
			return false;
		}
	}

	public void post(String text)
	{
		try
		{
			Twitter twitter = newTwitter();
			twitter.setOAuthAccessToken(mAccessToken);
			twitter.updateStatus(text);
		}
		catch (TwitterException e)
		{
			Log.e(TAG, "post failed", e);
			// Only failures reach native code, and only while native code is ready.
			if (Application.IsNativeReady())
				Application.nativeTwitterFail();
		}
	}

	private Twitter newTwitter()
	{
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
		return twitter;
	}
}
