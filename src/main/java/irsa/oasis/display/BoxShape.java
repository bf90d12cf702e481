/*
 * Shape subclass for an axis-aligned box stored as center, width and height, typed "box" so
 * Annotate.draw takes its rectangle branch.
 */
package irsa.oasis.display;

/**
* A box shape given by its center, width and height.
*
*/

public class BoxShape extends Shape {

   /* center and size */
   private double xc, yc, width, height;

   /* anchor */ 
   private double[] anchor = null;

   /* box type */
   private String type = null;

   /* constructor */
   public BoxShape(double xc, double yc, double width, double height) {
      this.xc = xc;
      this.yc = yc;
      this.width = width;
      this.height = height;
      type = "box";
   }
   
   /* public methods */
   public double[] getCenter() {
      // Returns a fresh array, so callers may change it without moving the box.
      double[] center = new double[2];
      center[0] = xc;
      center[1] = yc;
      return center;
   }

   public double getRadius() {
      // A box has no radius: 0 is returned here and setRadius ignores its argument.
      return 0.0;
   }

   public double getWidth() {
      return width;
   }

   public double getHeight() {
      return height;
   }

   public double[] getAnchor() {
      double[] anch = new double[2];
      // Reads anchor directly, so setAnchor must first have been given a non-null array or this
      // throws NullPointerException.
      anch[0] = anchor[0];
      anch[1] = anchor[1];
      return anch;
   }
   
   public void setAnchor(double[] anch) {
      // Copies the first two values into an array owned by this box; null clears the anchor.
      if (anch == null) anchor = null;
      else {
         if (anchor == null) anchor = new double[2];
         anchor[0] = anch[0];
         anchor[1] = anch[1];
      }
   }

   public void setCenter(double[] center) {
      // Only the first two elements are read and the passed array is not kept.
      xc = center[0];
      yc = center[1];
   }

   public void setWidth(double width) {
      this.width = width;
   }

   public void setHeight(double height) {
      this.height = height;
   }

   public void setRadius(double r) {
   }
   public String getType() {
      return type;
   }

   public static void main(String[] args) {
      Shape box = new BoxShape(10, 10, 20, 5);
      System.out.println("type= " + box.getType() + "\n");
      double[] center = box.getCenter();
      System.out.println("center= " + center[0] + " " + center[1] + "\n");
      double w = box.getWidth();
      double h = box.getHeight();
      System.out.println("w= " + w + " h= " + h);
   }

}
