/*
 * Shows a scaled-down copy of an image with a green outline marking the region the main view
 * currently shows, plus a cyan outline for an earlier view when one is given. The constructors and
 * both setImage methods copy the image, its size, the display scale and the view's corner and size
 * out of an ImageParam, and setImage then asks for a repaint. On the first paint the image is
 * drawn into an offscreen overlay. Every paint draws the outlines into that overlay and then
 * copies it to the screen. Any exception in paint is shown in an error dialog and written to the
 * error log.
 */
package irsa.oasis.display;

import irsa.oasis.util.ErrorLog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

public class ImageStamp extends Component {

    /**
     * The source image, drawn at factor times its pixel size.
     */
    private Image image = null;
    /**
     * Offscreen copy of the scaled image that the outlines are drawn onto; built on the first
     * paint after the state is reset.
     */
    private Image overlay = null;
    private Graphics g2 = null;
    /**
     * True until paint has drawn the image and built the overlay; reset whenever new image data is
     * loaded.
     */
    private boolean first = true;
    private int w, h;
    private int margin_x = 16;
    private int margin_y = 35;
    /**
     * Ratio from image pixels to stamp pixels.
     */
    private double factor = 1.;
    /**
     * The ImageParam's factor; canvas sizes are divided by it to turn screen pixels into image
     * pixels.
     */
    private double scale = 1.;
    private int canvas_sz[] = new int[2];
    /**
     * Corner of the current view in image pixels, so paint scales it by factor only.
     */
    private int ul_corner[] = new int[2];
    /**
     * A zero size here means there is no earlier view, and paint skips the cyan outline.
     */
    private int old_sz[] = new int[2];
    private int old_ul[] = new int[2];
    private boolean debug = false;
    private boolean debug_paint = false;

    //constructor without a previous view rectangle
    public ImageStamp(ImageParam imgParam, double stamp_factor) {
	// The values are copied into this object's own arrays instead of keeping the arrays returned
	// by ImageParam.
	factor = stamp_factor;
	image = imgParam.getImage();
	scale = imgParam.getFactor();
	w = imgParam.getNs();
	h = imgParam.getNl();
	int dim[] = imgParam.getCanvasSz();
	canvas_sz[0] = dim[0];
	canvas_sz[1] = dim[1];
	dim = imgParam.getUL();
	ul_corner[0] = dim[0];
	ul_corner[1] = dim[1];
	old_sz[0] = 0;
	old_sz[1] = 0;

	if(debug) {
	    System.out.println("From ImageStamp: w= "+w+" h= "+h);
	    System.out.println("stamp_factor= "+factor);
	    System.out.println("scale= "+scale);
	    System.out.println("ul_corner= "+ul_corner[0]+" "+ul_corner[1]);
	    System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
	}

	// With first set and no overlay, the next paint rebuilds the offscreen image from the new
	// source.
	first = true;
	overlay = null;
	g2 = null;
    }

    //constructor with a previous view rectangle
    public ImageStamp(ImageParam imgParam, int old_ul[], int old_sz[], double stamp_factor) {
	// Same as the other constructor, but it also keeps the earlier view's corner and size so paint
	// can draw it in cyan.
	factor = stamp_factor;
	image = imgParam.getImage();
	scale = imgParam.getFactor();
	w = imgParam.getNs();
	h = imgParam.getNl();
	int dim[] = imgParam.getCanvasSz();
	canvas_sz[0] = dim[0];
	canvas_sz[1] = dim[1];
	dim = imgParam.getUL();
	ul_corner[0] = dim[0];
	ul_corner[1] = dim[1];
	this.old_sz[0] = old_sz[0];
	this.old_sz[1] = old_sz[1];
	this.old_ul[0] = old_ul[0];
	this.old_ul[1] = old_ul[1];

	if(debug) {
	    System.out.println("From ImageStamp: w= "+w+" h= "+h);
	    System.out.println("stamp_factor= "+factor);
	    System.out.println("scale= "+scale);
	    System.out.println("ul_corner= "+ul_corner[0]+" "+ul_corner[1]);
	    System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
	}

	first = true;
	overlay = null;
	g2 = null;
    }

    /**
     * Loads new image data the same way the first constructor does, clears any earlier view, and
     * repaints.
     */
    public void setImage(ImageParam imgParam, double stamp_factor) {
	factor = stamp_factor;
	image = imgParam.getImage();
	scale = imgParam.getFactor();
	w = imgParam.getNs();
	h = imgParam.getNl();
	int dim[] = imgParam.getCanvasSz();
	canvas_sz[0] = dim[0];
	canvas_sz[1] = dim[1];
	dim = imgParam.getUL();
	ul_corner[0] = dim[0];
	ul_corner[1] = dim[1];
	old_sz[0] = 0;
	old_sz[1] = 0;

	if(debug) {
	    System.out.println("From ImageStamp: w= "+w+" h= "+h);
	    System.out.println("stamp_factor= "+factor);
	    System.out.println("scale= "+scale);
	    System.out.println("ul_corner= "+ul_corner[0]+" "+ul_corner[1]);
	    System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
	}

	first = true;
	overlay = null;
	g2 = null;

	// Requests a paint with the state that was just loaded.
	repaint();
    }

