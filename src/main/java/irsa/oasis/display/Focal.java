package irsa.oasis.display;

import irsa.oasis.core.PolyCurve;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * <pre>
 * Read focal plane parameters from asciifile <focalName>
 * and set up Circle[] and PolyCurve[].
 * Positions are divided by the resolution <res> and rotated by <crota2>.
 * <pre>
 */
public class Focal {

    private BufferedReader in=null;
    private String line=null;
    private String focalName=null;
    private String[] key={"flip","offset","scale","set color","circle","move","draw"};
    private double res=0;
    private double crota2=0;
    private double rpd=Math.PI/180.;

    private int ncircle=0;
    private int npoly=0;
    /**
     * Room for at most 100 polylines, one per move line.
     */
    private int[] nside=new int[100]; 
    private double[] current_offset=new double[2];
    private double current_scale;
    private String current_color="white";
    private int xflip=0;
    private int yflip=0;

    Circle[] circle0=null;
    PolyCurve[] polyCurve0=null;

    Circle[] circle=null;
    PolyCurve[] polyCurve=null;

    /**
     * res stays 0 during this read, and rotate is not called, so getCircle, getPolyCurve and draw
     * have nothing until setResolution, read and rotate have run.
     */
    public Focal(String focalName,double crota2) {
	this.focalName=focalName;
	this.crota2=crota2;
	read();
    }

    public Focal(String focalName,double crota2,double res) {
	this.focalName=focalName;
	this.res=res;
	this.crota2=crota2;

	read();
	rotate(0);
    }

    /**
     * <pre>
     * This is the focal display part
     *
     * Pseudo code:
     * (1) Input <focalName> and construct in<BufferReader>
     * (2) Read <asciifile> to find the <key><parameters> line by line
     * (3) Decode <line> to <Circle> or <PolyCurve>
     *
     * Key words:
     * - flip
     *  defines whether data should be flipped before sent to output device
     *  ("x"): flip in the x (horizontal axis)
     *  ("y"): flip in the y
     *  default is none (""): no flipping
     *
     * - offset
     *    defines a relative position for the origin of the graphics which anchors the coordinate system.
     *     (a,b)
     *
     * - scale
     *      define the scaling which multiplies the subsequent numbers in the instructions.
     *        0.0070 
     *      Note that every time scale is changed, one should add a new <offset> just in case.
     *
     * - set color
     *      sets the color of subsequent drawing operations:
     *         white, black, red, green, blue, etc
     *
     * - circle r x0 y0
     *     circle centered at (x0,y0) with radius=r
     *
     * - move x0 y0
     *    move current point to absolute position (x0,y0)
     *
     * - draw x0 y0
     *     draw a line from current point to absolute coordinate (x0,y0), which become the new current point
     * <pre>
     */

