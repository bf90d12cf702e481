/*
 * Stand-in for gov.nasa.gsfc.sea.util.wcstools, which no package registry serves: only what
 * irsa.fits.ImageProjection calls. The DSS plate model: pixel -> plate millimetres from the
 * plate centre, the AMDX/AMDY polynomials give standard coordinates in arcsec, and a gnomonic
 * projection about the plate centre gives RA and Dec.
 */
package gov.nasa.gsfc.sea.util.wcstools;

import java.awt.geom.Point2D;

/** DSS plate positions. */
public class platepos {

    private static final double AS2R = Math.PI / (180.0 * 3600.0);

    /** 1-based pixel to (RA, Dec) in degrees. */
    public static Point2D.Double getPosition(double x, double y, WCSTransform w) {
        double[] mm = pixelToMm(x, y, w);
        double[] se = standard(mm[0], mm[1], w);
        double xi = se[0] * AS2R, eta = se[1] * AS2R;
        double tdec = Math.tan(w.plateDec), cdec = Math.cos(w.plateDec);
        double dra = Math.atan2(xi / cdec, 1.0 - eta * tdec);
        double ra = w.plateRa + dra;
        double dec = Math.atan(((eta + tdec) * Math.cos(dra)) / (1.0 - eta * tdec));
        double rad = Math.toDegrees(ra) % 360.0;
        if (rad < 0) rad += 360.0;
        return new Point2D.Double(rad, Math.toDegrees(dec));
    }

    /** (RA, Dec) in degrees to 1-based pixel, or null when the inversion does not converge. */
    public static Point2D.Double getPixels(double ra, double dec, WCSTransform w) {
        double a = Math.toRadians(ra) - w.plateRa, d = Math.toRadians(dec);
        double div = Math.sin(d) * Math.sin(w.plateDec) + Math.cos(d) * Math.cos(w.plateDec) * Math.cos(a);
        if (div <= 0) return null;
        double xi = Math.cos(d) * Math.sin(a) / div / AS2R;
        double eta = (Math.sin(d) * Math.cos(w.plateDec) - Math.cos(d) * Math.sin(w.plateDec) * Math.cos(a))
                / div / AS2R;
        // Newton iteration on the plate millimetres
        double scale = w.plateScale != 0 ? w.plateScale : Math.hypot(w.amdx[0], w.amdx[1]);
        double x = xi / scale, y = eta / scale;
        double h = 1e-4;
        for (int k = 0; k < 50; k++) {
            double[] f = standard(x, y, w);
            double fx = f[0] - xi, fy = f[1] - eta;
            if (Math.abs(fx) < 1e-7 && Math.abs(fy) < 1e-7) {
                double[] p = mmToPixel(x, y, w);
                return new Point2D.Double(p[0], p[1]);
            }
            double[] fdx = standard(x + h, y, w), fdy = standard(x, y + h, w);
            double j11 = (fdx[0] - f[0]) / h, j12 = (fdy[0] - f[0]) / h;
            double j21 = (fdx[1] - f[1]) / h, j22 = (fdy[1] - f[1]) / h;
            double det = j11 * j22 - j12 * j21;
            if (det == 0 || Double.isNaN(det)) return null;
            x -= (j22 * fx - j12 * fy) / det;
            y -= (-j21 * fx + j11 * fy) / det;
        }
        return null;
    }

    private static double[] pixelToMm(double x, double y, WCSTransform w) {
        return new double[] {(w.ppo3 - w.xPixelSize * (x + w.cnpix1 - 0.5)) / 1000.0,
                             (w.yPixelSize * (y + w.cnpix2 - 0.5) - w.ppo6) / 1000.0};
    }

    private static double[] mmToPixel(double xmm, double ymm, WCSTransform w) {
        return new double[] {(w.ppo3 - xmm * 1000.0) / w.xPixelSize - w.cnpix1 + 0.5,
                             (ymm * 1000.0 + w.ppo6) / w.yPixelSize - w.cnpix2 + 0.5};
    }

    /** plate millimetres to standard coordinates (xi, eta) in arcsec */
    private static double[] standard(double x, double y, WCSTransform w) {
        double[] a = w.amdx, b = w.amdy;
        double r2 = x * x + y * y;
        double xi = a[0] * x + a[1] * y + a[2] + a[3] * x * x + a[4] * x * y + a[5] * y * y
                + a[6] * r2 + a[7] * x * x * x + a[8] * x * x * y + a[9] * x * y * y
                + a[10] * y * y * y + a[11] * x * r2 + a[12] * x * r2 * r2;
        double eta = b[0] * y + b[1] * x + b[2] + b[3] * y * y + b[4] * x * y + b[5] * x * x
                + b[6] * r2 + b[7] * y * y * y + b[8] * y * y * x + b[9] * y * x * x
                + b[10] * x * x * x + b[11] * y * r2 + b[12] * y * r2 * r2;
        return new double[] {xi, eta};
    }
}
