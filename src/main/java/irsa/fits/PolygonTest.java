/*
 * Tests whether a sky position lies inside a spherical polygon whose vertices are (RA, Dec) pairs
 * in degrees. calXyz turns the vertices and the test point into unit vectors. computeNormal takes
 * the cross product of each pair of neighbouring vertices, closing the ring from the last vertex
 * back to the first. inbox accepts the point only when its dot product with every one of those
 * normals is at or below 1.0e-15. The sign argument of inPolygon chooses whether the vertex order
 * is reversed first, and testPole reuses the same steps to check the poles.
 */
package irsa.fits;

import java.awt.geom.Point2D;

/**
 *  Java for testing whether a point is in a polygon or not
 */
public class PolygonTest
{

    // calculate the coordinates of point in x,y,z cartesian coord.
    public static double[] calXyz(double xy[])
    {
	// Converts degrees to radians, taking xy[0] as longitude (RA) and xy[1] as latitude (Dec); for
	// example (0, 90) gives the unit vector (0, 0, 1).
	double x2r = Math.PI/180.0;
	double radxy[] = {xy[0]*x2r, xy[1]*x2r};
	double retXyz[] = new double[3];

        double cosdec = Math.cos(radxy[1]); 
        retXyz[0] = cosdec * Math.cos(radxy[0]); 
        retXyz[1] = cosdec * Math.sin(radxy[0]); 
        retXyz[2] = Math.sin(radxy[1]);

	return retXyz;
    }

    // compute perpendicular vectors
    public static double[][] computeNormal(double[][] Xy)
    {
        // Expects at least one vertex, since the closing step below indexes V[nvert-1].
        int nvert = Xy.length;
	double[][] Xyz = new double[nvert][];
	double[][] V = new double[nvert][3];
	
	//x, y to xyz
	for( int i = 0;  i<nvert; i++ ) {
	    Xyz[i] = calXyz(Xy[i]); 
	}

	// compute normals
	for ( int i = 0; i<nvert-1; i++ ) {
	    // Cross product of vertex i and vertex i+1, the normal of the great circle through that
	    // edge; swapping the two vertices would negate it.
	    V[i][0] = Xyz[i][1]*Xyz[i+1][2] - Xyz[i][2]*Xyz[i+1][1];
	    V[i][1] = Xyz[i][2]*Xyz[i+1][0] - Xyz[i][0]*Xyz[i+1][2];
	    V[i][2] = Xyz[i][0]*Xyz[i+1][1] - Xyz[i][1]*Xyz[i+1][0];
	}
	// Closing edge from the last vertex back to the first, so there is one normal per vertex.
	V[nvert-1][0] = Xyz[nvert-1][1]*Xyz[0][2] - Xyz[nvert-1][2]*Xyz[0][1];
	V[nvert-1][1] = Xyz[nvert-1][2]*Xyz[0][0] - Xyz[nvert-1][0]*Xyz[0][2];
	V[nvert-1][2] = Xyz[nvert-1][0]*Xyz[0][1] - Xyz[nvert-1][1]*Xyz[0][0];

	return V;
    }
    
    // determine whether a point is within or without in the box.
    public static int inbox(double[] xy, double[][] V)
    {
	
	int status = 0;
	double dotpro;
	int sign=-1, oldsign=0;
	int nvert = V.length;
	double xyz[] = calXyz(xy);
	// The first normal sets the reference side; a dot product at or below 1.0e-15 counts as
	// negative, so a point lying exactly on an edge's great circle counts as on the negative side.
	dotpro= xyz[0]*V[0][0]+xyz[1]*V[0][1]+xyz[2]*V[0][2];
	if ( dotpro <= 1.0e-15 )
	    oldsign=-1;
	else
	    oldsign=1;
				
	// Stops at the first normal whose side differs from the first one, using status 1 as a
	// mismatch flag.
	for (int jj=1; jj<nvert && status==0; jj++) {
	    dotpro= xyz[0]*V[jj][0]+xyz[1]*V[jj][1]+xyz[2]*V[jj][2]; 
	    if ( dotpro <= 1.0e-15 )
		sign = -1;
	    else
		sign = 1;
	    	
	    if ( sign*oldsign <= 0 ) status = 1;
	}
	// Inverts the flag: the result is 1 only when no mismatch was found and every side was
	// negative; a mismatch, or all sides positive, gives 0.
	if ( status == 0 && oldsign == -1 )
	    status = 1;
	else
	    status = 0;
	return status;
    }

    
    // determine whether a point is in the box or not
    public static boolean inPolygon(double[] point, 
				 Point2D.Double[] ra_Dec, 
				 int sign)
    {
	boolean status = false;
	int npts = ra_Dec.length;
	double radec[][] = new double[npts][2];
	// Sign 0 keeps the given order; any other value reverses it, which reverses every edge and
	// negates every normal, so the caller picks which winding counts as inside.
	if (sign == 0) {
	    for (int jj = 0; jj < npts; jj++) {
		radec[jj][0] = ra_Dec[jj].getX();
		radec[jj][1] = ra_Dec[jj].getY();
	    }
	}else{
	    for (int jj = 0; jj < npts; jj++) {
		radec[jj][0] = ra_Dec[npts-1-jj].getX();
		radec[jj][1] = ra_Dec[npts-1-jj].getY();
	    }
	}
	
	double V[][] = computeNormal(radec);
	int iret = inbox(point, V);
	if ( iret == 1 ) 
	    status = true;
	else
	    status = false;
	return status;
    }

