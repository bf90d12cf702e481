/*
 * Tests that the Oasis main window starts with its menus and loads a queued image, that the
 * ImageViewer demo builds a frame holding an image, and that the bundled JavaHelp set resolves
 * each listed topic ID. The image tests use a file from FitsHdrTest.writeTanImage, and the window
 * test waits on named keys through Gui.waitFor.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import irsa.fits.FitsHdrTest;
import java.io.File;
import java.net.URL;
import javax.help.HelpSet;
import javax.help.Map;
import org.junit.Test;

public class OasisStartTest {

    @Test
    public void mainWindowStartsAndShowsAQueuedImage() throws Exception {
        File image = FitsHdrTest.writeTanImage();
        // Set to "false" before the window exists, so that the later wait for "true" on the same
        // key reflects this image and not an earlier value.
        System.setProperty("image.projection.status", "false");
        // Anything resolved against user.home during the test lands in a new, empty temporary
        // directory.
        System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
        Oasis oasis = new Oasis();
        oasis.setVisible(true);
        // Eight menus are expected, with Help last at index 7.
        assertEquals(8, oasis.getJMenuBar().getMenuCount());
        assertEquals("Help", oasis.getJMenuBar().getMenu(7).getText());
        // Only the constructor runs before this check, so it is expected to have set "host".
        assertEquals("localhost", System.getProperty("host"));
        oasis.setNewImage(image.getPath());
        Gui.waitFor("image.file", image.getPath());
        Gui.waitFor("image.projection.status", "true");
        oasis.setVisible(false);
        oasis.dispose();
    }

    @Test
    public void imageViewerDemoMakesTheImage() throws Exception {
        ImageViewer.main(new String[] {FitsHdrTest.writeTanImage().getPath()});
        int made = 0;
        // Scans every frame in the JVM, counting only displayable JFrames whose content pane is an
        // ImageViewer with a non-null "image" field; each match is disposed so that no window
        // outlives the test.
        for (java.awt.Frame f : java.awt.Frame.getFrames()) {
            if (f instanceof javax.swing.JFrame && f.isDisplayable() && ((javax.swing.JFrame) f).getContentPane() instanceof ImageViewer) {
                made += Gui.field(((javax.swing.JFrame) f).getContentPane(), "image") != null ? 1 : 0;
                f.dispose();
            }
        }
        assertEquals(1, made);
    }

    @Test
    public void helpSetResolvesEveryId() throws Exception {
        URL hs = Oasis.class.getResource("OasisDocs/OasisHelp.hs");
        assertNotNull(hs);
        HelpSet set = new HelpSet(null, hs);
        Map map = set.getCombinedMap();
        String[] ids = {"top", "archive.intro", "archive.image.intro", "archive.catalog.irsa",
            "archive.catalog.vizier", "archive.thirdParty", "archive.requestManager",
            "archive.fromdisk", "processing.intro", "processing.contours", "processing.imageHist",
            "visual.image.intro", "visual.image.feedback.intro", "visual.image.feedback.area",
            "visual.image.feedback.sourceinfo", "visual.image.resample", "visual.image.zoompan",
            "visual.image.color", "visual.layer.intro", "visual.layer.grids"};
        for (String id : ids) {
            // The ID is the assertion message, so a failure names the topic; openStream throws if
            // the mapped URL cannot be read.
            assertTrue(id, map.isValidID(id, set));
            assertNotNull(id, map.getURLFromID(Map.ID.create(id, set)).openStream());
        }
    }
}
