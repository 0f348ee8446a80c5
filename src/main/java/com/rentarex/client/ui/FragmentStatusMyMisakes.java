/*
 * Lists the user's recorded mistakes page by page, loads more when the list is pulled from its
 * end, and opens a tapped mistake in ActivityItem. onViewCreated requests page 0 and passes the
 * page number as the request tag. Each reply in onResut reads that tag to learn which page it
 * holds: page 0 restarts the accumulated array, and other pages append to it. Pulling stops once
 * the last page arrives. onRefresh asks for the page after the last one received. The adapter
 * shows the accumulated array, and an error view replaces the list when the array is empty.
 */
package com.rentarex.client.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.ActivityItem;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.items.ItemView;
import com.rentarex.client.ui.compent.items.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStatusMyMisakes extends FragmentProgressable implements AdapterView.OnItemClickListener, BaseApi.ApiCallback, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Row adapter over a JSONArray of mistake objects. Each row caches its preview and info views
	 * in a ViewHolder tag, so recycled rows skip the view lookups.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			public ItemView item_preview;
			public TextView item_info;
		}
		
		private JSONArray mData;
		public MyAdapter() {
			mData = new JSONArray();
		}
		public void setData (JSONArray data) {
			this.mData = data;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mData.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return mData.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null)
			{
				view = View.inflate(FragmentStatusMyMisakes.this.getActivity(), R.layout.item_mistakes, null);
				ViewHolder holder = new ViewHolder ();
				holder.item_preview = (ItemView) view.findViewById(R.id.itemview);
				holder.item_info = (TextView) view.findViewById(R.id.item_infos);
				view.setTag(holder);
			}
			
			ViewHolder holder = (ViewHolder) view.getTag();
			try {
				// Each mistake holds its question under item and then data. If item, data, type or
				// subtype is missing, an exception is thrown and filling the row is skipped; a
				// missing timestamp shows as empty. The preview is reset first because a recycled
				// row still holds the previous question's state.
				JSONObject mistake = mData.getJSONObject(position);
				JSONObject item = mistake.getJSONObject("item").getJSONObject("data");
				
				String type = Util.type2Str(item.getInt("type"),
						item.getInt("subtype") );
				String timestamp = mistake.optString("timestamp", "");
				
				// init preview
				holder.item_preview.resetData();
				holder.item_preview.setPreview(true);
				holder.item_preview.showAnswer(false);
				holder.item_preview.showErrorAnswer(false);
				holder.item_preview.setData(item);
				
				// show type and time
				holder.item_info.setText(type +"  |  " +timestamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return view;
		}
	}

	private View mContentView;
	private View mErrorView;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private JSONArray mMistakesData;
	private MyAdapter mAdapter = new MyAdapter();
	private int mCurrentPage;
	private int mTotal_page;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_status_misttakes, null);
        
        mContentView = layout.findViewById(R.id.content);
        mErrorView = layout.findViewById(R.id.error );
        mPullToRefreshListView = (PullToRefreshListView) layout.findViewById (R.id.listView);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Pull-from-end is set here but disabled again in onViewCreated until the first reply, so
        // no second page can be requested before page 0 arrives.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullToRefreshListView.setOnRefreshListener(this);
        mMistakesData = new JSONArray();
        
        return layout;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mListView.setAdapter(this.mAdapter);
		mListView.setOnItemClickListener(this);
		
		// set drawable inside
        mListView.setSelector(new ColorDrawable( 0xfff3f3f3));
        
		this.showProgress();
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		Qishi.instance (getActivity()).getApi().getMyMistakes(
				Qishi.instance (getActivity()).getMe().userName,
				0, this, Integer.valueOf(0));
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		this.hideProgress();
		// the reply may come after the screen has closed
		if (null == getActivity())
			return;
		mPullToRefreshListView.onRefreshComplete();// mark refresh complete, so a failed pull can be retried
		
		// Pulling is turned back on after every reply, failed ones included, so the user can
		// retry. The last-page check below runs afterwards and can switch it off again.
		if (PullToRefreshBase.Mode.DISABLED == mPullToRefreshListView.getMode() ) 
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		if (!successed)
			Toast.makeText (getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		else try { 
			// The tag carries the page number that the request was made for, so every request must
			// pass an Integer tag.
			mCurrentPage = (Integer)tag;

			//init mData
			if (mCurrentPage == 0)
				mMistakesData = new JSONArray();

			JSONArray mistakes = data.getJSONArray("logs");
			for (int i = 0; i < mistakes.length(); ++i)
				mMistakesData.put(mistakes.getJSONObject(i));
			
			// measure for status
			mTotal_page = data.optInt("total_page", 0);
			// Pages are zero-based, so with total_page 3, pulling stops after page 2. A missing
			// total_page reads as 0, and since no page equals -1, pulling stays on.
			if ( mCurrentPage == (mTotal_page -1) )
			{
				// no more data
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			
			//update UI
			buildView();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText (getActivity().getApplicationContext(), "解析题目数据出现问题", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject mistake = (JSONObject) parent.getItemAtPosition(position);// counts any header the list holds
		
		// optString gives an empty string when item_id is missing, so a missing id takes the toast
		// branch.
		String itemId = mistake.optString("item_id");
		if (null == itemId || itemId.length() == 0) {
			Toast.makeText (getActivity().getApplicationContext(), "题目数据出现问题", Toast.LENGTH_LONG).show();
		}
		else {
			Intent intent = new Intent(getActivity(), ActivityItem.class);
			// Past answers, when present, are wrapped in an object under the key error_answer and
			// passed as a string extra next to the id. If building that object fails, the method
			// returns without opening the activity.
			JSONArray eas = mistake.optJSONArray("user_answers");
			if (null != eas)
			{
				JSONObject errorAnswers = new JSONObject();
				try {
					errorAnswers.put("error_answer", eas);
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				intent.putExtra("error_answer",	errorAnswers.toString());
			}
			intent.putExtra("id", itemId);

			startActivity(intent);
		}
	}
	
	private void buildView() {
		if (0 == mMistakesData.length() ) {
			this.mContentView.setVisibility(View.GONE);
			this.mErrorView.setVisibility(View.VISIBLE);
		}else {
			this.mContentView.setVisibility(View.VISIBLE);
			this.mErrorView.setVisibility(View.GONE);
			// After the first page, the adapter holds the same array that later pages append to,
			// so each setData call redraws the rows with the added entries.
			mAdapter.setData (mMistakesData);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Relies on mCurrentPage being the last page received. A failed reply leaves it unchanged,
		// so a retry asks for the same page again.
		Qishi.instance (getActivity()).getApi().getMyMistakes(
				Qishi.instance (getActivity()).getMe().userName,
				mCurrentPage + 1, this, new Integer(mCurrentPage + 1));
	}
}
