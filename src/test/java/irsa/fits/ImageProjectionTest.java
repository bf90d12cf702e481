/*
 * Builds FITS images with chosen header cards and checks ImageProjection's pixel-to-sky mapping
 * and its inverse. It covers TAN, a projection code with a suffix, SIP distortion and a DSS plate
 * solution, and reading an image that follows a table. The expected values fit x = CRPIX1 - 1 and
 * y = NAXIS2 - CRPIX2 for the reference pixel.
 */
package irsa.fits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;
import org.junit.Test;

public class ImageProjectionTest {

    /** Writes a 2-D float image with the given header cards (key, value pairs). */
    public static File write(int ns, int nl, Object... cards) throws Exception {
        File f = File.createTempFile("proj", ".fits");
        f.deleteOnExit();
        float[][] data = new float[nl][ns];
        for (int j = 0; j < nl; j++) for (int i = 0; i < ns; i++) data[j][i] = i + 100 * j;
        BasicHDU<?> hdu = Fits.makeHDU(data);
        Header h = hdu.getHeader();
        // Cards alternate key and value; a String or Integer value gives a card of that type, and
        // any other Number is written as a double.
        for (int k = 0; k < cards.length; k += 2) {
            if (cards[k + 1] instanceof String) h.addValue((String) cards[k], (String) cards[k + 1], "");
            else if (cards[k + 1] instanceof Integer) h.addValue((String) cards[k], (Integer) cards[k + 1], "");
            else h.addValue((String) cards[k], ((Number) cards[k + 1]).doubleValue(), "");
        }
        Fits fits = new Fits();
        fits.addHDU(hdu);
        try (BufferedFile out = new BufferedFile(f.getPath(), "rw")) { fits.write(out); }
        return f;
    }

    /** Writes a plain 2-D float image. */
    public static File writeData(float[][] data) throws Exception {
        File f = File.createTempFile("data", ".fits");
        f.deleteOnExit();
        Fits fits = new Fits();
        fits.addHDU(Fits.makeHDU(data));
        try (BufferedFile out = new BufferedFile(f.getPath(), "rw")) { fits.write(out); }
        return f;
    }

    static ImageProjection projection(File f) throws Exception {
        ImageProjection p = new ImageProjection(new ImFitsHdr(f.getPath()));
        // A non-zero status fails the test, with the projection's own error message shown.
        assertEquals(p.getErrMsg(), 0, p.getProjectionStatus());
        return p;
    }

    @Test
    public void tanPixelsToSkyAndBack() throws Exception {
        ImageProjection p = projection(FitsHdrTest.writeTanImage());
        assertArrayEquals(new double[] {10.0, 20.0}, p.pix2sky(new double[] {3, 3}), 1e-9);
        // Pixel (0, 0) is 3 columns and 3 rows from the reference pixel, so with steps of -0.001
        // and 0.001 it lies 0.003 above in Dec and 0.003 / cos 20 = 0.003193 along RA.
        assertArrayEquals(new double[] {10.003193, 20.003000}, p.pix2sky(new double[] {0, 0}), 1e-6);
        // The tolerance is 1e-3 pixel because the sky input is rounded to 1e-6 degree and a pixel
        // is 0.001 degree.
        assertArrayEquals(new double[] {0, 0}, p.sky2pix(new double[] {10.003193, 20.003000}), 1e-3);
    }

    @Test
    public void projectionWithASuffixMatchesOnItsPrefix() throws Exception {
        File f = write(40, 30, "CTYPE1", "RA---ZEA-xxx", "CTYPE2", "DEC--ZEA-xxx",
                "CRPIX1", 20.5, "CRPIX2", 15.5, "CRVAL1", 150.0, "CRVAL2", -30.0,
                "CDELT1", -0.5, "CDELT2", 0.5, "EQUINOX", 2000.0);
        ImageProjection p = projection(f);
        assertArrayEquals(new double[] {150.0, -30.0}, p.pix2sky(new double[] {19.5, 14.5}), 1e-9);
        // With 0.5-degree pixels this point lies several degrees from the reference, so it
        // exercises the projection away from the centre; the round trip must hold to 1e-6 pixel.
        double[] corner = p.pix2sky(new double[] {2, 27});
        assertNotNull(corner);
        assertArrayEquals(new double[] {2, 27}, p.sky2pix(corner), 1e-6);
    }

