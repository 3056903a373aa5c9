/*
 * Drives the game's Facebook calls through run and checks the native-side lines in Record, the
 * stored token, and the posts StandInServer keeps for each user id. Every test starts signed out
 * with the page liked.
 */
package com.branotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.branotro.facebook.FriendsList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.Record;
import standin.StandInServer;
import standin.Start;

public class FacebookTest extends GameTestBase
{
	@Before
	public void signedOut()
	{
		// Clearing the token before each test sends every login through authorization, so results
		// do not depend on test order.
		Application.facebook.setAccessToken(null);
		StandInServer.setLiked(true);
	}

	@Test
	public void loginReportsTheUserAndTheTokenIsRestoredAtLaunch() throws Exception
	{
		run("loginWithFacebook()");
		// A successful login must report id, email, gender and name to native code.
		assertRecorded("native: nativeLoginWithFacebookSuccess(1001, ana@example.com, female, Ana Reef)");
		String token = Application.facebook.getAccessToken();
		Application.facebook.setAccessToken(null);
		// After the in-memory token is cleared, a relaunch must restore the same token from
		// preferences.
		Start.launch();
		assertEquals(token, Application.facebook.getAccessToken());
	}

	@Test
	public void loginFailuresAreReported() throws Exception
	{
		// With the server stopped, login must report failure. The finally block restarts the
		// server even if run throws.
		StandInServer.stop();
		try
		{
			run("loginWithFacebook()");
		}
		finally
		{
			StandInServer.start();
		}
		assertRecorded("native: nativeLoginWithFacebookFail()");
		Record.clear();
		// A token planted directly in preferences must not produce a login either.
		mGame.getPreferences(0).edit().putString("access_token", "fb-token-revoked").commit();
		run("loginWithFacebook()");
		assertRecorded("native: nativeLoginWithFacebookFail()");
	}

	@Test
	public void connectReportsTheUserId() throws Exception
	{
		run("connectToFacebook()");
		assertRecorded("native: nativeConnectToFacebookResponse(1001, true)");
	}

	@Test
	public void searchFriendsOfKnownAndUnknownUsers() throws Exception
	{
		run("connectToFacebook()");
		run("searchFBFriends(\"1001\")");
		// Checks that the JSON argument of the recorded line, taken between the first "(" and the
		// last comma, holds two friends.
		String found = recordedStartingWith("native: nativeFindFBFriendsResponse(");
		assertTrue(found, found.endsWith(", true)"));
		assertEquals(2, new JSONObject(found.substring(found.indexOf('(') + 1, found.lastIndexOf(','))).getJSONArray("data").length());
		// An unknown user id must produce empty text and false.
		run("searchFBFriends(\"999\")");
		assertRecorded("native: nativeFindFBFriendsResponse(, false)");
	}

	@Test
	public void postAuthorizesThenPostsToTheFeed() throws Exception
	{
		run("postOnFacebook(\"Come and play\", \"My city\", \"AquaCity\")");
		// Reads the newest post in user 1001's feed.
		JSONObject post = new JSONObject(StandInServer.feed("1001").get(StandInServer.feed("1001").size() - 1));
		assertEquals("Come and play", post.getString("description"));
		assertEquals("My city", post.getString("caption"));
	}

	@Test
	public void likeIsCheckedWhenThePageIsClosed() throws Exception
	{
		run("facebookLike()");
		// facebookLike must open a web view tagged E_WVT_FACEBOOK. BACK must detach it, and
		// closing it triggers the like check.
		WebView page = Start.webView(mGame.getWindow().getDecorView());
		assertEquals(WebView.E_WebViewType.E_WVT_FACEBOOK, page.GetType());
		run("BACK");
		assertNull(page.getParent());
		assertRecorded("native: nativeUserLikesOurFBPage()");
		assertRecorded("Tapjoy: actionComplete(YOUR_TAPJOY_FACEBOOK_LIKE_ACTION_ID)");
		// Once the page is no longer liked, the check must report nothing to native code; without
		// a session it must report an invalid session.
		StandInServer.setLiked(false);
		Record.clear();
		run("checkIfUserLikeOurPageMessage()");
		assertNull(recordedStartingWith("native: "));
		Application.facebook.setAccessToken(null);
		run("checkIfUserLikeOurPageMessage()");
		assertRecorded("native: nativeInvalidFBSession()");
	}

	@Test
	public void inviteListsFriendsAndPostsToThePickedOne() throws Exception
	{
		// Counts the friend's feed first, so exactly one new post can be checked at index before.
		int before = StandInServer.feed("1003").size();
		run("inviteFriendsOnFacebook(\"Join my city\", \"Invite\", \"AquaCity\")");
		// inviteFriendsOnFacebook must start FriendsList, and LAUNCH then brings it up.
		assertEquals(FriendsList.class.getName(), Start.sLastStarted.getComponent().getClassName());
		run("LAUNCH");
		Activity friends = (Activity) Start.sTop.get();
		assertEquals(2, ((ListView) friends.findViewById(com.dalmevia.aquacity.R.id.friends_list)).getAdapter().getCount());
		// Row 1, the second friend, must be user 1003.
		run("PICK friends_list 1");
		assertEquals(before + 1, StandInServer.feed("1003").size());
		assertEquals("Join my city", new JSONObject(StandInServer.feed("1003").get(before)).getString("description"));
		assertEquals("Invitation sent", ShadowToast.getTextOfLatestToast());
		run("CLICK exit_button");
		// The exit button must finish the activity.
		assertTrue(friends.isFinishing());
	}

	@Test
	public void logoutClearsTheStoredToken() throws Exception
	{
		run("loginWithFacebook()");
		assertNotNull(mGame.getPreferences(0).getString("access_token", null));
		// logout must remove the stored token, after which the like check reports an invalid
		// session.
		run("logout()");
		assertNull(mGame.getPreferences(0).getString("access_token", null));
		run("checkIfUserLikeOurPageMessage()");
		assertRecorded("native: nativeInvalidFBSession()");
	}
}
