/*
 * A RadioGroup that turns a menu resource into a horizontal row of equal-width radio buttons, one
 * per menu item, and reports which item is chosen. The constructor reads the segmentslist
 * attribute and builds the buttons through setSegmentList. It then styles the container and
 * registers itself as its own checked-change listener. Each button keeps its MenuItem as its tag.
 * onCheckedChanged recolors every button's text and passes the checked item's menu id to the
 * listener, if one has been set.
 */
package com.example.lib_segments;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.menu.MenuBuilder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class Segments extends RadioGroup implements RadioGroup.OnCheckedChangeListener
{
    /**
     * Receives the id of the menu item behind the checked button, not the button's view id.
     */
    public static interface SegmentsSelectChangeListener
    {
        public void onSelectChange(int menuId);
    }
    
    private SegmentsSelectChangeListener mSegmentsSelectChangeListener;
    
    public Segments(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        final TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.segments);
        // -1 means the attribute is absent, so the group stays empty until setSegmentList is
        // called.
        int menuId = tArray.getResourceId(R.styleable.segments_segmentslist, -1);
        if (-1 != menuId)
        {
            setSegmentList(menuId);
        }
        // The TypedArray is recycled only after the resource id has been read from it.
        tArray.recycle();
        
        this.setBackgroundResource(R.drawable.segments_container_bg);
        this.setOrientation(LinearLayout.HORIZONTAL);
        // The same border width is used on all four sides, so the container background shows as a
        // frame around the buttons.
        int padding = (int) getResources().getDimension(R.dimen.segments_container_boader_width);
        this.setPadding(padding, padding, padding, padding);
        setOnCheckedChangeListener(this);
    }
    
    public void setSegmentsSelectChangeListener(SegmentsSelectChangeListener l)
    {
        mSegmentsSelectChangeListener = l;
    }
    
    public void setSegmentList(int menuResoutceId)
    {
        // Clearing the children first lets a repeated call replace the segments instead of
        // appending to them.
        removeAllViews();
        Menu menu = new MenuBuilder(getContext());
        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(menuResoutceId, menu);
        
        int menuCnt = menu.size();
        for (int i = 0; i < menuCnt; ++i)
        {
            MenuItem mi = menu.getItem(i);
            RadioButton btn = new RadioButton(getContext());
            // With no icon, a transparent drawable hides the radio circle so only the text shows;
            // otherwise the icon takes its place.
            if (null == mi.getIcon())
            {
                btn.setButtonDrawable(android.R.color.transparent);
            }
            else
            {
                btn.setButtonDrawable(mi.getIcon());
            }
            
            // The first item gets the left background and the last gets the right one. Three items
            // give left, center, right; two give left, right; a single item gets only the left
            // background, because the first test wins.
            if (i == 0)
            {
                btn.setBackgroundResource(R.drawable.segments_button_left_bg);
            }
            else if (menuCnt - 1 == i)
            {
                btn.setBackgroundResource(R.drawable.segments_button_right_bg);
            }
            else
            {
                btn.setBackgroundResource(R.drawable.segments_button_center_bg);
            }
            // The tag is how onCheckedChanged maps a checked button back to its menu id.
            btn.setTag(mi);
            btn.setText(mi.getTitle());
            btn.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives every button an equal share of the row.
            addView(btn, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId)
    {
        // Checked text is drawn white and every other button dark grey, so each change repaints
        // all children.
        for (int i = 0; i < getChildCount(); ++i)
        {
            RadioButton c = (RadioButton) getChildAt(i);
            if (c.getId() == checkedId)
            {
                c.setTextColor(0xFFFFFFFF);
            }
            else
            {
                c.setTextColor(0xFF333333);
            }
        }
        
        if (null != mSegmentsSelectChangeListener)
        {
            // checkedId is the id of one of this group's buttons, so its tag gives the MenuItem to
            // report.
            MenuItem mi = (MenuItem) findViewById(checkedId).getTag();
            mSegmentsSelectChangeListener.onSelectChange(mi.getItemId());
        }
    }
 
}
