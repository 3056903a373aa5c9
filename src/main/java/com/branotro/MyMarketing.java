/*
 * Starts advertising and offer SDKs for an activity. The constructor stores the manifest meta-data
 * bundle, preferences and user id in static fields, which onCreate then reads. onCreate connects
 * Tapjoy and reports a return-day action, configures ChartBoost and shows an interstitial, then
 * registers with SponsorPay. The class also serves as a Muneris ad and offers listener; of those
 * callbacks, only the takeover query and the banner-loaded log do anything.
 */
package com.branotro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.tapjoy.TapjoyConnect;

import java.util.Calendar;
import java.util.List;

import muneris.android.core.exception.MunerisException;
import muneris.android.core.messages.Message;
import muneris.android.core.plugin.Listeners.AdListener;
import muneris.android.core.plugin.Listeners.OffersListener;

public class  MyMarketing implements AdListener, OffersListener {
	private static final String TAG = "Marketing";
	private static final boolean DEBUG=true;
	public static final boolean MUNERIS = false;
	private static final boolean INMOBI = false;
	/**
	 * Compile-time switches: only the Tapjoy, SponsorPay and ChartBoost blocks in onCreate run.
	 */
	private static final boolean TAPJOY = true;
	private static final boolean SPONSOR_PAY = true;
	private static final boolean CHART_BOOST = true;
	private static final boolean JUMP_TAP = false;
	private static final boolean BURSTLY = false;
	
	private static Bundle   mManifestBundle;
	private static String mUuid;
	private static SharedPreferences mPrefs;

	private static boolean mChartBoostAlreadyShown;

	// Marketing
	public static final String INTERSTITIAL_ZONE       = "Featured ad: featured";
	
	/**
	 * The fields are static, so onCreate reads the bundle, preferences and uuid from the most
	 * recently built instance.
	 */
	public MyMarketing(Bundle manifestBundle, SharedPreferences prefs, String uuid)
	{
		mUuid = uuid;
		mPrefs = prefs;
		mManifestBundle = manifestBundle;
	}
	
	
    public void onFacebookLike(){
    if (TAPJOY) {
    	 TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_FACEBOOK_LIKE_ACTION_ID");
	}	
	}	
	
    @Override
    public boolean shouldShowTakeover() {
		return true;
	}

	@Override
	public void didFinishedLoadingTakeover() {
	}

	@Override
	public void didFailedToLoadTakeover() {
	}

	@Override
	public void onDismissTakeover() {
	}
    
	public void onCreate(Activity activity) {
		if (TAPJOY) {
			String app_id = mManifestBundle.getString("TAPJOY_APP_ID");
			String key = mManifestBundle.getString("TAPJOY_SECRED_KEY");	
			
			TapjoyConnect.requestTapjoyConnect(activity, app_id, key);
			
			Calendar calendar = Calendar.getInstance();
			long currTime =  calendar.getTimeInMillis(); 
			// -1 means no first start is stored yet; the first run records the current time and
			// reports no return action.
			long startTime = mPrefs.getLong("firstStartTime", -1);
			if (startTime==-1)
			{
				SharedPreferences.Editor editor = mPrefs.edit();	
				editor.putLong("firstStartTime", currTime);
				editor.commit();
			}
			else
			{
				// currDay is used only for the log, e.g. 36 hours after first start it is 1.5 and
				// logs 1.
				float currDay = (float)(currTime-startTime)/(float)(1000.0*60*60*24);
				if (DEBUG) Log.i("TAPJOY",""+(int)currDay+" day in Month.");
				// 86,400,000 fits in an int, so the product cannot overflow before it widens to
				// long. The windows below are half-open day ranges from the first start: [1,2)
				// days reports next-day, [2,3) the 3-day action, [3,4) the 4-day action. Before
				// one day or from four days on, nothing is reported; 30 hours after first start
				// gives next-day.
				long millisPerDay = 1000*60*60*24;
				// Report the return-day action matching the days since first start
				if (currTime>= startTime+millisPerDay && currTime<2*millisPerDay+startTime)
					TapjoyConnect.getTapjoyConnectInstance().actionComplete(mManifestBundle.getString("TAPJOY_ACTION_RETURN_NEXT_DAY"));
				else if (currTime>= startTime+2*millisPerDay && currTime<3*millisPerDay+startTime)
					TapjoyConnect.getTapjoyConnectInstance().actionComplete(mManifestBundle.getString("TAPJOY_ACTION_RETURN_3_DAY"));
				else if (currTime>= startTime+3*millisPerDay && currTime<4*millisPerDay+startTime)
					TapjoyConnect.getTapjoyConnectInstance().actionComplete(mManifestBundle.getString("TAPJOY_ACTION_RETURN_4_DAY"));
			}
		}
		if (CHART_BOOST)
		{
			Log.i("CHART_BOOST","CHART_BOOST START");
			String app_id = mManifestBundle.getString("CHART_BOOST_APP_ID");
			String chart_boost_signature = mManifestBundle.getString("CHART_BOOST_APP_SIGNNATURE");			
			ChartBoost chartboost =ChartBoost.getSharedChartBoost(activity);
			// App id and signature come from the bundle and are set before install, and an
			// interstitial is requested on every onCreate.
			chartboost.setAppId(app_id);
			chartboost.setAppSignature(chart_boost_signature);
			chartboost.install();
			chartboost.showInterstitial();
			Log.i("CHART_BOOST","CHART_BOOST END");		
		}
		if (SPONSOR_PAY)
		{
			SponsorPayAdvertiser.register(activity);
		}
	}
    
    public void onStart(Activity activity) {
    }

	public void onRestart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}
	
	protected void onPause(Activity activity) {
	}

	protected void onResume(Activity activity) {
	}

	protected void onDestroy(Activity activity) {
	}
	protected void onActivityResult(Activity activity, int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onBannerClosed(View view) {
	}

	@Override
	public void onBannerFailed(String error) {
	}

	@Override
	public void onBannerLoaded(View bannerView) {
		Log.i(TAG, "onBannerLoaded");
	}

	@Override
	public void onMessagesFailed(MunerisException exception) {
	}

	@Override
	public void onMessagesReceived(List<Message> messages) {
	}
}
