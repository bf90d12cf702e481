package irsa.fits;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * this class is used to compute the bounding box of an oriented FITS image 
 * in certain coordinate system. As one typical used, this class is used 
 * to get image coordinates from sky coordinates or get sky coordinate bounding 
 * box of an image. Two corner arrays and two latitude and longitude ranges 
 * are stored (in degrees). One corner array and coordinate ranges are in the original
 * image coordinate; other corner array and coordinate ranges are in the
 * J2000 coordinate. 
 * <p> In case the underlying projection is improperly defined
 * or the corner data can't be properly determined, the computed status 
 *  (projection_status, corner_status etc) is used to indicate that the
 * rest of information (corner array, latitude and longitude ranges etc)
 * are invalid. In such case the status field has non-zero value (in Java is
 * is false).
 *
 */

public class ImageBound {

    // private variables

    private ImageProjection proj = null;

    private int nl = 0;
    private int ns = 0;

    // image coordinate parameters

    private int csys_img;
    private double epoch_img;
    private String ptype = null; ;
    private double[] cdelt = null;

    /**
     *  1: If the north pole is enclosed by the image, ipole=1.
     *<br>2: If the south pole is enclosed by the image, ipole=2
     *<br>3: If the image is an AIT projection covering most of the sky,
     * ipole=3.
     *<br>4: If the corner longitudes span more than twice the expected
     * longitude range (the image wraps the longitude), ipole=4.
     *<br>Otherwise, ipole=0.
     *<p> The ipole in image pixel coordinate is saved in ipole_img, and
     * the ipole in J2000 coordinate is saved in ipole_2000
     *
     */
    private int ipole = 0;
    private int ipole_img = 0;
    private int ipole_2000 = 0;

    /**
     * true if no bad corner data
     */

    private boolean cornerStatus = true;  

    /**
     * true if all corner values are computed in the image coordinate
     */
    private boolean cornerComplete = true;

    /**
     * true if all corner values are computed in the J2000 coordinate
     */
    private boolean cornerComplete_2000 = true;

    //corners are in degrees
    //cornerData is in the coordinate of the last computeBound call
    private double[][] cornerData = new double[4][2];

    //corners in the original image coordinate, corners_2000 in J2000
    // corners[][0] is longitude, corners[][1] is latitude

    private double[][] corners = null;
    private double[][] corners_2000 = null;

    // lon, lat range in degrees
    // lon_mm_2000, lat_mm_2000 in J2000 coordinate

    private double lat_min, lat_max, lon_min, lon_max;
    private double[] lon_mm = new double[2];
    private double[] lat_mm = new double[2];
    private double[] lon_mm_2000 = null;
    private double[] lat_mm_2000 = null;

    // degree to rad coefficient

    private double rad = Math.PI/180.0;

    //longitude range in degrees, set when ipole is neither 1 nor 2
    private double lonRange = 0.;

    // for debugging

    private boolean debug = false;
    private boolean debug_proj = false;
    private boolean debug_compute = false;

    /**
     * The constructor. It takes an irsa.fits.ImageProjection object.
     * All internal class variables are set here.
     *<p>
     *CAUTION: make sure this class is called with a valid ImageoProjection object;
     * otherwise exception would be thrown.
     *
     *@param proj - an irsa.fits.ImageProjection class object
     */

    public ImageBound(ImageProjection proj) {


        this.proj = proj;

        // image pixel data

        nl = proj.getNrows();
        ns = proj.getNcols();

        //get the attributes from proj

        csys_img = proj.getCsys();
        epoch_img = proj.getEpoch();

        //Don't calculate if the proj is invalid

        if (proj.getProjectionStatus() != 0) return;

        // compute corner data
        // over the whole range

        int[] ul = new int[2];
        int[] sz = new int[2];

        ul[0]=0;
        ul[1]=0;
        // The whole image: sz[0] is the column count ns and sz[1] the row count nl.
        sz[0]=ns;
        sz[1]=nl;

        if (debug) {

            System.out.println("XXX ImageBound: nl= "+nl+" ns= "+ns);
            System.out.println("csys_img= "+csys_img+" epoch_img= "+epoch_img);
        }

        // compute image coordinate bound info

        cornerComplete = computeBound(ul, sz, csys_img, epoch_img);

        // Copy the ranges out now, because the J2000 computeBound below resets and overwrites
        // lat_min, lat_max, lon_min and lon_max.
        lon_mm[0] = lon_min;
        lon_mm[1] = lon_max;
        lat_mm[0] = lat_min;
        lat_mm[1] = lat_max;

        if (debug) {
            System.out.println("ImageBound: lat_mm= "+lat_mm[0]+" "+lat_mm[1]);
            System.out.println("lon_mm= "+lon_mm[0]+" "+lon_mm[1]);
        }

        // Corners are copied value by value because a later computeBound replaces the rows of
        // cornerData. When any corner failed, corners stays null and getImCorners must not be
        // called.
        if (cornerComplete) {
            corners = new double[4][2];
            for (int i=0; i<4; i++) {
                corners[i][0] = cornerData[i][0];
                corners[i][1] = cornerData[i][1];
            }
        }
        else
            corners = null;


        // compute bounding info in the J2000 coordinate

        if (csys_img == 0 && epoch_img == 2000) {
            // The J2000 arrays are the same objects as the image ones in this branch. The getters
            // return copies, so callers never see the sharing.
            lon_mm_2000 = lon_mm;
            lat_mm_2000 = lat_mm;
            corners_2000 = corners;
            cornerComplete_2000 = cornerComplete;
        }
        else {
            // This second call overwrites cornerData, ipole, lonRange and lat_min..lon_max. After
            // construction, getCorners, getLatRange, getLonRange and getPoleStatus therefore
            // describe the J2000 pass, or the image pass when the image is already J2000.
            cornerComplete_2000 = computeBound(ul, sz, 0, 2000.);

            lon_mm_2000 = new double[2];
            lat_mm_2000 = new double[2];

            lon_mm_2000[0] = lon_min;
            lon_mm_2000[1] = lon_max;
            lat_mm_2000[0] = lat_min;
            lat_mm_2000[1] = lat_max;

            if (cornerComplete_2000) {
                corners_2000 = new double[4][2];
                for (int i=0; i<4; i++) {
                    corners_2000[i][0] = cornerData[i][0];
                    corners_2000[i][1] = cornerData[i][1];
                }
            }
            else
                corners_2000 = null;
        }

        if (debug) {
            System.out.println("ImageBound: lat_mm_2000= "+lat_mm_2000[0]+" "+lat_mm_2000[1]);
            System.out.println("lon_mm_2000= "+lon_mm_2000[0]+" "+lon_mm_2000[1]);
        }

    }

