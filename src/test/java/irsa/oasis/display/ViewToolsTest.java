/*
 * Checks tools through their windows and beans. A metafile sky graph gets its system and colour
 * changed in its spec window, and the zoom bean takes a factor and a reset after a new canvas
 * size. The status-bar coordinates are stored as system properties, and examine statistics are
 * taken in a circle on a ramp image. Most steps run on the event thread, and results are read from
 * the graph, the viewer's zoom factor, Zoom and ExamArea events and the coord properties.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import irsa.fits.FitsHdrTest;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class ViewToolsTest {

    @Test
    public void skyGraphSpecChangesTheGraphsSystem() throws Exception {
        java.io.File f = java.io.File.createTempFile("meta", ".tbl");
        f.deleteOnExit();
        try (java.io.FileWriter w = new java.io.FileWriter(f)) {
            // One row: a centre, then four corners ra1 to dec4 forming a box about it.
            w.write("|    ra   |   dec   |   ra1   |  dec1   |   ra2   |  dec2   |   ra3   |  dec3   |   ra4   |  dec4   |\n"
                  + "|  double | double  | double  | double  | double  | double  | double  | double  | double  | double  |\n"
                  + "  10.6847   41.2688   10.6000   41.2000   10.7700   41.2000   10.7700   41.3400   10.6000   41.3400 \n");
        }
        irsa.oasis.core.SkyGraph graph =
            new irsa.oasis.core.SkyGraph(f.getPath(), irsa.oasis.core.SkyGraph.METAFILE, null);
        final LayerControl layers = new LayerControl();
        final int[] row = {0};
        // addSkyGraph returns the new layer's row, kept for selecting it in the list.
        SwingUtilities.invokeAndWait(() -> row[0] = layers.addSkyGraph(graph, 0, null));
        // the layer chosen, Edit, then the graph's system and colour in its window and Apply
        Gui.onEdt(() -> {
            Gui.<javax.swing.JList>field(layers, "list").setSelectedIndex(row[0]);
            Gui.<JButton>field(layers, "edit_b").doClick();
            SkyGraphSpec spec = Gui.field(layers, "graphSpec");
            Gui.<javax.swing.JComboBox>field(spec, "csysBox").setSelectedItem("GAL");
            Gui.<javax.swing.JComboBox>field(spec, "colorBox").setSelectedItem("red");
            Gui.<JButton>field(spec, "apply_b").doClick();
            spec.dispose();
        });
        // GAL gives system 4, and the graph's compute status is false after the change of system.
        assertEquals(4, graph.getCsys());
        assertEquals("red", graph.getColor());
        assertEquals(false, graph.getComputeStatus());
    }

    @Test
    public void zoomFactorScalesTheViewResetKeepsTheCanvasAndPixelReadoutIsSavedAsSuch() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        System.setProperty("image.projection.status", "false");
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        oasis.setNewImage(FitsHdrTest.writeTanImage().getPath());
        Gui.waitFor("image.projection.status", "true");

        // The wait cursor going away tells that the worker is done with the image, so the zoom
        // window can take the factor.
        Gui.waitUntil("the wait cursor gone", () -> !oasis.getGlassPane().isVisible());

        // Display > Zoom / pan: a factor typed there is the view's scale
        final ZoomPan zoom = (ZoomPan) Gui.field(oasis, "zoomBean");
        Gui.onEdt(() -> {
            Gui.<javax.swing.JMenuItem>field(oasis, "zoomItem").doClick();
            Gui.<javax.swing.JTextField>field(zoom, "factor_tf").setText("2");
            // The action event stands for Enter, which makes the typed factor take effect.
            Gui.<javax.swing.JTextField>field(zoom, "factor_tf").postActionEvent();
        });
        Gui.waitUntil("the view at 2", () -> oasis.imageViewer.getZoomFactor() == 2);
        final Vector<ImageParam> zooms = new Vector<ImageParam>();
        // Added after the factor is set, so only the Zoom events of the reset are kept.
        zoom.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("Zoom")) zooms.add((ImageParam) e.getNewValue());
        });
        SwingUtilities.invokeAndWait(() -> {
            // The canvas size arrives first and the reset follows in the same task, so the last
            // Zoom event must carry 300 by 200.
            zoom.propertyChange(new PropertyChangeEvent(this, "CanvasChanged", null, new Dimension(300, 200)));
            Gui.<JButton>field(zoom, "reset_b").doClick();
        });
        assertArrayEquals(new int[] {300, 200}, zooms.lastElement().getCanvasSz());

        // the status bar in screen pixels: Save keeps them labelled as screen pixels
        ExamParam pixels = new ExamParam();
        pixels.setCsys("SCREEN");
        pixels.setScreenCoord("12", "34");
        // The coordinates shown go into the coord properties; under SCREEN they stay as the typed
        // 12 and 34.
        oasis.propertyChange(new PropertyChangeEvent(this, "UpdateCoordLabel", null, pixels));
        assertEquals("SCREEN", System.getProperty("coord.csys"));
        assertEquals("12", System.getProperty("coord.lon"));
        oasis.dispose();
    }

    @Test
    public void examineCircleStatisticsOnARamp() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        System.setProperty("image.projection.status", "false");
        // 101 by 101 with reference pixel 51 (1-based) at (10, 20), so pixel 50 counted from 0 is
        // the centre; at 0.001 degree per pixel, a 0.005 radius is 5 pixels.
        java.io.File ramp = irsa.fits.ImageProjectionTest.write(101, 101, "CTYPE1", "RA---TAN",
            "CTYPE2", "DEC--TAN", "CRPIX1", 51.0, "CRPIX2", 51.0, "CRVAL1", 10.0, "CRVAL2", 20.0,
            "CDELT1", -0.001, "CDELT2", 0.001, "EQUINOX", 2000.0);
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        oasis.setNewImage(ramp.getPath());
        Gui.waitFor("image.file", ramp.getPath());
        Gui.waitFor("image.projection.status", "true");
        final Vector<ExamParam> areas = new Vector<ExamParam>();
        oasis.imageViewer.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("ExamArea")) areas.add((ExamParam) e.getNewValue());
        });
        ExamParam in = new ExamParam();
        in.setCoordStr("10.0", "20.0");
        in.setSys(0);
        in.setEpoch(2000.0);
        in.setShape("circle");
        in.setRadius(0.005);
        oasis.imageViewer.propertyChange(new PropertyChangeEvent(this, "ExamInput", null, in));
        // Polled for up to 20 seconds, 50 ms apart; if no ExamArea event comes, lastElement throws
        // and the test fails.
        long end = System.currentTimeMillis() + 20000;
        while (areas.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        ExamParam out = areas.lastElement();
        // pixel values are i + 100 j: a 5-pixel circle around (50, 50) averages about 5050
        assertEquals(5050, Double.parseDouble(out.getMeanValue().split(" ")[0]), 30);
        // About pi times 25, 78.5 pixels, fall within a radius of 5, allowing 8 either way.
        assertEquals(Math.PI * 25, out.getNpixel(), 8);
        // The centroid string is parsed back into a position that must be (10, 20) within 0.0005
        // degree, half a pixel.
        irsa.coord.ParseCoord c = new irsa.coord.ParseCoord(out.getCentroid());
        assertEquals(10.0, c.getLon(), 0.0005);
        assertEquals(20.0, c.getLat(), 0.0005);
        oasis.dispose();
    }
}
