/*
 * Draws one achartengine pie chart for a list of entries that setData supplies before the view is
 * created. onCreateView builds the chart around an empty series. Each onResume refills the series
 * from the list, one slice per entry, sized by its errored count and labelled with its name and a
 * percentage. Tapping a slice toggles its highlight.
 */
package com.rentarex.client.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentarex.client.compent.FragmentProgressable;
import com.rentarex.client.ui.FragmentStatusPie.Data;
import com.rentarex.client.util.RandomColor;
import com.rentarex.client.util.Util;

import java.util.ArrayList;
import java.util.Collections;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class FragmentStatusPieItem extends FragmentProgressable {

	private CategorySeries mSeries;
	private DefaultRenderer mRenderer;
	private GraphicalView mChartView;
	private String mTitle = "";
	private ArrayList<Data> mData = new ArrayList<FragmentStatusPie.Data>();
	
	public FragmentStatusPieItem() {
	}
	
	public void setData(String title, ArrayList<Data> data) {
		mTitle = title;
		mData = data;
	}
	
	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		
 		mSeries = new CategorySeries("");
		 
		mRenderer = new DefaultRenderer();
		mRenderer.setZoomEnabled(false);
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setClickEnabled(true);
		mRenderer.setLabelsTextSize(22f);
		mRenderer.setLabelsColor(0xff666666);
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);

		mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);

		mRenderer.setChartTitle(mTitle);
		mRenderer.setChartTitleTextSize(Util.dip2px(getActivity(), 13));
		
		mChartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					for (int i = 0; i < mSeries.getItemCount(); i++) {
						if (i == seriesSelection.getPointIndex()) {
							// Renderers are added in the same order as the series items, so index
							// i names that slice's renderer. The tapped slice flips and every
							// other slice is cleared.
							mRenderer.getSeriesRendererAt(i).setHighlighted(!mRenderer.getSeriesRendererAt(i).isHighlighted());
						} else {
							mRenderer.getSeriesRendererAt(i).setHighlighted(false);
						}
					}
					mChartView.repaint();
				}
			}
		});
		
		return mChartView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		buildView(mData);
	}
	
	private void buildView(ArrayList<Data> datas) {
		// Clearing first keeps a later onResume from stacking duplicate slices and renderers.
		mRenderer.removeAllRenderers();
		mSeries.clear();
		
		int count = 0;
		for (Data data : datas) {
			count += data.errored;
		}
		
		// Sorts the list in place, ascending by touched. It is the same list object the parent's
		// map holds, so that list is reordered too.
		Collections.sort(datas);
		
		RandomColor colors = new RandomColor();
		
		for (Data readData : datas) {
			String name = readData.name;
			int cnt = readData.errored;
			// The percentage uses integer division with a floor of 1. Errored counts 3, 5 and 12
			// out of 20 give 15, 25 and 60; 1 out of 300 gives 0, which is shown as 1.
			mSeries.add(name + " " +  Math.max(cnt * 100 / count, 1) + "%", cnt);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(colors.next());
			mRenderer.addSeriesRenderer(renderer);
		}
		
		mChartView.repaint();
	}
}
