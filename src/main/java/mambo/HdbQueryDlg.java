/*
 * Modal dialog for picking a start and stop date, either typed as yyyy-MM-dd HH:mm:ss text or
 * filled from a preset range in the combo box. Picking a preset runs updateDate, which sets the
 * stop field to now and the start field to now minus the matching dateOffset entry. The caller
 * runs showDlg, which blocks in show() until Go, Cancel or a window close sets ret_value and
 * disposes the dialog. Only after Go are both fields parsed into a QueryInfo; a parse failure
 * shows an error and yields null.
 */
package mambo;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 *
 * <p>Dialog to choose the date range of a historical data base query
 */

public class HdbQueryDlg extends JDialog {

  // Predefined dates
  static final long HOUR = (1000*60*60);
  static final long DAY  = (HOUR*24);
  /**
   * Kept in step with the combo items added in the constructor, so index 2 ("Last day") subtracts
   * 86,400,000 ms; a new item needs a matching offset here.
   */
  static final long[] dateOffset = {4*HOUR, 8*HOUR, DAY, 3*DAY, 7*DAY, 30*DAY};

  private JTextField  d1Text;
  private JTextField  d2Text;
  private JComboBox   dateCombo;
  private JButton     goBtn;
  private JButton     cancelBtn;

  /**
   * Set true only by the Go button; showDlg reads it after the modal show() returns to decide
   * whether to build a QueryInfo.
   */
  boolean ret_value = false;
  
  /**
   *
   * Construct the HdbQueryDlg
   */
  public HdbQueryDlg(String title,Frame parent) {

    super(parent,title, true);

    getContentPane().setLayout(null);    
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        ret_value = false;
        hide();
        dispose();
      }
    });

    // Start date
    d1Text = new JTextField();
    d1Text.setEditable(true);
    d1Text.setBorder(BorderFactory.createTitledBorder("Start date"));
    d1Text.setBackground(this.getBackground());
    getContentPane().add(d1Text);

    // Stop date
    d2Text = new JTextField();
    d2Text.setEditable(true);
    d2Text.setBorder(BorderFactory.createTitledBorder("Stop date"));
    d2Text.setBackground(this.getBackground());
    getContentPane().add(d2Text);

    
    // Date combo box
    dateCombo = new JComboBox();
    dateCombo.removeAllItems();
    dateCombo.addItem("Last 4 hours");
    dateCombo.addItem("Last 8 hours");
    dateCombo.addItem("Last day");
    dateCombo.addItem("Last 3 days");
    dateCombo.addItem("Last week");
    dateCombo.addItem("Last month");
    getContentPane().add(dateCombo);
    dateCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateDate();
      }
    });
    // Selecting index 0 after the listener is attached fires updateDate, so the fields open filled
    // with the last 4 hours.
    dateCombo.setSelectedIndex(0);
    
    // Buttons
    goBtn = new JButton();
    goBtn.setText("Go");
    getContentPane().add(goBtn);
    cancelBtn = new JButton();
    cancelBtn.setText("Cancel");
    getContentPane().add(cancelBtn);
    
    d1Text.setBounds(5,10,390,40);
    d2Text.setBounds(5,50,390,40);
    dateCombo.setBounds(5, 95, 390, 25);
    goBtn.setBounds(5, 245, 150, 30);
    cancelBtn.setBounds(315, 245, 80, 30);

    cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ret_value = false;
        hide();
        dispose();
      }
    });
    
    goBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ret_value = true;
        hide();
        dispose();
      }
    });
    
    Rectangle rectParent = parent.getBounds();
    // Centres the 410 by 310 dialog over the parent; for a parent at x=0 with width 1010, the
    // dialog's x is (1010-410)/2 = 300.
    setBounds(rectParent.x + ((rectParent.width - 410) / 2), rectParent.y + ((rectParent.height - 310) / 2), 410, 310);
    
  }

  public QueryInfo showDlg() {
  
    show();
    if(ret_value) {    
      // Extract start date
      long t1,t2;
      String d1 = d1Text.getText();
      try {      
        // Text the user edited is parsed as typed; text not matching the pattern raises
        // ParseException and the whole query is dropped.
        t1 = DateUtil.dateToTime(d1); 
      } catch(ParseException ex) {
        showError("Failed to parse start date\n" + ex.getMessage());
        return null;
      }      
      String d2 = d2Text.getText();
      try {      
        t2 = DateUtil.dateToTime(d2);
      } catch(ParseException ex) {
        showError("Failed to parse stop date\n" + ex.getMessage());
        return null;
      }
      return new QueryInfo(t1,t2);
    } else {
      return null;
    }
    
  }
  
  private void updateDate() {

    long today = System.currentTimeMillis(); 
    d2Text.setText(DateUtil.timeToDate(today));
    // The index comes from the combo; "Last 8 hours" is index 1, so start is now minus 28,800,000
    // ms.
    long start = today - dateOffset[dateCombo.getSelectedIndex()];
    d1Text.setText(DateUtil.timeToDate(start));
    
  }
    
  public void showError(String err) {
    JOptionPane.showMessageDialog(this, err, "Mambo error",
                                  JOptionPane.ERROR_MESSAGE);
  }

  
}
