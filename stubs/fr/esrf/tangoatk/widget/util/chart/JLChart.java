// Stand-in for the ATK chart: a JFreeChart panel that draws the Y1 views against a left axis and
// the Y2 views against a right one, over time, or over the values of the view on the X axis.
package fr.esrf.tangoatk.widget.util.chart;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class JLChart extends ChartPanel {

    private final XYPlot plot;
    private final DateAxis timeAxis = new DateAxis("Time");
    private final JLAxis xAxis = new JLAxis(this, new NumberAxis());
    private final JLAxis y1Axis = new JLAxis(this, new NumberAxis("Y1"));
    private final JLAxis y2Axis = new JLAxis(this, new NumberAxis("Y2"));

    public JLChart() {
        super(new JFreeChart(new XYPlot()));
        plot = getChart().getXYPlot();
        plot.setDomainAxis(timeAxis);
        plot.setRangeAxis(0, y1Axis.axis);
        plot.setRangeAxis(1, y2Axis.axis);
        plot.setRangeAxisLocation(1, AxisLocation.BOTTOM_OR_RIGHT);
        plot.mapDatasetToRangeAxis(1, 1);
        plot.setRenderer(0, new XYLineAndShapeRenderer(true, false));
        plot.setRenderer(1, new XYLineAndShapeRenderer(true, false));
    }

    public JLAxis getXAxis() {
        return xAxis;
    }

    public JLAxis getY1Axis() {
        return y1Axis;
    }

    public JLAxis getY2Axis() {
        return y2Axis;
    }

    public void showOptionDialog() {
        doEditChartProperties();
    }

    /** Redraws every view from the axes' lists, against the last view set on X if there is one. */
    void refresh() {
        JLDataView x = xAxis.views.isEmpty() ? null : xAxis.views.get(xAxis.views.size() - 1);
        if (x != null) xAxis.axis.setLabel(x.getName());
        plot.setDomainAxis(x == null ? timeAxis : xAxis.axis);
        plot.setDataset(0, dataset(y1Axis, 0, x));
        plot.setDataset(1, dataset(y2Axis, 1, x));
    }

    private XYSeriesCollection dataset(JLAxis axis, int index, JLDataView x) {
        XYSeriesCollection dataset = new XYSeriesCollection();
        for (JLDataView view : axis.views) {
            XYSeries series = new XYSeries(view.getName(), false);
            for (int i = 0; i < view.getDataLength(); i++) {
                Number time = view.data.getX(i);
                if (x == null) {
                    series.add(time, view.data.getY(i));
                } else if (x.data.indexOf(time) >= 0) {
                    series.add(x.data.getY(x.data.indexOf(time)), view.data.getY(i));
                }
            }
            plot.getRenderer(index).setSeriesPaint(dataset.getSeriesCount(), view.getColor());
            dataset.addSeries(series);
        }
        return dataset;
    }

}
