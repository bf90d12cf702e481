/*
 * Selects rows of a source table whose lon/lat columns fall inside a search region, and returns
 * their row indices with their pixel positions on an image. The first constructor does a pick
 * search. It measures angular distance on the sky from a center given in the image projection's
 * system, and table parameters can name shape and size columns that replace the radius row by row.
 * The other two constructors describe a circle or a box in pixel coordinates. They get a lon/lat
 * range for the image, or for a pixel rectangle, from an ImageBound and then call processExamine,
 * which uses that range as a prefilter before testing pixel positions. Each search opens the
 * table, scans rows in order until 200 matches or the end of the table, closes it, and copies the
 * matches into two parallel arrays that the getters return.
 */
package irsa.oasis.display;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.FITSHeaderData;
import irsa.fits.FitsHdr;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.util.RdTable;

import java.awt.geom.Point2D;
import java.util.Vector;

class SrcTblSearch {

   private RdTable rdTable = null;
   private String fname;
   /**
    * Table column indices of longitude [0] and latitude [1]. The cells there are cast to String
    * and parsed as degrees, or hold the literal text "null".
    */
   private int[] colIndex = new int[2];
   /**
    * Set to "circle" or "box" only by the region constructors and read by processExamine. The pick
    * constructor leaves it null.
    */
   private String shapeType = null;
   /**
    * For the region searches, center, radius, w and h are in image pixel units, because
    * processExamine compares them with projected pixel positions.
    */
   private double[] center = new double[2];
   private double radius = 0.;
   private double w = 0., h = 0.;

   /**
    * Parallel growing lists: entry k of pixVec is the pixel position of the table row whose index
    * is entry k of selectedVec.
    */
   private Vector pixVec = new Vector(10, 10);
   private Vector selectedVec = new Vector(10, 10);

   private int nselected = 0;
   /**
    * Scanning stops as soon as this many rows are selected, so later rows are never examined.
    */
   private int max_selected = 200;
   private int[] selected = null;
   private Point2D.Double[] selectedPix = null;

   private ImageProjection proj = null;
   /**
    * Pole status from ImageBound. The values 3 and 4 make convertCoord wrap longitudes. The pick
    * constructor never sets it, so it stays 0 there.
    */
   private int ipole = 0;
   /**
    * processExamine converts each row from the data system and epoch to the image system and epoch
    * before projecting it.
    */
   private int csys_img;
   private int csys_data;
   private double epoch_img;
   private double epoch_data;
   /**
    * Bounds in the data coordinate system, used to reject rows before any conversion or
    * projection.
    */
   private double lon_min;
   private double lon_max;
   private double lat_min;
   private double lat_max;

   private boolean debug = false;


