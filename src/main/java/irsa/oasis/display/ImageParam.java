/*
 * Carries the image and view state of one displayed image between components, as plain fields with
 * setters and getters and no computation. Images, projection, bounds, FITS data and scaler are
 * held by reference. The int arrays go through copy on both set and get, so no caller ever shares
 * the stored array.
 */
package irsa.oasis.display;

import irsa.fits.FitsImage;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.oasis.core.ScaleImage;

import java.awt.Image;

/**
 * The image and view state passed with the display events: the image and its size, zoom
 * factor and corner, canvas size, projection, subset, stretch range and colour table.
 * int[] values are copied in and out, as in ImHistParam.
 */
public class ImageParam
{
private Image image=null;
private int ns=0;
private int nl=0;
private double factor=1.0;
/**
 * Corner and size arrays start as {0, 0} and are reached only through copy.
 */
private int ul[]={0,0};
private int canvas_sz[]={0,0};
private ImageProjection imageProjection=null;
private ImageBound imageBound=null;
private FitsImage fitsImage=null;
private ScaleImage scaleImage=null;
private Image stampImage=null;
private double stampFactor=1.0;
private int subset_ul[]={0,0};
private int subset_sz[]={0,0};
private int nsamp=1;
/**
 * The display limits appear twice, as data values and as percentiles (0 to 100 by default).
 * setRange stores all four together, and keeping the two forms in agreement is up to the caller,
 * as IntensityStretch does.
 */
private double dispMin=0.0;
private double dispMax=0.0;
private double percMin=0.0;
private double percMax=100.0;
/**
 * The mode is one of the stretch names IntensityStretch offers, and colorTable is an index into
 * its table list.
 */
private String mode="gaussian";
private int colorTable=0;
/**
 * IntensityStretch shows this text in its status label.
 */
private String status="new";

/**
 * Clones so the caller and this object never share an array; null stays null.
 */
private static int[] copy (int a[])
  {
  return (a == null) ? null : a.clone();
  }

/**
 * The size is set with the image so the two cannot be set apart.
 */
public void setImage (Image image, int ns, int nl)
  {
  this.image=image;
  this.ns=ns;
  this.nl=nl;
  }

public Image getImage () { return image; }
public int getNs () { return ns; }
public int getNl () { return nl; }

public void setFactor (double factor) { this.factor=factor; }
public double getFactor () { return factor; }

public void setUL (int ul[]) { this.ul=copy(ul); }
public int[] getUL () { return copy(ul); }

public void setCanvasSz (int sz[]) { canvas_sz=copy(sz); }
public int[] getCanvasSz () { return copy(canvas_sz); }

public void setImageProjection (ImageProjection p) { imageProjection=p; }
public ImageProjection getImageProjection () { return imageProjection; }

public void setImageBound (ImageBound b) { imageBound=b; }
public ImageBound getImageBound () { return imageBound; }

public void setFitsImage (FitsImage f) { fitsImage=f; }
public FitsImage getFitsImage () { return fitsImage; }

public void setScaleImage (ScaleImage s) { scaleImage=s; }
public ScaleImage getScaleImage () { return scaleImage; }

/**
 * The thumbnail keeps its own factor, separate from the main zoom factor.
 */
public void setStampImage (Image stamp, double factor)
  {
  stampImage=stamp;
  stampFactor=factor;
  }
public Image getStampImage () { return stampImage; }
public double getStampFactor () { return stampFactor; }

public void setSubsetUL (int ul[]) { subset_ul=copy(ul); }
public int[] getSubsetUL () { return copy(subset_ul); }

public void setSubsetSz (int sz[]) { subset_sz=copy(sz); }
public int[] getSubsetSz () { return copy(subset_sz); }

public void setSampleSize (int nsamp) { this.nsamp=nsamp; }
public int getSampleSize () { return nsamp; }

public void setRange (double dispMin, double dispMax, double percMin, double percMax)
  {
  this.dispMin=dispMin;
  this.dispMax=dispMax;
  this.percMin=percMin;
  this.percMax=percMax;
  }
public double getDispMin () { return dispMin; }
public double getDispMax () { return dispMax; }
public double getPercMin () { return percMin; }
public double getPercMax () { return percMax; }

public void setMode (String mode) { this.mode=mode; }
public String getMode () { return mode; }

public void setColorTable (int id) { colorTable=id; }
public int getColorTable () { return colorTable; }

public void setImageStatus (String status) { this.status=status; }
public String getImageStatus () { return status; }
}
