/*
 * WebView subclass that logs when it is detached from its window. It catches an
 * IllegalArgumentException thrown by the base detach, so detaching does not crash; any other
 * exception still propagates.
 */
package jp.ne.obnonia.html.viewer;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

/**
 * WebView派生ｸﾗｽ
 */
public class ViewerWebView extends WebView {
	private static final String TAG = "ViewerWebView";

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public ViewerWebView(Context context) {
        super(context);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	Log.i(TAG, "onDetachedFromWindow()");
    	try {
			super.onDetachedFromWindow();
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "onDetachedFromWindow() e=" + e);
			e.printStackTrace();
		}
    }
}
