/*
 * Holds one layer of overlay graphics in five Vectors (marker points, circle and box shapes,
 * polycurves, sky symbols and labels) and paints them onto a Graphics in image coordinates scaled
 * by a zoom factor. The lists are either supplied by the caller or created empty with given
 * capacities, then read and replaced through the accessors and cleared with erase. draw sets the
 * layer color (or its complement), then paints markers, shapes, curves, symbols and labels in that
 * order, so later items overlay earlier ones. Every list must be non-null before erase or draw is
 * called.
 */
package irsa.oasis.display;

import irsa.oasis.core.PolyCurve;
import irsa.oasis.core.SkySymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
* A set of annotations (markers, shapes, polycurves, sky symbols and labels) drawn as one layer.
*
*/


public class Annotate {

   /* name of a set of anotations */
   private String name = null;
   /* vector of points */
   private Vector markerList = null;
   /* vector of standard shapes */
   private Vector shapeList = null;
   /* vector of curves */
   private Vector polycurveList = null;
   /* vector of sky symbols */
   private Vector skysymbolList = null;
   /* vector of all labels to be drawn on screen */
   private Vector labelList = null;
   /* default color */
   private String color = "red";



   /* constructor */
   public Annotate(Vector markerList, Vector shapeList, Vector polycurveList, Vector skysymbolList, Vector labelList) {
      // The Vectors are kept by reference, so later changes by the caller, and erase here, act on
      // the same lists.
      this.markerList = markerList;
      this.shapeList = shapeList;
      this.polycurveList = polycurveList;
      this.skysymbolList = skysymbolList;
      this.labelList = labelList;
   }

   public Annotate(int maxShape, int maxMarker, int maxPoly, int maxSymbol, int maxLabel) {
      // Each Vector starts with the given capacity and grows by that same amount; a negative value
      // makes the Vector constructor throw, and zero makes it double instead. The first argument
      // sizes shapeList, not markerList.
      markerList = new Vector(maxMarker, maxMarker);
      shapeList = new Vector(maxShape, maxShape);
      polycurveList = new Vector(maxPoly, maxPoly);
      skysymbolList = new Vector(maxSymbol, maxSymbol);
      labelList = new Vector(maxLabel, maxLabel);
   }

   /* set methods */

   public void setName(String name) {
      this.name = name;
   }
   public void setMarkerList(Vector markerList) {
      this.markerList = markerList;
   }

   public void setShapeList(Vector shapeList) {
      this.shapeList = shapeList;
   }

   public void setCurveList(Vector polycurveList) {
      this.polycurveList = polycurveList;
   }

   public void setSymbolList(Vector skysymbolList) {
      this.skysymbolList = skysymbolList;
   }

   public void setLabelList(Vector labelList) {
      this.labelList = labelList;
   }

   public void setAnnotateColor(String color) {
      this.color = color;
   }


   /* get methods */

   public String getName() {
      return name;
   }

   /**
    * Returns the live list, not a copy, so edits made through it change what draw paints.
    */
   public Vector getMarkerList() {
      return markerList;
   }


   public Vector getShapeList() {
      return shapeList;
   }

   public Vector getCurveList() {
      return polycurveList;
   }

   public Vector getSymbolList() {
      return skysymbolList;
   }

   public Vector getLabelList() {
      return labelList;
   }

   public String getColor() {
      return color;
   }



   /* erase all graphics components in the layer */
   public void erase() {
      // Empties the lists in place; since the Vectors may be shared with whoever passed them in,
      // they are emptied there as well.
      markerList.removeAllElements();
      shapeList.removeAllElements();
      polycurveList.removeAllElements();
      skysymbolList.removeAllElements();
      labelList.removeAllElements();
   }


    /*****************************************/

