package com.calrerix.AntiVirusScannerRemover;

import android.content.pm.IPackageDataObserver;
import android.os.RemoteException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/**
 * Host side, not app code: a device's package manager frees the caches and then calls the
 * observer back; Robolectric's own shadow never calls it.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowCacheFreeingPackageManager extends ShadowApplicationPackageManager {

	@Implementation
	protected void freeStorageAndNotify(long freeStorageSize, IPackageDataObserver observer) {
		try {
			observer.onRemoveCompleted(null, true);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}
}
