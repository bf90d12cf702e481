/*
 * Reads the headers of an astronomical image file, one record per header, and keeps those records
 * in hdrVec in the order they were read. The constructor does all the work. It checks the suffix,
 * tries AsciiHeader for .jpg/.jpeg names, and otherwise steps through every HDU of a FITS file,
 * handing each header to parseHeader. For image headers, parseHeader extracts the axis sizes, the
 * world-coordinate keywords, the CD matrix, a plate-solution fallback, the equinox and coordinate
 * system, and the distortion coefficients. For every header that reaches its end, it also copies
 * the raw card lines. Failures and warnings are stored in fields rather than thrown, so callers
 * must check getReadStatus and getWarningStatus after construction.
 */
package irsa.fits;

import java.io.IOException;
import java.util.Vector;

import nom.tam.fits.AsciiTableHDU;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.BinaryTableHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.FitsException;
import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.ImageHDU;
import nom.tam.util.Cursor;

/**
 * An instance is single-use: everything is parsed in the constructor, and the getters only expose
 * the stored results.
 */
public class FitsHdr {

    private String fname = null;
    /**
     * Record currently being filled; each parseHeader call replaces it with a fresh FITSHeaderData
     * before reading keywords.
     */
    private FITSHeaderData data = null;
    /**
     * One FITSHeaderData per header that parseHeader finished, in reading order; it starts with
     * room for 5 and grows by 5.
     */
    private Vector hdrVec = new Vector(5, 5);
    /**
     * Stays 0 on success; every error path sets it to -1 and writes err_msg.
     */
    private int read_status = 0;
    private boolean errStatus = false;
    /**
     * Only the latest warning is kept, because warning_msg is overwritten each time a header
     * raises one.
     */
    private boolean warning_status = false;
    private String err_msg = null;
    private String warning_msg = null;
    private boolean debug = false;

    // largest axis count / keyword index allowed by the FITS standard
    private static final int MAX_INDEX = 999;

    /**
     * Example: "m31.FITS" gives suffix "FITS" and is accepted, because the comparison ignores
     * case. "img.fits.gz" gives "gz" and is rejected, and a name with no dot at all fails before
     * any file access.
     */
    public FitsHdr(String _fname) {
        if (debug) System.out.println("\nFitsHdr1");
        fname = _fname;
        Header hdr = null;

        // The suffix is taken after the last dot anywhere in the path, so "dir.v2/img" yields
        // "v2/img" and is rejected.
        int pos = fname.lastIndexOf(".");
        if (pos == -1) {
            read_status = -1;
            err_msg = "Unknown image type";
            return;
        }

        String suffix = fname.substring(pos+1);
        if (debug) System.out.println("suffix= "+suffix);

        if (!suffix.equalsIgnoreCase("fits") && !suffix.equalsIgnoreCase("fit") &&
            !suffix.equalsIgnoreCase("jpg") && !suffix.equalsIgnoreCase("jpeg")) {
            read_status = -1;
            err_msg = "Unknown image type";
            return;
        }

        boolean readSucceed = false;
        // The JPEG route succeeds whenever AsciiHeader throws no IOException, even if it returns
        // no header, in which case hdrVec stays empty. An IOException falls through to the FITS
        // reader below.
        if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg")) {
            AsciiHeader ascHdr = null;
            try {
                ascHdr = new AsciiHeader(fname);
                hdr = ascHdr.getHeader();
                if (hdr != null) {
                    parseHeader(hdr);
                }
                readSucceed = true;
            }
            catch (IOException e) {
                readSucceed = false;
                if (debug) System.out.println("XXXFitsHdr: Failed to read hdr using AsciiHeader");
            }
        }

        if (debug) System.out.println("FitsHdr: readSucceed= "+readSucceed);
        // After a successful JPEG read the constructor stops here, so the FITS reader is never
        // tried.
        if (readSucceed) return;
        Fits fitsFile = null;
        try {
            fitsFile = new Fits(fname);
        }
        catch (FitsException e1) {
            if (debug) System.out.println("Error opening FITS file: " + e1.getMessage());
            read_status = -1;
            err_msg = "Error opening FITS file";
            return;
        }

