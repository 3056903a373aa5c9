// Stand-in for Google Play's in-app billing service interface, as the app reaches it through a bound service.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface IMarketBillingService extends IInterface
{
	String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	Bundle sendBillingRequest(Bundle request);

	class Stub
	{
		public static IMarketBillingService asInterface(IBinder binder)
		{
			// Gives null for a binder without a local interface, where AIDL's asInterface wraps a
			// remote binder in a proxy.
			return binder == null ? null : (IMarketBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
