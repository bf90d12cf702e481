package irsa.oasis.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import irsa.coord.ParseCoord;
import irsa.util.GetURL;
import irsa.util.RdTable;
import irsa.util.SkyUtil;
import irsa.util.URLParms;
import java.io.File;
import java.io.IOException;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import standin.ArchiveServer;

public class ArchiveStandInTest {

    static ArchiveServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new ArchiveServer(0, new File("stubs/data"));
        System.setProperty("host", "127.0.0.1");
        System.setProperty("port", String.valueOf(server.getPort()));
        System.setProperty("lookupsvc", "/cgi-bin/Oasis/Lookup/nph-lookup");
        System.setProperty("catlist", "/cgi-bin/Oasis/CatList/nph-catlist");
        System.setProperty("dd", "/cgi-bin/Oasis/DD/nph-dd");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** fetches a request the way the transfer manager's clients build it, and reads the table */
    static RdTable fetch(String path, String... kv) throws Exception {
        URLParms p = new URLParms();
        for (int i = 0; i < kv.length; i += 2) p.add(kv[i], kv[i + 1]);
        File out = File.createTempFile("reply", ".tbl");
        out.deleteOnExit();
        GetURL g = new GetURL("127.0.0.1", server.getPort(), path, p, out.getPath());
        assertTrue(g.returnStatusMessage(), g.returnStatus());
        return new RdTable(out.getPath());
    }

    static double[][] positions(RdTable t) {
        double[][] p = new double[t.getNrows()][];
        t.open();
        for (int i = 0; i < p.length; i++) {
            Object[] row = t.getRow(i);
            p[i] = new double[] {Double.parseDouble(((String) row[t.findRaIndex()]).trim()),
                                 Double.parseDouble(((String) row[t.findDecIndex()]).trim())};
        }
        t.close();
        return p;
    }

    @Test
    public void catalogListAndDataDictionary() throws Exception {
        CatalogList list = new CatalogList();
        assertEquals(2, list.getCount());
        assertEquals("psc", list.getTableName(1));
        assertTrue(list.getDescription(1).startsWith("Stand-in point source catalog"));
        DataDictionary dd = new DataDictionary(list.getDDServer(1), list.getDDDatabase(1),
                                               list.getDDTableName(1), "1");
        assertEquals(6, dd.getCount());
        assertEquals("j_m", dd.getColname(3));
        assertEquals(Boolean.TRUE, dd.getSel(3));
        assertEquals(Boolean.FALSE, dd.getSel(5));
    }

    @Test
    public void coneAroundANamedObjectWithConstraints() throws Exception {
        RdTable t = fetch("/cgi-bin/Oasis/CatSearch/nph-catsearch", "server", "standin",
            "database", "standin", "catalog", "psc",
            "sql", " select name, j_m from psc where j_m between 9 and 12;",
            "within", "15 arcmin", "objstr", "M31");
        assertEquals(4, t.getNcols());
        assertEquals("j_m", t.getColnames()[1]);
        assertTrue(t.getNrows() > 5);
        double[] m31 = {10.684708, 41.26875};
        for (double[] p : positions(t)) assertTrue(SkyUtil.computeDist(m31, p) <= 0.25);
        // the name resolver behind ParseCoord
        ParseCoord pc = new ParseCoord("M31");
        assertEquals(10.684708, pc.getLon(), 1e-6);
        try {
            new ParseCoord("no such object");
            fail("resolved an unknown name");
        } catch (IOException e) {
            assertTrue(e.getMessage().contains("no such object"));
        }
    }

    @Test
    public void polygonAndNedCone() throws Exception {
        RdTable t = fetch("/cgi-bin/Oasis/CatSearch/nph-catsearch", "catalog", "psc",
            "sql", " select name from psc;",
            "polygon", "  10.5 41.1, 10.9 41.1, 10.9 41.4, 10.5 41.4");
        assertTrue(t.getNrows() > 5);
        for (double[] p : positions(t))
            assertTrue(p[0] >= 10.49 && p[0] <= 10.91 && p[1] >= 41.09 && p[1] <= 41.41);
        RdTable ned = fetch("/cgi-bin/NEDBasic/nph-nearposn", "location", "202.469575 47.195258 eq j2000",
                            "radius", "30", "units", "arcmin");
        assertTrue(ned.getNrows() >= 1);
        for (double[] p : positions(ned))
            assertTrue(SkyUtil.computeDist(new double[] {202.469575, 47.195258}, p) <= 0.5);
    }
}
