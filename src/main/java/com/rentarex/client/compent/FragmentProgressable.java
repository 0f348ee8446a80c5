/*
 * Holds at most one non-cancelable ProgressDialog, created on demand for the current activity and
 * thrown away on hide. The view being destroyed also hides it.
 */
package com.rentarex.client.compent;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

/**
 * Fragment that can show a progress indicator over its activity while a request runs. Replies may
 * arrive after the fragment has left its activity, so both calls are safe at any time.
 */
public class FragmentProgressable extends Fragment {
	private ProgressDialog mProgress = null;

	public void showProgress() {
		// With no activity, or one that is finishing, there is no window to show the dialog in, so
		// the call does nothing.
		if (null == getActivity() || getActivity().isFinishing()) {
			return;
		}
		if (null == mProgress) {
			mProgress = new ProgressDialog(getActivity());
			// Not cancelable, so only hideProgress can close it.
			mProgress.setCancelable(false);
		}
		mProgress.show();
	}

	public void hideProgress() {
		if (null != mProgress) {
			mProgress.dismiss();
			// Cleared so the next showProgress builds a dialog for whatever activity is attached
			// at that time.
			mProgress = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Dismissed here so the dialog does not outlive the view.
		hideProgress();
		super.onDestroyView();
	}
}
