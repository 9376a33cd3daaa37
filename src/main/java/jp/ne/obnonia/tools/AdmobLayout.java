/*
 * Holds one AdMob banner, which create builds, adds to this layout and starts loading. resume,
 * pause and destroy pass the host activity's lifecycle on to that banner, and they need create to
 * have run first because the banner field is set nowhere else.
 */
package jp.ne.obnonia.tools;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * AdMobのバナー広告を保持するレイアウト。
 */
public class AdmobLayout extends LinearLayout {
	private AdView	mAdView;

	public AdmobLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * バナー広告を生成して読み込む。
	 *
	 * @param adUnitId
	 *            広告ユニットID
	 */
	public void create(final Activity activity, final String adUnitId) {
		mAdView = new AdView(activity);
		mAdView.setAdUnitId(adUnitId);
		addView(mAdView);
		mAdView.loadAd(new AdRequest.Builder().build());
	}

	public void resume() {
		mAdView.resume();
	}

	public void pause() {
		mAdView.pause();
	}

	public void destroy() {
		mAdView.destroy();
	}
}
