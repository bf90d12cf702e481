/*
 * Builds a latitude and longitude grid overlay for an image in a chosen sky coordinate system and
 * paints it. After a projection is supplied (the constructor taking a bound, setGridProjection or
 * setBKimageBound), computeGrid works out the view's sky range, picks a line spacing, lays out
 * meridians and parallels, and samples each line in sky coordinates. Each sample goes to image
 * pixels through an optional SkyCoord transform and then the ImageProjection. Lines are cut into
 * GridCurve pieces wherever they leave the image or jump too far between samples, labels are
 * attached to chosen lines, and every piece is kept in gridcurve. draw then scales those pixels by
 * zoom and offset into a cached LabeledCurves overlay, rebuilding it only when the view changes or
 * computeGrid has set recompute.
 */
package irsa.oasis.core;

import irsa.coord.CoordFmt;
import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.util.DblFmt;
import irsa.util.SkyUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;

/*
 * Grid overlay class. It searches for all the latitude and longitude
 * grid segments and store them in a Vector. The draw method
 * draws all the grid segments and their labels on a Graphics2D.
 */

public class Grid extends SkyCurve {

    private ImageBound imBound = null;  // ImageBound for this grid
    private ImageProjection proj = null;  // ImageProjection for grid
    private String imageType = "normal";  // normal or dss image
    private int nl = 0;    // number of rows of the image
    private int ns = 0;    // number of columns of the image
    /**
     * Absolute axis-1 pixel increment of the image. It sets the sampling step along grid lines
     * (res * 5 / scale) and is passed to pixDist.
     */
    private double res = 0.5;  // image pixel resolution in deg
    /**
     * ul_corner and canvas_sz hold the viewed region in image pixels as {x, y} and {width,
     * height}. Setting a projection resets them to the whole image, {0, 0} and {ns, nl}, and
     * computeGrid compares new view values against them to decide whether to rebuild.
     */
    private int[] ul_corner = new int[2];  // ul corner of image
    private int[] canvas_sz = new int[2];  // canvas size
    private double scale = 1.0;   // image zoom scale
    private String ptype_img = "TAN";    // image projection type
    private int csys_img = 0;      // coordinate system of image
    /**
     * Index into csys_values. It starts at -1, so setCsys or computeGrid must supply a value from
     * 0 to 5 before gridInit runs, because label formatting indexes csys_values with it.
     */
    private int csys = -1;      // background image coordinate
    /**
     * csys_old and epoch_old record the system of the last grid computeGrid built. setCsys and
     * setEpoch move the current value here before replacing it.
     */
    private int csys_old = -1;      // old coordinate system
    private double epoch_img = 2000.;   // original image epoch
    private double epoch = 2000.0;   // new background epoch
    private double epoch_old = 2000.0;  // old epoch
    private String color = "white";  // grid line color
    private int nlon = 0;    // number of longitude segments
    private int nlat = 0;    // number of latitude segments
    private double[] lon_grid = null;  // grid node longitude
    private double[] lat_grid = null;  // grid node latitude
    private int nlab_lon = 0;  // number of visable longitude labels
    private int nlab_lat = 0;  // number of visable latitude labels
    /**
     * One entry per longitude grid line: the line's position in lon_lab, or -1 when that meridian
     * carries no label.
     */
    private int[] lonlab_index = null;
    /**
     * One entry per latitude grid line: the line's position in lat_lab, or -1 when that parallel
     * carries no label.
     */
    private int[] latlab_index = null;
    /**
     * Index into lat_grid of the single parallel that carries all of the longitude labels.
     */
    private int ilon_label;
    /**
     * Index into lon_grid; every latitude label is placed at this meridian's longitude.
     */
    private int ilat_label;
    /**
     * Pole status of the current view. gridInit may replace it with imBound.getPoleStatus() for a
     * sub-view or a different system. findIlatLabel places the pole at latitude +90 for state 1
     * and -90 for state 2, and draw picks the curve type from states 1 and 2.
     */
    private int ipole = 0;  // pole status of bk image
    private int ipole_img = 0;  // original pole status
    /**
     * Sky range of the current view in csys, filled by gridInit. For ZEA images it is widened to
     * all longitudes and one hemisphere.
     */
    private double lon_min, lon_max, lat_min, lat_max;
    private int ngrid = 0;     // number of latitude and longitude circles
    private String[] lon_lab = null;  // grid line longitude labels
    private String[] lat_lab = null;  // grid line latitude labels
    private double[] lonlab_grid = null;  // longitude label positions
    private double[] latlab_grid = null;  // latitude label positions
    /**
     * Every GridCurve produced by the last computeGrid. It is cleared at the start of each rebuild
     * and read by draw.
     */
    private Vector gridcurve = new Vector(200, 100);  // grid curve segments
    /* Distance ranges for longitude and latitude
       grid line spacing */
    private double[] grid_range = { 0.0001388888888888889, 0.0002777777777777778, 0.0005555555555555556,
           0.001388888888888889, 0.002777777777777778, 0.005555555555555556, 0.013888888888888888,
           0.03333333333333333, 0.08333333333333333, 0.16666666666666666, 0.3333333333333333,
           0.8333333333333334, 2.0, 5.0, 10.0, 20.0, 50.0, 90.0, 180.0, 360.0};
    /* Grid line spacing in degrees */
        private double[] grid_space = {2.777777777777778e-05, 5.555555555555556e-05, 0.0001388888888888889,
        0.0002777777777777778, 0.0005555555555555556, 0.001388888888888889, 0.002777777777777778,
        0.008333333333333333, 0.016666666666666666, 0.03333333333333333, 0.08333333333333333,
        0.16666666666666666, 0.5, 1.0, 2.0, 5.0, 10.0, 15.0, 45.0};
    /* Coordinate system names, indexed by csys */
   private String[] csys_values = {"EQUJ", "EQUB", "ECLJ", "ECLB", "GAL", "SGAL"};
    /**
     * draw gives labels defaultFont at zoom 1.0 or above and smallFont below 1.0.
     */
    private Font defaultFont = new Font("Dialog", Font.PLAIN, 16);
    private Font smallFont = new Font("Dialog", Font.PLAIN, 12);
    private FontMetrics fontMetrics = null;

    /**
     * Cached overlay built by draw. It is disposed and replaced whenever draw rebuilds it, and
     * reused unchanged otherwise.
     */
    private LabeledCurves gridOverlay = null;
    /**
     * Set by computeGrid after new segments are made, and cleared by draw once it has rebuilt the
     * overlay from them.
     */
    private boolean recompute = false;
    /**
     * Together with the unchanged-view test, this lets computeGrid return early;
     * setComputed(false) forces the next call to rebuild.
     */
    private boolean computed = false;
    /**
     * View size used for the last overlay build; draw compares new sizes against it.
     */
    private int width, height;
    /**
     * Image-pixel offsets used for the last overlay build; draw subtracts them from every point
     * before scaling.
     */
    private int sx, sy;

    private boolean debug = false;
    private boolean debug_init = false;
    private boolean debug_compute = false;
    private boolean debug_computeGrid = false;
    private boolean debug_computeLatSeg = false;

    public Grid() {
	width = 0;
	height = 0;
	sx = 0;
	sy = 0;
    }

    /**
     * Copies the projection parameters from the bound and sets the view to the whole image, but
     * computes no grid lines. csys stays at -1 until it is set.
     */
    public Grid(ImageBound bound) {
	width = 0;
	height = 0;
	sx = 0;
	sy = 0;

	ngrid = 0;

	// get the image projection 
	imBound = bound;
	ipole = imBound.getPoleStatusImage();
	ipole_img = ipole;

	proj = imBound.getImageProjection();
	// A null first CTYPE entry marks the image as type dss.
	if (proj.getCtype()[0] == null) {
	    imageType = "dss";
	}
	nl = proj.getNrows();
	ns = proj.getNcols();
	ul_corner[0] = 0;
	ul_corner[1] = 0;
	canvas_sz[0] = ns;
	canvas_sz[1] = nl;

	csys_img = proj.getCsys();
	epoch_img = proj.getEpoch();
	// Starting the old system and epoch at the image's own values means the first computeGrid
	// compares against the native system.
	csys_old = csys_img;
	epoch_old = epoch_img;

	// Only the first axis increment is used. Taking its absolute value gives a flipped axis the
	// same sampling step.
	res = Math.abs(proj.getCdelt()[0]);
	ptype_img = proj.getProjType();
    }

