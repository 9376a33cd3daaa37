/*
 * Tests HtmlViewerActivity end to end under Robolectric. Each test builds the activity from a VIEW
 * intent, lets its background conversion finish, and inspects the WebView shadow, toasts, logs and
 * started intents. setUp routes AsyncTask work to a paused executor, so nothing runs until
 * runTasks drains it and then idles the main looper. The start helper also seeds the launch
 * counter in shared preferences, which lets the review and interstitial tests land on a chosen
 * launch number.
 */
package jp.ne.obnonia.html.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import jp.ne.obnonia.tools.UtilHtml;

/**
 * HtmlViewerActivityのテスト。
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewerActivityTest {
	@Rule
	public TemporaryFolder			tmp			= new TemporaryFolder();
	/**
	 * Holds background tasks until runAll, so each test controls exactly when a conversion
	 * finishes.
	 */
	private PausedExecutorService	executor	= new PausedExecutorService();
	private File					page;

	@Before
	public void setUp() throws IOException {
		// The executor must be installed before any activity starts a task.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		page = tmp.newFile("page.html");
		Files.write(page.toPath(), "<html><body>hi</body></html>".getBytes());
	}

	/** 起動回数を設定し、パスのVIEW intentでビューアを開始して変換を終える。 */
	private ActivityController<HtmlViewerActivity> start(final String path, final int prevStarts) {
		// Sets the launch counter the viewer reads. prevStarts counts earlier launches, so 9 makes
		// this launch the tenth. commit writes it synchronously, so the value is in place before
		// setup.
		RuntimeEnvironment.getApplication().getSharedPreferences("UtilPkgManager", Context.MODE_PRIVATE).edit()
				.putInt("TextSubViewer_start_count", prevStarts).commit();
		// The path may continue past a .zip file into an entry inside it.
		final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(path)), "text/html");
		// setup drives the activity through create, start and resume.
		final ActivityController<HtmlViewerActivity> controller = Robolectric.buildActivity(HtmlViewerActivity.class, intent).setup();
		// The page is loaded only after the conversion task completes, so the tasks are drained
		// before returning.
		runTasks();
		return controller;
	}

	private void runTasks() {
		// Background work runs first, then the main looper runs the results it posted.
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(final HtmlViewerActivity activity) {
		final ViewGroup content = activity.findViewById(android.R.id.content);
		// Depends on the layout: the content view's first child is a ViewGroup whose first child
		// is the WebView.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	private static String lastUrl(final HtmlViewerActivity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	private static ProgressBar findProgress(final View view, final int progress) {
		// Depth-first search that returns the first progress bar holding exactly this value, or
		// null.
		if ((view instanceof ProgressBar) && (((ProgressBar) view).getProgress() == progress)) {
			return (ProgressBar) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final ProgressBar found = findProgress(((ViewGroup) view).getChildAt(i), progress);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** タイトルにファイル名を付け、file:// のUriを読み込む。 */
	@Test
	public void showsFile() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		assertTrue(activity.getTitle().toString().endsWith(" [page.html]"));
		assertEquals("file://" + page.getPath(), lastUrl(activity));
		final Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(page), "text/html");
		// Also checks that the manifest routes this VIEW intent to the viewer.
		assertEquals(HtmlViewerActivity.class.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
	}

	/** 名前に + や # を含むファイルも、そのファイルを読み込む。 */
	@Test
	public void showsFileWithMarksInName() throws IOException {
		// In a URI "#" starts a fragment and "+" can be read as a space. Comparing the decoded
		// path checks that the loaded URL still names this file.
		final File file = tmp.newFile("c++ memo#1.html");
		assertEquals(file.getPath(), Uri.parse(lastUrl(start(file.getPath(), 0).get())).getPath());
	}

	/** ZIP内のページは外部キャッシュに展開し、隣の画像も展開する。 */
	@Test
	public void showsPageInsideZip() throws IOException {
		final File zip = tmp.newFile("pages.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("sub/index.html"));
			out.write("<img src=\"a.png\">".getBytes());
			out.putNextEntry(new ZipEntry("sub/a.png"));
			// A one-byte image is enough, since only its extraction is checked.
			out.write(1);
		}
		final HtmlViewerActivity activity = start(zip.getPath() + "/sub/index.html", 0).get();
		// Expected layout: external cache, then the zip name, then the entry's folder. For
		// example, pages.zip/sub/index.html goes to <cache>/pages.zip/sub/index.html.
		final File dir = new File(activity.getExternalCacheDir(), "pages.zip/sub");
		assertEquals("file://" + new File(dir, "index.html").getPath(), lastUrl(activity));
		// The sibling image is extracted too, so the page's relative src resolves.
		assertTrue(new File(dir, "a.png").isFile());
	}

	/** 開けないパス（無いファイル、ZIPに無いエントリ、ZIPでない.zip）はトーストを出して終了する。 */
	@Test
	public void refusesPathsThatCanNotBeOpened() throws IOException {
		final File zip = tmp.newFile("empty.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			// The archive holds only other.html, so index.html is a missing entry.
			out.putNextEntry(new ZipEntry("other.html"));
		}
		// An empty file named .zip, which is not a valid archive.
		final File broken = tmp.newFile("broken.zip");
		final String message = RuntimeEnvironment.getApplication().getString(R.string.can_not_be_opened_file);
		for (String path : new String[] { tmp.getRoot() + "/none.html", zip + "/index.html", broken + "/index.html" }) {
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + path));
			// Only create runs and no task is drained, so the refusal happens during onCreate.
			final HtmlViewerActivity activity = Robolectric.buildActivity(HtmlViewerActivity.class, intent).create().get();
			assertTrue(path, activity.isFinishing());
			assertTrue(path, ShadowToast.getTextOfLatestToast().startsWith(message));
			// Clears toasts so each path has to produce its own.
			ShadowToast.reset();
		}
	}

	/** 再読込メニューは変換し直して読み込み、イベントを送る。 */
	@Test
	public void refreshReloads() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		// Loading about:blank first means the next assertion proves the page was loaded again.
		webView(activity).loadUrl("about:blank");
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		runTasks();
		assertEquals("file://" + page.getPath(), lastUrl(activity));
		// The analytics event is checked through the log output under its tag.
		assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.contains("option_menu")));
	}

	/** JavaScriptメニューは設定を切り替えてトーストを出し、読み込み直す。 */
	@Test
	public void javaScriptMenuToggles() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		webView(activity).loadUrl("about:blank");
		shadowOf(activity).clickMenuItem(R.id.menu_java_script);
		runTasks();
		// One toggle turns JavaScript off, so it starts enabled.
		assertFalse(webView(activity).getSettings().getJavaScriptEnabled());
		assertEquals("JavaScript : off", ShadowToast.getTextOfLatestToast());
		assertEquals("file://" + page.getPath(), lastUrl(activity));
	}

	/** 戻るキーはWebViewの履歴を戻る。 */
	@Test
	public void backKeyGoesBackInWebView() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		// With history available, the back key goes back in the WebView instead of closing.
		shadowOf(webView(activity)).setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
	}

	/** WebViewの進捗45はウィンドウに4500として届く。 */
	@Test
	public void progressReachesWindow() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		final WebView webView = webView(activity);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 45);
		// Idles 100 ms so delayed posts carrying the progress can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Window progress runs from 0 to 10000, so 45 percent arrives as 4500.
		assertNotNull(findProgress(activity.getWindow().getDecorView(), 4500));
	}

	/** 10回目の起動でレビュー依頼を表示し、OKでストアのページを開く。9回目は表示しない。 */
	@Test
	public void reviewRequestOnTenthStart() {
		// Eight earlier starts make this the ninth launch, which shows no dialog.
		assertNull(start(page.getPath(), 8).get().getFragmentManager().findFragmentByTag("dialog"));
		final HtmlViewerActivity activity = start(page.getPath(), 9).get();
		final DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the button's handler run before the started intent is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=jp.ne.obnonia.html.viewer",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	/** 5回目の起動ではインタースティシャル広告を読み込み、閉じる時に表示する。4回目は読み込まない。 */
	@Test
	public void interstitialOnFifthStart() {
		// Three earlier starts make this the fourth launch; destroying it must not load an ad.
		start(page.getPath(), 3).destroy();
		assertFalse(ShadowLog.getLogsForTag("HtmlViewerActivity").stream().anyMatch(l -> l.msg.equals("interstitialAd.loadAd()")));
		// On the fifth launch, a full pause, stop and destroy is what shows the loaded ad.
		start(page.getPath(), 4).pause().stop().destroy();
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").stream().anyMatch(l -> l.msg.equals("show()")));
	}

	/** キャンセルされたタスクはトーストを出し、OutOfMemoryErrorは終了させる。 */
	@Test
	public void taskEndPaths() {
		final HtmlViewerActivity activity = start(page.getPath(), 0).get();
		// Cancelled before the executor runs it, so draining takes the cancelled path.
		new CreateLocalHtmlAsyncTask(activity, activity, UtilHtml.HTML_STATE.NORMAL).execute(page).cancel(true);
		runTasks();
		assertEquals(activity.getString(R.string.cancel_load_file), ShadowToast.getTextOfLatestToast());
		// Throwing OutOfMemoryError from the conversion stands in for a file too large to convert.
		new CreateLocalHtmlAsyncTask(activity, activity, UtilHtml.HTML_STATE.NORMAL) {
			@Override
			protected Uri createLocalHtmlUri(final File file) {
				throw new OutOfMemoryError();
			}
		}.execute(page);
		runTasks();
		assertTrue(ShadowLog.getLogsForTag("HtmlViewerActivity").stream().anyMatch(l -> l.msg.equals("showOutOfMemoryDialog()")));
		assertTrue(activity.isFinishing());
	}
}