    @Test
    public void sipDistortionIsAppliedFromPixelsToSky() throws Exception {
        ImageProjection plain = projection(write(40, 30, "CTYPE1", "RA---TAN", "CTYPE2", "DEC--TAN",
                "CRPIX1", 20.5, "CRPIX2", 15.5, "CRVAL1", 150.0, "CRVAL2", 0.0,
                "CDELT1", -0.001, "CDELT2", 0.001, "EQUINOX", 2000.0));
        // B_ORDER is set but has no terms, so only x is shifted by A_2_0.
        ImageProjection sip = projection(write(40, 30, "CTYPE1", "RA---TAN-SIP", "CTYPE2", "DEC--TAN-SIP",
                "CRPIX1", 20.5, "CRPIX2", 15.5, "CRVAL1", 150.0, "CRVAL2", 0.0,
                "CDELT1", -0.001, "CDELT2", 0.001, "EQUINOX", 2000.0,
                "A_ORDER", 2, "A_2_0", 1e-3, "B_ORDER", 2));
        // pixel 34.5 is 15 pixels from the reference pixel, so A_2_0 * 15^2 moves it 0.225 along x
        assertArrayEquals(plain.pix2sky(new double[] {34.725, 15}), sip.pix2sky(new double[] {34.5, 15}), 1e-9);
    }

    @Test
    public void dssPlateSolutionRoundTrip() throws Exception {
        // a plate centred at 12h30m00s +10d00m00s, 67.2 arcsec/mm, 25 micron pixels
        File f = write(50, 40, "PLTRAH", 12.0, "PLTRAM", 30.0, "PLTRAS", 0.0, "PLTDECSN", "+",
                "PLTDECD", 10.0, "PLTDECM", 0.0, "PLTDECS", 0.0, "PLTSCALE", 67.2,
                "XPIXELSZ", 25.0, "YPIXELSZ", 25.0, "PPO3", 177500.0, "PPO6", 177500.0,
                "CNPIX1", 7075.0, "CNPIX2", 7080.0,
                "AMDX1", 67.2, "AMDX2", 0.001, "AMDX3", 0.5, "AMDX4", 1e-5,
                "AMDY1", 67.2, "AMDY2", -0.001, "AMDY3", -0.3, "AMDY6", 2e-5);
        // The plate centre 12h 30m 00s gives 12.5 x 15 = 187.5, which ImFitsHdr reports as CRVAL1.
        ImFitsHdr hdr = new ImFitsHdr(f.getPath());
        assertEquals(true, hdr.getIsDSS());
        assertEquals(187.5, hdr.getCrval()[0], 1e-9);
        ImageProjection p = projection(f);
        // At 67.2 arcsec/mm and 25-micron pixels each pixel spans 1.68 arcsec, so the whole 50 x
        // 40 image lies within the 0.05-degree tolerance of the plate centre.
        double[] sky = p.pix2sky(new double[] {25, 20});
        assertEquals(187.5, sky[0], 0.05);
        assertEquals(10.0, sky[1], 0.05);
        assertArrayEquals(new double[] {25, 20}, p.sky2pix(sky), 1e-4);
        // A second point away from the centre checks that the inverse of the plate polynomials
        // holds there too.
        assertArrayEquals(new double[] {3, 35}, p.sky2pix(p.pix2sky(new double[] {3, 35})), 1e-4);
    }

    @Test
    public void readsImageAfterTableExtension() throws Exception {
        File f = File.createTempFile("tblfirst", ".fits");
        f.deleteOnExit();
        Fits fits = new Fits();
        fits.addHDU(Fits.makeHDU(new Object[] {new double[] {1, 2}, new int[] {3, 4}}));
        float[][] data = {{1, 2, 3}, {4, 5, 6}};
        fits.addHDU(Fits.makeHDU(data));
        try (BufferedFile out = new BufferedFile(f.getPath(), "rw")) { fits.write(out); }
        FitsHdr fh = new FitsHdr(f.getPath());
        // The image is the last HDU, whatever number of HDUs the writer produced, so its index is
        // taken from the size of the header list.
        int part = fh.getHeaderVec().size() - 1;
        FitsImage im = new FitsImage(f.getPath(), part, null);
        assertEquals(im.getErrMsg(), 0, im.getReadStatus());
        // The image has 3 values per row and 2 rows, read as 3 columns and 2 rows.
        assertEquals(3, im.getNcols());
        assertEquals(2, im.getNrows());
    }
}
