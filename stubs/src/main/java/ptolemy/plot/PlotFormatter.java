/*
 * Stand-in for the plotting library that ptolemy.plot.PlotApplet builds on, which no package
 * registry serves. Written from its caller, with only the members it uses.
 */
package ptolemy.plot;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** A modal dialog that edits the title, axis labels, ranges and log axes of a plot. */
public class PlotFormatter {

    private PlotBox plot;

    public PlotFormatter(PlotBox plot) {
        this.plot = plot;
    }

    /**
     * The dialog edits only the title, labels, ranges and log axes, while Ptolemy's PlotFormatter
     * also offers ticks, grid, stems, colors, marks and connected lines.
     */
    public void openModal() {
        final JDialog d = new JDialog((java.awt.Frame) null, "Set plot format", true);
        final JTextField title = new JTextField(plot._title, 20);
        final JTextField xlabel = new JTextField(plot._xlabel, 20);
        final JTextField ylabel = new JTextField(plot._ylabel, 20);
        final JTextField xrange = new JTextField(plot._xmin + ", " + plot._xmax, 20);
        final JTextField yrange = new JTextField(plot._ymin + ", " + plot._ymax, 20);
        final JCheckBox xlog = new JCheckBox("X log", plot._xlog);
        final JCheckBox ylog = new JCheckBox("Y log", plot._ylog);
        JPanel p = new JPanel(new GridLayout(6, 2, 4, 4));
        p.add(new JLabel("Title"));
        p.add(title);
        p.add(new JLabel("X label"));
        p.add(xlabel);
        p.add(new JLabel("Y label"));
        p.add(ylabel);
        p.add(new JLabel("X range (min, max)"));
        p.add(xrange);
        p.add(new JLabel("Y range (min, max)"));
        p.add(yrange);
        p.add(xlog);
        p.add(ylog);
        JButton apply = new JButton("Apply"), cancel = new JButton("Cancel");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    double[] xr = pair(xrange.getText()), yr = pair(yrange.getText());
                    plot.setTitle(title.getText());
                    plot.setXLabel(xlabel.getText());
                    plot.setYLabel(ylabel.getText());
                    plot.setXLog(xlog.isSelected());
                    plot.setYLog(ylog.isSelected());
                    plot.setXRange(xr[0], xr[1]);
                    plot.setYRange(yr[0], yr[1]);
                    d.dispose();
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(d, "A range is two numbers: min, max");
                }
            }
        });
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        JPanel buttons = new JPanel();
        buttons.add(apply);
        buttons.add(cancel);
        d.getContentPane().add(p, BorderLayout.CENTER);
        d.getContentPane().add(buttons, BorderLayout.SOUTH);
        d.pack();
        d.setVisible(true);
    }

    private static double[] pair(String s) {
        String[] t = s.split("[,\\s]+");
        if (t.length != 2) throw new NumberFormatException(s);
        return new double[] {Double.parseDouble(t[0]), Double.parseDouble(t[1])};
    }
}
