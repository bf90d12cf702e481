/*
 * Implements the shape interface as an axis-aligned box given by its centre, width and height. It
 * has no radius, so getRadius returns 0 and setRadius does nothing. The main method builds a
 * sample box and prints its type, centre and size.
 */
package irsa.oasis.display;

public class IntBox extends IntShape{

    private int xc;
    private int yc;
    private int width;
    private int height;
    /**
     * Stays null until setAnchor is given an array; getAnchor reads it without a null check.
     */
    private int[] anchor=null;
    private String type=null;

    public IntBox (int xc, int yc, int width, int height) {
	this.xc = xc;
	this.yc = yc;
	this.width = width;
	this.height = height;
	type = "box";
    }

    public int[] getCenter() {
	// Returns a new array, so callers cannot move the box through the returned value.
	int[] result = new int[2];
        result[0] = xc;
	result[1] = yc;
	return result;
    }

    public int getRadius() {
	return 0;
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }

    public int[] getAnchor() {
	int[] result = new int[2];
	result[0] = anchor[0];
        result[1] = anchor[1];
	return result;
    }

    public void setAnchor(int[] anchor) {
	// A null argument clears the anchor; otherwise the two values are copied into an array that is
	// created once and then reused.
	if (anchor == null) {
	    this.anchor = null;
	}
	else {
	    if (this.anchor == null) {
		this.anchor = new int[2];
	    }
	    this.anchor[0] = anchor[0];
	    this.anchor[1] = anchor[1];
	}
    }

    public void setCenter(int[] center) {
	xc = center[0];
	yc = center[1];
    }

    public void setWidth(int width) {
	this.width = width;
    }

    public void setHeight(int height) {
	this.height = height;
    }

    /**
     * Does nothing because a box has no radius.
     */
    public void setRadius(int r) {
    }

    public String getType() {
	return type;
    }

    public static void main(String args[]) {
	IntShape shape = new IntBox(10, 10, 20, 5);
	System.out.println("type= "+shape.getType()+"\n");
	int[] p = shape.getCenter();
	System.out.println("center= "+p[0]+" "+p[1]+"\n");
	int w = shape.getWidth();
	int h = shape.getHeight();
	System.out.println("w= "+w+" h= "+h);
    }
}
