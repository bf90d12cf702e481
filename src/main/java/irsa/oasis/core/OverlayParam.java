/*
 * Reads a table of sky positions, from a file or from an RdTable already loaded, and turns its
 * rows into SkySymbol objects placed on an image projection. paramInit runs at construction and
 * uses the table's named parameters to choose which columns give longitude, latitude and the
 * optional per-row type, side, size, color, shape and axis values. computeSymbol and
 * computePixelSymbol walk a row range, and each row goes through readOneSkydata. That method
 * writes the shared *_tmp fields, which the caller reads straight away, so per-row reading and
 * symbol building must stay paired. The symbols collected in symbolVec are painted by draw.
 * Setters keep *_old snapshots, so specChanged and colorChanged can tell a caller whether to
 * recompute or only recolor.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.util.RdTable;
import irsa.xml.DisplayConfig;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

/**
 * Per-row parsing goes through instance fields, so one row is processed at a time. An index of -1
 * means the attribute is not read from a column, and the instance-wide value (type, side, size,
 * color, csys, epoch) applies instead.
 */
public class OverlayParam {
  private String fname = null;
  /**
   * Column positions within a row array returned by getRow, set by paramInit or by the setters
   * below.
   */
  private int lon_index = -1;
  private int lat_index = -1;
  private int type_index = -1;
  private int side_index = -1;
  private int size_index = -1;
  private int color_index = -1;
  private int csys_index = -1;
  private int epoch_index = -1;
  private int major_index = -1;
  private int minor_index = -1;
  private int ratio_index = -1;
  private int angle_index = -1;
  private int shape_index = -1;
  /**
   * Snapshots of the indices. The plain setters store the previous value here and the compute
   * methods sync them, so specChanged can compare them with the current indices.
   */
  private int lon_index_old = -1;
  private int lat_index_old = -1;
  private int type_index_old = -1;
  private int side_index_old = -1;
  private int size_index_old = -1;
  private int color_index_old = -1;
  private int csys_index_old = -1;
  private int epoch_index_old = -1;
  private int major_index_old = -1;
  private int minor_index_old = -1;
  private int ratio_index_old = -1;
  private int angle_index_old = -1;
  private int shape_index_old = -1;
  /**
   * Snapshots of the scalar settings, compared by specChanged and colorChanged.
   */
  private int type_old = 0;
  private double size_old = 1.0;
  private int side_old = 3;
  private int linewidth_old = 1;
  private int csys_old = 0;
  private double epoch_old = 2000.0;
  private String color_old = "green";
  /**
   * Type name handed to pixel symbols when there is no type column; setTypeValue(String) stores
   * it.
   */
  private String typestr = "+";
  private String typestr_old = "+";
  /**
   * Default pixel size for pixel symbols when a row gives no usable size.
   */
  private int sz_pixel = 3;
  private int sz_pixel_old = 3;
  private int fontsize = 8;
  /**
   * Set in draw to the bold font's point size and passed to each numbered symbol.
   */
  private int labelHeight = 0;
  private FontMetrics fontMetrics;
  private Font font;
  private Font defaultFont;
  private String fontColor = null;

  /**
   * Set by readOneSkydata and only written when paramSymbol is on. When true, computeOneSymbol
   * draws a shaped (major/minor/angle) symbol instead of a fixed one.
   */
  private boolean goodParam = false;
  /**
   * Per-row values that readOneSkydata writes and that computeOneSymbol or computePixelSymbol
   * reads immediately after that call.
   */
  private String color_tmp = "green";
  private String shape_tmp = null;
  private String typestr_tmp = null;
  private int type_tmp = 0;
  private int side_tmp = 3;
  private double size_tmp = 1.0;

  private int pixelsize_tmp = 3;
  private int csys_tmp = 0;
  private double epoch_tmp = 2000.0;
  private double angle_tmp = 2000.0;
  private double res;
  private double sz1;
  private double sz2;
  /**
   * Row count taken from the table; it bounds the compute loops.
   */
  private int npts = 0;
  private int type = 0;
  private double size = 1.0;
  private int side = 3;
  private int linewidth = 1;
  /**
   * Symbol size scale from computeSymbol. computePixelSymbol reuses it and sees 1.0 if
   * computeSymbol has not run.
   */
  private double scale_final = 1.0;
  /**
   * Index into csysname, in the order produced by str2CsysVal.
   */
  private int csys = 0;
  private double epoch = 2000.0;
  private String color = "green";
  private boolean visible = false;
  private boolean defaultcsys = false;

  // tmass data
  private double s0_tmass = 1.0;
  /**
   * Autosize line for the j_m column: size s0 at value m0 and size s1 at value m1, slope
   * (s1-s0)/(m1-m0), and sc as the lower clamp. With these numbers the slope is (0.35-1.0)/(18-6)
   * ≈ -0.054, so larger values give smaller symbols.
   */
  private double s1_tmass = 0.35;
  private double m0_tmass = 6.0;
  private double m1_tmass = 18.0;
  private double sc_tmass = 0.35;

  // iras data
  private double s0_iras = 3.5;
  /**
   * Used with log10 of fnu_60, so m0=1 and m1=2 correspond to values 10 and 100, which give sizes
   * 3.5 and 6.0.
   */
  private double s1_iras = 6.0;
  private double m0_iras = 1.0;
  private double m1_iras = 2.0;
  private double sc_iras = 0.25;

  // msx data
  private double s0_msx = 1.0;
  /**
   * Used with log10 of aflux: size 1.0 at value 10 and 2.0 at value 100, clamped at 0.35.
   */
  private double s1_msx = 2.0;
  private double m0_msx = 1.0;
  private double m1_msx = 2.0;
  private double sc_msx = 0.35;

  // usno data
  private double s0_usno = 8.0;
  /**
   * Linear in the red value: size 8.0 at 1, falling to 0.25 at 17, with 0.25 as the floor.
   */
  private double s1_usno = 0.25;
  private double m0_usno = 1.0;
  private double m1_usno = 17.0;
  private double sc_usno = 0.25;

  // nvss data
  private double s0_nvss = 5.0;
  /**
   * Used with log10 of peak_int: size 5 at value 10 and 10 at value 100.
   */
  private double s1_nvss = 10.0;
  private double m0_nvss = 1.0;
  private double m1_nvss = 2.0;
  private double sc_nvss = 0.25;

  // first data
  private double s0_first = 0.25;
  /**
   * Used with log10 of fint: size 0.25 at value 10 and 6.0 at value 100.
   */
  private double s1_first = 6.0;
  private double m0_first = 1.0;
  private double m1_first = 2.0;
  private double sc_first = 0.25;