    /*
     * Compute the distance in degrees from position 1 to
     * position 2 using vector arithmatic.
     */

    private double computeDist(double pos1[], double pos2[]) {

	// Turns both positions into Cartesian vectors with SkyUtil.calXyz and takes their dot product.
	// acos gives the angle in radians, and SkyUtil.dpr scales it to the returned value. A dot
	// product that rounds to just above 1 makes Math.acos return NaN.
	double x1, y1, z1, x2, y2, z2;
	double dist, dist_deg;
	double vector1[], vector2[];

	vector1 = SkyUtil.calXyz(pos1);
	x1 = vector1[0];
	y1 = vector1[1];
	z1 = vector1[2];
	vector2 = SkyUtil.calXyz(pos2);
	x2 = vector2[0];
	y2 = vector2[1];
	z2 = vector2[2];
	dist = x1 * x2 + y1 * y2 + z1 * z2;

	dist_deg = SkyUtil.dpr * Math.acos(dist);

	return (dist_deg);
    }

   /*
    * Get the index of the target in a string array
    */

    private int getIndex(String target, String[] in) {
	// Linear scan that stops at the first equal entry, so with duplicates the earliest index is
	// returned, and -1 means no match. Each array entry must be non-null because equals is called
	// on it.
	int i, index, ifound;

	index = -1;

	ifound = 0;
	for (i = 0; i < in.length && ifound == 0; i++) {
	    if (in[i].equals(target)) {
		ifound = 1;
		index = i;
	    }
	}

	return (index);
    }

    /*
     * Forward projection from sky to pix, with a sky to sky
     * transform first if the coordinate system or epoch differ.
     */

    private double[] forward_projection(double skydata[], int csys_i, double epoch_i,
					int csys_o, double epoch_o, int ipole, double lon_range) {

	// Works on a fresh two-element array, so the wrap and the transform never change the caller's
	// skydata.
	double sky[] = new double[2];
	double pix[] = null;

	if (debug) {
	    System.out.println("\nforward: skypix= " + skydata[0] + " " + skydata[1]);
	    System.out.println("csys_from= " + csys_i + " epoch_from= " + epoch_i);
	    System.out.println("csys_to= " + csys_o + " epoch_to= " + epoch_o);
	    System.out.println("ipole= " + ipole + " lonRange= " + lon_range);
	}

	// sky to sky transform if needed
	sky[0] = skydata[0];
	sky[1] = skydata[1];
	// Epochs are compared exactly as doubles. If SkyCoord rejects the conversion, null is returned
	// instead of a pixel position.
	if (csys_i != csys_o || epoch_i != epoch_o) {
	    try {
		SkyCoord in = new SkyCoord(sky[0], sky[1], csys_i, epoch_i);
		sky[0] = in.lon(csys_o, epoch_o);
		sky[1] = in.lat(csys_o, epoch_o);
	    } catch (SkyCoordException e) {
		if (debug) {
		    System.out.println(e.getMessage());
		}
		return (null);
	    }
	}

	// handle special cases near 0/360 (longitude wrap pole states)
	if ((ipole == 3 || ipole == 4) 
	    && (Math.abs(sky[0]) > lon_range)) {
	    // For pole states 3 and 4, a longitude farther than lon_range from 0 is moved into
	    // -180..180. With lon_range 30, 350 becomes -10 and -200 becomes 160, while 25 is kept as
	    // it is.
	    if (sky[0] > 180.0)
		sky[0] = sky[0] - 360.0;
	    if (sky[0] < -180.0)
		sky[0] = sky[0] + 360.0;
	}
	if (debug) {
	    System.out.println("\nforward: pix= " + sky[0] + " " + sky[1]);
	    System.out.println("ipole= " + ipole + " lonRange= " + lon_range);
	}

	// sky2pix transform
	pix = proj.sky2pix(sky);
	if (debug) {
	    System.out.println("before return: pix= " + pix[0] + " " + pix[1]);
	}
	return (pix);
    }

    /*
     * Reverse projection from pix to sky, followed by a sky to sky
     * transform if the coordinate system or epoch differ.
     */

    private double[] reverse_projection(double pixdata[], int csys_i, double epoch_i,
					int csys_o, double epoch_o) {
	// Runs pix2sky first and returns null if it gives nothing. When the systems differ, the
	// converted values are written back into the array returned by pix2sky, and any
	// SkyCoordException yields null.
	double skydata[];

	// pix2sky transform

	skydata = proj.pix2sky(pixdata);
	if (skydata == null)
	    return (null);

	// sky to sky transform if needed
	if (csys_i != csys_o || epoch_i != epoch_o) {
	    try {
		SkyCoord in = new SkyCoord(skydata[0], skydata[1], csys_i, epoch_i);
		skydata[0] = in.lon(csys_o, epoch_o);
		skydata[1] = in.lat(csys_o, epoch_o);
	    } catch (SkyCoordException e) {
		if (debug) {
		    System.out.println(e.getMessage());
		}
		return (null);
	    }
	}
	return (skydata);
    }

    /*
     * Determine the longitude and latitude spacing based
     * on the longitude and latitude range
     */

    private double[] getGridSpacing() {

	// For each axis, scans grid_range from index 1 up to index 18 for the first bound that is at
	// least the range, then takes grid_space at the previous index. For a 3-degree range the first
	// match is 5.0 at index 13, which gives grid_space[12] = 0.5, so about six lines. A range
	// above 180 matches nothing and falls back to the largest spacing, 45.
	int i, ifound;
	double lon_range, lat_range;
	double lon_space, lat_space;
	double[] space;

	space = new double[2];

	// grid line spacing for longitude
	lon_range = lon_max - lon_min;
	if (debug_init)
	    System.out.println("getGridSpacing: lon_range= " + lon_range);

	// Any range not above grid_range[1], including zero or a negative difference, ends at the
	// smallest spacing, grid_space[0]. The range is a plain max minus min, so the bounds must
	// already be ordered.
	lon_space = grid_space[0];
	ifound = 0;
	for (i = 1; i < grid_range.length - 1 && ifound == 0; i++) {
	    if (lon_range <= grid_range[i]) {
		lon_space = grid_space[i - 1];
		ifound = i;
	    }
	}
	if (debug_init)
	    System.out.println("ifound= " + ifound);
	if (ifound == 0)
	    lon_space = grid_space[grid_space.length - 1];
	space[0] = lon_space;
	if (debug_init)
	    System.out.println("lon_space= " + lon_space);

	/* grid line spacing for latitude */

	lat_range = lat_max - lat_min;
	if (debug_init)
	    System.out.println("lat_range= " + lat_range);

	// Latitude spacing uses the same table walk and the same fallbacks as longitude.
	lat_space = grid_space[0];
	ifound = 0;
	for (i = 1; i < grid_range.length - 1 && ifound == 0; i++) {
	    if (lat_range <= grid_range[i]) {
		lat_space = grid_space[i - 1];
		ifound = i;
	    }
	}
	if (debug_init)
	    System.out.println("ifound= " + ifound);
	if (ifound == 0)
	    lat_space = grid_space[grid_space.length - 1];
	space[1] = lat_space;
	if (debug_init)
	    System.out.println("lat_space= " + lat_space);

	return (space);
    }

    /*
     * Find the longitude grid index where the latitude labels
     * are placed. With a pole in the image the labels go near
     * the image edge, otherwise near the center.
     */

