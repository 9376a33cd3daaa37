package jp.ne.obnonia.html.viewer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;

import jp.ne.obnonia.tools.BaseAsyncTask;
import jp.ne.obnonia.tools.BaseUtil;
import jp.ne.obnonia.tools.IfsAsyncTask;
import jp.ne.obnonia.tools.IfsViewerActivity;
import jp.ne.obnonia.tools.UtilHtml;

/**
 * ファイルをローカルのfile:// Uriに変換する非同期タスククラス。
 */
public class CreateLocalHtmlAsyncTask extends BaseAsyncTask {
	/**
	 * The tag text differs from the class name, so log filters must use this string.
	 */
	private static final String		TAG			= "CreateHtmlAsyncTask";

	/** 生成したローカルファイルのUri。 **/
	private Uri						mUri;

	/**
	 * コンストラクタ。
	 * 
	 * @param context
	 * @param activity
	 * @param state
	 */
	public CreateLocalHtmlAsyncTask(final Context context, final HtmlViewerActivity activity, final UtilHtml.HTML_STATE state) {
		// The activity is passed to the base class, which keeps it as mIfsActivity for the
		// callback in subCreateLocalHtmlUri.
		super(context, activity, state);
		Log.d(TAG, "CreateLocalHtmlAsyncTask() state=" + state);
		// 初期化
		mUri = null;
	}

	/**
	 * テキストファイルをオープンする。<BR>
	 * 派生クラスに実装
	 * 
	 * @param activity
	 *            ログ出力時に使用します。
	 * @param fname
	 * @return
	 */
	@Override
	protected BaseUtil.RET_STATUS openFile(final IfsViewerActivity activity, final String fname) {
		// This task does not read or convert the file. The reading and writing steps only return
		// NOT_SUPPORT or null, and the work is done in createLocalHtmlUri.
		Log.d(TAG, "openFile() fname=" + fname);
		// 特に実装する所はない
		return BaseUtil.RET_STATUS.NOT_SUPPORT;
	}

	/**
	 * オープンしたファイルデータを読み込み、読み込みデータをBundleで返します。<BR>
	 * 派生クラスに実装
	 * 
	 * @param activity
	 *            ログ出力時に使用します。
	 * @param asyncTask
	 *            ログ出力時に使用します。
	 * @return　読み込みしたファイルをBundlize
	 */
	@Override
	protected Bundle readFile(final IfsViewerActivity activity, final IfsAsyncTask asyncTask) {
		// 特に実装する所はない
		return null;
	}

	/**
	 * ファイルをクローズする。<BR>
	 * 派生クラスに実装
	 * 
	 * @param activity
	 *            ログ出力時に使用します。
	 * @param dataMaxCount
	 * @return
	 */
	@Override
	protected BaseUtil.RET_STATUS closeFile(final IfsViewerActivity activity, final long dataMaxCount) {
		// 特に実装する所はない
		return null;
	}

	/**
	 * Html形式の文字列出力開始を指示する<BR>
	 * 派生クラスに実装
	 * 
	 * @param activity
	 *            ログ出力時に使用します。
	 * @param htmlHdl
	 * @param srcFileSize
	 * @return　出力成功ならBaseUtil.RET_STATUS.SUCCESS
	 */
	@Override
	protected BaseUtil.RET_STATUS writeHtmlBegin(final IfsViewerActivity activity, final UtilHtml htmlHdl, final long srcFileSize) {
		// 特に実装する所はない
		return null;
	}

	/**
	 * Html形式の文字列出力処理<BR>
	 * 派生クラスに実装
	 * 
	 * @param srcData
	 * @return　出力成功ならBaseUtil.RET_STATUS.SUCCESS
	 */
	@Override
	protected BaseUtil.RET_STATUS writeHtmlData(final Bundle srcData) {
		// 特に実装する所はない
		return null;
	}

	/**
	 * Html形式の文字列出力終了を指示する。<BR>
	 * サブクラスに実装
	 * 
	 * @param activity
	 *            ログ出力時に使用します。
	 * @param dataMaxCount
	 * @param srcFileSize
	 * @return　出力成功ならBaseUtil.RET_STATUS.SUCCESS
	 */
	@Override
	protected BaseUtil.RET_STATUS writeHtmlEnd(final IfsViewerActivity activity, final long dataMaxCount, final long srcFileSize) {
		// 特に実装する所はない
		return null;
	}

	/**
	 * 指定されたファイルのfile://から始まるURIを返す。
	 * 
	 * @param file
	 *            対象のファイルを指定します。
	 * @return 対象ファイルのURI。キャンセルされた場合はnull
	 */
	@Override
	protected Uri createLocalHtmlUri(final File file) {
		Log.d(TAG, "createLocalHtmlUri()");
		Uri uri;
		// A task cancelled before it starts returns null without touching mUri or the saved
		// attributes.
		if (isCancelled()) {
			Log.d(TAG, "Cancelled!");
			uri = null;
		} else {
			uri = subCreateLocalHtmlUri(file);
		}
		return uri;
	}

	private Uri subCreateLocalHtmlUri(final File file) {
		Uri uri = null;
		// The encoding is only logged. The file path below is encoded by Uri.fromFile.
		final String encode = "UTF-8";
		Log.d(TAG, "subCreateLocalHtmlUri() encode=" + encode);
		final String fname = file.getPath();

		// The do/while(false) lets each cancellation check break to the single return with uri
		// still null.
		do {
			// キャンセルチェックをする。
			if (isCancelled()) {
				Log.d(TAG, "Cancelled!");
				break;
			}

			// file://からはじまるURIを生成する
			mUri = Uri.fromFile(file);

			// 完了
			if (isCancelled()) {
				Log.d(TAG, "Cancelled!");
				break;
			}
			// activityがnullでないなら開いたファイルの属性を保存します。
			if (mIfsActivity != null) {
				// The file attributes are saved only when the Uri is actually returned.
				mIfsActivity.saveOpenFileAttribute(fname);
			}
			uri = mUri;

		} while (false);
		return uri;
	}

	@Override
	protected long getSrcFileSize() {
		// A size of 0 is reported because this task never reads the file.
		return 0;
	}
}
