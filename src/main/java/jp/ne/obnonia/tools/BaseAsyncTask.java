/*
 * Runs createLocalHtmlUri on a background thread and hands the resulting Uri back to the
 * IfsViewerActivity, together with the state given at construction. Subclasses supply the open,
 * read, write and close steps and the source size used to build the local HTML. An
 * OutOfMemoryError in the background is reported to the activity and turns into a null result. A
 * cancelled task reaches the activity through onCancel instead of onPostExecute.
 */
package jp.ne.obnonia.tools;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

/**
 * ファイルからローカルのHTMLを作り、そのUriを返す非同期タスクの基底クラス。
 */
public abstract class BaseAsyncTask extends AsyncTask<File, Integer, Uri> {
	private static final String			TAG	= "BaseAsyncTask";

	/** 処理結果の通知先 */
	protected IfsViewerActivity			mIfsActivity;
	/** HTML生成の状態 */
	private final UtilHtml.HTML_STATE	mState;

	/**
	 * コンストラクタ。
	 *
	 * @param context
	 * @param activity
	 *            処理結果の通知先
	 * @param state
	 *            HTML生成の状態
	 */
	public BaseAsyncTask(final Context context, final IfsViewerActivity activity, final UtilHtml.HTML_STATE state) {
		mIfsActivity = activity;
		mState = state;
	}

	protected abstract BaseUtil.RET_STATUS openFile(IfsViewerActivity activity, String fname);

	protected abstract Bundle readFile(IfsViewerActivity activity, IfsAsyncTask asyncTask);

	protected abstract BaseUtil.RET_STATUS closeFile(IfsViewerActivity activity, long dataMaxCount);

	protected abstract BaseUtil.RET_STATUS writeHtmlBegin(IfsViewerActivity activity, UtilHtml htmlHdl, long srcFileSize);

	protected abstract BaseUtil.RET_STATUS writeHtmlData(Bundle srcData);

	protected abstract BaseUtil.RET_STATUS writeHtmlEnd(IfsViewerActivity activity, long dataMaxCount, long srcFileSize);

	/** 指定されたファイルのローカルHTMLのUriを返す。 */
	protected abstract Uri createLocalHtmlUri(File file);

	protected abstract long getSrcFileSize();

	/**
	 * バックグランド処理。OutOfMemoryErrorはアクティビティへ通知する。
	 */
	@Override
	protected Uri doInBackground(final File... files) {
		try {
			// Only files[0] is converted, and any further files passed to execute are ignored.
			return createLocalHtmlUri(files[0]);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "doInBackground() Error!! e=" + e);
			mIfsActivity.onNotifyOutOfMemory();
			return null;
		}
	}

	@Override
	protected void onPostExecute(final Uri uri) {
		// uri is null after an OutOfMemoryError, so the activity must accept a null result here.
		mIfsActivity.onPostExecute(mState, uri);
	}

	@Override
	protected void onCancelled() {
		Log.d(TAG, "onCancelled()");
		mIfsActivity.onCancel();
	}
}
