// Stand-in for the ATK curve settings dialog: a colour chooser whose choice the chart shows at once.
package fr.esrf.tangoatk.widget.util.chart;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class JLDataViewOption extends JDialog {

    public JLDataViewOption(JFrame parent, JLChart chart, JLDataView view) {
        super(parent, view.getName() + " settings");
        JColorChooser colorChooser = new JColorChooser(view.getColor());
        colorChooser.getSelectionModel().addChangeListener(e -> {
            view.setColor(colorChooser.getColor());
            chart.refresh();
        });
        getContentPane().add(colorChooser);
        pack();
        setLocationRelativeTo(parent);
    }

}
