/*
 * Writes a three-row table of positions and checks two things. First, a table layer and its
 * scrolling window pass row selections both ways through Signal events, taking only signals for
 * their own file and firing only when the user selects. Second, the table's centroid and radius
 * are worked out on the sphere.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import irsa.util.Centroid;
import irsa.util.RdTable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class SourceTableTest {

    static File writeTable(String name) throws Exception {
        // A new directory per call lets the same file name be used again without clashing.
        File dir = java.nio.file.Files.createTempDirectory("tbl").toFile();
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write("|  name  |     ra     |    dec     |\n"
                  + "|  char  |   double   |   double   |\n"
                  + "  s1        30.000000    40.000000  \n"
                  + "  s2        11.000000    21.000000  \n"
                  + "  s3        10.000000    20.000000  \n");
        }
        return f;
    }

    static JTable tableOf(ScrollTbl s) {
        // The JTable is the view of the scroll pane that is the window's first child.
        return (JTable) ((javax.swing.JScrollPane) s.getComponent(0)).getViewport().getView();
    }

    @Test
    public void tableLayerAndWindowExchangeSelections() throws Exception {
        File f = writeTable("src.tbl");
        final LayerControl layers = new LayerControl();
        final RdTable table = new RdTable(f.getPath());
        final int[] row = new int[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Both calls run on the event thread since addTbl builds Swing parts; the second
                // loads the same file, so both give row 1.
                row[0] = layers.addTbl(table);
                // loading the same file again replaces the layer and names its new row
                row[1] = layers.addTbl(new RdTable(table.getFilename()));
            }
        });
        assertEquals(1, row[0]);
        assertEquals(1, row[1]);
        final ScrollTbl stbl = layers.getLayerList().getElementAt(row[1]).getScrollTbl();
        assertNotNull(stbl);
        assertEquals(3, tableOf(stbl).getRowCount());

        final Vector<SignalParam> fired = new Vector<SignalParam>();
        stbl.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (e.getPropertyName().equals("Signal")) fired.add((SignalParam) e.getNewValue());
            }
        });
        // a pick on the image selects rows without echoing a Signal back
        stbl.propertyChange(new PropertyChangeEvent(this, "Signal", null,
                new SignalParam("Selected", f.getPath(), new int[] {2})));
        // A Signal naming another table is ignored, so only row 2 of this file stays selected.
        stbl.propertyChange(new PropertyChangeEvent(this, "Signal", null,
                new SignalParam("Selected", "/other/table.tbl", new int[] {0})));
        // Waiting on an empty task flushes the event queue, so every selection change and Signal
        // is done before the asserts.
        SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
        assertArrayEquals(new int[] {2}, tableOf(stbl).getSelectedRows());
        assertEquals(0, fired.size());

        // a selection by the user fires the rows
        SwingUtilities.invokeAndWait(new Runnable() {
            // Rows 0 and 1 chosen in the table itself make one Signal carrying both rows and this
            // file's name.
            public void run() { tableOf(stbl).setRowSelectionInterval(0, 1); }
        });
        assertEquals(1, fired.size());
        assertEquals(f.getPath(), fired.get(0).getTblName());
        assertArrayEquals(new int[] {0, 1}, fired.get(0).getSelectedIndex());
    }

    @Test
    public void centroidAndRadiusOnTheSphere() throws Exception {
        RdTable t = new RdTable(writeTable("c.tbl").getPath());
        Centroid c = t.computeCentroid();
        // The centroid latitude of (30, 40), (11, 21) and (10, 20) is 27.251, worked on the
        // sphere; averaging the latitudes would give 27.
        assertEquals(27.251, c.getCentroidLatLon()[1], 1e-3);
        double r = t.computeRadius(c.getCentroidXyz());
        // The radius is the distance from the centroid to its farthest row, (30, 40), within 1e-9.
        double far = irsa.util.SkyUtil.computeDist(c.getCentroidLatLon(), new double[] {30, 40});
        assertEquals(far, r, 1e-9);
    }
}
