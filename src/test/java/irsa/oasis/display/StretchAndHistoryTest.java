/*
 * Applies a percentile data range typed into the colour window, then checks that the range comes
 * back when the first image is recalled from the history after a second image was shown. The range
 * is read from the image.range.min and image.range.max system properties, and each image is waited
 * on through image.file.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertEquals;

import irsa.fits.FitsHdrTest;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.Test;

public class StretchAndHistoryTest {

    /** the range shown, once it is lo to hi */
    static void waitForRange(double lo, double hi) throws Exception {
        // A missing property parses to NaN, and any comparison with NaN is false, so the wait goes
        // on until both are set and within 0.01.
        Gui.waitUntil("the range " + lo + " to " + hi, () ->
            Math.abs(Double.parseDouble(System.getProperty("image.range.min", "NaN")) - lo) < 0.01
            && Math.abs(Double.parseDouble(System.getProperty("image.range.max", "NaN")) - hi) < 0.01);
    }

    @Test
    public void percentileRangeIsAppliedAndRecalledFromHistory() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        // Two separate files with the same content, so the history gets two entries.
        File a = FitsHdrTest.writeTanImage(), b = FitsHdrTest.writeTanImage();
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        // Display > Color / data range
        final IntensityStretch bean = (IntensityStretch) Gui.field(oasis, "colorBean");
        Gui.onEdt(() -> Gui.<javax.swing.JMenuItem>field(oasis, "colorItem").doClick());

        oasis.setNewImage(a.getPath());
        Gui.waitFor("image.file", a.getPath());
        Gui.waitFor("image.projection.status", "true");
        // the window takes the image, then fills its fields from it: typed into only once the
        // worker is done with the image, as the wait cursor tells
        Gui.waitUntil("the wait cursor gone", () -> !oasis.getGlassPane().isVisible());

        // the user types percentiles in the colour/range window and applies them
        Gui.onEdt(() -> {
            Gui.<JComboBox>field(bean, "minType").setSelectedIndex(1);
            Gui.<JComboBox>field(bean, "maxType").setSelectedIndex(1);
            Gui.<JTextField>field(bean, "minField").setText("25");
            Gui.<JTextField>field(bean, "maxField").setText("75");
            Gui.find(bean, JButton.class, "Apply").doClick();
        });
        // of the 48 values i + 10 j in order, the 12th (25%) is 13 and the 36th (75%) is 43
        waitForRange(13, 43);

        // another image, then the first one again from the history, with its stretch
        oasis.setNewImage(b.getPath());
        Gui.waitFor("image.file", b.getPath());
        assertEquals(2, oasis.imageHistory.getParamList().size());
        // Entry 0 is the first image shown; recalling it must also bring back the 13 to 43 range
        // applied to it.
        oasis.cmdList.addCmd("ImageHistory \"0\"");
        Gui.waitFor("image.file", a.getPath());
        waitForRange(13, 43);
        oasis.dispose();
    }
}
