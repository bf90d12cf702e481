/*
 * Provides the sky-to-pixel geometry shared by drawn curves. computeCurve samples a great circle
 * between two positions, and computePoint moves a given distance along a position angle. sky2Pix
 * converts sampled positions to the image's system and projects them into pixels, splitting the
 * result into drawable pieces. Positions are (lon, lat) in degrees throughout, and the
 * ImageProjection supplies the target system, epoch, size and scale. The class holds no state, so
 * one instance can serve any number of curves.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImageProjection;
import irsa.util.SkyUtil;

import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Base of the curves drawn on the sky (PolyCurve, SkySymbol, Grid): great-circle sampling
 * and projection of sampled curves into image pixels.
 */
public class SkyCurve {

    public SkyCurve() {
    }

    /**
     * Samples the great-circle arc from p0 to p1 (lon, lat degrees), both ends included, with
     * samples at most step*pixRes degrees apart.
     */
    public Point2D.Double[] computeCurve(Point2D.Double p0, Point2D.Double p1,
                                         double pixRes, double step) {
        // Works on unit vectors with spherical linear interpolation, so the samples lie on the
        // great circle rather than on a straight line in lon and lat.
        double[] v0 = SkyUtil.calXyz(new double[] {p0.getX(), p0.getY()});
        double[] v1 = SkyUtil.calXyz(new double[] {p1.getX(), p1.getY()});
        // The dot product is clamped before acos because rounding can push it past ±1.
        double dot = Math.max(-1.0, Math.min(1.0, v0[0] * v1[0] + v0[1] * v1[1] + v0[2] * v1[2]));
        double omega = Math.acos(dot);
        double maxStep = Math.abs(step * pixRes) * SkyUtil.rpd;
        // For example, a 1-degree arc with pixRes 0.001 and step 10 gives maxStep 0.01 degrees, n
        // = 100 and 101 points. Coincident ends or a zero step give n = 1, just the two ends, so
        // the loop never divides by sin(0).
        int n = (maxStep > 0 && omega > 0) ? (int) Math.ceil(omega / maxStep) : 1;
        Point2D.Double[] curve = new Point2D.Double[n + 1];
        // The end points are copied as given rather than recomputed, so they keep the caller's
        // longitude convention; interior longitudes are put in [0, 360).
        curve[0] = new Point2D.Double(p0.getX(), p0.getY());
        curve[n] = new Point2D.Double(p1.getX(), p1.getY());
        double so = Math.sin(omega);
        for (int i = 1; i < n; i++) {
            double t = (double) i / n;
            double a = Math.sin((1 - t) * omega) / so, b = Math.sin(t * omega) / so;
            double x = a * v0[0] + b * v1[0], y = a * v0[1] + b * v1[1], z = a * v0[2] + b * v1[2];
            double lon = Math.atan2(y, x) * SkyUtil.dpr;
            if (lon < 0) lon += 360.0;
            double lat = Math.atan2(z, Math.sqrt(x * x + y * y)) * SkyUtil.dpr;
            curve[i] = new Point2D.Double(lon, lat);
        }
        return curve;
    }

    /**
     * The point dist degrees from (lon, lat) along the position angle whose sine and cosine
     * are given (north through east); lon in [0, 360).
     */
    public double[] computePoint(double lon, double lat, double sinPA, double cosPA, double dist) {
        // Solves the spherical triangle: the cosine rule gives the latitude and atan2 gives the
        // longitude change in the right quadrant. For example, lat 0, PA 90 (sin 1, cos 0) and
        // dist 10 give lat 0 and lon + 10.
        double la = lat * SkyUtil.rpd, d = dist * SkyUtil.rpd;
        double sinLat2 = Math.sin(la) * Math.cos(d) + Math.cos(la) * Math.sin(d) * cosPA;
        double lat2 = Math.asin(Math.max(-1.0, Math.min(1.0, sinLat2)));
        double dlon = Math.atan2(sinPA * Math.sin(d) * Math.cos(la),
                                 Math.cos(d) - Math.sin(la) * sinLat2);
        double lon2 = (lon + dlon * SkyUtil.dpr) % 360.0;
        if (lon2 < 0) lon2 += 360.0;
        return new double[] {lon2, lat2 * SkyUtil.dpr};
    }