  /**
   * Slopes computed once in paramInit from the s/m pairs above.
   */
  private double scale_tmass;
  private double scale_iras;
  private double scale_msx;
  private double scale_usno;
  private double scale_nvss;
  private double scale_first;
  /**
   * Natural log of 10; dividing Math.log by it gives base-10 logarithms.
   */
  private double log10 = Math.log(10.);
  /**
   * Names indexed by the csys code; the order must match str2CsysVal.
   */
  private static String[] csysname = {"EQUJ", "EQUB", "ECLJ", "ECLB", "GAL", "SGAL"};
  /**
   * Cycle walked by getCurrentDefaultColor, so each new overlay gets the next entry.
   */
  private String default_colors[] = {"green", "yellow", "red", "cyan", "magenta", "blue", "pink"};
  String[] colnames = null;
  /**
   * Symbols built by the compute methods and painted by draw; each compute empties it before
   * refilling.
   */
  private Vector symbolVec = new Vector(10, 10);
  private Vector srcPixelCenterVec = new Vector(10, 10);
  private RdTable rdtbl = null;
  /**
   * Row range for computing. computeSymbol treats a start of -1 as row 0, and both compute methods
   * treat an end of -1, or one past the last row, as npts-1.
   */
  private int startRow = -1;
  private int endRow = -1;
  /**
   * 0 until a full compute finishes, then 1.
   */
  private int compute_status = 0;
  /**
   * Turned on when a major-axis column is known, which enables the shaped-symbol branch in
   * readOneSkydata.
   */
  private boolean paramSymbol = false;
  /**
   * Set by the pixelsizecol parameter; the size column is then read as an integer pixel size.
   */
  private boolean isPixelSymbol = false;
  /**
   * When set, each symbol carries its 1-based row number as a label, drawn in fontsize and
   * fontColor.
   */
  private boolean numberedSymbol = false;
  private boolean justNumber = false;
  private boolean symbolProjMode = true;

  private boolean debug = false;

  public OverlayParam() {
  }

  /**
   * Reads the table from the named file. Column names and the row count are filled only when the
   * read status is 0, but paramInit runs either way.
   */
  public OverlayParam(String fname,DisplayConfig dc) {
    this.fname = fname;
    rdtbl = new RdTable(fname);
    if (rdtbl.getReadStatus() == 0) {
      colnames = rdtbl.getColnames();
      npts = rdtbl.getNrows();
    }
    paramInit(dc);
  }

  /**
   * Takes column names, row count and file name from an already loaded table, then applies its
   * parameters.
   */
  public OverlayParam(RdTable rdtbl,DisplayConfig dc) {
    this.rdtbl = rdtbl;
    colnames = this.rdtbl.getColnames();
    npts = this.rdtbl.getNrows();
    fname = this.rdtbl.getFilename();
    paramInit(dc);
  }

  /**
   * Case-insensitive match of a coordinate-system name to its code. Any unrecognised name yields
   * 0, the same as equj.
   */
  private int str2CsysVal(String str) {
    int ival=0;
    if (str.equalsIgnoreCase("equj")) {
      ival = 0;
    }
    else if (str.equalsIgnoreCase("equb")) {
      ival = 1;
    }
    else if (str.equalsIgnoreCase("eclj")) {
      ival = 2;
    }
    else if (str.equalsIgnoreCase("eclb")) {
      ival = 3;
    }
      else if (str.equalsIgnoreCase("gal")) {
      ival = 4;
    }
    else if (str.equalsIgnoreCase("sgal")) {
      ival = 5;
    }
    return ival;
  }

  /**
   * Chooses columns from table parameters fetched by name. Longitude and latitude fall back to
   * findRaIndex/findDecIndex when no column is named. Each index is copied into its snapshot, so
   * specChanged reports nothing straight after construction.
   */
  private void paramInit(DisplayConfig dc) {
    String sval;
    sval = rdtbl.getParamValue("loncol");
    if (sval != null) {
      lon_index = rdtbl.getColumnIndex(sval);
    }
    else {
      lon_index = rdtbl.findRaIndex();
    }
    lon_index_old = lon_index;

    sval = rdtbl.getParamValue("latcol");
    if (sval != null) {
      lat_index = rdtbl.getColumnIndex(sval);
    }
    else {
      lat_index = rdtbl.findDecIndex();
    }
    lat_index_old = lat_index;

    // csyscol holds a system name for the whole table, not a column name, so it sets csys
    // directly.
    sval = rdtbl.getParamValue("csyscol");
    if (sval != null) {
      csys = str2CsysVal(sval);
    }
    csys_old = csys;

    // epochcol is a numeric epoch for the whole table; a value that does not parse falls back to
    // 2000.
    sval = rdtbl.getParamValue("epochcol");
    if (sval != null) {
      try {
        epoch = (new Double(sval)).doubleValue();
      }
      catch (NumberFormatException e) {
        epoch = 2000.0;
      }
    }
    epoch_old = epoch;

    sval = rdtbl.getParamValue("typecol");
    if (sval != null) {
      type_index = rdtbl.getColumnIndex(sval);
    }
    type_index_old = type_index;

    sval = rdtbl.getParamValue("sizecol");
    if (sval != null) {
      size_index = rdtbl.getColumnIndex(sval);
    }
    size_index_old = size_index;

    // pixelsizecol replaces any sizecol index and switches size reading to integer pixel sizes.
    sval = rdtbl.getParamValue("pixelsizecol");
    if (sval != null) {
      size_index = rdtbl.getColumnIndex(sval);
      isPixelSymbol = true;
    }
    size_index_old = size_index;

    sval = rdtbl.getParamValue("colorcol");
    if (sval != null) {
      color_index = rdtbl.getColumnIndex(sval);
    }
    color_index_old = color_index;

    sval = rdtbl.getParamValue("shapecol");
    if (sval != null) {
      shape_index = rdtbl.getColumnIndex(sval);
    }
    shape_index_old = shape_index;

    sval = rdtbl.getParamValue("majorcol");
    if (sval != null) {
      major_index = rdtbl.getColumnIndex(sval);
    }
    // A major-axis column makes every row a candidate for shaped symbols.
    if (major_index != -1)paramSymbol = true;

    if (debug) {
      System.out.println("major_index= " + major_index);
    }
    major_index_old = major_index;

    sval = rdtbl.getParamValue("minorcol");
    if (sval != null) {
      minor_index = rdtbl.getColumnIndex(sval);
    }
    if (debug) {
      System.out.println("minor_index= " + minor_index);
    }
    minor_index_old = minor_index;

    sval = rdtbl.getParamValue("anglecol");
    if (sval != null) {
      angle_index = rdtbl.getColumnIndex(sval);
    }
    if (debug) {
      System.out.println("angle_index= " + angle_index);
    }
    angle_index_old = angle_index;

    sval = rdtbl.getParamValue("ratiocol");
    if (sval != null) {
      ratio_index = rdtbl.getColumnIndex(sval);
    }
    ratio_index_old = ratio_index;

    // set up default values
    type = 0;
    type_old = 0;
    side = 3;
    side_old = 3;
    size = 1.0;
    size_old = 1.0;
    // Advances the shared default-color property, so successive overlays get different colors.
    color = getCurrentDefaultColor();
    // Slopes of the autosize lines, e.g. tmass (0.35-1.0)/(18-6) ≈ -0.0542 size per data unit.
    scale_tmass = (s1_tmass - s0_tmass) / (m1_tmass - m0_tmass);
    scale_iras = (s1_iras - s0_iras) / (m1_iras - m0_iras);
    scale_msx = (s1_msx - s0_msx) / (m1_msx - m0_msx);
    scale_usno = (s1_usno - s0_usno) / (m1_usno - m0_usno);
    scale_nvss = (s1_nvss - s0_nvss) / (m1_nvss - m0_nvss);
    scale_first = (s1_first - s0_first) / (m1_first - m0_first);
    // A color from the display configuration overrides the rotating default and is also stored as
    // the snapshot, so colorChanged starts at 0.
    if (dc != null) {
      String color = dc.getColor();
      if (color != null) {
        this.color = color;
        color_old = color;
      }
    }

    if (debug) {
      System.out.println("dc= " + dc);
      int create_status = dc.getCreateStatus();
      boolean warning = dc.getWarningStatus();
      System.out.println("create_status = " + create_status);
      System.out.println("warning= " + warning);
      if (warning) {
        System.out.println("warning_msg = " + dc.getWarningMsg());
      }
      System.out.println("defaultColor= " + color);
    }
  }

