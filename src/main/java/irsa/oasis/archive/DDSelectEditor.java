/*
 * Checkbox cell editor for a JTable. When editing starts, it loads the flag from a DDSelect, or
 * wraps a plain Boolean in a new one. When editing stops, it writes the checkbox state back into
 * that DDSelect and then notifies listeners. Cancelling restores the checkbox to the value
 * captured at start. Listeners are held in a Vector and notified from the newest to the oldest.
 */
package irsa.oasis.archive;

import java.awt.Component;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

public class DDSelectEditor extends JCheckBox implements TableCellEditor {

    /** Holds all listeners */
    protected transient Vector listeners = new Vector();

    /** Saves the orignal value of the Boolean obj. passed */
    protected transient Boolean originalValue;
    /**
     * The DDSelect being edited. stopCellEditing writes the final checkbox state into it, so
     * getTableCellEditorComponent must set it first.
     */
    protected transient DDSelect originalSelect;

    /** Saves the current Boolean value */
    protected transient Boolean currentValue;

    // Implementing javax.swing.table.TableCellEditor
    public Component getTableCellEditorComponent(JTable table,
	                                         Object value, 
		                                 boolean isSelected,
                                                 int row,
                                                 int column) {

	// Clears any earlier selection so that the row and column intervals set at the end leave only
	// the edited cell selected.
	table.clearSelection();
	if (value == null) return this;

	if (value instanceof DDSelect) {
	    invalidate();
            originalSelect = (DDSelect) value;
	    originalValue = originalSelect.getSelected();
            setSelected(originalValue.booleanValue());
            currentValue = new Boolean(! originalValue.booleanValue());
	} else if (value instanceof Boolean) {
	    // A plain Boolean gets a fresh DDSelect wrapper, so the write in stopCellEditing lands on
	    // this wrapper rather than on the object the table passed in.
	    originalSelect = new DDSelect( (Boolean) value );
	    originalValue = originalSelect.getSelected();
	    setSelected( ! originalValue.booleanValue());
	    currentValue = new Boolean( ! originalValue.booleanValue()) ;
	} else {
	    setSelected(false);
	    currentValue = new Boolean(false);
	}

	table.setRowSelectionInterval(row, row);
	table.setColumnSelectionInterval(column, column);
	
	return this;
    }
 
    public void cancelCellEditing() {
        fireEditingCanceled();
    }    
    
    /**
     * Returns the flag computed when editing began; it is not read from the checkbox at call time.
     */
    public Object getCellEditorValue() {
        return currentValue;
    }
 
    public boolean isCellEditable(EventObject e) {
        return true;
    }

    public boolean shouldSelectCell(EventObject e) {
        return true;
    }

    public boolean stopCellEditing() {
	originalSelect.setSelected(this.isSelected());
        fireEditingStopped();
        return true;
    }
    
    public void addCellEditorListener(CellEditorListener l) {
        listeners.addElement(l);
    }
    
    public void removeCellEditorListener(CellEditorListener l) {
        listeners.removeElement(l);
    }
    
    protected void fireEditingCanceled() {
        // set check box back to original value, stop editing
	setSelected(originalValue.booleanValue());
        ChangeEvent ce = new ChangeEvent(this);
        if (listeners.size() > 0) {
            // Walks from the last-added listener to the first, so a listener may remove itself
            // during its callback without shifting indices still to be visited.
            for (int i=listeners.size()-1; i>=0; i--) {
            ((CellEditorListener) listeners.elementAt(i)).editingCanceled(ce);
            }
        }
    } 
    
    protected void fireEditingStopped() {
        ChangeEvent ce = new ChangeEvent(this);
        if (listeners.size() > 0) {
            for (int i=listeners.size()-1; i>=0; i--) {
                ((CellEditorListener) listeners.elementAt(i)).editingStopped(ce);
            }
        }
    }
}
