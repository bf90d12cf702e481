/*
 * Lets the user view and edit one focal-plane overlay: its name, a coordinate string typed into a
 * text field, and a rotation angle picked on a 0 to 360 slider. Edits are written into the current
 * FocalParam and announced to registered listeners as a "NewFocalParam" property change, while the
 * Cancel button announces "FocalClose". Incoming property changes ("NewFocal", "FocalEdit",
 * "FocalCursor", "UpdateFocalCoord") refill the widgets. The first two also choose which
 * FocalParam later edits modify, so until one of them arrives, typed text and angles are only kept
 * in this panel.
 */
package irsa.oasis.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * The FocalPanel shows the focal plane name, a field to enter
 * coordinates and a slider for the rotation angle.
 */
public class FocalPanel extends JPanel 
    implements ActionListener, FocusListener,
               MouseListener, MouseMotionListener, PropertyChangeListener  {

    private Font font = new Font("Monospaced", Font.BOLD, 12);
    private Color bgcolor = new Color(192,192,192);

    private String[] csys_values = {"EQUJ","EQUB", "ECLJ","ECLB", "GAL","SGAL"};
    private JLabel name_label;
    private JTextField coord_tf;
    private JTextField angle_tf;
    private JSlider angle_slider;
    private JButton cancel_b;

    private String focalName=null;
    private String coord_str=null;
    private double rotate_angle=0;

    private LayerObject currentFocalLayer=null;
    private FocalParam focalParam=null;

    PropertyChangeSupport changes;

    /**
     * Constructor for the FocalPanel 
     */
    public FocalPanel() {

        setFont(font);
        setBackground(bgcolor);

        setLayout(new BorderLayout());

	// Display focal name
	JLabel nameLabel=new JLabel("Instrument ");
	nameLabel.setFont(font);
        name_label=new JLabel("         ");
	name_label.setFont(font);

	JPanel name_panel=new JPanel();
	name_panel.setBackground(bgcolor);
	name_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	name_panel.add(nameLabel);
	name_panel.add(name_label);

	// Display coordinates
        JLabel coord_label=new JLabel("Coordinates ");
	coord_label.setFont(font);
        coord_tf=new JTextField(25);
        // Pressing Enter commits the text through actionPerformed; losing focus only records it in
        // coord_str and notifies no one.
        coord_tf.addActionListener(this);
	coord_tf.addFocusListener(this);

        JPanel coord_panel=new JPanel();
        coord_panel.setBackground(bgcolor);
	coord_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	coord_panel.add(coord_label);
	coord_panel.add(coord_tf);

	// Initialize the angle
	JLabel angle_label=new JLabel("Rotation Angle");
        angle_slider=new JSlider();
	angle_slider.setOrientation(JSlider.HORIZONTAL);
	angle_slider.setMinimum(0);
	angle_slider.setMaximum(360);
	angle_slider.setValue(0);
	angle_slider.setMajorTickSpacing(60);
	angle_slider.setMinorTickSpacing(10);
	angle_slider.setPaintTicks(true);
	angle_slider.setPaintLabels(true);
	angle_slider.setPreferredSize(new Dimension(300,45));
	// Only the mouse release is handled, so a drag changes nothing until the button is let go, and
	// then yields a single event.
	angle_slider.addMouseListener(this);
	angle_slider.addMouseMotionListener(this);

	JPanel angle_panel=new JPanel();
	angle_panel.setBackground(bgcolor);
	angle_panel.setLayout(new FlowLayout(FlowLayout.LEFT));
	angle_panel.add(angle_label);
	angle_panel.add(angle_slider);

	JPanel inputPanel=new JPanel();
	inputPanel.setBackground(bgcolor);
	inputPanel.setBorder(BorderFactory.createRaisedBevelBorder());
	inputPanel.setLayout(new BorderLayout());
	inputPanel.add(name_panel,BorderLayout.NORTH);
	inputPanel.add(coord_panel,BorderLayout.CENTER);
	inputPanel.add(angle_panel,BorderLayout.SOUTH);

	// Cancel button panel
	JPanel cancelPanel=new JPanel();
	cancelPanel.setBackground(bgcolor);
	cancelPanel.setBorder(BorderFactory.createRaisedBevelBorder());
	cancelPanel.setLayout(new BorderLayout());
	cancel_b=new JButton("Cancel");
	cancel_b.setBackground(bgcolor);
	cancel_b.addActionListener(this);
	cancelPanel.add(cancel_b,BorderLayout.CENTER);

	add(inputPanel,BorderLayout.CENTER);
	add(cancel_b,BorderLayout.SOUTH);

	changes = new PropertyChangeSupport(this);
    }
    

    /**
     * With focalParam still null, the typed text is kept in coord_str but no event is fired.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == coord_tf) {
	    coord_str=coord_tf.getText();
	    if (focalParam != null) {
		focalParam.setObjStr(coord_str);
		// The old value passed is null, so PropertyChangeSupport fires every time even though the
		// same FocalParam object is sent on each edit.
		fireNewParamEvent();
	    }
        } 
	if (e.getSource() == cancel_b) {
            fireFocalCloseEvent();
        }
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
	if (e.getSource() == coord_tf) {
	    coord_str=coord_tf.getText();
	}
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
        if (e.getSource() == angle_slider) {
	    // The slider holds whole degrees, so the angle passed on is always an integer value such
	    // as 90.0.
	    rotate_angle=angle_slider.getValue();
	    if (focalParam != null) {
		focalParam.setAngle(rotate_angle);
		fireNewParamEvent();
	    }
        } 
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    /**
     *  <pre>
     * Method to set the focal plane name displayed to that
     * of the current focal plane.
     *  </pre>
     */
    public void setFocalName(String name) {
	focalName=name;
	name_label.setText(name);
    }

    /**
     *  <pre>
     * Add a PropertyChangeListener
     *  </pre>
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener pcl) {
	changes.addPropertyChangeListener(pcl);
    }

    /**
     *  <pre>
     * Get rid of a property change listener.
     *  </pre>
     */
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
	changes.removePropertyChangeListener(pcl);
    }

    private void fireNewParamEvent() {
	// Listeners receive the FocalParam instance itself, not a copy, so they see later edits made
	// through it.
	changes.firePropertyChange("NewFocalParam", null, focalParam);
    }

    private void fireFocalCloseEvent() {
	changes.firePropertyChange("FocalClose", null, "FocalClose");
    }


    public void propertyChange(PropertyChangeEvent e) {

	String sourceName = e.getPropertyName();

	// The new value must be a LayerObject, or the cast fails; its FocalParam becomes the target of
	// later edits from this panel.
	if(sourceName.equals("NewFocal")) {
	    currentFocalLayer =(LayerObject)e.getNewValue();
	    focalParam=currentFocalLayer.getFocalParam();
	    focalName=focalParam.getName();
	    name_label.setText(focalName);
	    
	    String objStr=focalParam.getObjStr();
	    coord_tf.setText(objStr);
	    rotate_angle=focalParam.getAngle();
	    // The angle is truncated for the slider, e.g. 45.7 shows as 45; setValue raises no mouse
	    // event here, so this does not fire NewFocalParam back.
	    angle_slider.setValue((int)rotate_angle);
	} 

	if(sourceName.equals("FocalCursor")) {
	    
	    // Only the text field changes; focalParam and coord_str keep their values until the user
	    // presses Enter.
	    String objStr=((FocalParam)e.getNewValue()).getObjStr();
	    coord_tf.setText(objStr);
	} 

	// Same as NewFocal except that the name label and rotate_angle are left unchanged.
	if(sourceName.equals("FocalEdit")) {
	    currentFocalLayer =(LayerObject)e.getNewValue();
	    focalParam=currentFocalLayer.getFocalParam();

	    String objStr=focalParam.getObjStr();
	    coord_tf.setText(objStr);
	    double angle=focalParam.getAngle();
	    angle_slider.setValue((int)angle);
	}


	// new coord
	if (sourceName.equals("UpdateFocalCoord")) {
	    ExamParam examParam=(ExamParam)e.getNewValue();
	    // Builds longitude, latitude, coordinate system and epoch separated by single spaces; the
	    // text is only displayed, not stored into focalParam.
	    coord_tf.setText(examParam.getClon()+" "+examParam.getClat()+" "+
			     examParam.getCsys()+" "+examParam.getCepoch());
	}


    }

    
    //  main
    public static void main(String[] args) { 

        // Shows the panel alone in a frame with no listeners, so its events go nowhere.
        JFrame frame = new JFrame();
        frame.setContentPane(new FocalPanel());

        frame.pack();
        frame.setVisible(true);

     }

}
