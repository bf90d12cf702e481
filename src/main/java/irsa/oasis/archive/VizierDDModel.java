/*
 * Fetches a VizieR data dictionary for one catalog and exposes each stored field as a table row
 * with three cells. The cells are the field name with its description, a retrieve checkbox preset
 * from the field's display flag, and an empty constraint text. The cell objects are built once in
 * the constructor and edited in place by setValueAt, so the model keeps its state between edits.
 */
package irsa.oasis.archive;

import javax.swing.table.AbstractTableModel;

/**
 * Table model presenting the fields of a Vizier catalog data dictionary.
 */
public class VizierDDModel extends AbstractTableModel {
    
      VizierDataDictionary dd = null;
      int count;
      Object data[][];
    
    // column setup    
    Class[] columnClasses = {DDName.class, DDSelect.class, DDTextField.class };
    String headers[] = {
          "Field",
          "",
          "Constraint",
          };
      
      
      
      /**
       * The network fetch and parse happen here; any ServiceException from VizierDataDictionary
       * propagates, and no model is built.
       */
      public VizierDDModel(String ddName) throws ServiceException {
        
        // get the data
        dd = new VizierDataDictionary(ddName);
        
        // set size
        count = dd.getCount();
       
        // create data structure
        data = new Object[count][3];
        
        for (int i=0; i<count; i++) {
        
            data[i][0] = new DDName(dd.getName(i), dd.getDescription(i));
            // getStd is true only when the field's display attribute was exactly "1".
            data[i][1] = new DDSelect(dd.getStd(i), "Check here to retrieve \""+
                                      dd.getName(i)+"\"");
            data[i][2] = new DDTextField("", "");
        }
      }
    
      public VizierDataDictionary getDataDictionary() {
        return dd;
      }
    
    
      public int getRowCount() {
            return count;
      }
      
      
      public int getColumnCount() {
            return headers.length;
      }
      
      
      /**
       * Returning the custom cell classes lets a JTable choose a renderer and editor for each
       * column by class.
       */
      public Class getColumnClass(int col) {
            return columnClasses[col];
      }
      
       
      public String getColumnName(int col) {
            return headers[col];
      }
      
      
      public Object getValueAt(int row, int col) {
            return data[row][col];     
      }
      
      
      /**
       * Values are written into the existing cell objects rather than replacing them. Column 1
       * expects a Boolean and columns 0 and 2 expect a String; any other type fails the cast.
       */
      public void setValueAt(Object value, int row, int col) {
            
            if (col == 0)
                ((DDName)data[row][col]).setValue((String) value);
            if (col == 1)
                ((DDSelect)data[row][col]).setSelected((Boolean) value);
            if (col == 2)
                ((DDTextField)data[row][col]).setDDTextField((String) value);
      }
      
      
      public boolean isCellEditable(int row, int col) {
        
          // name col is not editable
          if (col == 0)
            return false;
            
          return true;
      }
      
      
      /**
       * Prints one line per row with cells separated by "|"; with zero rows the outer loop never
       * runs.
       */
      public void dump() {
        for (int i=0; i<data.length; i++) {
            System.out.print("|");
            for (int j=0; j<data[0].length; j++) 
                System.out.print(data[i][j] + "|");
            System.out.println();
        }
      }
}