   /**
    * Pick search: keeps rows whose angular distance from center is within radius degrees. Center
    * is in the projection's system, and csys and epoch describe the table columns. This
    * constructor keeps rdTable and colIndex as locals only.
    */
   public SrcTblSearch(RdTable rdTable, int[] colIndex,
                          double[] center, double radius,
                          int csys, double epoch,
                          ImageProjection proj) {

      this.proj = proj;

      if( debug )   {
         System.out.println("SrcTblSearch: Pick case, center= " + center[0] + " " + center[1]);
         System.out.println("radius= " + radius);
         System.out.println("csys= " + csys + " epoch= " + epoch);
         System.out.println("imProj: csys= " + proj.getCsys() + " epoch= " + proj.getEpoch());
      }

      // Moves the center into the table's system, so that computeDist compares positions in the
      // same system.
      double[] coord = convertCoord(center, proj.getCsys(), proj.getEpoch(), csys, epoch);
      if( debug )
         System.out.println("after project: center= " + coord[0] + " " + coord[1]);

      // Optional table parameters name major-size, minor-size and shape columns. A missing
      // parameter leaves its index at -1.
      String size1 = rdTable.getParamValue("majorcol");
      String size2 = rdTable.getParamValue("minorcol");
      String shape = rdTable.getParamValue("shapecol");
      int size1_col = -1, size2_col = -1, shape_col = -1;
      if( size1 != null ) size1_col = rdTable.getColumnIndex(size1);
      if( size2 != null ) size2_col = rdTable.getColumnIndex(size2);
      if( shape != null ) shape_col = rdTable.getColumnIndex(shape);

      double[] sky = new double[2];
      double[] pix = null;
      double dist = 0;
      // Keeps the caller's radius, because radius is overwritten row by row below.
      double search_radius = radius;

      rdTable.open();

      int nrows = rdTable.getNrows();

      nselected = 0;
      int i = 0;
      while( true )  {
         if( nselected >= max_selected || i >= nrows ) break;

         Object[] obj_arr = rdTable.getRow(i);

         String clon = (String)obj_arr[colIndex[0]];
         String clat = (String)obj_arr[colIndex[1]];

         // Rows whose position cells hold the text "null", or fail to parse as numbers, are
         // skipped without counting toward the limit.
         if( clon.equals("null") || clat.equals("null") )  { i++; continue; }

         try {
           sky[0] = Double.valueOf((String)obj_arr[colIndex[0]]).doubleValue();
           sky[1] = Double.valueOf((String)obj_arr[colIndex[1]]).doubleValue();
         }
         catch( NumberFormatException ex )   { i++;  continue; }

         // Angular separation in degrees between the converted center and this row, both in the
         // table's system.
         dist = computeDist(coord, sky);
         if( debug )   {
            System.out.println("nselected= " + nselected);
            System.out.println("sky= " + sky[0] + " " + sky[1]);
            System.out.println("dist= " + dist);
         }

         // per-row source size (arcsec) overrides the search radius
         if( shape_col != -1 )   {
            // Rows whose shape is neither circle nor rectangle use the requested search radius.
            radius = search_radius;
            shape = (String)obj_arr[shape_col];
            // For a circle row, the major size in arcseconds becomes the radius in degrees: 36
            // gives 36 / 3600 = 0.01. An unparsable size falls back to the requested radius.
            if( shape.equalsIgnoreCase("circle") )   {
               if( size1_col != -1 )   {
                  size1 = (String)obj_arr[size1_col];
                  try {
                     radius = Double.valueOf(size1).doubleValue() / 3600.;
                  }
                  catch( NumberFormatException ex )   { radius = search_radius; }
               }
            }

            else if( shape.equalsIgnoreCase("rectangle") )  {
               if( size1 != null && size2 != null )   {
                  size1 = (String)obj_arr[size1_col];
                  size2 = (String)obj_arr[size2_col];
                  // A rectangle row's radius is its half-diagonal. Sizes 60 and 80 arcsec give
                  // half-widths 30 and 40, sqrt(900 + 1600) = 50 arcsec, so about 0.0139 degrees.
                  // These locals hide the fields w and h, which stay unchanged.
                  double w = Double.valueOf(size1).doubleValue() / 2.;
                  double h = Double.valueOf(size2).doubleValue() / 2.;
                  radius = Math.sqrt(w*w + h*h) / 3600.;
               }
            }
         }

         if( debug && i == 0 ) System.out.println("new radius computed: " + radius);

         // Distant rows are rejected before conversion and projection, so only nearby rows pay for
         // those steps.
         if( dist > radius )   { i++; continue; }

         double[] sky_img = convertCoord(sky, csys, epoch, proj.getCsys(), proj.getEpoch());
         if( sky_img == null )   { i++; continue; }
         // From here on, sky refers to the converted array, so the next row's parse writes into
         // that array.
         sky = sky_img;

         pix = proj.sky2pix(sky);
         Point2D.Double point = new Point2D.Double(pix[0], pix[1]);
         pixVec.addElement(point);
         // Stores the table row index, not the match count, so callers can map each pixel back to
         // its table row.
         selectedVec.addElement(new Integer(i));
         if( debug )   {
            System.out.println("i= " + i + " sky= " + sky[0] + " " + sky[1]);
            System.out.println("dist= " + dist + " radius= " + radius);
            System.out.println("nselected= " + nselected + " selected= " + i);
         }
         ++nselected; i++;
      }

      rdTable.close();

      // The arrays get exactly nselected entries. With no matches they are empty but not null.
      this.selectedPix = new Point2D.Double[nselected];
      this.selected = new int[nselected];
      for( int k = 0; k < nselected; k++ )   {
         Integer iv = (Integer)selectedVec.elementAt(k);
         this.selected[k] = iv.intValue();
         this.selectedPix[k] = (Point2D.Double)pixVec.elementAt(k);
      }

   }


