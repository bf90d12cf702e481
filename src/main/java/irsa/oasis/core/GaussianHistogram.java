/*
 * Maps data values to 256 display gray levels by histogram equalization in Gaussian space. The
 * constructor scans the unmasked pixels (mask value 0) for their range and fills a 19999-bin
 * histogram and its cumulative counts. stretch turns a display range, given as a value, a
 * percentile or a sigma multiple, into Gaussian deviates through snpinv of the cumulative
 * fractions. It then fills the 256-entry dataval table, stepping linearly or logarithmically in
 * deviate space. lookup and getLevels read that table, so stretch must run before them.
 */
package irsa.oasis.core;

/**
 * This class creates a histogram of the data values, convert it into a Gaussian
 * histogram (data values converted to Gaussian deviates), maps the data values
 * to pixel values and computes the transformation array for previewing data.
 */
public class GaussianHistogram {

  /**
   * Range-type codes for stretch; any code other than PERCENTILE or SIGMA is taken as a plain data
   * value.
   */
  static int VALUE = 0;
  static int PERCENTILE = 1;
  static int SIGMA = 2;
  /**
   * Sizes every per-bin array; the constructor uses NBIN - 1 bins so that chist[nbin] still fits.
   */
  private int NBIN = 20000;

  int nbin;
  int[] hist;
  /**
   * chist[i] counts unmasked pixels in bins 0..i-1, so chist[0] is 0 and chist[nbin] equals npix.
   */
  double[] chist;
  /**
   * datalev and gausslev are paired per bin by stretch: bin lower edge and the Gaussian deviate of
   * the cumulative fraction.
   */
  double[] datalev;
  double[] gausslev;
  /**
   * Data value assigned to each gray level 0..255; allocated once and overwritten by every
   * stretch.
   */
  double[] dataval;
  int npix;
  int ns, nl;
  byte[][] mask = null;
  double[][] data = null;
  double delta;                    // bin size

  // Used for getting range
  double rmin, rmax;

  // Bracketing levels used for interpolating between gaussian and data values
  double dlow = 0.0, dhigh = 0.0;
  double glow = 0.0, ghigh = 0.0;

  // Gaussian values of the display range and of the current step
  double gaussmin = 0.0, gaussmax = 0.0;
  double gaussval = 0.0, gaussstep = 0.0;

  // global range
  double rangemin = 0.0, rangemax = 0.0;
  double lev16, lev50, lev84, diff, sigma;

  boolean debug = false;

  /**
   * data must be non-empty and rectangular, and mask must have the same shape; a nonzero mask
   * entry excludes that pixel everywhere.
   */
  GaussianHistogram(double[][] data_1, byte[][] mask_1) {
    data = data_1;
    mask = mask_1;
    nl = data_1.length;
    ns = data_1[0].length;
    nbin = 0;
    hist = new int[NBIN];
    chist = new double[NBIN];
    datalev = new double[NBIN];
    gausslev = new double[NBIN];
    dataval = new double[256];

    // look for the  max/min value of data

    nbin = NBIN - 1;
    // The bounds start inverted so the first unmasked pixel replaces both.
    rmin = 1.E10;
    rmax = -1.E10;
    npix = 0;
    for (int l = 0; l < nl; l++) {
      for (int s = 0; s < ns; s++) {
        if (mask[l][s] != 0) {
          continue;
        } else {
          if (data[l][s] > rmax) {
            rmax = data[l][s];
          }
          if (data[l][s] < rmin) {
            rmin = data[l][s];
          }
          npix++;
        }
      }
    }
    // If all unmasked values are equal, diff is 0, the bin expression below is NaN and the int
    // cast yields 0, so every pixel lands in bin 0.
    diff = rmax - rmin;
    if (debug) {
      System.out.println("DEBUG> getRange(): rmin = " + rmin + ", rmax = " + rmax + " (diff = " + diff + ")");
    }


    // make an histogram
    for (int i = 0; i < nbin + 1; i++) {
      hist[i] = 0;
    }
    int ib = 0;
    for (int l = 0; l < nl; l++) {
      for (int s = 0; s < ns; s++) {
        if (mask[l][s] != 0) {
          continue;
        }
        // Example: nbin 19999, rmin 0, rmax 100, value 50 gives floor(9999.5) = 9999.
        ib = (int) Math.floor((double) nbin * (data[l][s] - rmin) / diff);

        // A value equal to rmax maps to nbin itself, so it is folded into the last bin.
        if (ib > nbin - 1) {
          ib = nbin - 1;
        }
        if (ib < 0) {
          ib = 0;
        }
        hist[ib]++;
      }
    }

    // delta = bin size
    delta = diff / nbin;

    // compute cumulative histogram
    chist[0] = 0.;
    // Each entry adds the previous bin, so chist[i] is the count strictly below bin i.
    for (int i = 1; i <= nbin; i++) {
      chist[i] = chist[i - 1] + hist[i - 1];
      // The debug line prints hist[i], the bin after those just summed.
      if (debug && i % 200 == 0) {
        System.out.println("DEBUG> " + i + ": " + hist[i] + " (" + chist[i] + ")");
      }
    }

  }

