/*
 * Loads applets through AppletHost against a loopback HttpServer that records each request's path
 * and raw query. The server sends a FITS image, an IPAC table or the shipped Oasis.conf by path
 * suffix, and a small HTML page for anything else. The Oasis test checks three things: the page's
 * data URL is fetched, the form is sent with its fields, and the shown image's file is written
 * back into the page. The plot test checks that two data URLs give two data sets of three points
 * each.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import irsa.fits.FitsHdrTest;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import javax.swing.SwingUtilities;
import org.junit.Test;
import ptolemy.plot.PlotApplet;
import standin.AppletHost;

public class AppletHostTest {

    /** a loopback server for the page's files; it records the queries it gets */
    static HttpServer serve(final List<String> queries, final File fits, final byte[] table) throws Exception {
        // Bound to loopback on a free port; callers read the port back from getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // A request without a query is recorded with ?null, because the null raw query is
            // concatenated as text; the Oasis test expects that for the image.
            queries.add(path + "?" + ex.getRequestURI().getRawQuery());
            byte[] body;
            String type;
            if (path.endsWith(".fits")) {
                body = Files.readAllBytes(fits.toPath());
                type = "image/x-fits";
            } else if (path.endsWith(".tbl")) {
                body = table;
                type = "text/plain";
            } else if (path.endsWith(".conf")) {
                body = Files.readAllBytes(new File("src/main/resources/irsa/oasis/property/Oasis.conf").toPath());
                type = "text/plain";
            } else {
                body = "<html><body>form received</body></html>".getBytes();
                type = "text/html";
            }
            ex.getResponseHeaders().set("Content-Type", type);
            // The exact body length is declared before writing, and closing the stream ends the
            // exchange.
            ex.sendResponseHeaders(200, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        });
        s.start();
        return s;
    }

    @Test
    public void oasisAppletShowsThePageDataAndSendsTheForm() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        // Reset, so the wait below sees the value set when this applet's image is projected.
        System.setProperty("image.projection.status", "false");
        // A Vector, because the server's handler thread adds entries while the test reads them.
        List<String> queries = new Vector<String>();
        HttpServer server = serve(queries, FitsHdrTest.writeTanImage(), new byte[0]);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Each form:name=type:value parameter adds a field. The sent query lists the fields in
            // that order, with the empty text field sent as oasisImFile=.
            final AppletHost host = new AppletHost("irsa.oasis.display.OasisApplet",
                "dataurl0=" + base + "/data/m31.fits", "formid=query", "formurl=" + base + "/form",
                "propertyfile=" + base + "/Oasis.conf", "immediate=true",
                "form:objstr=text:M31", "form:size=hidden:0.1", "form:oasisImFile=text:");
            SwingUtilities.invokeAndWait(host::show);
            Gui.waitFor("image.projection.status", "true");
            assertTrue(queries.toString(), queries.contains("/form?objstr=M31&size=0.1&oasisImFile="));
            assertTrue(queries.contains("/data/m31.fits?null"));
            // the form gets the image shown
            long end = System.currentTimeMillis() + 10000;
            while (host.getPage().value("oasisImFile").isEmpty() && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertEquals(System.getProperty("image.file"), host.getPage().value("oasisImFile"));
            OasisContext.getOasis().dispose();
        } finally {
            // Stopped with no delay, also when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void plotAppletPlotsAnIpacTable() throws Exception {
        // An IPAC table: a names row, a types row and three data rows.
        String tbl = "|  t   |  mag  |\n| real | real  |\n  1.0    10.0  \n  2.0    11.5  \n  3.0    10.7  \n";
        List<String> queries = new Vector<String>();
        HttpServer server = serve(queries, FitsHdrTest.writeTanImage(), tbl.getBytes());
        try {
            // two data sets on one page, each kept
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lc.tbl";
            // The same URL is given twice; each becomes its own data set, numbered 0 and 1 in the
            // plot.
            final AppletHost host = new AppletHost("ptolemy.plot.PlotApplet", "dataurl1=" + url, "dataurl2=" + url,
                "dtype=ipac", "xname1=t", "yname1=mag", "xname2=t", "yname2=mag", "title=Light curve");
            SwingUtilities.invokeAndWait(host::show);
            ptolemy.plot.PlotBox plot = ((PlotApplet) host.getApplet()).plot();
            assertEquals(3, ptolemy.plot.PlotTest.points(plot, 0));
            assertEquals(3, ptolemy.plot.PlotTest.points(plot, 1));
        } finally {
            server.stop(0);
        }
    }
}
