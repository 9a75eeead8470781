/*
 * Background service that every 5 seconds, starting after 3, counts the files under the Download
 * folder of external storage and the installed apps. Each count is compared with the one stored in
 * SharedPreferences: a drop is stored silently, a rise is stored and reported with a notification.
 * The counters are static and both are reset at the start of every check, and START_STICKY asks
 * the system to recreate the service if it is killed.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RealTimeProtector extends Service {
	 public static String sp_download_count = "download_count";
	 public static String sp_app_count = "app_count";
	 public static int download_count=0;
	 public static int app_count=0;
	 public static SharedPreferences dl;
	 public static SharedPreferences app;
	 public static SharedPreferences.Editor editor_dl;
	 public static SharedPreferences.Editor editor_app;
	
	public static Timer timer;
	public static TimerTask timerTask;
	public static Intent mainactivity;
	public static PendingIntent pi;
	public static Notification notification;
	public static NotificationManager notificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	 @Override
	    public int onStartCommand(Intent intent, int flags, int startId){
	        Log.d("AntivirusService", "Antivirus Service onStartCommand();");
	        return START_STICKY;
	    }
	 @Override
		public void onCreate() {
			super.onCreate();
	        Log.d("AntivirusService", "Antivirus Service onCreate();");
	        // Both stored counts are kept in this preferences file under separate keys.
	        dl = getApplicationContext().getSharedPreferences("antivirus_download_monitor", MODE_PRIVATE);
	        editor_dl=dl.edit();
	        app = getApplicationContext().getSharedPreferences("antivirus_app_monitor", MODE_PRIVATE);
	        editor_app=app.edit();
			// The timer is static, so one left running by an earlier service instance is cancelled
			// before a new one starts.
			if (timer != null){
            	timer.cancel();
            	}
            // Each timer run checks downloads and then apps; each check zeroes both counters
            // first, so neither depends on the other's leftovers.
            timerTask = new TimerTask() {
            public void run() {
            	do_download();
            	do_app();
            	}
            	};
            timer = new Timer();
            timer.schedule(timerTask, 3000L, 5000L);	   
		}
	 public void do_app() {
		 	PackageManager pm; 
			List<ApplicationInfo> packageList;
			reset_stats_count();
			pm = getPackageManager(); 
			packageList = pm.getInstalledApplications(0);
			for(ApplicationInfo applicationInfo : packageList){
				app_count++;
			}		        	
			// Compare App
			int app_monitor = dl.getInt(sp_app_count,0);
        	if (app_monitor>app_count)
        	{
        		editor_dl.putInt(sp_app_count, app_count);
        		editor_dl.commit();
        	}
        	else
        	if (app_monitor!=app_count)
        	{
        		Log.d("AntivirusService", "Antivirus Service APP is NEW!, Notification to user.");
        		send_notification(getString(R.string.art_notification_new_app));
        		editor_dl.putInt(sp_app_count, app_count);
        		editor_dl.commit();
        	}
		}
	public void do_download() {
			reset_stats_count();
		
        	getSDCardList("/Download");
        	// Compare DL
        	int download_monitor = dl.getInt(sp_download_count,0);
        	// Same rule as for apps: with no stored value, any file already in Download triggers a
        	// notification on the first check.
        	if (download_monitor>download_count)
        	{
        		editor_dl.putInt(sp_download_count, download_count);
        		editor_dl.commit();
        	}
        	else
        	if (download_monitor!=download_count)
        	{
        		Log.d("AntivirusService", "Antivirus Service Download Directory is NEW!, Notification to user.");
        		send_notification(getString(R.string.art_notification_new_download));
        		editor_dl.putInt(sp_download_count, download_count);
        		editor_dl.commit();
        	}
	}
	@SuppressLint("NewApi")
	public void send_notification(String message) {
		// Notification.Builder needs API 11, so older devices get no alert, though the new count
		// is still stored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			mainactivity = new Intent(RealTimeProtector.this, ActivitySplashScreen.class);
			pi = PendingIntent.getActivity(RealTimeProtector.this, 0, mainactivity, 0);
			notification = new Notification.Builder(getApplicationContext())
		        .setContentTitle(getString(R.string.app_name))
		        .setContentText(message)
		        .setSmallIcon(R.drawable.ic_notification)
		        .setLargeIcon(bm)
		        .setAutoCancel(true)
		        .setContentIntent(pi)
		        .build();
		        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		        // Clears the app's earlier notifications and uses a clock-based ID for the new
		        // one.
		        notificationManager.cancelAll();
		        notificationManager.notify((int)System.currentTimeMillis(), notification);
				}		        
	}
	@Override
	public void onDestroy() {
        super.onDestroy();
        Log.d("AntivirusService", "Antivirus Service onDestroy();");
        // Stops all future timer runs.
        timer.cancel();
 
    }
	 @Override
	    public void onStart(Intent intent, int startid) {
	        super.onStart(intent, startid);
	        Log.d("AntivirusService", "Antivirus Service onStart();");
	    }

	public void reset_stats_count() {
    	download_count = 0;   	
    	app_count = 0;
	}
    /**
     * The folder is named relative to the external storage root, e.g. "/Download" under that root.
     */
    public void getSDCardList(String get_path) {
    	File root = null, path=null;
    	root = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+get_path);
	    path=root.getAbsoluteFile();
    	getSDCardList_Save(path.getAbsolutePath());
    	}
    private void getSDCardList_Save(String pathdir1) {
    	File pathdir;
    	pathdir = new File(pathdir1);
		File[] listFile;
		listFile = pathdir.listFiles();
		String fullPath="";
		int i;
		// A missing or unreadable folder leaves the count unchanged; otherwise every file in the
		// folder and all nested folders is counted, but folders themselves are not.
		if (listFile!=null)
	    	if (listFile.length>0)
			   {
			
			    for (i=0; i<listFile.length; i++)
			    {
					 if(listFile[i].isDirectory()){
						 fullPath=listFile[i].getAbsolutePath();
						 getSDCardList_Save(fullPath);
						}
					 else
					 {
					       download_count++;
					 }
			    }
			    
			    
		    }
		    
		 }
}
