/*
 * Stand-in for the plotting library that ptolemy.plot.QtPlot and PlotApplet build on, which no
 * package registry serves. Written from their callers, with only the members they use.
 */
package ptolemy.plot;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * A panel that draws x-y data sets with axes, ticks, a title, axis labels, legends and text
 * labels, on linear or logarithmic axes.
 */
public class PlotBox extends JPanel {

    /** "Add Dataset" and "Add Label" buttons of the applet (created by it when null). */
    public JButton _dabutton = null, _labutton = null;

    /** the colour and marker names, by index */
    public String[] _colorStr = {"red", "blue", "green", "magenta", "orange", "cyan", "black",
                                 "pink", "gray", "yellow"};
    public String[] _markerStr = {"circle", "square", "triangle", "diamond", "cross", "plus",
                                  "dot", "none"};

    /** the table model of the data set panel; null until dsInfo builds it */
    public DefaultTableModel _model = null;

    /** One data set: points {x, y, yerrlow, yerrhigh, xerrlow, xerrhigh}, per-point flags. */
    protected static class DataSet {
        Vector points = new Vector();
        Vector connect = new Vector();
        Vector flags = new Vector();
        Color color;
        int marker;
        boolean connected = true;
        String legend = null;
        String[] info = null;
    }

    protected Vector _datasets = new Vector();
    /** text labels: {marker, text, color, x, y} */
    protected Vector _labels = new Vector();
    protected Vector _yticks = new Vector();
    protected String _title = "", _xlabel = "", _ylabel = "";
    protected double _xmin = 0, _xmax = 1, _ymin = 0, _ymax = 1;
    protected boolean _xRangeGiven = false, _yRangeGiven = false;
    protected boolean _xlog = false, _ylog = false;
    protected boolean _impulses = false;
    protected int _currentColor = 0, _currentMarker = 0;
    protected boolean _status = true;

    public PlotBox() {
        setBackground(Color.white);
        setForeground(Color.black);
        setPreferredSize(new Dimension(500, 300));
    }

