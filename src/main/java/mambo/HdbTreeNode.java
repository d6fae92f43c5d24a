/*
 * Lazily built JTree node for a fixed five-level hierarchy whose level-4 leaves are historical
 * database attributes. getChildCount runs defineChildNodes on its first call, which adds
 * hard-coded children one level deeper that share the same chart. Each leaf owns a data view
 * coloured from a rotating palette; retrieveData fills it from the database between the query
 * dates, and setSelected moves it between the chart's X, Y1 and Y2 axes. getAction tells a menu
 * which ItemAction entries apply.
 */
package mambo;

import fr.esrf.Tango.DevVarDoubleStringArray;
import fr.esrf.tangoatk.widget.util.chart.JLChart;
import fr.esrf.tangoatk.widget.util.chart.JLDataView;
import fr.esrf.tangoatk.widget.util.chart.JLDataViewOption;
import fr.soleil.TangoHdb.HdbApi.HdbDataBase;

import java.awt.Color;
import java.sql.SQLException;
import java.text.ParseException;

import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 *
 * <p>Manage and display the tree of the historical data base
 */

public class HdbTreeNode extends DefaultMutableTreeNode {

  // Menu action
  public static int nbAction = 6;
  /**
   * Indexed by the same positions as the boolean array from getAction; nbAction must equal the
   * entry count (6).
   */
  public static String[] ItemAction = {
                                        "Request data",
                                        "Plot on Y1",
                                        "Plot on Y2",
                                        "Set on X axis",
                                        "Unselect",
                                        "Settings"
                                      };
                                      
  // Selection status
  public static final int SELNONE = 0;
  public static final int SELY1   = 1;
  public static final int SELY2   = 2;
  public static final int SELX    = 3;   

  // Default color
  public static final Color[] 
      defaultColor = {Color.red,Color.blue,Color.cyan,Color.green,Color.magenta,Color.orange,Color.pink,Color.yellow};
  /**
   * Shared by all nodes, so the ninth leaf created wraps back to red (8 % 8 = 0).
   */
  static int colorIndex = 0;
  
  private boolean areChildrenDefined = false;
  private int numChildren;

  private String value = "";          // Node value
  private int level = 0;              // Node level
  private int selected = SELNONE;     // Selection status
  private JLChart theGraph = null;    // Parent's view
  private JLDataView theView = null;  // Data view

  public HdbTreeNode(String value, int level, JLChart theGraph) {
    this.value = value;
    this.level = level;
    this.theGraph = theGraph;
    // Only level-4 nodes get a data view; theView stays null elsewhere, which is why hasData and
    // getDataLength check isLeaf first.
    if(isLeaf()) {
      theView = new JLDataView();
      theView.setColor(defaultColor[colorIndex%defaultColor.length]);
      colorIndex++;
    }
  }  

  public boolean isLeaf() {
    return (level == 4);
  }

  public int getChildCount() {
    if(!areChildrenDefined) defineChildNodes();
    return super.getChildCount();
  }

  private void defineChildNodes() {

      // You must set areChildrenDefined to true before creating any new 
      // tree nodes, otherwise, endless recursion can occur, as 
      // getChildCount() calls defineChildNodes() if areChildrenDefined 
      // is false.
      areChildrenDefined = true;

      String[] dataList = null;

      // Each level gets a fixed list of child values; level 4 matches no case, leaving dataList
      // null and the node childless.
      switch(level) {
      case 0 :
          dataList = new String[2];
          dataList[0] = "jlp"; 
          dataList[1] = "sr";
          break;
      case 1 :
          dataList = new String[2];
          dataList[0] = "test";
          dataList[1] = "d-irm";
          break;
      case 2 :
          dataList = new String[4];
          dataList[0] = "1";
          dataList[1] = "2";
          dataList[2] = "3";
          dataList[3] = "id22";
          break;
      case 3:
          dataList = new String[14];    
          dataList[0] = "att_un";
          dataList[1] = "att_deux";
          dataList[2] = "att_trois";
          dataList[3] = "att_quatre";
          dataList[4] = "T1";
          dataList[5] = "T2";
          dataList[6] = "T3";
          dataList[7] = "T4";
          dataList[8] = "T5";
          dataList[9] = "T6";
          dataList[10] = "T7";
          dataList[11] = "T8";
          dataList[12] = "T9";
          dataList[13] = "Position";
          break;
      }

      if(dataList!=null) {

        numChildren = dataList.length;    
        for (int i = 0; i < numChildren; i++) {      
            add(new HdbTreeNode(dataList[i],level + 1,theGraph));
        }
      } else {
        numChildren = 0;
      }
  }

  public String toString() { return value; }

  public TreePath getCompletePath() {

    HdbTreeNode c = this;
    // Holds level+1 entries, root first; walking up the parents fills it back to front, so a
    // level-4 leaf yields [root, level1, level2, level3, leaf].
    HdbTreeNode []nodes = new HdbTreeNode[c.level+1];
    for(int i=nodes.length-1;i>=0;i--) {
      nodes[i] = c;
      c = (HdbTreeNode)c.getParent();
    }
    return new TreePath(nodes);
    
  }