        // Reads HDUs until readHDU returns null, which ends the file; l is used only in debug
        // output.
        int l = 0;
        BasicHDU hdu = null;
        do {
            try {
                hdu = null;
                hdu = fitsFile.readHDU();
            }
            catch (Exception e) {
                if (debug) System.out.println("XXX "+e.getMessage());
                read_status = -1;
                err_msg = "Error reading HDU from Fits file: " + e.getMessage();
                return;
            }
            if (debug) System.out.println("l= "+l+" hdu= "+hdu);
            if (hdu != null) {
                hdr = hdu.getHeader();
                if (hdr != null) {
                    if (debug) {
                        System.out.println("read_status= "+read_status);
                        System.out.println("header= "+hdr);
                    }
                    // If parseHeader records an error, the loop still goes on to later HDUs; only
                    // the failing header is left out of hdrVec.
                    parseHeader(hdr);
                    if (debug) System.out.println("returned from parseHeader");
                }
                else {
                    read_status = -1;
                    err_msg = "Fits read error: empty header";
                    return;
                }
            }
            l++;
        } while (hdu != null);
    }

    private void parseCtype() {
        String ctypeType = data.ctype[0].substring(0,4);
        if (ctypeType.substring(0,3).equals("LON") || ctypeType.equals("GLON")) {
            data.csysStr = "gal";
            data.csys = 4;
        }
        if (ctypeType.substring(0,2).equals("RA")) {
            data.csysStr = "equ";
            if (data.epoch < 1980.) {
                data.csys = 1;
            } else {
                data.csys = 0;
            }
        }
        if (ctypeType.equals("ELON")) {
            data.csysStr = "ecl";
            if (data.epoch < 1980) {
                data.csys = 3;
            } else {
                data.csys = 2;
            }
        }
    }

    /**
     * Fills a new record from one header and appends it to hdrVec. The early returns on invalid
     * NAXIS, missing BITPIX or an invalid distortion order skip both the card copy and the append.
     */
    private void parseHeader(Header hdr) {
        data = new FITSHeaderData();
        data.header = hdr;
        data.fname = fname;
        if (debug) {
            System.out.println("\nFitsHdr.parseHeader");
            System.out.println("fname= "+fname);
        }

        // NAXIS defaults to 2 and EXTEND to false when the keywords are absent.
        if (ImageHDU.isHeader(hdr)) {
            int i;
            data.naxes = 2;
            data.extend = false;
            if (hdr.containsKey("NAXIS")) {
                data.naxes = hdr.getIntValue("NAXIS");
            }
            if (hdr.containsKey("EXTEND")) {
                data.extend = hdr.getBooleanValue("EXTEND");
            }
            if (debug) System.out.println("\nImageHDU.isHesder: data.naxes= "+data.naxes);

            // This bound must be checked before the arrays below are sized by naxes; for example,
            // NAXIS = -1 would otherwise fail at allocation.
            if (!isValidIndex(data.naxes)) {
                read_status = -1;
                err_msg = "Invalid NAXIS value: " + data.naxes;
                return;
            }

            // A header with NAXIS = 0 skips all per-axis and coordinate parsing and only gets its
            // card lines copied.
            if (data.naxes > 0) {
                data.hduType = 1;
                if (!hdr.containsKey("BITPIX")) {
                    read_status = -1;
                    err_msg = "Required keyword BITPIX doesn't exist.";
                    return;
                }
                // Get the required value of BITPIX.
                data.bitpix = hdr.getIntValue("BITPIX");

                if (hdr.containsKey("BUNIT")) {
                    data.bunit = hdr.getStringValue("BUNIT");
                }

                if (debug) {
                    System.out.println("naxes= "+data.naxes);
                    System.out.println("bitpix= "+data.bitpix);
                    System.out.println("bunit= "+data.bunit);
                }

                // check data type: byte, short, int, long, float, double
                if (data.bitpix == 8) {
                    data.dataType = 0;
                } else if (data.bitpix == 16) {
                    data.dataType = 1;
                } else if (data.bitpix == 32) {
                    data.dataType = 2;
                } else if (data.bitpix == 64) {
                    data.dataType = 3;
                } else if (data.bitpix == -32) {
                    data.dataType = 4;
                } else if (data.bitpix == -64) {
                    data.dataType = 5;
                }

                // All per-axis arrays are zero-based, so keyword suffix i is stored at index i-1
                // (CRPIX1 goes to crpix[0]).
                data.naxis = new int[data.naxes];
                data.ctype = new String[data.naxes];
                data.crval = new double[data.naxes];
                data.crpix = new double[data.naxes];
                data.cdelt = new double[data.naxes];
                data.crota = new double[data.naxes];

                data.haveCtype = new boolean[data.naxes];
                data.haveCrval = new boolean[data.naxes];
                data.haveCrpix = new boolean[data.naxes];
                data.haveCdelt = new boolean[data.naxes];
                data.haveCrota = new boolean[data.naxes];

                // A missing NAXISi or coordinate keyword leaves the slot at the array default (0,
                // 0.0 or null), and the matching have flag records whether the keyword existed.
                for (i = 1; i <= data.naxes; i++) {
                    if (hdr.containsKey("NAXIS"+i)) {
                        data.naxis[i-1] = hdr.getIntValue("NAXIS"+i);
                    }
                    data.haveCtype[i-1] = hdr.containsKey("CTYPE"+i);
                    data.haveCrval[i-1] = hdr.containsKey("CRVAL"+i);
                    data.haveCrpix[i-1] = hdr.containsKey("CRPIX"+i);
                    data.haveCdelt[i-1] = hdr.containsKey("CDELT"+i);
                    data.haveCrota[i-1] = hdr.containsKey("CROTA"+i);
                    if (debug) {
                        System.out.println("i= "+i);
                        System.out.println("data.naxis= "+data.naxis[i-1]);
                        System.out.println("data.haveCtype= "+data.haveCtype[i-1]);
                    }
                    if (data.haveCtype[i-1]) {
                        data.ctype[i-1] = hdr.getStringValue("CTYPE"+i);
                    }
                    if (debug) System.out.println("ctype= "+data.ctype[i-1]);
                    if (data.haveCrval[i-1]) {
                        data.crval[i-1] = hdr.getDoubleValue("CRVAL"+i);
                    }
                    if (data.haveCrpix[i-1]) {
                        data.crpix[i-1] = hdr.getDoubleValue("CRPIX"+i);
                    }
                    if (data.haveCdelt[i-1]) {
                        data.cdelt[i-1] = hdr.getDoubleValue("CDELT"+i);
                    }
                    if (data.haveCrota[i-1]) {
                        data.crota[i-1] = hdr.getDoubleValue("CROTA"+i);
                    }
                } // end for (int i = 1; i <= naxes; i++)

                // Only a 2×2 CD matrix is read, whatever naxes is; the matrix is built as soon as
                // any one of the four keywords exists, and missing entries are 0.
                if (hdr.containsKey("CD1_1") || hdr.containsKey("CD1_2") ||
                    hdr.containsKey("CD2_1") || hdr.containsKey("CD2_2")) {
                    data.haveCD = true;
                    data.cd = new double[2][2];
                    if (hdr.containsKey("CD1_1")) {
                        data.cd[0][0] = hdr.getDoubleValue("CD1_1");
                    }
                    else {
                        data.cd[0][0] = 0;
                    }
                    if (hdr.containsKey("CD1_2")) {
                        data.cd[0][1] = hdr.getDoubleValue("CD1_2");
                    }
                    else {
                        data.cd[0][1] = 0;
                    }
                    if (hdr.containsKey("CD2_1")) {
                        data.cd[1][0] = hdr.getDoubleValue("CD2_1");
                    }
                    else {
                        data.cd[1][0] = 0;
                    }
                    if (hdr.containsKey("CD2_2")) {
                        data.cd[1][1] = hdr.getDoubleValue("CD2_2");
                    }
                    else {
                        data.cd[1][1] = 0;
                    }
                }

                if (debug) {
                   for (i = 0; i < data.naxes; i++)
                      System.out.println(" naxis["+i+"]= "+data.naxis[i]);
                   for (i = 0; i < data.naxes; i++)
                      System.out.println("ctype[i]= "+data.ctype[i]);
                   for (i = 0; i < data.naxes; i++)
                      System.out.println("crpix[i]= "+data.crpix[i]);
                   for (i = 0; i < data.naxes; i++)
                      System.out.println("crval[i]= "+data.crval[i]);
                   for (i = 0; i < data.naxes; i++)
                      System.out.println("cdelt[i]= "+data.cdelt[i]);
                   for (i = 0; i < data.naxes; i++)
                      System.out.println("crota[i]= "+data.crota[i]);
                   if (data.haveCD)
                      System.out.println("cd= "+data.cd[0][0]+" "+data.cd[0][1]+
                                         data.cd[1][0]+" "+data.cd[1][1]);
                }

                // Short-circuit order matters: with one axis, haveCtype[1] is never indexed. A
                // CTYPE shorter than 8 characters (a full value such as "RA---TAN" has 8) raises
                // only a warning, and the value is still used below.
                if (data.haveCtype[0] && (data.naxes < 2 || data.haveCtype[1])) {
                   if (data.ctype[0] == null || data.ctype[0].length() < 8 ||
                       (data.naxes > 1 && (data.ctype[1] == null || data.ctype[1].length() < 8))) {
                      warning_status = true;
                      warning_msg = "CTYPE string error";
                      if (debug) System.out.println(warning_msg);
                   }
                }
                else {
                        // check plate polynomial
                        if (debug) System.out.println("XXX plate polynomial");
                        // Without usable CTYPE keywords, the presence of PLTDECSN selects the
                        // plate-solution keywords; if that card is also missing, the header keeps
                        // no reference coordinates and a warning is set.
                        HeaderCard hc = hdr.findCard("PLTDECSN");
                        if (debug) System.out.println("PLTDECSN value= "+hdr.getStringValue("PLTDECSN"));
                        if (hc != null) {
                            double plate_ra_hour = hdr.getDoubleValue("PLTRAH");
                            double plate_ra_minute = hdr.getDoubleValue("PLTRAM");
                            double plate_ra_second = hdr.getDoubleValue("PLTRAS");
                            String plate_dec_sign = hdr.getStringValue("PLTDECSN");
                            double plate_dec_degree = hdr.getDoubleValue("PLTDECD");
                            double plate_dec_minute = hdr.getDoubleValue("PLTDECM");
                            double plate_dec_second = hdr.getDoubleValue("PLTDECS");
                            // Right ascension comes in hours, minutes and seconds and is converted
                            // to degrees: PLTRAH=5, PLTRAM=30, PLTRAS=0 gives (5 + 0.5 + 0) × 15 =
                            // 82.5.
                            data.crval[0] = (plate_ra_hour +
                                                    plate_ra_minute/60. +
                                                    plate_ra_second/3600.)*15.;
                            // Declination is built unsigned and then negated when the sign card is
                            // "-": PLTDECD=10, PLTDECM=30, PLTDECS=0 with sign "-" gives -10.5.
                            data.crval[1] = plate_dec_degree +
                                                    plate_dec_minute/60. +
                                                    plate_dec_second/3600.;
                            if (plate_dec_sign.equalsIgnoreCase("-"))
                                    data.crval[1] = -data.crval[1];
                            int cnpix1 = hdr.getIntValue("CNPIX1");
                            int cnpix2 = hdr.getIntValue("CNPIX2");
                            double xpixelsz = hdr.getDoubleValue("XPIXELSZ");
                            double ypixelsz = hdr.getDoubleValue("YPIXELSZ");
                            double ppo3 = hdr.getDoubleValue("PPO3");
                            double ppo6 = hdr.getDoubleValue("PPO6");
                            // Reference pixel from the plate centre offset relative to the
                            // subimage origin: PPO3=100000, XPIXELSZ=25, CNPIX1=1000 gives 4000 -
                            // 999.5 = 3000.5.
                            data.crpix[0] = ppo3/xpixelsz - (cnpix1 - .5);
                            data.crpix[1] = ppo6/ypixelsz - (cnpix2 - .5);
                            double amdx1 = hdr.getDoubleValue("AMDX1");
                            // Example: AMDX1=60 gives xpixelscale 60, and with XPIXELSZ=25
                            // cdelt[0] = -25 / 60000 ≈ -0.000417. cdelt[1] has the same magnitude
                            // but a positive sign.
                            double xpixelscale = 3600./amdx1;
                            data.cdelt[0] = -xpixelsz/(1000*xpixelscale);
                            data.cdelt[1] = ypixelsz/(1000*xpixelscale);

                            data.csys = 0;
                            data.epoch = 2000;
                            data.csysStr = "equ";
                            data.isDSS = true;
                        }
                        else {
                            warning_status = true;
                            warning_msg = "No CTYPE keyword";
                        }
                }

                // EQUINOX is preferred; EPOCH is consulted only when EQUINOX is absent.
                data.haveEquinox = hdr.containsKey("EQUINOX");
                data.haveOrigin = hdr.containsKey("ORIGIN");
                data.haveTelescop = hdr.containsKey("TELESCOP");
                data.haveAuthor = hdr.containsKey("AUTHOR");
                // This assignment runs after the plate-solution branch, so the epoch always comes
                // from the keywords below, whichever branch ran.
                data.epoch = 2000;

                if (data.haveEquinox) {
                    data.epoch = hdr.getDoubleValue("EQUINOX");
                }
                else {
                    data.epoch = hdr.getDoubleValue("EPOCH");
                }
                // A zero epoch is replaced by 2000.
                if (data.epoch == 0.) data.epoch = 2000;

                if (data.ctype[0] != null) {
                    String ctypeType;
                    // Four spaces are appended so that a CTYPE shorter than four characters, such
                    // as "RA", cannot make substring fail. Example: "RA---TAN" gives "RA--".
                    ctypeType = (data.ctype[0] + "    ").substring(0,4);
                    // "LON" and "GLON" match ignoring case, while the "RA" and "ELON" checks below
                    // are case-sensitive. A prefix that matches none of them leaves csys and
                    // csysStr as they were.
                    if (ctypeType.substring(0,3).equalsIgnoreCase("LON") ||
                        ctypeType.equalsIgnoreCase("GLON")) {
                        data.csysStr = "gal";
                        data.csys = 4;
                    }
                    // Example: CTYPE1 "RA---TAN" with EQUINOX 1950 gives csys 1; with EQUINOX 2000
                    // it gives csys 0.
                    if (ctypeType.substring(0,2).equals("RA")) {
                        data.csysStr = "equ";
                        if (data.epoch < 1980.) {
                            data.csys = 1;
                        } else {
                            data.csys = 0;
                        }
                    }
                    // Ecliptic frames follow the same epoch split, giving 3 before 1980 and 2
                    // otherwise; galactic frames ignore the epoch and are always 4.
                    if (ctypeType.equals("ELON")) {
                        data.csysStr = "ecl";
                        if (data.epoch < 1980.) {
                            data.csys = 3;
                        } else {
                            data.csys = 2;
                        }
                    }
                }

                // The label is derived from the same 1980 threshold used for csys, so the two stay
                // consistent.
                if (data.epoch < 1980)
                    data.epochStr = "B1950";
                else data.epochStr = "J2000";

                // ORIGIN, TELESCOP and AUTHOR are trimmed of the padding that FITS string values
                // can carry.
                if (data.haveOrigin) {
                    String s = hdr.getStringValue("ORIGIN");
                    if (s != null) data.origin = s.trim();
                }
                if (data.haveTelescop) {
                    String s = hdr.getStringValue("TELESCOP");
                    if (s != null) data.telescop = s.trim();
                }
                if (data.haveAuthor) {
                    String s = hdr.getStringValue("AUTHOR");
                    if (s != null) data.author = s.trim();
                }

                // SIP distortion coefficients (A, B, AP, BP)
                i = 0;
                String s = null;
                // Each order is reset to 0 so that a header without the keyword does not report a
                // coefficient set.
                data.a_order = 0;
                if (hdr.containsKey("A_ORDER")) {
                    data.haveAorder = true;
                    data.a_order = hdr.getIntValue("A_ORDER");
                    // The order is bounded before it sizes the coefficient arrays; for example,
                    // A_ORDER = -2 would give size -1.
                    if (!isValidIndex(data.a_order)) {
                        read_status = -1;
                        err_msg = "Invalid A_ORDER value: " + data.a_order;
                        return;
                    }
                    // Unlike B_DMAX below, A_DMAX is read without first checking that the key
                    // exists.
                    data.a_dmax = hdr.getIntValue("A_DMAX");
                    // Example: A_ORDER = 3 gives 4×4 arrays and 16 lookups, A_0_0 through A_3_3.
                    // Coefficient A_k_l is stored at a[k][l], and haveA marks which ones were
                    // present.
                    int size = data.a_order+1;
                    data.a = new double[size][size];
                    data.haveA = new boolean[size][size];
                    for (int l = 0; l < size; l++) {
                        for (int k = 0; k < size; k++) {
                            s = "A_"+k+"_"+l;
                            if (hdr.containsKey(s)) {
                                data.haveA[k][l] = true;
                                data.a[k][l] = hdr.getDoubleValue(s);
                            }
                        }
                    }
                }
                data.b_order = 0;
                if (hdr.containsKey("B_ORDER")) {
                    data.haveBorder = true;
                    data.b_order = hdr.getIntValue("B_ORDER");
                    if (!isValidIndex(data.b_order)) {
                        read_status = -1;
                        err_msg = "Invalid B_ORDER value: " + data.b_order;
                        return;
                    }
                    if (hdr.containsKey("B_DMAX")) {
                        data.b_dmax = hdr.getIntValue("B_DMAX");
                    }
                    // Same layout as A: B_k_l goes to b[k][l] over 0..b_order in both indices.
                    int size = data.b_order+1;
                    data.b = new double[size][size];
                    data.haveB = new boolean[size][size];
                    for (int l = 0; l < size; l++) {
                        for (int k = 0; k < size; k++) {
                            s = "B_"+k+"_"+l;
                            if (hdr.containsKey(s)) {
                                data.haveB[k][l] = true;
                                data.b[k][l] = hdr.getDoubleValue(s);
                            }
                        }
                    }
                }
                data.ap_order = 0;
                if (hdr.containsKey("AP_ORDER")) {
                    data.haveAPorder = true;
                    data.ap_order = hdr.getIntValue("AP_ORDER");
                    if (!isValidIndex(data.ap_order)) {
                        read_status = -1;
                        err_msg = "Invalid AP_ORDER value: " + data.ap_order;
                        return;
                    }
                    // AP and BP have no DMAX keyword; otherwise they are filled exactly like A and
                    // B.
                    int size = data.ap_order+1;
                    data.ap = new double[size][size];
                    data.haveAP = new boolean[size][size];
                    for (int l = 0; l < size; l++) {
                        for (int k = 0; k < size; k++) {
                            s = "AP_"+k+"_"+l;
                            if (hdr.containsKey(s)) {
                                data.haveAP[k][l] = true;
                                data.ap[k][l] = hdr.getDoubleValue(s);
                            }
                        }
                    }
                }
                data.bp_order = 0;
                if (hdr.containsKey("BP_ORDER")) {
                    data.haveBPorder = true;
                    data.bp_order = hdr.getIntValue("BP_ORDER");
                    if (!isValidIndex(data.bp_order)) {
                        read_status = -1;
                        err_msg = "Invalid BP_ORDER value: " + data.bp_order;
                        return;
                    }
                    int size = data.bp_order+1;
                    data.bp = new double[size][size];
                    data.haveBP = new boolean[size][size];
                    for (int l = 0; l < size; l++) {
                        for (int k = 0; k < size; k++) {
                            s = "BP_"+k+"_"+l;
                            if (hdr.containsKey(s)) {
                                data.haveBP[k][l] = true;
                                data.bp[k][l] = hdr.getDoubleValue(s);
                            }
                        }
                    }
                }

            } // end if (data.naxes > 0)
            if (debug) System.out.println("\nend of ImageHDU.isHesder");

        }
        else if (AsciiTableHDU.isHeader(hdr)) {
            // tables: nothing to parse
        }
        else if (BinaryTableHDU.isHeader(hdr)) {
            // tables: nothing to parse
        }

        // Every card, including the ones already parsed, is appended as a string to headerLines.
        // Those cards are read in header order.
        Cursor iter = hdr.iterator();

        while (iter.hasNext()) {
            data.headerLines.add(((HeaderCard) iter.next()).toString());
        }

        // Only headers that reach this line are stored, so an index into hdrVec counts parsed
        // headers rather than HDU positions in the file.
        hdrVec.add(data);
    }

    /**
     * Accepts 0 through 999 inclusive: 999 passes, while 1000 and -1 fail.
     */
    private static boolean isValidIndex(int value) {
        return value >= 0 && value <= MAX_INDEX;
    }

    /**
     * Returns the internal Vector itself, so changes made by a caller are seen by later
     * getHeaderData calls.
     */
    public Vector getHeaderVec() {
        return hdrVec;
    }

    /**
     * Returns null only when nothing was parsed. Otherwise l must lie in 0..size-1, or
     * Vector.elementAt throws ArrayIndexOutOfBoundsException.
     */
    public FITSHeaderData getHeaderData(int l) {
        if (hdrVec.size() == 0) return null;

        FITSHeaderData hdrData = (FITSHeaderData)hdrVec.elementAt(l);
        if (debug) {
            System.out.println("FitsHdr.getHeaderData: index= " +l);
            System.out.println("FitsHdr.getHeaderData: retval= " +hdrData);
            System.out.println("naxes= " + hdrData.naxes);
            if (hdrData.naxes > 0) {
                System.out.println("naxis= " + hdrData.naxis[0]+" "+hdrData.naxis[1]);
            }
        }
        return hdrData;
    }

    public String getFilename() {
        return fname;
    }

    public boolean getErrorStatus() {
        return errStatus;
    }

    /**
     * 0 means every step succeeded; -1 means some step failed, with the reason in getErrMsg.
     */
    public int getReadStatus() {
        return read_status;
    }

    public String getErrMsg() {
        return err_msg;
    }

    /**
     * Warnings are independent of the read status: a file can read successfully and still report,
     * for example, "No CTYPE keyword".
     */
    public boolean getWarningStatus() {
        return warning_status;
    }

    public String getWarningMsg() {
        return warning_msg;
    }

    /**
     * Command-line check: parses the file named by the first argument and prints the status, then
     * the main fields of each stored record.
     */
    public static void main(String[] argv) {
       FitsHdr fitsHdr = new FitsHdr(argv[0]);
       int rd_status = fitsHdr.getReadStatus();
       boolean warning_status = fitsHdr.getWarningStatus();
       System.out.println("read_status= "+rd_status+" warning_status= "+warning_status);
       if (rd_status != 0)
          System.out.println("errMsg= "+fitsHdr.getErrMsg());
       if (warning_status)
          System.out.println("warningMsg= "+fitsHdr.getWarningMsg());

       FITSHeaderData fData;
       Vector hdrVec = fitsHdr.getHeaderVec();
         System.out.println("hdrVec.size= "+hdrVec.size());
         // Iterates over stored records only, so headers dropped by a parse error are not printed.
         for (int l = 0; l < hdrVec.size(); l++) {
            fData = fitsHdr.getHeaderData(l);
            System.out.println("\nl= "+l);

            System.out.println("origin= ["+fData.origin+"]");
            System.out.println("hduType= ["+fData.hduType+"]");
            System.out.println("dataType= ["+fData.dataType+"]");
            System.out.println("bitpix= ["+fData.bitpix+"]");
            System.out.println("bunit= ["+fData.bunit+"]");
            System.out.println("csysStr= ["+fData.csysStr+"]");
            System.out.println("epochStr= ["+fData.epochStr+"]");
            System.out.println("csys= ["+fData.csys+"]");
            System.out.println("epoch= ["+fData.epoch+"]");
            System.out.println("naxes= ["+fData.naxes+"]");
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("naxis["+j+"]= "+fData.naxis[j]);
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("ctype["+j+"]= "+fData.ctype[j]);
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("crpix["+j+"]= "+fData.crpix[j]);
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("crval["+j+"]= "+fData.crval[j]);
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("cdelt["+j+"]= "+fData.cdelt[j]);
            for (int j = 0; j < fData.naxes; j++)
               System.out.println("crota["+j+"]= "+fData.crota[j]);
            // The CD block prints only when the header had axes and at least one CD keyword, since
            // cd is allocated only in that case.
            if (fData.naxes > 0 && fData.haveCD) {
               System.out.println("cd[0][0]= "+fData.cd[0][0]);
               System.out.println("cd[0][1]= "+fData.cd[0][1]);
               System.out.println("cd[1][0]= "+fData.cd[1][0]);
               System.out.println("cd[1][1]= "+fData.cd[1][1]);
            }
         }
    }
}
