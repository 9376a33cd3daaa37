package jp.ne.obnonia.tools;

import android.content.Context;
import android.util.Log;

/**
 * HTMLファイルを読み込み、解釈するクラス。
 */
public class UtilHtml {
	/** HTML生成の状態 */
	public enum HTML_STATE {
		NORMAL
	}

	/**
	 * コンストラクタ。
	 *
	 * @param context
	 * @param tag
	 *            ログ出力時に使用します。
	 * @param fname
	 *            対象のファイル名
	 * @param isDebug
	 *            デバッグモードならtrue
	 */
	public UtilHtml(final Context context, final String tag, final String fname, final boolean isDebug) {
		Log.d(tag, "UtilHtml() fname=" + fname + " isDebug=" + isDebug);
	}
}
