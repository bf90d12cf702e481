package irsa.oasis.ftm;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the column in the Table containing the graphical
 * Progress Bar.  The Progress Bar resizes itself with any resizing of
 * the column.  Currently, no tool-tip text is put up (by the renderer).
 */
public class MonitorProgressBarRenderer extends JProgressBar
    implements TableCellRenderer {
  Color gray = new Color(204,204,204);
  Color darkGray = new Color(128,128,128);
  Color violet = new Color(200, 200, 255);

  public MonitorProgressBarRenderer() {
    super();
    // The range 0 to 100 matches the stored percentage, so a value of 40 fills 40% of the bar.
    this.setMinimum(0);
    this.setMaximum(100);
  }

  /**
   * This method is called by Java that determines the content of the
   * various cells in the table.  It accepts, among other arguments,
   * the table, value, and (row, column) position of each cell.
   */
  public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {

    if(isSelected) {
      this.setBackground(violet);
    } else {
      this.setBackground(gray);
    }
    this.setForeground(darkGray);
    this.setOpaque(true);
    // Colors are set before the null check so that even an empty cell shows the selection color;
    // its bar keeps the previous value.
    if(value == null) return this;

    this.setValue(((MonitorProgressBar)value).getPercentage());

    return this;
  }
}
