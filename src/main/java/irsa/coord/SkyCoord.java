/*
 * Converts one sky position between equatorial, ecliptic, galactic and supergalactic systems at
 * any equinox. The constructor checks and normalizes the input, then turns it once into an FK5
 * J2000 unit vector through toJ2000. Every later lon/lat request runs fromJ2000 on that vector,
 * and convert turns the result back into degrees. The rotation matrices come from Euler angles
 * (precessJ, precessB, euler), from pairs of known directions (frame) or from fixed tables, and
 * FK4 systems pass through fk4ToFk5 or its iterative inverse. The output system and epoch are
 * per-object defaults, read only by the accessors that omit them, and can be changed at any time.
 */
package irsa.coord;

import irsa.util.SkyUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * A sky position and its conversions between coordinate systems.
 * System codes: 0 equatorial FK5 (Julian equinox), 1 equatorial FK4 (Besselian equinox),
 * 2 ecliptic (Julian), 3 ecliptic (Besselian), 4 galactic, 5 supergalactic; the epoch is
 * ignored for 4 and 5. Every conversion goes through an FK5 J2000 unit vector.
 */
public class SkyCoord {

    /**
     * The position as given, after normLon and the latitude clamp. convert returns these unchanged
     * when the same system (and, for codes below 4, the same epoch) is asked for, so no round-trip
     * error creeps in.
     */
    private double inLon;
    private double inLat;
    private int inSys;
    private double inEpoch;

    /**
     * Read only by lon(), lat() and their one-argument forms; FK5 J2000 until the setters are
     * called.
     */
    private int outSys = 0;
    private double outEpoch = 2000.0;

    /** the position as an FK5 J2000 unit vector */
    private double[] j2000;

    /** galactic to J2000: north galactic pole and galactic longitude of the celestial pole */
    private static final double[][] GAL2EQ = frame(
            SkyUtil.calXyz(new double[] {122.93192, 27.12825}), new double[] {0, 0, 1},
            new double[] {0, 0, 1}, SkyUtil.calXyz(new double[] {192.85948, 27.12825}));

    /** supergalactic to galactic: pole at l=47.37, b=6.32, origin at l=137.37, b=0 */
    private static final double[][] SGAL2GAL = frame(
            new double[] {0, 0, 1}, new double[] {1, 0, 0},
            SkyUtil.calXyz(new double[] {47.37, 6.32}), SkyUtil.calXyz(new double[] {137.37, 0}));

    /** FK4 B1950 to FK5 J2000 position (first three rows) and fictitious motion (last three) */
    private static final double[][] FK4TOFK5 = {
        {0.9999256782, -0.0111820611, -0.0048579477},
        {0.0111820610, 0.9999374784, -0.0000271765},
        {0.0048579479, -0.0000271474, 0.9999881997},
        {-0.000551, -0.238565, 0.435739},
        {0.238514, -0.002667, -0.008541},
        {-0.435623, 0.012254, 0.002117}};

    /** E-terms of aberration at B1950 (radians) */
    private static final double[] ETERMS = {-1.62557e-6, -0.31919e-6, -0.13843e-6};

    /** arcseconds per radian times 100 */
    private static final double PMF = 100.0 * 3600.0 * SkyUtil.dpr;

    public SkyCoord(double lon, double lat, int sys, double epoch) throws SkyCoordException {
        // Codes outside 0 to 5 and non-finite numbers are refused before anything is stored, so a
        // constructed object always has a valid system.
        if (sys < 0 || sys > 5)
            throw new SkyCoordException("Unknown coordinate system code " + sys);
        if (Double.isNaN(lon) || Double.isInfinite(lon) || Double.isNaN(lat)
                || Double.isInfinite(lat) || Double.isNaN(epoch) || Double.isInfinite(epoch))
            throw new SkyCoordException("Coordinate or epoch is not a finite number");
        // The 1e-9 slack lets through a latitude that rounding pushed just past a pole; the clamp
        // below then makes it exactly ±90, so 90.0000000001 becomes 90.
        if (Math.abs(lat) > 90.0 + 1.0e-9)
            throw new SkyCoordException("Latitude " + lat + " is outside -90 to 90 degrees");
        // For example, -30 is stored as 330 and 720 as 0.
        inLon = normLon(lon);
        inLat = Math.max(-90.0, Math.min(90.0, lat));
        inSys = sys;
        inEpoch = epoch;
        // Computed once here; every conversion of this object starts from this vector.
        j2000 = toJ2000(SkyUtil.calXyz(new double[] {inLon, inLat}), sys, epoch);
    }

