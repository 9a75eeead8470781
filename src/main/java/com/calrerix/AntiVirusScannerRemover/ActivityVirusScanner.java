/*
 * Runs a scan over ActivityAntivirus.scan_list and shows its progress, then loads a full-screen ad
 * that shows itself once loaded, plus a banner. A background thread sleeps
 * ActivityAntivirus.thread_sleep ms per pass and posts a tick to the main thread through mHandler;
 * each tick calls doWork, which hands one entry to ActivityAntivirus.ScanningVirus, and then
 * refreshes the bar, percentage and counters. The loop ends when ActivityAntivirus.Processing
 * reaches count_scan_file, or when stop_scan interrupts the thread after a back press or a stall;
 * doComplete then runs, posts a summary notification and reveals the report button. Progress lives
 * in static fields of this class and of ActivityAntivirus, which onCreate resets.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ActivityVirusScanner extends ActionBarActivity {
	private ProgressBar pb1;
	private Thread thread;
	private Handler mHandler = new Handler();
	public static TextView scan_file_percent;
	public static TextView scan_file_now;
	
	/**
	 * Index of the next scan_list entry that doWork hands to ScanningVirus.
	 */
	public static int count_scanned = 0;
	
	public static TextView scan_detected;
	public static TextView scan_secure;
	/**
	 * Size of scan_list, used as the progress bar maximum and the loop bound.
	 */
	public static int count_scan_file=0;
	public static Button btn_show_report;
	/**
	 * Last Processing value doWork saw; show_old_id counts the ticks in a row in which it did not
	 * change.
	 */
	public static int show_id=0;
	public static int show_old_id=0;
	// Number of unchanged progress ticks after which the scan is stopped
	public static int max_stalled_ticks = 500;
	/**
	 * Opens the report screen; the button, the empty-list exit and the completion notification all
	 * use it.
	 */
	Intent report;
	PendingIntent pi;
	Notification notification;
	NotificationManager notificationManager;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_virusscan);
		final InterstitialAd ad_full_screen = new InterstitialAd(this);
		ad_full_screen.setAdUnitId(getString(R.string.admob_interestritial_id));
		final AdRequest adRequestF = new AdRequest.Builder().build();
        ad_full_screen.loadAd(adRequestF);
        ad_full_screen.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_full_screen.show();
            }
        });
        // Look up the AdView as a resource and load a request.
        AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
		// Statics outlive the activity within a process, so the counters are zeroed for each new
		// scan.
		count_scanned=0;
		count_scan_file=0;
		report = new Intent(ActivityVirusScanner.this, ActivityReportVirus.class);
		scan_file_percent = (TextView)findViewById(R.id.scan_file_percent);
		scan_detected = (TextView)findViewById(R.id.scan_detected);
		scan_secure = (TextView)findViewById(R.id.scan_secure);
		scan_file_now = (TextView)findViewById(R.id.scan_file_now);
		btn_show_report = (Button)findViewById(R.id.btn_show_report);
		btn_show_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	startActivity(report);
            }
        });
		// An empty list or any exception while reading its size goes straight to the report screen
		// and closes this one.
		try {
			count_scan_file=ActivityAntivirus.scan_list.size();
			if (count_scan_file<=0)
			{
				startActivity(report);
				finish();
			}
		} catch (Exception e) {
			startActivity(report);
			finish();
		}
		pb1=(ProgressBar)findViewById(R.id.progressBar1);
		// With the maximum equal to the entry count, setProgress(Processing) fills the bar exactly
		// when Processing reaches the count.
		pb1.setMax(count_scan_file);
		pb1.setProgress(0);
		thread = new Thread(new Runnable() {    
			public void run() {
				try {
					// The worker never scans anything itself; it only paces ticks and re-checks
					// the shared Processing counter each pass.
					while (ActivityAntivirus.Processing<count_scan_file) {
					// An interrupt from stop_scan surfaces here as InterruptedException, so the
					// catch below still calls doComplete.
					Thread.sleep(ActivityAntivirus.thread_sleep);
					mHandler.post(new Runnable() {
                                public void run() {
									doWork();			
									pb1.setProgress(ActivityAntivirus.Processing);
									int percent_scan;
									// Integer division truncates, e.g. Processing 37 of 150 gives
									// 3700/150 = 24%.
									percent_scan=ActivityAntivirus.Processing*100/count_scan_file;
									scan_file_percent.setText(getString(R.string.scan_text_scan_virus_percent)+" "+ActivityAntivirus.Processing+"/"+count_scan_file+" ("+percent_scan+"%)");
									
									scan_detected.setText(" "+ActivityAntivirus.count_detected);
									scan_secure.setText(" "+ActivityAntivirus.count_secure);
									}									
                            });
					}
					Thread.sleep(100);
					doComplete();
				}
				catch (Exception e) {
					doComplete();
				}

			}

			@SuppressLint("NewApi")
			private void doComplete() {
				ActivityAntivirus.update_stats();
				// Notification.Builder needs API 11, so older devices get only the on-screen
				// completion.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					pi = PendingIntent.getActivity(ActivityVirusScanner.this, 0, report, 0);			
					Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					notification = new Notification.Builder(getApplicationContext())
				        .setContentTitle(getString(R.string.app_name))
				        .setContentText(ActivityAntivirus.count_secure+" "+getString(R.string.scan_notification_secure)+", "+ActivityAntivirus.count_detected+" "+getString(R.string.scan_notification_detected))
				        .setSmallIcon(R.drawable.ic_notification)
				        .setLargeIcon(bm)
				        .setAutoCancel(true)
				        .setContentIntent(pi)
				        .build();
				notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Clears this app's earlier notifications so only the newest summary stays, under
				// an ID taken from the clock.
				notificationManager.cancelAll();
				notificationManager.notify((int)System.currentTimeMillis(), notification);
						}
				// doComplete runs on the worker thread, so the view changes are posted to the main
				// thread.
				mHandler.post(new Runnable() {
                    public void run() {
                    	try {  
							scan_file_now.setText(getString(R.string.scan_text_after_scan_complete));
							btn_show_report.setVisibility(View.VISIBLE);
							Toast.makeText(ActivityVirusScanner.this, getString(R.string.scan_toast_after_scan_complete),Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}
                    }
				});
			}
		});
        thread.start();
	}
	/**
	 * One tick. It scans the entry at count_scanned, then shows the entry at Processing. Entries
	 * are split by field_separator, and element 0 is the displayed path. If Processing stays the
	 * same for max_stalled_ticks (500) ticks in a row, the scan is stopped.
	 */
	private void doWork() {
		int file_process=0;
		int file_id = count_scanned;
		// Once every entry has been handed over, ticks only refresh the displayed path.
		if (count_scanned<count_scan_file)
		{
		    String [] fields = ActivityAntivirus.scan_list.get(file_id).split(ActivityAntivirus.field_separator);
			ActivityAntivirus.ScanningVirus(fields);
			count_scanned++;
			
			// Stall check: if Processing stays at, say, 12 while entries are still being handed
			// over, show_old_id climbs by one per tick and at 500 the worker is interrupted.
			if (show_id!=ActivityAntivirus.Processing)
			{
				show_id=ActivityAntivirus.Processing;
				show_old_id=0;
			}
			else
			{
				show_old_id++;
				if (show_old_id>=max_stalled_ticks)
				{
					stop_scan();
				}
			}
		}
		file_process = ActivityAntivirus.Processing;
		if (file_process<count_scan_file)
		{
			try {
			String [] fields = ActivityAntivirus.scan_list.get(file_process).split(ActivityAntivirus.field_separator);
  			String show_file_scan;
  			// A 45-character path shows as "..." plus its last 30 characters.
  			int length_show_file = 30;
  			if (fields[0].length()>length_show_file)
  				show_file_scan="..."+fields[0].substring(fields[0].length()-length_show_file,fields[0].length());
  			else
  				show_file_scan=fields[0];
  			scan_file_now.setText(show_file_scan);
  			} catch (Exception e){}
		}
  	}
	@Override
	public void onBackPressed() {
		// Interrupting the worker ends its loop through the catch, so doComplete still runs after
		// the activity finishes.
		stop_scan();
		finish();
	}
	private void stop_scan() {
		try {
			thread.interrupt();
		} catch (Exception e) {
		}
	}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.main, menu);
	return true;
}
@Override
public boolean onOptionsItemSelected(MenuItem item) {
	int id = item.getItemId();

	if (id == R.id.menu_rate) {
		try {
			// The market scheme opens a store app; if starting it throws, the web link is tried
			// instead.
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+ActivityMain.package_name)));
        } catch (Exception e) {
        	startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(ActivityMain.app_link)));
        }
		return true;
	}
	// This branch does not return true, so the item also reaches the superclass handler.
	if (id == R.id.menu_info) {
		try {
			startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.menu_info_link))));
        } catch (Exception e) {
        }
	}

	return super.onOptionsItemSelected(item);
}
}