  public void setSymbolProjMode(boolean flag) {
    symbolProjMode = flag;
  }

  public boolean getSymbolProjMode() {
    return symbolProjMode;
  }

  /**
   * Looks up the system property currentDefaultSymbolColor in default_colors, returns the entry
   * after it, and writes that back to the property and to color/color_old. A missing or unknown
   * value, and the last entry pink, both wrap to green. Because the property is JVM-wide, calls
   * cycle green, yellow, red, cyan, magenta, blue, pink, green; a stored yellow (index 1) yields
   * red.
   */
  public String getCurrentDefaultColor() {
    String defaultColor = System.getProperty("currentDefaultSymbolColor");
    if (defaultColor == null) {
      defaultColor = "";
    }
    int i;
    for (i = 0; i < default_colors.length; i++) {
      if (defaultColor.equalsIgnoreCase(default_colors[i]))break;
    }
    if (i + 1 >= default_colors.length) {
      color = "green";
      color_old = "green";
    }
    else {
      color = default_colors[i + 1];
      color_old = default_colors[i + 1];
    }
    System.setProperty("currentDefaultSymbolColor", color);
    return color;
  }

  /**
   * Applies the current color to every computed symbol without recomputing positions, overriding
   * per-row colors from a color column. It then syncs color_old so colorChanged returns 0.
   */
  public void changeSymbolColor() {
    for (int i = 0; i < symbolVec.size(); i++) {
      ((SkySymbol)symbolVec.elementAt(i)).setSymbolColor(color);
    }
    color_old = color;
  }

  /**
   * Converts one lon/lat pair between systems and epochs through SkyCoord. It returns null when
   * SkyCoord throws, and callers treat that as a row to skip.
   */
  private double[] convertCoord(double[] skypos, int csys, double epoch,
                                int csys_final, double epoch_final) {
    double[] d = null;
    SkyCoord skycoord = null;
    try {
      skycoord = new SkyCoord(skypos[0], skypos[1], csys, epoch);
    }
    catch (SkyCoordException e) {
      if (debug) {
        System.out.println(e.getMessage());
      }
      return d;
    }
    d = new double[2];
    d[0] = skycoord.lon(csys_final, epoch_final);
    d[1] = skycoord.lat(csys_final, epoch_final);
    return d;
  }

