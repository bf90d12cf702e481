/*
 * Draws a DDName cell of the data dictionary table as a bold label on light grey, showing the name
 * padded by three spaces on each side and the description as its tooltip. The same label serves
 * every cell, and the selection and focus flags leave its look unchanged.
 */
package irsa.oasis.archive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DDNameRenderer 
extends JLabel
implements TableCellRenderer {

    public DDNameRenderer() { 

    }

    public Component getTableCellRendererComponent(JTable table,
						   Object   value, 
						   boolean  isSelected,
						   boolean  hasFocus, 
						   int      row,
						   int      column) {
	// If the value does not exist
	if (value == null) {
	    // The label comes back unchanged, keeping whatever the previously drawn cell set on it.
	    return this;
	}
  
	// Populate the cell
	setOpaque(true);
	setForeground(Color.black);
	setBackground(Color.lightGray);
	setFont(new Font("Dialog", Font.BOLD, 12));
	setText("   " + ((DDName)value).getValue() + "   ");
	setToolTipText(((DDName)value).getDescription());
	
	return this;
    }
}
