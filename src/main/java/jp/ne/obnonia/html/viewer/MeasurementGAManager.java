/*
 * Sends screen views and events to Firebase Analytics. Each call builds a fresh Bundle and logs it
 * through the activity's FirebaseAnalytics instance, so the methods keep no state and can be
 * called in any order.
 */
package jp.ne.obnonia.html.viewer;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Google Analyticsへ画面表示とイベントを送信するクラス。
 */
public class MeasurementGAManager {
	/**
	 * 画面表示を送信する。
	 *
	 * @param screenName
	 *            画面名
	 */
	public static void sendGAScreen(final Activity activity, final String screenName) {
		final Bundle params = new Bundle();
		params.putString("screen_name", screenName);
		FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);
	}

	/**
	 * イベントを送信する。
	 *
	 * @param category
	 *            イベント名として送るカテゴリ
	 */
	public static void sendGAEvent(final Activity activity, final String category, final String action, final String label) {
		final Bundle params = new Bundle();
		params.putString("action", action);
		params.putString("label", label);
		// The category itself becomes the event name, so each category is logged as its own event,
		// with action and label sent as parameters.
		FirebaseAnalytics.getInstance(activity).logEvent(category, params);
	}
}
