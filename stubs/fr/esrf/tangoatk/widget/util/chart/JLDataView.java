// Stand-in for the ATK chart's data view: a curve's points, colour and name.
package fr.esrf.tangoatk.widget.util.chart;

import java.awt.Color;

import org.jfree.data.xy.XYSeries;

public class JLDataView {

    /** The points, kept in x order. */
    final XYSeries data = new XYSeries("");
    private Color color = Color.red;
    private String name = "";

    public void setColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(double x, double y) {
        data.add(x, y);
    }

    public void reset() {
        data.clear();
    }

    public int getDataLength() {
        return data.getItemCount();
    }

}
