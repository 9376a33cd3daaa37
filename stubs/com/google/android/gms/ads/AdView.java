/*
 * Stand-in for the Google Mobile Ads SDK's banner, which can't be had here: a plain grey bar of
 * banner height that shows where the ad stands. It loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {
	private static final String	TAG	= "AdView";

	public AdView(final Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
		final int height = (int) (50 * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}

	public void setAdUnitId(final String adUnitId) {
		Log.i(TAG, "setAdUnitId() " + adUnitId);
	}

	public void loadAd(final AdRequest request) {
		Log.i(TAG, "loadAd()");
	}

	public void resume() {
		Log.i(TAG, "resume()");
	}

	public void pause() {
		Log.i(TAG, "pause()");
	}

	public void destroy() {
		Log.i(TAG, "destroy()");
	}
}
