/*
 * Draws one stacked bar chart of touched and error counts for a single type, as one page of the
 * status pager. The caller must pass the title and entries through setData before the view is
 * created, because onCreateView copies the title into the renderer. The chart is not filled at
 * creation. Instead, a global-layout listener, added in onStart and removed in onStop, rebuilds
 * the dataset whenever the view's height changes and only repaints otherwise. This is needed
 * because the number of bars that fit depends on the measured height.
 */
package com.rentarex.client.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.rentarex.client.util.Util;

import java.util.ArrayList;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class FragmentStatusBarItem extends Fragment implements ViewTreeObserver.OnGlobalLayoutListener{
	private GraphicalView mChartView;
	private XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
	private XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
	private String mTitle = "";
	private ArrayList<FragmentStatusBar.Data> mData = new ArrayList<FragmentStatusBar.Data>();
	private int mStageHeight = 0;
	
	public void setData(String title, ArrayList<FragmentStatusBar.Data> data) {
		this.mTitle = title;
		this.mData = data;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init renderer
		mRenderer.setZoomEnabled(false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setClickEnabled(false);
		mRenderer.setChartTitle(mTitle);
		mRenderer.setAxisTitleTextSize(Util.dip2px(getActivity(), 13));
		mRenderer.setChartTitleTextSize(Util.dip2px(getActivity(), 13));
		mRenderer.setShowTickMarks(true);
		mRenderer.setShowAxes(true);
		mRenderer.setShowGridX(true);
		mRenderer.setAntialiasing(true);
		mRenderer.setMarginsColor(Color.WHITE);
		// achartengine reads margins in the order top, left, bottom, right, so the chart gets no
		// top margin and extra room on the left and bottom for labels.
		mRenderer.setMargins(new int[]{0,
				Util.dip2px(getActivity(), 27),
				Util.dip2px(getActivity(), 25),
				Util.dip2px(getActivity(), 5)});
		mRenderer.setYLabels(10);
		mRenderer.setYLabelsPadding(13);// distance to yAxis
		mRenderer.setYLabelsVerticalPadding(Util.dip2px(getActivity(), -5));
		mRenderer.setYLabelsAlign(Paint.Align.CENTER);
		mRenderer.setLabelsTextSize(Util.dip2px(getActivity(), 10));
		
		mRenderer.setXLabelsColor(0xff666666);
		mRenderer.setYLabelsColor(0, 0xff777777);

		mRenderer.setYAxisMin(0);
		mRenderer.setXLabelsAngle(45.0f);// tag oriantation
		mRenderer.setShowLegend(true);
		mRenderer.setLegendHeight(Util.dip2px(getActivity(), 25));
		mRenderer.setLegendTextSize(Util.dip2px(getActivity(), 12));
		mRenderer.setBarWidth(Util.dip2px(getActivity(), 18));
		mRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.VERTICAL);

		mChartView = ChartFactory.getBarChartView (
				getActivity(), mDataset, mRenderer, BarChart.Type.STACKED);
		mChartView.setClickable(true);
		
		return mChartView;
	}
	@Override
	public void onStart() {
		super.onStart();
		mChartView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}
	@Override
	@SuppressLint("NewApi")
	public void onStop() {
		super.onStop();
	    if( Build.VERSION_CODES.JELLY_BEAN <= android.os.Build.VERSION.SDK_INT)
	    	mChartView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	    else
	        mChartView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
	@Override
	public void onGlobalLayout() {
		// mStageHeight starts at 0, so the first layout with a non-zero height builds the chart;
		// later layouts at the same height only repaint.
		if (mChartView.getHeight() == mStageHeight) {
			mChartView.repaint();
		}else {
			mStageHeight= mChartView.getHeight();
			buildView(mData);
		}
	}
	private void buildView(ArrayList<FragmentStatusBar.Data> datas) {
		// clear series and renderer
		mRenderer.removeAllRenderers();
		mDataset.clear();
		
		// values
		int maxTouched = 0;
		
		// build dataset & renderer
		CategorySeries seriesTouched = new CategorySeries("正确数量");
		CategorySeries seriesErrored = new CategorySeries("错误数量");
		int k = 0;
		// Names longer than four characters are cut to their first three characters plus an
		// ellipsis; for example, a six-character name keeps three characters. The change is made
		// on the shared Data object, so the shortened name also appears in later rebuilds.
		for (FragmentStatusBar.Data d : datas) {
			 //limit name
			if (4 < d.name.length())
				d.name = d.name.substring(0, 3) + "…";

			// measure coord
			maxTouched = Math.max(maxTouched, d.touched);
			// Bars sit at x = 1 to n, in the same order that values are added to the category
			// series, so each label lines up with its bar.
			mRenderer.addXTextLabel(++k, d.name);

			// bind value
			seriesTouched.add(d.touched);
			seriesErrored.add(d.errored);
		}
		
		for (int i=0;i<mDataset.getSeriesCount(); ++i)
			mDataset.removeSeries(i);
		mDataset.addSeries(seriesTouched.toXYSeries());
		mDataset.addSeries(seriesErrored.toXYSeries());
		
		mRenderer.removeAllRenderers();
		// Series renderers pair with series by index: the first colour goes to the touched series
		// and the second to the error series.
		int colors[] = {Color.rgb(181, 228, 181), Color.rgb(255, 146, 146)};
		for (int color : colors) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setDisplayChartValues(true);
			r.setChartValuesTextAlign(Paint.Align.LEFT);
			r.setChartValuesTextSize(Util.dip2px( getActivity(), 10));
			
			r.setColor(color);
			mRenderer.addSeriesRenderer(r);
		}
		
		// measure bestBarCount, 35dp per bar
		int bestBarCount = Util.px2dip( getActivity(), mChartView.getHeight()) / 35;
		// Leaves 6% headroom above the largest touched count; for example, a maximum of 50 gives
		// an axis top of 53.
		mRenderer.setYAxisMax(maxTouched * 1.06f);
		
		// bestBarCount is the height in dp divided by 35; a chart 400 dp tall fits 11 bars. With
		// 15 entries, only x 0 to 11 is shown at first, and horizontal panning reaches up to x =
		// 16.
		if (bestBarCount < datas.size()) {// need scroll 
			mRenderer.setPanEnabled(true, false);
			mRenderer.setZoomEnabled(false);
			mRenderer.setZoomEnabled(false, false);
			mRenderer.setXAxisMin(0);
			mRenderer.setXAxisMax(bestBarCount);
			mRenderer.setPanLimits(new double[]{0, datas.size() + 1, 0, 0});
		}
		else {
			mRenderer.setPanEnabled(false);
			mRenderer.setXAxisMin(datas.size() - bestBarCount);
			mRenderer.setXAxisMax(datas.size() + 1);// limit x index
		}
		
		mChartView.repaint();
	}
}
