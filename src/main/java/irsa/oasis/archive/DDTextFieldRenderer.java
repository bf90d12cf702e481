package irsa.oasis.archive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a DDTextField as a bold text field with its description as the tooltip. Non-null values
 * must be DDTextField or the cast fails.
 */
public class DDTextFieldRenderer extends JTextField implements TableCellRenderer {

     //******************************************************************
     // Implementing javax.swing.table.TableCellRenderer                *
     //******************************************************************
     /** Creates the renderer component, in this case a JTextField which
      *  is a modified DDTextField object.
      *  @return If the Object value passed to the method is null
      *  then the method returns the current renderer.  If the object
      *  is valid and of class DDTextField, it modifies the current
      *  renderer to an edited JTextField, then returns it.
      */
     public Component getTableCellRendererComponent(JTable table, 
						    Object value, 
						    boolean isSelected, 
						    boolean hasFocus, 
						    int row, 
						    int column) {
	  // For a null cell the component keeps whatever text the last rendered cell gave it.
	  if (value == null) return this;

	  setForeground(Color.black);
	  setBackground(Color.white);
	  setFont(new Font("Dialog", Font.BOLD, 12));
	  
	  setText( ((DDTextField)value).getDDTextField() );
	  setToolTipText( ((DDTextField)value).getDescription() );
	  
	  return this;
     } /* END getTableCellRendererComponent method */
     
} /* END DDTextFieldRenderer class */