    /**
     * a method to compute the square root of the dot product of the
     * unit vectors of two points in the sky.
     * @param p1 - the first point
     * @param p2 - the second point
     * @return the square root of the dot product
     */
    private double computeDist(double[] p1, double[] p2) {

        double[] pXyz1 = PolygonTest.calXyz(p1);
        double[] pXyz2 = PolygonTest.calXyz(p2);

        double dot = pXyz1[0] * pXyz2[0] + pXyz1[1] * pXyz2[1] + pXyz1[2] * pXyz2[2];

        double dist = Math.sqrt(dot);

        return dist;

    }

    /**
     * a method to to compute sky coordinate of the pixel. 
     * skypix is in the given coordinate system. skypix is null 
     * if the underlying projection algorithm returns null,
     * or if the coordinate transformation fails.
     * @param pix - an double ararry for image pixel coordinate
     * @param csys - coordinate system defined by constant  defined in irsa.coord.SkyCoord
     * @param epoch - coordinate epoch
     * @return the sky coordinate values
     */
    private double[] reverse_projection(double[] pix, int csys, double epoch) {

        double[] skypix;

        // compute sky coordinate of the pixel
        // skypix is in the image coordinate.

        if (debug_proj) {
            System.out.println("From reverse_projection: csys= "+csys+"csys_img= "+csys_img);
            System.out.println("epoch= "+epoch+"epoch_img= "+epoch_img);

            System.out.println("pix= "+pix[0]+" "+pix[1]);
        }

        // pix2sky gives coordinates in the image's own system; a null result means this pixel has
        // no sky position.
        skypix = proj.pix2sky(pix);

        if (skypix == null) {
            if (debug_proj)
                System.out.println("skypix is null");
            return null;
        }


        if (debug_proj)
            System.out.println("In image coordinate: skypix= "
                               +skypix[0]+" "+skypix[1]);

        //transform if csys or epoch is different from csys_img and epoch_img

        if (csys_img != csys || epoch_img != epoch) {

            //transformat skypix from image coordinate to want coordinate

            try {

                SkyCoord coord = new SkyCoord(skypix[0], skypix[1], csys_img, 
                                              epoch_img);

                skypix[0] = coord.lon(csys, epoch);
                skypix[1] = coord.lat(csys, epoch);

            }

            catch (SkyCoordException e) {

                // A failed transformation is reported as null, the same as an unmappable pixel, so
                // callers simply skip that sample.
                return null;
            }

        }

        if (debug_proj)
            System.out.println("skypix= "+skypix[0]+" "+skypix[1]);

        return skypix;

    }

