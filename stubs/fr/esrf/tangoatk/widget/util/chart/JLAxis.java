// Stand-in for the ATK chart's axis: the data views that stand on it, drawn on a JFreeChart axis.
package fr.esrf.tangoatk.widget.util.chart;

import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.ValueAxis;

public class JLAxis {

    private final JLChart chart;
    final ValueAxis axis;
    final List<JLDataView> views = new ArrayList<>();

    JLAxis(JLChart chart, ValueAxis axis) {
        this.chart = chart;
        this.axis = axis;
    }

    public void setAutoScale(boolean autoScale) {
        axis.setAutoRange(autoScale);
    }

    public void addDataView(JLDataView view) {
        views.add(view);
        chart.refresh();
    }

    public void removeDataView(JLDataView view) {
        views.remove(view);
        chart.refresh();
    }

}
