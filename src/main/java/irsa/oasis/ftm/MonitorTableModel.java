package irsa.oasis.ftm;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The table model.
 * columnClasses holds the custom cell classes: MonitorFileTextField,
 * MonitorMessageTextField, MonitorProgressBar, and MonitorStatusLabel.
 * Files and their associated GetURL objects are added by calling addRow()
 * and removed by calling delete().
 */
public class MonitorTableModel extends AbstractTableModel {
  /**
   * Index order must be the same here, in columnClasses, in setValueAt and in the cell array built
   * by addRow.
   */
  String[] headers = {
    "File",
    "Message",
    "Transfer",
    "" // intentionally left blank
  };
  Class[] columnClasses = {
    MonitorFileTextField.class,
    MonitorMessageTextField.class,
    MonitorProgressBar.class,
    MonitorStatusLabel.class
  };
  /**
   * data and ref are parallel: row i of data belongs to the GetURL at index i of ref, so addRow
   * and delete must always change both together.
   */
  Vector data = new Vector(10,10);
  //each element in 'data' is an array of Objects; see addRow()

  Vector ref = new Vector(10,10);
  //each element in 'ref' is the GetURL object of the matching row

  int ncols = 4;
  /**
   * nrows must equal data.size(); addRow and delete each adjust it alongside the vectors.
   */
  int nrows = 0;

  /**
   * Default constructor.
   */
  public MonitorTableModel() throws IOException, MalformedURLException {
    // intentionally left blank
  }

  /**
   * This is a required method.
   * @return the number of rows in the table.
   */
  public int getRowCount() {
    return nrows;
  }

  /**
   * This is a required method.
   * @return the number of colums in the table.
   */
  public int getColumnCount() {
    return ncols;
  }

  /**
   * Returns the Class for a particular column.  Used by the processing
   * subsystem to assign a particular rendering mechanism.
   * @param columnIndex index of the column.
   * @return the prototype used by the caller to initialize the renderer.
   */
  public Class getColumnClass(int columnIndex) {
    return columnClasses[columnIndex];
  }

  /**
   * Returns the name of the column of interest.
   * Optional method.  Used by JTable to label the column in the panel.
   * @param column the column index.
   * @return the label used by Java to identify the column in the display.
   */
  public String getColumnName(int column) {
    return headers[column];
  }

  /**
   * This is a required method.
   * Returns the value stored at (row, col)
   * @param row the row index.
   * @param column the column index.
   * @return the value of that cell.
   */
  public Object getValueAt(int row, int column) {
    return ( (Object[])data.elementAt(row) )[column];
  }

  /**
   * Sets the value of the Object at the cell defined by (row, column).
   * @param value the new value.
   * @param row the row index in the Jtable.
   * @param column the column index in the JTable.
   */
  public void setValueAt(Object value, int row, int column) {
    // A negative row is what indexOf returns for a GetURL not in the table, for example after
    // delete, so updates for such a job are ignored.
    if(row < 0 || column < 0) return;

    Object[] o = (Object[])data.elementAt(row);

    // Column 0 expects a File, 1 a String, 2 and 3 an Integer; any other type throws
    // ClassCastException, and a column above 3 is ignored.
    if(column == 0) {
      ((MonitorFileTextField)o[column]).setFile((File)value);

    } else if(column == 1) {
      ((MonitorMessageTextField)o[column]).setTextField((String)value);

    } else if(column == 2) {
      ((MonitorProgressBar)o[column]).setPercentage((Integer)value);

    } else if(column == 3) {
      ((MonitorStatusLabel)o[column]).setStatusValue((Integer)value);
    }
    return;
  }

  /**
   * Cancels the given job.
   */
  public void cancel(int row) {
    if(row < 0) return;
    ((GetURL)ref.elementAt(row)).cancel();
  }

  /**
   * Deletes the selected row from the Monitor.
   */
  public void delete(int row) {
    if(row < 0) return;
    // Removing the same index from both vectors keeps the pairing; later rows shift up by one, so
    // any row index held by a caller becomes stale.
    data.removeElementAt(row);
    ref.removeElementAt(row);
    nrows--;
    this.fireTableDataChanged();
  }