    /**

     * a method to initialize cornerData[][]. 
     * @param ul - an int ararry for pixel coordinates of the upper left corner of the range
     * @param sz - an int ararry for size of the area
     * @param csys - coordinate system defined by constant  defined in irsa.coord.SkyCoord
     * @param epoch - coordinate epoch
     * @return the boolean value to indicate whether the computation is finished correctly
     */
    private boolean computeCorners(int[] ul, int[] sz, int csys, double epoch) {


        // Stops at the first corner that cannot be mapped and returns false.
        double[] skypix;
        double lonMax = 0.;
        double lonMin = 0.;
        double latMax = 0.;

        double[][] pixCorners = new double[4][2];  // 4 corners
        boolean ok=true;

        // Projection type and cdelt are fetched on the first call and reused for every later call.
        if (ptype == null) ptype = proj.getProjType();

        if (cdelt == null) cdelt = proj.getCdelt();

        if (debug) {
            System.out.println("\nXXXcomputeCorners: csys= "+csys+" epoch= "+epoch);
            System.out.println("computeCorners: ptype= "+ptype);
            System.out.println("ul= "+ul[0]+" "+ul[1]);
            System.out.println("sz= "+sz[0]+" "+sz[1]);
            System.out.println("cdelt= "+cdelt[0]+" "+cdelt[1]);
        }

        // There are 4 corners
        // in image pixel coordinate

        pixCorners[0][0] = ul[0] - 0.5;
        pixCorners[0][1] = ul[1] - 0.5;

        pixCorners[1][0] = ul[0] - 0.5;
        pixCorners[1][1] = ul[1] + sz[1] + 0.5;

        pixCorners[2][0] = ul[0] + sz[0] + 0.5;
        pixCorners[2][1] = ul[1] + sz[1] + 0.5;

        pixCorners[3][0] = ul[0] + sz[0] + 0.5;
        pixCorners[3][1] = ul[1] - 0.5;

        for (int i = 0; i < 4; i++) {



            if (debug) System.out.println("i= "+i+" pixdata= "+pixCorners[i][0]+" " + pixCorners[i][1]);


            skypix = reverse_projection(pixCorners[i], csys, epoch);

            // The row is replaced, not filled. A failed corner leaves a null row, and the rows
            // after it keep the values of the previous call.
            cornerData[i] = skypix;

            //If any corner can't be computed, failure. Return

            if (skypix == null) {
                ok = false;
                break;
            }

            if (i == 0) {
                lonMax = skypix[0];
                lonMin = skypix[0];
                // Absolute latitude is tracked so the width correction below uses whichever corner
                // lies farthest from the equator, in either hemisphere.
                latMax = Math.abs(skypix[1]);
            }
            else {
                if (skypix[0] > lonMax) lonMax = skypix[0];
                if (skypix[0] < lonMin) lonMin = skypix[0];
                if (Math.abs(skypix[1]) > latMax)
                    latMax = Math.abs(skypix[1]);
            }

            if (debug) System.out.println("corners= "+cornerData[i][0]+" "+cornerData[i][1]);

            if (debug) System.out.println("lonMin= "+lonMin+" lonMax= " +lonMax+" latMax= "+latMax);


        }

        //check if any pole is enclosed in image

        if (ok) ipole = PolygonTest.testPole(cornerData);
        if (debug) System.out.println("ipole= "+ipole);

        if (ipole != 1 && ipole != 2) {
            // Expected longitude width of the area, widened by 1/cos of the largest absolute
            // corner latitude because meridians converge. Example: cdelt[0]=0.001, sz[0]=1000 and
            // latMax=60 give 1/0.5 = 2 degrees. When a pole is enclosed, lonRange keeps its value
            // from the previous call.
            lonRange = Math.abs(cdelt[0]) * sz[0] / Math.cos(latMax*rad);

            if (debug) {
                System.out.println("cdelt[0]= "+cdelt[0]+" sz[0]= "+sz[0]);
                System.out.println("lonRange= "+lonRange);
                System.out.println("lonRange*1.5= "+lonRange*1.5);
                System.out.println("lonMax-lonMin= "+(lonMax-lonMin));

            }

            // A corner longitude spread wider than twice the expected width means the corners
            // straddle the 0/360 seam, not that the image is that wide. Example: corners at 359.5
            // and 0.5 spread 359 degrees against a lonRange of 2, so ipole becomes 4 and 359.5 is
            // shifted to -0.5.
            if (Math.abs(lonMax-lonMin) > lonRange*2) {
                ipole =  4;
                // wrap corner longitudes into the -180..180 range

                for (int i = 0; i < 4 && cornerData[i] != null; i++) {
                    if (cornerData[i][0] > 180)
                        cornerData[i][0] = cornerData[i][0] - 360.;
                    else if (cornerData[i][0] < -180)
                        cornerData[i][0] = cornerData[i][0] + 360.;
                    if (debug) System.out.println("adjusted: corners= "+cornerData[i][0]+" "+cornerData[i][1]);

                }
            }

        }



        return ok;

    }

    /**
     * a private method to find out the image latitude and longitude coverage range.

     * @param polygon - a java vontor include all boundary points
     * @param bigJump - a boolean value to indicate if there is a big jump between boundary points
     */
    private void findLatLonRange(Vector polygon, boolean bigJump) {
        //there are bondary points found
        int nd=polygon.size();
        if (nd > 0) {
            Object tmpPoint=null;
            // One scratch array is reused for every element; only its values feed the ranges.
            double[] point = new double[2];
            for(int i=0; i < nd; i++) {
                tmpPoint = polygon.elementAt(i);

                Point2D.Double tPoint= (Point2D.Double)tmpPoint;
                point[0] = tPoint.getX();
                point[1] = tPoint.getY();

                if (bigJump) {
                    if (ipole==0) {
                        if (point[0] > 360)
                            point[0] = point[0] - 360.;
                        else if (point[0] < 0)
                            point[0] = point[0] + 360.;
                    }
                    else if (ipole == 3 || ipole == 4) {
                        if (point[0] > 180)
                            point[0] = point[0] - 360.;
                        else if (point[0] < -180)
                            point[0] = point[0] + 360.;
                    }
                }

                if (point[1] < lat_min) lat_min = point[1];
                if (point[1] > lat_max) lat_max = point[1];
                if (point[0] < lon_min) lon_min = point[0];
                if (point[0] > lon_max) lon_max = point[0];
            }
        }

    }

    /**
     * a method to get corner data.

     * @param ul - an int ararry for pixel coordinates of the upper left corner of the range
     * @param sz - an int ararry for size of the area
     * @param csys - coordinate system defined by constant  defined in irsa.coord.SkyCoord
     * @param epoch - coordinate epoch
     * @return the boolean value to indicate whether the corner is complete computed
     */

