package com.calrerix.AntiVirusScannerRemover;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Semaphore;

/**
 * Calls the hidden freeStorageAndNotify, asking for Long.MAX_VALUE bytes so the system frees as
 * much cache as it can. The observer's callback sets success.
 */
public class CleanSystemCache {
	 public static boolean success=false;
	private static final long CACHE_APP = Long.MAX_VALUE;
	private static final Semaphore clearCacheSemaphore = new Semaphore(1, true);

@SuppressWarnings("unused") 
public static void clearCache(final Context context){
	    	// A single observer is created once and reused for every request.
	    	if(mClearCacheObserver == null){
		       mClearCacheObserver = new CachePackageDataObserver();
		       }
	    	final PackageManager packageManager = context.getPackageManager();
	    	Class<?>[] classes = new Class[] {long.class, IPackageDataObserver.class};
	    	 try {
	 			// A single fair permit allows one request at a time. It is taken here and released
	 			// in onRemoveCompleted, or at once if the call fails, so a second call blocks until
	 			// the first callback arrives.
	 			// If interrupted, the call goes on without the permit.
	 			clearCacheSemaphore.acquire();
	 		} catch (InterruptedException e) {
	 			e.printStackTrace(System.err);
	 		}
		       try {
		          // Hidden API, so it is called through reflection
		          Method method = packageManager.getClass().getMethod("freeStorageAndNotify", classes);
		          try {
		              method.invoke(packageManager, CACHE_APP, mClearCacheObserver);
		          } catch (IllegalArgumentException | IllegalAccessException
		                | InvocationTargetException e) {
		              e.printStackTrace();
		              clearCacheSemaphore.release();
		        }
		        } catch (NoSuchMethodException e1) {
		            e1.printStackTrace();
		            clearCacheSemaphore.release();
		        }
		    }
		    private static CachePackageDataObserver mClearCacheObserver;
		    @SuppressWarnings("unused")
			private static class CachePackageDataObserver extends IPackageDataObserver.Stub {
        @Override
        public void onRemoveCompleted(final String packageName, final boolean succeeded){
        	Log.d("CLEAN", "Success");
        	success = true;
        	clearCacheSemaphore.release();
        }
    }
}
