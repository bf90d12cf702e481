/*
 * Stand-in for the plotting library that ptolemy.plot.QtPlot builds on, which no package
 * registry serves. Written from its callers, with only the members they use.
 */
package ptolemy.plot;

import irsa.util.GetURL;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import javax.swing.JFrame;

/** A window holding one plot, which reads its data by type (xml, ipac or ascii). */
public class PlotFrame extends JFrame {

    /** the plot shown */
    public PlotBox plot;

    /** the parent of this window's dialogs */
    protected Component f;

    public PlotFrame(String title, PlotBox plot) {
        super(title);
        this.plot = plot;
        f = this;
        // Only the plot goes into the window, while the Ptolemy PlotFrame also builds a menu bar
        // with File, Edit and Special menus.
        getContentPane().add(plot, BorderLayout.CENTER);
        // disposing fires windowClosed, which QtPlot listens for
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    /**
     * Reads a local file or an http URL: "xml" reads plot plotIndex of a PlotSet file (a URL is
     * downloaded first), "ipac" reads the named columns of an IPAC table, "ascii" plain x y lines.
     */
    public void general_read(String file, String type, String xname, String yname,
                             String yerrlow, String yerrhigh, String xerrlow, String xerrhigh,
                             String ylimit, String legend, boolean connected, int plotIndex)
            throws IOException {
        boolean http = file.startsWith("http");
        if (type.equals("xml")) {
            String local = file;
            File tmp = null;
            if (http) {
                tmp = File.createTempFile("plot", ".xml");
                local = tmp.getPath();
                GetURL fetcher = new GetURL(file, local);
                if (!fetcher.returnStatus()) throw new IOException(fetcher.returnStatusMessage());
            }
            try {
                ((Plot) plot).read_xml(local, Math.max(plotIndex, 0));
            } finally {
                if (tmp != null) tmp.delete();
            }
            return;
        }
        InputStream in = http ? new URL(file).openStream() : new FileInputStream(file);
        try {
            if (type.equals("ipac")) {
                ((Plot) plot).read(in, xname, yname, yerrlow, yerrhigh, xerrlow, xerrhigh, ylimit,
                                   legend, connected, file);
            } else {
                plot.read(in);
            }
        } finally {
            in.close();
        }
    }
}