    public boolean computeBound (int[] ul, int[] sz, int csys, double epoch) {

        double[] skypix = null;
        Vector polygon = null;

        Point2D.Double point = null;

        double[] pixdata = new double[2];
        double lon_prev;
        boolean big_jump=false;

        boolean ok;

        int dpix=0;

        //compute corner data
        //cornerData[] is set in csys corrdinate,


        if (debug_compute) {
            System.out.println("computeBound: csys= "+csys+" epoch= "+epoch);
            System.out.println("ul= "+ul[0]+" "+ul[1]);
            System.out.println("sz= "+sz[0]+" "+sz[1]);

        }

        ok = computeCorners(ul, sz, csys, epoch);
        // the ipole value has been computed

        if (ok) {
            //save the ipole value in the image and 2000 coordinate

            if (csys == csys_img && epoch == epoch_img) {
                ipole_img = ipole;
            }
            else if (csys == 0 && epoch == 2000.) {
                ipole_2000 = ipole;
            }

            if (debug_compute) System.out.println("ipole= "+ipole);

            // For AIT or wrapped images, corners beyond 1.5 times the expected width are shifted
            // into -180..180, the same rule the edge samples follow below.
            if (ipole == 3 || ipole == 4) {
                for (int i=0; i < 4; i++) {
                    if (debug_compute)
                        System.out.println("corner["+i+"]= "+cornerData[i][0]+" " +cornerData[i][1]);

                    if (Math.abs(cornerData[i][0]) > lonRange*1.5) {
                        if (cornerData[i][0] > 180)
                            cornerData[i][0] = cornerData[i][0] - 360.;
                        else if (cornerData[i][0] < -180)
                            cornerData[i][0] = cornerData[i][0] + 360.;
                    }
                    if (debug_compute)
                        System.out.println("adjusted corner["+i+"]= "+cornerData[i][0]+" " +cornerData[i][1]);

                }
            }

        }

        if (debug_compute) System.out.println("\ncornerStatus = "+ok);
        if (debug_compute) System.out.println("projType = "+ptype);

        // special handling for AIT
        // area of image is more than half size of whole area

        if (ptype.equals("AIT")) {
            if (debug_compute)
                System.out.println("sz[0]*cdelt[0]= "+Math.abs(sz[0]*cdelt[0]) + " sz[1]*cdelt[1]= "+Math.abs(sz[1]*cdelt[1]));

            // An AIT image wider than 300 and taller than 150 degrees is treated as all-sky. The
            // full ranges are set, ipole becomes 3 and edge sampling is skipped. ipole_img is set
            // here whatever csys was requested, and cornerData keeps what computeCorners produced.
            if (Math.abs(sz[0]*cdelt[0]) > 300 &&
                    Math.abs(sz[1]*cdelt[1]) > 150) {

                //fill in latitude and longitude ranges

                if (debug_compute)
                    System.out.println("case AIT");

                lon_min = -180;
                lon_max = 180;
                lat_min = -90;
                lat_max = 90;
                ipole = 3;
                ipole_img = ipole;

                return ok;

            }

        }
        //step is set to 1% of the smaller image dimension, but it cannot be
        //less than 2

        dpix = (int)(sz[0] * 0.01);

        int dpixl = (int)(sz[1] * 0.01);
        if (dpix > dpixl) dpix = dpixl;
        if (dpix < 2) dpix = 2;

        if (debug_compute) System.out.println("dpix= "+dpix);

        // initialize lat_min, lat_max, lon_min, lon_max
        polygon = new Vector(10, 10);
        // These sentinels lie outside any valid latitude or longitude. If no edge sample resolves
        // they remain, leaving min above max unless the pole handling below overwrites them.
        lat_min = 999.;
        lat_max = -999.;
        lon_min = 999.;
        lon_max = -999.;

        //First check the top bondary,
        // pixdata is in image pixel coordinate.

        pixdata[1] = ul[1] - 0.5;
        int startPoint = ul[0]; 

        int endPoint = ul[0] + sz[0];
        int i;
        lon_prev = 0;

        //check any big jump between data points

        big_jump = false;

        if (debug_compute) System.out.println("top");

        // Samples run at x = i-0.5 for i = ul[0], ul[0]+dpix, ... below ul[0]+sz[0]. A sample is
        // skipped when the projection or the transformation fails.
        for (i=startPoint; i < endPoint; i+=dpix) {

            pixdata[0] = i - 0.5;

            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix == null) continue;

            if (debug_compute)
                System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            // For a pole-free image each sample is shifted once into 0..360. For AIT or wrapped
            // images only samples beyond 1.5 times the expected width are shifted into -180..180,
            // so small negative longitudes stay negative. A single shift of 360 is applied in
            // either case.
            if (ipole == 0) {
                if (skypix[0] > 360)
                    skypix[0] = skypix[0] - 360.;
                else if (skypix[0] < 0)
                    skypix[0] = skypix[0] + 360.;
            }
            else if (ipole == 3 || ipole == 4) {
                if (Math.abs(skypix[0]) > lonRange*1.5) {
                    if (skypix[0] > 180)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < -180)
                        skypix[0] = skypix[0] + 360.;
                }
            }

            //set up lon_prev

            if (polygon.size()==0)
                lon_prev = skypix[0];

            if (debug_compute)
                System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            // Neighbouring samples that differ by more than 1.5 times the expected width mean this
            // edge crosses the longitude seam. findLatLonRange then re-wraps every point of the
            // edge before taking min and max.
            if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                big_jump = true;

            point = new Point2D.Double(skypix[0], skypix[1]);
            polygon.addElement((Object)point);

