/*
 * Lets the dialog return a directory. Approving a directory records its path and cancels, so the
 * caller sees CANCEL_OPTION and must check getCollection to tell this from a real cancel.
 */
package irsa.oasis.util;

import java.io.File;
import javax.swing.JFileChooser;

/**
 * A file chooser that also returns a directory as a collection: approving a directory
 * stores it (getCollection) and cancels the dialog.
 */
public class IRSAFileChooser extends JFileChooser {

    /**
     * Never cleared, so it keeps the last directory chosen across later dialogs.
     */
    private String collection = null;

    public void approveSelection() {
        File f = getSelectedFile();
        if (f != null && f.isDirectory()) {
            collection = f.getPath();
            cancelSelection();
        } else {
            super.approveSelection();
        }
    }

    public String getCollection() {
        return collection;
    }
}