    /** Parses "lon lat [eq|ec|ga|sg] [jYYYY|bYYYY]" as ParseCoord does. */
    public SkyCoord(String coord) throws SkyCoordException {
        ParseCoord pc;
        // ParseCoord's IOException is rethrown as SkyCoordException with the same message, so
        // callers see one exception type.
        try {
            pc = new ParseCoord(coord);
        } catch (IOException e) {
            throw new SkyCoordException(e.getMessage());
        }
        // Delegates to the numeric constructor so the string form gets the same checks and
        // normalization, then copies its fields; output system and epoch keep their defaults.
        SkyCoord sc = new SkyCoord(pc.getLon(), pc.getLat(), pc.getSys(), pc.getEpoch());
        inLon = sc.inLon;
        inLat = sc.inLat;
        inSys = sc.inSys;
        inEpoch = sc.inEpoch;
        j2000 = sc.j2000;
    }

    /**
     * Affects only the accessors without a system argument; clon and clat always take theirs
     * explicitly.
     */
    public void setOutputSystem(int sys) { outSys = sys; }

    public void setOutputEpoch(double epoch) { outEpoch = epoch; }

    public int getInputSystem() { return inSys; }

    /**
     * Each accessor runs a full conversion, so lon() followed by lat() converts the position
     * twice.
     */
    public double lon() { return lon(outSys, outEpoch); }

    public double lat() { return lat(outSys, outEpoch); }

    public double lon(int sys) { return lon(sys, outEpoch); }

    public double lat(int sys) { return lat(sys, outEpoch); }

    public double lon(int sys, double epoch) { return convert(sys, epoch)[0]; }

    public double lat(int sys, double epoch) { return convert(sys, epoch)[1]; }

    /**
     * Longitude as text: fmt 1 HMS, 2 DMS, 3 decimal degrees; any other code is the default,
     * HMS for equatorial systems and decimal degrees for the others.
     */
    public String clon(int fmt, int sys, double epoch) {
        double lon = lon(sys, epoch);
        fmt = defaultFmt(fmt, sys);
        // Hours are degrees over 15, e.g. 187.5 degrees gives 12.5 hours, printed "12h 30m 00.00s"
        // with two decimals of seconds; DMS uses one decimal.
        if (fmt == 1) return sexagesimal(lon / 15.0, 'h', 2, false);
        if (fmt == 2) return sexagesimal(lon, 'd', 1, false);
        // Locale.US keeps a dot as the decimal point whatever the default locale is.
        return String.format(Locale.US, "%.6f", lon);
    }

    /** Latitude as text: DMS for fmt 1 and 2, decimal degrees otherwise (as clon). */
    public String clat(int fmt, int sys, double epoch) {
        double lat = lat(sys, epoch);
        fmt = defaultFmt(fmt, sys);
        // Latitude is never given in hours, so fmt 1 also yields DMS; its sign is always printed,
        // as in "-05d 00m 00.0s".
        if (fmt == 1 || fmt == 2) return sexagesimal(lat, 'd', 1, true);
        return String.format(Locale.US, "%.6f", lat);
    }

    private static int defaultFmt(int fmt, int sys) {
        // Codes 1 to 3 pass through. Anything else picks HMS for systems 0 and 1 and decimal
        // degrees for the rest, so fmt 0 with galactic gives "%.6f".
        if (fmt >= 1 && fmt <= 3) return fmt;
        return (sys == 0 || sys == 1) ? 1 : 3;
    }