   /**
    * Circle search in pixel space: keeps rows whose projected pixel lies within radius pixels of
    * center. lefttop and rightbot are the pixel corners of the area whose lon/lat range is used as
    * the prefilter.
    */
   public SrcTblSearch(
                   RdTable rdTable, int[] colIndex,
                   double[] center, double radius,
                   int csys, double epoch,
                   ImageBound imBound,
                   int[] lefttop, int[] rightbot)    {

      this.shapeType = "circle";
      this.center[0] = center[0];
      this.center[1] = center[1];
      this.radius = radius;

      this.rdTable = rdTable;
      this.proj = imBound.getImageProjection();
      this.csys_img = proj.getCsys();
      this.epoch_img = proj.getEpoch();
      this.ipole = imBound.getPoleStatusImage();

      this.csys_data = csys;
      this.epoch_data = epoch;
      this.colIndex = colIndex;

      int ncols = proj.getNcols();
      int nrows = proj.getNrows();

      double[] lon_range = null, lat_range = null;
      // A rectangle from (0, 0) to (ncols, nrows) covers the whole image, so stored ranges are
      // reused. It takes the image's own ranges when the table shares the image's system and
      // epoch, or the stored epoch-2000 ranges for csys 0. Any other pair needs computeBound.
      if( lefttop[0] == 0 && lefttop[1] == 0
          && rightbot[0] == ncols && rightbot[1] == nrows  )   {
         if( csys == csys_img && epoch == epoch_img )   {
            lon_range = imBound.getImLonRange();
            lat_range = imBound.getImLatRange();
         }
         else if( csys == 0 && epoch == 2000.)   {
            lon_range = imBound.getImLonRange_2000();
            lat_range = imBound.getImLatRange_2000();
         }
         else {
            imBound.computeBound(lefttop, rightbot, csys, epoch);
            lon_range = imBound.getLonRange();
            lat_range = imBound.getLatRange();
         }
      }
      else   {
         // Any smaller rectangle always gets a fresh bound in the table's system. main's rectangle
         // from (0, 1) to (200, 200) takes this path.
         imBound.computeBound(lefttop, rightbot, csys, epoch);
         lon_range = imBound.getLonRange();
         lat_range = imBound.getLatRange();
      }

      // Each range array is read as [min, max].
      lon_min = lon_range[0];
      lon_max = lon_range[1];
      lat_min = lat_range[0];
      lat_max = lat_range[1];

      processExamine();
   }