  /**
   * Sets rangemin and rangemax, rebuilds the bin-to-deviate pairs, then fills dataval; linstretch
   * picks linear or log spacing of deviates.
   */
  public void stretch(int rtypemin, double rmin_1, int rtypemax, double rmax_1, boolean linstretch) {
    // find low and high data values, choics depends on type (sigma, percentile, value)
    if (rtypemin == PERCENTILE) {
      rangemin = percentileLevel(rmin_1);
    } else if (rtypemin == SIGMA) {
      // Half the 16th-to-84th percentile spread is one standard deviation for a normal
      // distribution. Example: lev16 10, lev50 20, lev84 30, rmin_1 -2 gives sigma 10 and rangemin
      // 0.
      lev16 = percentileLevel(16.0);
      lev50 = percentileLevel(50.0);
      lev84 = percentileLevel(84.0);
      sigma = (lev84 - lev16) / 2.;

      rangemin = lev50 + rmin_1 * sigma;
    } else {
      rangemin = rmin_1;
    }

    if (rtypemax == PERCENTILE) {
      rangemax = percentileLevel(rmax_1);
    } else if (rtypemax == SIGMA) {
      lev16 = percentileLevel(16.0);
      lev50 = percentileLevel(50.0);
      lev84 = percentileLevel(84.0);
      sigma = (lev84 - lev16) / 2.;
      rangemax = lev50 + rmax_1 * sigma;
    } else {
      rangemax = rmax_1;
    }

    // A zero-width range is widened by 1 so later spans are nonzero.
    if (rangemin == rangemax) {
      rangemax = rangemin + 1;
    }

    if (debug) {
      System.out.println("DEBUG> getRange(): range = " + rangemin + " to " + rangemax);
    }
    // datalev[i] is the lower edge of bin i while gausslev[i] uses the fraction of pixels in bins
    // 0..i. Fraction 0 or 1 reaches erfinv(1), which returns 1e99, so such deviates are about
    // ±1.41e99.
    for (int i = 0; i < nbin; i++) {
      datalev[i] = rmin + delta * i;
      gausslev[i] = snpinv(chist[i + 1] / npix);
    }


    // get gassian values correspondant to range

    for (int i = 0; i < nbin - 1; i++) {
      if (datalev[i] > rangemin) {
        gaussmin = gausslev[i];
        break;
      }
    }
    // Default when rangemax is at or above every lower edge scanned.
    gaussmax = gausslev[nbin - 2];
    for (int i = 0; i < nbin - 1; i++) {
      if (datalev[i] > rangemax) {
        gaussmax = gausslev[i];
        break;
      }
    }


    //  Compute the association from pixel value in 0-255 range, to data value (stretch)
    //  By linear or  logarithmic function
    if (linstretch) {                         //  every pixel gray value correspond to constant step in gaussian values
      // 256 evenly spaced deviates from gaussmin (gray 0) to gaussmax (gray 255).
      gaussstep = (gaussmax - gaussmin) / 255.;
      for (int i = 0; i < 256; i++) {
        gaussval = gaussmin + gaussstep * i;

        // Linear scan for the first bin whose deviate reaches gaussval, leaving the bracketing
        // pair in glow/ghigh and dlow/dhigh. If none is found, the pair for bins nbin-3 and nbin-2
        // remains.
        for (int ii = 1; ii < nbin - 1; ii++) {
          glow = gausslev[ii - 1];
          ghigh = gausslev[ii];
          dlow = datalev[ii - 1];
          dhigh = datalev[ii];
          if (gausslev[ii] >= gaussval) {
            break;
          }
        }
        // Empty bins give equal deviates; taking dlow avoids dividing by zero.
        if (glow == ghigh) {
          dataval[i] = dlow;
        } else {
          // Example: glow 0, ghigh 0.5, dlow 10, dhigh 10.005, gaussval 0.25 gives 10.0025.
          dataval[i] = dlow + (gaussval - glow) * (dhigh - dlow) / (ghigh - glow);
        }
      }


    } else {                      //  every pixel gray value correspond to constant log10 step in gaussian values
      // Log spacing measured down from gaussmax. Example: span 100 gives step 2/255. Gray 1 gets
      // gaussmax - 100 = gaussmin, and gray 255 gets gaussmax - 1.018, so levels crowd near
      // gaussmax.
      gaussstep = Math.log(gaussmax - gaussmin) / Math.log(10) / 255;
      for (int i = 0; i < 256; i++) {
        gaussval = gaussmax - Math.pow(10., (gaussstep * (256 - i)));

        for (int ii = 1; ii < nbin - 1; ii++) {
          glow = gausslev[ii - 1];
          ghigh = gausslev[ii];
          dlow = datalev[ii - 1];
          dhigh = datalev[ii];
          if (gausslev[ii] >= gaussval) {
            break;
          }
        }
        if (glow == ghigh) {
          dataval[i] = dlow;
        } else {
          dataval[i] = dlow + (gaussval - glow) * (dhigh - dlow) / (ghigh - glow);
        }
      }
    }

  }