    private int findIlatLabel() {

	// Chooses the meridian whose longitude will hold the latitude labels. It returns an even index
	// because longitude labels sit on odd indices whenever nlon is 5 or more, which keeps the two
	// label sets on different meridians.
	int l, l_near, ieven;
	double[] pos1, pos2, pos21;
	double dist, dist_min;
	int lon_ipole;
	double[] lonrange;
	double lon_range;

	if (ipole == 0 || ipole == 3 ||
	    ipole == 4 || ptype_img.equals("AIT")) {
	    // With no pole (states 0, 3 and 4) or for AIT, the middle meridian is taken and stepped
	    // back one if its index is odd. nlon = 8 gives 3, which becomes 2; nlon = 1 gives 0. The
	    // clamps keep the result within lon_grid.
	    l = (nlon - 1) / 2;
	    ieven = l % 2;
	    if (ieven == 1 && l > 1) {
		l--;
	    }
	    if (l < 0)
		l = 0;
	    if (l > nlon - 1)
		l = nlon - 1;
	    return (l);
	}

	// pole position of background image
	pos1 = new double[2];
	// The pole is placed in the background system at latitude +90 for state 1 and -90 for state 2.
	// Any longitude names the same point there, so 0 is used.
	pos1[0] = 0.0;
	if (ipole == 1)
	    pos1[1] = 90.0;
	else if (ipole == 2)
	    pos1[1] = -90.0;

	// get the longitude range of the image
	lon_ipole = imBound.getPoleStatusImage();
	lonrange = imBound.getImLonRange();
	lon_range = Math.abs(lonrange[1] - lonrange[0]);
	if (debug)
	    System.out.println("\nXXX findIlatLabel: ipole_img= " + lon_ipole);

	// Projects the pole into image pixels using the image's own pole status and the full image
	// longitude span as the wrap limit.
	pos2 = forward_projection(pos1, csys, epoch, csys_img, epoch_img,
			  lon_ipole, lon_range);
	pos21 = new double[2];
	pos21[0] = pos2[0];
	// Picks the image's top or bottom edge row, whichever is farther from the pole's pixel row.
	// For a pole at y = 700 in a 1000-row image, 700 > 300, so row 0 is chosen. That edge point,
	// in the pole's column, is projected back to sky in csys, and its longitude selects the
	// meridian.
	if (pos2[1] > nl - pos2[1]) {
	    pos21[1] = 0;
	} else {
	    pos21[1] = nl;
	}
	pos1 = reverse_projection(pos21, csys_img, epoch_img, csys, epoch);

	// Takes the nearest lon_grid entry by absolute longitude difference, keeping the first on
	// ties, then forces it even and clamps it like the no-pole case.
	l_near = 0;
	dist_min = Math.abs(lon_grid[0] - pos1[0]);
	for (l = 1; l < nlon; l++) {
	    dist = Math.abs(lon_grid[l] - pos1[0]);
	    if (dist < dist_min) {
		dist_min = dist;
		l_near = l;
	    }
	}
	ieven = l_near % 2;
	if (ieven == 1)
	    l_near--;
	if (l_near < 0)
	    l_near = 0;
	if (l_near > nlon - 1)
	    l_near = nlon - 1;

	return (l_near);
    }

    /*
     * Compute the labels for longitude and latitude grid lines
     */

    private void computeLabel() {
	// Builds the label strings and index maps from lon_grid and lat_grid, so it must run after
	// gridInit has filled those arrays and nlon, nlat and csys are set.
	int debug_label = 0;
	int l, ii, jj;
	int incr_lon, ir_lon, ieven;
	int incr_lat, ir_lat;
	double lon, lat, arg_arcmin;
	double[] sky = new double[2];

	/* longitude labels: with 5 or more grid lines every
	   other line is labeled, at most 8 labels */

	incr_lon = 2;
	// With fewer than 5 lines every line is labeled (step 1, start 0). Otherwise the count is
	// halved until it is 8 or fewer, and the step doubles each time. nlon = 7 gives 3 labels at
	// indices 1, 3 and 5. nlon = 40 gives 20, then 10, then 5 labels with step 8, at indices 1, 9,
	// 17, 25 and 33.
	ir_lon = 1;
	if (nlon < 5) {
	    nlab_lon = nlon;
	    incr_lon = 1;
	    ir_lon = 0;
	} else {
	    nlab_lon = nlon / 2;
	    while (nlab_lon > 8) {
		nlab_lon = nlab_lon / 2;
		incr_lon = incr_lon * 2;
	    }
	}
	lon_lab = new String[nlab_lon];
	lonlab_grid = new double[nlab_lon];
	lonlab_index = new int[nlon];
	for (l = 0; l < nlon; l++)
	    lonlab_index[l] = -1;
	// Starts from the middle parallel and forces an even index: nlat = 5 gives 3, which becomes 4
	// when ipole is 1 and 2 otherwise. Latitude labels use odd indices once nlat is 5 or more, so
	// this parallel never also carries a latitude label.
	ilon_label = (nlat + 1) / 2;

	ieven = ilon_label % 2;
	if (ieven == 1 && ilon_label > 1) {
	    if (ipole == 1)
		ilon_label++;
	    else
		ilon_label--;
	}

	if (ilon_label < 0)
	    ilon_label = 0;
	if (ilon_label > nlat - 1)
	    ilon_label = nlat - 1;

	incr_lat = 2;
	ir_lat = 1;
	if (nlat < 5) {
	    nlab_lat = nlat;
	    incr_lat = 1;
	    ir_lat = 0;
	} else {
	    nlab_lat = nlat / 2;
	    while (nlab_lat > 8) {
		nlab_lat = nlab_lat / 2;
		incr_lat = incr_lat * 2;
	    }
	}

	// also find the longitude index for latitude
	// labels
	ilat_label = findIlatLabel();
	lat_lab = new String[nlab_lat];
	latlab_grid = new double[nlab_lat];
	latlab_index = new int[nlat];
	for (l = 0; l < nlat; l++)
	    latlab_index[l] = -1;

	sky[1] = lat_grid[ilon_label];
	if (debug_label != 0)
	    System.out.println("nlab_lon= " + nlab_lon);
	for (l = 0; l < nlab_lon; l++) {
	    ii = ir_lon + l * incr_lon;
	    lonlab_index[ii] = l;
	    if (debug_label != 0)
		System.out.println("l= " + l + " ii= " + ii);
	    sky[0] = lon_grid[ii];
	    lonlab_grid[l] = lon_grid[ii];
	    lon = sky[0];
	    // Negative grid longitudes are labeled in 0..360, so -10 is shown as 350.
	    if (lon < 0)
		lon = lon + 360.0;

	    // csys must be 0..5 here. Galactic, supergalactic and ecliptic systems are labeled in
	    // degrees: a whole value such as 12.0 becomes "12d", and a fractional one goes through
	    // DblFmt.simpleFmt with 2 and gets a "d" suffix. Other systems are labeled in hours
	    // through CoordFmt.dd2hms.
	    if (csys_values[csys].equals("GAL") || csys_values[csys].equals("SGAL") ||
		csys_values[csys].equals("ECLJ") || csys_values[csys].equals("ECLB")) {
		arg_arcmin = Math.floor(lon);
		if (lon - arg_arcmin > 0.0)
		    lon_lab[l] = DblFmt.simpleFmt(lon, 2) + "d";
		else
		    lon_lab[l] = (int) arg_arcmin + "d";
	    } else
		lon_lab[l] = CoordFmt.dd2hms(lon, 2);
	    // A longitude that formats as 24h is shown as 0h instead.
	    if (lon_lab[l].equals("24h"))
		lon_lab[l] = "0h";
	    if (debug_label != 0)
		System.out.println("lon_lab= " + lon_lab[l]);
	}

	/* latitude labels are placed along the longitude
	   grid line ilat_label */

	sky[0] = lon_grid[ilat_label];
	// Latitude labels use the same index pattern as longitude labels. No 0..360 shift is needed,
	// and non-degree systems go through CoordFmt.dd2dms.
	for (l = 0; l < nlab_lat; l++) {
	    ii = ir_lat + l * incr_lat;
	    latlab_index[ii] = l;
	    sky[1] = lat_grid[ii];
	    latlab_grid[l] = lat_grid[ii];
	    lat = sky[1];
	    if (csys_values[csys].equals("GAL") || csys_values[csys].equals("SGAL") ||
		csys_values[csys].equals("ECLJ") || csys_values[csys].equals("ECLB")) {
		arg_arcmin = Math.floor(lat);
		if (lat - arg_arcmin > 0.0)
		    lat_lab[l] = DblFmt.simpleFmt(lat, 2) + "d";
		else
		    lat_lab[l] = (int) arg_arcmin + "d";
	    } else
		lat_lab[l] = CoordFmt.dd2dms(sky[1], 2);
	}

	if (debug_label != 0) {
	    
        System.out.println("From computeLabel: nlon= " + nlon + " nlat= " + nlat);
	    System.out.println("nlab_lon= " + nlab_lon);
	    System.out.println("ilon_label= " + ilon_label);
	    for (jj = 0; jj < nlon; jj++) {
		System.out.println("jj= " + jj + " lonlab_index= " + lonlab_index[jj]);
	    }
	    for (jj = 0; jj < nlab_lon; jj++) {
		System.out.println("jj= " + jj + " lon_lab= " + lon_lab[jj]);
	    }
	}

	if (debug_label != 0) {
	    System.out.println("latitue labels nlat= " + nlat);
	    System.out.println("nlab_lat= " + nlab_lat);
	    System.out.println("ilat_label= " + ilat_label);
	    for (jj = 0; jj < nlat; jj++) {
		System.out.println("jj= " + jj + " latlab_index= " + latlab_index[jj]);
	    }
	    for (jj = 0; jj < nlab_lat; jj++) {
		System.out.println("jj= " + jj + " lat_lab= " + lat_lab[jj]);
	    }
	}
    }

