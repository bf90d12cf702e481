package irsa.oasis.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Component;
import java.awt.Container;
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

    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((JButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Test
    public void listsTheFilesByTypeAndDisplaysTheChosenOne() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("coll").toFile();
        new File(dir, "sub").mkdir();
        for (String n : new String[] {"a.fits", "b.tbl", "c.txt"})
            try (FileWriter w = new FileWriter(new File(dir, n))) { w.write("x\n"); }
        try (FileWriter w = new FileWriter(new File(dir, "b.tbl.desc"))) { w.write("my sources\n"); }
        final List<String> shown = new ArrayList<String>();
        final CollectionViewer[] v = new CollectionViewer[1];
        SwingUtilities.invokeAndWait(() -> {
            v[0] = new CollectionViewer(dir.getPath());
            v[0].addPropertyChangeListener(e -> shown.add((String) e.getNewValue()));
        });
        final JTable table = find(v[0].getContentPane(), JTable.class, null);
        assertNotNull(table);
        assertEquals(3, table.getRowCount());   // files only, descriptions aside
        int tbl = -1;
        for (int i = 0; i < table.getRowCount(); i++) if ("b.tbl".equals(table.getValueAt(i, 1))) tbl = i;
        assertEquals("my sources", table.getValueAt(tbl, 2));
        assertEquals("table.gif", new File(((ImageIcon) table.getValueAt(tbl, 0)).getDescription()).getName());
        final int row = tbl;
        SwingUtilities.invokeAndWait(() -> {
            table.setRowSelectionInterval(row, row);
            find(v[0].getContentPane(), JButton.class, "Display").doClick();
        });
        assertEquals(new File(dir, "b.tbl").getAbsolutePath(), shown.get(0));
        v[0].dispose();
    }
}
