package irsa.oasis.archive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Text editor for DDTextField cells. On stop it writes the edited text back into the cell's own
 * DDTextField object.
 */
public class DDTextFieldEditor extends JTextField implements TableCellEditor {

     //******************************************************************
     // Protected Access Class Data Members                             *
     //******************************************************************
     /** Contains listeners when table is in editable state. */
     protected transient Vector listeners = new Vector();
     
     /** Saves the orignal value of the String obj. passed. */
     protected transient String originalValue;

     /** Saves the DDTextField object when edit started */
     protected transient DDTextField originalTextField;
     
     //******************************************************************
     // Implementing javax.swing.table.TableCellEditor                  *
     //******************************************************************
     /** Sets up the editor's text field for the given cell value.
      *  @return Always returns this editor component.
      */
     public Component getTableCellEditorComponent(JTable table, Object value, 
					  boolean isSelected,
					  int row,
					  int column) {

	  // A null cell keeps the previous text and the previous originalTextField.
	  if (value == null) return this;

	  if (value instanceof DDTextField) {
	       originalTextField = (DDTextField)value;
	       originalValue = originalTextField.getDDTextField();
	       setForeground(Color.black);
	       setBackground(Color.white);
	       // Same colours as the renderer, but a plain font instead of bold, so editing is
	       // visible.
	       setFont(new Font("Dialog", Font.PLAIN, 12));
	       setText(originalValue);
	  } else {
	       setForeground(Color.black);
	       setBackground(Color.white);
	       setFont(new Font("Dialog", Font.PLAIN, 12));
	       setText("");
	  } /* END If/Else */

	  // Narrows the table selection to exactly the edited cell.
	  table.setRowSelectionInterval(row, row);
	  table.setColumnSelectionInterval(column, column);
	
	  return this;
     } /* END getTableCellEditorComponent method */
      
     //******************************************************************
     // Signals / Notification Methods                                  *
     //******************************************************************
     /** Cancels the editing mode and fires this event to the listeners. */
     public void cancelCellEditing() {
	  // Only notifies listeners. The typed text is not reset here.
	  fireEditingCanceled();
     } /* END cancelCellEditing method */
    
     //******************************************************************
     /** Gets the current value of the text field.
      *  @return Returns the String object.
      */
     public Object getCellEditorValue() {
	  // Returns a String copy of the text, not a DDTextField.
	  return new String(this.getText());
     } /* END getCellEditorValue method */
 
     //******************************************************************
     /** Checks to see if event is valid, always true.
      *  @return Always returns true.
      */
     public boolean isCellEditable(EventObject anEvent) {
	  return true;
     } /* END isCellEditable method */

     //******************************************************************
     /** Validates if the selection is valid, always true.
      *  @return Always returns true.
      */
     public boolean shouldSelectCell(EventObject anEvent) {
	  return true;
     } /* END shouldSelectCell method */

     //******************************************************************
     /** Stops the row editing mode, then fires the editingStop method
      *  to all listeners.
      *  @return Always returns true.
      */
     public boolean stopCellEditing() {
	  // The DDTextField is updated before listeners are notified, so they already see the new
	  // text.
	  originalTextField.setDDTextField(this.getText());
	  fireEditingStopped();
	  return true;
     } /* END stopCellEditing method */
    
     //******************************************************************
     //  Listeners                                                      *
     //******************************************************************
     /** Adds listener to this editor.
      *  @param l The listener to be added to this editor.
      */
     public void addCellEditorListener(CellEditorListener l) {
	  listeners.addElement(l);
     } /* END addCellEditorListener method */
    
     //******************************************************************
     /** Removes listener from this editor.
      *  @param l The listener to be removed from this editor.
      */
     public void removeCellEditorListener(CellEditorListener l) {
	  listeners.removeElement(l);
     } /* END removeCellEditorListener method */
    
     //******************************************************************
     //  Protected Access Methods for Notification Methods               *
     //******************************************************************
     protected void fireEditingCanceled() {
	  ChangeEvent ce = new ChangeEvent(this);
	  // Notifies from the last added listener to the first. An empty list fires nothing.
	  for (int i = listeners.size() - 1; i>= 0; i--) {
	       ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ce);
	  } /* END for loop */
     } /* END fireEditingCanceled method */
     
     //******************************************************************
     /** Notifies the listeners that the cell has stopped editing. */
     protected void fireEditingStopped() {
	  ChangeEvent ce = new ChangeEvent(this);
	  for (int i=listeners.size()-1; i>=0; i--) {
	       ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
	  }
     } /* END fireEditingStopped method */
     
} /* END DDTextFieldEditor class */
