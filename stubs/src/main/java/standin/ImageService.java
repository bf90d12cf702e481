/*
 * Stand-in for the remote image archives (2MASS, MSX, ISSA, IGA, DSS, FIRST, NVSS), part of the
 * archive stand-in server. Each request gets a FITS image made for it: a WCS centred on the
 * requested position, and pixels of a background plus a Gaussian for each source of the
 * stand-in's point-source catalog inside the field, scaled by the band's magnitude.
 */
package standin;

import FITSWCS.CelestialTransform;
import FITSWCS.LinearTransform;
import gov.nasa.gsfc.sea.util.wcstools.WCSTransform;
import gov.nasa.gsfc.sea.util.wcstools.platepos;
import irsa.coord.SkyCoord;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;
import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.Header;
import nom.tam.util.BufferedDataOutputStream;

/** The image endpoints of the archive stand-in. */
class ImageService {

    private final ArchiveServer server;

    ImageService(ArchiveServer server) {
        this.server = server;
    }

    void register() {
        server.route("/cgi-bin/Oasis/2MASSImg/nph-2massimg", q -> {
            String size = q.getOrDefault("size", "Full image");
            double w = size.startsWith("Full") ? 8.5 / 60 : number(size) / 3600;
            double h = size.startsWith("Full") ? 17.0 / 60 : w;
            return image(q.get("objstr"), 0, w, h, size.startsWith("Full") ? 2.0 / 3600 : 1.0 / 3600,
                         band(q.get("band"), "J", "H", "K"), 0, 1, "2MASS");
        });
        server.route("/cgi-bin/Oasis/MSXImg/nph-msximg", q -> {
            double s = number(q.getOrDefault("size", "1.5 deg"));
            int b = (int) number(q.getOrDefault("band", "3"));
            // Each MSX band number is clamped onto one of the point-source catalog's magnitude
            // columns: band 3 or lower gives j_m, 4 gives h_m, and 5 or higher gives k_m. Every
            // band therefore shows the same catalog stars at different brightnesses, instead of
            // that band's own survey data.
            return image(q.get("objstr"), 0, s, s, 0.01, new String[] {"j_m", "h_m", "k_m", "k_m"}[Math.max(0, Math.min(3, b - 3))],
                         0, 1, "MSX band " + b);
        });
        server.route("/cgi-bin/Oasis/ISSAImg/nph-issaimg", q -> {
            double s = number(q.getOrDefault("size", "12.5 deg"));
            String band = q.getOrDefault("band", "12 micron");
            return image(q.get("objstr"), 0, s, s, Math.max(s / 400, 0.005), band.startsWith("25") ? "k_m" : "h_m",
                         0, 1, "ISSA " + band);
        });
        server.route("/cgi-bin/Oasis/IGAImg/nph-igaimg", q -> {
            boolean beam = "1".equals(q.get("beam"));
            ArchiveServer.Reply r = image(q.get("locstr"), 4, 1.0, 1.0, 1.0 / 60, "4".equals(q.get("band")) ? "k_m" : "h_m",
                            0, beam ? -1 : 1, "IGA iter " + q.get("iter"));
            return r;
        });
        server.route("/cgi-bin/firstcutout", q -> {
            double s = number(q.getOrDefault("ImageSize", "4.5")) / 60;
            return image(q.get("RA"), 0, s, s, 1.8 / 3600, "k_m", 0, 1, "FIRST");
        });
        server.route("/nvss-cgi/postage.pl/NVSS.fit", q -> {
            String[] size = q.getOrDefault("Size", "0.25 0.25").trim().split("\\s+");
            String[] cells = q.getOrDefault("Cells", "15 15").trim().split("\\s+");
            double w = Double.parseDouble(size[0]), h = Double.parseDouble(size[size.length - 1]);
            int planes = q.getOrDefault("PolType", "I").trim().equals("IQU") ? 3 : 1;
            return image(q.get("RA") + " " + q.get("Dec"), 0, w, h, Double.parseDouble(cells[0]) / 3600,
                         "k_m", number(q.getOrDefault("rotate", "0")), planes, "NVSS");
        });
        server.route("/cgi-bin/dss_search", this::dss);
        // a gzipped FITS file of the extragalactic database's image store (FileTransferManager's
        // main asks for one through a proxy): the object named at the start of the file name
        server.server.createContext("/img8/", ex -> {
            String name = ex.getRequestURI().getPath().replaceAll(".*/", "").split(":")[0].replace('_', ' ');
            ArchiveServer.Reply r;
            try {
                r = gzip(image(name, 0, 0.1, 0.1, 1.0 / 3600, "k_m", 0, 1, "NED"));
            } catch (Exception e) {
                r = ArchiveServer.error(String.valueOf(e.getMessage()));
            }
            ArchiveServer.send(ex, r);
        });
    }

    static double number(String s) {
        return Double.parseDouble(s.trim().split("\\s+")[0]);
    }

