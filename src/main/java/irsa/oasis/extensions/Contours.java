package irsa.oasis.extensions;

import java.awt.geom.Point2D;
import java.util.Vector;

/** 
 * Contours computes X,Y image pixel coordinates for a set
 * of contour lines at user specified levels.  Each line
 * contains one or more segments of points.
 *
 * @param data  image data array, as a 2D double array, contours computed using this array
 * @param nx    X dimension of data array
 * @param ny    Y dimension of data array
 * @param level level to display
 * @param parent to allow the contour generator to be cancelled and status reported
 * @param blank blank value
 */

public class Contours {

    private Vector contours = new Vector(10,10);

    /**
     * Neighbour offsets for directions 0-7, stepping round the eight surrounding pixels. Even
     * directions are edge neighbours and odd ones are diagonals. dir+4 (mod 8) is the opposite
     * direction.
     */
    private int [] xoff = { -1, -1, 0, 1, 1, 1, 0, -1 };
    private int [] yoff = {  0,  1, 1, 1, 0,-1,-1, -1 };

    /**
     * Pixels at which a crossing point was recorded. The interior scan skips a start pixel already
     * listed here, so the same contour is not traced twice.
     */
    private Vector xsave;
    private Vector ysave;
    private double[][] image;
    private int nx;
    private int ny;
    private double blank;
    private boolean haveBlank;
    private double contourLevel;
    private TaskControl parent;

    /**
     * @param data     2D image data
     * @param nx       the x dimension of the image
     * @param ny       the y dimension of the image
     * @param level    the image intensity level of the contour
     * 
     */
    Contours(double[][] data, int nx, int ny, double level) {
	this(data, nx, ny, level, null);
    }

    /**
     * @param data     2D image data
     * @param nx       the x dimension of the image
     * @param ny       the y dimension of the image
     * @param level    the image intensity level of the contour
     * @param parent   the task control used for cancellation and status
     */
    Contours(double[][] data, int nx, int ny, double level, TaskControl parent) {
	this(data, nx, ny, level, 0, false, parent);
    }

    /**
     * @param data     2D image data
     * @param nx       the x dimension of the image
     * @param ny       the y dimension of the image
     * @param level    the image intensity level of the contour
     * @param blank    the blank value for data array
     */
    Contours(double[][] data, int nx, int ny, double level, double blank) {
	this(data, nx, ny, level, blank, true, null);
    }