  /**
   * Returns a new array holding the range from the last stretch.
   */
  public double[] getDispRange() {
    double[] d = new double[2];
    d[0] = rangemin;
    d[1] = rangemax;
    return d;
  }

  /**
   * Walks chist to the first boundary count at or above the target, then interpolates within the
   * preceding bin. Example: npix 1000 and 50 percent give target 500. With chist[ib-1] 480 and
   * chist[ib] 520, frac is 0.5 and the result is rmin + (ib - 0.5) * delta.
   */
  double percentileLevel(double percent) {
    double percent_f;
    int ptobin;
    double frac;
    double value;

    if (percent <= 0.0) {
      return rmin;
    }
    if (percent >= 100.0) {
      return rmax;
    }
    percent_f = 0.01 * percent;
    // The target count is truncated to an integer.
    ptobin = (int) (npix * percent_f);
    int ib = 1;
    // The loop stops by ib = nbin at the latest, since chist[nbin] equals npix.
    while (ib < nbin + 1 && chist[ib] < ptobin) {
      if (debug && ib % 200 == 0) {
        System.out.println("DEBUG> " + chist[ib] + " < " + ptobin + "?");
      }
      ib++;
    }
    double minpercent = chist[ib - 1] / npix;
    double maxpercent = chist[ib] / npix;
    frac = (percent_f - minpercent) / (maxpercent - minpercent);
    value = rmin + ((double) (ib - 1) + frac) * delta;

    if (debug) {
      System.out.println("DEBUG> percentileLevel():\n");
      System.out.println("DEBUG> percent    = " + percent_f + " -> count = " + ptobin + " -> bin " + ib);
      System.out.println("DEBUG> minpercent = " + minpercent);
      System.out.println("DEBUG> maxpercent = " + maxpercent);
      System.out.println("DEBUG> fraction   = " + frac);
      System.out.println("DEBUG> rmin       = " + rmin);
      System.out.println("DEBUG> delta      = " + delta);
      System.out.println("DEBUG> value      = " + value);
      System.out.println();
    }

    return value;
  }

