/*
 * Builds a Swing viewer that connects to an HDB database, shows a tree of attributes beside a
 * JLChart, and fetches data for chosen leaves over a date range. The constructor does all wiring
 * at once: connect, build the chart, the listeners, the tree and the menus, then show the frame.
 * Right-clicking a tree row selects it and opens a popup whose items are enabled from the node's
 * action flags. Both the popup and the Query menu lead to executeRequest, which asks for dates and
 * calls each leaf's retrieveData. The runningFromShell flag decides whether closing ends the JVM
 * or only disposes the frame.
 */
package mambo;

import fr.esrf.tangoatk.widget.util.chart.JLChart;
import fr.soleil.TangoHdb.HdbApi.HdbDataBase;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class MainPanel extends JFrame {

    private String              appVersion = "Mambo 1.0";
    private HdbDataBase         theDB;
    /**
     * Set only by main, before the frame is built, so that exitForm ends the JVM even when the
     * connection fails inside the constructor.
     */
    private static boolean      runningFromShell = false;

    // Main panel
    JPanel                      innerPanel;

    // Tree
    JTree                       mainTree = null;
    private DefaultTreeModel    mainTreeModel;
    private DefaultMutableTreeNode   rootNode;
    private MouseListener       treeMouseListener;
    private MouseListener       valueMouseListener;
    private TreeSelectionListener    treeSelectionListener;
    private JScrollPane         treeView;

    // Menu
    JPopupMenu                  treeMenu;
    /**
     * Indexed like HdbTreeNode.ItemAction; execMenuAction finds the clicked item's index by
     * identity and uses that index as the action number.
     */
    JMenuItem[]                 treeMenuItem;

    // Renderer
    private HdbTreeNodeRenderer      renderer;

    // Main graph
    JLChart                     theGraph;

    // Main menu
    private  JMenuBar           mainMenu;

    /** Creates new form MainPanel */
    MainPanel() {
        // Everything is built here, and the frame is made visible at the end of initComponents.
        initComponents();
    }

    public void initComponents() {

        // The host comes from the hdb.host system property, with a default when it is unset.
        theDB = new HdbDataBase(1,System.getProperty("hdb.host","hdb-host.example"),"extractor","PASSWORD_PLACEHOLDER","hdb");
        try {
            theDB.connect();
        } catch (SQLException e) {
            // A failed connection shows the SQL message, calls exitForm and builds nothing more.
            showError("Cannot connect to HDB\n" + e.getMessage());
            exitForm();
            return;
        }

        setTitle(appVersion + " [ Connected on " + theDB.getHost() + "." + theDB.getName() + "]");
        // A GridLayout with no arguments gives a single cell, so innerPanel fills the whole
        // content pane.
        getContentPane().setLayout(new GridLayout());
        innerPanel = new JPanel();
        getContentPane().add(innerPanel);
        innerPanel.setLayout(new BorderLayout());

        // Create chart
        theGraph = new JLChart();
        theGraph.setBorder(new EtchedBorder());
        theGraph.setBackground(new Color(180,180,180));
        theGraph.getY1Axis().setAutoScale(true);
        theGraph.getY2Axis().setAutoScale(true);
        theGraph.getXAxis().setAutoScale(true);
        innerPanel.add(theGraph,BorderLayout.CENTER);

        // Create tree menu listeners
        treeMouseListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                innerPanel.revalidate();
                TreePath selTreePath = mainTree.getPathForLocation(e.getX(),e.getY());
                // Reacts only to a single right-button press on an existing row, and the row's
                // path is made the selection so that execMenuAction later acts on that node.
                if( mainTree.getRowForLocation(e.getX(),e.getY())!=-1 && e.getClickCount()==1 && e.getButton()==MouseEvent.BUTTON3 && selTreePath!=null) {
                    mainTree.setSelectionPath(selTreePath);
                    HdbTreeNode node = (HdbTreeNode)selTreePath.getLastPathComponent();
                    boolean[] action = node.getAction();
                    // A node whose action array is null opens no popup; the array must not be
                    // longer than treeMenuItem, since each flag is indexed into it.
                    if(action!=null) {
                        for(int i=0;i<action.length;i++) {
                            treeMenuItem[i].setEnabled(action[i]);
                        }
                        treeMenu.show(mainTree,e.getX(),e.getY());
                    }

                }
            }
        };

        treeSelectionListener = new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
            }
        };

        createMainTree();
        innerPanel.add(treeView,BorderLayout.WEST);

        // Create tree menu
        treeMenu = new JPopupMenu();
        // Every item starts disabled and is only enabled per node just before the popup is shown.
        treeMenuItem = new JMenuItem[HdbTreeNode.nbAction];
        for(int i=0;i<HdbTreeNode.nbAction;i++) {
            treeMenuItem[i] = new JMenuItem();
            treeMenuItem[i].setText(HdbTreeNode.ItemAction[i]);
            treeMenuItem[i].setEnabled(false);
            treeMenuItem[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    execMenuAction(e);
                }
            });
        }
        for(int i=0;i<HdbTreeNode.nbAction;i++) {
            treeMenu.add(treeMenuItem[i]);
        }

        // Main menu
        mainMenu = new JMenuBar();

        // --- File menu
        JMenu fileMenu = new JMenu("File");
        JMenu optionMenu = new JMenu("Options");
        JMenu queryMenu = new JMenu("Query");
        JMenuItem exitItem = new JMenuItem("Exit");
        exitItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitForm();
            }
        });
        JMenuItem graphSettingsItem = new JMenuItem("Graph settings");
        graphSettingsItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showGraphOption();
            }
        });
        JCheckBoxMenuItem viewTreeItem = new JCheckBoxMenuItem("View " + theDB.getName() + " tree");
        viewTreeItem.setSelected(true);
        viewTreeItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JCheckBoxMenuItem source = (JCheckBoxMenuItem)e.getSource();
                // The check box has already toggled when the action fires, so an unchecked state
                // means the tree scroll pane is taken out of the layout; revalidate then lays the
                // panel out again.
                if( !source.isSelected() ) {
                    innerPanel.remove(treeView);
                    source.setSelected(false);
                } else {
                    innerPanel.add(treeView,BorderLayout.WEST);
                    source.setSelected(true);
                }
                innerPanel.revalidate();
            }
        });

        JMenuItem qItem = new JMenuItem("Request data");
        qItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The tree allows discontiguous selection, so several attributes can be requested
                // at once.
                TreePath[] treePath = mainTree.getSelectionPaths();
                if( treePath!=null && treePath.length>0) {
                    executeRequest(treePath);
                    mainTree.repaint();
                } else {
                    showError("No item selected.");
                }
            }
        });

        fileMenu.add(exitItem);
        optionMenu.add(graphSettingsItem);
        optionMenu.add(viewTreeItem);
        queryMenu.add(qItem);
        mainMenu.add(fileMenu);
        mainMenu.add(optionMenu);
        mainMenu.add(queryMenu);
        setJMenuBar(mainMenu);

        // A JFrame hides on close by default, so closing the window arrives here and is routed to
        // exitForm.
        addComponentListener(new ComponentListener(){
            public void componentHidden(ComponentEvent e) {
                exitForm();
            }
            public void componentMoved(ComponentEvent e) {
            }
            public void componentResized(ComponentEvent e) {
            }
            public void componentShown(ComponentEvent e) {
            }
        });

        // Bounds are set before the frame is made visible, so it first appears centred at 750x500.
        centerWindow();
        setVisible(true);

    }

    public void showGraphOption() {
        theGraph.showOptionDialog();
    }

    /**
     * A single selected non-leaf returns before any dialog opens. With several paths, the title
     * counts all of them, but only leaves are fetched. A null QueryInfo from the dialog means
     * nothing is requested.
     */
    public void executeRequest(TreePath[] treePath) {

        // Ask for date range first
        HdbQueryDlg queryDlg;

        if( treePath.length==1 ) {
            HdbTreeNode node = (HdbTreeNode)treePath[0].getLastPathComponent();
            if( !node.isLeaf() ) return;
            queryDlg = new HdbQueryDlg("Resquesting data for " + node.getAttributeName(),this);
        } else {
            queryDlg = new HdbQueryDlg("Resquesting data for " + treePath.length + " attributes",this);
        }

        QueryInfo qi = queryDlg.showDlg();
        if( qi!=null ) {
            String err = null;
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            for(int i=0;i<treePath.length;i++) {
                HdbTreeNode node = (HdbTreeNode)treePath[i].getLastPathComponent();
                if(node.isLeaf()) {
                    String rErr = node.retrieveData(qi,theDB);
                    if( rErr!=null ) {
                        // Messages are joined with a dashed line that always sits on its own line.
                        // For example, "A" then "B" gives "A\n----...\nB", and "A\n" then "B"
                        // gives the same.
                        if( err==null ) err = rErr;
                        else if (err.endsWith("\n")) err = err + "----------------------------------------\n" + rErr;
                        else err = err + "\n----------------------------------------\n" + rErr;
                    }
                }
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // All errors are collected and shown in one dialog after the loop, rather than one
            // dialog per failing leaf.
            if( err!=null ) showError(err);
        }

    }

    /**
     * The case numbers match the item order in HdbTreeNode.ItemAction. Here 0 requests data, 1 to
     * 4 assign the node to Y1, Y2, X or no axis, and 5 opens the node's options. An event from any
     * other source is ignored.
     */
    public void execMenuAction(ActionEvent e) {

        // Get selected action
        JMenuItem source = (JMenuItem)e.getSource();
        int action = 0;
        boolean found = false;
        while( action<HdbTreeNode.nbAction && !found ) {
            found = (source==treeMenuItem[action]);
            if(!found) action++;
        }

        if( !found ) return;

        // Relies on the right-click listener having set the selection before the popup was shown.
        HdbTreeNode node = (HdbTreeNode)mainTree.getSelectionPath().getLastPathComponent();

        switch(action) {
            case 0: // Request data
                TreePath[] treePath = new TreePath[1];
                treePath[0] = mainTree.getSelectionPath();
                executeRequest(treePath);
                break;
            case 1:
                node.setSelected(HdbTreeNode.SELY1);
                break;
            case 2:
                node.setSelected(HdbTreeNode.SELY2);
                break;
            case 3:
                node.setSelected(HdbTreeNode.SELX);
                break;
            case 4:
                node.setSelected(HdbTreeNode.SELNONE);
                break;
            case 5: // Options
                node.showOptions(this);
                break;
        }

        // Repainting lets the renderer show the node's changed selection state.
        mainTree.repaint();

    }

    /**
     * Uses theGraph, treeMouseListener and treeSelectionListener, so it must run after they are
     * created in initComponents.
     */
    private void createMainTree() {

        renderer = new HdbTreeNodeRenderer();
        rootNode = new HdbTreeNode(theDB.getName(),0,theGraph);
        mainTreeModel = new DefaultTreeModel(rootNode);
        mainTree = new JTree(mainTreeModel);
        mainTree.setEditable(false);
        mainTree.setCellRenderer(renderer);
        mainTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        mainTree.setShowsRootHandles(true);

        mainTree.setBorder(BorderFactory.createLoweredBevelBorder());
        treeView = new JScrollPane(mainTree);
        mainTree.addMouseListener(treeMouseListener);
        mainTree.addTreeSelectionListener(treeSelectionListener);
    }

    public void centerWindow() {
        Toolkit toolkit =  Toolkit.getDefaultToolkit ();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension frameSize = new Dimension(750,500);
        // For example, a 1920x1080 screen gives x=(1920-750)/2=585 and y=(1080-500)/2=290; on a
        // screen smaller than the frame, these become negative.
        int x = (screenSize.width - frameSize.width) / 2;
        int y = (screenSize.height - frameSize.height) / 2;
        setBounds(x,y,frameSize.width,frameSize.height);
    }

    public void exitForm() {
        // When started through main, the whole JVM exits. Otherwise only this frame is hidden and
        // disposed, so a hosting application keeps running.
        if (runningFromShell) {
            System.exit(0);
        } else {
            setVisible(false);
            dispose();
        }
    }

    public void showError(String error) {
        JOptionPane.showMessageDialog(this,error,"Mambo error",JOptionPane.ERROR_MESSAGE);
    }

    public static void main(String args[]) {
        // Set before construction because initComponents may call exitForm on a failed connection.
        runningFromShell = true;
        new MainPanel();
    }

}
