/*
 * Lets one object serve as both a list model and a table model: each list element is an Object[]
 * holding one row, and every TableModel call is forwarded to an inner AbstractTableModel that
 * reads rows back from this list. Table listeners are registered on that inner model.
 */
package irsa.oasis.display;

import javax.swing.DefaultListModel;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

class ListTableModel extends DefaultListModel implements TableModel
{
String[] columnNames;

 public ListTableModel( String[] columnNames) {
   this.columnNames = columnNames;
 }

 private TableModel tableModel = new AbstractTableModel()
 {
    public String getColumnName(int column) {
	return columnNames[column];
    }

    public int getRowCount() {
      return ListTableModel.this.size();
    }

    public int getColumnCount() {
      return columnNames.length;
    }

    public Class getColumnClass(int column) {
      // Takes the class of row 0's value, so it needs at least one row and a non-null cell in that
      // column.
      return getValueAt(0, column).getClass();
    }

    public Object getValueAt(int row, int column) {
      return ((Object[]) ListTableModel.this.elementAt( row)) [column];
    }

   public boolean isCellEditable(int row, int column) {
      return true;
    }

    // Writes into the row array itself, so the change is also seen through the list element.
    public void setValueAt( Object value, int row, int column)
    {
      ((Object[]) ListTableModel.this.elementAt(row)) [column] = value;
    }
 };


 public int getRowCount() {
   return tableModel.getRowCount();

 }

 public int getColumnCount() {
   return tableModel.getColumnCount();
 }

 public String getColumnName(int column) {
   return tableModel.getColumnName( column);
 }

 public Class getColumnClass(int column) {
   return tableModel.getColumnClass( column);
 }

 public boolean isCellEditable(int row, int column) {
   return tableModel.isCellEditable( row, column);
 }

 public Object getValueAt( int row, int column) {
   return tableModel.getValueAt( row, column);
 }

 public void setValueAt(Object value, int row, int column){
   tableModel.setValueAt( value, row, column);
 }

 public void addTableModelListener( TableModelListener listener) {
   tableModel.addTableModelListener( listener);
 }

 public void removeTableModelListener(TableModelListener listener) {
   tableModel.removeTableModelListener( listener);
 }
}
