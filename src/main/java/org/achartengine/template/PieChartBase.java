/*
 * Builds a pie chart from a single CategorySeries, with slice colors fixed at construction;
 * subclasses fill the series from a T in setPieData. getChartView creates the series and a
 * DefaultRenderer, applies the setChart defaults, adds one SimpleSeriesRenderer per color in array
 * order, and then creates the pie view. Only the single-value update is supported.
 */
package org.achartengine.template;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.ViewGroup;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public abstract class PieChartBase<T> extends ChartBase<T> {
	private DefaultRenderer renderer;
	private CategorySeries dataSet;
	/**
	 * One slice renderer is created per entry, in order, when the chart is built.
	 */
	private int[] pieColors;

	public PieChartBase(Context context, ViewGroup chartHolder, int[] pieColors) {
		super(context, chartHolder);
		this.pieColors = pieColors;
	}

	@Override
	protected GraphicalView getChartView() {
		dataSet = new CategorySeries("");
		renderer = new DefaultRenderer();

		initSetting(renderer);
		chartView = ChartFactory
				.getPieChartView(mContext, dataSet, renderer);

		return chartView;
	}

	private void initSetting(DefaultRenderer renderer) {
		setChart(new ChartConfig(renderer));
		setPieColors();
	}

	private void setPieColors() {
		for (int color : pieColors) {
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(color);
			this.renderer.addSeriesRenderer(renderer);
		}
	}

	/**
	 * Always throws, so update(SparseArray, boolean) also ends in this exception after any
	 * cleanUp.
	 */
	@Override
	public void update(SparseArray<T> data) {
		throw new UnsupportedOperationException(
				"should use update(T data) method");
	}

	@Override
	public void update(T data) {
		makeSureBuildChartMethodCalled();
		setPieData(dataSet, data);
		notifyChange();
	}

	protected abstract void setPieData(CategorySeries dataSet, T data);

	@Override
	protected boolean isBuildChartMethodCalled() {
		return dataSet != null;
	}

	/**
	 * Default pie look: label text 25, no legend, margins 10/20/10/10 for top/left/bottom/right,
	 * pan and zoom off, and values drawn in black. Override this method to change them.
	 */
	protected void setChart(ChartConfig chart) {
		chart.setLabelsTextSize(25);
		chart.setShowLegend(false);

		int marginTop = 10;
		int marginLeft = 20;
		int marginBottom = 10;
		int marginRight = 10;
		chart.setMargins(marginTop, marginLeft, marginBottom, marginRight);

		chart.setPanEnabled(false);
		chart.setZoomEnabled(false);

		chart.setDisplayValues(true);
		chart.setDisplayValuesColor(Color.BLACK);
	}
}
