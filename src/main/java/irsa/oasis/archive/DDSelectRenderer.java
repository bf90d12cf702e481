/*
 * Draws a DDSelect cell as a checkbox showing its selection flag, with the DDSelect description as
 * the tooltip. A null cell returns the checkbox unchanged, still showing whatever was drawn last.
 */
package irsa.oasis.archive;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DDSelectRenderer extends JCheckBox implements TableCellRenderer {

    // Implementing javax.swing.table.TableCellRenderer
    public Component getTableCellRendererComponent(JTable table,
						   Object value,
						   boolean isSelected, 
						   boolean hasFocus,
						   int row, int column) {

	// no object to render
	if (value == null) return this;

	// display DDSelect object
        ((DDSelect) value).getDescription();
	setSelected( ((DDSelect) value).getSelected());
	setToolTipText( ((DDSelect) value).getDescription());
    
        return this;
    }
}
