/*
 * Holds the rows of one table layer picked on the image, together with the table path and the
 * layer's position.
 */
package irsa.oasis.display;

/**
 * The rows of one table layer picked on the image, for TableInfo.
 */
public class TblInfoParam
{
private String tblName;
private int layerIndex;
private int rows[];

public TblInfoParam (String tblName, int layerIndex, int rows[])
  {
  this.tblName=tblName;
  this.layerIndex=layerIndex;
  this.rows=rows;
  }

public String getTblName () { return tblName; }
/**
 * TableInfo passes this to LayerList.getElementAt to find the layer's RdTable.
 */
public int getLayerIndex () { return layerIndex; }
public int[] getRows () { return rows; }
}
