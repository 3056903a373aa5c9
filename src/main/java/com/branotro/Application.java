/*
 * Hosts the Cocos2d-x game activity and bridges the native game code to Android services: billing,
 * Facebook, Twitter, web and video views, push, analytics and screenshots. Most entry points
 * called from native code wrap their arguments in a small payload object and post it to mHandler.
 * Its handleMessage runs on the UI thread and dispatches on the payload's runtime type, so all
 * view changes happen there. Results go back through the static native methods, mostly behind a
 * native_ready check. Only the push app id call is buffered until native is ready. Lifecycle
 * callbacks forward to MyAnalytics and MyMarketing and set or clear a persisted crash flag, and
 * the activity exposes itself through the static mInstance.
 */
package com.branotro;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalmevia.aquacity.R;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.branotro.Billing.Consts;
import com.branotro.Billing.PaymentService;
import com.branotro.Billing.PurchaseListener;
import com.branotro.Billing.ResponseHandler;
import com.branotro.facebook.FacebookMsgInterface;
import com.branotro.facebook.FriendsList;
import com.branotro.twitter.RunnableWithParams;
import com.branotro.twitter.TwitterUtils;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.urbanairship.push.PushManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import muneris.android.core.Muneris;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

/**
 * Single game activity, also the Tapjoy featured-app callback target. Static methods and native
 * code reach it through mInstance, so none of them may run before onCreate has assigned it.
 */
public class Application extends Cocos2dxActivity implements TapjoyFeaturedAppNotifier 
{
	private static final String NDK_CRASH_KEY = "NDKCrash";
	private static final String TAG = "Application";
	private static final boolean USE_ACRA = false;
	private static final String DB_INITIALIZED = "db_initialized";
	public static final String APP_PNAME = "com.dalmevia.aquacity";
	private static final String C_APP_SCREENSHOT_NAME = "AquaCity";
	/**
	 * Counts every onCreate and onResume for the life of the process. A fresh launch therefore
	 * already reaches 2, which is the threshold showFeaturedApp checks.
	 */
	private static int mSessionCount;
	
	/**
	 * Assigned in onCreate. Static entry points such as playVideo, setTextFieldMode and rateGame
	 * dereference it without a null check.
	 */
	private static Application mInstance = null;
	
	private Cocos2dxGLSurfaceView mGLView = null;
	private RelativeLayout mLayout;
	private EditText mTextField;
	
	/**
	 * Process-wide Facebook session. Its token and expiry are mirrored in the activity preferences
	 * under access_token and access_expires, and most Facebook paths reload them from there.
	 */
	public static Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	public static AsyncFacebookRunner async_fb_runner =	new AsyncFacebookRunner(facebook);

	/**
	 * Changed only by the SetLockMessage branch. While it is false, every onResume calls
	 * onLockScreenOn on the GL view again after resuming it.
	 */
	private static boolean mLockScreen = true;
	/**
	 * Written only on the UI thread in the SetNativeReadyMessage branch. Worker threads read it
	 * before most native callbacks, and the push app id path reads it under the m_MessageQueue
	 * lock.
	 */
	private static boolean native_ready = false;
	/**
	 * Pending post data shared by postOnFacebook, inviteFriendsOnFacebook and the handler. The
	 * post and invite branches null these fields once used. The authorize callback checks them to
	 * choose what to do after login.
	 */
	private String m_FacebookMsgName;
	private String m_FacebookMsgCaption;
	static Bundle mManifestBundle;
	ApplicationInfo mApplicationInfo;
	private static MyAnalytics mMyAnalytics;
	private static MyMarketing mMyMarketing;
	private static String mUuid;
	private static String mAppVersion;
	private static String mPackageName;
	private static String mDeviceName;
	
	private SharedPreferences mPrefs;
	private TwitterUtils twitter_utils = new TwitterUtils();
	private static boolean facebook_invite_friends;
	private String facebook_message;
	private static boolean mAlreadyDisplayed = false;
	private static boolean mChartBoostAlreadyShown;
	// Billing System Items
	private PaymentService mPaymentService;
	private CoralCityPurchaseListener mCoralCityPurchaseListener;
	private Set<String> mOwnedItems = new HashSet<String>();
	/**
	 * Decimal form of the item id for the next purchase, e.g. 7 becomes "7". A worker thread reads
	 * it only when PurchaseItemInfo is handled.
	 */
	private String mSku;
	private String mItemName;
	/**
	 * Path of the last screenshot copy. It is static because saveImageToGallery is static, and the
	 * scanner thread reads the field when it runs.
	 */
	public static String m_DestinationScreenshotPath = "";

	/**
	 * Holds push app id messages created before native_ready. It also serves as the lock that
	 * keeps the ready check and the flush together.
	 */
	private ArrayList<Message> m_MessageQueue = new ArrayList<Message>();
	private Handler mHandler = new MessageHandler();
	/**
	 * Marked volatile because createWebView and createVideoView poll these fields from the calling
	 * thread while the UI thread assigns them.
	 */
	private volatile WebView mWebView = null;
	private volatile VideoView mVideoView = null;
	
