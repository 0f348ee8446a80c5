/*
 * Pair of spinners for picking a question type and, when that type has any, a subtype. Type
 * entries come from Util.getTypes. Choosing a type asks Util.getSubTypes for that type's children
 * and then fills and shows the second spinner, or hides it when there are none. Each adapter adds
 * a prompt entry under key -1 and uses the map keys as item ids, so getType and getSubtype return
 * keys, not positions. setType restores a saved pair by mapping the keys back to positions.
 */
package com.rentarex.client.ui.compent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentarex.client.R;
import com.rentarex.client.ui.compent.items.util.Util;

import java.util.TreeMap;

public class TypeSelector extends LinearLayout {
	Spinner mTypeSpinner;
	TypeAdapter mTypeAdapter;
	Spinner mSubtypeSppiner;
	TypeAdapter mSubtypeAdapter;
	public TypeSelector(Context context) {
		this(context, null);
	}

	public TypeSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View rootView = LayoutInflater.from(context).inflate(R.layout.ui_compent_type_selector, this, true);
		mTypeSpinner = (Spinner)rootView.findViewById(R.id.type);
		mTypeAdapter = new TypeAdapter("题目类型...");
		mTypeSpinner.setAdapter(mTypeAdapter);
		
		mSubtypeSppiner = (Spinner)rootView.findViewById(R.id.subtype);
		mSubtypeAdapter = new TypeAdapter("题目子类型...");
		mSubtypeSppiner.setAdapter(mSubtypeAdapter);
		// Stays hidden until a selected type turns out to have subtypes.
		mSubtypeSppiner.setVisibility(View.GONE);
		
		TreeMap<Integer, String> items = Util.getTypes();
		mTypeAdapter.setData(items);
		mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int which, long id) {
				// The id is the map key from getItemId, not the position, so selecting the prompt
				// entry passes -1 here.
				TreeMap<Integer, String> items = Util.getSubTypes((int)id);
				if (0 == items.size()) {
					mSubtypeSppiner.setVisibility(View.GONE);
				}
				else {
					mSubtypeAdapter.setData(items);
					mSubtypeSppiner.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}
	
	public int getType(){
		// Returns -1 while the prompt entry is selected.
		return (int)mTypeSpinner.getSelectedItemId();
	}
	
	public int getSubtype() {
		// A hidden subtype spinner makes this report 1 instead of reading its selection.
		if (View.GONE == mSubtypeSppiner.getVisibility()) {
			return 1;
		}
		return (int) mSubtypeSppiner.getSelectedItemId();
	}
	
	public void setType(int type, int subtype){
		mTypeSpinner.setSelection(mTypeAdapter.getPosition(type));
		// Subtypes are loaded here as well as in the listener, so the subtype selection can be
		// applied within this same call.
		TreeMap<Integer, String> items = Util.getSubTypes(type);
		if (0 == items.size()) {
			mSubtypeSppiner.setVisibility(View.GONE);
		}
		else {
			mSubtypeAdapter.setData(items);
			mSubtypeSppiner.setVisibility(View.VISIBLE);
			mSubtypeSppiner.setSelection(mSubtypeAdapter.getPosition(subtype));
		}
	}
	
	/**
	 * Adapter over a key-ordered map; mKeys caches the keys in ascending order so that positions
	 * and keys convert both ways.
	 */
	private class TypeAdapter extends BaseAdapter {
		TreeMap<Integer, String> mData = new TreeMap<Integer, String>();
		Integer[] mKeys = new Integer[0];
		String mPrompt;
		public TypeAdapter(String prompt){
			mPrompt = prompt;
		}
		
		/**
		 * Linear scan over the cached keys; gives -1 when the key is absent.
		 */
		public int getPosition(int type){
			for(int i = 0 ; i < mKeys.length; ++i){
				if (type == mKeys[i]){
					return i;
				}
			}
			return -1;
		}
		
		public void setData(TreeMap<Integer, String> data){
			mData = data;
			// The prompt is written into the passed map under key -1, which TreeMap orders before
			// every key above -1, so with non-negative type keys it shows first.
			mData.put(-1, mPrompt);
			mKeys = mData.keySet().toArray(new Integer[0]);
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mKeys.length;
		}

		@Override
		public String getItem(int position) {
			return mData.get(mKeys[position]);
		}

		@Override
		public long getItemId(int position) {
			return mKeys[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Views are recycled; the holder keeps the text view so a reused row needs no lookup.
			if (view == null) {
				view = View.inflate(getContext(), android.R.layout.simple_spinner_dropdown_item, null);
				ViewHolder holder = new ViewHolder();
				holder.text_view = (TextView) view.findViewById(android.R.id.text1);
				view.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text_view.setText(getItem(position));
			return view;
		}

		class ViewHolder{
			public TextView text_view;
		}
	}
}
