/*
 * Wraps a FitsImage as a displayable AWT image. Each constructor builds a ScaleImage, runs its
 * stretch with a range-type array and min/max arrays, then creates a MemoryImageSource from the
 * scaled pixels with the given color model, plus an ImageProjection from the header. The getters
 * expose these objects or forward min/max and mode queries to the ScaleImage or FitsImage.
 */
package irsa.oasis.core;

import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;

public class ImageStruct {

  private MemoryImageSource mis = null;
  private Image image = null;
  private FitsImage fitsImage = null;
  private ScaleImage scaleImage = null;
  private ImageProjection imageProj = null;
  private IndexColorModel colorModel;
  private int nl = 0, ns = 0;
  private boolean debug = false;

  public ImageStruct(FitsImage fitsImage, IndexColorModel cm) {
    if (debug) System.out.println("ImageStruct1");
    this.fitsImage = fitsImage;
    colorModel = cm;

    scaleImage = new ScaleImage(fitsImage);

    String name = fitsImage.getDatasetName();  int[] rtype=new int[2];
    double[] rmin = null, rmax = null;
    boolean linstretch = false;

    // Datasets named "2MASS" get types {1, 4} with limits 10 and {80, 30} through the
    // five-argument stretch. All others get {1, 1} with 1 and 99 through the four-argument one,
    // leaving rmax[1] at 0.0.
    if (name.equals("2MASS")) {
      // apply a default scale for the 2MASS images
        rtype[0] = 1; rtype[1] = 4;
       rmin = new double[1]; rmax = new double[2];
       rmin[0] =  10.; rmax[0] = 80; rmax[1]=30;
      scaleImage.stretch(rtype, rmin, rmax, "linear", linstretch);
    } else {
      rtype[0] = 1; rtype[1] = 1;
       rmin = new double[1]; rmax = new double[2];
       rmin[0] =  1.; rmax[0] = 99;
      scaleImage.stretch(rtype, rmin, rmax, "linear");
    }

    // This constructor builds the image inline rather than through makeImage, and its
    // ImageProjection takes only the header.
    nl = fitsImage.getNrows();
    ns = fitsImage.getNcols();

    // Pixels are read row-major from offset 0 with a scanline of ns, so the array must hold at
    // least ns * nl entries.
    mis = new MemoryImageSource(ns, nl, colorModel,
                                scaleImage.getPixels(), 0, ns);
    image = Toolkit.getDefaultToolkit().createImage(mis);

    imageProj = new ImageProjection(fitsImage.getImFitsHdr());

    if (debug) {
      ImFitsHdr hdr = fitsImage.getImFitsHdr();
      System.out.println("ImageStruct: ns= " + hdr.getNcols() +
                         " nl= " + hdr.getNrows());
      double[] dd = hdr.getCrpix();
      double[] cdelt = hdr.getCdelt();
      double[] crval = hdr.getCrval();
      System.out.println("crpix= " + dd[0] + " " + dd[1]);
      System.out.println("crval= " + crval[0] + " " + crval[1]);
      System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
    }
  }

  public ImageStruct(FitsImage fitsImage, IndexColorModel cm, double minval,
                     double maxval, String strmode) {
    if (debug) System.out.println("ImageStruct2");
    this.fitsImage = fitsImage;
    colorModel = cm;

    scaleImage = new ScaleImage(fitsImage);

    // Type 0 on both ends with the caller's min and max in one-element arrays.
    int rtype[] = new int[2]; rtype[0] = 0; rtype[1] = 0;
    double[] rmin = new double[1], rmax = new double[1];
    rmin[0] = minval; rmax[0] = maxval;
    scaleImage.stretch(rtype, rmin, rmax, strmode);  // stretch is performed here
    makeImage(false);
  }

  public ImageStruct(FitsImage fitsImage, IndexColorModel cm, int rtype[],
                     double rmin[], double rmax[],
                     String strmode) {
    // Delegates with linstretch false.
    this(fitsImage, cm, rtype, rmin, rmax, strmode, false);
  }

