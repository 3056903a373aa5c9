// Stand-in for Mixpanel's metrics: the type only, as the app only declares it.
package com.mixpanel.android.mpmetrics;

public class MPMetrics
{
}
