/*
 * Builds CollectionViewer on the event thread and checks its table of a folder. One test uses a
 * temporary folder: five entries yield three rows, since the subfolder and the .desc file are not
 * listed, and b.tbl takes its description from b.tbl.desc. Display then fires a property change
 * with the chosen file's absolute path. The other test lists the working folder, given by a
 * relative name.
 */
package irsa.oasis.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import irsa.oasis.display.Gui;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.junit.Test;

public class CollectionViewerTest {

    @Test
    public void listsTheFilesByTypeAndDisplaysTheChosenOne() throws Exception {
        // Five entries: a subfolder, three one-line files, and b.tbl.desc, whose text is the
        // description expected for b.tbl.
        File dir = java.nio.file.Files.createTempDirectory("coll").toFile();
        new File(dir, "sub").mkdir();
        for (String n : new String[] {"a.fits", "b.tbl", "c.txt"})
            try (FileWriter w = new FileWriter(new File(dir, n))) { w.write("x\n"); }
        try (FileWriter w = new FileWriter(new File(dir, "b.tbl.desc"))) { w.write("my sources\n"); }
        final List<String> shown = new ArrayList<String>();
        // A one-element array, so the lambda run on the event thread can hand the viewer back.
        final CollectionViewer[] v = new CollectionViewer[1];
        SwingUtilities.invokeAndWait(() -> {
            v[0] = new CollectionViewer(dir.getPath());
            v[0].addPropertyChangeListener(e -> shown.add((String) e.getNewValue()));
        });
        final JTable table = Gui.find(v[0].getContentPane(), JTable.class, null);
        assertNotNull(table);
        assertEquals(3, table.getRowCount());   // files only, descriptions aside
        int tbl = -1;
        // Rows are found by name in column 1, not by position.
        for (int i = 0; i < table.getRowCount(); i++) if ("b.tbl".equals(table.getValueAt(i, 1))) tbl = i;
        assertEquals("my sources", table.getValueAt(tbl, 2));
        // Only the icon's file name is compared, taken from the path held as its description.
        assertEquals("table.gif", new File(((ImageIcon) table.getValueAt(tbl, 0)).getDescription()).getName());
        final int row = tbl;
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            Gui.find(v[0].getContentPane(), JButton.class, "Display").doClick();
        });
        // Read right after invokeAndWait returns, so the change must be fired during the click
        // itself.
        assertEquals(new File(dir, "b.tbl").getAbsolutePath(), shown.get(0));
        v[0].dispose();
    }

    @Test
    public void theWorkingFolderByARelativeName() throws Exception {
        final CollectionViewer[] v = new CollectionViewer[1];
        // A relative name; pom.xml is expected, so the test runs from the project's root folder.
        SwingUtilities.invokeAndWait(() -> v[0] = new CollectionViewer("."));
        JTable table = Gui.find(v[0].getContentPane(), JTable.class, null);
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < table.getRowCount(); i++) names.add(table.getValueAt(i, 1));
        assertTrue(names.toString(), names.contains("pom.xml"));
        v[0].dispose();
    }
}
