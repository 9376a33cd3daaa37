/*
 * Tests the file browser screen HtmlViewerMainActivity under Robolectric. setUp creates a docs
 * folder in emulated external storage with a subfolder and four empty files, one per recognised
 * extension, so sorting, icons and launching by type can be checked against a known listing. The
 * helpers start the activity from the launcher intent or a bare action, find list rows by name and
 * press them, send back keys, and press dialog buttons. After a click they idle the main looper,
 * so posted work runs before assertions.
 */
package jp.ne.obnonia.html.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import jp.ne.obnonia.tools.AdmobLayout;

/**
 * HtmlViewerMainActivityのテスト。
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewerMainActivityTest {
	private File	docs;

	@Before
	public void setUp() throws IOException {
		docs = new File(Environment.getExternalStorageDirectory(), "docs");
		new File(docs, "sub").mkdirs();
		// The files are empty, so a file row's size shows "0 B".
		for (String name : new String[] { "a.html", "b.txt", "c.csv", "d.zip" }) {
			new File(docs, name).createNewFile();
		}
	}

	/** ランチャーのintent（マニフェストから）またはVIEWで開始する。 */
	private static HtmlViewerMainActivity start(final String action) {
		// The launcher intent comes from the manifest; any other action is a bare intent without
		// data.
		final Intent intent = Intent.ACTION_MAIN.equals(action)
				? RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("jp.ne.obnonia.html.viewer")
				: new Intent(action);
		return Robolectric.buildActivity(HtmlViewerMainActivity.class, intent).setup().get();
	}

	private static String pathLabel(final HtmlViewerMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.pathLabel)).getText().toString();
	}

	private static ListView list(final HtmlViewerMainActivity activity) {
		return activity.findViewById(R.id.fileNamesListView);
	}

	/** リストの行を名前で探してタップ（長押し）する。 */
	private static void tap(final HtmlViewerMainActivity activity, final String name, final boolean isLong) {
		final ListView list = list(activity);
		// Every row whose name matches is pressed; names are unique within one directory.
		for (int i = 0; i < list.getCount(); i++) {
			if (((File) list.getItemAtPosition(i)).getName().equals(name)) {
				if (isLong) {
					// The long-click listener is called directly, with a null view.
					list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
				} else {
					list.performItemClick(null, i, i);
				}
			}
		}
		// Runs any dialog or activity start that the press posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(final HtmlViewerMainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void click(final AlertDialog dialog, final int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 外部ストレージのルートから開き、行に種類のアイコン、名前、サイズ、日時を出す。フォルダに入り、戻るキーで親へ戻る。 */
	@Test
	public void browsesFolders() {
		final HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		final String root = Environment.getExternalStorageDirectory().getPath();
		assertEquals(root, pathLabel(activity));
		tap(activity, "docs", false);
		assertEquals(docs.getPath(), pathLabel(activity));
		final ListView list = list(activity);
		// Expected order after sorting: the folder sub first, then a.html, b.txt, c.csv and d.zip
		// by name.
		final int[] icons = { R.drawable.ic_folder_48, R.drawable.ic_html_file_48, R.drawable.ic_text_file_48,
				R.drawable.ic_csv_file_48, R.drawable.ic_zip_file_48 };
		for (int i = 0; i < icons.length; i++) {
			// A null convertView makes the adapter inflate a fresh row.
			final View row = list.getAdapter().getView(i, null, list);
			final ImageView icon = row.findViewById(R.id.iconImage);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(((File) list.getItemAtPosition(i)).getName(), ((TextView) row.findViewById(R.id.fileName)).getText());
			assertFalse(((TextView) row.findViewById(R.id.fileTime)).getText().toString().isEmpty());
		}
		// Row 1 is the empty a.html, so its size is "0 B".
		assertEquals("0 B", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.fileSize)).getText());
		tap(activity, "sub", false);
		// Two back presses go from sub to docs and then to the storage root.
		back(activity);
		back(activity);
		assertEquals(root, pathLabel(activity));
		// Climbs to "/"; one more back there has no parent, so the label must stay "/".
		while (!pathLabel(activity).equals("/")) {
			back(activity);
		}
		back(activity);
		assertEquals("/", pathLabel(activity));
	}

	/** タップと長押しで、ファイルの種類に合うアプリを起動する。 */
	@Test
	public void opensFiles() {
		final HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		tap(activity, "docs", false);
		tap(activity, "a.html", false);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HtmlViewerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("file://" + new File(docs, "a.html").getPath(), started.getData().toString());
		// A long press on an HTML file opens a chooser instead of the viewer.
		tap(activity, "a.html", true);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		tap(activity, "d.zip", false);
		// A zip tap starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		tap(activity, "c.csv", false);
		// A CSV tap shows a dialog, and OK opens the CSV viewer's store page.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		started = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=jp.ne.obnonia.csv.viewer", started.getData().toString());
	}

	/** MyROOTに設定したフォルダで次回開き、btnMyrootSetで戻る。 */
	@Test
	public void myrootIsSaved() {
		HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		tap(activity, "docs", false);
		// Saves the current folder, docs, as MyROOT after confirming.
		shadowOf(activity).clickMenuItem(R.id.menu_myroot);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// A new activity reads the saved MyROOT as its starting folder.
		activity = start(Intent.ACTION_MAIN);
		assertEquals(docs.getPath(), pathLabel(activity));
		// Moves to the parent so that the button press is seen returning to docs.
		back(activity);
		activity.findViewById(R.id.btnMyrootSet).performClick();
		assertEquals(docs.getPath(), pathLabel(activity));
	}

	/** バージョン情報ダイアログにversionNameを出す。 */
	@Test
	public void aboutShowsVersion() {
		final HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		shadowOf(activity).clickMenuItem(R.id.menu_about_app);
		assertEquals("Version 1.0", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** 終了メニューで終了する。 */
	@Test
	public void finishMenuFinishes() {
		final HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		shadowOf(activity).clickMenuItem(R.id.menu_finish);
		assertTrue(activity.isFinishing());
	}

	/** 新アプリのバナーから、インストールでストアを開き、表示しないでバナーを消す。 */
	@Test
	public void newAppBanner() {
		HtmlViewerMainActivity activity = start(Intent.ACTION_MAIN);
		LinearLayout layout = activity.findViewById(R.id.mainLayout);
		// The banner is the fourth child of the main layout.
		final Button banner = (Button) layout.getChildAt(3);
		banner.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=jp.ne.obnonia.csv.modify.viewer",
				shadowOf(activity).getNextStartedActivity().getData().toString());
		banner.performClick();
		// Declining removes the banner, and later starts put the ad layout at index 3 instead.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(-1, layout.indexOfChild(banner));
		layout = start(Intent.ACTION_MAIN).findViewById(R.id.mainLayout);
		assertTrue(layout.getChildAt(3) instanceof AdmobLayout);
	}

	/** ランチャーからの起動では広告を表示し、VIEWでの起動では表示しない。 */
	@Test
	public void adOnlyFromLauncher() {
		LinearLayout layout = start(Intent.ACTION_MAIN).findViewById(R.id.mainLayout);
		// The ad layout is the last child and holds exactly one child.
		final View ad = layout.getChildAt(layout.getChildCount() - 1);
		assertTrue((ad instanceof AdmobLayout) && (((AdmobLayout) ad).getChildCount() == 1));
		layout = start(Intent.ACTION_VIEW).findViewById(R.id.mainLayout);
		// A VIEW start leaves only three children: no banner and no ad.
		assertEquals(3, layout.getChildCount());
	}

	/** 起動時に画面表示を送信する。 */
	@Test
	public void sendsScreenView() {
		start(Intent.ACTION_MAIN);
		// The screen view event must carry this activity's class name.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
				.anyMatch(l -> l.msg.startsWith("logEvent screen_view") && l.msg.contains("HtmlViewerMainActivity")));
	}
}
