/*
 * Implements the shape interface as a circle given by its centre and radius. Width and height
 * always read 0, and their setters do nothing. The main method builds a sample circle and prints
 * its type, centre and radius.
 */
package irsa.oasis.display;

public class IntCircle extends IntShape{

    private int xc;
    private int yc;
    private int radius;
    /**
     * Null until setAnchor is given an array; getAnchor would throw if called before then.
     */
    private int[] anchor=null;
    private String type=null;

    public IntCircle (int xc, int yc, int radius) {
	this.xc = xc;
	this.yc = yc;
	this.radius = radius;
	type = "circle";
    }

    public int[] getCenter() {
	// A new array each call, so changing it does not move the circle.
	int[] result = new int[2];
        result[0] = xc;
	result[1] = yc;
	return result;
    }

    public int getRadius() {
	return radius;
    }
    
    public int getWidth() {
	return 0;
    }
    
    public int getHeight() {
	return 0;
    }

    public int[] getAnchor() {
	int[] result = new int[2];
	result[0] = anchor[0];
	result[1] = anchor[1];
	return result;
    }

    public void setAnchor(int[] anchor) {
	// Null clears the anchor; otherwise the values are copied into an array that is created only
	// once.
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
    
    public void setRadius(int r) {
	radius = r;
    }

    /**
     * Width and height do not apply to a circle, so these setters have no effect.
     */
    public void setHeight(int height) {
    }

    public void setWidth(int width) {
    }

    public String getType() {
	return type;
    }

    public static void main(String args[]) {
	IntShape shape = new IntCircle(10, 10, 20);
	System.out.println("type= "+shape.getType()+"\n");
	int[] p = shape.getCenter();
	System.out.println("center= "+p[0]+" "+p[1]+"\n");
	int r = shape.getRadius();
	System.out.println("radius= "+r+"\n");
    }
}
