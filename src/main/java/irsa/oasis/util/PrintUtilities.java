/*
 * Prints a single component on one page after the print dialog. It shrinks the component to fit
 * the page's printable area but never enlarges it. A print failure is reported in a message dialog
 * over the component.
 */
package irsa.oasis.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Prints a component, scaled to fit the page, after the print dialog.
 */
public class PrintUtilities implements Printable {

    private Component component;

    public PrintUtilities(Component component) {
        this.component = component;
    }

    public static void printComponent(Component c) {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(new PrintUtilities(c));
        // Cancelling the dialog ends the job without printing.
        if (!job.printDialog()) return;
        try {
            job.print();
        } catch (PrinterException e) {
            JOptionPane.showMessageDialog(c, "Printing failed: " + e.getMessage());
        }
    }

    public int print(Graphics g, PageFormat pf, int page) {
        // Page indices start at 0, so only the first page exists.
        if (page > 0) return NO_SUCH_PAGE;
        Graphics2D g2 = (Graphics2D) g;
        g2.translate(pf.getImageableX(), pf.getImageableY());
        // Width and height are at least 1, so a component not yet laid out does not divide by
        // zero.
        double w = Math.max(1, component.getWidth()), h = Math.max(1, component.getHeight());
        // A 1000 x 500 component on a 468 x 648 printable area gives min(0.468, 1.296) = 0.468; a
        // smaller component stays at 1.0.
        double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h));
        g2.scale(scale, scale);
        if (component instanceof JComponent) {
            ((JComponent) component).setDoubleBuffered(false);
            component.printAll(g2);
            ((JComponent) component).setDoubleBuffered(true);
        } else {
            component.printAll(g2);
        }
        return PAGE_EXISTS;
    }
}
