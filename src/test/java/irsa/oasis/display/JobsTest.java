/*
 * Opens TAN ramp images in one main window shared by every test and works its menus as a user
 * does. Items are clicked through their fields, files are answered in the chooser, and each result
 * is read from the layer list, the viewer's fields or files written beside the image. The helpers
 * chain: open resets the projection flag, clicks File > Open, then waits for the file, the
 * projection and the end of the wait cursor, so each test starts from a shown image. Since layers
 * from earlier tests stay in the shared window, layer filters by type and a predicate to pick the
 * one a test made.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;
import irsa.fits.ImageProjectionTest;
import irsa.oasis.core.Grid;
import irsa.util.SkyUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JTextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's menu jobs on an image shown, each as a user does it. */
public class JobsTest {

    /**
     * Made once for the class and disposed after all tests, so layers and settings carry over from
     * one test to the next.
     */
    static Oasis oasis;

    @BeforeClass
    public static void start() throws Exception {
        // A new home directory keeps settings saved by other runs away from the window.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        oasis = new Oasis();
        oasis.setVisible(true);
    }

    @AfterClass
    public static void stop() {
        oasis.dispose();
    }

    /** an n x n ramp image with a TAN WCS, pixels of 2 arcsec, centred on (ra, dec) */
    static File image(int n, double ra, double dec) throws Exception {
        // CRPIX is 1-based in FITS, so (n + 1) / 2 puts (ra, dec) at the centre, e.g. 50.5 for n =
        // 100; the negative CDELT1 makes RA grow to the left.
        return ImageProjectionTest.write(n, n, "CTYPE1", "RA---TAN", "CTYPE2", "DEC--TAN",
            "CRPIX1", (n + 1) / 2.0, "CRPIX2", (n + 1) / 2.0, "CRVAL1", ra, "CRVAL2", dec,
            "CDELT1", -2 / 3600.0, "CDELT2", 2 / 3600.0, "EQUINOX", 2000.0);
    }

    /** File > Open image file, the file chosen, and the image shown */
    static void open(File f) throws Exception {
        // Set false first so the wait for true below belongs to this file and not to the image
        // already shown.
        System.setProperty("image.projection.status", "false");
        click("imfileItem");
        Gui.choose(f);
        Gui.waitFor("image.file", f.getPath());
        Gui.waitFor("image.projection.status", "true");
        // the worker is done with the image (and its windows) once the wait cursor is gone
        Gui.waitUntil("the wait cursor gone", () -> !oasis.getGlassPane().isVisible());
    }

    /** a menu item or button of the main window, clicked */
    static void click(String item) {
        // Queued on the event thread rather than waited on, so a chooser or dialog that the click
        // opens does not hold up the test, which then answers it.
        Gui.later(() -> Gui.<AbstractButton>field(oasis, item).doClick());
    }

