/*
 * Stand-in for gov.nasa.gsfc.sea.util.wcstools, which no package registry serves: only what
 * irsa.fits.ImageProjection calls. Holds the DSS plate solution of a FITS header.
 */
package gov.nasa.gsfc.sea.util.wcstools;

import nom.tam.fits.Header;

/** The DSS plate solution read from the plate keywords of a header. */
public class WCSTransform {

    /** plate centre, radians */
    double plateRa, plateDec;
    /** plate scale, arcsec/mm */
    double plateScale;
    /** pixel size, microns */
    double xPixelSize, yPixelSize;
    /** plate centre offsets, microns */
    double ppo3, ppo6;
    /** corner of this image on the plate, pixels */
    double cnpix1, cnpix2;
    double[] amdx = new double[20];
    double[] amdy = new double[20];

    public WCSTransform(Header h) {
        // This stub reads only a DSS plate solution and throws for a header that has just the
        // standard CTYPE, CRVAL and CD keywords. WCSTools' WCSTransform also builds a transform
        // from those standard keywords.
        if (!h.containsKey("PLTRAH") || !h.containsKey("AMDX1") || !h.containsKey("XPIXELSZ"))
            throw new IllegalArgumentException("header has no DSS plate solution");
        double ra = h.getDoubleValue("PLTRAH") + h.getDoubleValue("PLTRAM") / 60.0
                + h.getDoubleValue("PLTRAS") / 3600.0;
        double dec = h.getDoubleValue("PLTDECD") + h.getDoubleValue("PLTDECM") / 60.0
                + h.getDoubleValue("PLTDECS") / 3600.0;
        String sign = h.getStringValue("PLTDECSN");
        if (sign != null && sign.trim().startsWith("-")) dec = -dec;
        plateRa = Math.toRadians(ra * 15.0);
        plateDec = Math.toRadians(dec);
        plateScale = h.getDoubleValue("PLTSCALE");
        xPixelSize = h.getDoubleValue("XPIXELSZ");
        yPixelSize = h.getDoubleValue("YPIXELSZ");
        ppo3 = h.getDoubleValue("PPO3");
        ppo6 = h.getDoubleValue("PPO6");
        cnpix1 = h.getDoubleValue("CNPIX1");
        cnpix2 = h.getDoubleValue("CNPIX2");
        for (int i = 0; i < 20; i++) {
            amdx[i] = h.getDoubleValue("AMDX" + (i + 1));
            amdy[i] = h.getDoubleValue("AMDY" + (i + 1));
        }
    }
}