   /* this method sets the complement of the named color */
   private void setComplementColor(Graphics2D g, String color) {
      color.toLowerCase();
      // Maps each known name to a contrasting AWT color, e.g. red to cyan, so the layer stands out
      // against an image of similar hue; a name not listed leaves the Graphics color unchanged.
      if (color.equals("black")) g.setColor(Color.white);
      else if (color.equals("blue")) g.setColor(Color.yellow);
      else if (color.equals("cyan")) g.setColor(Color.red);
      else if (color.equals("gray")) g.setColor(Color.yellow);
      else if (color.equals("darkgray")) g.setColor(Color.yellow);
      else if (color.equals("green")) g.setColor(Color.magenta);
      else if (color.equals("lightgray")) g.setColor(Color.yellow);
      else if (color.equals("magenta")) g.setColor(Color.green);
      else if (color.equals("orange")) g.setColor(Color.green);
      else if (color.equals("pink")) g.setColor(Color.cyan);
      else if (color.equals("red")) g.setColor(Color.cyan);
      else if (color.equals("white")) g.setColor(Color.black);
      else if (color.equals("yellow")) g.setColor(Color.blue);
   }




   /* this method set color based on the tag */
   private void setColor(Graphics2D g, String color) {
      // A null tag falls back to red, the same as the field default.
      if (color == null) {
         g.setColor(Color.red);
         return;
      }
      // Each name is tested in turn and only an exact, case-sensitive match changes the color; an
      // unknown name leaves whatever color the Graphics already had.
      if(color.equals("black")) g.setColor(Color.black); 
      if(color.equals("blue")) g.setColor(Color.blue); 
      if(color.equals("cyan")) g.setColor(Color.cyan); 
      if(color.equals("gray")) g.setColor(Color.gray); 
      if(color.equals("darkgray")) g.setColor(Color.darkGray); 
      if(color.equals("green")) g.setColor(Color.green); 
      if(color.equals("lightgray")) g.setColor(Color.lightGray); 
      if(color.equals("magenta")) g.setColor(Color.magenta); 
      if(color.equals("orange")) g.setColor(Color.orange); 
      if(color.equals("pink")) g.setColor(Color.pink); 
      if(color.equals("red")) g.setColor(Color.red); 
      if(color.equals("white")) g.setColor(Color.white); 
      if(color.equals("yellow")) g.setColor(Color.yellow); 
   }

   /************************ DRAW ************************************************/
  
   public void draw(Graphics g, double zoom, int xstart, int ystart, int width, int height) {
      // Paints with the normal layer color, never the complement.
      draw(g, zoom, xstart, ystart, width, height, false);
   }