    /**
     * Loads new image data together with an earlier view rectangle, then repaints.
     */
    public void setImage(ImageParam imgParam, int old_ul[], int old_sz[], double stamp_factor) {
	factor = stamp_factor;
	image = imgParam.getImage();
	scale = imgParam.getFactor();
	w = imgParam.getNs();
	h = imgParam.getNl();
	int dim[] = imgParam.getCanvasSz();
	canvas_sz[0] = dim[0];
	canvas_sz[1] = dim[1];
	dim = imgParam.getUL();
	ul_corner[0] = dim[0];
	ul_corner[1] = dim[1];
	this.old_sz[0] = old_sz[0];
	this.old_sz[1] = old_sz[1];
	this.old_ul[0] = old_ul[0];
	this.old_ul[1] = old_ul[1];

	if(debug) {
	    System.out.println("From ImageStamp: w= "+w+" h= "+h);
	    System.out.println("stamp_factor= "+factor);
	    System.out.println("scale= "+scale);
	    System.out.println("ul_corner= "+ul_corner[0]+" "+ul_corner[1]);
	    System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
	}

	first = true;
	overlay = null;
	g2 = null;

	repaint();
    }

    public void paint(Graphics g) {
	try {
	    // Adding 0.5 before the int cast rounds non-negative values to the nearest pixel, e.g.
	    // w=1000, factor=0.2 gives 200.5, which becomes 200.
	    int dw = (int)(w * factor + 0.5);
	    int dh = (int)(h * factor + 0.5);

	    if(debug_paint) {
		System.out.println("From ImageStamp.paint");
		System.out.println("ul= "+
				   ul_corner[0]+
				   " "+
				   ul_corner[1]);
		System.out.println("canvas_sz= "+
				   canvas_sz[0]+
				   " "+
				   canvas_sz[1]);
		System.out.println("im_w= "+w+" im_h= "+h);
		System.out.println("first= "+first);
	    }

	    if(first) {
		// The image is drawn straight to the screen first, so something shows even before the
		// overlay exists.
		g.drawImage(image, 0, 0, dw, dh, this);

		if(overlay == null) {
		    overlay = createImage(dw, dh);
		    if(g2 == null)  
			g2 = overlay.getGraphics();
		    g2.drawImage(image, 0, 0, dw, dh, this);
		}

		first = false;
	    }

	    g2.setColor(Color.green);

	    // canvas_sz is in screen pixels, so it is divided by scale to get image pixels and then
	    // multiplied by factor, e.g. 800 wide, scale 2, factor 0.2 gives 80 stamp pixels.
	    int dw2 = (int)(canvas_sz[0]*factor/scale + 0.5);
	    int dh2 = (int)(canvas_sz[1]*factor/scale + 0.5);

	    if(debug_paint) {
		System.out.println("dw= "+dw2+" dh= "+dh2);
	    }

	    // Example: ul_corner[0]=300 with factor 0.2 puts the left edge at stamp x=60.
	    g2.drawRect((int)(ul_corner[0]*factor + 0.5),
			(int)(ul_corner[1]*factor + 0.5),
			dw2,
			dh2);

	    // previous view rectangle, drawn only when one was given
	    if(old_sz[0] != 0 && old_sz[1] != 0) {
		// Uses the same screen-to-stamp conversion as the current view outline.
		int old_dw = (int)(old_sz[0]*factor/scale + 0.5);
		int old_dh = (int)(old_sz[1]*factor/scale + 0.5);

		if(debug_paint) {
		    System.out.println("old_sz: dw= "+old_dw+" dh= "+old_dh);
		}
		g2.setColor(Color.cyan);

		g2.drawRect((int)(old_ul[0]*factor + 0.5),
			    (int)(old_ul[1]*factor + 0.5),
			    old_dw,
			    old_dh);
	    }

	    if(g2 != null)
		g2.dispose();

	    // Copies the overlay with its outlines to the screen at the stamp size.
	    g.drawImage(overlay, 0, 0, dw, dh, this);
	}
	catch(Exception e) {
	    errorBeep("Caught exception: "+e.getMessage()+"\n"+
                      "Check OasisErrLog.txt in your .oasis directory\n"+
                      "for more detail.");
	    ErrorLog.writeError(e);
	}
    }

    /**
     * The size comes from the image's own width and height times factor, not from the stored w and
     * h; Image.getWidth returns -1 while the size is not yet known.
     */
    public Dimension getPreferredSize() {
	if(debug) {
	    System.out.println("image= "+image);
	    if(image != null) {
		System.out.println("From getPreferredSize: width= "+
				   factor*image.getWidth(this)+
				   " height= "+
				   factor*image.getHeight(this));
	    }
	    System.out.println("w= "+w+" h= "+h+" factor= "+factor);
	}
	return new Dimension((int)(factor*image.getWidth(this)),
			     (int)(factor*image.getHeight(this)));
    }

    /**
     * Calls paint directly instead of the default update, so the background is not cleared before
     * the overlay is drawn.
     */
    public void update(Graphics g) {
	paint(g);
    }

    /**
     * Beeps and then shows a modal error dialog that has no parent window.
     */
    private void errorBeep(String s) {
	Toolkit kit = Toolkit.getDefaultToolkit();
	kit.beep();
	JOptionPane.showMessageDialog(null, 
				      s, 
				      "Click OK",
				      JOptionPane.ERROR_MESSAGE);
    }
}