   /**
    * Box search: works like the circle constructor, but the region is w by h pixels centered on
    * center, and no distance test follows the bounding-box check.
    */
   public SrcTblSearch(
                   RdTable rdTable, int[] colIndex,
                   double[] center, double w, double h,
                   int csys, double epoch,
                   ImageBound imBound,
                   int[] lefttop, int[] rightbot)    {

      this.shapeType = "box";
      this.center[0] = center[0];
      this.center[1] = center[1];
      this.w = w;
      this.h = h;

      this.rdTable = rdTable;
      this.proj = imBound.getImageProjection();
      this.csys_img = proj.getCsys();
      this.epoch_img = proj.getEpoch();
      this.ipole = imBound.getPoleStatusImage();

      this.csys_data = csys;
      this.epoch_data = epoch;
      this.colIndex = colIndex;

      int ncols = proj.getNcols();
      int nrows = proj.getNrows();

      double[] lon_range = null, lat_range = null;
      if( lefttop[0] == 0 && lefttop[1] == 0
          && rightbot[0] == ncols && rightbot[1] == nrows  )   {
         if( csys == csys_img && epoch == epoch_img )   {
            lon_range = imBound.getImLonRange();
            lat_range = imBound.getImLatRange();
         }
         else if( csys == 0 && epoch == 2000.)   {
            lon_range = imBound.getImLonRange_2000();
            lat_range = imBound.getImLatRange_2000();
         }
         else {
            imBound.computeBound(lefttop, rightbot, csys, epoch);
            lon_range = imBound.getLonRange();
            lat_range = imBound.getLatRange();
         }
      }
      else   {
         imBound.computeBound(lefttop, rightbot, csys, epoch);
         lon_range = imBound.getLonRange();
         lat_range = imBound.getLatRange();
      }

      lon_min = lon_range[0];
      lon_max = lon_range[1];
      lat_min = lat_range[0];
      lat_max = lat_range[1];

      processExamine();
   }


   /**
    * Converts a position through SkyCoord into a new array. It returns null when SkyCoord throws.
    */
   private double[] convertCoord(
                   double[] coord, int csys0, double epoch0,
                   int csys1, double epoch1)    {

      SkyCoord skyCoord = null;
      try   {
        skyCoord = new SkyCoord(coord[0], coord[1], csys0, epoch0);
      }
      catch( SkyCoordException ex )   {
         if( debug ) System.out.println(ex.getMessage());
         return null;
      }

      double[] sky = new double[2];
      sky[0] = skyCoord.lon(csys1, epoch1);
      sky[1] = skyCoord.lat(csys1, epoch1);

      // images over a pole use longitudes in [-180, 180]
      if( ipole == 3 || ipole == 4 )   {
         // Only a single 360-degree shift is applied: 200 becomes -160, and -190 becomes 170.
         if( sky[0] < -180. ) sky[0] += 360.;
         else if( sky[0] > 180.0 ) sky[0] -= 360;
      }

      return sky;
   }


