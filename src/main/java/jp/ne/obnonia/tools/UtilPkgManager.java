/*
 * Counts how often the given own entry has been started, stored per entry name in a private
 * preference file, and uses that count to decide when to show an interstitial ad or a review
 * request. It also opens files in a chosen app. AnythingView goes to the system chooser, an app
 * that is not installed gets a download dialog leading to its store page, and an installed app is
 * started directly. Each construction counts as one start.
 */
package jp.ne.obnonia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * 自作パッケージ管理ユーティリティクラス。<br>
 * 自エントリの起動回数を数え、広告やレビュー依頼の表示時期を決める。他の自作アプリの起動やダウンロードも行う。
 */
public class UtilPkgManager {
	private static final String	PREF_NAME					= "UtilPkgManager";
	private static final String	KEY_DISABLE_NEW_APP_DIALOG	= "disable_new_app_dialog";

	/** 自作パッケージのエントリ。パッケージ名と、このアプリ内のものは起動するクラス名を持つ。 */
	public enum MY_PKG_ENTRY {
		/**
		 * A null class name lets the target package pick the activity from the intent, and a null
		 * package, as for AnythingView, means any app the user chooses.
		 */
		TextSubViewer("jp.ne.obnonia.text.sub.viewer", null),
		HtmlMainViewer("jp.ne.obnonia.html.viewer", "jp.ne.obnonia.html.viewer.HtmlViewerMainActivity"),
		HtmlViewer("jp.ne.obnonia.html.viewer", "jp.ne.obnonia.html.viewer.HtmlViewerActivity"),
		/** ファイルの種類に合う任意のアプリ */
		AnythingView(null, null),
		TextViewerActionView("jp.ne.obnonia.text.viewer", null),
		CsvMainViewerActionView("jp.ne.obnonia.csv.viewer", null),
		CsvModifyMainViewer("jp.ne.obnonia.csv.modify.viewer", null);

		public final String	mPackageName;
		public final String	mClassName;

		MY_PKG_ENTRY(final String packageName, final String className) {
			mPackageName = packageName;
			mClassName = className;
		}
	}

	private final Activity			mActivity;
	private final String			mTag;
	private final SharedPreferences	mPref;
	/** 自エントリの起動回数（今回を含む） */
	private final int				mStartCount;

	/**
	 * コンストラクタ。自エントリの起動回数を数える。
	 *
	 * @param tag
	 *            ログ出力時に使用します。
	 * @param myEntry
	 *            自エントリ
	 */
	public UtilPkgManager(final Activity activity, final String tag, final MY_PKG_ENTRY myEntry) {
		mActivity = activity;
		mTag = tag;
		mPref = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		final String key = myEntry.name() + "_start_count";
		// The first start reads 0 and stores 1, and each later construction adds one, so a stored
		// 9 becomes 10.
		mStartCount = mPref.getInt(key, 0) + 1;
		mPref.edit().putInt(key, mStartCount).apply();
	}

	/** 5回起動毎にインタースティシャル広告を表示する。 */
	public boolean isShowInterstitialAd() {
		// True on starts 5, 10, 15 and so on, so start 10 also shows the review request.
		return (mStartCount % 5) == 0;
	}

	/** 10回目の起動でレビュー依頼を表示する。 */
	public boolean isShowReviewRequestDialog() {
		// Only exactly the tenth start qualifies, so the request appears once unless the stored
		// count is reset.
		return mStartCount == 10;
	}

	/** 新アプリの告知を表示するならtrueを返す。 */
	public boolean isShowNewAppDialog() {
		return !mPref.getBoolean(KEY_DISABLE_NEW_APP_DIALOG, false);
	}

	/** 新アプリの告知を今後表示しないことを保存する。 */
	public void setDisableNewAppDialog() {
		mPref.edit().putBoolean(KEY_DISABLE_NEW_APP_DIALOG, true).apply();
	}

	/**
	 * ダウンロード先（ストアのページ）へ遷移するintentを取得する。
	 *
	 * @return intent。パッケージの無いエントリはnull
	 */
	public Intent getDownloadPackageIntent(final MY_PKG_ENTRY pkgEntry) {
		if (pkgEntry.mPackageName == null) {
			return null;
		}
		// Uses the market scheme, so opening it needs an app that handles that scheme.
		return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgEntry.mPackageName));
	}

	/**
	 * アプリ名とバージョンを表示するダイアログを生成する。
	 *
	 * @return ダイアログ。バージョンが取得できない場合はnull
	 */
	public AlertDialog CreateAboutAppDialog() {
		try {
			// The version name fills the format argument of the string resource named version.
			final String version = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
			final String msg = mActivity.getString(BaseUtil.getStringIdentifier(mActivity, "version"), version);
			return new AlertDialog.Builder(mActivity).setTitle(BaseUtil.getStringIdentifier(mActivity, "app_name")).setMessage(msg)
					.setPositiveButton(android.R.string.ok, null).create();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(mTag, "CreateAboutAppDialog() Error!! e=" + e);
			return null;
		}
	}

	/**
	 * 指定のエントリでファイルを開く。<br>
	 * AnythingViewは選択画面から任意のアプリで、未インストールのアプリはダウンロードダイアログを表示する。
	 *
	 * @param pkgEntry
	 *            起動するエントリ
	 * @param file
	 *            開くファイル
	 */
	public void startPkgEntry(final MY_PKG_ENTRY pkgEntry, final File file) {
		final String name = file.getName();
		// Takes the text after the last dot, so Page.HTML gives html. With no dot, lastIndexOf is
		// -1 and the whole lower-cased name is used.
		final String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
		if (pkgEntry.mPackageName == null) {
			// A chooser with a null title lets the user pick any app that handles the file.
			mActivity.startActivity(Intent.createChooser(intent, null));
		} else if (isInstalled(pkgEntry.mPackageName) == false) {
			showDownloadDialog(pkgEntry);
		} else {
			intent.setPackage(pkgEntry.mPackageName);
			if (pkgEntry.mClassName != null) {
				// setClassName names the exact activity inside the package; without it, the
				// package restriction alone picks the matching activity.
				intent.setClassName(pkgEntry.mPackageName, pkgEntry.mClassName);
			}
			mActivity.startActivity(intent);
		}
	}

	private boolean isInstalled(final String packageName) {
		try {
			mActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(mTag, "isInstalled() not installed. packageName=" + packageName);
			return false;
		}
	}

	/**
	 * ダウンロードダイアログを表示する。押されたボタンはIfsPkgManagerを実装したアクティビティへも通知する。
	 */
	private void showDownloadDialog(final MY_PKG_ENTRY pkgEntry) {
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// Only the positive button opens the store, but both buttons are reported to the
				// activity when it implements IfsPkgManager, so it can react to a decline too.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					mActivity.startActivity(getDownloadPackageIntent(pkgEntry));
				}
				if (mActivity instanceof IfsPkgManager) {
					((IfsPkgManager) mActivity).onClickByDownLoadDlg(which, pkgEntry);
				}
			}
		};
		// The entry's enum name fills the not_installed message, e.g. CsvModifyMainViewer.
		final String msg = mActivity.getString(BaseUtil.getStringIdentifier(mActivity, "not_installed"), pkgEntry.name());
		new AlertDialog.Builder(mActivity).setMessage(msg).setPositiveButton(BaseUtil.getStringIdentifier(mActivity, "installation"), listener)
				.setNegativeButton(android.R.string.cancel, listener).show();
	}
}
