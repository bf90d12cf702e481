/*
 * Extends LabelParam with the examine-area record: the area's shape and size and the statistics
 * measured over it, kept as display-ready strings. Every member is a plain setter and getter, and
 * the object computes nothing itself.
 */
package irsa.oasis.display;

/**
 * The cursor readout and the examine-area record: the position (as LabelParam keeps it),
 * the area's shape and size, and its statistics as display strings.
 */
public class ExamParam extends LabelParam
{
/**
 * Defaults describe an empty circle: no radius, no box, no statistics and one sample.
 */
private String shape="circle";
private double radius=0.0;
/**
 * The sky radius and its pixel counterpart are set by separate calls and nothing here keeps them
 * in step; the same holds for the box sizes.
 */
private double radiusPixels=0.0;
private double boxWidth=0.0;
private double boxHeight=0.0;
private double boxWidthPixels=0.0;
private double boxHeightPixels=0.0;
private String pixelValue="";
/**
 * Stored and returned as given; this class reads no meaning into the value.
 */
private int flag=0;
private String area="";
private int npixel=0;
/**
 * Statistics are held as already formatted text, so callers format numbers before setting them and
 * get text back.
 */
private String fluxIntegral="";
private String minValue="";
private String maxValue="";
private String meanValue="";
private String stdValue="";
private String centroid="";
private String weightedCentroid="";
private String minLoc="";
private String maxLoc="";
private int nsamp=1;

public void setShape (String shape) { this.shape=shape; }
public String getShape () { return shape; }

public void setRadius (double radius) { this.radius=radius; }
public double getRadius () { return radius; }

public void setRadiusPixels (double r) { radiusPixels=r; }
public double getRadiusPixels () { return radiusPixels; }

public void setBoxDimension (double w, double h)
  {
  boxWidth=w;
  boxHeight=h;
  }
public double getBoxWidth () { return boxWidth; }
public double getBoxHeight () { return boxHeight; }

public void setBoxPixels (double w, double h)
  {
  boxWidthPixels=w;
  boxHeightPixels=h;
  }
public double getBoxWidthPixels () { return boxWidthPixels; }
public double getBoxHeightPixels () { return boxHeightPixels; }

public void setPixelValue (String v) { pixelValue=v; }
public String getPixelValue () { return pixelValue; }

public void setFlag (int flag) { this.flag=flag; }
public int getFlag () { return flag; }

public void setArea (String area) { this.area=area; }
public String getArea () { return area; }

public void setNpixel (int n) { npixel=n; }
public int getNpixel () { return npixel; }

public void setFluxIntegral (String v) { fluxIntegral=v; }
public String getFluxIntegral () { return fluxIntegral; }

public void setMinValue (String v) { minValue=v; }
public String getMinValue () { return minValue; }
public void setMaxValue (String v) { maxValue=v; }
public String getMaxValue () { return maxValue; }
public void setMeanValue (String v) { meanValue=v; }
public String getMeanValue () { return meanValue; }
public void setStdValue (String v) { stdValue=v; }
public String getStdValue () { return stdValue; }

/**
 * Each location is stored as x and y joined by a single space, e.g. "12.5 40", and only the joined
 * text can be read back.
 */
public void setCentroid (String x, String y) { centroid=x+" "+y; }
public String getCentroid () { return centroid; }
public void setWeightedCentroid (String x, String y) { weightedCentroid=x+" "+y; }
public String getWeightedCentroid () { return weightedCentroid; }
public void setMinLoc (String x, String y) { minLoc=x+" "+y; }
public String getMinLoc () { return minLoc; }
public void setMaxLoc (String x, String y) { maxLoc=x+" "+y; }
public String getMaxLoc () { return maxLoc; }

public void setSampleSize (int nsamp) { this.nsamp=nsamp; }
public int getSampleSize () { return nsamp; }
}
