/*
 * Stand-in for the FITSWCS package, which no package registry serves: only what
 * irsa.fits.ImageProjection uses (the type of a field).
 */
package FITSWCS;

/** A spherical projection; the projections themselves live in CelestialTransform. */
public class Projection {
}
