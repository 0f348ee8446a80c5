/*
 * Shows a loading layout and at once sends a findAnswer request for the "data" argument. The reply
 * either ends the screen, on failure or an empty result, or replaces the layout with a result
 * list. The list's adapter and click handler both read mItems, which is set from the reply.
 */
package com.rentarex.client.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentarex.client.Qishi;
import com.rentarex.client.R;
import com.rentarex.client.compent.ActivityItem;
import com.rentarex.client.compent.DialogNotFound;
import com.rentarex.client.protocol.BaseApi;
import com.rentarex.client.ui.compent.items.ItemView;
import com.rentarex.client.ui.compent.items.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches answers for the recognised text in argument "data" and lists the found items as
 * previews; a row opens the item. No result opens DialogNotFound, and a failed search shows its
 * message; both end the screen.
 */
public class FragmentFindAnswerSearch extends Fragment implements BaseApi.ApiCallback, AdapterView.OnItemClickListener {
	/**
	 * Reads mItems, which is only non-null once a search has returned at least one item.
	 */
	class MyAdapter extends BaseAdapter {
		class ViewHolder {
			public ItemView item_preview;
			public TextView item_info;
		}

		@Override
		public int getCount() {
			return mItems.length();
		}

		@Override
		public JSONObject getItem(int position) {
			return mItems.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.item_find_answer_result, null);
				ViewHolder holder = new ViewHolder();
				holder.item_preview = (ItemView) view.findViewById(R.id.itemview);
				holder.item_info = (TextView) view.findViewById(R.id.item_infos);
				// Views are found once per row and cached in the tag so recycled rows skip
				// findViewById.
				view.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) view.getTag();
			try {
				// Each entry holds its item under "item" and then "data"; a missing level throws
				// JSONException, which is caught below.
				JSONObject item = getItem(position).getJSONObject("item").getJSONObject("data");
				// Reset first so a recycled row drops the previous item's state; the flags then
				// show a preview with no answers marked.
				holder.item_preview.resetData();
				holder.item_preview.setPreview(true);
				holder.item_preview.showAnswer(false);
				holder.item_preview.showErrorAnswer(false);
				holder.item_preview.setData(item);
				// The row's label comes from the item's type and subtype numbers.
				holder.item_info.setText(Util.type2Str(item.getInt("type"), item.getInt("subtype")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	private ViewGroup mRootView;
	private JSONArray mItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_find_answer_search, container, false);
		// The request is sent on every view creation, so a recreated view searches again.
		Qishi.instance(getActivity()).getApi().findAnswer(getArguments().getString("data"), this);
		return mRootView;
	}

	@Override
	public void onResut(boolean successed, String message, JSONObject data, Object tag) {
		// the reply may come after the screen has closed
		if (!isAdded()) {
			// isAdded also ensures getActivity below is not null.
			return;
		}
		mItems = successed ? data.optJSONArray("items") : null;
		if (!successed) {
			// The application context keeps the toast showing after the activity finishes.
			Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
			getActivity().finish();
		} else if (mItems == null || mItems.length() == 0) {
			startActivity(new Intent(getActivity(), DialogNotFound.class));
			getActivity().finish();
		} else {
			mRootView.removeAllViews();
			// The loading layout is replaced by the result layout inside the same root view.
			View.inflate(getActivity(), R.layout.fragment_find_answer_search_result, mRootView);
			ListView list = (ListView) mRootView.findViewById(R.id.find_answer_result_list);
			list.setAdapter(new MyAdapter());
			list.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ActivityItem.class);
		// The item id is read from the top level of the entry, not from its "data" object.
		intent.putExtra("id", mItems.optJSONObject(position).optString("item_id"));
		startActivity(intent);
	}
}
