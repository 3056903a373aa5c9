package com.branotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import org.junit.Test;

import standin.Record;
import standin.Start;

public class WebViewNetworkReferrerTest extends GameTestBase
{
	@Test
	public void removedWebViewIsForgotten() throws Exception
	{
		WebView first = (WebView) run("createWebView()");
		assertEquals(WebView.E_WebViewType.E_WVT_UNKNOWN, first.GetType());
		assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, first.getLayoutParams().width);
		// The assertions on first show that $ reaches the view that was just created.
		run("loadUrl($, \"http://localhost/help\")");
		assertEquals("http://localhost/help", shadowOf(first).getLastLoadedUrl());
		run("removeWebView($)");
		assertNull(first.getParent());
		// Once the view is removed, BACK goes to the GL view, which records onKeyDown(4),
		// KEYCODE_BACK.
		run("BACK");
		assertRecorded("GLView: onKeyDown(4)");
		WebView second = (WebView) run("createWebView()");
		assertNotNull(second.getParent());
		assertTrue(first != second);
		Record.clear();
		// While a view is shown, BACK removes it and nothing reaches the GL view, so the cleared
		// log stays empty.
		run("BACK");
		assertNull(second.getParent());
		assertEquals(0, Record.lines().size());
		WebView third = (WebView) run("createWebView()");
		// Each createWebView() makes a new view, even while another one is shown.
		assertTrue(third != run("createWebView()"));
	}

	@Test
	public void secondConnectedMobileNetworkCounts() throws Exception
	{
		assertEquals(true, run("isConnectedToWifi()"));
		assertEquals(false, run("isConnectedToMobile()"));
		ConnectivityManager manager = mGame.getSystemService(ConnectivityManager.class);
		// Wi-Fi is turned off, and a connected MOBILE network is put under the TYPE_MOBILE_DUN
		// slot. The mobile, general and GSM checks must therefore find a mobile network that is
		// not registered under TYPE_MOBILE.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, Start.network(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE_DUN, Start.network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		assertEquals(true, run("isConnectedToMobile()"));
		assertEquals(true, run("isConnected()"));
		assertEquals(true, run("isConnectedToGSM()"));
	}

	@Test
	public void installReferrerIsSentOnceAtTheNextResume() throws Exception
	{
		// Music is set off first so that the last assertion shows the referrer flow leaves other
		// default preferences alone.
		PreferenceManager.getDefaultSharedPreferences(mGame).edit().putBoolean("music", false).commit();
		// The referrer is sent only at the next resume. Kontagent gets the source as st2 and the
		// campaign as st3 with st1=Installs, and Flurry gets all three utm pairs.
		run("REFERRER utm_source=news&utm_medium=email&utm_campaign=spring");
		run("PAUSE");
		run("RESUME");
		assertRecorded("Kontagent: customEvent(Installs, {st2=news, st1=Installs, st3=spring, l=0})");
		assertRecorded("Flurry: logEvent(Installs, {utm_campaign=spring, utm_medium=email, utm_source=news})");
		// Later resumes, even after a second referrer arrives, send no further Installs event.
		Record.clear();
		run("PAUSE");
		run("RESUME");
		run("REFERRER utm_medium=email");
		run("PAUSE");
		run("RESUME");
		assertEquals(null, recordedStartingWith("Kontagent: customEvent(Installs"));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(mGame).getBoolean("music", true));
	}
}