  public String getAttributeName() {
    String attName = "";
    HdbTreeNode c = this;
    // Unlike getCompletePath, the root is left out, so leaf att_un under jlp, test and 1 gives
    // "jlp/test/1/att_un".
    HdbTreeNode []nodes = new HdbTreeNode[c.level];
    for(int i=nodes.length;i>0;i--) {
      nodes[i-1] = c;
      c = (HdbTreeNode)c.getParent();
    }
    for(int i=0;i<nodes.length;i++) {
      attName = attName + nodes[i].toString();
      if(i<nodes.length-1) attName+="/";
    }
    return attName;
  }
  
  public boolean[] getAction() {
  
    // Non-leaves have no menu actions, and the caller gets null rather than an all-false array.
    if(!isLeaf()) return null;
    boolean[] act = new boolean[nbAction];
    for(int i=0;i<nbAction;i++) act[i] = false;
    
    act[0] = true;                                // Can always get an update
    // Plotting or setting as X needs data and is offered only when the node is not already on that
    // axis.
    act[1] = (selected!=SELY1) && hasData();      // Activate the select
    act[2] = (selected!=SELY2) && hasData();
    act[3] = (selected!=SELX)  && hasData();
    act[4] = (selected!=SELNONE);
    act[5] = hasData();
               
    return act;
    
  }
  
  public boolean hasData() {
    if(isLeaf()) return theView.getDataLength()>0;
    else return false;
  }
  
  public int getDataLength() {
    if(isLeaf()) return theView.getDataLength();
    else return 0;
  }

  public JLChart getGraph() {
    return theGraph;
  }
  
  public String retrieveData(QueryInfo query,HdbDataBase db) {

    String[] attList = null;
    // Detaching from any axis and clearing the view first means a failed query leaves the leaf
    // unselected and empty.
    setSelected(SELNONE);
    theView.reset();
    DevVarDoubleStringArray data = null;
    try {                  
        attList = new String[3];                         
        attList[0] = getAttributeName();
        attList[1] = query.getStartDate();
        attList[2] = query.getStopDate();
        data = db.getAttributeScalarDataBetweenDates(attList);
    } catch (SQLException e) {
      return "Cannot get data for " + getAttributeName() + "\n" + e.getMessage();
    }
    // dvalue and svalue are read as parallel arrays: value i is plotted at the time parsed from
    // date string i.
    int length = data.dvalue.length;
    System.out.println(getAttributeName() + " : " + length + " datas.");
    try {
      for(int i=0;i<length;i++)
        theView.add(DateUtil.dateToTime(data.svalue[i]), data.dvalue[i]);      
    } catch(ParseException e) {
      // One bad date discards the points already added, so the view is all or nothing; a null
      // return means success, otherwise the string is the error text.
      theView.reset();
      return "Error during date conversion\n" + e.getMessage();
    }
    return null;
  }

  public int getSelected() {
    return selected;
  }

  public void setSelected(int sel) {

    // Each branch first removes the view from the axis named by the current selection, then adds
    // it to the requested axis; SELNONE returns early after only removing it.
    switch(sel) {

    case SELNONE:     
      switch(selected) {
      case SELX:
        theGraph.getXAxis().removeDataView(theView);
        theView.setName(getAttributeName());
        theGraph.repaint();
        selected = sel;
        return;
      case SELY1:
        theGraph.getY1Axis().removeDataView(theView);
        theView.setName(getAttributeName());
        theGraph.repaint();
        selected = sel;
        return;
      case SELY2:
        theGraph.getY2Axis().removeDataView(theView);
        theView.setName(getAttributeName());
        theGraph.repaint();
        selected = sel;
        return;
      default:
        theView.setName(getAttributeName());
        theGraph.repaint();
        selected = sel;
        return;
      }      
      
    case SELX:
      switch(selected) {
      case SELY1:
        theGraph.getY1Axis().removeDataView(theView);
        break;
      case SELY2:
        theGraph.getY2Axis().removeDataView(theView);
        break;
      }
      theGraph.getXAxis().addDataView(theView);
      break;

    case SELY1:
      switch(selected) {
      case SELY2:
        theGraph.getY2Axis().removeDataView(theView);
        break;
      case SELX:
        theGraph.getXAxis().removeDataView(theView);
        break;
      }      
      theGraph.getY1Axis().addDataView(theView);
      break;

    case SELY2:
      switch(selected) {
      case SELY1:
        theGraph.getY1Axis().removeDataView(theView);
        break;
      case SELX:
        theGraph.getXAxis().removeDataView(theView);
        break;
      }
      theGraph.getY2Axis().addDataView(theView);
      break;
      
    }
    
    // Renaming to the attribute name and repainting run on every change, so the legend and plot
    // follow the new selection.
    theView.setName(getAttributeName());
    theGraph.repaint();
    selected = sel;
    
  }

  public void showOptions(JFrame parent) {
    // The options dialog opens only when the leaf holds data, matching act[5] in getAction.
    if( hasData() ) {
      JLDataViewOption jldvo = new JLDataViewOption(parent,theGraph,theView);
      jldvo.setVisible(true);
    }      
  }

}
