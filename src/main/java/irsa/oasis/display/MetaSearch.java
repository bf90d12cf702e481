package irsa.oasis.display;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.FITSHeaderData;
import irsa.fits.FitsHdr;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImMetaData;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.fits.PolygonTest;
import irsa.util.RdTable;

import java.awt.geom.Point2D;
import java.util.Vector;

/* Selection of component images and footprint information
 * from a metadata table. 
 * public MetaSearch(RdTable rdTable, double[] refCenter_cdata, ImageProjection imageProj)
 *	  Given the reference point (lon/lat in the master image coordinate system),
 *        select the component images containing that point.
 *        Used in PICK search.
 * public MetaSearch(RdTable rdTable, double[] center, double circleRadius, ImageBound imBound, int[] sky1, int[] sky2)
 *	  Given a circle (center position and radius) in the master image
 * 	  (pixel coordinates), select the component images whose centers
 *        fall inside the circle. Used in CIRCLE search.
 * public MetaSearch(RdTable rdTable, double[] center, double boxWidth, double boxHeight, ImageBound imBound, int[] sky1, int[] sky2)
 *        Given a box (center position and dimension) in the master image
 *        (pixel coordinates), select the component images whose centers
 *        fall inside the box. Used in BOX search.
 * public int[] getSelected() 
 *	  Gives the selected component image indices.
 * public Vector getImCenter()
 *	  Gives the center positions of selected component images
 *        in the master image.
 * public Vector getCorners()
 *        Gives the corners of selected component images.
 */


class MetaSearch{

  /* inputs */
  private RdTable rdTable=null;   // component image footprint table
  private String shapeType=null;  // search shape type: circle or box
  private double []dataCenter=new double[2];  // BOX/CIRCLE center position in screen/data coordinates
  private double radius=0.;  // circle radius in data coordinates
  private double w=0.;  // box/rectangle width in pixel coordinates
  private double h=0.;  // box/rectangle height in pixel coordinates
  private ImageProjection imageProj=null; // master image projection class instance
  private int ipole_img =0;   // master image pole status

  private int csys_img;   // coordinate system ID (image)
  private double epoch_img; // coordinate epoch (image)
  private double lon_min;  // min longitude (EQ_J2000 for image)
  private double lon_max;  // max longitude (EQ_J2000 for image)
  private double lat_min;  // min latitude (EQ_J2000 for image)
  private double lat_max;  // max latitude (EQ_J2000 for image)


  /* outputs */
  private int []selected=null;  // array holding the indices of all selected images (Pick and Examine only)
  private Vector selectedVec=new Vector(10,10);  // array holding the indices of all selected images (Pick and Examine only)
  private Vector imCenterVec=new Vector(10,10);  // array holding the image center positions of all selected images (Pick and Examine only)
  private Vector cornerVec=new Vector(10,10);  // array holding the four corners of all selected images (Pick and Exam only)
  private int nselected=0;  // number of selected images within the search region
  private int max_selected =200;
  private boolean debug=false;


