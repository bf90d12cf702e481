/*
 * Drives the program's archive windows through their Swing widgets and private fields, against an
 * ArchiveServer on a free port that serves files from stubs/data, and checks the image or tables
 * each window brings back. start builds one Oasis frame for the whole class from the shipped
 * configuration with its port rewritten, and stop disposes it. Each test sets the form's fields on
 * the event thread, clicks Submit, then polls the layer list until the expected number of new
 * table layers appears. It then reads their rows to check positions and values. All tests share
 * that frame, so each one compares against the layers shown before its own submit.
 */
package irsa.oasis.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;
import irsa.oasis.display.Gui;
import irsa.oasis.display.LayerList;
import irsa.oasis.display.LayerObject;
import irsa.oasis.display.Oasis;
import irsa.util.RdTable;
import irsa.util.SkyUtil;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ArchiveServer;

/** Each archive window of the program, driven as a user does, against the archive stand-in. */
public class ArchiveWindowsTest {

    /**
     * Right ascension and declination in degrees. Every distance check below is in degrees too, so
     * 2/3600.0 is two arcseconds and 0.25 is 900 arcseconds.
     */
    static final double[] M31 = {10.684708, 41.26875};
    static ArchiveServer server;
    static Oasis oasis;

    @BeforeClass
    public static void start() throws Exception {
        // Set before Oasis is built, so whatever it keeps under the home directory comes from a
        // fresh temporary directory.
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Port 0, with the port actually bound read back through getPort when the configuration is
        // rewritten.
        server = new ArchiveServer(0, new File("stubs/data"));
        // the shipped conf, pointed at the stand-in's port
        File conf = File.createTempFile("Oasis", ".conf");
        conf.deleteOnExit();
        String text = new String(Files.readAllBytes(Paths.get("src/main/resources/irsa/oasis/property/Oasis.conf")));
        // Every occurrence of 8765 in the shipped text becomes the server's port; the rest of the
        // configuration is used as shipped.
        Files.write(conf.toPath(), text.replace("8765", String.valueOf(server.getPort())).getBytes());
        System.setProperty("propertyfile", conf.getPath());
        oasis = new Oasis(conf.getPath());
        oasis.setVisible(true);
    }

    @AfterClass
    public static void stop() {
        oasis.dispose();
        server.stop();
    }

