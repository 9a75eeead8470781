/*
 * Robolectric tests for the monitor screen, CPU line parsing, cache and empty-folder cleaning, the
 * RealTimeProtector service, and the rate and info menus. availableRam feeds the shadow
 * ActivityManager the figure the monitor reads. value reads a PieGraph slice's current value,
 * which the graph animates toward its goal. Some state is static and outlives a test: the
 * protector's timer and stored counts, ActivityMain.app_link and
 * ShadowCacheFreeingPackageManager.refused.
 */
package com.calrerix.AntiVirusScannerRemover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static com.calrerix.AntiVirusScannerRemover.ScanTest.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;

import com.echo.holographlibrary.PieGraph;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	Application app = RuntimeEnvironment.getApplication();
	File root = Environment.getExternalStorageDirectory();
	ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	void availableRam(long bytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = bytes;
		shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
	}

	static float value(Activity activity, int graph, int slice) {
		return ((PieGraph) activity.findViewById(graph)).getSlices().get(slice).getValue();
	}

	@Test
	public void monitorShowsCpuRamAndStorageEveryTwoSecondsWhileShown() throws Exception {
		// Registers 1000 total, 300 free and 250 available blocks of 4096 bytes, the block size
		// the asserts assume. Used should show as total minus free, 700 × 4096, and free as the
		// available 250 × 4096.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 300, 250);
		// 512 << 20 is 536870912 bytes, shown as "Free: 512 MB".
		availableRam(512L << 20);
		ActivityController<ActivityMonitor> controller = Robolectric.buildActivity(ActivityMonitor.class).setup();
		Activity monitor = controller.get();
		// Real time first for work off the main looper, then 2 s of looper time for one refresh
		// period.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		float cpu = value(monitor, R.id.graph, 0) + value(monitor, R.id.graph, 1) + value(monitor, R.id.graph, 2);
		// The three CPU slices add up to a percentage; 100.01 allows for float rounding.
		assertTrue(cpu > 0 && cpu <= 100.01f);
		assertTrue(text(monitor, R.id.txtIdle).matches("Idle: \\d+\\.\\d%"));
		assertEquals("Free: 512 MB", text(monitor, R.id.txtFree));
		// Slice 1 of the RAM graph holds free bytes; float values are compared within 1.
		assertEquals(512L << 20, value(monitor, R.id.ramGraph, 1), 1);
		assertTrue(value(monitor, R.id.ramGraph, 0) > 0);
		assertEquals("Used: " + Formatter.formatFileSize(monitor, 700 * 4096), text(monitor, R.id.txtROMUsed));
		assertEquals("Free: " + Formatter.formatFileSize(monitor, 250 * 4096), text(monitor, R.id.txtROMFree));
		assertEquals("Total: " + Formatter.formatFileSize(monitor, 1000 * 4096), text(monitor, R.id.txtROMTotal));
		assertEquals(700 * 4096, value(monitor, R.id.romGraph, 0), 1);

		availableRam(1L << 30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("Free: 1.00 GB", text(monitor, R.id.txtFree));
		controller.pause();
		availableRam(256L << 20);
		// Two refresh periods pass while paused, yet the text does not change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals("Free: 1.00 GB", text(monitor, R.id.txtFree));
		controller.resume();
		// resume refreshes at once; no looper time has passed since.
		assertEquals("Free: 256 MB", text(monitor, R.id.txtFree));
	}

	@Test
	public void cpuLinesAreReadWhateverTheNumberOfCores() throws Exception {
		CPUReader reader = new CPUReader();
		// process is private, so it is called by reflection; records in the input end in '#'.
		Method process = CPUReader.class.getDeclaredMethod("process", String.class);
		process.setAccessible(true);
		// Four per-core lines sit between the total and intr, and the expected fields show them
		// skipped. user is the first total number, 1, and softirq the seventh, 7. interrupts is
		// the first intr number, 8, and ctxt, btime, processes, procs_running and procs_blocked
		// give 9 to 13.
		process.invoke(reader, "cpu  1 2 3 4 5 6 7#cpu0 1#cpu1 1#cpu2 1#cpu3 1#intr 8 0#ctxt 9#btime 10#processes 11#procs_running 12#procs_blocked 13#");
		assertArrayEquals(new long[] { 1, 7, 8, 9, 10, 11, 12, 13 }, new long[] { reader.user, reader.softirq, reader.interrupts,
				reader.contextSwitch, reader.bootTime, reader.processes, reader.running, reader.blocked });
	}

	@Test
	public void aRefusedCacheCallLetsTheNextCleanRun() throws Exception {
		ShadowCacheFreeingPackageManager.refused = true;
		// Run on its own thread, so a clean that never returns shows as a live thread after 5 s
		// instead of hanging the test.
		Thread twice = new Thread(() -> {
			CleanSystemCache.clearCache(app);
			CleanSystemCache.clearCache(app);
		});
		twice.start();
		twice.join(5000);
		// Cleared before the assert so that a failure cannot leave it set for later tests.
		ShadowCacheFreeingPackageManager.refused = false;
		assertFalse(twice.isAlive());
	}

	@Test
	public void formatMemSizeUsesBinaryUnits() {
		assertEquals("1023 B", ActivityMonitor.formatMemSize(1023, 0));
		// Binary units. 1536 / 1024 is 1.5 KB with one decimal. 1572864 is 1.5 MB, rounded to 2
		// with none. 3 << 29 is 1610612736, or 1.5 GB, and the expected "1.50" shows GB getting
		// two decimals even when 0 is passed.
		assertEquals("1.5 KB", ActivityMonitor.formatMemSize(1536, 1));
		assertEquals("2 MB", ActivityMonitor.formatMemSize(1572864, 0));
		assertEquals("1.50 GB", ActivityMonitor.formatMemSize(3L << 29, 0));
	}

	@Test
	public void cleanDeletesOnlyEmptyFoldersAndOnlyOnWritableStorage() throws Exception {
		File empty = new File(root, "empty");
		File inner = new File(root, "outer/inner");
		File full = ScanTest.write(new File(root, "full/file.txt"), "x").getParentFile();
		assertTrue(empty.mkdirs() && inner.mkdirs());
		// Storage is not mounted yet, so nothing is counted, and clearing returns false and
		// deletes nothing.
		assertEquals(0, CleanEmptyFile.getEmptyFile());
		assertFalse(CleanEmptyFile.clearEmptyFolder());
		assertTrue(inner.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted: the two empty leaves, empty and outer/inner, are counted; outer holds inner and
		// full holds a file.
		assertEquals(2, CleanEmptyFile.getEmptyFile());
		assertTrue(CleanEmptyFile.clearEmptyFolder());
		assertFalse(empty.exists() || inner.exists());
		// outer is left although removing inner emptied it, so folders emptied during the clean
		// are not removed in the same call.
		assertTrue(inner.getParentFile().exists() && full.exists());
	}

	Notification latest() {
		return notifications.getAllNotifications().get(0);
	}

	@Test
	public void bootStartsTheProtectorWhichNotifiesOfNewFiles() throws Exception {
		// The boot broadcast must start RealTimeProtector; idle delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RealTimeProtector.class.getName(), service.getComponent().getClassName());
		ScanTest.write(new File(root, "Download/new.apk"), "x");
		// create starts the service's timer, which must notice the new apk in Download and notify.
		ServiceController<RealTimeProtector> protector = Robolectric.buildService(RealTimeProtector.class, service).create();
		try {
			ScanTest.idleUntil(() -> notifications.size() > 0);
		} finally {
			// Destroyed even on a time-out, so its timer does not run into other tests.
			protector.destroy();
		}
		// Timer.schedule throws IllegalStateException once the timer is cancelled, so this proves
		// destroy cancelled the static timer.
		assertThrows(IllegalStateException.class, () -> RealTimeProtector.timer.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		// The notification opens the splash screen.
		assertEquals(ActivitySplashScreen.class.getName(),
				shadowOf(latest().contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void theProtectorNotifiesOnARiseAndStoresAFallQuietly() throws Exception {
		RealTimeProtector protector = Robolectric.buildService(RealTimeProtector.class).create().get();
		// Its timer is stopped so that only the direct calls below run checks.
		RealTimeProtector.timer.cancel();
		File download = ScanTest.write(new File(root, "Download/a/new.txt"), "x");
		protector.do_download();
		assertEquals(app.getString(R.string.art_notification_new_download), shadowOf(latest()).getContentText());
		// Cleared so that the next call can show an unchanged count notifies nothing.
		app.getSystemService(NotificationManager.class).cancelAll();
		protector.do_download();
		assertTrue(download.delete());
		// A fall from 1 file to 0 posts nothing but stores 0 under sp_download_count, so the later
		// rise to 1 notifies again.
		protector.do_download();
		assertEquals(0, notifications.size());
		assertEquals(0, RealTimeProtector.dl.getInt(RealTimeProtector.sp_download_count, -1));
		ScanTest.write(download, "x");
		protector.do_download();
		assertEquals(1, notifications.size());

		// The app check works the same way: the first call notifies, an extra package is a rise
		// and notifies, and removing it is a fall and does not.
		protector.do_app();
		assertEquals(app.getString(R.string.art_notification_new_app), shadowOf(latest()).getContentText());
		app.getSystemService(NotificationManager.class).cancelAll();
		PackageInfo extra = new PackageInfo();
		extra.packageName = "com.example.extra";
		shadowOf(app.getPackageManager()).installPackage(extra);
		protector.do_app();
		assertEquals(1, notifications.size());
		app.getSystemService(NotificationManager.class).cancelAll();
		shadowOf(app.getPackageManager()).deletePackage(extra.packageName);
		protector.do_app();
		assertEquals(0, notifications.size());
	}

	@Test
	public void everyMenuRatesThroughTheStoreOrTheWebAndOpensInfo() throws Exception {
		// Creating ActivityMain sets ActivityMain.app_link, which the rate menus are compared
		// against.
		Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityAntivirus.reset_scan();
		// With activity checking on, an intent that nothing resolves fails to start. Only an http
		// handler exists at first, so rate must fall back to the web link.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("com.example.browser", "Browser");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		for (Class<? extends Activity> screen : Arrays.asList(ActivityAntivirus.class, ActivityVirusScanner.class,
				ActivityReportVirus.class, ActivityMonitor.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// Drains what setup started, so the next read is the menu's intent.
			while (shadowOf(activity).getNextStartedActivity() != null) {
			}
			assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_rate));
			assertEquals(ActivityMain.app_link, shadowOf(activity).getNextStartedActivity().getDataString());
			shadowOf(activity).clickMenuItem(R.id.menu_info);
			assertEquals(app.getString(R.string.menu_info_link), shadowOf(activity).getNextStartedActivity().getDataString());
		}
		IntentFilter store = new IntentFilter(Intent.ACTION_VIEW);
		store.addCategory(Intent.CATEGORY_DEFAULT);
		store.addDataScheme("market");
		// Once a market handler exists, rate opens the market URI for the package instead.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, store);
		Activity monitor = Robolectric.buildActivity(ActivityMonitor.class).setup().get();
		shadowOf(monitor).clickMenuItem(R.id.menu_rate);
		assertEquals("market://details?id=" + app.getPackageName(), shadowOf(monitor).getNextStartedActivity().getDataString());
	}
}
