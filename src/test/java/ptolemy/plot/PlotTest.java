/*
 * Tests that QtPlot reads plot files into a Plot: an XML PlotSet whose point set draws its columns
 * from an inline XDF table, an IPAC table chosen by command-line flags with named columns and
 * error bars, and a file given without a type. The tests check parsed state through the package's
 * fields (_datasets, _labels, _title, _ylog) and dispose each frame afterwards. The write helper
 * supplies the temporary input files.
 */
package ptolemy.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class PlotTest {

    /**
     * Creates a temp file removed at JVM exit; the writer is closed by try-with-resources before
     * the File is returned, so a reader sees the whole text.
     */
    static File write(String suffix, String text) throws Exception {
        File f = File.createTempFile("plot", suffix);
        f.deleteOnExit();
        try (FileWriter w = new FileWriter(f)) { w.write(text); }
        return f;
    }

    /**
     * One XYPlot with a log y axis, one point set taking x, y and its error from columns x, y and
     * e of table tab1, and one label; the XDF data has four rows of three fixed-width fields
     * (width 8, precision 2).
     */
    static final String PLOTSET =
          "<?xml version=\"1.0\"?>\n<PlotSet>\n <XYPlot name=\"spectrum\">\n"
        + "  <axes><title>Test spectrum</title>\n"
        + "   <xaxis><scaling>linear</scaling><label>wavelength</label></xaxis>\n"
        + "   <yaxis><scaling>log</scaling><label>flux</label></yaxis></axes>\n"
        + "  <pointset name=\"obs\">\n"
        + "   <source><type>XDF</type><table>tab1</table><xcolumn>x</xcolumn>"
        + "<ycolumn>y</ycolumn><yerror>e</yerror></source>\n"
        + "   <points><color>red</color><symbol>square</symbol></points>\n"
        + "   <lines><color>red</color><style>solid</style></lines>\n  </pointset>\n"
        + "  <label name=\"peak\"><x>3</x><y>9</y><text>peak</text><color>blue</color></label>\n"
        + " </XYPlot>\n <XDF name=\"tab1\">\n  <array>\n   <fieldAxis axisId=\"f\">\n"
        + "    <field name=\"x\"><dataFormat><fixed width=\"8\" precision=\"2\"/></dataFormat></field>\n"
        + "    <field name=\"y\"><dataFormat><fixed width=\"8\" precision=\"2\"/></dataFormat></field>\n"
        + "    <field name=\"e\"><dataFormat><fixed width=\"8\" precision=\"2\"/></dataFormat></field>\n"
        + "   </fieldAxis>\n   <data>\n<![CDATA[\n"
        + "    1.00    2.00    0.50\n    2.00    4.00    0.50\n"
        + "    3.00    9.00    1.00\n    4.00    5.00    0.50\n]]>\n   </data>\n  </array>\n </XDF>\n</PlotSet>\n";

    /** the number of points of a data set */
    public static int points(PlotBox plot, int dataset) {
        // Casts the element of _datasets at the given index to PlotBox.DataSet and returns its
        // point count.
        return ((PlotBox.DataSet) plot._datasets.elementAt(dataset)).points.size();
    }

    @Test
    public void plotFileOpensWithItsDataSetsAndLabels() throws Exception {
        File f = write(".xml", PLOTSET);
        QtPlot frame = new QtPlot(new Plot(), f.getPath());
        frame.setStatus(false);
        Plot plot = (Plot) frame.plot;
        assertEquals("Test spectrum", plot._title);
        assertEquals("wavelength", plot.getXLabel());
        assertEquals(true, plot._ylog);
        assertEquals(1, plot._datasets.size());
        PlotBox.DataSet d = (PlotBox.DataSet) plot._datasets.elementAt(0);
        assertEquals("obs", d.legend);
        assertEquals(4, d.points.size());
        // Row index 2 holds x=3, y=9, e=1; the single yerror column fills both error slots, giving
        // {3, 9, 1, 1, 0, 0}, with the last two slots zero.
        assertArrayEquals(new double[] {3, 9, 1, 1, 0, 0}, (double[]) d.points.elementAt(2), 1e-9);
        assertEquals(1, plot._labels.size());
        assertEquals(f.getPath(), frame.getFilename());
        frame.dispose();
    }

    @Test
    public void ipacColumnsByNameWithErrorBars() throws Exception {
        String tbl = "\\title = light curve\n"
            + "|   t    |   MAG  |  errlo |  errhi |\n"
            + "|  real  |  real  |  real  |  real  |\n"
            + "   1.0     10.0      0.2      0.3  \n"
            + "   2.0     null      0.1      0.1  \n"
            + "   3.0     10.7      0.1      0.4  \n";
        // the README's command line: QtPlot -type ipac -file f -xname x -yname y ...
        QtPlot frame = new QtPlot(new Plot(), new String[] {"-type", "ipac", "-file", write(".tbl", tbl).getPath(),
            "-xname", "t", "-yname", "MAG", "-yerrlow", "errlo", "-yerrhigh", "errhi"});
        frame.setStatus(false);
        PlotBox.DataSet d = (PlotBox.DataSet) frame.plot._datasets.elementAt(0);
        // The t=2.0 row has a null MAG, so only two of the three rows become points.
        assertEquals(2, d.points.size());
        // Index 1 is now the t=3.0 row: x=3.0, y=10.7, lower error 0.1 from errlo, upper error 0.4
        // from errhi.
        assertArrayEquals(new double[] {3.0, 10.7, 0.1, 0.4, 0, 0}, (double[]) d.points.elementAt(1), 1e-9);
        frame.dispose();
    }

    @Test
    public void missingTypeClosesThePlotUnreadAndUnshown() throws Exception {
        final Plot plot = new Plot();
        plot.setStatus(false);
        final String file = write(".txt", "1 2\n2 3\n").getPath();
        // The constructor runs on its own thread so that the test thread stays free to call
        // Gui.message with the prompt text for the missing -type flag; made.get() then waits for
        // construction and rethrows any constructor failure wrapped in ExecutionException.
        java.util.concurrent.FutureTask<QtPlot> made = new java.util.concurrent.FutureTask<QtPlot>(
            () -> new QtPlot(plot, new String[] {"-file", file}));
        new Thread(made).start();
        irsa.oasis.display.Gui.message("Please input your data type");
        QtPlot frame = made.get();
        // With no type given, the file's two lines must not be read, and the frame must not be
        // shown.
        assertEquals(0, plot._datasets.size());
        assertEquals(false, frame.isVisible());
        frame.dispose();
    }
}