  /**
   * Levels at or beyond the data limits return 0 or 100; otherwise the result interpolates 100 *
   * chist / npix across a bin.
   */
  double levelPercentile(double level) {
    if (level <= rmin) {
      return 0.;
    }
    if (level >= rmax) {
      return 100.;
    }
    double minpercent, maxpercent, fraction, value;
    int ib;
    value = rmax;
    // value becomes rmin + (ib-1)*delta, the first such edge at or above level. Example: rmin 0,
    // delta 1, level 2.5 stops at ib 4 with value 3, then uses chist[3], chist[4] and fraction
    // 0.5.
    for (ib = 1; ib < nbin; ib++) {
      value = rmin + ((double) (ib - 1)) * delta;
      if (value >= level) {
        break;
      }
    }
    minpercent = chist[ib - 1] / npix;
    maxpercent = chist[ib] / npix;
    fraction = (level - (value - delta)) / delta;
    double percentile = 100. * (minpercent + fraction * (maxpercent - minpercent));

    if (debug) {
      System.out.println("DEBUG> levelPercentile():\n");
      System.out.println("DEBUG> level      = " + level);
      System.out.println("DEBUG> rmin       = " + rmin);
      System.out.println("DEBUG> delta      = " + delta);
      System.out.println("DEBUG> value      = " + value);
      System.out.println("DEBUG> minpercent = " + minpercent);
      System.out.println("DEBUG> maxpercent = " + maxpercent);
      System.out.println("DEBUG> fraction   = " + fraction);
      System.out.println("DEBUG> percentile = " + percentile);
      System.out.println();
    }

    return percentile;
  }

  /**
   * Return array of level
   */
  double[] getLevels() {
    // Returns the internal array itself, so a later stretch changes what callers hold.
    return dataval;
  }

  /**
   * Look up pixel value for specified data value
   */
  int lookup(double val) {
    // Returns the first gray level whose data value is at or above val; a val above every entry
    // ends the loop at 256, which is clamped to 255.
    int i;
    for (i = 0; i < 256; i++) {
      if (dataval[i] >= val) {
        break;
      }
    }
    if (i < 0) {
      i = 0;
    }
    if (i > 255) {
      i = 255;
    }
    return i;
  }

  /*-----------------------------------------------------------
  * Computes the value of the inverse of the standard normal
  * distribution function, using erfinv:
  *
  *                S=SQRT(2)*ERFINV(2*P-1)
  *
  **********************************
  *   	INPUT PARA:
  *             P       REAL*8                  IN [ZERO, ONE].
  *                     OF WHICH THE INVERS HAS TO BE CALCULATED
  **********************************
  *	OUTPUT PARA:
  *		NORMD	REAL*8			IN (-INFINITY, +INFINITY)
  *			THE INVERS 
  ********************************************************************/
  double snpinv(double p) {
    // The split keeps the erfinv argument in [0, 1]: p 0.5 gives 0, p 1 gives about 1.41e99, p 0
    // about -1.41e99.
    double pinv = p;
    if (pinv > 0.5) {
      pinv = Math.sqrt(2.) * erfinv(2. * pinv - 1.);
    } else {
      pinv = -Math.sqrt(2.) * erfinv(1. - 2. * pinv);
    }
    return pinv;
  }


