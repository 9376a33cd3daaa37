/*
 * Extracts a ZIP file so a page stored inside it can be viewed. getZipFileName finds the archive
 * within a path, and open must be called before searchTargetFile. searchTargetFile unpacks every
 * entry into a folder named after the archive under the external cache, then closes the archive,
 * so each instance serves one extraction.
 */
package jp.ne.obnonia.tools;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ZIPファイル内のファイルを展開して取り出すクラス。
 */
public class UtilZip {
	private final Context		mContext;
	private final String		mTag;
	private final String		mZipFileName;
	/** キャンセル確認先 */
	private final IfsAsyncTask	mIfsAsyncTask;
	private ZipFile				mZipFile;

	/**
	 * パスの途中にある、存在するZIPファイルのパスを取得する。
	 *
	 * @param file
	 *            ZIPファイル内を指すパス（例: /dir/a.zip/sub/page.html）
	 * @return ZIPファイルのパス。無い場合はnull
	 */
	public static String getZipFileName(final File file) {
		// Walks from the path up through its parents, so /dir/a.zip/sub/page.html yields
		// /dir/a.zip, and the isFile check skips a folder whose name ends in .zip.
		for (File f = file; f != null; f = f.getParentFile()) {
			if (f.getName().toLowerCase(Locale.ROOT).endsWith(".zip") && f.isFile()) {
				return f.getPath();
			}
		}
		return null;
	}

	/**
	 * コンストラクタ。
	 *
	 * @param storeMode
	 *            展開先。SD_CARDはアプリの外部キャッシュディレクトリ
	 * @param zipFileName
	 *            ZIPファイルのパス
	 * @param asyncTask
	 *            展開中のキャンセル確認先
	 */
	public UtilZip(final Context context, final String tag, final BaseUtil.STORE_MODE storeMode, final String zipFileName,
			final IfsAsyncTask asyncTask) {
		mContext = context;
		mTag = tag;
		mZipFileName = zipFileName;
		mIfsAsyncTask = asyncTask;
	}

	/**
	 * ZIPファイルを開く。
	 *
	 * @return 開けたらSUCCESS、ZIPファイルとして読めなければERROR
	 */
	public BaseUtil.RET_STATUS open(final String fname, final BaseUtil.IO_MODE ioMode) {
		try {
			mZipFile = new ZipFile(fname);
			return BaseUtil.RET_STATUS.SUCCESS;
		} catch (IOException e) {
			Log.e(mTag, "UtilZip.open() Error!! e=" + e);
			return BaseUtil.RET_STATUS.ERROR;
		}
	}

	/**
	 * ZIPファイルを外部キャッシュディレクトリに展開し、対象のファイルを返す。<br>
	 * 全て展開するので、HTMLから相対パスで参照する画像やCSSも読める。展開後ZIPファイルは閉じる。
	 *
	 * @param path
	 *            ZIPファイル内を指すパス
	 * @return 展開した対象のファイル。ZIPファイル内に無い場合はnull
	 */
	public File searchTargetFile(final String path) {
		// Strips the archive path and its separator, so /dir/a.zip/sub/page.html becomes
		// sub/page.html, matching the entry name. path must start with the archive path.
		final String target = path.substring(mZipFileName.length() + 1);
		final File dir = new File(mContext.getExternalCacheDir(), new File(mZipFileName).getName());
		File result = null;
		final byte[] buf = new byte[8192];
		try {
			final Enumeration<? extends ZipEntry> entries = mZipFile.entries();
			// Cancellation is checked between entries, and a cancelled run returns the target if
			// it was already written, otherwise null.
			while (entries.hasMoreElements() && !mIfsAsyncTask.isCancelled()) {
				final ZipEntry entry = entries.nextElement();
				final File out = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive need not contain directory
				// entries.
				out.getParentFile().mkdirs();
				try (InputStream in = mZipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
					for (int len; (len = in.read(buf)) > 0;) {
						os.write(buf, 0, len);
					}
				}
				// The loop goes on after a match, so the whole archive is unpacked and relative
				// links from the page to other entries resolve.
				if (entry.getName().equals(target)) {
					result = out;
				}
			}
		} catch (IOException e) {
			Log.e(mTag, "UtilZip.searchTargetFile() Error!! e=" + e);
			// Any read or write failure discards the result, even if the target was already
			// written.
			result = null;
		} finally {
			try {
				mZipFile.close();
			} catch (IOException e) {
				Log.w(mTag, "UtilZip.searchTargetFile() close e=" + e);
			}
		}
		return result;
	}
}
