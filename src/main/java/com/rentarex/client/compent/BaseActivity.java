/*
 * Base for the app's screens: it replaces the action bar with a custom view holding a title, a
 * back button and a row of menu buttons, and forwards pause and resume to Statistics. Subclasses
 * set the title, show the back button, fill the menu row from a menu resource with updateMenuList,
 * and may veto closing through prepareFinish. A global-layout listener keeps the title's margins
 * equal to the widths of the menu row and the back button.
 */
package com.rentarex.client.compent;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrarel.statistics.Statistics;
import com.pelrarel.theme.R;

public class BaseActivity extends ActionBarActivity implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface MenuCallback {
		void onMenuClick(MenuItem item, View view);
	}

	public static final int REQUEST_CODE_RECOGNISE = 12680;

	private Toast mToast;

	private TextView mTitleVeiw;
	private ImageButton mBtnBack;

	private LinearLayout mMenuContenterList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Action bar setup failures are only logged; the back button starts hidden and subclasses
		// show it.
		try {
			initActionBar();
			showBackButton(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		CharSequence temp = title;
		// Titles longer than 18 characters are cut to 18 plus an ellipsis, e.g. a 20-character
		// title shows its first 18 characters and "…".
		if (18 < title.length()) {
			temp = title.subSequence(0, 18) + "…";
		}
		mTitleVeiw.setText(temp);
	}

	@Override
	public void onPause() {
		super.onPause();
		Statistics.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Statistics.onResume(this);
	}

	public void showBackButton(boolean show) {
		if (true == show) {
			mBtnBack.setVisibility(View.VISIBLE);
		} else {
			mBtnBack.setVisibility(View.GONE);
		}

	}

	/**
	 * Hook for the back button: returning false keeps the activity open.
	 */
	protected boolean prepareFinish() {

		return true;
	}

	public void updateMenuList(int menuId, final MenuCallback cb) {
		// Old buttons are removed first, so each call replaces the row rather than adding to it.
		mMenuContenterList.removeAllViews();
		// MenuBuilder gives a Menu outside the options-menu callbacks so the resource can be
		// inflated and read item by item.
		Menu menu = new MenuBuilder(this);
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(menuId, menu);

		for (int i = 0; i < menu.size(); i++) {
			final MenuItem mi = menu.getItem(i);
			ImageButton iv = new ImageButton(this);
			iv.setImageDrawable(mi.getIcon());
			iv.setBackgroundResource(android.R.color.transparent);
			iv.setPadding(0, 0, (int) getResources().getDimension(R.dimen.menu_item_margin_right), 0);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null callback leaves the buttons without effect.
					if (cb != null) {
						cb.onMenuClick(mi, v);
					}

				}
			});
			mMenuContenterList.addView(iv);
		}

	}

	/**
	 * One Toast is reused, so rapid calls replace the visible text instead of queuing several
	 * toasts.
	 */
	public void showUniqueToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);

		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	@SuppressWarnings("deprecation")
	private void initActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setBackgroundDrawable(null);

		View customView = View.inflate(this, R.layout.actionbar_custom_view, null);

		mTitleVeiw = (TextView) customView.findViewById(R.id.txt_title);
		mBtnBack = (ImageButton) customView.findViewById(R.id.btn_back);
		mMenuContenterList = (LinearLayout) customView.findViewById(R.id.menu_contenter);

		// Listens to layout passes of the custom view so the title margins follow the sizes of the
		// menu row and back button.
		customView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		customView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (true == prepareFinish()) {
					finish();
				}
			}
		});
		getSupportActionBar().setCustomView(customView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT,
						Gravity.CENTER));
	}

	@Override
	public void onGlobalLayout() {

		// Skipped until initActionBar has found the views.
		if (mTitleVeiw != null && mBtnBack != null) {
			ViewGroup.LayoutParams lp = mTitleVeiw.getLayoutParams();

			if (lp != null) {
				LinearLayout.LayoutParams alp = (LinearLayout.LayoutParams) lp;
				// Margins are set only when they differ, since setLayoutParams requests another
				// layout and would otherwise retrigger this listener on every pass.
				if (alp.leftMargin != mMenuContenterList.getWidth()) { // resize
					alp.leftMargin = mMenuContenterList.getWidth();
					mTitleVeiw.setLayoutParams(alp);
				}
				if (alp.rightMargin != mBtnBack.getWidth()) { // resize
					alp.rightMargin = mBtnBack.getWidth();
					mTitleVeiw.setLayoutParams(alp);
				}
			}

		}

	}

}