    /**
     * @param data     2D image data
     * @param nx       the x dimension of the image
     * @param ny       the y dimension of the image
     * @param level    the image intensity level of the contour
     * @param blank    the blank value for data array
     * @param haveBlank   whether there is a blank value
     * @param parent   the task control used for cancellation and status
     */
    Contours(double[][] data, int nx, int ny, double level, double blank,
	    boolean haveBlank, TaskControl parent) {
	// Data is indexed data[y][x], so it must hold at least ny rows of nx values.
	this.contourLevel = level;
	this.image = data;
	this.nx = nx;
	this.ny = ny;
	this.blank = blank;
	this.haveBlank = haveBlank;
	this.parent = parent;

	xsave = new Vector(1000,1000);
	ysave = new Vector(1000,1000);

	// scan the border rows and columns for contour starts
	int i = 1;
	int j = nx-2;
	int cdir = 0;

	// On cancel, endProcessing(false) is called and the contours found so far are kept. This class
	// never calls endProcessing(true).
	if (parent != null && parent.getStop()) {
	    this.parent.endProcessing(false);
	    return;
	}
	// Starts are searched one pixel in from the edge. Each start is the pixel at or above the
	// level, with dir pointing at the neighbour below it: left on row 1, right on row ny-2, up on
	// column nx-2 and down on column 1.
	for (int jj=1; jj<=j; jj++) {
	    int x = jj + 1;
	    int y = i;
	    int dir = cdir;

	    if ((data[i][jj] < level) && (data[i][jj+1] >= level)) {
		addContour(x, y, dir, level);
	    }
	}

	i = ny - 2;
	j = nx - 2;
	cdir = 4;
	if (parent != null && parent.getStop()) {
	    this.parent.endProcessing(false);
	    return;
	}
	for (int jj=1; jj<=j; jj++) {
	    int x = jj;
	    int y = i;
	    int dir = cdir;

	    if ((data[i][jj+1] < level) && (data[i][jj] >= level)) {
		addContour(x, y, dir, level);
	    }
	}

	i = nx - 2;
	j = ny - 2;
	cdir = 6;
	if (parent != null && parent.getStop()) {
	    this.parent.endProcessing(false);
	    return;
	}
	for (int jj=1; jj<=j; jj++) {
	    int x = i;
	    int y = jj + 1;
	    int dir = cdir;

	    if ((data[jj][i] < level) && (data[jj+1][i] >= level)) {
		addContour(x, y, dir, level);
	    }
	}

	i = 1;
	j = ny - 2;
	cdir = 2;
	if (parent != null && parent.getStop()) {
	    this.parent.endProcessing(false);
	    return;
	}
	for (int jj=1; jj<=j; jj++) {
	    int x = i;
	    int y = jj;
	    int dir = cdir;

	    if ((data[jj+1][i] < level) && (data[jj][i] >= level)) {
		addContour(x, y, dir, level);
	    }
	}

	// scan the interior, skipping starts already on a traced contour
	i = ny - 3;
	for (int ii=2; ii<=i; ii++) {
	    if (parent != null && parent.getStop()) {
		this.parent.endProcessing(false);
		return;
	    }
	    // For example, row 512 of 1024 reports 50%, and the last row reports just under 100%.
	    int percent = (int)(((double) ii/(double) ny)*100.);
	    if (parent != null) {
		parent.setStatus("Level  " + level + ":        " + percent +
		    "% Done ...");
	    }

	    j = nx - 3;
	    cdir = 0;
	    for (int jj=2; jj<=j; jj++) {
		int x = jj + 1;
		int y = ii;
		int dir = cdir;

		if ((data[ii][jj] < level) && (data[ii][jj+1] >= level)) {
		    boolean inside = false;
		    // Each candidate start is checked by a linear search through every saved pixel.
		    for (int k=0; k<xsave.size(); k++) {
			if ((x == ((Integer) xsave.elementAt(k)).doubleValue()) &&
			    (y == ((Integer) ysave.elementAt(k)).doubleValue())) {
			    inside = true;
			    break;
			}
		    }

		    if (!inside) {
			addContour(x, y, dir, level);
		    }
		}
	    }
	}
    }

    
    /**
     * A trace that closes on itself or reaches the array edge is kept as it is. A trace stopped by
     * a blank pixel is traced again in the other direction, and the reversed backward points are
     * placed before the forward ones.
     */
    private void addContour(int i, int j, int dir, double level) {
	Vector seg0 = new Vector(100,100);
	
	if (getSegment(seg0, i, j, dir, true, level)) {
	    contours.add(seg0);
	}
	else {
	    Vector seg1 = new Vector(100,100);
	    getSegment(seg1, i, j, dir, false, level);
		
	    Vector seg2 = new Vector(100,100);
		
	    int n1 = seg1.size();
	    for (int ii=0; ii<n1; ii++) {
		seg2.add(seg1.elementAt(n1-ii-1));
	    }
	    int n0 = seg0.size();
	    for (int ii=0; ii<n0; ii++) {
		seg2.add(seg0.elementAt(ii));
	    }
	    contours.add(seg2);
	}
    }

