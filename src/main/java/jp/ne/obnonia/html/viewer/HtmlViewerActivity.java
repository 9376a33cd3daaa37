package jp.ne.obnonia.html.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import jp.ne.obnonia.tools.BaseUtil;
import jp.ne.obnonia.tools.IfsAsyncTask;
import jp.ne.obnonia.tools.IfsPkgManager;
import jp.ne.obnonia.tools.IfsViewerActivity;
import jp.ne.obnonia.tools.ReviewRequestDialogFragment;
import jp.ne.obnonia.tools.UtilHtml;
import jp.ne.obnonia.tools.UtilHtml.HTML_STATE;
import jp.ne.obnonia.tools.UtilPkgManager;
import jp.ne.obnonia.tools.UtilPkgManager.MY_PKG_ENTRY;
import jp.ne.obnonia.tools.UtilZip;

public class HtmlViewerActivity extends Activity implements IfsPkgManager, IfsViewerActivity, IfsAsyncTask {
	private static final String									TAG							= "HtmlViewerActivity";

	/** 使用するハンドラーのメッセージの種類 */
	public static final int										MSG_CANCEL_CREATE_LOCAL_HTML_URI	= 0;
	/**
	 * Message codes run from 0 upward, and MSG_MAX_VALUE is one past the last. onPause relies on
	 * that range to remove queued messages, so a new code must stay below MSG_MAX_VALUE.
	 */
	public static final int										MSG_END_CREATE_LOCAL_HTML_URI	= 1;
	public static final int										MSG_WEB_PROGRESS_VALUE			= 2;
	public static final int										MSG_ACTIVITY_FINISH				= 3;
	public static final int										MSG_OUT_OF_MEMORY_ERROR			= 4;
	public static final int										MSG_MAX_VALUE						= 5;

