// Stand-in for Muneris' marketing SDK: a takeover asks its listener, is recorded and shows nothing.
package muneris.android.core;

import android.app.Activity;

import muneris.android.core.plugin.Listeners.AdListener;
import standin.Record;

public class Muneris
{
	public static void loadTakeover(String zone, AdListener listener, Activity activity)
	{
		if (listener.shouldShowTakeover())
		{
			Record.add("Muneris", "loadTakeover(" + zone + ")");
			listener.didFinishedLoadingTakeover();
		}
		else
			listener.didFailedToLoadTakeover();
	}
}
