/*
 * Forwards game events to analytics libraries. Most public log methods fill a shared property map
 * and pass it to logEvent, which writes it to logcat and Flurry. They then clear the map, refill
 * it with Kontagent's short keys (l, st1, st2, st3) and send a Kontagent custom or revenue event.
 * All state is static and is set by the constructor, so an instance must exist before any static
 * log call. The instance methods open, pause, resume and end the library sessions, and onResume
 * also sends a stored install referrer once.
 */
package com.branotro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.kontagent.Kontagent;
import com.mixpanel.android.mpmetrics.MPMetrics;

import java.util.HashMap;

public class MyAnalytics {
	 /**
	  * Preference and parameter keys for install referrer values: logEventFromSharedPreferences
	  * reads all three, and logEventInstall looks up source and campaign.
	  */
	 public static final String ANALYTICS_UTM_SOURCE  = "utm_source";
	 public static final String ANALYTICS_UTM_CAMPAIGN= "utm_campaign";	 
	 public static final String ANALYTICS_UTM_MEDIUM  = "utm_medium";	 
	 public static final String ANALYTICS_UNKNOWN     = "unknown";	
	 private static GoogleAnalyticsTracker tracker;
	 private static final String TAG = "Analytics";
	 private static Context mContext;
	 private static Bundle mManifestBundle;
	 private static final boolean DEBUG=true;
	 /**
	  * Compile-time switches: only the Flurry and Kontagent branches run. Kontagent starts in
	  * production mode because its debug flag is false.
	  */
	 private static final boolean FLURRY_ANALYTICS  = true;
	 private static final boolean KONTAGENT_ANALYTICS  = true;
	 private static final boolean KONTAGENT_ANALYTICS_DEBUG  = false;
	 private static final boolean MIXPANEL_ANALYTICS= false;
	 private static final boolean MUNERIS_ANALYTICS = false;
	 private static final boolean GOOGLE_ANALYTICS  = false;
	 
	 private static String mUuid;
	 private static MPMetrics mMPMetrics;
	 
	 /**
	  * Scratch map shared by every static log method. Each method fills it, sends it and clears
	  * it, so it is empty between calls and two calls must not interleave.
	  */
	 private static HashMap<String,String> mMPProperties;
	 private static String mAppVersion;
	 
	 /**
	  * Every argument lands in a static field, so a later instance replaces the values the static
	  * methods read. The scratch map is created here, and the log methods need it to be non-null.
	  */
	 public MyAnalytics(Context context, Bundle manifestBundle, String uuid, String appVersion)
	 {
		 mUuid = uuid;
		 mContext = context;
		 mAppVersion = appVersion;
		 mManifestBundle = manifestBundle;
		 mMPProperties = new HashMap<String, String>();
	 }	 
	 
	 public void onStart(){
		 // Set up flurry
		 if (FLURRY_ANALYTICS)
		 {
			 // The Flurry key comes from the manifest meta-data bundle, and the user id is set to
			 // the uuid once the session is open.
			 String analytics_key = mManifestBundle.getString("ANALYTICS_KEY_FLURRY");
			 FlurryAgent.onStartSession(mContext, analytics_key);
			 FlurryAgent.setUserId(mUuid);
		 }
		 
		 if (KONTAGENT_ANALYTICS)
		 {
			 String analytics_key = mManifestBundle.getString("ANALYTICS_KEY_KONTAGENT");
			 // With the debug flag false this always yields "production".
			 String mode = (KONTAGENT_ANALYTICS_DEBUG)?"test":"production";
			 
			 Kontagent.startSession(analytics_key, mContext, mode);
			 // Send device and API info
			 HashMap<String, String> dsInfo = new HashMap<String, String>();
			 // Only the major version carries the app version string; minor and revision are
			 // always sent as "0".
			 dsInfo.put("v_maj", mAppVersion);
			 dsInfo.put("v_min", "0");
			 dsInfo.put("v_rev", "0");
			 Kontagent.sendDeviceInformation(dsInfo);
			 
			 // Each onStart sends a heartbeat and an application-added call after the session
			 // start and the device info.
			 Kontagent.heartbeat();
			 Kontagent.applicationAdded();
		 }
	 }

	/**
	 * Ends the Flurry and Kontagent sessions opened in onStart.
	 */
	public void onStop() {
		if (FLURRY_ANALYTICS)
			FlurryAgent.onEndSession(mContext);
		if (KONTAGENT_ANALYTICS) 
			Kontagent.stopSession();
	 }

	protected void onPause() {
		if (KONTAGENT_ANALYTICS)
			Kontagent.pauseSession();
	}