    /*
     * Compute the segments of a latitude grid line, from lon_max
     * down to lon_min, attaching the labels that fall inside the image.
     */

    private void computeLatSeg(double lat, double lon_min, double lon_max, String labels[],
			       double label_pos[], int csys_from, double epoch_from,
                               int ipole, double lon_range) {

	// Walks one parallel from lon_max down to lon_min and appends each visible piece to gridcurve.
	// label_pos holds the label longitudes in ascending order, matching labels index for index.
	int nlabel = 0;
	int ilab = -1;
	int nseg, nmax, i, npts;
	Vector curseg = null;
	Vector labPos = null;
	Vector labLabel = null;
	double lon1, lon2, delt, dist, dist_max;
	double[] sky = {
	    0., 0.};
	double[] pix_data = null;
	double[] pix_data1 = null;
	int stop;

	/* step along the line, using between 40 and 200 points */

	delt = res * 5./scale;
	// The step is derived from res and scale, so scale must be nonzero. For example, with res
	// 0.001 and scale 1, delt is 0.005. A 2-degree span needs 401 samples, which is capped to 200
	// with delt 2/199. A 0.1-degree span needs 21, which is raised to 40 with delt 0.1/39.
	nmax = (int) ((lon_max - lon_min) / delt) + 1;
	if (nmax > 200) {
	    nmax = 200;
	    delt = (lon_max - lon_min) / (nmax - 1);  
	}
	if (nmax < 40) {
	    nmax = 40;
	    delt = (lon_max - lon_min) / (nmax - 1);
	}
	curseg = new Vector(nmax);

	// With null labels no label vectors are created, and each GridCurve receives nulls for labels
	// and positions.
	if (labels != null) {
	    nlabel = labels.length;
	    labPos = new Vector(nlabel);
	    labLabel = new Vector(nlabel);
	} else {
	    labPos = null;
	    labLabel = null;
	}

	if (debug_computeLatSeg) {
	    System.out.println("XXX computeLatSeg: nlab= " + nlabel);
	    for (i = 0; i < nlabel; i++) {
	      System.out.println("i= " + i + " labels= " + labels[i]);
	    }
	}

	i = 0;
	lon1 = lon_max;
	lon2 = lon_min;
	sky[1] = lat;
	pix_data = null;
	pix_data1 = null;
	dist = 0.0;

	nseg = 0;
	i = 0;
	// The walk descends in longitude while label_pos ascends, so labels are taken from the last
	// one downward. Each label attaches when the walk first reaches a longitude at or below its
	// own.
	ilab = nlabel - 1;
	npts = 0;
	// Each pass of the outer loop fills curseg until the line leaves the image, jumps too far, or
	// ends. i carries over between passes, so the next piece resumes right after the sample that
	// ended the previous one.
	while (i < nmax) {
	    if (debug_computeLatSeg)
		System.out.println("nseg= " + nseg);
	    /* new segment */
	    if (nseg > 0 && npts > 0) {
		if (debug_computeLatSeg) {
		    System.out.println("add to gridcurve:");
		    System.out.println("i= " + i + " nseg= " + nseg + "npts= " +
				       curseg.size());
		    if (labLabel != null) {
		       System.out.println(" nlab= " + labLabel.size());
		    }
		}
		// A single-point piece is discarded. The same curseg Vector, and its label vectors, are
		// cleared and reused for the next piece.
		if (curseg.size() > 1) {
		    GridCurve gc_seg = new GridCurve(curseg, labLabel, labPos);
		    gridcurve.add(gc_seg);
		}
		if (debug_computeLatSeg)
		    System.out.println("gridcurve.size= " + gridcurve.size());
		curseg.clear();
		if (labLabel != null) {
		    labLabel.clear();
		    labPos.clear();
		}
		pix_data1 = null;
		npts = 0;
	    }

	    dist = 0.0;
	    // A pixDist above 20 between consecutive samples ends the piece, so a line that jumps
	    // across the image is split rather than joined by a long stroke.
	    dist_max = 20.0;
	    stop = 0;

	    while (i < nmax && dist < dist_max && stop == 0) {
		// The last sample is forced to exactly lon_min, so floating-point rounding in i * delt
		// cannot leave the line short.
		sky[0] = lon1 - i * delt;
		if (i == nmax - 1)
		    sky[0] = lon2;
		if (sky[0] < lon2)
		    break;
		if (debug_computeLatSeg)
		    System.out.println("i= " + i + " lon= " + sky[0]);
		/* check whether to append label to this segment */
		if (ilab >= 0) {
		    if (debug_computeLatSeg) {
		      System.out.println("ilab= " + ilab + "labels= " + labels[ilab]
					 + " lon_pos= " + label_pos[ilab] + " ncnt= " +
					 npts);
		    }
		    // A label's position is npts, the index the next point of this piece will take. The
		    // label is projected on its own and kept only if it falls within [0, ns) by [0, nl).
		    // ilab is decremented either way, so a label outside the image is dropped rather than
		    // retried.
		    if (label_pos[ilab] >= sky[0]) {
			double[] lab_sky = new double[2];
			lab_sky[1] = sky[1];
			lab_sky[0] = label_pos[ilab];
			double[] lab_pix = forward_projection(lab_sky,
						 csys_from, epoch_from, 
                                                 csys_img, epoch_img, 
                                                 ipole, lon_range);

                        /* check whether the grid label is inside
                           the image. */
 
                        if (lab_pix[0] >= 0.0 && lab_pix[0] < ns &&
                            lab_pix[1] >= 0.0 && lab_pix[1] < nl) {
			    labPos.add(new Integer(npts));
			    labLabel.add(labels[ilab]);
                        }
                        else {
                            if (debug_computeLatSeg)
                                System.out.println(
                                    "\nXXX Label [" + labels[ilab] + "] out of bound");
                        }
			ilab--;
		    }
		}
		pix_data = forward_projection(sky, csys_from, epoch_from,
                                              csys_img, epoch_img,
                                              ipole, lon_range);
		// A sample outside 0..ns by 0..nl is not added and ends the pass, but i still advances.
		if (pix_data[0] < 0.0 || pix_data[0] > ns || pix_data[1] < 0.0 ||
		    pix_data[1] > nl) {
		    stop = 1;
		} else {
		    if (pix_data1 != null)
			dist = pixDist(pix_data, pix_data1, res);

		    // The previous pixel is updated even for a sample that is dropped for jumping too far.
		    pix_data1 = pix_data;
		    if (dist < dist_max) {
			curseg.add(new Point2D.Double(pix_data[0], pix_data[1]));
			npts++;
		    }
		}
		i++;
	    }

	    if (debug_computeLatSeg)
		System.out.println("out of inner while loop: curseg.size= " + curseg.size());

	    // nseg counts only pieces with at least two points. Once it is positive, later passes
	    // flush whatever they gathered.
	    if (npts > 1)
		nseg++;

	    if (debug_computeLatSeg)
		System.out.println("nseg= " + nseg + " i= " + i + " nmax= " + nmax);
	}

	if (debug_computeLatSeg)
	    System.out.println("out of outer while loop: i= " + i + " nmax= " + nmax);

	// The piece still pending when the loop ends is appended if it has at least two points.
	if (i <= nmax) {

	    if (debug_computeLatSeg)
		System.out.println("curseg.size= " + curseg.size());
	    if (curseg.size() > 1) {
		if (debug_computeLatSeg && labLabel != null) {
		    for (i = 0; i < labLabel.size(); i++) {
			String label = (String) labLabel.get(i);
			Integer pos = (Integer) labPos.get(i);
			System.out.println("ii= " + i + " lab= " + label + " pos= " +
					   pos.intValue());
		    }
		}
		GridCurve gc_seg = new GridCurve(curseg, labLabel, labPos);
		gridcurve.add(gc_seg);
		if (debug_computeLatSeg)
		    System.out.println("add to gridcurve: gridcurve.size= " +
				       gridcurve.size());
	    }
	}
    }