    /** "12h 30m 15.00s" / "+41d 16m 08.0s", seconds rounded first so that 60 carries. */
    private static String sexagesimal(double value, char unit, int ndp, boolean signed) {
        char sign = value < 0 ? '-' : '+';
        double scale = Math.pow(10, ndp);
        // Works in integer units of 10^-ndp seconds so rounding happens once and carries upward.
        // For example, 12.5042 h with ndp 2 gives 4501512 units, whole 4501512/360000 = 12,
        // minutes 750 % 60 = 30 and seconds 1512/100 = 15.12; 59.996 s rounds into the next minute
        // instead of printing 60.00.
        long units = Math.round(Math.abs(value) * 3600.0 * scale);
        long whole = units / (long) (3600 * scale);
        long min = (units / (long) (60 * scale)) % 60;
        double sec = (units % (long) (60 * scale)) / scale;
        // Unsigned values wrap after rounding, so 23h 59m 59.999s with two decimals prints as 00h
        // 00m 00.00s, not 24h; degrees wrap at 360 the same way.
        if (!signed && unit == 'h') whole %= 24;
        if (!signed && unit == 'd') whole %= 360;
        // The seconds field is zero-padded to two digits before the point: ndp 2 gives %05.2f
        // (e.g. 05.00) and ndp 1 gives %04.1f.
        String secFmt = "%0" + (ndp + 3) + "." + ndp + "f";
        return String.format(Locale.US, (signed ? "%c" : "") + "%02d" + unit + " %02dm " + secFmt + "s",
                signed ? new Object[] {sign, whole, min, sec} : new Object[] {whole, min, sec});
    }

    private double[] convert(int sys, double epoch) {
        // Asking for the input system returns the stored input. For codes 4 and 5 the epoch is
        // ignored, so galactic input is returned as given at any epoch.
        if (sys == inSys && (epoch == inEpoch || sys >= 4))
            return new double[] {inLon, inLat};
        double[] v = fromJ2000(j2000, sys, epoch);
        // z is clamped because after several rotations a unit vector's z can drift a hair past ±1,
        // which would make asin return NaN.
        double lat = SkyUtil.dpr * Math.asin(Math.max(-1.0, Math.min(1.0, v[2])));
        // At a pole x and y are both zero and the longitude is undefined, so 0 is returned.
        double lon = (v[0] == 0 && v[1] == 0) ? 0.0 : normLon(SkyUtil.dpr * Math.atan2(v[1], v[0]));
        return new double[] {lon, lat};
    }

    private static double normLon(double lon) {
        // Java's % keeps the sign, so -30 % 360 is -30 and becomes 330. A tiny negative such as
        // -1e-14 plus 360 rounds to 360.0 in double, which the last test folds to 0, so the result
        // is always in [0, 360).
        lon = lon % 360.0;
        if (lon < 0) lon += 360.0;
        if (lon >= 360.0) lon = 0.0;
        return lon;
    }

    private static double[] toJ2000(double[] v, int sys, double epoch) {
        // Equatorial input is precessed back to its reference equinox with the transpose of the
        // precession matrix, and ecliptic input is first rotated to equatorial at its own epoch.
        // Besselian positions end at B1950 and then go through fk4ToFk5. The obliquity is always
        // taken at a Julian epoch, so Besselian epochs are converted first.
        switch (sys) {
            case 0: return mulT(precessJ(epoch), v);
            case 1: return fk4ToFk5(mulT(precessB(epoch), v));
            case 2: return mulT(precessJ(epoch), ecl2eq(v, julianEpoch(epoch, false), 1));
            case 3: return fk4ToFk5(mulT(precessB(epoch), ecl2eq(v, julianEpoch(epoch, true), 1)));
            case 4: return mul(GAL2EQ, v);
            default: return mul(GAL2EQ, mul(SGAL2GAL, v));
        }
    }