    static String band(String b, String... names) {
        String[] cols = {"j_m", "h_m", "k_m"};
        for (int i = 0; i < names.length; i++) if (names[i].equalsIgnoreCase(b == null ? "" : b.trim())) return cols[i];
        return cols[0];
    }

    /**
     * A TAN image of w x h degrees at scale deg/pixel, centred on the position (in galactic
     * coordinates when sys is 4), rotated by crota2; planes 3 makes an I, Q, U cube; planes -1
     * the beam map (one Gaussian at the centre).
     */
    ArchiveServer.Reply image(String where, int sys, double w, double h, double scale, String band, double crota2,
                int planes, String survey) throws Exception {
        if (where == null) throw new IOException("No position given");
        double[] c = server.resolve(where);
        if (sys == 4) {
            SkyCoord sc = new SkyCoord(c[0], c[1], 0, 2000.0);
            c = new double[] {sc.lon(4, 2000.0), sc.lat(4, 2000.0)};
        }
        int nx = Math.max(8, Math.min(1024, (int) Math.round(w / scale)));
        int ny = Math.max(8, Math.min(1024, (int) Math.round(h / scale)));
        double crpix1 = (nx + 1) / 2.0, crpix2 = (ny + 1) / 2.0;
        double t = Math.toRadians(crota2);
        double[][] rot = {{Math.cos(t), Math.sin(t)}, {-Math.sin(t), Math.cos(t)}};
        LinearTransform lin = new LinearTransform(2, new double[] {crpix1, crpix2}, rot, new double[] {-scale, scale});
        CelestialTransform cel = new CelestialTransform("TAN", new double[] {c[0], c[1], 999, 999}, new double[10]);
        float[][] sky = background(nx, ny);
        if (planes == -1) {
            addSource(sky, crpix1, crpix2, 1000, 2.0);
        } else {
            ArchiveServer.Table psc = server.catalog("psc");
            int mag = psc.column(band);
            for (String[] row : psc.rows) {
                double[] p = psc.pos(row);
                if (sys == 4) {
                    SkyCoord sc = new SkyCoord(p[0], p[1], 0, 2000.0);
                    p = new double[] {sc.lon(4, 2000.0), sc.lat(4, 2000.0)};
                }
                double[] pix;
                try {
                    pix = lin.fwd(cel.fwd(p[0], p[1]));
                } catch (Exception e) {
                    continue;
                }
                addSource(sky, pix[0], pix[1], flux(row[mag]), 1.5);
            }
        }
        Object data = sky;
        if (planes == 3) {
            float[][][] cube = new float[3][ny][nx];
            for (int j = 0; j < ny; j++)
                for (int i = 0; i < nx; i++) {
                    cube[0][j][i] = sky[j][i];
                    // The Q and U planes are fixed multiples (0.1 and -0.05) of the intensity
                    // plane minus its background of 10, so they hold no polarization of their own,
                    // unlike NVSS IQU cut-outs, which carry measured Stokes Q and U maps.
                    cube[1][j][i] = 0.1f * (sky[j][i] - 10);
                    cube[2][j][i] = -0.05f * (sky[j][i] - 10);
                }
            data = cube;
        }
        BasicHDU<?> hdu = Fits.makeHDU(data);
        Header hd = hdu.getHeader();
        hd.addValue("CTYPE1", sys == 4 ? "GLON-TAN" : "RA---TAN", "");
        hd.addValue("CTYPE2", sys == 4 ? "GLAT-TAN" : "DEC--TAN", "");
        hd.addValue("CRVAL1", c[0], "");
        hd.addValue("CRVAL2", c[1], "");
        hd.addValue("CRPIX1", crpix1, "");
        hd.addValue("CRPIX2", crpix2, "");
        hd.addValue("CDELT1", -scale, "");
        hd.addValue("CDELT2", scale, "");
        hd.addValue("CROTA2", crota2, "");
        if (sys != 4) hd.addValue("EQUINOX", 2000.0, "");
        if (planes == 3) {
            hd.addValue("CTYPE3", "STOKES", "");
            hd.addValue("CRVAL3", 1.0, "");
            hd.addValue("CRPIX3", 1.0, "");
            hd.addValue("CDELT3", 1.0, "");
        }
        hd.addValue("SURVEY", survey, "made by the archive stand-in");
        hd.addValue("BUNIT", "DN", "");
        return new ArchiveServer.Reply("image/x-fits", fits(hdu));
    }