    /** A colour by name, or by hex value ("#rrggbb", "0xrrggbb", "rrggbb"); null if neither. */
    public static Color getColorByName(String name) {
        if (name == null) return null;
        String n = name.trim().toLowerCase(Locale.US);
        String[] names = {"black", "white", "red", "green", "blue", "yellow", "cyan", "magenta",
                          "orange", "pink", "gray", "grey", "darkgray", "lightgray"};
        Color[] colors = {Color.black, Color.white, Color.red, new Color(0, 160, 0), Color.blue,
                          Color.yellow, Color.cyan, Color.magenta, Color.orange, Color.pink,
                          Color.gray, Color.gray, Color.darkGray, Color.lightGray};
        for (int i = 0; i < names.length; i++) if (names[i].equals(n)) return colors[i];
        try {
            if (n.startsWith("#")) n = n.substring(1);
            if (n.startsWith("0x")) n = n.substring(2);
            return new Color(Integer.parseInt(n, 16));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Removes the data sets and labels; with axesToo also the title, axis labels and ranges. */
    public synchronized void clear(boolean axesToo) {
        _datasets.removeAllElements();
        _labels.removeAllElements();
        if (axesToo) {
            _title = "";
            _xlabel = "";
            _ylabel = "";
            _yticks.removeAllElements();
            _xRangeGiven = _yRangeGiven = false;
            _xlog = _ylog = false;
            _impulses = false;
        }
        repaint();
    }

    /** colour index of the next data set */
    public void setPlotColor(int color) { _currentColor = color; }

    /** marker index of the next data set */
    public void setPlotMarker(int marker) { _currentMarker = marker; }

    public double[] getYRange() { return new double[] {_ymin, _ymax}; }

    public void setTitle(String title) { _title = title; repaint(); }

    public void setXLabel(String label) { _xlabel = label; repaint(); }

    public void setYLabel(String label) { _ylabel = label; repaint(); }

    public String getXLabel() { return _xlabel; }

    public String getYLabel() { return _ylabel; }

    public void setXRange(double min, double max) {
        _xmin = min;
        _xmax = max;
        _xRangeGiven = true;
        repaint();
    }

    public void setYRange(double min, double max) {
        _ymin = min;
        _ymax = max;
        _yRangeGiven = true;
        repaint();
    }

    public void addYTick(String label, double value) {
        _yticks.addElement(new Object[] {label, new Double(value)});
    }

    public void setXLog(boolean log) { _xlog = log; repaint(); }

    public void setYLog(boolean log) { _ylog = log; repaint(); }

    /** true: closing the plot window ends the program */
    public boolean getStatus() { return _status; }

    public void setStatus(boolean status) { _status = status; }

    /** A text label with a marker at (x, y), in data coordinates given as text. */
    public void addLabel(String marker, String text, String color, String x, String y) {
        _labels.addElement(new String[] {marker, text, color, x, y});
        repaint();
    }

    protected DataSet dataset(int i) {
        while (_datasets.size() <= i) {
            DataSet d = new DataSet();
            d.color = getColorByName(_colorStr[Math.abs(_currentColor) % _colorStr.length]);
            d.marker = Math.abs(_currentMarker) % _markerStr.length;
            _datasets.addElement(d);
        }
        return (DataSet) _datasets.elementAt(i);
    }

    /** Scales the axes that were not given a range to the data, and repaints. */
    public synchronized void fillPlot() {
        double xmin = Double.MAX_VALUE, xmax = -Double.MAX_VALUE;
        double ymin = Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
        for (int i = 0; i < _datasets.size(); i++) {
            Vector pts = ((DataSet) _datasets.elementAt(i)).points;
            for (int k = 0; k < pts.size(); k++) {
                double[] p = (double[]) pts.elementAt(k);
                if (_xlog && p[0] <= 0 || _ylog && p[1] <= 0) continue;
                xmin = Math.min(xmin, p[0] - p[4]);
                xmax = Math.max(xmax, p[0] + p[5]);
                ymin = Math.min(ymin, p[1] - p[2]);
                ymax = Math.max(ymax, p[1] + p[3]);
            }
        }
        if (xmin > xmax) {
            xmin = 0;
            xmax = 1;
            ymin = 0;
            ymax = 1;
        }
        if (!_xRangeGiven) {
            double[] r = pad(xmin, xmax, _xlog);
            _xmin = r[0];
            _xmax = r[1];
        }
        if (!_yRangeGiven) {
            double[] r = pad(ymin, ymax, _ylog);
            _ymin = r[0];
            _ymax = r[1];
        }
        repaint();
    }

    private static double[] pad(double min, double max, boolean log) {
        if (log) return new double[] {min / 1.2, max * 1.2};
        double d = (max - min) * 0.05;
        if (d == 0) d = (min == 0) ? 1 : Math.abs(min) * 0.1;
        return new double[] {min - d, max + d};
    }

    /** Forgets the given ranges and scales to the data. */
    public void resetAxes() {
        // This stub drops any given ranges and fits both axes to the data, unlike Ptolemy's
        // PlotBox, which sets the axes back to the ranges first passed to setXRange and setYRange.
        _xRangeGiven = _yRangeGiven = false;
        fillPlot();
    }

    /** Plain data: "x y" or "x,y" lines; TitleText:, XLabel:, YLabel:, DataSet: lines. */
    public synchronized void read(InputStream in) throws IOException {
        // Only TitleText:, XLabel:, YLabel: and DataSet: are read in this stub; Ptolemy's plot
        // file format has more commands, such as XRange:, YRange:, Marks: and Lines:, which this
        // stub skips as lines that are not data, because their first word does not parse as a
        // number.
        BufferedReader r = new BufferedReader(new InputStreamReader(in));
        int ds = _datasets.size();
        boolean first = true, started = false;
        String line;
        while ((line = r.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) continue;
            String lower = line.toLowerCase(Locale.US);
            if (lower.startsWith("titletext:")) setTitle(line.substring(10).trim());
            else if (lower.startsWith("xlabel:")) setXLabel(line.substring(7).trim());
            else if (lower.startsWith("ylabel:")) setYLabel(line.substring(7).trim());
            else if (lower.startsWith("dataset:")) {
                if (started) ds++;
                dataset(ds).legend = line.substring(8).trim();
                started = true;
                first = true;
            } else {
                StringTokenizer t = new StringTokenizer(line, " \t,");
                if (t.countTokens() < 2) continue;
                try {
                    double x = Double.parseDouble(t.nextToken());
                    double y = Double.parseDouble(t.nextToken());
                    addPointTo(ds, x, y, 0, 0, 0, 0, 0, !first);
                    first = false;
                    started = true;
                } catch (NumberFormatException e) {
                    // not a data line
                }
            }
        }
    }

    protected void addPointTo(int ds, double x, double y, double yl, double yh, double xl,
                              double xh, int flag, boolean connect) {
        DataSet d = dataset(ds);
        d.points.addElement(new double[] {x, y, yl, yh, xl, xh});
        d.connect.addElement(Boolean.valueOf(connect));
        d.flags.addElement(Integer.valueOf(flag));
    }

    /** Writes the plot as Encapsulated PostScript. */
    public synchronized void export(OutputStream out) {
        // This stub writes only the frame, the title, the axis labels, the connecting lines and a
        // filled dot for each point; it leaves out ticks, markers, error bars, limit arrows,
        // legends and text labels. Ptolemy's PlotBox instead draws the whole plot into the EPS.
        int w = Math.max(getWidth(), 500), h = Math.max(getHeight(), 300);
        PrintWriter p = new PrintWriter(out);
        p.println("%!PS-Adobe-3.0 EPSF-3.0");
        p.println("%%BoundingBox: 0 0 " + w + " " + h);
        p.println("/Helvetica findfont 10 scalefont setfont");
        int[] box = frame(w, h);
        p.println(box[0] + " " + (h - box[3]) + " " + (box[2] - box[0]) + " " + (box[3] - box[1])
                  + " rectstroke");
        p.println(box[0] + " " + (h - box[1] + 8) + " moveto (" + ps(_title) + ") show");
        p.println(((box[0] + box[2]) / 2) + " " + (h - box[3] - 30) + " moveto (" + ps(_xlabel) + ") show");
        p.println("4 " + (h - (box[1] + box[3]) / 2) + " moveto (" + ps(_ylabel) + ") show");
        for (int i = 0; i < _datasets.size(); i++) {
            DataSet d = (DataSet) _datasets.elementAt(i);
            p.println(String.format(Locale.US, "%.3f %.3f %.3f setrgbcolor", d.color.getRed() / 255.0,
                                    d.color.getGreen() / 255.0, d.color.getBlue() / 255.0));
            for (int k = 0; k < d.points.size(); k++) {
                double[] pt = (double[]) d.points.elementAt(k);
                double x = xpix(pt[0], box), y = h - ypix(pt[1], box);
                if (Double.isNaN(x) || Double.isNaN(y)) continue;
                if (k > 0 && d.connected && ((Boolean) d.connect.elementAt(k)).booleanValue()) {
                    double[] q = (double[]) d.points.elementAt(k - 1);
                    p.println(String.format(Locale.US, "%.2f %.2f moveto %.2f %.2f lineto stroke",
                                            xpix(q[0], box), h - ypix(q[1], box), x, y));
                }
                p.println(String.format(Locale.US, "newpath %.2f %.2f 2 0 360 arc fill", x, y));
            }
        }
        p.println("showpage");
        p.println("%%EOF");
        p.flush();
    }

    private static String ps(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    /** A panel listing the data sets: legend, colour and marker can be edited, a set deleted. */
    public void dsInfo() {
        _model = new DefaultTableModel(new String[] {"set", "legend", "color", "marker", "points"}, 0) {
            public boolean isCellEditable(int row, int col) {
                return col >= 1 && col <= 3;
            }
        };
        for (int i = 0; i < _datasets.size(); i++) {
            DataSet d = (DataSet) _datasets.elementAt(i);
            _model.addRow(new Object[] {Integer.valueOf(i), d.legend == null ? "" : d.legend,
                                        colorName(d.color), _markerStr[d.marker],
                                        Integer.valueOf(d.points.size())});
        }
        final JTable table = new JTable(_model);
        showEditor("Data sets", table, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < _model.getRowCount() && i < _datasets.size(); i++) {
                    DataSet d = (DataSet) _datasets.elementAt(i);
                    d.legend = (String) _model.getValueAt(i, 1);
                    Color c = getColorByName((String) _model.getValueAt(i, 2));
                    if (c != null) d.color = c;
                    d.marker = markerIndex((String) _model.getValueAt(i, 3), d.marker);
                }
                repaint();
            }
        }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0 && row < _datasets.size()) {
                    _datasets.removeElementAt(row);
                    _model.removeRow(row);
                    repaint();
                }
            }
        });
    }

    /** A panel listing the text labels: text and position can be edited, a label deleted. */
    public void labelInfo() {
        final DefaultTableModel model = new DefaultTableModel(new String[] {"text", "x", "y"}, 0);
        for (int i = 0; i < _labels.size(); i++) {
            String[] l = (String[]) _labels.elementAt(i);
            model.addRow(new Object[] {l[1], l[3], l[4]});
        }
        final JTable table = new JTable(model);
        showEditor("Labels", table, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                for (int i = 0; i < model.getRowCount() && i < _labels.size(); i++) {
                    String[] l = (String[]) _labels.elementAt(i);
                    l[1] = (String) model.getValueAt(i, 0);
                    l[3] = (String) model.getValueAt(i, 1);
                    l[4] = (String) model.getValueAt(i, 2);
                }
                repaint();
            }
        }, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = table.getSelectedRow();
                if (row >= 0 && row < _labels.size()) {
                    _labels.removeElementAt(row);
                    model.removeRow(row);
                    repaint();
                }
            }
        });
    }

    private void showEditor(String title, JTable table, ActionListener apply, ActionListener delete) {
        final JDialog d = new JDialog((java.awt.Frame) null, title);
        JPanel buttons = new JPanel();
        JButton a = new JButton("Apply"), del = new JButton("Delete"), close = new JButton("Close");
        a.addActionListener(apply);
        del.addActionListener(delete);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                d.dispose();
            }
        });
        buttons.add(a);
        buttons.add(del);
        buttons.add(close);
        d.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        d.getContentPane().add(buttons, BorderLayout.SOUTH);
        d.setSize(450, 250);
        d.setVisible(true);
    }

    private String colorName(Color c) {
        for (int i = 0; i < _colorStr.length; i++)
            if (c != null && c.equals(getColorByName(_colorStr[i]))) return _colorStr[i];
        return c == null ? "black" : String.format("#%06x", c.getRGB() & 0xffffff);
    }

    protected int markerIndex(String name, int dflt) {
        if (name == null) return dflt;
        String n = name.trim().toLowerCase(Locale.US);
        if (n.equals("points") || n.equals("dots")) n = "dot";
        for (int i = 0; i < _markerStr.length; i++) if (_markerStr[i].equals(n)) return i;
        try {
            return Math.abs(Integer.parseInt(n)) % _markerStr.length;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** A sample of three curves. */
    public synchronized void samplePlot() {
        clear(true);
        setTitle("Sample plot");
        setXLabel("x");
        setYLabel("sin(x + k)");
        for (int k = 0; k < 3; k++) {
            _currentColor = k;
            _currentMarker = k;
            for (int i = 0; i <= 60; i++) {
                double x = i * Math.PI / 20;
                addPointTo(k, x, Math.sin(x + k), 0, 0, 0, 0, 0, i > 0);
            }
            dataset(k).legend = "k = " + k;
        }
        fillPlot();
    }

    /** the plotting box {left, top, right, bottom} for a panel of w x h */
    private int[] frame(int w, int h) {
        return new int[] {70, 30, w - 20 - (hasLegends() ? 90 : 0), h - 45};
    }

    private boolean hasLegends() {
        for (int i = 0; i < _datasets.size(); i++)
            if (((DataSet) _datasets.elementAt(i)).legend != null) return true;
        return false;
    }

    private double xpix(double x, int[] b) {
        return scale(x, _xmin, _xmax, _xlog, b[0], b[2]);
    }

    private double ypix(double y, int[] b) {
        return scale(y, _ymin, _ymax, _ylog, b[3], b[1]);
    }

    private static double scale(double v, double min, double max, boolean log, int p0, int p1) {
        if (log) {
            if (v <= 0 || min <= 0 || max <= 0) return Double.NaN;
            v = Math.log10(v);
            min = Math.log10(min);
            max = Math.log10(max);
        }
        if (max == min) return (p0 + p1) / 2.0;
        return p0 + (v - min) / (max - min) * (p1 - p0);
    }

    /** tick values between min and max: about n nice steps, or powers of ten on a log axis */
    private static Vector ticks(double min, double max, boolean log, int n) {
        Vector t = new Vector();
        if (log) {
            if (min <= 0 || max <= 0) return t;
            for (int e = (int) Math.floor(Math.log10(min)); e <= Math.ceil(Math.log10(max)); e++) {
                double v = Math.pow(10, e);
                if (v >= min && v <= max) t.addElement(new Double(v));
            }
            return t;
        }
        double range = max - min;
        if (!(range > 0)) return t;
        double step = Math.pow(10, Math.floor(Math.log10(range / n)));
        double r = range / n / step;
        step *= (r > 5) ? 10 : (r > 2) ? 5 : (r > 1) ? 2 : 1;
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-9; v += step)
            t.addElement(new Double(Math.abs(v) < step * 1e-9 ? 0.0 : v));
        return t;
    }

    private static String fmt(double v) {
        if (v != 0 && (Math.abs(v) >= 1e5 || Math.abs(v) < 1e-3)) return String.format(Locale.US, "%.2g", v);
        String s = String.format(Locale.US, "%.4f", v);
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    protected synchronized void paintComponent(Graphics g0) {
        super.paintComponent(g0);
        Graphics2D g = (Graphics2D) g0;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int[] b = frame(getWidth(), getHeight());
        FontMetrics fm = g.getFontMetrics();
        g.setColor(getForeground());
        g.drawRect(b[0], b[1], b[2] - b[0], b[3] - b[1]);
        g.drawString(_title, (getWidth() - fm.stringWidth(_title)) / 2, b[1] - 10);
        g.drawString(_xlabel, (b[0] + b[2] - fm.stringWidth(_xlabel)) / 2, getHeight() - 8);
        g.drawString(_ylabel, 4, b[1] - 10);
        Vector xt = ticks(_xmin, _xmax, _xlog, 6);
        for (int i = 0; i < xt.size(); i++) {
            double v = ((Double) xt.elementAt(i)).doubleValue();
            int x = (int) xpix(v, b);
            g.drawLine(x, b[3], x, b[3] - 5);
            g.drawString(fmt(v), x - fm.stringWidth(fmt(v)) / 2, b[3] + fm.getAscent() + 3);
        }
        Vector yt = new Vector();
        if (_yticks.size() > 0) {
            yt = _yticks;
        } else {
            Vector v = ticks(_ymin, _ymax, _ylog, 5);
            for (int i = 0; i < v.size(); i++)
                yt.addElement(new Object[] {fmt(((Double) v.elementAt(i)).doubleValue()), v.elementAt(i)});
        }
        for (int i = 0; i < yt.size(); i++) {
            Object[] t = (Object[]) yt.elementAt(i);
            double v = ((Double) t[1]).doubleValue();
            if (v < Math.min(_ymin, _ymax) || v > Math.max(_ymin, _ymax)) continue;
            int y = (int) ypix(v, b);
            g.drawLine(b[0], y, b[0] + 5, y);
            g.drawString((String) t[0], b[0] - fm.stringWidth((String) t[0]) - 4, y + fm.getAscent() / 2);
        }
        g.clipRect(b[0], b[1], b[2] - b[0] + 1, b[3] - b[1] + 1);
        for (int i = 0; i < _datasets.size(); i++) drawDataSet(g, (DataSet) _datasets.elementAt(i), b);
        for (int i = 0; i < _labels.size(); i++) {
            String[] l = (String[]) _labels.elementAt(i);
            try {
                int x = (int) xpix(Double.parseDouble(l[3].trim()), b);
                int y = (int) ypix(Double.parseDouble(l[4].trim()), b);
                Color c = getColorByName(l[2]);
                g.setColor(c == null ? getForeground() : c);
                if ("arrow".equalsIgnoreCase(l[0])) {
                    g.drawLine(x, y, x, y + 12);
                    g.drawLine(x, y, x - 3, y + 5);
                    g.drawLine(x, y, x + 3, y + 5);
                } else {
                    drawMarker(g, markerIndex(l[0], _markerStr.length - 1), x, y);
                }
                g.drawString(l[1], x + 6, y - 4);
            } catch (Exception e) {
                // a label without a numeric position is not drawn
            }
        }
        g.setClip(null);
        int ly = b[1] + 12;
        for (int i = 0; i < _datasets.size(); i++) {
            DataSet d = (DataSet) _datasets.elementAt(i);
            if (d.legend == null) continue;
            g.setColor(d.color);
            drawMarker(g, d.marker, b[2] + 12, ly - 4);
            g.setColor(getForeground());
            g.drawString(d.legend, b[2] + 20, ly);
            ly += fm.getHeight();
        }
    }

    private void drawDataSet(Graphics2D g, DataSet d, int[] b) {
        g.setColor(d.color);
        g.setStroke(new BasicStroke(1f));
        double base = ypix(_ylog ? _ymin : Math.max(Math.min(0, _ymax), _ymin), b);
        double[] prev = null;
        for (int k = 0; k < d.points.size(); k++) {
            double[] p = (double[]) d.points.elementAt(k);
            double x = xpix(p[0], b), y = ypix(p[1], b);
            if (Double.isNaN(x) || Double.isNaN(y)) {
                prev = null;
                continue;
            }
            if (prev != null && d.connected && ((Boolean) d.connect.elementAt(k)).booleanValue())
                g.drawLine((int) prev[0], (int) prev[1], (int) x, (int) y);
            if (_impulses) g.drawLine((int) x, (int) base, (int) x, (int) y);
            if (p[2] != 0 || p[3] != 0) {
                int y0 = (int) ypix(p[1] - p[2], b), y1 = (int) ypix(p[1] + p[3], b);
                g.drawLine((int) x, y0, (int) x, y1);
                g.drawLine((int) x - 3, y0, (int) x + 3, y0);
                g.drawLine((int) x - 3, y1, (int) x + 3, y1);
            }
            if (p[4] != 0 || p[5] != 0) {
                int x0 = (int) xpix(p[0] - p[4], b), x1 = (int) xpix(p[0] + p[5], b);
                g.drawLine(x0, (int) y, x1, (int) y);
                g.drawLine(x0, (int) y - 3, x0, (int) y + 3);
                g.drawLine(x1, (int) y - 3, x1, (int) y + 3);
            }
            int flag = ((Integer) d.flags.elementAt(k)).intValue();
            if (flag != 0) {
                // a limit: an arrow down for an upper limit, up for a lower limit
                int dir = flag > 0 ? 1 : -1;
                g.drawLine((int) x, (int) y, (int) x, (int) y + 14 * dir);
                g.drawLine((int) x - 3, (int) y + 10 * dir, (int) x, (int) y + 14 * dir);
                g.drawLine((int) x + 3, (int) y + 10 * dir, (int) x, (int) y + 14 * dir);
            }
            drawMarker(g, d.marker, (int) x, (int) y);
            prev = new double[] {x, y};
        }
    }

    protected void drawMarker(Graphics g, int marker, int x, int y) {
        String m = _markerStr[Math.abs(marker) % _markerStr.length];
        if (m.equals("circle")) g.drawOval(x - 3, y - 3, 6, 6);
        else if (m.equals("square")) g.drawRect(x - 3, y - 3, 6, 6);
        else if (m.equals("triangle")) g.drawPolygon(new int[] {x - 4, x, x + 4}, new int[] {y + 3, y - 4, y + 3}, 3);
        else if (m.equals("diamond")) g.drawPolygon(new int[] {x - 4, x, x + 4, x}, new int[] {y, y - 4, y, y + 4}, 4);
        else if (m.equals("cross")) {
            g.drawLine(x - 3, y - 3, x + 3, y + 3);
            g.drawLine(x - 3, y + 3, x + 3, y - 3);
        } else if (m.equals("plus")) {
            g.drawLine(x - 4, y, x + 4, y);
            g.drawLine(x, y - 4, x, y + 4);
        } else if (m.equals("dot")) g.fillOval(x - 1, y - 1, 3, 3);
    }
}
