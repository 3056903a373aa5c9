/*
 * Checks posting to Twitter from game commands against StandInServer: with the login the game
 * passes, through the web-view login when it passes NONE, and the failure report when the server
 * is down.
 */
package com.branotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import standin.StandInServer;
import standin.Start;

public class TwitterTest extends GameTestBase
{
	@Test
	public void postsWithTheGamesLogin() throws Exception
	{
		run("postOnTwitter(\"hello\", \"tok-1\", \"sec-1\")");
		assertTrue(StandInServer.statuses("tok-1").contains("hello"));
	}

	@Test
	public void logsInThroughTheWebViewThenPostsWithTheSavedLogin() throws Exception
	{
		// NONE opens a Twitter web view. After TWITTER_LOGIN, the token saved in the "twitter"
		// preferences posts the waiting status and the view is removed, so a later NONE post uses
		// the saved login and opens no view.
		run("postOnTwitter(\"second\", \"NONE\", \"NONE\")");
		WebView view = Start.webView(mGame.getWindow().getDecorView());
		assertEquals(WebView.E_WebViewType.E_WVT_TWITTER, view.GetType());
		run("TWITTER_LOGIN");
		String token = mGame.getSharedPreferences("twitter", 0).getString("token", null);
		assertEquals(Arrays.asList("second"), StandInServer.statuses(token));
		assertNull(view.getParent());
		run("postOnTwitter(\"third\", \"NONE\", \"NONE\")");
		assertEquals(Arrays.asList("second", "third"), StandInServer.statuses(token));
		assertNull(Start.webView(mGame.getWindow().getDecorView()));
	}

	@Test
	public void failureReachesTheGame() throws Exception
	{
		// The server is restarted in finally so that later tests find it running even if run
		// throws.
		StandInServer.stop();
		try
		{
			run("postOnTwitter(\"x\", \"tok-2\", \"sec-2\")");
		}
		finally
		{
			StandInServer.start();
		}
		assertRecorded("native: nativeTwitterFail()");
	}
}
