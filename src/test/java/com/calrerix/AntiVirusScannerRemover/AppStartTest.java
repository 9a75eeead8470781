/*
 * Follows the real start path in Robolectric. The splash hands over to ActivityMain, which is
 * built from the intent the splash started, and then each home button is checked by the intent or
 * effect it produces.
 */
package com.calrerix.AntiVirusScannerRemover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void splashLeadsToHomeWhoseButtonsWork() throws Exception {
		Activity splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
		// Two seconds of looper time passes the splash's 1500 ms delay; less would leave no
		// started activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
		assertEquals(RealTimeProtector.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		main.findViewById(R.id.btn_antivirus).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees the next intent
		// in order.
		assertEquals(ActivityAntivirus.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.btn_monitor).performClick();
		assertEquals(ActivityMonitor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Cleaning finds nothing unless storage is mounted, so this is set before the folder is
		// made and the button is clicked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File empty = new File(Environment.getExternalStorageDirectory(), "empty");
		assertTrue(empty.mkdirs());
		main.findViewById(R.id.btn_clean).performClick();
		assertFalse(empty.exists());
		assertTrue(CleanSystemCache.success);
		// The count is 1 because the folder was counted before it was deleted.
		assertEquals(main.getString(R.string.main_clean_done, 1), ShadowToast.getTextOfLatestToast());
	}
}
