/*
 * Provides an abstract BroadcastReceiver base whose shared static filter matches
 * ConnectivityManager.CONNECTIVITY_ACTION, ready for subclasses to register with.
 */
package com.rendania.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

public class MConnectivitiesUtil {

	public static abstract class ConnectivityChangeReceiver extends
			BroadcastReceiver {

		public static final IntentFilter connectivityFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

	}

}
