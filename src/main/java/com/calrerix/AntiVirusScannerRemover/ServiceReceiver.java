/*
 * Starts the RealTimeProtector service for each broadcast received, without checking the intent's
 * action or extras.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		// An explicit intent names the service class directly.
		Intent service = new Intent(context,RealTimeProtector.class);
		context.startService(service);
	}

}
