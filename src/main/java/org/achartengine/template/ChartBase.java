/*
 * Builds an AChartEngine GraphicalView, places it in a holder layout and refreshes it with data of
 * type T. buildChart must run first. It asks the subclass for the view through getChartView,
 * registers this object for zoom and pan events, and adds the view to the holder so it fills it.
 * The update overloads can call cleanUp first and then hand the data to the subclass's abstract
 * update, which repaints through notifyChange. ChartConfig forwards styling calls to a
 * DefaultRenderer and converts dip and sp values with the outer Context.
 */
package org.achartengine.template;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltatec.library.utils.DisplayUtil;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;

public abstract class ChartBase<T> implements ZoomListener, PanListener {
	protected Context mContext;
	protected GraphicalView chartView;
	protected ViewGroup chartHolder;

	public ChartBase(Context context, ViewGroup chartHolder) {
		mContext = context;
		this.chartHolder = chartHolder;
	}

	/**
	 * Each call asks getChartView again and adds the result to the holder. It returns this so
	 * calls can be chained.
	 */
	public ChartBase buildChart() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		chartView = getChartView();
		// Registers this object, so the zoomApplied, zoomReset and panApplied callbacks below
		// reach it. They do nothing here unless a subclass overrides them.
		chartView.addZoomListener(this, true, true);
		chartView.addPanListener(this);
		chartHolder.addView(chartView, params);

		return this;
	}

	abstract protected GraphicalView getChartView();

	/**
	 * When clean is true, cleanUp runs before the data is applied, so the new data replaces old
	 * points instead of adding to them. cleanUp does nothing in this base class.
	 */
	public void update(SparseArray<T> data, boolean clean) {
		if (clean) {
			cleanUp();
		}
		update(data);
	}

	public abstract void update(SparseArray<T> data);

	public void update(T data, boolean clean) {
		if (clean) {
			cleanUp();
		}
		update(data);
	}

	public abstract void update(T data);

	/**
	 * Does nothing by default. Subclasses override it to clear their own series.
	 */
	public void cleanUp() {

	}

	@Override
	public void zoomApplied(ZoomEvent e) {
	}

	@Override
	public void zoomReset() {
	}

	public void panApplied() {
	}

	/**
	 * Guard for update implementations. It depends on the subclass's isBuildChartMethodCalled,
	 * which in the shown subclasses checks whether getChartView has created the data set.
	 */
	protected void makeSureBuildChartMethodCalled() {
		if (!isBuildChartMethodCalled()) {
			throw new UnsupportedOperationException(
					"must call buildChart() method before use it");
		}
	}

	abstract protected boolean isBuildChartMethodCalled();

	/**
	 * chartView is only assigned by buildChart, so callers run makeSureBuildChartMethodCalled
	 * before this.
	 */
	protected void notifyChange() {
		chartView.repaint();
	}

	protected class ChartConfig {
		protected DefaultRenderer renderer;

		public ChartConfig(DefaultRenderer renderer) {
			this.renderer = renderer;
		}

		/**
		 * Set background color for chart.
		 */
		public void setBackgroundColor(int color) {
			renderer.setBackgroundColor(color);
		}

		public void setMargins(int... margins) {
			renderer.setMargins(margins);
		}

		/**
		 * Converts each entry in place, so an int array the caller passes directly is changed as
		 * well.
		 */
		public void setMarginsDip(int... margins) {
			for (int i = 0; i < margins.length; i++) {
				margins[i] = DisplayUtil.dip2px(mContext, margins[i]);
			}

			renderer.setMargins(margins);
		}

		public void setShowGridY(boolean show) {
			renderer.setShowGridY(show);
		}

		public void setShowGridX(boolean show) {
			renderer.setShowGridX(show);
		}

		public void setShowLabels(boolean show) {
			renderer.setShowLabels(show);
		}

		public void setShowLegend(boolean show) {
			renderer.setShowLegend(show);
		}

		public void setLegendTextSize(float size) {
			renderer.setLegendTextSize(size);
		}

		/**
		 * only make sense when show legend
		 * 
		 * @param height
		 */
		public void setLegendHeight(int height) {
			renderer.setLegendHeight(height);
		}

		public void setLabelsTextSize(float size) {
			renderer.setLabelsTextSize(size);
		}

		/**
		 * The size is given in sp and converted to pixels before it reaches the renderer.
		 */
		public void setLabelsTextSizeSp(float size) {
			renderer.setLabelsTextSize(DisplayUtil.sp2px(mContext, size));
		}

		public void setPanEnabled(boolean enabled) {
			renderer.setPanEnabled(enabled);
		}

		public void setZoomEnabled(boolean enabled) {
			renderer.setZoomEnabled(enabled);
		}

		public void setLabelsColor(int color) {
			renderer.setLabelsColor(color);
		}

		public void setDisplayValues(boolean display) {
			renderer.setDisplayValues(display);
		}

		public void setDisplayValuesColor(int color) {
			renderer.setDisplayValuesColor(color);
		}

		public void setChartTitle(String title) {
			renderer.setChartTitle(title);
		}

		public void setChartTitleTextSize(float size) {
			renderer.setChartTitleTextSize(size);
		}
	}
}
