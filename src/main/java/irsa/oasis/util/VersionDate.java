/*
 * Supplies the fixed text used as the main window's title.
 */
package irsa.oasis.util;

/**
 * The title of the main window.
 */
public class VersionDate {

    public static String getString() {
        return "Oasis";
    }
}
