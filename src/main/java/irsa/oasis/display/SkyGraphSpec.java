/*
 * Shows a dialog frame for choosing a coordinate system, epoch and color for one sky graph, and
 * sends the choices to an UpdateLayerControl when Apply is pressed. The combo boxes report changes
 * to itemStateChanged, which copies the current choices into the csys, epoch and color fields.
 * actionPerformed then passes those fields, along with selected_index, to updateSkyGraph.
 * setDefault loads a graph's index and current settings into the fields and boxes before the frame
 * is shown. Cancel and the window close box only hide the frame, so the same instance can be shown
 * again.
 */
package irsa.oasis.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SkyGraphSpec extends JFrame implements ActionListener, ItemListener {
    private JFrame frame = this;
    private JComboBox colorBox;
    private JComboBox csysBox;
    private JComboBox epochBox;
    private JButton apply_b, cancel_b;

    /**
     * The order matters: csys holds an index into this array, and setDefault uses its c argument
     * as an index into it, so valid values run from 0 to 5.
     */
    private String csys_values[] = {
		"EQUJ", "EQUB", "ECLJ", "ECLB", "GAL", "SGAL"
	    };

    /**
     * "default" comes first and is selected at start, but the color field stays null until the
     * user picks a color or setDefault sets one.
     */
    private String color_values[] = {
		"default", "white", "red", "yellow", "orange", "green", "blue", "magenta", "pink", "cyan",
		"gray", "lightgray", "darkgray", "black", 
	    };

    private Font font = new Font("Courier", Font.PLAIN, 12);
    private Font bold_font = new Font("Courier", Font.BOLD, 12);
    private Color bgcolor = new Color(192, 192, 192);
    private Color white = new Color(255,255,255);

    private int csys = 0;
    private double epoch = 2000.0;
    private String csys_str = "EQUJ";
    private String epoch_str = "2000";
    private String color = null;
    /**
     * Stays -1 until setDefault is called, so pressing Apply before that sends -1 as the graph
     * index.
     */
    private int selected_index = -1;

    private UpdateLayerControl layerControl = null;
    
    public SkyGraphSpec(UpdateLayerControl lc) {
	super();
        setTitle("SkyGraph Spec");
	setFont(font);

	// Hides the frame instead of disposing it, so its fields and boxes keep their state for later
	// reuse.
	addWindowListener(  
                         new WindowAdapter() {
                                 public void windowClosing(WindowEvent e) {
                                    frame.setVisible(false);
                                 }
                            }
                );

	layerControl = lc;

	csysBox = new JComboBox();
	csysBox.setFont(font);
	csysBox.setEditable(false);
        csysBox.setAlignmentY(LEFT_ALIGNMENT);
	for (int i=0; i<csys_values.length; i++) {
	    csysBox.addItem(csys_values[i]);
	}
	csysBox.setSelectedItem(csys_values[0]);


	epochBox = new JComboBox();
	epochBox.setFont(font);
	// Editable, so the user may type any epoch; text that does not parse as a number becomes
	// 2000.0 in itemStateChanged.
	epochBox.setEditable(true);
        epochBox.setAlignmentY(LEFT_ALIGNMENT);
	epochBox.addItem("2000");
	epochBox.addItem("1950");

	JLabel sys_label = new JLabel("System");
	sys_label.setFont(bold_font);

	JLabel epoch_label = new JLabel("Epoch");
	epoch_label.setFont(bold_font);

	JPanel panel_sys = new JPanel();
	panel_sys.setLayout(new FlowLayout());
	panel_sys.setBackground(bgcolor);
	panel_sys.setFont(font);
	panel_sys.setBorder(BorderFactory.createRaisedBevelBorder());
	panel_sys.add(sys_label);
	panel_sys.add(csysBox);
	panel_sys.add(epoch_label);
	panel_sys.add(epochBox);



	colorBox = new JComboBox();
	colorBox.setFont(font);
	colorBox.setEditable(false);
        colorBox.setAlignmentY(LEFT_ALIGNMENT);
	for (int i=0; i<color_values.length; i++) {
	    colorBox.addItem(color_values[i]);
	}
	colorBox.setSelectedItem(color_values[0]);

	JLabel color_label = new JLabel("Color");
	color_label.setFont(bold_font);

	JPanel panel_color = new JPanel();
	panel_color.setLayout(new FlowLayout());
	panel_color.setBackground(bgcolor);
	panel_color.setFont(font);
	panel_color.setBorder(BorderFactory.createRaisedBevelBorder());
	panel_color.add(color_label);
	panel_color.add(colorBox);



	// buttons to apply change actions
        apply_b = new JButton("Apply");
        cancel_b = new JButton("Cancel");
        JPanel panel_apply = new JPanel();
        panel_apply.setLayout(new FlowLayout());
	panel_apply.setBackground(bgcolor);
	panel_apply.setFont(font);
        panel_apply.setBorder(BorderFactory.createRaisedBevelBorder());
        panel_apply.add(apply_b);
	JLabel apply_space = new JLabel("        ");
        panel_apply.add(apply_space);
        panel_apply.add(cancel_b);



	JPanel panel  = new JPanel();
	panel.setBackground(bgcolor);
        panel.setLayout(new BorderLayout());
	panel.setBorder(BorderFactory.createRaisedBevelBorder());
	panel.add(panel_sys, BorderLayout.NORTH);
	panel.add(panel_color, BorderLayout.CENTER);
	panel.add(panel_apply, BorderLayout.SOUTH);

	setContentPane(panel);


	// Listeners are added only after every box is filled and has its first selection, so building
	// the frame fires no itemStateChanged calls.
	csysBox.addItemListener(this);
	epochBox.addItemListener(this);
	colorBox.addItemListener(this);
	apply_b.addActionListener(this);
	cancel_b.addActionListener(this);
    }


    public void itemStateChanged(ItemEvent e) {
	if (e.getSource() == colorBox) {
	    color = (String)colorBox.getSelectedItem();
	}
	if (e.getSource() == csysBox) {
	    csys_str = (String)(csysBox.getSelectedItem());
	    // The index follows csys_values order; for example, choosing "GAL" gives csys 4.
	    csys = csysBox.getSelectedIndex();
	}
	if (e.getSource() == epochBox) {
	    String s = (String)(epochBox.getSelectedItem());
	    // Typing "1975.5" gives epoch 1975.5 and epoch_str "1975.5"; typing "B1950" throws
	    // NumberFormatException, which resets epoch to 2000.0 and epoch_str to "2000.0".
	    epoch = 2000.0;
	    try {
		epoch = new Double(s).doubleValue();
	    }
	    catch (NumberFormatException n) {
		epoch = 2000.0;
	    }
	    epoch_str = String.valueOf(epoch);
	}
    }



    public void actionPerformed(ActionEvent e) {
	
	if(e.getSource() == apply_b ){
	    // Sends whatever the fields hold at this moment; the frame stays open after Apply.
	    layerControl.updateSkyGraph(selected_index, csys, epoch, color);
	}
	if(e.getSource() == cancel_b ){
	    setVisible(false);
	}
    }


    /**
     * Each box whose selection actually changes fires itemStateChanged, which rewrites the
     * matching field from that box. An epoch of 2000 or later shows "2000" and an earlier one
     * shows "1950", so if the epoch box selection changes, epoch becomes 2000.0 or 1950.0. For
     * example, e = 1975.0 selects "1950" and, when that is a change, epoch ends as 1950.0.
     */
    public void setDefault(int index, int c, double e, String col) {
	selected_index = index;
	csys = c;
	epoch = e;
	color = col;

	colorBox.setSelectedItem(color);
	csysBox.setSelectedItem(csys_values[c]);
	if (epoch >= 2000.0) {
	    epochBox.setSelectedIndex(0);
	}
	else {
	    epochBox.setSelectedIndex(1);
	}
    }


     /**
      * Standalone demo with no layer control, used to view the layout.
      */
     public static void main(String[] argv) {
        SkyGraphSpec f = new SkyGraphSpec(null);
        f.pack();
        f.setVisible(true);
    }



}
