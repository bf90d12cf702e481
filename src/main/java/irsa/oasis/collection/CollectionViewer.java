/*
 * Builds a window with a directory tree on the left and a file table on the right, plus Display
 * and Cancel buttons. Selecting a node in the tree passes it through TreeListener to the shared
 * DirectoryModel, which relists the table. Display takes the selected row's name and the model's
 * current directory and keeps the name, directory and absolute path in fields that the getters
 * return. It then reports that path to registered property-change listeners. Cancel hides and
 * disposes the window.
 */
package irsa.oasis.collection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreePath;

public class CollectionViewer extends JFrame {

    private Color defaultColor = new Color(192, 192, 192);
    private Insets fiveInset = new Insets(5, 5, 5, 5);
    private EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
    private BevelBorder raisedBorder = new BevelBorder(BevelBorder.RAISED);
    private DirectoryModel model;
    private JFrame frame = this;
    private JTable table;
    private String dirName = null;
    private String pathName = null;
    private String fileName = null;

    /**
     * Holds the listeners added through addPropertyChangeListener; fireEvent notifies them when
     * Display succeeds.
     */
    PropertyChangeSupport changes = new PropertyChangeSupport(this);

    public static void main(String[] args) {
	if (args.length < 1) {
	    System.out.println("No start directory given\n");
	    System.exit(0);
	}
	new CollectionViewer(args[0]);

    }

    public CollectionViewer(String startDir) {
	frame.setTitle("Data Collection");
	frame.setBackground(Color.white);
	final JPanel dialogPanel = new JPanel();
	dialogPanel.setLayout(new BorderLayout());
	dialogPanel.setBackground(Color.white);

	FileSystemModel fileSystemModel = new FileSystemModel(startDir);

	// The tree model's root is the parent of the start directory, so the table is first listed
	// from that parent. The next line at once switches it to the start directory itself.
	model = new DirectoryModel((File)fileSystemModel.getRoot());
	table = new JTable(model);
	model.setDirectory(new File(startDir));

	table.setShowHorizontalLines(false);
	table.setShowVerticalLines(false);
	table.setIntercellSpacing(new Dimension(0, 1));
	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	// Column 0 is found by its header text, "Type". It is fixed at 32 pixels and drawn by
	// DirectoryRenderer so it shows only the type icon.
	TableColumn column = table.getColumn(model.getColumnName(0));
	column.setCellRenderer(new DirectoryRenderer());
	column.setMaxWidth(32);
	column.setMinWidth(32);

	FileSystemTreePanel fileSystemTreePanel = 
	    new FileSystemTreePanel(fileSystemModel);
	// The listener holds the same model the table uses, so a tree selection reloads the table in
	// place.
	fileSystemTreePanel.getTree().addTreeSelectionListener(
                                   new TreeListener(model));
	JScrollPane t = new JScrollPane(fileSystemTreePanel);
	JScrollPane s = new JScrollPane(table);
	t.setMinimumSize(new Dimension(200, 0));
	s.setMinimumSize(new Dimension(200, 0));
	s.setBackground(Color.white);

	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, 
					      t, s);
	splitPane.setBackground(Color.white);
	splitPane.setContinuousLayout(true);

	frame.getContentPane().setBackground(Color.white);
	frame.getContentPane().add(splitPane);

	JButton displayButton = new JButton("Display");
	displayButton.setToolTipText("Display the data in the selected file");
	displayButton.setBorder(raisedBorder);
	displayButton.setMargin(fiveInset);
	displayButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    // With single selection, this is the one chosen row, or -1 when nothing is selected or
		    // the table is empty.
		    int row = table.getSelectedRow();
		    if(row < 0) {
			errorBeep("You must select a file first.");
		    } else {
			// Column 1 of DirectoryModel holds the bare file name; it is joined to the model's
			// directory to form the absolute path.
			fileName = (String)table.getValueAt(row, 1);
			dirName = (model.getDirectory()).getPath();
			pathName = new File(dirName, fileName).getAbsolutePath();
			fireEvent(pathName);
		    }
		}
	    }
					     );
	JButton cancelButton = new JButton("Cancel");
	cancelButton.setToolTipText("Close this window");
	cancelButton.setBorder(raisedBorder);
	cancelButton.setMargin(fiveInset);
	cancelButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    frame.setVisible(false);
		    frame.dispose();
		    frame = null;
		}
	    }
				     );

	Box box = Box.createHorizontalBox();
	box.setBackground(Color.white);
	box.setBorder(emptyBorder);
	box.add(displayButton);
	box.add(Box.createHorizontalGlue());
	box.add(cancelButton);

	// Adding splitPane here takes it out of the content pane, where it was added above, because a
	// Swing component has only one parent.
	dialogPanel.add(splitPane, BorderLayout.NORTH);
	dialogPanel.add(box, BorderLayout.SOUTH);

	frame.getContentPane().add(dialogPanel);
	frame.setSize(400, 400);
	frame.pack();
	frame.show();

    }


    public synchronized  void addPropertyChangeListener
	(PropertyChangeListener listener) {
	changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener
	(PropertyChangeListener listener) {
	changes.removePropertyChangeListener(listener);
    }

    private void fireEvent(String name) {
	// Because the old value is null, the change is never treated as equal. Listeners are told even
	// when the same file is displayed twice in a row.
	changes.firePropertyChange("CollectionViewer", null, name);
    }

    public String getFileName() {
	return fileName;
    }

    public String getDirctory() {
	return dirName;
    }

    public String getPath() {
	return pathName;
    }

    private void errorBeep(String string) {
	Toolkit.getDefaultToolkit().beep();
	JOptionPane.showMessageDialog(null, string,"Click OK",
				      JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Maps a tree selection onto the table. A directory node is listed, and any other node clears
     * the table through setDirectory(null).
     */
    protected static class TreeListener implements TreeSelectionListener {
	DirectoryModel model;
	public TreeListener(DirectoryModel tableModel) {
	    this.model = tableModel;
	}
	public void valueChanged(TreeSelectionEvent ev) {
	    TreePath path = ev.getPath();
	    // Tree nodes are the File objects produced by FileSystemModel.
	    File file = (File)path.getLastPathComponent();
	    if(file.isDirectory()) 
		model.setDirectory(file);
	    else
		model.setDirectory(null);
	}
    }
}
