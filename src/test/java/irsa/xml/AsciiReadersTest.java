/*
 * Tests two readers. AsciiDataReader must find lines by record number when the lines differ in
 * length. AsciiTable must skip backslash comment lines that come before an IPAC header.
 */
package irsa.xml;

import static org.junit.Assert.assertEquals;

import java.io.File;
import org.junit.Test;

public class AsciiReadersTest {

    @Test
    public void recordsOfVaryingLengthAreFoundByNumber() throws Exception {
        String sep = System.getProperty("line.separator");
        File f = irsa.util.RdTableTest.writeTable("aaaa" + sep + "bbbbbbb" + sep + "cc" + sep + "dddd" + sep);
        AsciiDataReader r = new AsciiDataReader(f.getPath(), 0, 4 + sep.length(), new int[] {2, 2});
        assertEquals("aaaa", r.readLine(0));
        assertEquals("bbbbbbb", r.readLine(1));
        assertEquals("cc", r.readLine(2));
        assertEquals("dddd", r.readLine(3));
        assertEquals("bbbbbbb", r.readLine(1));
    }

    @Test
    public void commentLinesBeforeTheHeaderAreSkipped() throws Exception {
        File f = irsa.util.RdTableTest.writeTable("\\ made by a test\n\\fixlen = T\n\\ another comment\n"
                     + "|  x  |  y  |\n| real| real|\n  1.0   2.0 \n");
        AsciiTable t = new AsciiTable(f.getPath());
        assertEquals(2, t.fieldCount());
        assertEquals("y", t.field(1).name.trim());
    }
}
