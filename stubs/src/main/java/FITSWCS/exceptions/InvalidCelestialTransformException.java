/*
 * Stand-in for the FITSWCS package, which no package registry serves: only what
 * irsa.fits.ImageProjection calls.
 */
package FITSWCS.exceptions;

/** A point that the celestial transform cannot map. */
public class InvalidCelestialTransformException extends Exception {

    public InvalidCelestialTransformException(String msg) {
        super(msg);
    }
}
