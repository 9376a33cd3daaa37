/*
 * Builds a file browser on an Activity that a subclass configures by calling onCreateCommon with a
 * map from resource names to IDs and a package manager. After that call the list shows one
 * directory at a time. Tapping a folder moves into it through showDirectory. Tapping or
 * long-pressing a file goes to startFile, which classifies the file by extension and asks the
 * subclass's getStartTargetPkgEntry what to launch. The back key climbs to the parent folder, and
 * a saved MyROOT preference chooses the starting folder. onCreateCommon must run first, because
 * the other methods use the views, map and mDirPath it sets.
 */
package jp.ne.obnonia.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

/**
 * ファイルエクスプローラの基底アクティビティ。<br>
 * ビュー、行レイアウト、アイコン、メニューはサブクラスからリソース名とIDのマップで受け取る。
 */
public abstract class BaseExplorerActivity extends Activity {
	private static final String		TAG			= "BaseExplorerActivity";
	/**
	 * Preference key for the MyROOT path. getPreferences keeps the value in this activity's own
	 * private preferences.
	 */
	private static final String		KEY_MYROOT	= "myroot";

	/** リストのイベントの種類 */
	public enum EVENT_TYPE {
		/**
		 * Passed to getStartTargetPkgEntry so that a subclass can launch different entries for a
		 * tap and a long press.
		 */
		ON_ITEM_CLICK, ON_ITEM_LONG_CLICK
	}

	/** 表示中のディレクトリ */
	protected String				mDirPath;
	/** リソース名とIDのマップ */
	private Map<String, Integer>	mResRidMap;
	/**
	 * Used only by startFile to launch the chosen entry with the file.
	 */
	private UtilPkgManager			mPkgMgr;
	private TextView				mPathLabel;
	private ListView				mListView;

	/**
	 * ファイルの種類とイベントから起動するパッケージエントリを取得する。対象外はnull。
	 */
	protected abstract UtilPkgManager.MY_PKG_ENTRY getStartTargetPkgEntry(BaseUtil.FILE_TYPE fileType, EVENT_TYPE eventType);

	/**
	 * 設定画面のintentを取得する。設定画面が無い場合はnull。
	 */
	protected abstract Intent getPreferenceActivityIntent(UtilPkgManager pkgMgr);

