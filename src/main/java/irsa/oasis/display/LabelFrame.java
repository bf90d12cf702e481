/*
 * A window for adding a text label to the display, with fields for coordinates and label text and
 * a choice of colour. When Apply is pressed, it parses the coordinate text with ParseCoord, builds
 * a new LabelParam and sends it to listeners as a "LabelInput" property change. Cancel sends
 * "LabelClose". In the other direction, an incoming "AddLabel" property change fills the
 * coordinate field from the LabelParam it carries.
 */
package irsa.oasis.display;

import irsa.coord.ParseCoord;
import irsa.oasis.util.ErrorLog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LabelFrame extends JFrame implements ActionListener, FocusListener, ItemListener, 
                                                  PropertyChangeListener {

    private Font font = new Font("Monospaced", Font.BOLD, 12);
    private Color bgcolor = new Color(0xc0, 0xc0, 0xc0);
    private JTextField coord_tf;
    private JTextField label_tf;
    private JComboBox colorBox;
    private JButton apply_b;
    private JButton cancel_b;

    private String coord_str = null;
    private String label_str = null;
    private String color = null;

    /**
     * Choices for the colour box; the constructor selects entry 2, "yellow", by default.
     */
    private String color_values[] = {"white", "red", "yellow",
				     "orange", "green", "blue", "magenta", "pink", "cyan",
				     "gray", "lightgray", "darkgray", "black"};
	private LabelParam labelParam=null;

    /**
     * Holds the listeners that receive the LabelInput and LabelClose events, with this frame as
     * the source.
     */
    PropertyChangeSupport changes;

    public LabelFrame(){
	super("Add Label");
	this.setFont(font);
	this.setBackground(bgcolor);

	//coordinates input
	coord_tf = new JTextField(30);
	JLabel coord_l = new JLabel("Coordinates ");
	coord_l.setForeground(Color.black);

	JPanel coord_p = new JPanel();
	coord_p.setBackground(bgcolor);
	coord_p.setBorder(BorderFactory.createRaisedBevelBorder());
	coord_p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
	coord_p.add(coord_l);
	coord_p.add(coord_tf);

	//label input
	label_tf = new JTextField(30);
	JLabel label_l = new JLabel("Label ");
	label_l.setForeground(Color.black);

	JPanel label_p = new JPanel();
	label_p.setBackground(bgcolor);
	label_p.setBorder(BorderFactory.createRaisedBevelBorder());
	label_p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 5));
	label_p.add(label_l);
	label_p.add(label_tf);

	JPanel coord_label_p = new JPanel();
	coord_label_p.setBackground(bgcolor);
	coord_label_p.setBorder(BorderFactory.createRaisedBevelBorder());
	coord_label_p.setLayout(new BorderLayout());
	coord_label_p.add(coord_p, BorderLayout.NORTH);
	coord_label_p.add(label_p, BorderLayout.SOUTH);


	colorBox = new JComboBox();
	colorBox.setFont(font);
	colorBox.setEditable(false);
	colorBox.setAlignmentY(JComboBox.TOP_ALIGNMENT);

	for(int i = 0; i < color_values.length; i++)
	    colorBox.addItem(color_values[i]);

	// "yellow" matches the default colour in LabelParam.
	colorBox.setSelectedItem(color_values[2]);

	JLabel color_l = new JLabel("Color");
	color_l.setFont(font);

	JPanel color_p = new JPanel();
	color_p.setLayout(new FlowLayout());
	color_p.setBackground(bgcolor);
	color_p.setFont(font);
	color_p.setBorder(BorderFactory.createRaisedBevelBorder());
	color_p.add(color_l);
	color_p.add(colorBox);

	//command buttons
	apply_b = new JButton("Apply");
	apply_b.setBackground(bgcolor);
	cancel_b = new JButton("Cancel");
	cancel_b.setBackground(bgcolor);

	JPanel command_p = new JPanel();
	command_p.setBackground(bgcolor);
	command_p.setLayout(new FlowLayout());

	command_p.add(apply_b);
	// A blank label that acts as a spacer between the two buttons.
	command_p.add(new JLabel("          "));
	command_p.add(cancel_b);

	//add panels to the main panel
	JPanel main_p = new JPanel();
	main_p.setLayout(new BorderLayout());
	main_p.add(coord_label_p, BorderLayout.NORTH);
	main_p.add(color_p, BorderLayout.CENTER);
	main_p.add(command_p, BorderLayout.SOUTH);

	this.setContentPane(main_p);

