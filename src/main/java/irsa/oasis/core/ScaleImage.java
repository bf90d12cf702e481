/*
 * Converts a two-dimensional array of double pixel values with a per-pixel mask into a flat array
 * of 0 to 255 display levels. Each cut level is chosen from a literal value, the data range, a
 * histogram percentile, or a percentile plus or minus an offset. The stretch methods first resolve
 * both cut levels and their matching percentiles into shared fields. Then either scale2Int applies
 * a linear, log or loglog curve, or, in the gaussian modes, a lazily built GaussianHistogram maps
 * each pixel. Histogram arrays are fetched once from the FitsImage and cached, and getPixels
 * returns null until the first stretch, then the same reused output array.
 */
package irsa.oasis.core;

import irsa.fits.FitsImage;

import java.util.Date;

public class ScaleImage {

   private FitsImage fitsImage = null;
   /**
    * Bin count used for the debug dumps and for the last-bin stop in the percentile scans; the 256
    * default is replaced by the FitsImage histogram length the first time a histogram is needed.
    */
   private int nbin = 256;

   private int  blkval = 0;
   private int  ns = 0;
   private int  nl = 0;
   /**
    * Good-pixel count, counted as mask bytes equal to 0 by the array constructor. It converts
    * between percentiles and pixel counts in the histogram path: with 10000 good pixels, 2% is a
    * count of 200.
    */
   private int  good_pixels = 0;
   private double dblData[][] = null;
   /**
    * Data minimum and maximum, fetched from the FitsImage the first time a MIN or MAX cut is
    * requested and reused after that.
    */
   private double[] pixelRange = null;

   /**
    * Per-pixel flags indexed like dblData; 0 means the pixel is scaled, and any other value sends
    * it to display level 0.
    */
   private byte mask[][] = null;  
   private double datamin     = 0.0;
   private double datamax     = 0.0;
   /**
    * Current cut levels in data units; scale2Int reads these fields rather than parameters, so
    * they must be set before it runs.
    */
   private double rmin        = 0.;
   private double rmax        = 0.;
   /**
    * Percentiles matching rmin and rmax, kept for the getters and never used in scaling.
    */
   private double percMin     = 0.;
   private double percMax     = 100.;

   private String mode     = "linear";
   /**
    * Set to 1 once hist, chist, min_arr and max_arr are copied from the FitsImage, so the four
    * private percentile methods fetch them only once.
    */
   private int hist_computed = 0;
   /**
    * The interpolation reads chist as cumulative: chist[i-1] is the number of good pixels below
    * bin i, and min_arr[i] to max_arr[i] is that bin's value span.
    */
   private int[] chist = null;
   private int[] hist = null;
   private double min_arr[] = null;
   private double max_arr[] = null;

   /**
    * Built from dblData and mask on the first gaussian or gaussianlog request and shared by every
    * later one.
    */
   private GaussianHistogram gaussianHist = null;
   private boolean debug = false;

   /**
    * Codes for the type arrays of stretch and gaussianStretch: type[0] says how minval gives the
    * lower cut, and type[1] how maxval gives the upper cut. The non-gaussian stretch has no branch
    * for SIGMA, for MAX in type[0] or for MIN in type[1], so those codes keep the previous cut and
    * percentile.
    */
   public static final int VALUE       = 0;
   public static final int PERCENTILE  = 1;
   public static final int SIGMA       = 2;
   public static final int COMPOSITE1  = 3;
   public static final int COMPOSITE2  = 4;
   public static final int MIN         = 5;
   public static final int MAX         = 6;

   /**
    * Display levels in row-major output order, nl*ns long; allocated by the first stretch and
    * overwritten in place by each later one.
    */
   int intData[] = null;
	
