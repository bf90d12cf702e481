/*
 * Converts between image pixel positions and sky coordinates for a FITS image described by an
 * ImFitsHdr. The constructor reads the header values once. It then builds either a WCSTransform,
 * when the header reports DSS, or a LinearTransform and CelestialTransform pair, deriving CDELT
 * and CROTA2 from the CD matrix when CDELT is incomplete. Setup failures are recorded in
 * proj_status and err_msg rather than thrown, and pix2sky and sky2pix return null while
 * proj_status is -1, so callers should check getProjectionStatus after construction. Both
 * conversions apply matching per-axis mirrors or one-pixel shifts chosen by CDELT sign, rotation
 * range and axis order, plus polynomial corrections for TAN-SIP and SIN-SIP.
 */
package irsa.fits;

import FITSWCS.CelestialTransform;
import FITSWCS.LinearTransform;
import FITSWCS.Projection;
import FITSWCS.exceptions.InvalidCelestialTransformException;

import gov.nasa.gsfc.sea.util.wcstools.WCSTransform;
import gov.nasa.gsfc.sea.util.wcstools.platepos;

import java.awt.geom.Point2D;

import nom.tam.fits.Header;

// This class takes in a ImFitsHdr object and create an object
// for image to sky or sky to image pixel conversions
public class ImageProjection {
    /**
     * lin maps pixels to intermediate coordinates using crpix, a crota2 rotation and cdelt, and
     * cel handles the celestial projection; both stay null on the DSS path or after an early setup
     * failure.
     */
    private LinearTransform lin = null;
    private Projection prj = null;
    private CelestialTransform cel = null;
    private int nrows = 0;
    private int ncols = 0;
    private double crpix[] = null;
    private double crval[] = null;
    /**
     * When either flag is false, the constructor overwrites the cdelt array in place with values
     * derived from the CD matrix.
     */
    private boolean haveCdelt[] = null;
    private double cdelt[] = null;
    private boolean haveCD = false;
    private double cd[][] = null;
    /**
     * In degrees. The non-DSS path adjusts it by 360 at most once toward 0..360, and the mirror
     * tests in pix2sky and sky2pix compare it against 90, 180 and 270.
     */
    private double crota2;
    private String ctype[] = null;
    /**
     * Set to TAN for DSS; otherwise it is ctype[0] from index 5 on, so RA---TAN-SIP gives TAN-SIP,
     * and the SIP branches test for that full string.
     */
    private String proj_type;
    private int csys = 0;
    private double epoch = 2000.;
    private ImFitsHdr hdr = null;
    /**
     * True when ctype[0] names a latitude axis; crval and the cel inputs and outputs are then
     * swapped, and different mirror rules apply.
     */
    private boolean axes_flipped = false;
    /**
     * Only sky2pix uses it, mirroring the final x as ncols - x.
     */
    private boolean xflip = false;
    private Header header = null;
    private WCSTransform wcs = null;
    /**
     * 0 when setup succeeded, -1 after any setup failure.
     */
    private int proj_status = 0;
    private String err_msg = null;
    private boolean debug = false;

    // constructor

    public ImageProjection(ImFitsHdr imhdr) {
	// Delegates with xflip false, so sky2pix leaves x unmirrored.
	this(imhdr,false);
    }

