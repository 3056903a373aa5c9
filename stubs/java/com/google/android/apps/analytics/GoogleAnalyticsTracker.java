// Stand-in for Google Analytics' tracker: the type only, as the app only declares it.
package com.google.android.apps.analytics;

public class GoogleAnalyticsTracker
{
}
