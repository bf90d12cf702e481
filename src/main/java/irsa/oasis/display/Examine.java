/*
 * Provides a Swing panel for defining a circular or box region on an image by center coordinates
 * plus a radius or a width and height in arcminutes, and for showing that region's pixel
 * statistics. Apply converts sizes to degrees, parses the coordinate text, writes everything into
 * the shared ExamParam and fires "ExamInput"; Cancel fires "ExamClose"; switching tabs fires
 * "ExamState". Results return through propertyChange as an "ExamArea" event whose ExamParam
 * replaces the current one and refills the fields, pixel-size labels and statistics panels. The
 * same ExamParam object is the new value of every outgoing event, so listeners see whatever this
 * panel last wrote into it.
 */
package irsa.oasis.display;

import irsa.coord.ParseCoord;
import irsa.oasis.util.ErrorLog;
import irsa.util.DblFmt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Pane giving information of the image regarding a defined selected 
 * region. The region could be in circle or box, in which the statistics 
 * of all the pixels are calculated.  
 * 
 */
public class Examine extends JPanel implements ActionListener, FocusListener, 
ChangeListener, PropertyChangeListener {
	private Font font = new Font("Monospaced", Font.BOLD, 12);
	private Color bgcolor = new Color(192, 192, 192);
	private JTextField coord_tf, radius_tf, width_tf, height_tf;
	private JLabel centroid_label, wcentroid_label, npix_rlabel, npix_wlabel, 
	               npix_hlabel, value_label, min_label, max_label, 
	               minloc_label, maxloc_label, mean_label, std_label, area_label,
	               integral_label;
	private JButton apply_circle_b, apply_box_b, cancel_circle_b, cancel_box_b;
	private JTabbedPane ptab;
	/**
	 * One statistics panel per tab, filled from the ExamParam received in an "ExamArea" event.
	 */
	private AreaStatisPanel pflux_circle = null;
	private AreaStatisPanel pflux_box = null;

	/**
	 * Holds "circle" or "box", matching tab index 0 or 1 of ptab.
	 */
	private String shape="circle";
	/**
	 * Last text read from the input fields, refreshed on Apply or when a field loses focus.
	 */
	private String coord_str = null, width = null, height = null, 
	               radius = null;
	
	/**
	 * Region description sent out with events; replaced by the object carried in each incoming
	 * "ExamArea" event.
	 */
	private ExamParam examParam = null;

	/**
	 * Dispatches the three outgoing properties "ExamInput", "ExamState" and "ExamClose".
	 */
	PropertyChangeSupport changes;
	/**
	 * Constructor for Examine.
	 */
	public Examine() {
		// Builds a coordinate row above a tabbed pane whose tab 0 is the circle form and tab 1 the
		// box form; stateChanged and setShape depend on that index order.
		setFont(font);
		setBackground(bgcolor);
		
		coord_tf = new JTextField(30);
		JLabel coord_label = new JLabel("Center Coordinates ");
		coord_label.setForeground(Color.black);
		JPanel pcoord = new JPanel();
		pcoord.setBackground(bgcolor);
		pcoord.setBorder(BorderFactory.createRaisedBevelBorder());
		pcoord.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		pcoord.add(coord_label);
		pcoord.add(coord_tf);
		
		apply_circle_b = new JButton("Apply");
		apply_circle_b.setBackground(bgcolor);
		cancel_circle_b = new JButton("Cancel"); 
		cancel_circle_b.setBackground(bgcolor);
		apply_box_b = new JButton("Apply");
		apply_box_b.setBackground(bgcolor);
		cancel_box_b = new JButton("Cancel");
		cancel_box_b.setBackground(bgcolor);
		
		pflux_circle = new AreaStatisPanel();
		radius_tf = new JTextField(10);
		JLabel radius_label = new JLabel("Radius ");
		radius_label.setForeground(Color.black);
		npix_rlabel = new JLabel("");
		npix_rlabel.setForeground(Color.black);
		JPanel pradius = new JPanel();
		pradius.setBackground(bgcolor);
		pradius.setBorder(BorderFactory.createRaisedBevelBorder());
		pradius.setLayout(new BorderLayout());
		JPanel pradius1 = new JPanel();
		pradius1.setBackground(bgcolor);
		pradius1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		pradius1.add(radius_label);
		pradius1.add(radius_tf);
		// Radius is typed in arcminutes and converted to degrees on Apply.
		pradius1.add(new JLabel(" arcmin "));
		pradius1.add(npix_rlabel);
		JPanel pradius2 = new JPanel();
		pradius2.setBackground(bgcolor);
		pradius2.setLayout(new FlowLayout());
		pradius2.add(apply_circle_b);
		pradius2.add(new JLabel("          "));
		pradius2.add(cancel_circle_b);
		pradius.add(pradius1, BorderLayout.NORTH);
		pradius.add(pradius2, BorderLayout.CENTER);
		pradius.add(pflux_circle, BorderLayout.SOUTH);
		
		
		width_tf = new JTextField(10);
		height_tf = new JTextField(10);
		JLabel width_label = new JLabel("w ");
		width_label.setForeground(Color.black);
		JLabel height_label = new JLabel("    h ");
		height_label.setForeground(Color.black);
		// The space-only text reserves width before a pixel count is written into these labels.
		npix_wlabel = new JLabel("                    ");
		npix_wlabel.setForeground(Color.black);
		npix_hlabel = new JLabel("                                     ");
		npix_hlabel.setForeground(Color.black);
		
		JPanel pbox = new JPanel();
		pbox.setBackground(bgcolor);
		pbox.setBorder(BorderFactory.createRaisedBevelBorder());
		pbox.setLayout(new BorderLayout());
		JPanel pwidth = new JPanel();
		pwidth.setBackground(bgcolor);
		pwidth.setBorder(BorderFactory.createRaisedBevelBorder());
		pwidth.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
		pwidth.add(width_label);
		pwidth.add(width_tf);
		pwidth.add(new JLabel(" arcmin "));
		pwidth.add(npix_wlabel);
		pwidth.add(height_label);
		pwidth.add(height_tf);
		pwidth.add(new JLabel(" arcmin "));
		pwidth.add(npix_hlabel);
		JPanel pwidth1 = new JPanel();
		pwidth1.setBackground(bgcolor);
		pwidth1.setLayout(new FlowLayout());
		pwidth1.add(apply_box_b);
		pwidth1.add(new JLabel("          "));
		pwidth1.add(cancel_box_b);
		pflux_box = new AreaStatisPanel();
		pbox.add(pwidth, BorderLayout.NORTH);
		pbox.add(pwidth1, BorderLayout.CENTER);
		pbox.add(pflux_box, BorderLayout.SOUTH);
		
		ptab = new JTabbedPane();
		ptab.setBackground(bgcolor);
		ptab.setBorder(BorderFactory.createRaisedBevelBorder());
		ptab.add("Circle", pradius);
		ptab.add("Box", pbox);

		JPanel pflux = new JPanel();
		pflux.setBackground(bgcolor);
	
		setLayout(new BorderLayout());
		add(pcoord, BorderLayout.NORTH);
		add(ptab, BorderLayout.CENTER);
	
	
		// Only the four buttons and the tab pane get this panel as listener here.
		apply_circle_b.addActionListener(this);
		cancel_circle_b.addActionListener(this);
		apply_box_b.addActionListener(this);
		cancel_box_b.addActionListener(this);
		ptab.addChangeListener(this);
		
		changes = new PropertyChangeSupport(this);
		
		// A default ExamParam lets stateChanged call setShape before any "ExamArea" event has
		// arrived.
		examParam = new ExamParam();
	}
	/**
	 * Places a component in a GridBagLayout container at cell (x, y) spanning w by h cells; the
	 * container's layout must be a GridBagLayout or the cast throws ClassCastException, and the
	 * passed gbc is changed in place so later calls sharing it inherit its fill and insets.
	 */
	private void addComponent(Container container, Component c,
			GridBagConstraints gbc, int x, int y, int w, int h) {
		GridBagLayout gbl = (GridBagLayout) container.getLayout();

		// define GridBagConstraints instance
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = w;
		gbc.gridheight = h;

		// add components
		container.add(c);

		// set gridbag layout
		gbl.setConstraints(c, gbc);

	}
	
	/**
	 * Dispatches on the event source: Cancel fires the close event, while each Apply validates the
	 * size fields, fills examParam and fires "ExamInput"; any unexpected exception is caught at
	 * the outer level, shown to the user and written to the error log.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == cancel_circle_b || 
				e.getSource() == cancel_box_b) {
				fireExamCloseEvent();
			}
			if (e.getSource() == apply_circle_b) {
				coord_str = coord_tf.getText();
				if (coord_str == null) return;
				shape = "circle";
				examParam.setShape(shape);
					
				radius = radius_tf.getText();
				// A null radius becomes "0", which the positive check below then rejects.
				if (radius == null)  radius = "0";
				
				try {
					// Dividing by 60 turns arcminutes into degrees, so "30" gives 0.5; zero or
					// negative values are refused and non-numeric text raises
					// NumberFormatException.
					double d = Double.valueOf(radius).doubleValue()/60.;  // to degree
					if (d <= 0.) {
						errorBeep("Radius should be larger than 0.");
						return;
					}
					// Shape and radius are stored before the coordinate is parsed, so a parse
					// failure leaves them updated in examParam without any event.
					examParam.setRadius(d);
				} catch (NumberFormatException ee){
					errorBeep("Could not convert radius string to double");
					return;
				}
				
				try {
					// ParseCoord splits the text into longitude, latitude, coordinate system and
					// epoch; its IOException message is shown to the user as is.
					ParseCoord pc = new ParseCoord(coord_str);
					examParam.setCoordStr(pc.getClon(), pc.getClat());

					examParam.setSys(pc.getSys());
					examParam.setEpoch(pc.getEpoch());
					 
					fireEvent();
				} catch (IOException ee) {
					errorBeep(ee.getMessage());
					return;
				}
					
			}

			if (e.getSource() == apply_box_b) {
				coord_str = coord_tf.getText();
				if (coord_str == null) return;
				shape = "box";
				examParam.setShape(shape);

				
				width = width_tf.getText();
				height = height_tf.getText();
				// If either field is null both become "0", so the check below rejects the box.
				if (width == null || height == null) {
					width = "0";
					height = "0";
				}
				try {
					// For example, "6" and "3" arcminutes become 0.1 and 0.05 degrees; either
					// value at or below zero stops the Apply.
					double w = Double.valueOf(width).doubleValue()/60.;  // to degree
					double h = Double.valueOf(height).doubleValue()/60.;
					if (w <= 0. || h <= 0.) {
						errorBeep("Width and Height should be larger than 0.");
						return;
					}
					examParam.setBoxDimension(w, h);
					
				} catch (NumberFormatException ee){
					errorBeep("Could not convert dimension string to double");
					return;
				}
				
								
				try {
					ParseCoord pc = new ParseCoord(coord_str);
					examParam.setCoordStr(pc.getClon(), pc.getClat());
					examParam.setSys(pc.getSys());
					examParam.setEpoch(pc.getEpoch());
				
					fireEvent();
				} catch (IOException ee) {
					errorBeep(ee.getMessage());
					return;
				}
			}

			// These branches only cache the current field text and fire nothing.
			if (e.getSource() == coord_tf) {
				coord_str = coord_tf.getText();
			
			}
			if (e.getSource() == radius_tf) {
				radius = radius_tf.getText();		
			}
			if (e.getSource() == width_tf) {
				width = width_tf.getText();		
			}
			if (e.getSource() == height_tf) {
				height = height_tf.getText();		
			}  

		}
		catch (Exception ee) {
			errorBeep("Caught exception: " + ee.getMessage() + "\n" +
			          "Check OasisErrLog.txt in your .oasis directory\n" +
			          "for more detail." );
			// Save the exception to a error log.
			ErrorLog.writeError(ee);
		}
    }
    /**
     * Maps the selected tab index to a shape, records it in examParam and tells listeners the
     * shape changed.
     */
    public void stateChanged(ChangeEvent e) {
	    if (e.getSource() == ptab) {
		    int i = ptab.getSelectedIndex();
		    if (i == 0) shape = "circle";
		    else if (i == 1) shape = "box";
		    examParam.setShape(shape);
		    
		    fireExamStateEvent();
		    
	    }
	}
	public void focusGained(FocusEvent e) { }
	/**
	 * Caches the text of whichever input field lost focus, without validating or firing anything.
	 */
	public void focusLost(FocusEvent e) 
	{ 
		if (e.getSource() == coord_tf) {
			coord_str = coord_tf.getText();
		}
		if (e.getSource() == radius_tf) {
			radius = radius_tf.getText();		
		}
		if (e.getSource() == width_tf) {
			width = width_tf.getText();		
		}
		if (e.getSource() == height_tf) {
			height = height_tf.getText();		
		}

	}
	
	/**
	 * Beeps, then shows a modal error dialog with no parent window, which blocks until the user
	 * clicks OK.
	 */
	private void errorBeep(String msg) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(null, msg, "Click OK", 
								JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Selects the tab by shape name; a tab change in turn runs stateChanged, which fires
	 * "ExamState".
	 */
	public void setShape(String sh) {
		if (sh.equals("circle")) {
			ptab.setSelectedIndex(0);
		}
		else if (sh.equals("box")) {
			ptab.setSelectedIndex(1);
		}
		else ptab.setSelectedIndex(2);
	}
	
	/**
	 * Add a PropertyChange listener
	 *
	 * @param listener a PropertyChangeListener.
	 */
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		// Registered listeners receive the "ExamInput", "ExamState" and "ExamClose" properties.
		changes.addPropertyChangeListener(listener);
	}
	/**
	 * Remove a PropertyChange listener
	 *
	 * @param listener a PropertyChangeListener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
	
	/**
	 * Fire the event.
	 */
	private void fireEvent() {
		// The old value is null, so PropertyChangeSupport delivers the event even though the same
		// examParam instance is sent every time.
		changes.firePropertyChange("ExamInput",null,examParam);
	}
	/**
	 * Fire the shape change event due to selecting different tab.
	 */
	private void fireExamStateEvent() {
		changes.firePropertyChange("ExamState",null,examParam);
	}
	/**
	 * Fire the Exammine close event due to clicking the cancel button
	 *
	 */
	private void fireExamCloseEvent() {
		// The new value is a fixed string; only the property name carries meaning.
		changes.firePropertyChange("ExamClose",null,"ExamClosed");
	}
	/**
	 * Handles only "ExamArea": it adopts the received ExamParam and fills the tab that matches its
	 * shape, leaving the other tab's fields unchanged.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("ExamArea")) {
			
			examParam = (ExamParam) evt.getNewValue();
			shape = examParam.getShape();
			String sys = examParam.getCsys();
			if (shape.equals("circle")) {
				double r = examParam.getRadius();
				double rPix = examParam.getRadiusPixels();
				// In the SCREEN system only the center is shown and the size field is blanked;
				// otherwise the system and epoch are appended and the size is converted back to
				// arcminutes, so 0.5 degrees is displayed as 30.
				if (sys.equals("SCREEN")) {
					coord_tf.setText(examParam.getClon() + " " + examParam.getClat());
					radius_tf.setText(" ");
					npix_rlabel.setText("(" + DblFmt.simpleFmt(rPix, 2) + " pixels)");
				}
				else {
					coord_tf.setText(examParam.getClon() + " " + examParam.getClat() + " " + 
							examParam.getCsys() + " " + examParam.getCepoch());
					radius_tf.setText(DblFmt.simpleFmt(r*60., 2));
					npix_rlabel.setText("(" + DblFmt.simpleFmt(rPix, 2) + " pixels)");
				}
				
				pflux_circle.setStatis(examParam);
			}
			else if (shape.equals("box")) {
		
				double w = examParam.getBoxWidth();
				double h = examParam.getBoxHeight();
				double wPix = examParam.getBoxWidthPixels();
				double hPix = examParam.getBoxHeightPixels();
				
				if (sys.equals("SCREEN")) {
					coord_tf.setText(examParam.getClon() + " " + examParam.getClat());
					width_tf.setText(" ");
					height_tf.setText(" ");
					npix_wlabel.setText("(" + DblFmt.simpleFmt(wPix, 2) + " pixels)");
					npix_hlabel.setText("(" + DblFmt.simpleFmt(hPix, 2) + " pixels)");
				}
				else {
					coord_tf.setText(examParam.getClon() + " " + examParam.getClat() + " " + 
							examParam.getCsys() + " " + examParam.getCepoch());
					width_tf.setText(DblFmt.simpleFmt(w*60., 2));
					height_tf.setText(DblFmt.simpleFmt(h*60., 2));
					npix_wlabel.setText("(" + DblFmt.simpleFmt(wPix, 2) + " pixels)");
					npix_hlabel.setText("(" + DblFmt.simpleFmt(hPix, 2) + " pixels)");
				}
				
				pflux_box.setStatis(examParam);			
			}
			
			// The frame is repacked because the new label and field texts can change the panel's
			// preferred size; this assumes the root pane sits directly in a JFrame.
			JFrame frame = (JFrame) (getRootPane().getParent());
			frame.pack();
		}
	}
	/**
	 * Opens the panel alone in a frame, with no listeners attached.
	 */
	public static void main(String [] args) {
		JFrame frame = new JFrame();
		frame.setTitle("Examine");
		frame.setContentPane(new Examine());
		frame.pack();
		frame.setVisible(true);
	}
}
