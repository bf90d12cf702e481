/*
 * Common interface for the box and circle shapes. Each subclass returns 0 for, and ignores setters
 * of, the sizes that do not apply to it.
 */
package irsa.oasis.display;

public abstract class IntShape {

    public abstract String getType();

    public abstract int[] getCenter();
    
    public abstract int getRadius();
    
    public abstract int getWidth();
    
    public abstract int getHeight();

    public abstract int[] getAnchor();
    
    public abstract void setAnchor(int[] anchor);
    
    public abstract void setCenter(int[] center);
    
    public abstract void setRadius(int r);

    public abstract void setWidth(int r);

    public abstract void setHeight(int r);
}
