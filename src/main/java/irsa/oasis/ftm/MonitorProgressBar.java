package irsa.oasis.ftm;

/**
 * Holds the transfer percentage shown in the Transfer column of the table.
 */
public class MonitorProgressBar {
  Integer percentage;

  public MonitorProgressBar() {
    this(0);
  }

  public MonitorProgressBar(int p) {
    percentage = new Integer(p);
  }
  
  public MonitorProgressBar(Integer p) {
    percentage = p;
  }

  public Integer getPercentage() {
    return percentage;
  }

  public void setPercentage(int p) {
    percentage = new Integer(p);
  }

  /**
   * Throws ClassCastException for anything but an Integer; setValueAt passes its column 2 value
   * here.
   */
  public void setPercentage(Object o) {
    percentage = (Integer)o;
  }
}
