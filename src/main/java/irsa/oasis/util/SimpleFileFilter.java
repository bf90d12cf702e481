/*
 * File-chooser filter that matches on the name's extension, compared in lower case.
 */
package irsa.oasis.util;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files whose name ends with one of the extensions, ignoring case.
 */
public class SimpleFileFilter extends FileFilter {

    private String[] extensions;
    private String description;

    public SimpleFileFilter(String[] extensions, String description) {
        this.extensions = extensions;
        this.description = description;
    }

    public boolean accept(File f) {
        // Directories always pass, so the user can still browse into them.
        if (f.isDirectory()) return true;
        String name = f.getName().toLowerCase();
        for (int i = 0; i < extensions.length; i++) {
            // Extensions are given without a dot: "fits" accepts "IMG.FITS" but not "afits".
            if (name.endsWith("." + extensions[i].toLowerCase())) return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }
}