	/**
	 * Kontagent resumes first, then any referrer stored since the last resume is sent as an
	 * install event.
	 */
	protected void onResume() {
		if (KONTAGENT_ANALYTICS)
			Kontagent.resumeSession();
		logEventFromSharedPreferences();
	}

	protected void onDestroy() {
	}
		 
	 
	 /**
	  * Builds the log line from the tag followed by the map's toString, e.g. Expand{level=3, ...},
	  * and hands the same tag and map to Flurry as the event name and parameters.
	  */
	 private static void logEvent(String sTag, String key, HashMap<String, String> properties)
	 {
		 String sublog = sTag+properties.toString()+"\n";
	
		 Log.i("Analytics", sublog);	
		 if (FLURRY_ANALYTICS)
		 {
			 FlurryAgent.logEvent(sTag, properties);
		 }
	 }
	 
	
	 
	 public static void logEventAction(String id, int level, int pearls, int squids) {
		 mMPProperties.put("level", Integer.toString(level));
		 mMPProperties.put("pearls", Integer.toString(pearls));
		 mMPProperties.put("squids", Integer.toString(squids));		 
		 mMPProperties.put("id", id);
		 logEvent("Action", id, mMPProperties);
		 mMPProperties.clear();
		 
		 String st2;
		 String st3;
		 // The checks run in order and use contains, so an id holding both FM_ and Buy counts as
		 // Show. Buy and Info ids always lose their first 4 or 5 characters, wherever the match
		 // was: Buy_shell gives st3 shell and Info_map gives map. Such ids must be at least that
		 // long or substring throws.
		 if (id.contains("FM_"))
		 {
			 st2 = "Show";
			 st3 = id;
		 }
		 else if (id.contains("ID_"))
		 {
			 st2 = "Touch";
			 st3 = id;			 
		 }
		 else if (id.contains("Buy"))
		 {
			 st2 = "Buy";
			 st3 = id.substring(4);				 
		 }		 
		 else if (id.contains("Info"))
		 {
			 st2 = "Info";
			 st3 = id.substring(5);						 
		 }
		 else {
			 st2 = "Others";
			 st3 = id;							 
		 }
		 mMPProperties.put("l",Integer.toString(level));
		 mMPProperties.put("st1","Action");
		 mMPProperties.put("st2",st2);
		 mMPProperties.put("st3",st3);
		 // One action yields two Kontagent events: the classified Action event, then a Generic
		 // event carrying only the level.
		 Kontagent.customEvent("Action", mMPProperties);		
		 mMPProperties.clear();		 
		 mMPProperties.put("l",Integer.toString(level));
		 mMPProperties.put("st1","Generic");		 
		 Kontagent.customEvent("Generic", mMPProperties);	 
		 mMPProperties.clear();		 
	 }
	 
	 public static void logEventReachLevel(int level, int pearls, int squids, int utiles, int ftiles) {
		 mMPProperties.put("level", Integer.toString(level));
		 mMPProperties.put("pearls", Integer.toString(pearls));
		 mMPProperties.put("squids", Integer.toString(squids));		 
		 mMPProperties.put("usedTiles", Integer.toString(utiles));  
		 mMPProperties.put("freeTiles", Integer.toString(ftiles));  			 
		 logEvent("Reach level", Integer.toString(level), mMPProperties);
		 mMPProperties.clear();
		 // Flurry got all five counters; Kontagent gets only the level, under both l and st2.
		 mMPProperties.put("l",Integer.toString(level));
		 mMPProperties.put("st1","Reach_level");	
		 mMPProperties.put("st2",Integer.toString(level));
		 Kontagent.customEvent("Reach level", mMPProperties);		 		 
		 mMPProperties.clear();
	 }

	 public static void logEventOnStartTest(int propertiesHigh) {
		 // Sends the scratch map as it stands, which is empty between calls, so the Flurry event
		 // carries no properties.
		 logEvent("On Start Test", "1", mMPProperties);
		 mMPProperties.clear();
	 }	 
	 
	 public static void logEventBuild(String type, int level, int currency) {
		 // type must contain an underscore or substring(0, -1) throws. The part before the first
		 // underscore names the action, e.g. house_big gives Build_house and st2 house, while any
		 // type containing seaweed is logged as Plant instead.
		 String actionName = "Build_" + type.substring(0,type.indexOf("_"));
		 if (type.indexOf("seaweed")!=-1) {
			 actionName = "Plant";
		 }
		 mMPProperties.put("id", type);
		 mMPProperties.put("level", Integer.toString(level));
		 // currency 0 is reported as Pearls, any other value as Squids.
		 mMPProperties.put("currency", currency==0?"Pearls" :"Squids"); 
		 logEvent(actionName, type, mMPProperties);
		 mMPProperties.clear();		 		 
		
		 String st2 = type.substring(0,type.indexOf("_"));
		 
		 mMPProperties.put("l",Integer.toString(level));
		 mMPProperties.put("st1","Place");		
		 mMPProperties.put("st2",st2);
		 mMPProperties.put("st3",type);
		 Kontagent.customEvent("Place", mMPProperties);	 		 		 
		 mMPProperties.clear();		 
	 }
	 