    /*
     * Compute the segments of a longitude grid line
     */

    private void computeLonSeg(double lon, double lat_min, double lat_max,
			       int csys_from, double epoch_from,
                               int ipole, double lon_range) {

	// Does the same segmented sampling as computeLatSeg along one meridian, from lat_min up to
	// lat_max, with no labels. The left and top edges allow a half-pixel margin (-0.5) instead of
	// 0.
	int nseg, nmax, i;
	Vector curseg = null;
	double delt, dist, dist_max;
	double[] sky = {
	    0., 0.};
	double[] pix_data = null;
	double[] pix_data1 = null;
	int stop;

	delt = res * 5./scale;

	// nmax uses the absolute span but delt keeps its sign. The callers in this class always pass
	// lat_min below lat_max.
	nmax = (int) (Math.abs(lat_max - lat_min) / delt) + 1;
	if (nmax > 200) {
	    nmax = 200;
	    delt = (lat_max - lat_min) / (nmax - 1);
	}								
	if (nmax < 40) {
	    nmax = 40;
	    delt = (lat_max - lat_min) / (nmax - 1);
	}
	if (debug) {
	    System.out.println("From computeLonSeg: delt= " + delt);
	    System.out.println("From computeLonSeg: nmax= " + nmax + " lon= " + lon);
	    System.out.println("lat0= " + lat_min + " lat1= " + lat_max);
	}
	curseg = new Vector(nmax);

	pix_data = null;
	pix_data1 = null;
	sky = new double[2];
	sky[0] = lon;

	i = 0;
	dist = 0.0;
	nseg = 0;
	i = 0;

	while (i < nmax) {
	    if (debug)
		System.out.println("nseg= " + nseg + " i= " + i);
	    // From the second pass on, the previous piece is stored, and the new piece starts with the
	    // last projected sample, the one that ended the previous pass.
	    if (nseg > 0) {
		GridCurve gc_seg = new GridCurve(curseg, null, null);
		gridcurve.add(gc_seg);
		curseg.clear();
		curseg.add(new Point2D.Double(pix_data[0], pix_data[1]));
		pix_data1 = null;
	    }

	    if (debug)
		System.out.println("\nXXX computeLonSeg: ipole_img= " + ipole);

	    dist = 0.0;
	    dist_max = 20.0;
	    stop = 0;

	    while (i < nmax && dist < dist_max && stop == 0) {
		sky[1] = lat_min + i * delt;
		if (debug)
		    System.out.println("i= " + i + " skydata[1]= " + sky[1]);
		if (i == nmax - 1)
		    sky[1] = lat_max;
		if (sky[1] > lat_max)
		    break;
		if (debug)
		    System.out.println("i= " + i + " skydata[1]= " + sky[1]);
		pix_data = forward_projection(sky, csys_from, epoch_from,
                                              csys_img, epoch_img,
                                              ipole, lon_range);
		if (debug)
		    System.out.println("pix_data= " + pix_data[0] + " " + pix_data[1]);
		if (pix_data[0] < -0.5 || pix_data[0] > ns ||
		    pix_data[1] < -0.5 || pix_data[1] > nl) {
		    stop = 1;
		} else {
		    if (pix_data1 != null)
			dist = pixDist(pix_data, pix_data1, res);
		    pix_data1 = pix_data;

		    if (debug) {
			System.out.println("i= " + i + " dist= " + dist + " dist_max= " + dist_max);
			if (dist > canvas_sz[0] * 0.1) {
			    System.out.println("From ComputeLon: dist>10%: i= " + i + " dist= " + dist);
			    System.out.println("skydata[1]= " + sky[1]);
			    System.out.println("pix_data= " + pix_data[0] + " " + pix_data[1]);
			}
		    }
		    if (dist < dist_max) {
			curseg.add(new Point2D.Double(pix_data[0], pix_data[1]));
			pix_data1 = pix_data;
		    }
		}
		i++;
	    }

	    if (debug)
		System.out.println("out of inner while loop: curseg.size= " + curseg.size());
	    // A pass counts as a piece once curseg holds at least two points.
	    if (curseg.size() > 1)
		nseg++;
	    if (debug)
		System.out.println("nseg= " + nseg + " i= " + i);
	}

	if (debug)
	    System.out.println("out of outer while loop: i= " + i + " nmax= " + nmax);

	// Appends the final pending piece when it has at least two points.
	if (i <= nmax) {
	    if (debug)
		System.out.println("curseg.size= " + curseg.size());
	    if (curseg.size() > 1) {
		if (debug) {
		    for (i = 0; i < curseg.size(); i++) {
			Point2D.Double ptemp = (Point2D.Double) curseg.get(i);
			System.out.println("ii= " + i + " p.x= " + ptemp.getX() + " p.y= " +
					   ptemp.getY());
		    }
		}
		GridCurve gc_seg = new GridCurve(curseg, null, null);
		gridcurve.add(gc_seg);
		if (debug)
		    System.out.println("add to gridcurve: gridcurve.size= " +
				       gridcurve.size());
	    }
	}
    }

    /*
     * Set the image projection parameters from the given
     * ImageBound object and initialize the grid.
     */

    public void setGridProjection(ImageBound bound) {
	
	// get the image projection 
	imBound = bound;
	// Loads the projection from the bound in the same way as the constructor, then runs gridInit
	// for the whole image at the current scale. Grid lines still need computeGrid, and csys must
	// already be valid because gridInit formats labels.
	ipole = imBound.getPoleStatusImage();
	ipole_img = ipole;

	proj = imBound.getImageProjection();
	if (proj.getCtype()[0] == null) {
	    imageType = "dss";
	}
	nl = proj.getNrows();
	ns = proj.getNcols();
	ul_corner[0] = 0;
	ul_corner[1] = 0;
	canvas_sz[0] = ns;
	canvas_sz[1] = nl;

	csys_img = proj.getCsys();
        epoch_img = proj.getEpoch();
	csys_old = csys_img;
	epoch_old = epoch_img;

	res = Math.abs(proj.getCdelt()[0]);
	ptype_img = proj.getProjType();

	gridInit(ul_corner, canvas_sz, scale);
    }

    /*
     * Compute grid parameter
     */

