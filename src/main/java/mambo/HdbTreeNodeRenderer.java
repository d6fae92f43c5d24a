/*
 * Tree cell renderer that keeps the default label and, for leaves, swaps the icon for one showing
 * the HdbTreeNode selection state: X, Y1 or Y2 axis, or unselected with or without loaded data.
 * The five icons are loaded once from classpath resources when the renderer is built.
 */
package mambo;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class HdbTreeNodeRenderer extends DefaultTreeCellRenderer {

  ImageIcon emptyIcon;
  ImageIcon noneIcon;
  ImageIcon xIcon;
  ImageIcon y1Icon;
  ImageIcon y2Icon;

  public HdbTreeNodeRenderer() {
    emptyIcon = new ImageIcon(getClass().getResource("/mambo/empty.gif"));
    noneIcon  = new ImageIcon(getClass().getResource("/mambo/select_none.gif"));
    xIcon  = new ImageIcon(getClass().getResource("/mambo/select_x.gif"));
    y1Icon = new ImageIcon(getClass().getResource("/mambo/select_y1.gif"));
    y2Icon = new ImageIcon(getClass().getResource("/mambo/select_y2.gif"));
  }

  public Component getTreeCellRendererComponent(JTree tw,
                Object value, boolean sel, boolean expanded, boolean leaf,
                int row, boolean hasFocus) {

    super.getTreeCellRendererComponent(tw, value, sel,
       expanded, leaf, row, hasFocus);
    if(leaf) {
      // The cast expects every leaf the tree passes to be an HdbTreeNode; non-leaf rows keep the
      // superclass's default icon.
      HdbTreeNode node = (HdbTreeNode)value;
      switch(node.getSelected()) {
      case HdbTreeNode.SELNONE:
        if(node.hasData())
          setIcon(noneIcon);
        else
          setIcon(emptyIcon);
        break;
      case HdbTreeNode.SELY1:
        setIcon(y1Icon);
        break;
      case HdbTreeNode.SELY2:
        setIcon(y2Icon);
        break;
      case HdbTreeNode.SELX:
        setIcon(xIcon);
        break;
      }
    }
    return this;

  }


}