	/**
	 * Loads the native game libraries when the class is initialised, before any of the native
	 * methods below can be bound.
	 */
	static
	{		
		System.loadLibrary("box2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("MerPeople");
	}
	
	/**
	 * Builds the screen and every service. The XML layout is inflated only to get the GL surface
	 * and the text field, which are then moved into a code-built RelativeLayout. Web and video
	 * views can later be stacked above them there. The billing support check runs on its own
	 * thread. Analytics and marketing are created last, and every later lifecycle method
	 * dereferences them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mSessionCount++;
		
		try {
			// If this lookup fails, mManifestBundle stays null. MyAnalytics, MyMarketing and the
			// Tapjoy action methods all read it later.
			mApplicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			mManifestBundle = mApplicationInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Failed to load meta-data, NameNotFound: " + e.getMessage());
		} catch (NullPointerException e) {
			Log.e(TAG, "Failed to load meta-data, NullPointer: " + e.getMessage());
		}		
		
		mPackageName = getApplication().getPackageName();
		// Passes the package name to the Cocos2dx base class before any content view is set.
		super.setPackageName(mPackageName);
		
		//get density dpi
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int dpi = dm.densityDpi;
		
		setContentView(R.layout.helloworld_demo);

		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.helloworld_gl_surfaceview);
		mTextField = (EditText) findViewById(R.id.textField);
		// The GL view writes keyboard input into this EditText. setTextFieldMode later changes its
		// input type and length limit.
		mGLView.setTextField(mTextField);
		mGLView.setDpi(dpi);

		mDeviceName = Build.DEVICE;
		
		// Billing related code [begin]
		mCoralCityPurchaseListener = new CoralCityPurchaseListener(mHandler);
		mPaymentService = new PaymentService();
		mPaymentService.setContext(this);
		ResponseHandler.register(mCoralCityPurchaseListener);
		new Thread(new Runnable() {
            public void run() 
            {
            	if (mPaymentService.checkBillingSupported()) 
            	{
            		
            	}
            }
            }).start();
		// Billing related code [end]
		ViewGroup vg = (ViewGroup) (mGLView.getParent());
		// A view can have only one parent, so both views must leave the inflated layout before
		// mLayout can adopt them.
		vg.removeView(mGLView);
		vg.removeView(mTextField);
		
		mLayout = new RelativeLayout(this);
		setContentView(this.mLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mLayout.addView(mGLView);
		mLayout.addView(mTextField);
		
		DeviceUuidFactory deviceUuid = new DeviceUuidFactory(this);
		// This device id is shared by analytics, marketing and the NDK crash event name.
		mUuid = deviceUuid.getDeviceUuid();
		try {
			mAppVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Used when the package lookup fails, so getApplicationVersion never returns null
			// after onCreate.
			mAppVersion = "0.01";
		}
		
		// From here on, getInstance and the static entry points that use mInstance work.
		mInstance = this;
		
		try 
		{
			twitter_utils.setApplication(this);
		} catch (Exception e2) 
		{
			e2.printStackTrace();
		}
		
		 // Restores the saved Facebook session. A null token or a zero expiry, which are the
		 // values logout writes, are skipped, so the Facebook object keeps its own defaults.
		 mPrefs = getPreferences(MODE_PRIVATE); 
		 String access_token = mPrefs.getString("access_token", null); 
		 long expires = mPrefs.getLong("access_expires", 0); 
		 if(access_token != null)
		 {
			 	Application.facebook.setAccessToken(access_token);
		 }
		 if(expires != 0)
		 {
			 	Application.facebook.setAccessExpires(expires);
		 }
		 
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
	    filter.addAction(Intent.ACTION_SCREEN_OFF);
	    
	    // Push is forced on only on the very first run, and the flag is then stored as false.
	    // Later launches therefore keep whatever switchPushNotificationState last chose.
	    boolean pushNotificationFirstRun = mPrefs.getBoolean("PushNotifycationFirstRun", true);
	    if(pushNotificationFirstRun)
	    {
	    	PushManager.enablePush();
	    	SharedPreferences.Editor edit = mPrefs.edit();
	    	edit.putBoolean("PushNotifycationFirstRun", false);
	    	edit.commit();
	    }
	    
	    mMyAnalytics = new MyAnalytics(this, mManifestBundle, mUuid, mAppVersion);	    
	    mMyMarketing = new MyMarketing(mManifestBundle, mPrefs,mUuid);
	    mMyMarketing.onCreate(this);
	}
	 
	/**
	 * Marketing sees the result first. facebook.authorizeCallback then completes a pending
	 * facebook.authorize call, which fires the DialogListener set up in the handler.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		mMyMarketing.onActivityResult(this, requestCode, resultCode, data);
		
		super.onActivityResult(requestCode, resultCode, data);
		
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	 
	/**
	 * Registers the purchase listener again, pairing with the unregister in onStop.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		ResponseHandler.register(mCoralCityPurchaseListener);
		mMyAnalytics.onStart();
		mMyMarketing.onStart(this);
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		mMyMarketing.onRestart(this);
	}

	/**
	 * A normal stop clears the crash flag, so the next onResume does not report a crash.
	 */
	@Override
	public void onStop() 
	{
		mMyAnalytics.onStop();
		mMyMarketing.onStop(this);
		super.onStop();
		ResponseHandler.unregister(mCoralCityPurchaseListener);
		endNDKCrashTest();
	}

	@Override
	protected void onPause() {
		// Pausing clears the crash flag, as onStop does; onResume sets it again.
		mMyAnalytics.onPause();
		mMyMarketing.onPause(this);
		super.onPause();
        mGLView.onPause();
        endNDKCrashTest();
	}
	
	/**
	 * Counts a session and resumes the GL view, telling it whether the keyguard is up. Finally it
	 * sets the crash flag, which onPause and onStop clear.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		mSessionCount++;
		
		boolean screenLocked = false;
		
		// Uses the singleton, which is this activity once onCreate has run.
		KeyguardManager myKeyguardManager = (KeyguardManager) Application.getInstance().getSystemService(Context.KEYGUARD_SERVICE);

		if (myKeyguardManager.inKeyguardRestrictedInputMode()) 
			screenLocked = true;
		
		mGLView.onResume(screenLocked);
		
		// Re-applies the unlocked state requested through sendMessageLock, since resuming the GL
		// view happens without it.
		if (!mLockScreen) 
			mGLView.onLockScreenOn();
        
		mMyAnalytics.onResume();
		mMyMarketing.onResume(this);
		beginNDKCrashTest();
	}
	
	/**
	 * Unbinds billing before the analytics and marketing teardown and the base class destroy.
	 */
	@Override
	protected void onDestroy() 
	{
		 mPaymentService.unbind();
		 mMyAnalytics.onDestroy();
		 mMyMarketing.onDestroy(this);
		 super.onDestroy();
	}
	
	/**
	 * Back is always consumed. With a web view open, a Facebook page is closed and followed by a
	 * like check, and other pages step back in history or close when they have none. Without a web
	 * view, the key goes to the GL view for the game. Other keys get the default activity
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mWebView != null)
			{
				if(mWebView.canGoBack())
				{
					if(mWebView.GetType() == WebView.E_WebViewType.E_WVT_FACEBOOK)
					{
						removeWebView(mWebView);	
						checkIfUserLikeOurPage();
					}
					else
						mWebView.goBack();
				}
				else
				{
					mGLView.requestFocus();
					removeWebView(mWebView);
					// removeWebView only queues the removal, so mWebView still refers to this view
					// when its type is read here.
					if(mWebView.GetType() == WebView.E_WebViewType.E_WVT_FACEBOOK)
					{
						checkIfUserLikeOurPage();
					}
				}
			}
			else 
			{
				// The key is forwarded only if the GL view accepts focus.
				if(mGLView.requestFocus())
				{
					mGLView.onKeyDown(keyCode, event);
				}
			}
			
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
		
	public static boolean IsNativeReady()
	{
		return native_ready;
	}
	
	/**
	 * The classes below are handler payloads. handleMessage picks its action by the runtime type
	 * of msg.obj, so empty classes act purely as tags, and fields carry arguments from the calling
	 * thread to the UI thread.
	 */
	private static class CreateWebViewInfo
	{
		public CreateWebViewInfo()
		{
		}
	}
	
	private static class RemoveViewInfo
	{
		public View view;
		public RemoveViewInfo(View v)
		{
			view = v;
		}
	}
	
	private static class WebViewLoadUrlInfo
	{
		public WebViewLoadUrlInfo(WebView webView, String url)
		{
			this.webView = webView;
			this.url = url;
		}
		public WebView webView;
		public String url;
	}
	
	/**
	 * When handled, x and y become the left and top margins and w and h the size, all in pixels.
	 */
	private static class SetPositionViewInfo
	{
		public SetPositionViewInfo(View view, int x, int y, int w, int h)
		{
			this.view = view;
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
		public View view;
		public int x;
		public int y;
		public int w;
		public int h;
	}
	
	private static class CreateVideoViewInfo
	{
		public CreateVideoViewInfo()
		{
		}
	}
	
	private static class PlayVideoViewInfo
	{
		public PlayVideoViewInfo(VideoView videoView, String videoFile)
		{
			this.videoView = videoView;
			this.videoFile = videoFile;
		}
		public VideoView videoView;
		public String videoFile;
	}
	
	private static class PlayVideoInfo
	{
		public PlayVideoInfo(String url)
		{
			mUrl = url;
		}
		public String mUrl;
			
	}	
	
	private static class SetLockMessage
	{
		public SetLockMessage(boolean lock)
		{
			this.lock = lock;
		}
		public boolean lock;
	}
	
	private static class PurchaseItemInfo
	{
		public PurchaseItemInfo()
		{
		}
	}
	
	/**
	 * keyboardType 0 is plain text, 1 a date, 2 an email address and 3 a password; any other value
	 * falls back to plain text.
	 */
	private static class SetTextFieldMode
	{
		public SetTextFieldMode(int type, int maxChars)
		{
			keyboardType = type;
			characterLimit = maxChars;
		}
		public int keyboardType;
		public int characterLimit;
	}
	
	private static class SetNativeReadyMessage
	{
		public SetNativeReadyMessage(boolean r)
		{
			ready = r;
		}
		public boolean ready;
	}

	private static class LogoutMessage
	{
		public LogoutMessage()
		{
			
		}
	}
	
	private static class PostOnTwitterMessage
	{
		public PostOnTwitterMessage(String text)
		{
			this.text = text;
		}
		public String text;
	}
	
	private static class PostOnFacebookMessage
	{
			
	}
	
	private static class AuthorizeFacebookMessage
	{
		
	}
	
	private static class CheckIfUserLikeOurPageMessage
	{
		
	}
	
	private static class FacebookLikeMessage
	{
		
	}
	
	private static class InviteFriendsOnFacebookMessage
	{
			
	}
	
	private static class InitTwitterMessage
	{
		public InitTwitterMessage(String text, String token, String secret)
		{
			this.text = text;
			this.token = token;
			this.secret = secret;
		}
		public String text;
		public String token;
		public String secret;
	}
	
	private static class InitTwitterUser
	{
		
	}
	
	private static class SetAppInitializedMessage
	{
		
	}
	
	private static class FinishApplication
	{
		
	}
	
    /**
     * Carries the push app id to native code. CallJNI runs on the UI thread when the message is
     * handled, which may be after it waited in m_MessageQueue for native to become ready.
     */
    private static class GeneratedPushNotifyServiceAPPID
    {
    	public String m_AppID;
    	public boolean m_bValid;
    	public GeneratedPushNotifyServiceAPPID(String strAppID, boolean bValid)
    	{
    		m_AppID = strAppID;
    		m_bValid = bValid;
    	}
    	public void CallJNI()
    	{
    		Log.i("Airship", "nativeOnGeneratedPushNotifyServiceAPPID");
    		nativeOnGeneratedPushNotifyServiceAPPID(m_AppID, m_bValid);
    	}
    }
	
	private static class OldVersionMessage
	{
		public OldVersionMessage(String url)
		{
			this.url = url;
		}
		public String url;
	}
	
	public static class SwitchPushNotificationMessage
	{
		
	}
	
	//NDK communicator
	public void PostMessage(FacebookMsgInterface.I_Message message)
	{
		// Passes a Facebook message object to the handler unchanged. Only the subtypes that
		// handleMessage tests for have any effect.
		Message msg = mHandler.obtainMessage();
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	//NDK communicator
	public void generatedPushNotifyServiceAPPID(String strAppID, boolean bValid)
	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new GeneratedPushNotifyServiceAPPID(strAppID, bValid);
		// The ready check and the add hold the same lock as the SetNativeReadyMessage branch. A
		// message is therefore either sent now or still queued when that branch flushes.
		synchronized(m_MessageQueue)
		{
			if(native_ready)
			{
				mHandler.sendMessage(msg);	
			}
			else
			{
				m_MessageQueue.add(msg);
			}
		}
		
	}
	
	/**
	 * Treats NDKCrash in device_id.xml as a "running" flag. Resume sets it to true, and onPause,
	 * onStop and FinishApplication set it to false. Finding true here means the last resumed
	 * session never paused or stopped, which is logged as an NDK crash for this uuid. Trace: the
	 * first run reads null and writes true, a pause writes false, and the next resume reads false
	 * and writes true. On true the flag is left unchanged.
	 */
	private void beginNDKCrashTest() {
		SharedPreferences prefs = getSharedPreferences("device_id.xml", MODE_PRIVATE);
		String ndkCrash = prefs.getString(NDK_CRASH_KEY, null);
		if (ndkCrash == null)
			prefs.edit().putString(NDK_CRASH_KEY, "true").commit();
		else if (ndkCrash.equals("true")) 
		{	
			MyAnalytics.logEventError("NDK_exception", "crash_" + mUuid);
		}
		else
			prefs.edit().putString(NDK_CRASH_KEY, "true").commit();
	}
	
	private void endNDKCrashTest() {
		SharedPreferences prefs = getSharedPreferences("device_id.xml", MODE_PRIVATE);
		prefs.edit().putString(NDK_CRASH_KEY, "false").commit();
	}
		
	//NDK communicator
	public void setNativeReady(boolean ready)
	{
		// Goes through the handler so native_ready and the queue flush change on the UI thread.
		Message msg_temp = mHandler.obtainMessage();
		msg_temp.obj = new SetNativeReadyMessage(ready);
		mHandler.sendMessage(msg_temp);
	}
	
	public void setAppInitialized() 
	{
		Message msg_temp = mHandler.obtainMessage();
		msg_temp.obj = new SetAppInitializedMessage();
		mHandler.sendMessage(msg_temp);

	}
	
	public void finishApplication()
	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new FinishApplication();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Does nothing when offline; otherwise the text is first stored in twitter_utils. Without an
	 * access token, it either signs in with the token and secret from the caller, where "NONE" in
	 * either means none was saved, or opens the sign-in web view. Both token and secret must be
	 * non-null.
	 */
	public void postOnTwitter(String text, String token, String secret)
	{
		if(isConnected())
		{
			twitter_utils.setText(text);
			if(twitter_utils.getAccessToken() == null)
			{
				if(!token.equals("NONE") && !secret.equals("NONE"))
				{
					Message msg = mHandler.obtainMessage();
					msg.obj = new InitTwitterMessage(text, token, secret);
					mHandler.sendMessage(msg);
				}
				else
				{
					Message msg = mHandler.obtainMessage();
					msg.obj = new InitTwitterUser();
					mHandler.sendMessage(msg);
				}
			}

			// The init messages run later on the handler's thread and post the text themselves in
			// the token case. This second read therefore usually still sees the earlier state, and
			// it posts directly when a token already existed.
			if(twitter_utils.getAccessToken() != null)
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = new PostOnTwitterMessage(text);
				mHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Stores the post fields, reloads the saved session, then posts at once or authorizes first.
	 * After a successful authorize, the stored fields route the flow back to
	 * PostOnFacebookMessage.
	 */
	public void postOnFacebook(String text, String caption, String name)
	{
		if(isConnected())
		{
			facebook_message = text;
			m_FacebookMsgName = name;
			m_FacebookMsgCaption = caption;
			facebook_invite_friends = false;
			// Preferences are read again each time because the authorize callbacks may have saved
			// a newer token since onCreate.
			mPrefs = getPreferences(MODE_PRIVATE); 
			String access_token = mPrefs.getString("access_token", null); 
			long expires = mPrefs.getLong("access_expires", 0); 
			if(access_token != null)
			{
				Application.facebook.setAccessToken(access_token);
			}
			if(expires != 0)
			{
				Application.facebook.setAccessExpires(expires);
			}
			
			if(!Application.facebook.isSessionValid())
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = new AuthorizeFacebookMessage();
				mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = new PostOnFacebookMessage();
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	public void checkIfUserLikeOurPageMessage()
	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new CheckIfUserLikeOurPageMessage();
		mHandler.sendMessage(msg);
	}
	
	/**
	 * With a valid session, it asks the Graph API for the user's like of the page on a new thread,
	 * since the request blocks. Any occurrence of the page id in the raw response counts as a
	 * like. A match reaches native and marketing only when native is ready, and request failures
	 * are only printed. Without a session, nativeInvalidFBSession runs at once on the calling
	 * thread.
	 */
	public void checkIfUserLikeOurPage()
	{
		boolean validSession = Application.facebook.isSessionValid();

		Log.i("Facebook", "Facebook session valid " + validSession);
		if(validSession)
		{
			new Thread(
					new Runnable()
					{
						public void run()
						{
							try
							{
								String response = Application.facebook.request("me/likes/YOUR_FACEBOOK_PAGE_ID");					

								int index = response.indexOf("YOUR_FACEBOOK_PAGE_ID");						
								Log.i("FACEBOOK", "FACEBOOK facebook.request find index of CoralCity in json file, INDEX:: " + index);
								if( index != -1 )
								{
									if(native_ready)
									{
										Log.i("FACEBOOK", "FACEBOOK Call NativeUserLikesOurFBPage");
										nativeUserLikesOurFBPage();
										mMyMarketing.onFacebookLike();
									}
								}
								
							}
							catch (MalformedURLException e)
							{
								e.printStackTrace();
							} 
							catch (IOException e)
							{
								e.printStackTrace();
							}
						}
					}
			).start();
		}
		else
		{
			nativeInvalidFBSession();
		}
	}
	
	/**
	 * Only queues the request when connected; the handler branch authorizes first if needed.
	 */
	public void facebookLike()
	{
		if(isConnected())
		{
			Message msg = mHandler.obtainMessage();
			msg.obj = new FacebookLikeMessage();
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as postOnFacebook, but the invite flag makes a successful authorization lead to
	 * InviteFriendsOnFacebookMessage instead of a feed post.
	 */
	public void inviteFriendsOnFacebook(String text, String caption, String name)
	{
		if(isConnected())
		{
			facebook_message = text;
			m_FacebookMsgName = name;
			m_FacebookMsgCaption = caption;
			facebook_invite_friends = true;
			mPrefs = getPreferences(MODE_PRIVATE); 
			String access_token = mPrefs.getString("access_token", null); 
			long expires = mPrefs.getLong("access_expires", 0);
			if(access_token != null)
			{
				Application.facebook.setAccessToken(access_token);
			}
			if(expires != 0)
			{
				Application.facebook.setAccessExpires(expires);
			}
			
			if(!Application.facebook.isSessionValid())
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = new AuthorizeFacebookMessage();
				mHandler.sendMessage(msg);
			}
			else
			{
				Message msg = mHandler.obtainMessage();
				msg.obj = new InviteFriendsOnFacebookMessage();
				mHandler.sendMessage(msg);
			}
		}
	}
	
	public void loginWithFacebook()
	{
		// Uses the singleton's handler, which is the same as this.mHandler when called on the
		// singleton.
		Message msg = mInstance.mHandler.obtainMessage();
		msg.obj = new FacebookMsgInterface.LoginWithFacebookMessage();
		mInstance.mHandler.sendMessage(msg);
		
	}
	
	public void connectToFacebook()
	{
		Message msg = mInstance.mHandler.obtainMessage();
		msg.obj = new FacebookMsgInterface.ConnectToFacebookMessage();
		mInstance.mHandler.sendMessage(msg);
	}
	
	public void searchFBFriends(String userID)
	{
		Message msg = mInstance.mHandler.obtainMessage();
		msg.obj = new FacebookMsgInterface.SearchFBFriendsMessage(userID);
		mInstance.mHandler.sendMessage(msg);
	}
	
	/**
	 * Reads /me on a new thread because the Facebook request blocks. JSONObject.getString throws
	 * when a key is missing, so a reply without email, for instance, reports login failure rather
	 * than success.
	 */
	public void loginWithFacebookPost()
	{
		new Thread(
			new Runnable()
			{
				public void run()
				{
					try
					{
						String response = Application.facebook.request("me");					

						JSONObject myResponse = new JSONObject(response);

						String facebook_id = myResponse.getString("id");
						String facebook_mail = myResponse.getString("email");
						String facebook_gender = myResponse.getString("gender");
						String facebook_name = myResponse.getString("name");

						if(native_ready)
							nativeLoginWithFacebookSuccess(facebook_id, facebook_mail, facebook_gender, facebook_name);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						if(native_ready)
							nativeLoginWithFacebookFail();
					}
				}
			}
		).start();
	}
	
	public void heyzapMessage(String message)
	{
	}
	
	/**
	 * The URL is opened by the OldVersionMessage branch, and only when connected.
	 */
	public void oldVersionUrl(String url)
	{
		if(isConnected())
		{
			Message msg = mHandler.obtainMessage();
			msg.obj = new OldVersionMessage(url);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The toggle reads the current push state when handled, so two calls in a row cancel out.
	 */
	public void switchPushNotificationState()
	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new SwitchPushNotificationMessage();
		mHandler.sendMessage(msg);

	}
		
	//NDK communicator
	public WebView createWebView()
	{
		// Blocks until the UI thread has built the new web view. Remembering the current one lets
		// the wait tell the fresh view from the old. It must not be called on the UI thread,
		// because that thread would never get to handle the message.
		WebView oldWebView = mWebView;
		Message msg = mHandler.obtainMessage();
		msg.obj = new CreateWebViewInfo();
		mHandler.sendMessage(msg);
		return getPendingWebView(oldWebView);
	}
	
	//NDK communicator
	public void removeWebView(WebView webView)
	{
		// Removal is asynchronous; mWebView stays set until the RemoveViewInfo branch runs.
		Message msg = mHandler.obtainMessage();
		msg.obj = new RemoveViewInfo(webView);
		mHandler.sendMessage(msg);
	}
	
	//NDK communicator
	public void loadUrl(WebView webView, String str)
	{
		System.out.println("loadUrl:"+str);
		Message msg = mHandler.obtainMessage();
		msg.obj = new WebViewLoadUrlInfo(webView, str);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Polls every 10 ms with no timeout and ignores interrupts. It returns only once some branch
	 * has stored a new non-null mWebView.
	 */
	private WebView getPendingWebView(WebView oldWebView)
	{
		while(mWebView == null || mWebView == oldWebView)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
		}
		
		return mWebView;
	}
	
	//NDK communicator
	public VideoView createVideoView()
	{
		// Same handshake as createWebView, with the same rule against calling it on the UI thread.
		VideoView oldVideoView = mVideoView;
		Message msg = mHandler.obtainMessage();
		msg.obj = new CreateVideoViewInfo();
		mHandler.sendMessage(msg);
		return getPendingVideoView(oldVideoView);
	}
	
	//NDK communicator
	public void removeVideoView(VideoView videoView)
	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new RemoveViewInfo(videoView);
		mHandler.sendMessage(msg);
	}
	
	//NDK communicator
	public void playVideoView(VideoView videoView, String videoFile)
	{
		System.out.println("loadUrl:"+videoFile);
		Message msg = mHandler.obtainMessage();
		msg.obj = new PlayVideoViewInfo(videoView, videoFile);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Unlike playVideoView, this replaces the whole content view with a resource video.
	 */
	public static void playVideo(String url) 
	{
		Message msg = mInstance.mHandler.obtainMessage();
		msg.obj = new PlayVideoInfo(url);
		mInstance.mHandler.sendMessage(msg);
	}
	
	/**
	 * Sleeps 20 ms once, then polls like getPendingWebView until the UI thread stores a new
	 * mVideoView.
	 */
	private VideoView getPendingVideoView(VideoView oldVideoView)
	{
		try {
			Thread.sleep(20);
		} catch (InterruptedException e1) {
		}
		while(mVideoView == null || mVideoView == oldVideoView)
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
			}
		}
		
		return mVideoView;
	}

	//
  // Static methods to be called from the native layer
  //
  public static void setTextFieldMode(int keyboardType, int characterLimit) {
      // Static so native code can call it without an instance; it still needs mInstance to be set.
      Message msg = mInstance.mHandler.obtainMessage();
      msg.obj = new SetTextFieldMode(keyboardType, characterLimit);
      mInstance.mHandler.sendMessage(msg);
  }

  /**
   * false asks for the unlocked state; the handler stores it in mLockScreen.
   */
  public static void sendMessageLock(boolean lock) {
	Message msg = mInstance.mHandler.obtainMessage();
	msg.obj = new SetLockMessage(lock);
	mInstance.mHandler.sendMessage(msg);
  }

  /**
   * Implemented in the loaded native libraries. Several of them are called from worker threads
   * rather than the UI thread.
   */
  public static native void nativeOnGeneratedPushNotifyServiceAPPID(String strAppID, boolean bValid);

  public static native void nativeUserLikesOurFBPage();
  
  public static native void nativeInvalidFBSession();
  
  private static native void nativeLoginWithFacebookFail();
  private static native void nativeLoginWithFacebookSuccess(String facebook_id, String facebook_mail, String facebook_gender, String faceabook_user_name);
  public static native void nativeConnectToFacebookResponse(String facebook_id, boolean success);  
  public static native void nativeFindFBFriendsResponse(String jsonStr, boolean success);
  private static native void nativeNotifyPurchaseCanceled();
  private static native void nativeNotifyPurchaseEnded(boolean result, int itemId, String notificationId, int startId, String orderId);
  private static native void nativeNotifyPurchaseRefunded(int itemId, String notificationId, int startId, String orderId);
  private static native void nativeOnScreenshotSavedIntoGalery(boolean success, String path, String error);
 
  public static native void nativeTwitterFail();
  public static Application getInstance()
  {
	  return mInstance;
  }
  
  public static String getDeviceUuid() {
	  return mUuid;
  }
  
  public static String getDeviceName() {
	  return mDeviceName;
  }
  
  /**
   * Base for the CheckNonce and checkFBLogin requests. The endpoint name is appended with no
   * separator.
   */
  public static native String getUrlBase();
  
  /**
   * Treats a known cell location as being on GSM. No telephony service or a null location gives
   * false.
   */
  public boolean isConnectedToGSM()
  {
	  	TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    if ( telMgr != null)
	    {
	    	CellLocation cellLocation = telMgr.getCellLocation();
	    	if(cellLocation == null)
	    	{
		    	return false;
	    	}
	    	else
	    	{
	    		return true;
	    	}
	    }
	    else
	    {
	    	return false;
	    }
  }
  
  public boolean isConnectedToWifi()
  {
	  return isConnectedTo("WIFI");
  }
  
  public boolean isConnectedToMobile()
  {
	  return isConnectedTo("MOBILE");
  }
  
  public boolean isConnected()
  {
	  return isConnectedToWifi() || isConnectedToMobile();
  }
  
  /**
   * Walks every network the ConnectivityManager reports and returns true if any network whose type
   * name matches, ignoring case, is connected. E.g. WIFI connected and MOBILE not makes
   * isConnected true on its first check.
   */
  private boolean isConnectedTo(String connectionMethod)
  {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;
		// Get network info
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		
		for (NetworkInfo ni : netInfo) 
		{
			if (connectionMethod.equalsIgnoreCase(ni.getTypeName()))
			{
				if (ni.isConnected())
				{
					connected = true;
				}
			}
		}
		
	    return connected;
  }
  
  /**
   * Lets the user pick a mail client; when none can take the intent, a short toast is shown
   * instead.
   */
  public void sendEmail(String subject, String text)
  {
	  Intent i = new Intent(Intent.ACTION_SEND);
	  i.setType("text/html");
	  i.putExtra(Intent.EXTRA_SUBJECT, subject);
	  i.putExtra(Intent.EXTRA_TEXT   , text);
	  try
	  {
	      startActivity(Intent.createChooser(i, "Send mail..."));
	  }
	  catch (android.content.ActivityNotFoundException ex) 
	  {
	      Toast.makeText(this, 
	      "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	  }
  }
  
  /**
   * Opens the SMS composer only when a cell location is known; otherwise nothing happens and no
   * error is reported.
   */
  public void sendSMS(String text)
  {
	    TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    if ( telMgr != null)
	    {
	    	CellLocation cellLocation = telMgr.getCellLocation();
	    	if(cellLocation != null)
	    	{
			    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
			    smsIntent.setType("vnd.android-dir/mms-sms");
			    smsIntent.putExtra("sms_body", text);
			    startActivity(smsIntent);
	    	}
	    }
  }
  
  public void confirmPurchase(String notificationId, int startId)
  {
	  mCoralCityPurchaseListener.confirmPurchase(notificationId, startId);
  }
  
  /**
   * Item ids double as product ids in decimal form, and ExecutePost later parses the id back with
   * Integer.parseInt. mSku is read only when the message is handled, so a second call before then
   * replaces the first id.
   */
  public void purchaseItem(int item_id)
  {
	  mSku =  new Integer(item_id).toString();
	  Message msg = mHandler.obtainMessage();
	  msg.obj = new PurchaseItemInfo();
	  mHandler.sendMessage(msg);
  }
  
  // Maps an index to one of the reserved Android test product ids.
  private String getTestingItemIdFromInt(int itemId)
  {

	  String theReturnValue;
	  switch(itemId)
	  {
	  case 1:
		  theReturnValue = "android.test.purchased";
		  break;
	  case 2:
		  theReturnValue = "android.test.refunded";
		  break;
	  case 3:
		  theReturnValue = "android.test.canceled";
		  break;
	  // 0, negative values and anything above 3 land here.
	  default :
		  theReturnValue = "android.test.item_unavailable";
		  break;
	  }

	  return theReturnValue;
  }
  
  /**
   * Inverse of getTestingItemIdFromInt for 1 to 3, ignoring case. item_unavailable and any unknown
   * id both give "5", so mapping 4 to a product id and back yields "5".
   */
  private String getTestingItemIdFromString( String theId )
  {
	  String theReturnValue;
	  if( theId.equalsIgnoreCase("android.test.purchased") )
	  {
		  theReturnValue = "1";
	  }
	  else if( theId.equalsIgnoreCase("android.test.refunded") )
	  {
		  theReturnValue = "2";
	  }
	  else if( theId.equalsIgnoreCase("android.test.canceled") )
	  {
		  theReturnValue = "3";
	  }
	  else if( theId.equalsIgnoreCase("android.test.item_unavailable") )
	  {
		  theReturnValue = "5";
	  }
	  else
	  {
		  theReturnValue = "5";
	  }

	  return theReturnValue;
  }

  /**
   * Receives the billing callbacks of the payment service and forwards
   * the results to the native layer.
   */
  private class CoralCityPurchaseListener extends PurchaseListener 
  {
      /**
       * The handler passed in is this activity's mHandler.
       */
      public CoralCityPurchaseListener(Handler handler) {
          super(Application.this, handler);
      }

      @Override
      public void onBillingSupported(boolean supported) {

      }

      /**
       * Purchases and refunds are not reported directly. Each is checked with the server through
       * ExecutePost on a background task, which then notifies native or confirms the notification.
       * Cancellations go straight to native when it is ready.
       */
      @Override
      public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
              int quantity, long purchaseTime, String notificationId, int startId, String orderId) 
      {

    	if(purchaseState == Consts.PurchaseState.PURCHASED)
    	{
    	    try
    	    {
    	    	ExecutePost myPostTask = new ExecutePost();
    	    	myPostTask.itemId = itemId;
    	    	myPostTask.notificationId = notificationId;
    	    	myPostTask.startId = startId;
    	    	myPostTask.orderId = orderId;
    	    	myPostTask.type = new String("buy");
    	    	myPostTask.execute();
    		
    	    }
    	    catch(Exception e)
    	    {
    	    	e.printStackTrace();
    	    }  		
    	}
    	else if(purchaseState == Consts.PurchaseState.CANCELED)
    	{
          if(native_ready)
          {  
          	nativeNotifyPurchaseCanceled();	  
          }  
    	}
    	else if(purchaseState == Consts.PurchaseState.REFUNDED)
    	{  
    	        try
    	        {
    		    	ExecutePost myPostTask = new ExecutePost();
    		    	myPostTask.itemId = itemId;
    		    	myPostTask.notificationId = notificationId;
    		    	myPostTask.startId = startId;
    		    	myPostTask.orderId = orderId;
    		    	myPostTask.type = new String("refund");
    		    	myPostTask.execute();
    		    }
    		    
    	    	catch(Exception e)
    	    	{
    	    		e.printStackTrace();
    	    	} 

    	}
      }

      /**
       * Acknowledges a single notification to the billing service, passing startId along as
       * received.
       */
      public void confirmPurchase(String notificationId, int startId) {
          ArrayList<String> notifyList = new ArrayList<String>();
          notifyList.add(notificationId);
          String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
          mPaymentService.confirmNotifications(startId, notifyIds);
      }

      
      /**
       * Only failed requests are reported here; a RESULT_OK request is reported later through
       * onPurchaseStateChange. A user cancel maps to the cancel callback. Other codes send a
       * failed result with item -1 and null ids.
       */
      @Override
      public void onRequestPurchaseResponse(PaymentService.RequestPurchase request,
              Consts.ResponseCode responseCode) 
      {
    	  if (responseCode != Consts.ResponseCode.RESULT_OK) 
    	  {
      		if(responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
            {
              if(native_ready)
              {
            	nativeNotifyPurchaseCanceled();	            	
              }
            }
      		else
            {
              if(native_ready)
              {
            	 nativeNotifyPurchaseEnded(false, -1, null, 0, null);
              }
            }    		  
    	  }
      }
      

      @Override
      public void onRestoreTransactionsResponse(PaymentService.RestoreTransactions request,
              Consts.ResponseCode responseCode) 
      {
      }
  }  
  
  /**
   * Checks the order nonce with the game server and then grants, refunds
   * or confirms the purchase.
   */
  private class ExecutePost extends AsyncTask<String, Void, String>
  {
	  /**
	   * Set by onPurchaseStateChange before execute(); these are only initial values.
	   */
	  public int startId = -1;
	  public String itemId = new String();
	  public String notificationId = new String();
	  public String orderId = new String();
	  public String type = new String();

	  /**
	   * Posts action=type and nonce=orderId to the server's CheckNonce endpoint and joins the
	   * reply lines with no separators. An IOException leaves the reply null.
	   */
	  @Override
	  protected String doInBackground(String... urls)
	  {
		  BufferedReader in = null;
		  String string_response = null;
		  try
		  {
			  HttpClient client = new DefaultHttpClient();
			  HttpPost httppost = new HttpPost(Application.getUrlBase() + "CheckNonce");
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			  nameValuePairs.add(new BasicNameValuePair("action", type));
			  nameValuePairs.add(new BasicNameValuePair("nonce", orderId));
			  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			  HttpResponse response = client.execute(httppost);
			  in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			  StringBuffer sb = new StringBuffer("");
			  String line;
			  while ((line = in.readLine()) != null)
			  {
				  sb.append(line);
			  }
			  in.close();
			  string_response = sb.toString();
		  }
		  catch (IOException e)
		  {
			  e.printStackTrace();
		  }
		  finally
		  {
			  if (in != null)
			  {
				  try
				  {
					  in.close();
				  }
				  catch (IOException e)
				  {
					  e.printStackTrace();
				  }
			  }
		  }

		  // Buy: OK grants the item through nativeNotifyPurchaseEnded. A nonce the server already
		  // has, or refuses for refund, is only confirmed. Any other reply leaves the notification
		  // unconfirmed. Refund: OK reports to native, and any other reply is confirmed. A null
		  // reply does nothing.
		  if (string_response != null)
		  {
			  if (type.equals(new String("buy")))
			  {
				  if (string_response.startsWith("OK"))
				  {
					  // Runs on the task's worker thread and needs itemId to be a decimal integer,
					  // as purchaseItem produces.
					  nativeNotifyPurchaseEnded(true, Integer.parseInt(itemId), notificationId, startId, orderId);
				  }
				  else if (string_response.startsWith("ER:nonce already exists"))
				  {
					  confirmPurchase(notificationId, startId);
				  }
				  else if (string_response.startsWith("ER:nonce cannot be refund"))
				  {
					  confirmPurchase(notificationId, startId);
				  }
			  }
			  else if (string_response.startsWith("OK"))
			  {
				  nativeNotifyPurchaseRefunded(Integer.parseInt(itemId), notificationId, startId, orderId);
			  }
			  else
			  {
				  confirmPurchase(notificationId, startId);
			  }
		  }
		  return string_response;
	  }

	  @Override
	  protected void onPostExecute(String result)
	  {
	  }
  }

  /**
   * Checks the Facebook login with the game server and reports the user
   * data to the native layer.
   */
  private class ExecutePostLoginWithFacebook extends AsyncTask<String, Void, String>
  {
	  public String facebook_access_expire;
	  public String facebook_access_token;
	  public String facebook_id;

	  /**
	   * Sends the three fields, set before execute(), to checkFBLogin. On an OK reply it reads /me
	   * and reports the user to native. Any other reply reports failure. A null reply from a
	   * failed request reports nothing.
	   */
	  @Override
	  protected String doInBackground(String... urls)
	  {
		  BufferedReader in = null;
		  String string_response = null;
		  try
		  {
			  HttpClient client = new DefaultHttpClient();
			  HttpPost httppost = new HttpPost(Application.getUrlBase() + "checkFBLogin");
			  List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			  nameValuePairs.add(new BasicNameValuePair("facebook_id", facebook_id));
			  nameValuePairs.add(new BasicNameValuePair("facebook_access_token", facebook_access_token));
			  nameValuePairs.add(new BasicNameValuePair("facebook_access_expire", facebook_access_expire));
			  httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			  HttpResponse response = client.execute(httppost);
			  in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			  StringBuffer sb = new StringBuffer("");
			  String line;
			  while ((line = in.readLine()) != null)
			  {
				  sb.append(line);
			  }
			  in.close();
			  string_response = sb.toString();
		  }
		  catch (IOException e)
		  {
			  e.printStackTrace();
		  }
		  finally
		  {
			  if (in != null)
			  {
				  try
				  {
					  in.close();
				  }
				  catch (IOException e)
				  {
					  e.printStackTrace();
				  }
			  }
		  }

		  if (string_response != null)
		  {
			  if (string_response.startsWith("OK"))
			  {
				  try
				  {
					  String json = Application.facebook.request("me");
					  JSONObject jsonObj = new JSONObject(json);
					  String id = jsonObj.getString("id");
					  String email = jsonObj.getString("email");
					  String gender = jsonObj.getString("gender");
					  String nickName = jsonObj.getString("name");
					  if (native_ready)
					  {
						  nativeLoginWithFacebookSuccess(id, email, gender, nickName);
					  }
				  }
				  catch (Exception e)
				  {
					  e.printStackTrace();
					  if (native_ready)
					  {
						  nativeLoginWithFacebookFail();
					  }
				  }
			  }
			  else if (native_ready)
			  {
				  nativeLoginWithFacebookFail();
			  }
		  }
		  return string_response;
	  }

	  @Override
	  protected void onPostExecute(String result)
	  {
	  }
  }
  
  /**
   * Created during activity construction, so the no-argument Handler binds to the UI thread's
   * looper and every branch below may touch views.
   */
  private class MessageHandler extends Handler
  {
	  public MessageHandler()
	  {
		  
	  }
	  
	  @Override
	  public void handleMessage(Message msg)
	  {
		  // Messages with no obj, or with an obj type not tested below, are ignored.
		  if(msg.obj != null)
		  {
			  if(msg.obj instanceof RemoveViewInfo)
			  {
				  RemoveViewInfo info = (RemoveViewInfo) msg.obj;
				  mLayout.removeView(info.view);
				  // References are cleared only when the removed view is the current one, so
				  // removing an older view leaves a newer one in place.
				  if (info.view == mWebView) mWebView = null;
				  if (info.view == mVideoView) mVideoView = null;
				  info.view = null;
				  // Shows the GL view again, which PlayVideoViewInfo hid.
				  mGLView.setVisibility(View.VISIBLE);
			  }
			  else if(msg.obj instanceof PlayVideoViewInfo)
			  {
				  PlayVideoViewInfo info = (PlayVideoViewInfo) msg.obj;
				  info.videoView.playVideo(info.videoFile);
				  mGLView.setVisibility(View.INVISIBLE);
			  }
			  else if(msg.obj instanceof SetPositionViewInfo)
			  {
				  SetPositionViewInfo info = (SetPositionViewInfo) msg.obj;
				  
				  View view = info.view;
				  // Removing and re-adding is how the new size and margins take effect. E.g. x=10,
				  // y=20, w=300, h=200 places a 300x200 view 10 px from the left and 20 px from
				  // the top.
				  mLayout.removeView(view);
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(info.w, info.h);
				  params.leftMargin = info.x;
				  params.topMargin = info.y;
				  mLayout.addView(view, params);
			  }
			  else if(msg.obj instanceof CreateWebViewInfo)
			  {
				  // Assigning the volatile field releases the thread waiting in getPendingWebView.
				  // The view fills mLayout above the GL view.
				  mWebView = new WebView(Application.this, WebView.E_WebViewType.E_WVT_UNKNOWN);
				  mWebView.requestFocus(View.FOCUS_DOWN);
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
				  mLayout.addView(mWebView, params);			  
			  }
			  else if(msg.obj instanceof WebViewLoadUrlInfo)
			  {
				  WebViewLoadUrlInfo info = (WebViewLoadUrlInfo) msg.obj;
				  info.webView.loadUrl(info.url);
			  }
			  else if(msg.obj instanceof CreateVideoViewInfo)
			  {
				  // Assigning mVideoView releases getPendingVideoView; the video view is centred
				  // and fills the layout.
				  mVideoView = new VideoView(Application.this);
				  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
				  params.addRule(RelativeLayout.CENTER_IN_PARENT);
				  mLayout.addView(mVideoView, params);			  
			  }
			  else if(msg.obj instanceof PlayVideoInfo)
			  {
				  PlayVideoInfo info = (PlayVideoInfo) msg.obj;
				  
				  Uri uri = Uri.parse("android.resource://" +  getPackageName() + "/" + info.mUrl);
				  mInstance.getWindow().setFormat(PixelFormat.TRANSLUCENT);
				  VideoView videoHolder = new VideoView(mInstance);
				  videoHolder.setVideoURI(uri);			  
				  
				  videoHolder.requestFocus();
				  videoHolder.start();
				  setContentView(videoHolder);
			  }
			  else if(msg.obj instanceof SetLockMessage)
			  {
				  SetLockMessage info = (SetLockMessage) msg.obj;
				  // true only logs; false also switches the GL view to its unlocked state now, and
				  // onResume repeats that later.
				  mLockScreen = info.lock;
				  if(mLockScreen)
				  {
					  Log.i("LOCK SCREEN:", "!!! onLockScreenOff");
				  }
				  else
				  {
					  Log.i("LOCK SCREEN:", "!!! onLockScreenOn");
					  mGLView.onLockScreenOn();
				  }
			  }
			  else if(msg.obj instanceof PurchaseItemInfo)
			  {
				  // requestPurchase runs on a new thread. Its return value is dropped; outcomes
				  // come back through CoralCityPurchaseListener.
				  new Thread(new Runnable() 
				  	{
					  	public void run() 
					  	{
					  		if (mPaymentService.requestPurchase(mSku))
					  		{
					  		}
					  	}
				  	}).start();				  
			  }
			  else if(msg.obj instanceof SetTextFieldMode)
			  {
				  SetTextFieldMode info = (SetTextFieldMode) msg.obj;
				  
				  switch(info.keyboardType)
				  {
					  case 0:
						  mTextField.setInputType(InputType.TYPE_CLASS_TEXT);
						  break;
					  case 1:
						  mTextField.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
						  break;
					  case 2: 
						  mTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
						  break;
					  case 3:
						  mTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
						  break;
					  default:
						  mTextField.setInputType(InputType.TYPE_CLASS_TEXT);
						  break;
				  }
				  
				  // Replaces all existing input filters with a single length filter; e.g. a limit
				  // of 12 stops input after 12 characters.
				  mTextField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.characterLimit)});
			  }
			  else if(msg.obj instanceof SetNativeReadyMessage)
			  {
				  SetNativeReadyMessage msg_temp = (SetNativeReadyMessage)msg.obj;
				  // Runs under the queue lock, so generatedPushNotifyServiceAPPID cannot add a
				  // message between the flag change and the flush.
				  synchronized(m_MessageQueue)
				  {
					  native_ready = msg_temp.ready;
					  if(native_ready)
					  {
						  mGLView.setAppInitialized();
					  }
					  
					  // Deliver the messages queued while native was not ready
					  if (!m_MessageQueue.isEmpty()) {
						  int count = m_MessageQueue.size();
						  for(int i=0; i<count; i++){
							  mHandler.sendMessage(m_MessageQueue.get(i));			  
						  }
						  m_MessageQueue.clear();
					  }
				  }
				  
			  }
			  else if(msg.obj instanceof FacebookMsgInterface.ConnectToFacebookMessage)
			  {
				  // Preferences are fetched again so FacebookMsgInterface works with the current
				  // stored session.
				  mPrefs = getPreferences(MODE_PRIVATE);
				  FacebookMsgInterface.HandleMessage((FacebookMsgInterface.I_Message)msg.obj, facebook, mPrefs);
			  }
			  else if(msg.obj instanceof FacebookMsgInterface.SearchFBFriendsMessage)
			  {
				  mPrefs = getPreferences(MODE_PRIVATE);
				  FacebookMsgInterface.HandleMessage((FacebookMsgInterface.I_Message)msg.obj, facebook, mPrefs);
			  }
			  else if(msg.obj instanceof FacebookMsgInterface.FriendsInfoCollectedMessage)
			  {
				  mPrefs = getPreferences(MODE_PRIVATE);
				  FacebookMsgInterface.HandleMessage((FacebookMsgInterface.I_Message)msg.obj, facebook, mPrefs);
			  }
			  else if( msg.obj instanceof LogoutMessage )
			  {
				  // Stores null and 0, the values that onCreate and postOnFacebook skip when
				  // restoring. The next launch therefore starts without a session.
				  mPrefs = getPreferences(MODE_PRIVATE);

				  SharedPreferences.Editor prefEdit = mPrefs.edit();
				  prefEdit.putString("access_token", C_INVALID_FB_ACCESS_TOKEN);
				  prefEdit.putLong("access_expires", C_INVALID_FB_ACCESS_TOKEN_EXPIRES);
				  prefEdit.commit();
				  facebook.setAccessToken(C_INVALID_FB_ACCESS_TOKEN);
				  facebook.setAccessExpires(C_INVALID_FB_ACCESS_TOKEN_EXPIRES);
			  }
			  else if(msg.obj instanceof FacebookMsgInterface.LoginWithFacebookMessage)
			  {
				  mPrefs = getPreferences(MODE_PRIVATE);
				  // Unlike onCreate, the stored values are applied even when they are null or 0.
				  String access_token = mPrefs.getString("access_token", null); 
				  long expires = mPrefs.getLong("access_expires", 0); 
				  facebook.setAccessToken(access_token);
				  facebook.setAccessExpires(expires);
				  if(!facebook.isSessionValid())
				  {
					  // On success, the new session is saved before loginWithFacebookPost reads
					  // /me. Every failure path reports nativeLoginWithFacebookFail when native is
					  // ready.
					  facebook.authorize(mInstance, FacebookMsgInterface.FB_PERMISSIONS, new Facebook.DialogListener() 
					  {
			                    public void onComplete(Bundle values) 
			                    {
									SharedPreferences.Editor prefEdit = mPrefs.edit();
									prefEdit.putString("access_token", Application.facebook.getAccessToken());
									prefEdit.putLong("access_expires", Application.facebook.getAccessExpires());
									prefEdit.commit();
									
									loginWithFacebookPost();
			                    }

			                    public void onFacebookError(FacebookError error) 
			                    {
			                        System.out.println( (error.getMessage()));
			                        if(native_ready)
			                        	nativeLoginWithFacebookFail();
			                    }

			                    public void onError(DialogError e) 
			                    {
			                	    System.out.println( (e.getMessage()));
			                	    if(native_ready)
			                	    	nativeLoginWithFacebookFail();
			                    }

			                    public void onCancel() 
			                    { 
			                    	if(native_ready)
			                    		nativeLoginWithFacebookFail();
			                    }});
				  }
				  else
				  {
					  loginWithFacebookPost();
				  }

			  }
			  else if(msg.obj instanceof FacebookLikeMessage)
			  {
					// Without a session, the pending post fields are cleared. After authorization,
					// onComplete then falls through to FacebookLikeMessage, and this branch runs
					// again with a valid session.
					if(!Application.facebook.isSessionValid())
					{
						facebook_message = null;
						m_FacebookMsgName = null;
						m_FacebookMsgCaption = null;
						facebook_invite_friends = false;
						Message msg_temp = mHandler.obtainMessage();
						msg_temp.obj = new AuthorizeFacebookMessage();
						mHandler.sendMessage(msg_temp);
					}
					else
					{
						// Any open web view is replaced. onKeyDown recognises the Facebook type
						// and runs the like check when the page is closed.
						if(mWebView != null)
						{
							mLayout.removeView(mWebView);
						}

						mWebView = new WebView(Application.this, WebView.E_WebViewType.E_WVT_FACEBOOK);
						mWebView.requestFocus(View.FOCUS_DOWN);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
						mLayout.addView(mWebView, params);
						mWebView.loadUrl("http://www.facebook.com/example-game-page");
					}
			  }
			  else if(msg.obj instanceof OldVersionMessage)
			  {
				  OldVersionMessage msg_temp = (OldVersionMessage)msg.obj;
				  
				  try
				  {
					  // Opens the update URL in another app; without a handler for it, the request
					  // is dropped silently.
					  startActivity(new Intent(Intent.ACTION_VIEW ,Uri.parse(msg_temp.url)));					  
				  }
				  catch (ActivityNotFoundException anf)
				  {
						
				  }
			  }
			  else if(msg.obj instanceof SwitchPushNotificationMessage)
			  {
	  			 // Toggle Urban Airship push notifications
	  		    if (PushManager.shared().getPreferences().isPushEnabled()) 
			    {
			        PushManager.disablePush();
			    } else 
			    {
			        PushManager.enablePush();
			    }
			  }
			  else if(msg.obj instanceof AuthorizeFacebookMessage)
			  {
			      // Saves the new session, then chooses the follow-up from the pending fields.
			      // postOnFacebook("hi","cap","name") leaves invite false and all fields set,
			      // giving PostOnFacebookMessage. The same call via inviteFriendsOnFacebook gives
			      // InviteFriendsOnFacebookMessage. Anything missing, as after facebookLike, gives
			      // FacebookLikeMessage. Errors and cancel are only logged.
			      facebook.authorize(mInstance, FacebookMsgInterface.FB_PERMISSIONS, new Facebook.DialogListener() 
			      {

			                    public void onComplete(Bundle values) 
			                    {
									Log.i("Facebook Authorization", "OnComplete");
									SharedPreferences.Editor prefEdit = mPrefs.edit();
									prefEdit.putString("access_token", Application.facebook.getAccessToken());
									prefEdit.putLong("access_expires", Application.facebook.getAccessExpires());
									prefEdit.commit();
									
									if(!facebook_invite_friends && facebook_message != null && m_FacebookMsgName != null && m_FacebookMsgCaption != null)
									{
										Message msg_temp = mHandler.obtainMessage();
										msg_temp.obj = new PostOnFacebookMessage();
										mHandler.sendMessage(msg_temp);
									}
									else if(facebook_invite_friends && facebook_message != null && m_FacebookMsgName != null && m_FacebookMsgCaption != null)
									{
										Message msg_temp = mHandler.obtainMessage();
										msg_temp.obj = new InviteFriendsOnFacebookMessage();
										mHandler.sendMessage(msg_temp);										
									}
									else
									{
										Message msg_temp = mHandler.obtainMessage();
										msg_temp.obj = new FacebookLikeMessage();
										mHandler.sendMessage(msg_temp);											
									}

			                    }

			                    public void onFacebookError(FacebookError error) 
			                    {
			                    	Log.e("Facebook Authorization", error.getMessage());							  
			                    }

			                    public void onError(DialogError e) 
			                    {
			                    	Log.e("Facebook Authorization", e.getMessage());
			                    }

			                    public void onCancel() 
			                    {	
			                    	Log.e("Facebook Authorization", "OnCancel");								  
			                    }});
				  
			  }
			  else if(msg.obj instanceof PostOnFacebookMessage)
			  {
				  if(isConnected())
				  {
					  	// Opens the feed dialog with the stored name, caption and text. The fields
					  	// are cleared right after, so a later authorization cannot repost them.
					  	Bundle parameters = new Bundle();
					  	parameters.putString("link", "http://bit.ly/example-game");
					  	parameters.putString("picture", "http://images.example/FB/game_icon.png");
					  	parameters.putString("name", m_FacebookMsgName);
					  	parameters.putString("caption", m_FacebookMsgCaption);
					  	parameters.putString("description", facebook_message);      
					  	facebook.dialog(mInstance, "feed", parameters, new Facebook.DialogListener() 
					  	{
							public void onComplete(Bundle values) 
							{

						}
				
			            public void onFacebookError(FacebookError error) 
							{
			                System.out.println( (error.getMessage()));
						}
				
			            public void onError(DialogError e) 
							{
			                System.out.println( (e.getMessage()));
						}
				
			            public void onCancel() 
						{
							
						}});
					  	
					  	facebook_message = null;
					  	m_FacebookMsgName = null;
					  	m_FacebookMsgCaption = null;
				  }
			  }
			  else if(msg.obj instanceof InviteFriendsOnFacebookMessage)
			  {
				  if(isConnected())
				  {
						// FriendsList receives the message, caption and name in a "params" bundle.
						// The fields are cleared before it starts.
						Intent myIntent = new Intent(getApplicationContext(), FriendsList.class);
						Bundle params = new Bundle();
						params.putString("message", facebook_message);
						params.putString("caption", m_FacebookMsgCaption);
						params.putString("name", m_FacebookMsgName);
						myIntent.putExtra("params", params);
						facebook_message = null;
						m_FacebookMsgName = null;
						m_FacebookMsgCaption = null;
						startActivity(myIntent);
				  }
			  }
			  else if(msg.obj instanceof InitTwitterMessage)
			  {
				  // Signs in with the supplied token and secret and posts on a new thread, since
				  // both calls block. The catch covers only starting the thread, not work done
				  // inside run().
				  final InitTwitterMessage info = (InitTwitterMessage) msg.obj;
				  
				  if(isConnected())
				  {
					  try 
					  {
						  new Thread(new Runnable() {
							 public void run() 
							 {
								twitter_utils.initUser(info.token, info.secret);
								twitter_utils.post(info.text);

							 }		  
						  }).start();
					  } catch (Exception e) 
					  {
						  if(native_ready)
						  {
							  nativeTwitterFail();
						  }
						  
						  e.printStackTrace();
					  }
				  }
			  }
			  else if(msg.obj instanceof InitTwitterUser)
			  {
				  // Shows a Twitter-type web view for sign-in and runs initUser on a new thread.
				  // If initUser returns false, the view is removed again through the handler.
				  if(isConnected())
				  {
					  if(mWebView != null)
					  {
						  mLayout.removeView(mWebView);
					  }
					  
					  mWebView = new WebView(Application.this, WebView.E_WebViewType.E_WVT_TWITTER);
					  mWebView.requestFocus(View.FOCUS_DOWN);
					  RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
					  mLayout.addView(mWebView, params);
					    
					  try 
					  {
						  new Thread(new Runnable() {
							public void run() {
								if(!twitter_utils.initUser(mWebView))
								{
									removeWebView(mWebView);
								}
							}
						  
						  }).start();
					  } catch (Exception e) 
					  {
						  if(native_ready)
						  {
							  nativeTwitterFail();
						  }
						  mLayout.removeView(mWebView);
					  }
				  }
			  }
			  else if(msg.obj instanceof PostOnTwitterMessage)
			  {
				  // initUser runs again with the current web view before posting, and the text
				  // reaches the thread as m_Param1 of RunnableWithParams.
				  final PostOnTwitterMessage info = (PostOnTwitterMessage) msg.obj;
				  
				  if(isConnected())
				  {
					  try 
					  {
						  new Thread(new RunnableWithParams(info.text) {
							public void run() 
							{								
								if(twitter_utils.initUser(mWebView))
								{
									twitter_utils.post(m_Param1);
								}
							}
						  }).start();
					  } catch (Exception e) 
					  {
						  if(native_ready)
						  {
							  nativeTwitterFail();
						  }
						  e.printStackTrace();
					  }
				  }
			  }
			  else if(msg.obj instanceof GeneratedPushNotifyServiceAPPID)
			  {
				  ((GeneratedPushNotifyServiceAPPID) msg.obj).CallJNI();
			  }
			  else if(msg.obj instanceof SetAppInitializedMessage)
			  {
				  mGLView.setAppInitialized();
			  }
			  else if(msg.obj instanceof CheckIfUserLikeOurPageMessage)
			  {
				  checkIfUserLikeOurPage();
			  }
			  else if(msg.obj instanceof FinishApplication)
			  {				  
				  // Clears the crash flag first so the forced exit is not later reported as a
				  // crash. It then releases billing and analytics and kills the process, so
				  // nothing runs after finish.
				  endNDKCrashTest();
				  ResponseHandler.unregister(mCoralCityPurchaseListener);
				  mPaymentService.unbind();
				  mMyAnalytics.onStop();
				  finish();
				  android.os.Process.killProcess(android.os.Process.myPid());
			  }
		  }
	  }
  }
	 
  public static boolean getHasInstance()
  {
	  return mInstance != null;
  }

  public static String getApplicationVersion() {
	  return mAppVersion;
  }
  
  /**
   * Logs system-wide free memory and the low-memory threshold, then this process's private dirty,
   * PSS and shared dirty totals.
   */
  public void showMemoryInfo()
  {
		 String TAG = "Memory";
		 ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		 ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		 activityManager.getMemoryInfo(memoryInfo);

		 Log.i(TAG," memoryInfo.availMem " + memoryInfo.availMem + "\n");
		 Log.i(TAG," memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
		 Log.i(TAG," memoryInfo.threshold " + memoryInfo.threshold + "\n");
		 Debug.MemoryInfo pidMemoryInfo = new Debug.MemoryInfo();

		 Debug.getMemoryInfo(pidMemoryInfo);

		 Log.i(TAG," pidMemoryInfo.getTotalPrivateDirty(): " + pidMemoryInfo.getTotalPrivateDirty() + "\n");
		 Log.i(TAG," pidMemoryInfo.getTotalPss(): " + pidMemoryInfo.getTotalPss() + "\n");
		 Log.i(TAG," pidMemoryInfo.getTotalSharedDirty(): " + pidMemoryInfo.getTotalSharedDirty() + "\n");
  }
	
  	public static void rateGame()
	{
		// Opens the store listing for APP_PNAME through the market URI scheme.
		mInstance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME ) ) );
	}
	
  	/**
  	 * Written on logout. They match the defaults read in onCreate, so a logged-out token is
  	 * treated as absent.
  	 */
  	private static final String C_INVALID_FB_ACCESS_TOKEN = null;
  	private static final long C_INVALID_FB_ACCESS_TOKEN_EXPIRES = 0;
  	
  	public void logout()
  	{
		Message msg = mHandler.obtainMessage();
		msg.obj = new LogoutMessage();
		mHandler.sendMessage(msg);
	}	

    /**
     * Copies the image at imagePath into DCIM/Pictures on external storage under a numbered name
     * and reports the outcome through nativeOnScreenshotSavedIntoGalery on the calling thread. The
     * counter lives in the activity preferences: a stored 4 produces AquaCity5.png and is written
     * back as 5 only after the copy finishes. Success is reported before the media scan completes.
     * Every exception ends in a failure report.
     */
    public static void saveImageToGallery(String imagePath)
    {
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		
    	try
    	{
	    	try
	    	{
	    		Log.i("Coral City", imagePath);
	    		
	    	    File sourceLocation = new File (imagePath);
	    		
	    		if (sourceLocation.exists() && sourceLocation.isFile())
	    		{	
	    			in = new FileInputStream(sourceLocation);
	    			
	    			// Set the Destination Directory
	    			File rootsd = Environment.getExternalStorageDirectory();
	    			String folderPic = rootsd.getAbsolutePath() + "/DCIM/Pictures";
	    			File folder = new File(folderPic);
	    			
	    			boolean success = true;
	    			if (!folder.exists()) {
	    				// mkdir creates only the last directory, so DCIM must already exist for
	    				// this to succeed.
	    				success = folder.mkdir(); 
	    			}
	    			
	    			if (success) {
	    				Application inst = Application.getInstance();
	
	    				SharedPreferences prefs = inst.getPreferences(MODE_PRIVATE);
	    				int nCounter = prefs.getInt("ScreenshotCounter", 0) + 1;
	    				String strCounter = Integer.toString(nCounter);
	    				 
	    			    // Set the Destination Path
	    				m_DestinationScreenshotPath = rootsd.getAbsolutePath() + "/DCIM/Pictures/" + C_APP_SCREENSHOT_NAME + strCounter + ".png";
	    				file = new File(m_DestinationScreenshotPath);
	    			    // createNewFile leaves an existing file in place; FileOutputStream then
	    			    // truncates and overwrites it.
	    			    file.createNewFile();
	    			    out = new FileOutputStream(file);
	    	     
	    			    byte[] buf = new byte[1024];
	    			    int len;
	    			    // Copies in 1 KB chunks until read returns -1.
	    			    while ((len = in.read(buf)) > 0) {
	    			        out.write(buf, 0, len);
	    			    }
	    			    in.close();
	    			    out.close();
	
	    				SharedPreferences.Editor locationEditor = prefs.edit();
	    			    locationEditor.putInt("ScreenshotCounter", nCounter);
	    			    locationEditor.commit();
	
	    			    // Let the media scanner add the new screenshot to the gallery
	    				   new Thread(new Runnable() {
	    					   public void run() {
	    								try
	    								{
	    									// The ScreenshotMediaScanner constructor opens its own
	    									// connection and starts the scan. Here, this is the
	    									// Runnable, which is passed as outer.
	    									new MediaScannerConnection(Application.getInstance().getApplicationContext(), new ScreenshotMediaScanner(this, m_DestinationScreenshotPath));
	    								}
	    								catch(Exception ex)
	    								{
	    									Log.e("MEDIA SCANNER", "Scan Failed");
	    								}
	    						 }
	    				   }).start();    			
	
	    				nativeOnScreenshotSavedIntoGalery(true, m_DestinationScreenshotPath, "");
	    			} else {
	    				Log.e("CoralCity", "Unable to create folder: " + folderPic);
	    				
	    				nativeOnScreenshotSavedIntoGalery(false, folderPic, "Unable to create folder: " + folderPic);
	    			}
	    		}
	    		else
	    		{
					nativeOnScreenshotSavedIntoGalery(false, imagePath, "Source file: " + imagePath + "doesn't exists");    			
	    		}
	    	}
	    	catch(IOException ex)
	    	{
	    		Log.e("CoralCity", ex.getMessage());    
	    		nativeOnScreenshotSavedIntoGalery(false, "", ex.getMessage());
	    	}
	    	finally
	    	{
	    		try
	    		{
	    			if (in != null)
	    				in.close();
	    			if (out != null)
	    				out.close();
	    		}
	    		catch(IOException ex)
	    		{
	    			ex.printStackTrace();
	    		}
	    	}
    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    		nativeOnScreenshotSavedIntoGalery(false, "", ex.getMessage());    		
    	}
    }	
    
    public static void showOfferWall(int userId)
    {
    	// The Tapjoy user id is the decimal form of userId.
    	TapjoyConnect.getTapjoyConnectInstance().setUserID(Integer.toString(userId));
        TapjoyConnect.getTapjoyConnectInstance().showOffers();    	
    }
      
    
    /**
     * Runs at most once per process and only after more than two counted sessions. A fresh launch
     * counts onCreate and onResume as 2, so the first resume after that, at 3, triggers the
     * takeover, which is posted to the UI thread.
     */
    public static void showFeaturedApp()
    {
    	if(mSessionCount > 2)
    	{
	    	if(!mAlreadyDisplayed)
	    	{
	    		mAlreadyDisplayed = true;
	        	mInstance.runOnUiThread(new Runnable() 
	        	{
					public void run() 
					{
			    		Muneris.loadTakeover("Featured ad: featured", mMyMarketing, mInstance);										
					}
	        	});	        	
	    	}
    	}    	
    }

    public static void tapjoyQuestActionCompleted()
    {
    	// Action ids come from manifest meta-data, so these need onCreate to have loaded
    	// mManifestBundle.
    	String actionId = mManifestBundle.getString("TAPJOY_ACTION_FIRST_3_QUESTS_COMPLETE");
    	TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
    }
    
    public static void tapjoyAction3rdLevelReached()
    {
    	String actionId = mManifestBundle.getString("TAPJOY_ACTION_REACHED_LEVEL_3");
    	TapjoyConnect.getTapjoyConnectInstance().actionComplete(actionId);
    }
    
	@Override
	public void getFeaturedAppResponseFailed(String error) 
	{
        Log.e(TAG, "Tapjoy getFeaturedAppResponseFailed: " + error);
	}

	@Override
	public void getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject) 
	{
		// Display Tapjoy ads automatically
		TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
	}
}
