package irsa.util;

import java.io.IOException;

/**
 * One centroid kept in both (x, y, z) and (lon, lat) degree form, plus a point count.
 */
public class Centroid {
   private        double[]  centroid_xyz =null;        // 3 element array
   private        double[]  centroid_ll  =null;        // 2 element array, in deg.
   private        int       npts=0;                  // number of points
   private        double    rpd=Math.PI/180.0;

   /**
    * Creates the centroid from either a (lon, lat) pair in degrees or an
    * (x, y, z) triplet on the unit sphere; the other form is computed from it.
    * @param   ll      2 element (lon, lat) array in degree, or 3 element (x, y, z) array.
    * @param   npts    number of points.
    */
   public Centroid (double[] ll, int npts) throws IOException {
      if ((ll.length < 2) || (ll.length > 3)) {
         throw new IOException("Input array's dimension should be either 2 or 3.");
      }
      if (ll.length == 2) {
         centroid_ll = ll;
         centroid_xyz = computeXyz(ll);
      }
      else if(ll.length == 3) {
         // The triplet is stored as given, not normalized, and later caller changes to it show
         // through.
         centroid_xyz = ll;
         centroid_ll = computeLatLon(ll);
      }
      this.npts = npts;
   }


   private double[] computeXyz (double[] ll) {
      double[] lrad = new double[2];
      lrad[0] = ll[0]*rpd;
      lrad[1] = ll[1]*rpd;

      double[] xyz = new double[3];
      double   r = Math.cos(lrad[1]);

      // Example: lon 90, lat 0 gives roughly (0, 1, 0); the x term is about 6e-17, not exactly 0.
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

      // Needs |z| <= 1 or lat is NaN; lon comes back in (-180, 180].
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
         double[] p = new double[3];
         p[0] = centroid_xyz[0]; p[1] = centroid_xyz[1]; p[2] = centroid_xyz[2];
         return p;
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
         double[] p = new double[2];
         p[0] = centroid_ll[0]; p[1] = centroid_ll[1];
         return p;
      }
   }
   
   public int getNpts() { return npts;}

}