    /**
     * Projects a sampled curve given in (csys, epoch) into image pixels: a Vector of pieces,
     * each a Vector of Point2D.Double. Points off the image end a piece; a jump across a
     * projection wrap starts a new one.
     */
    public Vector sky2Pix(Point2D.Double[] sky, int csys, double epoch,
                          ImageProjection proj, int ipole) {
        Vector pieces = new Vector();
        Vector piece = new Vector();
        int csysImg = proj.getCsys();
        double epochImg = proj.getEpoch();
        int ns = proj.getNcols(), nl = proj.getNrows();
        double res = Math.abs(proj.getCdelt()[0]);
        double[] prevPix = null;
        double[] prevSky = null;
        for (int i = 0; i < sky.length; i++) {
            double[] s = {sky[i].getX(), sky[i].getY()};
            // A point is converted only when its system or epoch differs from the image's. A
            // failed conversion leaves s null, which ends the current piece like an off-image
            // point.
            if (csys != csysImg || epoch != epochImg) {
                try {
                    SkyCoord c = new SkyCoord(s[0], s[1], csys, epoch);
                    s[0] = c.lon(csysImg, epochImg);
                    s[1] = c.lat(csysImg, epochImg);
                } catch (SkyCoordException e) {
                    s = null;
                }
            }
            double[] pix = null;
            if (s != null) {
                // For ipole 3 or 4, longitudes above 180 are moved into (-180, 0) before
                // projecting.
                if ((ipole == 3 || ipole == 4) && s[0] > 180.0) s[0] -= 360.0;
                pix = proj.sky2pix(s);
            }
            // A point counts only if sky2pix returned something other than (-1, -1) and it lies
            // within -0.5 to ns-0.5 across and -0.5 to nl-0.5 down.
            boolean inside = pix != null && !(pix[0] == -1.0 && pix[1] == -1.0)
                    && pix[0] >= -0.5 && pix[0] <= ns - 0.5 && pix[1] >= -0.5 && pix[1] <= nl - 0.5;
            if (!inside) {
                if (piece.size() > 0) pieces.addElement(piece);
                piece = new Vector();
                // Clearing prevPix means the next inside point starts the new piece without a jump
                // test.
                prevPix = null;
                continue;
            }
            if (prevPix != null) {
                double skyStep = SkyUtil.computeDist(prevSky, s);
                double pixStep = pixDist(prevPix, pix, res);
                // Both steps are in degrees, and a wrap in the projection makes the pixel step far
                // exceed the sky step. With res 0.001 and a sky step of 0.01, the limit is 0.022
                // degrees (22 pixels), so a 500-pixel leap starts a new piece while the point
                // itself is kept.
                if (pixStep > 2.0 * skyStep + 2.0 * res) {
                    pieces.addElement(piece);
                    piece = new Vector();
                }
            }
            piece.addElement(new Point2D.Double(pix[0], pix[1]));
            prevPix = pix;
            prevSky = s;
        }
        // The last open piece is kept; a curve wholly off the image yields an empty Vector.
        if (piece.size() > 0) pieces.addElement(piece);
        return pieces;
    }

    /** The pixel distance between p1 and p2 times res (degrees per pixel). */
    public double pixDist(double[] p1, double[] p2, double res) {
        // Scaling by res, in degrees per pixel, turns the pixel distance into degrees for the jump
        // test in sky2Pix.
        double dx = p1[0] - p2[0], dy = p1[1] - p2[1];
        return Math.sqrt(dx * dx + dy * dy) * res;
    }
}