	 public static void logEventSkipTutorial(int tutorialID) {
		 mMPProperties.put("state", Integer.toString(tutorialID));		 
		 logEvent("Skip tutorial", Integer.toString(tutorialID), mMPProperties);
		 mMPProperties.clear();
		 
		 mMPProperties.put("st1","Skip_tutorial");		
		 mMPProperties.put("st2",Integer.toString(tutorialID));		 
		 Kontagent.customEvent("Skip_tutorial", mMPProperties);				 
		 mMPProperties.clear();		 
	 }	 
	 
	 public static void logEventSkipDialog(String author, String text) {
		 mMPProperties.put("speakerId", author);
		 mMPProperties.put("speachId", text);
		 logEvent("Skip dialog", author, mMPProperties);
		 mMPProperties.clear();		 

		 mMPProperties.put("st1","Skip_dialog");		
		 mMPProperties.put("st2",author);		 
		 mMPProperties.put("st3",text);			 
		 Kontagent.customEvent("Skip_dialog", mMPProperties);				 
		 mMPProperties.clear();		 
		 
	 }	 
	 
	 public static void logEventExpand(int level, int pearls, int squids, int utiles, int ftiles) {
		 mMPProperties.put("level", Integer.toString(level));
		 mMPProperties.put("pearls", Integer.toString(pearls));
		 mMPProperties.put("squids", Integer.toString(squids));		 
		 mMPProperties.put("usedTiles", Integer.toString(utiles));  
		 mMPProperties.put("freeTiles", Integer.toString(ftiles));
		 logEvent("Expand", Integer.toString(level), mMPProperties);
		 mMPProperties.clear();
		 
		 mMPProperties.put("l"	,Integer.toString(level));
		 mMPProperties.put("st1","Expand");		
		 mMPProperties.put("st2",Integer.toString(level));
		 // All four counters are packed into one st3 string, e.g. pearls 5, squids 2, utiles 10,
		 // ftiles 4 gives Perals_5_Squids_2_UTiles_10_FTiles_4.
		 mMPProperties.put("st3","Perals_"+pearls+"_Squids_"+squids+"_UTiles_"+utiles+"_FTiles_"+ftiles);		 
		 Kontagent.customEvent("Expand", mMPProperties);	 
		 mMPProperties.clear();
	 }
	 
	 public static void logEventQuit(String id, int energy) {
		 mMPProperties.put("formName", id);
		 mMPProperties.put("energy", Integer.toString(energy));
		 logEvent("Quit game", id, mMPProperties);			 
		 mMPProperties.clear();	
		 
		 mMPProperties.put("st1","Quit");		
		 mMPProperties.put("st2",id);
		 mMPProperties.put("st3",Integer.toString(energy));
		 Kontagent.customEvent("Quit", mMPProperties);	 			 
		 mMPProperties.clear();			 
	 }	 
	 
	 public static void logEventRevenue(int quantity, int currencyType) {
		 String ct = "Money";
		 String kont_tu  = "credits";
		 String kont_rev = Integer.toString(quantity);
		 // currencyType 0 maps to Pearls and 1 to Squids, both with Kontagent type other; any
		 // other value keeps Money with type credits. The value is always the quantity, e.g. (50,
		 // 1) sends Squids, v 50, tu other.
		 if (currencyType==0)
		 { 
			 ct = "Pearls";
			 kont_tu  = "other";
			 kont_rev = Integer.toString(quantity);
		 }
		 else if (currencyType==1)
		 {
			 ct = "Squids";
			 kont_tu  = "other";
			 kont_rev = Integer.toString(quantity);
		 }
		 mMPProperties.put("currency", ct);
		 mMPProperties.put("value", kont_rev);    	    		
		 logEvent("Revenue", ct, mMPProperties);		
		 mMPProperties.clear();	
		 
		 mMPProperties.put("v", kont_rev);
		 mMPProperties.put("st1",ct);
		 mMPProperties.put("tu",kont_tu);		 
		 // Revenue goes through Kontagent's revenue call with quantity as the amount rather than
		 // as a custom event.
		 Kontagent.revenueTracking(quantity, mMPProperties);	 			 
		 mMPProperties.clear();		
	 }
	 
