/*
 * Shows the splash layout, then 1500 ms later, on the main thread, opens ActivityMain and finishes
 * itself, so Back from home does not return here.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;

/**
 * The launcher: shows the app briefly, then opens ActivityMain.
 */
public class ActivitySplashScreen extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(ActivitySplashScreen.this, ActivityMain.class));
				finish();
			}
		}, 1500);
	}
}
