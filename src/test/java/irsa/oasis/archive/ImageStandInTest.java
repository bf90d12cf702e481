package irsa.oasis.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;
import irsa.util.URLParms;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ArchiveServer;

public class ImageStandInTest {

    static ArchiveServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ArchiveServer(0, new File("stubs/data"));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** the request as the search panels build it; the reply inflated as the transfer manager does */
    static File get(String path, String... kv) throws Exception {
        URLParms p = new URLParms();
        for (int i = 0; i < kv.length; i += 2) p.add(kv[i], kv[i + 1]);
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.getPort() + path + "?");
        for (int i = 0; i < p.getLength(); i++)
            url.append(i == 0 ? "" : "&").append(p.getKeyword(i)).append('=').append(p.getValue(i));
        URLConnection c = new URL(url.toString()).openConnection();
        assertEquals("image/x-fits", c.getContentType());
        InputStream in = c.getInputStream();
        if ("x-gzip".equals(c.getContentEncoding())) in = new GZIPInputStream(in);
        File f = File.createTempFile("image", ".fits");
        f.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(f)) { in.transferTo(out); }
        return f;
    }

    /** the requested position is at the image centre, and source S00001 at a peak */
    static void check(File f, double ra, double dec) throws Exception {
        ImFitsHdr hdr = new ImFitsHdr(f.getPath());
        ImageProjection proj = new ImageProjection(hdr);
        int ns = hdr.getNcols(), nl = hdr.getNrows();
        double[] centre = proj.pix2sky(new double[] {(ns - 1) / 2.0, (nl - 1) / 2.0});
        assertEquals(ra, centre[0], 2e-4);
        assertEquals(dec, centre[1], 2e-4);
        double[] pix = proj.sky2pix(new double[] {10.767958, 41.663644});
        assertTrue(pix[0] > 1 && pix[0] < ns - 2 && pix[1] > 1 && pix[1] < nl - 2);
        FitsImage im = new FitsImage(f.getPath());
        int x = (int) Math.round(pix[0]), y = (int) Math.round(pix[1]);
        double peak = im.getPixValue(x, y);
        assertTrue("peak " + peak, peak > 20);
        assertTrue(peak >= im.getPixValue(x + 2, y) && peak >= im.getPixValue(x, y + 2));
    }

    @Test
    public void tmassImageAroundTheRequestedPosition() throws Exception {
        File f = get("/cgi-bin/Oasis/2MASSImg/nph-2massimg", "objstr", "10.767958 41.663644",
                     "size", "200 arcsec", "band", "K");
        check(f, 10.767958, 41.663644);
    }

    @Test
    public void dssPlateImageAroundTheRequestedPosition() throws Exception {
        File f = get("/cgi-bin/dss_search", "v", "1", "r", "10.767958", "d", "41.663644", "e", "J2000",
                     "h", "5.0", "w", "5.0", "f", "FITS", "c", "gz", "fov", "NONE", "v3", "");
        assertEquals(true, new ImFitsHdr(f.getPath()).getIsDSS());
        check(f, 10.767958, 41.663644);
    }

    @Test
    public void nvssIquCube() throws Exception {
        File f = get("/nvss-cgi/postage.pl/NVSS.fit", "RA", "00 42 44.33", "Dec", "+41 16 07.5",
                     "PolType", "IQU", "Size", "0.1 0.1", "Cells", "15 15", "rotate", "10.0",
                     "Equinox", "J2000");
        ImFitsHdr hdr = new ImFitsHdr(f.getPath());
        assertEquals(3, hdr.getNdim());
        assertEquals(10.0, hdr.getCrota2(), 1e-9);
    }
}
