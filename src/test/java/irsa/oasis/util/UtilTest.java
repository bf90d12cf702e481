/*
 * Tests SimpleFileFilter's suffix matching, and CacheManager's naming and clearing of cache files.
 * Each test runs with user.home pointed at a fresh temporary directory, which @After sets back.
 * The expected cache directory comes from OasisConfiguration, so CacheManager must put its files
 * in that same directory.
 */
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
        // Saved so that restoreHome can put the real value back after each test.
        home = System.getProperty("user.home");
        tmpHome = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", tmpHome.getPath());
    }

    @After
    public void restoreHome() {
        System.setProperty("user.home", home);
    }

    @Test
    public void fileFilterMatchesEndOfNameIgnoringCase() throws Exception {
        SimpleFileFilter f = new SimpleFileFilter(new String[] {"fits", "fits.gz"}, "FITS files");
        assertTrue(f.accept(new File("a.FITS")));
        assertTrue(f.accept(new File("b.fits.gz")));
        assertFalse(f.accept(new File("c.gz")));
        // A name equal to an extension is rejected, so the suffix must have something in front of
        // it, while case is ignored as a.FITS shows.
        assertFalse(f.accept(new File("fits")));
        // A directory is accepted whatever its name.
        assertTrue(f.accept(tmpHome));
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
        // A cache directory name has no dot, unlike the cache files, whose names end in the given
        // extension.
        assertEquals(-1, d.getName().indexOf('.'));
        // newCacheDirectory only picks a name; mkdir succeeding shows that nothing existed there
        // yet.
        assertTrue(d.mkdir());
        File cache = new File(new OasisConfiguration().getCacheDirectory());
        assertEquals(cache.getAbsoluteFile(), a.getParentFile());
        cm.clearCache();
        assertEquals(0, cache.list().length);
    }
}