	 public static void logEventError(String failure, String reason) {
		 // Flurry also receives the failure as an error report, separate from the Error event that
		 // logEvent sends.
		 FlurryAgent.onError(failure, reason, "");
		 mMPProperties.put("type", failure);
		 mMPProperties.put("message", reason);
		 logEvent("Error", failure, mMPProperties);
		 mMPProperties.clear();			 
		 
		 mMPProperties.put("st1","Error");		 
		 mMPProperties.put("st2",failure);
		 mMPProperties.put("st3",reason);
		 Kontagent.customEvent("Error", mMPProperties);	 			 		  		        	
		 mMPProperties.clear();			 		        	
	 }
	 
	 public static void logEventSpend(String id, int currencyType) {
		 // currencyType 0 labels the spend money and any other value pearls; the same label forms
		 // the Flurry event name and Kontagent's st2.
		 String ct = "Spend "+(currencyType==0?"money":"pearls");
		 mMPProperties.put("id", id);
		 logEvent(ct, id, mMPProperties);
		 mMPProperties.clear();			 
		 
		 mMPProperties.put("st1","Spend");	
		 mMPProperties.put("st2",currencyType==0?"money":"pearls");
		 mMPProperties.put("st3",id);
		 Kontagent.customEvent("Spend", mMPProperties);	 			 		  		        	
		 mMPProperties.clear();			 		        	
	 }	 
	 
	 public static void logEventPearls(String id, int propertiesHigh, int level) {
		 // For Flurry, the source goes under source and propertiesHigh under id.
		 mMPProperties.put("source", id);	    
		 mMPProperties.put("level", Integer.toString(level));
		 mMPProperties.put("id", Integer.toString(propertiesHigh));
		 logEvent("Pearls", "source", mMPProperties);
		 mMPProperties.clear();			 
		 
		 mMPProperties.put("l"	,Integer.toString(level));
		 mMPProperties.put("st1","Pearls");		
		 mMPProperties.put("st2",id);
		 mMPProperties.put("st3",Integer.toString(propertiesHigh));
		 Kontagent.customEvent("Pearls", mMPProperties);	 
		 mMPProperties.clear();		 
	 }	 		
	 
	 public static void logEventInstall(HashMap<String, String> parameters) {
		 logEvent("Installs", "source", parameters);
		 // The caller's map goes to Flurry directly, so the shared map is only used for the
		 // Kontagent event. st2 or st3 is null when that key is absent from parameters, and the
		 // level is fixed at 0.
		 mMPProperties.clear();	
		 mMPProperties.put("l"	,"0");	
		 mMPProperties.put("st1","Installs");
		 mMPProperties.put("st2",parameters.get(ANALYTICS_UTM_SOURCE));
		 mMPProperties.put("st3",parameters.get(ANALYTICS_UTM_CAMPAIGN));
		 Kontagent.customEvent("Installs", mMPProperties);			 
		 mMPProperties.clear();			 		 
	 }		
	 
	 public static void logEventFirstStart(String id) {
		 mMPProperties.put("formName", id);	    		
		 logEvent("First start", "formName", mMPProperties);
		 mMPProperties.clear();		 

		 // First start is always reported at level 1.
		 mMPProperties.put("l"	,"1");	
		 mMPProperties.put("st1","First_start");	
		 mMPProperties.put("st2",id);
		 Kontagent.customEvent("First_start", mMPProperties);		 
		 mMPProperties.clear();		
	 }
	 
	 /**
	  * Sends an install event only when a utm_source value is stored; medium and campaign are
	  * added only if present, and all three keys are then removed.
	  */
	 public void logEventFromSharedPreferences(){
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);	 
		 String source = prefs.getString(MyAnalytics.ANALYTICS_UTM_SOURCE,null);	    
		 if (source != null)	
		 {
			HashMap<String, String> params = new HashMap<String,String>();
			params.put(MyAnalytics.ANALYTICS_UTM_SOURCE, source);
			String medium = prefs.getString(MyAnalytics.ANALYTICS_UTM_MEDIUM,null);
			if (medium!=null)
			{
				params.put(MyAnalytics.ANALYTICS_UTM_MEDIUM, medium);
			}
			String campaign = prefs.getString(MyAnalytics.ANALYTICS_UTM_CAMPAIGN,null);
			if (campaign!=null)
			{
				params.put(MyAnalytics.ANALYTICS_UTM_CAMPAIGN, campaign);
			}
	    	 logEventInstall(params);
	    	 SharedPreferences.Editor editor = prefs.edit();
	    	 // Only the referrer keys are removed, so nothing is sent again on the next resume.
	    	 editor.remove(MyAnalytics.ANALYTICS_UTM_SOURCE);
	    	 editor.remove(MyAnalytics.ANALYTICS_UTM_MEDIUM);
	    	 editor.remove(MyAnalytics.ANALYTICS_UTM_CAMPAIGN);
	    	 editor.commit();		
		 }
		
	 }	 
	 
}
