/*
 * Holds a circle as a center point, a radius, an optional anchor point and a color string, and
 * reports its type as "circle" through the Shape accessors. Width and height don't apply: their
 * getters return zero and their setters do nothing. The main method builds one circle and prints
 * its type, center and radius.
 */
package irsa.oasis.display;

public class Circle extends Shape {

   /**
    * Center and radius are kept as separate doubles. getCenter returns them in a new two-element
    * array, so changing that array doesn't move the circle.
    */
   private double xc, yc, radius;
   /**
    * Null until setAnchor gets a point.
    */
   private double[] anchor=null;
   private String type=null; 
   private String color=null;

   public Circle(double xc,double yc,double radius) {
     super();
     this.xc=xc;
     this.yc=yc;
     this.radius=radius;
     this.type="circle";
   }

   public double[] getCenter() { 
     double[] a = new double[2];
     a[0] = this.xc; 
     a[1] = this.yc;
     return a;
   }

   public double getRadius() { return this.radius; }

   public double getWidth() { return 0.;}

   public double getHeight() { return 0.;}

   public double[] getAnchor() { 
      double[] a = new double[2];
      a[0] = this.anchor[0];
      a[1] = this.anchor[1];
      return a;
   }

   /**
    * Copies the first two values of p into the circle's own array, which is allocated on first
    * use, so later changes to p leave the anchor alone. A null p removes the anchor.
    */
   public void setAnchor(double[] p) {
      if ( p == null ) {
         this.anchor = null;
      } else {
         if( this.anchor == null ) this.anchor = new double[2];
         this.anchor[0]=p[0]; this.anchor[1]=p[1];
      }
   }

   /**
    * Reads c[0] as x and c[1] as y, so c needs at least two elements.
    */
   public void setCenter(double[] c) {
     this.xc=c[0]; this.yc=c[1];
   }

   public void setRadius(double radius) { this.radius=radius;}

   public void setHeight(double height) {;}

   public void setWidth(double width) {;}

   public String getType() { return this.type;}

   public void setColor(String color) { this.color = color; }

   public String getColor() { return color;}

   /** main method for testing */
   public static void main(String[] args) {
     // Declared as Shape, so these calls reach the Circle overrides through the Shape type.
     Shape c1 = new Circle(10., 10., 20.);
     System.out.println("type= " + c1.getType() + "\n");
     double[] center = c1.getCenter();
     System.out.println("center= " + center[0] + " " +
         center[1] + "\n");
     double radius = c1.getRadius();
     System.out.println("radius= " + radius + "\n");
   }
}// End Circle class