// add listeners
	colorBox.addItemListener(this);
	apply_b.addActionListener(this);
	cancel_b.addActionListener(this);

    changes = new PropertyChangeSupport( this );
    }

    /**
     * Records the selected colour whenever the colour box changes.
     */
    public void itemStateChanged( ItemEvent e){
	if (e.getSource() == colorBox) {
	    color = (String)colorBox.getSelectedItem();
	}
    }

    public void actionPerformed(ActionEvent ev) {
    try{
	if(ev.getSource() == cancel_b){
            fireLabelCloseEvent();
	}
	// Each Apply builds a fresh LabelParam, so a param already sent to listeners is not changed
	// afterwards.
	if(ev.getSource() == apply_b){
	    coord_str= coord_tf.getText();
	    if(coord_str==null) return;
	    label_str= label_tf.getText();
	    if(label_str==null) return;
	    
		// The colour is read again here, so Apply uses the current selection even if no item event
		// was handled.
		color = (String)(colorBox.getSelectedItem());
		labelParam=new LabelParam();
		labelParam.setLabel(label_str);
		labelParam.setColor(color);

		ParseCoord coord=null;
		try {
		 	// ParseCoord throws IOException for text it cannot parse; the message is shown in a
		 	// dialog and no event is sent.
		 	coord=new ParseCoord(coord_str);
			// setCoordStr also converts the longitude and latitude strings to degrees.
			labelParam.setCoordStr(coord.getClon(), coord.getClat());
			labelParam.setSys(coord.getSys());
			// setEpoch rebuilds the epoch string using the j or b prefix that setSys just chose.
			labelParam.setEpoch(coord.getEpoch());
			fireEvent();
		} catch (IOException e) {
		    errorBeep(e.getMessage());
		    return;
		}
	}
	if(ev.getSource() == coord_tf){
	    coord_str= coord_tf.getText();
	}
	if(ev.getSource() == label_tf){
	    label_str= label_tf.getText();
	}
    }
    catch(Exception e) {
	errorBeep("Caught exception: "+e.getMessage()+"\n"+
                      "Check OasisErrLog.txt in your .oasis directory\n"+
                      "for more detail.");
	ErrorLog.writeError(e);
    }
    }
    public void focusGained( FocusEvent fe){
    }
    /**
     * Stores the text of whichever field lost focus.
     */
    public void focusLost( FocusEvent fe){
	if(fe.getSource() == coord_tf){
	    coord_str= coord_tf.getText();
	}
	if(fe.getSource() == label_tf){
	    label_str= label_tf.getText();
	}
    }

    private void errorBeep(String s){
	Toolkit kit = Toolkit.getDefaultToolkit();
	kit.beep();
	JOptionPane.showMessageDialog(null, 
				      s, 
				      "Click OK",
				      JOptionPane.ERROR_MESSAGE);
    }

    public synchronized void addPropertyChangeListener( PropertyChangeListener listener) {
    	changes.addPropertyChangeListener( listener );
    }

    public void removePropertyChangeListener( PropertyChangeListener listener ) {
    	changes.removePropertyChangeListener( listener );
    }
   
    /**
     * Because the old value is null, PropertyChangeSupport always delivers the event, even if the
     * same param is sent twice.
     */
    private void fireEvent() {
	System.out.println("LabelFrame.fireEvent: LabelInput");
        changes.firePropertyChange("LabelInput", null, labelParam);
    }

    private void fireLabelCloseEvent() {
        // The old value is null here too, so every Cancel reaches the listeners.
        changes.firePropertyChange("LabelClose", null, "LabelClosed");
    }

    public void propertyChange( PropertyChangeEvent event){
	    // The new value must be a LabelParam. Screen coordinates are shown as two numbers only,
	    // and sky coordinates also show the system and epoch. Any other property name only repacks
	    // the frame.
	    if( event.getPropertyName().equals("AddLabel") ){
		    labelParam=(LabelParam) event.getNewValue();
		if(labelParam.getCsys().equals("SCREEN")) {
		    coord_tf.setText(labelParam.getClon()+
				     " "+
				     labelParam.getClat());
		}
		else {
		    coord_tf.setText(labelParam.getClon()+
				     " "+
				     labelParam.getClat()+
				     " "+
				     labelParam.getCsys()+
				     " "+
				     labelParam.getCepoch());
		}
	    }
        ((JFrame)this.getRootPane().getParent()).pack();
    }
    /**
     * Opens the frame by itself, with no listeners attached.
     */
    public static void main(String[] args) {
	LabelFrame frame = new LabelFrame();
	frame.pack();
	frame.setVisible(true);
    }
}
