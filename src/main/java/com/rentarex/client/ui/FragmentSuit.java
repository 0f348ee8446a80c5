/*
 * Fetches the list of suits on each resume and shows it in a ListView. A message takes the list's
 * place when the request fails, parsing fails or the list is empty. onResut routes the reply to
 * buildAdapter, which hands the raw JSONArray to MyAdapter. Rows are bound straight from that
 * array, and each row's button starts ActivitySuit for that suit.
 */
package com.rentarex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.ActivitySuit;
import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.protocol.BaseApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSuit extends FragmentProgressable implements BaseApi.ApiCallback {

	TextView mErrorMessage;
	ListView mListView;
	MyAdapter mAdapter = new MyAdapter();

	public FragmentSuit() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_suit, container,
				false);
		mErrorMessage = (TextView) rootView.findViewById(R.id.error_msg);
		mListView = (ListView) rootView.findViewById(R.id.suit_list);
		mListView.setAdapter(mAdapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showProgress();
		Qishi.instance(getActivity()).getApi().getSuitList(this);
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data,
			Object tag) {
		hideProgress();
		// On failure the server's message is shown as it is. Any exception while reading the
		// reply, such as a missing list key, falls back to a fixed message.
		if (!successed) {
			showErrorMessage(message);
		} else {
			try {
				buildAdapter(data);
			} catch (Exception e) {
				showErrorMessage("网络通信出现一点问题，请稍后重试");
				e.printStackTrace();
			}
		}
	}

	private void buildAdapter(JSONObject data) throws JSONException {
		JSONArray list = data.getJSONArray("list");
		if (list.length() == 0) {
			showErrorMessage("暂时还没有作业");
		} else {
			mListView.setVisibility(View.VISIBLE);
			mErrorMessage.setVisibility(View.GONE);
			mAdapter.setData(list);
		}
	}

	private void showErrorMessage(String message) {
		mListView.setVisibility(View.GONE);
		mErrorMessage.setVisibility(View.VISIBLE);
		mErrorMessage.setText(message);
	}

	class MyAdapter extends BaseAdapter {

		private JSONArray mData = new JSONArray();

		public void setData(JSONArray data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData.length();
		}

		@Override
		public Object getItem(int position) {
			// Returns the entry's _id, or null when the position holds no object or the object has
			// no _id.
			String string = null;
			try {
				string = mData.getJSONObject(position).getString("_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return string;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			// A row is inflated once and its child views are cached in a ViewHolder tag, which
			// recycled rows reuse.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_suit, null);
				ViewHolder holder = new ViewHolder();
				holder.text_suit_name = ((TextView) view
						.findViewById(R.id.suit_name));
				holder.text_broadcast_time = ((TextView) view
						.findViewById(R.id.broadcast_time));
				holder.btn_open_suit = view.findViewById(R.id.btn_open_suit);
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();

			try {
				JSONObject suit = mData.getJSONObject(position);
				// optString and optLong give an empty string or 0 for absent keys, so a row still
				// binds with partial data.
				final String suit_name = suit.optString("name");
				final String suit_id = suit.optString("_id");
				final long broadcast_time = suit.optLong("ctime");

				SimpleDateFormat df = new SimpleDateFormat("MM-dd",
						Locale.CHINA);
				// ctime is read as seconds and scaled to milliseconds for Date, so 90 becomes
				// 90000. The product is a long, so it does not overflow int.
				String broadcast_time_s = df
						.format(new Date(1000 * broadcast_time));

				holder.text_suit_name.setText(suit_name);
				holder.text_broadcast_time.setText("时间: " + broadcast_time_s);
				holder.btn_open_suit.setVisibility(View.VISIBLE);
				// The listener is set on every bind so that a recycled row opens the suit now at
				// its position. It passes that suit's id and name as extras.
				holder.btn_open_suit
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										ActivitySuit.class);
								intent.putExtra("id", suit_id);
								intent.putExtra("name", suit_name);
								getActivity().startActivity(intent);
							}
						});
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}

		class ViewHolder {
			public TextView text_suit_name;
			public TextView text_broadcast_time;
			public View btn_open_suit;
		}
	}
}