  /* constructor 1 */
  public MetaSearch(RdTable rdTable, double[] refCenter_cdata,
                    ImageProjection imageProj) {
    // Selects the component images containing the reference point.
    // The search stops once more than max_selected images are found.

    this.imageProj=imageProj;

    csys_img = imageProj.getCsys();
    epoch_img = imageProj.getEpoch();


    if (debug) {
	System.out.println("XXXMetaSearch: csys_img= "+csys_img+" epoch_img= "+epoch_img);
	System.out.println("XXX c= "+refCenter_cdata[0]+" "+refCenter_cdata[1]);
    }

    // Find the component images containing the reference point.
    Point2D.Double imCenter=null;
    Point2D.Double[] cornerArray=null;

    int nrows = rdTable.getNrows();
    // ImMetaData reads rows from the table, so it must be open for the whole loop.
    rdTable.open();

    // loop over component images. 
    for (int l=0; l < nrows; l++) {
      ImMetaData metaData = new ImMetaData(rdTable, l);
      if (metaData.getErrStatus()) continue;
      ImageProjection  proj = metaData.getImageProjection();

      if (debug)
	System.out.println("XXX l= "+l);

      if (debug)
	System.out.println("XXX proj= "+proj);

      // compute image center lon/lat and corners. 
      imCenter = metaData.computeCenter(this.imageProj);
      if (imCenter == null)
        continue;
      cornerArray= metaData.computeCorners(this.imageProj);
      if (cornerArray == null)
        continue;

      // find out if the reference point is inside the search image.
    if (proj == null) {
	if (!PolygonTest.inPolygon(refCenter_cdata, cornerArray, 1)) {
		continue;
	}

    } else {
	// skip images whose projection is not valid.
        if (proj.getProjectionStatus() != 0)
	    continue;


      int ns = proj.getNcols();
      int nl = proj.getNrows();

      // The reference point is given in the master image's system and epoch, so it is converted to
      // the component image's own system before sky2pix.
      double []sky2d=convertCoord(refCenter_cdata, csys_img, epoch_img, metaData.getCsys(), metaData.getEpoch());
      double[] pix=proj.sky2pix(sky2d);

      if (debug && l==0) {
	System.out.println("\nXXX l= "+l+" cdata= "+sky2d[0]+" "+sky2d[1]);
	System.out.println("XXX proj.getCsys()= "+proj.getCsys()+" epoch= "+proj.getEpoch());
	System.out.println("XXX metaData.getCsys()= "+metaData.getCsys()+" epoch= "+metaData.getEpoch());
	System.out.println("XXX ns= "+ns+" nl= "+nl);
	if (pix != null) System.out.println("XXX pix= "+pix[0]+" "+pix[1]);
      }
      // The image spans pixel edges -0.5 to ns+0.5 (and nl+0.5). A point exactly on an edge, or
      // one that cannot be projected, is not counted as inside.
      if (pix == null ||
          pix[0] <= -0.5 || pix[0] >= ns+0.5||
          pix[1] <= -0.5 || pix[1] >= nl+0.5)  {
      continue;
      }
     }
     
     // All three vectors get one entry per selected image, so index i refers to the same image in
     // each.
     selectedVec.addElement(new Integer(l));
     imCenterVec.addElement(imCenter);
     cornerVec.addElement(cornerArray);
   
   // The limit is checked only after a row is added, so up to max_selected+1 (201) images can be
   // returned.
   if (selectedVec.size() > max_selected) break;
  }

  rdTable.close();

  nselected = selectedVec.size();
  if (debug)
      System.out.println("From MetaSearch Pick : nselected= "+nselected);
  // If nothing was selected, selected stays null and getSelected() returns null, not an empty
  // array.
  if (nselected > 0) {
      selected= new int[nselected];
      for(int i=0; i< nselected; i++) {
	Integer integer = (Integer) selectedVec.elementAt(i);
	selected[i] = integer.intValue();
      }

      if (debug) {
	  Point2D.Double [] oneCorner= null;
	  for(int i=0; i< nselected; i++) {
	      System.out.println("i= "+i);
	      oneCorner= (Point2D.Double [])cornerVec.elementAt(i);
	      for(int ii=0; ii< 4; ii++)
		  System.out.println("ii= "+ii+" corner= "+oneCorner[ii].getX()+" "+oneCorner[ii].getY());
	  }
      }
  }


  }

  /* constructor 2:  for circle region search */
  public MetaSearch(RdTable rdTable, double[] center, double circleRadius, 
		    ImageBound imBound, int[] sky1, int[] sky2) {
    double[] latRange, lonRange;
    this.shapeType="circle";
    this.dataCenter[0] = center[0];  // pixel coordinates
    this.dataCenter[1] = center[1];  
    this.radius = circleRadius;
    this.rdTable = rdTable;
    this.imageProj=imBound.getImageProjection();
    this.csys_img=imageProj.getCsys(); // image coord. sys.
    this.epoch_img=imageProj.getEpoch(); // image coord. epoch.
    this.ipole_img=imBound.getPoleStatusImage();
    int ns = imageProj.getNcols();
    int nl = imageProj.getNrows();

    // When the displayed region (sky1 to sky2) is the whole master image, the precomputed image
    // ranges are used. Otherwise bounds are computed for just the displayed pixels, with 0 and
    // 2000. passed to computeBound.
    if (sky1[0] == 0 && sky1[1] == 0 && sky2[0] == ns && sky2[1] == nl) {
      latRange = imBound.getImLatRange_2000();
      lonRange =  imBound.getImLonRange_2000();
    }
    else {
      imBound.computeBound(sky1, sky2, 0, 2000.);  
      lonRange = imBound.getLonRange();// sky range displayed
      latRange = imBound.getLatRange(); // sky range displayed
    }

    lon_min = lonRange[0];
    lon_max = lonRange[1];
    lat_min = latRange[0];
    lat_max = latRange[1];
    processExamine(); 
  }

  /* constructor 3: box region search */
  public MetaSearch(RdTable rdTable, double[] center, double boxWidth, double boxHeight,
		    ImageBound imBound, int[] sky1, int[] sky2) {
    double[] latRange, lonRange;

    this.shapeType="box";
    this.dataCenter[0] = center[0];
    this.dataCenter[1] = center[1];
    this.w = boxWidth;
    this.h = boxHeight;
    this.rdTable = rdTable;
    this.imageProj=imBound.getImageProjection();
    this.csys_img=imageProj.getCsys();
    this.epoch_img=imageProj.getEpoch();
    this.ipole_img=imBound.getPoleStatusImage();
    int ns = imageProj.getNcols();
    int nl = imageProj.getNrows();

    if (sky1[0] == 0 && sky1[1] == 0 && sky2[0] == ns && sky2[1] == nl) {
      latRange = imBound.getImLatRange_2000();
      lonRange = imBound.getImLonRange_2000();
    }
    else {
      imBound.computeBound(sky1, sky2, 0, 2000.);  
      lonRange = imBound.getLonRange();
      latRange = imBound.getLatRange();
    }

    lon_min = lonRange[0];
    lon_max = lonRange[1];
    lat_min = latRange[0];
    lat_max = latRange[1];
    processExamine();
  }

