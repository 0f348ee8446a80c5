/*
 * Lists the papers of one suit and starts a chosen one: onCreate loads the list with getSuit, each
 * row's button calls doPaper to ask for that paper's id, and the response opens ActivityPaper.
 * Both requests answer through the one onResut, told apart by the tag: a null tag is handled as
 * the list and a non-null one as the paper name passed by doPaper. The retry button repeats the
 * list request, and the content, error and progress views are toggled so that each response hides
 * progress first.
 */
package com.rentarex.client.compent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.protocol.BaseApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySuit extends BaseActivity implements BaseApi.ApiCallback, View.OnClickListener {

	private MyAdapter mAdapter;

	private Button mBtnRetry;
	private ListView mListView;
	private String mSuitId;

	/**
	 * Created in the constructor so the adapter exists, empty, before onCreate attaches it to the
	 * list.
	 */
	public ActivitySuit() {
		mAdapter = new MyAdapter();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_component_suit);

		mBtnRetry = (Button) findViewById(R.id.btn_retry);
		mBtnRetry.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.suit_list);
		mListView.setAdapter(mAdapter);

		mSuitId = getIntent().getStringExtra("id");
		// Without an id the list is never requested and the screen keeps its initial layout.
		if (mSuitId == null) {
			Toast.makeText(getApplicationContext(), "没有得到正确的练习序列号", Toast.LENGTH_LONG).show();
		} else {
			String name = getIntent().getStringExtra("name");
			setTitle("套题--" + name);
			showBackButton(true);
			loadPaperList();
		}

	}

	@Override
	public void onResut(boolean successed, String errorInfo, JSONObject data, Object tag) {
		showContent();
		if (successed == false) {
			showError(errorInfo);
		} else {
			// A null tag is handled as the suit list response; a non-null tag is the paper name
			// that doPaper sent with getSuitPaper.
			if (tag == null) {
				try {
					mListView.setVisibility(View.VISIBLE);
					// getJSONArray throws if "list" is missing, which shows the network error
					// rather than an empty list.
					mAdapter.setData(data.getJSONArray("list"));
				} catch (Exception e) {
					showError("网络通信出现一点问题，请稍后重试");
					e.printStackTrace();
				}
			} else {

				String paperName = (String) tag;
				try {
					// 直接开始做题

					String paperId = data.optString("paper_id", "");
					// optString falls back to "", so a missing paper_id lands in this error
					// branch.
					if (paperId.length() == 0) {
						showError("获取试卷编号失败，请稍后重试");
					} else {
						Intent intent = new Intent(this, ActivityPaper.class);
						intent.putExtra("id", paperId);
						intent.putExtra("name", paperName);
						startActivity(intent);
					}
				} catch (Exception e) {
					showError("网络通信出现一点问题，请稍后重试");
					e.printStackTrace();
				}

			}

		}
	}

	@Override
	public void onClick(View v) {
		// Retry reruns the same list request as loadPaperList, hiding the content while loading.
		showProcess(true);
		Qishi.instance(this).getApi().getSuit(mSuitId, this);
	}

	// ==============================================================================
	// =下面是内部类
	// ==============================================================================

	class MyAdapter extends BaseAdapter {

		/**
		 * Starts as an empty array so getCount is 0 before the first response.
		 */
		private JSONArray mData;

		MyAdapter() {
			mData = new JSONArray();
		}

		class ViewHolder {
			public TextView text_suit_name;
			public TextView text_suit_desc;
			public View btn_doit;
		}

		/**
		 * Replaces the whole array and redraws; earlier rows are not kept.
		 */
		public void setData(JSONArray data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.length();
		}

		/**
		 * Returns the row's "_id", or null when the entry or that key is missing.
		 */
		@Override
		public Object getItem(int position) {
			String id = null;
			try {
				id = mData.getJSONObject(position).getString("_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return id;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Only new rows inflate the layout and build a holder; recycled rows reuse the holder
			// stored in their tag.
			if (null == view) {
				ViewHolder holder = new ViewHolder();

				view = View.inflate(ActivitySuit.this, R.layout.item_suit_paper, null);
				// 在这里初始化View，放入viewHolder
				holder.text_suit_name = (TextView) view.findViewById(R.id.suit_paper_name);
				holder.text_suit_desc = (TextView) view.findViewById(R.id.suit_paper_desc);
				holder.btn_doit = view.findViewById(R.id.btn_doit);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// 在这里获取到viewHolder，并填入数据
			try {
				JSONObject suit = mData.getJSONObject(position);
				final String suitId = suit.optString("id", "");
				final String suitName = suit.optString("name", "");
				String suitDesc = suit.optString("desc", "");
				holder.text_suit_name.setText(suitName);
				holder.text_suit_desc.setText(suitDesc);
				// The listener is set on every bind, so a recycled row's button uses the id and
				// name of the row now shown, not the one it first held.
				holder.btn_doit.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivitySuit.this.doPaper(suitId, suitName);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	// ==============================================================================
	// =下面是私有函数
	// ==============================================================================

	private void loadPaperList() {
		showProcess(true);
		Qishi.instance(this).getApi().getSuit(mSuitId, this);
	}

	private void doPaper(String id, String name) {

		// showProcess(false) keeps the list visible while waiting, and the paper name rides along
		// as the request tag so onResut can title ActivityPaper with it.
		showProcess(false);
		Qishi.instance(this).getApi().getSuitPaper(id, this, name);
	}

	private void showProcess(boolean hideCotent) {
		if (true == hideCotent) {
			findViewById(R.id.paper_content).setVisibility(View.GONE);
		}

		findViewById(R.id.paper_error).setVisibility(View.GONE);
		findViewById(R.id.paper_process).setVisibility(View.VISIBLE);

	}

	/**
	 * Hides the content and progress views so only the error view with this text shows.
	 */
	private void showError(String info) {
		TextView tv = (TextView) findViewById(R.id.error_text);
		tv.setText(info);
		findViewById(R.id.paper_content).setVisibility(View.GONE);
		findViewById(R.id.paper_error).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_process).setVisibility(View.GONE);

	}

	private void showContent() {
		findViewById(R.id.paper_content).setVisibility(View.VISIBLE);
		findViewById(R.id.paper_error).setVisibility(View.GONE);
		findViewById(R.id.paper_process).setVisibility(View.GONE);

	}
}