  /*****************************************************************
  *   	INPUT PARA:
  *             P       REAL*8                  IN [ZERO, ONE].
  *                     OF WHICH THE INVERF (INVERSE ERROR FUNCTION)
  *	OUTPUT PARA:
  *   ERFINV    REAL*8			IN (-INFINITY, +INFINITY)
  *                     THE INVERS OF P
  ********************************************************************/
  double erfinv(double p) {
    // Inputs outside [0, 1] return -1e99 and input 1 returns 1e99. Otherwise one of three rational
    // approximations is chosen by range: up to 0.75, up to 0.9375, and above that in t =
    // 1/sqrt(-ln(1-p)), split further by comparing ln(1-p) with const2.
    double erfinv;

    double lnq;
    double t, q, split1, split2, const2;
    double p1[] =
            {140.0216916161353, -720.4275515686408, 1296.708621660511,
                    -969.7932901514031, 276.2427049269425, -20.12940180552054
            };
    double q1[] =
            {129.1046303114685, -731.2308064260973, 1494.970492915789,
                    -1337.793793683419, 503.3747142783567, -62.20205554529216
            };
    double p2[] =
            {-0.1690478046781745, 3.524374318100228, -26.98143370550352,
                    93.40783041018743, -145.5364428646732, 88.05852004723658,
                    -13.49018591231947
            };
    double q2[] =
            {-0.1203221171313429, 2.684812231556632, -22.42485268704865,
                    87.23495028643494, -160.4352408444319, 125.9117982101525,
                    -31.84861786248824
            };
    double p3[] =
            {3.100808562552958e-05, 0.00409748760301194, 0.1214902662897276,
                    1.109167694639028, 3.228379855663924, 2.881691815651599,
                    2.047972087262996, 0.8545922081972148, 0.003551095884622383
            };
    double q3[] =
            {3.100809298564522e-05, 0.004097528678663915, 0.1215907800748757,
                    1.118627167631696, 3.43236398430529, 4.140284677116202,
                    4.119797271272204, 2.162961962641435
            };
    double p4[] =
            {3.20540542206205e-09, 1.899479322632128e-06, 0.0002814223189858532,
                    0.01370504879067817, 0.2268143542005976, 1.09842195989234,
                    0.6791143397056209, -0.834334189167721, 0.3421951267240343
            };
    double q4[] =
            {3.205405053282398e-09, 1.899480592260143e-06, 0.000281434969109894,
                    0.01371092249602266, 0.2275172815174473, 1.125348514036959
            };

    split1 = 0.5625;
    split2 = 0.8789062500;           /* 0.9375 squared */
    const2 = -230.2585092994046;

    q = 1. - p;
    if ((p < 0.) || (q < 0.)) {
      erfinv = -1.e99;
      return erfinv;
    }
    if (q == 0) {
      erfinv = 1.e99;
      return erfinv;
    }
    // Each branch evaluates numerator and denominator polynomials by nested multiplication; each
    // denominator has an implicit leading coefficient of 1.
    if (p <= .75) {
      t = p * p - split1;
      erfinv = p * (((((p1[5] * t + p1[4]) * t + p1[3]) * t + p1[2]) * t + p1[1]) * t + p1[0]) / (((((((t + q1[5]) * t + q1[4]) * t + q1[3]) * t + q1[2]) * t + q1[1]) * t + q1[0]));
    } else if (p <= .9375) {
      t = p * p - split2;
      erfinv = p * (((((((p2[6] * t + p2[5]) * t + p2[4]) * t + p2[3]) * t + p2[2]) * t + p2[1]) * t + p2[0]) / (((((((t + q2[6]) * t + q2[5]) * t + q2[4]) * t + q2[3]) * t + q2[2]) * t + q2[1]) * t + q2[0]));
    } else {

      lnq = Math.log(q);
      t = 1. / Math.sqrt(-lnq);
      if (lnq < const2) {
        erfinv = ((((((((p3[8] * t + p3[7]) * t + p3[6]) * t + p3[5]) * t + p3[4]) * t + p3[3]) * t + p3[2]) * t + p3[1]) * t + p3[0]) / (t * ((((((((t + q3[7]) * t + q3[6]) * t + q3[5]) * t + q3[4]) * t + q3[3]) * t + q3[2]) * t + q3[1]) * t + q3[0]));
      } else {
        erfinv = ((((((((p4[8] * t + p4[7]) * t + p4[6]) * t + p4[5]) * t + p4[4]) * t + p4[3]) * t + p4[2]) * t + p4[1]) * t + p4[0]) / (t * ((((((t + q4[5]) * t + q4[4]) * t + q4[3]) * t + q4[2]) * t + q4[1]) * t + q4[0]));
      }
    }
    return erfinv;
  }


  /**
   * Test: a cone whose values are 500 minus the distance from (500, 500), all pixels unmasked,
   * stretched linearly over the full range.
   */
  public static void main(String[] args) {

    //-- testing program

    double dd[][] = new double[1000][1000];
    byte mask[][] = new byte[1000][1000];
    double rr, x, y;

    for (int l = 0; l < 1000; l++) {
      for (int s = 0; s < 1000; s++) {
        x = (double) s;
        y = (double) l;
        rr = Math.sqrt((x - 500.) * (x - 500.) + (y - 500.) * (y - 500.));
        dd[l][s] = 500. - rr;
        mask[l][s] = 0;
      }
    }


    GaussianHistogram h = new GaussianHistogram(dd, mask);
    // Percentiles 0 and 100 take the early returns in percentileLevel, giving rmin and rmax.
    h.stretch(PERCENTILE, 0., PERCENTILE, 100., true);
    double levels[] = h.getLevels();
    System.out.println();
    for (int i = 0; i < 256; i++) {
      System.out.println(i + ": " + levels[i]);
    }


    //---- Lookup pixel value for data values

    double d = 45.6;
    int ipix = h.lookup(d);
    System.out.println("\nData value " + d + " should be given pixel value " + ipix);

  }

}
