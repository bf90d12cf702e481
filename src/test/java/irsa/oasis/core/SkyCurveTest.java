/*
 * Checks SkyCurve's great-circle sampling, its point at a distance along a direction, and its
 * split of sky samples into pixel pieces. The pixel tests use an 8x6 tangent-plane image written
 * by FitsHdrTest. The last test checks that PolyCurve clips a line at the image border without
 * leaving gaps.
 */
package irsa.oasis.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.fits.FitsHdrTest;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;
import irsa.util.SkyUtil;
import java.awt.geom.Point2D;
import java.util.Vector;
import org.junit.Test;

public class SkyCurveTest {

    private final SkyCurve curve = new SkyCurve();

    @Test
    public void arcKeepsBothEndsAndTheStep() {
        // The arc crosses right ascension 0, from 359.5 to 0.7.
        Point2D.Double p0 = new Point2D.Double(359.5, 10), p1 = new Point2D.Double(0.7, 11);
        Point2D.Double[] c = curve.computeCurve(p0, p1, 0.01, 3.0);
        assertEquals(p0, c[0]);
        assertEquals(p1, c[c.length - 1]);
        double total = SkyUtil.computeDist(new double[] {359.5, 10}, new double[] {0.7, 11});
        // The sample count is ceil(total / 0.03) + 1, ends included. A 0.3 degree arc would give
        // 11 points, with no step over 0.03 degrees.
        assertEquals((int) Math.ceil(total / 0.03) + 1, c.length);
        for (int i = 1; i < c.length; i++) {
            double d = SkyUtil.computeDist(new double[] {c[i - 1].x, c[i - 1].y},
                                           new double[] {c[i].x, c[i].y});
            assertTrue(d <= 0.03 + 1e-9);
        }
    }

    @Test
    public void pointAlongPositionAngle() {
        // Components (0, 1) point north, so 1.5 degrees lands at declination 21.5. Components (1,
        // 0) point east, and 359.9 plus 0.5 on the equator wraps to 0.4.
        double[] north = curve.computePoint(10, 20, 0, 1, 1.5);
        assertEquals(10, north[0], 1e-9);
        assertEquals(21.5, north[1], 1e-9);
        double[] east = curve.computePoint(359.9, 0, 1, 0, 0.5);
        assertEquals(0.4, east[0], 1e-9);
        assertEquals(0, east[1], 1e-9);
    }

    @Test
    public void sky2PixSplitsAtTheImageBorder() throws Exception {
        ImageProjection proj = new ImageProjection(
                new ImFitsHdr(FitsHdrTest.writeTanImage().getPath()));
        // a line across the 8x6 image in declination, leaving it and coming back
        Point2D.Double[] sky = {new Point2D.Double(10, 19.999), new Point2D.Double(10, 20.0),
                                new Point2D.Double(10, 20.01), new Point2D.Double(10, 20.001),
                                new Point2D.Double(10, 20.002)};
        // The third sample, at 20.01, falls off the image, so the samples split into two pieces.
        // The first piece holds the two samples before it, and (10, 20) maps to pixel (3, 3).
        Vector pieces = curve.sky2Pix(sky, 0, 2000, proj, 0);
        assertEquals(2, pieces.size());
        assertEquals(2, ((Vector) pieces.elementAt(0)).size());
        Point2D.Double first = (Point2D.Double) ((Vector) pieces.elementAt(0)).elementAt(1);
        assertEquals(3.0, first.x, 1e-6);
        assertEquals(3.0, first.y, 1e-6);
        // galactic input converted to the image system lands at the same pixel
        irsa.coord.SkyCoord g = new irsa.coord.SkyCoord(10, 20, 0, 2000);
        Vector gal = curve.sky2Pix(new Point2D.Double[] {
                new Point2D.Double(g.lon(4, 2000), g.lat(4, 2000))}, 4, 2000, proj, 0);
        Point2D.Double gp = (Point2D.Double) ((Vector) gal.elementAt(0)).elementAt(0);
        assertEquals(3.0, gp.x, 1e-4);
    }

    @Test
    public void clippedEdgeKeepsEverySampleUpToTheBorder() throws Exception {
        ImageProjection proj = new ImageProjection(
                new ImFitsHdr(FitsHdrTest.writeTanImage().getPath()));
        // from the image centre northward past the top of the 8x6 image
        PolyCurve edge = new PolyCurve(new Point2D.Double[] {
                new Point2D.Double(10.0, 20.0), new Point2D.Double(10.0, 20.02)});
        // With a gap limit of 0.5 pixels, consecutive points of the clipped piece may be no
        // further apart. The last point sits near y -0.5, where the line leaves the image.
        edge.compute(proj, 0, 0, 2000.0, true, 0.5);
        Vector pieces = (Vector) edge.polyVec.elementAt(0);
        Vector pts = (Vector) pieces.elementAt(0);
        for (int i = 1; i < pts.size(); i++) {
            Point2D.Double a = (Point2D.Double) pts.elementAt(i - 1), b = (Point2D.Double) pts.elementAt(i);
            assertTrue("gap at " + i, a.distance(b) <= 0.5 + 1e-6);
        }
        Point2D.Double last = (Point2D.Double) pts.lastElement();
        assertEquals(-0.5, last.y, 0.1);
    }
}
