/*
 * Drives the running program through GuiTest's helpers to check how popup items on a tree leaf
 * move its curve around the chart. A curve can go onto one of two range datasets, or become the X
 * axis so that other curves are drawn against its values. The tests also check that curve settings
 * recolour a curve and that chart settings retitle the chart. startWithData must run before names
 * or plot are used, since it loads the data and then reads the plot.
 */
package mambo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;

class ChartTest extends GuiTest {

    /**
     * Short aliases so the expected arrays of enabled popup items stay readable.
     */
    static final boolean T = true, F = false;

    /**
     * Set only by startWithData; null until then.
     */
    XYPlot plot;

    /** Reads the last 4 hours of the attributes into their curves. */
    void startWithData(TreePath... paths) throws Exception {
        // click presses Go later on the event thread, so the loop below polls rather than assuming
        // the data has arrived.
        click(request(paths), "Go");
        // Each await may take up to 10 s, so a slow database can stretch this to 10 s per path.
        for (TreePath path : paths) await(() -> node(path).hasData());
        plot = panel.theGraph.getChart().getXYPlot();
    }

    /**
     * Gives the series keys of the plot's dataset at that index, each followed by a space, for
     * example "jlp/test/1/T1 " for one curve, or "" when there is no dataset or it holds no
     * series.
     */
    String names(int axis) {
        XYDataset dataset = plot.getDataset(axis);
        StringBuilder names = new StringBuilder();
        for (int i = 0; dataset != null && i < dataset.getSeriesCount(); i++) names.append(dataset.getSeriesKey(i)).append(' ');
        return names.toString();
    }

    @Test
    void plotMovesTheCurveBetweenAxes() throws Exception {
        panel = start();
        TreePath t1 = path("jlp/test/1/T1"), position = path("sr/d-irm/id22/Position");
        startWithData(t1, position);
        // A non-leaf row shows no popup at all.
        assertNull(popup(t1.getParentPath()));

        // Before the curve is on any axis, only item 4 is disabled.
        assertArrayEquals(new boolean[] {T, T, T, T, F, T}, popup(t1));
        choose(HdbTreeNode.SELY1);
        await(() -> names(0).equals("jlp/test/1/T1 "));
        assertTrue(plot.getDomainAxis() instanceof DateAxis);

        // With T1 on an axis, item 4 is enabled and item 1 is disabled.
        assertArrayEquals(new boolean[] {T, F, T, T, T, T}, popup(t1));
        choose(HdbTreeNode.SELY2);
        await(() -> names(1).equals("jlp/test/1/T1 "));
        // Moving the curve to the second dataset takes it out of the first.
        assertEquals("", names(0));

        assertArrayEquals(new boolean[] {T, T, T, T, F, T}, popup(position));
        choose(HdbTreeNode.SELX);
        await(() -> "sr/d-irm/id22/Position".equals(plot.getDomainAxis().getLabel()));
        // T1 is drawn against Position's values (0 to 14.3), not against the time.
        assertTrue(plot.getDataset(1).getItemCount(0) > 0 && plot.getDataset(1).getXValue(0, 0) < 15);

        // Position is now the X view, so item 3 is disabled and item 4 takes it off X.
        assertArrayEquals(new boolean[] {T, T, T, F, T, T}, popup(position));
        choose(4);
        await(() -> plot.getDomainAxis() instanceof DateAxis);
        // Back on time, the X values are milliseconds since 1970, far above 1e12, while Position's
        // values stay below 15.
        assertTrue(plot.getDataset(1).getXValue(0, 0) > 1e12);

        assertArrayEquals(new boolean[] {T, T, F, T, T, T}, popup(t1));
        choose(4);
        // Item 4 also takes a curve off its range axis, which leaves dataset 1 with no series.
        await(() -> names(1).isEmpty());
    }

    @Test
    void curveSettingsChangeItsColourOnTheChart() throws Exception {
        panel = start();
        TreePath t1 = path("jlp/test/1/T1");
        startWithData(t1);
        popup(t1);
        choose(HdbTreeNode.SELY1);
        await(() -> names(0).equals("jlp/test/1/T1 "));
        popup(t1);
        // Item 5 opens the curve's settings dialog, titled with the curve name followed by "
        // settings".
        choose(5);
        JColorChooser chooser = component(dialog("jlp/test/1/T1 settings"), JColorChooser.class, c -> true);
        // onEdt returns only after setColor has run on the event thread, so the check below reads
        // the paint without awaiting.
        onEdt(() -> { chooser.setColor(Color.black); return null; });
        assertEquals(Color.black, plot.getRenderer(0).getSeriesPaint(0));
    }

    @Test
    void graphSettingsChangeTheChart() throws Exception {
        panel = start();
        // invokeLater frees the test thread to wait for the editor dialog instead of being held by
        // doClick.
        SwingUtilities.invokeLater(panel.getJMenuBar().getMenu(1).getItem(0)::doClick);
        JDialog editor = dialog("Chart Properties");
        onEdt(() -> {
            // Takes the first check box and the first text field found depth first in the editor.
            component(editor, JCheckBox.class, c -> true).doClick();
            component(editor, JTextField.class, c -> true).setText("Archived values");
            return null;
        });
        closeOptionPane("Chart Properties");
        // await retries until the chart has a title, since getTitle gives null until then.
        assertEquals("Archived values", await(() -> panel.theGraph.getChart().getTitle()).getText());
    }

}
