/*
 * Stand-in for the remote archive servers the program asks for catalogs, images and object
 * positions, which cannot be reached here. A small HTTP server on 127.0.0.1 that answers each
 * request at the path the client code uses, computed from the request over the data files in
 * stubs/data (catalog tables, object names, extragalactic objects).
 *
 *   java -cp "target/classes:target/lib/*" standin.ArchiveServer [port]
 *
 * The port defaults to 8765, the one in the shipped Oasis.conf; the data directory is
 * stubs/data, or the system property standin.data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.fits.PolygonTest;
import irsa.util.SkyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The archive stand-in server. */
public class ArchiveServer {

    /** the catalogs served, by name (file name without .tbl) */
    final Map<String, Table> catalogs = new LinkedHashMap<String, Table>();
    final Table objects;
    final HttpServer server;

    public static void main(String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 8765;
        ArchiveServer s = new ArchiveServer(port, new File(System.getProperty("standin.data", "stubs/data")));
        System.out.println("Archive stand-in listening on 127.0.0.1:" + s.getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public ArchiveServer(int port, File dataDir) throws IOException {
        File[] files = dataDir.listFiles();
        if (files == null) throw new IOException("No data directory " + dataDir);
        java.util.Arrays.sort(files);
        Table obj = null;
        for (File f : files) {
            if (!f.getName().endsWith(".tbl")) continue;
            Table t = Table.read(f);
            if (t.name.equals("objects")) obj = t; else catalogs.put(t.name, t);
        }
        objects = obj;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // the name resolver is reached again from within a request (ParseCoord)
        server.setExecutor(Executors.newFixedThreadPool(4));
        route("/cgi-bin/Oasis/CatList/nph-catlist", this::catalogList);
        route("/cgi-bin/Oasis/DD/nph-dd", this::dataDictionary);
        route("/cgi-bin/Oasis/CatSearch/nph-catsearch", this::catalogSearch);
        route("/cgi-bin/Oasis/Lookup/nph-lookup", this::lookup);
        route("/cgi-bin/NEDBasic/nph-nearposn", this::ned);
        route("/cgi-bin/Oasis/2MASSFootprint/nph-footprint", this::tmassCoverage);
        route("/cgi-bin/Oasis/ISOFootprint/nph-isoftprt", this::isoCoverage);
        new ImageService(this).register();
        route("/cgi-bin/asu-xml", this::cdsDictionary);
        route("/cgi-bin/asu-tsv", this::cdsQuery);
        // the shipped configuration, at the path where OasisApplet looks for it by default
        route("/applications/Oasis/applet/Oasis.conf", q -> new Reply("text/plain",
            ArchiveServer.class.getResourceAsStream("/irsa/oasis/property/Oasis.conf").readAllBytes()));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    /** A handler's answer: content type and body. */
    static class Reply {
        String type;
        byte[] body;
        Map<String, String> headers = new HashMap<String, String>();

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        Reply(String type, String body) {
            this(type, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    interface Service {
        Reply answer(Map<String, String> q) throws Exception;
    }

    void route(String path, final Service s) {
        server.createContext(path, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Reply r;
                try {
                    r = s.answer(query(ex.getRequestURI().getRawQuery()));
                } catch (Exception e) {
                    r = error(e.getMessage() == null ? e.toString() : e.getMessage());
                }
                send(ex, r);
            }
        });
    }

    static void send(HttpExchange ex, Reply r) throws IOException {
        ex.getResponseHeaders().set("Content-Type", r.type);
        for (Map.Entry<String, String> h : r.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        ex.sendResponseHeaders(200, r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    static Reply error(String msg) {
        return new Reply("text/html", "<html><body><h3>Request failed</h3><p>" + xml(msg) + "</p></body></html>\n");
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            String v = (i < 0) ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
            // a repeated keyword (the CDS -out list) keeps every value
            q.put(k, q.containsKey(k) ? q.get(k) + "," + v : v);
        }
        return q;
    }

    static String xml(String s) {
        return s.replace("&", " and ").replace("<", "(").replace(">", ")");
    }

    // ------------------------------------------------------------------ catalogs

    Reply catalogList(Map<String, String> q) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<Holdings archive=\"standin\">\n");
        int i = 0;
        for (Table t : catalogs.values()) {
            b.append("<catalog index=\"").append(i++).append("\"><desc>").append(xml(t.description))
             .append("</desc><server>standin</server><database>standin</database><catname>")
             .append(t.name).append("</catname><ddname>").append(t.name).append("</ddname></catalog>\n");
        }
        b.append("</Holdings>\n");
        return new Reply("text/xml", b.toString());
    }

    Table catalog(String name) throws IOException {
        Table t = (name == null) ? null : catalogs.get(name.trim());
        if (t == null) throw new IOException("Unknown catalog " + name);
        return t;
    }

    Reply dataDictionary(Map<String, String> q) throws IOException {
        Table t;
        try {
            t = catalog(q.get("datadict"));
        } catch (IOException e) {
            return new Reply("text/xml", "<?xml version=\"1.0\"?>\n<ERROR>" + xml(e.getMessage()) + "</ERROR>\n");
        }
        boolean shortList = "1".equals(q.get("short"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<DataDictionary archive=\"standin\" dd=\"")
            .append(t.name).append("\">\n");
        for (int i = 0; i < t.cols.length; i++) {
            // the short list is the name and position columns and the first one after them
            boolean sel = !shortList || i < 4 || i == t.ra || i == t.dec;
            b.append("<column index=\"").append(i + 1).append("\"><cntr>").append(i + 1)
             .append("</cntr><colname>").append(t.cols[i]).append("</colname><desc>")
             .append(xml(t.describe(i))).append("</desc><dbtype>").append(t.types[i])
             .append("</dbtype><format>").append(t.types[i].startsWith("char") ? "a" : "f")
             .append("</format><nulls>n</nulls><indx>").append(i == t.ra || i == t.dec ? "y" : "n")
             .append("</indx><sel>").append(sel ? "y" : "n").append("</sel><nnulls>0</nnulls></column>\n");
        }
        b.append("</DataDictionary>\n");
        return new Reply("text/xml", b.toString());
    }

    static final Pattern SQL = Pattern.compile(
        "^\\s*select\\s+(.+?)\\s+from\\s+(\\S+?)(?:\\s+where\\s+(.*?))?\\s*;?\\s*$",
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    static final Pattern COND = Pattern.compile(
        "(\\w+)\\s+between\\s+('[^']*'|\\S+)\\s+and\\s+('[^']*'|\\S+)|(\\w+)\\s*(>=|<=|!=|=|<|>)\\s*('[^']*'|[^\\s;]+)",
        Pattern.CASE_INSENSITIVE);

    Reply catalogSearch(Map<String, String> q) throws IOException {
        Matcher m = SQL.matcher(q.getOrDefault("sql", ""));
        if (!m.matches()) throw new IOException("Cannot read the query: " + q.get("sql"));
        Table t = catalog(m.group(2).trim());
        List<Integer> out = new ArrayList<Integer>();
        for (String c : m.group(1).split(",")) {
            c = c.trim();
            if (c.equals("*")) { for (int i = 0; i < t.cols.length; i++) out.add(i); continue; }
            int i = t.column(c);
            if (i < 0) throw new IOException("No column " + c + " in " + t.name);
            if (!out.contains(i)) out.add(i);
        }
        // ra and dec are always returned, even when the select list leaves them out, unlike an SQL
        // select.
        if (!out.contains(t.ra)) out.add(t.ra);
        if (!out.contains(t.dec)) out.add(t.dec);
        List<Object[]> conds = new ArrayList<Object[]>();
        if (m.group(3) != null) {
            Matcher c = COND.matcher(m.group(3));
            // Every comparison the pattern finds is applied as an AND; OR, NOT and parentheses are
            // not interpreted, unlike an SQL database.
            while (c.find()) {
                if (c.group(1) != null) {
                    conds.add(new Object[] {col(t, c.group(1)), ">=", unquote(c.group(2))});
                    conds.add(new Object[] {col(t, c.group(1)), "<=", unquote(c.group(3))});
                } else {
                    conds.add(new Object[] {col(t, c.group(4)), c.group(5), unquote(c.group(6))});
                }
            }
        }
        Region region = region(q);
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : t.rows) {
            boolean ok = region == null || region.contains(t.pos(row));
            for (int k = 0; ok && k < conds.size(); k++) {
                Object[] c = conds.get(k);
                ok = compare(row[(Integer) c[0]], (String) c[1], (String) c[2]);
            }
            if (ok) rows.add(row);
        }
        return new Reply("text/plain", t.write(out, rows, null, null));
    }

    static int col(Table t, String name) throws IOException {
        int i = t.column(name);
        if (i < 0) throw new IOException("No column " + name + " in " + t.name);
        return i;
    }

    static String unquote(String s) {
        return (s.startsWith("'") && s.endsWith("'") && s.length() >= 2) ? s.substring(1, s.length() - 1) : s;
    }

    static boolean compare(String value, String op, String ref) {
        int c;
        try {
            c = Double.compare(Double.parseDouble(value.trim()), Double.parseDouble(ref.trim()));
        } catch (NumberFormatException e) {
            c = value.trim().compareToIgnoreCase(ref.trim());
        }
        switch (op) {
            case ">=": return c >= 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case "<": return c < 0;
            case "!=": return c != 0;
            default: return c == 0;
        }
    }

    // ------------------------------------------------------------------ regions

    /** A cone or a convex polygon on the sky, J2000. */
    static class Region {
        double[] center;
        double radius = -1;
        double[][] polygon;

        boolean contains(double[] p) {
            if (p == null) return false;
            if (polygon == null) return SkyUtil.computeDist(center, p) <= radius;
            if (SkyUtil.computeDist(center, p) > 90.0) return false;
            return PolygonTest.inPolygon(p, polygon, 0) || PolygonTest.inPolygon(p, polygon, 1);
        }
    }

    /** The region of a request: within/objstr, location/radius/units, or a polygon; null: all sky. */
    Region region(Map<String, String> q) throws IOException {
        Region r = new Region();
        String poly = q.get("polygon");
        if (poly == null) poly = q.get("polygon_imsrch");
        if (poly == null) poly = q.get("polygon_isisql");
        if (poly != null && poly.trim().length() > 0) {
            r.polygon = polygon(poly);
            double[] sum = new double[3];
            for (double[] v : r.polygon) {
                double[] x = SkyUtil.calXyz(v);
                for (int k = 0; k < 3; k++) sum[k] += x[k];
            }
            r.center = new double[] {Math.toDegrees(Math.atan2(sum[1], sum[0])),
                                     Math.toDegrees(Math.atan2(sum[2], Math.hypot(sum[0], sum[1])))};
            for (double[] v : r.polygon) r.radius = Math.max(r.radius, SkyUtil.computeDist(r.center, v));
            return r;
        }
        String where = q.containsKey("objstr") ? q.get("objstr") : q.get("location");
        if (where == null) return null;
        r.center = resolve(where);
        String size = q.containsKey("within") ? q.get("within") : q.get("radius") + " " + q.get("units");
        String[] w = size.trim().split("\\s+");
        r.radius = Double.parseDouble(w[0]) * unit(w.length > 1 ? w[1] : "deg");
        return r;
    }

    static double unit(String u) {
        u = u.toLowerCase(Locale.US);
        if (u.startsWith("arcsec")) return 1 / 3600.0;
        if (u.startsWith("arcmin")) return 1 / 60.0;
        return 1.0;
    }

    /** "ra dec, ra dec, ..." or " n ra dec ra dec ..." */
    static double[][] polygon(String s) {
        List<Double> v = new ArrayList<Double>();
        for (String tok : s.replace(',', ' ').trim().split("\\s+")) v.add(Double.parseDouble(tok));
        int start = (v.size() % 2 == 1) ? 1 : 0;
        double[][] p = new double[(v.size() - start) / 2][];
        for (int i = 0; i < p.length; i++) p[i] = new double[] {v.get(start + 2 * i), v.get(start + 2 * i + 1)};
        return p;
    }

    /** An object name from objects.tbl, or coordinates ParseCoord reads; J2000 degrees. */
    double[] resolve(String s) throws IOException {
        double[] p = byName(s);
        if (p != null) return p;
        ParseCoord pc = new ParseCoord(s);
        try {
            SkyCoord c = new SkyCoord(pc.getLon(), pc.getLat(), pc.getSys(), pc.getEpoch());
            return new double[] {c.lon(0, 2000.0), c.lat(0, 2000.0)};
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }
    }

    double[] byName(String s) {
        String key = s.replace(" ", "").toLowerCase(Locale.US);
        if (objects == null) return null;
        for (String[] row : objects.rows)
            if (row[0].replace(" ", "").toLowerCase(Locale.US).equals(key)) return objects.pos(row);
        return null;
    }

    Reply lookup(Map<String, String> q) {
        String name = q.getOrDefault("objstr", "");
        // Only names listed in objects.tbl resolve, compared without spaces or case, so most names
        // a real name resolver knows give the error item here.
        double[] p = byName(name);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<result>\n");
        if (p == null) {
            b.append("<item name=\"error\">Unknown object name: ").append(xml(name)).append("</item>\n");
        } else {
            b.append("<item name=\"objname\">").append(xml(name)).append("</item>\n")
             .append("<item name=\"lon\">").append(fmt(p[0])).append("</item>\n")
             .append("<item name=\"lat\">").append(fmt(p[1])).append("</item>\n");
        }
        b.append("</result>\n");
        return new Reply("text/xml", b.toString());
    }

    static String fmt(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    // ------------------------------------------------------------------ NED and coverage

    Reply ned(Map<String, String> q) throws IOException {
        // Answers come from the galaxies table with its own columns plus a distance in arcminutes,
        // not from NED's database or its field layout.
        Table t = catalog("galaxies");
        Region r = region(q);
        if (r == null) throw new IOException("No location given");
        List<String[]> rows = new ArrayList<String[]>();
        List<String> dist = new ArrayList<String>();
        for (String[] row : t.rows) {
            if (r.contains(t.pos(row))) {
                rows.add(row);
                dist.add(String.format(Locale.US, "%.3f", SkyUtil.computeDist(r.center, t.pos(row)) * 60));
            }
        }
        List<Integer> all = new ArrayList<Integer>();
        for (int i = 0; i < t.cols.length; i++) all.add(i);
        return new Reply("text/plain", t.write(all, rows, new String[] {"dist_arcmin", "real", null}, dist));
    }

    /** The survey tiles (8.5' x 17', in declination bands) that overlap the region. */
    Reply tmassCoverage(Map<String, String> q) throws IOException {
        Region r = region(q);
        if (r == null) throw new IOException("No region given");
        double w = 8.5 / 60, h = 17.0 / 60;
        List<String[]> rows = new ArrayList<String[]>();
        // The tiles are a regular grid of declination bands computed here, not the survey's actual
        // scan positions.
        for (int band = 0; band * h < 180; band++) {
            double dec = -90 + (band + 0.5) * h;
            if (Math.abs(dec - r.center[1]) > r.radius + h) continue;
            int n = Math.max(1, (int) Math.floor(360 * Math.cos(Math.toRadians(dec)) / w));
            for (int k = 0; k < n; k++) {
                double ra = (k + 0.5) * 360.0 / n;
                double[][] c = box(ra, dec, w, h);
                if (!overlaps(r, new double[] {ra, dec}, c)) continue;
                String[] row = new String[11];
                row[0] = fmt(ra);
                row[1] = fmt(dec);
                for (int i = 0; i < 4; i++) {
                    row[2 + 2 * i] = fmt(c[i][0]);
                    row[3 + 2 * i] = fmt(c[i][1]);
                }
                row[10] = (dec >= 0 ? "n" : "s") + band + "_" + k;
                rows.add(row);
            }
        }
        String[] cols = {"ra", "dec", "ra1", "dec1", "ra2", "dec2", "ra3", "dec3", "ra4", "dec4", "tile"};
        String[] types = {"double", "double", "double", "double", "double", "double", "double", "double", "double", "double", "char"};
        return new Reply("text/plain", Table.write(cols, types, rows));
    }

    /** corners of a w x h degree box around (ra, dec) */
    static double[][] box(double ra, double dec, double w, double h) {
        double cw = w / 2 / Math.max(0.01, Math.cos(Math.toRadians(dec)));
        return new double[][] {{(ra - cw + 360) % 360, dec - h / 2}, {(ra + cw) % 360, dec - h / 2},
                               {(ra + cw) % 360, Math.min(90, dec + h / 2)}, {(ra - cw + 360) % 360, Math.min(90, dec + h / 2)}};
    }

    static boolean overlaps(Region r, double[] center, double[][] corners) {
        if (r.contains(center)) return true;
        for (double[] c : corners) if (r.contains(c)) return true;
        Region tile = new Region();
        tile.polygon = corners;
        tile.center = center;
        if (r.polygon != null) {
            for (double[] v : r.polygon) if (tile.contains(v)) return true;
        } else {
            if (tile.contains(r.center)) return true;
        }
        return false;
    }

    /** Observations of the chosen instruments (a 3' field on each listed object) in the region, zipped. */
    Reply isoCoverage(Map<String, String> q) throws IOException {
        String aot = q.getOrDefault("aot", "ISOALL");
        List<String> all = java.util.Arrays.asList("ISOCAM", "ISOLWS", "ISOSWS", "ISOPHT");
        List<String> inst = aot.equals("ISOALL") ? all : java.util.Arrays.asList(aot);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : inst) {
            // ISOCAM's region is polygon_imsrch, the other instruments' polygon_isisql
            Map<String, String> ownQuery = new HashMap<String, String>(q);
            ownQuery.remove(name.equals("ISOCAM") ? "polygon_isisql" : "polygon_imsrch");
            Region r = region(ownQuery);
            if (r == null) throw new IOException("No region given");
            // each instrument has its own share of the listed objects
            int own = all.indexOf(name);
            List<String[]> rows = new ArrayList<String[]>();
            List<Table> sources = new ArrayList<Table>(catalogs.values());
            if (objects != null) sources.add(objects);
            for (Table t : sources) {
                // The observations are made up from every fourth row of each table, offset by the
                // instrument's place in the list, not taken from the ISO archive's records.
                for (int k = own; k < t.rows.size(); k += all.size()) {
                    double[] p = t.pos(t.rows.get(k));
                    double[][] c = box(p[0], p[1], 0.05, 0.05);
                    if (!overlaps(r, p, c)) continue;
                    String[] row = {t.rows.get(k)[0], fmt(p[0]), fmt(p[1]), fmt(c[0][0]), fmt(c[0][1]),
                                    fmt(c[1][0]), fmt(c[1][1]), fmt(c[2][0]), fmt(c[2][1]), fmt(c[3][0]), fmt(c[3][1])};
                    rows.add(row);
                }
            }
            String[] cols = {"target", "ra", "dec", "ra1", "dec1", "ra2", "dec2", "ra3", "dec3", "ra4", "dec4"};
            String[] types = {"char", "double", "double", "double", "double", "double", "double", "double", "double", "double", "double"};
            zip.putNextEntry(new ZipEntry(name + ".tbl"));
            zip.write(Table.write(cols, types, rows).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        Reply reply = new Reply("application/zip", bytes.toByteArray());
        reply.headers.put("Display-immediate", "true");
        return reply;
    }

    // ------------------------------------------------------------------ CDS catalog service

    Table cdsCatalog(String id) throws IOException {
        for (Table t : catalogs.values()) {
            if (id == null || t.cdsId == null) continue;
            for (String one : t.cdsId.split(",")) if (one.trim().equals(id.trim())) return t;
        }
        throw new IOException("Unknown catalog " + id);
    }

    /** the fields of a catalog, as XML */
    Reply cdsDictionary(Map<String, String> q) throws IOException {
        Table t = cdsCatalog(q.get("-source"));
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<RESOURCE name=\"")
            .append(q.get("-source")).append("\">\n<DESCRIPTION>\n").append(xml(t.description))
            .append("\n</DESCRIPTION>\n<TABLE>\n");
        for (int i = 0; i < t.cols.length; i++) {
            int width = width(t, i, t.cols[i]);
            b.append("<FIELD name=\"").append(t.cols[i]).append("\" datatype=\"").append(t.types[i])
             .append("\" display=\"").append(i < 4 ? 1 : 0).append("\" unit=\"")
             .append(i == t.ra || i == t.dec ? "deg" : "").append("\" width=\"").append(width)
             .append("\"><DESCRIPTION>").append(xml(t.describe(i))).append("</DESCRIPTION></FIELD>\n");
        }
        b.append("</TABLE>\n</RESOURCE>\n");
        return new Reply("text/xml", b.toString());
    }

    /** the rows matching the constraints and the cone or box, tab-separated */
    Reply cdsQuery(Map<String, String> q) throws IOException {
        Table t = cdsCatalog(q.get("-source"));
        List<Integer> out = new ArrayList<Integer>();
        for (String c : q.getOrDefault("-out", "").split(",")) {
            if (c.trim().length() == 0) continue;
            out.add(col(t, c));
        }
        List<Object[]> conds = new ArrayList<Object[]>();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().startsWith("-") || e.getValue().trim().length() == 0) continue;
            int c = col(t, e.getKey());
            String v = e.getValue().trim();
            int range = v.indexOf("..");
            if (range > 0) {
                conds.add(new Object[] {c, ">=", v.substring(0, range)});
                conds.add(new Object[] {c, "<=", v.substring(range + 2)});
            } else if (v.startsWith(">=") || v.startsWith("<=") || v.startsWith("!=")) {
                conds.add(new Object[] {c, v.substring(0, 2), v.substring(2)});
            } else if (v.startsWith(">") || v.startsWith("<") || v.startsWith("=")) {
                conds.add(new Object[] {c, v.substring(0, 1), v.substring(1)});
            } else {
                conds.add(new Object[] {c, "=", v});
            }
        }
        Region r = null;
        String centre = q.get("-c");
        if (centre != null && centre.trim().length() > 0) {
            r = new Region();
            double[] p = byName(centre);
            r.center = (p != null) ? p : resolve(centre + " eq " + q.getOrDefault("-c.eq", "J2000").toLowerCase(Locale.US));
            r.radius = Double.parseDouble(q.getOrDefault("-c.r", "1").trim()) * unit(q.getOrDefault("-c.u", "deg"));
            if ("b".equals(q.get("-c.geom"))) {
                // a box as wide as the size given
                double half = r.radius / 2;
                double[] c = r.center;
                r.polygon = ImageService.boxCorners(c[0], c[1], half);
            }
        }
        int max = Integer.parseInt(q.getOrDefault("-out.max", "9999").trim());
        StringBuilder b = new StringBuilder("#\n# made by the archive stand-in\n#Catalog: ")
            .append(q.get("-source")).append("\n\n_RAJ2000\t_DEJ2000");
        StringBuilder dash = new StringBuilder("-".repeat(width(t, t.ra, "_RAJ2000")) + "\t" + "-".repeat(width(t, t.dec, "_DEJ2000")));
        for (int i : out) {
            b.append('\t').append(t.cols[i]);
            dash.append('\t').append("-".repeat(width(t, i, t.cols[i])));
        }
        b.append('\n').append(dash).append('\n');
        int n = 0;
        for (String[] row : t.rows) {
            if (n >= max) break;
            boolean ok = r == null || r.contains(t.pos(row));
            for (int k = 0; ok && k < conds.size(); k++) {
                Object[] c = conds.get(k);
                ok = compare(row[(Integer) c[0]], (String) c[1], (String) c[2]);
            }
            if (!ok) continue;
            n++;
            b.append(row[t.ra]).append('\t').append(row[t.dec]);
            for (int i : out) b.append('\t').append(row[i]);
            b.append('\n');
        }
        return new Reply("text/plain", b.toString());
    }

    /** the widest value of column i or its name: the client cuts values to the dash run under it */
    static int width(Table t, int i, String name) {
        int width = name.length();
        for (String[] row : t.rows) width = Math.max(width, row[i].length());
        return width;
    }

    // ------------------------------------------------------------------ tables

    /** An IPAC table read from a data file. */
    static class Table {
        String name, description = "", cdsId = null;
        String[] cols, types;
        Map<String, String> colDesc = new HashMap<String, String>();
        List<String[]> rows = new ArrayList<String[]>();
        int ra = -1, dec = -1;

        static Table read(File f) throws IOException {
            Table t = new Table();
            t.name = f.getName().replaceAll("\\.tbl$", "");
            int[] bars = null;
            int header = 0;
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("\\")) {
                    int eq = line.indexOf('=');
                    if (eq < 0) continue;
                    String k = line.substring(1, eq).trim(), v = line.substring(eq + 1).trim();
                    if (k.equals("description")) t.description = v;
                    else if (k.equals("cds_id")) t.cdsId = v;
                    else if (k.startsWith("col_")) t.colDesc.put(k.substring(4), v);
                } else if (line.startsWith("|")) {
                    if (bars == null) {
                        List<Integer> b = new ArrayList<Integer>();
                        for (int i = 0; i < line.length(); i++) if (line.charAt(i) == '|') b.add(i);
                        bars = new int[b.size()];
                        for (int i = 0; i < bars.length; i++) bars[i] = b.get(i);
                        t.cols = cells(line, bars);
                    } else if (header++ == 0) {
                        t.types = cells(line, bars);
                    }
                } else if (bars != null && line.trim().length() > 0) {
                    t.rows.add(cells(line, bars));
                }
            }
            t.ra = t.column("ra");
            t.dec = t.column("dec");
            return t;
        }

        static String[] cells(String line, int[] bars) {
            String[] c = new String[bars.length - 1];
            for (int i = 0; i < c.length; i++) {
                int a = Math.min(bars[i] + 1, line.length()), b = Math.min(bars[i + 1], line.length());
                c[i] = line.substring(a, Math.max(a, b)).trim();
            }
            return c;
        }

        int column(String n) {
            for (int i = 0; i < cols.length; i++) if (cols[i].equalsIgnoreCase(n.trim())) return i;
            return -1;
        }

        String describe(int i) {
            String d = colDesc.get(cols[i]);
            return d == null ? cols[i] : d;
        }

        double[] pos(String[] row) {
            try {
                return new double[] {Double.parseDouble(row[ra]), Double.parseDouble(row[dec])};
            } catch (RuntimeException e) {
                return null;
            }
        }

        String write(List<Integer> out, List<String[]> rows, String[] extra, List<String> extraValues) {
            int n = out.size() + (extra == null ? 0 : 1);
            String[] c = new String[n], ty = new String[n];
            for (int i = 0; i < out.size(); i++) {
                c[i] = cols[out.get(i)];
                ty[i] = types[out.get(i)];
            }
            if (extra != null) {
                c[n - 1] = extra[0];
                ty[n - 1] = extra[1];
            }
            List<String[]> values = new ArrayList<String[]>();
            for (int r = 0; r < rows.size(); r++) {
                String[] v = new String[n];
                for (int i = 0; i < out.size(); i++) v[i] = rows.get(r)[out.get(i)];
                if (extra != null) v[n - 1] = extraValues.get(r);
                values.add(v);
            }
            return write(c, ty, values);
        }

        /** a fixed-width IPAC table */
        static String write(String[] cols, String[] types, List<String[]> rows) {
            int[] w = new int[cols.length];
            for (int i = 0; i < cols.length; i++) {
                w[i] = Math.max(cols[i].length(), types[i].length());
                for (String[] r : rows) w[i] = Math.max(w[i], r[i].length());
                w[i] += 1;
            }
            StringBuilder b = new StringBuilder("\\fixlen = T\n\\ made by the archive stand-in\n");
            for (String[] line : new String[][] {cols, types}) {
                for (int i = 0; i < cols.length; i++) b.append('|').append(pad(line[i], w[i]));
                b.append("|\n");
            }
            for (String[] r : rows) {
                for (int i = 0; i < cols.length; i++) b.append(' ').append(pad(r[i], w[i]));
                b.append(" \n");
            }
            return b.toString();
        }

        static String pad(String s, int w) {
            StringBuilder b = new StringBuilder();
            for (int i = s.length(); i < w; i++) b.append(' ');
            return b.append(s).toString();
        }
    }
}
