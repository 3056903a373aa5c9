// Stand-in for Tapjoy's SDK: a featured app, as the SDK hands it to its notifier.
package com.tapjoy;

public class TapjoyFeaturedAppObject
{
}