   /*
   * Draw the graphics onto the canvas with a given zoom factor  
   */
   public void draw(Graphics g, double zoom, int xstart, int ystart, int width, int height, boolean complement) {

      // Nothing is drawn without a Graphics; the cast below requires a Graphics2D, or it throws
      // ClassCastException.
      if (g == null) return;
      Graphics2D g2 = (Graphics2D) g;

      /* if complement option is selected, need to set complement color */
      if (complement) setComplementColor(g2, color);
      else setColor(g2, color);


      /************** set pointer marker list **************************/
      /* markers are drawn in fixed colors */
      int n = markerList.size();
      if (n > 0) {

         // Markers use a 2-pixel stroke, reset to 1 pixel after the loop so later lists are not
         // drawn thick.
         g2.setStroke(new BasicStroke(2.0f));

         // Each marker is two concentric squares centred on the screen point: a light pink one of
         // half-side middle-2 = 3 pixels inside a black one of half-side 5.
         int middle = 5;
         Point2D.Double dpoint = null;

         int xpix, ypix;
         int outSize = middle - 2;

         for (int i = 0; i < n; i++) {
            dpoint = (Point2D.Double) markerList.elementAt(i);

            // Image coordinates become screen pixels by subtracting the view origin, scaling by
            // zoom and adding 0.5 before truncation, which rounds to nearest for non-negative
            // values; e.g. x = 12.3, xstart = 10, zoom = 2 gives 4.6 + 0.5 = 5.1, so xpix = 5.
            xpix = (int)((dpoint.getX() - xstart) * zoom + 0.5);
            ypix = (int)((dpoint.getY() - ystart) * zoom + 0.5);

            g2.setColor(new Color(255, 192, 192));
            g2.drawRect(xpix-outSize, ypix-outSize, 2*outSize, 2*outSize);

            g2.setColor(Color.black);
            g2.drawRect(xpix-middle, ypix-middle, 2*middle, 2*middle);

         }
         g2.setStroke(new BasicStroke(1.0f));
      }



      /**************** shape list ****************************/
      n = shapeList.size();
      if (n > 0) {

         g2.setStroke(new BasicStroke(2.0f));
         // The marker loop left the color at black, so the plain layer color is applied again
         // before the shapes; this uses setColor even when complement is true.
         setColor(g2, color);

         double[] center;
         String type;
         double radius, w, h;

         Shape shape;
         double x, y;
         int r, xpix, ypix, ww, hh;

         for (int i = 0; i < n; i++) {
            shape = (Shape) shapeList.elementAt(i);
            type = shape.getType();
            center = shape.getCenter();

            // Shapes whose type is neither "circle" nor "box" are passed over without drawing.
            if (type.equals("circle")) {
               radius = shape.getRadius();
               // drawOval takes the top-left corner of the bounding box, so the center is moved
               // back by the radius first; e.g. center (50, 40), radius 5, origin (0, 0), zoom 2
               // gives a corner at (90, 70) and a diameter r of 20 pixels.
               x = ((center[0] - radius - xstart) * zoom + 0.5);
               y = ((center[1] - radius - ystart) * zoom + 0.5);
               r = (int)(2.0 * radius * zoom + 0.5);
               xpix = (int) x;
               ypix = (int) y;
        
               g.drawOval(xpix, ypix, r, r);

            } else if (type.equals("box")) {
               w = shape.getWidth();
               h = shape.getHeight();
               x = (center[0] - w/2 - xstart);
               y = (center[1] - h/2 - ystart);

               // Corner and size are rounded separately; e.g. center (20, 20), w 10, h 4, origin
               // (0, 0), zoom 1.5 gives corner (23, 27) and size 15 by 6.
               xpix = (int)(x * zoom + 0.5);
               ypix = (int)(y * zoom + 0.5);
               ww = (int)(w * zoom + 0.5);
               hh = (int)(h * zoom + 0.5);

               g.drawRect(xpix, ypix, ww, hh);
            }
         }
         g2.setStroke(new BasicStroke(1.0f));
      }


      /**************** curve list ****************************/
      n = polycurveList.size();
      if (n > 0) {
         PolyCurve polycurve;
         for (int i = 0; i < n; i++) {
            polycurve = (PolyCurve) polycurveList.elementAt(i);
            // Curves receive only zoom and origin, not the view size or the complement flag.
            polycurve.draw(g, zoom, xstart, ystart);
         }

      }



      /**************** symbol list ****************************/
      n = skysymbolList.size();
      if (n > 0) {
         SkySymbol skysymbol;
         for (int i = 0; i < n; i++) {
            skysymbol = (SkySymbol) skysymbolList.elementAt(i);
            // Symbols, unlike curves, also get the view size and the complement flag.
            skysymbol.draw(g, zoom, xstart, ystart, width, height, complement);
         }

      }


      /********************* Put labels ******************/

      n = labelList.size();
      if (n > 0) {

         LabelParam lab_param = null;
         int xx, yy;
         String labStr, col;

         for (int i = 0; i < n; i++) {
            lab_param = (LabelParam) labelList.elementAt(i);
            // Each label sets its own color, so the layer color no longer applies from here on; a
            // null label color gives red.
            col = lab_param.getColor();
            setColor(g2, col);
            labStr = lab_param.getLabel();

            // Label positions go through the same origin, zoom and rounding mapping as the
            // markers.
            xx = (int)((lab_param.getXpix() - xstart) * zoom + 0.5);
            yy = (int)((lab_param.getYpix() - ystart) * zoom + 0.5);
 
            // Draws a small X, 7 pixels across, at the point, then the text with its start and
            // baseline 3 pixels right of and below the point.
            g2.drawLine(xx-3, yy-3, xx+3, yy+3);
            g2.drawLine(xx-3, yy+3, xx+3, yy-3);
            g2.drawString(labStr, xx+3, yy+3);
         }

      }

   }
}