    public void read() {

	open();

	// get the number of objects (circle and PolyCurve)
	int lineCount=0;
	try {
	    line="first";
	    ncircle=0;
	    npoly=0;
	    while (line != null) {
		line=in.readLine();
		if (line==null) break;
		if (line.length() > 0 && line.charAt(0) == '#') { lineCount++; continue; }
		if (line.indexOf("circle") != -1) ncircle++;
		if (line.indexOf("move") != -1) {
		    npoly++;
		    nside[npoly-1]=1;
		}
		// A draw line must follow some move line, since nside is indexed by the latest move. A
		// move with three draws gives nside 4.
		if (line.indexOf("draw") != -1) nside[npoly-1]++;
		lineCount++;
	    }
	} catch (IOException ex) {
	    System.err.println("end of file");
	}

	close();
	// A BufferedReader cannot rewind, so the resource is reopened for the second pass, which reads
	// exactly lineCount lines.
	open();

	// default
	current_offset[0]=0;
	current_offset[1]=0;
	current_scale=1;

	circle0=new Circle[ncircle];
	polyCurve0=new PolyCurve[npoly];

	int l=0;
	int m=-1;

	String[] word=null;
	double[] value=null;
	double[] d=new double[2];
	int n=0;

	String name=null;

	// Decode contents line by line
	for (int i=0; i<lineCount; i++) {
	    try {
		// Empty lines are skipped before the comment test reads charAt(0).
		line=in.readLine();		
	    } catch (IOException ex) {
		close();
		System.err.println("read Error");
	    }
	    // Gobble up comments
	    if (line.length() == 0 || line.charAt(0) == '#' ) continue;

	    // loop over the list of keywords to find "this" key
	    int pos=-1;
	    int k=0;
	    // Keys are tried in array order and matched anywhere in the line, so a line holding two
	    // keywords takes the earlier one. A line holding none leaves k at 7, matches no case and
	    // is skipped.
	    while (k<key.length && pos == -1) {
		pos=line.indexOf(key[k]);
		if (pos == -1) k++;
	    }

	    // now I know which type this line is: 
	    switch(k) {
		
	    case 0:   //flip
		
		// The value starts at the first non-blank after the keyword, so "flip  y" gives "y". Any
		// other word leaves both flips unchanged.
		n=pos+key[k].length();
		while (line.charAt(n+1) == ' ') n++;
		n++;
		int n1=line.indexOf(' ',n);
		String flip="";
		
		if (n1 == -1) {
		    // this is the last word in the line
		    flip=line.substring(n);
		} else {
		    flip=line.substring(n,n1);
		}
		
		if (flip.equals("y")) {
		    yflip=1;
		} else if (flip.equals("x")) {
		    xflip=1;
		}

		break;
		
	    case 1:             // offset

		value=parseDouble(line,key[k],2);
		current_offset[0]=value[0];
		current_offset[1]=value[1];

		break;
		
	    case 2:              // scale

		value=parseDouble(line,key[k],1);
		current_scale=value[0];
		
		break;
		
	    case 3:               // set color
		
		n=pos+key[k].length();
		
		while (line.charAt(n+1) == ' ') n++;
		n++;
		n1=line.indexOf(' ',n);
		String color="";
		
		if (n1 == -1) {
		    // this is the last word in the line
		    color=line.substring(n);
		    
		} else {
		    color=line.substring(n,n1);
		}
		
		current_color=color;
		
		break;
		
	    case 4:               // circle
		
		value=parseDouble(line,key[k],3);
		double cp1=0;
		double cp2=0;
		// "flip y" mirrors the first coordinate and "flip x" the second. Once set, a flip stays
		// for all later lines and later read() calls.
		if (yflip == 0) {
		    // A position is (offset + value*scale)/res. For example, value 10, scale 0.007, offset
		    // 0 and res 0.025 give 2.8. Offsets are divided by res but not scaled.
		    cp1=(current_offset[0]+value[1]*current_scale)/res;
		} else {
		    cp1=(current_offset[0]-value[1]*current_scale)/res;
		}
		if (xflip == 0) {
		    cp2=(current_offset[1]+value[2]*current_scale)/res;
		} else {
		    cp2=(current_offset[1]-value[2]*current_scale)/res;
		}
		// The radius is scaled but neither offset nor flipped.
		double radius=value[0]*current_scale/res;

		circle0[l]=new Circle(cp1,cp2,radius);
		circle0[l].setColor(current_color);
		l++;
		
		break;
		
	    case 5:               // move   
		
		m++;
		value=parseDouble(line,key[k],2);
		polyCurve0[m]=new PolyCurve(nside[m]);
		polyCurve0[m].setColor(current_color);
		
		if (yflip == 0) {
		    d[0]=(current_offset[0]+value[0]*current_scale)/res;
		} else {
		    d[0]=(current_offset[0]-value[0]*current_scale)/res;
		}
		
		if (xflip == 0) {
		    d[1]=(current_offset[1]+value[1]*current_scale)/res;
		} else {
		    d[1]=(current_offset[1]-value[1]*current_scale)/res;
		}
		
		// n is the next point index of the current polyline, and draw appends at it. n is also the
		// parse cursor for flip and set color, so those keywords must not come between a move and
		// its draws.
		n=0;
		polyCurve0[m].setData(n,new Point2D.Double(d[0],d[1]));
		n++;
		
		break;
		
	    case 6:               // draw
		
		value=parseDouble(line,key[k],2);
		
		if (yflip == 0) {
		    d[0]=(current_offset[0]+value[0]*current_scale)/res;
		} else {
		    d[0]=(current_offset[0]-value[0]*current_scale)/res;
		}
		
		if (xflip == 0) {
		    d[1]=(current_offset[1]+value[1]*current_scale)/res;
		} else {
		    d[1]=(current_offset[1]-value[1]*current_scale)/res;
		}
		
		polyCurve0[m].setData(n,new Point2D.Double(d[0],d[1]));
		n++;
		
		break;
		
	    }
	    
	}  // end of line loop

	// finished reading
	close();
    }

