/*
 * Keeps the images shown so far as a Vector of ImHistParam and lists them in a single-selection
 * window. addImage appends entries and setNewName renames them, and both redraw the list through
 * refresh, which hands a snapshot to the event thread. Pressing Display fires an "ImageHistory"
 * property change carrying the selected index as a string, for a listener to redisplay that entry;
 * Close only hides the window.
 */
package irsa.oasis.display;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

/**
 * "Show image history": the images shown so far, each with its part and plane. Display
 * fires "ImageHistory" with the chosen index.
 */
public class ImageHistory extends JFrame {

    /**
     * The order of entries is both the order shown and the index fired on Display. getParamList
     * returns this very Vector, so callers see later additions.
     */
    private Vector paramList = new Vector();
    private JList list = new JList();

    public ImageHistory() {
	super("Image History");
	list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// each line is built from its entry when it is drawn: part and plane are set once the image is read
	list.setCellRenderer(new DefaultListCellRenderer() {
	    public Component getListCellRendererComponent(JList l, Object value, int index,
							  boolean selected, boolean focus) {
		return super.getListCellRendererComponent(l, label(index, (ImHistParam) value), index,
							  selected, focus);
	    }
	});
	JButton display = new JButton("Display");
	display.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		int index = list.getSelectedIndex();
		// Nothing is fired without a selection. The old value is null, so the event is delivered
		// even when the same index is chosen twice.
		if (index >= 0)
		    ImageHistory.this.firePropertyChange("ImageHistory", null, String.valueOf(index));
	    }
	});
	JButton close = new JButton("Close");
	close.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setVisible(false);
	    }
	});
	JPanel buttons = new JPanel();
	buttons.add(display);
	buttons.add(close);
	getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
	getContentPane().add(buttons, BorderLayout.SOUTH);
	setSize(500, 250);
    }

    /** Adds an entry at the end, unless this very entry is held already. */
    public synchronized void addImage(ImHistParam param) {
	// contains uses equals, so an entry equal to one already held is skipped too; null is ignored.
	if (param == null || paramList.contains(param)) return;
	paramList.addElement(param);
	refresh();
    }

    public Vector getParamList() {
	return paramList;
    }

    /** Renames the entries of a file that was renamed. */
    public synchronized void setNewName(String oldName, String newName) {
	for (int i = 0; i < paramList.size(); i++) {
	    ImHistParam p = (ImHistParam) paramList.elementAt(i);
	    // Only entries whose filename equals oldName change; with a null oldName nothing changes,
	    // but the list is still redrawn.
	    if (oldName != null && oldName.equals(p.getFilename())) p.setFilename(newName);
	}
	refresh();
    }

    /** Sets the lines anew from the entries, on the event thread. */
    public void refresh() {
	// The copy is taken on the calling thread, so entries added after this call do not alter the
	// data the event thread installs.
	final Vector data = new Vector(paramList);
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {
		list.setListData(data);
	    }
	});
    }

    /**
     * Builds a line such as "3. img.fits  (<type>, part 1, plane 2)" from the 1-based position,
     * the file name without its directories, and the entry's type, part and plane.
     */
    private static String label(int i, ImHistParam p) {
	String plane = "1";
	try {
	    int[] pl = p.getPlaneIndex();
	    // A plane index of 0 or less, an empty array, or a null array (through the caught
	    // exception) all print plane 1.
	    if (pl.length > 0 && pl[0] > 0) plane = String.valueOf(pl[0]);
	} catch (NullPointerException e) {
	    // no plane was chosen for this image
	}
	String name = (p.getFilename() == null) ? "" : new File(p.getFilename()).getName();
	return (i + 1) + ". " + name + "  (" + p.getImageType() + ", part "
	    + p.getPartIndex() + ", plane "
	    + plane + ")";
    }
}
