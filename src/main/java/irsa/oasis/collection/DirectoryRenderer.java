/*
 * Draws an Icon cell value as an icon with no text, after the superclass has set the selection and
 * focus colours.
 */
package irsa.oasis.collection;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DirectoryRenderer extends DefaultTableCellRenderer {
    public Component getTableCellRendererComponent(JTable table, Object value,
						   boolean isSelected, boolean hasFocus, int row, int column) {
 	if(value != null && value instanceof Icon) {
 	    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    setIcon((Icon)value);
	    setText("");
	    return this;
	} else {
	    // The renderer component is reused for every cell, so a non-icon cell must clear any icon
	    // left from the previous cell.
	    setIcon(null);
	    return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
    }
}
