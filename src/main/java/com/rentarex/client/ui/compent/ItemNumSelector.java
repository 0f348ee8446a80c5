/*
 * Shows a horizontal row of numbered cells that the user toggles with a tap. setItemCount builds
 * the row, and setSelected and getSelectStatus write and read the marks as 0-based indexes. The
 * view's own selected state holds the marks, so any later tap is visible to getSelectStatus.
 */
package com.rentarex.client.ui.compent;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentarex.client.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A row of cells numbered from 1; a tap toggles a cell. Selections are 0-based cell indexes.
 */
public class ItemNumSelector extends LinearLayout implements View.OnClickListener {

	public ItemNumSelector(Context context) {
		super(context);
	}

	/**
	 * Rebuilds the row from scratch, so calling it again replaces the cells and clears every mark.
	 * For example, a count of 3 gives cells labelled "1", "2" and "3" at indexes 0 to 2. A count
	 * of zero or less leaves the row empty.
	 */
	public void setItemCount(int count) {
		removeAllViews();
		Resources res = getResources();
		for (int i = 0; i < count; ++i) {
			TextView cell = new TextView(getContext());
			cell.setText(String.valueOf(i + 1));
			cell.setGravity(Gravity.CENTER);
			cell.setBackgroundResource(R.drawable.item_num_select);
			cell.setOnClickListener(this);
			LayoutParams lp = new LayoutParams((int) res.getDimension(R.dimen.item_number_selecter_width),
					(int) res.getDimension(R.dimen.item_number_selecter_height));
			lp.rightMargin = (int) res.getDimension(R.dimen.item_number_selecter_margin);
			addView(cell, lp);
		}
	}

	public int getItemCount() {
		return getChildCount();
	}

	/**
	 * Marks exactly the listed indexes and clears all other cells. Duplicates and out-of-range
	 * indexes have no effect. For example, {0, 2} on four cells marks the cells labelled "1" and
	 * "3".
	 */
	public void setSelected(Integer[] selected) {
		List<Integer> list = Arrays.asList(selected);
		for (int i = 0; i < getChildCount(); ++i) {
			getChildAt(i).setSelected(list.contains(i));
		}
	}

	/**
	 * Returns the marked indexes in ascending order, or an empty array when no cell is marked.
	 */
	public Integer[] getSelectStatus() {
		List<Integer> selected = new ArrayList<Integer>();
		for (int i = 0; i < getChildCount(); ++i) {
			if (getChildAt(i).isSelected()) {
				selected.add(i);
			}
		}
		return selected.toArray(new Integer[0]);
	}

	@Override
	public void onClick(View v) {
		v.setSelected(!v.isSelected());
	}
}
