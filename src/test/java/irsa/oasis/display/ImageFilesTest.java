/*
 * Drives a live Oasis window through its command worker using FITS files written on the spot. A
 * file with several image extensions and a cube are each read by part and plane through FitsEditor
 * commands. An ImOutline command adds a curve to the viewer's list, and a gzip file chosen from a
 * collection is inflated into the cache. Progress is seen only through the image.file and
 * image.projection.status system properties, the header editor field and the viewer's fields, so
 * each step waits on one of these before the next command is queued.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JLabel;
import javax.swing.JList;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.fits.ImageHDU;
import nom.tam.util.BufferedFile;
import org.junit.After;
import org.junit.Test;

public class ImageFilesTest {

    /** a FITS file with an empty primary and one TAN image extension per size given */
    static File multiPart(int[][] sizes) throws Exception {
        File f = File.createTempFile("parts", ".fits");
        f.deleteOnExit();
        Fits fits = new Fits();
        // The dummy primary holds no data, so the images become parts 1, 2 and so on.
        fits.addHDU(BasicHDU.getDummyHDU());
        for (int[] s : sizes) {
            // Each size is {columns, rows}, so the array is rows by columns and pixel (i, j) holds
            // i + j; {8, 6} gives 6 rows of 8 with values 0 to 12.
            float[][] d = new float[s[1]][s[0]];
            for (int j = 0; j < s[1]; j++) for (int i = 0; i < s[0]; i++) d[j][i] = i + j;
            BasicHDU<?> hdu = Fits.makeHDU(d);
            Header h = hdu.getHeader();
            h.addValue("CTYPE1", "RA---TAN", "");
            h.addValue("CTYPE2", "DEC--TAN", "");
            // The reference pixel is the middle of each part, e.g. 4.0 and 3.0 for {8, 6}, and
            // every part shares the sky reference (10, 20).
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

    Oasis oasis;

    @After
    public void dispose() {
        // whether the test passed or not
        if (oasis != null) oasis.dispose();
    }

    @Test
    public void partsAndOutlinesThroughTheWorker() throws Exception {
        // A fresh home directory keeps settings saved by other runs out of the window, and the
        // status starts false so the later wait for true belongs to this test's image.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        System.setProperty("image.projection.status", "false");
        oasis = new Oasis();
        oasis.setVisible(true);
        File parts = multiPart(new int[][] {{8, 6}, {5, 4}});
        // opening a file with several parts brings up the header editor to choose one
        oasis.setNewImage(parts.getPath());
        Gui.waitUntil("the header editor", () -> oasis.hdrEdit != null);
        // an empty plane field is refused, and the worker goes on with the next command
        oasis.cmdList.addCmd("FitsEditor \"" + parts.getPath() + "|2|\"");
        // The text after the path is part|plane: part 2 is the 5 x 4 extension, plane 1; the
        // command just before leaves the plane empty and must only be refused.
        oasis.cmdList.addCmd("FitsEditor \"" + parts.getPath() + "|2|1\"");
        Gui.message("Failed to parse integer []");
        Gui.waitFor("image.file", parts.getPath());
        Gui.waitFor("image.projection.status", "true");
        assertEquals(2, oasis.partIndex);

        // the outline of a file with one image extension
        final Vector outlines = Gui.field(oasis.imageViewer, "polycurveList");
        // The count is taken before the command is queued, since the worker adds the outline later
        // and the wait compares against this count.
        final int before = outlines.size();
        oasis.cmdList.addCmd("ImOutline \"" + multiPart(new int[][] {{8, 6}}).getPath() + "\"");
        Gui.waitUntil("the outline", () -> outlines.size() == before + 1);

        // a gzip-compressed image chosen in a collection is inflated into the cache and shown
        File gz = File.createTempFile("packed", ".fits.gz");
        gz.deleteOnExit();
        try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(gz))) {
            out.write(java.nio.file.Files.readAllBytes(irsa.fits.FitsHdrTest.writeTanImage().toPath()));
        }
        System.setProperty("image.projection.status", "false");
        Gui.onEdt(() -> oasis.propertyChange(new PropertyChangeEvent(this, "CollectionViewer", null, gz.getPath())));
        // The cached copy keeps the name without .gz, e.g. packed123.fits.gz becomes
        // packed123.fits in the cache directory.
        String inflated = new File((String) Gui.field(oasis, "cacheDirName"),
                                   gz.getName().replace(".gz", "")).getPath();
        Gui.waitFor("image.file", inflated);
        Gui.waitFor("image.projection.status", "true");
        // a file that only claims to be gzip is told once: the choice ends once that is closed
        File notGz = File.createTempFile("plain", ".fits.gz");
        notGz.deleteOnExit();
        // Plain text under a .gz name, so inflating it fails.
        java.nio.file.Files.write(notGz.toPath(), "SIMPLE  =  T".getBytes());
        final AtomicBoolean handled = new AtomicBoolean();
        // Queued rather than called here, because the call returns only after its message is
        // dismissed; handled turns true once it has returned, which shows a single message ended
        // the choice.
        Gui.later(() -> {
            oasis.propertyChange(new PropertyChangeEvent(this, "CollectionViewer", null, notGz.getPath()));
            handled.set(true);
        });
        Gui.message("not a proper GZIP");
        Gui.waitUntil("no second message", handled::get);

        // a cube by plane, through the header editor's answer
        File cube = File.createTempFile("cube", ".fits");
        cube.deleteOnExit();
        float[][][] planes = new float[3][4][5];
        // Three planes of 4 rows by 5 columns, plane k holding 100 k + i.
        for (int k = 0; k < 3; k++) for (int j = 0; j < 4; j++) for (int i = 0; i < 5; i++) planes[k][j][i] = 100 * k + i;
        Fits fits = new Fits();
        BasicHDU<?> hdu = Fits.makeHDU(planes);
        Object[] wcs = {"CTYPE1", "RA---TAN", "CTYPE2", "DEC--TAN", "CRPIX1", 3.0, "CRPIX2", 2.0,
            "CRVAL1", 10.0, "CRVAL2", 20.0, "CDELT1", -0.001, "CDELT2", 0.001};
        // Keys and values alternate, and the instanceof test picks the String or the double form
        // of addValue.
        for (int k = 0; k < wcs.length; k += 2)
            if (wcs[k + 1] instanceof String) hdu.getHeader().addValue((String) wcs[k], (String) wcs[k + 1], "");
            else hdu.getHeader().addValue((String) wcs[k], (Double) wcs[k + 1], "");
        fits.addHDU(hdu);
        try (BufferedFile out = new BufferedFile(cube.getPath(), "rw")) { fits.write(out); }
        // Cleared so the wait below sees the editor opened for the cube, not the one left from the
        // first file.
        oasis.hdrEdit = null;
        oasis.setNewImage(cube.getPath());
        Gui.waitUntil("the header editor", () -> oasis.hdrEdit != null);
        // Part 0 is the cube itself; plane 3 is the last of its three.
        oasis.cmdList.addCmd("FitsEditor \"" + cube.getPath() + "|0|3\"");
        Gui.waitFor("image.file", cube.getPath());
        Gui.waitUntil("plane 3", () -> oasis.imhistParam.getPlaneIndex()[0] == 3);
        // the history's line tells the plane read, not the one of the entry when it was added
        final JList history = Gui.field(oasis.imageHistory, "list");
        Gui.onEdt(() -> {
            int last = history.getModel().getSize() - 1;
            String line = ((JLabel) history.getCellRenderer().getListCellRendererComponent(history,
                history.getModel().getElementAt(last), last, false, false)).getText();
            assertTrue(line, line.endsWith("part 0, plane 3)"));
        });
        // a plane past the end of the file is refused, and the image's entry keeps the plane shown
        oasis.cmdList.addCmd("FitsEditor \"" + cube.getPath() + "|0|99\"");
        Gui.message("Sub-image not within image");
        assertEquals(3, oasis.imhistParam.getPlaneIndex()[0]);
    }
}
