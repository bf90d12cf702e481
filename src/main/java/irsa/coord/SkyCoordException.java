/*
 * Checked exception raised when a sky coordinate cannot be built; ParseCoord.getSkyCoord catches
 * it and returns null.
 */
package irsa.coord;

public class SkyCoordException extends Exception  {

    public SkyCoordException() {
    }

    public SkyCoordException(String mesg) {
	super(mesg); 
    }
}
