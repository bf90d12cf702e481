package irsa.oasis.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.util.RdTable;
import irsa.util.SkyUtil;
import irsa.util.URLParms;
import java.io.File;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ArchiveServer;

public class CdsStandInTest {

    static ArchiveServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ArchiveServer(0, new File("stubs/data"));
        System.setProperty("cdshost", "127.0.0.1");
        System.setProperty("cdsport", String.valueOf(server.getPort()));
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void dataDictionaryListsTheFields() throws Exception {
        VizierDataDictionary dd = new VizierDataDictionary("II/246");
        assertEquals("Stand-in point source catalog (J, H, K magnitudes)", dd.getCatDesc());
        assertEquals(6, dd.getCount());
        assertEquals("j_m", dd.getName(3));
        assertEquals(Boolean.TRUE, dd.getStd(3));
        assertEquals(Boolean.FALSE, dd.getStd(4));
    }

    @Test
    public void coneWithAConstraintBecomesATable() throws Exception {
        // the request as VizierCatalogSearch builds it
        URLParms p = new URLParms();
        String[][] kv = {{"-source", "II/246"}, {"-out.max", "9999"}, {"-oc.form", "deg"},
            {"-out.add", "_RAJ,_DEJ"}, {"-out", "name"}, {"-out", "j_m"}, {"j_m", "<10"},
            {"-c", "10.684708 +41.26875"}, {"-c.eq", "J2000"}, {"-c.r", "20"}, {"-c.u", "arcmin"},
            {"-c.geom", "r"}};
        for (String[] a : kv) p.add(a[0], a[1]);
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + server.getPort() + "/cgi-bin/asu-tsv?");
        for (int i = 0; i < p.getLength(); i++)
            url.append(i == 0 ? "" : "&").append(p.getKeyword(i)).append('=').append(p.getValue(i));
        File f = File.createTempFile("cds", ".tbl");
        f.deleteOnExit();
        irsa.oasis.ftm.GetURL g = new irsa.oasis.ftm.GetURL(url.toString(), f, true);
        g.setMonitor(g);
        g.makeConnection();
        g.transferData();
        RdTable t = new RdTable(g.getFile().getPath());
        assertEquals(0, t.getReadStatus());
        assertEquals(4, t.getNcols());
        assertEquals(0, t.findRaIndex());
        assertEquals(1, t.findDecIndex());
        assertTrue(t.getNrows() > 2);
        t.open();
        for (int i = 0; i < t.getNrows(); i++) {
            Object[] row = t.getRow(i);
            double[] pos = {Double.parseDouble(((String) row[0]).trim()), Double.parseDouble(((String) row[1]).trim())};
            assertTrue(SkyUtil.computeDist(new double[] {10.684708, 41.26875}, pos) <= 20 / 60.0);
            assertTrue(Double.parseDouble(((String) row[3]).trim()) < 10);
        }
        t.close();
    }
}
