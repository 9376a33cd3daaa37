/*
 * Callbacks that a viewer activity offers to its background tasks and web view: completion,
 * cancellation, out-of-memory and finish notices, progress, parameter exchange and creation of the
 * HTML handler.
 */
package jp.ne.obnonia.tools;

import android.net.Uri;

import java.util.Map;

/**
 * ビューアアクティビティが非同期処理やWebViewから通知を受けるためのインターフェース。
 */
public interface IfsViewerActivity {
	/** バックグランド処理の完了を通知する。 */
	void onPostExecute(UtilHtml.HTML_STATE state, Uri uri);

	/** バックグランド処理からアクティビティの終了を通知する。 */
	void onActivityFinish();

	/** バックグランド処理のキャンセルを通知する。 */
	void onCancel();

	/** 進行状況を通知する。 */
	void onProgressChanged(int newProgress);

	/** 開いたファイルの属性を保存する。 */
	void saveOpenFileAttribute(String fname);

	Map<String, Object> getParam();

	void setParam(Map<String, Object> map);

	/** HTMLファイルを読み込み、解釈するクラスを生成する。 */
	UtilHtml createHtmlHdl(String fname);

	boolean isDebugMode();

	int getMaxProgressValue();

	void notifyReady();

	/** OutOfMemoryErrorの発生を通知する。 */
	void onNotifyOutOfMemory();
}
