/*
 * Draws a scaled image with stacked overlay layers onto the screen and keeps a copy for export.
 * The constructor or paintImage sets the image, zoom factor, upper-left offset and canvas size.
 * paint then renders the image and every visible layer into an off-screen image, overlay, shows
 * it, and copies it into bufferedImage, which getBufferedImage returns. The flag first tells paint
 * to redraw the overlay, and the update methods set it before calling repaint. editShape and
 * dragShape switch to a second off-screen image where the circle or box being edited is drawn in
 * XOR mode.
 */
package irsa.oasis.display;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Vector;
import irsa.oasis.core.Grid;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.SkyGraph;

import javax.swing.JOptionPane;

public class ImageComponent extends Component
{
private Image image=null;
private boolean imgVis=true;
/**
 * w and h are the source image size, new_w and new_h that size times scale, and sx, sy the
 * upper-left offset clamped at zero that the layers use to place themselves.
 */
private int ns=0,nl=0,w=0,h=0,new_w=0,new_h=0,sx=0,sy=0;
private int ul_corner[],canvas_sz[];
private int center[],anchor[];
private int width,height,w_half,h_half;
private int radius;
private double scale=1.0;
private String type;
private LayerList layerList=null;
private Vector markerList=null;
private Vector shapeList=null;
private Vector polycurveList=null;
private Vector skysymbolList=null;
private Vector labelList=null;
private IntShape shape=null;
private int shape_index=-1;

private BufferedImage bufferedImage=null;
private Image overlay=null,overlay_edit=null;
/**
 * g2 draws into overlay, g2buff into bufferedImage and g_edit into overlay_edit; paint creates
 * each one when it is null.
 */
private Graphics2D g2=null,g2buff=null,g_edit=null;
/**
 * 0 shows overlay; 1 shows overlay_edit with the XOR outline of shape.
 */
private int edit_mode=0;
private boolean erase=false;
private boolean debug=false;
/**
 * Geometry of the outline drawn last in edit mode, kept so the next paint can draw it again in XOR
 * and so erase it before drawing the moved shape.
 */
private int last_c[],last_anchor[],last_r,last_w,last_h,last_wh,last_hh;
/**
 * When true, the next paint redraws the image and all layers into overlay, then sets it to false.
 */
private boolean first=true;

public ImageComponent(ImageParam param,LayerList list)
    {
    ul_corner=new int[2];
    canvas_sz=new int[2];
    last_c=new int[2];
    last_anchor=new int[2];

    int layerIndex=0;
    if(list!=null)
      {
      layerList=list;

      int nlayer=layerList.getNlayer();
      if(nlayer>0)
        {
        layerIndex=nlayer-1; //Start paint process from the lowest layer
                             //at index 0
        LayerObject layer=layerList.getElementAt(layerIndex);
        imgVis=layer.getVisible();
        }
      }

    ul_corner[0]=0;
    ul_corner[1]=0;
    canvas_sz[0]=0;
    canvas_sz[1]=0;

    if(param!=null)
      {
      image=param.getImage();
      if(image!=null)
        {
        w=image.getWidth(this);
        h=image.getHeight(this);
        }
      else
        {
        // Without an image the size falls back to 640 by 640, so paint, which returns early on a
        // zero size, still draws the layers.
        w=640;
        h=640;
        }

      ns=param.getNs();
      nl=param.getNl();

      scale=param.getFactor();
      ul_corner=param.getUL();
      canvas_sz=param.getCanvasSz();

      sx=ul_corner[0];
      sy=ul_corner[1];

      if(sx<0) sx=0;
      if(sy<0) sy=0;

      // The cast truncates: scale 0.5 with w 1001 gives new_w 500.
      new_w=(int)(scale*w);
      new_h=(int)(scale*h);
      }

    if(param!=null||list!=null)
      {
      // Forcing a rebuild and dropping the old buffers makes the next paint allocate overlay and
      // bufferedImage at the new size.
      first=true;
      overlay=null;
      bufferedImage=null;
      // A paint on the event thread may have made g2 and not yet g2buff.
      if(g2!=null)
        {
        g2.dispose();
        if(g2buff!=null) g2buff.dispose();

        g2=null;
        g2buff=null;
        }
      }
    }

public void setLayerList(LayerList list)
    {
    layerList=list;
    }

/**
 * Unlike the constructor, this uses ns and nl as the size when there is no image, and fills a zero
 * canvas size with them. Passing null still forces a rebuild of the layers, as long as a layer
 * list is set; with both null it does nothing.
 */
public void paintImage(ImageParam p)
    {
    int layerIndex=0;
    if(layerList!=null)
      {
      int nlayer=layerList.getNlayer();
      if(nlayer>0)
        {
        layerIndex=nlayer-1; //Start paint from the lowest layer at index 0
        LayerObject layer=layerList.getElementAt(layerIndex);
        // The lowest layer's visibility decides whether paint shows the image or black beneath the
        // overlays.
        imgVis=layer.getVisible();
        }
      }

    if(p!=null)
      {
      image=p.getImage();

      ns=p.getNs();
      nl=p.getNl();

      if(image!=null)
        {
        w=image.getWidth(this);
        h=image.getHeight(this);
        }
      else
        {
        w=ns;
        h=nl;
        }

      scale=p.getFactor();
      ul_corner=p.getUL();
      canvas_sz=p.getCanvasSz();

      //1st time in canvas_sz=0,0

      if(canvas_sz[0]==0&&canvas_sz[1]==0)
        {
        canvas_sz[0]=ns;
        canvas_sz[1]=nl;
        }

      if(debug)
        {
        System.out.println("From ImageComponent.paintImage:");
        System.out.println("ns= "+ns+" nl= "+nl+" scale= "+scale);
        System.out.println("w= "+w+" h= "+h);
        System.out.println("ul_corner= "+ ul_corner[0]+" "+ul_corner[1]);
        System.out.println("canvas_sz= "+ canvas_sz[0]+" "+canvas_sz[1]);
        }

      sx=ul_corner[0];
      sy=ul_corner[1];

      if(sx<0) sx=0;
      if(sy<0) sy=0;

      new_w=(int)(scale*w);
      new_h=(int)(scale*h);
      }

    if(p!=null||layerList!=null)
      {
      first=true;
      overlay=null;
      bufferedImage=null;

      if(g2!=null)
        {
        g2.dispose();
        g2=null;
        if(g2buff!=null) g2buff.dispose();
        g2buff=null;
        }
      repaint();
      }
    }

public void setShapeIndex(int n)
    {
    shape_index=n;
    }

/**
 * The lists are handed to the Annotate of layer 0, so the layer list must exist and hold at least
 * one layer. Setting edit_mode to 0 leaves edit mode, so the rebuilt overlay is what gets shown.
 */
public void updateAnnotate(Vector markerList,Vector shapeList,
    Vector polycurveList,Vector symbolList,Vector labelList)
    {
    this.markerList=markerList;
    this.shapeList=shapeList;
    this.polycurveList=polycurveList;
    this.skysymbolList=symbolList;
    this.labelList=labelList;

    Annotate annotate=layerList.
	    getElementAt(0).getAnnotate();

    annotate.setMarkerList(markerList);
    annotate.setShapeList(shapeList);
    annotate.setCurveList(polycurveList);
    annotate.setSymbolList(symbolList);
    annotate.setLabelList(labelList);

    first=true;
    edit_mode=0;

    repaint();
    }

public void updateFocal()
    {
    first=true;
    edit_mode=0;

    repaint();
    }

/**
 * Clearing center makes the next paint build overlay_edit afresh. Setting first makes that paint
 * redraw the overlay before it is copied.
 */
public void editShape(IntShape s,int index,
    Vector markerList,Vector shapeList)
    {
    if(debug)
      {
      System.out.println("From ImageComponent.editShape: shape= "+s+
        " shapeIndex= "+index);
      System.out.println("layerList= "+layerList);
      System.out.println("markerList= "+markerList);
      System.out.println("shapeList= "+shapeList);
      }

    this.markerList=markerList;
    this.shapeList=shapeList;
    shape=s;
    shape_index=index;
    edit_mode=1;
    center=null;
    overlay_edit=null;
    if(g_edit!=null) { g_edit.dispose(); g_edit=null; }

    first=true;

    repaint();
    }

/**
 * Leaves center set, so paint erases the previous XOR outline and draws the shape at its new place
 * instead of rebuilding overlay_edit.
 */
public void dragShape(IntShape s, int index)
    {
    if(debug)
      {
      System.out.println("From ImageComponent.dragShape: shape= "+s+
        " shapeIndex= "+index);
      System.out.println("layerList= "+layerList);
      System.out.println("markerList= "+markerList);
      System.out.println("shapeList= "+shapeList);
      }

    shape=s;
    shape_index=index;
    edit_mode=1;

    repaint();
    }

/**
 * Maps a lower-case color name to an AWT color. null gives red, and a name not listed, or written
 * in another case, leaves the current color unchanged.
 */
private void setColor(Graphics g,String color)
    {
    if(g==null)
	  return;

    if(color==null)
      {
      g.setColor(Color.red);
      return;
	  }

    if(color.equals("black")) g.setColor(Color.black);
    if(color.equals("blue")) g.setColor(Color.blue);
    if(color.equals("cyan")) g.setColor(Color.cyan);
    if(color.equals("gray")) g.setColor(Color.gray);
    if(color.equals("darkgray"))g.setColor(Color.darkGray);
    if(color.equals("green"))g.setColor(Color.green);
    if(color.equals("lightgray")) g.setColor(Color.lightGray);
    if(color.equals("magenta")) g.setColor(Color.magenta);
    if(color.equals("orange")) g.setColor(Color.orange);
    if(color.equals("pink")) g.setColor(Color.pink);
    if(color.equals("red")) g.setColor(Color.red);
    if(color.equals("white")) g.setColor(Color.white);
    if(color.equals("yellow")) g.setColor(Color.yellow);
    }

/**
 * The next paint blacks out overlay and bufferedImage instead of drawing. first is not set here,
 * so if it is already false, later paints keep showing the black overlay until paintImage or an
 * update method sets it.
 */
public void clear()
   {
   erase=true;
   repaint();
   }


public void paint(Graphics g)
  {
  // With no known size nothing is drawn and no buffer is allocated.
  if(w<=0||h<=0) return;

  new_w=(int)(scale*w);
  new_h=(int)(scale*h);

  if(debug)
    {
    System.out.println("XXXFrom paint: w= "+w+" h= "+h);
    System.out.println("XXXnew_w= "+new_w+" new_h= "+new_h);
    System.out.println("XXXcanvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
    }

  if(erase)
    {
    //Blank out the overlay and its buffer
    if(overlay==null)
      {
      if(bufferedImage!=null)
        {
        bufferedImage=null;
        }

      bufferedImage=new BufferedImage(new_w,new_h,
         BufferedImage.TYPE_INT_RGB);
      overlay=createImage(new_w,new_h);
      if(g2==null)
        {
        g2=(Graphics2D)(overlay.getGraphics());
        g2buff=(Graphics2D)(bufferedImage.getGraphics());
        }
      }

     g2.setColor(Color.black);
     g2.fillRect(0,0,new_w,new_h);
     g2buff.setColor(Color.black);
     g2buff.fillRect(0,0,new_w,new_h);

     // Unlike the normal path, the blank overlay is stretched to the canvas size rather than to
     // new_w by new_h.
     g.drawImage(overlay,0,0,canvas_sz[0],canvas_sz[1],this);

     erase=false;

     if(debug)
       {
       System.out.println("erase screen: erase screen");
       System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
       }

     return;
     }

    if(new_w>=0&&new_h>=0)
      {
      if(first)
        {
        if(image!=null)
          {
          g.drawImage(image,0,0,new_w,new_h,this);
          }

        Font font=new Font("Dialog",Font.PLAIN,16);

 	    // Buffers are allocated only when overlay is null, which the constructor and paintImage
 	    // arrange; otherwise the existing ones are drawn over.
 	    if(overlay==null)
          {
          if(bufferedImage!=null)
            {
            bufferedImage=null;
            }

          bufferedImage=new BufferedImage(new_w,new_h,
              BufferedImage.TYPE_INT_RGB);
          overlay=createImage(new_w,new_h);
          if(g2==null)
            {
            g2=(Graphics2D)(overlay.getGraphics());
            g2buff=(Graphics2D)(bufferedImage.getGraphics());

            if(scale<1.0)
              {
	          font=new Font("Dialog",Font.PLAIN,8);
              }

            if(scale<0.5)
              {
              font=new Font("Dialog",Font.PLAIN,4);
              }
	       }
          }

        //Copy the image to overlay buffer

        first=false;

        // The overlay starts black when the lowest layer is hidden or there is no image, so the
        // layers appear on a blank field.
        if(imgVis&&image!=null)//Image visible
          {
          g2.drawImage(image,0,0,new_w,new_h,this);
          }
        else
          {
          g2.setColor(Color.black);
          g2.fillRect(0,0,new_w,new_h);
	      }

        if(debug)
          System.out.println("image drawn: layerList= "+layerList);

        //Superimpose all visible overlays
        if(layerList!=null)
          {
          int nlayer=layerList.getNlayer();

          //Paint layers from the bottom up

          if(nlayer>0)
            {
            LayerObject layer=null;

            String type;
            boolean visible;
            Grid grid=null;

            // Counting down from nlayer-1 paints the bottom layer first, so layer 0 ends up on top
            // of everything.
            for(int l=nlayer-1;l>=0;l--)
              {
              layer=layerList.getElementAt(l);
              type=layer.getType();
              visible=layer.getVisible();

              if(debug)
                System.out.println("From paint: l= "+l+" type= "+type+
	              " vis= "+visible);

              // Type names are matched exactly, and a visible layer of any other type draws
              // nothing.
              if(visible)
                {
                if(type.equals("Grid"))
                  {
                  grid=layer.getGrid();
                  grid.draw(g2,new_w,new_h,scale,sx,sy);
                  if(debug)
                    System.out.println("grid draw called");
                  }
                else if(type.equals("SkyGraph"))
                  {
                  SkyGraph graph=layer.getSkyGraph();
                  graph.draw(g2,scale,sx,sy,canvas_sz[0],canvas_sz[1]);
                  }
                else if(type.equals("Table"))
                  {
                  OverlayParam overlayParam=layer.getOverlayParam();
                  overlayParam.draw(g2,scale,sx,sy,canvas_sz[0],
                     canvas_sz[1]);
                  }
                else if(type.equals("Annotate"))
                  {
                  if(l>0)
                    {
                    Annotate annotate=layer.getAnnotate();
                    annotate.draw(g2,scale,sx,sy,canvas_sz[0],canvas_sz[1]);
                    }
                  else
                    {
                    //Layer 0 is drawn in the layer's own color
                    Annotate annotate=layer.getAnnotate();
                    annotate.setAnnotateColor(layer.getColor());
                    annotate.draw(g2,scale,sx,sy,canvas_sz[0],
                        canvas_sz[1],true);
                    }
                  }
                else if(type.equals("Focal"))
                  {
		          Focal focal=layer.getFocal();
		          FocalParam focalParam=layer.getFocalParam();
		          double cx=focalParam.getFocalCx();
		          double cy=focalParam.getFocalCy();

		          // The center comes from the layer's FocalParam; nothing is drawn when the layer
		          // has no Focal object.
		          if(focal!=null)
                    focal.draw(g2,cx,cy,scale,sx,sy);
                  }
                }
              }
            }
          }
        }

      if(edit_mode==1)  // Edit shape mode
	    {
        // center is null only after editShape, so this branch builds overlay_edit from the
        // just-finished overlay and then draws the first outline.
        if(center==null) //1st time in edit mode
          {
          if(overlay_edit==null)
            {
            overlay_edit=createImage(new_w,new_h);
            if(g_edit==null)
              {
		      g_edit=(Graphics2D)(overlay_edit.getGraphics());
              }
	        }

          // Paint mode lays the overlay copy down as is. XOR is switched on only after the copy,
          // and it stays set on g_edit for later drags.
          g_edit.setPaintMode();
	      g_edit.drawImage(overlay,0,0,new_w,new_h,this);

          g_edit.setStroke(new BasicStroke(2.0f));
          g_edit.setXORMode(Color.red);

          // This assigns the field type, which the erase branch reads on the next paint to know
          // which outline to undo.
          type=shape.getType();
          center=shape.getCenter();
          anchor=shape.getAnchor();

          if(type.equals("circle"))
            {
	        radius=shape.getRadius();

            if(debug)
              {
              System.out.println("In paint draw shape: center= "+center[0]+
                     " "+center[1]);
              System.out.println("anchor= "+anchor[0]+" "+anchor[1]);
              System.out.println("radius= "+radius);
              System.out.println("shape_index= "+shape_index);
              }

            // For example, radius 10 at center (50,40) gives the box x 40 to 60 and y 30 to 50.
            // The 6 by 6 squares mark the center and anchor as handles.
            int d=2*radius;
     	    g_edit.drawOval(center[0]-radius,center[1]-radius,d,d);
            g_edit.fillRect(center[0]-3,center[1]-3,6,6);

            g_edit.fillRect(anchor[0]-3,anchor[1]-3,6,6);

	    	for(int i=0;i<2;i++)
              {
	          last_c[i]=center[i];
              last_anchor[i]=anchor[i];
	          }

            last_r=radius;
            }
	      else if(type.equals("box"))
            {
	        width=shape.getWidth();
            height=shape.getHeight();
            // Halving is integer division: width 11 gives w_half 5, so the box starts at center-5
            // and runs 11 pixels, reaching center+6.
            w_half=width/2;
            h_half=height/2;

            if(debug)
              {
              System.out.println("In edit box: center= "+center[0]+
                " "+center[1]);
              System.out.println("anchor= "+anchor[0]+" "+anchor[1]);
              System.out.println("width= "+width+" height= "+height+
                " w_half= "+w_half+" h_half= "+h_half);
              }

            g_edit.drawRect(center[0]-w_half,center[1]-h_half,
              width,height);
            g_edit.fillRect(center[0]-3,center[1]-3,6,6);

            g_edit.fillRect(anchor[0]-3,anchor[1]-3,6,6);

	    	for(int i=0;i<2;i++)
              {
	          last_c[i]=center[i];
              last_anchor[i]=anchor[i];
	          }

            last_w=width;
            last_h=height;
            last_wh=w_half;
            last_hh=h_half;
            }
          }
        else //Remove from canvas and draw on the new place
          {
	      // Drawing the previous outline again in XOR with the same color restores the pixels
	      // beneath it. This uses the type from the last paint, before it is read again below.
	      if(type.equals("circle"))
            {
            int d=2*last_r;
		    g_edit.drawOval(last_c[0]-last_r,last_c[1]-last_r,d,d);
            g_edit.fillRect(last_c[0]-3,last_c[1]-3,6,6);
            g_edit.fillRect(last_anchor[0]-3,last_anchor[1]-3,6,6);

            if(debug) System.out.println("In XOR (erase)");
            }
          else if(type.equals("box"))
            {
            if(debug)
              {
              System.out.println("In XOR (erase): last_c= "+last_c[0]+
                " "+last_c[1]);
              System.out.println("last_anchor= "+last_anchor[0]+" "+
                last_anchor[1]);
              System.out.println("last_w= "+last_w+" last_h= "+last_h+
              " last_wh= "+last_wh+" last_hh= "+last_hh);
              }

	        g_edit.drawRect(last_c[0]-last_wh,last_c[1]-last_hh,
              last_w,last_h);
            g_edit.fillRect(last_c[0]-3,last_c[1]-3,6,6);
            g_edit.fillRect(last_anchor[0]-3,last_anchor[1]-3,6,6);
            }

          type=shape.getType();
          center=shape.getCenter();
          anchor=shape.getAnchor();

          if(type.equals("circle"))
            {
	        radius=shape.getRadius();
            int d=2*radius;
  	        g_edit.drawOval(center[0]-radius,center[1]-radius,d,d);
            g_edit.fillRect(center[0]-3,center[1]-3,6,6);
            g_edit.fillRect(anchor[0]-3,anchor[1]-3,6,6);

	    	for(int i=0;i<2;i++)
              {
	          last_c[i]=center[i];
              last_anchor[i]=anchor[i];
	          }

            last_r=radius;
            if(debug) System.out.println("draw on new position");
            }
          else if(type.equals("box"))
            {
	        width=shape.getWidth();
            height=shape.getHeight();
            w_half=width/2;
            h_half=height/2;
            if(debug)
              {
              System.out.println("draw box: center= "+center[0]+" "+
                 center[1]);
              System.out.println("anchor= "+anchor[0]+" "+anchor[1]);
              System.out.println("width= "+width+" height= "+height+
                 " w_half= "+w_half+" h_half= "+h_half);
              }

	        g_edit.drawRect(center[0]-w_half,center[1]-h_half,
               width,height);
            g_edit.fillRect(center[0]-3,center[1]-3,6,6);
            g_edit.fillRect(anchor[0]-3,anchor[1]-3,6,6);
            for(int i=0;i<2;i++)
              {
	          last_c[i]=center[i];
              last_anchor[i]=anchor[i];
  	          }

            last_w=width;
            last_h=height;
            last_wh=w_half;
            last_hh=h_half;
            }
 	    	}
        }

      if(debug) System.out.println("ImageComponent.paint: after edit_mode=1");

      // overlay_edit already holds the overlay beneath the outline, so only one image is drawn in
      // either mode.
      if(edit_mode==0)
        {
        if(overlay!=null)
          {
          g.drawImage(overlay,0,0,new_w,new_h,this);
          if(debug) System.out.println("g.drawImage, edit_mode=0");
          }
        }
      else
        {
        if(overlay_edit!=null)
          {
          g.drawImage(overlay_edit,0,0,new_w,new_h,this);
          }
        if(debug) System.out.println("drawImage, edit_mode=1");
        }


      //Buffer the image plus all superimposed objects

      if((overlay!=null)&&(g2buff!=null))
        {
        g2buff.drawImage(overlay,0,0,new_w,new_h,this);
        }
      }
  }

/**
 * The scaled image size from the last paint or paintImage; this is the drawn area, not canvas_sz.
 */
public int[] getBufferedImageSize()
  {
  int size[]=new int[2];
  size[0]=new_w;
  size[1]=new_h;
  return size;
  }

public BufferedImage getBufferedImage()
  {
  // null until a paint has allocated the buffer, and again after paintImage until the next paint.
  if(bufferedImage!=null)
    {
    return bufferedImage;
    }
  else
    {

    return bufferedImage;
    }
  }

private void errorBeep(String errorMsg)
 {
 // Beeps, then shows a modal error dialog with no parent window.
 Toolkit.getDefaultToolkit().beep();

 JOptionPane.showMessageDialog(null,errorMsg,"Click OK",
    JOptionPane.ERROR_MESSAGE);
 }

public Dimension getPreferredSize()
  {
  if(debug)
    {
    System.out.println("getPreferredSize: canvas_sz= "+canvas_sz[0]+
      " "+canvas_sz[1]);
    }

  // Layout follows canvas_sz, which can differ from the new_w by new_h area that paint fills.
  return new Dimension(canvas_sz[0],canvas_sz[1]);
  } /* End of getPreferredSize() */

public void update (Graphics g)
  {
  paint (g);
  }

}
