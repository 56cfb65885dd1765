/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.display.chart;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/** Statistics charted as named XY series, drawn by JFreeChart as lines. */
public class XYSeriesChartStatistics extends ChartableStatistics
{
	public XYSeriesCollection seriesCollection = new XYSeriesCollection();

	/** Adds a series and returns its handle. */
	public int addSeries(String name)
	{
		seriesCollection.addSeries(new XYSeries(name));
		return seriesCollection.getSeriesCount() - 1;
	}

	public void addDataPoint(int series, double x, double y)
	{
		seriesCollection.getSeries(series).add(x, y);
	}

	public JFreeChart makeChart()
	{
		return ChartFactory.createXYLineChart(title, xlabel, ylabel, seriesCollection, PlotOrientation.VERTICAL, true, true, false);
	}
}
