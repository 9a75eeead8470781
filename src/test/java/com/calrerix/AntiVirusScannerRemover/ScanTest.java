/*
 * Exercises each scan end to end against the local scan server, which @Before starts and @After
 * stops, using files written under external storage. A scan runs through scan or scanToReport.
 * These click, wait for the started ActivityVirusScanner, build it, and pump the looper until its
 * report button shows. They then check the toast, notification and counts before opening the
 * report. The counts are static fields of ActivityAntivirus, so each assert reads the last scan's
 * figures.
 */
package com.calrerix.AntiVirusScannerRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import scanapi.ScanApiServer;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	/**
	 * The server's signatures name this content EICAR-Test-File, as the download scan asserts.
	 */
	static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
	HttpServer server;
	File root = Environment.getExternalStorageDirectory();

	@Before
	public void startServer() throws Exception {
		server = ScanApiServer.start(ScanApiServer.PORT, new File("stubs/signatures.txt"));
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	static File write(File file, String text) throws Exception {
		// Parents are made as needed and an existing file is overwritten, which the changed-file
		// test relies on.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// At most 600 rounds of 25 ms, about 15 s. The sleep gives scan threads time to work, and
		// idle runs what they posted to the main looper.
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 600);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	static Intent nextStarted(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// A one-slot array, because a lambda cannot assign a local; a null poll removes nothing
		// from the started queue.
		idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	static Activity antivirus() {
		return Robolectric.buildActivity(ActivityAntivirus.class).setup().get();
	}

	/** Clicks a scan button, runs the scan and opens its report. */
	static Activity scan(Activity antivirus, int button) throws InterruptedException {
		antivirus.findViewById(button).performClick();
		return scanToReport(antivirus);
	}

	/**
	 * Kept separate from scan so the file-select flow, which starts its scan through dialogs,
	 * shares the same checks.
	 */
	static Activity scanToReport(Activity antivirus) throws InterruptedException {
		Intent scan = nextStarted(antivirus);
		assertEquals(ActivityVirusScanner.class.getName(), scan.getComponent().getClassName());
		Activity scanner = Robolectric.buildActivity(ActivityVirusScanner.class, scan).setup().get();
		View report = scanner.findViewById(R.id.btn_show_report);
		// The report button turning visible is the sign that the scan finished.
		idleUntil(() -> report.getVisibility() == View.VISIBLE);
		assertEquals("Scan complete", ShadowToast.getTextOfLatestToast());
		ShadowNotificationManager notifications = shadowOf(scanner.getSystemService(NotificationManager.class));
		assertEquals(ActivityReportVirus.class.getName(),
				shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName());
		// The scanner shows each count after a space.
		assertEquals(" " + ActivityAntivirus.count_detected, text(scanner, R.id.scan_detected));
		assertEquals(" " + ActivityAntivirus.count_secure, text(scanner, R.id.scan_secure));
		report.performClick();
		return Robolectric.buildActivity(ActivityReportVirus.class, nextStarted(scanner)).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void eachScanReportsTheEicarFileAndCountsTheCleanOneSecure() throws Exception {
		File apk = write(new File(root, "apps/bad.apk"), EICAR);
		PackageInfo bad = new PackageInfo();
		bad.packageName = "org.example.bad";
		bad.applicationInfo = new ApplicationInfo();
		bad.applicationInfo.packageName = bad.packageName;
		bad.applicationInfo.sourceDir = apk.getPath();
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).installPackage(bad);
		write(new File(root, "Download/eicar.txt"), EICAR);
		write(new File(root, "Download/clean.txt"), "hello");
		write(new File(root, "docs/eicar.txt"), EICAR);

		Activity antivirus = antivirus();
		// Only the installed package whose sourceDir holds the test content is detected; every
		// other installed app counts as secure.
		Activity report = scan(antivirus, R.id.btn_app_scan);
		assertEquals("1 virus detected", text(report, R.id.show_virus_count_detected));
		assertEquals(1, ActivityAntivirus.count_detected);
		assertEquals(pm.getInstalledApplications(0).size() - 1, ActivityAntivirus.count_secure);

		// Counts start over for each scan. Only Download is read, so eicar.txt is detected and
		// clean.txt is secure, while apps and docs are left out.
		report = scan(antivirus, R.id.btn_download_scan);
		assertEquals(1, ActivityAntivirus.count_detected);
		assertEquals(1, ActivityAntivirus.count_secure);
		ListView list = ((ListActivity) report).getListView();
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("eicar.txt", ((TextView) first.findViewById(R.id.show_virus_file_name)).getText());
		assertEquals("EICAR-Test-File", ((TextView) first.findViewById(R.id.show_virus_name)).getText());

		// The whole card: apps/bad.apk, Download/eicar.txt and docs/eicar.txt give 3, and
		// clean.txt gives the 1 secure.
		report = scan(antivirus, R.id.btn_sd_card_scan);
		assertEquals(3, ActivityAntivirus.count_detected);
		assertEquals(1, ActivityAntivirus.count_secure);

		antivirus.findViewById(R.id.btn_file_select_scan).performClick();
		// Each folder click opens a new dialog, so clickItem acts on the folder just entered;
		// picking the file scans it alone, hence 1 and 0.
		clickItem("docs");
		clickItem("eicar.txt");
		report = scanToReport(antivirus);
		assertEquals(1, ActivityAntivirus.count_detected);
		assertEquals(0, ActivityAntivirus.count_secure);

		Activity again = antivirus();
		// A fresh antivirus screen shows a last-scan value other than "-" once a scan has run.
		assertFalse("-".equals(text(again, R.id.stats_last_scan)));
	}

	@Test
	public void reportDeletesOrIgnoresEachDetectionThenShowsSecure() throws Exception {
		File first = write(new File(root, "Download/a.txt"), EICAR);
		File second = write(new File(root, "Download/b.txt"), EICAR);
		ListActivity report = (ListActivity) scan(antivirus(), R.id.btn_download_scan);
		assertEquals("2 virus detected", text(report, R.id.show_virus_count_detected));

		report.getListView().performItemClick(null, 0, 0);
		// Which file the first row holds is not fixed, so the XOR only checks that exactly one of
		// the two was deleted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the posted work that updates the toast and the count.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.exists() ^ second.exists());
		assertEquals("The file was deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("1 virus detected", text(report, R.id.show_virus_count_detected));

		report.getListView().performItemClick(null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.exists() ^ second.exists());
		// Ignoring the last detection leaves no rows, so the report finishes and starts itself
		// again in its secure form, which has no count view.
		assertTrue(report.isFinishing());
		Activity secure = Robolectric.buildActivity(ActivityReportVirus.class, nextStarted(report)).setup().get();
		assertNull(secure.findViewById(R.id.show_virus_count_detected));
		secure.findViewById(R.id.btn_gohome).performClick();
		assertEquals(ActivityMain.class.getName(), nextStarted(secure).getComponent().getClassName());
		secure.findViewById(R.id.btn_goantivirus).performClick();
		assertEquals(ActivityAntivirus.class.getName(), nextStarted(secure).getComponent().getClassName());
	}

	@Test
	public void anEmptyListOpensNoScan() throws Exception {
		Activity antivirus = antivirus();
		antivirus.findViewById(R.id.btn_download_scan).performClick();
		// Waits for the toast, then checks that no scanner was started for an empty Download
		// folder.
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Don't have file for scaning, Please try again later.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(antivirus).getNextStartedActivity());
	}

	@Test
	public void withTheServerDownNoFileCountsSecureAndAChangedFileIsHashedAgain() throws Exception {
		// With the server down, the file is neither detected nor secure, and the report opens in
		// its secure form.
		server.stop(0);
		File file = write(new File(root, "Download/file.txt"), "hello");
		Activity antivirus = antivirus();
		Activity report = scan(antivirus, R.id.btn_download_scan);
		assertEquals(0, ActivityAntivirus.count_detected);
		assertEquals(0, ActivityAntivirus.count_secure);
		assertNull(report.findViewById(R.id.show_virus_count_detected));

		// Reassigns server, so @After stops the restarted one.
		startServer();
		// Same path, new contents: the detection shows the file is looked up again rather than
		// treated as already checked.
		write(file, EICAR);
		scan(antivirus, R.id.btn_download_scan);
		assertEquals(1, ActivityAntivirus.count_detected);
	}

	static void clickItem(String name) {
		// Matches by exact text in the latest dialog, and fails with the name when it is absent.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (name.contentEquals(items[i])) {
				shadowOf(dialog).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}
}
