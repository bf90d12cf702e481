/*
 * Immutable carrier for one signal: a name, the full table path that receivers compare exactly,
 * and row indices.
 */
package irsa.oasis.display;

/**
 * A "Signal" between a table window and the image: the signal name, the table's full path
 * and the selected row indices.
 */
public class SignalParam
{
private String signalName;
private String tblName;
private int selectedIndex[];

public SignalParam (String signalName, String tblName, int selectedIndex[])
  {
  this.signalName=signalName;
  this.tblName=tblName;
  // The array is stored as passed, so the sender and every receiver share the same index array.
  this.selectedIndex=selectedIndex;
  }

public String getSignalName () { return signalName; }
public String getTblName () { return tblName; }
public int[] getSelectedIndex () { return selectedIndex; }
}