    private void gridInit (int[] ul, int[] canvas, double zoom) {

	// Derives the view's sky range, the spacing, and the grid node arrays, then computes labels.
	// It relies on the fields csys, epoch and scale being current.
	int i, ncols, nrows;
	double lon0, lonn, lat0, latn;
	double[] lonrange, latrange, gridspace, crval;
	double lat_space, lon_space; 

	if (debug_init) {
	    System.out.println("From gridInit: zoom= " + zoom + " ul= " + ul[0] + " " + ul[1]
			       + " sz= " + canvas[0] + " " + canvas[1]);
	    System.out.println("csys= " + csys + " csys_img= " + csys_img + " epoch= " +
			       epoch + " epoch_img= " + epoch_img);
	    System.out.println("ptype= " + ptype_img);
	}

	// full image parameters

	ncols = proj.getNcols();
	nrows = proj.getNrows();

	lonrange = null;
	latrange = null;

	// When the whole image is viewed in its native system and epoch, the image's precomputed
	// ranges are reused. Otherwise imBound computes the bound of the view in csys and epoch, and
	// that bound's pole status replaces ipole.
	if (ul[0] == 0 && ul[1] == 0 && canvas[0] == ncols && canvas[1] == nrows &&
	    csys == csys_img && epoch == epoch_img) {
	    latrange = imBound.getImLatRange();
            lonrange = imBound.getImLonRange();
	}
	else {
	    imBound.computeBound(ul, canvas, csys, epoch);
	    ipole = imBound.getPoleStatus();
	    latrange = imBound.getLatRange();
	    lonrange = imBound.getLonRange();
	}
	lat_min = latrange[0];
	lat_max = latrange[1];
	lon_min = lonrange[0];
	lon_max = lonrange[1];

	if (debug_init) { 
	    System.out.println("lat_min= " + lat_min + " lat_max= " + lat_max);
	    System.out.println("lon_min= " + lon_min + " lon_ax= " + lon_max);
	    System.out.println("ipole= " + ipole);
	}

	/* grid line spacing from the sky range */

	gridspace = getGridSpacing(); 
	lon_space = gridspace[0];
	lat_space = gridspace[1];

	if (debug_init)
	    System.out.println("lon_space= " + lon_space + " lat_space= " + lat_space);

	/* Compute longitude grid line locations */

	if (lon_min >= 0.0)
	    lon0 = (double) ((int) (lon_min / lon_space + 1.0)) * lon_space;
	else
	    lon0 = (double) ((int) (lon_min / lon_space)) * lon_space;

	/* Compute latitude grid line locations */

	if (lat_min >= 0.0)
	    lat0 = (double) ((int) (lat_min / lat_space + 1.0)) * lat_space;
	else
	    lat0 = (double) ((int) (lat_min / lat_space)) * lat_space;
	// The first node is a multiple of the spacing. For a positive minimum, truncation plus one
	// step is used: 10.2 with spacing 0.5 gives 10.5, and an exact 10.0 also gives 10.5. For a
	// negative minimum, truncation toward zero rounds up: -10.2 gives -10.0. This guard adds a
	// step if the latitude start still falls below the minimum.
	if (lat0 < lat_min)
	    lat0 += lat_space;

	// The last node truncates the maximum to a multiple: 13.7 with spacing 0.5 gives 13.5.
	// Latitude also steps back if truncation of a negative maximum overshoots.
	lonn = (double) ((int) (lon_max / lon_space)) * lon_space;

	latn = (double) ((int) (lat_max / lat_space)) * lat_space;
	if (latn > lat_max)
	    latn -= lat_space;

	// At exactly +90 or -90 the outermost parallel is pulled one spacing inside the pole, where a
	// parallel would shrink to a point.
	if (lat_max == 90.0)
	    latn = 90.0 - lat_space;
	if (lat_min == -90.0)
	    lat0 = -90.0 + lat_space;

	if (debug_init) {
	    System.out.println("lon0= " + lon0 + " lonn= " + lonn);
	    System.out.println("lat0= " + lat0 + " latn= " + latn);
	}

	/* ZEA case: the grid covers all longitudes and the
	   hemisphere of the projection center */

	if (ptype_img.equals("ZEA")) {
	    // For ZEA, all longitudes 0..360 are covered. The hemisphere is chosen by whether the
	    // reference latitude crval[1] is exactly 90.
	    crval = proj.getCrval();
	    lon0 = 0.0;
	    lonn = 360.0;
	    lon_min = 0.0;
	    lon_max = 360.0;
	    if (crval[1] == 90.0) {
		lat0 = 0.0;
		latn = 90.0 - lat_space;
		lat_min = 0.0;
		lat_max = 90.0;
	    }
	    else {
		lat0 = -90.0 + lat_space;
		latn = 0.0;
		lat_min = -90.0;
		lat_max = 0.0;
	    }
	}

	// The counts are rounded. With lon0 10.5, lonn 13.5 and spacing 0.5, 3/0.5 + 0.5 = 6.5
	// truncates to 6, plus 1 gives 7 meridians from 10.5 to 13.5. The +0.5 absorbs values such as
	// 5.9999 from floating-point division.
	nlat = (int) ((latn - lat0) / lat_space + 0.5) + 1;
	nlon = (int) ((lonn - lon0) / lon_space + 0.5) + 1;
	if (debug_init) {
	    System.out.println("nlon= " + nlon + " nlat= " + nlat);
	}
	lon_grid = new double[nlon];
	lat_grid = new double[nlat];
	// Nodes are computed as start + i * spacing rather than by repeated addition, so error does
	// not accumulate along the array.
	for (i = 0; i < nlon; i++) {
	    lon_grid[i] = lon0 + i * lon_space;
	    if (debug_init) 
		System.out.println("l= " + i + " lon_grid= " + lon_grid[i]);
	}
	for (i = 0; i < nlat; i++) {
	    lat_grid[i] = lat0 + i * lat_space;
	    if (debug_init)
		System.out.println("l= " + i + " lat_grid= " + lat_grid[i]);
	}

	/* calculate labels for longitue and latitude grid lines */

	computeLabel();
    }

    /*
     * Set the computed flag
     */

    public void setComputed(boolean flag) {
	// Passing false makes the next computeGrid rebuild even if the view parameters match.
	this.computed = flag;
    }

    /*
     * Compute longitude and latitude grid line segments
     */

