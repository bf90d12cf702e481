/*
 * Checks ScaleImage's conversions between pixel values and percentiles, both ways, linear and
 * gaussian. The image's 10000 pixels hold each value from 0 to 9999 once, so value v lies at about
 * the v/100th percentile.
 */
package irsa.oasis.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import irsa.fits.FitsImage;
import irsa.fits.ImageProjectionTest;
import java.io.File;
import org.junit.Test;

public class ScaleImageTest {

    @Test
    public void valuesAndPercentilesConvertBothWays() throws Exception {
        // 100x100 image whose pixels run 0..9999 once each
        float[][] data = new float[100][100];
        for (int j = 0; j < 100; j++) for (int i = 0; i < 100; i++) data[j][i] = 100 * j + i;
        File f = ImageProjectionTest.writeData(data);
        ScaleImage s = new ScaleImage(new FitsImage(f.getPath()));
        s.stretch(0, 9999, 0, 100, "linear");
        // 2500 should give about 25 and 7500 about 75; converting back must land within 50 values
        // of where it started.
        double p25 = s.computePercentMin(2500, "linear");
        double p75 = s.computePercentMax(7500, "linear");
        assertEquals(25.0, p25, 0.5);
        assertEquals(75.0, p75, 0.5);
        assertEquals(2500, s.computeIntenMin(p25, "linear"), 50);
        assertEquals(7500, s.computeIntenMax(p75, "linear"), 50);
        // Value 100 lies near the first percentile, and is checked only as under 2.
        assertTrue(s.computePercentMin(100, "linear") < 2.0);
        // the gaussian stretch gives percentiles on the same 0..100 scale
        assertEquals(25.0, s.computePercentMin(2500, "gaussian"), 0.5);
    }
}
