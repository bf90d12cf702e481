package irsa.oasis.display;

import static org.junit.Assert.assertEquals;

import irsa.fits.FitsHdrTest;
import irsa.fits.FitsImage;
import irsa.oasis.core.ScaleImage;
import java.io.File;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import org.junit.Test;

public class StretchAndHistoryTest {

    @Test
    public void percentileRangeIsAppliedAndRecalledFromHistory() throws Exception {
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        File a = FitsHdrTest.writeTanImage(), b = FitsHdrTest.writeTanImage();
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        // Display > Color / data range
        final IntensityStretch bean = (IntensityStretch) Gui.field(oasis, "colorBean");
        Gui.onEdt(() -> Gui.<javax.swing.JMenuItem>field(oasis, "colorItem").doClick());

        oasis.setNewImage(a.getPath());
        Gui.waitFor("image.file", a.getPath());
        Gui.waitFor("image.projection.status", "true");
        long end = System.currentTimeMillis() + 20000;
        while (Gui.field(bean, "scaleImage") == null && System.currentTimeMillis() < end) Thread.sleep(50);
        String mode = System.getProperty("image.range.mode");
        ScaleImage s = new ScaleImage(new FitsImage(a.getPath()));
        final String lo = String.valueOf(s.computeIntenMin(25, mode));
        final String hi = String.valueOf(s.computeIntenMax(75, mode));

        // the user types percentiles in the colour/range window and applies them
        Gui.onEdt(() -> {
            Gui.<JComboBox>field(bean, "minType").setSelectedIndex(1);
            Gui.<JComboBox>field(bean, "maxType").setSelectedIndex(1);
            Gui.<JTextField>field(bean, "minField").setText("25");
            Gui.<JTextField>field(bean, "maxField").setText("75");
            Gui.find(bean, JButton.class, "Apply").doClick();
        });
        Gui.waitFor("image.range.min", lo);
        Gui.waitFor("image.range.max", hi);

        // another image, then the first one again from the history, with its stretch
        oasis.setNewImage(b.getPath());
        Gui.waitFor("image.file", b.getPath());
        assertEquals(2, oasis.imageHistory.getParamList().size());
        oasis.cmdList.addCmd("ImageHistory \"0\"");
        Gui.waitFor("image.file", a.getPath());
        Gui.waitFor("image.range.min", lo);
        Gui.waitFor("image.range.max", hi);
        oasis.dispose();
    }
}
