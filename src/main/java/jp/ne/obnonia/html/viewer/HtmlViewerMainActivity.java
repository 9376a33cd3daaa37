/*
 * Sets up a file-explorer screen for HTML, text and CSV files, shows ads unless launched by a VIEW
 * intent, and picks which other package opens a tapped file. onCreate creates mPkgMgr first, then
 * builds the ad area and a map from names to resource IDs, which goes to the inherited
 * onCreateCommon. Later lifecycle callbacks pass resume, pause and destroy to mAdmob, but only
 * when it was created. getStartTargetPkgEntry and getPreferenceActivityIntent are overrides the
 * base explorer calls back into.
 */
package jp.ne.obnonia.html.viewer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.ne.obnonia.tools.AdmobLayout;
import jp.ne.obnonia.tools.BaseExplorerActivity;
import jp.ne.obnonia.tools.BaseUtil;
import jp.ne.obnonia.tools.UtilPkgManager;

/**
 * ≪メイン画面レイアウト≫
 *  activity_html_viewer_main.xml
 *
 * ≪リスト画面レイアウト≫
 *  list_row.xml
 */
public class HtmlViewerMainActivity extends BaseExplorerActivity {
	private static final String TAG = HtmlViewerMainActivity.class.getSimpleName();
	
	/**
	 * 自作ﾊﾟｯｹｰｼﾞ管理ﾕｰﾃｨﾘﾃｨｸﾗｽ
	 */
	private UtilPkgManager mPkgMgr;
	
	/**
	 * AdMobｸﾗｽ
	 */
	private AdmobLayout mAdmob;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		
		super.onCreate(savedInstanceState);
		// The layout must be set before createAdvertising, which looks up R.id.mainLayout, and
		// mPkgMgr must exist before it too, because createAdvertising queries it.
		setContentView(R.layout.activity_html_viewer_main);
		
		// 独自ﾊﾟｯｹｰｼﾞの管理ｸﾗｽを作成
		mPkgMgr = new UtilPkgManager(this, TAG, UtilPkgManager.MY_PKG_ENTRY.HtmlMainViewer);
		
		// 広告表示設定
		createAdvertising();

		//------------------------------------------------
		// ﾘｿｰｽ識別情報ﾏｯﾌﾟ設定
		//------------------------------------------------
		Map<String, Integer> resRidMap = new HashMap<String, Integer>();
		
		//--- activity_html_viewer_main.xml ---
		resRidMap.put("btnMyrootSet", R.id.btnMyrootSet);
		
		//--- list_row.xml --
		resRidMap.put("fileName", R.id.fileName);
		// Every entry is keyed by a plain name; the full map is built before the single
		// onCreateCommon call that receives it.
		resRidMap.put("fileNamesListView", R.id.fileNamesListView);
		resRidMap.put("fileSize", R.id.fileSize);
		resRidMap.put("fileTime", R.id.fileTime);
		resRidMap.put("iconImage", R.id.iconImage);
		resRidMap.put("pathLabel", R.id.pathLabel);
		resRidMap.put("list_row", R.layout.list_row);
		
		//--- 先祖ｸﾗｽで必要なもの ---
		// ｱｲｺﾝ画像
		resRidMap.put("ic_csv_file_48", R.drawable.ic_csv_file_48);
		// One icon per file kind, plus folder and unknown.
		resRidMap.put("ic_folder_48", R.drawable.ic_folder_48);
		resRidMap.put("ic_html_file_48", R.drawable.ic_html_file_48);
		resRidMap.put("ic_text_file_48", R.drawable.ic_text_file_48);
		resRidMap.put("ic_unknown_file_48", R.drawable.ic_unknown_file_48);
		resRidMap.put("ic_zip_file_48", R.drawable.ic_zip_file_48);

		// ﾒﾆｭｰ
		resRidMap.put("menu_myroot", R.id.menu_myroot);
		resRidMap.put("menu_about_app", R.id.menu_about_app);
		resRidMap.put("menu_finish", R.id.menu_finish);
		// This key holds the menu resource itself, unlike the three item IDs above it.
		resRidMap.put("explorer", R.menu.explorer);

