/*
 * Checks that RdTable reads an IPAC table from a temporary file: the column and row counts, a
 * column name, the RA and Dec column indexes, and row values fetched between open and close.
 * writeTable is shared with AsciiReadersTest.
 */
package irsa.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import org.junit.Test;

public class RdTableTest {

    public static File writeTable(String body) throws Exception {
        File f = File.createTempFile("rdtable", ".tbl");
        f.deleteOnExit();
        // The writer is closed before RdTable opens the file, so all of the text is on disk.
        try (FileWriter w = new FileWriter(f)) { w.write(body); }
        return f;
    }

    @Test
    public void readsIpacTableColumnsRowsAndPosition() throws Exception {
        File f = writeTable(
              "\\fixlen = T\n"
            + "|   name   |     ra     |    dec     |  mag  |\n"
            + "|   char   |   double   |   double   | real  |\n"
            + "  src1       10.684708    41.268750    3.44  \n"
            + "  src2       10.700000    41.300000   12.10  \n");
        RdTable t = new RdTable(f.getPath());
        assertEquals(0, t.getReadStatus());
        assertEquals(4, t.getNcols());
        assertEquals(2, t.getNrows());
        assertEquals("mag", t.getColnames()[3].trim());
        // Indexes are 0-based: ra is the second column and dec the third.
        assertEquals(1, t.findRaIndex());
        assertEquals(2, t.findDecIndex());
        // getRow is called only between open and close; the counts above were read without opening
        // the table.
        t.open();
        Object[] row = t.getRow(1);
        t.close();
        assertEquals("src2", row[0].toString().trim());
        assertEquals(10.7, Double.parseDouble(row[1].toString().trim()), 1e-9);
    }
}
