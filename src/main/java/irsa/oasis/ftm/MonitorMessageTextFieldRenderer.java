package irsa.oasis.ftm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the column in the Table that contains the detailed
 * message to the user.  The tool-tip shows the URL of the request.
 */
public class MonitorMessageTextFieldRenderer extends JLabel
    implements TableCellRenderer {
  Color violet = new Color(200, 200, 255);
  Color gray = new Color(204,204,204);

  /**
   * This method is called by Java that determines the content of the
   * various cells in the table.  It accepts, among other arguments,
   * the table, value, and (row, column) position of each cell.
   */
  public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    // This label is reused for every cell in the column, so a null value leaves the previous
    // cell's text and colors.
    if(value == null) return this;

    this.setFont(new Font("Dialog", Font.PLAIN, 12));
    setOpaque(true);
    setForeground(Color.black);
    if ( isSelected ) {
      this.setBackground(violet);
    } else {
      this.setBackground(gray);
    }
	
    String s = ((MonitorMessageTextField)value).getTextField();
    String u = ((MonitorMessageTextField)value).getURL();
    this.setText(s);
    // A null URL removes the tool-tip instead of showing an empty one.
    this.setToolTipText(u);
    return this;
  }
}
