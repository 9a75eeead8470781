/*
 * Writable means MEDIA_MOUNTED only; a read-only mount gives false.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.os.Environment;

public class ExternalStorageModel {

	public static boolean isWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
