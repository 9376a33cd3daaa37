/* Stand-in for the Google Mobile Ads SDK, which can't be had here: only the members this app calls. */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(final int errorCode) {
	}
}
