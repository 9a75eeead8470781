// Stand-in for Google's ads SDK, which is not served here: no ad loads, so no callback is made.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
