package irsa.oasis.display;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.io.File;
import java.util.Vector;
import javax.swing.JDialog;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;
import nom.tam.util.BufferedFile;
import org.junit.Test;

public class ImageFilesTest {

    /** a FITS file with an empty primary and one TAN image extension per size given */
    static File multiPart(int[][] sizes) throws Exception {
        File f = File.createTempFile("parts", ".fits");
        f.deleteOnExit();
        Fits fits = new Fits();
        fits.addHDU(BasicHDU.getDummyHDU());
        for (int[] s : sizes) {
            float[][] d = new float[s[1]][s[0]];
            for (int j = 0; j < s[1]; j++) for (int i = 0; i < s[0]; i++) d[j][i] = i + j;
            BasicHDU<?> hdu = Fits.makeHDU(d);
            Header h = hdu.getHeader();
            h.addValue("CTYPE1", "RA---TAN", "");
            h.addValue("CTYPE2", "DEC--TAN", "");
            h.addValue("CRPIX1", s[0] / 2.0, "");
            h.addValue("CRPIX2", s[1] / 2.0, "");
            h.addValue("CRVAL1", 10.0, "");
            h.addValue("CRVAL2", 20.0, "");
            h.addValue("CDELT1", -0.001, "");
            h.addValue("CDELT2", 0.001, "");
            h.addValue("EQUINOX", 2000.0, "");
            fits.addHDU(hdu);
        }
        try (BufferedFile out = new BufferedFile(f.getPath(), "rw")) { fits.write(out); }
        return f;
    }

    /** answers the error dialogs the worker shows, as a user would */
    static Thread dismissDialogs(final int[] count) {
        Thread t = new Thread() {
            public void run() {
                while (!isInterrupted()) {
                    for (Window w : Window.getWindows())
                        if (w instanceof JDialog && w.isVisible() && ((JDialog) w).isModal()) {
                            count[0]++;
                            w.dispose();
                        }
                    try { Thread.sleep(100); } catch (InterruptedException e) { return; }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }

    @Test
    public void partsAndOutlinesThroughTheWorker() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        System.setProperty("image.projection.status", "false");
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        int[] dialogs = {0};
        Thread closer = dismissDialogs(dialogs);
        File parts = multiPart(new int[][] {{8, 6}, {5, 4}});
        // opening a file with several parts brings up the header editor to choose one
        oasis.setNewImage(parts.getPath());
        long wait = System.currentTimeMillis() + 20000;
        while (oasis.hdrEdit == null && System.currentTimeMillis() < wait) Thread.sleep(50);
        // an empty plane field is refused, and the worker goes on with the next command
        oasis.cmdList.addCmd("FitsEditor \"" + parts.getPath() + "|2|\"");
        oasis.cmdList.addCmd("FitsEditor \"" + parts.getPath() + "|2|1\"");
        Gui.waitFor("image.projection.status", "true");
        assertEquals(parts.getPath(), System.getProperty("image.file"));
        assertEquals(2, oasis.partIndex);
        assertEquals(1, dialogs[0]);

        // the outline of a file with one image extension
        java.lang.reflect.Field f = ImageViewer.class.getDeclaredField("polycurveList");
        f.setAccessible(true);
        int before = ((Vector) f.get(oasis.imageViewer)).size();
        oasis.cmdList.addCmd("ImOutline \"" + multiPart(new int[][] {{8, 6}}).getPath() + "\"");
        long end = System.currentTimeMillis() + 20000;
        while (((Vector) f.get(oasis.imageViewer)).size() == before && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(before + 1, ((Vector) f.get(oasis.imageViewer)).size());

        // a gzip-compressed image chosen in a collection is inflated into the cache and shown
        File gz = File.createTempFile("packed", ".fits.gz");
        gz.deleteOnExit();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(gz))) {
            out.write(java.nio.file.Files.readAllBytes(irsa.fits.FitsHdrTest.writeTanImage().toPath()));
        }
        System.setProperty("image.projection.status", "false");
        oasis.propertyChange(new java.beans.PropertyChangeEvent(this, "CollectionViewer", null, gz.getPath()));
        String inflated = new File((String) Gui.field(oasis, "cacheDirName"),
                                   gz.getName().replace(".gz", "")).getPath();
        Gui.waitFor("image.file", inflated);
        Gui.waitFor("image.projection.status", "true");
        // a file that only claims to be gzip is told once
        File notGz = File.createTempFile("plain", ".fits.gz");
        notGz.deleteOnExit();
        java.nio.file.Files.write(notGz.toPath(), "SIMPLE  =  T".getBytes());
        int told = dialogs[0];
        oasis.propertyChange(new java.beans.PropertyChangeEvent(this, "CollectionViewer", null, notGz.getPath()));
        Thread.sleep(500);
        assertEquals(told + 1, dialogs[0]);

        // a cube by plane, through the header editor's answer
        File cube = File.createTempFile("cube", ".fits");
        cube.deleteOnExit();
        float[][][] planes = new float[3][4][5];
        for (int k = 0; k < 3; k++) for (int j = 0; j < 4; j++) for (int i = 0; i < 5; i++) planes[k][j][i] = 100 * k + i;
        Fits fits = new Fits();
        BasicHDU<?> hdu = Fits.makeHDU(planes);
        Object[] wcs = {"CTYPE1", "RA---TAN", "CTYPE2", "DEC--TAN", "CRPIX1", 3.0, "CRPIX2", 2.0,
            "CRVAL1", 10.0, "CRVAL2", 20.0, "CDELT1", -0.001, "CDELT2", 0.001};
        for (int k = 0; k < wcs.length; k += 2)
            if (wcs[k + 1] instanceof String) hdu.getHeader().addValue((String) wcs[k], (String) wcs[k + 1], "");
            else hdu.getHeader().addValue((String) wcs[k], (Double) wcs[k + 1], "");
        fits.addHDU(hdu);
        try (BufferedFile out = new BufferedFile(cube.getPath(), "rw")) { fits.write(out); }
        oasis.hdrEdit = null;
        oasis.setNewImage(cube.getPath());
        wait = System.currentTimeMillis() + 20000;
        while (oasis.hdrEdit == null && System.currentTimeMillis() < wait) Thread.sleep(50);
        oasis.cmdList.addCmd("FitsEditor \"" + cube.getPath() + "|0|3\"");
        Gui.waitFor("image.file", cube.getPath());
        wait = System.currentTimeMillis() + 20000;
        while (oasis.imhistParam.getPlaneIndex()[0] != 3 && System.currentTimeMillis() < wait) Thread.sleep(50);
        assertEquals(3, oasis.imhistParam.getPlaneIndex()[0]);
        // a plane past the end of the file is refused, and the image's entry keeps the plane shown
        final int refused = dialogs[0] + 1;
        oasis.cmdList.addCmd("FitsEditor \"" + cube.getPath() + "|0|99\"");
        Gui.waitUntil("the refusal", () -> dialogs[0] == refused);
        assertEquals(3, oasis.imhistParam.getPlaneIndex()[0]);
        closer.interrupt();
        oasis.dispose();
    }
}
