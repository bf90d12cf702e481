/*
 * Builds a window with one read-only table per TblInfoParam, holding the rows picked on the image.
 * Each TblInfoParam's layer index finds its RdTable in LayerList. Each panel's Save button fires
 * "SaveCoord" from this frame, so listeners must be registered on the TableInfo itself.
 */
package irsa.oasis.display;

import irsa.util.RdTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * "Show Table Information": the rows selected on the image, one table per layer, each with a
 * Save button that fires "SaveCoord" to put their positions in the saved coordinates.
 */
public class TableInfo extends JFrame {

    private LayerList layerList;
    private JPanel content = new JPanel();

    public TableInfo(LayerList layerList) {
	super("Table Information");
	this.layerList = layerList;
	content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
	getContentPane().add(new JScrollPane(content), BorderLayout.CENTER);
	setSize(600, 300);
    }

    /** Shows the selected rows of each TblInfoParam. */
    public void updateTable(Vector tblInfos) {
	// Every call rebuilds the window from scratch, so passing an empty Vector leaves it blank,
	// like clear.
	content.removeAll();
	for (int i = 0; i < tblInfos.size(); i++) {
	    final TblInfoParam info = (TblInfoParam) tblInfos.elementAt(i);
	    RdTable rdTable = layerList.getElementAt(info.getLayerIndex()).getRdTable();
	    int[] rows = info.getRows();
	    // A layer without an RdTable, or an entry without rows, gets no panel.
	    if (rdTable == null || rows == null) continue;
	    String[] names = rdTable.getColnames();
	    Object[][] data = new Object[rows.length][];
	    rdTable.open();
	    for (int r = 0; r < rows.length; r++) {
		Object[] row = rdTable.getRow(rows[r]);
		// A row that cannot be read becomes an all-null row of the column count, so the table rows
		// still line up with the requested indices.
		data[r] = (row != null) ? row : new Object[names.length];
	    }
	    rdTable.close();
	    JTable table = new JTable(data, names);
	    // Disabling the table leaves it display-only, with no editing or selection.
	    table.setEnabled(false);
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    JButton save = new JButton("Save");
	    save.setToolTipText("Add these positions to the saved coordinates");
	    save.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // info is captured per panel, so each button sends its own table path and row indices.
		    firePropertyChange("SaveCoord", null,
			new SignalParam("SaveCoord", info.getTblName(), info.getRows()));
		}
	    });
	    JPanel panel = new JPanel(new BorderLayout());
	    panel.setBorder(BorderFactory.createTitledBorder(new File(info.getTblName()).getName()));
	    JScrollPane sp = new JScrollPane(table);
	    // Height is 30 plus 18 per row, capped at 200: 3 rows give 84, while 10 rows would give
	    // 210 and are capped.
	    sp.setPreferredSize(new java.awt.Dimension(560, Math.min(200, 30 + 18 * rows.length)));
	    panel.add(sp, BorderLayout.CENTER);
	    Box buttons = Box.createHorizontalBox();
	    buttons.add(save);
	    panel.add(buttons, BorderLayout.SOUTH);
	    content.add(panel);
	}
	// Swing needs revalidate and repaint after removeAll and add, or the old panels stay on
	// screen.
	content.revalidate();
	content.repaint();
    }

    public void clear() {
	content.removeAll();
	content.revalidate();
	content.repaint();
    }
}