	/**
	 * When true, the next sendMessageStartCreateLocalHtmlUri builds the Uri again. Without it,
	 * every onResume would reload the page.
	 */
	private boolean												mIsConfigChange;
	private CreateLocalHtmlAsyncTask							mCreateLocalHtmlAsyncTask;
	private Context												mContext;
	private File												mFile;
	private WebView												mWebView;
	private WebChromeClient										mWcc;
	private WebViewClient										mWvc;
	private Uri													mUri;
	private int													mProgressValue;
	private UtilHtml											mHtmlHdl;
	/** 主に非同期処理で使用するメッセージハンドラ。*/
	private final Handler 										mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// mIsPause is static, so the flag is shared by every instance of this activity. A
			// message that arrives while paused is only logged and dropped, not handled later.
			if (mIsPause) {
				Log.w(TAG, "Worning!! Recv Message in Pausing. msg.what=" + msg.what);
			} else {
				switch (msg.what) {
				case MSG_CANCEL_CREATE_LOCAL_HTML_URI:
					Log.d(TAG, "Recv Message is MSG_CANCEL_CREATE_LOCAL_HTML_URI.");
					// The task has finished or been cancelled, so the reference is dropped.
					// onDestroy then has nothing to cancel.
					mCreateLocalHtmlAsyncTask = null;
					showStopLoadToast();
					break;
				case MSG_END_CREATE_LOCAL_HTML_URI:
					Log.d(TAG, "Recv Message is MSG_END_CREATE_LOCAL_HTML_URI.");
					mCreateLocalHtmlAsyncTask = null;
					// mUri comes from onPostExecute. A null value, for example from a cancelled
					// task, ends the activity instead of loading the page.
					if (mUri != null && mWebView != null) {
						mProgressValue = 0;
						mWebView.loadUrl(mUri.toString());
						// The page is loaded, so later resumes skip the conversion until a refresh
						// or the JavaScript toggle sets the flag again.
						mIsConfigChange = false;
					} else {
						Log.e(TAG, "Error!! mUri or mWebView is null.");
						finish();
					}
					break;
				case MSG_WEB_PROGRESS_VALUE:
					mProgressValue = msg.arg1;
					// Window progress runs from 0 to 10000 while the page reports 0 to 100. For
					// example, 50 becomes 5000, which shows the bar half full.
					setProgress(mProgressValue * 100);
					if (mProgressValue == 100) {
						Log.d(TAG, "Recv Message is MSG_WEB_PROGRESS_VALUE. mProgressValue=" + mProgressValue);
					}
					break;
				case MSG_ACTIVITY_FINISH:
					Log.d(TAG, "Recv Message is MSG_ACTIVITY_FINISH.");
					finish();
					break;
				case MSG_OUT_OF_MEMORY_ERROR:
					Log.d(TAG, "Recv Message is MSG_OUT_OF_MEMORY_ERROR.");
					showOutOfMemoryDialog();
					break;
				default:
					Log.d(TAG, "Recv Message is UNKNOWN.");
					break;
				}
			}
		};
	};

	private static volatile boolean 							mIsPause;
	private UtilPkgManager 										mPkgMgr;
	public static final String 									PRE_KEY_ENCODE = "encode";
	private String 												mEncodeType;
	private InterstitialAd interstitialAd;
	private boolean mIsShowInterstitialAd = false;

	private void createInterstitialAd() {
		// The ad is set up when mPkgMgr is null or its counter allows it. Otherwise the method
		// returns before the show flag is set, so showInterstitialAd does nothing.
		if (((mPkgMgr == null) || mPkgMgr.isShowInterstitialAd()) == false) {
			Log.i(TAG, "Interstitial ad don't show because counter unreached.");
			return;
		}
		// Marks that one ad may be shown. showInterstitialAd clears the flag so the ad shows at
		// most once for each creation.
		mIsShowInterstitialAd = true;

		// Create an interstitial ad.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Set listener to watch interstitial ad events.
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.i(TAG, "createInterstitialAd onAdLoaded");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// An error code outside the four listed cases leaves the reason empty in the log.
				String errorReason = "";
				switch(errorCode) {
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:
					errorReason = "Internal error";
					break;
				case AdRequest.ERROR_CODE_INVALID_REQUEST:
					errorReason = "Invalid request";
					break;
				case AdRequest.ERROR_CODE_NETWORK_ERROR:
					errorReason = "Network Error";
					break;
				case AdRequest.ERROR_CODE_NO_FILL:
					errorReason = "No fill";
					break;
				}
				String message = String.format("createInterstitialAd onAdFailedToLoad (%s)", errorReason);
				Log.e(TAG, message);
			}

		});

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);
		Log.i(TAG, "interstitialAd.loadAd()");
	}

	private void showInterstitialAd() {
		if (mIsShowInterstitialAd == false) {
			return;
		}
		// The flag is cleared before the load check, so an ad that is not ready yet is not tried
		// again.
		mIsShowInterstitialAd = false;
		if (interstitialAd.isLoaded()) {
			Log.i(TAG, "Interstitial ad show!!");
			interstitialAd.show();
		} else {
			Log.i(TAG, "Interstitial ad was not ready to be shown.");
			return;
		}
	}


	/**
	 * 起動時に呼び出されます。intentで指定されたファイルを読み込み、webviewに表示します。
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		// 初期化
		mContext = this;
		// Starts true so the first onResume runs the conversion task.
		mIsConfigChange = true;
		mFile = null;
		mHtmlHdl = null;

		mPkgMgr = new UtilPkgManager(this, TAG, MY_PKG_ENTRY.TextSubViewer);

		// プログレスバーを表示する
		this.requestWindowFeature(Window.FEATURE_PROGRESS);

		// Window features must be requested before setContentView, or the call fails.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_html_viewer);

		// コンポーネントを生成する
		createComponents();

		// intentから「file」を作る
		final Uri uri = getIntent().getData();
		// The intent's encoded path is URL-decoded once as UTF-8 before a File is built from it.
		final String uriDstPath = BaseUtil.getDecodeURL(uri.getEncodedPath(), "UTF-8");
		// preConversionFile may replace mFile with a file taken from a ZIP archive, so mFile is
		// read again after this check.
		mFile = new File(uriDstPath);
		// ファイルが開ける状態か検査します。
		if (preConversionFile(mFile) == false) {
			Log.e(TAG, "Error!! Target file is not exist.");
			this.finish();
			return;
		}

		if (mFile == null) {
			// エラー表示し終了する
			Log.e(TAG, " Error!! intent is invalid data.");
			this.finish();
		} else {
			// ファイル名をタイトルに出す
			final StringBuilder sb = new StringBuilder(this.getTitle());
			// For example, a window title "Viewer" and file "index.html" give "Viewer
			// [index.html]".
			sb.append(" [");
			sb.append(mFile.getName());
			sb.append("]");
			this.setTitle(sb.toString());

			if (mPkgMgr.isShowReviewRequestDialog()) {
				final Intent intent = mPkgMgr.getDownloadPackageIntent(MY_PKG_ENTRY.HtmlMainViewer);
				final ReviewRequestDialogFragment dialog = ReviewRequestDialogFragment.newInstance(intent.getData().toString());
				dialog.show(getFragmentManager(), "dialog");
				MeasurementGAManager.sendGAEvent(this, "show_dialog", "review_request", "");
			}
			// The ad is only loaded here and is shown later in onDestroy.
			createInterstitialAd();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		MeasurementGAManager.sendGAScreen(this, getLocalClassName());
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
		mIsPause = true;
		// Starts at MSG_END_CREATE_LOCAL_HTML_URI, so a queued MSG_CANCEL_CREATE_LOCAL_HTML_URI
		// stays in the queue. If it arrives while paused, the handler ignores it.
		for (int i = MSG_END_CREATE_LOCAL_HTML_URI; i < MSG_MAX_VALUE; i++) {
			mHandler.removeMessages(i);
		}
	}

	/**
	 * このクラスの再表示時にはこの関数が呼び出される
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		mIsPause = false;
		// Runs on every resume, but the task only starts while mIsConfigChange is true.
		sendMessageStartCreateLocalHtmlUri();
	}

	/**
	 * このクラスが破棄される時にはこの関数が呼び出される
	 */
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		if (mCreateLocalHtmlAsyncTask != null) {
			Log.i(TAG, " mCreateLocalHtmlAsyncTask.cancel(true)");
			// Cancels a conversion that is still running, so that it does not report back to a
			// destroyed activity.
			mCreateLocalHtmlAsyncTask.cancel(true);
		}
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.clearFormData();
			mWebView.clearView();
			mWebView.setVisibility(View.GONE);
			// The clients are detached and the view is unregistered before destroy, so no
			// callbacks reach this activity after teardown.
			mWebView.setWebChromeClient(null);
			mWcc = null;
			mWebView.setWebViewClient(null);
			mWvc = null;
			unregisterForContextMenu(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		// The ad is shown after the WebView is torn down and before super.onDestroy.
		showInterstitialAd();
		super.onDestroy();

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_html_viewer, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			MeasurementGAManager.sendGAEvent(this, "option_menu", "menu_refresh", "");
			// Forces a new conversion and reload even though the page was already loaded.
			mIsConfigChange = true;
			sendMessageStartCreateLocalHtmlUri();
			break;
		case R.id.menu_java_script:
			MeasurementGAManager.sendGAEvent(this, "option_menu", "menu_java_script", "");
			if (mWebView != null) {
				final WebSettings ws = mWebView.getSettings();
				boolean isEnabled = ws.getJavaScriptEnabled();
				isEnabled = !isEnabled;
				// The JavaScript setting is flipped, and the page is then rebuilt so the new
				// setting takes effect.
				ws.setJavaScriptEnabled(isEnabled);
				final StringBuilder sb = new StringBuilder(256);
				sb.append(getString(R.string.setting_java_script));
				sb.append(" : ");
				if (isEnabled) {
					sb.append(getString(R.string.on));
				} else {
					sb.append(getString(R.string.off));
				}
				Toast.makeText(this, sb.toString(), Toast.LENGTH_SHORT).show();
				mIsConfigChange = true;
				sendMessageStartCreateLocalHtmlUri();
			}
			break;
		default:
			break;
		}
		return true;
	}


	/**
	 * バックグランド処理（既定の処理）から通知する
	 *
	 * @param uri
	 *            取得したuri。
	 */
	@Override
	public void onPostExecute(final UtilHtml.HTML_STATE htmlState, final Uri uri) {
		// The Uri is stored first because the handler reads mUri when it processes the end
		// message.
		mUri = uri;
		// The zero delay still goes through the queue, so the load happens on the main thread.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_END_CREATE_LOCAL_HTML_URI, 0, 0), 0);
	}

	/**
	 * バックグランド処理からの終了通知
	 */
	@Override
	public void onActivityFinish() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ACTIVITY_FINISH, 0, 0), 0);

	}

	/**
	 * バックグランド処理からの、キャンセル通知
	 */
	@Override
	public void onCancel() {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CANCEL_CREATE_LOCAL_HTML_URI, 0, 0), 0);
	}

	/**
	 * バックグランド処理からの、進行通知
	 *
	 * @param newProgress
	 *            進行状況。
	 */
	@Override
	public void onProgressChanged(final int newProgress) {
		// バックグランド処理からの通知をメッセージキューに入れる。後で、UI反映する。
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_WEB_PROGRESS_VALUE, newProgress, 0), 100);

	}

	/**
	 * 開いたファイルの属性を保存します。
	 */
	@Override
	public void saveOpenFileAttribute(final String fname) {
		// The task calls this after it has built the Uri. It stores mEncodeType under
		// PRE_KEY_ENCODE for that file name.
		BaseUtil.savePreference(fname, PRE_KEY_ENCODE, mEncodeType, this);

	}

	@Override
	public Map<String, Object> getParam() {
		// A new map is built on each call, so changes made by the caller do not reach this
		// activity.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(PRE_KEY_ENCODE, mEncodeType);
		return map;
	}

	@Override
	public void setParam(final Map<String, Object> map) {
		// No key is supported. Each entry is only logged and nothing changes.
		for (Map.Entry<String, Object> me : map.entrySet()) {
			final String key = me.getKey();
			Log.w(TAG, "setParam() Warning!! not support. key=" + key);
		}
	}

	@Override
	public boolean isCancelled() {
		// 特に実装するとろこはない
		return false;
	}

	@Override
	public void onCancel(final boolean mayInterruptIfRunning) {
		// 特に実装するとろこはない

	}

	@Override
	public void setDataCnt(final long readCnt) {
		// 特に実装する所はない
	}

	@Override
	public void setFileSize(final long value) {
		// 特に実装する所はない
	}

	@Override
	public void notifyProgress(final int max, final int value) {
		// 特に実装する所はない
	}

	/**
	 * HTMLファイルを読み込み、解釈するクラスを生成する。
	 *
	 * @return　生成されたHTMLファイルを読み込み、解釈するクラスのオブジェクト
	 */
	@Override
	public UtilHtml createHtmlHdl(final String fname) {
		// The handle is kept in mHtmlHdl, and debug mode is always off because isDebugMode returns
		// false.
		mHtmlHdl = new UtilHtml(mContext, TAG, fname, isDebugMode());
		return mHtmlHdl;
	}

	@Override
	public boolean isDebugMode() {
		// 特に実装する所はない。
		return false;
	}

	@Override
	public int getMaxProgressValue() {
		// 特に実装する所はない。
		return 0;
	}

	@Override
	public void notifyReady() {
		Log.w(TAG, "notifyReady() Warning!! not support.");
		//　特に実装する所はない
	}

	@Override
	public void onClickByDownLoadDlg(final int which, final MY_PKG_ENTRY pkgEntry) {
		Log.w(TAG, "onClickByDownLoadDlg() Warning!! not support.");
		//　特に実装する所はない
	}

	@Override
	public void onNotifyOutOfMemory() {
		// 本処理は同期が取れるようにUIスレッドで行う。
		mHandler.sendMessage(mHandler.obtainMessage(MSG_OUT_OF_MEMORY_ERROR));
	}

	/**
	 * 戻るキーを判定し、WebViewに履歴があれば、WebViewに戻らせる。
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean result;
		// Back first moves through the WebView's history. Only when there is none does the default
		// handling close the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (mWebView != null) && (mWebView.canGoBack())) {
			mWebView.goBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Html表示に必要なコンポーネントを生成する
	 */
	private void createComponents() {
		// WebViewを作成する
		mWebView = new ViewerWebView(this);
		// A wide viewport together with overview mode loads the page fitted to the screen width.
		mWebView.getSettings().setUseWideViewPort(true); // ズーム機能
		mWebView.getSettings().setBuiltInZoomControls(true);
		/**
		 * ズームコントラルを隠す
		 */
		mWebView.getSettings().setDisplayZoomControls(false);
		// 全体表示で読み込む。
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setJavaScriptEnabled(true); // JavaScriptの許可
		mWebView.getSettings().setPluginState(PluginState.ON);// プラグインの許可

		// キャッシュを使用しない
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// 描画優先度を上げる
		mWebView.getSettings().setRenderPriority(RenderPriority.HIGH);

		// An initial scale of 100 means 100 percent zoom.
		mWebView.setInitialScale(100);

		// WebChromeClientクラスの作成。
		mWcc = new ViewerWebChromeClient(this);
		mWebView.setWebChromeClient(mWcc);

		// WebViewClientクラスの作成
		mWvc = new WebViewClient();
		mWebView.setWebViewClient(mWvc);

		// レイアウト上のダミーのWebViewをmWebViewに置き換えます。
		final WebView dummyWebView = findViewById(R.id.webView1);
		LinearLayout layout = (LinearLayout) dummyWebView.getParent();
		// Every child of the parent layout is removed, not only the placeholder, and then the
		// custom WebView is added in their place.
		layout.removeAllViews();
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		layout.addView(mWebView);

	}

	/**
	 * 取り消しメッセージをトーストで表示する。
	 */
	private void showStopLoadToast() {
		if (mContext != null) {
			Toast.makeText(mContext, getString(R.string.cancel_load_file), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 変換前のFileの正当性をチェックします。正当なファイルならばtrueを返します。
	 *
	 * @param srcFile
	 *            変換前のFile
	 * @return 正当ならtrue, 異常ならfalseを返します。
	 */
	private boolean preConversionFile(final File srcFile) {
		boolean result;
		if (srcFile == null) {
			Log.e(TAG, "preConversionFile() Error!! srcFile is null.");
			final int idstr = BaseUtil.getStringIdentifier(this, "can_not_be_opened_file");
			final String msg = getString(idstr);
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
			result = false;
		} else if (srcFile.exists()) {
			// A path that exists is used as it is. Any other path is treated as pointing inside a
			// ZIP archive.
			result = true;
		} else {
			// ZIPのファイル名を取得します。
			final String zipFileName = UtilZip.getZipFileName(srcFile);
			if (zipFileName == null) {
				Log.e(TAG, "preConversionFile() Error!! getZipFileName() return null.");
				final StringBuilder sb = new StringBuilder(256);
				final int idstr = BaseUtil.getStringIdentifier(this, "can_not_be_opened_file");
				sb.append(getString(idstr));
				sb.append("\n path=" + srcFile.getPath());
				Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
				result = false;
			} else {
				// ZIPファイルを開きます。
				final UtilZip zipHdle = new UtilZip(this, TAG, BaseUtil.STORE_MODE.SD_CARD, zipFileName, this);
				BaseUtil.RET_STATUS ret = zipHdle.open(zipFileName, BaseUtil.IO_MODE.READ);
				if (ret != BaseUtil.RET_STATUS.SUCCESS) {
					Log.e(TAG, "preConversionFile() Error!! zipHdle.open() ret=" + ret);
					final StringBuilder sb = new StringBuilder(256);
					final int idstr = BaseUtil.getStringIdentifier(this, "can_not_be_opened_file");
					sb.append(getString(idstr));
					sb.append("\n path=" + srcFile.getPath());
					Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
					result = false;
				} else {
					// ZIPファイル内から対象のファイルを取得します。
					final File file = zipHdle.searchTargetFile(srcFile.getPath());
					if (file == null) {
						Log.e(TAG, "preConversionFile() Error!! file is null.");
						final StringBuilder sb = new StringBuilder(256);
						final int idstr = BaseUtil.getStringIdentifier(this, "can_not_be_opened_file");
						sb.append(getString(idstr));
						sb.append("\n path=" + srcFile.getPath());
						Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
						result = false;
					} else if (file.exists() == false) {
						Log.e(TAG, "preConversionFile() Error!! file not exists. file=" + file.getPath());
						final StringBuilder sb = new StringBuilder(256);
						final int idstr = BaseUtil.getStringIdentifier(this, "can_not_be_opened_file");
						sb.append(getString(idstr));
						// This message shows the path of the file taken from the archive, not the
						// requested path.
						sb.append("\n path=" + file.getPath());
						Toast.makeText(this, sb.toString(), Toast.LENGTH_LONG).show();
						result = false;
					} else {
						// zipヘルパーから得られたファイルをセットします。
						mFile = file;
						result = true;
					}
				}
			}
		}
		return result;
	}

	/**
	 * 必要に応じた処理ハンドラのオブジェクトを生成し、処理を開始する。
	 */
	private void sendMessageStartCreateLocalHtmlUri() {
		// Does nothing unless a reload was requested. A missing file ends the activity.
		if (mIsConfigChange) {
			if (mFile == null) {
				Log.e(TAG, "Error!! mFile is null.");
				this.finish();
			} else {
				// A new task is created on each call, and any earlier task is cancelled first.
				if (mCreateLocalHtmlAsyncTask != null) {
					mCreateLocalHtmlAsyncTask.cancel(true);
				}
				mCreateLocalHtmlAsyncTask = new CreateLocalHtmlAsyncTask(this, this, HTML_STATE.NORMAL);
				// mFile is the only argument, and the result comes back through onPostExecute or
				// onCancel.
				mCreateLocalHtmlAsyncTask.execute(mFile);
			}
		}
	}

	/**
	 * OutOfMemoryError発生時のダイアログを表示します。
	 */
	private void showOutOfMemoryDialog() {
		Log.e(TAG, "showOutOfMemoryDialog()");
		// Only logs and ends the activity, with no dialog shown.
		this.finish();
	}

}
