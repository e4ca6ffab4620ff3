package com.rendania.util;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

public class MConnectivitiesUtil {

	public static abstract class ConnectivityChangeReceiver extends
			BroadcastReceiver {

		/**
		 * One static filter shared by every subclass for registering.
		 */
		public static final IntentFilter connectivityFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");

	}

}
