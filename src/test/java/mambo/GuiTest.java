package mambo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.security.Permission;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/** Starts the program as the shell does, with System.exit trapped, and drives its windows. */
abstract class GuiTest {

    /**
     * Set by the trap on whichever thread calls System.exit and read by the test thread. Null
     * means no exit was tried since the last reset.
     */
    static volatile Integer exitStatus;
    MainPanel panel;

    @BeforeAll
    static void trapExit() {
        // The JVM must allow a security manager to be set at run time. Newer ones need
        // -Djava.security.manager=allow, or this throws.
        System.setSecurityManager(new SecurityManager() {
            // Allows everything else; only exit is refused.
            public void checkPermission(Permission perm) {
            }
            public void checkExit(int status) {
                exitStatus = status;
                // Throwing makes System.exit end by exception, so the JVM running the tests keeps
                // going.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterAll
    static void releaseExit() {
        System.setSecurityManager(null);
    }

    @AfterEach
    void close() throws Exception {
        if (panel != null) onEdt(() -> { panel.dispose(); return null; });
        // invokeAndWait runs after every event queued before it, so the dispose and what it set
        // off finish before the next test.
        onEdt(() -> null);
    }

    static MainPanel start() throws Exception {
        // Cleared so a status left by an earlier test is not taken for this one.
        exitStatus = null;
        MainPanel.main(new String[0]);
        return (MainPanel) await(() -> find(Frame.getFrames(), w -> w instanceof MainPanel && w.isShowing()));
    }

    /**
     * Must not be called from the event thread, where invokeAndWait throws. An exception from the
     * call comes back wrapped in ExecutionException.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Polls on the event thread for up to 10 s until the call gives neither null nor false. */
    static <T> T await(Callable<T> call) throws Exception {
        for (int i = 0; i < 100; i++) {
            T t = onEdt(call);
            // Boolean false counts as not ready, so a predicate can be polled. Any other value,
            // even 0 or an empty string, is returned.
            if (t != null && !Boolean.FALSE.equals(t)) return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** The newest window that passes the test. */
    static Window find(Window[] windows, Predicate<Window> test) {
        Window found = null;
        for (Window w : windows) if (test.test(w)) found = w;
        return found;
    }

    static JDialog dialog(Predicate<Window> test) throws Exception {
        // isShowing skips windows that getWindows still lists after they are hidden or disposed.
        return (JDialog) await(() -> find(Window.getWindows(), w -> w instanceof JDialog && w.isShowing() && test.test(w)));
    }

    static JDialog dialog(String title) throws Exception {
        // The cast holds because the caller's predicate checks instanceof JDialog before this one
        // runs.
        return dialog(w -> title.equals(((Dialog) w).getTitle()));
    }

    /** The first component of that type, depth first, that passes the test. */
    static <C> C component(Container c, Class<C> type, Predicate<C> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            if (child instanceof Container) {
                C found = component((Container) child, type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for the option pane in that dialog, closes it with OK and gives its message. */
    static String closeOptionPane(String title) throws Exception {
        JOptionPane pane = component(dialog(title), JOptionPane.class, p -> true);
        return onEdt(() -> {
            // Setting the value is what closes a dialog made by JOptionPane's show methods, which
            // then return that value.
            pane.setValue(JOptionPane.OK_OPTION);
            return String.valueOf(pane.getMessage());
        });
    }

    static String error() throws Exception {
        return closeOptionPane("Mambo error");
    }

    /** Presses the button as the keyboard does, with no mouse click. */
    static void click(JDialog dialog, String button) {
        // invokeLater, since the button may open a modal dialog. The button itself is looked up on
        // the calling thread.
        SwingUtilities.invokeLater(component(dialog, JButton.class, c -> button.equals(c.getText()))::doClick);
    }

    /** Expands the tree down to that attribute's parent and gives its path. */
    TreePath path(String attribute) throws Exception {
        JTree tree = panel.mainTree;
        return onEdt(() -> {
            // Row 0 is the root. Each name is looked for below the row just expanded: jlp, then
            // test, then 1, then T1.
            int row = 0;
            for (String name : attribute.split("/")) {
                tree.expandRow(row);
                // A name that is not there runs past the last row, where getPathForRow gives null
                // and this throws NullPointerException.
                do row++; while (!tree.getPathForRow(row).getLastPathComponent().toString().equals(name));
            }
            return tree.getPathForRow(row);
        });
    }

    HdbTreeNode node(TreePath path) {
        return (HdbTreeNode) path.getLastPathComponent();
    }

    /** Selects the paths and opens Query > Request data; gives the date dialog. */
    HdbQueryDlg request(TreePath... paths) throws Exception {
        onEdt(() -> { panel.mainTree.setSelectionPaths(paths); return null; });
        SwingUtilities.invokeLater(panel.getJMenuBar().getMenu(2).getItem(0)::doClick);
        return (HdbQueryDlg) dialog(w -> w instanceof HdbQueryDlg);
    }

    /** Right-clicks the row and gives which popup items are enabled, or null without a popup. */
    boolean[] popup(TreePath path) throws Exception {
        return onEdt(() -> {
            // Hidden first, so a menu left open by an earlier call is not taken for a new one.
            panel.treeMenu.setVisible(false);
            // The path must be visible, or getPathBounds gives null.
            Rectangle r = panel.mainTree.getPathBounds(path);
            // A right-button press marked as the popup trigger, 2 pixels inside the row.
            panel.mainTree.dispatchEvent(new MouseEvent(panel.mainTree, MouseEvent.MOUSE_PRESSED, 0,
                    InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, MouseEvent.BUTTON3));
            if (!panel.treeMenu.isVisible()) return null;
            // One entry per action, so treeMenuItem must hold at least nbAction items.
            boolean[] enabled = new boolean[HdbTreeNode.nbAction];
            for (int i = 0; i < enabled.length; i++) enabled[i] = panel.treeMenuItem[i].isEnabled();
            return enabled;
        });
    }

    void choose(int item) {
        // invokeLater, as an item may open a modal dialog.
        SwingUtilities.invokeLater(panel.treeMenuItem[item]::doClick);
    }

}