		//------------------------------------------------
		// ｴｸｽﾌﾟﾛｰﾗの初期設定
		//------------------------------------------------
		onCreateCommon(resRidMap, mPkgMgr);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Google Analytics
		MeasurementGAManager.sendGAScreen(this, getLocalClassName());
	}

	/**
	 * Returns true for every item, unknown ones included, so each selection is reported as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ﾒﾆｭｰｱｲﾃﾑ毎の処理実装(選択基準が多い場合)
		switch (item.getItemId()) {
		case R.id.menu_myroot:
			// ｶﾚﾝﾄﾃﾞｨﾚｸﾄﾘをMyROOTに設定
			showSettingMyrootDialog(mDirPath);
			break;

		case R.id.menu_about_app:
			// ﾊﾞｰｼﾞｮﾝ情報ﾀﾞｲｱﾛｸﾞ
			AlertDialog dlg = mPkgMgr.CreateAboutAppDialog();

			// CreateAboutAppDialog can return null, in which case nothing is shown.
			if (dlg != null) {
				dlg.show();
			}
			break;

		case R.id.menu_finish:
			// ﾒｲﾝｱｸﾃｨﾋﾞﾃｨ終了
			finish();
			break;

		default:
			// 何もしない
			break;
		}

		return true;
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
		
		// ADview再開
		if (mAdmob != null) {
			// mAdmob stays null when the activity was started with ACTION_VIEW, which is why all
			// three lifecycle hooks check it.
			mAdmob.resume();	
		}
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		// ADview一時停止
		if (mAdmob != null) {
			// The ad view is paused before super.onPause and destroyed before super.onDestroy.
			mAdmob.pause();	
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		
		// ADview破棄
		if (mAdmob != null) {
			mAdmob.destroy();
		}

		super.onDestroy();
	}

	//================================================
	// ﾌﾟﾗｲﾍﾞｰﾄﾒｿｯﾄﾞ
	//================================================
	/**
	 * 対象ﾌｧｲﾙ種類からintent連携する他ｱﾌﾟﾘのﾊﾟｯｹｰｼﾞｴﾝﾄﾘを取得する。<br>
	 * 対象外の場合はnullを返す。<br>
	 */
	@Override
	protected UtilPkgManager.MY_PKG_ENTRY getStartTargetPkgEntry(BaseUtil.FILE_TYPE fileType, EVENT_TYPE eventType) {
		// Starting from null means any type without a case below returns null.
		UtilPkgManager.MY_PKG_ENTRY targetPkgEntry = null;

		switch (fileType) {
		// A tap and a long press map to different packages; for example a CSV tap gives
		// CsvMainViewerActionView, while a long press gives TextViewerActionView.
		case E_TEXT_FILE:
			// ﾃｷｽﾄﾌｧｲﾙ
			targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.AnythingView;
			if (eventType == EVENT_TYPE.ON_ITEM_LONG_CLICK) {
				targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.TextViewerActionView;
			}
			break;

		case E_CSV_FILE:
			// CSVﾌｧｲﾙ
			targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.CsvMainViewerActionView;
			if (eventType == EVENT_TYPE.ON_ITEM_LONG_CLICK) {
				targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.TextViewerActionView;
			}
			break;

		// HTML opens in HtmlViewer on a tap, but in AnythingView on a long press.
		case E_HTML_FILE:
			// HTMLﾌｧｲﾙ
			targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.HtmlViewer;
			if (eventType == EVENT_TYPE.ON_ITEM_LONG_CLICK) {
				targetPkgEntry = UtilPkgManager.MY_PKG_ENTRY.AnythingView;
			}
			break;

		default:
			// Unsupported types are only logged; null is still returned.
			Log.w(TAG, "getStartTargetPkgEntry() not_support_file=" + fileType);
			break;
		}

		return targetPkgEntry;
	}
	
	/**
	 * Returning null tells the base class there is no settings screen.
	 */
	@Override
	protected Intent getPreferenceActivityIntent(UtilPkgManager pkgMgr) {
		// 設定画面は無し
		return null;
	}

	/**
	 * ADﾚｲﾔ生成
	 */
	private void createAdvertising() {

		// Calling equals on the constant handles a null action, which then takes the ad branch.
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {

			// VIEWｲﾝﾃﾝﾄで起動された場合は広告は出さない
			Log.w(TAG, " Do not ad delivery. Because view mode.");

		} else {

			// 広告有りバージョン

			// ﾚｲｱｳﾄ取得
			final LinearLayout layout = findViewById(R.id.mainLayout);

			// The release banner button appears only while mPkgMgr still allows the new-app
			// notice.
			if (mPkgMgr.isShowNewAppDialog()) {
				final Button btn = new Button(this);

				btn.setOnClickListener(new View.OnClickListener() {
					// リスナーをセットする
					@Override
					public void onClick(View v) {
						// The layout and the button are passed on so the dialog's opt-out can
						// remove this same button.
						showAdNewAppDialog(layout, btn);
					}
				});
				btn.setBackgroundResource(R.drawable.release_banner);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The banner is added before the ad view, so it sits ahead of the ad in the
				// layout.
				layout.addView(btn, layoutParams);
			}

			// ADview生成
			mAdmob = new AdmobLayout(this, null);
			mAdmob.create(this, "ca-app-pub-0000000000000000/0000000000");
			layout.addView(mAdmob);
		}
	}
	/**
	 * Builds the new-app notice, with an opt-out button and an install button.
	 */
	private void showAdNewAppDialog(final LinearLayout layout, final Button btn) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// Each string is found by resource name through BaseUtil.getStringIdentifier, not through
		// R.string.
		dialogBuilder.setTitle(getString(BaseUtil.getStringIdentifier(this,	"Whats_new")));

		dialogBuilder.setMessage(getString(BaseUtil.getStringIdentifier(this, "new_app_released")));

		// 本ｱﾌﾟﾘ起動時の告知ﾀﾞｲｱﾛｸﾞを今後表示しない（広告非表示）にする
		dialogBuilder.setNegativeButton(getString(BaseUtil.getStringIdentifier(this, "not_show_ads")),
									  	new DialogInterface.OnClickListener() {
			// 広告非表示を選択
			public void onClick(DialogInterface dialog, int which) {
				// 広告非表示を保存
				mPkgMgr.setDisableNewAppDialog();
				// The opt-out is saved first and the banner removed at once; the ad view below it
				// stays.
				layout.removeView(btn);
			}
		});

		dialogBuilder.setPositiveButton(getString(BaseUtil.getStringIdentifier(this, "installation")),
									  	new DialogInterface.OnClickListener() {

			// インストールを選んだ時の処理
			public void onClick(DialogInterface dialog, int which) {
				// ﾀﾞｳﾝﾛｰﾄﾞ先へ遷移(CSV太郎)
				Intent intent = mPkgMgr.getDownloadPackageIntent(
						UtilPkgManager.MY_PKG_ENTRY.CsvModifyMainViewer);

				// If no download intent can be built, only an error is logged and nothing is
				// started.
				if (intent == null) {
					Log.e(TAG, " Error!! Intent of the download site could not be created.");
				} else {
					startActivity(intent);
				}
			}
		});
		// ﾀﾞｲｱﾛｸﾞ表示
		AlertDialog alertDialog = dialogBuilder.create();
		// A touch outside the dialog does not close it, so a button has to be used.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
}