    private static double[] fromJ2000(double[] v, int sys, double epoch) {
        // Each case undoes toJ2000's steps in reverse order: mul instead of mulT, fk5ToFk4 instead
        // of fk4ToFk5, and direction -1 in ecl2eq.
        switch (sys) {
            case 0: return mul(precessJ(epoch), v);
            case 1: return mul(precessB(epoch), fk5ToFk4(v));
            case 2: return ecl2eq(mul(precessJ(epoch), v), julianEpoch(epoch, false), -1);
            case 3: return ecl2eq(mul(precessB(epoch), fk5ToFk4(v)), julianEpoch(epoch, true), -1);
            case 4: return mulT(GAL2EQ, v);
            default: return mulT(SGAL2GAL, mulT(GAL2EQ, v));
        }
    }

    /** IAU 1976 precession matrix from J2000 to the Julian epoch. */
    private static double[][] precessJ(double epoch) {
        // t is Julian centuries from J2000 (epoch 1950 gives t = -0.5); the three angles are
        // polynomials in t, in arcseconds.
        double t = (epoch - 2000.0) / 100.0;
        double zeta = (2306.2181 + (0.30188 + 0.017998 * t) * t) * t;
        double z = (2306.2181 + (1.09468 + 0.018203 * t) * t) * t;
        double theta = (2004.3109 - (0.42665 + 0.041833 * t) * t) * t;
        return euler(zeta, z, theta);
    }

    /** Newcomb precession matrix from B1950 to the Besselian epoch. */
    private static double[][] precessB(double epoch) {
        // bigt is always 1.0 because the start epoch is fixed at B1950; only t, centuries from
        // B1950, varies.
        double bigt = (1950.0 - 1850.0) / 100.0;
        double t = (epoch - 1950.0) / 100.0;
        double zeta = (2303.5548 + (1.39720 + 0.000059 * bigt) * bigt) * t
                + (0.30242 - 0.000269 * bigt + 0.017996 * t) * t * t;
        double z = zeta + (0.79280 + 0.000411 * bigt + 0.000205 * t) * t * t;
        double theta = (2005.1125 + (-0.85294 - 0.000365 * bigt) * bigt) * t
                + (-0.42647 - 0.000365 * bigt - 0.041802 * t) * t * t;
        return euler(zeta, z, theta);
    }

    /** R3(-z) R2(theta) R3(-zeta), angles in arcseconds. */
    private static double[][] euler(double zeta, double z, double theta) {
        // The rotations apply right to left: zeta about z, then theta about y, then z about z; r
        // turns arcseconds into radians.
        double r = SkyUtil.rpd / 3600.0;
        double[][] m = rot3(-zeta * r);
        m = matmul(rot2(theta * r), m);
        return matmul(rot3(-z * r), m);
    }

    private static double[][] rot3(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        // A frame rotation about z: it gives a vector's components in axes turned by a, so the
        // same vector reads differently rather than being moved.
        return new double[][] {{c, s, 0}, {-s, c, 0}, {0, 0, 1}};
    }

    private static double[][] rot2(double a) {
        double c = Math.cos(a), s = Math.sin(a);
        // The same frame rotation, about the y axis.
        return new double[][] {{c, 0, -s}, {0, 1, 0}, {s, 0, c}};
    }

    /** Ecliptic to equatorial (dir 1) or back (dir -1) through the IAU 1980 mean obliquity. */
    private static double[] ecl2eq(double[] v, double julianEpoch, int dir) {
        double t = (julianEpoch - 2000.0) / 100.0;
        // eps is a cubic in Julian centuries from J2000 in arcseconds, turned into radians.
        // Multiplying by dir -1 gives the inverse rotation about x, the axis both systems share.
        double eps = (84381.448 + (-46.8150 + (-0.00059 + 0.001813 * t) * t) * t)
                * SkyUtil.rpd / 3600.0 * dir;
        double c = Math.cos(eps), s = Math.sin(eps);
        return new double[] {v[0], c * v[1] - s * v[2], s * v[1] + c * v[2]};
    }

