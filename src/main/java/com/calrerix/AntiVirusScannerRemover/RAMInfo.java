/*
 * Despite the class name, reports the filesystem holding the data directory: total,
 * available-to-apps and free bytes, each as block count times block size. The constructor ignores
 * its context.
 */
package com.calrerix.AntiVirusScannerRemover;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * Sizes of the internal storage (the data directory), in bytes.
 */
public class RAMInfo {

	public RAMInfo(Context context) {
	}

	public static long getTotalInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Cast first: with 4096-byte blocks, an int product overflows beyond 524287 blocks.
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}

	public static long getAvailableInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	public static long getFreeInternalMemorySize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return (long) stat.getFreeBlocks() * stat.getBlockSize();
	}
}
