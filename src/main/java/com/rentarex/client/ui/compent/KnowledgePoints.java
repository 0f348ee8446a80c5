/*
 * Text view that shows a list of strings on one line joined by "  >>  ", cut off with an ellipsis
 * at the end and drawn in a fixed color from resources.
 */
package com.rentarex.client.ui.compent;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.rentarex.client.R;

import java.util.List;

public class KnowledgePoints extends TextView {
	Context mContext;
	public KnowledgePoints(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		setEllipsize(TextUtils.TruncateAt.END);
		setTextColor(getContext().getResources().getColor(R.color.knowledage_point_text_color));
	}

	public void setData(List<String> data) {
		StringBuilder string = new StringBuilder();
		// The separator goes before every item except the first, so ["a","b","c"] becomes "a  >>
		// b  >>  c"; an empty list gives empty text.
		boolean isFirst = true;
		for (String item : data) {
			if (!isFirst){
				string.append("  >>  ");
			}else{
				isFirst = false;
			}
			string.append(item);
		}
		setText(string.toString());
	}
}