    // set resolution
    public void setResolution(double res) {
	this.res=res;
    }

    public void setCrota2(double crota2) {
	this.crota2=crota2;
    }

    // parse string
    private double[] parseDouble(String line,String key,int npar) {
	double[] value=new double[npar];
	int n=0;
	String name="";
	for (int i=0; i<npar; i++) {
	    if (i == 0) {
		// Parsing starts at key.length(), not at the keyword's position, so the keyword must begin
		// the line. Values are separated by spaces only: "circle 5 10 -3" gives {5, 10, -3}. A
		// non-numeric word throws NumberFormatException.
		n=key.length();
	    }
	    while(line.charAt(n+1) == ' ') n++;
	    n++;
	    int n1=line.indexOf(' ',n);
	    if (n1 == -1) {
		// this is the last word in the line
		name=line.substring(n);
	    } else {
		name=line.substring(n,n1);
	    }
	    n=n1;

	    value[i]=Double.valueOf(name).doubleValue();
	}
	return value;
    }
	
	
    private int open() {
	// get the focal plane description file to be read
        URL url=getClass().getResource("focal/"+focalName);
	try {
	    in=new BufferedReader(new InputStreamReader(url.openStream()));
	} catch (IOException ex) {
	    System.err.println("read error: " + ex);
	}	
	return 0;
    }

    private void close() {
	try {
	    in.close();
	} catch (IOException ex) {
	    System.err.println("read error: " + ex);
	}
    }

    public String getName() {
	return focalName;
    }

    public Circle[] getCircle() {
	return circle;
    }

    public PolyCurve[] getPolyCurve() {
	return polyCurve;
    }

    /**
     * rotate(CCW) plot by an angle (unit of deg)
     */
    public void rotate(double angle) {

	// Rotation always starts from circle0 and polyCurve0, so repeated calls do not add up. The
	// angle is taken relative to crota2.
	angle=angle-crota2;

	double cosa=Math.cos(angle*rpd);
	double sina=Math.sin(angle*rpd);

	if (circle == null) {
	    circle=new Circle[ncircle];
	}
	if (polyCurve == null) {
	    polyCurve=new PolyCurve[npoly];
	}

	double[] r=null;
	double cp1=0;
	double cp2=0;
	double radius=0;

	for (int i=0; i<circle.length; i++) {
	    r=circle0[i].getCenter();
	    radius=circle0[i].getRadius();
	    // Rotation is about (0,0) in scaled units. With angle 90 and crota2 0, (1,0) maps to
	    // (0,-1), which on a y-down screen is a counterclockwise turn.
	    cp1=r[0]*cosa+r[1]*sina;
	    cp2=r[1]*cosa-r[0]*sina;
	    circle[i]=new Circle(cp1,cp2,radius);
	    circle[i].setColor(circle0[i].getColor());
	}

	for (int i=0; i<polyCurve0.length; i++) {
	    int npts=polyCurve0[i].getNpts();
	    polyCurve[i]=new PolyCurve(npts);	
	    Point2D.Double[] point0=polyCurve0[i].getData();
	    double[] point=new double[2];
	    for (int j=0; j<npts; j++) {
		point[0]=point0[j].getX()*cosa+point0[j].getY()*sina;
		point[1]=point0[j].getY()*cosa-point0[j].getX()*sina;
		polyCurve[i].setData(j,new Point2D.Double(point[0],point[1]));
	    }
	    polyCurve[i].setColor(polyCurve0[i].getColor());
	}

    }

    /**
     * Set the current color for drawing
     * Valid colors are:
     *        black, blue, cyan, gray, darkgray, yellow, lightgray, 
     *        magenta, green, orange, pink, red, white 
     */
    private void setColor(Graphics2D g2d,String colorName) {
	if (colorName == null) {
	    g2d.setColor(Color.white);
	    return;
	}
	// An unrecognized name leaves the previous item's color in force.
	if (colorName.equals("black")) g2d.setColor(Color.black);
	if (colorName.equals("blue")) g2d.setColor(Color.blue);
	if (colorName.equals("cyan")) g2d.setColor(Color.cyan);
	if (colorName.equals("gray")) g2d.setColor(Color.gray);
	if (colorName.equals("darkgray")) g2d.setColor(Color.darkGray);
	if (colorName.equals("green")) g2d.setColor(Color.green);
	if (colorName.equals("lightgray")) g2d.setColor(Color.lightGray);
	if (colorName.equals("magenta")) g2d.setColor(Color.magenta);
	if (colorName.equals("orange")) g2d.setColor(Color.orange);
	if (colorName.equals("pink")) g2d.setColor(Color.pink);
	if (colorName.equals("red")) g2d.setColor(Color.red);
	if (colorName.equals("white")) g2d.setColor(Color.white);
	if (colorName.equals("yellow")) g2d.setColor(Color.yellow);
    }
    