    /** the files of the layers shown now */
    static List<String> shown() throws Exception {
        // Filenames in layer-list order. submit takes this snapshot before clicking, so newTables
        // can tell arriving layers from those already there.
        LayerList layers = Gui.field(oasis, "layerList");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < layers.getNlayer(); i++) names.add(layers.getElementAt(i).getFilename());
        return names;
    }

    /** the table layers that arrive after those shown before, once there are n of them */
    static List<RdTable> newTables(String what, List<String> before, int n) throws Exception {
        // Each poll rebuilds the list from scratch and succeeds only when exactly n new Table
        // layers exist. With n = 4 and five arriving, the wait runs out and fails rather than
        // returning early. Layers of other types, and files already named in before, never count.
        final LayerList layers = Gui.field(oasis, "layerList");
        final List<RdTable> found = new ArrayList<RdTable>();
        Gui.waitUntil(what, () -> {
            found.clear();
            for (int i = 0; i < layers.getNlayer(); i++) {
                LayerObject o = layers.getElementAt(i);
                if ("Table".equals(o.getType()) && !before.contains(o.getFilename())) found.add(o.getRdTable());
            }
            return found.size() == n;
        });
        return found;
    }

    /** the window's Submit, and the n tables that it brings */
    static List<RdTable> submit(javax.swing.JFrame frame, String what, int n) throws Exception {
        List<String> before = shown();
        // Clicked with later, not onEdt, because Submit may open a modal dialog that would keep
        // invokeAndWait from returning.
        Gui.later(() -> Gui.find(frame.getContentPane(), JButton.class, "Submit").doClick());
        return newTables(what, before, n);
    }

    /**
     * the catalog's n fields, once the window's worker is done with the form: it lays the form out
     * off the event thread, and typing into it meanwhile deadlocks on the text's and the tree's locks
     */
    static void fields(Object frame, int n) throws Exception {
        // The worker is recognised by its frame's run method on a thread's stack. The form is
        // settled when the table has n rows, the command queue is empty, and every such thread is
        // waiting in CmdList.getCmd.
        final String run = frame.getClass().getName() + ".run(";
        Gui.waitUntil("the catalog's fields", () -> Gui.<JTable>field(frame, "table").getRowCount() == n
                      && Gui.<List<?>>field(Gui.field(frame, "cmdList"), "cmds").isEmpty()
                      && Gui.waiting(run, "CmdList.getCmd("));
    }

    /** a cone search of the given size in arcseconds around a place */
    static void cone(Object frame, String arcsec, String where) throws Exception {
        Gui.<JComboBox>field(frame, "regionBox").setSelectedItem("Cone Search");
        Gui.<JTextField>field(frame, "distance").setText(arcsec);
        Gui.<JTextField>field(frame, "location").setText(where);
    }

    /**
     * Opens the table, copies each row with every cell trimmed, and closes it. Every cell is cast
     * to String, so the tables read here hold text cells only.
     */
    static List<String[]> rows(RdTable t) throws Exception {
        List<String[]> rows = new ArrayList<String[]>();
        t.open();
        for (int i = 0; i < t.getNrows(); i++) {
            Object[] r = t.getRow(i);
            String[] s = new String[r.length];
            for (int k = 0; k < r.length; k++) s[k] = ((String) r[k]).trim();
            rows.add(s);
        }
        t.close();
        return rows;
    }

    static double[] position(RdTable t, String[] row) {
        return new double[] {Double.parseDouble(row[t.findRaIndex()]), Double.parseDouble(row[t.findDecIndex()])};
    }

    /** the row of a form's field table that names the column, its constraint cell set */
    static void constrain(JTable table, String column, int cell, String value) {
        // Column 0 holds the field names as DDName. Every row whose trimmed name matches gets the
        // value in the given cell, and an unknown column changes nothing.
        for (int i = 0; i < table.getRowCount(); i++)
            if (column.equals(((DDName) table.getValueAt(i, 0)).getValue().trim())) table.setValueAt(value, i, cell);
    }

    /** a search window built by the worker on first use, through its menu item */
    static void open(String item, Object window) throws Exception {
        // The click waits on the event thread, but the window is built by its worker, so the test
        // then polls createStatus until it turns true.
        Gui.onEdt(() -> ((JMenuItem) Gui.field(oasis, item)).doClick());
        Gui.waitUntil(item, () -> Gui.<Boolean>field(window, "createStatus"));
    }

    @Test
    public void imageArchiveShowsTheNamedObject() throws Exception {
        final ImageArchive frame = Gui.field(oasis, "imsrchFrame");
        // Reset first, so the wait below sees the value this image's projection sets, not one left
        // from an earlier display.
        System.setProperty("image.projection.status", "false");
        Gui.onEdt(() -> ((JMenuItem) Gui.field(oasis, "imItem")).doClick());
        Gui.later(() -> {
            Gui.find(frame.getContentPane(), JTextField.class, null).setText("M31");
            Gui.<JButton>field(frame, "submitButton").doClick();
        });
        // String.valueOf keeps the check false, rather than throwing, while image.file is still
        // unset.
        Gui.waitUntil("the image from the archive", () -> String.valueOf(System.getProperty("image.file")).contains(".oasis"));
        Gui.waitFor("image.projection.status", "true");
        ImFitsHdr hdr = new ImFitsHdr(System.getProperty("image.file"));
        // Zero-based pixel centre: a 400-column image gives 199.5. Its projected sky position must
        // lie within two arcseconds of M31.
        double[] centre = new ImageProjection(hdr).pix2sky(new double[] {(hdr.getNcols() - 1) / 2.0, (hdr.getNrows() - 1) / 2.0});
        assertTrue(SkyUtil.computeDist(M31, centre) < 2 / 3600.0);
    }

    @Test
    public void anUnknownNameIsReportedAndNothingIsAsked() throws Exception {
        final ImageArchive frame = Gui.field(oasis, "imsrchFrame");
        // The file transfer monitor's rows are counted before and after; an unchanged count means
        // the unknown name started no download.
        final irsa.oasis.ftm.MonitorTableModel transfers =
            Gui.field(irsa.oasis.display.OasisContext.getFileTransferManager(), "model");
        int before = transfers.getRowCount();
        Gui.later(() -> {
            Gui.find(frame.getContentPane(), JTextField.class, null).setText("no such object");
            Gui.<JButton>field(frame, "submitButton").doClick();
        });
        Gui.message("no such object");
        assertEquals(before, transfers.getRowCount());
    }

    @Test
    public void irsaCatalogSearchWithAConstraintInACone() throws Exception {
        final CatalogSearch frame = Gui.field(oasis, "catsrchFrame");
        open("catItem", frame);
        Gui.onEdt(() -> {
            // The loop does not stop at the first match, so the last catalog whose label contains
            // point source is the one chosen.
            JComboBox cats = Gui.field(frame, "catalogSelect");
            for (int i = 0; i < cats.getItemCount(); i++)
                if (String.valueOf(cats.getItemAt(i)).contains("point source")) cats.setSelectedIndex(i);
        });
        fields(frame, 6);
        Gui.onEdt(() -> {
            // 900 arcseconds is the 0.25 degree bound the rows are checked against. The j_m
            // constraint goes in cell 3, and every row must then have j_m at most 12.
            cone(frame, "900", "M31");
            constrain(Gui.<JTable>field(frame, "table"), "j_m", 3, "12");
        });
        RdTable t = submit(frame, "the catalog rows", 1).get(0);
        List<String[]> rows = rows(t);
        assertTrue(rows.size() > 5);
        int jm = Arrays.asList(t.getColnames()).indexOf("j_m");
        for (String[] r : rows) {
            assertTrue(SkyUtil.computeDist(M31, position(t, r)) <= 0.25);
            assertTrue(Double.parseDouble(r[jm]) <= 12);
        }
        // with the SQL window open its text is the whole query: the form's cone is not sent
        final String sql = "View (and edit) SQL for query";
        // The same button opens the SQL window and, clicked again after the submit, closes it.
        // Rows past 0.25 degrees show the cone was left out, while j_m stays at most 12 because it
        // is part of the query text.
        Gui.onEdt(() -> Gui.find(frame.getContentPane(), JButton.class, sql).doClick());
        t = submit(frame, "the rows of the SQL", 1).get(0);
        Gui.onEdt(() -> Gui.find(frame.getContentPane(), JButton.class, sql).doClick());
        boolean beyond = false;
        for (String[] r : rows(t)) {
            beyond |= SkyUtil.computeDist(M31, position(t, r)) > 0.25;
            assertTrue(Double.parseDouble(r[jm]) <= 12);
        }
        assertTrue(beyond);
    }

    @Test
    public void cdsCatalogSearchKeepsWholeValues() throws Exception {
        final VizierCatalogSearch frame = Gui.field(oasis, "cdsFrame");
        open("cdsItem", frame);
        Gui.onEdt(() -> {
            JComboBox cats = Gui.field(frame, "catalogSelect");
            // The combo box is taken to list catalogs in VizierCatalogList's order, so the index
            // of VII/155 there selects it in the box.
            VizierCatalogList list = new VizierCatalogList();
            for (int i = 0; i < list.getCount(); i++)
                if (list.getCatalogName(i).equals("VII/155")) cats.setSelectedIndex(i);
        });
        fields(frame, 5);
        Gui.onEdt(() -> cone(frame, "1800", "M31"));
        RdTable t = submit(frame, "the CDS rows", 1).get(0);
        List<String> names = new ArrayList<String>();
        for (String[] r : rows(t)) {
            assertTrue(SkyUtil.computeDist(M31, position(t, r)) <= 0.5);
            // Cells trimmed and joined by single spaces, so the expected row below is compared as
            // one string.
            names.add(String.join(" ", r));
        }
        // every value whole, however narrow its column name
        assertTrue(names.toString(), names.contains("10.857330 41.688157 G0001 10.857330 41.688157 GClstr"));
    }

    @Test
    public void nedSearchAroundAPosition() throws Exception {
        // Built directly rather than from a menu, so the test packs and disposes it itself. The
        // location carries its coordinate system and equinox as text.
        final NEDSearch frame = new NEDSearch("NED Search");
        Gui.onEdt(() -> {
            frame.pack();
            cone(frame, "1800", "202.469575 47.195258 eq j2000");
        });
        RdTable t = submit(frame, "the NED rows", 1).get(0);
        List<String[]> rows = rows(t);
        assertTrue(rows.size() >= 1);
        for (String[] r : rows) assertTrue(SkyUtil.computeDist(new double[] {202.469575, 47.195258}, position(t, r)) <= 0.5);
        frame.dispose();
    }

    @Test
    public void isoCoverageOfAnImageGivesEachInstrumentItsOwnFields() throws Exception {
        // A 400 by 400 tangent-plane image at 0.004 degrees per pixel, 1.6 degrees on a side, with
        // its reference pixel 200.5 on M31.
        File image = irsa.fits.ImageProjectionTest.write(400, 400, "CTYPE1", "RA---TAN", "CTYPE2", "DEC--TAN",
            "CRPIX1", 200.5, "CRPIX2", 200.5, "CRVAL1", M31[0], "CRVAL2", M31[1],
            "CDELT1", -0.004, "CDELT2", 0.004, "EQUINOX", 2000.0);
        final FtprtSearch frame = new FtprtSearch("ISO Image Coverage Search", "ISO");
        Gui.onEdt(frame::pack);
        // Choosing Fits Image opens a file chooser, so it runs through later, and choose then
        // picks the image in that chooser.
        Gui.later(() -> Gui.<JComboBox>field(frame, "regionBox").setSelectedItem("Fits Image"));
        Gui.choose(image);
        List<String> cam = new ArrayList<String>(), pht = new ArrayList<String>();
        // Four new tables are awaited. Only the ISOCAM and ISOPHT ones are read, picked out by
        // file name, collecting the first column of each row.
        for (RdTable t : submit(frame, "a table for each instrument", 4)) {
            if (t.getFilename().endsWith("ISOCAM.tbl")) for (String[] r : rows(t)) cam.add(r[0]);
            if (t.getFilename().endsWith("ISOPHT.tbl")) for (String[] r : rows(t)) pht.add(r[0]);
        }
        assertTrue(cam.size() > 0 && pht.size() > 0);
        // No first-column value of the ISOPHT table may appear in the ISOCAM table.
        for (String target : pht) assertTrue(target, !cam.contains(target));
        frame.dispose();
    }
}
