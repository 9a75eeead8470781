/*
 * Prints rather than asserts. It starts the scan server, resolves the launcher activity from the
 * manifest, builds it and prints it, then runs the looper past the splash delay and prints the
 * activity that started. open turns an explicit intent into a fully set-up activity. print walks
 * the content view tree depth first and prints each shown TextView, Buttons included as TextView
 * subclasses.
 */
package com.calrerix.AntiVirusScannerRemover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scanapi.ScanApiServer;

/**
 * Starts the app in Robolectric as Android would, with the scan API stand-in running: the
 * manifest's launcher activity, then the screen it opens, whose texts and buttons are printed. Not
 * a test: see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		try {
			ScanApiServer.start(ScanApiServer.PORT, new File("stubs/signatures.txt"));
		} catch (BindException e) {
			System.out.println("(the scan API stand-in is already running)");
		}
		Context context = RuntimeEnvironment.getApplication();
		// Null when the manifest has no launcher activity, which makes open fail.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = open(intent);
		print(splash);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		print(open(shadowOf(splash).getNextStartedActivity()));
	}

	static Activity open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		// android.R.id.content holds only what setContentView added, so window decoration is
		// skipped; the title is printed above instead.
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	static void print(View view) {
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
