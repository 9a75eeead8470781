/*
 * The home screen. On creation it stores the package name, and the store link built from it, in
 * static fields that other screens read. It then starts the RealTimeProtector service and wires
 * three buttons: two open screens, and one runs the cleaners in a fixed order.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Toast;

/**
 * The home screen: opens the antivirus and the system monitor, and cleans empty folders and the
 * system cache.
 */
public class ActivityMain extends ActionBarActivity {
	/**
	 * Both statics stay empty until an ActivityMain has been created; the rate menus compare
	 * against app_link.
	 */
	public static String package_name = "";
	public static String app_link = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		package_name = getPackageName();
		app_link = "http://play.google.com/store/apps/details?id=" + package_name;
		startService(new Intent(this, RealTimeProtector.class));

		findViewById(R.id.btn_antivirus).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this, ActivityAntivirus.class));
			}
		});
		findViewById(R.id.btn_monitor).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ActivityMain.this, ActivityMonitor.class));
			}
		});
		findViewById(R.id.btn_clean).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Counted before deleting, so the toast reports what was removed; one empty folder
				// gives 1.
				long empty_folders = CleanEmptyFile.getEmptyFile();
				CleanEmptyFile.clearEmptyFolder();
				CleanSystemCache.clearCache(ActivityMain.this);
				Toast.makeText(ActivityMain.this, getString(R.string.main_clean_done, empty_folders), Toast.LENGTH_LONG).show();
			}
		});
	}
}
