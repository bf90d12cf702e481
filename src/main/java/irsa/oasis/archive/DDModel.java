package irsa.oasis.archive;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with one row per data dictionary field. Its columns are name, retrieve checkbox,
 * minimum and maximum.
 */
public class DDModel
extends AbstractTableModel 
{
    /**
     * Indexed by column number; the order must match headers and the cell objects built in the
     * constructor.
     */
    Class[]    columnClasses = {DDName.class, DDSelect.class, DDTextField.class, DDTextField.class};	
    String[]   headers = {"Field", "", "Minimum", "Maximum"};
    Object[][] data;
    DataDictionary dd = null;
    int count;
  
    public DDModel(String server, String db, 
		   String table, String format) 	
	throws ServiceException {
	
	// Storage
	String maptomap = null;
	
	// Override the default form type?
	if (format.equalsIgnoreCase("Standard Form")) {
	    // "Standard Form" in any letter case maps to "1"; every other format maps to "0".
	    maptomap = "1";
	} else {
	    maptomap = "0";
	}

	// Use the server-specific information to populate from the data dictionary
	dd = new DataDictionary(server, db, table, maptomap);
	// The row count is fixed here and never changes afterwards.
	count = dd.getCount();

	// Create the data array
	data = new Object[count][4];
	for(int i=0; i < count; i++) {
	    // Initialize each row
	    (data[i][0]) = new DDName(dd.getColname(i), dd.getDesc(i));
	    (data[i][1]) = new DDSelect(dd.getSel(i), "Check here to retrieve \"" + dd.getColname(i) + "\"");
	    (data[i][2]) = new DDTextField("", "Minimum of range or \"=value\" to find");
	    (data[i][3]) = new DDTextField("", "Maximum of range");
	}
    }


    /**
     * Return a reference to the data dictionary model.
     */
    public DataDictionary getDataDictionary() {
	return dd;
    }
    

    /**
     * Return the number rows.
     */
    public int getRowCount() { 
	return count;
    }


    /**
     * Return the number columns.
     */
    public int getColumnCount() { 
	return 4;
    }


    /**
     * Return the class of a column.
     */
    public Class getColumnClass(int column) { 
	return columnClasses[column];
    }


    /**
     * Return the columns name.
     */
    public String getColumnName(int column) {
	return headers[column];
    }
    

    /**
     * Return the value of the data at 'row, column'.
     */
    public Object getValueAt(int row, int column) { 
	return data[row][column];
    } 


    /**
     * Assign a value to the data at 'row, column'.
     */
    public synchronized void setValueAt(Object value, 
					int row, int column){
	// The value type depends on the column: String for columns 0, 2 and 3, Boolean for column 1.
	// Any other type throws ClassCastException.
	if (column == 0) {
	    ((DDName)(data[row][column])).setValue((String)value);
	}
	if (column == 1) {
	    ((DDSelect)(data[row][column])).setSelected((Boolean)value);
	}
	if (column == 2) {
	    ((DDTextField)(data[row][column])).setDDTextField((String)value);
	}
	if (column == 3) {
	    ((DDTextField)(data[row][column])).setDDTextField((String)value);
	}
    }


    /**
     * Indicate whether a particular cell is editable
     */
    public boolean isCellEditable(int row, int column) { 
	if (column == 0) {
	    return false;
	}
	return true;
    }


    /**
     * Dump data table contents.
     */
    public void dump() {
	for(int i=0; i < data.length; i++) {
	    System.out.print("|");
	    // With zero rows the outer loop never runs, so data[0] is never read.
	    for(int j=0; j < data[0].length; j++) {
		System.out.print(data[i][j] + "|");
	    }
	    System.out.println();
	}
    }
}