  /**
   * Parses row l into the *_tmp fields and tests the position, converted to the projection's
   * system, against the image's lon/lat ranges. On success it returns the row's original,
   * unconverted lon/lat. It returns null for a missing row, a failed conversion or an
   * out-of-bounds position, and null also when lon or lat does not parse.
   */
  private double[] readOneSkydata(ImageProjection skyProj, int ipole,
                                  double[] lon_mm, double[] lat_mm, int l,
                                  boolean paramSymbol, double scale) {

    int ns = skyProj.getNcols();
    int nl = skyProj.getNrows();
    if (debug) {
      System.out.println("\nreadOneSymbol: ns= " + ns + " nl= " + nl);
      System.out.println("ipole= " + ipole);
      System.out.println("csys= " + csys + " csys_tmp= " + csys_tmp);
    }

    String sval;
    Double dval;
    Object[] data;
    double lon_tmp;
    double[] lonlat = null;
    // Reset per-row state before reading so values from the previous row do not carry over.
    color_tmp = "green";
    type_tmp = type;
    typestr_tmp = null;
    side_tmp = side;
    csys_tmp = csys;
    epoch_tmp = epoch;
    size_tmp = size;
    sz1 = 0.0;
    sz2 = 0.0;
    angle_tmp = 0.0;
    double elongation = 0.0;
    // Local size shadows the field: it holds the row's size value, while this.size stays the user
    // multiplier applied later.
    double size = this.size;
    double lon_data, lat_data, size_data;
    double skypos[];
    // Row cells are cast to String below, so every column is parsed from text.
    data = rdtbl.getRow(l);
    if (data == null)return null;
    if (debug) {
      System.out.println("data= " + data[0] + " " + data[1]);
    }

    try {
      // Longitude or latitude that does not parse drops the row; lonlat is still null here.
      lon_data = (Double.valueOf( (String) data[lon_index])).doubleValue();
    }
    catch (NumberFormatException e) {
      return lonlat;
    }
    try {
      lat_data = (Double.valueOf( (String) data[lat_index])).doubleValue();
    }
    catch (NumberFormatException e) {
      return lonlat;
    }
    if (debug) {
      System.out.println("lon_data= " + lon_data +
                         " lat_data= " + lat_data);
    }
    // The type name is mapped through typeVal2Index, and an unknown name gives -1. An index
    // outside the row keeps the defaults set above.
    if (type_index != -1) {
      if (type_index >= 0 && type_index < data.length) {
        typestr_tmp = (String) data[type_index];
        type_tmp = typeVal2Index(typestr_tmp);
      }
    }
    else {
      type_tmp = type;
      typestr_tmp = typestr;
    }
    if (debug) {
      System.out.println("type_tmp= " + type_tmp);
      System.out.println("typestr_tmp= " + typestr_tmp);
    }

    // A side value that does not parse falls back to the instance side.
    if (side_index != -1) {
      try {
        side_tmp = Integer.valueOf( (String) data[side_index]).intValue();
      }
      catch (NumberFormatException e) {
        side_tmp = side;
      }
    }
    else {
      side_tmp = side;
    }

    // For pixel symbols the value is truncated to an int, and 0 becomes 3 (2.7 gives 2). Otherwise
    // it stays a double, and 0 becomes 1.
    if (size_index != -1) {
      try {
        dval = Double.valueOf( (String) data[size_index]);
        if (isPixelSymbol) {
          pixelsize_tmp = dval.intValue();
          if (pixelsize_tmp == 0)pixelsize_tmp = 3;
        }
        else {
          size_data = dval.doubleValue();
          size = size_data;
          if (size_data == 0.)size = 1.;
        }
      }
      catch (NumberFormatException e) {
        pixelsize_tmp = sz_pixel;
        size = this.size;
      }
    }
    else {
      pixelsize_tmp = sz_pixel;
      size = this.size;
    }
    if (debug) {
      System.out.println("size_data= " + size);
    }
    // The color string is taken verbatim from the row.
    if (color_index != -1) {
      sval = (String) data[color_index];
      color_tmp = sval;
    }
    else {
      color_tmp = color;
    }
    if (debug) {
      System.out.println("color_tmp= " + color_tmp);
    }
    // A per-row system name that is not recognised maps to code 0.
    if (csys_index != -1) {
      sval = (String) data[csys_index];
      csys_tmp = str2CsysVal(sval);
    }
    else {
      csys_tmp = csys;
    }
    if (debug) {
      System.out.println("csys_tmp= " + csys_tmp);
    }
    if (epoch_index != -1) {
      try {
        epoch_tmp = Double.valueOf( (String) data[epoch_index]).doubleValue();
      }
      catch (NumberFormatException e) {
        epoch_tmp = epoch;
      }
    }
    else {
      epoch_tmp = epoch;
    }
    if (debug) {
      System.out.println("epoch_tmp= " + epoch_tmp);
    }
    // get coords in skyProj system
    skypos = new double[2];
    skypos[0] = lon_data;
    skypos[1] = lat_data;
    if (debug) {
      System.out.println("lon_data= " + lon_data + " lat_data= " + lat_data);
      System.out.println("calling convertCoord");
    }
    // Converted only for the bounds test; the symbol itself is placed later from the unconverted
    // values using csys_tmp/epoch_tmp.
    double[] skypix = convertCoord(skypos, csys_tmp, epoch_tmp, skyProj.getCsys(),
                                   skyProj.getEpoch());
    if (debug) {
      System.out.println("returned convertCoord: skypix= " + skypix);
    }

    if (skypix == null)return null;
    lon_tmp = skypix[0];
    if (debug) {
      System.out.println("skypix= " + skypix[0] + " " + skypix[1]);
    }
    String proj_type = skyProj.getProjType();
    // convert longitude to match image projection
    if (ipole == 3 || proj_type.equals("AIT")) {
      if (lon_tmp > 180.) {
        lon_tmp -= 360.;
      }
      else if (lon_tmp < -180.) {
        lon_tmp += 360.;
      }
    }
    if (debug) {
      System.out.println("lon_tmp= " + lon_tmp + " skypix[1]= " + skypix[1]);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
    }
    // check for symbol within bounds of image
    boolean inBounds = true;
    // The first bounds test. On a miss, longitude is retried after wraparound adjustments.
    if ( ( (lon_tmp < lon_mm[0]) || (lon_tmp > lon_mm[1])) ||
        ( (skypix[1] < lat_mm[0]) || (skypix[1] > lat_mm[1]))) {

      // check for longitude wraparound
      if (ipole == 4) {
        // For ipole 4 the longitude is also folded into -180..180 before the retry.
        if (lon_tmp > 180.) {
          lon_tmp -= 360.;
        }
        else if (lon_tmp < -180.) {
          lon_tmp += 360.;
        }
        if (debug) {
          System.out.println("\nlon_tmp= " + lon_tmp + " skypix[1]= " +
                             skypix[1]);
          System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
          System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
        }
      }

      // If the whole longitude range is non-positive, a positive longitude moves down by 360; if
      // the range is non-negative, a negative one moves up. With lon_mm = [-20, -5], a longitude
      // of 350 becomes -10 and passes.
      if ( (lon_tmp > 0.) && (lon_mm[0]  <= 0.) && (lon_mm[1] <= 0.)) {
        lon_tmp -= 360.;
      }
      if (lon_tmp < 0. && lon_mm[0] >= 0. && lon_mm[1] >= 0.)lon_tmp += 360.;

      // The second test; failure here drops the row.
      if ( (lon_tmp < lon_mm[0]) || (lon_tmp > lon_mm[1]) ||
          (skypix[1] < lat_mm[0]) || (skypix[1] > lat_mm[1])) {
        inBounds = false;
        if (debug) {
          System.out.println("XXX out of bound");
        }
      }
    }
    if (!inBounds) {
      return null;
    }
    else {
      // Determine size of symbol, with autosizing for some colnames
      if (size_index != -1) {
        // Autosizing by column name: each listed column maps its value onto its s/m line, clamps
        // below at sc, then multiplies by scale. Other columns use value×scale. Every branch is
        // then multiplied by the user size. For j_m=12 with scale 1 and size 1: 1.0 +
        // (12-6)×(-0.0542) ≈ 0.675.
        if (colnames[size_index].equals("j_m")) { // tmass
          size_tmp = s0_tmass + (size - m0_tmass) * scale_tmass;
          if (size_tmp < sc_tmass)size_tmp = sc_tmass;
          size_tmp *= scale;
        }
        else if (colnames[size_index].equals("fnu_60")) { // iras
          // For fnu_60=100: log10 gives 2, and 3.5 + (2-1)×2.5 = 6.0 before scaling.
          size_tmp = s0_iras + (Math.log(size) / log10 - m0_iras) *
              scale_iras;
          if (size_tmp < sc_iras)size_tmp = sc_iras;
          size_tmp *= scale;
        }
        else if (colnames[size_index].equals("aflux")) { // msx
          size_tmp = s0_msx + (Math.log(size) / log10 - m0_msx) * scale_msx;
          if (size_tmp < sc_msx)size_tmp = sc_msx;
          size_tmp *= scale;
        }
        else if (colnames[size_index].equals("red")) { // usno
          size_tmp = s0_usno + (size - m0_usno) * scale_usno;
          if (size_tmp < sc_usno)size_tmp = sc_usno;
          size_tmp *= scale;
        }
        else if (colnames[size_index].equals("peak_int")) { // nvss
          size_tmp = s0_nvss + (Math.log(size) / log10 - m0_nvss) * scale_nvss;
          if (size_tmp < sc_nvss)size_tmp = sc_nvss;
          size_tmp *= scale;
        }
        else if (colnames[size_index].equals("fint")) { // first
          size_tmp = s0_first + (Math.log(size) / log10 - m0_first) *
              scale_first;
          if (size_tmp < sc_first)size_tmp = sc_first;
          size_tmp *= scale;
        }
        else {
          // Unlisted size columns scale linearly: a value of 2 with scale 0.015 gives 0.03 before
          // the user size.
          size_tmp = size*scale;
        }
        size_tmp*=this.size;
      }
      else {
        // With no size column, the symbol is the user size times scale.
        size_tmp = this.size * scale;
      }

      // determine parameters for plotting ellipses, squares, rectangles
      if (paramSymbol) {
        // Starts true and is cleared only if the major axis or the angle fails to parse.
        goodParam = true;
        // A missing shape column, or a shape other than circle, ellipse or rectangle, gives
        // ellipse.
        if (shape_index == -1) {
          shape_tmp = "ellipse";
        }
        else {
          shape_tmp = (String) data[shape_index];
          if (!shape_tmp.equalsIgnoreCase("circle") &&
              !shape_tmp.equalsIgnoreCase("ellipse") &&
              !shape_tmp.equalsIgnoreCase("rectangle")) {
            shape_tmp = "ellipse";
          }
        }
        // Get major axis param
        try {
          // The minor axis comes from its own column, else major×ratio, else equals major. A minor
          // or ratio value that does not parse also falls back to major; for example major 10 with
          // ratio 0.5 gives minor 5.
          sz1 = (Double.valueOf( (String) data[major_index])).doubleValue();
          // Get minor axis param
          if (minor_index != -1) {
            try {
              sz2 = (Double.valueOf( (String) data[minor_index])).doubleValue();
            }
            catch (NumberFormatException e) {
              sz2 = sz1;
            }
          }
          else { // Use ratio if there is no minor axis column
            if (ratio_index != -1) {
              try {
                elongation = (Double.valueOf( (String) data[ratio_index])).
                    doubleValue();
                sz2 = sz1 * elongation;
              }
              catch (NumberFormatException e) {
                sz2 = sz1;
              }
            }
            else { // both minor and ratio columns absent
              sz2 = sz1;
            }
          }
        }
        catch (NumberFormatException e) {
          goodParam = false;
        }
        // Get rotation angle for ellipse/rectangle
        if (angle_index > -1) {
          // An angle that does not parse disables the shaped symbol for this row.
          try {
            angle_tmp = Double.valueOf( (String) data[angle_index]).
                doubleValue();
          }
          catch (NumberFormatException e) {
            goodParam = false;
          }
          if (debug) {
            System.out.println("sz1= " + sz1 + " sz2= " + sz2);
            System.out.println("shape_tmp= " + shape_tmp);
          }
        }
        else {
          // No angle column means the shape is unrotated.
          angle_tmp = 0;
        }
      } // end if (paramSymbol)

      if (debug) {
        System.out.println("lon_data= " + lon_data + " lat_data= " + lat_data);
        if (goodParam) {
          System.out.println("shape_tmp = " + shape_tmp);
          System.out.println("sz1 = " + sz1);
          System.out.println("sz2 = " + sz2);
          System.out.println("angle_tmp = " + angle_tmp);
        }
      }

      // Returns unconverted coordinates; computePixCenter converts them using csys_tmp and
      // epoch_tmp.
      lonlat = new double[2];
      lonlat[0] = lon_data;
      lonlat[1] = lat_data;

      return lonlat;
    }
  }