   /**
    * Tests each row against the lon/lat range, then the pixel bounding box, and for circles the
    * Euclidean pixel distance.
    */
   private void processExamine()   {

      if( debug )   {
         System.out.println("SrcTblSearch.processExamine: center= " + center[0] + " " + center[1]);
         System.out.println("lon_min= " + lon_min + " lon_max= " + lon_max);
         System.out.println("lat_min= " + lat_min + " lat_max= " + lat_max);
      }

      double xmin = 0., ymin = 0.;
      double xmax = 0., ymax = 0.;

      // For a circle, the box encloses it: center (100, 100) with radius 10 gives x and y in [90,
      // 110]. For a box, it is the region itself.
      if( shapeType.equals("circle") )   {
         xmin = center[0] - radius;
         xmax = center[0] + radius;
         ymin = center[1] - radius;
         ymax = center[1] + radius;
      }
      else if( shapeType.equals("box") )   {
         xmin = center[0] - w / 2.;
         xmax = center[0] + w / 2.;
         ymin = center[1] - h / 2.;
         ymax = center[1] + h / 2.;
      }

      if( debug )   {
         System.out.println("xmin= " + xmin + " xmax= " + xmax);
         System.out.println("ymin= " + ymin + " ymax= " + ymax);
      }

      rdTable.open();

      int nrows = rdTable.getNrows();
      if( debug )   {
         System.out.println("nrows= " + nrows);
      }

      double[] pix = new double[2];
      double[] sky = new double[2];
      double dist = 0.;

      nselected = 0;
      int i = 0;
      while( true )  {
         if( nselected >= max_selected || i >= nrows ) break;

         Object[] obj_arr = rdTable.getRow(i);

         String clon = (String)obj_arr[colIndex[0]];
         String clat = (String)obj_arr[colIndex[1]];

         if( clon.equals("null") || clat.equals("null") )  { i++; continue; }

         try {
           sky[0] = Double.valueOf((String)obj_arr[colIndex[0]]).doubleValue();
           sky[1] = Double.valueOf((String)obj_arr[colIndex[1]]).doubleValue();
         }
         catch( NumberFormatException ex )  { i++;  continue; }

         if( debug )   {
            System.out.println("i= " + i + " sky= " + sky[0] + " " + sky[1]);
         }

         // This test uses the raw table coordinates, so it has to run before conversion.
         if( sky[0] < lon_min || sky[0] > lon_max
          || sky[1] < lat_min || sky[1] > lat_max )    {
             i++; continue;
         }

         // A failed conversion sets the pixel to (-1, -1). The box test below rejects that
         // whenever xmin or ymin is greater than -1.
         double[] sky_img = convertCoord(sky, csys_data, epoch_data, csys_img, epoch_img);
         if( sky_img != null )
            pix = proj.sky2pix(sky_img);
         else   {
            pix[0] = -1.;
            pix[1] = -1.;
         }

         if( debug )   {
            System.out.println("pix= " + pix[0] + " " + pix[1]);
         }

         if( pix[0] < xmin || pix[0] > xmax
          || pix[1] < ymin || pix[1] > ymax )   { i++; continue; }

         if( shapeType.equals("circle") )  {
            // Corners of the bounding box lie outside the circle. Pixel (108, 108) is inside [90,
            // 110] but about 11.3 from (100, 100), so it is rejected for radius 10.
            dist =Math.sqrt( (pix[0] - center[0]) * (pix[0] - center[0])
                            + (pix[1] - center[1]) * (pix[1] - center[1]) );
            if( dist > radius ) {
               i++; continue;
            }
         }

         if( debug )   {
            System.out.println("i= " + i + " sky= " + sky[0] + " " + sky[1]);
            System.out.println("pix= " + pix[0] + " " + pix[1]);
            System.out.println("dist= " + dist + " radius= " + radius);
            System.out.println("nselected= " + nselected + " selected= " + i);
         }

         // A new Point2D is made for each row, because the pix array can be reused by later rows
         // after a failed conversion.
         Point2D.Double point = new Point2D.Double(pix[0], pix[1]);
         pixVec.addElement(point);
         selectedVec.addElement(new Integer(i));
         ++nselected; i++;
      }

      rdTable.close();

      this.selectedPix = new Point2D.Double[nselected];
      this.selected = new int[nselected];
      for( int k = 0; k < nselected; k++ )   {
         Integer iv = (Integer)selectedVec.elementAt(k);
         this.selected[k] = iv.intValue();
         this.selectedPix[k] = (Point2D.Double)pixVec.elementAt(k);
      }

   }


   // angular distance in degrees between two sky positions
   private double computeDist(double[] p1, double[] p2)    {

      double pi = 4. * Math.atan(1.);
      double dtor = pi / 180.;
      double rtod = 180. / pi;

      // Each point becomes the unit vector (cos ra cos dec, sin ra cos dec, sin dec). Multiplying
      // components pairwise and summing gives the cosine of the separation. For (0, 0) and (90, 0)
      // the sum is 0 + 0 + 0 = 0, and acos then gives 90 degrees.
      double ra = p2[0] * dtor;
      double dec = p2[1] * dtor;
      double cosDec = Math.cos(dec);
      double x = Math.cos(ra) * cosDec;
      double y = Math.sin(ra) * cosDec;
      double z = Math.sin(dec);

      ra = p1[0] * dtor;
      dec = p1[1] * dtor;
      cosDec = Math.cos(dec);
      x = x * (Math.cos(ra) * cosDec);
      y = y * (Math.sin(ra) * cosDec);
      z = z * Math.sin(dec);

      double dist = x + y + z;

      // acos returns radians in [0, pi], so the result lies in [0, 180] degrees.
      dist = rtod * Math.acos(dist);

      return dist;
   }


