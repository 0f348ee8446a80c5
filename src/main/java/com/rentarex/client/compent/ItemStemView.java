/*
 * Shows stem text as a vertical stack of ItemTextView rows, with one row for each
 * newline-separated section.
 */
package com.rentarex.client.compent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.rentarex.client.ui.compent.items.R;

public class ItemStemView extends LinearLayout {
	public ItemStemView(Context context) {
		this(context,null);
	}
	
	public ItemStemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@SuppressLint("NewApi")
	public void setStemText(String stemText){
		  // Each call adds rows after any that are already there. For example, "a\nb" adds two
		  // rows, and only the first gets item_stem_section_padding_bottom, because the last row
		  // is given no padding.
		  String[] stems = stemText.split("\n");
		  for(int i=0; i<stems.length; i++){
		 	 String stem = stems[i];
			 ItemTextView stem_view = new ItemTextView(getContext());
			 stem_view.setType(0);
			 stem_view.setText(stem);
			 
			 if (i<stems.length-1){
				 stem_view.setPadding(0, 0,0,(int) getResources().getDimension(R.dimen.item_stem_section_padding_bottom));
			 }
			 addView(stem_view,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		 }
	}
}