    /**
     * Draw on input Graphics object
     *
     * Actual position (in pixel):
     *   ((x+cx-l)*ss, (y+cy-n)*ss)
     */
    public void draw(Graphics g,double cx,double cy,double ss,int l,int n) {

	double cp1,cp2;

	Graphics2D g2d=(Graphics2D)g;
	int ls=2;
	g2d.setStroke(new BasicStroke(ls));

	// Needs rotate to have run first, since circle is null before that.
	int n_circle=circle.length;
	if (n_circle>0) {
	    double radius;
	    double[] r;
	    int x, y, r0, r1;
	    for (int i=0; i<n_circle; i++) {
		radius=circle[i].getRadius();
		r=circle[i].getCenter();
		setColor(g2d,circle[i].getColor());
		// drawOval takes the top-left corner and width of the bounding box, hence the radius is
		// subtracted. Center (10,20), radius 3, cx=cy=l=n=0 and ss=2 give corner (14,34) and size
		// 12. Adding 0.5 rounds non-negative values.
		x=(int)((r[0]+cx-radius-l)*ss+0.5);
		y=(int)((r[1]+cy-radius-n)*ss+0.5);
		r0=(int)(2*radius*ss+0.5);
		g2d.drawOval(x,y,r0,r0);
	    }
	}

	// draw a polygon
	// note: don't need plot the last point and first point again
	int kpoly=polyCurve.length;
	if (kpoly>0 && polyCurve != null) {
	    for (int k=0; k<kpoly; k++) {
	      int ng=polyCurve[k].getNpts();
	      int[] xg=new int[ng];
	      int[] yg=new int[ng];

	      // set color
	      setColor(g2d,polyCurve[k].getColor());
	      Point2D.Double[] data=polyCurve[k].getData();
	      for (int i=0; i<ng; i++) {
		  // Convert coordinates to actual pixel on window
		  cp1=data[i].getX();
		  cp2=data[i].getY();
		  xg[i]=(int)(ss*(cp1+cx-l)+0.5);
		  yg[i]=(int)(ss*(cp2+cy-n)+0.5);
	      }
	      // drawPolyline leaves the outline open, so a closed shape needs a last draw point equal
	      // to the first.
	      g2d.drawPolyline(xg,yg,ng);
	   }
	}
	
	// Resets the stroke to width 1, not to the stroke the caller had.
	ls=1;
	g2d.setStroke(new BasicStroke(ls));
    }

    /* for testing 
    */
    public static void main(String[] args) {

	double res=0.025;
	double crota2=0;

	Focal focal=new Focal(args[0],crota2,res);
	focal.read();
	focal.rotate(0);
  
	Circle[] circle=focal.getCircle();
	PolyCurve[] polyCurve=focal.getPolyCurve();

	// Print out circle
	System.out.println("\nncircle= "+circle.length);
	for (int i=0; i<circle.length; i++) {

	    double[] r=circle[i].getCenter();
	    double radius=circle[i].getRadius();
	    String color=circle[i].getColor();

	    System.out.println("l= "+i+" center= "+r[0]+" "+r[1]+
			       " radius= "+radius+" color= "+color);
	}

	// Print out poly
	System.out.println("\nnpoly= "+polyCurve.length);
	for (int i=0; i<polyCurve.length; i++) {
	    String color=polyCurve[i].getColor();
	    System.out.println("\nl= "+i+" color= "+color);

	    Point2D.Double[] data=polyCurve[i].getData();
	    int npts=data.length;
	    System.out.println("npts= "+npts);
	    for (int l=0; l<npts; l++) {
		System.out.println("i= "+l+" data= "+
				   data[l].getX()+" "+data[l].getY());
	    }
	}
	
    }


}
