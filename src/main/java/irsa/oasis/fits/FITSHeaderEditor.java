package irsa.oasis.fits;

import irsa.fits.FITSHeaderData;
import irsa.fits.FitsHdr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Vector;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Brief editor for a FITS header
 *
 */

public class FITSHeaderEditor extends JFrame {

    /**
     * The anonymous Cancel listener uses this to reach the frame, since inside it "this" names the
     * listener.
     */
    private JFrame parent = this;
    private JLabel index_label = null;
    private JTextField index_tf = null;
    private JTabbedPane tabbedPane = null;

    /* Useful resources */
    private GridBagConstraints c;
    private GridBagLayout gridbag;
    private static int WIDTH = 450;
    private static int HEIGHT = 350;
    private Font smallFont = new Font("TimesNewRoman", Font.PLAIN, 9);
    private Color defaultColor = new Color(192, 192, 192);
    private Insets zeroInset = new Insets(0,0,0,0);
    private Insets fiveInset = new Insets(5,5,5,5);
    private Insets tenInset = new Insets(10,10,10,10);
    private EtchedBorder etchedBorder = new EtchedBorder();
    private EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
    private BevelBorder raisedBorder = new BevelBorder(BevelBorder.RAISED);
    private BevelBorder loweredBorder = new BevelBorder(BevelBorder.LOWERED);
    private String fname = null;
    private boolean isCubeData = false;

    // a PropertyChangeSupport object
    // a Property Change Event is used to communicate actions to listeners
    PropertyChangeSupport changes = new PropertyChangeSupport(this);


    /**
     * constructor for a FITSHeaderEditor object, a small window to edit FITS Header
     *
     * @param name full path for a FITS file
     */
    public FITSHeaderEditor(String name) {
        super(name);

        // Get header vector from filename
	FitsHdr fhdr = new FitsHdr(name);
	// Holds one FITSHeaderData per HDU, primary first. The tabs follow this order, so the selected
	// tab index is also the HDU index sent by fireEvent.
	Vector hdrVec = fhdr.getHeaderVec();
        fname = name;

	// Initializations
        DebugGraphics.setFlashTime(30);

	// Overall panel to hold everything
   	JPanel overallPanel = new JPanel();
	overallPanel.setLayout(new BorderLayout());

	// tabbedPane to hold any number of pages
	tabbedPane = new JTabbedPane();
	tabbedPane.setBorder(raisedBorder);

	// Add one page for each HDU in the FITS file
	// page 0 is PrimaryHDU, page i (if there are more) is the i-th extension
	int n = hdrVec.size();
	JPanel[] tabPane = new JPanel[n];
	for (int i=0; i<n; i++) {
	    FITSHeaderData item = (FITSHeaderData) hdrVec.elementAt(i);
	    tabPane[i] = new FITSSummaryPanel(item);
	    if (i == 0) {
		tabbedPane.addTab("Primary", tabPane[i]);
	    }
	    else {
		tabbedPane.addTab("Extension " + i, tabPane[i]);
	    }
	    // Any HDU with a third axis longer than 1 marks the file as a cube. NAXIS3 = 1 does not
	    // count, and the flag is never cleared once set.
	    if ((item != null) && (item.naxes >= 3) && (item.naxis != null) && (item.naxis.length > 2)) {
	        if (item.naxis[2] > 1) {
	            isCubeData = true;
	        }
	    }
	}
	// Opens on the first extension when the file has one, otherwise on the primary HDU.
	if (n > 1) {
	    tabbedPane.setSelectedIndex(1);
	}
	else {
	    tabbedPane.setSelectedIndex(0);
	}

	// Add widgets to this frame
	overallPanel.add(tabbedPane, BorderLayout.CENTER);

	// Bottom panel: input for index (only enabled for FITS cubes) and
	//               Display and Cancel buttons.
	index_label = new JLabel("FITS Cube Plane Index:");
	index_tf = new JTextField(10);        // input box for the cube plane index
	index_tf.setText("1");                // by default, set index to 1
        JButton setButton = new JButton("Display");
	setButton.setToolTipText("Remove this window");
        setButton.setBorder(raisedBorder);
        setButton.setMargin(fiveInset);
	setButton.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // when SetButton is clicked, Event is sent with some parameters
                    fireEvent();
                }
            } );
        JButton cancelButton = new JButton("Cancel");
	cancelButton.setToolTipText("Remove this window");
        cancelButton.setBorder(raisedBorder);
        cancelButton.setMargin(fiveInset);
   	cancelButton.addActionListener(
            new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // When Cancel button is clicked, simply remove the window
		parent.setVisible(false);
		parent.dispose();
            }
	});

	// Layout: bottom Panel has a FlowLayout with center alignment
	JPanel bottomPanel = new JPanel();
        bottomPanel.setBackground(defaultColor);
	bottomPanel.setBorder(raisedBorder);
	bottomPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 5));
	bottomPanel.add(index_label);
	bottomPanel.add(index_tf);
	bottomPanel.add(setButton);
	bottomPanel.add(cancelButton);
	// For non-cube files the index widgets stay shown but disabled. cubeIndexVisible controls
	// whether they are shown at all.
	if (!isCubeData) {
	    index_label.setEnabled(false);
	    index_tf.setEnabled(false);
	}
        overallPanel.add(bottomPanel, BorderLayout.SOUTH);

	this.setContentPane(overallPanel);

    }

    /**
     * add PropertyChangeListeners
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	changes.addPropertyChangeListener(listener);
    }
    // remove a particular PropertyChangeListener
    public void removePropertyChangeListener(PropertyChangeListener listener) {
	changes.removePropertyChangeListener(listener);
    }

    /**
     * Fire a property change event,
     */
    private void fireEvent() {
        // oldValue is null for this Event
	// newValue: String, separated by "|", first element is full path of fits filename,
	//                   second element is index of selected page (0 for Primary, 1 for ext1...),
	//                   third element is the cube plane index

        String index = index_tf.getText();
	// Only null falls back to 1. An empty field is sent as an empty third field, and the text is
	// not checked to be a number.
	if (index == null) { index = "1"; }

        // For example, tab 2 of img.fits with plane 3 sends "img.fits|2|3".
        String num = String.valueOf(tabbedPane.getSelectedIndex());

        // With a null old value, PropertyChangeSupport fires on every click, even when the value
        // repeats. Listeners must register for the name "FitsEditor" or for all properties.
        changes.firePropertyChange("FitsEditor", null, fname + "|" + num + "|" + index);
    }

    /**
     * to set whether the cube plane index widgets are visible or invisible
     *
     */
    public void cubeIndexVisible(boolean visflag) {
        if (visflag) {
            index_label.setVisible(true);
            index_tf.setVisible(true);
        }
        else {
            index_label.setVisible(false);
            index_tf.setVisible(false);
        }
    }

    public static void main(String[] args) {
        // Takes the FITS file path as the first argument.
        FITSHeaderEditor fhe = new FITSHeaderEditor(args[0]);
	fhe.setVisible(true);
        fhe.pack();
    }
}
