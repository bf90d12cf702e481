/*
 * Holds the sky position of one image described by one row of a metadata table: its center and
 * four corners. Values come from table columns when present; otherwise they are derived from an
 * ImFitsHdr and ImageProjection built from the same row. The constructor parses the columns, and
 * if the center or any corner is missing it builds the header and projection, projecting the
 * middle pixel when the center is absent. Corners not in the table are computed lazily by
 * getCorners from the projection's pixel edges and cached in J2000 (csys 0, epoch 2000).
 * computeCenter and computeCorners then re-express these points in another projection's system and
 * epoch via SkyCoord, and main prints them for every row.
 */
package irsa.fits;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.util.RdTable;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.util.Vector;

public class ImMetaData {

   private int read_status = 0;

   /**
    * Set when the header or projection cannot be built, or when corner projection fails; errMsg
    * holds the matching message.
    */
   private boolean errStatus = false;
   private String errMsg = null;

   /**
    * Cleared when any of the eight corner columns is absent or not a number, so true means corners
    * holds values read from the table.
    */
   private boolean corner_exist = true;
   private boolean center_exist = true;
   /**
    * Four corners in J2000, ordered around the image edge; null until read from the table or
    * computed by getCorners.
    */
   private Point2D.Double corners[] = null;
   /**
    * Null until both center columns parse or the center is derived; a derived center is in the
    * header's coordinate system, not J2000.
    */
   private Point2D.Double center = null;

   private ImFitsHdr hdr = null;
   private ImageProjection imageProj = null;

   /**
    * Coordinate system code and epoch reported by getCsys and getEpoch: J2000 unless the center
    * had to be derived, then the header's values.
    */
   private int csys = 0;
   private double epoch = 2000.;

   private boolean debug = false;

   /** constructor
    *
    *  @param rdTab  table of image metadata
    *  @param l      row index (zero base)
    */
   public ImMetaData(RdTable rdTab, int l) {
      this(rdTab, l, true);
   }

   /**
    * Parses one row, and only when the center or some corner is missing does it build the header
    * and projection, so a fully populated row leaves hdr and imageProj null.
    */
   public ImMetaData(RdTable rdTab, int l, boolean ext) {

      // debug
      int trace = 0; 
      if (trace!=0) System.out.println("ImMetaData.readMetaData: row= "+l);

      double ra=0.;
      double dec=0.;
      double ra1=0.;
      double dec1=0.;
      double ra2=0.;
      double dec2=0.;
      double ra3=0.;
      double dec3=0.;
      double ra4=0.;
      double dec4=0.;

      String s;

      // vec is the raw row; getCol looks a value up in it by column name, and a null result is
      // treated as an absent column.
      Object vec[] = rdTab.getRow(l);

      //=================
      // read center
      //=================
      s = (String)rdTab.getCol(vec, "ra");
      // Falls back to the crval1 column when there is no ra column; dec likewise falls back to
      // crval2 below.
      if (s == null)  s = (String)rdTab.getCol(vec, "crval1");
      center_exist = true;
      if (s == null) {
         center_exist = false;
      } else {
         try {
            // Whitespace is trimmed first, and a value that still fails to parse counts the same
            // as a missing column.
            ra = (new Double(s.trim())).doubleValue();
         } catch (NumberFormatException e) {
            if (trace!=0) System.out.println("ra exception "); //debug
            center_exist = false;
         }
      }
      if (trace!=0) System.out.println("center_exist= "+center_exist); //debug
      if (trace!=0) System.out.println("ra= "+ra); //debug

      // dec is read only when ra parsed, so center_exist ends true only if both values are usable.
      if (center_exist) {
         s = (String)rdTab.getCol(vec, "dec");
         if (s == null) s = (String)rdTab.getCol(vec, "crval2");
         if (s == null) {
            center_exist = false;
         } else {
            try {
               dec = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) System.out.println("dec exception "); //debug
               center_exist = false;
            }
         }

         if (trace!=0) System.out.println("dec= "+dec); //debug
      }