    ////////////////////////////////////////////////////////////////////////
    public ScaleImage(FitsImage fitsImage) {
	// Takes size, data, mask, blank value, good-pixel count and data range from the FitsImage;
	// histograms are fetched only when a percentile is first needed.
	this.fitsImage = fitsImage;
	nl = fitsImage.getNrows();
	ns = fitsImage.getNcols();
	dblData = fitsImage.getData();
	mask = fitsImage.getMask();
        this.blkval     = fitsImage.getBlkval();
	this.good_pixels = fitsImage.getGoodPixel();
	double minMax[] = fitsImage.getMinMax();
	datamin = minMax[0];
     	datamax = minMax[1];
        if (debug) {
            System.out.println("ScaleImage: ns= " + ns + " nl= " + nl);
            System.out.println("good_pixels= " + good_pixels);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    public ScaleImage(double[][] data, byte[][] mask, int datamode) {
        // Keeps references to the caller's arrays and leaves fitsImage null, so blkval becomes 0.
        // Paths that read cdelt, histograms or the pixel range need a FitsImage, which only the
        // other constructor stores.
        this.dblData = data;
        this.mask = mask;
        nl = data.length;
        // The column count comes from the first row, so data needs at least one row, and every row
        // must be that long.
        ns = data[0].length;
        this.blkval     = (fitsImage != null) ? fitsImage.getBlkval() : 0;
        int row; int col;
        good_pixels = 0;
        // One pass seeds datamin and datamax from pixel (0,0) and widens them over every pixel,
        // masked ones included, while counting mask bytes of 0 as good pixels.
        for (row=0; row < nl; row++) {
            for (col=0; col < ns; col++) {
                if ((col == 0) && (row == 0)) {
                   datamin = data[row][col];
                   datamax = data[row][col];
                }
                else {
                   if (data[row][col] < datamin) {
                      datamin = data[row][col];
                   }
                   if (data[row][col] > datamax) {
                      datamax = data[row][col];
                   }
                }
                if (mask[row][col] == 0) {good_pixels++;}
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////
    private double log10(double value) {
        // Base-10 logarithm by change of base; an argument of 0 gives negative infinity and a
        // negative one NaN.
        return Math.log(value)/Math.log(10.);
    }

    ///////////////////////////////////////////////////////////////////////
    private void scale2Int(int rminInt, int rmaxInt, String mode, 
				boolean flipNS) {
/*
        rmaxInt = highest display value to use, e.g. 255
        rminInt = lowest display value to use
*/
   double[] cdelt = fitsImage.getCdelt();

   // Scales every pixel between the rmin and rmax fields onto rminInt..rmaxInt. Row order comes
   // from cdelt of the FitsImage, and the output buffer is created once at nl*ns and reused.
   if (this.intData == null) {
      this.intData = new int[nl*ns];
   }

   int row; int col;
   if (debug) {
       System.out.println("From scale2Int: rmax= " + rmax + " rmin= " + rmin);
       System.out.println("rmaxInt= " + rmaxInt + " rminInt= " + rminInt);
       System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
   }
   // The log curves use 9*t+1, so t=0 gives log10(1)=0 and t=1 gives log10(10)=1, which keeps frac
   // within 0..1 between the cuts, as in linear mode.
   double range = rmax - rmin; double frac = 0.; int indx0; int indx;
   for (row=0; row < nl; row++) {
     // A negative cdelt[1] writes data row 0 first; otherwise rows are stored bottom-up, so with
     // nl=4 data row 0 starts at index ns*3.
     if (cdelt[1] < 0.) {
         indx0 = ns*row;
     }
     else {
         indx0 = ns*(nl-1 - row);
     }
     // Mirroring puts data column col at offset ns-1-col, so with ns=5 column 0 lands at offset 4.
     if (flipNS) {
        for (col=ns-1; col >= 0; col--) {
	   indx = indx0 + ns-1 - col;
           if (mask[row][col] == 0) {
              // NaN pixels are reported but still scaled: they fail both cut tests and reach the
              // frac branch, where casting NaN to int gives 0.
              if (Double.isNaN(dblData[row][col])) {
                  System.out.println("index= " + indx + " dblData= " + 
						dblData[row][col]);
              }
              // frac is set only for linear, logarithmic or log, and loglog; any other mode string
              // leaves frac at its value from the previous pixel, starting at 0.
              if (mode.equals("linear")) {
                  frac = (dblData[row][col] - rmin)/range;
              }
              else if (mode.equals("logarithmic") || mode.equals("log")) {
                  // With rmin=0, rmax=100 and a pixel of 50, linear gives frac 0.5 and level 127,
                  // while log gives log10(5.5)=0.740 and level 188.
                  frac =  log10(9.*(dblData[row][col] - rmin)/range + 1.);
              }
              else if (mode.equals("loglog")) { 
                  frac = log10(9.*log10(9.*(dblData[row][col] - rmin)/range + 1.) + 1.);
              }
	
              // The cut tests use the raw value. A pixel at or above rmax gets rmaxInt, and
              // because the cast truncates a frac below 1, in-range pixels stay below rmaxInt.
              if (dblData[row][col] >= rmax) {
                 intData[indx] = rmaxInt;
              }
              else if (dblData[row][col] <= rmin) {
                 intData[indx] = rminInt;
              }
              else {
                 intData[indx] = (int) ((rmaxInt - rminInt)*frac)+rminInt;
              }

	      // Diagnostic only; the out-of-range level is still stored.
	      if (intData[indx] < 0 || intData[indx] > 255) {
                  System.out.println("index= " + indx + " intData= " + 
						intData[indx]);
                  System.out.println("dblData= " + dblData[row][col]);
              }
           }
           else {
              // Masked pixels get the lowest display level.
              intData[indx] = rminInt;
           }
         }
     }
     else {
        // Same scaling as the mirrored loop, but data column col goes to offset col.
        for (col=0; col < ns; col++) {
	   indx = indx0 + col;
           if (mask[row][col] == 0) {
              if (Double.isNaN(dblData[row][col])) {
                  System.out.println("index= " + indx + " dblData= " + 
						dblData[row][col]);
              }
              if (mode.equals("linear")) {
                  frac = (dblData[row][col] - rmin)/range;
              }
              else if (mode.equals("logarithmic") || mode.equals("log")) {
                  frac =  log10(9.*(dblData[row][col] - rmin)/range + 1.);
              }
              else if (mode.equals("loglog")) { 
                  frac = log10(9.*log10(9.*(dblData[row][col] - rmin)/range+ 1.) + 1.);
              }
	
              if (dblData[row][col] >= rmax) {
                 intData[indx] = rmaxInt;
              }
              else if (dblData[row][col] <= rmin) {
                 intData[indx] = rminInt;
              }
              else {
                 intData[indx] = (int) ((rmaxInt - rminInt)*frac)+rminInt;
              }

	      if (intData[indx] < 0 || intData[indx] > 255) {
                  System.out.println("index= " + indx + " intData= " + 
						intData[indx]);
                  System.out.println("dblData= " + dblData[row][col]);
              }
           }
           else {
              intData[indx] = rminInt;
           }
        }
     }
   }
  } 

  /**
   * Percentile to data level. The gaussian and gaussianlog modes, in any letter case, ask the
   * shared GaussianHistogram; every other mode uses the FitsImage histogram.
   */
  public double computeIntenMin(double percent, String mode) {
   double rmin = 0.;
   if (mode.equalsIgnoreCase("gaussian") ||mode.equalsIgnoreCase("gaussianlog")){
      if (gaussianHist == null) {
         this.gaussianHist = new GaussianHistogram(dblData, mask);
      }
      rmin = gaussianHist.percentileLevel(percent);
   }
   else {
      rmin = computeIntenMin(percent);
   }
   return rmin;
  }

  private double computeIntenMin(double percent) {
     if (hist_computed == 0) {
        this.hist = fitsImage.getHist();
        this.chist = fitsImage.getChist();
        this.min_arr = fitsImage.getMinArr();
        this.max_arr = fitsImage.getMaxArr();
        nbin = hist.length;
        hist_computed = 1;
    }
    // Target count of good pixels below the cut, truncated: 10000 good pixels at 2% gives 200.
    int lbound = (int) (good_pixels*percent*.01);
    if (debug) {
        System.out.println("computePercentStretch: lbound= " + lbound);
        for (int i=0; i < nbin; i++) {
           System.out.println("i= " + i + " hist= " + hist[i] + 
					" chist= " + chist[i]);
           System.out.println("min_arr= " + min_arr[i]);
        }
    }
    int i = 0;
    // Scans for the first bin whose cumulative count reaches the target, stopping at the last bin
    // if none does.
    while (chist[i] < lbound && i != nbin -1) { i++;}
    if (debug) {System.out.println("imin= " + i + " nbin= " + nbin);}
    double min;
    // A target met in bin 0 has no earlier count to interpolate from, so the lower edge of bin 1
    // is returned.
    if (i == 0) {
        min = min_arr[1];
    }
    else {
       // Interpolates inside bin i. With chist[4]=150, chist[5]=250, bin 5 spanning 10 to 12 and a
       // target of 200, min = 10 + 2*50/100 = 11. The first factor is double, so the division is
       // not integer division.
       min = min_arr[i] + (max_arr[i] - min_arr[i])*
					(lbound - chist[i-1])/(chist[i]-chist[i-1]);
    }
    if (debug) {System.out.println("min= " + min);}
    return min;
   }

  /**
   * Same dispatch as computeIntenMin, for the upper cut.
   */
  public double computeIntenMax(double percent, String mode) {
   double rmax = 0.;
   if (mode.equalsIgnoreCase("gaussian") ||mode.equalsIgnoreCase("gaussianlog")){
      if (gaussianHist == null) {
         this.gaussianHist = new GaussianHistogram(dblData, mask);
      }
      rmax = gaussianHist.percentileLevel(percent);
   }
   else {
      rmax = computeIntenMax(percent);
   }
   return rmax;
  }

  private double computeIntenMax(double percent) {
     if (hist_computed == 0) {
        this.hist = fitsImage.getHist();
        this.chist = fitsImage.getChist();
        this.min_arr = fitsImage.getMinArr();
        this.max_arr = fitsImage.getMaxArr();
        nbin = hist.length;
        hist_computed = 1;
    }
    // Same search as the lower cut: 98% of 10000 good pixels is a target of 9800.
    int ubound = (int) (good_pixels*percent*.01);
    if (debug) {
        System.out.println("computePercentStretch: ubound= " + ubound);
        for (int i=0; i < nbin; i++) {
           System.out.println("i= " + i + " hist= " + hist[i] + 
					" chist= " + chist[i]);
           System.out.println("max_arr= " + max_arr[i]);
        }
    }
    int i = 0;
    while (chist[i] < ubound && i != nbin -1) { i++;}
    if (debug){System.out.println("imax= " + i);}
    double max;
    // A target met in bin 0 returns the upper edge of bin 1.
    if (i == 0) {
        max = max_arr[1];
    }
    else {
       max = min_arr[i] + (max_arr[i] - min_arr[i])*
			(ubound - chist[i-1])/(chist[i]-chist[i-1]);
    }
    if (debug) {System.out.println("max= " + max);}
    return max;
   }


   /**
    * Data level to percentile, dispatched on mode like computeIntenMin.
    */
   public double computePercentMin(double min_inten, String mode) {
    double perMin;
    if (mode.equalsIgnoreCase("gaussian") ||mode.equalsIgnoreCase("gaussianlog")){
      if (gaussianHist == null) {
         this.gaussianHist = new GaussianHistogram(dblData, mask);
      }
      perMin = gaussianHist.levelPercentile(min_inten);
   }
   else {
      perMin = computePercentMin(min_inten);
   }
   return perMin;

   }

   /**
    * Converts a level to a percentile of good pixels.
    */
   private double computePercentMin(double min_inten) {
    if (hist_computed == 0) {
        this.hist = fitsImage.getHist();
        this.chist = fitsImage.getChist();
        this.min_arr = fitsImage.getMinArr();
        this.max_arr = fitsImage.getMaxArr();
        nbin = hist.length;
        hist_computed = 1;
    }
    // Finds the first bin whose upper edge reaches the level, or the last bin, then forces at
    // least bin 1 so that chist[imin-1] exists.
    int nintervals = min_arr.length;
    int imin = 0;
    while (max_arr[imin] < min_inten && imin != nintervals -1) {imin++;}
    if (imin < 1) {imin = 1;}
    if (imin > nintervals) {
	imin = nintervals -1;
    }
    // Counts chist[imin-1] plus a truncated linear share of bin imin. Reversing the earlier
    // example, level 11 gives 150 + (int)(1*100/2) = 200, and 200 of 10000 is 2%. The division is
    // in double, so zero good pixels gives infinity or NaN.
    double perc_min = ((chist[imin-1] + 
		(int) ((min_inten - min_arr[imin])*(chist[imin]-chist[imin-1])/ (max_arr[imin]-min_arr[imin])))/(double)good_pixels)*100.;
    if (debug) {
    System.out.println("computePercentMin: min_inten= " + min_inten + 
					" perc_min= " + perc_min);
    }
    return perc_min;
   }

   /**
    * Same dispatch as computePercentMin, for the upper level.
    */
   public double computePercentMax(double max_inten, String mode) {
    double perMax;
    if (mode.equalsIgnoreCase("gaussian") ||mode.equalsIgnoreCase("gaussianlog")){
      if (gaussianHist == null) {
         this.gaussianHist = new GaussianHistogram(dblData, mask);
      }
      perMax = gaussianHist.levelPercentile(max_inten);
   }
   else {
      perMax = computePercentMax(max_inten);
   }
   return perMax;

   }

   /**
    * Like computePercentMin, for the upper level.
    */
   private double computePercentMax(double max_inten) {
    if (hist_computed == 0) {
        this.hist = fitsImage.getHist();
        this.chist = fitsImage.getChist();
        this.min_arr = fitsImage.getMinArr();
        this.max_arr = fitsImage.getMaxArr();
        nbin = hist.length;
        hist_computed = 1;
    }
    int nintervals = max_arr.length;
    int imax = 0;
    // A level above every bin's upper edge stops at the last bin and interpolates past its edge.
    while (max_arr[imax] < max_inten && imax != nintervals -1) {imax++;}
    if (imax == 0) {imax = 1;}
    double perc_max = ((chist[imax-1] + 
			(int) ((max_inten - min_arr[imax])*(chist[imax]-chist[imax-1])/ (max_arr[imax]-min_arr[imax])))/(double)good_pixels)*100.;
    if (debug) 
    System.out.println("computePercMax: max_inten= " + max_inten +
						" perc_max= " + perc_max);
    return perc_max;
   }

   /**
    * Stores both cut levels and both percentiles exactly as given, then scales without column
    * mirroring.
    */
   public void stretch(double min, double max, double per_min, 
				double per_max, String mode) {
/*
   Sets:
        double rmin  = display data in range rmin <= data <= rmax
        double rmax = display data in range rmin <= data <= rmax
        double percMin = percentile of the lower display limit
	double percMax = percentile of the upper display limit
*/
    this.mode = mode;
    this.rmin = min;
    this.rmax = max;
    this.percMin = per_min;
    this.percMax = per_max;

    // Must follow the field assignments, because scale2Int reads rmin and rmax from the fields.
    scale2Int(0, 255, mode, false); 
   }

   /**
    * Same as the five-argument stretch without column mirroring.
    */
   public void stretch(int[] type, double[] minval, double[] maxval, String mode) {
    
   this.mode = mode;
 
   stretch(type,minval,maxval,mode,false);
 }

 /**
  * Resolves rmin and percMin from type[0] and minval, then rmax and percMax from type[1] and
  * maxval, and scales. The gaussian modes hand everything to gaussianStretch instead.
  */
 public void stretch(int[] type, double[] minval, double[] maxval, String mode, boolean reverse_ns) {

    if (debug) {
      System.out.println("ScaleImage.stretch3: type= " + type[0] + " " + type[1]);
      if (minval.length == 1) {
          System.out.println("minval " + minval[0]);
      }
      else {
          System.out.println("minval " + minval[0] + " " + minval[1]);
      }
      if (maxval.length == 1) {
          System.out.println("maxval " + maxval[0]);
      }
      else {
          System.out.println("maxval " + maxval[0] + " " + maxval[1]);
      }
    }

    //type[0] = type of minval, type[1] = type of maxval
    //For COMPOSITE1/COMPOSITE2, minval[1]/maxval[1] is the offset
    //subtracted from/added to the percentile intensity.


   this.mode = mode;
   //------ GAUSSIAN SCALING -----------
   if (mode.equalsIgnoreCase("gaussian") ||mode.equalsIgnoreCase("gaussianlog")){
      gaussianStretch(type, minval, maxval, mode, reverse_ns);
   }
   else {
   // A literal level; its percentile is derived from the histogram.
   if (type[0] == VALUE) {
        rmin = minval[0];
        percMin = computePercentMin(minval[0]);
   }
   else if (type[0] == MIN) {
	// Data minimum from the FitsImage, cached in pixelRange for later MIN or MAX requests.
	if (pixelRange == null) {
            pixelRange = fitsImage.getMinMax();
	}
	rmin = pixelRange[0];
        percMin = computePercentMin(pixelRange[0]);
   }
   else if (type[0] == PERCENTILE) {
        // A percentile; the level is interpolated from the histogram.
        percMin = minval[0];
        rmin = computeIntenMin(minval[0]);
   }
   else if (type[0] == COMPOSITE1) {
       // With minval {2, 5} and a 2% level of 11, rmin becomes 6; the percentile is then
       // recomputed from that shifted level.
       rmin = computeIntenMin(minval[0]) - minval[1];
       percMin = computePercentMin(rmin);
   }
   else if (type[0] == COMPOSITE2) {
       rmin = computeIntenMin(minval[0]) + minval[1];
       percMin = computePercentMin(rmin);
   }

   //---------------- max ------------------
   if (type[1] == VALUE) {
        rmax = maxval[0];
        percMax = computePercentMax(maxval[0]);
   }
   else if (type[1] == MAX) {
	if (pixelRange == null) {
            pixelRange = fitsImage.getMinMax();
	}
	rmax = pixelRange[1];
        percMax = computePercentMax(pixelRange[1]);
   }
   else if (type[1] == PERCENTILE) {
        percMax = maxval[0];
        rmax = computeIntenMax(maxval[0]);
   }
   else if (type[1] == COMPOSITE1) {
       rmax = computeIntenMax(maxval[0]) - maxval[1];
       percMax = computePercentMax(rmax);
   }
   else if (type[1] == COMPOSITE2) {
       rmax = computeIntenMax(maxval[0]) + maxval[1];
       percMax = computePercentMax(rmax);
   }

   // Runs only in the non-gaussian branch, after both cuts are resolved.
   scale2Int(0, 255, mode, reverse_ns);
   }
 }

   /**
    * Packs single values into one-element arrays and keeps columns unmirrored.
    */
   public void gaussianStretch(int min_type, double min_val, 
		int max_type, double max_val, String mode) {
   this.mode = mode;
   int[] types = new int[2];
   types[0] = min_type;
   types[1] = max_type;
   double[] minvalarr = new double[1];
   double[] maxvalarr = new double[1];
   minvalarr[0] = min_val;
   maxvalarr[0] = max_val;
   gaussianStretch(types, minvalarr, maxvalarr, mode, false);
  }
  public void gaussianStretch(int[] type, double[] minval, double[] maxval, String mode) {
     
    this.mode = mode;
    gaussianStretch(type,minval,maxval,mode,false);
  }

  /**
   * Resolves the cut codes to levels, lets GaussianHistogram build its mapping, then fills intData
   * from its lookup.
   */
  public void gaussianStretch(int[] type, double[] minval, double[] maxval, String mode, boolean reverse_ns) {
    if (debug) {
        System.out.println("ScaleImage.gaussianStretch3");
        if (minval.length == 1) {
          System.out.println("minval " + minval[0]);
        }
        else {
          System.out.println("minval " + minval[0] + " " + minval[1]);
        }
        if (maxval.length == 1) {
          System.out.println("maxval " + maxval[0]);
        }
        else {
          System.out.println("maxval " + maxval[0] + " " + maxval[1]);
        }
    }
    this.mode = mode;
    // Only gaussianlog, in any letter case, selects the non-linear curve.
    boolean linear = true;
    if (mode.equalsIgnoreCase("gaussianlog")) {
        linear = false;
    }

    if (gaussianHist == null) {
         this.gaussianHist = new GaussianHistogram(dblData, mask);
    }
    double[] extremes = new double[2];
    // COMPOSITE, MIN and MAX cuts become data levels here, and their codes are overwritten with
    // VALUE in the caller's own type array, so a reused array carries VALUE into the next call.
    // Other codes pass minval[0] or maxval[0] on unchanged.
    if (type[0] == COMPOSITE1) {
        extremes[0] = gaussianHist.percentileLevel(minval[0]) - minval[1];
        type[0] = VALUE;
    }
    else if (type[0] == COMPOSITE2) {
        extremes[0] = gaussianHist.percentileLevel(minval[0]) + minval[1];
        type[0] = VALUE;
    }
    else if (type[0] == MIN) {
	if (pixelRange == null) {
            pixelRange = fitsImage.getMinMax();
	}
	extremes[0] = pixelRange[0];
        type[0] = VALUE;
    }
    else {
        extremes[0] = minval[0];
    } 
    if (type[1] == COMPOSITE1) {
        extremes[1] = gaussianHist.percentileLevel(maxval[0]) - maxval[1];
        type[1] = VALUE;
    }
    else if (type[1] == COMPOSITE2) {
        extremes[1] = gaussianHist.percentileLevel(maxval[0]) + maxval[1];
        type[1] = VALUE;
    }
    else if (type[1] == MAX) {
	if (pixelRange == null) {
            pixelRange = fitsImage.getMinMax();
	}
	extremes[1] = pixelRange[1];
        type[1] = VALUE;
    }
    else {
        extremes[1] = maxval[0];
    } 
    // rmin and rmax are read back from GaussianHistogram's display range; their percentiles come
    // from the FitsImage histogram path, not the Gaussian one.
    gaussianHist.stretch(type[0], extremes[0], type[1], extremes[1], linear);
    double[] dispRange = gaussianHist.getDispRange();
    rmin = dispRange[0];
    rmax = dispRange[1];

    percMin = computePercentMin(rmin);
    percMax = computePercentMax(rmax);

    // Called after stretch and before any lookup; its return value is not kept.
    gaussianHist.getLevels();

    if (this.intData == null) {
      this.intData = new int[nl*ns];
    }
    // Same layout as scale2Int: row order from the sign of cdelt[1], optional column mirroring,
    // masked pixels at 0, and each good pixel's level from lookup.
    int rminInt = 0;
    double[] cdelt = fitsImage.getCdelt();
    int row; int col; int indx0; int indx;
    for (row=0; row < nl; row++) {
        if (cdelt[1] < 0.) {
                indx0 = ns*row;
        }
        else {
                indx0 = ns*(nl-1 - row);
        }
  
     if (reverse_ns) {
        for (col=ns-1; col >= 0; col--) {
           indx = indx0 + ns-1 - col;
            if (mask[row][col] == 0) {
               intData[indx] = gaussianHist.lookup(dblData[row][col]);
            }
            else {
               intData[indx] = rminInt;
            }
         }
      }
      else {
         for (col=0; col < ns; col++) {
            indx = indx0 + col;
            if (mask[row][col] == 0) {
               intData[indx] = gaussianHist.lookup(dblData[row][col]);
            }
            else {
               intData[indx] = rminInt;
            }
         }
      }
    }
  } 

  public FitsImage getFitsImage() {
	return fitsImage;
  }

  public String getMode() {
	return mode;
  }

  /**
   * Returns the internal buffer itself, which later stretches overwrite.
   */
  public int[] getPixels() {
	return intData;
  }

  public double getDataMin() {
	return datamin;
  }

  public double getDataMax() {
	return datamax;
  }

  public double getMin() {
	return rmin;
  }

  public double getMax() {
	return rmax;
  }

  public double getPercentMin() {
	return percMin;
  }

  public double getPercentMax() {
	return percMax;
  }

  /**
   * Good-pixel count used as the percentile denominator.
   */
  public int getNPixel() {
	return good_pixels;
  }

    ///////////////////////////////////////////////////////////////////////
    public static void main(String[] args) {
        // Runs the class on the FITS file named by args[0]. It does a 2 to 98 percentile linear
        // stretch, then a timed rerun with the resolved levels in linear and logarithmic modes,
        // then the same percentile stretch on a second tile.
        int[] minCoord = new int[2];
        int[] dim = new int[2];
        minCoord[0] = 0; minCoord[1] = 0; 
        dim[0] = 891; dim[1] = 893;
        int blkFixlen = 2;
        int blkCompressed = 0;
        int status[] = new int[1]; status[0] = 0;
        FitsImage fitsImage = null;
        double max; double min;
        try {
            fitsImage = new FitsImage(args[0], minCoord, dim, 
                	blkFixlen, blkCompressed, status);

            double[][] data = fitsImage.getData();
            int nrows = fitsImage.getNrows();
            int ncols = fitsImage.getNcols();
            System.out.println("ns= " + ncols + " nl= " + nrows);
            // Full-range scan over every pixel, masked ones included, for the printout.
            min = data[0][0];
            max = data[0][0];
            for (int irows=0; irows < nrows; irows++) {
               for (int icols=0; icols < ncols; icols++) {
                   if (data[irows][icols] < min) {
                           min = data[irows][icols];
                   }
                   if (data[irows][icols] > max) {
                       max = data[irows][icols];
                    }
                }
            }
            System.out.println("From main: min= " + min + " max= " + max);
            System.out.println("blkval= " + fitsImage.getBlkval());
            int[] type = new int[2];
            type[0] = PERCENTILE; type[1] = PERCENTILE;
            double[] minval = new double[1];
            double[] maxval = new double[1];
            minval[0] = 2.; maxval[0] = 98.;

            ScaleImage scaleImage = new ScaleImage(fitsImage);
            scaleImage.stretch(type, minval, maxval, "linear");
            double rmin = scaleImage.getMin();
            double rmax = scaleImage.getMax();
            System.out.println("rmax= " + rmax + " rmin= " + rmin);
            System.out.println("good_pixel= " + scaleImage.getNPixel());
            long startTimeMillis = new Date().getTime();
            // Feeding the resolved levels back as VALUE cuts replaces the percentile search with
            // level-to-percentile conversions, so the timing covers those and the scaling pass.
            type[0] = VALUE; type[1] = VALUE;
            minval[0] = rmin; maxval[0] =  rmax;
            scaleImage.stretch(type, minval, maxval, "linear");
            long endTimeMillis = new Date().getTime();
            System.out.println("Time(LinearStretch.linear mode): " + String.valueOf(endTimeMillis-startTimeMillis));
            startTimeMillis = endTimeMillis;
            scaleImage.stretch(type, minval, maxval, "logarithmic");
            endTimeMillis = new Date().getTime();
            System.out.println("Time(LinearStretch.logarithmic mode): " + String.valueOf(endTimeMillis-startTimeMillis));

            nrows = fitsImage.getNrows();
            ncols = fitsImage.getNcols();
            for (int irows=0; irows < nrows; irows++) {
               for (int icols=0; icols < ncols; icols++) {
                   if (data[irows][icols] > rmax) {
                   }
               }
            }
            minCoord[0] = 679; minCoord[1] = 684;
            dim[0] = 447; dim[1] = 447;
            blkFixlen = 1;
            // The dimensions are re-read after readTile, and a new ScaleImage is built because
            // each instance captures size, data and histogram state at construction or first use.
            fitsImage.readTile(minCoord, dim, blkFixlen, status);
            ncols = fitsImage.getNcols();
            nrows = fitsImage.getNrows();
            System.out.println("ns= " + ncols + " nl= " + nrows);
            scaleImage = new ScaleImage(fitsImage);
            type[0] = PERCENTILE; type[1] = PERCENTILE;
            minval[0] = 2.; maxval[0] = 98.;
            scaleImage.stretch(type, minval, maxval, "linear");
            System.out.println("Return from PercentStretch");
            rmin = scaleImage.getMin();
            rmax = scaleImage.getMax();
            System.out.println("rmax= " + rmax + " rmin= " + rmin);
            System.out.println("good_pixel= " + scaleImage.getNPixel());
        } catch (Exception e ) {
            System.out.println(e.getMessage());
            }
	
    }
}
