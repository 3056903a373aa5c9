// Stand-in for Facebook's old Android SDK: the asynchronous runner (only built by the app).
package com.facebook.android;

public class AsyncFacebookRunner
{
	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}
}