  public ImageStruct(FitsImage fitsImage, IndexColorModel cm, int rtype[],
                     double rmin[], double rmax[],
                     String strmode, boolean linstretch) {
    if (debug) System.out.println("ImageStruct4");
    if (debug) System.out.println("ImageStruct: type= " + rtype[0] + " " + rtype[1]);
    if (debug && rmin.length == 1) System.out.println("minval= " + rmin[0]);
    else if (debug && rmin.length == 2) System.out.println("minval= " + rmin[0] + " " + rmin[1]);
    if (debug && rmax.length == 1) System.out.println("maxval= " + rmax[0]);
    else if (debug && rmax.length == 2) System.out.println("maxval= " + rmax[0]  + " " + rmax[1]);
    if (debug) System.out.println("mode= " + strmode);
    if (debug) System.out.println("flip= " + linstretch);
    this.fitsImage = fitsImage;
    colorModel = cm;

    scaleImage = new ScaleImage(fitsImage);

    scaleImage.stretch(rtype, rmin, rmax, strmode, linstretch);  // stretch is performed here
    // The same linstretch flag goes to stretch and, through makeImage, to the ImageProjection.
    makeImage(linstretch);
  }

  /**
   * Must run after stretch, since it reads the scaled pixels.
   */
  private void makeImage(boolean linstretch) {
    nl = fitsImage.getNrows();
    ns = fitsImage.getNcols();
    mis = new MemoryImageSource(ns, nl, colorModel,
                                scaleImage.getPixels(), 0, ns);
    image = Toolkit.getDefaultToolkit().createImage(mis);

    ImFitsHdr hdr = fitsImage.getImFitsHdr();
    imageProj = new ImageProjection(hdr, linstretch);


    if (debug) {
      System.out.println("ns= " + hdr.getNcols() + " nl= " + hdr.getNrows());
      double[] dd = hdr.getCrpix();
      double[] cdelt = hdr.getCdelt();
      double[] crval = hdr.getCrval();
      System.out.println("crpix= " + dd[0] + " " + dd[1]);
      System.out.println("crval= " + crval[0] + " " + crval[1]);
      System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
    }
  }

  public ImageProjection getProj() {
    return imageProj;
  }

  public Image getImage() {
    return image;
  }

  public MemoryImageSource getImageSource() {
    return mis;
  }

  public FitsImage getFitsImage() {
    return fitsImage;
  }

  public ScaleImage getScaleImage() {
    return scaleImage;
  }

  /**
   * Width first, then height, both set when the image was built.
   */
  public int[] getImageDim() {
    int[] dim = new int[2];
    dim[0] = ns;
    dim[1] = nl;
    return dim;
  }

  public double[] getFitsMinMax() {
    return fitsImage.getMinMax();
  }

  /**
   * Fresh arrays each call; values come from the ScaleImage's last stretch.
   */
  public double[] getScaledMinMax() {
    double[] scaledminmax = new double[2];
    scaledminmax[0] = scaleImage.getMin();
    scaledminmax[1] = scaleImage.getMax();
    return scaledminmax;
  }

  public double[] getPercentMinMax() {
    double[] s = new double[2];
    s[0] = scaleImage.getPercentMin();
    s[1] = scaleImage.getPercentMax();
    return s;
  }

  public String getMode() {
    return scaleImage.getMode();
  }

  // test routine
  public static void main(String[] args) {
    // Builds color table 0 and an image from the path in args[0]. Any exception, including a
    // missing argument, is caught and its message printed.
    OasisColorModel oasisColorModel = new OasisColorModel();
    oasisColorModel.setTable(0);
    IndexColorModel cm = oasisColorModel.getColorModel();
    try {
      FitsImage fi = new FitsImage(args[0]);
      new ImageStruct(fi, cm);
    } catch (Exception e) {
      System.out.println(e.getMessage());
    }
  }

}
