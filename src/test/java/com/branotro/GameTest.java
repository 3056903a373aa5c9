/*
 * Checks the game activity end to end. Each test drives it with run calls or lifecycle commands,
 * then asserts on the lines Record captured from native calls, services and views, and on
 * preferences, views and started intents. Start.launch relaunches the game to test what persists
 * between sessions.
 */
package com.branotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevia.aquacity.R;
import com.tapjoy.TapjoyFeaturedAppObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import standin.Record;
import standin.Start;

public class GameTest extends GameTestBase
{
	@Test
	public void launchSetsUpTheGameAndItsServices() throws Exception
	{
		View gl = mGame.findViewById(R.id.helloworld_gl_surfaceview);
		// The GL surface and the text field must share one RelativeLayout parent.
		assertTrue(gl.getParent() instanceof RelativeLayout);
		assertEquals(gl.getParent(), mGame.findViewById(R.id.textField).getParent());
		// Each of these services must log its start line during launch.
		for (String line : new String[] { "Store: CHECK_BILLING_SUPPORTED ", "Push: enablePush", "Flurry: onStartSession(YOUR_ANALYTICS_KEY_FLURRY)",
				"Kontagent: startSession(YOUR_ANALYTICS_KEY_KONTAGENT, production)", "Tapjoy: requestTapjoyConnect(YOUR_TAPJOY_APP_ID, YOUR_TAPJOY_SECRED_KEY)",
				"ChartBoost: showInterstitial", "SponsorPay: register(com.dalmevia.aquacity)" })
			assertRecorded(line);
		assertEquals("1.0", Application.getApplicationVersion());
		// Backdating the first start by 30 hours, or 108,000,000 ms, makes the next launch count
		// as a next-day return, and push must not be enabled a second time.
		mGame.getPreferences(0).edit().putLong("firstStartTime", System.currentTimeMillis() - 30 * 3600 * 1000L).commit();
		Start.launch();
		assertNotRecorded("Push: enablePush");
		assertRecorded("Tapjoy: actionComplete(YOUR_TAPJOY_ACTION_RETURN_NEXT_DAY)");
	}

	@Test
	public void resumeAfterASessionThatNeverPausedLogsTheCrash() throws Exception
	{
		// The crash line embeds the device UUID, so it can be built before anything runs.
		String error = "Flurry: onError(NDK_exception, crash_" + Application.getDeviceUuid() + ")";
		// A PAUSE then RESUME leaves a session running without logging a crash; relaunching while
		// that session never paused again must log it.
		run("PAUSE");
		run("RESUME");
		assertNotRecorded(error);
		Start.launch();
		assertRecorded(error);
	}

	@Test
	public void nativeReadyDeliversQueuedMessages() throws Exception
	{
		// While native code is not ready, messages must wait, then arrive once
		// setNativeReady(true) runs; after that they arrive at once.
		run("setNativeReady(false)");
		run("generatedPushNotifyServiceAPPID(\"apid-1\", true)");
		assertNotRecorded("native: nativeOnGeneratedPushNotifyServiceAPPID(apid-1, true)");
		run("setNativeReady(true)");
		assertRecorded("native: nativeOnGeneratedPushNotifyServiceAPPID(apid-1, true)");
		assertTrue(Application.IsNativeReady());
		Record.clear();
		run("generatedPushNotifyServiceAPPID(\"apid-2\", false)");
		assertRecorded("native: nativeOnGeneratedPushNotifyServiceAPPID(apid-2, false)");
		run("setAppInitialized()");
		assertRecorded("GLView: setAppInitialized");
	}

