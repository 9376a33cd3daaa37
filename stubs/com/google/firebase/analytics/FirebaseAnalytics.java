/*
 * Stand-in for the Google Analytics for Firebase client, which can't be had here: it writes each
 * hit to the log instead of sending it.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	private static final String	TAG	= "FirebaseAnalytics";

	public static FirebaseAnalytics getInstance(final Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(final String name, final Bundle params) {
		Log.i(TAG, "logEvent " + name + " " + params);
	}
}
