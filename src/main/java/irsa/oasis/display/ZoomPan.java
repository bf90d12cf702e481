/*
 * Shows a small thumbnail (stamp) of an image and lets the user set a zoom factor and zoom center
 * by typing in two fields, pressing step buttons, or clicking and dragging on the stamp. Image
 * state arrives through propertyChange, which fills the image size, factor, projection, canvas
 * size and upper-left corner from the event's ImageParam. Each user action derives ul_corner from
 * zoom_center, the canvas size and scale. computeZoomCenter then clamps that corner to the image
 * and rewrites the center field. The result goes into the shared imageParam, the stamp is redrawn,
 * and a "Zoom" property change carrying imageParam goes to registered listeners. Typed sky
 * positions pass through ParseCoord, SkyCoord and the image projection to become pixel positions.
 */
package irsa.oasis.display;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImageProjection;
import irsa.oasis.util.ErrorLog;
import irsa.util.DblFmt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class ZoomPan extends JPanel implements ActionListener, FocusListener, MouseListener, 
 MouseMotionListener, PropertyChangeListener {
    
    private Font font = new Font("Courier",Font.PLAIN,12);
    private Color bgcolor = new Color(220, 255, 255);
    private Color white = new Color(255, 255, 255);
    /**
     * *2 and /2 double or halve the factor, + and - step it by one, Reset restores the factor
     * delivered with the image, and Cancel hides the enclosing frame.
     */
    private JButton multi_b, divide_b, plus_b, minus_b, reset_b, cancel_b;  
    private JTextField factor_tf;
    private JTextField zc_tf;   // zoom center
    private ImageStamp canvas = null;
    private JPanel stampPanel = null;
    private ImageProjection proj = null;
    /**
     * Only 0 is treated as having sky coordinates; any other value switches the center field to
     * pixels and makes typed centers fail with a message.
     */
    private int proj_status = 0;
    /**
     * Width and height of the current image in pixels; they bound x and y for typed centers,
     * clicks and corner clamping.
     */
    private int ns = 0, nl = 0;
    /**
     * scale_init keeps the factor from the last image so Reset can return to it; scale is screen
     * pixels per image pixel, so canvas_sz/scale is the visible span in image pixels.
     */
    private double scale_init = 1., scale = 1.;
    /**
     * Image pixel shown at the canvas's top-left; a new image replaces this array with the one
     * from its parameters.
     */
    private int ul_corner[] = new int[2];    // upper left corner
    private int canvas_sz[] = new int[2];         // canvas size;
    private double zoom_center[] = new double[2];  // zoom center in pixel;
    private double zc_sky[] = new double[2];       // zoom center in sky coordinates
    private ImageParam imageParam = null;
    /**
     * Stamp pixels per image pixel, a power of two chosen in propertyChange so the stamp's longer
     * side lands between 128 and 256.
     */
    private double stamp_factor = 1.;
    private int margin_x = 16, margin_y = 35;
    private int stampWidth = 0, stampHeight = 0;
    private int oldWidth = 0, oldHeight = 0;
    /**
     * Minimum panel width and the height reserved for the input panel below the stamp, both used
     * by getPreferredSize.
     */
    private int height = 106, width = 280;
    private String[] factor_arr = {"0.0625", "0.125","0.25","0.5","1","2","3","4","6","8","12",
     "16", "24", "32","48","64"};
     
    /**
     * Delivers "Zoom" events to the listeners registered through addPropertyChangeListener.
     */
    private PropertyChangeSupport changes;
    private boolean debug = false;

    // Constructor

    public ZoomPan() {
    
        this.setLayout(new BorderLayout());

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets.top = 1;
        gbc.insets.bottom = 1;
        gbc.insets.left = 2;
        gbc.insets.right = 2;
        gbc.weightx = 100.;
        gbc.weighty = 100.;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // One constraints object is reused for every component; addComponent overwrites its grid
        // cell and span before each add.
        gbc.anchor = GridBagConstraints.NORTHWEST;
        
	this.setBorder(BorderFactory.createRaisedBevelBorder());
	this.setLayout(new BorderLayout());
	
	JPanel input_p = new JPanel();
	input_p.setBorder(BorderFactory.createRaisedBevelBorder());
	input_p.setLayout(gb);
    
        // input field for zoom factor
	JLabel factor_l = new JLabel("Zoom Factor");
        factor_tf = new JTextField(6);
	factor_tf.setText("1.0");
	
	// input field zoom center;
	
	JLabel zc_l = new JLabel("Zoom Center");
	zc_tf = new JTextField(40);
	Dimension bd = new Dimension(34,34);
	Insets zero_ins = new Insets(0,0,0,0);
	
	multi_b = new JButton("*2");
	multi_b.setMaximumSize(bd);
	multi_b.setMargin(zero_ins);
	divide_b = new JButton("/2");
	divide_b.setMaximumSize(bd);
	divide_b.setMargin(zero_ins);
	plus_b = new JButton("+");
	plus_b.setMaximumSize(bd);
	plus_b.setMargin(zero_ins);
	minus_b = new JButton("-");
	minus_b.setMaximumSize(bd);
	minus_b.setMargin(zero_ins);
	reset_b = new JButton("Reset");
	reset_b.setMaximumSize(bd);
	reset_b.setMargin(zero_ins);
	cancel_b = new JButton("Cancel");
	cancel_b.setMaximumSize(bd);
	cancel_b.setMargin(zero_ins);

	// Rows 0 and 1 hold a label and a field spanning three columns, row 2 the four step buttons,
	// and row 3 Reset and Cancel, each two columns wide.
	addComponent(input_p, factor_l, gbc, 0, 0,1,1);
	addComponent(input_p, factor_tf, gbc, 1, 0,3,1);
	addComponent(input_p, zc_l, gbc, 0, 1, 1, 1);
	addComponent(input_p, zc_tf, gbc, 1, 1,3,1);
	addComponent(input_p, divide_b, gbc, 0, 2,1,1);
	addComponent(input_p, minus_b, gbc, 1, 2,1,1);
	addComponent(input_p, plus_b, gbc, 2, 2,1,1);
	addComponent(input_p, multi_b, gbc, 3, 2,1,1);
	addComponent(input_p, reset_b, gbc, 0, 3,2,1);
	addComponent(input_p, cancel_b, gbc, 2, 3,2,1);

	this.add(input_p, BorderLayout.SOUTH);
	
	// This panel listens to every control; actionPerformed tells them apart by event source.
	factor_tf.addActionListener(this);
	factor_tf.addFocusListener(this);
	zc_tf.addActionListener(this);
	zc_tf.addFocusListener(this);
	multi_b.addActionListener(this);
	plus_b.addActionListener(this);
	divide_b.addActionListener(this);
	minus_b.addActionListener(this);
	reset_b.addActionListener(this);
	cancel_b.addActionListener(this);
      
        // PropertyChangeEvent listeners
        changes = new PropertyChangeSupport(this);
        // The panel's own parameter object, filled from incoming events, handed to the stamp and
        // sent out as the value of each Zoom event.
        imageParam = new ImageParam();
    }

// helper method to add a component;
    private void addComponent(Container c, Component comp, 
    GridBagConstraints gbc, int x, int y, int gw, int gh) {
    
        // GridBagLayout stores a copy of the constraints, so later changes to the shared gbc do
        // not disturb components already added.
        GridBagLayout gb = (GridBagLayout)c.getLayout();
        gbc.gridx = x;
	gbc.gridy = y;
	gbc.gridwidth = gw;
	gbc.gridheight = gh;
	c.add(comp);
	gb.setConstraints(comp, gbc);
    }


// apply the current zoom settings to the stamp and notify listeners;

    private void zoomImage() {
        // Copies the current factor, corner and canvas size into imageParam before the stamp reads
        // it; callers run this only once an image is set, which is when the stamp exists.
        imageParam.setFactor(scale);
	imageParam.setUL(ul_corner);
	imageParam.setCanvasSz(canvas_sz);
	canvas.setImage(imageParam, stamp_factor);
	canvas.repaint();
	fireEvent();
    }

// update the sky coordinates (or pixels) of the center;

    private void updateZCStr(double xy[], int sys_code, double epoch) {
        // With a usable projection the pair is longitude and latitude to two decimals, followed by
        // the system and epoch names that ExamParam builds from the codes; otherwise it is an x y
        // pixel pair tagged "(pixel)".
        if (xy == null) return;
	String zc_str = null;
	if (proj_status==0) {
	    
            ExamParam exam = new ExamParam();

            exam.setSys(sys_code);
            exam.setEpoch(epoch);
            
	    zc_str = DblFmt.simpleFmt(xy[0],2) + " " + DblFmt.simpleFmt(xy[1],2) +
            " " + exam.getCsys() + " " + exam.getCepoch();
            
	} else {
	    zc_str = DblFmt.simpleFmt(xy[0],2) + " " + DblFmt.simpleFmt(xy[1],2) + " (pixel)";
	}
	zc_tf.setText(zc_str);
    
    }


// overriding method actionPerformed to interact with the components.
// change the zoom factor according to the user input;

    public void actionPerformed(ActionEvent ev) {     
        // The factor field: parse the number, reject zero because scale is a divisor, then
        // recenter the view.
        if (ev.getSource()==factor_tf) {
	    String factor_str = factor_tf.getText();
	    double new_scale;
	    try {
	        new_scale = Double.valueOf(factor_str).doubleValue();
	    } catch (NumberFormatException ne) {
	        // The dialog's parent is the frame that holds this panel's root pane.
	        JFrame jf = (JFrame)this.getRootPane().getParent();
		Toolkit kit = Toolkit.getDefaultToolkit();
		kit.beep();
		JOptionPane.showMessageDialog(jf, "zoom factor should be a number", "Click OK", JOptionPane.INFORMATION_MESSAGE);
		return;
	    }
	    if (new_scale == 0.) {
	        errorBeep("zoom factor cannot be 0");
	        return;
	    }
	    // scale is stored even before any image exists, but a later image event replaces it with
	    // that image's own factor.
	    scale = new_scale;

	    if (imageParam.getImage()==null) return;
	   
            // set new ul_corner and center when scale changed
	    
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    // Both corner coordinates are the center minus half the visible span, rounded by adding
	    // 0.5 and truncating; e.g. center (200,150), canvas 400x300, scale 2 gives (100,75).
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    computeZoomCenter();
	    zoomImage();
	} // factor_tf done;
	// The center field: parse a sky position, convert it to the image's system, project it to
	// pixels, and move the view there.
	if (ev.getSource()==zc_tf) {
	    if (imageParam.getImage()==null) return;
	    String zc_str = zc_tf.getText();
	    if (proj_status != 0) {
	        errorBeep("Image does not contain projection information\n" +
		"to process this function.");
		return;
	    }
            ParseCoord pc = null;
            
            try {
                // ParseCoord reports unreadable text as an IOException, whose message is shown to
                // the user.
                pc = new ParseCoord(zc_str);
            } catch(IOException ioe) {
                errorBeep(ioe.getMessage());
                return;
            }
	    
	    double xy[] = new double[2];
            xy[0] = pc.getLon();
            xy[1] = pc.getLat();
            int input_sys = pc.getSys();
            double input_epoch = pc.getEpoch();
	    
	    int csys_img = proj.getCsys();
	    double epoch_img = proj.getEpoch();
	    if (debug) {
	        System.out.println("From ZoomPan: sky= " + xy[0] + " " + xy[1]);
		System.out.println("csys= " + input_sys + " epoch= " + input_epoch);
	        System.out.println("csys_img= " + csys_img + " epoch_img= " + epoch_img);
	    }
	    // Conversion runs only when the typed system or epoch differs from the image's, so
	    // matching input is projected unchanged.
	    if (input_sys != csys_img || input_epoch != epoch_img) {
	        
	        SkyCoord sc = null;
		try {
		    sc = new SkyCoord(xy[0], xy[1], input_sys, input_epoch);
		} catch (SkyCoordException se) {
		    errorBeep(se.getMessage());
    		    return;
		}
		
		xy[0] = sc.lon(csys_img, epoch_img);
		xy[1] = sc.lat(csys_img, epoch_img);
	    } 
	    if (debug) System.out.println("CoordTranferred: sky= " + xy[0] + " " + xy[1]);
	    // now xy is what the image coord system needs;
	    
	    double new_center[] = proj.sky2pix(xy);
	    // Pixel positions are valid from 0 up to but excluding the image width and height;
	    // anything else leaves the view where it was.
	    if (new_center[0] < 0. || new_center[0] >= ns || 
	        new_center[1] < 0. || new_center[1] >= nl) {
	        errorBeep("Input location out of image range!");
	        return;
	    }
	    // The center array is replaced by the one sky2pix returned; later clicks and drags write
	    // into this new array.
	    zoom_center = new_center;
	    
	    // set new ul_corner and center when zc changed
	    
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    computeZoomCenter();
	    zoomImage();
	}	// zc_tf done;
	if (ev.getSource()==multi_b) {

	    if (imageParam.getImage()==null) return;
	    // Doubling keeps the center and halves the visible span, so the new corner moves toward
	    // the center.
	    scale *= 2.;
	    factor_tf.setText(DblFmt.simpleFmt(scale,2));
		
	    // set new ul_corner when scale changed
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    if (debug) {
                System.out.println("From multi_b: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
                System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
		System.out.println("scale= " + scale);
	    }
	    zoomImage();
	
	} // multi_b done;
	if (ev.getSource()==divide_b) {

	    if (imageParam.getImage()==null) return;
	    
	    // Halving doubles the visible span; e.g. at scale 0.5 a 400-pixel canvas covers 800 image
	    // pixels, so computeZoomCenter pulls the corner back inside a smaller image.
	    scale /= 2.;
	    factor_tf.setText(DblFmt.simpleFmt(scale,2));
	    
	    // set new ul_corner when scale changed
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    if (debug) {
                System.out.println("From divide_b: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
                System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
            }
	    computeZoomCenter();
	    if (debug) {
                System.out.println("after computeZoomCenter: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
                System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
            }
	    zoomImage();
	
	} // divide_b done;
	if (ev.getSource()==plus_b) {

	    if (imageParam.getImage()==null) return;
	    
	    // Adds one to the factor whatever its current value, e.g. 0.5 becomes 1.5.
	    scale += 1;
	
	    factor_tf.setText(DblFmt.simpleFmt(scale,2));
	    
	    // set new ul_corner when scale changed
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    if (debug) System.out.println("From divide_b: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	    zoomImage();
	} // plus_b done;
	if (ev.getSource()==minus_b) {
	    if (imageParam.getImage()==null) return;
	    // Steps down only while the factor is above 1, so the result stays positive; e.g. 2.5 goes
	    // to 1.5, then 0.5, and the next press shows the dialog instead.
	    if (scale > 1. ) {
	        scale -= 1;
	    } else {
	        JFrame jf = (JFrame)this.getRootPane().getParent();
		Toolkit kit = Toolkit.getDefaultToolkit();
		kit.beep();
		JOptionPane.showMessageDialog(jf, "zoom factor cannot be less than 0", "Click OK", JOptionPane.INFORMATION_MESSAGE);
		return;
	    }
	
	    factor_tf.setText(DblFmt.simpleFmt(scale,2));
	    // set new ul_corner when scale changed
	    ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	    ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	    
	    computeZoomCenter();
	    zoomImage();
	
	} // minus_b done;
	if (ev.getSource()==reset_b) {

	    if (imageParam.getImage()==null) return;

	    // Reset restores the factor delivered with the image and puts the corner at 0,0, for the
	    // canvas size last received.
	    scale = scale_init;
	    factor_tf.setText(DblFmt.simpleFmt(scale,2));
	    ul_corner[0] = 0;
	    ul_corner[1] = 0;
	    // Clamps the 0,0 corner against the canvas size last received and rewrites the center
	    // field.
	    computeZoomCenter();
	
	    imageParam.setFactor(scale);
	    imageParam.setUL(ul_corner);
	    imageParam.setCanvasSz(canvas_sz);
	    canvas.setImage(imageParam, stamp_factor);
	    canvas.repaint();
	    fireEvent();
	} // reset_b done;
	if (ev.getSource()==cancel_b) {
	    // The frame is only hidden, so the panel and its state remain for the next time it is
	    // shown.
	    JFrame jf = (JFrame)this.getRootPane().getParent();
	    jf.setVisible(false);
	} // cancel_b done;

    } // end of actionPerformed;

// overridded from FocusListener;
    public void focusGained(FocusEvent fe) {
    } // focusGained done;

    public void focusLost(FocusEvent fe) {
        // Leaving the factor field stores a typed number into scale without redrawing; text that
        // is not a number leaves scale unchanged.
        if (fe.getSource()==factor_tf) {
            String factor_str = factor_tf.getText();
            try {
                scale = Double.valueOf(factor_str).doubleValue();
            } catch (NumberFormatException ne) {
	    } 	
	}
    }

//************* method of a PropertyChangeListener ****************************************************

    public void propertyChange(PropertyChangeEvent pce) {
	// A new image arrives from the worker thread; it is handled on the event thread, where the
	// zoom buttons and fields change the same state.
	if (!SwingUtilities.isEventDispatchThread()) {
	    // The event is captured, and the same method runs again later on the event thread;
	    // returning here keeps it from being handled twice.
	    final PropertyChangeEvent ev = pce;
	    SwingUtilities.invokeLater(new Runnable() {
	        public void run() {
	            propertyChange(ev);
	        }
	    });
	    return;
	}
	String property = pce.getPropertyName();
	
	// "NewBlankImage" is matched ignoring case, while the other two names must match exactly.
	if (property.equals("NewImage") || property.equals("SubImage") ||
        property.equalsIgnoreCase("NewBlankImage")) {
	    
	    ImageParam ip = (ImageParam)pce.getNewValue();
	    ns = ip.getNs(); 
	    nl = ip.getNl();
            scale_init = ip.getFactor();
	    scale = scale_init;
	    proj = ip.getImageProjection();
	    // These events must carry a projection, since its status is read without a null check.
	    proj_status = proj.getProjectionStatus();
        
            // The canvas size and corner come from the event's parameters and replace the panel's
            // arrays.
            canvas_sz = ip.getCanvasSz();
            ul_corner = ip.getUL();
	    
	    // The longer side is halved until it is at most 256, then doubled while below 128; e.g.
	    // 1000x800 gives 250 and factor 0.25, 100x60 gives 200 and factor 2, and a zero size
	    // leaves factor 1.
	    int n = ns;
	    if (nl > ns) n = nl;
	    stamp_factor = 1.;
	    while (n > 256) {
	        n = n / 2;
		stamp_factor = stamp_factor / 2.;
	    }
	    while (n > 0 && n < 128) {
	        n = n *2;
		stamp_factor = stamp_factor * 2.;
	    }
	    if (debug) {
                System.out.println("From ZoomPan: stamp factor= " + stamp_factor + " n= " + n);
		System.out.println("ns= " + ns + " nl= " + nl);
		System.out.println("scale= " + scale);
		System.out.println("ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
		System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
		System.out.println("proj_status= " + proj_status);
            }
	    // Stamp size in screen pixels, rounded; e.g. 1000x800 at 0.25 gives 250x200.
	    stampWidth = (int)(ns*stamp_factor + 0.5);
	    stampHeight = (int)(nl*stamp_factor + 0.5);
	    
	    imageParam.setFactor(scale);
	    factor_tf.setText(DblFmt.simpleFmt(scale, 2));
	    
	    // Clamps the incoming corner to the new image and derives the center and its text before
	    // the parameters are copied.
	    computeZoomCenter();
            
	    imageParam.setUL(ul_corner);
	    imageParam.setCanvasSz(canvas_sz);
	    imageParam.setImage(ip.getImage(), ns, nl);
	    
    	    // The stamp and its mouse listeners are created only once; later images reuse it,
    	    // removing and re-adding it so the layout picks up its new size.
    	    if (canvas == null) {
	        canvas = new ImageStamp(imageParam, stamp_factor);
	        canvas.addMouseListener(this);
	        canvas.addMouseMotionListener(this);
	    } else {
	        this.remove(canvas);
		canvas.setImage(imageParam, stamp_factor);
	    }
	    this.add(canvas,BorderLayout.NORTH);
		
	    if (stampWidth != oldWidth || stampHeight != oldHeight) {
	        oldWidth = stampWidth;
		oldHeight = stampHeight;
            }
		
	    // Packing resizes the frame to the new getPreferredSize; the null check allows the panel
	    // to be outside a frame.
	    JFrame jf = (JFrame)this.getRootPane().getParent();
	    if (jf != null) {
	        jf.pack();
	        jf.repaint();
	    }
        }

// the new image is a stretched image of the old image;
        if (property.equals("StretchedImage")) {
	    ImageParam ip = (ImageParam)pce.getNewValue();
	    // Only the pixels are replaced; scale, corner, canvas size and stamp_factor stay as they
	    // were, since the geometry is unchanged.
	    imageParam.setImage(ip.getImage(), ip.getNs(), ip.getNl());

	    if (canvas == null) {
	        canvas = new ImageStamp(imageParam, stamp_factor);
		canvas.addMouseListener(this);
		canvas.addMouseMotionListener(this);
	    } else {
	        this.remove(canvas);
		canvas.setImage(imageParam, stamp_factor);
	    }
	    this.add(canvas,BorderLayout.NORTH);
	    JFrame jf = (JFrame)this.getRootPane().getParent();
	    jf.repaint();
	    
	    if (stampWidth != oldWidth || stampHeight != oldHeight) {
	        oldWidth = stampWidth;
		oldHeight = stampHeight;
	    }

        }
	// The canvas size is updated in place; before any stamp exists only the size is recorded, and
	// a new image later replaces it with its own.
	if (property.equals("CanvasChanged")) {
	    Dimension d = (Dimension)pce.getNewValue();
	    canvas_sz[0] = d.width;
            canvas_sz[1] = d.height;
	    if (canvas != null) {
	        computeZoomCenter();
		
		imageParam.setUL(ul_corner);
		imageParam.setCanvasSz(canvas_sz);
		canvas.setImage(imageParam, stamp_factor);
		canvas.repaint();
	    }
	}
    } // propertyChanged done;

// ************* methods of a MouseListener *******************************************

    
    public void mousePressed(MouseEvent me2){
    } // mousePressed done;

    public void mouseEntered(MouseEvent me3){
    } // mouseEntered done;

    public void mouseExited(MouseEvent me4){
    } // mouseExited done;

    public void mouseReleased(MouseEvent me5) {
        // Releasing the mouse on the stamp sets the center there, clamps the view, and notifies
        // listeners.
        if (me5.getSource()==canvas) {
	    try {
  	        // Stamp pixels become image pixels by dividing by stamp_factor; e.g. at factor 0.25 a
  	        // release at (60,40) gives center (240,160).
  	        zoom_center[0] = (double)me5.getX() / stamp_factor;
	        zoom_center[1] = (double)me5.getY() / stamp_factor;
	       
	        // Unlike dragging, a release outside the image is clamped to the range 0 to the image
	        // width or height rather than ignored.
	        if ((int)zoom_center[0] < 0) zoom_center[0] = 0;
	        if ((int)zoom_center[1] < 0) zoom_center[1] = 0;
	        if ((int)zoom_center[0] > ns) zoom_center[0] = ns;
	        if ((int)zoom_center[1] > nl) zoom_center[1] = nl;
	       
	       ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	       ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	       
	       if (debug) {
	           System.out.println("mouseRelease: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	           System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
		}
	       computeZoomCenter();
	       if (debug) {
                   System.out.println("after computeZoomCenter: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
                   System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
		}
	       imageParam.setUL(ul_corner);
	       imageParam.setCanvasSz(canvas_sz);
	       canvas.setImage(imageParam, stamp_factor);
	       fireEvent();
	    
	    } catch (Exception e) {
	        errorBeep("Caught exception: " + e.getMessage() + "\n"
            + "Check OasisErrLog.txt in your .oasis directory\n"
            + "for more detail.");
            // The exception goes to the error log after the user has been shown its message.
            ErrorLog.writeError(e);
	    }
        }
    } //mouseReleased done;

// ***************** methods of a MouseMotionListener **************************************************************



    public void mouseMoved(MouseEvent me0) {
    } // mouseMoved ends;

    /**
     * Dragging updates the center text and the stamp's view rectangle live, but fires no Zoom
     * event and does not clamp the corner; both happen on release.
     */
    public void mouseDragged(MouseEvent mev) {
        if (mev.getSource()==canvas) {
	    try {
	        zoom_center[0] = (double)mev.getX() / stamp_factor;
	        zoom_center[1] = (double)mev.getY() / stamp_factor;
	    
	        // Positions on the stamp's edge or outside it are ignored silently, leaving the last
	        // valid center.
	        if ((int)zoom_center[0] <= 0 || (int)zoom_center[0] >= ns ||
		(int)zoom_center[1] <= 0 || (int)zoom_center[1] >= nl) {
		    return;
		}
		
	        if (proj_status == 0) {
	            zc_sky = proj.pix2sky(zoom_center);
	            // A null result from pix2sky means the projection cannot place this pixel, so the
	            // field says so and the view does not move.
	            if (zc_sky == null) {
	                zc_tf.setText("pixel undefined");
	                return;
	            }
	            updateZCStr(zc_sky, proj.getCsys(), proj.getEpoch());
	            // update upper left corner
		
	            ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	            ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	            imageParam.setUL(ul_corner);
	
	            canvas.setImage(imageParam, stamp_factor);
	        } else {
	            updateZCStr(zoom_center, proj.getCsys(), proj.getEpoch());

	            ul_corner[0] = (int)(zoom_center[0] - canvas_sz[0]/(2.0*scale) + 0.5);
	            ul_corner[1] = (int)(zoom_center[1] - canvas_sz[1]/(2.0*scale) + 0.5);
	            imageParam.setUL(ul_corner);
	            canvas.setImage(imageParam, stamp_factor);
		}
	    
	    } catch (Exception e) {
	        errorBeep("Caught exception: " + e.getMessage() + "\n"
            + "Check OasisErrLog.txt in your .oasis directory\n"
            + "for more detail.");

            ErrorLog.writeError(e);
	    }
	}
    } // end of mouseDragged;

    public void mouseClicked(MouseEvent me1) {
    } //// mouseClicked done;

    // register a PropertyChangeListener
    public synchronized 
        void addPropertyChangeListener(PropertyChangeListener listener) {
      // Listeners receive "Zoom" events whose new value is the shared imageParam.
      changes.addPropertyChangeListener(listener);
    }

    /** unregister a PropertyChangeListener */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
      changes.removePropertyChangeListener(listener);
    }

// firePropertyChangeEvent;

    private void fireEvent() {

        // With a null old value, PropertyChangeSupport delivers the event on every call, even when
        // the parameters did not change.
        changes.firePropertyChange("Zoom", null, imageParam);
    }


//************surbodinate methods **********************************************************

// internal methods for all but cancel_b;

    private void computeZoomCenter() {
        if (debug) {
	    System.out.println("computeZoomCenter: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	    System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
	    System.out.println("ns= " + ns + " nl= " + nl);
	    System.out.println("scale= " + scale);
        }
	// Negative corners are raised to 0 first; the right and bottom limits below can then only move
	// the corner down, never below 0.
	if (ul_corner[0] < 0) ul_corner[0] = 0;
        if (ul_corner[1] < 0) ul_corner[1] = 0;

        // The visible extent in screen pixels is the canvas size, unless the whole scaled image is
        // smaller, in which case it is the image size times scale.
        double offset_x = (double)canvas_sz[0];
	double offset_y = (double)canvas_sz[1];

        if (ns*scale < canvas_sz[0]) {
            offset_x = ns*scale;
	}
	if (nl*scale < canvas_sz[1]) {
	    offset_y = nl*scale;
        }
	// Keeps the far edge inside the image; e.g. width 500, scale 2, canvas 400 covers 200 pixels,
	// so corner 350 becomes 300.
	if (ul_corner[0] + offset_x/scale > ns) {
	    ul_corner[0] = (int)(ns - offset_x/scale + 0.5);
	}
	if (ul_corner[1] + offset_y/scale > nl) {
	    ul_corner[1] = (int)(nl - offset_y/scale + 0.5);
	}
	
	// The center is the middle of the visible span; continuing the example, 200/(2*2)+300 gives
	// 350.
	zoom_center[0] = offset_x/(2.0*scale) + ul_corner[0];
        zoom_center[1] = offset_y/(2.0*scale) + ul_corner[1];
	
	if (debug) {
	    System.out.println("after adjusting: ul_corner= " + ul_corner[0] + " " + ul_corner[1]);
	    System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
	    System.out.println("zoom_center= " + zoom_center[0] + " " + zoom_center[1]);
	}
	// The field shows sky coordinates when the projection can convert the center, keeps its old
	// text when conversion returns null, and shows pixels when there is no projection.
	if (proj_status == 0) {
	    zc_sky = proj.pix2sky(zoom_center);
	    if (zc_sky != null) updateZCStr(zc_sky, proj.getCsys(), proj.getEpoch());
	} else {
	    updateZCStr(zoom_center, proj.getCsys(), proj.getEpoch());
	}
    } // computeZoomCenter;

    public Dimension getPreferredSize() {
        // Width is the stamp's width but at least 280; height is the stamp's height plus 106 for
        // the input panel.
        int w = stampWidth;
	if (width > w) w = width;
	int h = stampHeight + height;
	return new Dimension(w,h);
    }
    
// prompting for an error beep;

    private void errorBeep(String notice) {

        Toolkit kit = Toolkit.getDefaultToolkit();
	kit.beep();
	// The dialog has a null parent, so it is not tied to the panel's frame.
	JOptionPane.showMessageDialog(null, notice, "Click OK", JOptionPane.ERROR_MESSAGE);
    }
    
     public static void main(String[] args) {
        // Runs the panel with no image, so every zoom control returns early; it prints the packed
        // size of the empty frame.
        JFrame frame = new JFrame();
	frame.setContentPane(new ZoomPan());
	frame.pack();
	frame.setVisible(true);
	Dimension d1 = frame.getSize();
	System.out.println("d1.width= " + d1.width + " d1.height= " + d1.height + "\n");
    }
    
}
