package irsa.util;

import java.io.IOException;

/**
 * Holds one centroid in both (x, y, z) and (lon, lat) degree form, plus a bound radius in degrees
 * and a point count.
 */
public class BoundCircle {
   private        double[]  centroid_xyz =null;        // 3 element array
   private        double[]  centroid_ll  =null;        // 2 element array, in deg.
   private        double    boundRadius=0.0;           // in deg.
   private        int       npts=0;                    // number of points
   private        double    rpd=Math.PI/180.0;

   /**
    * Creates the bound circle from a centroid given either as a (lon, lat)
    * pair in degrees or as an (x, y, z) triplet on the unit sphere; the
    * other form is computed from it.
    * @param   ll      2 element (lon, lat) array in degree, or 3 element (x, y, z) array.
    * @param   br      bound radius; values below 1.e-7 are replaced by 1.
    * @param   npts    number of points.
    */
   public BoundCircle (double[] ll, double br, int npts) throws IOException {
      // A null array fails here with NullPointerException before any length check.
      if ((ll.length < 2) || (ll.length > 3)) {
         throw new IOException("Input array's dimension should be either 2 or 3.");
      }
      if (ll.length == 2) {
         // The caller's array is kept, not copied, so later changes to it show through here; the
         // getters hand out copies.
         centroid_ll = ll;
         centroid_xyz = computeXyz(ll);
      }
      else if(ll.length == 3) {
         centroid_xyz = ll;
         centroid_ll = computeLatLon(ll);
      }
      // Zero, negative and tiny radii all become 1 degree; setBoundRadius applies no such floor.
      if(br < 1.e-7) br = 1.d;
      this.boundRadius = br;
      this.npts = npts;
   }


   private double[] computeXyz (double[] ll) {
      double[] lrad = new double[2];
      lrad[0] = ll[0]*rpd;
      lrad[1] = ll[1]*rpd;

      double[] xyz = new double[3];
      // r is the distance from the z axis, e.g. lat 60 gives r = 0.5.
      double   r = Math.cos(lrad[1]);

      xyz[0] = r * Math.cos(lrad[0]);
      xyz[1] = r * Math.sin(lrad[0]);
      xyz[2] = Math.sin(lrad[1]);
      return xyz;
   }


   private double[] computeLatLon (double[] xyz) {
      double x = xyz[0];
      double y = xyz[1];
      double z = xyz[2];
      double[] ll = new double[2];

      // Assumes a unit vector: asin of |z| > 1 gives NaN. Lat comes back in [-90, 90], lon in
      // (-180, 180], so lon 270 in returns as -90.
      ll[1] = Math.asin(z)/rpd;
      ll[0] = Math.atan2(y, x)/rpd;
      return ll;
   }



   /**
    * Get centroid xyz locations.
    */
   public  double[]   getCentroidXyz() {
      if (centroid_xyz == null) {
         return null;
      }
      else {
         double[] xyz = new double[3];
         xyz[0] = centroid_xyz[0]; xyz[1] = centroid_xyz[1]; xyz[2] = centroid_xyz[2];
         return xyz;
      }
   }

   /**
    * Get centroid (lon,lat) in degree.
    */
   public  double[]   getCentroidLatLon() {
      if (centroid_ll == null) {
         return null;
      }
      else {
         double[] ll = new double[2];
         ll[0] = centroid_ll[0]; ll[1] = centroid_ll[1];
         return ll;
      }
   }

   public void setBoundRadius(double d) { boundRadius =d;}
   public double getBoundRadius() { return boundRadius;}

   public int getNpts() { return npts;}

}
