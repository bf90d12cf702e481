/*
 * Builds astronomical plotting symbols at a sky position and draws them on an image canvas. The
 * constructor copies the projection's coordinate system, epoch and pixel scale. computeFixedSymbol
 * and computeParamSymbol lay out vertices around the position and join them with curves from
 * computeCurve, or run spokes to the center. They project those curves with sky2Pix and append
 * each result to polyVec. draw then sets a color and draws one of two things: a small pixel marker
 * around pixel_center, for symbols flagged through setPixelSymbolParam or setNoprojSymbol, or the
 * projected curves in polyVec. After either, it can add a centered text label.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImageProjection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public class SkySymbol extends SkyCurve {

    /**
     * Projection used both for the center (sky2pix) and for every curve passed to sky2Pix; the
     * constructor reads size, system, epoch and scale from it.
     */
    private ImageProjection proj = null;
    /**
     * Center of the last computed symbol in its own data system, returned by getLon and getLat.
     */
    private double lon_data;
    private double lat_data;
    private int csys_img;
    private int csys_data;
    private double epoch_img;
    private double epoch_data;
    private String projtype_img = null;
    /**
     * Absolute first-axis increment of the projection; multiplies pixel counts into sky sizes and
     * is the step handed to computeCurve.
     */
    private double res;
    /**
     * Radians per degree.
     */
    private double rpd = Math.PI / 180.0D;
    private int nl = 0;
    private int ns = 0;
    private String color = "green";
    /**
     * Shape name matched by draw's marker branch; setSymbolType overwrites it from a numeric type.
     */
    private String typestr = "+";
    private String labelstr = "";
    private int labelHeight = 0;
    private int fontsize = 8;
    private java.awt.FontMetrics fontMetrics = null;
    private java.awt.Font font = null;
    private String fontColor = null;
    /**
     * Full marker size in screen pixels for the no-projection drawing path.
     */
    private int sz_pixel = 3;
    /**
     * Pixel position of the symbol center, set only by computePixCenter; it stays null if no
     * conversion succeeded.
     */
    private double[] pixel_center = null;
    private boolean noprojSymbol = false;
    private int nvertex = 0;
    /**
     * Passed through to sky2Pix; in computePixCenter the values 3 and 4 also wrap the longitude.
     */
    private int ipole = 0;
    private int linewidth = 1;
    /**
     * One entry per edge or spoke, each the Vector returned by sky2Pix. draw reads an entry as a
     * Vector of pieces, each a Vector of Point2D.Double. This class only appends to it, so
     * repeated compute calls accumulate curves.
     */
    Vector polyVec = new Vector(10, 10);
    private boolean interpolation = true;
    private boolean numberedSymbol = false;
    private boolean numberOnly = false;
    private boolean debug = false;
    private boolean debug_computeParamSymbol = false;


    public SkySymbol(ImageProjection proj, int ipole) {
	this.proj = proj;
	this.ipole = ipole;
	this.nl = proj.getNrows();
	this.ns = proj.getNcols();
	this.csys_img = proj.getCsys();
	this.epoch_img = proj.getEpoch();
	this.projtype_img = proj.getProjType();
	res = Math.abs(proj.getCdelt()[0]);
    }

    /**
     * Returns the position of the first entry equal to inputs, or -1 if none matches; for example
     * "b" in {"a","b","b"} gives 1. Setting isoff ends the loop at the first match. Entries of all
     * must be non-null, since equals is called on them.
     */
    private int getIndex(String inputs, String[] all) {
	int index = -1;
	int isoff = 0;
	int n = all.length;
	for (int i = 0; i < n && isoff == 0; i++) {
	    if (all[i].equals(inputs)) {
		isoff = 1;
		index = i;
	    }
	}
	return index;
    }

    /** Converts the data position to the image system and stores its pixel location.
     */
    public void computePixCenter(Point2D.Double data, int csys_data,
	double epoch_data) {
	double[] txy = new double[2];
	txy[0] = data.getX();
	txy[1] = data.getY();
	// Conversion happens only when the system or the epoch differs from the image. If SkyCoord
	// fails, the method returns early and pixel_center keeps its earlier value, which may be null.
	if (csys_data != csys_img || epoch_data != epoch_img) {
	    SkyCoord t = null;
	    try {
		t = new SkyCoord(txy[0], txy[1], csys_data, epoch_data);
		txy[0] = t.lon(csys_img, epoch_img);
		txy[1] = t.lat(csys_img, epoch_img);
	     } catch (SkyCoordException e) {
		t = null;
		return;
	     }
	}

	// For ipole 3 or 4 the longitude is moved into [-180, 180]: 350 becomes -10, and -200 becomes
	// 160.
	if (ipole == 3 || ipole == 4) {
	    if (txy[0] > 180.0D)  
		txy[0] = txy[0] - 360D;
	    else  
		if (txy[0] < - 180.0D) 
		    txy[0] = txy[0] + 360D;
	}
	pixel_center = proj.sky2pix(txy); 
    }

    public void computeFixedSymbol(Point2D.Double data, int csys_data,
	double epoch_data, int type, int side, int sz) {
	int d = 0;
	// Converts a pixel count into a full sky size; for example res 0.001 and sz 10 give 0.01.
	double sz_used = res * sz;
	setSymbolType(type);
	if (d!=0) {
	    System.out.println("XXX computeFixedSymbol 1: npixels= "+sz);
	    System.out.println("symbol_type= "+type);
	    System.out.println("typestr= "+typestr);
	    System.out.println("res= "+res+" sz= "+sz_used);
	    System.out.println("csys= "+csys_data+" epoch= "+epoch_data);
	}
	// Delegates to the double overload, which lays out vertices at half of sz_used from the
	// center.
	computeFixedSymbol(data, csys_data, epoch_data, type, side, sz_used);
    }

    /**
     * sz is the full symbol size in sky units; vertices sit at sz/2 from the center. side0 is used
     * only by types that do not force their own vertex count.
     */
    public void computeFixedSymbol(Point2D.Double data, int csys_data,
	double epoch_data, int type_in, int side0, double sz) {
	int d = 0;
	if (d!=0) {
	    System.out.println("XXX computeFixedSymbol 2: symbol_type= "
		+type_in);
	}

	double x_center = data.getX();
	double y_center = data.getY();
	lon_data = x_center;
	lat_data = y_center;
	this.csys_data = csys_data;
	this.epoch_data = epoch_data;
	double dist;
	double[][] result = null;
	int side = side0;
	int i;
	int np;
	boolean line;
	double offset = 0D;

	// The pixel center is computed first, so draw can place a marker or label even though the
	// curves are built separately.
	computePixCenter(data, csys_data, epoch_data);
	setSymbolType(type_in);

	int type = type_in;

	/* closed outline for these types, spokes to the center otherwise */
	if(type == 0 || type == 2 || type == 3 || type == 6 || 
	    type == 7 || type == 8 || type == 9) 
	    line = true;
	else line = false; 

	// Box, diamond and x always get four vertices, whatever side0 is.
	if(type == 5 || type == 6 || type == 7) {
	    side = 4;   
	}
	/* + : four spokes turned by 45 degrees */
	if(type == 4) {
	    side = 4;
	    offset = 45D;
	}
	/* circle: more vertices for larger sizes */
	if(type == 3) {
	    // sz/res is the size in pixels; a 400-pixel circle therefore gets 36 vertices.
	    if(( int) (sz/res) < 300) side = 24;
	    else if(( int) (sz/res) < 500) side = 36;
	    else side = 48;
	}
	// np keeps the side count before the star doubling; it is only printed in debug output.
	np = side;
	/* star: alternating outer and inner vertices */
	if(type == 2) {
	    // A 5-point star becomes 10 vertices, with the odd ones pulled inward below.
	    side = 2*side;
	}
	// Outline types need nvertex of at least 1, because the closing edge reads result[nvertex-1].
	nvertex =  side;

	result = new double[side][];
	if(d != 0) {
	    System.out.println("nvertex= "+nvertex);
	    System.out.println("type= "+type);
	    System.out.println("side= "+np);
	    System.out.println("size= "+sz);
	    System.out.println("data= "+data.getX()+" "+data.getY());
	}

	for(i = 0; i < side; i++)
	{
	    double angle;
	    // An even count starts half a step from 0, so a 4-vertex box gets corners at 45, 135, 225
	    // and 315 degrees. For the plus, offset 45 shifts these to 0, 90, 180 and 270. A star with
	    // 10 vertices uses 360*(i+1)/side, giving 36, 72, ..., 360. An odd count starts at 0, so a
	    // triangle gets 0, 120 and 240.
	    if(side%2 == 0) {
		if(type == 2) /* star  */
		    angle = -offset + 360D*(i+1)/side;
		else
		angle =  -offset + 180D/side+ i*360D/side;
	    }
	    else
		angle = -offset + i*360D/side;
		// computePoint offsets the center along the direction given by the angle's sine and
		// cosine. Odd-index star vertices use a third of the radius, which forms the inner
		// notches.
		dist = sz/2;
		if(type == 2 && (i%2) == 1)
		    result[i] = computePoint(x_center, y_center,
			Math.sin(angle * rpd),
			Math.cos(angle * rpd), dist/3);
		else
		    result[i] = computePoint(x_center, y_center,
			Math.sin(angle*rpd),
			Math.cos(angle * rpd), dist);
		if(d != 0) System.out.println("i= "+i+" vertex= "+ 
		    result[i][0] + " "+result[i][1]);
	}

	Vector v1 = null;
	// Spoke types join each vertex to the center, so a plus or x with four vertices yields four
	// separate curves.
	if (!line) { /* spokes from each vertex to the center */
	    for (i = 0; i < side; i++) {
		// Each curve is sampled with step res and parameter 3.0, then projected to pixels for this
		// image.
		Point2D.Double[] pos = computeCurve( new Point2D.Double(result[i][0], result[i][1]),
		new Point2D.Double(x_center, y_center),res, 3.0);  
		if (d != 0) {
		    System.out.println("i= "+i+" curve.length= "+pos.length);
		}
		v1 = sky2Pix(pos, csys_data, epoch_data, proj, ipole);
		polyVec.addElement(v1);
		v1 = null;
	    }
	}
	else {   /* frame */
	    // Joins each consecutive vertex pair; the edge after the loop closes the outline from the
	    // last vertex back to the first, for nvertex edges in all.
	    for (i = 0; i < nvertex-1; i++) {
		Point2D.Double[] pos = computeCurve( new Point2D.Double(result[i][0], result[i][1]),
		new Point2D.Double(result[i+1][0], result[i+1][1]),res, 3.0);  
		if (d != 0) {
		    System.out.println("i= "+i+" curve.length= "+pos.length);
		}
		v1 = sky2Pix(pos, csys_data, epoch_data, proj, ipole);
		polyVec.addElement(v1);
		v1 = null;
	    }             
	    Point2D.Double[] pos = computeCurve(
	    new Point2D.Double(result[nvertex-1][0], result[nvertex-1][1]),
	    new Point2D.Double(result[0][0], result[0][1]),res, 3.0);
	    v1 = sky2Pix(pos, csys_data, epoch_data, proj, ipole);
	    if (d != 0) {
		System.out.println("n-1= "+(nvertex-1)+" curve.length= "+pos.length);
	    }
	    polyVec.addElement(v1);
	    v1 = null;
	}
	result = null;

    }

    /**
     * d0 and d1 are radii in arcseconds and ang is a position angle in degrees. Unlike
     * computeFixedSymbol, this method does not set pixel_center, so a marker or label needs it
     * computed separately.
     */
    public void computeParamSymbol(Point2D.Double data, int csys_data, 
	double epoch_data,
	String shape, double d0, double d1, double ang) {
	int debug = 0;
	double x_center = data.getX();
	double y_center = data.getY();
	lon_data = x_center;
	lat_data = y_center;
	this.csys_data = csys_data;
	this.epoch_data = epoch_data;
	int nn;
	int type; 

	if(debug != 0) {
	    System.out.println("SkySymbol.computeParamSymbol:");
	    System.out.println("lon= "+x_center);
	    System.out.println("lat= "+y_center);
	    System.out.println("csys= "+csys_data);
	    System.out.println("epoch= "+epoch_data);
	    System.out.println("shape= "+shape);
	    System.out.println("r1= "+d0);
	    System.out.println("r2= "+d1);
	    System.out.println("angle= "+ang);
	}

	// A circle copies d0 into d1 so both ellipse axes match. Any shape name other than circle,
	// ellipse or rectangle is drawn as a 24-vertex ellipse.
	if(shape.equalsIgnoreCase("circle") 
	    || shape.equalsIgnoreCase("ellipse")) {
	    type = 0; 
	    nn = 24;
	    if(shape.equalsIgnoreCase("circle")) d1=d0;
	}
	else if(shape.equalsIgnoreCase("rectangle")) {   
	      type = 1;
	      nn = 4;
	}
	else {  
	    type = 0;
	    nn = 24;
	}

	if(debug != 0) {
	    System.out.println("type= "+type);
	    System.out.println("nside= "+nn);
	}
	double tta, ttb, dtt, cosa, sina, cos0, sin0, cosb, sinb;
	double[][] result;
	double[] px, py;
	result = new double[nn][2];
	px = new double[nn];
	py = new double[nn];
	// Center longitude and latitude in radians.
	tta = x_center * rpd; //alpha
	ttb = y_center * rpd; //delta
	// Arcseconds to radians: 3600 arcseconds becomes about 0.01745.
	double dda = d0 * (rpd / 3600.0d);
	double ddb = d1 * (rpd / 3600.0d);
	double angle = ang * rpd; //position angle
	// Angular step between ellipse vertices: 15 degrees for 24 vertices.
	dtt = 360.0d * rpd / nn;
	cosa = Math.cos(angle);
	sina = Math.sin(angle);
	cos0 = Math.cos(tta);
	sin0 = Math.sin(tta);
	cosb = Math.cos(ttb);
	sinb = Math.sin(ttb);
	for(int i = 0; i < nn; i++) {
	    double tx, tz, dx, dy, dz;
	    // Ellipse offsets put d0 along the py axis and d1 along the px axis, both in radians.
	    // Rectangles start from zero here.
	    if(type != 0) px[i] = 0.0d;
	    else  px[i] = ddb * Math.sin(i*dtt); 
	    if(type != 0) py[i] = 0.0d;
	    else  py[i] = dda * Math.cos(i*dtt);
	    // All four corners are rewritten on every pass, so each index holds its corner when it is
	    // used; with nn = 4 the corners are ±half of each side.
	    if(type == 1) { /* rectangle */
		px[0] = 0.5d*dda; py[0] = 0.5d*ddb;
		px[1] = 0.5d*dda; py[1] = -0.5d*ddb;
		px[2] = -0.5d*dda; py[2] = -0.5d*ddb;
		px[3] = -0.5d*dda; py[3] = 0.5d*ddb;
	    }
	    /* rotate the offsets by the position angle, then to the center position */
	    dx = py[i] * cosa - px[i] * sina;
	    dy = py[i] * sina + px[i] * cosa;
	    // dz completes a unit vector from the two tangent offsets, which must satisfy dx²+dy² ≤ 1
	    // or the result is NaN. The vector is then rotated by the center latitude and, two lines
	    // on, by the center longitude, so zero offset lands on the center.
	    dz = Math.sqrt(1.0d - dy*dy - dx*dx);
	    tx = dz * cosb - dx * sinb;
	    tz = dz * sinb + dx * cosb;
	    dx = tx * cos0 - dy * sin0;
	    dy = tx * sin0 + dy * cos0;
	    /* back to degrees */
	    result[i][0] = Math.atan2(dy, dx)/rpd;
	    result[i][1] = Math.asin(tz)/rpd;
	}
		 
	px = null;
	py = null;

	Vector v1 = null;

	// Consecutive vertices are joined as in computeFixedSymbol's outline, and the curve after the
	// loop closes the shape.
	for (int i = 0; i < nn-1; i++) {
	    Point2D.Double[] pos = computeCurve( new Point2D.Double(result[i][0], result[i][1]),
	    new Point2D.Double(result[i+1][0], result[i+1][1]),res, 3.0);
	    if (debug != 0) {
		System.out.println("i= "+i+" curve.length= "+pos.length);
	    }
	    v1 = sky2Pix(pos, csys_data, epoch_data, proj, ipole);
	    polyVec.addElement(v1);
	}

	Point2D.Double[] pos = computeCurve(
	new Point2D.Double(result[nn-1][0], result[nn-1][1]),
	new Point2D.Double(result[0][0], result[0][1]),res, 3.0);
	if (debug != 0) {
	    System.out.println("nside-1= "+(nn-1)+" curve.length= "
	    +pos.length);
	}
	v1 = sky2Pix(pos, csys_data, epoch_data, proj, ipole);
	polyVec.addElement(v1);

	result = null;
    }


    /** Sets color, type and pixel size of a symbol drawn without projection. */
    public void setPixelSymbolParam(String color,
	String symbol_type, int sz_pixel) {
	int d = 0;
	// This flag sends draw down the pixel-marker branch instead of the projected curves.
	noprojSymbol = true;
	this.color = color;
	typestr = symbol_type;
	this.sz_pixel = sz_pixel;
	if(d != 0) { 
	    System.out.println("noprojSymbol= "+noprojSymbol+
	    " color= "+color+" typestr= "+typestr+" sz_pixel= "
	    +this.sz_pixel);
	}
    }

    public void setNumberOnly(boolean ok) {
	// With this set, draw skips both the marker and the curve drawing, leaving only a numbered
	// label if one is enabled.
	numberOnly = ok;
	if (debug) {
	    System.out.println("setNumberOnly called: val= "+ok);
	}
    }

    public void setNumberedSymbol(boolean ok) {
	numberedSymbol = ok;
    }

    public void setSymbolTypeStr(String typestr) {
	this.typestr = typestr;
    }

    public void setSymbolType(int type) {
	// Numbers outside 0..12 leave typestr unchanged. In marker mode draw matches the names for 3
	// to 9 and 11; "polygon", "skeletal", "starred" and "numberonly" fall through every branch, so
	// no marker shape is drawn.
	if(type == 0) typestr = "polygon";
	else if(type == 1) typestr = "skeletal";
	else if(type == 2) typestr = "starred";
	else if(type == 3) typestr = "circle";
	else if(type == 4) typestr = "+";
	else if(type == 5) typestr = "x";
	else if(type == 6) typestr = "box";
	else if(type == 7) typestr = "diamond";
	else if(type == 8) typestr = "uptriangle";
	else if(type == 9) typestr = "dntriangle";
	else if(type == 10) typestr = "fixedstar";
	else if(type == 11) typestr = "asterisk";
	else if(type == 12) typestr = "numberonly";
    }
    
    public void setFontColor(String fontColor) {
	this.fontColor = fontColor;
    }

    public void setLabel(String label) {
	labelstr = label;
    }

    public void setLabelHeight(int sz) {
	labelHeight = sz;
    }
    
    public void setFontSize(int sz) {
	fontsize = sz;
    }
    
    public void setFontMetrics(java.awt.FontMetrics fm) {
	fontMetrics = fm;
    }

    public String getFontColor() {
	return fontColor;
    }

    public String getLabel() {
	return labelstr;
    }

    public int getLabelHeight() {
	return labelHeight;
    }
    
    public int getFontSize() {
	return fontsize;
    }

    public java.awt.FontMetrics getFontMetrics() {
	return fontMetrics;
    }

    public void setNoprojSymbol(boolean ok) {
	noprojSymbol = ok;
    }

    public boolean getNoprojSymbol() {
	 return noprojSymbol;
    }

    public void setInterpolation(boolean ok) {
	interpolation = ok;
    }

    public boolean getInterpolation() {
	 return interpolation;
    }

    public double getLon() {
	return (lon_data);
    }

    public double getLat() {
	return (lat_data);
    }

    public double getEpoch() {
	return (epoch_data);
    }

    public int getCsys() {
	return (csys_data);
    }

    public void setLineWidth(int linewidth) {
	this.linewidth = linewidth;
    }

    public void setSymbolColor(String color) {
	this.color = color;
    }
    
    private void setComplementColor(Graphics g, String color) {
	// Picks a contrasting color for the symbol color; a name with no entry here leaves g's current
	// color as it was. The name is lowercased, so it must not be null.
	color = color.toLowerCase();
	if (color.equals("black")) {
	    g.setColor(Color.white);
	}
	else if (color.equals("blue")) {
	    g.setColor(Color.yellow);
	}
	else if (color.equals("dodgerblue")) {
	    g.setColor(Color.yellow);
	}
	else if (color.equals("cyan")) {
	    g.setColor(Color.red);
	}
	else if (color.equals("gray") || color.equals("grey")) {
	    g.setColor(Color.yellow);
	}
	else if (color.equals("darkgray") || color.equals("darkgrey")) {
	    g.setColor(Color.yellow);
	}
	else if (color.equals("green")) {
	    g.setColor(Color.magenta);
	}
	else if (color.equals("lightgray") || color.equals("lightgrey")) {
	    g.setColor(Color.yellow);
	}
	else if (color.equals("magenta")) {
	    g.setColor(Color.green);
	}
	else if (color.equals("red")) {
	    g.setColor(Color.cyan);
	}
	else if (color.equals("white")) {
	    g.setColor(Color.black);
	}
	else if (color.equals("yellow")) {
	    g.setColor(Color.blue);
	}
}

    private void setColor(Graphics g, String color) {
	int ok;
	// A null color gives green. Names are matched after lowercasing, and any unrecognized name
	// gives yellow.
	if (g == null) return;
	if (color == null) {
	    g.setColor(Color.green);
	}
	else {
	    color = color.toLowerCase();
	    if (color.equals("black")) {
		g.setColor(Color.black);
	    }
	    else if (color.equals("gray") || color.equals("grey")) {
		g.setColor(Color.gray);
	    }
	    else if (color.equals("darkgray") || color.equals("darkgrey")) {
		g.setColor(Color.darkGray);
	    }
	    else if (color.equals("lightgray") || color.equals("lightgrey")) {
		g.setColor(Color.lightGray);
	    }
	    else if (color.equals("blue")) {
		g.setColor(Color.blue);
	    }
	    else if (color.equals("dodgerblue")) {
		g.setColor(new Color(24, 116, 205, 255));
	    }
	    else if (color.equals("cyan")) {
		g.setColor(Color.cyan);
	    }
	    else if (color.equals("green")) {
		g.setColor(Color.green);
	    }
	    else if (color.equals("darkgreen")) {
		g.setColor(new Color( 0, 100, 0, 255));
	    }
	    else if (color.equals("lightgreen")) {
		g.setColor(new Color(9, 249, 17, 255));
	    }
	    else if (color.equals("red")) {
		g.setColor(Color.red);
	    }
	    else if (color.equals("deepred")) {
		g.setColor(new Color( 139, 0, 0, 255));
	    }
	    else if (color.equals("pink")) {
		g.setColor(Color.pink);
	    }
	    else if (color.equals("hotpink")) {
		g.setColor(new Color( 238, 106, 167, 255));
	    }
	    else if (color.equals("magenta")) {
		g.setColor(Color.magenta);
	    }
	    else if (color.equals("magenta3")) {
		g.setColor(new Color( 205, 0, 205, 255));
	    }
	    else if (color.equals("orchard")) {
		g.setColor(new Color( 191, 62, 255, 255));
	    }
	    else if (color.equals("purple")) {
		g.setColor(new Color( 125, 38, 205, 255));
	    }
	    else if (color.equals("orange")) {
		g.setColor(new Color( 255, 165, 0, 255));
	    }
	    else if (color.equals("yellow")) {
		g.setColor(Color.yellow);
	    }
	    else if (color.equals("lemonchiffon")) {
		g.setColor(new Color( 255, 250, 205, 255));
	    }
	    else if (color.equals("white")) {
		g.setColor(Color.white);
	    } else if (color.length() == 7 && color.charAt(0) == '#') {
			/* "#rrggbb" with lowercase hex digits */
			ok = 1;
			// Because color was lowercased, "#FF8000" also passes the digit test and yields (255,
			// 128, 0); a string such as "#12345g" falls back to yellow.
			for (int ii = 1; ii < 7; ii++) if (color.charAt(ii) != '0' &&
			                                  color.charAt(ii) != '1' &&
			                                  color.charAt(ii) != '2' &&
			                                  color.charAt(ii) != '3' &&
			                                  color.charAt(ii) != '4' &&
			                                  color.charAt(ii) != '5' &&
			                                  color.charAt(ii) != '6' &&
			                                  color.charAt(ii) != '7' &&
			                                  color.charAt(ii) != '8' &&
			                                  color.charAt(ii) != '9' &&
			                                  color.charAt(ii) != 'a' &&
			                                  color.charAt(ii) != 'b' &&
			                                  color.charAt(ii) != 'c' &&
			                                  color.charAt(ii) != 'd' &&
			                                  color.charAt(ii) != 'e' &&
			                                  color.charAt(ii) != 'f') ok = 0;
			if (ok != 0) {
				int iR = Integer.parseInt(color.substring(1, 3), 16);
				int iG = Integer.parseInt(color.substring(3, 5), 16);
				int iB = Integer.parseInt(color.substring(5, 7), 16);
				g.setColor(new Color(iR, iG, iB));
			} else {
				g.setColor(Color.yellow);
			}
		}

	    else {
		g.setColor(Color.yellow);
	    }
	}
    }
    
    public void draw(Graphics g, double zoomFactor, int xi, int yi,
		     int w, int h) {
	// Uses the stored line width and normal colors.
	draw(g, zoomFactor, xi, yi, w, h, linewidth);
    }

    public void draw(Graphics g, double zoomFactor, int xi, int yi,
		     int w, int h, int linewidth) {
	draw(g, zoomFactor, xi, yi, w, h, linewidth, false);
    }


    public void draw(Graphics g, double zoomFactor, int xi, int yi,
		     int w, int h, boolean complement) {
	// Uses the stored line width with the requested color mode.
	draw(g, zoomFactor, xi, yi, w, h, linewidth, complement);
    }

    /* h is height of canvas */
    public void draw(Graphics g, double zoomFactor, int xi, int yi,
		     int w, int h, int linewidth, boolean complement) {
	int x_center, y_center;
	Vector v = null;
	Vector v1 = null;
	int debug = 0;

	if(debug != 0) {
	    System.out.println("SkySymbol.draw: color= "+color+
		" nvertex= "+nvertex);
	    System.out.println("sx= "+xi+" sy= "+yi+" w= "+w+" h= "+h+
		" scale= "+zoomFactor+" mode= "+complement);
	}
 
 	if(complement) setComplementColor(g, color);
	else setColor(g, color);	

	if (g == null) return;
	Graphics2D g2 = (Graphics2D) g;
	if(debug != 0) {
	    System.out.println("SkySymbol.draw: noprojSymbol= "
	    +noprojSymbol);
	    System.out.println("pixel_center= "+pixel_center[0]+
		" "+pixel_center[1]);
	}
	// The centers stay 0 while pixel_center is null, which the null test below handles. The +0.5
	// and int cast rounds non-negative values: (10.3 - 5) * 2 + 0.5 =
	// 11.1 gives 11, while negative values truncate toward zero.
	x_center = (pixel_center == null) ? 0 : (int) ((pixel_center[0]- xi)*zoomFactor + 0.5);
	y_center = (pixel_center == null) ? 0 : (int) ((pixel_center[1]- yi)*zoomFactor + 0.5);
	if(debug != 0) {
	    System.out.println("x= "+x_center+" y= "+y_center);
	}
	// The marker branch runs only for no-projection symbols. It draws nothing while pixel_center
	// is null, since there is no point to center on.
	if (noprojSymbol && !numberOnly) {
	    if (debug != 0)
		System.out.println("got here");
	    if (pixel_center == null)
		return;
	    else {
	    if (debug != 0) {
		System.out.println("pixel_center= "+pixel_center[0]+
		    " "+pixel_center[1]);
		System.out.println("sz_pixel= "+sz_pixel);
		System.out.println("typestr= "+typestr);
		System.out.println("color= "+color); 
	    }
	    // Any width above 1 becomes a 2-pixel stroke; the stroke is set back to 1 after the shape.
	    if (linewidth > 1) 
		g2.setStroke(new BasicStroke(2.0f)); 

	    int xs[];
	    int ys[];
	    double sz = 0D;
	    int sz_int = 0;
	    int sz2_int = 0;

	    if (typestr.equalsIgnoreCase("box")) {
		// The half size is rounded: sz_pixel 5 gives 3, so the box is 6 pixels wide.
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D + 0.5);
		g.drawRect(x_center-sz_int, y_center-sz2_int,
			   2*sz_int, 2*sz2_int);
	    }
	    else if (typestr.equals("cross") || typestr.equals("x")) {
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D + 0.5);
		g.drawLine(x_center - sz_int, y_center - sz2_int,
		    x_center + sz_int, y_center + sz2_int);
		g.drawLine(x_center - sz_int, y_center + sz2_int,
		    x_center + sz_int, y_center - sz2_int);
	    }
	    else if (typestr.equals("plus") || typestr.equals("+")) {
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D + 0.5);
		g.drawLine(x_center - sz_int, y_center,
		    x_center + sz_int, y_center);
		g.drawLine(x_center, y_center + sz2_int,
		    x_center, y_center - sz2_int);
	    }
	    else if (typestr.equalsIgnoreCase("circle") ||
		typestr.equalsIgnoreCase("o")) {
		sz = (double) sz_pixel/2D;
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		g.drawOval(x_center-sz_int, y_center-sz_int,
			   2*sz_int, 2*sz_int);
	    }
	    else if (typestr.equalsIgnoreCase("diamond")) {
		xs = new int[5]; 
		ys = new int[5];
		// The diamond is taller than wide: sz_pixel 5 gives a vertical half of 4 and a horizontal
		// half of 2. The fifth point repeats the first to close the polyline.
		sz_int = (int)((double) sz_pixel/2D + 1.5);
		sz2_int = (int)((double) sz_pixel/2D);
		xs[0] = x_center;
		ys[0] = y_center + sz_int;
		xs[1] = x_center - sz2_int;
		ys[1] = y_center;
		xs[2] = x_center;
		ys[2] = y_center - sz_int;
		xs[3] = x_center + sz2_int; 
		ys[3] = y_center;
		xs[4] = x_center;
		ys[4] = y_center + sz_int;
		g.drawPolyline(xs, ys, 5);
	    }
	    else if (typestr.equalsIgnoreCase("uptriangle") ||
		typestr.equalsIgnoreCase("triangle")) {
		xs = new int[4];
		ys = new int[4];
		// Screen y grows downward, so y_center - sz_int is the apex of the upward triangle;
		// sz_pixel 5 gives a half height of 3 and a half base of 2.
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D - 0.5);
		xs[0] = x_center;
		ys[0] = y_center - sz_int;
		xs[1] = x_center-sz2_int;
		ys[1] = y_center + sz_int;
		xs[2] = x_center+sz2_int;
		ys[2] = y_center + sz_int;
		xs[3] = x_center;
		ys[3] = y_center - sz_int;
		g.drawPolyline(xs, ys, 4);
	    }
	    else if (typestr.equalsIgnoreCase("dntriangle")) {
		xs = new int[4];
		ys = new int[4];
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D - 0.5);
		xs[0] = x_center;
		ys[0] = y_center + sz_int;
		xs[1] = x_center + sz2_int;
		ys[1] = y_center - sz_int;
		xs[2] = x_center - sz2_int;
		ys[2] = y_center - sz_int;
		xs[3] = x_center;
		ys[3] = y_center + sz_int;
		g.drawPolyline(xs, ys, 4);
	    }
	    else if (typestr.equalsIgnoreCase("fixedstar") ||
		     typestr.equalsIgnoreCase("star")) {
		xs = new int[4];
		ys = new int[4];
		/* two overlapping triangles */
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/4D + 0.5);
		int half_res = (int)((double) sz_pixel/2D + 0.5);
		xs[0] = x_center;
		ys[0] = y_center + sz_int;
		xs[1] = x_center - half_res;
		ys[1] = y_center - sz2_int;
		xs[2] = x_center + half_res;
		ys[2] = y_center - sz2_int;
		xs[3] = x_center;
		ys[3] = y_center + sz_int;
		g.drawPolyline(xs, ys, 4);

		xs[0] = x_center;
		ys[0] = y_center - sz_int;
		xs[1] = x_center + half_res;
		ys[1] = y_center + sz2_int;
		xs[2] = x_center - half_res;
		ys[2] = y_center + sz2_int;
		xs[3] = x_center;
		ys[3] = y_center - sz_int;
		g.drawPolyline(xs, ys, 4);
	    }
	    else if (typestr.equalsIgnoreCase("asterisk")) {
		sz_int = (int)((double) sz_pixel/2D + 0.5);
		sz2_int = (int)((double) sz_pixel/2D + 0.5);
		g.drawLine(x_center - sz_int, y_center - sz2_int,
		    x_center + sz_int, y_center + sz2_int);
		g.drawLine(x_center - sz_int, y_center + sz2_int,
		    x_center + sz_int, y_center - sz2_int);
		g.drawLine(x_center - sz_int, y_center,
		    x_center + sz_int, y_center);
		g.drawLine(x_center, y_center + sz2_int,
		    x_center, y_center - sz2_int);
	    }

	    }
	    g2.setStroke(new BasicStroke(1.0f));
	}
	else if (!numberOnly) {
	    // With no curves the method returns at once, so no numbered label is drawn either.
	    int tot = 0;
	    tot = polyVec.size(); 
	    if(tot == 0) {
		return;
	    }

	    for(int ii = 0; ii < tot; ii++) {
		if (linewidth > 1)   {
		    g2.setStroke(new BasicStroke(2.0f));
		}
		v1 = (Vector) polyVec.elementAt(ii);
		int count = v1.size();
		if(count == 0) {
		    continue;
		}
		/* draw the curve only if all its segment ends are inside the canvas */
		int ibound = 0;
		for(int jj = 0; jj < count; jj++) {
		    v = (Vector ) v1.elementAt(jj);
		    int nv = v.size();
		    Point2D.Double t0 = (Point2D.Double) v.elementAt(0);
		    Point2D.Double t1 = (Point2D.Double) v.elementAt(nv-1);
		    int xbegin = (int) (zoomFactor*(t0.getX()-xi)+0.5);
		    int ybegin = (int) (zoomFactor*(t0.getY()-yi)+0.5);
		    int xend = (int) (zoomFactor*(t1.getX()-xi)+0.5);
		    int yend = (int) (zoomFactor*(t1.getY()-yi)+0.5);
		    if(xbegin < 0 || xbegin > w || ybegin < 0
			|| ybegin > h) {
			ibound = -1; 
			break;
		    }
		    if(xend < 0 || xend > w || yend < 0
			|| yend > h) {
			ibound = -1;
			break;
		    }
		    if(ibound == -1) break;
		}
		if(debug != 0) {
		    System.out.println("i= "+ii+" ibound= "+ibound);
		}
		if(ibound == 0) {
	    	    int rx, ry;
		    for(int jj = 0; jj < count; jj++) {
			v = (Vector ) v1.elementAt(jj);
			int nv = v.size();
			int[] px = new int[nv];
			int[] py = new int[nv];
			for(int kk = 0; kk < nv; kk++) {
			    Point2D.Double t2 = 
			    (Point2D.Double) v.elementAt(kk);
			    // Same offset, zoom and round-half-up conversion as the center.
			    rx = (int) (zoomFactor*(t2.getX()-xi)+0.5);
			    ry = (int) (zoomFactor*(t2.getY()-yi)+0.5);
			    px[kk] = rx;
			    py[kk] = ry;
			}
			g2.drawPolyline(px, py, nv);
		    }   /* for jj */
		}   /* if ibound == 0 */
		/* reset */
		g2.setStroke(new BasicStroke(1.0f));
	    }
	}  /* not noprojSymbol */

	if(numberedSymbol) {
		// The metrics, font and label height are cached from g on first use and kept for later
		// draws.
		if (fontMetrics == null) fontMetrics = g.getFontMetrics();
		if (font == null)
			font = fontMetrics.getFont();
		if (labelHeight == 0)
			labelHeight = font.getSize();
		// Without a font color, the label keeps the symbol's color.
		if (fontColor != null) setColor(g, fontColor);
		int sWidth = fontMetrics.stringWidth(labelstr);
		// Centers the text on the symbol: the center at 100 pixels with a label 20 pixels wide
		// gives labelX 90. The baseline is lowered by half the label height. This needs
		// pixel_center to be set.
		int labelX = (int) (((pixel_center[0]- xi)*zoomFactor) - sWidth/2D + 0.5);
		int labelY = (int) (((pixel_center[1]- yi)*zoomFactor) + labelHeight/2D + 0.5);
		g2.drawString(labelstr, labelX, labelY);
	}
    }
}
