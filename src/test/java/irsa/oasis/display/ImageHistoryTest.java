package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ImageHistoryTest {

    @Test
    public void keepsEachEntryOnceInOrderAndFollowsRenames() {
        ImageHistory h = new ImageHistory();
        ImHistParam a = new ImHistParam();
        a.setFilename("/data/a.fits");
        ImHistParam b = new ImHistParam();
        b.setFilename("/data/b.fits");
        h.addImage(a);
        h.addImage(b);
        h.addImage(a);
        assertEquals(2, h.getParamList().size());
        assertSame(b, h.getParamList().elementAt(1));
        h.setNewName("/data/a.fits", "/data/c.fits");
        assertEquals("/data/c.fits", a.getFilename());
        assertEquals("/data/b.fits", b.getFilename());
    }
}
