/*
 * Builds a panel that shows a reduced stamp of a loaded FITS image, with controls for choosing a
 * rectangular sub-image by center, size and sample step, and sends the choice to listeners as a
 * "Resample" property change. A "NewImage" property change seeds all state from the image's
 * original header and dimensions. After that, the zoom buttons, mouse clicks and drags on the
 * stamp, and the typed size and center fields all edit one shared box (im_ul, im_sz, cpix)
 * measured in original-image pixels. Each edit derives the sample step, rewrites the size and
 * center fields, scales the box to stamp coordinates for the canvas, and loads resampleParam.
 * Typed fields are applied only when Resample is pressed, and Resample is the only control that
 * fires the event.
 */
package irsa.oasis.display;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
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
import java.awt.Image;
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

//=============================================================================

public class RdSubImage extends JPanel implements ActionListener, FocusListener,
   MouseListener, MouseMotionListener, PropertyChangeListener {
 
   /**
    * Display settings for the panel; font and the two colors are held here for the panel's use.
    */
   private Font font = new Font("Courier", Font.PLAIN, 12);
   private Color bgcolor = new Color(220, 255, 255);
   private Color white = new Color(255, 255, 255);
   private JButton multi_b;
   private JButton divide_b;
   private JButton plus_b;
   private JButton minus_b;
   private JButton resample_b;
   private JButton reset_b;
   private JButton cancel_b;
   private JLabel sample_label;
   private JTextField size_tf;
   private JTextField center_tf;
   private Image stampImage = null;
   /**
    * Created by the first NewImage event and reused afterward; it stays null until then.
    */
   private ImageStamp canvas = null;
   private JPanel stampPanel = null;
   private FitsImage fitsImage = null;
   /**
    * Header and projection of the full, unsampled image; every pixel/sky conversion in this class
    * uses proj_orig, so all pixel values here are original-image pixels.
    */
   private ImFitsHdr hdr_orig = null;
   private ImageProjection proj  = null;
   private ImageProjection proj_orig  = null;
   /**
    * 0 when proj_orig can convert between pixels and sky; any other value makes the center field
    * show pixel coordinates and makes typed centers rejected.
    */
   private int proj_status    = 0;
   /**
    * Degrees per original pixel; only element 0 is ever read, and it is applied to both axes when
    * sizes are converted.
    */
   private double[] cdelt_orig  = null;
   /**
    * Columns and rows of the image as currently loaded, after sampling; these set the stamp
    * dimensions.
    */
   private int ns             = 0;
   private int nl             = 0;
   /**
    * Full dimensions of the original image, the bounds each box is clamped against.
    */
   private int ns_orig        = 0;
   private int nl_orig        = 0;
   private int ndim           = 0;
   /**
    * nsamp is the step for the pending box, from computeSampleSize; nsamp_orig is the step the
    * loaded image was read with and converts original pixels to loaded pixels.
    */
   private int nsamp          = 1;
   private int nsamp_orig     = 1;
   /**
    * Box side in arcminutes; most paths use the longer axis, processSizeChange uses the width.
    */
   private double size  = 1.;
   /**
    * Scratch holder for a mouse position converted to original pixels.
    */
   private double[] center = new double[2];
   /**
    * Center of the pending box in original pixels, kept as doubles so half-pixel centers survive.
    */
   private double[] cpix   = new double[2];
   /**
    * Upper-left corner and size of the pending box, in original pixels.
    */
   private int[] im_ul  = new int[2];
   private int[] im_sz  = new int[2];
   /**
    * Box size after sampling, im_sz divided by nsamp; it goes into the Resample payload.
    */
   private int[] memory_sz = new int[2];
   /**
    * Loaded upper-left and loaded size captured at NewImage time; sz_orig is in loaded (sampled)
    * pixels, not original ones.
    */
   private int[] ul_orig  = new int[2];
   private int[] sz_orig  = new int[2];
   /**
    * The pending box expressed in stamp canvas pixels.
    */
   private int[] stamp_ul  = new int[2];
   private int[] stamp_sz  = new int[2];
   /**
    * The last committed stamp box, handed to the canvas alongside each tentative box; set by
    * NewImage, Resample and Reset only.
    */
   private int[] old_ul    = new int[2];
   private int[] old_sz    = new int[2];
   /**
    * imageParam describes the stamp for the canvas; resampleParam is the Resample payload, and the
    * same object is reused for every event.
    */
   private ImageParam imageParam = new ImageParam();
   private ImageParam resampleParam = new ImageParam();
   /**
    * Pending flags set by Enter or focus loss in the size and center fields; Resample consumes
    * them.
    */
   private boolean processCenter = false;
   private boolean processSize   = false;
   /**
    * Canvas pixels per loaded pixel, taken from each NewImage event.
    */
   private double stamp_factor   = 1.0;
   private int margin_x = 16;
   private int margin_y = 35;
   /**
    * Stamp size in canvas pixels, (int)(ns*stamp_factor) by (int)(nl*stamp_factor);
    * getPreferredSize builds on it.
    */
   private int stampWidth  = 0;
   private int stampHeight = 0;
   private int oldWidth   = 0;
   private int oldHeight  = 0;
   /**
    * Minimum panel width and the extra height reserved for the controls, used by getPreferredSize.
    */
   private int height = 128;
   private int width  = 280;

   /**
    * Holds the registered listeners for the "Resample" event.
    */
   private PropertyChangeSupport changes;

   private boolean debug = false;

//--------------------------------------------------------------------------
  public RdSubImage () { 

    // The stamp canvas will go in NORTH and the control panel in SOUTH of this border layout.
    setLayout(new BorderLayout());

    GridBagLayout gridbaglayout = new GridBagLayout();
    GridBagConstraints gridbagconstraints = new GridBagConstraints();
    // One constraints object serves every control; addComponent overwrites its grid position each
    // time, which works because GridBagLayout.setConstraints stores a copy.
    gridbagconstraints.insets.top = 2;
    gridbagconstraints.insets.bottom = 2;
    gridbagconstraints.insets.left = 2;
    gridbagconstraints.insets.right = 2;
    gridbagconstraints.weightx = 100;
    gridbagconstraints.weighty = 100;
    gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
    gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;

    setBorder(BorderFactory.createRaisedBevelBorder());
    setLayout(new BorderLayout());

    JPanel rightPanel = new JPanel();
    rightPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    rightPanel.setLayout(gridbaglayout);

    // The sample label shows 1 until a NewImage event sets it to the loaded step.
    sample_label = new JLabel("1");
    size_tf      = new JTextField(6);
    size_tf.setText("");
    center_tf    = new JTextField(40);

    // All seven buttons share the same 34x34 maximum size and zero margins.
    Dimension dim_b = new Dimension(34,34);
    Insets hUpInsets = new Insets(0,0,0,0);
    multi_b = new JButton("*2");
    multi_b.setMaximumSize(dim_b);
    multi_b.setMargin(hUpInsets);
    divide_b = new JButton("/2");
    divide_b.setMaximumSize(dim_b);
    divide_b.setMargin(hUpInsets);
    
    plus_b = new JButton("+20%");
    plus_b.setMaximumSize(dim_b);
    plus_b.setMargin(hUpInsets);
    minus_b = new JButton("-20%");
    minus_b.setMaximumSize(dim_b);
    minus_b.setMargin(hUpInsets);
    
    resample_b = new JButton("Resample");
    resample_b.setMaximumSize(dim_b);
    resample_b.setMargin(hUpInsets);
    reset_b = new JButton("Reset");
    reset_b.setMaximumSize(dim_b);
    reset_b.setMargin(hUpInsets);
    cancel_b = new JButton("Cancel");
    cancel_b.setMaximumSize(dim_b);
    cancel_b.setMargin(hUpInsets);

    // Grid rows: sample step (0), center (1), size (2), the four zoom buttons (3),
    // Resample/Reset/Cancel (4); the center and size fields span three columns.
    addComponent(rightPanel, new JLabel("Sample Size"), gridbagconstraints, 0, 0, 2, 1);
    addComponent(rightPanel, sample_label, gridbagconstraints, 2, 0, 2, 1);
    addComponent(rightPanel, new JLabel("Center"), gridbagconstraints, 0, 1, 1,1);
    addComponent(rightPanel, center_tf, gridbagconstraints, 1, 1, 3,1);
    addComponent(rightPanel, new JLabel("Size (arcmin)"), gridbagconstraints, 0, 2, 1,1);
    addComponent(rightPanel, size_tf, gridbagconstraints, 1, 2, 3,1);
    addComponent(rightPanel, divide_b, gridbagconstraints, 0, 3, 1,1);
    addComponent(rightPanel, minus_b, gridbagconstraints, 1, 3, 1,1);
    addComponent(rightPanel, plus_b, gridbagconstraints, 2, 3, 1,1);
    addComponent(rightPanel, multi_b, gridbagconstraints, 3, 3, 1,1);
    addComponent(rightPanel, resample_b, gridbagconstraints, 0, 4, 1,1);
    addComponent(rightPanel, reset_b, gridbagconstraints, 1, 4, 1,1);
    addComponent(rightPanel, cancel_b, gridbagconstraints, 2, 4, 1,1);

    
    // Only the controls are added now; the stamp canvas joins at NORTH when the first image
    // arrives.
    add(rightPanel, BorderLayout.SOUTH);

        // Add listeners for the text inputs
    center_tf.addActionListener(this);
    // Focus loss also marks a field pending, so edited text is applied on Resample even without
    // pressing Enter.
    center_tf.addFocusListener(this);
    size_tf.addActionListener(this);
    size_tf.addFocusListener(this);
        // Add listeners for the buttons
    multi_b.addActionListener(this);
    plus_b.addActionListener(this);
    divide_b.addActionListener(this);
    minus_b.addActionListener(this);
    reset_b.addActionListener(this);
    resample_b.addActionListener(this);
    cancel_b.addActionListener(this);
    
    // Created last, so listeners can be added only after construction finishes.
    changes = new PropertyChangeSupport(this);

  }
  
//-------------------------------------------------------------------
  private void addComponent(Container container, Component component,
  	     GridBagConstraints gridbagconstraints, int x, int y,
  	     int width, int height) {
    // Casts the container's layout, so the container must already use a GridBagLayout.
    GridBagLayout gridbaglayout = (GridBagLayout)container.getLayout();
    gridbagconstraints.gridx = x;
    gridbagconstraints.gridy = y;
    gridbagconstraints.gridwidth = width;
    gridbagconstraints.gridheight = height;
    container.add(component);
    gridbaglayout.setConstraints(component, gridbagconstraints);
  }
//--------------------------------------------------------------
// Update center coordinate string
  private void updateCenterStr(double[] sky, int sys, double epoch) {
    String csys1, csys2, dbl1, dbl2, centerOb=null, str = null;
    ExamParam param;
    // With a usable projection the text is longitude and latitude with two decimals, followed by
    // the system and epoch names from ExamParam; otherwise it is the pixel pair with two decimals,
    // tagged "(pixel)".
    if (proj_status == 0) {
      param = new ExamParam();
      param.setSys(sys);
      param.setEpoch(epoch);
      dbl1  = DblFmt.simpleFmt(sky[0],2);
      dbl2  = DblFmt.simpleFmt(sky[1],2);
      csys1 = param.getCsys();
      csys2 = param.getCepoch();
      str = dbl1 + " " + dbl2 + " " + csys1 + " " + csys2;
    } else {
      dbl1  = DblFmt.simpleFmt(sky[0],2);
      dbl2  = DblFmt.simpleFmt(sky[1],2);
      str = dbl1 + " " + dbl2 + " " + "(pixel)";
    }
    center_tf.setText(str);
  }
//------------------------------------------------------------------------      
private int computeSampleSize(int numPix) {
  // Doubles the step and quarters the count until the sampled box holds at most 1024x1024 pixels.
  // For a 4096x4096 box: 16777216 → 4194304 (step 2) → 1048576 (step 4), which is not above the
  // limit, so 4 is returned. A count of zero or below returns 1.
  int maxNumPix = 1048576;  /* = 1024**2 */
  int sampSize = 1;
  while(numPix > maxNumPix) {
    numPix /= 4;
    sampSize *= 2;
  }
  return sampSize;
}
//------------------------------------------------------------------------
//    actionPerformed
//------------------------------------------------------------------------
  public void actionPerformed (ActionEvent event) {

    // Every branch tests the event source in turn; any exception is shown in a dialog and passed
    // to ErrorLog.writeError instead of leaving the handler.
    try {

    // Enter in a text field only marks it pending; the text is read when Resample is pressed.
    if (event.getSource() == size_tf) processSize = true;
    if (event.getSource() == center_tf) processCenter = true;

  
    if (event.getSource() == multi_b) {		// x2 size

      // The zoom buttons do nothing until a NewImage event has given imageParam an image.
      if (imageParam.getImage() == null)  return;
     
      if (debug) {
        System.out.println("From multi_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
        System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
        System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
        System.out.println("nsamp= "+nsamp);
      }
	
      // Doubling is capped per axis at the original dimensions, so a box can become non-square at
      // the image edge.
      im_sz[0] = im_sz[0] * 2;
      im_sz[1] = im_sz[1] * 2;
      
      if(im_sz[0] > ns_orig)  im_sz[0] = ns_orig;
      if(im_sz[1] > nl_orig)  im_sz[1] = nl_orig;
      
      // Recenters on cpix with rounding; e.g. cpix 500 and a new width of 800 give
      // (int)(500-400+0.5) = 100.
      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);
      
      // Clamps so the box stays inside the original image; a box as wide as the image ends with ul
      // 0.
      if (im_ul[0] < 0) im_ul[0] = 0;	
      if (im_ul[1] < 0) im_ul[1] = 0;	
      if ((im_ul[0]+im_sz[0]) >= ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
      if ((im_ul[1]+im_sz[1]) >= nl_orig)  im_ul[1] = nl_orig-im_sz[1];	

      // cpix is rederived from the clamped box, so a center near an edge moves inward.
      cpix[0] = im_ul[0] + im_sz[0]/2.0;
      cpix[1] = im_ul[1] + im_sz[1]/2.0;
    
      // The step follows the new pixel count; e.g. 2048x2048 = 4194304 gives 2.
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
      
	   
      if (debug) {
        System.out.println("after multi_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
	  
      sample_label.setText(String.valueOf(nsamp));
  	  
      // The size field reports the longer axis: pixels × |cdelt_orig[0]| degrees × 60. E.g. 1000
      // px at 0.000278 deg gives 16.68 arcmin.
      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field
	  
      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }	  

      // Original pixels map to stamp pixels by integer division by nsamp_orig, then scaling by
      // stamp_factor with rounding. E.g. ul 1000, nsamp_orig 4, factor 0.25: 1000/4 = 250, then
      // 62.5 + 0.5 → 63.
      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      // The canvas receives the tentative stamp box together with the committed one in
      // old_ul/old_sz, which stays unchanged here.
      canvas.setImage(imageParam, old_ul, old_sz, 1.0);

      // memory_sz, im_ul and nsamp together describe the request that Resample will send; e.g.
      // 2048x2048 at step 2 gives 1024x1024.
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);
     	  
      // Clears the pending flags so stale typed text is not reapplied over this button's result on
      // the next Resample.
      processSize = false;
      processCenter = false;
    
    }

    if (event.getSource() == divide_b) {	// size/2

      if (imageParam.getImage() == null)  return;
      
      if (debug) {
        System.out.println("From divide_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
        System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
        System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
        System.out.println("nsamp= "+nsamp);
      }
	
      // Halving rounds half up, e.g. 401 becomes 201; the box is recentered on cpix, which itself
      // is left unchanged.
      im_sz[0] = (int)(im_sz[0]/2.0 + 0.5);
      im_sz[1] = (int)(im_sz[1]/2.0 + 0.5);
      
    
      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);
      
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
      
	   
      if (debug) {
        System.out.println("after divide_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
	  
      sample_label.setText(String.valueOf(nsamp));
  	  
      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field
	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);

      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      canvas.setImage(imageParam, old_ul, old_sz, 1.0);
      
     	  
      processSize = false;
      processCenter = false;
    }
    
    if (event.getSource() == plus_b) {		// size x 1.2

      if (imageParam.getImage() == null)  return;
      
      if (debug) {
        System.out.println("From plus_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
        System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
        System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
        System.out.println("nsamp= "+nsamp);
      }
	
      // Growing by 20% rounds to the nearest pixel, e.g. 250 → 300, then caps at the original
      // dimensions as *2 does.
      im_sz[0] = (int)(im_sz[0] * 1.2 + 0.5);
      im_sz[1] = (int)(im_sz[1] * 1.2 + 0.5);

      if(im_sz[0] > ns_orig)  im_sz[0] = ns_orig;
      if(im_sz[1] > nl_orig)  im_sz[1] = nl_orig;
      
      int newSzX, newSzY;
      int centerPtX, centerPtY;
      
      newSzX = im_sz[0];
      newSzY = im_sz[1];
      centerPtX = newSzX/2;
      centerPtY = newSzY/2;             
              
    
      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);

      if (im_ul[0] < 0) im_ul[0] = 0;	
      if (im_ul[1] < 0) im_ul[1] = 0;	
      if ((im_ul[0]+im_sz[0]) >= ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
      if ((im_ul[1]+im_sz[1]) >= nl_orig)  im_ul[1] = nl_orig-im_sz[1];

      cpix[0] = im_ul[0] + im_sz[0]/2.0;
      cpix[1] = im_ul[1] + im_sz[1]/2.0;
      
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
      
      if (debug) {
        System.out.println("after plus_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
	  
      sample_label.setText(String.valueOf(nsamp));
  	  
      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field

      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }	  
	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      canvas.setImage(imageParam, old_ul, old_sz, 1.0);
     	  
      processSize = false;
      processCenter = false;

    }

    if (event.getSource() == minus_b) {		// size x 0.8

      if (imageParam.getImage() == null)  return;
      
      if (debug) {
        System.out.println("From minus_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
        System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
        System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
        System.out.println("nsamp= "+nsamp);
      }
	
      // Shrinking by 20% rounds to the nearest pixel, e.g. 300 → 240, and the box is recentered on
      // the unchanged cpix.
      im_sz[0] = (int)(im_sz[0] * 0.8 + 0.5);
      im_sz[1] = (int)(im_sz[1] * 0.8 + 0.5);

      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);
      
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
      
      if (debug) {
        System.out.println("after minus_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
	  
      sample_label.setText(String.valueOf(nsamp));
  	  
      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field
	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      canvas.setImage(imageParam, old_ul, old_sz, 1.0);
     	  
      processSize = false;
      processCenter = false;

    }

    if (event.getSource() == resample_b) {

      // Size is applied before center. processCenterChange places the box using im_sz, so the new
      // size must already be in place. The typed center is read first, as the size change
      // rewrites its field.
      String center = center_tf.getText();
      // Each flag is cleared after its change runs, so the next Resample does not reapply the same
      // text.
      if(processSize) {
        processSizeChange(size_tf.getText());
	processSize = false;
      }
      if(processCenter) {
        processCenterChange(center);
	processCenter = false;
      }

      // Recomputed even when nothing was pending, so pressing Resample alone resends the current
      // box.
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;
      
      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);

      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      // Fired with a null old value, so PropertyChangeSupport delivers it every time; listeners
      // get the same resampleParam object each time.
      fireEvent();

      // The two-argument setImage is used here, without the old box; this box then becomes the
      // committed one in old_ul/old_sz.
      canvas.setImage(imageParam, 1.0);

      old_ul[0] = stamp_ul[0];
      old_ul[1] = stamp_ul[1];
      old_sz[0] = stamp_sz[0];
      old_sz[1] = stamp_sz[1];
      
      // The fields are refreshed from the final box, which can differ from the typed values after
      // rounding and clamping.
      sample_label.setText(String.valueOf(nsamp));

      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field

      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
     		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }
	  
    }
  

    if (event.getSource() == reset_b) {

      if (imageParam.getImage() == null)  return;
      
      // Restores the whole original image at the step it was loaded with; the center uses (n+1)/2,
      // e.g. 1001 columns give 501.
      im_ul[0] = 0;	
      im_ul[1] = 0;
      im_sz[0] = ns_orig;
      im_sz[1] = nl_orig;
      
      nsamp = nsamp_orig;
      cpix[0] = (ns_orig+1.)/2;
      cpix[1] = (nl_orig+1.)/2;
      
      if (debug) {
        System.out.println("reset_b: im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
	  
      // The in-memory size comes from sz_orig, the loaded dimensions, rather than from
      // im_sz/nsamp.
      memory_sz[0] = sz_orig[0];
      memory_sz[1] = sz_orig[1];

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp_orig);
      
      sample_label.setText(String.valueOf(nsamp_orig));
  	  
      ndim = ns_orig;
      if(ndim < nl_orig) ndim = nl_orig;
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field

      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }
      
      // The stamp box covers the whole stamp: sz_orig scaled by stamp_factor, starting at 0,0.
      stamp_ul[0] = 0;
      stamp_ul[1] = 0;
      stamp_sz[0] = (int)(sz_orig[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(sz_orig[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      // The canvas gets the previous committed box before old_* are overwritten with the full
      // stamp.
      canvas.setImage(imageParam, old_ul, old_sz, 1.0);

      old_ul[0] = stamp_ul[0];
      old_ul[1] = stamp_ul[1];
      old_sz[0] = stamp_sz[0];
      old_sz[1] = stamp_sz[1];

      processSize = false;
      processCenter = false;

    }

    // Hides the enclosing frame; this needs the panel to sit in a JFrame's root pane, or the cast
    // fails and the catch below reports it.
    if (event.getSource() == cancel_b) {
      ((JFrame)getRootPane().getParent()).setVisible(false);
    }
      
    } catch (Exception e) {
      // The same report-and-log handling is used by the mouse handlers.
      errorBeep("Caught exception: "+e.getMessage()+"\n"+
             "Check OasisErrLog.txt in your .oasis directory\n"+
	     "for more detail.");
      ErrorLog.writeError(e);
    }

  }
  
  //------------------------------------------------------------------------  
  public void focusGained(FocusEvent e) { } 

  public void focusLost(FocusEvent e) { 
   
    // Marks the field pending without reading it, so even an unedited field that loses focus is
    // reapplied on the next Resample.
    if (e.getSource() == size_tf) processSize = true;
    if (e.getSource() == center_tf) processCenter = true;
  
   }
   
//---------------------------------------------------------------------

  private void processSizeChange(String size_str) {

      // On non-numeric text the dialog appears and the method returns before any state changes;
      // size keeps its old value because the assignment never completes.
      try{
        size = Double.valueOf((size_str)).doubleValue();    
      } catch (NumberFormatException e) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null, "Sub-image size should be a number",
          "Click OK", JOptionPane.INFORMATION_MESSAGE);
	return;
      }
      
      if(debug) System.out.println("From processSizeChanage: "+
                                   "size_str= "+size_str);

      // E.g. 5 arcmin → 0.08333 deg; at 0.0002778 deg per pixel that rounds to a 300 px side.
      size /= 60.;  // arcminutes to degrees
	    
      im_sz[0] = (int)(size/Math.abs(cdelt_orig[0]) + 0.5);
        // square sub-image
      im_sz[1] = im_sz[0];

      // Each axis is capped separately, so a 300 px request on a 200-row image becomes 300x200.
      if (im_sz[0] > ns_orig) im_sz[0] = ns_orig;
      if (im_sz[1] > nl_orig) im_sz[1] = nl_orig;
					  
      // The box is centered on cpix and clamped inside the image, as the zoom buttons do.
      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);

      if (im_ul[0] < 0) im_ul[0] = 0;	
      if (im_ul[1] < 0) im_ul[1] = 0;	
      if ((im_ul[0]+im_sz[0]) >= ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
      if ((im_ul[1]+im_sz[1]) >= nl_orig)  im_ul[1] = nl_orig-im_sz[1];
    
      // The step depends only on the clamped im_sz, so computing it before cpix is rederived gives
      // the same result.
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
      
      cpix[0] = im_ul[0] + im_sz[0]/2.0;
      cpix[1] = im_ul[1] + im_sz[1]/2.0;
      
      if (debug) {
        System.out.println("im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
      }
	  
      sample_label.setText(String.valueOf(nsamp));
      
      // The field shows the width actually obtained after rounding and capping, not the typed
      // text.
      size = Math.abs(cdelt_orig[0])*im_sz[0]*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));
      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;
      
      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);
      
    }
   

  private void processCenterChange(String center_str){

      ParseCoord parseCoord;
      double[] sky = new double[2];
      int csys, sys;
      double epoch, epoch_img;
      
      // Typed centers need a projection; without one an error dialog is shown and nothing changes.
      if(proj_status != 0) {  // no projection
        errorBeep("Image does not contain projection information\n"+
      	          "to process this function.");
	return;
      }

      try {
        // A parse failure surfaces as IOException and aborts; otherwise the parsed longitude,
        // latitude, system and epoch are read below.
        parseCoord = new ParseCoord(center_str);
      } catch (IOException ie) {
        errorBeep(ie.getMessage());
	return;
      }
      
      sky[0] = parseCoord.getLon();
      sky[1] = parseCoord.getLat();
      sys    = parseCoord.getSys();
      epoch  = parseCoord.getEpoch();
      
      csys      = proj_orig.getCsys();
      epoch_img = proj_orig.getEpoch();
      
      if (debug) {
        System.out.println("From RdSubImage: sky= "+sky[0]+" "+sky[1]);
        System.out.println("csys= "+sys+" epoch= "+epoch);
        System.out.println("csys_img= "+csys+" epoch_img= "+epoch_img);
      }
      
      // Converts through SkyCoord only when the system or epoch differs from the image's, so
      // sky2pix receives coordinates in the image's own frame.
      if ((sys != csys) || (epoch != epoch_img)) {
        SkyCoord new_sky = null;
	try {
	    new_sky = new SkyCoord(sky[0],sky[1],sys,epoch);
	} catch (SkyCoordException ce) {
	    errorBeep(ce.getMessage());
	    return;
	}
        sky[0] = new_sky.lon(csys,epoch_img);
        sky[1] = new_sky.lat(csys,epoch_img);
      }

      if (debug) {
        System.out.println("CoordTranferred: sky= "+sky[0]+" "+sky[1]);
      }
      double[] pix = proj_orig.sky2pix(sky);
      // A center outside the original image is rejected before cpix and im_ul change.
      if ((pix[0] < 0.) || (pix[0] >= ns_orig) ||
          (pix[1] < 0.) || (pix[1] >= nl_orig)) {
        errorBeep("Input location out of image range!");
	return;
      }
      // cpix now refers to the array that sky2pix returned.
      cpix = pix;

      im_ul[0] = (int)(cpix[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(cpix[1]-im_sz[1]/2.0 + 0.5);
      // If the box would cross an edge it is shifted inside, cpix and both fields are rewritten,
      // and the user is told. A box touching the far edge exactly is accepted.
      if ((im_ul[0] < 0) || (im_ul[1] < 0) ||
          (im_ul[0]+im_sz[0] > ns_orig) || (im_ul[1]+im_sz[1] > nl_orig)) {
	if (im_ul[0] < 0) im_ul[0] = 0;	
	if (im_ul[1] < 0) im_ul[1] = 0;	
	if ((im_ul[0]+im_sz[0]) > ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
	if ((im_ul[1]+im_sz[1]) > nl_orig)  im_ul[1] = nl_orig-im_sz[1];
        cpix[0] = im_ul[0] + im_sz[0]/2.0;
	cpix[1] = im_ul[1] + im_sz[1]/2.0;
	updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		        proj_orig.getEpoch());
	ndim = im_sz[0];
	if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
	size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
	size_tf.setText(DblFmt.simpleFmt(size,2));  // field
	errorBeep("Center & size adjusted to avoid out of image bound");
      }
      // The step is recomputed although im_sz is unchanged here, keeping nsamp, memory_sz and the
      // payload consistent.
      nsamp = computeSampleSize(im_sz[0]*im_sz[1]);
    
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;
      
      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);
      
    }      
     
//------------------------------------------------------------------------
// when there is a new image, this propertyChange will take place
//------------------------------------------------------------------------

public void propertyChange(PropertyChangeEvent event) {
    
  // Only "NewImage" is handled; other property names are ignored.
  if(event.getPropertyName().equals("NewImage")) {
    ImageParam newValue = (ImageParam)event.getNewValue();
      
    if(debug) {
      System.out.println("\nXXX RdSubImage: receive NewImage"+
                         "event");
      System.out.println("image= "+newValue.getImage());
      System.out.println("stampImage= "+(newValue.getStampImage()));
    }

    // The event value must carry the FitsImage; its original header drives all pixel/sky
    // conversion and size reporting.
    fitsImage = newValue.getFitsImage();
    imageParam.setImageProjection(newValue.getImageProjection());

    hdr_orig   = fitsImage.getImFitsHdrOrig();
    proj_orig  = new ImageProjection(hdr_orig);
    proj_status = proj_orig.getProjectionStatus();
    cdelt_orig  = hdr_orig.getCdelt();
    ns_orig = fitsImage.getNcolsOrig();
    nl_orig = fitsImage.getNrowsOrig();
    ndim = ns_orig;
    if(nl_orig > ns_orig) ndim = nl_orig;
    // The pending box starts as the whole original image.
    im_sz[0] = ns_orig;
    im_sz[1] = nl_orig;
    
    // ns, nl and the UL describe the image as loaded, which may be a sampled subset of the
    // original.
    ns = fitsImage.getNcols();
    nl = fitsImage.getNrows();
    nsamp_orig = fitsImage.getSampleSize();
    nsamp = nsamp_orig;
    im_ul = fitsImage.getUL();
    // ul_orig copies the values because im_ul is later changed in place by every edit.
    ul_orig[0] = im_ul[0];
    ul_orig[1] = im_ul[1];
    sz_orig[0] = ns;
    sz_orig[1] = nl;
      
    if(debug) {
       System.out.println("RdSubImage.NewImage: "+
                          "ns_orig= "+ns_orig+
			  "nl_orig= "+nl_orig);
       System.out.println("ns= "+ns+"nl= "+nl);
       System.out.println("ul_orig= "+ul_orig[0]+" "+ul_orig[1]);
       System.out.println("sz_orig= "+sz_orig[0]+" "+sz_orig[1]);
       System.out.println("im_sz= "+im_sz[0]+" "+im_sz[1]);
       System.out.println("stamp_ul= "+stamp_ul[0]+" "+stamp_ul[1]);
       System.out.println("stamp_sz= "+stamp_sz[0]+" "+stamp_sz[1]);
    }

    proj = imageParam.getImageProjection();

    // stamp_factor scales loaded pixels to canvas pixels; e.g. ns 1000 at 0.25 gives a 250-wide
    // stamp.
    stamp_factor = newValue.getStampFactor();  

    stampWidth  = (int)(ns*stamp_factor);
    stampHeight = (int)(nl*stamp_factor);

    if (debug) {
      System.out.println("ns= "+ns+" nl= "+nl);
      System.out.println("stampWidth= "+stampWidth+" stampHeight= "+stampHeight);
      System.out.println("oldWidth= "+oldWidth+" oldHeight= "+oldHeight);
      System.out.println("From RdSubImage: stamp factor= "+stamp_factor);
    }

    sample_label.setText(String.valueOf(nsamp_orig));

    size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
    size_tf.setText(DblFmt.simpleFmt(size,2));     // field 

    // Centered on the middle of the original image, the same formula Reset uses.
    cpix[0] = (ns_orig+1.0)/2;
    cpix[1] = (nl_orig+1.0)/2;
    
    double[] sky = null;

    if (proj_status == 0) {
      sky = proj_orig.pix2sky(cpix);
      updateCenterStr(sky, proj_orig.getCsys(), proj_orig.getEpoch());
    } else {
      updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
    }
    
    if(debug) System.out.println("center_sky= "+sky[0]+" "+sky[1]);
    
    // The UL converts from original pixels through nsamp_orig, but the size starts from sz_orig,
    // which is already in loaded pixels, so only stamp_factor applies to it.
    stamp_ul[0] = im_ul[0]/nsamp_orig;
    stamp_ul[1] = im_ul[1]/nsamp_orig;

    stamp_sz[0] = sz_orig[0];
    stamp_sz[1] = sz_orig[1];

    stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
    stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
    stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
    stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);

    // The loaded region becomes the committed box; pending flags are cleared so earlier typing is
    // dropped.
    old_ul[0] = stamp_ul[0];
    old_ul[1] = stamp_ul[1];
    old_sz[0] = stamp_sz[0];
    old_sz[1] = stamp_sz[1];
    processSize = false;
    processCenter = false;

    imageParam.setUL(stamp_ul);
    imageParam.setCanvasSz(stamp_sz);
    imageParam.setFactor(1.0);
    // Once imageParam holds an image, the zoom and Reset buttons stop returning early.
    imageParam.setImage(newValue.getStampImage(), stampWidth, stampHeight);
      
    if(debug) {
      System.out.println("stampImage: "+newValue.getStampImage());
    }
    
    if(debug) System.out.println("RdSubImage.NewImageSignal: ");
      
    // The canvas is built once and listened to for mouse release and drag; later images remove it
    // before re-adding, so it is never added twice.
    if(canvas == null) {
      canvas = new ImageStamp(imageParam, 1.0);
      canvas.addMouseListener(this);
      canvas.addMouseMotionListener(this);
    } else {
      this.remove(canvas);
      canvas.setImage(imageParam, 1.0);
    }
    
    this.add(canvas, BorderLayout.NORTH);
     
    if(stampWidth != oldWidth || stampHeight != oldHeight) {
      oldWidth = stampWidth;
	    oldHeight = stampHeight;
    }

    // Packs the enclosing JFrame so it resizes to the new stamp through getPreferredSize; like
    // Cancel, this needs a JFrame parent.
    JFrame myFrame = ((JFrame)getRootPane().getParent());
    myFrame.pack();
    myFrame.repaint();

  }
}

//------------------------------------------------------------------------
  public void mousePressed(MouseEvent me) { }

  public void mouseEntered(MouseEvent me) { }

  public void mouseExited(MouseEvent me) { }

  public void mouseReleased(MouseEvent me) {

    // Only releases on the stamp canvas move the box.
    if(me.getSource() == (Object)canvas) {
    try {
        
      // Canvas pixel to original pixel: divide by stamp_factor, then multiply by nsamp_orig. E.g.
      // x 100 at factor 0.5 and step 2 gives 400.
      center[0] = me.getX()/stamp_factor;
      center[1] = me.getY()/stamp_factor;

      center[0] *= nsamp_orig;	// real size
      center[1] *= nsamp_orig;
	
      if(debug) {
        System.out.println("From mouseRelease: cursor= "+me.getX()+" "+me.getY());
        System.out.println("stamp_factor= "+stamp_factor);
        System.out.println("nsamp_orig= "+nsamp_orig);
        System.out.println("center= "+center[0]+" "+center[1]);
      }
      
      // Releases outside the original image are ignored and change nothing.
      if ((center[0] < 0.) || (center[0] >= ns_orig) ||
        (center[1] < 0.) || (center[1] >= nl_orig)) return;
      
      // The center field is written once for the raw click and again below for the clamped center;
      // a null from pix2sky aborts before the box moves.
      if (proj_status == 0) {
        double[] sky = proj_orig.pix2sky(center);
        if(sky == null) return;
        updateCenterStr(sky, proj_orig.getCsys(), proj_orig.getEpoch());
      } else {
        updateCenterStr(center, proj_orig.getCsys(), proj_orig.getEpoch());
      }
	  
      // The box keeps its size and moves under the cursor, then is clamped inside the image, so
      // near an edge the cursor ends up off-center.
      im_ul[0] = (int)(center[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(center[1]-im_sz[1]/2.0 + 0.5);
      
      if (im_ul[0] < 0) im_ul[0] = 0;	
      if (im_ul[1] < 0) im_ul[1] = 0;	
      if ((im_ul[0]+im_sz[0]) >= ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
      if ((im_ul[1]+im_sz[1]) >= nl_orig)  im_ul[1] = nl_orig-im_sz[1];	

	  
      cpix[0] = im_ul[0] + im_sz[0]/2.0;
      cpix[1] = im_ul[1] + im_sz[1]/2.0;
  	  
      // The size does not change on a click; the size field is refreshed anyway.
      ndim = im_sz[0];
      if (im_sz[0] < im_sz[1]) ndim = im_sz[1];
	  
      if (debug) {
        System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
        System.out.println("im_sz= "+im_sz[0]+" "+im_sz[1]);
	System.out.println("cpix= "+cpix[0]+" "+cpix[1]);
	System.out.println("nsamp= "+nsamp);
      }
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field

      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }	  
	  	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      // Shows the moved box against the committed one; nothing is sent to listeners until
      // Resample.
      canvas.setImage(imageParam, old_ul, old_sz, 1.0);
      
    } catch (Exception e) {
      errorBeep("Caught exception: "+e.getMessage()+"\n"+
             "Check OasisErrLog.txt in your .oasis directory\n"+
	     "for more detail.");
      ErrorLog.writeError(e);
    }
  }

  }

//------------------------------------------------------------------------
  public void mouseMoved(MouseEvent me) { }

  public void mouseDragged(MouseEvent me) {

    int new_sz[] = new int[2];

    // Dragging follows the same steps as a release, so the box tracks the cursor on every motion
    // event.
    if(me.getSource() == (Object)canvas) {
    try {
        
      center[0] = me.getX()/stamp_factor;
      center[1] = me.getY()/stamp_factor;
      
      center[0] *= nsamp_orig;	// real size
      center[1] *= nsamp_orig;
      
      if ((center[0] < 0.) || (center[0] >= ns_orig) ||
          (center[1] < 0.) || (center[1] >= nl_orig)) return;
      
      if (proj_status == 0) {
        double[] sky = proj_orig.pix2sky(center);
        if(sky == null) return;
        updateCenterStr(sky, proj_orig.getCsys(), proj_orig.getEpoch());
      } else {
        updateCenterStr(center, proj_orig.getCsys(), proj_orig.getEpoch());
      }
      
      new_sz[0] = im_sz[0]/2;
      new_sz[1] = im_sz[1]/2;
      
      im_ul[0] = (int)(center[0]-im_sz[0]/2.0 + 0.5);
      im_ul[1] = (int)(center[1]-im_sz[1]/2.0 + 0.5);
      
      if (im_ul[0] < 0) im_ul[0] = 0;	
      if (im_ul[1] < 0) im_ul[1] = 0;	
      if ((im_ul[0]+im_sz[0]) >= ns_orig)  im_ul[0] = ns_orig-im_sz[0];	
      if ((im_ul[1]+im_sz[1]) >= nl_orig)  im_ul[1] = nl_orig-im_sz[1];	

      cpix[0] = im_ul[0] + im_sz[0]/2.0;
      cpix[1] = im_ul[1] + im_sz[1]/2.0;
  	  
      ndim = im_sz[0];
      if(im_sz[0] < im_sz[1]) ndim = im_sz[1];
      size = Math.abs(cdelt_orig[0])*ndim*60.;  // in arcminutes
      size_tf.setText(DblFmt.simpleFmt(size,2));  // field

      if (proj_status == 0) {
        updateCenterStr(proj_orig.pix2sky(cpix), proj_orig.getCsys(),
      		            proj_orig.getEpoch());
      } else {
        updateCenterStr(cpix, proj_orig.getCsys(), proj_orig.getEpoch());
      }	  
	  	  
      memory_sz[0] = im_sz[0]/nsamp;
      memory_sz[1] = im_sz[1]/nsamp;

      resampleParam.setSubsetUL(im_ul);
      resampleParam.setSubsetSz(memory_sz);
      resampleParam.setSampleSize(nsamp);

      stamp_ul[0] = im_ul[0]/nsamp_orig;
      stamp_ul[1] = im_ul[1]/nsamp_orig;

      stamp_sz[0] = im_sz[0]/nsamp_orig;
      stamp_sz[1] = im_sz[1]/nsamp_orig;

      stamp_ul[0] = (int)(stamp_ul[0]*stamp_factor + 0.5);
      stamp_ul[1] = (int)(stamp_ul[1]*stamp_factor + 0.5);
      stamp_sz[0] = (int)(stamp_sz[0]*stamp_factor + 0.5);
      stamp_sz[1] = (int)(stamp_sz[1]*stamp_factor + 0.5);
      
      imageParam.setUL(stamp_ul);
      imageParam.setCanvasSz(stamp_sz);
      imageParam.setFactor(1.0);

      canvas.setImage(imageParam, old_ul, old_sz, 1.0);
     	  
      } catch (Exception e) {
      errorBeep("Caught exception: "+e.getMessage()+"\n"+
             "Check OasisErrLog.txt in your .oasis directory\n"+
	     "for more detail.");
      ErrorLog.writeError(e);
    }
  }

  }

  public void mouseClicked(MouseEvent me) { }
//------------------------------------------------------------------------
  public synchronized void addPropertyChangeListener(PropertyChangeListener p) {
    // Listeners registered here receive the "Resample" event that fireEvent sends.
    changes.addPropertyChangeListener(p);
  }

  public void removePropertyChangeListener(PropertyChangeListener p) {
    changes.removePropertyChangeListener(p);
  }

  private void fireEvent() {
    
    changes.firePropertyChange("Resample", null, resampleParam);
    
  }

//-------------------------------------------------------------------

  public Dimension getPreferredSize() {
    // Width is the stamp width but at least 280; height is the stamp height plus 128 for the
    // controls. E.g. a 250x200 stamp gives 280x328.
    int w = stampWidth;
    int h = stampHeight;
    if(width > w) w = width;
    h += height;
    Dimension dim = new Dimension(w,h);
    return dim;
  }
//--------------------------------------------------------------------------
 private void errorBeep(String message){
    // Beeps and shows a modal error dialog with no parent component; the caller waits until it is
    // dismissed.
    Toolkit.getDefaultToolkit().beep(); 
    JOptionPane.showMessageDialog(null, message, "Click OK", 
      JOptionPane.ERROR_MESSAGE); 
  }
  //--------------------------------------------------------------------------
  public static void main (String argv[]) {
    // Shows the panel alone in a frame with no image loaded and prints the packed frame size.
    Dimension d1;
    JFrame rs = new JFrame();
    RdSubImage resample = new RdSubImage();
    rs.setContentPane(resample);
    rs.pack();
    rs.setVisible(true);
    d1 = rs.getSize();
    System.out.println("d1.width= "+d1.width+" d1.height= "+d1.height+"\n");
    
  }
}