      //=================
      // read corners
      //=================
      s = (String)rdTab.getCol(vec, "ra1");
      // The corner columns are read in the order ra1, dec1 through ra4, dec4, and each read is
      // skipped once an earlier one failed, so corner_exist stays true only when all eight parse.
      corner_exist = true;
      if (s == null) {
         corner_exist = false;
      } else {
         try {
            ra1 = (new Double(s.trim())).doubleValue();
         } catch (NumberFormatException e) {
            if (trace!=0) System.out.println("ra1 exception "); //debug
            corner_exist = false;
         }
      }
      if (trace!=0) System.out.println("ra1= "+ra1); //debug

      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "dec1");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               dec1 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("dec1 exception "); } //debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("dec1= "+dec1); //debug
      }
      
      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "ra2");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               ra2 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("ra2 exception "); } // debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("ra2= "+ra2); //debug
      }
      
      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "dec2");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               dec2 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("dec2 exception "); } //debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("dec2= "+dec2); // debug
      }
      
      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "ra3");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               ra3 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("ra3 exception "); } //debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("ra3= "+ra3); //debug
      }
      
      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "dec3");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               dec3 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("dec3 exception "); } //debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("dec3= "+dec3); //debug
      }

      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "ra4");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               ra4 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("ra4 exception "); } //debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("ra4= "+ra4); //debug
      }

      if (corner_exist) {
         s = (String)rdTab.getCol(vec, "dec4");
         if (s == null) {
            corner_exist = false;
         } else {
            try {
               dec4 = (new Double(s.trim())).doubleValue();
            } catch (NumberFormatException e) {
               if (trace!=0) { System.out.println("dec4 exception "); } // debug
               corner_exist = false;
            }
         }
         if (trace!=0) System.out.println("dec4= "+dec4); //debug
      }
      if (trace!=0) System.out.println("corner_exist= "+corner_exist); //debug

      // Without both values center stays null here; computeImageProjection may fill it in below.
      if (center_exist) { center = new Point2D.Double(ra, dec); }
      if (trace!=0) System.out.println("ImMetaData xxx1"); // debug

      // Table corners are taken as J2000, so csys and epoch are set to that system; they change
      // only if the center is derived.
      if (corner_exist) {
         if (corners==null) { corners = new Point2D.Double[4]; }
         corners[0] = new Point2D.Double(ra1, dec1);
         corners[1] = new Point2D.Double(ra2, dec2);
         corners[2] = new Point2D.Double(ra3, dec3);
         corners[3] = new Point2D.Double(ra4, dec4);
         csys = 0;
         epoch = 2000.;
      }
      if (trace!=0) System.out.println("ImMetaData xxx2: computeProj= "+ext); // debug

      // Whether ext is true or false, the header and projection are built only when the center or
      // some corner is missing.
      if (ext) {
         if (!center_exist || !corner_exist) {
            if (trace!=0) System.out.println("call computeImageProjection"); // debug
            try {
               // On failure errStatus is set and the exception text kept in errMsg; the object is
               // still constructed with whatever center and corners were read.
               computeImageProjection(rdTab, l);
               if (trace!=0) System.out.println("returned computeImageProjection"); // debug
            } catch (java.io.IOException e) {
               if (center_exist && corner_exist) {
                  errStatus = false;
               } else {
                  errStatus = true;
                  errMsg = e.getMessage();
                  if (trace!=0) System.out.println("errMsg= "+errMsg);
               }
            }
         }
      } else {
         if (!center_exist || !corner_exist) {
            try {
               computeImageProjection(rdTab, l);
               if (trace!=0) System.out.println("returned computeImageProjection");
            } catch (java.io.IOException e) {
               if (center_exist && corner_exist) {
                  errStatus = false;
               } else {
                  errStatus = true;
                  errMsg = e.getMessage();
                  if (trace!=0) System.out.println("errMsg= "+errMsg);
               }
            }
         }
      }
           
   }

   /**
    * Builds the header and projection from the table row and, if the center was not read, derives
    * it by projecting the middle pixel; a projection status of -1 throws after imageProj is
    * already assigned.
    */
   private void computeImageProjection(RdTable rdTab, int l) throws IOException {
      // debug
      int trace = 0; 

      hdr = null;
      try {
         // Any exception from header parsing is rewrapped so the constructor needs to catch only
         // IOException.
         hdr = new ImFitsHdr(rdTab, l);
      } catch (Exception e) {
         throw new IOException(e.getMessage());
      }

      // A center read from the table stays J2000; a derived one is in the header's system.
      if (!center_exist) {
         csys = hdr.getCsys();
         epoch = hdr.getEpoch();
      }
      if(trace!=0) System.out.println("computeImageProjection csys= "+csys
          +" epoch= "+epoch);

      // Image width in columns (ns) and height in rows (nl), used to locate the middle pixel.
      int ns = hdr.getNcols();
      int nl = hdr.getNrows();

      if (trace!=0) System.out.println("ns= "+ns+" nl= "+nl);

      double x[] = null;
      x = hdr.getCdelt();

      imageProj = new ImageProjection(hdr);

      if (trace!=0) System.out.println("proj_type= "+imageProj.getProjType());

      if (imageProj.getProjectionStatus()== -1) {
         throw new IOException(imageProj.getErrMsg());
      }

      // Middle pixel in zero-based coordinates: an even size falls between two pixels, e.g. ns=100
      // gives 49.5, while an odd size lands on one, e.g. ns=101 gives 50 because 101/2 is integer
      // division.
      if (!center_exist) {
         x = new double[2];
         if (ns%2 == 0) {
            x[0] = (double)(ns/2)-0.5;
         } else {
            x[0] = (double)(ns/2);
         }
         if (nl%2 == 0) {
            x[1] = (double)(nl/2)-0.5;
         } else {
            x[1] = (double)(nl/2);
         }

         // pix2sky returns longitude and latitude in the projection's own system, which is why
         // csys and epoch were taken from the header above.
         x = imageProj.pix2sky(x);

         center = new Point2D.Double(x[0], x[1]);

         if (trace!=0) System.out.println("imageCenter= "+x[0]+" "+x[1]);

      }
   }

   /**
    * Re-expresses one (lon, lat) pair from one system and epoch into another through SkyCoord;
    * returns null if SkyCoord rejects the input.
    */
   private double [] convertCoord(double x[], int csys_from, double epoch_from,
                                  int csys_to, double epoch_to) {

      SkyCoord coord1 = null;
      try {
         coord1 = new SkyCoord(x[0], x[1], csys_from, epoch_from);
      } catch (SkyCoordException e) {
         return null;
      }

      double y[] = new double[2];
      y[0] = coord1.lon(csys_to, epoch_to);
      y[1] = coord1.lat(csys_to, epoch_to);
      
      coord1 = null;
      
      return y;

   }

   /**
    * Returns the center in imProj's system and epoch, treating a table-read center as J2000 and a
    * derived one as being in imageProj's system. When no conversion is needed the stored Point2D
    * itself is returned, so changing it changes this object's center.
    */
   public Point2D.Double computeCenter(ImageProjection imProj) {

      int csys2 = imProj.getCsys();
      double epoch2 = imProj.getEpoch();

      int csys_img = 0;
      double epoch_img = 2000.;

      // imageProj is null when the row had every column, in which case the J2000 default stands.
      if (imageProj != null) {
         if (!center_exist) {
            csys_img = imageProj.getCsys();
            epoch_img = imageProj.getEpoch();
         }
      }


      if (debug) { // debug
         System.out.println("\ncomputeCenter: csys_img= "+csys2);
         System.out.println("epoch_img= "+epoch2);
         System.out.println("csys= "+csys_img);
         System.out.println("epoch= "+epoch_img);
      }

      // Epochs are compared exactly, so e.g. 1950.0 against 2000.0 triggers conversion while equal
      // values skip it.
      if (csys_img != csys2 || epoch_img != epoch2) {
         double x[] = new double[2];
         x[0] = center.getX();
         x[1] = center.getY();
         x = convertCoord(x, csys_img, epoch_img, csys2, epoch2);
         Point2D.Double tempPt = new Point2D.Double(x[0], x[1]);
         return tempPt;
      } else {
         Point2D.Double tempPt = center;
         return tempPt;
      }
   }

   /**
    * Returns the four corners in imProj's system and epoch, or null when getCorners cannot supply
    * them.
    */
   public Point2D.Double [] computeCorners(ImageProjection imProj) {
      Point2D.Double ptTemp[] = getCorners();

      if (ptTemp == null) { return ptTemp; }

      int csys2 = imProj.getCsys();
      double epoch2 = imProj.getEpoch();

      // getCorners gives J2000 corners whether read from the table or computed.
      int csys_img = 0;
      double epoch_img = 2000.;

      if (debug) {
         System.out.println("\nXXX computeCorners: csys_img= "+ csys2);
         System.out.println("epoch_img= "+epoch2);
         System.out.println("csys= "+csys_img);
         System.out.println("epoch= "+epoch_img);
      }

      // Same system and epoch: the cached array itself is returned.
      if (csys_img == csys2 && epoch_img == epoch2) { return ptTemp; }
      // The array is cloned and each slot replaced with a new point below, so the cached J2000
      // corners are left untouched.
      ptTemp = ptTemp.clone();

      double x[] = new double[2];

      for (int i=0; i<4; i++) {
         x[0] = ptTemp[i].getX();
         x[1] = ptTemp[i].getY();

         x = convertCoord(x, csys_img, epoch_img, csys2, epoch2);
         ptTemp[i] = new Point2D.Double(x[0], x[1]);
      }
      if (debug) { // debug
         for (int i=0; i<4; i++) {
            System.out.println("corner["+i+"]= "+ptTemp[i].getX()+" "+ptTemp[i].getY());
         }
      }
      return ptTemp;

   }

   public boolean getCornerExist() { return corner_exist; }

   public boolean getCenterExist() { return center_exist; }

   /**
    * Returns the cached corners, computing them on first use from imageProj when the table had
    * none; the result is J2000. imageProj must exist, which the constructor ensures only when some
    * table value was missing. On a projection failure it records the error and returns null, and a
    * later call tries again.
    */
   public Point2D.Double [] getCorners() {
      int trace = 0;
      if (trace!=0) System.out.println("\nXXXgetCorners"); //debug
      if (corners==null) {
         double x[] = null;

         int ns = imageProj.getNcols();
         int nl = imageProj.getNrows();

         if (trace!=0) System.out.println("\nns= "+ns+" nl= "+nl); //debug

         corners = new Point2D.Double[4];

         //
         // NOTE: the orientations for the following 4 points in X (col) and Y (row) order are in the following:
         //
         //          Y(2)   Y(3)
         //       o       |       o
         //
         //          ------|------ X(1)
         //       o       |       o
         //          Y(1)   Y(4)
         //
         double [][] pt = new double[4][2];

         // Pixel i spans i-0.5 to i+0.5 in the same zero-based convention as the center, so these
         // are the outer edges, e.g. ns=100 gives columns -0.5 and 99.5; the points go round the
         // image so consecutive corners share a side.
         pt[0][0] = -0.5;  pt[0][1] = -0.5;
         pt[1][0] = -0.5;  pt[1][1] = nl-0.5;
         pt[2][0] = ns-0.5;  pt[2][1] = nl-0.5;
         pt[3][0] = ns-0.5;  pt[3][1] = -0.5;

         x = null;
         for (int i=0; i<4; i++) {
            if (trace!=0) System.out.println("pix["+i+"]= "+pt[0] + " " + pt[1]); //debug
            x = imageProj.pix2sky(pt[i]); // sky coordinates in the image coordinate system
            if (trace!=0) System.out.println("sky["+i+"]= "+x[0] + " " + x[1]); //debug
            // A failed projection discards the partial array and stops, leaving corners null.
            if (x == null) {
               errStatus = true;
               errMsg = "Error in computing corners.";
               corners=null;
               break;
            }
            // Only a projection not already in system 0 at epoch 2000 needs conversion, keeping
            // the cache in J2000 as computeCorners assumes.
            if (imageProj.getCsys()!=0 || imageProj.getEpoch()!=2000.) {

               x = convertCoord(x, imageProj.getCsys(), imageProj.getEpoch(),
                           0, 2000.);
            }

            if (trace!=0) System.out.println("sky["+i+"]= "+x[0] + " " + x[1]); //debug
            corners[i] = new Point2D.Double(x[0], x[1]);

         }
      } 

      return corners;
   }

   /**
    * Returns the center as read or derived, with no conversion; null if neither succeeded.
    */
   public Point2D.Double getImCenter() { return center; }

   /**
    * Null when the row supplied the center and all corners, since no header was built then.
    */
   public ImFitsHdr getImFitsHdr() {
      return hdr;
   }

   /**
    * 0 with epoch 2000 unless the center had to be derived, then the header's system code.
    */
   public int getCsys() { return csys; }

   public double getEpoch() { return epoch; }

   /**
    * Null under the same condition as getImFitsHdr, and it may hold a projection whose status was
    * -1.
    */
   public ImageProjection getImageProjection() {
      return imageProj;
   }

   public boolean getErrStatus() { return errStatus; }
   public String getErrMsg() { return errMsg; }

   /**
    * Command-line driver: args[0] names the table. It prints the read and warning status of a
    * fixed mosaic header and builds a projection from its first header unit. Then for each row it
    * prints header keywords when a header was built, the J2000 corners, and the corners converted
    * into the mosaic's system.
    */
   public static void main(String args[]) {
      RdTable rdTab = new RdTable(args[0]);

      int nrows = rdTab.getNrows();

      FitsHdr hdr0 = new FitsHdr("/irsa/data/user1/java/Oasis_dev/mosaic.fits");
      int read_status = hdr0.getReadStatus();
      boolean warning_status = hdr0.getWarningStatus();

      System.out.println("read_status= "+read_status+" warning_status= "+warning_status);
      if (read_status!=0) {
         System.out.println("errMsg= "+hdr0.getErrMsg());
      }
      if (warning_status) {
         System.out.println("warningMsg= "+hdr0.getWarningMsg());
      }

      Vector hdrVec0 = hdr0.getHeaderVec();
      System.out.println("hdrVec.size= "+hdrVec0.size());

      // Header unit 0 defines the target projection that every row's corners are converted into.
      FITSHeaderData headerData = hdr0.getHeaderData(0);
      ImFitsHdr hdr = new ImFitsHdr(headerData);
      ImageProjection imProj2 = new ImageProjection(hdr);

      for (int l=0; l<nrows; l++) {
         ImMetaData im = new ImMetaData(rdTab, l);
         System.out.println("l= "+l);

         ImFitsHdr hdr2 = im.getImFitsHdr();

         ImageProjection imProj = im.getImageProjection();

         System.out.println("imProj= "+imProj);
         // hdr2 is null for rows whose columns supplied everything, so the keyword dump is skipped
         // for them.
         if (hdr2 != null) {
            System.out.println("nrows= "+hdr2.getNrows());
            System.out.println("ncols= "+hdr2.getNcols());

            String ctype[] = hdr2.getCtype();
            System.out.println("ctype= "+ctype[0]+" "+ctype[1]);

            double crpix[] = hdr2.getCrpix();
            System.out.println("crpix= "+crpix[0]+" "+crpix[1]);

            double crval[] = hdr2.getCrval();
            System.out.println("crval= "+crval[0]+" "+crval[1]);

            double cdelt[] = hdr2.getCdelt();
            System.out.println("cdelt= "+cdelt[0]+" "+cdelt[1]);

            double crota2 = hdr2.getCrota2();
            System.out.println("crota2= "+crota2);

            double epoch = hdr2.getEpoch();
            System.out.println("epoch= "+epoch);
         }

         Point2D.Double pt[] = im.getCorners();
         
         System.out.println("l= "+l);
         
         for (int i=0; i<4; i++) {
            System.out.println("i= "+i+" corner= "+pt[i].getX()+" "+pt[i].getY());
         }
         
         // Converts this row's J2000 corners into the mosaic projection's system and epoch.
         Point2D.Double pt2[] = im.computeCorners(imProj2);

         System.out.println("l= "+l);

         for (int i=0; i<4; i++) {
            System.out.println("i= "+i+" corner_compute= "+pt2[i].getX()+" "+pt2[i].getY());
         }
      }

   }

}
