package org.achartengine;

// Stand-in for the chart library's chart view: draws a pie of the series, or bars of the dataset,
// in the renderers' colours with their labels, and tells which slice the last touch fell on.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.Map;

public class GraphicalView extends View {
	private final XYMultipleSeriesDataset mDataset;
	private final CategorySeries mSeries;
	private final DefaultRenderer mRenderer;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mPie = new RectF();
	private float mTouchX, mTouchY;

	GraphicalView(Context context, XYMultipleSeriesDataset dataset, CategorySeries series, DefaultRenderer renderer) {
		super(context);
		mDataset = dataset;
		mSeries = series;
		mRenderer = renderer;
	}

	public void repaint() {
		postInvalidate();
	}

	/** The slice under the last touch, or null when it fell outside the pie (always null for bars). */
	public SeriesSelection getCurrentSeriesAndPoint() {
		// Bars are never looked up here, while the library's view also reports the bar under the
		// touch.
		float dx = mTouchX - mPie.centerX(), dy = mTouchY - mPie.centerY(), r = mPie.width() / 2;
		if (mSeries == null || dx * dx + dy * dy > r * r)
			return null;
		double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360, total = 0, end = 0;
		for (int i = 0; i < mSeries.getItemCount(); i++)
			total += mSeries.getValue(i);
		for (int i = 0; i < mSeries.getItemCount(); i++) {
			end += 360 * mSeries.getValue(i) / total;
			if (angle < end)
				return new SeriesSelection(i);
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		// The library's view first hands the event to its pan and zoom handling when either is
		// enabled; here it goes straight to View.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// No zoom buttons are ever drawn, though the library's view draws them when the renderer
		// asks.
		if (mSeries == null)
			canvas.drawColor(((XYMultipleSeriesRenderer) mRenderer).getMarginsColor());
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(mRenderer.getChartTitleTextSize());
		mPaint.setColor(mRenderer.getLabelsColor());
		float top = mRenderer.getChartTitleTextSize() * 2;
		canvas.drawText(mRenderer.getChartTitle(), getWidth() / 2f, top * 0.75f, mPaint);
		if (mSeries != null)
			drawPie(canvas, top);
		else
			drawBars(canvas, (XYMultipleSeriesRenderer) mRenderer, top);
	}

	private void drawPie(Canvas canvas, float top) {
		float r = Math.min(getWidth(), getHeight() - top) * 0.3f, cx = getWidth() / 2f, cy = (top + getHeight()) / 2f;
		mPie.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setTextSize(mRenderer.getLabelsTextSize());
		double total = 0;
		for (int i = 0; i < mSeries.getItemCount(); i++)
			total += mSeries.getValue(i);
		float start = 0;
		for (int i = 0; i < mSeries.getItemCount() && i < mRenderer.getSeriesRendererCount(); i++) {
			float sweep = (float) (360 * mSeries.getValue(i) / total);
			double mid = Math.toRadians(start + sweep / 2);
			float cos = (float) Math.cos(mid), sin = (float) Math.sin(mid);
			// A highlighted slice is drawn pulled out of the pie.
			float out = mRenderer.getSeriesRendererAt(i).isHighlighted() ? r * 0.1f : 0;
			RectF oval = new RectF(mPie);
			oval.offset(cos * out, sin * out);
			mPaint.setColor(mRenderer.getSeriesRendererAt(i).getColor());
			canvas.drawArc(oval, start, sweep, true, mPaint);
			mPaint.setColor(mRenderer.getLabelsColor());
			mPaint.setTextAlign(cos < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
			canvas.drawText(mSeries.getCategory(i), cx + cos * (r * 1.1f + out), cy + sin * (r * 1.1f + out), mPaint);
			start += sweep;
		}
	}

	private void drawBars(Canvas canvas, XYMultipleSeriesRenderer renderer, float top) {
		int[] m = renderer.getMargins();
		float left = m[1], right = getWidth() - m[3];
		float legendTop = getHeight() - m[2] - (renderer.isShowLegend() ? renderer.getLegendHeight() : 0);
		top += m[0];
		double xMin = renderer.getXAxisMin(), xScale = (legendTop - top) / (renderer.getXAxisMax() - xMin);
		double yMin = renderer.getYAxisMin(), yScale = (right - left) / (renderer.getYAxisMax() - yMin);
		mPaint.setColor(renderer.getXLabelsColor());
		mPaint.setTextSize(renderer.getLabelsTextSize());
		mPaint.setTextAlign(Paint.Align.RIGHT);
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			float y = (float) (top + (label.getKey() - xMin) * xScale);
			if (y >= top && y <= legendTop)
				canvas.drawText(label.getValue(), left - 4, y + mPaint.getTextSize() / 3, mPaint);
		}
		canvas.drawLine(left, top, left, legendTop, mPaint);
		canvas.save();
		canvas.clipRect(left, top, right, legendTop);
		for (int s = 0; s < mDataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float y = (float) (top + (i + 1 - xMin) * xScale), end = (float) (left + (series.getY(i) - yMin) * yScale);
				mPaint.setColor(r.getColor());
				canvas.drawRect(left, y - renderer.getBarWidth() / 2, end, y + renderer.getBarWidth() / 2, mPaint);
				if (r.isDisplayChartValues()) {
					mPaint.setColor(renderer.getXLabelsColor());
					mPaint.setTextSize(r.getChartValuesTextSize());
					mPaint.setTextAlign(r.getChartValuesTextAlign());
					canvas.drawText(String.valueOf((int) series.getY(i)), end + 4, y + mPaint.getTextSize() / 3, mPaint);
				}
			}
		}
		canvas.restore();
		if (!renderer.isShowLegend())
			return;
		mPaint.setTextSize(renderer.getLegendTextSize());
		mPaint.setTextAlign(Paint.Align.LEFT);
		float x = left, y = legendTop + renderer.getLegendHeight() / 2f;
		for (int s = 0; s < mDataset.getSeriesCount() && s < renderer.getSeriesRendererCount(); s++) {
			float size = mPaint.getTextSize();
			mPaint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawRect(x, y - size / 2, x + size, y + size / 2, mPaint);
			mPaint.setColor(renderer.getLabelsColor());
			String title = mDataset.getSeriesAt(s).getTitle();
			canvas.drawText(title, x + size * 1.5f, y + size / 3, mPaint);
			x += size * 2.5f + mPaint.measureText(title);
		}
	}
}