    public void computeGrid(int csys, double epoch, int[] ul, int[] canvas, double zoom) {

	// The csys and epoch parameters shadow the fields. They are copied into the fields below
	// because gridInit and the segment builders read the fields.
	int i, l;
	int ipole_img;

	if (debug_computeGrid) {
	  System.out.println("Grid.computeGrid");
	  System.out.println("computed= " + this.computed);
	  System.out.println("csys= " + csys + " csys_old= " + this.csys_old);
	  System.out.println("epoch= " + epoch + " epoch_old= " + this.epoch_old);
	  System.out.println("ul= " + ul[0] + " " + ul[1]);
	  System.out.println("ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	  System.out.println("canvas= " + canvas[0] + " " + canvas[1]);
	  System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
	  System.out.println("zoom= " + zoom);
	  System.out.println("scale= " + this.scale);
	}

	/* nothing to do if the view parameters are unchanged */

	if (computed && csys == csys_old && epoch == epoch_old && zoom == this.scale &&
	    ul[0] == ul_corner[0] && ul[1] == ul_corner[1] && canvas[0] == canvas_sz[0] &&
	    canvas[1] == canvas_sz[1]) {
	    // The view counts as unchanged only if every parameter matches the stored one. draw also
	    // writes scale, so a zoom that draw has already stored compares equal here.
	    return;
	}

	// Returns without work when no projection has been loaded, for example after the no-argument
	// constructor alone.
	if (proj == null)
	    return;
 
 	// The new view is stored before gridInit, because gridInit and the segment step size read
 	// these fields.
 	this.csys = csys;
	this.epoch = epoch;

	this.ul_corner[0] = ul[0];
	this.ul_corner[1] = ul[1];
	this.canvas_sz[0] = canvas[0];
	this.canvas_sz[1] = canvas[1];
	this.scale = zoom;

	if (debug_computeGrid) {
	  System.out.println("From computeGrid: ul= " + ul[0] + " " + ul[1]);
	  System.out.println("ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	  System.out.println("canvas= " + canvas[0] + " " + canvas[1]);
	  System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
	  System.out.println("zoom= " + zoom);
	  System.out.println("scale= " + this.scale);
	}

	// initializing grid parameter

	gridInit(ul, canvas, zoom);

	if (debug_computeGrid) {
	    System.out.println("compute latitude lines: nlat= " + nlat + " nlon= " + nlon);
	    System.out.println("lat_min= " + this.lat_min + " lat_max= " + this.lat_max);
	    System.out.println("lon_min= " + this.lon_min + " lon_max= " + this.lon_max);
	}

	new Date().getTime();

	// Segments from the previous view are discarded before the new ones are appended.
	gridcurve.clear();

	ipole_img = imBound.getPoleStatusImage();
	double[] lon_range = imBound.getImLonRange();
	// The wrap limit passed to forward_projection is 1.5 times the image's longitude span: a
	// 20-degree span gives 30.
	double lon_mm = 1.5 * Math.abs(lon_range[1] - lon_range[0]);
	if (debug_computeGrid) {
	    System.out.println("ipole_img= " + ipole_img);
	    System.out.println("lonRange= " + lon_mm);
	    System.out.println("lon_mm= " + lon_range[0] + " " + lon_range[1]);
	}

	for (l = 0; l < nlon; l++) {
	    double temp1 = this.lat_min;
	    double temp2 = this.lat_max;
	    // When the view reaches within 10 degrees of a pole, odd-indexed meridians stop at the
	    // outermost parallel instead of the view edge, thinning the converging lines. Even-indexed
	    // ones run the full range, and a meridian is skipped if its clipped range is empty.
	    if (l % 2 == 1 && this.lat_min <= -80.) {
		temp1 = lat_grid[0];
	    }
	    if (l % 2 == 1 && this.lat_max >= 80.) {
		temp2 = lat_grid[nlat - 1];
	    }
	    if (temp1 < temp2) {
		computeLonSeg(lon_grid[l], temp1, temp2,
			      csys, epoch, ipole_img, lon_mm);
	    }
	}

	for (l = 0; l < nlat; l++) {
	    if (debug_computeGrid) {
		System.out.println("l= " + l + " ilon_label= " + ilon_label + " latlab_index= " +
				   latlab_index[l]);
		if (latlab_index[l] != -1)
		    System.out.println("labStr= " + lat_lab[latlab_index[l]]);
	    }
	    // Each parallel falls into one case: the ilon_label parallel carries every longitude
	    // label, a latitude-labeled parallel carries its one label, and any other parallel carries
	    // none.
	    if (l == ilon_label) {
		/* the longitude labels go on this latitude line */
		computeLatSeg(lat_grid[l], this.lon_min, this.lon_max, this.lon_lab, 
			      this.lonlab_grid, csys, epoch, ipole_img, lon_mm);
		if (debug_computeGrid) {
		    System.out.println("case l == ilon_label: lat_grid= " + lat_grid[l]);
		    for (int ii = 0; ii < lon_lab.length; ii++)
			System.out.println("lon_lab= " + lon_lab[ii] + " lonlab_grid= " + lonlab_grid[ii]);
		}
	    }
	    else if (latlab_index[l] != -1) {
		if (debug_computeGrid) {
		    System.out.println("case l != ilon_label: latlab_index= " + latlab_index[l]);
		}
		// A one-element label set at lon_grid[ilat_label] places the latitude label where this
		// parallel crosses that meridian.
		double[] latlab = new double[1]; 
		latlab[0] = lon_grid[ilat_label];
		if (debug_computeGrid) {
		  System.out.println("label pos: ilat_label= " + ilat_label + " lon_grid= " + lon_grid[ilat_label]);
		}
		String[] latlab_str = new String[1];
		latlab_str[0] = lat_lab[latlab_index[l]];
		computeLatSeg(lat_grid[l], this.lon_min, this.lon_max, latlab_str,
			      latlab, csys, epoch, ipole_img, lon_mm);
	    }
	    else {
		if (debug_computeGrid)
		    System.out.println("case no label");
		computeLatSeg(lat_grid[l], this.lon_min, this.lon_max, null, null, 
			      csys, epoch, ipole_img, lon_mm);
	    }
	}

	// For AIT, the meridians at -180 and +180 in the image's own system are added from pole to
	// pole, outlining the projection's edge.
	if (ptype_img.equals("AIT")) {
	    for (i = 0; i < 2; i++) {
		if (i == 0)
		    computeLonSeg(-180.0, -90.0, 90.0, csys_img, epoch_img, ipole_img, lon_mm);
		if (i == 1)
		    computeLonSeg(180.0, -90.0, 90.0, csys_img, epoch_img, ipole_img, lon_mm);
	    }
	}

	// recompute makes the next draw rebuild its overlay. The old system and epoch now record what
	// was built, for the next unchanged-view test.
	recompute = true;
	computed = true;
	csys_old = csys;
	epoch_old = epoch;
	
	if (debug) {
	    System.out.println("computeGrid done: ul= " + ul[0] + " " + ul[1]);
	    System.out.println("ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	    System.out.println("canvas= " + canvas[0] + " " + canvas[1]);
	    System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
	    System.out.println("zoom= " + zoom);
	    System.out.println("scale= " + this.scale);
	} 
    }

    /*
     * Set the labeled curves color
     */

    private Color setColor( String color) {

        // Maps a color name to a Color, returning white for null or anything unrecognized. gray,
        // darkgray and lightgray, plus their grey spellings, match in any case; the other names
        // must be lowercase.
        int i, rr, gg, bb;
        boolean hex;
	Color curcolor = Color.white;

	if (color == null) return(curcolor);

	if (color.equals("black")) {
	    curcolor = Color.black;
        }
	else if (color.equals("blue")) {
	    curcolor = Color.blue;
        }
	else if (color.equals("cyan")) {
	    curcolor = Color.cyan;
        }
	else if (color.equalsIgnoreCase("gray") || color.equalsIgnoreCase("grey")) {
	    curcolor = Color.gray;
        }
	else if (color.equalsIgnoreCase("darkgray") || color.equalsIgnoreCase("darkgrey")) {
	    curcolor = Color.darkGray;
        }
	else if (color.equals("green")) {
	    curcolor = Color.green;
        }
	else if (color.equalsIgnoreCase("lightgray") || color.equalsIgnoreCase("lightgrey")) {
	    curcolor = Color.lightGray;
        }
	else if (color.equals("magenta")) {
	    curcolor = Color.magenta;
        }
	else if (color.equals("orange")) {
	    curcolor = Color.orange;
        }
	else if (color.equals("pink")) {
	    curcolor = Color.pink;
        }
	else if (color.equals("red")) {
	    curcolor = Color.red;
        }
	else if (color.equals("white")) {
	    curcolor = Color.white;
        }
	else if (color.equals("yellow")) {
	    curcolor = Color.yellow;
        }
	else {
	    hex = true;
	    i = 0;
	    // The hex branch examines the field this.color rather than the argument, and every call in
	    // draw passes the field, so they match there. Only "#rrggbb" with lowercase digits is
	    // accepted: "#ff8000" gives (255, 128, 0), while "#FF8000" or a wrong length gives white.
	    if (this.color.length() == 7 && this.color.charAt(0) == '#') {
		hex = true;
	    	for (i = 1; i < 7; i++) {
	    	    if (this.color.charAt(i) != '0' && this.color.charAt(i) != '1' && 
	    	    	 this.color.charAt(i) != '2' && this.color.charAt(i) != '3' &&
	    	    	 this.color.charAt(i) != '4' && this.color.charAt(i) != '5' &&
	    	    	 this.color.charAt(i) != '6' && this.color.charAt(i) != '7' &&
	    	    	 this.color.charAt(i) != '8' && this.color.charAt(i) != '9' && 
	    	    	 this.color.charAt(i) != 'a' && this.color.charAt(i) != 'b' && 
	    	    	 this.color.charAt(i) != 'c' && this.color.charAt(i) != 'd' &&
	    	    	 this.color.charAt(i) != 'e' && this.color.charAt(i) != 'f') 
	    	    {
	    	    	hex = false;
	    	    }
	    	}

	    	if (hex) {
	    	    rr = Integer.parseInt(this.color.substring(1,3), 16);
		    gg = Integer.parseInt(this.color.substring(3,5), 16);
		    bb = Integer.parseInt(this.color.substring(5,7), 16);
		    curcolor = new Color(rr, gg, bb);
	            return(curcolor);
	    	}
		else {
	    	    return(curcolor);
		}
	    }
	    else {
		    curcolor = Color.white;
	            return(curcolor);
	    }
	}
	return(curcolor);
    }

    /*
     * Draw the grid segments and their labels
     */

    public void draw(Graphics2D c2d, int viewWidth, int viewHeight,
		     double zoom, int xoffset, int yoffset) {

	// Paints the stored segments. The LabeledCurves overlay is rebuilt only when needed, and it is
	// always redrawn if a Graphics2D is given.
	int i, k, ngpt, ngrid;
	GridCurve gc = null;
	String[] labels = null;
	Point2D.Double[] data;
	Point2D.Double P1;
	double x1, y1;
	Color[] labelColor = null;
        Font[] labelFont = null;
	int num;
	boolean debug_draw = false;

	ngrid = gridcurve.size();
	if (debug_draw)
	    System.out.println("From Grid.draw: ngrid= " + ngrid);

	// With no segments nothing is drawn and any cached overlay is left as it is.
	if (ngrid == 0) return;

	/* Check if the previous LabeledCurves data
	   an be re-used. RESET the data if necessary */

        if (this.width != viewWidth || this.height != viewHeight ||
	    this.scale != zoom || this.sx != xoffset ||
	    this.sy != yoffset || recompute == true) {

	    // Rebuilds when view size, zoom or offset differ from the last build, or when computeGrid
	    // produced new segments. Otherwise the cached overlay is drawn unchanged. The previous
	    // overlay is disposed first.
	    if (gridOverlay != null) {
		gridOverlay.dispose();
	    }
	    Dimension dim = new Dimension(viewWidth, viewHeight);
	    gridOverlay = new LabeledCurves(dim);

	    /* RESET the new view parameters */

	    recompute = false;
	    this.width = viewWidth;
            this.height = viewHeight;
            this.sx = xoffset;
            this.sy = yoffset;
            // scale is shared with computeGrid's unchanged-view test and with the segment sampling
            // step.
            this.scale = zoom;

	    labels = null;
	    labelFont = null;
	    labelColor = null;

	    for (i = 0; i < ngrid; i++) {

		if (debug_draw)
		    System.out.println("XXX l= " + i);

		gc = (GridCurve) gridcurve.get(i);
		data = gc.getData();   // Point2D.Double array
		labels = gc.getLabel();
		Integer[] labPos = gc.getLabelPos();

		labelColor = null;
		labelFont = null;
		if (labels != null) {
		    num = labels.length;
		    if (debug_draw) {
			System.out.println("nlabel= " + num);
			for (int j = 0; j < num; j++) {
			    System.out.println("ii= " + j + " labels= " + labels[j] + " pos= " + 
					       labPos[j].intValue());
			}
		    }

		    labelColor = new Color[num];
		    labelFont = new Font[num];
		    for (int j = 0; j < num; j++) {
			// Every label gets the current color and a font chosen by zoom: 12-point below 1.0,
			// 16-point otherwise.
			labelColor[j] = setColor(color);
			if (this.scale < 1.0)
			    labelFont[j] = smallFont;
			else
			    labelFont[j] = defaultFont;
		    }
		}

		ngpt = data.length;
		if (debug_draw) {
		    System.out.println("XXX npts= " + ngpt);
		    System.out.println("XXX color= " + color);
		}

		Point2D.Double[] dataPt = new Point2D.Double[ngpt];

		for (k = 0; k < ngpt; k++) {
		    // Image pixels become view pixels by subtracting the offset and then scaling. With x =
		    // 150, sx = 100 and zoom 2, the point lands at 100.
		    x1 = this.scale * (data[k].getX() - this.sx);
		    y1 = this.scale * (data[k].getY() - this.sy);
		    P1 = new Point2D.Double(x1, y1);
		    dataPt[k] = P1;
		}

		/* curve type 1 when a pole is in the image, 0 otherwise */

		if (ipole == 1 || ipole == 2) {
		    gridOverlay.setCurveType(1);
		}
		else {
		    gridOverlay.setCurveType(0);
		}
		gridOverlay.alignLabels(1);
		gridOverlay.allowLabelOverlap(false);
		gridOverlay.addCurve(dataPt, setColor(color));
		if (labels != null) {
		    gridOverlay.addLabels(labels, labelFont, labelColor, labPos);
		}
	    }
	}

	// Line and label colors are reapplied on every call, including when the cached overlay is
	// reused.
	gridOverlay.setLineColor(setColor(color));
	gridOverlay.setLabelColor(setColor(color));
	// With a null Graphics2D the overlay is still rebuilt and cached, but nothing is painted.
	if (c2d != null)
	    gridOverlay.draw(c2d);
    }

    /*
     * assign color string for line and label color
     */

    public void setGridColor(String color) {
	// Only stores the name; draw resolves it through setColor on each call.
	this.color = color;
    } 

    /*
     * Set a new background image bound and take the
     * projection parameters from it.
     */

    public void setBKimageBound(ImageBound imBound_bk) {

	// Loads the projection like setGridProjection, but without running gridInit and without
	// updating ipole_img. It resets the view to the whole image and the old system and epoch to
	// the image's own, so computeGrid must follow before drawing.
	this.imBound = imBound_bk;

	if (debug) {
	    double[] lat_mm = imBound.getImLatRange();
	    double[] lon_mm = imBound.getImLonRange();
	    double[] lat_mm_2000 = imBound.getImLatRange_2000();
	    double[] lon_mm_2000 = imBound.getImLonRange_2000();
	    System.out.println("Grid.setBKimageBound: lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
	    System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
	    System.out.println("lat_mm_2000= " + lat_mm_2000[0] + " " + lat_mm_2000[1]);
	    System.out.println("lon_mm_2000= " + lon_mm_2000[0] + " " + lon_mm_2000[1]);
	}

	// The pole status comes from the new bound's full-image value.
	ipole = imBound.getPoleStatusImage();

	// get the image projection   

	proj = imBound.getImageProjection();
	if (proj.getCtype()[0] == null) {
	    imageType = "dss";
	}
	nl = proj.getNrows();
	ns = proj.getNcols();
	ul_corner[0] = 0;
	ul_corner[1] = 0;
	canvas_sz[0] = ns;
	canvas_sz[1] = nl;

	csys_img = proj.getCsys();
	epoch_img = proj.getEpoch();
	csys_old = csys_img;
	epoch_old = epoch_img;

	res = Math.abs(proj.getCdelt()[0]);
	ptype_img = proj.getProjType();

	return;
    }

    /*
     * Assign new coordinate system and epoch, keeping the old ones
     */

    public void setCsys(int coord) {
	// The previous value moves to csys_old. After setCsys(5) from 0, computeGrid(5, ...) compares
	// 5 with 0 and rebuilds.
	csys_old = csys;
	csys = coord;
	return;
    }
    
    public void setCsysOld(int coord) {
	// Sets the old value directly, without touching csys, which changes the outcome of
	// computeGrid's unchanged-view test.
	csys_old = coord;
	return;
    }
    
    public void setEpoch(double epoch) {
	// Like setCsys, the previous epoch moves to epoch_old so the next computeGrid sees a change.
	epoch_old = this.epoch;
	this.epoch = epoch;
	return;
    }
    
    public void setEpochOld(double epoch) {
	// Sets epoch_old directly, leaving the current epoch as it is.
	epoch_old = epoch;
	return;
    }
    
    /*
     * Getters
     */

    public String getColor() {
	return(this.color);
    }

    /**
     * Returns whichever bound was last supplied by the constructor, setGridProjection or
     * setBKimageBound.
     */
    public ImageBound getBKimageBound() {
        return (this.imBound);
    }

    public int getCsys() {
        return (this.csys);
    }

    public int getCsysOld() {
        // Holds the system of the last grid computeGrid built, or the value moved here by setCsys
        // or setCsysOld.
        return (this.csys_old);
    }

    public double getEpoch() {
        return (this.epoch);
    }

    public double getEpochOld() {
        // Holds the epoch of the last grid computeGrid built, or the value moved here by setEpoch
        // or setEpochOld.
        return (this.epoch_old);
    }
}
