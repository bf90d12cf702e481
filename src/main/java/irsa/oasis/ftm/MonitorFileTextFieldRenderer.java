package irsa.oasis.ftm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the column in the Table that contains the file
 * name and path.  The column can be set to any width (and resized by
 * the user); when the width of the column is less than that required
 * to display the entire string, it is truncated.  When the user moves
 * the cursor over the entry, a pop-up tool-tip displays the entire
 * string.
 */
public class MonitorFileTextFieldRenderer extends JLabel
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
    // JTable reuses this one label for every cell in the column, so a null value leaves the text
    // and colors from the previous cell.
    if(value == null) return this;

    this.setFont(new Font("Dialog", Font.PLAIN, 12));
    setOpaque(true);
    setForeground(Color.black);
    if ( isSelected ) {
      this.setBackground(violet);
    } else {
      this.setBackground(gray);
    }

    File f = ((MonitorFileTextField)value).getFile();
    // A row whose file is not set yet shows no name and no tool-tip.
    if(f == null) { this.setText(""); this.setToolTipText(null); return this; }
    String name = f.getName();
    String path = f.getPath();
    this.setText(name);
    this.setToolTipText(path);
    return this;
  }
}
