/*
 * Converts a VOTable file with VOTableHandler into an IPAC table in the same directory (v.xml
 * gives v.tbl) and reads that table back with RdTable. It first writes the document without its
 * closing tags. This shows that a truncated file throws a SAXException and leaves no v.tbl behind.
 */
package irsa.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import irsa.util.RdTable;
import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class VOTableHandlerTest {

    @Test
    public void votableBecomesAnIpacTable() throws Exception {
        File dir = java.nio.file.Files.createTempDirectory("vot").toFile();
        File xml = new File(dir, "v.xml");
        // Ends after the DATA element; the closing TABLE, RESOURCE and VOTABLE tags are added only
        // on the second write.
        String votable = "<?xml version=\"1.0\"?>\n<VOTABLE version=\"1.1\"><RESOURCE><TABLE name=\"t\">\n"
            + "<FIELD name=\"name\" datatype=\"char\" arraysize=\"*\"/>\n"
            + "<FIELD name=\"ra\" datatype=\"double\" unit=\"deg\"/>\n"
            + "<FIELD name=\"dec\" datatype=\"double\" unit=\"deg\"/>\n"
            + "<DATA><TABLEDATA>\n<TR><TD>a1</TD><TD>10.5</TD><TD>41.2</TD></TR>\n"
            + "<TR><TD>a2</TD><TD>10.7</TD><TD>41.3</TD></TR>\n</TABLEDATA></DATA>\n";
        // a file cut short is refused and leaves no table behind, so the mended file converts again
        try (FileWriter w = new FileWriter(xml)) {
            w.write(votable);
        }
        try {
            // The constructor alone does the conversion; no further call is made before the output
            // is checked.
            new VOTableHandler(xml.getPath());
            fail("converted a file cut short");
        } catch (org.xml.sax.SAXException e) {
            assertFalse(new File(dir, "v.tbl").exists());
        }
        try (FileWriter w = new FileWriter(xml)) {
            w.write(votable + "</TABLE></RESOURCE></VOTABLE>\n");
        }
        new VOTableHandler(xml.getPath());
        RdTable t = new RdTable(new File(dir, "v.tbl").getPath());
        assertEquals(0, t.getReadStatus());
        assertEquals(2, t.getNrows());
        assertEquals(1, t.findRaIndex());
        t.open();
        // Row 1 is the second TR; values come back padded to column width, so they are trimmed
        // before comparing.
        assertEquals("a2", ((String) t.getRow(1)[0]).trim());
        assertEquals("41.3", ((String) t.getRow(1)[2]).trim());
        t.close();
    }
}
