/*
 * Makes uniquely named files and directory paths inside the configured cache directory. With
 * setDelete(true), each one is removed at JVM exit.
 */
package irsa.oasis.util;

import irsa.util.FileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Makes uniquely named files and directories in the cache directory.
 */
public class CacheManager {

    private File dir;
    private boolean delete = false;

    public CacheManager() throws IOException {
        // OasisConfiguration tries to create the directory; if there is still no directory,
        // construction fails.
        dir = new File(new OasisConfiguration().getCacheDirectory()).getAbsoluteFile();
        if (!dir.isDirectory()) throw new IOException("Cannot create cache directory " + dir);
    }

    /** With true, the files and directories made here are deleted when the program exits. */
    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public File newCacheFile(String suffix) throws IOException {
        // createTempFile puts digits between the prefix and the suffix, so "fits" yields a name
        // like oasis123.fits.
        File f = File.createTempFile("oasis", "." + suffix, dir);
        // delete is read when each file is made, so setDelete affects only later files.
        if (delete) f.deleteOnExit();
        return f;
    }

    /** A new name without a suffix; the directory itself is created by its user. */
    public File newCacheDirectory() throws IOException {
        // An empty file reserves a unique name and is then deleted, leaving a free path the caller
        // can mkdir.
        final File f = File.createTempFile("oasisdir", "", dir);
        f.delete();
        // deleteOnExit removes only an empty directory: remove this one with what its user put in it
        if (delete) Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                new FileUtil().delete(f);
            }
        });
        return f;
    }

    public void clearCache() {
        new FileUtil().clear(dir);
    }
}