  /**
   * Reads row l through readOneSkydata and, if the row is in bounds, builds a SkySymbol from the
   * *_tmp fields that call left. The instance type 12 (numberonly) skips shape computation.
   * Otherwise goodParam selects a shaped symbol with axes times the user size, or a fixed symbol
   * of type_tmp, side_tmp and size_tmp.
   */
  private SkySymbol computeOneSymbol(ImageProjection skyProj, int ipole,
                                     double[] lon_mm, double[] lat_mm, int l,
                                     boolean paramSymbol, double scale) {

    if (debug) {
      System.out.println("\ncomputeOneSymbol: csys= " + csys +
                         " csys_tmp= " + csys_tmp);
      System.out.println("calling readOneSymbol");
    }
    double[] lonlat = readOneSkydata(skyProj, ipole, lon_mm, lat_mm, l,
                                     paramSymbol, scale);

    if (debug) {
      System.out.println("returned readOneSymbol: csys= " + csys +
                         " csys_tmp= " + csys_tmp);
      if (lonlat != null)System.out.println("skypix= " + lonlat[0] + " " + lonlat[1]);
    }

    SkySymbol skySymbol = null;

    if (debug)System.out.println("skypix= " + lonlat);
    if (lonlat != null) {
      Point2D.Double point = new Point2D.Double(lonlat[0], lonlat[1]);
      skySymbol = new SkySymbol(skyProj, ipole);
      if (debug && skySymbol == null)System.out.println(
          "skySymbol is NULL");
      // The pixel centre is computed for every symbol, including number-only ones.
      skySymbol.computePixCenter(point, csys_tmp, epoch_tmp);
      if (type == 12) {
        skySymbol.setNumberOnly(true);
      }
      else {
        if (goodParam) {
          // Axis lengths are scaled only by the user size, not by scale_final.
          skySymbol.computeParamSymbol(point, csys_tmp, epoch_tmp, shape_tmp,
                                       sz1 * size, sz2 * size, angle_tmp);
        }
        else {
          skySymbol.computeFixedSymbol(point, csys_tmp, epoch_tmp,
                                       type_tmp, side_tmp, size_tmp);
        }
      }
      skySymbol.setSymbolColor(color_tmp);

      // Font settings copied here are set again by draw, together with font metrics.
      if (numberedSymbol) {
        skySymbol.setFontSize(fontsize);
        skySymbol.setFontColor(fontColor);
        skySymbol.setNumberedSymbol(numberedSymbol);
      }
    }
    return skySymbol;
  }

  /**
   * Builds the symbol for a single row without touching symbolVec, the snapshots or
   * compute_status. scale_final is 0.015 × the larger image dimension × |cdelt[0]|; for example,
   * 1000×800 pixels at a pixel scale of 0.001 gives 0.015.
   */
  public SkySymbol computeSymbol(ImageBound imageBound, int row) {
    ImageProjection skyProj = imageBound.getImageProjection();
    double[] lon_mm = imageBound.getImLonRange();
    double[] lat_mm = imageBound.getImLatRange();
    int ipole = imageBound.getPoleStatusImage();
    if (debug && row==0) {
      System.out.println("OverlayParam.computeSymbol (one row)");
      System.out.println("ipole= " + ipole);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
    }
    double res = Math.abs(skyProj.getCdelt()[0]);
    int ns = skyProj.getNcols();
    int nl = skyProj.getNrows();
    if (debug) {
      System.out.println("OverlayParam.computeSymbol (one row): res= " + res);
      System.out.println("ipole= " + ipole);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
    }
    // Checked again here because setMajorIndex or setMajorCol can set the major column after
    // construction.
    if (major_index != -1)paramSymbol = true;
    SkySymbol skySymbol = null;

    int n = nl;
    if (ns > nl)n = ns;
    scale_final = 0.015 * n * res;

    // The row read happens between the table's open and close.
    rdtbl.open();
    skySymbol = computeOneSymbol(skyProj,ipole,lon_mm,lat_mm,row,paramSymbol,scale_final);
    rdtbl.close();
    return skySymbol;
  }

