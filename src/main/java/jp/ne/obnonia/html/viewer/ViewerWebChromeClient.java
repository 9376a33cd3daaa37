/*
 * Passes WebView page-load progress to an IfsViewerActivity so that it can update its progress
 * bar. If no activity was given, the base handling still runs and the update is dropped.
 */
package jp.ne.obnonia.html.viewer;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import jp.ne.obnonia.tools.IfsViewerActivity;

/**
 * WebChromeClient派生ｸﾗｽ
 */
public class ViewerWebChromeClient extends WebChromeClient {
	/**
	 *  IFS
	 */
	protected IfsViewerActivity mIfsActivity;

    /**
     * コンストラクタ<br>
     * 
     * @param ifsViewerActivity 進捗通知先
     */
    public ViewerWebChromeClient(IfsViewerActivity ifsViewerActivity) {
        
    	 super();
        
        mIfsActivity = ifsViewerActivity;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        
        // The constructor accepts null, so the callback is forwarded only when an activity is set.
        if (mIfsActivity != null) {
            // ﾌﾟﾛｸﾞﾚｽﾊﾞｰの更新
            mIfsActivity.onProgressChanged(newProgress);
        }
    }
}
