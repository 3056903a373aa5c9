// The start: launches AquaCity under Robolectric as Android would launch it from the manifest (the device, the
// store and the servers being stand-ins), then plays the native game's stand-in: a script of the calls that the
// native game makes into the Java side, one a line, each on a thread of its own as the engine's GL thread makes
// them, while the UI thread's looper runs. Run it with stubs/run-game SCRIPT; the tests launch through it too.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.branotro.MyAnalytics;
import com.branotro.WebView;
import com.dalmevia.aquacity.AquaCity;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	public static MarketBillingService sStore;
	public static ActivityController<AquaCity> sGame;
	public static ActivityController<?> sTop;
	public static Object sLast;
	public static Intent sLastStarted;
	private static Set<Thread> sBaseline;
	private static int sToasts;
	private static String sScreen;

	@Test
	public void play() throws Exception
	{
		String script = System.getProperty("game.script", "");
		launch();
		for (String line : Files.readAllLines(Paths.get(script)))
			if (!line.trim().isEmpty() && !line.trim().startsWith("#"))
				try
				{
					run(line.trim());
				}
				catch (Exception e)
				{
					System.out.println("  ! " + e);
				}
		finish();
	}

	/** Readies the device and the stand-ins, then launches AquaCity as its launcher would (create, start, resume). */
	public static AquaCity launch() throws Exception
	{
		StandInServer.start();
		android.app.Application app = RuntimeEnvironment.getApplication();
		ShadowApplication device = shadowOf(app);
		device.grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		sStore = new MarketBillingService(app);
		device.setComponentNameAndServiceForBindServiceForIntent(new Intent(MarketBillingService.BIND).setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()), sStore);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCellLocation(new GsmCellLocation());
		ShadowConnectivityManager networks = shadowOf(app.getSystemService(ConnectivityManager.class));
		networks.clearAllNetworks();
		networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Record.clear();
		sToasts = 0;
		if (sBaseline == null)
			sBaseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, AquaCity.class.getName());
		sGame = Robolectric.buildActivity(AquaCity.class, launcher).setup();
		sTop = sGame;
		settle();
		return sGame.get();
	}

	/** A network of the device, as the device names it. */
	public static NetworkInfo network(int type, String name, boolean connected)
	{
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected);
		ReflectionHelpers.setField(info, "mTypeName", name);
		return info;
	}

	/** Stops the activity as Android would when the player leaves, and stops the servers. */
	public static void finish()
	{
		sGame.pause().stop().destroy();
		settle();
		StandInServer.stop();
	}

	/** Plays one line of a script and waits for the work that it started. */
	public static void run(String line) throws Exception
	{
		System.out.println("> " + line);
		// BACK calls only onKeyDown on the activity, where Android delivers the key through
		// dispatchKeyEvent and follows the key-down with a key-up event.
		if (line.equals("BACK"))
			sGame.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		else if (line.equals("PAUSE"))
			sGame.pause();
		else if (line.equals("RESUME"))
			sGame.resume();
		else if (line.equals("LAUNCH"))
		{
			sGame.pause();
			sTop = Robolectric.buildActivity(Class.forName(sLastStarted.getComponent().getClassName()).asSubclass(android.app.Activity.class), sLastStarted).setup();
		}
		else if (line.startsWith("CLICK "))
			find(line.substring(6)).performClick();
		else if (line.startsWith("PICK "))
		{
			String[] words = line.split(" ");
			ListView list = (ListView) find(words[1]);
			int position = Integer.parseInt(words[2]);
			// The row view passed to performItemClick is a new one built by the adapter rather
			// than the row shown on screen, which is what Android passes when the player taps an
			// item.
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		}
		else if (line.startsWith("REFERRER "))
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", line.substring(9)));
		else if (line.equals("TWITTER_LOGIN"))
			twitterLogin();
		else
			call(line);
		settle();
		if (sTop != sGame && ((android.app.Activity) sTop.get()).isFinishing())
		{
			sTop.pause().stop().destroy();
			sTop = sGame;
			sGame.resume();
			settle();
		}
		report();
	}

	private static View find(String idName)
	{
		android.app.Activity activity = (android.app.Activity) sTop.get();
		return activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
	}

	// The Twitter page, once the player has logged in, sends the web view to the callback URL.
	private static void twitterLogin() throws Exception
	{
		WebView view = webView(sGame.get().getWindow().getDecorView());
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		String callback = page.getHeaderField("Location");
		// The callback reaches the app only through this direct call to its client, and the web
		// view never loads it, where on a device WebView asks its client itself each time the page
		// navigates.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback);
	}

	public static WebView webView(View view)
	{
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	// A call such as purchaseItem(3) or MyAnalytics.logEventQuit("map", 4), made on a thread of its own.
	private static void call(String line) throws Exception
	{
		int open = line.indexOf('(');
		String name = line.substring(0, open);
		Class<?> owner = com.branotro.Application.class;
		if (name.startsWith("MyAnalytics."))
		{
			owner = MyAnalytics.class;
			name = name.substring(12);
		}
		final List<Object> args = arguments(line.substring(open + 1, line.lastIndexOf(')')));
		Method found = null;
		for (Method m : owner.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.size())
				found = m;
		final Method method = found;
		for (int i = 0; i < args.size(); i++)
			if (args.get(i) instanceof Integer && method.getParameterTypes()[i] == boolean.class)
				args.set(i, (Integer) args.get(i) != 0);
		final Object target = Modifier.isStatic(method.getModifiers()) ? null : sGame.get();
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Object result = method.invoke(target, args.toArray());
					if (method.getReturnType() != void.class)
					{
						sLast = result;
						System.out.println("  = " + result);
					}
				}
				catch (Exception e)
				{
					System.out.println("  ! " + (e.getCause() != null ? e.getCause() : e));
				}
			}
		}, "GLThread");
		thread.start();
		while (thread.isAlive())
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	private static List<Object> arguments(String text)
	{
		List<Object> args = new ArrayList<Object>();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			if (c == ' ' || c == ',')
				i++;
			else if (c == '"')
			{
				int end = text.indexOf('"', i + 1);
				args.add(text.substring(i + 1, end));
				i = end + 1;
			}
			else
			{
				int end = text.indexOf(',', i);
				String word = text.substring(i, end < 0 ? text.length() : end).trim();
				i = end < 0 ? text.length() : end;
				if (word.equals("$"))
					args.add(sLast);
				else if (word.equals("true") || word.equals("false"))
					args.add(Boolean.valueOf(word));
				else if (word.equals("null"))
					args.add(null);
				else
					args.add(Integer.valueOf(word));
			}
		}
		return args;
	}

	/** Runs the UI thread's looper until it and the threads that the app started have no work left. */
	public static void settle()
	{
		long quiet = System.currentTimeMillis();
		long deadline = quiet + 30000;
		while (System.currentTimeMillis() < deadline)
		{
			shadowOf(Looper.getMainLooper()).idle();
			long now = System.currentTimeMillis();
			if (busy())
				quiet = now;
			else if (now - quiet > 150)
				return;
			try
			{
				Thread.sleep(5);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
		System.out.println("  (still working after 30 s)");
	}

	private static boolean busy()
	{
		if (!shadowOf(Looper.getMainLooper()).isIdle())
			return true;
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t == Thread.currentThread() || sBaseline.contains(t) || t.getName().startsWith("HTTP-Dispatcher") || t.getName().startsWith("Keep-Alive"))
				continue;
			Thread.State state = t.getState();
			StackTraceElement[] stack = t.getStackTrace();
			if (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED
					|| (state == Thread.State.TIMED_WAITING && stack.length > 0 && stack[0].getMethodName().startsWith("sleep")))
				return true;
		}
		return false;
	}

	private static String describe(View view)
	{
		String text = view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " hidden");
		if (view instanceof TextView)
			text += " inputType=0x" + Integer.toHexString(((TextView) view).getInputType());
		if (view instanceof ViewGroup && !(view instanceof android.widget.AdapterView))
		{
			List<String> children = new ArrayList<String>();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				children.add(describe(((ViewGroup) view).getChildAt(i)));
			text += children;
		}
		return text;
	}

	// Prints what the player would see: activities the app started, and toasts.
	private static void report()
	{
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			sLastStarted = started;
			System.out.println("  [started: " + started + "]");
		}
		String screen = describe(((android.app.Activity) sTop.get()).findViewById(android.R.id.content));
		if (!screen.equals(sScreen))
			System.out.println("  [screen: " + (sScreen = screen) + "]");
		if (ShadowToast.shownToastCount() > sToasts)
		{
			sToasts = ShadowToast.shownToastCount();
			System.out.println("  [toast: " + ShadowToast.getTextOfLatestToast() + "]");
		}
	}
}
