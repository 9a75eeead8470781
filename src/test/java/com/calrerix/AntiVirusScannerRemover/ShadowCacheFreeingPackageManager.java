/*
 * Replaces freeStorageAndNotify for the app's package manager. When refused is set, it throws
 * SecurityException naming the cache permission. Otherwise it reports success to the observer at
 * once, on the caller's thread, with a null package name.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host side, not app code: a device's package manager frees the caches and then calls the
 * observer back; Robolectric's own shadow never calls it. A test sets refused to have it refuse, as
 * a device does without the permission.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowCacheFreeingPackageManager extends ShadowApplicationPackageManager {
	/**
	 * Static, so it outlives one test; each test that sets it must clear it.
	 */
	static boolean refused;

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		if (refused) {
			throw new SecurityException("android.permission.CLEAR_APP_CACHE");
		}
		try {
			observer.onRemoveCompleted(null, true);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
