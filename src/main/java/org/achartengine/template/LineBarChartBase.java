/*
 * Builds a line or bar chart with a fixed number of XY series and lets subclasses turn values of
 * type T into series points. getChartView creates the dataset and renderer and runs initSetting.
 * That applies the chart and label defaults and then creates one XYSeries with its renderer per
 * index, handing each to setSeries for styling; chartType then selects the factory call. update
 * with a SparseArray routes each key to the series at that index, while update with a single T is
 * allowed only with one series; both repaint afterward. The inner classes and protected axis
 * helpers all act on the same shared renderer.
 */
package org.achartengine.template;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.jaltatec.library.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.chartdemo.demo.R;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public abstract class LineBarChartBase<T> extends ChartBase<T> {
	/**
	 * Number of series created in initSetting; valid positions run from 0 to seriesAmount - 1.
	 */
	protected int seriesAmount;
	protected List<Series> serieList;
	protected Type chartType;
	protected XYMultipleSeriesDataset dataSet;
	protected XYMultipleSeriesRenderer renderer;

	public LineBarChartBase(Context context, ViewGroup chartHolder,
			int seriesAmount, Type chartType) {
		super(context, chartHolder);
		// At least one series is required because update(T) always writes to series 0.
		if (seriesAmount < 1) {
			throw new IllegalArgumentException("seriesAmount must > 0");
		}

		this.seriesAmount = seriesAmount;
		this.chartType = chartType;
	}

	@Override
	protected GraphicalView getChartView() {
		dataSet = new XYMultipleSeriesDataset();
		renderer = new XYMultipleSeriesRenderer();

		initSetting(dataSet, renderer);

		// A null chartType makes this switch throw NullPointerException; each of the three
		// constants assigns chartView.
		switch (chartType) {
		case LINE:
			chartView = ChartFactory.getLineChartView(mContext, dataSet,
					renderer);
			break;
		case BAR_DEFAULT:
			chartView = ChartFactory.getBarChartView(mContext, dataSet,
					renderer, BarChart.Type.DEFAULT);
			break;
		case BAR_STACKED:
			chartView = ChartFactory.getBarChartView(mContext, dataSet,
					renderer, BarChart.Type.STACKED);
			break;
		}

		return chartView;
	}

	/**
	 * The defaults from setChart, setXLabel and setYLabel are applied before any series exist, and
	 * subclass overrides of those methods can replace them. Series i is added at position i in
	 * both dataSet and renderer, so renderer i styles series i.
	 */
	private void initSetting(XYMultipleSeriesDataset dataSet,
			XYMultipleSeriesRenderer renderer) {
		setChart(new Chart(renderer));
		setXLabel(new XLabel(renderer));
		setYLabel(new YLabel(renderer));
		serieList = new ArrayList<Series>(seriesAmount);
		for (int i = 0; i < seriesAmount; i++) {
			// The title is the index as text, for example "0" or "1", until Series.setTitle
			// changes it.
			XYSeries series = new XYSeries("" + i);
			dataSet.addSeries(series);

			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			renderer.addSeriesRenderer(seriesRenderer);

			Series se = new Series(i, series, seriesRenderer);
			serieList.add(se);
			// Called once per series during buildChart, so subclass styling is in place before the
			// view is created.
			setSeries(se);
		}
	}

	protected abstract void setSeries(Series se);

	abstract protected void setXLabel(XLabel xLabel);

	/**
	 * position must lie in 0..seriesAmount - 1, or ArrayList.get throws IndexOutOfBoundsException.
	 */
	protected Series getSeries(int position) {
		return serieList.get(position);
	}

	protected XYSeries getXYSeries(int position) {
		return dataSet.getSeriesAt(position);
	}

	@Override
	public void update(SparseArray<T> data) {
		makeSureBuildChartMethodCalled();
		setDatas(data);
		notifyChange();
	}

	@Override
	public void update(T data) {
		makeSureBuildChartMethodCalled();

		// For example, a chart built with seriesAmount 2 rejects this call and must use the
		// SparseArray overload.
		if (seriesAmount > 1) {
			throw new IllegalStateException(
					"series amount > 1, should use "
							+ "update(SparseArray<T> datas) method");
		}

		setData(data, dataSet.getSeriesAt(0), 0);
		notifyChange();
	}

	@Override
	public void cleanUp() {
		clearSeries();
	}

	public void clearSeries(int position) {
		getXYSeries(position).clear();
	}

	/**
	 * Empties every series but keeps the series and their renderers, so later updates refill the
	 * same slots.
	 */
	public void clearSeries() {
		for (int i = 0; i < seriesAmount; i++) {
			clearSeries(i);
		}
	}

	/**
	 * Each key is a series position. For {0: a, 2: b} on a three-series chart, series 0 and 2
	 * receive data and series 1 keeps its points. dataSeted runs once per entry through setData
	 * and once more at the end, three times in this example. An empty array triggers only the
	 * final call.
	 */
	private void setDatas(SparseArray<T> datas) {
		for (int i = 0; i < datas.size(); i++) {
			int position = datas.keyAt(i);
			T data = datas.valueAt(i);
			setData(data, dataSet.getSeriesAt(position), position);
		}

		dataSeted();
	}

	abstract protected void setSeriesData(int position, XYSeries series,
			T data);

	@Override
	protected boolean isBuildChartMethodCalled() {
		// dataSet is assigned only in getChartView, so a non-null value means buildChart has
		// reached it.
		return dataSet != null;
	}

	private void setData(T data, XYSeries series, int position) {
		setSeriesData(position, series, data);
		dataSeted();
	}

	/**
	 * Hook run after data is applied; empty by default.
	 */
	protected void dataSeted() {

	}

	public enum Type {
		LINE, BAR_DEFAULT, BAR_STACKED
	};

	public class Chart extends ChartConfig {
		public Chart(XYMultipleSeriesRenderer renderer) {
			super(renderer);
		}

		/**
		 * The single-flag forms apply the same setting to both the horizontal and vertical axes.
		 */
		public void setPanEnabled(boolean enabled) {
			setPanEnabled(enabled, enabled);
		}

		public void setZoomEnabled(boolean enabled) {
			setZoomEnabled(enabled, enabled);
		}

		/**
		 * The cast matches the XYMultipleSeriesRenderer type that the constructor accepts.
		 */
		public void setPanEnabled(boolean enabledH, boolean enabledV) {
			((XYMultipleSeriesRenderer) renderer).setPanEnabled(enabledH,
					enabledV);
		}

		public void setZoomEnabled(boolean enabledH, boolean enabledV) {
			((XYMultipleSeriesRenderer) renderer).setZoomEnabled(enabledH,
					enabledV);
		}

		public void setMarginsColor(int color) {
			((XYMultipleSeriesRenderer) renderer).setMarginsColor(color);
		}

		public void setGridColor(int color) {
			((XYMultipleSeriesRenderer) renderer).setGridColor(color);
		}

		public void setBarSpacing(double spacing) {
			((XYMultipleSeriesRenderer) renderer).setBarSpacing(spacing);
		}

		/**
		 * The size is converted from dip to pixels before it is set.
		 */
		public void setPointSizeDip(float size) {
			((XYMultipleSeriesRenderer) renderer).setPointSize(DisplayUtil
					.dip2px(mContext, size));
		}
	}

	/**
	 * Pairs one XYSeries with its renderer. index equals the series' position in dataSet and
	 * serieList.
	 */
	public class Series {
		private int index;
		private XYSeries series;
		private XYSeriesRenderer renderer;

		public Series(int index, XYSeries series, XYSeriesRenderer renderer) {
			this.index = index;
			this.series = series;
			this.renderer = renderer;
		}

		public int getIndex() {
			return index;
		}

		public void setTitle(String title) {
			series.setTitle(title);
		}

		public void setColor(int color) {
			renderer.setColor(color);
		}

		public void setFillPoints(boolean fill) {
			renderer.setFillPoints(fill);
		}

		public void setLineWidth(float lineWidth) {
			renderer.setLineWidth(lineWidth);
		}

		public void setLineWidthDip(float lineWidthDip) {
			renderer.setLineWidth(DisplayUtil.dip2px(mContext, lineWidthDip));
		}

		public void setPointStrokeWidth(float width) {
			renderer.setPointStrokeWidth(width);
		}

		public void setPointStrokeWidthDip(float widthDip) {
			renderer.setPointStrokeWidth(DisplayUtil.dip2px(mContext, widthDip));
		}

		public void setPointStyle(PointStyle style) {
			renderer.setPointStyle(style);
		}

		public void setDisplayBoundingPoints(boolean b) {
			renderer.setDisplayBoundingPoints(b);
		}

		public void setDisplayChartValues(boolean b) {
			renderer.setDisplayChartValues(b);
		}

		public void setLineStyle(BasicStroke style) {
			renderer.setStroke(style);
		}
	}

	public class XLabel {
		private XYMultipleSeriesRenderer renderer;

		public XLabel(XYMultipleSeriesRenderer renderer) {
			this.renderer = renderer;
		}

		public void setAlign(Paint.Align align) {
			renderer.setXLabelsAlign(align);
		}

		public void setColor(int color) {
			renderer.setXLabelsColor(color);
		}

		public void setCount(int count) {
			renderer.setXLabels(count);
		}

		public void setMax(double max) {
			renderer.setXAxisMax(max);
		}

		public void setMin(double min) {
			renderer.setXAxisMin(min);
		}

		public void setAngle(float angle) {
			renderer.setXLabelsAngle(angle);
		}

		public void setPadding(float padding) {
			renderer.setXLabelsPadding(padding);
		}

		public void setPaddingDip(float paddingDip) {
			renderer.setXLabelsPadding(DisplayUtil.dip2px(mContext, paddingDip));
		}

		public void setRoundUp(boolean round) {
			renderer.setRoundUpXLabels(round);
		}

		public void setDigital(boolean digital) {
			renderer.setDigitalXLabels(digital);
		}

	}

	/**
	 * Default chart look. Margins come from dimension resources in pixels, in the order top, left,
	 * bottom, right, as the names show. Grid lines are light gray, legend text is 20, legend
	 * height is 60, and the label text size comes from a dimension resource.
	 */
	protected void setChart(Chart chart) {
		int marginTop = mContext.getResources().getDimensionPixelSize(
				R.dimen.def_chart_marginTop);
		int marginLeft = mContext.getResources().getDimensionPixelSize(
				R.dimen.def_chart_marginLeft);
		int marginBottom = mContext.getResources().getDimensionPixelSize(
				R.dimen.def_chart_marginBottom);
		int marginRight = mContext.getResources().getDimensionPixelSize(
				R.dimen.def_chart_marginRight);
		int[] margins = new int[] { marginTop, marginLeft, marginBottom,
				marginRight };

		chart.setMargins(margins);
		chart.setGridColor(Color.LTGRAY);
		chart.setLegendTextSize(20);
		chart.setLegendHeight(60);
		chart.setLabelsTextSize(mContext.getResources().getDimension(
				R.dimen.def_chart_marginRight));
	}

	public class YLabel {
		private XYMultipleSeriesRenderer renderer;

		public YLabel(XYMultipleSeriesRenderer renderer) {
			this.renderer = renderer;
		}

		public void setAlign(Paint.Align align) {
			renderer.setYLabelsAlign(align);
		}

		public void setColor(int color) {
			// Sets the label color only for Y scale 0.
			renderer.setYLabelsColor(0, color);
		}

		public void setCount(int count) {
			renderer.setYLabels(count);
		}

		public void setMax(double max) {
			renderer.setYAxisMax(max);
		}

		public void setMin(double min) {
			renderer.setYAxisMin(min);
		}

		public void setPadding(float padding) {
			renderer.setYLabelsPadding(padding);
		}

		public void setPaddingDip(float paddingDip) {
			renderer.setYLabelsPadding(DisplayUtil.dip2px(mContext, paddingDip));
		}

		public void setVerticalPadding(float padding) {
			renderer.setYLabelsVerticalPadding(padding);
		}

		public void setVerticalPaddingDip(float paddingDip) {
			renderer.setYLabelsVerticalPadding(DisplayUtil.dip2px(mContext,
					paddingDip));
		}

		public void setRoundUp(boolean round) {
			renderer.setRoundUpYLabels(round);
		}

		public void setDigital(boolean digital) {
			renderer.setDigitalYLabels(digital);
		}
	}

	/**
	 * Default Y labels: right-aligned, 10 px padding, and -5 dip vertical padding converted to
	 * pixels.
	 */
	protected void setYLabel(YLabel yLabel) {
		yLabel.setAlign(Paint.Align.RIGHT);
		yLabel.setPadding(10);
		yLabel.setVerticalPaddingDip(-5);
	}

	/**
	 * These axis helpers read and write the shared renderer, so their changes appear on the next
	 * repaint.
	 */
	protected double getXAxisMax() {
		return renderer.getXAxisMax();
	}

	protected void setXAxisMax(double value) {
		renderer.setXAxisMax(value);
	}

	protected double getXAxisMin() {
		return renderer.getXAxisMin();
	}

	protected void setXAxisMin(double value) {
		renderer.setXAxisMin(value);
	}

	protected double getYAxisMax() {
		return renderer.getYAxisMax();
	}

	protected void setYAxisMax(double value) {
		renderer.setYAxisMax(value);
	}

	protected double getYAxisMin() {
		return renderer.getYAxisMin();
	}

	protected void setYAxisMin(double value) {
		renderer.setYAxisMin(value);
	}

	/**
	 * Places a text label at the given x value. clearXTextLabels removes all such labels.
	 */
	protected void addXTextLabel(double xIndex, String label) {
		renderer.addXTextLabel(xIndex, label);
	}

	protected void clearXTextLabels() {
		renderer.clearXTextLabels();
	}
}
