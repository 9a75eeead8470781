/*
 * Builds a list of installed packages or storage files to scan, then classifies each entry by
 * sending its SHA-256 hash to a remote server. A button sets the shared scan_type and runs
 * DialogTask, which clears the previous run, fills scan_list with "name<#>path" entries on a
 * worker thread, and opens ActivityVirusScanner when the list is not empty. ScanningVirus takes
 * one entry split into name and path. It skips ignored or oversized files, caches hashes in the
 * "stats" preferences, and posts each hash asynchronously. The counters, lists and thread_sleep
 * are static, so onCreate must run before ScanningVirus uses sp, editor and api_server.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAntivirus extends ActionBarActivity {

	/**
	 * sp holds the "stats" preferences, which store both the last scan date and cached hashes;
	 * setting holds the "setting" JSON; editor is sp's editor, shared by ScanningVirus and
	 * update_stats.
	 */
	public static SharedPreferences sp, setting;
	public static SharedPreferences.Editor editor;
	public static PackageManager pm;
	public static String api_server = "";
	public static String app_name = "";
	public static String package_name = "";
	public static String app_link = "";
	/**
	 * Processing counts finished entries. Skipped entries add to it at once, while posted entries
	 * add to it only in onFinish, so it can lag behind the number of ScanningVirus calls while
	 * requests are in flight.
	 */
	public static int Processing = 0;
	public static int count_detected = 0;
	public static int count_secure = 0;
	/**
	 * ScanningVirus and its failure callback switch thread_sleep between these two values.
	 */
	public static int default_normal_scan = 100;
	public static int default_fast_scan = 10;
	public static int thread_sleep = default_fast_scan;
	public static ArrayList<String> detected_list = new ArrayList<String>();
	public static ArrayList<String> scan_list = new ArrayList<String>();
	/**
	 * Joins fields in scan_list entries, detected_list entries and hash cache keys; a scan_list
	 * entry has the form "name<#>path".
	 */
	public static String field_separator = "<#>";
	public static TextView stats_last_scan;
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes; larger files are counted as secure without being
	 * hashed.
	 */
	public static long limit_file_size = 10 * 1024 * 1024;
	/**
	 * ignoreFileType uses these defaults only while the matching list loaded from settings is
	 * empty.
	 */
	public static String[] default_ignore_package = { "google", "android", "asus", "intel", "calrerix", "vsar", "titantech", "skylabtech" };
	public static String[] default_allow_filetype = { ".exe", ".txt", ".htm", ".html", ".java", ".js", ".dll", ".pdf", ".elf", ".apk", ".xml", ".zip", ".rar", ".gzip", ".7z", ".php" };

	public static ArrayList<String> ignore_package = new ArrayList<String>();
	public static ArrayList<String> allow_filetype = new ArrayList<String>();

	ImageButton btn_app_scan, btn_sd_card_scan, btn_download_scan, btn_file_select_scan;
	public static String scan_type = "";
	private ProgressDialog dialog;
	public Intent scanActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_antivirus_scanner_remover);

		// The lists are static, so settings are parsed once per process. If the "filetype" key is
		// missing, getJSONArray throws and "appskip" is never read, so both lists fall back to the
		// defaults.
		if (ignore_package.size() <= 0) {
			setting = getApplicationContext().getSharedPreferences("setting", Context.MODE_PRIVATE);
			String json_string = setting.getString("setting", "");
			if (!json_string.isEmpty()) {
				try {
					JSONObject json = new JSONObject(json_string);
					JSONArray filetype = json.getJSONArray("filetype");
					if (filetype.length() > 0) {
						for (int i = 0; i < filetype.length(); i++) {
							allow_filetype.add(filetype.getString(i));
						}
					}

					JSONArray appskip = json.getJSONArray("appskip");
					if (appskip.length() > 0) {
						for (int i = 0; i < appskip.length(); i++) {
							ignore_package.add(appskip.getString(i));
						}
					}
				} catch (Exception e) {

				}
			}
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		AdRequest adRequest = new AdRequest.Builder().build();
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(adRequest);

		sp = getApplicationContext().getSharedPreferences("stats", Context.MODE_PRIVATE);
		editor = sp.edit();

		// New lists replace any left from a previous instance of this shared static state.
		scan_list = new ArrayList<String>();
		detected_list = new ArrayList<String>();

		scanActivity = new Intent(ActivityAntivirus.this, ActivityVirusScanner.class);

		api_server = getString(R.string.xvlnw_api_server);
		app_name = getString(R.string.app_name);
		package_name = getPackageName();
		app_link = "http://play.google.com/store/apps/details?id=" + package_name;

		stats_last_scan = (TextView) findViewById(R.id.stats_last_scan);

		// Shows the stored last scan date, or "-" before any scan has been recorded.
		stats_last_scan.setText(sp.getString("stats_last_scan", "-"));

		btn_app_scan = (ImageButton) findViewById(R.id.btn_app_scan);
		btn_sd_card_scan = (ImageButton) findViewById(R.id.btn_sd_card_scan);
		btn_download_scan = (ImageButton) findViewById(R.id.btn_download_scan);
		btn_file_select_scan = (ImageButton) findViewById(R.id.btn_file_select_scan);

		btn_app_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan_type = "app";
				new DialogTask().execute();
			}
		});
		btn_sd_card_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan_type = "sdcard";
				new DialogTask().execute();
			}
		});
		btn_download_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scan_type = "download";
				new DialogTask().execute();
			}
		});
		btn_file_select_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected-file path clears the previous run here because DialogTask resets
				// only for the app, sdcard and download types. The chosen file becomes the only
				// entry.
				reset_scan();

				File mPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
				FileDialogModel fileDL = new FileDialogModel(ActivityAntivirus.this, mPath);
				fileDL.addFileListener(new FileDialogModel.FileSelectedListener() {
					public void fileSelected(File file) {
						scan_type = "file";
						// Example entry: "report.pdf<#>/storage/emulated/0/report.pdf".
						scan_list.add(file.getName() + field_separator + file.getAbsolutePath());
						new DialogTask().execute();
					}
				});

				fileDL.showDialog();
			}
		});
	}

	/**
	 * Adds every installed application with packageName as the name and sourceDir as the path, so
	 * ignoreFileType matches package names here rather than file extensions.
	 */
	public void getPackageList() {
		PackageManager pm = getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			scan_list.add(packageInfo.packageName + field_separator + packageInfo.sourceDir);
		}
	}

	public void getSDCardList(String path) {
		// path is appended to the external storage root, so "/" covers all of it and "/Download"
		// covers only that folder.
		File root = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
		getSDCardList_Save(root.getAbsolutePath());
		Log.d("SDCARD", "SD CARD ALL FILE SCAN : " + scan_list.size());
	}

	/**
	 * Recurses depth first into directories and adds only non-directory entries. A null from
	 * listFiles, such as for an unreadable directory, is skipped.
	 */
	private void getSDCardList_Save(String pathdir_string) {
		File pathdir = new File(pathdir_string);
		File[] listFile = pathdir.listFiles();
		if (listFile != null && listFile.length > 0) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					getSDCardList_Save(listFile[i].getAbsolutePath());
				} else {
					scan_list.add(listFile[i].getName() + field_separator + listFile[i].getAbsolutePath());
				}
			}
		}
	}

	/**
	 * Returns true when an entry should be skipped. Empty names and "android" are always skipped.
	 * Names starting with "com.", and every name during an app scan, are skipped only if they
	 * contain an ignored package substring. Other names are scanned only if they end with an
	 * allowed extension. Example with the default lists in an sdcard scan: "notes.TXT" matches
	 * ".txt" regardless of case and is scanned, while "photo.jpg" is skipped.
	 */
	@SuppressLint("DefaultLocale")
	public static boolean ignoreFileType(String filename) {

		boolean result = false;

		if (filename.isEmpty()) {
			result = true;
		} else if (filename.equalsIgnoreCase("android")) {
			result = true;
		} else if (filename.toLowerCase().startsWith("com.") || scan_type.equals("app")) {
			// A non-empty custom list replaces the default list entirely rather than adding to it.
			if (ignore_package.size() > 0) {
				for (int i = 0; i < ignore_package.size(); i++) {
					if (filename.toLowerCase().contains(ignore_package.get(i).toLowerCase())) {
						result = true;
						return result;
					}
				}
			} else {
				for (int i = 0; i < default_ignore_package.length; i++) {
					if (filename.toLowerCase().contains(default_ignore_package[i].toLowerCase())) {
						result = true;
						return result;
					}
				}
			}
		} else {
			result = false;
			if (allow_filetype.size() > 0) {
				for (int i = 0; i < allow_filetype.size(); i++) {
					if (filename.toLowerCase().endsWith(allow_filetype.get(i).toLowerCase())) {
						result = false;
						return result;
					}
				}
				result = true;
			} else {
				for (int i = 0; i < default_allow_filetype.length; i++) {
					if (filename.toLowerCase().endsWith(default_allow_filetype[i].toLowerCase())) {
						result = false;
						return result;
					}
				}
				result = true;
			}
		}

		return result;

	}

	/**
	 * Counts an entry as both secure and finished right away, and returns true so callers can
	 * return its result directly.
	 */
	public static boolean secure_scan() {
		count_secure++;
		Processing++;
		thread_sleep = default_fast_scan;
		return true;
	}

	/**
	 * Always returns true. The verdict arrives later through the callbacks, which update
	 * count_secure, count_detected and detected_list.
	 */
	public static boolean ScanningVirus(final String[] FileSelected) {

		boolean result = true;

		if (ignoreFileType(FileSelected[0]) == true) {
			result = secure_scan();
		} else {
			File fileselect = null;
			String sha256 = null;

			try {
				fileselect = new File(FileSelected[1]);
			} catch (Exception e) {
				Log.d("SCAN", "FILE Exception : " + e.getMessage());
				return secure_scan();
			}

			if (fileselect != null) {
				// File.length() returns 0 for a missing file, so a missing path passes this check
				// and ends at the hashing catch instead.
				if (fileselect.length() > limit_file_size) {
					return secure_scan();
				}
			}

			// The key has the form "path<#>lastModified<#>length", so any change to a file's
			// modification time or size misses the cache and forces a new hash.
			String hash_key = FileSelected[1] + field_separator + fileselect.lastModified() + field_separator + fileselect.length();
			sha256 = sp.getString(hash_key, null);

			if (sha256 == null) {

				HashCode sha256_hash = null;

				try {
					sha256_hash = Files.hash(fileselect, Hashing.sha256());
					Log.d("SCAN", "SHA-256 NEW HASH : " + sha256_hash);
				} catch (Exception e) {
					Log.d("SCAN", "SHA-256 NEW HASH Exception : " + e.getMessage());
					return secure_scan();
				}

				sha256 = sha256_hash.toString();

				// commit writes synchronously, and each distinct version of a file adds one more
				// entry to the stats preferences.
				editor.putString(hash_key, sha256);
				editor.commit();
			}

			// The server receives package_name as app_name, the hash as resource, and the bare
			// file name without its path.
			RequestParams params = new RequestParams();
			params.put("app_name", package_name);
			params.put("resource", sha256);
			params.put("filename", fileselect.getName());

			AsyncHttpClient client = new AsyncHttpClient();
			client.post(api_server, params, new TextHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try {
						JSONObject jsonVirus = new JSONObject(responseString);
						String virus = jsonVirus.getString("virus");

						Log.d("SCAN", "VIRUS Detected : " + virus);

						// A "virus" value that is empty or the text "null" counts as clean. Any
						// other value is a detection name, stored as "name<#>path<#>virus". A
						// response without the key throws JSONException, leaving both counters
						// unchanged, though onFinish still advances Processing.
						if (virus == null || "null".equals(virus) || TextUtils.isEmpty(virus)) {
							count_secure++;
						} else {
							count_detected++;
							String detected_save = FileSelected[0] + field_separator + FileSelected[1] + field_separator + virus;
							detected_list.add(detected_save);
						}

					} catch (JSONException e) {
						Log.d("SCAN", "onSuccess(); JSONException: " + e.getMessage());
					} catch (Exception e) {
						Log.d("SCAN", "onSuccess(); Exception: " + e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					// A failed request changes neither count_secure nor count_detected.
					thread_sleep = default_fast_scan;
				}

				@Override
				public void onFinish() {
					// onFinish runs after either success or failure, so every posted entry
					// advances Processing once.
					Processing++;
					super.onFinish();
				}
			});

			// This is set as soon as the post is queued, before any response arrives; onFailure
			// may later set it back.
			thread_sleep = default_normal_scan;
		}
		return result;
	}

	/**
	 * Clears the existing lists in place rather than replacing them.
	 */
	public static void reset_scan() {
		Processing = 0;
		count_detected = 0;
		count_secure = 0;
		scan_list.clear();
		detected_list.clear();
	}

	/**
	 * Stores the current time as a GMT string under the key that onCreate displays;
	 * stats_last_scan is not refreshed here.
	 */
	public static void update_stats() {
		String last_scan_date = new Date().toGMTString();
		try {
			editor.putString("stats_last_scan", last_scan_date);
			editor.commit();
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Tries the market scheme first and falls back to the web link if startActivity throws.
		if (id == R.id.menu_rate) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ActivityMain.package_name)));
			} catch (Exception e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ActivityMain.app_link)));
			}
			return true;
		} else if (id == R.id.menu_info) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_info_link))));
			} catch (Exception e) {

			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows a non-cancelable progress dialog on the UI thread, builds scan_list in doInBackground,
	 * then dismisses the dialog and either reports an empty list or starts the scanner.
	 */
	private class DialogTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(ActivityAntivirus.this);
			dialog.setMessage("Get file list for scaning, Please Wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// The "file" type matches none of these branches, so the single entry added by the
			// file picker is kept.
			if (scan_type == "app") {

				reset_scan();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getPackageList();

			} else if (scan_type == "sdcard") {

				reset_scan();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getSDCardList("/");

			} else if (scan_type == "download") {

				reset_scan();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				getSDCardList("/Download");
			}
			// This one-second wait runs for every scan type, so the dialog always stays up at
			// least that long.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// An empty list, such as an empty Download folder, shows a toast instead of opening
			// the scanner.
			if (scan_list.size() == 0) {
				Toast.makeText(ActivityAntivirus.this, "Don't have file for scaning, Please try again later.", Toast.LENGTH_LONG).show();
			} else {
				startActivity(scanActivity);
			}
		}
	}
}
