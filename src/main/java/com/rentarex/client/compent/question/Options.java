/*
 * Shows a question's choices as lettered ItemTextView children, lays them out in one, two or a row
 * of columns, and reports taps. Every state setter except setOptionSize and the listener setter
 * calls buildView, which recreates all children from mData. It then gives each child type 4 for
 * the correct index, type 5 for the wrong one and type 3 otherwise. onMeasure picks a column count
 * from mOptionSize, and layoutLimitLine stores each child's position in Options.LayoutParams and
 * sets the measured size; onLayout only applies those stored positions. layoutLimitLine also
 * writes cacheMediumMeasureWidth, which measureMedium reads on the next pass.
 */
package com.rentarex.client.compent.question;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.rentarex.client.compent.ItemTextView;
import com.rentarex.client.ui.compent.items.R;

import org.json.JSONArray;

public class Options extends ViewGroup  implements View.OnClickListener{
    /**
     * Option indexes start at 0, so -1 matches no child tag and highlights nothing.
     */
    public static final int SELECT_NONE    = -1;
    public enum OptionSize {LARGE, MEDIUM, SMALL}
    public interface  OptionSelectListener {
        public void onOptionSelect(int select);
    }

    private ItemTextView[] mOptionViews;
    private JSONArray mData;
    private OptionSize mOptionSize = OptionSize.LARGE;
    /**
     * Index shown as type 4; it takes precedence over mErrorAnswer when both hold the same index.
     */
    private int mAnswer = SELECT_NONE;
    private int mErrorAnswer = SELECT_NONE;
    /**
     * Added only in measureMedium, to the widest child, to form the cell width.
     */
    private int horizontalSpacing = 10;
    private boolean mEnableSetAnswer = false;
    /**
     * Last non-zero width set by layoutLimitLine; starting at MAX_VALUE keeps the second MEDIUM
     * branch from matching before any measure pass.
     */
    private int cacheMediumMeasureWidth = Integer.MAX_VALUE;
    private OptionSelectListener mOptionSelectListener;
    private boolean mIsPreview = false;

    public Options(Context context) {
        super(context);
    }