   public int getNselected()   {
      return nselected;
   }

   /**
    * Returns the object's own array, not a copy. Entry k here and entry k of getSelectedPix
    * describe the same row.
    */
   public int[] getSelected()   {
      return selected;
   }

   public Point2D.Double[] getSelectedPix()   {
      return selectedPix;
   }


   /**
    * Manual test: args[0] is the table and args[1] the FITS source, and columns 9 and 10 hold lon
    * and lat. It runs a pick search of 0.05 degrees around (10.6, 41.1), then a circle of 10
    * pixels around pixel (95, 85), and prints each match.
    */
   public static void main( String str[] )   {

      FitsHdr fitsHdr = new FitsHdr(str[1]);
      int read_status = fitsHdr.getReadStatus();
      boolean warning_status = fitsHdr.getWarningStatus();
System.out.println("read_status= " + read_status + " warning_status= " + warning_status);
      if( read_status != 0 ) System.out.println("errMsg= " + fitsHdr.getErrMsg());
      if( warning_status ) System.out.println("warningMsg= " + fitsHdr.getWarningMsg());

      Vector hdrVec = fitsHdr.getHeaderVec();
System.out.println("hdrVec.size= " + hdrVec.size());

      FITSHeaderData fhdr = fitsHdr.getHeaderData(0);
      ImFitsHdr imFitsHdr = new ImFitsHdr(fhdr);
      ImageProjection proj = new ImageProjection(imFitsHdr);

      RdTable rdTable = new RdTable(str[0]);

      int colIndex[] = new int[2];
      colIndex[0] = 9;
      colIndex[1] = 10;

      double[] center = new double[2];
      center[0] = 10.6; center[1] = 41.1;
      double radius = 0.05;

      new ImageBound(proj);
      SrcTblSearch srcTblSearch = new SrcTblSearch(
                                       rdTable, colIndex,
                                       center, radius,
                                       0, 2000.0,
                                       proj);

      int nselected = srcTblSearch.getNselected();
      int[] selected = srcTblSearch.getSelected();
      Point2D.Double[] selectedPix = srcTblSearch.getSelectedPix();

      System.out.println("nselected= " + nselected + "\n");

      for( int i = 0; i < nselected; i++ )   {
         System.out.println("i= " + i + " index= " + selected[i]
                            + " pix= " + selectedPix[i].getX()
                                       + " " + selectedPix[i].getY());
      }


      ImageBound imBound2 = new ImageBound(proj);
      center[0] = 95.; center[1] = 85.;
      radius = 10.0;
      int[] lefttop = new int[2];
      int[] rightbot = new int[2];
      lefttop[0] = 0; lefttop[1] = 1;
      rightbot[0] = 200; rightbot[1] = 200;

      SrcTblSearch srcTblSearch2 = new SrcTblSearch(
                                             rdTable, colIndex,
                                             center, radius,
                                             0, 2000.,
                                             imBound2,
                                             lefttop, rightbot);
      nselected = srcTblSearch2.getNselected();
      int[] selected2 = srcTblSearch2.getSelected();
      Point2D.Double[] selectedPix2 = srcTblSearch2.getSelectedPix();

      System.out.println("nselected= " + nselected + "\n");

      for( int i = 0; i < nselected; i++ )   {
         System.out.println("i= " + i + " index= " + selected2[i]
                            + " pix= " + selectedPix2[i].getX()
                                       + " " + selectedPix2[i].getY());
      }

   }

}
