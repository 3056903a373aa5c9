/*
 * Adds a fixed E_WebViewType tag, set at construction, to the platform WebView, turns on
 * JavaScript, and installs a plain WebViewClient so that pages it follows load in this view.
 */
package com.branotro;

import android.content.Context;
import android.webkit.WebViewClient;

/**
 * The game's web view: it knows what it was opened for, and the pages it follows open inside it.
 */
public class WebView extends android.webkit.WebView
{
	public enum E_WebViewType
	{
		E_WVT_UNKNOWN,
		E_WVT_FACEBOOK,
		E_WVT_TWITTER
	}

	private E_WebViewType mType;

	public WebView(Context context, E_WebViewType type)
	{
		super(context);
		mType = type;
		getSettings().setJavaScriptEnabled(true);
		// TwitterUtils replaces this client later so it can catch its callback URL.
		setWebViewClient(new WebViewClient());
	}

	public E_WebViewType GetType()
	{
		return mType;
	}
}
