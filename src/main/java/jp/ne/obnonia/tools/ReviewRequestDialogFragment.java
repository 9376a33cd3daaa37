/*
 * Shows a dialog asking for a review. newInstance stores the URL in the fragment arguments, so it
 * survives the fragment being recreated. OK opens the URL with an ACTION_VIEW intent, and Cancel
 * only closes the dialog.
 */
package jp.ne.obnonia.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * レビューを依頼するダイアログ。OKでレビューを書くページ（ストア）を開く。
 */
public class ReviewRequestDialogFragment extends DialogFragment {
	private static final String	KEY_URL	= "url";

	/**
	 * ダイアログを生成する。
	 *
	 * @param url
	 *            レビューを書くページのURL
	 */
	public static ReviewRequestDialogFragment newInstance(final String url) {
		final ReviewRequestDialogFragment fragment = new ReviewRequestDialogFragment();
		final Bundle args = new Bundle();
		args.putString(KEY_URL, url);
		// Create the fragment with newInstance rather than the constructor, because onCreateDialog
		// reads the URL from these arguments.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final String url = getArguments().getString(KEY_URL);
		return new AlertDialog.Builder(getActivity()).setTitle(BaseUtil.getStringIdentifier(getActivity(), "app_name"))
				.setMessage(BaseUtil.getStringIdentifier(getActivity(), "review_request"))
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The URL was fixed when the fragment was made, so every OK opens the same
						// page.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}
}
