/*
 * Stand-in for the plotting library that ptolemy.plot.QtPlot and PlotApplet build on, which no
 * package registry serves. Written from their callers, with only the members they use.
 */
package ptolemy.plot;

import irsa.xml.AsciiDataReader;
import irsa.xml.AsciiTable;
import irsa.xml.PlotSet;
import irsa.xml.XDF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Data sets for the plot box: points added one by one, IPAC tables read by column name, and
 * the plots of a PlotSet XML file.
 */
public class Plot extends PlotBox {

    public Plot() {
        super();
    }

    /** Removes data set n. */
    public synchronized void clear(int dataset) {
        // This stub removes the whole data set, so every later set moves down one index, unlike
        // Ptolemy's Plot, which empties only the points of that set and keeps the set in its
        // place.
        if (dataset >= 0 && dataset < _datasets.size()) _datasets.removeElementAt(dataset);
        repaint();
    }

    /** The marker of every data set, and of those to come, by name ("none", "points", ...). */
    public void setMarksStyle(String style) {
        int m = markerIndex(style, _currentMarker);
        _currentMarker = m;
        for (int i = 0; i < _datasets.size(); i++) ((DataSet) _datasets.elementAt(i)).marker = m;
        repaint();
    }

    public void setMarksStyle(int style, int dataset) {
        dataset(dataset).marker = Math.abs(style) % _markerStr.length;
        repaint();
    }

    public void setImpulses(boolean on) {
        _impulses = on;
        repaint();
    }

    /** flag non-zero marks a limit (positive upper, negative lower). */
    public synchronized void addPoint(int dataset, double x, double y, int flag, boolean connected) {
        addPointTo(dataset, x, y, 0, 0, 0, 0, flag, connected);
    }

    public void addLegend(int dataset, String legend) {
        dataset(dataset).legend = legend;
        repaint();
    }

    public void setPlotColor(int color, int dataset) {
        dataset(dataset).color = getColorByName(_colorStr[Math.abs(color) % _colorStr.length]);
        repaint();
    }

    public void setPlotColor(String color, int dataset) {
        java.awt.Color c = getColorByName(color);
        if (c != null) dataset(dataset).color = c;
        repaint();
    }

    public void setPlotMarker(int marker, int dataset) {
        setMarksStyle(marker, dataset);
    }

    public void setPlotMarker(String marker, int dataset) {
        dataset(dataset).marker = markerIndex(marker, dataset(dataset).marker);
        repaint();
    }

    public void setConnected(boolean connected, int dataset) {
        dataset(dataset).connected = connected;
        repaint();
    }

    /** Where the columns of a data set came from. */
    public void setDataInfo(String x, String y, String yerrlow, String yerrhigh, String xerrlow,
                            String xerrhigh, String ylimit, boolean connected, String source,
                            int dataset) {
        DataSet d = dataset(dataset);
        d.info = new String[] {x, y, yerrlow, yerrhigh, xerrlow, xerrhigh, ylimit, source};
        d.connected = connected;
    }

