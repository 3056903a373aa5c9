// Stand-in for Muneris' SDK: the listener types the app implements.
package muneris.android.core.plugin;

import android.view.View;

import java.util.List;

import muneris.android.core.exception.MunerisException;
import muneris.android.core.messages.Message;

public class Listeners
{
	public interface AdListener
	{
		boolean shouldShowTakeover();

		void didFinishedLoadingTakeover();

		void didFailedToLoadTakeover();

		void onDismissTakeover();

		void onBannerClosed(View view);

		void onBannerFailed(String error);

		void onBannerLoaded(View bannerView);
	}

	public interface OffersListener
	{
		void onMessagesFailed(MunerisException exception);

		void onMessagesReceived(List<Message> messages);
	}
}