	@Test
	public void textFieldModeSetsTypeAndLimit() throws Exception
	{
		TextView field = (TextView) mGame.findViewById(R.id.textField);
		// Mode 2 must give an email-address field limited to 10 characters, so 16 typed letters
		// keep 10; mode 9 must fall back to plain text.
		run("setTextFieldMode(2, 10)");
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, field.getInputType());
		field.setText("abcdefghijklmnop");
		assertEquals(10, field.getText().length());
		run("setTextFieldMode(9, 3)");
		assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType());
	}

	@Test
	public void lockScreenMessageAndResume() throws Exception
	{
		// sendMessageLock(false) must send the lock-screen message and send it again on every
		// resume, until sendMessageLock(true) stops it.
		run("sendMessageLock(false)");
		assertRecorded("GLView: onLockScreenOn");
		Record.clear();
		run("PAUSE");
		run("RESUME");
		assertRecorded("GLView: onLockScreenOn");
		run("sendMessageLock(true)");
		Record.clear();
		run("PAUSE");
		run("RESUME");
		assertNotRecorded("GLView: onLockScreenOn");
	}

	@Test
	public void videoViewPlaysAndIsRemoved() throws Exception
	{
		View gl = mGame.findViewById(R.id.helloworld_gl_surfaceview);
		// run returns the created view, and the later $ commands act on that same view, as the
		// path check shows.
		VideoView video = (VideoView) run("createVideoView()");
		run("playVideoView($, \"/sdcard/intro.mp4\")");
		assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
		// Playing hides the GL surface, and removing the video shows it again.
		assertEquals(View.INVISIBLE, gl.getVisibility());
		run("removeVideoView($)");
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, gl.getVisibility());
		assertNotNull(run("createVideoView()"));
		// A second createVideoView must return a new view, not the removed one.
		assertFalse(video == Start.sLast);
		// Playing by name must show a raw resource in a full-screen view, the first child of the
		// content frame.
		run("playVideo(\"intro\")");
		android.widget.VideoView full = (android.widget.VideoView) ((android.view.ViewGroup) mGame.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("android.resource://com.dalmevia.aquacity/intro", shadowOf(full).getVideoURIString());
	}

	@Test
	public void pagesOpenInTheBrowserAndMarket() throws Exception
	{
		run("oldVersionUrl(\"http://example.com/new\")");
		assertEquals(Uri("http://example.com/new"), Start.sLastStarted.getData());
		run("rateGame()");
		assertEquals(Uri("market://details?id=com.dalmevia.aquacity"), Start.sLastStarted.getData());
	}

	private static android.net.Uri Uri(String text)
	{
		return android.net.Uri.parse(text);
	}

	@Test
	public void pushToggles() throws Exception
	{
		run("switchPushNotificationState()");
		assertRecorded("Push: disablePush");
		Record.clear();
		run("switchPushNotificationState()");
		assertRecorded("Push: enablePush");
	}

	@Test
	public void emailAndSms() throws Exception
	{
		run("sendEmail(\"Hi\", \"Play\")");
		assertEquals(Intent.ACTION_CHOOSER, Start.sLastStarted.getAction());
		run("sendSMS(\"Play\")");
		assertEquals("vnd.android-dir/mms-sms", Start.sLastStarted.getType());
		assertEquals("Play", Start.sLastStarted.getStringExtra("sms_body"));
	}

	@Test
	public void deviceInfoStaysAcrossLaunches() throws Exception
	{
		// The UUID must survive a relaunch.
		String uuid = (String) run("getDeviceUuid()");
		assertEquals(Build.DEVICE, run("getDeviceName()"));
		assertEquals(true, run("getHasInstance()"));
		run("showMemoryInfo()");
		Start.launch();
		assertEquals(uuid, run("getDeviceUuid()"));
	}

	@Test
	public void screenshotIsCopiedToTheGallery() throws Exception
	{
		// The source is three bytes, so a copy of length 3 shows that the whole file was copied.
		File source = new File(mGame.getCacheDir(), "shot.png");
		Files.write(source.toPath(), new byte[] { 1, 2, 3 });
		File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM/Pictures");
		// Saving twice must name the second copy with the number 2.
		run("saveImageToGallery(\"" + source + "\")");
		run("saveImageToGallery(\"" + source + "\")");
		assertRecorded("native: nativeOnScreenshotSavedIntoGalery(true, " + pictures + "/AquaCity2.png, )");
		assertEquals(3, new File(pictures, "AquaCity2.png").length());
		assertRecorded("MediaScanner: scan_file " + pictures + "/AquaCity2.png");
		// A missing source must report false with its message.
		run("saveImageToGallery(\"/no/such.png\")");
		assertRecorded("native: nativeOnScreenshotSavedIntoGalery(false, /no/such.png, Source file: /no/such.pngdoesn't exists)");
		// With the folder and its parent removed, saving must report false with the
		// folder-creation message.
		new File(pictures, "AquaCity1.png").delete();
		new File(pictures, "AquaCity2.png").delete();
		pictures.delete();
		pictures.getParentFile().delete();
		run("saveImageToGallery(\"" + source + "\")");
		assertRecorded("native: nativeOnScreenshotSavedIntoGalery(false, " + pictures + ", Unable to create folder: " + pictures + ")");
	}

	@Test
	public void offersAndAds() throws Exception
	{
		// Showing the offer wall must set user id 7 first.
		run("showOfferWall(7)");
		assertRecorded("Tapjoy: setUserID(7)");
		assertRecorded("Tapjoy: showOffers");
		run("tapjoyQuestActionCompleted()");
		assertRecorded("Tapjoy: actionComplete(YOUR_TAPJOY_ACTION_FIRST_3_QUESTS_COMPLETE)");
		run("tapjoyAction3rdLevelReached()");
		assertRecorded("Tapjoy: actionComplete(YOUR_TAPJOY_ACTION_REACHED_LEVEL_3)");
		// A featured-app response must show the full-screen ad.
		mGame.getFeaturedAppResponse(new TapjoyFeaturedAppObject());
		assertRecorded("Tapjoy: showFeaturedAppFullScreenAd");
		run("PAUSE");
		run("RESUME");
		// After a pause and resume, the first showFeaturedApp must load the takeover and a second
		// call must not.
		run("showFeaturedApp()");
		assertRecorded("Muneris: loadTakeover(Featured ad: featured)");
		Record.clear();
		run("showFeaturedApp()");
		assertNotRecorded("Muneris: loadTakeover(Featured ad: featured)");
	}

	@Test
	public void finishApplicationEndsEverything() throws Exception
	{
		// Finishing must end the analytics session and store NDKCrash as false in device_id.xml; a
		// later purchase must not reach the cancel callback.
		run("finishApplication()");
		assertTrue(mGame.isFinishing());
		assertRecorded("Flurry: onEndSession");
		assertEquals("false", mGame.getSharedPreferences("device_id.xml", 0).getString("NDKCrash", null));
		run("purchaseItem(3)");
		assertNotRecorded("native: nativeNotifyPurchaseCanceled()");
	}

	@Test
	public void analyticsEventsReachFlurryAndKontagent() throws Exception
	{
		// One action event must reach both analytics services. Buy_Shell is split at the
		// underscore into st2 and st3, and a Generic event follows.
		run("MyAnalytics.logEventAction(\"Buy_Shell\", 3, 10, 2)");
		assertRecorded("Flurry: logEvent(Action, {level=3, pearls=10, id=Buy_Shell, squids=2})");
		assertRecorded("Kontagent: customEvent(Action, {st2=Buy, st1=Action, st3=Shell, l=3})");
		assertRecorded("Kontagent: customEvent(Generic, {st1=Generic, l=3})");
		// Arguments 2 and 0 must give level 2 and currency Pearls.
		run("MyAnalytics.logEventBuild(\"seaweed_red\", 2, 0)");
		assertRecorded("Flurry: logEvent(Plant, {level=2, currency=Pearls, id=seaweed_red})");
		// Revenue 5 with 1 must be tracked as 5 of the Squids type.
		run("MyAnalytics.logEventRevenue(5, 1)");
		assertRecorded("Kontagent: revenueTracking(5, {st1=Squids, tu=other, v=5})");
	}

	@Test
	public void marketingConfigReadsTheBundleFile() throws Exception
	{
		// The config must return its key and the bundle file's text, which ends with the
		// platform's line separator.
		MyMarketingConfig config = new MyMarketingConfig();
		assertEquals("YOUR_MUNERIS_API_KEY", config.getApiKey());
		assertEquals("{\"environment\":\"production\"}" + System.getProperty("line.separator"), config.getBundleConfiguration());
	}
}