  /**
   * Rebuilds symbolVec from the configured row range; with npts 50, startRow -1 and endRow 100 it
   * processes rows 0..49. Rows that fail to parse or fall outside the image are skipped, so
   * getNGoodpts can be below getNpts. Afterwards it syncs the scalar snapshots and every index
   * snapshot except lon and lat, and sets compute_status to 1.
   */
  public void computeSymbol(ImageBound imageBound) {
    // Local trace and timing switch; at 0, those blocks are skipped.
    int dbg = 0;
    SkySymbol skySymbol = null;
    long time1=0;
    if (dbg!=0) {
      time1 = (new Date()).getTime();
    }
    ImageProjection skyProj = imageBound.getImageProjection();
    double[] lon_mm = imageBound.getImLonRange();
    double[] lat_mm = imageBound.getImLatRange();
    int ipole = imageBound.getPoleStatusImage();
    if (dbg!=0) {
      System.out.println("OverlayParam.computeSymbol(ImageBound)");
      System.out.println("ipole= " + ipole);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
      System.out.println("OverlayParam.computeSymbol: csys= " + csys);
    }
    double res = Math.abs(skyProj.getCdelt()[0]);
    int ns = skyProj.getNcols();
    int nl = skyProj.getNrows();
    if (dbg!=0) {
      System.out.println("OverlayParam.computeSymbol: npts= " +
                       npts + " res= " + res);
      System.out.println("ipole= " + ipole);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
      System.out.println("lon_index= " + lon_index + " lon_index_old= " +
                         lon_index_old);
      System.out.println("lat_index= " + lat_index + " lat_index_old= " +
                         lat_index_old);
      System.out.println("color_index= " + color_index);
      System.out.println("size_index= " + size_index);
      System.out.println("size_index_old= " + size_index_old);
      System.out.println("side_index= " + side_index);
      System.out.println("side_index_old= " + side_index_old);
      System.out.println("type_index= " + type_index);
      System.out.println("shape_index= " + shape_index);
      System.out.println("major_index= " + major_index);
      System.out.println("minor_index= " + minor_index);
      System.out.println("ratio_index= " + ratio_index);
      System.out.println("angle_index= " + angle_index);
    }
    if (major_index != -1)paramSymbol = true;
    int n = nl;
    if (ns > nl)n = ns;
    scale_final = 0.015 * n * res;
    if (dbg!=0) {
      System.out.println("computeSymbol: npts= [" + npts +
                       " scale_final= [" + scale_final + "]");
    }

    rdtbl.open();
    // Emptied first, so a recompute replaces the previous symbols instead of appending to them.
    symbolVec.removeAllElements();
    if (dbg!=0) {
      System.out.println("computeSymbol: npts= [" + npts + "]");
    }
    int start = startRow;
    int end = endRow;
    if (start == -1) {
      start = 0;
    }
    if (end == -1) {
      end = npts - 1;
    }
    else {
      if (end >= npts) {
        end = npts - 1;
      }
    }
    if (dbg!=0) {
      System.out.println("srow= [" + start + "] erow= [" + end + "]");
    }
    for (int l = start; l <= end; l++) {
      skySymbol = computeOneSymbol(skyProj, ipole, lon_mm, lat_mm, l,
                                   paramSymbol, scale_final);
      if (dbg!=0)System.out.println("l= " + l + " skySymbol= " + skySymbol);
      if (skySymbol != null) {
          if (dbg!=0) {
            System.out.println("typestr= " + typestr);
            System.out.println("fontsize= " + fontsize);
            System.out.println("fontColor= " + fontColor);
          }
          if (numberedSymbol) {
            // Labels are 1-based row numbers, so row 0 is shown as "1".
            String label = Integer.toString(l+1);
            skySymbol.setLabel(label);
            skySymbol.setFontSize(fontsize);
            skySymbol.setFontColor(fontColor);
            skySymbol.setNumberedSymbol(numberedSymbol);
            if (dbg!=0) {
              System.out.println("skySymbol.setLabel called: label= " + label);
            }
          }
        symbolVec.addElement(skySymbol);
      }
    }
    if (dbg!=0) {
      System.out.println("symbolVec.size= [" + symbolVec.size() + "]");
    }
    rdtbl.close();

    // For drawing a new symbolTable, the following must be reset
    type_old = type;
    size_old = size;
    side_old = side;
    csys_old = csys;
    epoch_old = epoch;
    color_old = color;
    type_index_old = type_index;
    size_index_old = size_index;
    side_index_old = side_index;
    csys_index_old = csys_index;
    epoch_index_old = epoch_index;
    color_index_old = color_index;
    shape_index_old = shape_index;
    major_index_old = major_index;
    minor_index_old = minor_index;
    ratio_index_old = ratio_index;
    angle_index_old = angle_index;

    // Marks that symbolVec now reflects the current settings.
    compute_status = 1;
    if (dbg!=0) {
      long time2 = (new Date()).getTime();
      System.out.println("time_compute_symbol: " + String.valueOf(time2 - time1));
    }
  }

  /**
   * Same row loop as computeSymbol, but for pixel symbols. Each in-bounds row becomes a SkySymbol
   * given color_tmp, typestr_tmp and pixelsize_tmp, and only its pixel centre is computed. It
   * passes scale_final from the last computeSymbol, and 1.0 if none has run.
   */
  public void computePixelSymbol(ImageBound imageBound) {
    int dbg = 0;
    SkySymbol skySymbol = null;
    long time1 =0;
    if (dbg != 0)time1 = (new Date()).getTime();
    ImageProjection skyProj = imageBound.getImageProjection();
    sz_pixel = sz_pixel;
    double[] lon_mm = imageBound.getImLonRange();
    double[] lat_mm = imageBound.getImLatRange();
    int ipole = imageBound.getPoleStatusImage();
    if (dbg != 0) {
      System.out.println("OverlayParam.computePixelSymbol");
      System.out.println("ipole= " + ipole);
      System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
      System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
      System.out.println("sz_pixel= " + sz_pixel);
    }

    double[] lonlat = null;

    rdtbl.open();
    symbolVec.removeAllElements();
    int start = startRow;
    int end = endRow;
    if (end == -1) {
      end = npts - 1;
    }
    else {
      if (end >= npts) {
        end = npts - 1;
      }
    }
    for (int l = start; l <= end; l++) {
      if (dbg != 0)System.out.println("call readOneSkydata");
      lonlat = readOneSkydata(skyProj, ipole, lon_mm, lat_mm, l, false,scale_final);
      if (lonlat != null) {
        if (dbg != 0) {
          System.out.println("returned readOneSkydata");
          System.out.println("skypix: " + lonlat[0] + " " + lonlat[1]);
          System.out.println("color_tmp= " + color_tmp);
          System.out.println("type_tmp= " + type_tmp);
          System.out.println("typestr_tmp= " + typestr_tmp);
          System.out.println("pixelsize_tmp= " + pixelsize_tmp);
        }
        skySymbol = new SkySymbol(skyProj, ipole);
        Point2D.Double point = new Point2D.Double(lonlat[0], lonlat[1]);
        // The pixel size here comes from the integer-truncated size column or sz_pixel, not from
        // the autosize lines.
        skySymbol.setPixelSymbolParam(color_tmp, typestr_tmp, pixelsize_tmp);
        skySymbol.computePixCenter(point, csys_tmp, epoch_tmp);
        if (numberedSymbol) {
          // Same 1-based row labelling as computeSymbol.
          skySymbol.setLabel(Integer.toString(l + 1));
        }
        symbolVec.addElement(skySymbol);
      }
    }
    rdtbl.close();

    // Save orig param settings to check for changes for redrawing
    type_old = type;
    size_old = size;
    side_old = side;
    csys_old = csys;
    epoch_old = epoch;
    color_old = color;
    type_index_old = type_index;
    size_index_old = size_index;
    side_index_old = side_index;
    csys_index_old = csys_index;
    epoch_index_old = epoch_index;
    color_index_old = color_index;
    shape_index_old = shape_index;
    major_index_old = major_index;
    minor_index_old = minor_index;
    ratio_index_old = ratio_index;
    angle_index_old = angle_index;

    // Marks that symbolVec now reflects the current settings.
    compute_status = 1;
    if (dbg != 0) {
      long time2 = (new Date()).getTime();
      System.out.println("time_compute_pixel_symbol: " +
                         String.valueOf(time2 - time1));
    }
  }

  /**
   * Draws with the instance line width.
   */
  public void draw(java.awt.Graphics g, double scale, int nxb, int nyb,
                   int i0, int j0) {

    draw(g, scale, nxb, nyb, i0, j0, linewidth);
  }

