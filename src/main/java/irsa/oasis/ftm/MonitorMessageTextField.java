package irsa.oasis.ftm;

/**
 * Holds the message text and URL shown in the Message column of the table.
 */
public class MonitorMessageTextField {
  String value;
  /**
   * url stays null until setURL is called; addRow sets it from the row's GetURL.
   */
  String url;

  public MonitorMessageTextField() {
    this("");
  }

  public MonitorMessageTextField(String s) {
    value = s;
  }

  public String getTextField() {
    return value;
  }

  public void setTextField(Object s) {
    value = s.toString();
  }

  public String getURL() {
    return url;
  }

  public void setURL(Object u) {
    url = (String)u;
  }
}
