package org.achartengine.renderer;

// Stand-in for the chart library's per-series renderer: a colour, and for pie slices a highlight.
public class SimpleSeriesRenderer {
	private int mColor = 0xff0000ff;
	private boolean mHighlighted;

	public void setColor(int color) { mColor = color; }
	public int getColor() { return mColor; }
	public void setHighlighted(boolean highlighted) { mHighlighted = highlighted; }
	public boolean isHighlighted() { return mHighlighted; }
}
