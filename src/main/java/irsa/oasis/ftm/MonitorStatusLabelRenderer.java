package irsa.oasis.ftm;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * This class renders the column in the Table of Status labels.
 * By reading the status value, it colors the box appropriately
 * (gray: unknown status, yellow: submitting or retrieving,
 * red: error or cancelled, green: transfer completed).
 */
public class MonitorStatusLabelRenderer extends JLabel
    implements TableCellRenderer {

  /**
   * This method is called by Java that determines the content of the
   * various cells in the table.  It accepts, among other arguments,
   * the table, value, and (row, column) position of each cell.
   */
  public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus,
      int row, int column) {
    Color gray    = new Color(204,204,204);
    Color yellow  = new Color(255,255,0);
    Color red     = new Color(220,0,0);
    Color green   = new Color(0,220,0);

    // A null value returns the label exactly as the previous cell left it.
    if(value == null) return this;

    this.setFont(new Font("Dialog", Font.BOLD, 12));
    this.setOpaque(true);
    this.setForeground(Color.black);
    // A value outside UNKNOWN to COMPLETED matches no branch, so the previous cell's background
    // and tool-tip remain.
    Integer s = ((MonitorStatusLabel)value).getStatusValue();
    if( s.intValue() == MonitorStatusLabel.UNKNOWN) {
      this.setBackground(gray);
      this.setToolTipText("");
    } else if( s.intValue() == MonitorStatusLabel.SUBMITTING) {
      // Submitting and retrieving share yellow, and cancelled and error share red; only the
      // tool-tip tells them apart.
      this.setBackground(yellow);
      this.setToolTipText("Request submitting; waiting for remote service to respond");
    } else if( s.intValue() == MonitorStatusLabel.RETRIEVING) {
      this.setBackground(yellow);
      this.setToolTipText("Retrieving data");
    } else  if( s.intValue() == MonitorStatusLabel.CANCELLED) {
      this.setBackground(red);
      this.setToolTipText("Job cancelled by user");
    } else  if( s.intValue() == MonitorStatusLabel.ERROR) {
      this.setBackground(red);
      this.setToolTipText("Error encountered");
    } else  if( s.intValue() == MonitorStatusLabel.COMPLETED) {
      this.setBackground(green);
      this.setToolTipText("Transfer completed");
    }

    return this;
  }
}
