/*
 * Abstract shape that leaves its type, centre, radius, width and height to its subclasses.
 */
package irsa.oasis.display;

/**
 * A shape in image coordinates (Circle, BoxShape).
 */
public abstract class Shape
{
public abstract String getType ();
public abstract double[] getCenter ();
public abstract double getRadius ();
public abstract double getWidth ();
public abstract double getHeight ();
}
