package mambo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class MainPanelTest extends GuiTest {

    @Test
    void startsConnectedWithChartAndTree() throws Exception {
        panel = start();
        assertEquals("Mambo 1.0 [ Connected on 127.0.0.1.hdb]", panel.getTitle());
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        assertEquals(new Dimension(750, 500), panel.getSize());
        // The window is centred, so on a 1920×1080 screen it sits at (585, 290).
        assertEquals(new Point((screen.width - 750) / 2, (screen.height - 500) / 2), panel.getLocation());
        BorderLayout layout = (BorderLayout) panel.innerPanel.getLayout();
        assertSame(panel.theGraph, layout.getLayoutComponent(BorderLayout.CENTER));
        assertSame(panel.mainTree, ((JScrollPane) layout.getLayoutComponent(BorderLayout.WEST)).getViewport().getView());
        assertEquals("hdb", panel.mainTree.getModel().getRoot().toString());
    }

    @Test
    void unreachableDatabaseShowsTheErrorThenEnds() throws Exception {
        // Port 1 on the local host accepts no database connection, so start-up has to fail.
        System.setProperty("hdb.host", "127.0.0.1:1");
        try {
            exitStatus = null;
            // main runs on its own thread so the test can close the error box. The trapped exit
            // ends that thread with a SecurityException.
            Thread shell = new Thread(() -> MainPanel.main(new String[0]));
            shell.start();
            String error = error();
            shell.join(10000);
            assertTrue(error.startsWith("Cannot connect to HDB\n") && error.contains("127.0.0.1"), error);
            // A failed connection still exits with status 0.
            assertEquals(0, exitStatus);
            assertNull(find(Frame.getFrames(), w -> w instanceof MainPanel && w.isShowing()));

            // Built by another class, not from the shell: the frame is only disposed.
            Field shellFlag = MainPanel.class.getDeclaredField("runningFromShell");
            // The flag is private and static, so it is set by reflection with a null target.
            shellFlag.setAccessible(true);
            shellFlag.set(null, false);
            exitStatus = null;
            // The constructor is called directly, as another class would call it, rather than
            // going through main.
            Thread other = new Thread(MainPanel::new);
            other.start();
            assertTrue(error().startsWith("Cannot connect to HDB\n"));
            other.join(10000);
            // Checked once with onEdt, not awaited, because the constructor thread has already
            // been joined.
            panel = (MainPanel) onEdt(() -> find(Frame.getFrames(), w -> w instanceof MainPanel && w.isShowing()));
            assertNull(panel);
            // When not run from the shell, nothing calls System.exit.
            assertNull(exitStatus);
        } finally {
            // Restoring the host lets later tests in the same JVM reach the database again.
            System.setProperty("hdb.host", "127.0.0.1");
        }
    }

    @Test
    void treeBrowsesDownToTheAttributes() throws Exception {
        panel = start();
        JTree tree = panel.mainTree;
        TreePath position = path("sr/d-irm/id22/Position");
        String rows = onEdt(() -> {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < tree.getRowCount(); i++) names.append(tree.getPathForRow(i).getLastPathComponent()).append(' ');
            return names.toString();
        });
        // The rows are those visible once path() has expanded each level of Position's path, in
        // row order.
        assertEquals("hdb jlp sr test d-irm 1 2 3 id22 att_un att_deux att_trois att_quatre T1 T2 T3 T4 T5 T6 T7 T8 T9 Position ", rows);
        assertTrue(tree.getModel().isLeaf(position.getLastPathComponent()));
        assertFalse(tree.getModel().isLeaf(position.getParentPath().getLastPathComponent()));
        HdbTreeNodeRenderer renderer = (HdbTreeNodeRenderer) tree.getCellRenderer();
        // Renders Position as an unselected, collapsed leaf row.
        JLabel cell = onEdt(() -> (JLabel) renderer.getTreeCellRendererComponent(tree, node(position), false, false, true, 0, false));
        // A node that has not loaded data is drawn with the renderer's emptyIcon.
        assertSame(renderer.emptyIcon, cell.getIcon());
    }

    @Test
    void requestsDataForOneAttributeFromThePopup() throws Exception {
        panel = start();
        TreePath t1 = path("jlp/test/1/T1");
        assertTrue(popup(t1)[0]);
        choose(0);
        HdbQueryDlg dlg = (HdbQueryDlg) dialog("Resquesting data for jlp/test/1/T1");
        // The dialog's widgets are found by position in its content pane: 0 is the start field, 1
        // the stop field, 2 the preset list.
        JTextField start = (JTextField) dlg.getContentPane().getComponent(0);
        JTextField stop = (JTextField) dlg.getContentPane().getComponent(1);
        // The default range is the last 4 hours.
        assertEquals(4 * HdbQueryDlg.HOUR, DateUtil.dateToTime(stop.getText()) - DateUtil.dateToTime(start.getText()));
        JComboBox<?> presets = (JComboBox<?>) dlg.getContentPane().getComponent(2);
        // Choosing this preset moves start back to 7 days before stop.
        onEdt(() -> { presets.setSelectedItem("Last week"); return null; });
        assertEquals(7 * HdbQueryDlg.DAY, DateUtil.dateToTime(stop.getText()) - DateUtil.dateToTime(start.getText()));
        // The first preset restores the 4-hour range before Go is pressed.
        onEdt(() -> { presets.setSelectedIndex(0); return null; });
        click(dlg, "Go");
        assertTrue(await(() -> node(t1).hasData()));
        // A value every 10 minutes: the last 4 hours hold 25 at the most.
        assertTrue(node(t1).getDataLength() <= 25, "" + node(t1).getDataLength());
    }

    @Test
    void requestMistakesAreReported() throws Exception {
        panel = start();
        JMenuItem request = panel.getJMenuBar().getMenu(2).getItem(0);
        // With nothing selected, the request item reports an error instead of opening the dialog.
        SwingUtilities.invokeLater(request::doClick);
        assertEquals("No item selected.", error());

        TreePath t1 = path("jlp/test/1/T1");
        // Round 0 spoils the start field and round 1 the stop field. Each round opens a fresh
        // dialog, and dialog() picks the newest one showing.
        for (int field = 0; field < 2; field++) {
            HdbQueryDlg dlg = request(t1);
            JTextField date = (JTextField) dlg.getContentPane().getComponent(field);
            onEdt(() -> { date.setText("yesterday"); return null; });
            click(dlg, "Go");
            assertTrue(error().startsWith(field == 0 ? "Failed to parse start date\n" : "Failed to parse stop date\n"));
        }
        HdbQueryDlg dlg = request(t1);
        // Cancel closes the dialog without asking for data.
        click(dlg, "Cancel");
        // One non-leaf opens no dialog.
        onEdt(() -> { panel.mainTree.setSelectionPath(t1.getParentPath()); request.doClick(); return null; });
        // Checked once, right after the click ran on the event thread.
        assertNull(onEdt(() -> find(Window.getWindows(), w -> w instanceof HdbQueryDlg && w.isShowing())));
        // Neither the failed requests nor the cancelled one loaded T1.
        assertFalse(node(t1).hasData());
    }

    @Test
    void requestsDataForSeveralAttributesAndJoinsTheirErrors() throws Exception {
        panel = start();
        TreePath t1 = path("jlp/test/1/T1"), attUn = path("jlp/test/1/att_un"), attDeux = path("jlp/test/1/att_deux");
        TreePath position = path("sr/d-irm/id22/Position");
        // Five paths are selected, including the non-leaf parent, and the title counts all five.
        HdbQueryDlg dlg = request(t1, attUn, t1.getParentPath(), attDeux, position);
        assertEquals("Resquesting data for 5 attributes", dlg.getTitle());
        click(dlg, "Go");
        // Each failing attribute adds its own message, in selection order, joined by a dashed
        // line; the non-leaf adds none.
        assertEquals("Cannot get data for jlp/test/1/att_un\nAttribute jlp/test/1/att_un is not archived\n"
                + "----------------------------------------\n"
                + "Cannot get data for jlp/test/1/att_deux\nAttribute jlp/test/1/att_deux is not archived", error());
        // Failing attributes do not stop the others from loading.
        assertTrue(node(t1).hasData() && node(position).hasData());
    }

    @Test
    void viewTreeHidesAndShowsTheTree() throws Exception {
        panel = start();
        JMenuItem view = panel.getJMenuBar().getMenu(1).getItem(1);
        assertEquals("View hdb tree", view.getText());
        // The tree sits in a viewport inside a scroll pane; this is the scroll pane.
        Container treeView = panel.mainTree.getParent().getParent();
        // The first click takes the scroll pane out of innerPanel, which leaves it with no parent.
        assertNull(onEdt(() -> { view.doClick(); return treeView.getParent(); }));
        assertFalse(view.isSelected());
        // The second click puts it back into innerPanel.
        assertSame(panel.innerPanel, onEdt(() -> { view.doClick(); return treeView.getParent(); }));
        assertTrue(view.isSelected());
    }

    @Test
    void exitAndClosingTheWindowEndTheProgram() throws Exception {
        panel = start();
        // invokeLater is used because the trapped exit throws on the event thread instead of
        // returning to doClick.
        SwingUtilities.invokeLater(panel.getJMenuBar().getMenu(0).getItem(0)::doClick);
        assertEquals(0, await(() -> exitStatus));
        // Disposing the first frame here means the next start() can only find the new one.
        close();
        panel = start();
        // Dispatching WINDOW_CLOSING stands in for pressing the window's close button.
        onEdt(() -> { panel.dispatchEvent(new WindowEvent(panel, WindowEvent.WINDOW_CLOSING)); return null; });
        assertEquals(0, await(() -> exitStatus));
    }

}