  /**
   * Converts a lon/lat pair between coordinate systems and epochs. Returns null if SkyCoord
   * rejects the input.
   */
  private double [] convertCoord(double[] x, int csys, double epoch,
                                 int csys2, double epoch2) {
    SkyCoord radec=null;
    try {
      radec = new SkyCoord(x[0], x[1], csys, epoch);
    }catch(SkyCoordException se) {
      return null;
    }
    double []out=new double[2];
    out[0]=radec.lon(csys2, epoch2);
    out[1]=radec.lat(csys2, epoch2);
    return out;
  }

  /**
   * Shared by the circle and box constructors. shapeType must be "circle" or "box"; any other
   * value leaves the bounds at 0 and selects nothing.
   */
  private void processExamine() {
    double xx1, xx2, yy1, yy2;
    xx1=xx2=yy1=yy2=0.;

    // box width and height are in pixels.
    if (shapeType.equals("circle")) {
	//pix
      xx1 = dataCenter[0] -radius;
      xx2 = dataCenter[0] +radius;
      yy1 = dataCenter[1] -radius;
      yy2 = dataCenter[1] +radius;
    } else if (shapeType.equals("box")) {
      // Box edges are half the size on each side. For example, center (100,100) with w=10 and h=6
      // gives x 95..105 and y 97..103.
      xx1 = dataCenter[0] -w/2.;
      xx2 = dataCenter[0] +w/2.;
      yy1 = dataCenter[1] -h/2.;
      yy2 = dataCenter[1] +h/2.;
    }

    if (debug) {
      System.out.println("xmin= "+xx1+" xmax= "+xx2+" ymin= "+yy1+" ymax= "+yy2);
    }

    // These locals hide the fields of the same name. They start as 0 and 2000. for rows without a
    // projection. After a row with a projection sets them, they keep that row's values for later
    // rows.
    int csys_img=0;
    double epoch_img=2000.;

    // Find the component images whose centers fall inside the search region.
    double []imCenter2d=new double[2];  // image center ra/dec
    Point2D.Double imCenter=null;
    Point2D.Double [] cornerArray=null;

    rdTable.open();
    int nrows = rdTable.getNrows();
    for (int l=0; l < nrows; l++) {
      ImMetaData metaData = new ImMetaData(rdTable, l);
      if (metaData.getErrStatus()) continue;
      ImageProjection  proj = metaData.getImageProjection();

      imCenter = metaData.getImCenter();
      if (imCenter == null)
        continue;
      imCenter2d[0] =imCenter.getX();
      imCenter2d[1] =imCenter.getY();

      // skip images whose center is far outside the displayed sky range.
      if (proj != null) {
         int ns = proj.getNcols();
         int nl = proj.getNrows();
         double dx=Math.abs(proj.getCdelt()[0]);
         double dy=Math.abs(proj.getCdelt()[1]);
	 csys_img = proj.getCsys();
	 epoch_img = proj.getEpoch();
	 // The coarse cut widens the range by one full image span on each side. For example, cdelt
	 // 0.001 and ns 1000 give a margin of 1.0 in longitude. This avoids converting centers that
	 // cannot fall in the region.
	 if (imCenter2d[0] < lon_min - dx*ns ||
	     imCenter2d[0] > lon_max + dx*ns ||
	     imCenter2d[1] < lat_min - dy*nl ||
	     imCenter2d[1] > lat_max + dy*nl) 
	     continue;
      }

      // convert the image center to the master image coordinate system.
      double [] sky2d=convertCoord(imCenter2d, csys_img, epoch_img, imageProj.getCsys(), imageProj.getEpoch());
      if (sky2d == null)
        continue;
      // find the pixel coordinates of the center in the master image.
      double [] xy = imageProj.sky2pix(sky2d);
      if (xy == null)
        continue;

      boolean found=false;
      if (shapeType.equals("circle")) {
        double r = Math.sqrt((xy[0]-dataCenter[0]) *(xy[0]-dataCenter[0]) + 
                             (xy[1]-dataCenter[1]) *(xy[1]-dataCenter[1]));
        // The edge is inclusive: a center exactly radius pixels away is selected.
        if (r <= radius) found=true;
      } else if (shapeType.equals("box")) {
        // Box edges are inclusive.
        if (xy[0] >= xx1 && xy[0] <= xx2 && xy[1] >= yy1 && xy[1] <= yy2) {
	    found=true;
        }
      }

      if (found) {
              // compute image center and corners in the master image
              imCenter = metaData.computeCenter(imageProj);
              if (imCenter == null)
                continue;
              cornerArray= metaData.computeCorners(imageProj);
              if (cornerArray == null)
	          continue;

	      cornerVec.addElement(cornerArray);
	      imCenterVec.addElement(imCenter);
	      selectedVec.addElement(new Integer(l));
       }
      if (selectedVec.size() > max_selected) break;
    }

    rdTable.close();

    nselected = selectedVec.size();
    if (nselected > 0) {
	selected= new int[nselected];
	for(int i=0; i< nselected; i++) {
	   Integer integer = (Integer) selectedVec.elementAt(i);
	   selected[i] = integer.intValue();
	}

	if (debug) {
	    System.out.println("MetaSearch.processExamine: nselected= "+nselected);
	    Point2D.Double [] oneCorner= null;
	    for(int i=0; i< nselected; i++) {
		System.out.println("i= "+i);
		oneCorner= (Point2D.Double [])cornerVec.elementAt(i);
		for(int ii=0; ii< 4; ii++)
		    System.out.println("ii= "+ii+" corner= "+oneCorner[ii].getX()+" "+oneCorner[ii].getY());
	    }
      }
    }
  }

