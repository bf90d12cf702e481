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
            w.write("|    ra   |   dec   |   ra1   |  dec1   |   ra2   |  dec2   |   ra3   |  dec3   |   ra4   |  dec4   |\n"
                  + "|  double | double  | double  | double  | double  | double  | double  | double  | double  | double  |\n"
                  + "  10.6847   41.2688   10.6000   41.2000   10.7700   41.2000   10.7700   41.3400   10.6000   41.3400 \n");
        }
        irsa.oasis.core.SkyGraph graph =
            new irsa.oasis.core.SkyGraph(f.getPath(), irsa.oasis.core.SkyGraph.METAFILE, null);
        final LayerControl layers = new LayerControl();
        final int[] row = {0};
        SwingUtilities.invokeAndWait(() -> row[0] = layers.addSkyGraph(graph, 0, null));
        java.lang.reflect.Field sel = LayerControl.class.getDeclaredField("selected_index");
        sel.setAccessible(true);
        sel.setInt(layers, row[0]);
        SwingUtilities.invokeAndWait(() -> layers.updateSkyGraph(row[0], 4, 2000.0, "red"));
        assertEquals(4, graph.getCsys());
        assertEquals("red", graph.getColor());
        assertEquals(false, graph.getComputeStatus());
    }

    @Test
    public void zoomResetKeepsTheCanvasAndPixelReadoutIsSavedAsSuch() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        System.setProperty("image.projection.status", "false");
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        oasis.setNewImage(FitsHdrTest.writeTanImage().getPath());
        StretchAndHistoryTest.waitFor("image.projection.status", "true");

        final ZoomPan zoom = (ZoomPan) StretchAndHistoryTest.field(oasis, "zoomBean");
        final Vector<ImageParam> zooms = new Vector<ImageParam>();
        zoom.addPropertyChangeListener(e -> {
            if (e.getPropertyName().equals("Zoom")) zooms.add((ImageParam) e.getNewValue());
        });
        SwingUtilities.invokeAndWait(() -> {
            zoom.propertyChange(new PropertyChangeEvent(this, "CanvasChanged", null, new Dimension(300, 200)));
            try {
                ((JButton) StretchAndHistoryTest.field(zoom, "reset_b")).doClick();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(new int[] {300, 200}, zooms.lastElement().getCanvasSz());

        // the status bar in screen pixels: Save keeps them labelled as screen pixels
        ExamParam pixels = new ExamParam();
        pixels.setCsys("SCREEN");
        pixels.setScreenCoord("12", "34");
        oasis.propertyChange(new PropertyChangeEvent(this, "UpdateCoordLabel", null, pixels));
        assertEquals("SCREEN", System.getProperty("coord.csys"));
        assertEquals("12", System.getProperty("coord.lon"));
        oasis.dispose();
    }
}
