/*
 * DialogFragment whose dialog is an AlertDialog with mTitle as its title and a WebView that loads
 * mUrl. setUrl and setTitle must be called before the dialog is created.
 */
package com.rentarex.client.ui.compent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;

/**
 * Dialog that shows the page at its url under its title.
 */
public class HtmlDialog extends DialogFragment {
	private String mUrl;
	private String mTitle;

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The fields are not stored in arguments, so a dialog recreated by the framework gets null
		// for both.
		WebView web = new WebView(getActivity());
		web.loadUrl(mUrl);
		return new AlertDialog.Builder(getActivity()).setTitle(mTitle).setView(web).create();
	}
}
