/*
 * Stand-in for the Google Mobile Ads SDK's interstitial, which can't be had here: loadAd() loads
 * at once and tells the listener, show() only writes to the log.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	private static final String	TAG	= "InterstitialAd";
	private AdListener			mAdListener;
	private boolean				mIsLoaded;

	public InterstitialAd(final Context context) {
	}

	public void setAdUnitId(final String adUnitId) {
		Log.i(TAG, "setAdUnitId() " + adUnitId);
	}

	public void setAdListener(final AdListener listener) {
		mAdListener = listener;
	}

	public void loadAd(final AdRequest request) {
		mIsLoaded = true;
		mAdListener.onAdLoaded();
	}

	public boolean isLoaded() {
		return mIsLoaded;
	}

	public void show() {
		Log.i(TAG, "show()");
	}
}