  /**
   * Returns the value of the status label for the selected row
   * of the table.  See comments in MonitorStatusLabel.java.
   *
   * @param row  the row index to look at.
   * @return the value of the status label in MonitorPanel.
   */
  public int getStatus(int row) {
    // -1 is returned for a negative row, which matches none of the MonitorStatusLabel codes.
    if(row < 0) return -1;
    return ((MonitorStatusLabel)((Object[])data.elementAt(row))[3]).getStatusValue().intValue();
  }

  /**
   * Returns the filename of the selected row's cell in the Monitor panel.
   *
   * @param row  the row index to look at.
   * @return the fully qualified filename (including path) to be written to disk.
   */
  public String getFilename(int row) {
    if(row < 0) return "";
    // Requires setFile to have run for this row; a new row holds a null file.
    return ((MonitorFileTextField)((Object[])data.elementAt(row))[0]).getFile().getAbsolutePath();
  }

  /**
   * Returns the filetype of the selected row of the Monitor.
   *
   * @param row  the row index to look at.
   * @return the filetype.
   */
  public String getFileType(int row) {
    if(row < 0) return "";
    return ((GetURL)ref.elementAt(row)).getFileType();
  }

  /**
   * Returns a boolean indicating whether the displayImmediate flag is set
   * for this particular row's job.
   *
   * @return true if the displayImmediate flag is set.
   */
  public boolean getDisplayImmediate(int row) {
    if(row < 0) return false;
    return ((GetURL)ref.elementAt(row)).getDisplayImmediate();
  }

  /**
   * Returns the row index in the JTable.  The row index is used to
   * reference the appropriate row in other routines.
   *
   * @param o the GetURL object.
   * @return the row index.
   */
  public int getTableIndex(Object o) {
    // Looks up the job with equals() and returns -1 when it was never added or has been deleted.
    return ref.indexOf(o, 0);
  }

  /**
   * Returns the HTTP Content-Type for the image file.
   *
   * @param row the row index.
   * @return the content type.
   */
  public String getContentType(int row) {
    if(row < 0) return "";
    return ((GetURL)ref.elementAt(row)).getContentType();
  }

  /**
   * Sets the value of the Monitor Panel's File column.
   *
   * @param o the GetURL object.
   * @param file the fully qualified filename (including path).
   */
  public void setFile(Object o, File file) {
    // Each setter fires a full table change, so every row is redrawn on each update.
    setValueAt(file, ref.indexOf(o, 0), 0);
    this.fireTableDataChanged();
  }

  /**
   * Sets the value of the Monitor Panel's Message Text Field.
   *
   * @param o the GetURL object.
   * @param message the diagnostic Message for display in the box.
   */
  public void setMessage(Object o, String message) {
    setValueAt(message, ref.indexOf(o, 0), 1);
    this.fireTableDataChanged();
  }

  /**
   * Sets the value of the Monitor Panel's Progress Bar.
   *
   * @param o the GetURL object.
   * @param percentage the percentage of the file transfered.
   */
  public void setPercentage(Object o, int percentage) {
    int i = ref.indexOf(o, 0);
    // Boxed because setValueAt casts the column 2 value to Integer.
    setValueAt(new Integer(percentage), i, 2);
    this.fireTableDataChanged();
  }

  /**
   * Sets the value of the Monitor Panel's Status Label.
   *
   * @param o the GetURL object.
   * @param status one of the values in MonitorStatusLabel:
   *          UNKNOWN, SUBMITTING, RETRIEVING, CANCELLED, ERROR, COMPLETED
   */
  public void setStatus(Object o, int status) {
    int i = ref.indexOf(o, 0);
    setValueAt(new Integer(status), i, 3);
    this.fireTableDataChanged();
  }

  /**
   * Returns false; no cell is user-editable.
   */
  public boolean isCellEditable(int rowIndex, int colIndex) {
    return false;
  }

  /**
   * Adds rows to the table model.
   */
  public void addRow(Object o) {
    // The cell order must follow columnClasses; each new row starts with no file, an empty
    // message, 0% and UNKNOWN.
    Object[] oo = new Object[4];
    oo[0] = new MonitorFileTextField();
    oo[1] = new MonitorMessageTextField();
    oo[2] = new MonitorProgressBar();
    oo[3] = new MonitorStatusLabel();
    ((MonitorMessageTextField)oo[1]).setURL(((GetURL)o).getURL());
    data.add(oo);
    ref.add(o);
    // nrows is incremented before the event fires so the JTable reads the new row count.
    nrows++;
    this.fireTableDataChanged();
  }
}
