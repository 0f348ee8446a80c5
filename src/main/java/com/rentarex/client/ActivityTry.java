/*
 * Trial screen that shows a single answer-finding fragment under a black action bar, without the
 * main tab host.
 */
package com.rentarex.client;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rentarex.client.compent.BaseActivity;
import com.rentarex.client.ui.FragmentFindAnswer;

public class ActivityTry extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_try);
		setTitle("快乐学-试用");
		showBackButton(true);

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_top_background_black));

		FragmentFindAnswer f = new FragmentFindAnswer();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.realtabcontent, f);
		// commitAllowingStateLoss commits even if the activity state was already saved, at the
		// cost of that change not being restored.
		ft.commitAllowingStateLoss();
	}
	

}
