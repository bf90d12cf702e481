/*
 * Names the cache directory ~/.oasis/cache and creates it on construction.
 */
package irsa.oasis.util;

import java.io.File;

/**
 * The program's own directories under ~/.oasis.
 */
public class OasisConfiguration {

    private File cacheDir;

    public OasisConfiguration() {
        cacheDir = new File(new File(System.getProperty("user.home"), ".oasis"), "cache");
        // mkdirs does nothing when the directory already exists, so each new instance can call it.
        cacheDir.mkdirs();
    }

    public String getCacheDirectory() {
        return cacheDir.getPath();
    }
}