    private static double julianEpoch(double epoch, boolean besselian) {
        if (!besselian) return epoch;
        // Besselian epoch to Julian date, then to Julian epoch. B1950 comes out near 1949.9998, so
        // the two scales differ here by only a fraction of a day.
        double jd = 2415020.31352 + (epoch - 1900.0) * 365.242198781;
        return 2000.0 + (jd - 2451545.0) / 365.25;
    }

    /** FK4 B1950 to FK5 J2000, E-terms removed, no proper motion in FK5. */
    private static double[] fk4ToFk5(double[] r0) {
        // Removes the E-terms: v1 = r0 - A + (r0·A) r0, with A the ETERMS vector.
        double w = dot(r0, ETERMS);
        double[] v1 = new double[3];
        for (int i = 0; i < 3; i++) v1[i] = r0[i] - ETERMS[i] + w * r0[i];
        double[] v2 = new double[6];
        // Rows 0 to 2 give the position and rows 3 to 5 the motion term, both from the same
        // vector.
        for (int i = 0; i < 6; i++) v2[i] = dot(FK4TOFK5[i], v1);
        // Scales the motion rows by the years from J2000 back to B1950 (about -50) over PMF. The
        // sum with the position rows is then renormalized.
        double dt = (julianEpoch(1950.0, true) - 2000.0) / PMF;
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) out[i] = v2[i] + dt * v2[i + 3];
        return normalize(out);
    }

    /** The inverse of fk4ToFk5, by iteration. */
    private static double[] fk5ToFk4(double[] v) {
        // Starting guess: the transpose of the rotation part alone (mulT reads only rows 0 to 2),
        // ignoring E-terms and motion.
        double[] g = normalize(mulT(FK4TOFK5, v));
        // Fixed-point refinement: each pass maps the guess forward, shifts it by the residual and
        // renormalizes. It stops when the summed absolute residual falls below 1e-15 or after 20
        // passes, and returns the last guess either way.
        for (int k = 0; k < 20; k++) {
            double[] f = fk4ToFk5(g);
            double err = 0;
            for (int i = 0; i < 3; i++) {
                err += Math.abs(v[i] - f[i]);
                g[i] += v[i] - f[i];
            }
            g = normalize(g);
            if (err < 1e-15) break;
        }
        return g;
    }

    /**
     * The matrix taking frame A to frame B, given two directions known in both frames
     * (a1, a2 in A equal b1, b2 in B).
     */
    private static double[][] frame(double[] a1, double[] a2, double[] b1, double[] b2) {
        // Each triad is an orthonormal basis built from its two directions. m is mb transposed
        // times ma: ma takes a vector into basis coordinates and mb transposed rebuilds it in
        // frame B.
        double[][] ma = triad(a1, a2), mb = triad(b1, b2);
        double[][] m = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 3; k++) m[i][j] += mb[k][i] * ma[k][j];
        return m;
    }

    private static double[][] triad(double[] p, double[] q) {
        // Only the part of q perpendicular to p is used, so q need not be at right angles to p. p
        // and q must not be parallel, or the cross product is zero and normalize divides by zero.
        double[] u = normalize(p);
        double[] w = normalize(cross(u, q));
        return new double[][] {u, w, cross(w, u)};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    private static double[] normalize(double[] a) {
        // A zero vector gives n = 0 and NaN components.
        double n = Math.sqrt(dot(a, a));
        return new double[] {a[0] / n, a[1] / n, a[2] / n};
    }

    private static double[] mul(double[][] m, double[] v) {
        return new double[] {dot(m[0], v), dot(m[1], v), dot(m[2], v)};
    }

    /**
     * Multiplies by the transpose, which for the rotation matrices here is the inverse; with
     * FK4TOFK5 only the first three rows are read.
     */
    private static double[] mulT(double[][] m, double[] v) {
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) out[i] = m[0][i] * v[0] + m[1][i] * v[1] + m[2][i] * v[2];
        return out;
    }

    private static double[][] matmul(double[][] a, double[][] b) {
        double[][] m = new double[3][3];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                for (int k = 0; k < 3; k++) m[i][j] += a[i][k] * b[k][j];
        return m;
    }
}