    /** A DSS cut-out with a plate solution header (no CTYPE), gzip-encoded when asked. */
    ArchiveServer.Reply dss(Map<String, String> q) throws Exception {
        double ra = Double.parseDouble(q.get("r").trim()), dec = Double.parseDouble(q.get("d").trim());
        double hmin = number(q.getOrDefault("h", "15")), wmin = number(q.getOrDefault("w", "15"));
        double pltscale = 67.2, psize = 25.28;
        double scale = pltscale * psize / 1000 / 3600;
        int nx = Math.max(8, Math.min(1024, (int) Math.round(wmin / 60 / scale)));
        int ny = Math.max(8, Math.min(1024, (int) Math.round(hmin / 60 / scale)));
        double ppo = 177000;
        float[][] sky = background(nx, ny);
        BasicHDU<?> hdu = Fits.makeHDU(sky);
        Header hd = hdu.getHeader();
        double rah = ra / 15;
        hd.addValue("PLTRAH", Math.floor(rah), "");
        hd.addValue("PLTRAM", Math.floor((rah - Math.floor(rah)) * 60), "");
        hd.addValue("PLTRAS", ((rah * 60) - Math.floor(rah * 60)) * 60, "");
        double ad = Math.abs(dec);
        hd.addValue("PLTDECSN", dec < 0 ? "-" : "+", "");
        hd.addValue("PLTDECD", Math.floor(ad), "");
        hd.addValue("PLTDECM", Math.floor((ad - Math.floor(ad)) * 60), "");
        hd.addValue("PLTDECS", ((ad * 60) - Math.floor(ad * 60)) * 60, "");
        hd.addValue("PLTSCALE", pltscale, "");
        hd.addValue("XPIXELSZ", psize, "");
        hd.addValue("YPIXELSZ", psize, "");
        hd.addValue("PPO3", ppo, "");
        hd.addValue("PPO6", ppo, "");
        // the plate centre falls on the middle pixel
        hd.addValue("CNPIX1", Math.floor(ppo / psize + 0.5 - (nx + 1) / 2.0), "");
        hd.addValue("CNPIX2", Math.floor(ppo / psize + 0.5 - (ny + 1) / 2.0), "");
        // Only AMDX1 and AMDY1 are set, to the plate scale, and the other twelve terms of each
        // axis are zero, so the plate solution is a plain linear scale, unlike real DSS headers,
        // whose fitted coefficients change from plate to plate.
        for (int i = 1; i <= 13; i++) {
            hd.addValue("AMDX" + i, i == 1 ? pltscale : 0.0, "");
            hd.addValue("AMDY" + i, i == 1 ? pltscale : 0.0, "");
        }
        hd.addValue("SURVEY", "DSS", "made by the archive stand-in");
        WCSTransform wcs = new WCSTransform(hd);
        ArchiveServer.Table psc = server.catalog("psc");
        int mag = psc.column("j_m");
        for (String[] row : psc.rows) {
            double[] p = psc.pos(row);
            if (Math.abs(p[1] - dec) > 1) continue;
            Point2D.Double pix = platepos.getPixels(p[0], p[1], wcs);
            if (pix != null) addSource(sky, pix.x, pix.y, flux(row[mag]), 2.0);
        }
        ArchiveServer.Reply r = new ArchiveServer.Reply("image/x-fits", fits(hdu));
        return "gz".equals(q.get("c")) ? gzip(r) : r;
    }

    /** the reply gzip-encoded */
    static ArchiveServer.Reply gzip(ArchiveServer.Reply plain) throws IOException {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        GZIPOutputStream out = new GZIPOutputStream(gz);
        out.write(plain.body);
        out.close();
        ArchiveServer.Reply r = new ArchiveServer.Reply(plain.type, gz.toByteArray());
        r.headers.put("Content-Encoding", "x-gzip");
        return r;
    }

    /** corners of a box reaching half degrees from (ra, dec) each way */
    static double[][] boxCorners(double ra, double dec, double half) {
        return ArchiveServer.box(ra, dec, 2 * half, 2 * half);
    }

    static double flux(String mag) {
        try {
            return 2000 * Math.pow(10, -0.4 * (Double.parseDouble(mag.trim()) - 8));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static float[][] background(int nx, int ny) {
        float[][] sky = new float[ny][nx];
        for (float[] row : sky) java.util.Arrays.fill(row, 10f);
        return sky;
    }

    /** Adds a Gaussian at the 1-based pixel (x, y), on a background of 10. */
    static void addSource(float[][] sky, double x, double y, double amp, double sigma) {
        int ny = sky.length, nx = sky[0].length;
        int r = (int) Math.ceil(4 * sigma);
        for (int j = (int) y - 1 - r; j <= (int) y - 1 + r; j++) {
            if (j < 0 || j >= ny) continue;
            for (int i = (int) x - 1 - r; i <= (int) x - 1 + r; i++) {
                if (i < 0 || i >= nx) continue;
                double dx = i + 1 - x, dy = j + 1 - y;
                sky[j][i] += (float) (amp * Math.exp(-(dx * dx + dy * dy) / (2 * sigma * sigma)));
            }
        }
    }

    static byte[] fits(BasicHDU<?> hdu) throws Exception {
        Fits f = new Fits();
        f.addHDU(hdu);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        BufferedDataOutputStream out = new BufferedDataOutputStream(bytes);
        f.write(out);
        out.flush();
        return bytes.toByteArray();
    }
}