    /** the first layer of the type that passes, once there is one */
    static LayerObject layer(String type, Predicate<LayerObject> test) throws Exception {
        // A one-element array lets the polled lambda hand out its result; the whole list is
        // scanned again on each poll, and a later match in list order replaces an earlier one.
        final LayerObject[] found = new LayerObject[1];
        Gui.waitUntil("a " + type + " layer", () -> {
            for (int i = 0; i < oasis.layerList.getNlayer(); i++) {
                LayerObject o = oasis.layerList.getElementAt(i);
                if (o.getType().equals(type) && test.test(o)) found[0] = o;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void galacticGridLabelsTheGalacticCentre() throws Exception {
        // the galactic centre, l = 0, b = 0, is at 17h45m37.2s -28d56m10s (J2000)
        open(image(300, 266.405, -28.936));
        click("galGridItem");
        // Only a grid layer whose system is 4, the value the GAL choice sets in ViewToolsTest,
        // passes.
        Grid grid = layer("Grid", o -> o.getGrid().getCsys() == 4).getGrid();
        // the label arrays are made before they are filled: read once every label is set
        final String[][] labels = new String[2][];
        // Polled field by field: either array can exist while still holding nulls, until labelling
        // ends.
        Gui.waitUntil("the grid labelled", () -> {
            labels[0] = Gui.field(grid, "lon_lab");
            labels[1] = Gui.field(grid, "lat_lab");
            return labels[0] != null && labels[1] != null
                && !Arrays.asList(labels[0]).contains(null) && !Arrays.asList(labels[1]).contains(null);
        });
        // lines every 4': the middle ones are l = 0 and b = 0, the one east of l = 0 wraps to 359.93
        assertArrayEquals(new String[] {"359.93d", "0d", "0.06d"}, labels[0]);
        assertArrayEquals(new String[] {"-0.06d", "0d", "0.06d"}, labels[1]);
    }

    @Test
    public void textLabelSavedAsAnAnnotationLayer() throws Exception {
        open(image(100, 10.0, 20.0));
        click("labelBox");
        Gui.waitUntil("the label window", () -> Gui.<LabelFrame>field(oasis, "labelFrame") != null);
        Gui.onEdt(() -> {
            Gui.<JTextField>field(Gui.<LabelFrame>field(oasis, "labelFrame"), "coord_tf").setText("10.0 20.0 eq j2000");
            Gui.<JTextField>field(Gui.<LabelFrame>field(oasis, "labelFrame"), "label_tf").setText("centre");
            Gui.<JButton>field(Gui.<LabelFrame>field(oasis, "labelFrame"), "apply_b").doClick();
        });
        // Labels go first into the top layer's annotation; saving moves them into a new layer,
        // which the two counts at the end check: 1 in the saved layer, 0 left here.
        final Annotate current = oasis.layerList.getElementAt(0).getAnnotate();
        Gui.waitUntil("the label", () -> current.getLabelList().size() == 1);
        // Layers > Save annotation layer: its window comes up named ano.save
        click("anoNameItem");
        final AnoSpec spec = oasis.layerBean.getAnoSpec();
        Gui.waitUntil("the annotation window", spec::isShowing);
        Gui.press(Gui.field(spec, "apply_b"));
        LayerObject saved = layer("Annotate", o -> "ano.save".equals(o.getAnnotate().getName()));
        assertEquals(1, saved.getAnnotate().getLabelList().size());
        assertEquals(0, current.getLabelList().size());
        Gui.onEdt(spec::dispose);
    }

    @Test
    public void sirtfFocalPlaneOverlay() throws Exception {
        open(image(200, 83.8, -5.4));
        click("sirtfItem");
        // Any Focal layer passes; no other test here makes one.
        LayerObject focal = layer("Focal", o -> true);
        Gui.waitUntil("the Focal cursor", () -> "Focal".equals(Gui.field(oasis.imageViewer, "current_toggle")));
        // centred on the image; the file's first outline is a square 660" on a side: 330 pixels of 2"
        assertEquals(100, focal.getFocalParam().getFocalCx(), 0.5);
        assertEquals(100, focal.getFocalParam().getFocalCy(), 0.5);
        // The outline holds its corners in pixels about the centre: 5 points, the first repeated
        // to close it, with corners 0 and 2 opposite at -165 and +165, half of 330.
        java.awt.geom.Point2D.Double[] square = focal.getFocal().getPolyCurve()[0].getData();
        assertEquals(5, square.length);
        assertEquals(-165, square[0].getX(), 0.5);
        assertEquals(-165, square[0].getY(), 0.5);
        assertEquals(165, square[2].getX(), 0.5);
        assertEquals(165, square[2].getY(), 0.5);
    }

    @Test
    public void contourMapOfTheImage() throws Exception {
        open(image(60, 150.0, 2.0));
        click("contourItem");
        final irsa.oasis.extensions.ContourFile contours = Gui.field(oasis, "contourFrame");
        Gui.waitUntil("the contour window", contours::isShowing);
        // the ramp is i + 100 j: level 3000 is the row j = 30
        Gui.onEdt(() -> {
            Gui.<javax.swing.JTextArea>field(contours, "levelList").setText("3000\n");
            Gui.<JButton>field(contours, "submitButton").doClick();
        });
        // The contour layer is picked by a file name containing .oasis, which sets it apart from
        // other graph layers in the shared window.
        LayerObject drawn = layer("SkyGraph", o -> o.getSkyGraph().getFilename().contains(".oasis"));
        assertEquals(1, drawn.getSkyGraph().getNCurves());
        // the curve runs across the image on that row
        ImageProjection proj = Gui.field(oasis.imageViewer, "proj");
        java.util.Vector curves = Gui.field(drawn.getSkyGraph(), "polyVec");
        // left and right start past the opposite edges so the first point sets both; the curve
        // must come within a pixel of columns 0 and 59.
        double left = 60, right = 0;
        for (java.awt.geom.Point2D.Double p : ((irsa.oasis.core.PolyCurve) curves.get(0)).getData()) {
            // Each sky point is mapped back to pixels through the viewer's projection and must lie
            // on row 30 within one pixel.
            double[] pix = proj.sky2pix(new double[] {p.getX(), p.getY()});
            assertEquals(30, pix[1], 1);
            left = Math.min(left, pix[0]);
            right = Math.max(right, pix[0]);
        }
        assertTrue(left < 1 && right > 58);
    }

    @Test
    public void skyDrawingFileOpened() throws Exception {
        open(image(100, 10.0, 20.0));
        File xml = File.createTempFile("drawing", ".xml");
        xml.deleteOnExit();
        // Two elements: a closed red polyline of four corners about (10, 20) and a blue points
        // element with two positions, both J2000.
        Files.write(xml.toPath(), ("<?xml version=\"1.0\" ?>\n<SkyDrawing>\n"
            + " <polyline name=\"box\" type=\"closed\" color=\"red\">\n  <coords system=\"eq\" epoch=\"J2000\">\n"
            + "   9.99 19.99\n   10.01 19.99\n   10.01 20.01\n   9.99 20.01</coords>\n </polyline>\n"
            + " <points name=\"stars\" symbol=\"4 2\" color=\"blue\">\n  <coords system=\"eq\" epoch=\"J2000\">\n"
            + "   10.0 20.0\n   10.005 20.005\n  </coords>\n </points>\n</SkyDrawing>\n").getBytes());
        click("graphItem");
        Gui.choose(xml);
        irsa.oasis.core.SkyGraph graph = layer("SkyGraph", o -> xml.getPath().equals(o.getSkyGraph().getFilename())).getSkyGraph();
        // The points element counts once among the symbols, though it holds two positions.
        assertEquals(1, graph.getNCurves());
        assertEquals(1, graph.getNSymbols());
        // the last corner, written without a line break before </coords>, closes the box
        assertEquals(5, ((irsa.oasis.core.PolyCurve) Gui.<java.util.Vector>field(graph, "polyVec").get(0)).getData().length);
    }

    @Test
    public void sourceTableSymbolsAtTheRowsPositions() throws Exception {
        open(image(200, 10.0, 20.0));
        File tbl = File.createTempFile("sources", ".tbl");
        tbl.deleteOnExit();
        double[][] rows = {{10.0, 20.0}, {10.01, 20.01}, {9.99, 19.995}};
        // An IPAC-style table: bar-separated header rows of names and types, then fixed-width rows
        // whose positions match rows below.
        Files.write(tbl.toPath(), ("|  name  |     ra     |    dec     |\n|  char  |   double   |   double   |\n"
            + "  s1        10.000000    20.000000  \n  s2        10.010000    20.010000  \n"
            + "  s3         9.990000    19.995000  \n").getBytes());
        // File > Open source table file: a symbol at each row's position
        click("catfileItem");
        Gui.choose(tbl);
        // The layer is found by its file name, and its symbols are read from the overlay's vector,
        // which fills after the layer appears.
        final java.util.Vector symbols = Gui.field(layer("Table", o -> tbl.getPath().equals(o.getFilename())).getOverlayParam(), "symbolVec");
        Gui.waitUntil("the symbols", () -> symbols.size() == rows.length);
        ImageProjection proj = Gui.field(oasis.imageViewer, "proj");
        // Each symbol sits, in table order, at the pixel the projection gives for its row, within
        // 0.01 pixel.
        for (int k = 0; k < rows.length; k++)
            assertArrayEquals(proj.sky2pix(rows[k]), Gui.field(symbols.get(k), "pixel_center"), 0.01);
    }

    /** the sky position at the centre of the image shown */
    static double[] centreShown() throws Exception {
        int ns = Gui.field(oasis.imageViewer, "ns"), nl = Gui.field(oasis.imageViewer, "nl");
        // The pixel halfway along each axis, counted from 0, is turned into sky coordinates.
        return Gui.<ImageProjection>field(oasis.imageViewer, "proj").pix2sky(new double[] {(ns - 1) / 2.0, (nl - 1) / 2.0});
    }

    /** the sub-image extractor's centre and size typed together, then Resample */
    static void resample(String centre, String size) throws Exception {
        final RdSubImage sub = oasis.subsetBean;
        Gui.onEdt(() -> {
            Gui.<JTextField>field(sub, "center_tf").setText(centre);
            // Each field gets an action event, as pressing Enter would, so its typed value is
            // taken before Resample reads the fields.
            Gui.<JTextField>field(sub, "center_tf").postActionEvent();
            Gui.<JTextField>field(sub, "size_tf").setText(size);
            Gui.<JTextField>field(sub, "size_tf").postActionEvent();
            Gui.<JButton>field(sub, "resample_b").doClick();
        });
    }

    @Test
    public void subImageExtractorKeepsATypedCentre() throws Exception {
        // over a million pixels: shown sampled, with the extractor open
        open(image(1100, 10.0, 20.0));
        click("subsetItem");
        Gui.waitUntil("the extractor", () -> oasis.subsetBean != null && oasis.subsetBean.isShowing());
        final RdSubImage sub = oasis.subsetBean;
        // 10 arcminutes at 2 arcsec per pixel is 300 pixels, the width the wait below looks for.
        resample("10.05 20.1 eq j2000", "10");
        Gui.waitUntil("the sub-image", () -> Gui.<Integer>field(oasis.imageViewer, "ns") == 300);
        // The centre shown must lie within 6 arcsec, 3 pixels, of the typed one.
        assertTrue(SkyUtil.computeDist(new double[] {10.05, 20.1}, centreShown()) < 6 / 3600.0);
        // a centre off the image is refused, and the next resize keeps the last one
        Gui.later(() -> {
            Gui.<JTextField>field(sub, "center_tf").setText("40.0 20.1 eq j2000");
            Gui.<JTextField>field(sub, "center_tf").postActionEvent();
            Gui.<JButton>field(sub, "resample_b").doClick();
        });
        Gui.message("out of image range");
        Gui.onEdt(() -> {
            // After the refusal, minus and Resample give 240 pixels, 8 arcminutes, still about the
            // last accepted centre.
            Gui.<JButton>field(sub, "minus_b").doClick();
            Gui.<JButton>field(sub, "resample_b").doClick();
        });
        Gui.waitUntil("the smaller sub-image", () -> Gui.<Integer>field(oasis.imageViewer, "ns") == 240);
        assertTrue(SkyUtil.computeDist(new double[] {10.05, 20.1}, centreShown()) < 6 / 3600.0);
        Gui.onEdt(() -> oasis.subsetFrame.setVisible(false));
    }

    /** a click on the image in the pick mode, and the readout that it brings */
    static String pick() throws Exception {
        final javax.swing.JLabel readout = Gui.field(oasis, "coordLabel");
        // Cleared so the wait below sees the text of this pick, not an older one.
        Gui.onEdt(() -> readout.setText(""));
        click("basicBox");
        Gui.onEdt(() -> {
            java.awt.Component canvas = Gui.field(oasis.imageViewer, "canvas");
            // A left-button press at canvas point (20, 20), sent straight to the canvas on the
            // event thread.
            canvas.dispatchEvent(new java.awt.event.MouseEvent(canvas, java.awt.event.MouseEvent.MOUSE_PRESSED,
                System.currentTimeMillis(), 0, 20, 20, 1, false, java.awt.event.MouseEvent.BUTTON1));
        });
        Gui.waitUntil("the readout", () -> readout.getText().length() > 0);
        return readout.getText();
    }

    /** File > Save as JPEG of the view, reopened on the same sky and spanning as many degrees */
    static void saveAndReopen(File jpg, double degrees) throws Exception {
        // Read before saving, while the FITS view is still the one shown.
        double[] centre = centreShown();
        click("saveItem");
        Gui.choose(jpg);
        File header = new File(jpg.getPath().replace(".jpg", ".hdr"));
        // The save counts as done once the header file beside the JPEG has content.
        Gui.waitUntil("the header beside the JPEG", () -> header.length() > 0);
        open(jpg);
        ImFitsHdr hdr = new ImFitsHdr(header.getPath());
        // The header's own centre, found from its column and row counts, is compared with the
        // view's, and its width, columns times |CDELT1|, with the degrees expected.
        double[] reopened = new ImageProjection(hdr).pix2sky(new double[] {(hdr.getNcols() - 1) / 2.0, (hdr.getNrows() - 1) / 2.0});
        assertTrue(SkyUtil.computeDist(centre, reopened) < 6 / 3600.0);
        assertEquals(degrees, hdr.getNcols() * Math.abs(hdr.getCdelt()[0]), 0.005);
    }

    @Test
    public void savedJpegReopensOnTheSameSky() throws Exception {
        File dir = Files.createTempDirectory("jpeg").toFile();
        File fits = image(1100, 10.0, 20.0);
        // the whole image, shown sampled: the JPEG spans its 1100 pixels of 2"
        open(fits);
        // Opening a large image brings up the extractor, which is hidden here so it stays out of
        // the pick and the save.
        Gui.onEdt(() -> oasis.subsetFrame.setVisible(false));
        assertTrue(pick().endsWith(" DN)"));
        // 1100 pixels of 2 arcsec span 0.611 degrees.
        saveAndReopen(new File(dir, "view.jpg"), 1100 * 2 / 3600.0);
        // a JPEG has no pixel values: none of the image before it is read out
        assertTrue(pick().endsWith("()"));
        // a sub-image of 10', off the centre
        open(fits);
        resample("10.05 20.1 eq j2000", "10");
        Gui.waitUntil("the sub-image", () -> Gui.<Integer>field(oasis.imageViewer, "ns") == 300);
        Gui.onEdt(() -> oasis.subsetFrame.setVisible(false));
        // 10 arcminutes is 0.1667 degrees.
        saveAndReopen(new File(dir, "sub.jpg"), 10 / 60.0);
    }
}
