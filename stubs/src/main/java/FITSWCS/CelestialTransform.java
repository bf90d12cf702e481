/*
 * Stand-in for the FITSWCS package, which no package registry serves: only what
 * irsa.fits.ImageProjection calls. Written from the FITS WCS conventions (Calabretta &
 * Greisen 2002): the zenithal projections TAN, SIN, STG, ZEA, ZPN and the CAR and AIT
 * projections, with the default LONPOLE and LATPOLE.
 */
package FITSWCS;

import FITSWCS.exceptions.InvalidCelestialTransformException;

/** Celestial (lng, lat) to intermediate (x, y) in degrees, and back. */
public class CelestialTransform {

    private static final double R0 = 180.0 / Math.PI;
    private static final double D2R = Math.PI / 180.0;

    private String pcode;
    private double[] pv;
    private boolean zenithal;
    /** celestial coordinates of the native pole and native longitude of the celestial pole */
    private double alphaP, deltaP, phiP;

    /**
     * ref = {crval1, crval2, lonpole, latpole}; 999 means the default.
     * prjParam = PROJP0..9 (ZPN coefficients).
     */
    public CelestialTransform(String pcode, double[] ref, double[] prjParam)
            throws InvalidCelestialTransformException {
        this.pcode = pcode;
        this.pv = prjParam;
        zenithal = !pcode.equals("CAR") && !pcode.equals("AIT");
        if (zenithal) {
            // This stub projects only TAN, SIN, STG, ZEA, ZPN, CAR and AIT and throws for any
            // other code. FITSWCS, which follows WCSLIB, also handles codes such as AZP, ARC or
            // MER.
            if (!pcode.equals("TAN") && !pcode.equals("SIN") && !pcode.equals("STG")
                    && !pcode.equals("ZEA") && !pcode.equals("ZPN"))
                throw new InvalidCelestialTransformException("unknown projection " + pcode);
        }
        double a0 = ref[0], d0 = ref[1];
        if (zenithal) {
            alphaP = a0;
            deltaP = d0;
            phiP = (ref[2] != 999.0) ? ref[2] : (d0 >= 90.0 ? 0.0 : 180.0);
        } else {
            // reference point at native (0, 0): find the native pole
            phiP = (ref[2] != 999.0) ? ref[2] : (d0 >= 0.0 ? 0.0 : 180.0);
            double s = Math.sin(phiP * D2R);
            double root = Math.sqrt(Math.max(0.0, 1.0 - s * s));
            if (root == 0) throw new InvalidCelestialTransformException("invalid LONPOLE");
            double base = Math.atan2(0.0, Math.cos(phiP * D2R)) * R0;
            double delta = Math.acos(Math.max(-1, Math.min(1, Math.sin(d0 * D2R) / root))) * R0;
            double latpole = (ref[3] != 999.0) ? ref[3] : 90.0;
            double c1 = fold(base + delta), c2 = fold(base - delta);
            boolean ok1 = Math.abs(c1) <= 90.0, ok2 = Math.abs(c2) <= 90.0;
            if (!ok1 && !ok2) throw new InvalidCelestialTransformException("no valid native pole");
            deltaP = (ok1 && (!ok2 || Math.abs(c1 - latpole) <= Math.abs(c2 - latpole))) ? c1 : c2;
            alphaP = a0 - Math.atan2(Math.sin(phiP * D2R),
                                     -Math.sin(deltaP * D2R) * Math.cos(phiP * D2R)) * R0;
        }
    }

