/*
 * Shows one table file as a read-only JTable and keeps its row selection in step with the image
 * through "Signal" property changes. table stays null until createTbl runs, so the selection
 * methods do nothing before then. Selections the user makes go out through firePropertyChange.
 * propertyChange applies incoming selections on the event thread with selecting set, so they are
 * not sent back out.
 */
package irsa.oasis.display;

import irsa.util.RdTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The table window of a table layer. Rows selected here fire "Signal" with
 * SignalParam("Selected", fname, rows); a "Signal" for this table selects its rows.
 */
public class ScrollTbl extends JPanel implements PropertyChangeListener {

    private RdTable rdTable;
    /**
     * Full path, matched exactly against SignalParam.getTblName; setFname changes which signals
     * this table answers.
     */
    private String fname = null;
    private JTable table = null;
    /**
     * 0 until createTbl has built the table, then 1.
     */
    private int createStatus = 0;
    // set while rows are selected on request, so that no "Signal" echoes back
    private boolean selecting = false;

    public ScrollTbl(RdTable rdTable) {
	super(new BorderLayout());
	this.rdTable = rdTable;
	fname = rdTable.getFilename();
    }

    /** Reads the rows of the table into a JTable. */
    public void createTbl() {
	ListTableModel model = new ListTableModel(rdTable.getColnames());
	// If open fails, the table is still built, with its column names and no rows.
	if (rdTable.open() == 0) {
	    for (int i = 0; i < rdTable.getNrows(); i++) {
		Object[] row = rdTable.getRow(i);
		if (row != null) model.addElement(row);
	    }
	    rdTable.close();
	}
	table = new JTable(model) {
	    public boolean isCellEditable(int row, int column) {
		return false;
	    }
	};
	table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
	    public void valueChanged(ListSelectionEvent e) {
		// Adjusting events arrive while a drag is in progress, so one signal goes out when the
		// drag ends; an empty selection sends nothing.
		if (selecting || e.getValueIsAdjusting()) return;
		int[] rows = table.getSelectedRows();
		if (rows.length > 0)
		    firePropertyChange("Signal", null, new SignalParam("Selected", fname, rows));
	    }
	});
	// removeAll lets a second createTbl replace the earlier scroll pane instead of adding a second
	// one.
	removeAll();
	add(new JScrollPane(table), BorderLayout.CENTER);
	createStatus = 1;
    }

    public int getCreateStatus() {
	return createStatus;
    }

    public void setFname(String fname) {
	this.fname = fname;
    }

    /** Shows the table in its frame, sized to the table and titled with the file name. */
    public void showTbl() {
	Window w = SwingUtilities.getWindowAncestor(this);
	JFrame frame = (w instanceof JFrame) ? (JFrame) w : null;
	// Outside a JFrame the panel becomes the content pane of a new frame; after close,
	// getWindowAncestor finds that hidden frame again and reuses it.
	if (frame == null) {
	    frame = new JFrame();
	    frame.setContentPane(this);
	}
	if (fname != null) frame.setTitle(new File(fname).getName());
	frame.pack();
	Dimension d = frame.getSize();
	// The packed size is clamped to 300-800 wide and 150-400 high, so a packed 1200 x 90 frame
	// becomes 800 x 150.
	frame.setSize(Math.min(Math.max(d.width, 300), 800), Math.min(Math.max(d.height, 150), 400));
	frame.setVisible(true);
	frame.toFront();
    }

    public void clearSelected() {
	if (table == null) return;
	selecting = true;
	table.clearSelection();
	selecting = false;
    }

    /** Hides the table's frame. */
    public void close() {
	Window w = SwingUtilities.getWindowAncestor(this);
	if (w != null) w.setVisible(false);
    }

    public void propertyChange(PropertyChangeEvent evt) {
	// Only "Selected" signals for this exact path are applied; a signal that arrives before
	// createTbl is ignored.
	if (!"Signal".equals(evt.getPropertyName()) || table == null) return;
	final SignalParam param = (SignalParam) evt.getNewValue();
	if (param == null || !"Selected".equals(param.getSignalName())
	    || fname == null || !fname.equals(param.getTblName())) return;
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		selecting = true;
		table.clearSelection();
		int[] rows = param.getSelectedIndex();
		for (int i = 0; rows != null && i < rows.length; i++) {
		    // Indices outside the current row count are skipped, because addRowSelectionInterval
		    // would throw on them.
		    if (rows[i] >= 0 && rows[i] < table.getRowCount())
			table.addRowSelectionInterval(rows[i], rows[i]);
		}
		// Only the first requested row is scrolled into view, and only when it is in range.
		if (rows != null && rows.length > 0 && rows[0] >= 0 && rows[0] < table.getRowCount())
		    table.scrollRectToVisible(table.getCellRect(rows[0], 0, true));
		selecting = false;
	    }
	});
    }
}
