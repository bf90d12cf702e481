/*
 * Holds the settings for displaying one image: source file, type and status, part and plane
 * indices, subset sampling, zoom geometry, two kinds of stretch range, stretch mode, and color
 * table or model. Callers fill it through the setters and read it back through the getters, and
 * nothing here computes or checks a value. Every array getter returns a fresh array, so a caller
 * editing the result leaves the stored values unchanged.
 */
package irsa.oasis.display;

import irsa.oasis.core.ScaleImage;

import java.awt.image.IndexColorModel;

public class ImHistParam
{
private String filename=null;
private String imageType="fits";
private String status="new";
private int part_index;
/**
 * Starts null, and getPlaneIndex reads its length, so setPlaneIndex must be called before
 * getPlaneIndex.
 */
private int plane_index[];
private int nsamp=1;
private int subset_ul[]=null;
private int subset_sz[]=null;
private double scale=1.0;
private int ul_corner[]=null;
private int canvas_sz[]=null;
private String mode="gaussian";
private int minRangeType=1;
private int maxRangeType=1;
private double minRangeVal=1.0;           //initial min range value
private double maxRangeVal=100.0;        //initial max range value
private double dispMin = 0.0D;
private double dispMax = 0.0D;
private double percMin = 0.0D;
private double percMax = 100.0D;
private ScaleImage scaleImage=null;
private IndexColorModel colorModel=null;
private int colorTbl=0;

public ImHistParam ()
{
scale=1.0;
nsamp=1;
colorTbl=0;
// These allocations let setZoomParam and setSubsetParam write element by element; the field
// initializers leave subset_ul and subset_sz null.
ul_corner=new int[2];
canvas_sz=new int[2];
subset_ul=new int[2];
subset_sz=new int[2];
}

public void setFilename (String filename)
  {
  this.filename=filename;
  }

public void setImageType (String imageType)
  {
  this.imageType=imageType;
  }

public void setImageStatus (String status)
  {
  this.status=status;
  }

public void setScaleImage (ScaleImage s)
  {
  scaleImage = s;
  }

public void setPartIndex (int p)
  {
  part_index=p;
  }


public void setPlaneIndex (int pl_index[])
  {
  // The caller's array is kept as given rather than copied, unlike the zoom and subset setters.
  plane_index=pl_index;
  }


public void setZoomParam (double scale_fact,int ccd_ul_corner[],
int ccd_canvas_sz[])
  {
  scale=scale_fact;

  // Only elements 0 and 1 of each argument are read, so both arrays need at least two entries;
  // later changes to the caller's arrays do not reach these fields.
  ul_corner[0]=ccd_ul_corner[0];
  ul_corner[1]=ccd_ul_corner[1];

  canvas_sz[0]=ccd_canvas_sz[0];
  canvas_sz[1]=ccd_canvas_sz[1];
 }

public void setSubsetParam (int np,int s_ul[],int s_sz[])
  {
  nsamp=np;

  // Same two-entry copy as setZoomParam, into the arrays made by the constructor.
  subset_ul[0]=s_ul[0];
  subset_ul[1]=s_ul[1];

  subset_sz[0]=s_sz[0];
  subset_sz[1]=s_sz[1];
  }

/**
 * Overload choice follows the argument types: setRange(1,5.0,1,95.0), and even the all-int
 * setRange(1,5,1,95), land here because (int,double,int,double) is more specific than the
 * all-double form; a double in the first or third place selects the other overload.
 */
public void setRange (int minType,double minVal,int maxType,double maxVal)
  {
  minRangeType=minType;
  maxRangeType=maxType;
  minRangeVal=minVal;
  maxRangeVal=maxVal;
  }

  /**
   * Sets the limits read back by getDispRange; percMin and percMax have no getter here.
   */
  public void setRange (double lo,double hi,double minPer,double maxPer)
  {
  dispMin = lo;
  dispMax = hi;
  percMin = minPer;
  percMax = maxPer;
  }

public void setMode (String stretchMode)
  {
  mode=stretchMode;
  }

public void setColorTbl (int table)
  {
  colorTbl=table;
  }

public void setColorModel(IndexColorModel colorModel)
  {
  this.colorModel = colorModel;
  }

public String getFilename ()
  {
  return filename;
  }

public String getImageType ()
  {
  return imageType;

  }

public ScaleImage getScaleImage ()
  {
  return scaleImage;
  }

public String getImageStatus ()
  {
  return(status);
  }

public int getPartIndex ()
  {
  return part_index;
  }

public int[] getPlaneIndex ()
  {
  int n = plane_index.length;
  int [] pl_index = new int [n];
  for(int i=0; i<n; i++) pl_index[i] = plane_index[i];
  return pl_index;
  }

public double getZoomFactor()
  {
  return scale;
 }

public int[] getZoomUL()
  {
  int ccd_ul_corner[]=new int[2];

  ccd_ul_corner[0] = ul_corner[0];
  ccd_ul_corner[1] = ul_corner[1];

  return(ccd_ul_corner);
  }

public int[] getCanvasSz()
  {
  int ccd_canvas_sz[]=new int[2];

  ccd_canvas_sz[0]=canvas_sz[0];
  ccd_canvas_sz[1]=canvas_sz[1];

  return(ccd_canvas_sz);
  }

public int getSampleSize()
  {
  return(nsamp);
  }

public int[] getSubsetUL()
  {
  int s_ul[]=new int[2];

  s_ul[0]=subset_ul[0];
  s_ul[1]=subset_ul[1];

  return(s_ul);
  }

public int[] getSubsetSz()
  {
  int s_sz[]=new int[2];

  s_sz[0]=subset_sz[0];
  s_sz[1]=subset_sz[1];

  return(s_sz);
  }

public int[] getRangeType()
  {
  int[] rangeType = new int[2];
  rangeType[0]=minRangeType;
  rangeType[1]=maxRangeType;

  return(rangeType);
  }

public double[] getRangeVal()
  {
  double[] rangeVal = new double[2];
  rangeVal[0]=minRangeVal;
  rangeVal[1]=maxRangeVal;

  return(rangeVal);
  }

/**
 * The display limits set by the four-value setRange, in data values.
 */
public double[] getDispRange()
  {
  double[] range = new double[2];
  range[0]=dispMin;
  range[1]=dispMax;

  return(range);
  }

public String getMode()
  {
  return(mode);
  }

public int getColorTbl()
  {
  return(colorTbl);
  }

public IndexColorModel getColorModel()
  {
  return(colorModel);
  }

}
