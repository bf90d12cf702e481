package irsa.util;

/**
 * SkyUtil: computeDist computes the angle between two points.
 */

public class SkyUtil {

    public SkyUtil() {}

    public static double rpd = Math.PI / 180.0;   // degree to radian 
    public static double dpr = 1.0/rpd;           // radian to degree
    /**
      * Convert longitude and latitude to 3-vector x y z
      * @param p  an array double[2] containing longitude, latitude in degrees
      * @return   an array double[3] containing x, y, z
      */
    public static double []  calXyz (double p[]) {
	// Degrees are converted to radians, then to a unit vector. For example, (0, 90) gives about
	// (0, 0, 1), and (90, 0) gives about (0, 1, 0).
	double []tp = {p[0]*rpd, p[1]*rpd};
	double []xyz = {Math.cos(tp[1]) * Math.cos(tp[0]),
                        Math.cos(tp[1]) * Math.sin(tp[0]),
                        Math.sin(tp[1])}; 
	return xyz;
    }

    /**
     * Compute the angle between p1 and p2 in degrees.
     * @param p1  a point with two coordinates (lon and lat in deg)
     *            or three coordinates (x,y,z)
     * @param p2  a point with two coordinates (lon and lat in deg)
     *            or three coordinates (x,y,z)
     * @return  angle in deg
     */
    public static double computeDist (double p1[], double p2[]) {
	double[] v1=null, v2=null;
	// Only length 2 is read as lon/lat. Any other array is used as x, y, z directly and should be
	// a unit vector, because acos of the dot product is the angle only then. For example, (0,0)
	// and (90,0) give a dot product of 0, which is 90 degrees.
	if (p1.length == 2)
	  v1 = calXyz (p1);
	else
	  v1 = p1;
	if (p2.length == 2)
	  v2 = calXyz (p2);
	else
	  v2 = p2;
	double dist = dpr* Math.acos(Math.max(-1.0, Math.min(1.0, v1[0]*v2[0] + v1[1]*v2[1] + v1[2]*v2[2])));
	return dist;
    }
}
