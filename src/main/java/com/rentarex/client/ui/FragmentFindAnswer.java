/*
 * Fragment whose layout has two photo buttons, top and bottom, that share one click listener.
 * Either button starts ActivityFindAnswer for a result with request code REQUEST_CODE_RECOGNISE.
 */
package com.rentarex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentarex.client.R;
import com.rentarex.client.compent.ActivityFindAnswer;
import com.rentarex.client.compent.BaseActivity;

/**
 * The find-answer tab: a tap on either part starts taking a photo of a question.
 */
public class FragmentFindAnswer extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_find_answer, container, false);
		view.findViewById(R.id.take_photo_top).setOnClickListener(this);
		view.findViewById(R.id.take_photo_bottom).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Started from the fragment, not the activity, so the result comes back through this
		// fragment.
		startActivityForResult(new Intent(getActivity(), ActivityFindAnswer.class), BaseActivity.REQUEST_CODE_RECOGNISE);
	}
}
