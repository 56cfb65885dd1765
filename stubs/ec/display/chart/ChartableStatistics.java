/* Stand-in for the ECJ engine, which no package registry serves: only what this project calls, written from its callers. */
package ec.display.chart;

import ec.Statistics;

import org.jfree.chart.JFreeChart;

/** Statistics that draw a chart with a title and axis labels. */
public abstract class ChartableStatistics extends Statistics
{
	public String title = "";
	public String xlabel = "";
	public String ylabel = "";

	public abstract JFreeChart makeChart();
}
