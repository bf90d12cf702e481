/*
 * Checks that FileTransferManager finishes two identical table downloads from a local
 * ArchiveServer, shows status 5 on both monitor rows and counts each request off once. It then
 * checks that a repeated end message is ignored. Private state is read by reflection: the static
 * reqCount, and the monitor model with its ref vector. user.home is set to a new temporary
 * directory before the manager is built.
 */
package irsa.oasis.ftm;

import static org.junit.Assert.assertEquals;

import irsa.util.URLParms;
import java.io.File;
import java.lang.reflect.Field;
import org.junit.Test;
import standin.ArchiveServer;

public class FileTransferManagerTest {

    /**
     * Reads a private field by reflection; o is null for a static field such as reqCount.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** the requests that the manager counts as not ended */
    static int requests() throws Exception {
        return ((Integer) field(null, FileTransferManager.class, "reqCount")).intValue();
    }

    @Test
    public void downloadsCompleteAndEachIsCountedOnce() throws Exception {
        // Must come before new FileTransferManager(), so the manager starts with a fresh, empty
        // home directory.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        // Port 0 is passed and the port actually used is read back through getPort; stubs/data is
        // the directory handed to the server.
        ArchiveServer server = new ArchiveServer(0, new File("stubs/data"));
        try {
            FileTransferManager ftm = new FileTransferManager();
            MonitorTableModel model = (MonitorTableModel) field(ftm, FileTransferManager.class, "model");
            URLParms p = new URLParms();
            p.add("catalog", "psc");
            p.add("sql", " select name from psc where j_m < 10;");
            String url = "http://127.0.0.1:" + server.getPort() + "/cgi-bin/Oasis/CatSearch/nph-catsearch?"
                + p.getKeyword(0) + "=" + p.getValue(0) + "&" + p.getKeyword(1) + "=" + p.getValue(1);
            // The same URL is queued twice, so two requests for one query must each get their own
            // row and each be counted off.
            ftm.addRequest(url, false, "tbl");
            ftm.addRequest(url, false, "tbl");
            // Polls every 50 ms for up to 20 s; if the deadline passes, the asserts below show
            // which condition was not met.
            long end = System.currentTimeMillis() + 20000;
            // a row shows its status before its request is counted off: both are waited for
            while ((model.getRowCount() < 2 || model.getStatus(0) != 5 || model.getStatus(1) != 5
                    || requests() != 0)
                   && System.currentTimeMillis() < end) Thread.sleep(50);
            assertEquals(5, model.getStatus(0));
            assertEquals(5, model.getStatus(1));
            assertEquals(0, requests());
            // a second end message of the same request (a cancel posts status 3 twice) changes nothing
            Object req = ((java.util.Vector) field(model, MonitorTableModel.class, "ref")).elementAt(0);
            // Replays an end status for the first row's request after it has already been counted
            // off; reqCount must stay at 0 and not drop below it.
            ftm.setStatus(req, 3);
            assertEquals(0, requests());
            assertEquals(true, new File(model.getFilename(0)).length() > 0);
        } finally {
            server.stop();
        }
    }
}