	/**
	 * エクスプローラの初期設定。MyROOT（未設定なら外部ストレージのルート）を表示する。
	 *
	 * @param resRidMap
	 *            リソース名とIDのマップ
	 * @param pkgMgr
	 *            ファイルを開くアプリを起動するパッケージ管理クラス
	 */
	protected void onCreateCommon(final Map<String, Integer> resRidMap, final UtilPkgManager pkgMgr) {
		// The map must contain every name looked up here, in the row adapter and in the menu,
		// including the icon name of each file type getFileType returns; a missing name unboxes a
		// null Integer.
		mResRidMap = resRidMap;
		mPkgMgr = pkgMgr;
		mPathLabel = findViewById(resRidMap.get("pathLabel"));
		mListView = findViewById(resRidMap.get("fileNamesListView"));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Items are the File objects given to the adapter in showDirectory.
				final File file = (File) parent.getItemAtPosition(position);
				// A folder is shown in the same list, so navigation never leaves this activity;
				// only files reach startFile.
				if (file.isDirectory()) {
					showDirectory(file.getPath());
				} else {
					startFile(file, EVENT_TYPE.ON_ITEM_CLICK);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Long-pressing a folder also reaches startFile, with type E_FOLDER, and the
				// subclass decides whether anything opens. Returning true consumes the press, so
				// no click follows it.
				startFile((File) parent.getItemAtPosition(position), EVENT_TYPE.ON_ITEM_LONG_CLICK);
				return true;
			}
		});
		findViewById(resRidMap.get("btnMyrootSet")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showDirectory(getMyroot());
			}
		});
		// First display: the saved MyROOT, or the external storage root when none is saved.
		showDirectory(getMyroot());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		getMenuInflater().inflate(mResRidMap.get("explorer"), menu);
		return true;
	}

	/**
	 * 戻るキーで親ディレクトリへ移動する。ルートでは通常どおり終了する。
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// At the filesystem root the parent is null. For example, "/sdcard/docs" gives "/sdcard",
		// while "/" gives null, so the back key falls through to default handling and normally
		// closes the screen.
		final File parent = new File(mDirPath).getParentFile();
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (parent != null)) {
			showDirectory(parent.getPath());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 指定ディレクトリをMyROOTに設定するか確認し、OKなら保存する。
	 */
	protected void showSettingMyrootDialog(final String dirPath) {
		// The confirmation text and the path are joined by a newline. Both strings are looked up
		// by resource name.
		final String msg = getString(BaseUtil.getStringIdentifier(this, "myroot_confirm")) + "\n" + dirPath;
		new AlertDialog.Builder(this).setTitle(BaseUtil.getStringIdentifier(this, "myroot")).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						Log.d(TAG, "showSettingMyrootDialog() save myroot=" + dirPath);
						// Saving changes only the starting folder for later calls to getMyroot;
						// the folder on screen stays the same.
						getPreferences(MODE_PRIVATE).edit().putString(KEY_MYROOT, dirPath).apply();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private String getMyroot() {
		return getPreferences(MODE_PRIVATE).getString(KEY_MYROOT, Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * ディレクトリの内容をフォルダ、名前の順に並べて表示する。
	 */
	private void showDirectory(final String dirPath) {
		// The path is recorded before listing, so the label and the back key still work when the
		// listing fails.
		mDirPath = dirPath;
		mPathLabel.setText(dirPath);
		// listFiles returns null when the path is not a readable directory. An empty array stands
		// in for it, so the list shows empty instead of crashing.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			Log.w(TAG, "showDirectory() Warning!! can not list. dirPath=" + dirPath);
			files = new File[0];
		}
		// Folders come before files, and names are compared ignoring case. For example, b.txt, Sub
		// and a.html sort to Sub, a.html, b.txt.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(final File a, final File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		// The same row layout is handed to ArrayAdapter and used for inflating in getView.
		final int rowId = mResRidMap.get("list_row");
		mListView.setAdapter(new ArrayAdapter<File>(this, rowId, files) {
			@Override
			public View getView(final int position, final View convertView, final ViewGroup parent) {
				// A recycled row is reused; a row is inflated only when none is offered.
				final View row = (convertView != null) ? convertView : getLayoutInflater().inflate(rowId, parent, false);
				final File file = getItem(position);
				final ImageView icon = row.findViewById(mResRidMap.get("iconImage"));
				// The file type's icon name is turned into a drawable ID through the resource map.
				icon.setImageResource(mResRidMap.get(getFileType(file).mIconName));
				((TextView) row.findViewById(mResRidMap.get("fileName"))).setText(file.getName());
				// Folders show a blank size. For files, formatFileSize prints a short unit string;
				// an empty file shows "0 B".
				final String size = file.isDirectory() ? "" : Formatter.formatFileSize(getContext(), file.length());
				((TextView) row.findViewById(mResRidMap.get("fileSize"))).setText(size);
				((TextView) row.findViewById(mResRidMap.get("fileTime"))).setText(DateFormat.format("yyyy/MM/dd kk:mm", file.lastModified()));
				return row;
			}
		});
	}

	/**
	 * ファイルの種類に合うエントリでファイルを開く。エントリが無ければ何もしない。
	 */
	private void startFile(final File file, final EVENT_TYPE eventType) {
		// Classification is done here, and the subclass maps the type and event to an entry or
		// null.
		final UtilPkgManager.MY_PKG_ENTRY pkgEntry = getStartTargetPkgEntry(getFileType(file), eventType);
		if (pkgEntry == null) {
			Log.i(TAG, "startFile() no target. file=" + file);
		} else {
			mPkgMgr.startPkgEntry(pkgEntry, file);
		}
	}

	/**
	 * ファイルの種類を拡張子から判定する。
	 */
	private static BaseUtil.FILE_TYPE getFileType(final File file) {
		// Lowercasing with Locale.ROOT makes ".HTML" match ".html" the same way in every device
		// locale.
		final String name = file.getName().toLowerCase(Locale.ROOT);
		// The folder check runs first, so a folder named "x.zip" is still a folder.
		if (file.isDirectory()) {
			return BaseUtil.FILE_TYPE.E_FOLDER;
		} else if (name.endsWith(".txt")) {
			return BaseUtil.FILE_TYPE.E_TEXT_FILE;
		} else if (name.endsWith(".csv")) {
			return BaseUtil.FILE_TYPE.E_CSV_FILE;
		} else if (name.endsWith(".html") || name.endsWith(".htm")) {
			return BaseUtil.FILE_TYPE.E_HTML_FILE;
		} else if (name.endsWith(".zip")) {
			return BaseUtil.FILE_TYPE.E_ZIP_FILE;
		}
		// Any other extension, or none at all, is unknown.
		return BaseUtil.FILE_TYPE.E_UNKNOWN_FILE;
	}
}