    public ImageProjection(ImFitsHdr imhdr, boolean xflip) {
	hdr = imhdr;
	// get paramters from the Header
	crpix = imhdr.getCrpix();
	this.xflip = xflip;
	haveCdelt = imhdr.getHaveCdelt();
	cdelt = imhdr.getCdelt();
	crval = imhdr.getCrval();
	crota2 = imhdr.getCrota2();
	ctype = imhdr.getCtype();
	nrows = imhdr.getNrows();
	ncols = imhdr.getNcols();
	epoch = imhdr.getEpoch();
	csys = imhdr.getCsys();
	haveCD = imhdr.getHaveCD();
	// cd stays null without a CD matrix, and every later read of it is guarded by haveCD.
	if (haveCD) 
	    cd = imhdr.getCD();

	if (debug) {
	    System.out.println("From ImageProjection:");
	    System.out.println("xflip= " + xflip);
	    System.out.println("nrows= " + nrows + " ncols= " + ncols);
	    System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
	    System.out.println("crval= " + crval[0] + " " + crval[1]);
	    System.out.println("haveCdelt= " + haveCdelt[0] + " " + haveCdelt[1]);
	    System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
	    System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
	    System.out.println("crota2= " + crota2 + " epoch= " + epoch);
	    System.out.println("csys= " + csys);
	    System.out.println("haveCD= " + haveCD);
	    if (haveCD) 
		System.out.println("cd= " + cd[0][0] +" "+cd[0][1]+" "+cd[1][0]+" "+cd[1][1]);
	}

	// use Fits WCS class instead
	if (imhdr.getIsDSS()) {
	    // The DSS branches of pix2sky and sky2pix never read proj_type; they go only through wcs
	    // and platepos.
	    proj_type = "TAN";
	    header = imhdr.getHeader();
	    try {
		wcs = new WCSTransform(header);
	    }
	    catch (Exception e) { 
		proj_status = -1;
		err_msg = "Fail to construct WCS object\n -- probably error in header";
		return;
	    }
	}
	else {
	    // check if axes already flipped, which means that ctype[0] starts
	    // with "DEC-" instead of "RA--"
	    if ((ctype[0] != null)&&(ctype[0].length() >= 4)) {
		// Only the first four characters are tested, and a ctype[0] shorter than four leaves
		// axes_flipped false.
		String typ = ctype[0].substring(0,4);
		if (typ.equals("DEC-") || typ.equals("LAT-")||
		    typ.equals("GLAT") || typ.equals("ELAT"))
		    axes_flipped = true;
	    }

	    // handle the case that either CDELT or CD matrix is missing
	    if ((!haveCdelt[0])||(!haveCdelt[1])) {

		if (debug) System.out.println("not having cdelt");

		// With CDELT incomplete, the CD matrix is the only remaining source of scale, so without
		// it no transform can be built.
		if (!haveCD) { 
		    proj_status = -1;
		    err_msg = "Fits Header does not contain proper info \n for Image Projection: \nboth CDELT and CD are missing.";
		    if (debug) System.out.println(err_msg);
		    return;
		}
		else {
		    if (debug) {
			System.out.println("compute cdelt from cd matrix");
			System.out.println("cd[0][0]= " + cd[0][0]);
			System.out.println("cd[1][0]= " + cd[1][0]);
			System.out.println("cd[0][1]= " + cd[0][1]);
			System.out.println("cd[1][1]= " + cd[1][1]);
		    }

		    // compute crota2 and cdelt from full cd matrix
		    double degrad = 180./Math.PI;
		    // Each column of CD gives a rotation estimate, with rot2's signs arranged so that both
		    // agree for a pure rotation. Example: CD = [[-0.001,0],[0,0.001]] gives rot1 =
		    // atan2(0,-0.001) = 180 and rot2 = atan2(0,0.001) = 0.
		    double rot1 = Math.atan2(cd[1][0],cd[0][0])*degrad;
		    double rot2 = Math.atan2(-cd[0][1],cd[1][1])*degrad;
		    if (debug) {
			System.out.println("rot1= " + rot1);
			System.out.println("rot2= " + rot2);
		    }
		    // A difference near 180 means one axis is mirrored rather than rotated; adding 180 to
		    // the smaller value and wrapping into 0..360 aligns them. In the example rot2 becomes
		    // 180, so both are 180.
		    if ((Math.abs(rot1-rot2) > 179.0)&&
			(Math.abs(rot1-rot2) < 181.0)) {
			if (rot1 > rot2) 
			    rot2 += 180.0;
			else 
			    rot1 += 180.0;
			while (rot1 < 0.0) 
			    rot1 += 360.0;
			while (rot1 > 360.0) 
			    rot1 -= 360.0;
			while (rot2 < 0.0) 
			    rot2 += 360.0;
			while (rot2 > 360.0) 
			    rot2 -= 360.0;
		    }
		    if (debug) {
			System.out.println("rot1= " + rot1);
			System.out.println("rot2= " + rot2);
		    }
		    // Beyond one degree only a warning is stored: proj_status stays 0 and the average
		    // below is still used, so err_msg can be non-null on success.
		    if (Math.abs(rot1-rot2) > 1.0) {
			err_msg = "CD matrix internally inconsistant,\n this program uses crota2 closer to 0 for computation.";
			if (debug) System.out.println(err_msg);
		    }

		    // store crota2 computed by average the two rotations
		    crota2 = (rot1 + rot2)/2.0;
		    double cos_theta = Math.cos(crota2/degrad);
		    double sin_theta = Math.sin(crota2/degrad);
		    if (debug) {
			System.out.println("cos_theta= " + cos_theta);
			System.out.println("sin_theta= " + sin_theta);
		    }
		    // Dividing by whichever of cos or sin exceeds about 1/sqrt(2) in magnitude avoids
		    // dividing by a value near zero. In the example crota2 = 180 and cos = -1, so cdelt
		    // becomes (0.001, -0.001).
		    if (Math.abs(cos_theta) > 0.707) {
			cdelt[0] = cd[0][0]/cos_theta;
			cdelt[1] = cd[1][1]/cos_theta;
		    }
		    else {
			cdelt[0] = cd[1][0]/sin_theta;
			cdelt[1] = -cd[0][1]/sin_theta;
		    }
		    if (debug) System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);

		    // if cdelt[1] is < 0 then crota2 is 180 deg off
		    if (((cdelt[1] < 0.0)&&(crota2 > 90.0)&&(crota2 < 270.0))||
			((crota2 < -90.0)&&(crota2 > -270.0))) {
			// This branch runs when cdelt[1] is negative with crota2 in (90,270), and also
			// whenever crota2 lies in (-270,-90). Negating both scales and removing 180 describes
			// the same matrix: the example becomes cdelt (-0.001, 0.001) with crota2 0, matching
			// the input CD.
			cdelt[0] = -cdelt[0];
			cdelt[1] = -cdelt[1];
			crota2 = crota2 - 180.0;
		    }
		    if (debug) {
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
			System.out.println("xxx1: crota2= " + crota2);
		    }
		} // end else
	    } // end of if for missing cdelt

	    // With latitude on the first axis and a positive first-axis scale, the rotation sense is
	    // reversed by negating crota2.
	    if (axes_flipped) {
		if (cdelt[0] > 0.0) 
		    crota2 = -crota2;
	    }
	    // A single wrap turns -30 into 330; a value below -360 or above 720 would stay outside
	    // 0..360.
	    if (crota2 < 0.0) 
		crota2 += 360.0;
	    if (crota2 > 360.0) 
		crota2 -= 360.0;
	    if (debug) System.out.println("xxx2: crota2= " + crota2);

	    // get ctype
	    if ((ctype[0] == null)||(ctype[1] == null)) {
		// Both axis types must be present because the projection code is read from ctype[0] below.
		proj_status = -1;
		err_msg = "Fits Header does not contain proper info \n for Image Projection: ctype not specified.";
		return;
	    }
	    
	    if (debug) {
		System.out.println("axes_flipped= " + axes_flipped);
		System.out.println("crota2= " + crota2);
	    }
	    // create LinearTransform object
	    double torad = Math.PI/180.0;
	    // rot is [[cos, sin],[-sin, cos]] of crota2. pix2sky uses lin.rev and sky2pix uses lin.fwd
	    // with it.
	    double cos_theta = Math.cos(crota2*torad);
	    double sin_theta = Math.sin(crota2*torad);
	    double rot[][] = new double[2][2];
	    rot[0][0] = cos_theta;
	    rot[0][1] = sin_theta;
	    rot[1][0] = -sin_theta;
	    rot[1][1] = cos_theta;
	    try {
		lin = new LinearTransform(2, crpix, rot, cdelt);
	    }
	    catch (Exception e) {
		proj_status = -1;
		err_msg = "Fits Header does not contain proper info\nfor Image Projection";
		return;
	    }
	    
	    // create CelestialTransform object
	    if (ctype[0].length() < 8) {
		proj_status = -1;
		err_msg = "CTYPE String error";
		return;
	    }
	    // The length check above leaves at least three characters from index 5 on, so the
	    // three-letter prefix below always exists; RA---ZPN gives ZPN.
	    proj_type = ctype[0].substring(5);
	    if (debug) {
		System.out.println("ImageProjection: ctype[0]= ["+ctype[0]+"]");
		System.out.println("proj_type= ["+proj_type+"]");
	    }
	    String p = proj_type.substring(0,3);
	    
	    // only these projection functions are supported
	    if (!p.equals("AIT")&&!p.equals("CAR")&&!p.equals("TAN")&&
		!p.equals("SIN")&&!p.equals("STG")&&!p.equals("ZPN")&&
		!p.equals("ZEA")) {
		proj_status = -1;
		err_msg = "Sorry, projection type: " + proj_type + " is not handled at this time";
		return;
	    }
	    
	    // All ten parameters start at zero. Only ZPN overwrites them, from whichever
	    // PROJP0..PROJP9 keywords the header contains.
	    double proj_param[] = new double[10];
	    int idx;
	    for (idx = 0; idx < 10; idx++) {
		proj_param[idx] = 0.0;
	    }

	    // if it's the ZPN type, then we need to read additional constants from
	    //  header
	    if (p.equals("ZPN")) {
		// ZPN needs the raw header for its extra keywords; without one, setup fails.
		header = imhdr.getHeader();

		if (header == null) {
		    proj_status = -1;
		    err_msg = "Sorry, projection info incomplete: " + proj_type + " projection requires additional constants.";
		    return;
		}

		  for (idx = 0; idx < 10; idx++) {
		      String proji = "PROJP" + idx;
		      if ( header.containsKey(proji) ) {
			  proj_param[idx] = header.getDoubleValue(proji);
		      }
		  }
	      }
	    
	    double celest_param[] = new double[4];
	    
	    // need to handle DEC-XXX cases
	    if (axes_flipped)  {
		// With latitude on the first axis, the reference values are swapped so that cel receives
		// the second axis value first.
		celest_param[0] = crval[1];
		celest_param[1] = crval[0];
	    }
	    else {
		celest_param[0] = crval[0];
		celest_param[1] = crval[1];
	    }
	    celest_param[2] = 999.;
	    celest_param[3] = 999.;
	    // Any exception from a CelestialTransform constructor becomes status -1; p has already
	    // been checked, so exactly one branch assigns cel.
	    try {
		// Every type matches on the three-letter prefix, so TAN-SIP and SIN-SIP reach here.
		if (p.equals("CAR"))
		    cel = new CelestialTransform("CAR", celest_param, proj_param);
		if (p.equals("AIT"))
		    cel = new CelestialTransform("AIT", celest_param, proj_param);
		if (p.equals("SIN"))
		    cel = new CelestialTransform("SIN", celest_param, proj_param);
		if (p.equals("TAN"))
		    cel = new CelestialTransform("TAN", celest_param, proj_param);
		if (p.equals("STG"))
		    cel = new CelestialTransform("STG", celest_param, proj_param);
		if (p.equals("ZPN"))
		    cel = new CelestialTransform("ZPN", celest_param, proj_param);
		if (p.equals("ZEA"))
		    cel = new CelestialTransform("ZEA", celest_param, proj_param);
	    }
	    catch (Exception e) {
		if (debug) System.out.println(e.getMessage());
		proj_status = -1;
		err_msg = "XXX Fits Header does not contain proper info\nfor Image Projection";
		return;
	    }
	}
    }

    /**
     * Returns a new two-element array, or null when setup failed, lin.rev returns null or cel.rev
     * throws; the input array is only read.
     */
    public double[] pix2sky(double pix[]) {
	// if projection not set up properly, return null
	if (proj_status == -1) return null;

	// allocate local arrays
	double img[] = new double[2];
	double skypix[] = new double[2];

	// copy pix to a local array
	img[0] = pix[0];
	img[1] = pix[1];

	if (debug) System.out.println("pix2sky: pix= " + img[0] + " " + img[1]);

	// adjust for the various rotations and flippings
	if (hdr.getIsDSS()) {
	    // Each axis is either mirrored or shifted by one, depending on the sign of its CDELT.
	    // Example: with ncols 100, x 10 and positive cdelt[0], x becomes 90, and sky2pix reverses
	    // this step.
	    if (cdelt[0] >= 0.0)
		img[0] = ncols - img[0];
	    else
		img[0] += 1.0;
	    if (cdelt[1] >= 0.0)
		img[1] = nrows - img[1];
	    else
		img[1] += 1.0;
	    
	    // A rotation between 90 and 270 degrees is applied as a further mirror of both axes.
	    if ((crota2 > 90.0)&&(crota2 < 270.0)) {
		img[0] = ncols - img[0];
		img[1] = nrows - img[1];
	    }

	    Point2D.Double pd = platepos.getPosition(img[0], img[1], wcs);
	    skypix[0] = pd.getX();
	    skypix[1] = pd.getY();

	    //  rearrange sky-position longitude
	    if (skypix[0] >= 360.0) skypix[0] -= 360.0;
	    // One step each way brings the longitude into 0..360.
	    if (skypix[0] < 0.0) skypix[0] += 360.0;
	}
	else {
	    // With latitude first, the x rule is the reverse of the normal case: a positive cdelt[0]
	    // shifts by one instead of mirroring.
	    if (axes_flipped) {
		if (cdelt[0] >= 0.0) 
		    img[0] += 1.0;
		else 
		    img[0] = ncols - img[0];
		if (cdelt[1] >= 0.0) 
		    img[1] = nrows - img[1];
		else 
		    img[1] += 1.0;
	    }
	    else {
		if (cdelt[0] >= 0.0) 
		    img[0] = ncols - img[0];
		else 
		    img[0] += 1.0;
		if (cdelt[1] >= 0.0) 
		    img[1] = nrows - img[1];
		else 
		    img[1] += 1.0;
	    }
	    // With latitude first, the mirror range is 180..360 instead of 90..270.
	    if (axes_flipped) {
		if ((crota2 > 180.0)&&(crota2 < 360.0)) {
		    img[0] = ncols - img[0];
		    img[1] = nrows - img[1];
		}
	    }
	    else {
		if ((crota2 > 90.0)&&(crota2 < 270.0)) {
		    img[0] = ncols - img[0];
		    img[1] = nrows - img[1];
		}
	    }
	    if (debug) System.out.println("pix= " + img[0] + " " + img[1]);
	    
	    // if it's TAN-SIP, distort image pixel first
	    if (proj_type.equals("TAN-SIP")||proj_type.equals("SIN-SIP")) {
		// first compute the order of polynomial
		int a_order = hdr.getAorder();
		int b_order = hdr.getBorder();
		// The correction runs only when an A or B order is positive, and it is applied before
		// lin.rev because its offsets are measured from crpix in pixel units.
		if ((a_order > 0)|| (b_order > 0)) {
		    img = undistort(img);
		}
		if (debug) System.out.println("distort: pix= " + img[0] + " " + img[1]);
	    }
	    
	    // NOTICE: a sanity check needed for ctype[0] value
	    // now convert pixel to image coordinates
	    img = lin.rev(img);
	    // A null result from lin.rev ends the conversion with null.
	    if (img == null) {
		if (debug) System.out.println("lin.rev failed");
		return null;
	    }
	    if (debug) System.out.println("after lin.rev: img= " + img[0] + " " + img[1]);

	    // then convert back to sky coordinates
	    skypix[0] = 0.0;
	    skypix[1] = 0.0;
	    try {
		// When axes_flipped is set, the intermediate pair is swapped to match the crval swap made
		// in the constructor.
		if (axes_flipped) {
		    skypix = cel.rev(img[1],img[0]);
		}
		else {
		    skypix = cel.rev(img[0],img[1]);
		}
		if (debug) System.out.println("after cel.rev: skypix= " + skypix[0] + " " + skypix[1]);
	    }
	    catch (InvalidCelestialTransformException e) {
		// normally due to user entering a non-existance pixel position
		if (debug){
		    System.out.println("Error:Invalid rev CelestialTransform");
		    System.out.println("img= "+img[0]+" "+img[1]);
		}
		return null;
	    }
	} // end else for none DSS option

	return skypix;
    }

    /**
     * Returns a new array, or null when setup failed. An unprojectable position sets pix to
     * (-1,-1); in the non-DSS path the axis adjustments below still apply to it, and xflip applies
     * in both paths.
     */
    public double[] sky2pix(double skypix[]) {

	// if projection not set up properly, return null
	if (proj_status == -1) return null;

	// to avoid changing the input array, spawn off a new local 
	// array
	double skyp[] = new double[2];
	skyp[0] = skypix[0];
	skyp[1] = skypix[1];

	if (debug) System.out.println("From ImageProjection.sky2pix: skypix= " + skyp[0] + " " + skyp[1]);
	if (debug) System.out.println("wcs= " + wcs);

	double pix[] = null;
	Point2D.Double pd = null;

	// adjust for the various rotations and flippings
	if (hdr.getIsDSS()) {
	    pix = new double[2];
	    pd = platepos.getPixels(skyp[0], skyp[1], wcs);
	    if (pd == null) {
		pix[0] = -1.0;
		pix[1] = -1.0;
	    }
	    else {
		pix[0] = pd.getX();
		pix[1] = pd.getY();
		// These are the DSS counterparts of the pix2sky steps: mirrors repeat and one-pixel
		// additions become subtractions.
		if (cdelt[0] >= 0.0)
		    pix[0] = ncols - pix[0];
		else
		    pix[0] -= 1.0;
		if (cdelt[1] >= 0.0)
		    pix[1] = nrows - pix[1];
		else
		    pix[1] -= 1.0;
		    
		if (axes_flipped) {
		    if ((crota2 > 180.0)&&(crota2 < 360.0)) {
			pix[0] = ncols - pix[0];
			pix[1] = nrows - pix[1];
		    }
		}
		else {
		    if ((crota2 > 90.0)&&(crota2 < 270.0)) {
			pix[0] = ncols - pix[0];
			pix[1] = nrows - pix[1];
		    }
		}
	    }
	}
	else {

	    if (debug) System.out.println("ImageProjection: skypix= " + skyp[0] + " " + skyp[1]);

	    // NOTICE: a sanity check needed for ctype[0] value
	    if (proj_type.equals("AIT")) {
		if (skyp[0] > 180.0) skyp[0] -= 360.0;
		if (skyp[0] < -180.0) skyp[0] += 360.0;
	    }
	    else {
		if (proj_type.equals("CAR")) {
		    if (skyp[0] < 0.0) 
			skyp[0] += 360.0;
		    else if (skyp[0] >= 360.) 
			skyp[0] -= 360.;
		}
		else {
		    if (skyp[0] < 0.0) 
			skyp[0] += 360.0;
		    else if (skyp[0] >= 360.) 
			skyp[0] -= 360.;
		}
	    }
	    if (debug) System.out.println("skypix= " + skyp[0] + " " + skyp[1]);
	    try {
		// convert from sky to image
		double img[] = cel.fwd(skyp[0], skyp[1]);
		// With latitude first, the cel.fwd output is swapped back into header axis order before
		// lin.fwd.
		if (axes_flipped) {
		    double tmp = img[0];
		    img[0] = img[1];
		    img[1] = tmp;
		}
		
		// then convert to image pixel
		pix = lin.fwd(img);

		if (debug) System.out.println("ImageProjection: pix= " + pix[0] + " " + pix[1]);

		// A CAR column outside 1..ncols after rounding triggers a single retry with img[0] shifted
		// by 360 (for example -10 becomes 350); the retried pixel is kept even if it is still
		// outside.
		if (proj_type.equals("CAR")) {
		    if (((int)(pix[0]+0.5) < 1)||
			((int)(pix[0]+0.5) > ncols)) {
			if (img[0] < 0.0) 
			    img[0] += 360.;
			else if (img[0] >= 360.) 
			    img[0] -= 360.;
			if (debug) System.out.println("XXX got here img= " + img[0] + " " + img[1]);
			pix = lin.fwd(img);
			if (debug) System.out.println("XXX CAR: pix= " + pix[0] + " " + pix[1]);
		    }
		}

		if (debug) System.out.println("ImageProjection: pix= " + pix[0] + " " + pix[1]);

		// if it's TAN-SIP, undistort image pixel
		if (proj_type.equals("TAN-SIP")||proj_type.equals("SIN-SIP")) {
		    // The inverse direction uses the AP/BP coefficients, applied after lin.fwd to pixel
		    // positions.
		    int ap_order = hdr.getAPorder();
		    int bp_order = hdr.getBPorder();
		    if ((ap_order > 0)|| (bp_order > 0)) {
			pix = distort(pix);
		    }
		}
	    }
	    catch (InvalidCelestialTransformException e) {
		// normally due to user entering a non-existance sky position
		if (debug) {
		    System.out.println("Error:Invalid fwd CelestialTransform");
		    System.out.println("skypix= "+skyp[0]+" "+skyp[1]);
		}
		// A failed forward projection still goes through the axis adjustments below.
		pix = new double[2];
		pix[0] = -1.0;
		pix[1] = -1.0;
	    }

	    if (debug) System.out.println("undistort: pix= " + pix[0] + " " + pix[1]);
	    
	    // These invert the pix2sky rules: mirrors are their own inverse, and where pix2sky added
	    // one, this subtracts one.
	    if (axes_flipped) {
		if (cdelt[0] >= 0.0)
		    pix[0] -= 1.0;
		else
		    pix[0] = ncols - pix[0];
		if (cdelt[1] >= 0.0)
		    pix[1] = nrows - pix[1];
		else
		    pix[1] -= 1.0;
	    }
	    else {
		if (cdelt[0] >= 0.0)
		    pix[0] = ncols - pix[0];
		else
		    pix[0] -= 1.0;
		if (cdelt[1] >= 0.0)
		    pix[1] = nrows - pix[1];
		else
		    pix[1] -= 1.0;
	    }
	    // The same rotation mirror as pix2sky, with the same range chosen by axes_flipped.
	    if (axes_flipped) {
		if ((crota2 > 180.0)&&(crota2 < 360.0)) {
		    pix[0] = ncols - pix[0];
		    pix[1] = nrows - pix[1];
		}
	    }
	    else {
		if ((crota2 > 90.0)&&(crota2 < 270.0)) {
		    pix[0] = ncols - pix[0];
		    pix[1] = nrows - pix[1];
		}
	    }
	} // end else for normal wcs stystem

	// Applied last, after all other adjustments and also to the (-1,-1) marker.
	if (xflip)
	    pix[0] = ncols - pix[0];

	if (debug) System.out.println("pix= " + pix[0] + " " + pix[1]);
	return pix;
    }

    // make a function that does distortion
    private double[] distort(double img[]) {
	// first compute the order of polynomial
	int ap_order = hdr.getAPorder();
	int bp_order = hdr.getBPorder();
	// pc has ten slots, so ap_order and bp_order must each be at most 9.
	double pc[] = new double[10];

	// Offsets are measured from the reference pixel, and the polynomial correction is added to the
	// input position.
	double u = img[0] - crpix[0];
	double v = img[1] - crpix[1];

	// now compute the u' v'
	double U = 0.0;
	double V = 0.0;

	// first get AP coefficients
	double ap[][] = hdr.getAP();

	// evaluate U by rewriting the equation
	int i;
	// pc[k] accumulates the sum over j of ap[n-k][j]·v^j by Horner's rule, and the next loop runs
	// Horner over u, giving U as the sum of ap[p][q]·u^p·v^q over p+q ≤ n. For order 1: U =
	// ap[0][0] + ap[1][0]·u + ap[0][1]·v.
	for (i = 0; i <= ap_order; i++) {
	    pc[i] = ap[ap_order-i][i];
	    for (int j = i - 1; j >= 0; j--) {
		pc[i] = v*pc[i] + ap[ap_order-i][j];
	    }
	}
	U = pc[0];
	for (i = ap_order; i >= 1; i--) {
	    U = u*U + pc[ap_order-i+1];
	}
	double x[] = new double[2];
	x[0] = U + img[0];

	// evaluate V by rewriting the equation
	double bp[][] = hdr.getBP();
	// V uses the same u and v with bp in place of ap, reusing pc after it has been overwritten.
	for (i = 0; i <= bp_order; i++) {
	    pc[i] = bp[bp_order-i][i];
	    for (int j = i - 1; j >= 0; j--) {
		pc[i] = v*pc[i] + bp[bp_order-i][j];
	    }
	}
	V = pc[0];
	for (i = bp_order; i >= 1; i--) {
	    V = u*V + pc[bp_order-i+1];
	}
	x[1] = V + img[1];
	return x;
    }


    // make a function that does undistortion 
    private double[] undistort(double pos[]) {
	// first compute the order of polynomial
	int a_order = hdr.getAorder();
	// pc below has ten slots, so a_order and b_order must each be at most 9.
	int b_order = hdr.getBorder();
	double pc[] = new double[10];

	// Same evaluation as distort, but with the A/B coefficients. pix2sky uses it, while sky2pix
	// uses AP/BP.
	double u = pos[0] - crpix[0];
	double v = pos[1] - crpix[1];

	// now compute the u' v'
	double U = 0.0;
	double V = 0.0;

	// first get A coefficients
	double a[][] = hdr.getA();

	// evaluate U by rewriting the equation
	int i;
	for (i = 0; i <= a_order; i++) {
	    pc[i] = a[a_order-i][i];
	    for (int j = i - 1; j >= 0; j--) {
		pc[i] = v*pc[i] + a[a_order-i][j];
	    }
	}
	U = pc[0];
	for (i = a_order; i >= 1; i--) {
	    U = u*U + pc[a_order-i+1];
	}
	double x[] = new double[2];
	x[0] = U + pos[0];

	// evaluate V by rewriting the equation
	double b[][] = hdr.getB();
	for (i = 0; i <= b_order; i++) {
	    pc[i] = b[b_order-i][i];
	    for (int j = i - 1; j >= 0; j--) {
		pc[i] = v*pc[i] + b[b_order-i][j];
	    }
	}
	V = pc[0];
	for (i = b_order; i >= 1; i--) {
	    V = u*V + pc[b_order-i+1];
	}
	x[1] = V + pos[1];
	return x;
    }

    /**
     * Check this before converting; any value other than 0 means the conversions return null.
     */
    public int getProjectionStatus() {
	return proj_status;
    }
    
    /**
     * Can be non-null while the status is 0, when the CD-derived rotations differ by more than a
     * degree.
     */
    public String getErrMsg() {
	return err_msg;
    }

    public String getProjType() {
	return proj_type;
    }

    public int getCsys() {
	return csys;
    }
    public double getEpoch() {
	return epoch;
    }

    /**
     * Delegates to hdr rather than returning the field held here.
     */
    public double[] getCrpix() {
	double copy[] = hdr.getCrpix();
	return copy;
    }
    
    public double[] getCrval() {
	double copy[] = hdr.getCrval();
	return copy;
    }
    
    /**
     * Returns a fresh copy of the cdelt array the conversions use, including any values derived
     * from CD.
     */
    public double[] getCdelt() {
	double cdc[] = new double[2];
	cdc[0] = cdelt[0];
	cdc[1] = cdelt[1];
	return cdc;
    }
    
    /**
     * In the non-DSS path this may differ from the header CROTA2 after CD derivation, negation for
     * flipped axes and wrapping.
     */
    public double getCrota2() {
	return crota2;
    }
    
    public String[] getCtype() {
	String ctp[] = hdr.getCtype();
	return ctp;
    }

    public int getNrows() {
	return nrows;
    }
    
    public int getNcols() {
	return ncols;
    }

    public String getCsysStr() {
	return hdr.getCsysStr();
    }

    public String getEpochStr() {
	return hdr.getEpochStr();
    }

    public ImFitsHdr getImFitsHdr() { return hdr;}

    
    /**
     * Reads the FITS file named by the first argument under a fixed directory, prints its size and
     * reference values, and builds a projection without using it. If reading fails, the message is
     * printed, hdr stays null, and getNrows then throws a NullPointerException.
     */
    public static void main(String[] args) {
	String infile = "/home/user/java/data/"+args[0];
	ImFitsHdr hdr = null;
	try {
	    hdr = new ImFitsHdr(infile);
	}
	catch (Exception e) {
	    System.out.println(e.getMessage());
	}
	int nl = hdr.getNrows();
	int ns = hdr.getNcols();
	System.out.println("nl= " + nl + " ns= " + ns);

	double[] cdelt = hdr.getCdelt();
	double[] crpix = hdr.getCrpix();
	double[] crval = hdr.getCrval();

	System.out.println("cdelt= "+cdelt[0]+" "+cdelt[1]);
	System.out.println("crpix= "+crpix[0]+" "+crpix[1]);
	System.out.println("crval= "+crval[0]+" "+crval[1]);

	String[] ctype = hdr.getCtype();

	System.out.println("ctype= "+ctype[0]);
	new ImageProjection(hdr);
    }
    
}
