/*
 * Keeps one error log per session in the user's .oasis directory. init truncates it, and
 * writeError appends a time stamp and a stack trace. Failures while logging go to standard error
 * and are never thrown.
 */
package irsa.oasis.util;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes exceptions to OasisErrLog.txt in the user's .oasis directory.
 */
public class ErrorLog {

    private static File logFile() {
        File dir = new File(System.getProperty("user.home"), ".oasis");
        // Created on every call, so the log can still be written if the directory was removed
        // during the session.
        dir.mkdirs();
        return new File(dir, "OasisErrLog.txt");
    }

    /** Starts a new log for this session. */
    public static void init() {
        // false truncates the log from the previous session.
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile(), false))) {
            out.println("Oasis error log started " + new Date());
        } catch (Exception e) {
            System.err.println("Cannot write the error log: " + e);
        }
    }

    /** Appends a time stamp and the stack trace of e. */
    public static synchronized void writeError(Exception e) {
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile(), true))) {
            out.println(new Date());
            e.printStackTrace(out);
        } catch (Exception ex) {
            System.err.println("Cannot write the error log: " + ex);
        }
    }
}