            lon_prev = skypix[0];


        }

        // The step seldom lands on the last column, so the edge end at endPoint-0.5 is added
        // explicitly. Example: sz[0]=100 with dpix=3 samples up to 98.5, and this adds 99.5. The
        // end is tried only when at least one loop sample succeeded, and it does not update
        // lon_prev.
        if (polygon.size() > 0) {

            // Make sure the end of the data is included  

            pixdata[0] = endPoint - 0.5;
            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix != null) {
                if (debug_compute)
                    System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

                if (ipole == 0) {
                    if (skypix[0] > 360)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < 0)
                        skypix[0] = skypix[0] + 360.;
                }
                else if (ipole == 3 || ipole == 4 ) {
                    if (Math.abs(skypix[0]) > lonRange*1.5) {
                        if (skypix[0] > 180)
                            skypix[0] = skypix[0] - 360.;
                        else if (skypix[0] < -180)
                            skypix[0] = skypix[0] + 360.;
                    }
                }

                if (debug_compute)
                    System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1]);

                if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                    big_jump = true;

                // transfer into Point

                point = new Point2D.Double(skypix[0], skypix[1]);
                polygon.addElement((Object)point);


            }

            //find min,max range

            findLatLonRange(polygon, big_jump);


            if (debug_compute) {
                System.out.println("\n\nLLRange: lon= "+lon_max+" "+lon_min);
                System.out.println("lat= "+lat_max+" "+lat_min);
                System.out.println("top: big_jump= "+big_jump+"\n\n");
            }

        }

        //check bottom data
        // pixel is in image pixel coordinate.


        pixdata[1] = ul[1] + sz[1] - 0.5;
        // The bottom edge uses row ul[1]+sz[1]-0.5, set above, with the same column sampling and
        // seam test as the top edge.
        startPoint = ul[0];

        endPoint = ul[0] + sz[0];
        lon_prev = 0;

        //check if there is any big jump between data points
        big_jump = false;
        // The polygon holds one edge at a time, but lat_min..lon_max are not reset, so the ranges
        // accumulate over all four edges.
        polygon.removeAllElements();

        if (debug_compute) System.out.println("bottom");

        for (i=startPoint; i < endPoint; i+=dpix) {

            pixdata[0] = i - 0.5;

            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix == null) continue;

            if (debug_compute)
                System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            if (ipole == 0) {
                if (skypix[0] > 360)
                    skypix[0] = skypix[0] - 360.;
                else if (skypix[0] < 0)
                    skypix[0] = skypix[0] + 360.;
            }
            else if (ipole == 3 || ipole == 4) {
                if (Math.abs(skypix[0]) > lonRange*1.5) {
                    if (skypix[0] > 180)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < -180)
                        skypix[0] = skypix[0] + 360.;
                }
            }

            //set up lon_prev

            if (polygon.size()==0)
                lon_prev = skypix[0];

            if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                big_jump = true;

            // transfer into Point2D.Double
            point = new Point2D.Double(skypix[0], skypix[1]);
            polygon.addElement((Object)point);

            lon_prev = skypix[0];

        }

        if (polygon.size() > 0) {

            // Make sure the end of the data is included  

            pixdata[0] = endPoint - 0.5;
            skypix=reverse_projection(pixdata, csys, epoch);
            if (skypix != null) {
                if (debug_compute)
                    System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

                if (ipole == 0) {
                    if (skypix[0] > 360)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < 0)
                        skypix[0] = skypix[0] + 360.;
                }
                else if (ipole == 3 || ipole == 4 ) {
                    if (Math.abs(skypix[0]) > lonRange*1.5) {
                        if (skypix[0] > 180)
                            skypix[0] = skypix[0] - 360.;
                        else if (skypix[0] < -180)
                            skypix[0] = skypix[0] + 360.;
                    }
                }


                if (debug_compute)
                    System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1]);

                if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                    big_jump = true;

                point = new Point2D.Double(skypix[0], skypix[1]);
                polygon.addElement((Object)point);


            }

            //find min,max range

            findLatLonRange(polygon, big_jump);

            if (debug_compute) {
                System.out.println("\n\nLLRange: lon= "+lon_max+" "+lon_min);
                System.out.println("lat= "+lat_max+" "+lat_min);
                System.out.println("bottom: big_jump= "+big_jump+"\n\n");
            }

        }


        //check left data
        // pixel is in image pixel coordinate


        pixdata[0] = ul[0] - 0.5;
        // The left edge fixes x at ul[0]-0.5 and steps y over the rows with the same wrapping and
        // seam rules.
        startPoint = ul[1];
        endPoint = ul[1] + sz[1];
        lon_prev = 0;

        //check if there is any big jump between data points
        big_jump = false;
        polygon.removeAllElements();

        if (debug_compute) System.out.println("left");

        for (i=startPoint; i < endPoint; i+=dpix) {

            pixdata[1] = i - 0.5;

            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix == null) continue;

            if (debug_compute)
                System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            if (ipole == 0) {
                if (skypix[0] > 360)
                    skypix[0] = skypix[0] - 360.;
                else if (skypix[0] < 0)
                    skypix[0] = skypix[0] + 360.;
            }
            else if (ipole == 3 || ipole == 4) {
                if (Math.abs(skypix[0]) > lonRange*1.5) {
                    if (skypix[0] > 180)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < -180)
                        skypix[0] = skypix[0] + 360.;
                }
            }

            //set up lon_prev

            if (polygon.size()==0)
                lon_prev = skypix[0];

            if (debug_compute)
                System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                big_jump = true;

            point = new Point2D.Double(skypix[0], skypix[1]);
            polygon.addElement((Object)point);

            lon_prev = skypix[0];

        }

        if (polygon.size() > 0) {

            // Make sure the end of the data is included  

            pixdata[1] = endPoint - 0.5;
            skypix=reverse_projection(pixdata, csys, epoch);
            if (skypix != null) {
                if (debug_compute)
                    System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

                if (ipole == 0) {
                    if (skypix[0] > 360)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < 0)
                        skypix[0] = skypix[0] + 360.;
                }
                else if (ipole == 3 || ipole == 4 ) {
                    if (Math.abs(skypix[0]) > lonRange*1.5) {
                        if (skypix[0] > 180)
                            skypix[0] = skypix[0] - 360.;
                        else if (skypix[0] < -180)
                            skypix[0] = skypix[0] + 360.;
                    }
                }

                if (debug_compute)
                    System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1]);

                if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                    big_jump = true;

                point = new Point2D.Double(skypix[0], skypix[1]);
                polygon.addElement((Object)point);


            }
            findLatLonRange(polygon, big_jump);

            if (debug_compute) {
                System.out.println("\n\nLLRange: lon= "+lon_max+" "+lon_min);
                System.out.println("lat= "+lat_max+" "+lat_min);
                System.out.println("left: big_jump= "+big_jump+"\n\n");
            }

        }

        //check right data

        pixdata[0] = ul[0] + sz[0] - 0.5;

        // The right edge fixes x at ul[0]+sz[0]-0.5 and steps y over the rows.
        startPoint = ul[1];
        endPoint = ul[1] + sz[1];
        lon_prev = 0;

        //check if there is any big jump between data points
        big_jump = false;
        polygon.removeAllElements();

        if (debug_compute) System.out.println("right");

        for (i=startPoint; i < endPoint; i+=dpix) {

            pixdata[1] = i - 0.5;
            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix == null) continue;

            if (debug_compute)
                System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            if (ipole == 0) {
                if (skypix[0] > 360)
                    skypix[0] = skypix[0] - 360.;
                else if (skypix[0] < 0)
                    skypix[0] = skypix[0] + 360.;
            }
            else if (ipole == 3 || ipole == 4) {
                if (Math.abs(skypix[0]) > lonRange*1.5) {
                    if (skypix[0] > 180)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < -180)
                        skypix[0] = skypix[0] + 360.;
                }
            }

            //set up lon_prev 

            if (polygon.size()==0)
                lon_prev=skypix[0];

            if (debug_compute)
                System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

            if (skypix != null) {

                if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                    big_jump = true;

                point = new Point2D.Double(skypix[0], skypix[1]);
                polygon.addElement((Object)point);

                lon_prev = skypix[0];
            }

        }

        if (polygon.size() > 0) {

            // Make sure the end of the data is included  

            pixdata[1] = endPoint - 0.5;
            skypix=reverse_projection(pixdata, csys, epoch);

            if (skypix != null) {
                if (debug_compute)
                    System.out.println("i= "+i+" skypix= "+skypix[0] +" "+skypix[1] + " lon_prev= "+lon_prev);

                if (ipole == 0) {
                    if (skypix[0] > 360)
                        skypix[0] = skypix[0] - 360.;
                    else if (skypix[0] < 0)
                        skypix[0] = skypix[0] + 360.;
                }
                else if (ipole == 3 || ipole == 4 ) {
                    if (Math.abs(skypix[0]) > lonRange*1.5) {
                        if (skypix[0] > 180)
                            skypix[0] = skypix[0] - 360.;
                        else if (skypix[0] < -180)
                            skypix[0] = skypix[0] + 360.;
                    }
                }

                if (debug_compute)
                    System.out.println("adjusted skypix= "+skypix[0] +" "+skypix[1]);

                if (Math.abs(skypix[0]-lon_prev) > lonRange*1.5)
                    big_jump = true;

                point = new Point2D.Double(skypix[0], skypix[1]);
                polygon.addElement((Object)point);


            }

            findLatLonRange(polygon, big_jump);

            if (debug_compute) {
                System.out.println("\n\nLLRange: lon= "+lon_max+" "+lon_min);
                System.out.println("lat= "+lat_max+" "+lat_min);
                System.out.println("right: big_jump= "+big_jump+"\n\n");
            }

        }


        if (debug_compute) {
            System.out.println("lat_mm= "+lat_min+" "+lat_max);
            System.out.println("lon_mm= "+lon_min+" "+lon_max);

        }

        // ajust bounding latitude and longitude range to the full range
        // if one of the poles is in image

        if (ok) {

            // With all corners resolved, an enclosed pole extends the latitude to that pole and
            // opens the longitude to the full 0..360 circle.
            if (ipole == 1) {
                lat_max = 90;
                lon_min = 0;
                lon_max = 360;
            }
            else if (ipole == 2) {
                lat_min = -90;
                lon_min = 0;
                lon_max = 360;
            }
        }
        else {
            //To check if any pole of image and set latitude
            // and longitude range


            if (skypix == null) {
                // skypix still holds the last edge sample, or null when that sample failed; here
                // it only serves as scratch for the pole positions.
                skypix = new double[2];
            }
            // When a corner failed, each pole is projected to pixels with sky2pix and counts as
            // enclosed if it falls inside 0..ns by 0..nl. The whole image is tested regardless of
            // ul and sz, and the pole is given in the projection's own system, not in csys. If
            // both poles fall inside, ipole ends as 2 but both latitude limits are opened.
            skypix[0] = 0.;
            skypix[1] = 90;
            double[] tmp = proj.sky2pix(skypix);

            if (tmp[0] >= 0 && tmp[0] < ns && tmp[1] >= 0 && tmp[1] < nl) {
                ipole =  1;
                lat_max = 90; lon_min = 0; lon_max = 360;
            }

            skypix[0] = 0.;
            skypix[1] = -90;

            tmp = proj.sky2pix(skypix);

            if (tmp[0] >= 0 && tmp[0] < ns && tmp[1] >= 0 && tmp[1] < nl) {
                ipole = 2;
                lat_min = -90; lon_min = 0; lon_max = 360;
            }

        }

        // Returns whether all four corners resolved; the ranges are filled either way.
        return ok;
    }

    /**
     * a method to get cornerDatas in image coordinate.
     * @return the corners data in image coordinate
     */
    public double[][] getImCorners() {

        // corners is null when the image-system corners were incomplete, so check imCornerComplete
        // first. A copy is returned, so callers cannot alter the stored values.
        double[][] tmpCoord = new double[4][2];

        for (int i=0; i<4; i++) {
            tmpCoord[i][0] = corners[i][0];
            tmpCoord[i][1] = corners[i][1];
        }

        return tmpCoord;
    }

    /**
     * a method to get cornerDatas in J2000 coordinate

     * @return the corners data in J2000 coordinate
     */
    public double[][] getImCorners_2000() {

        // corners_2000 is null when the J2000 corners were incomplete or the projection status was
        // non-zero.
        double[][] tmpCoord = new double[4][2];

        for (int i=0; i<4; i++) {
            tmpCoord[i][0] = corners_2000[i][0];
            tmpCoord[i][1] = corners_2000[i][1];
        }

        return tmpCoord;
    }

    /**
     * A method to get cornerDatas in given coordinate system.
     * @return the corners data 
     */
    public double[][] getCorners() {

        //don't return the reference 

        double[][] tmpCoord = new double[4][2];

        // Reflects the most recent computeBound; after a failed corner, some rows may be null.
        for (int i=0; i<4; i++) {
            tmpCoord[i][0] = cornerData[i][0];
            tmpCoord[i][1] = cornerData[i][1];
        }

        return tmpCoord;
    }

    /**
     * a method to indicate if the corner is complete in image coordinates
     * @return the boolean value to indicate if the corner is complete in image coordinates
     */
    public boolean imCornerComplete() {return cornerComplete;}

    /**
     * a method to indicate if the corner is complete in J2000 coordinates
     * @return the boolean value to indicate if the corner is complete in J2000 coordinates
     */
    public boolean imCornerComplete_2000() {return cornerComplete_2000;}

    /**
     * a method to indicate if the corner is complete in given coordinates
     * @return the boolean value to indicate if the corner is complete in given coordinates
     */
    public boolean cornerComplete() {return cornerStatus;}

    /**
     * a method to get lat_mm in original image coordinate
     * @return the latitude range in original image coordinate
     */
    public double[] getImLatRange() {

        double[] tmpLatRange = new double[2];

        tmpLatRange[0] = lat_mm[0];
        tmpLatRange[1] = lat_mm[1];

        return tmpLatRange;

    }

    /**
     * a method  to get lat_mm in J2000 coordinate
     * @return the latitude range in J2000 coordinate
     */
    public double[] getImLatRange_2000() {

        double[] tmpLatRange = new double[2];

        // lat_mm_2000 is null when the projection status was non-zero.
        tmpLatRange[0] = lat_mm_2000[0];
        tmpLatRange[1] = lat_mm_2000[1];

        return tmpLatRange;

    }

    /**
     * a method to get lat_mm in given coordinate
     * @return the latitude range in given coordinate
     */
    public double[] getLatRange() {

        double[] tmpLatRange = new double[2];

        // These change with every computeBound call, unlike the getImLatRange values fixed at
        // construction.
        tmpLatRange[0] = lat_min;
        tmpLatRange[1] = lat_max;

        return tmpLatRange;

    }

    /** 
     * a method to get the image projection.
     *@return the input irsa.fits.ImageProjection class objec
     */
    public ImageProjection getImageProjection() {

        return proj;

    }

    /** 
     * a method to get projection status.
     *@return the ImageProjection status 
     */
    public int getProjectionStatus() {

        // Read from the projection on each call, not cached.
        return proj.getProjectionStatus();

    }

    /**
     * a method to get lon_mm in original image coordinate.

     * @return the longitude range 
     */
    public double[] getImLonRange() {

        double[] tmpLonRange = new double[2];

        tmpLonRange[0] = lon_mm[0];
        tmpLonRange[1] = lon_mm[1];

        return tmpLonRange;

    }

    /**
     * a method to get lon_mm in J2000 coordinate.

     * @return the J2000 longitude range 
     */
    public double[] getImLonRange_2000() {

        double[] tmpLonRange = new double[2];

        tmpLonRange[0] = lon_mm_2000[0];
        tmpLonRange[1] = lon_mm_2000[1];

        return tmpLonRange;

    }

    /**
     * a method to get lon_mm in given coordinate.

     * @return the given longitude range 
     */
    public double[] getLonRange() {

        double[] tmpLonRange = new double[2];

        // These change with every computeBound call, unlike the getImLonRange values fixed at
        // construction.
        tmpLonRange[0] = lon_min;
        tmpLonRange[1] = lon_max;

        return tmpLonRange;

    }

    /**
     * a method to check the poles status of image in given coordinate.
     * @return the poles status of image 
     */
    public  int getPoleStatus() {return ipole;}

    /**
     * a method to check the poles status of image in original image coordinate

     * @return the poles status of image in original image coordinate
     */
    public  int getPoleStatusImage() {return ipole_img;}

    /**
     * a method to check the poles status of image in J2000 coordinate.
     * @return the poles status of image in J2000 coordinate
     */
    public  int getPoleStatus2000() {return ipole_2000;}


    /**
     * this is an internal test method
     */

    public static void main(String[] args) {


        FitsHdr hdr = new FitsHdr(args[0]);

        int read_status = hdr.getReadStatus();
        boolean warning_status = hdr.getWarningStatus();

        System.out.println("read_status= "+read_status+" warning_status= "+warning_status);
        if (read_status != 0) System.out.println("errMsg= "+hdr.getErrMsg());
        if (warning_status) System.out.println("warningMsg= "+hdr.getWarningMsg());

        Vector vec = hdr.getHeaderVec();
        System.out.println("hdrVec.size= "+vec.size());

        FITSHeaderData fhdr = hdr.getHeaderData(0);
        ImFitsHdr imhdr = new ImFitsHdr(fhdr);

        ImageProjection proj = new ImageProjection(imhdr);

        int proj_status = proj.getProjectionStatus();

        int ns = imhdr.getNcols();
        int nl = imhdr.getNrows();

        System.out.println("ImageBound.main: ns= "+ns+" nl= "+nl);

        System.out.println("proj_ststus= "+proj_status);

        double[] crpix = imhdr.getCrpix();
        double[] cdelt = imhdr.getCdelt();

        System.out.println("crpix= "+crpix[0] +" " +crpix[1]);
        System.out.println("cdelt= "+cdelt[0] +" " +cdelt[1]);

        // ImageBound needs a valid projection, so the test stops here otherwise.
        if (proj_status != 0 ) System.exit(0);


        //project information in its original coordinate

        int csys = proj.getCsys();
        double epoch = proj.getEpoch();
        int csys_img = csys;
        double epoch_img = epoch;
        double[] skypix=null;

        //compose an ImageBound class object

        ImageBound imageBound = new ImageBound(proj);

        System.out.println("imageBound initialized");
        System.out.println("csys_img= "+csys+" epoch_img= "+epoch);

        boolean cornerComplete = imageBound.imCornerComplete();
        System.out.println("cornerComplete= "+cornerComplete);

        if (cornerComplete) {

            System.out.println("\nimage corners");
            double[][] corners = imageBound.getImCorners();
            for (int i = 0; i < 4; i++) {
                System.out.println("corners["+i+"]= "+corners[i][0]+" " +corners[i][1]);
            }

            for (int i = 0; i < 4; i++) {
                skypix = proj.sky2pix(corners[i]);
                System.out.println("pix["+i+"]= "+skypix[0]+" " +skypix[1]);
            }

        }

        double[] latRange = imageBound.getImLatRange();
        double[] lonRange = imageBound.getImLonRange();

        System.out.println("lat_mm= "+latRange[0]+" "+latRange[1]);
        System.out.println("lon_mm= "+lonRange[0]+" "+lonRange[1]);


        // J2000 coordinate
        csys = 0;
        epoch = 2000.;
        System.out.println("\ncsys= "+csys+" epoch= "+epoch);

        if (imageBound.imCornerComplete_2000()) {

            System.out.println("\ncompute Corners2000 in image coordinate");
            double[][] corners2000 = imageBound.getImCorners_2000();
            for (int i = 0; i < 4; i++) {
                System.out.println("corners2000["+i+"]= "+corners2000[i][0]+" " +corners2000[i][1]);
            }

            //to skypix in csys_img and epoch_img

            System.out.println("\ntrans sky to pix");

            for (int i = 0; i < 4; i++) {

                if (csys == csys_img && epoch == epoch_img) {
                    skypix[0] = corners2000[i][0];
                    skypix[1] = corners2000[i][1];
                }
                else {
                    try {
                        SkyCoord coord = new SkyCoord(corners2000[i][0], corners2000[i][1],
                                                      csys, epoch);

                        skypix[0] = coord.lon(csys_img, epoch_img);
                        skypix[1] = coord.lat(csys_img, epoch_img);
                    }

                    catch (SkyCoordException e) {}

                }

                System.out.println("corner: ["+i+"]= "+skypix[0]  + " " +skypix[1]);

                //correction if out of the range

                double lon_range2 = lonRange[1] - lonRange[0];

                // This applies the same ±180 shift as computeBound, with the threshold taken from
                // the image longitude span in place of lonRange.
                if (imageBound.getPoleStatusImage() == 3) {
                    if (Math.abs(skypix[0]) > lon_range2*1.5) {
                        if (skypix[0] > 180)
                            skypix[0] = skypix[0] - 360.;
                        if (skypix[0] < -180)
                            skypix[0] = skypix[0] + 360.;
                    }

                }

                skypix = proj.sky2pix(skypix);
                System.out.println("pix: ["+i+"]= "+skypix[0] +" " +skypix[1]);

            }

        }

        double[] latRange_2000 = imageBound.getImLatRange_2000();
        double[] lonRange_2000 = imageBound.getImLonRange_2000();

        System.out.println("\nlat_mm2000= "+latRange_2000[0]+" "+latRange_2000[1]);
        System.out.println("lon_mm2000= "+lonRange_2000[0]+" "+lonRange_2000[1]);


        int[] ul = new int[2];
        int[] sz = new int[2];

        ul[0]=0;
        ul[1]=0;
        sz[0]=ns;
        sz[1]=nl;

        csys = csys_img;
        epoch = epoch_img;

        System.out.println("\ncsys= "+csys+" epoch= "+epoch);

        cornerComplete = imageBound.computeBound(ul, sz, csys, epoch);

        System.out.println("\ncornerComplete= "+cornerComplete);

        if (cornerComplete) {
            System.out.println("\ncompute Corners in image coordinate");
            double[][] corners = imageBound.getCorners();
            for (int i = 0; i < 4; i++) {
                System.out.println("corners["+i+"]= "+corners[i][0]+" " +corners[i][1]);
            }

            for (int i = 0; i < 4; i++) {
                skypix = proj.sky2pix(corners[i]);
                System.out.println("pix["+i+"]= "+skypix[0]+" " +skypix[1]);
            }

        }

        latRange = imageBound.getLatRange();
        lonRange = imageBound.getLonRange();

        System.out.println("\nlat_mm= "+latRange[0]+" "+latRange[1]);
        System.out.println("lon_mm= "+lonRange[0]+" "+lonRange[1]);

        int ipole = imageBound.getPoleStatus();
        System.out.println("\nmain: ipole= "+ipole);

        int ipole_img = imageBound.getPoleStatusImage();
        System.out.println("main: ipole_img= "+ipole_img);

        int ipole_2000 = imageBound.getPoleStatus2000();
        System.out.println("main: ipole_2000= "+ipole_2000);

        System.exit(0);

        //Test other methods

        //test galactic data
        csys = 4; epoch = 2000.;
        System.out.println("\ncsys= "+csys+" epoch= "+epoch);

        cornerComplete = imageBound.computeBound(ul, sz, csys, epoch);

        latRange = imageBound.getLatRange();
        lonRange = imageBound.getLonRange();

        System.out.println("GAL2000: lat_mm= "+latRange[0]+" "+latRange[1]);
        System.out.println("lon_mm= "+lonRange[0]+" "+lonRange[1]);

        if (cornerComplete) {
            System.out.println("\ncompute Corners in Gal coordinate");
            double[][] corners = imageBound.getCorners();
            for (int i = 0; i < 4; i++) {
                System.out.println("corners["+i+"]= "+corners[i][0]+" " +corners[i][1]);
            }

            //skypix is in csys_img and epoch_img

            for (int i = 0; i < 4; i++) {

                if (csys == csys_img && epoch == epoch_img) {
                    skypix[0] = corners[i][0];
                    skypix[1] = corners[i][1];
                }
                else {
                    try {
                        SkyCoord coord = new SkyCoord(corners[i][0], corners[i][1],
                                                      csys, epoch);

                        skypix[0] = coord.lon(csys_img, epoch_img);
                        skypix[1] = coord.lat(csys_img, epoch_img);
                    }

                    catch (SkyCoordException e) {}

                }

                System.out.println("trans corners["+i+"]= "+skypix[0]  + " " +skypix[1]);
                skypix = proj.sky2pix(skypix);
                System.out.println("pix["+i+"]= "+skypix[0]+" " +skypix[1]);

            }

        }



    }

}
