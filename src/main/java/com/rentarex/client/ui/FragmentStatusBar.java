/*
 * Fetches the signed-in user's statistics for each type whenever the screen resumes, and shows one
 * swipeable bar-chart page per type with a circle indicator under the pager. onResume starts the
 * request with this fragment as the callback. onResut hides the progress and either toasts the
 * server message or passes the reply to buildView. buildView groups the entries by type key, drops
 * types with fewer than two entries and sorts each remaining list. The grouped map goes to the
 * inner pager adapter, which builds one FragmentStatusBarItem per key; if no type is left, an
 * error text is shown instead.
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

public class FragmentStatusBar extends FragmentProgressable implements BaseApi.ApiCallback{
	/**
	 * One chart entry: a name with its touched and error counts. Ordering compares the touched
	 * count only, so entries with equal touched counts compare as equal. The boxed Integer fields
	 * let compareTo call Integer.compareTo directly.
	 */
	public static class Data implements Comparable<Data> {
		public String name;
		public Integer touched,errored;
		public Data(String name, int touched, int errored) {
			this.name = name;
			this.touched = touched;
			this.errored = errored;
		}
		@Override
		public int compareTo(Data data) {
			return  (this.touched).compareTo(data.touched);
		}
	}
	
	private View mContentView , mErrorView;
	private TextView mErrorTextView;
	private MyPagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_status_contenter, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        
        // The pager uses the child fragment manager because each page is a fragment nested inside
        // this one.
        mPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager)view.findViewById(R.id.view_paper);
        mViewPager.setAdapter(mPagerAdapter);
        
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
        
        this.mContentView = view.findViewById(R.id.content);
        this.mErrorView = view.findViewById(R.id.error);
        this.mErrorTextView = (TextView) view.findViewById(R.id.error_text);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		this.showProgress();
		// The stats are requested again on every resume, so returning to the screen refreshes the
		// charts; the reply arrives in onResut.
		Qishi.instance (getActivity()).getApi().getStatus(
				Qishi.instance (getActivity()).getMe().userName,
				this);
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		this.hideProgress();
		// the reply may come after the screen has closed
		if (null == getActivity())
			return;
		if (!successed)
			Toast.makeText (getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		else
			buildView (data);
	}
	/**
	 * Missing counts read as 0 through optInt. Example: a key whose entries have touched counts 3,
	 * 9 and 5 is kept and stored in the order 9, 5, 3. A key with only one entry is left out of
	 * the map, so it gets no page.
	 */
	private void buildView (JSONObject data) {
		// init object
		HashMap <String, ArrayList<Data> > resultData = new HashMap<String, ArrayList<Data> >();
		// parse data
		JSONObject ds = data.optJSONObject("stats_of_each_type");
		Iterator<String> itr = ds.keys();
		while (itr.hasNext()) {
			String key = itr.next();
			JSONArray tags = ds.optJSONArray(key);
			if (2 > tags.length())
				continue;//ignore the bar of only one data
			
			// put all Data as an ArrayList
			ArrayList<Data> typeData = new ArrayList<Data> ();
			for (int i = 0; i < tags.length(); ++i) {
				JSONObject d = tags.optJSONObject(i);
				typeData.add(new Data(
						d.optString("name"), d.optInt("touched"), d.optInt("erred")));
			}
			
			// sort by touched count, descending
			Collections.sort(typeData, Collections.reverseOrder());
			resultData.put(key, typeData);
		}
		if ( resultData.size() == 0 ) {
			showError("     你最近一个月内查询和练习的数量太少，不足以评估你的阅读掌握现状");
		}else {
			showContent();
			this.mPagerAdapter.setData(resultData);
		}
	}
	
	private void showError(String text) {
		mErrorTextView.setText(text);
		this.mContentView.setVisibility(View.GONE);
		this.mErrorView.setVisibility(View.VISIBLE);
	}
	private void showContent() {
		this.mContentView.setVisibility(View.VISIBLE);
		this.mErrorView.setVisibility(View.GONE);
	}
	public class MyPagerAdapter extends FragmentStatePagerAdapter{
		private HashMap <String, ArrayList<Data> > mData;

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			mData = new HashMap<String, ArrayList<Data> >();
		}
		
		/**
		 * Replaces the map rather than merging into it, so a type that is absent from a newer
		 * reply loses its page.
		 */
		public void setData (HashMap<String, ArrayList<Data> > data) {
			this.mData = data;
			this.notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int index) {
			// build the chart page for the given index
			String key = this.mData.keySet().toArray(new String[0])[index];
			FragmentStatusBarItem item = new FragmentStatusBarItem();
			item.setData(
					Util.knowledgeType2Str( Integer.parseInt(key))+"现状",
					mData.get(key));
			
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