    private static double fold(double lat) {
        lat = ((lat + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return lat;
    }

    /** celestial to intermediate */
    public double[] fwd(double lng, double lat) throws InvalidCelestialTransformException {
        double a = (lng - alphaP) * D2R, d = lat * D2R, dp = deltaP * D2R;
        double phi = phiP + Math.atan2(-Math.cos(d) * Math.sin(a),
                Math.sin(d) * Math.cos(dp) - Math.cos(d) * Math.sin(dp) * Math.cos(a)) * R0;
        double theta = Math.asin(clamp(Math.sin(d) * Math.sin(dp) + Math.cos(d) * Math.cos(dp) * Math.cos(a))) * R0;
        phi = fold(phi);
        if (zenithal) {
            double r = zenithalR(theta);
            return new double[] {r * Math.sin(phi * D2R), -r * Math.cos(phi * D2R)};
        }
        if (pcode.equals("CAR")) return new double[] {phi, theta};
        // AIT
        double t = theta * D2R, p2 = phi * D2R / 2.0;
        double gamma = R0 * Math.sqrt(2.0 / (1.0 + Math.cos(t) * Math.cos(p2)));
        return new double[] {2.0 * gamma * Math.cos(t) * Math.sin(p2), gamma * Math.sin(t)};
    }

    /** intermediate to celestial, longitude in [0, 360) */
    public double[] rev(double x, double y) throws InvalidCelestialTransformException {
        double phi, theta;
        if (zenithal) {
            double r = Math.sqrt(x * x + y * y);
            phi = (r == 0) ? 0.0 : Math.atan2(x, -y) * R0;
            theta = zenithalTheta(r);
        } else if (pcode.equals("CAR")) {
            if (Math.abs(y) > 90.0 || Math.abs(x) > 180.0)
                throw new InvalidCelestialTransformException("outside the CAR map");
            phi = x;
            theta = y;
        } else {
            double u = x / (4.0 * R0), v = y / (2.0 * R0);
            double z2 = 1.0 - u * u - v * v;
            if (z2 < 0.5) throw new InvalidCelestialTransformException("outside the AIT boundary");
            double z = Math.sqrt(z2);
            phi = 2.0 * Math.atan2(z * x / (2.0 * R0), 2.0 * z2 - 1.0) * R0;
            theta = Math.asin(clamp(y * z / R0)) * R0;
        }
        double p = (phi - phiP) * D2R, t = theta * D2R, dp = deltaP * D2R;
        double lng = alphaP + Math.atan2(-Math.cos(t) * Math.sin(p),
                Math.sin(t) * Math.cos(dp) - Math.cos(t) * Math.sin(dp) * Math.cos(p)) * R0;
        double lat = Math.asin(clamp(Math.sin(t) * Math.sin(dp) + Math.cos(t) * Math.cos(dp) * Math.cos(p))) * R0;
        lng = ((lng % 360.0) + 360.0) % 360.0;
        return new double[] {lng, lat};
    }

    private double zenithalR(double theta) throws InvalidCelestialTransformException {
        double zeta = (90.0 - theta) * D2R;
        if (pcode.equals("TAN")) {
            if (theta <= 0) throw new InvalidCelestialTransformException("behind the tangent plane");
            return R0 / Math.tan(theta * D2R);
        }
        if (pcode.equals("SIN")) {
            if (theta < 0) throw new InvalidCelestialTransformException("behind the tangent plane");
            return R0 * Math.cos(theta * D2R);
        }
        if (pcode.equals("STG")) return 2.0 * R0 * Math.tan(zeta / 2.0);
        if (pcode.equals("ZEA")) return 2.0 * R0 * Math.sin(zeta / 2.0);
        return R0 * zpn(zeta);
    }

    private double zenithalTheta(double r) throws InvalidCelestialTransformException {
        if (pcode.equals("TAN")) return Math.atan2(R0, r) * R0;
        if (pcode.equals("SIN")) {
            if (r > R0) throw new InvalidCelestialTransformException("outside the SIN disk");
            return Math.acos(r / R0) * R0;
        }
        if (pcode.equals("STG")) return 90.0 - 2.0 * Math.atan(r / (2.0 * R0)) * R0;
        if (pcode.equals("ZEA")) {
            if (r > 2.0 * R0) throw new InvalidCelestialTransformException("outside the ZEA disk");
            return 90.0 - 2.0 * Math.asin(r / (2.0 * R0)) * R0;
        }
        // ZPN: solve R0 * sum(P_m zeta^m) = r for zeta by bisection over [0, pi]
        double target = r / R0, lo = 0.0, hi = Math.PI;
        if ((zpn(lo) - target) * (zpn(hi) - target) > 0)
            throw new InvalidCelestialTransformException("outside the ZPN range");
        for (int k = 0; k < 100; k++) {
            double mid = 0.5 * (lo + hi);
            if ((zpn(lo) - target) * (zpn(mid) - target) <= 0) hi = mid; else lo = mid;
        }
        return 90.0 - 0.5 * (lo + hi) * R0;
    }

    private double zpn(double zeta) {
        double sum = 0, pow = 1;
        for (int m = 0; m < pv.length; m++) {
            sum += pv[m] * pow;
            pow *= zeta;
        }
        return sum;
    }

    private static double clamp(double v) {
        return Math.max(-1.0, Math.min(1.0, v));
    }
}
