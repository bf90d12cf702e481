package irsa.oasis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UtilTest {

    private String home;
    private File tmpHome;

    @Before
    public void useTemporaryHome() throws Exception {
        home = System.getProperty("user.home");
        tmpHome = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", tmpHome.getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void cmdListKeepsOrderAndBlocksUntilQueued() throws Exception {
        final CmdList list = new CmdList();
        final StringBuffer got = new StringBuffer();
        Thread consumer = new Thread() {
            public void run() {
                for (int i = 0; i < 3; i++) got.append(list.getCmd()).append(';');
            }
        };
        consumer.start();
        Thread.sleep(100);
        assertEquals("", got.toString());
        list.addCmd("NewImage a");
        list.addCmd("Table b");
        list.addCmd("Zoom 2");
        consumer.join(5000);
        assertEquals("NewImage a;Table b;Zoom 2;", got.toString());
    }

    @Test
    public void fileFilterMatchesEndOfNameIgnoringCase() throws Exception {
        SimpleFileFilter f = new SimpleFileFilter(new String[] {"fits", "fits.gz"}, "FITS files");
        assertTrue(f.accept(new File("a.FITS")));
        assertTrue(f.accept(new File("b.fits.gz")));
        assertFalse(f.accept(new File("c.gz")));
        assertFalse(f.accept(new File("fits")));
        assertTrue(f.accept(tmpHome));
        assertEquals("FITS files", f.getDescription());
    }

    @Test
    public void cacheNamesAreUniqueAbsoluteAndCleared() throws Exception {
        CacheManager cm = new CacheManager();
        File a = cm.newCacheFile("tbl");
        File b = cm.newCacheFile("tbl");
        File d = cm.newCacheDirectory();
        assertTrue(a.isAbsolute());
        assertTrue(a.getName().endsWith(".tbl"));
        assertNotEquals(a, b);
        assertEquals(-1, d.getName().indexOf('.'));
        assertTrue(d.mkdir());
        File cache = new File(new OasisConfiguration().getCacheDirectory());
        assertEquals(cache.getAbsoluteFile(), a.getParentFile());
        cm.clearCache();
        assertEquals(0, cache.list().length);
    }

    @Test
    public void errorLogWritesTrace() throws Exception {
        ErrorLog.writeError(new IllegalStateException("before init"));
        ErrorLog.init();
        ErrorLog.writeError(new IllegalStateException("broken thing"));
        String log = new String(Files.readAllBytes(
                new File(tmpHome, ".oasis/OasisErrLog.txt").toPath()));
        assertTrue(log.contains("IllegalStateException: broken thing"));
        assertTrue(log.contains("at irsa.oasis.util.UtilTest"));
    }
}