  /**
   * Paints each non-null symbol in symbolVec through SkySymbol.draw, passing scale, offsets and
   * line width unchanged. For numbered symbols it first sets g's font to a bold face of fontsize
   * based on the current font, and leaves it set afterwards. Each symbol also gets the matching
   * metrics and a label height equal to the point size.
   */
  public void draw(java.awt.Graphics g, double scale, int nxb, int nyb,
                   int i0, int j0, int userlinewidth) {
    int dbg = 0;
    SkySymbol skySymbol = null;
    if (dbg != 0) {
      System.out.println("OverlayParam.draw: symbolVec.size= " +
                         symbolVec.size());
      System.out.println("fname= " + fname);
      System.out.println("color= " + color);
      System.out.println("numberedSymbol= " + numberedSymbol);
      System.out.println("symbolVec= " + symbolVec);
      System.out.println("symbolVec.size= " + symbolVec.size());
    }

    // An empty list draws nothing and leaves the graphics font untouched.
    if (symbolVec.size() > 0) {

      // for numbered symbols, SkySymbols require FontMetrics object passed in
      if (numberedSymbol) {
        // set font to BOLD of size equal to user-specified integer value
        // (default for fontSize is 8)
        fontMetrics = g.getFontMetrics();
        defaultFont = fontMetrics.getFont();
        font = new Font(defaultFont.getName(), Font.BOLD, fontsize);
        g.setFont(font);

        // Get height of label letters so that label can be placed at correct
        // height of symbol
        fontMetrics = g.getFontMetrics(font);
        // Label height is the font's point size rather than a measured ascent.
        labelHeight = font.getSize();

      }

      // draw symbol into graphics context
      for (int j = 0; j < symbolVec.size(); j++) {
        if (symbolVec.elementAt(j) != null) {
          if (dbg != 0)System.out.println("here1");
          skySymbol = (SkySymbol) symbolVec.elementAt(j);
          // initialize skySymbol font
          if (numberedSymbol) {
            skySymbol.setFontSize(fontsize);
            skySymbol.setFontMetrics(fontMetrics);
            skySymbol.setLabelHeight(labelHeight);
            skySymbol.setNumberedSymbol(true);
            // A null font color is not passed on, so the symbol keeps its own.
            if (fontColor != null)skySymbol.setFontColor(fontColor);
          }
          if (dbg != 0)System.out.println("call skySymbol.draw");
          skySymbol.draw(g, scale, nxb, nyb, i0, j0, userlinewidth);
          if (dbg != 0)System.out.println("returned skySymbol.draw");
        }
      }
    }
  }

  public boolean getIsPixelSymbol() {
    return isPixelSymbol;
  }

  public void setIsPixelSymbol(boolean b) {
    isPixelSymbol = b;
  }

  public int getFontSize() {
    return fontsize;
  }

  public void setFontColor(String s) {
    fontColor = s;
  }

  public String getFontColor() {
    return fontColor;
  }

  public void setFontSize(int val) {
    fontsize = val;
  }

  public int getLonIndex() {
    return lon_index;
  }

  public int getLatIndex() {
    return lat_index;
  }

  public int getSizeIndex() {
    return size_index;
  }

  public int getTypeIndex() {
    return type_index;
  }

  public int getSideIndex() {
    return side_index;
  }

  public int getColorIndex() {
    return color_index;
  }

  public int getCsysIndex() {
    return csys_index;
  }

  public int getEpochIndex() {
    return epoch_index;
  }

  public int getShapeIndex() {
    return shape_index;
  }

  public boolean getIsParamSymbol() {
    return paramSymbol;
  }

  public int getMajorIndex() {
    return major_index;
  }

  public int getMinorIndex() {
    return minor_index;
  }

  public int getRatioIndex() {
    return ratio_index;
  }

  public int getAngleIndex() {
    return angle_index;
  }

  public int getTypeValue() {
    return type;
  }

  public int getSideValue() {
    return side;
  }

  public int getLineWidth() {
    return linewidth;
  }

  public double getSizeValue() {
    return size;
  }

  public int getPixelSizeValue() {
    return sz_pixel;
  }

  /**
   * Name for the current csys code; a code outside 0..5 throws ArrayIndexOutOfBoundsException.
   */
  public String getCsysStr() {
    return (csysname[csys]);
  }

  public boolean getNumberedSymbol() {
    return numberedSymbol;
  }

  public boolean getDefaultCsys() {
    return defaultcsys;
  }

  public int getCsysValue() {
    return csys;
  }

  public String getEpochStr() {
    return (String.valueOf(epoch));
  }

  public double getEpochValue() {
    return epoch;
  }

  public String getColorValue() {
    return color;
  }

  public boolean getVisible() {
    return visible;
  }

  public int getNpts() {
    return npts;
  }

  /**
   * Symbols from the last compute, i.e. rows that parsed and passed the bounds test.
   */
  public int getNGoodpts() {
    return symbolVec.size();
  }

  public int getStartRow() {
    return startRow;
  }

  public int getEndRow() {
    return endRow;
  }

  /**
   * Delegates to the table's own read status.
   */
  public int getReadStatus() {
    return (rdtbl.getReadStatus());
  }

  public int getComputeStatus() {
    return compute_status;
  }

  public String getFname() {
    return fname;
  }

  public String[] getColnames() {
    return colnames;
  }

  public void setFname(String fname) {
    this.fname = fname;
  }

  public void setStartRow(int row) {
    startRow = row;
  }

  public void setEndRow(int row) {
    endRow = row;
  }

  /**
   * The Init setters write both the current value and the snapshot, so specChanged sees no change;
   * the plain setters below keep the previous value as the snapshot.
   */
  public void setInitLonIndex(int index) {
    lon_index = index;
    lon_index_old = index;
  }

  public void setInitLatIndex(int index) {
    lat_index = index;
    lat_index_old = index;
  }

  /**
   * Keeps the previous index as the snapshot so specChanged reports the change until a sync.
   */
  public void setLonIndex(int index) {
    lon_index_old = lon_index;
    lon_index = index;
  }

  public void setLatIndex(int index) {
    lat_index_old = lat_index;
    lat_index = index;
  }

  public void setTypeIndex(int index) {
    type_index_old = type_index;
    type_index = index;
  }

  public void setSideIndex(int index) {
    side_index_old = side_index;
    side_index = index;
  }

  public void setInitSizeIndex(int index) {
    size_index = index;
    size_index_old = index;
  }

  public void setSizeIndex(int index) {
    size_index_old = size_index;
    size_index = index;
  }

  public void setColorIndex(int index) {
    color_index_old = color_index;
    color_index = index;
  }

  public void setCsysIndex(int index) {
    csys_index_old = csys_index;
    csys_index = index;
  }

  public void setEpochIndex(int index) {
    epoch_index_old = epoch_index;
    epoch_index = index;
  }

  public void setShapeIndex(int index) {
    shape_index_old = shape_index;
    shape_index = index;
  }

  public void setMajorIndex(int index) {
    major_index_old = major_index;
    major_index = index;
  }

  public void setMinorIndex(int index) {
    minor_index_old = minor_index;
    minor_index = index;
  }

  public void setRatioIndex(int index) {
    ratio_index_old = ratio_index;
    ratio_index = index;
  }

  public void setAngleIndex(int index) {
    angle_index_old = angle_index;
    angle_index = index;
  }

  /**
   * The Col setters resolve a name through the table and leave snapshots alone, so specChanged
   * compares with whatever the snapshot already held.
   */
  public void setLonCol(String str) {
    lon_index = rdtbl.getColumnIndex(str);
  }

  public void setLatCol(String str) {
    lat_index = rdtbl.getColumnIndex(str);
  }

  public void setTypeCol(String str) {
    type_index = rdtbl.getColumnIndex(str);
  }