    private boolean getSegment
	(Vector points, int i, int j, int dir, boolean isFwd, double level) {

	int i1 = i;
	int j1 = j;
	int dir1 = dir;
	
	int xoi = xoff[dir];
	int yoi = yoff[dir];
	double i0, j0;
	
	if (xoi == 0) {
	    // This is the fraction of the way from this pixel to its neighbour where the level is
	    // crossed; values 10 and 4 at level 7 give 0.5. The two pixels straddle the level, so the
	    // divisor is not zero.
	    double tx = (image[j][i]-level) / (image[j][i]-image[j+yoi][i]);
	    j0 = j + tx*yoi;
	    i0 = i;
	} else {
	    double ty = (image[j][i]-level) / (image[j][i]-image[j][i+xoi]);
	    j0 = j;
	    i0 = i + ty*xoi;
	}
	
	// Only the forward pass stores the first crossing, so a joined segment holds it once.
	if (isFwd) {
	    // Points are shifted by half a pixel; a crossing halfway between columns 4 and 5 on row 7
	    // becomes (5.0, 7.5).
	    points.add(new Point2D.Double(i0+.5, j0+.5));
	}
	for (;;) {
	    if (isFwd) {
		if (++dir >= 8) {
		    dir -= 8;
		}
	    } else {
		if (--dir < 0) {
		    dir += 8;
		}
	    } 
	    
	    if ((dir < 0)||(dir > 7)) dir = 0;
		
	    int xo = xoff[dir];
	    int yo = yoff[dir];
	    
	    int newi = i + xo;
	    int newj = j + yo;

	    
	    // Reaching the array edge ends the trace as complete.
	    if((newi < 0) || (newi > (nx -1))){
		    return true;
	    }
	    else if((newj < 0) || (newj > (ny -1))){
		    return true;
	    }

	    if (haveBlank && (image[newj][newi] == blank)) {
		return false;
	    }
	    
	    // A neighbour not below the level, NaN included, becomes the current pixel. dir then turns
	    // back toward the pixel just left, so the next steps sweep around the new one.
	    if (!((level - image[newj][newi]) > 0)) {
		i += xo;
		j += yo;
		dir += 4;
		while (dir >= 8) {
		    dir -= 8;
		}
	    } else {
		// Only edge neighbours yield a point, and a diagonal neighbour below the level adds
		// nothing.
		if ((dir/2*2) == dir) {
		    
		    if (xo == 0) {
			double tx;
			tx = (image[j][i]-level) / (image[j][i]-image[j+yo][i]);
			j0 = j + tx*yo;
			i0 = i;
		    } else {
			double ty;
			ty = (image[j][i]-level)/(image[j][i]-image[j][i+xo]);
			j0 = j;
			i0 = i + ty*xo;
		    }
		    
		    points.add(new Point2D.Double(i0+.5, j0+.5));
		    xsave.add(new Integer(i));
		    ysave.add(new Integer(j));
		}
	    }
	    
	    // The trace is closed when it is back at the starting pixel facing the starting direction.
	    if ((i == i1) && (j == j1) && (dir == dir1)) return true;
	}
    }

    /**
     * Returns the number of contours.
     * @returns the number of contours
     */

    public int size() { return contours.size(); }

    /**
     * Return the nth contour.
     * @param index the index of the contour to return
     * @returns a Vector containing the contour 
     */

    public Vector getContour(int index){
	return((Vector) contours.elementAt(index));
    }


    /**
     * Returns the image level the contour represents.
     * @returns the image level for this contour
     */

    public double getLevel() {
	return (contourLevel);
    }

    /**
     * Test method.
     * @param args[] not used
     */

    
    public static void main(String[] args) {
	int nx = 1024, ny = 1024;
	
	double[][] data = new double[nx][ny];
	
	
	for (int j=0; j<ny; j++) {
	    double y = (ny/2) - j;
	    for (int i=0; i<nx; i++) {
		double x = (nx/2) - i;
		double r = Math.sqrt(x*x + y*y);
		
		// This gives a cone peaking at 310 at the centre and flat 0 beyond radius 310. Level 100
		// gives a circle of radius 210, while levels 0 and 400 give no contour.
		data[j][i] = 310 - r;
		if (data[j][i] < 0) {
		    data[j][i] = 0;
		}
	    }
	}
	
	for (int ii=0; ii<5; ii++) {
	    Contours test = new Contours(data, nx, ny, ii*100, -1);
	    int nc = test.size();
	    for (int jj=0; jj<nc; jj++) {
		Vector v1 = test.getContour(jj);
		int np = v1.size();
		System.out.println(np + " points");
		for (int kk=0; kk<np; kk++) {
		    Point2D.Double p = (Point2D.Double) v1.elementAt(kk);
		    System.out.println(p.getX() + "," + p.getY());
		}
	    }
	}
    }
}
