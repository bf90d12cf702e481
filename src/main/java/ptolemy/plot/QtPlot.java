/*
 * Opens a plot window, either from command-line style options or, when given no options, filled
 * with three sample cosine curves. Every constructor hands an argument array to initPlot. initPlot
 * installs a one-shot window-closed handler, then either draws the sample or passes the array to
 * _parseArgs. _parseArgs collects option values, requires a data type and hands them to
 * general_read, then applies the title, labels, color, marker and size. close shares the inherited
 * plot field with initPlot: once close nulls that field, the frame is not shown. Listeners
 * registered through the property-change methods learn of closing through a PlotClosed event
 * carrying the file name.
 */
package ptolemy.plot;

import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class QtPlot extends PlotFrame {

    /**Constructor 
     Open a file described by command-line style arguments.
     @param plot the plot to draw into
     @param args the arguments to parse
     */
    public QtPlot(Plot plot, String[] args) throws Exception {
        super("QtPlot", plot);
        initPlot(plot, args);
    }

    /**Constructor 
     Open the first plot of a XML format file.
     @param plot the plot to draw into
     @param fileName file name or URL
     */
    public QtPlot(Plot plot, String fileName) throws Exception {
        super("QtPlot", plot);
        // Builds the argument array {-type, xml, -file, fileName, -plot, 0}, so this constructor
        // takes the options path and reads plot 0 of an XML source.
        inputStr = new String[6];
        inputStr[0] = new String("-type");
        inputStr[1] = new String("xml");
        inputStr[2] = new String("-file");
        inputStr[3] = new String(fileName);
        inputStr[4] = new String("-plot");
        inputStr[5] = new String("0");
        initPlot(plot, inputStr);
    }

    /**Open the xml type of file
     @param plot the plot to draw into
     @param fileName file name or URL
     @param plotIndex plot index
     */
    // inputStr={-type,xml,-file,"file name",-plot,#}
    public QtPlot(Plot plot, String fileName, String plotIndex)
            throws Exception {
        super("QtPlot", plot);
        inputStr = new String[6];
        inputStr[0] = new String("-type");
        inputStr[1] = new String("xml");
        inputStr[2] = new String("-file");
        inputStr[3] = new String(fileName);
        inputStr[4] = new String("-plot");
        // plotIndex must be an integer string; _parseArgs parses it with Integer.valueOf, so a
        // value such as "a" raises NumberFormatException out of this constructor.
        inputStr[5] = new String(plotIndex);
        initPlot(plot, inputStr);
    }

    /**Initialize the plot; without arguments a sample plot is drawn.
     */
    public void initPlot(Plot plot, String[] args) throws Exception {
        // Close the plot and notify listeners once the window is closed.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent event) {
                // The windowClosed flag makes this handler run close(true) only once, even if the
                // closed event is delivered again.
                if (!windowClosed) {
                    close(true);
                    windowClosed = true;
                }
            }
        });

        // Set the default look and feel to match the system in use.
        try {
            // A failure here is ignored, so the frame keeps the default look and feel.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            // Ignore and use the default look and feel.
        }

        // A null plot is replaced by a fresh local Plot, and it is this local that receives the
        // sample data or the parsed settings below.
        if (plot == null) {
            plot = new Plot();
        }
        if (args == null || args.length == 0) {
            double x = 0;
            double y = 0;
            // The extremes start at plus or minus 100000 so the first point replaces them; only
            // minY is used afterwards, as the lower y bound.
            double maxY = -100000.0;
            double minY = 100000.0;
            double maxX = -100000.0;
            double minX = 100000.0;
            boolean firstTime = true;
            // Draw some sample curves.
            plot.clear(true);
            plot.setTitle("Sample plot");
            plot.setXRange(0.0, 100.0);
            plot.setXLabel("time");
            plot.setYLabel("value");

            plot.addYTick("-PI", -Math.PI);
            plot.addYTick("-PI/2", -Math.PI / 2);
            plot.addYTick("0", 0.0);
            plot.addYTick("PI/2", Math.PI / 2);
            plot.addYTick("PI", Math.PI);
            plot.setMarksStyle("none");
            plot.setImpulses(true);
            plot.setBackground(new Color(0xfaf0e6));

            for (int p = 0; p < 3; p++) {
                firstTime = true;
                // Curve p gets 100 - 10p points, that is 100, 90 and 80.
                for (int i = 0; i < 100 - p * 10; i++) {
                    x = i + 1;
                    // y = 6 + 5cos(pi*i/(20+10p)) stays within 1..11; for example p = 0, i = 0
                    // gives x = 1, y = 11, and i = 20 gives y = 1.
                    y = 6.0 + 5.0 * Math.cos(Math.PI * i / (20 + p * 10));
                    if (y > maxY)
                        maxY = y;
                    if (y < minY)
                        minY = y;
                    if (x > maxX)
                        maxX = x;
                    if (x < minX)
                        minX = x;
                    // The last argument is false only for each curve's first point, so each curve
                    // starts unconnected.
                    plot.addPoint(p, x, y, 0, !firstTime);
                    firstTime = false;
                }
                plot.addLegend(p, "color " + p);
                // minY accumulates across curves; it reaches 1 during the first curve, so the y
                // range is 1..45 for all three.
                plot.setYRange(minY, 45.0);
                plot.setPlotColor(p, p);
                plot.setPlotMarker(p, p);
                plot.setConnected(true, p);
                plot.setDataInfo("x", "y", "yerrlow", "yerrhigh", "xerrlow",
                        "xerrhigh", "yLimitFlg", true, "Generate On Line", p);
                plot.setMarksStyle(p, p);
            }
            plot.setXLog(false);
            setSize(500, 300);
        } else {
            // Parser the input
            _parseArgs(plot, args);
            // Arguments that closed the plot leave no frame to show.
            if (this.plot == null) {
                return;
            }
        }
        // Both branches end here, unless the arguments closed the plot, so the size set by either
        // branch is applied before the frame is shown and filled.
        setVisible(true);
        plot.fillPlot();
        plot.repaint();
    }

    public synchronized void addPropertyChangeListener(
            PropertyChangeListener listener) {
        // Listeners registered here receive the PlotClosed event sent by firePlotClosedEvent.
        changes.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changes.removePropertyChangeListener(listener);
    }

    public void firePlotClosedEvent() {
        // The old value is null, so PropertyChangeSupport does not treat the change as a no-op;
        // the new value is the name last given with -file, or "default".
        changes.firePropertyChange("PlotClosed", null, filename);
    }

    public String getFilename() {
        return filename;
    }

    public static void main(String[] args) {
        PropertyChangeSupport changes = null;
        try {
            // One argument is taken as an XML file name and plot 0 is read; several arguments are
            // parsed as options; with no arguments nothing opens, so the sample plot appears only
            // when a constructor gets an empty or null array.
            if (args.length == 1) {
                QtPlot plotframe = new QtPlot(new Plot(), args[0]);
            } else if (args.length > 1) {
                QtPlot plotframe = new QtPlot(new Plot(), args);
            }
        } catch (Exception ex) {
            // Any failure during construction, including unchecked parse errors, is printed and
            // main returns.
            System.err.println(ex.toString());
            ex.printStackTrace();
        }
    }

    public void close(boolean firePlotClossedEvent) {

        // Once the plot has been nulled, further calls do nothing.
        if (plot == null) {
            return;
        }
        // When the plot's status flag is set, the whole JVM exits with code 0 instead of only the
        // plot being dropped; setStatus sets this flag.
        if (plot.getStatus()) {
            //since it has been set the status, then the program should exit 0.
            System.exit(0);
        } else {
            // Nulling the shared field is what initPlot checks to skip showing the frame.
            plot = null;
            if (firePlotClossedEvent) {
                firePlotClosedEvent();
            }
        }
    }

    public void setStatus(boolean flag) {
        status = flag;
        // plot must be non-null here; after close() this call throws NullPointerException.
        plot.setStatus(status);
    }

    /**Parse the input string
     */
    protected void _parseArgs(Plot plot, String[] args)
            throws CmdLineArgException, FileNotFoundException, IOException {
        String file = new String("");
        String title = new String("");
        String xName = new String("");
        String yName = new String("");
        String xErrLow = new String("");
        String xErrHigh = new String("");
        String yErrLow = new String("");
        String yErrHigh = new String("");
        String yLimitFlg = new String("");
        String legend = new String("");
        String color = new String("");
        String marker = new String("");

        String type = new String("");
        String dummy = null;
        String xLabel = new String("");
        String yLabel = new String("");
        int height;
        int width;
        int index;
        int plotIndex;

        boolean connected = true;

        // Defaults used when -height or -width is absent; setSize applies them at the end.
        height = 500; // Default plot height
        width = 800; // Default plot width
        index = 0;
        plotIndex = 0;
        // Each option consumes its value by advancing index, and unrecognized tokens are skipped
        // one at a time; for example {-foo, -type, xml} still yields type xml.
        while (args != null && index < args.length) {
            String target = args[index++];
            if (target.equals("-height")) {
                // index now points at the expected value; if it is past the end, the user is told
                // and the plot is closed.
                if (index > args.length - 1) {
                    JOptionPane.showMessageDialog(f,
                            "-height requires an integer argument.\n");
                    close(true);
                    return;
                }

                // A non-integer value throws NumberFormatException, which propagates out of
                // _parseArgs.
                height = Integer.valueOf(args[index++]).intValue();
            } else if (target.equals("-help")) {
                System.out.println(_usage());
                // Parsing continues after -help, so later options still take effect.
                close(true);
            } else if (target.equals("-width")) {
                if (index > args.length - 1) {
                    JOptionPane.showMessageDialog(f,
                            "-width requires an integer argument.\n");
                    close(true);
                    return;
                }

                width = Integer.valueOf(args[index++]).intValue();
            } else if (target.equals("-plot")) {
                if (index > args.length - 1) {
                    JOptionPane.showMessageDialog(f,
                            "-plot requires an integer argument.\n");
                    close(true);
                    return;
                }

                plotIndex = Integer.valueOf(args[index++]).intValue();
            } else if (target.equals("-type")) {
                if (index > args.length - 1) {
                    // Unlike the other value checks, a missing type value throws instead of
                    // showing a dialog.
                    throw new CmdLineArgException(
                            "-type needs these options: ipac, xml, or ascii");
                }

                type = new String(args[index++]);
            } else if (target.equals("-file")) {
                file = new String(args[index++]);
                // filename is also the value carried by the PlotClosed event.
                filename = file;
            } else if (target.equals("-title")) {
                title = new String(args[index++]);
            } else if (target.equals("-ylimit")) {
                yLimitFlg = new String(args[index++]);
            } else if (target.equals("-xname")) {
                xName = new String(args[index++]);
            } else if (target.equals("-yname")) {
                yName = new String(args[index++]);
            } else if (target.equals("-xerrlow")) {
                xErrLow = new String(args[index++]);
            } else if (target.equals("-xerrhigh")) {
                xErrHigh = new String(args[index++]);
            } else if (target.equals("-yerrlow")) {
                yErrLow = new String(args[index++]);
            } else if (target.equals("-yerrhigh")) {
                yErrHigh = new String(args[index++]);
            } else if (target.equals("-legend")) {
                legend = new String(args[index++]);
            } else if (target.equals("-color")) {
                color = new String(args[index++]);
            } else if (target.equals("-marker")) {
                marker = new String(args[index++]);
            } else if (target.equals("-xlabel")) {
                xLabel = new String(args[index++]);
            } else if (target.equals("-ylabel")) {
                yLabel = new String(args[index++]);
            } else if (target.equals("-connect")) {
                dummy = new String(args[index++]);
                // Any value other than true, in any letter case, disconnects the points; for
                // example -connect yes gives false.
                if (dummy.equalsIgnoreCase("true")) {
                    connected = true;
                } else {
                    connected = false;
                }
            }
        }
        // A data type is mandatory; without it nothing is read and the plot is closed.
        if (type.length() == 0) {
            JOptionPane.showMessageDialog(f, "Please input your data type.\n");
            close(true);
            return;
        }
        try {
            general_read(file, //url
                    type, xName, yName, yErrLow, yErrHigh, xErrLow, xErrHigh,
                    yLimitFlg, legend, connected, plotIndex);
        } catch (MalformedURLException e) {
            // MalformedURLException must be caught before its superclass IOException, or the code
            // would not compile; either failure returns before the title, colors and frame size
            // are applied.
            JOptionPane.showMessageDialog(f, "Please your URL address.\n");
            return;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(f, "Open file error.\n");
            return;
        }
        // The title and labels replace whatever the read set only when they are given non-empty.
        if (title.length() > 0) {
            plot.setTitle(title);
        }
        if (yLabel.length() > 0) {
            plot.setYLabel(yLabel);
        }

        if (xLabel.length() > 0) {
            plot.setXLabel(xLabel);
        }
        if (yLabel.length() > 0) {
            plot.setYLabel(yLabel);
        }
        // Color and marker go to dataset 0 whatever -plot says.
        int plotIndex2 = 0;
        if (color.length() > 0) {
            plot.setPlotColor(color, plotIndex2);
        }

        if (marker.length() > 0) {
            plot.setPlotMarker(marker, plotIndex2);
        }

        // The size is set last, so initPlot's setVisible shows the frame at width by height, 800
        // by 500 by default.
        setSize(width, height);
    }

    // Print a description of the accepted options.
    protected String _usage() {
        // options lists the XML form and optionsI the IPAC form; each row becomes a line of a
        // space, the padded flag, a space and its description, such as " -height
        // <pixels>".
        String[][] options = { { "-height          ", "<pixels>" },
                { "-width           ", "<pixels>" },
                { "-file (required) ", "file name includes path." },
                { "-type (required) ", "data type: xml, ipac and ascii." },
                { "-plot (required) ", "plot index in a xml file" }, };
        String[][] optionsI = { { "-height          ", "<pixels>" },
                { "-width           ", "<pixels>" },
                { "-file  (required)", "file name includes path" },
                { "-xname (required)", "column name of x " },
                { "-yname (required)", "column name of y " },
                { "-legend          ", "legend of a curve" },
                { "-title           ", "title of the plot " },
                { "-xlabel          ", "label of x axis" },
                { "-ylabel          ", "label of y axis" },
                { "-xerrlow         ", "column name of x low error bar" },
                { "-xerrhigh        ", "column name of x high error bar" },
                { "-yerrlow         ", "column name of y low error bar" },
                { "-yerrhigh        ", "column name of y high error bar" },
                { "-ylimit          ", "column name of y limit" },
                { "-color           ", "user defined color" },
                { "-marker          ", "user defined marker" }, };
        String[] flags = { "-help" };
        String result = "Usage: QtPlot [ options ] [file ...]\n"
                + "\nOptions that take values (XML):\n";

        for (int i = 0; i < options.length; i++) {
            result += " " + options[i][0] + " " + options[i][1] + "\n";
        }
        result += "\nOptions that take values (IPAC)::\n";
        for (int i = 0; i < optionsI.length; i++) {
            result += " " + optionsI[i][0] + " " + optionsI[i][1] + "\n";
        }
        result += "\nBoolean flags:\n";
        for (int i = 0; i < flags.length; i++) {
            result += " " + flags[i];
        }

        return result;
    }

    /**
     * Argument array built by the file-name constructors and handed to initPlot.
     */
    private String[] inputStr = null;

    /**
     * Copied into the plot by setStatus; close decides whether to exit from the plot's own status.
     */
    private boolean status = true;

    private String filename = "default";

    /**
     * Guards the window listener so close(true) runs once.
     */
    private boolean windowClosed = false;

    /**
     * Per-frame listener registry shared by the add and remove methods and firePlotClosedEvent.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
}
