/*
 * Shows a FileSystemModel in a JTree that fills the panel, labelling each File node by its last
 * name component instead of its full path.
 */
package irsa.oasis.collection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

//  <code>FileSystemTreePanel</code> shows the directory tree of a FileSystemModel;
//  its nodes are Files, shown by name.
public class FileSystemTreePanel extends JPanel {

    private JTree tree;

    public FileSystemTreePanel(FileSystemModel model) {
	setLayout(new BorderLayout());
	tree = new JTree(model);
	tree.setCellRenderer(new DefaultTreeCellRenderer() {
	    public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
		    boolean expanded, boolean leaf, int row, boolean focus) {
		// Nodes that are not Files show their toString. A File whose getName is empty, such as a
		// filesystem root, shows its full path instead of a blank label.
		String name = (value instanceof File) ? ((File) value).getName() : String.valueOf(value);
		if (name.length() == 0) name = String.valueOf(value);
		return super.getTreeCellRendererComponent(t, name, sel, expanded, leaf, row, focus);
	    }
	});
	add(tree, BorderLayout.CENTER);
    }

    public JTree getTree() {
	return tree;
    }
}
