/*
 * Writes a small FITS image with a TAN header through nom.tam. It then checks that FitsHdr and
 * ImFitsHdr each read the axes, reference values, steps and projection types back.
 * ImageProjectionTest reuses writeTanImage.
 */
package irsa.fits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedFile;
import org.junit.Test;

public class FitsHdrTest {

    /** An 8x6 float image with a TAN WCS centred at (10, 20). */
    public static File writeTanImage() throws Exception {
        File f = File.createTempFile("wcs", ".fits");
        f.deleteOnExit();
        float[][] data = new float[6][8];
        // The inner index runs along x, so the file has NAXIS1 = 8 and NAXIS2 = 6.
        for (int j = 0; j < 6; j++) for (int i = 0; i < 8; i++) data[j][i] = i + 10 * j;
        BasicHDU<?> hdu = Fits.makeHDU(data);
        Header h = hdu.getHeader();
        h.addValue("CTYPE1", "RA---TAN", "");
        h.addValue("CTYPE2", "DEC--TAN", "");
        h.addValue("CRPIX1", 4.0, "");
        h.addValue("CRPIX2", 3.0, "");
        h.addValue("CRVAL1", 10.0, "");
        h.addValue("CRVAL2", 20.0, "");
        h.addValue("CDELT1", -0.001, "");
        h.addValue("CDELT2", 0.001, "");
        h.addValue("EQUINOX", 2000.0, "");
        Fits fits = new Fits();
        fits.addHDU(hdu);
        // try-with-resources closes the file, so the readers below see the complete file.
        try (BufferedFile out = new BufferedFile(f.getPath(), "rw")) { fits.write(out); }
        return f;
    }

    @Test
    public void readsImageKeywordsBack() throws Exception {
        File f = writeTanImage();

        FitsHdr fh = new FitsHdr(f.getPath());
        // The error message is shown if the test fails.
        assertFalse(fh.getErrMsg(), fh.getErrorStatus());
        FITSHeaderData d = fh.getHeaderData(0);
        assertEquals(2, d.naxes);
        assertEquals(8, d.naxis[0]);
        assertEquals(6, d.naxis[1]);
        // trim guards against padding on FITS string values.
        assertEquals("RA---TAN", d.ctype[0].trim());
        assertEquals(20.0, d.crval[1], 1e-12);
        assertEquals(-0.001, d.cdelt[0], 1e-12);

        ImFitsHdr im = new ImFitsHdr(f.getPath());
        assertEquals(2, im.getNdim());
        // Array index 0 holds axis 1, so getCrval()[0] is CRVAL1 = 10.
        assertEquals(10.0, im.getCrval()[0], 1e-12);
        assertEquals(0.001, im.getCdelt()[1], 1e-12);
        assertEquals("DEC--TAN", im.getCtype()[1].trim());
    }
}
