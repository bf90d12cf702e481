/*
 * Stand-in for the plotting library that ptolemy.plot.QtPlot builds on, which no package
 * registry serves.
 */
package ptolemy.plot;

/** A command-line option that is missing its value or is not understood. */
public class CmdLineArgException extends Exception {

    public CmdLineArgException(String message) {
        super(message);
    }
}