  public void setSideCol(String str) {
    side_index = rdtbl.getColumnIndex(str);
  }

  public void setSizeCol(String str) {
    size_index = rdtbl.getColumnIndex(str);
  }

  public void setColorCol(String str) {
    color_index = rdtbl.getColumnIndex(str);
  }

  public void setCsysCol(String str) {
    csys_index = rdtbl.getColumnIndex(str);
  }

  public void setEpochCol(String str) {
    epoch_index = rdtbl.getColumnIndex(str);
  }

  public void setShapeCol(String str) {
    shape_index = rdtbl.getColumnIndex(str);
  }

  public void setMajorCol(String str) {
    major_index = rdtbl.getColumnIndex(str);
  }

  public void setMinorCol(String str) {
    minor_index = rdtbl.getColumnIndex(str);
  }

  public void setRatioCol(String str) {
    ratio_index = rdtbl.getColumnIndex(str);
  }

  public void setAngleCol(String str) {
    angle_index = rdtbl.getColumnIndex(str);
  }

  /**
   * Sets the numeric type directly; typestr keeps its earlier value for pixel symbols.
   */
  public void setTypeValue(int type) {
    type_old = this.type;
    this.type = type;
  }

  /**
   * Case-insensitive mapping of symbol names and short forms (*, o, +, x) to codes 0..12; any
   * other string gives -1.
   */
  public int typeVal2Index(String str) {
    int itype=-1;
    if (str.equalsIgnoreCase("polygon")) {
      itype=0;
    }
    else if (str.equalsIgnoreCase("skeletal")) {
      itype=1;
    }
    else if (str.equalsIgnoreCase("starred") || str.equalsIgnoreCase("*")) {
      itype=2;
    }
    else if (str.equalsIgnoreCase("circle") || str.equalsIgnoreCase("o")) {
      itype=3;
    }
    else if (str.equalsIgnoreCase("plus") || str.equalsIgnoreCase("+")) {
      itype=4;
    }
    else if (str.equalsIgnoreCase("cross") || str.equalsIgnoreCase("x")) {
      itype=5;
    }
    else if (str.equalsIgnoreCase("box")) {
      itype=6;
    }
    else if (str.equalsIgnoreCase("diamond")) {
      itype=7;
    }
    else if (str.equalsIgnoreCase("triangle") || str.equalsIgnoreCase("uptriangle")) {
      itype=8;
    }
    else if (str.equalsIgnoreCase("dntriangle")) {
      itype=9;
    }
    else if (str.equalsIgnoreCase("fixedstar") || str.equalsIgnoreCase("fixedstar")) {
      itype=10;
    }
    else if (str.equalsIgnoreCase("asterisk")) {
      itype=11;
    }
    else if (str.equalsIgnoreCase("numberonly")) {
      // Code 12 is the number-only type checked in computeOneSymbol.
      itype=12;
    }
    return itype;
  }

  /**
   * Keeps the raw name for pixel symbols and the mapped code for fixed symbols.
   */
  public void setTypeValue(String str) {
    typestr = str;
    type_old = type;
    type= typeVal2Index(str);
  }

  public void setSideValue(int val) {
    side_old = side;
    side = val;
  }

  public void setLineWidth(int val) {
    linewidth = linewidth;
    linewidth = val;
  }

  public void setSizeValue(double val) {
    size_old = size;
    size = val;
  }

  public void setPixelSize(int val) {
    sz_pixel_old = sz_pixel;
    sz_pixel = val;

  }

  /**
   * With null, the next rotating default is used; that advances the shared property and also
   * overwrites color_old, so colorChanged then reports no change.
   */
  public void setColorValue(String val) {
    color_old = color;
    if (val == null) {
      color = getCurrentDefaultColor();
    }
    else {
      color = val;
    }
  }

  public void setNumberedSymbol(boolean b) {
    numberedSymbol = b;
  }

  public void setDefaultCsys(boolean val) {
    defaultcsys = val;
  }

  public void setCsys(int val) {
    csys_old = csys;
    csys = val;
  }

  public void setEpoch(double val) {
    epoch_old = epoch;
    epoch = val;
  }

  public void setVisibleValue(boolean val) {
    visible = val;
  }

  /**
   * Syncs the scalar snapshots and the lon, lat, type, size, side, csys, epoch and color index
   * snapshots, which are the ones specChanged checks besides size.
   */
  public void setOldSpec() {
    type_old = type;
    size_old = size;
    side_old = side;
    csys_old = csys;
    epoch_old = epoch;
    color_old = color;
    lon_index_old = lon_index;
    lat_index_old = lat_index;
    type_index_old = type_index;
    size_index_old = size_index;
    side_index_old = side_index;
    csys_index_old = csys_index;
    epoch_index_old = epoch_index;
    color_index_old = color_index;
  }

  /**
   * Returns 1 if any checked setting differs from its snapshot, else 0. The scalar type, side,
   * csys and epoch count only when no column supplies them, while size counts regardless. Color,
   * shape and the axis columns are not checked here; colorChanged covers color.
   */
  public int specChanged() {
    int ispec = 0;
    if (lon_index_old != lon_index) {
      ispec = 1;
    }
    if (lat_index_old != lat_index) {
      ispec = 1;
    }
    if (type_index_old != type_index) {
      ispec = 1;
    }
    if (type_index == -1) {
      if (type_old != type) {
        ispec = 1;
      }
    }
    if (size_index_old != size_index) {
      ispec = 1;
    }
    if (size_old != size) {
      ispec = 1;
    }
    if (side_index_old != side_index) {
      ispec = 1;
    }
    if (side_index == -1) {
      if (side_old != side) {
        ispec = 1;
      }
    }
    if (color_index_old != color_index) {
      ispec = 1;
    }
    if (csys_index_old != csys_index) {
      ispec = 1;
    }
    if (csys_index == -1) {
      if (csys_old != csys) {
        ispec = 1;
      }
    }
    if (epoch_index_old != epoch_index) {
      ispec = 1;
    }
    if (epoch_index == -1) {
      if (epoch_old != epoch) {
        ispec = 1;
      }
    }
    if (debug) {
      System.out.println("From specChanged: size_index= " + size_index +
                         " size_index_old= " + size_index_old);
      System.out.println("size_old= " + size_old + " size= " + size);
      System.out.println("ispec= " + ispec);
    }

    return ispec;
  }

  /**
   * Case-sensitive string comparison, so "Red" against "red" counts as a change.
   */
  public int colorChanged() {
    int icolor = 0;
    if (!color_old.equals(color)) {
      icolor = 1;
    }
    return icolor;
  }

  /**
   * Loads a FITS image and a table from relative paths, derives the image bounds and computes
   * symbols, printing only the image read status.
   */
  public static void main(String[] args) {
    FitsImage fitsImage = new FitsImage("../data/iso/skymap3.fits");
    int istatus = fitsImage.getReadStatus();
    System.out.println("istatus= " + istatus);
    ImFitsHdr imFitsHdr = fitsImage.getImFitsHdr();
    ImageProjection imageProjection = new ImageProjection(imFitsHdr);

    ImageBound imageBound = new ImageBound(imageProjection);
    RdTable rdt = new RdTable("../data/iso/test.tbl");
    OverlayParam op = new OverlayParam(rdt,null);
    op.computeSymbol(imageBound);
  }
}