    public Options(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Options(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only stores the size without rebuilding or requesting layout, so it takes effect on the next
     * measure.
     */
    public void setOptionSize(OptionSize size) {
        mOptionSize = size;
    }

    /**
     * Rebuilds so that click listeners are attached to, or left off, the new child views.
     */
    public void enableSetAnswer(boolean bEnable) {
        mEnableSetAnswer = bEnable;
        buildView();
    }

    public int getAnswer() {
        return mAnswer;
    }

    public void setData(JSONArray data) {
        mData = data;
        buildView();
    }

    public void setData(JSONArray data, int answer) {
        this.mData = data;
        this.mAnswer = answer;
        buildView();
    }

    public void setPreview(boolean bPreview) {
        this.mIsPreview = bPreview;
        buildView();
    }

    /**
     * With mData null this does nothing and the existing children stay; callers use that to change
     * several settings with a single rebuild.
     */
    private void buildView() {
        if(mData != null) {
            // 重建选项View
            removeAllViews();
            mOptionViews = new ItemTextView[mData.length()];
            for(int index=0; index<mData.length(); ++index) {
                // Letters follow the index, e.g. index 2 with text "foo" gives "C. foo".
                String option = (char)('A' + index) + ". " + mData.optString(index);
                ItemTextView itemTextView = new ItemTextView(getContext());
                itemTextView.setText(option);
                // The index stored here is read back by the type loop below and by onClick.
                itemTextView.setTag(Integer.valueOf(index));
                if(true == mIsPreview) {
                    itemTextView.setTouchEnable(false);
                } else {
                    itemTextView.setTouchEnable(true);
                }
                // Without this, taps are not reported and mAnswer never changes from the UI.
                if(true == mEnableSetAnswer) {
                    itemTextView.setClickable(true);
                    itemTextView.setOnClickListener(this);
                }
                int orginPadding = (int) getResources().getDimension(R.dimen.item_option_padding);
                itemTextView.setPadding(orginPadding, orginPadding, orginPadding, orginPadding);

                mOptionViews[index] = itemTextView;
                addView(itemTextView);
            }

            // Example: mAnswer 1, mErrorAnswer 2 gives child 1 type 4, child 2 type 5, the rest
            // type 3; with both at 1, child 1 gets type 4.
            for(int index=0; index<mOptionViews.length; ++index) {
                int i = (Integer) mOptionViews[index].getTag();
                if(mAnswer == i) {
                    mOptionViews[index].setType(4);
                } else if(mErrorAnswer == i) {
                    mOptionViews[index].setType(5);
                } else {
                    mOptionViews[index].setType(3);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // SMALL has no own branch and is measured like MEDIUM.
        switch (mOptionSize) {
            case LARGE:
                measureLarge(widthMeasureSpec, heightMeasureSpec);
                break;
            case MEDIUM:
                measureMedium(widthMeasureSpec, heightMeasureSpec);
                break;
            default:
                measureMedium(widthMeasureSpec, heightMeasureSpec);
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions were computed during measure, so l and t are ignored and lp.x and lp.y are
        // relative to this view.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The cast holds because checkLayoutParams rejects other types, making addView convert
            // them through generateLayoutParams.
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y
                    + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Chooses columns from the widest child. Example: content width 900 with 4 children: widest
     * 200 fits 900/4=225, giving 4 columns of 225. Widest 400 fits 450 with an even count, giving
     * 2 columns. Widest 500 gives 1 column. childCount includes GONE children.
     */
    private void measureLarge(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        final int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
        final int selfWidth = widthLimit - getPaddingRight() - getPaddingLeft();
        final int selfHeight = heightLimit - getPaddingTop() - getPaddingBottom();
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int childCount = getChildCount();
        int maxCellLen = 0;
        int childWidth;
        if (childCount == 0) {
            // resolveSize(0, spec) returns 0 unless the spec is EXACTLY, in which case it returns
            // the spec size.
            setMeasuredDimension(resolveSize(0, widthMeasureSpec),
                    resolveSize(0, heightMeasureSpec));
        } else {
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE)
                    continue;
                // Each child may take at most the content width; the height keeps the parent's
                // mode.
                child.measure(MeasureSpec.makeMeasureSpec(selfWidth,
                        MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(selfHeight, modeHeight));
                childWidth = child.getMeasuredWidth();
                maxCellLen = Math.max(maxCellLen, childWidth);

            }
            if (maxCellLen <= selfWidth / childCount) {
                layoutLimitLine(widthLimit, heightLimit,selfWidth / childCount, childCount);
            } else if (maxCellLen <= selfWidth / 2 && childCount % 2 == 0) {
                layoutLimitLine(widthLimit, heightLimit,selfWidth / 2, 2);
            } else {
                layoutLimitLine(widthLimit, heightLimit,selfWidth, 1);
            }

        }
    }


    /**
     * Cell width is the widest child plus horizontalSpacing. Example: content width 600, widest
     * 250: a cell of 260 is at most 300 and the count is even, so 2 columns of 260 and a total
     * width of 520 plus padding. Otherwise an even count still gets two columns when widthLimit
     * equals the width cached from the last layout; any other case gets one column.
     */
    private void measureMedium(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthLimit = MeasureSpec.getSize(widthMeasureSpec);
        final int heightLimit = MeasureSpec.getSize(heightMeasureSpec);
        final int selfWidth = widthLimit - getPaddingRight() - getPaddingLeft();
        final int selfHeight = heightLimit - getPaddingTop() - getPaddingBottom();
        final int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        final int childCount = getChildCount();
        int maxCellLen = 0;
        int childWidth;
        if (childCount == 0) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec),resolveSize(0, heightMeasureSpec));
        } else {
            for (int i = 0; i < childCount; i++) {
                final View child = getChildAt(i);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                child.measure(MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.AT_MOST),
                                                                   MeasureSpec.makeMeasureSpec(selfHeight, modeHeight));
                childWidth = child.getMeasuredWidth();
                maxCellLen = Math.max(maxCellLen, childWidth);

            }

            maxCellLen += horizontalSpacing;
            if (maxCellLen <= selfWidth / 2 && childCount % 2 == 0) {
                layoutLimitLine(2 * (maxCellLen)+ getPaddingLeft() + getPaddingRight(),heightLimit, maxCellLen,2);
            } else if (widthLimit == cacheMediumMeasureWidth && childCount % 2 == 0) {
                layoutLimitLine(widthLimit, heightLimit, maxCellLen, 2);
            } else {
                layoutLimitLine(widthLimit, heightLimit, maxCellLen, 1);
            }

        }
    }

    private void layoutLimitLine(int selfWidth,int selfHeight,int cellWidth,int line){
        final int childCount = getChildCount();
        // Seeding with the top padding makes the first row start at paddingTop.
        int lineHeight = getPaddingTop();
        int layoutY = 0;
        int layoutWidth = 0;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // i also counts GONE children, so cells keep their index-based column even when some
            // are hidden.
            if (i % line == 0) {
                layoutY += lineHeight;
                lineHeight = 0;
            }
            int childHeight = child.getMeasuredHeight();
            int childWidth = child.getMeasuredWidth();
            lineHeight = Math.max(childHeight, lineHeight);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.setPosition(getPaddingLeft() + i % line * cellWidth, layoutY);
            layoutWidth=Math.max(layoutWidth,lp.x + childWidth+ getPaddingRight());

        }

        // When every child is GONE the width is 0 and the previous cache is kept.
        if(layoutWidth!=0){
            cacheMediumMeasureWidth=layoutWidth;
        }
        setMeasuredDimension(layoutWidth,layoutY + lineHeight+ getPaddingBottom());
    }

    /**
     * setAnswer rebuilds every child, so v is detached after this; the listener then receives the
     * tapped index.
     */
    @Override
    public void onClick(View v) {
        int answer = (Integer) v.getTag();
        setAnswer(answer);
        if(null != mOptionSelectListener) {
            mOptionSelectListener.onOptionSelect(answer);
        }
    }

    public void setAnswer(int answer) {
        mAnswer = answer;
        buildView();
    }

    public void setErrorAnswer(int answer) {
        mErrorAnswer = answer;
        buildView();
    }

    public void setOptionSelectListener(OptionSelectListener ptionSelectListener) {
        mOptionSelectListener = ptionSelectListener;
    }

    /**
     * x and y are written by setPosition during measure and read in onLayout.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        private int x;
        private int y;
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setPosition(int x,int y){
            this.x=x;
            this.y=y;
        }

    }


}