    /**
     * Reads an IPAC table from the stream as a new data set: x and y from the named columns
     * (names compared ignoring case), error bars and limit flags from the optional ones.
     */
    public synchronized void read(InputStream in, String xname, String yname, String yerrlow,
                                  String yerrhigh, String xerrlow, String xerrhigh, String ylimit,
                                  String legend, boolean connected, String datafile)
            throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        String line;
        int[] bars = null;
        String[] names = null;
        Vector rows = new Vector();
        while ((line = r.readLine()) != null) {
            if (line.startsWith("\\") || line.trim().length() == 0) continue;
            if (line.startsWith("|")) {
                if (bars == null) {
                    Vector b = new Vector();
                    for (int i = 0; i < line.length(); i++)
                        if (line.charAt(i) == '|') b.addElement(Integer.valueOf(i));
                    bars = new int[b.size()];
                    for (int i = 0; i < bars.length; i++) bars[i] = ((Integer) b.elementAt(i)).intValue();
                    names = cells(line, bars);
                }
                continue;
            }
            if (bars != null) rows.addElement(cells(line, bars));
        }
        if (names == null) throw new IOException("No table header in " + datafile);
        int ix = column(names, xname), iy = column(names, yname);
        if (ix < 0 || iy < 0)
            throw new IOException("Column " + (ix < 0 ? xname : yname) + " is not in " + datafile);
        int[] ie = {column(names, yerrlow), column(names, yerrhigh), column(names, xerrlow),
                    column(names, xerrhigh)};
        int il = column(names, ylimit);
        int ds = _datasets.size();
        DataSet d = dataset(ds);
        d.connected = connected;
        if (legend != null && legend.length() > 0) d.legend = legend;
        d.info = new String[] {xname, yname, yerrlow, yerrhigh, xerrlow, xerrhigh, ylimit, datafile};
        boolean first = true;
        for (int k = 0; k < rows.size(); k++) {
            String[] c = (String[]) rows.elementAt(k);
            try {
                double x = Double.parseDouble(c[ix]), y = Double.parseDouble(c[iy]);
                double[] e = new double[4];
                for (int j = 0; j < 4; j++) e[j] = (ie[j] >= 0) ? value(c[ie[j]]) : 0;
                int flag = (il >= 0) ? (int) value(c[il]) : 0;
                addPointTo(ds, x, y, e[0], e[1], e[2], e[3], flag, !first);
                first = false;
            } catch (RuntimeException ex) {
                // a row without numbers in x or y (null values) is left out
            }
        }
    }

    private static String[] cells(String line, int[] bars) {
        String[] c = new String[Math.max(0, bars.length - 1)];
        for (int i = 0; i < c.length; i++) {
            int a = Math.min(bars[i] + (i == 0 ? 0 : 1), line.length());
            int b = Math.min(bars[i + 1] + (i == c.length - 1 ? 1 : 0), line.length());
            c[i] = (a < b) ? line.substring(a, b).replace('|', ' ').trim() : "";
        }
        return c;
    }

    private static int column(String[] names, String name) {
        if (name == null || name.trim().length() == 0) return -1;
        for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(name.trim())) return i;
        return -1;
    }

    private static double value(String s) {
        try {
            return Math.abs(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Reads plot number plotIndex of a PlotSet XML file. */
    public synchronized void read_xml(String file, int plotIndex) throws IOException {
        PlotSet set;
        try {
            set = new PlotSet(file);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Cannot read plot file " + file + ": " + e.getMessage());
        }
        if (plotIndex < 0 || plotIndex >= set.xyPlotCount())
            throw new IOException("No plot " + plotIndex + " in " + file);
        PlotSet.XYPlot xp = set.xyPlot(plotIndex);
        if (xp.axes != null) {
            if (xp.axes.title != null) setTitle(xp.axes.title);
            PlotSet.XYPlot.Axes.Axis ax = xp.axes.xaxis, ay = xp.axes.yaxis;
            if (ax != null) {
                if (ax.label != null) setXLabel(ax.label);
                if ("log".equalsIgnoreCase(ax.scaling)) setXLog(true);
                double[] r = range(ax);
                if (r != null) setXRange(r[0], r[1]);
            }
            if (ay != null) {
                if (ay.label != null) setYLabel(ay.label);
                if ("log".equalsIgnoreCase(ay.scaling)) setYLog(true);
                double[] r = range(ay);
                if (r != null) setYRange(r[0], r[1]);
            }
        }
        for (int i = 0; i < xp.pointSetCount(); i++) readPointSet(xp.pointSet(i));
        for (int i = 0; i < xp.labelCount(); i++) {
            PlotSet.XYPlot.Label l = xp.label(i);
            if (l.text != null && l.x != null && l.y != null)
                addLabel(l.symbol == null ? "none" : l.symbol, l.text,
                         l.color == null ? "black" : l.color, l.x, l.y);
        }
        fillPlot();
    }

    private static double[] range(PlotSet.XYPlot.Axes.Axis a) {
        try {
            return new double[] {Double.parseDouble(a.min.trim()), Double.parseDouble(a.max.trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void readPointSet(PlotSet.XYPlot.PointSet ps) throws IOException {
        PlotSet.XYPlot.PointSet.Source src = ps.source;
        if (src == null || src.type == null) return;
        AsciiDataReader reader;
        Vector names = new Vector();
        int lines;
        if (src.type.equals("XDF")) {
            XDF xdf = src.getXDF();
            if (xdf == null || xdf.array == null || xdf.array.data == null) return;
            for (int k = 0; k < xdf.array.fieldAxis.fieldCount(); k++)
                names.addElement(xdf.array.fieldAxis.field(k).name);
            reader = new AsciiDataReader(xdf.array.data.file, xdf.array.data.offset,
                                         xdf.array.data.lineLength, xdf.array.fieldAxis.fieldWidths());
            lines = xdf.array.data.lineCount;
        } else if (src.type.equals("AsciiTable")) {
            AsciiTable t = src.getAsciiTable();
            if (t == null || t.data == null) return;
            for (int k = 0; k < t.fieldCount(); k++) names.addElement(t.field(k).name);
            reader = new AsciiDataReader(t.data.file, t.data.offset, t.data.lineLength, t.fieldWidths());
            lines = Integer.MAX_VALUE;
        } else {
            return;
        }
        String[] n = (String[]) names.toArray(new String[0]);
        int ix = column(n, src.xcolumn), iy = column(n, src.ycolumn);
        if (ix < 0 || iy < 0) return;
        // symmetric errors, or plus and minus errors
        int iye = column(n, src.yerror), ixe = column(n, src.xerror);
        int iyp = column(n, src.yperror), iym = column(n, src.ymerror);
        int ixp = column(n, src.xperror), ixm = column(n, src.xmerror);
        int il = column(n, src.ylimit);
        int ds = _datasets.size();
        DataSet d = dataset(ds);
        d.legend = ps.name;
        if (ps.points != null) {
            if (ps.points.color != null) setPlotColor(ps.points.color, ds);
            if (ps.points.symbol != null) setPlotMarker(ps.points.symbol, ds);
        }
        d.connected = ps.lines != null && !"none".equalsIgnoreCase(ps.lines.style);
        if (ps.lines != null && ps.lines.color != null && ps.points == null) setPlotColor(ps.lines.color, ds);
        boolean first = true;
        for (int row = 0; row < lines; row++) {
            if (reader.readLine(row) == null) break;
            try {
                double x = Double.parseDouble(reader.getColumn(ix).trim());
                double y = Double.parseDouble(reader.getColumn(iy).trim());
                double yl = err(reader, iym >= 0 ? iym : iye), yh = err(reader, iyp >= 0 ? iyp : iye);
                double xl = err(reader, ixm >= 0 ? ixm : ixe), xh = err(reader, ixp >= 0 ? ixp : ixe);
                int flag = (il >= 0) ? (int) err(reader, il) : 0;
                addPointTo(ds, x, y, yl, yh, xl, xh, flag, !first);
                first = false;
            } catch (RuntimeException e) {
                // a row without numbers in x or y is left out
            }
        }
    }

    private static double err(AsciiDataReader reader, int col) {
        return (col < 0) ? 0 : value(reader.getColumn(col));
    }
}