    // in polygon
    public static boolean inPolygon(double[] point, 
				 double[][] ra_Dec, 
				 int sign)
    {
	boolean status = false;
	int npts = ra_Dec.length;
	double radec[][] = new double[npts][2];
	double[][] V = null;
	// Sign 0 passes the caller's array straight through; any other value copies it in reverse
	// order first.
	if (sign == 0) {
	    V = computeNormal(ra_Dec);
	}else{
	    for (int jj = 0; jj < npts; jj++) {
		radec[jj][0] = ra_Dec[npts-1-jj][0];
		radec[jj][1] = ra_Dec[npts-1-jj][1];
	    }
	    V = computeNormal(radec);
	}
	
	int iret = inbox(point, V);
	if ( iret == 1 ) 
	    status = true;
	else
	    status = false;
	return status;
    }

    
    /**
     * Returns 1 if the polygon, in its given order, holds the north pole (0, 90); otherwise 2 if
     * it holds the south pole; otherwise 3 if it holds the point at RA 0 with the middle Dec of
     * its first four vertices; otherwise 0.
     */
    public static int testPole(double[][] X_y)
    {
	int status = 0;
	// compute normals
	double[][] V = computeNormal(X_y);
   
	// now check for poles
	// if 1 then contains north pole
	// if 2 then contains south pole
        double x_y[] = new double[2];
	x_y[0] = 0; x_y[1] = 90.0;
	
	int iret = inbox(x_y, V);
  	if ( iret != 0 ){
	    status = 1;
	}else{
	    x_y[0] = 0; x_y[1] = -90;
	    iret = inbox(x_y, V);
	    if ( iret != 0) {
		status = 2;
	    }else{
		// compute the center box
		double bottom=X_y[0][1], top=X_y[0][1];
		// Reads only the first four vertices, so it needs at least four.
		for (int jj=1; jj<4; jj++) {
		    if ( X_y[jj][1] < bottom) 
			bottom = X_y[jj][1];
		    if ( X_y[jj][1] > top )
			top = X_y[jj][1];	
		}
		// For example, vertex Decs 54.05, 54.06, 54.43 and 54.43 give top 54.43, bottom 54.05 and
		// a test Dec of 54.24.
		x_y[0] = 0; x_y[1] = (top+bottom)/2.0;
		iret = inbox(x_y, V);
		if (iret != 0 ) status = 3;
	    }
	}
	return status;
    }
    
    public static void main(String[] args)
    {
	double[][] xy = new double[4][2];
	xy[0][0]=243.694713; xy[0][1]=54.245062;
	xy[1][0]=243.689312; xy[1][1]=54.056359;
	xy[2][0]=244.330264; xy[2][1]=54.048794;
	xy[3][0]=244.340519; xy[3][1]=54.236566;

	double xyt[] = new double[2];
	xyt[0]=244.309815; xyt[1]=54.101381;

	boolean status = inPolygon(xyt, xy, 1);
	System.out.println("status = "+status);


	// Refills the same array with a new quadrilateral, and the test point xyt is reused.
	xy[3][0]=243.362668; xy[3][1]=54.059195;
	xy[2][0]=243.681687; xy[2][1]=54.057219;
	xy[1][0]=243.686028; xy[1][1]=54.434864;
	xy[0][0]=243.363583; xy[0][1]=54.434988;

	status = inPolygon(xyt, xy, 0);
	System.out.println("status = "+status);

	double xyiso[] = new double[2];
	xyiso[0]=262.51583; xyiso[1]=-33.98144;
	xy[0][0]=262.627497; xy[0][1]=-34.088773;
	xy[1][0]=262.637123; xy[1][1]=-33.895605;
	xy[2][0]=262.404428; xy[2][1]=-33.887414;
	xy[3][0]=262.394273; xy[3][1]=-34.080563;

	status = inPolygon(xyiso, xy, 1);
	System.out.println("iso: status = "+status);

    }
}