  /**
   * Row indices into rdTable, in table order. Returns null when no image was selected.
   */
  public int [] getSelected() {
    return selected;
  }

  /**
   * Each element is the Point2D.Double[] of corners for the image at the same index in
   * getSelected().
   */
  public Vector getCorners() {
    return cornerVec;
  }

  /**
   * Each element is a Point2D.Double center in the master image, aligned with getSelected().
   */
  public Vector getImCenter() {
    return imCenterVec;
  }

  /**
   * Test driver: args[0] is the metadata table, args[1] the FITS file whose first header defines
   * the master image.
   */
  public static void main(String[] args) {
    String filename;
    RdTable metaData = new RdTable(args[0]);
    filename = args[1]; // dir + filename

    FitsHdr fitsHdr = new FitsHdr(filename);
    int read_status=fitsHdr.getReadStatus();
    boolean warning_status=fitsHdr.getWarningStatus();
    System.out.println("read_status= "+read_status+" warning_status= "+warning_status);
    if (read_status != 0) {
      String errMsg=fitsHdr.getErrMsg();
      System.out.println("errMsg= "+errMsg);
    }
    if (warning_status) {
      String warningMsg=fitsHdr.getWarningMsg();
      System.out.println("warningMsg= "+warningMsg);
    }


    Vector hdrVec=fitsHdr.getHeaderVec();
    System.out.println("hdrVec.size= "+hdrVec.size());

    FITSHeaderData fitsHeaderData=fitsHdr.getHeaderData(0);
    ImFitsHdr imFitsHdr = new ImFitsHdr(fitsHeaderData);
    ImageProjection imageProj = new ImageProjection(imFitsHdr);
    ImageBound imBound = new ImageBound(imageProj);
    int[] sky1 = new int[2];
    int[] sky2 = new int[2];
    sky1[0] = 0;
    sky1[1] = 0;
    // If the master image is 200 by 200 pixels, this region counts as the full image in the
    // constructor's range check.
    sky2[0] = 200;
    sky2[1] = 200;

    // test pick
    double []center=new double[2];
    center[0] = 10.592;
    center[1] = 41.195;

    MetaSearch search= new MetaSearch(metaData, center, imageProj);
    int[]selected = search.getSelected();
    Vector imCenterVec=search.getImCenter();

    System.out.println("Case Pick: nselected= "+selected.length);
    for(int i=0; i< selected.length; i++) {
	Point2D.Double  pt2d=(Point2D.Double  )imCenterVec.elementAt(i);
	System.out.println("i= "+i+" selected= "+selected[i]+" center= "+pt2d.getX()+" "+pt2d.getY());
    }

    // test examin
    imBound.getLatRange();
    imBound.getLonRange();

    center[0] = 100;
    center[1] = 100;
    double circleRadius = 5.;
    search= new MetaSearch(metaData, center, circleRadius, imBound, sky1, sky2);
    int[]selected1 = search.getSelected();
    imCenterVec=search.getImCenter();

    System.out.println("Case Exam: nselected= "+selected1.length);
    for(int i=0; i< selected1.length; i++) {
	Point2D.Double  pt2d=(Point2D.Double  )imCenterVec.elementAt(i);
	System.out.println("i= "+i+" index= "+selected1[i]+" center= "+pt2d.getX()+" "+pt2d.getY());
    }

  } 
}
