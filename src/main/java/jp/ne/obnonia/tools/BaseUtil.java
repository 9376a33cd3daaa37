/*
 * Shared helpers: the result, storage, I/O and file-type enums, URL decoding that falls back to
 * its input, string-resource lookup by name, and per-file settings kept in one preference file.
 */
package jp.ne.obnonia.tools;

import android.content.Context;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 共通ユーティリティクラス。
 */
public class BaseUtil {
	private static final String	TAG				= "BaseUtil";
	/** 開いたファイルの属性を保存するプリファレンス名 */
	private static final String	PREF_FILE_ATTR	= "file_attribute";

	/** 処理結果 */
	public enum RET_STATUS {
		SUCCESS, NOT_SUPPORT, ERROR
	}

	/** 作業ファイルの保存先 */
	public enum STORE_MODE {
		SD_CARD
	}

	/** ファイルの入出力モード */
	public enum IO_MODE {
		READ
	}

	/** ファイルの種類。それぞれ表示するアイコンのリソース名を持つ。 */
	public enum FILE_TYPE {
		/**
		 * Each icon name is the key BaseExplorerActivity looks up in its resource map, so renaming
		 * one means changing that map too.
		 */
		E_TEXT_FILE("ic_text_file_48"), E_CSV_FILE("ic_csv_file_48"), E_HTML_FILE("ic_html_file_48"),
		E_ZIP_FILE("ic_zip_file_48"), E_FOLDER("ic_folder_48"), E_UNKNOWN_FILE("ic_unknown_file_48");

		/** アイコンのリソース名 */
		public final String	mIconName;

		FILE_TYPE(final String iconName) {
			mIconName = iconName;
		}
	}

	/**
	 * URLエンコードされた文字列をデコードする。
	 *
	 * @param src
	 *            デコードする文字列
	 * @param enc
	 *            文字コード
	 * @return デコードした文字列。デコードできない場合は元の文字列
	 */
	public static String getDecodeURL(final String src, final String enc) {
		try {
			return URLDecoder.decode(src, enc);
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			Log.w(TAG, "getDecodeURL() Warning!! e=" + e);
			return src;
		}
	}

	/**
	 * 文字列リソースの名前からリソースIDを取得する。
	 *
	 * @return リソースID。無い場合は0
	 */
	public static int getStringIdentifier(final Context context, final String name) {
		// getIdentifier returns 0 when no string resource has this name.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	/**
	 * ファイル毎の設定値をプリファレンスに保存する。
	 *
	 * @param fname
	 *            対象のファイル名
	 * @param key
	 *            設定のキー
	 * @param value
	 *            設定値
	 */
	public static void savePreference(final String fname, final String key, final String value, final Context context) {
		// The key joins file name and setting with a slash, so file a.txt with key enc is stored
		// as a.txt/enc.
		context.getSharedPreferences(PREF_FILE_ATTR, Context.MODE_PRIVATE).edit().putString(fname + "/" + key, value).apply();
	}
}
