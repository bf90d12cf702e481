/*
 * Checks SkyCoord conversions against reference values, formatting and parsing of coordinates,
 * rejection of bad input, and parsing of system strings. check converts a position into another
 * system and back, and compares both directions to 2e-6 degrees.
 */
package irsa.coord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import irsa.oasis.display.CsysFmt;
import org.junit.Test;

public class SkyCoordTest {

    static void check(double lon, double lat, int sys, double epoch,
                      double elon, double elat, int osys, double oepoch) throws Exception {
        SkyCoord c = new SkyCoord(lon, lat, sys, epoch);
        assertEquals("lon " + sys + "->" + osys, elon, c.lon(osys, oepoch), 2e-6);
        assertEquals("lat " + sys + "->" + osys, elat, c.lat(osys, oepoch), 2e-6);
        SkyCoord back = new SkyCoord(elon, elat, osys, oepoch);
        // At |lat| = 90 every longitude names the same point, so only latitude is compared on the
        // way back.
        if (Math.abs(lat) < 90) assertEquals("lon " + osys + "->" + sys, lon, back.lon(sys, epoch), 2e-6);
        assertEquals("lat " + osys + "->" + sys, lat, back.lat(sys, epoch), 2e-6);
    }

    @Test
    public void convertsAgainstReferenceValues() throws Exception {
        check(10.684708, 41.268750, 0, 2000, 10.000384, 40.994924, 1, 1950);
        check(10.684708, 41.268750, 0, 2000, 121.174322, -21.573311, 4, 2000);
        check(0, 0, 4, 2000, 266.404995, -28.936174, 0, 2000);
        check(0, 90, 4, 2000, 192.859480, 27.128250, 0, 2000);
        check(0, 0, 5, 2000, 137.37, 0, 4, 2000);
        check(0, 90, 2, 2000, 270.0, 66.560709, 0, 2000);
        check(0, 0, 1, 1950, 0.640691, 0.278409, 0, 2000);
        // ecliptic B1950 and equatorial J1950 both round trip through J2000
        SkyCoord c = new SkyCoord(10.684708, 41.268750, 0, 2000);
        // Converting into systems 0-3 at epoch 1950 and back must reproduce the input to 1e-8,
        // well inside the 2e-6 reference tolerance.
        for (int sys = 0; sys < 4; sys++) {
            SkyCoord d = new SkyCoord(c.lon(sys, 1950), c.lat(sys, 1950), sys, 1950);
            assertEquals(10.684708, d.lon(0, 2000), 1e-8);
            assertEquals(41.268750, d.lat(0, 2000), 1e-8);
        }
    }

    @Test
    public void formatsParseBack() throws Exception {
        // 187.5625 / 15 = 12.504167 h = 12h 30m 15.00s, and 41.26875 = 41d 16.125m = 41d 16m
        // 07.5s.
        SkyCoord c = new SkyCoord(187.5625, 41.26875, 0, 2000);
        assertEquals("12h 30m 15.00s", c.clon(1, 0, 2000));
        assertEquals("+41d 16m 07.5s", c.clat(1, 0, 2000));
        assertEquals("187d 33m 45.0s", c.clon(2, 0, 2000));
        assertEquals("187.562500", c.clon(3, 0, 2000));
        assertEquals(c.clon(1, 0, 2000), c.clon(0, 0, 2000));
        assertEquals("121.174322", new SkyCoord(10.684708, 41.268750, 0, 2000).clon(4, 4, 2000));
        // 359.9999999 degrees is 23h 59m 59.99999s, which rounds to 60.00s and carries all the way
        // to 00h rather than 24h.
        assertEquals("00h 00m 00.00s", new SkyCoord(359.9999999, -0.00001, 0, 2000).clon(1, 0, 2000));
        // Each format's text must parse back to within 2e-5 degrees, which covers the rounding of
        // the printed seconds.
        for (int fmt = 0; fmt < 4; fmt++) {
            ParseCoord p = new ParseCoord(c.clon(fmt, 0, 2000) + " " + c.clat(fmt, 0, 2000));
            assertEquals("fmt " + fmt, 187.5625, p.getLon(), 2e-5);
            assertEquals("fmt " + fmt, 41.26875, p.getLat(), 2e-5);
        }
        ParseCoord colon = new ParseCoord("12:30:15 +41:16:08");
        // Colon-separated fields parse like labelled ones: 12:30:15 gives 187.5625.
        assertEquals(187.5625, colon.getLon(), 1e-6);
        // a latitude with more labelled parts than its longitude keeps its degrees
        ParseCoord mixed = new ParseCoord("12h 30m +41d 16m 08s");
        assertEquals(187.5, mixed.getLon(), 1e-6);
        // 12h 30m gives 12.5 x 15 = 187.5, and 41 + 16/60 + 8/3600 = 41.268889.
        assertEquals(41.268889, mixed.getLat(), 1e-6);
        // one-character parts, and two blanks between fields
        assertEquals(5.0, new ParseCoord("5 10").getLon(), 0);
        // The double blank inside "12 30  15" must not create an empty field.
        assertArrayEquals(new double[] {187.5625, 41.268889}, CoordFmt.sex2Deg("12 30  15", "+41 16 08"), 1e-6);
        // The system and epoch come from the string's trailing words; lon() with no arguments then
        // uses the output system set on the next lines.
        SkyCoord s = new SkyCoord("10.684708 41.268750 eq j2000");
        assertEquals(0, s.getInputSystem());
        s.setOutputSystem(4);
        assertEquals(121.174322, s.lon(), 2e-6);
    }

    @Test
    public void rejectsBadInput() {
        // Bad inputs are latitude beyond 90, a NaN longitude, systems 6 and -1, and an infinite
        // latitude; each must throw SkyCoordException with a non-empty message.
        double[][] bad = {{10, 91, 0, 2000}, {Double.NaN, 0, 0, 2000}, {0, 0, 6, 2000},
                          {0, 0, -1, 2000}, {0, Double.POSITIVE_INFINITY, 0, 2000}};
        for (double[] b : bad) {
            try {
                new SkyCoord(b[0], b[1], (int) b[2], b[3]);
                fail("accepted " + java.util.Arrays.toString(b));
            } catch (SkyCoordException e) {
                assertTrue(e.getMessage().length() > 0);
            }
        }
    }

    @Test
    public void csysStringsParseBack() throws Exception {
        int[] sys = {0, 1, 2, 3, 4, 5};
        for (int s : sys) {
            CsysFmt f = new CsysFmt();
            // Epoch 1950 is used for systems 1 and 3 and 2000 for the others, and the parsed epoch
            // must match exactly.
            f.sys2Csys(s, s == 1 || s == 3 ? 1950.0 : 2000.0);
            ParseCoord p = new ParseCoord("10.0 20.0 " + f.getCsys() + " " + f.getCepoch());
            assertEquals(s, p.getSys());
            assertEquals(s == 1 || s == 3 ? 1950.0 : 2000.0, p.getEpoch(), 0);
        }
    }
}
