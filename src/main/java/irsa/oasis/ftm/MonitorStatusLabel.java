package irsa.oasis.ftm;

/**
 * Holds the status value shown in the status column of the table.
 */
public class MonitorStatusLabel {
  /**
   * These codes are what setStatus passes and what the renderer compares against; any other value
   * keeps the previous cell's background and tool-tip.
   */
  static final int UNKNOWN     = 0;
  static final int SUBMITTING  = 1;
  static final int RETRIEVING  = 2;
  static final int CANCELLED   = 3;
  static final int ERROR       = 4;
  static final int COMPLETED   = 5;

  private Integer value;

  public MonitorStatusLabel() {
    this(new Integer(UNKNOWN));
  }

  public MonitorStatusLabel(Integer value) {
    this.value = value;
  }

  public Integer getStatusValue() {
    return value;
  }

  public void setStatusValue(Object status) {
    // status is expected to be an Integer
    this.value = (Integer)status;
  }
}
