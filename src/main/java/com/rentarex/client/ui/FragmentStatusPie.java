/*
 * Asks the API for the current user's status on every resume and turns the reply into a set of pie
 * pages the user can swipe, one page per type key. onResut receives the reply, and buildView
 * filters each type's entry list, sorts it and hands a map keyed by type to MyPagerAdapter. The
 * adapter makes a FragmentStatusPieItem for each key. When no type qualifies, an error text
 * replaces the pager. The views and adapter from onViewCreated must exist before a reply is
 * applied, since buildView writes into them.
 */
package com.rentarex.client.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.items.util.Util;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStatusPie extends FragmentProgressable implements BaseApi.ApiCallback {
	
	/**
	 * One named entry of a type, with its touched and errored counts. The natural order compares
	 * touched only, ascending, so Collections.reverseOrder puts the largest touched first.
	 */
	public static class Data implements Comparable<Data> {
		public String name;
		public Integer touched;
		public Integer errored;
		
		public Data(String name, int touched, int errored) {
			this.name = name;
			this.touched = touched;
			this.errored = errored;
		}

		@Override
		public int compareTo(Data data) {
			return this.touched.compareTo(data.touched);
		}
	}
	
	private CirclePageIndicator mIndicator;
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter;
	private TextView mErrorTextView;
	
	public FragmentStatusPie() {
	}
	
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null root, so it is not attached here; the fragment manager adds the
		// returned view itself.
		View view = inflater.inflate(R.layout.fragment_status_contenter, null);
		return view;
	}
	
	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        
        mViewPager = (ViewPager) view.findViewById(R.id.view_paper);
        mViewPager.setAdapter(mPagerAdapter);

        mIndicator = (CirclePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        
        mErrorTextView = (TextView) view.findViewById(R.id.error_text);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showProgress();
		// The reply comes back to onResut through this callback, and the current user's name
		// selects whose status is fetched.
		Qishi.instance(getActivity()).getApi().getStatus(Qishi.instance(getActivity()).getMe().userName, this);
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data,
			Object tag) {
		hideProgress();
		// the reply may come after the tab was left and its view is gone; the next resume asks again
		if (null == getView()) {
			return;
		}
		if (!successed) {
			Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		} else {
			buildView(data);
		}
	}
	
	private void buildView(JSONObject data) {
		HashMap<String, ArrayList<Data>> resultData = new HashMap<String, ArrayList<Data>>();
		
		JSONObject ds = data.optJSONObject("stats_of_each_type");
		Iterator<String> itr = ds.keys();
		while (itr.hasNext()) {
			String key = itr.next();
			JSONArray tags = ds.optJSONArray(key);
			// A type with fewer than two entries is dropped, and a type is kept only if its
			// errored counts sum to non-zero: entries erring 0 and 0 are skipped, while 0 and 3
			// are kept.
			if (2 <= tags.length()) {
				ArrayList<Data> typeData = new ArrayList<FragmentStatusPie.Data>();
				for (int i = 0; i < tags.length(); ++i) {
					JSONObject d = tags.optJSONObject(i);
					typeData.add(new Data(d.optString("name"), d.optInt("touched"), d.optInt("erred")));
				}
				int errCnt = 0;
				for (Data d : typeData) {
					errCnt += d.errored;
				}
				if (errCnt != 0) {
					// Sorts the entries in place by touched, highest first; this list becomes the
					// page's data.
					Collections.sort(typeData, Collections.reverseOrder());
					resultData.put(key, typeData);
				}
			}
		}
		
		if (resultData.size() == 0) {
			showError("     你最近一个月内查询和练习的数量太少，不足以评估你的阅读掌握现状");
		} else {
			showContent();
			mPagerAdapter.setData(resultData);
		}
	}
	
	private void showError(String text) {
		mErrorTextView.setText(text);
		getView().findViewById(R.id.content).setVisibility(View.GONE);
		getView().findViewById(R.id.error).setVisibility(View.VISIBLE);			
	}
	
	private void showContent() {
		getView().findViewById(R.id.content).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.error).setVisibility(View.GONE);		
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {
		
		private HashMap<String, ArrayList<Data>> mData = new HashMap<String, ArrayList<Data>>();
		
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
	
		public void setData(HashMap<String, ArrayList<Data>> data) {
			this.mData = data;
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int index) {
			// The page index follows HashMap key order, so a position is stable only between
			// setData calls. Each key must parse as an integer, or parseInt throws.
			String key = mData.keySet().toArray(new String[0])[index];
			FragmentStatusPieItem item = new FragmentStatusPieItem();
			item.setData(Util.knowledgeType2Str(Integer.parseInt(key)) + "现状", mData.get(key));
			return item;
		}

		@Override
		public int getCount() {
			return mData.keySet().size();
		}

		@Override
		public int getItemPosition(Object object) {
			// pages are built again from the data of each setData
			return POSITION_NONE;
		}
		
	}
}
