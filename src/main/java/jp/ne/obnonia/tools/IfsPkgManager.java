package jp.ne.obnonia.tools;

import jp.ne.obnonia.tools.UtilPkgManager.MY_PKG_ENTRY;

/**
 * UtilPkgManagerのダウンロードダイアログのボタン押下を受け取るインターフェース。
 */
public interface IfsPkgManager {
	/**
	 * ダウンロードダイアログのボタンが押された時に呼び出される。
	 *
	 * @param which
	 *            押されたボタン(DialogInterface.BUTTON_POSITIVE等)
	 * @param pkgEntry
	 *            ダウンロード対象のパッケージエントリ
	 */
	void onClickByDownLoadDlg(int which, MY_PKG_ENTRY pkgEntry);
}
