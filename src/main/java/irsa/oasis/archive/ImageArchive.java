/*
 * Shows a frame where the user types an object name or coordinate, picks a survey tab and submits
 * an image request. Submit parses the text into a sky coordinate on the event thread, takes the
 * selected tab as the search panel, and runs that panel's submit on a new worker thread, which
 * hides the frame when it finishes or fails. Cancel only hides the frame, and a third button fills
 * the text field from a system property. The file transfer manager is ensured once at
 * construction, before any request can be submitted.
 */
package irsa.oasis.archive;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.oasis.display.OasisContext;
import irsa.oasis.ftm.FileTransferManager;
import irsa.oasis.util.ErrorLog;
import irsa.oasis.util.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 *
 * ImageArchive is the frame which contains the tabbed pane
 * which allows the user to access the suite of IR and Optical images available
 * through IRSA.  Each page in the tabbed pane submits a request
 * for its own survey.  Requests are launched in a separate thread.
 *
 */


public class ImageArchive extends JFrame {

    /**
     * Lets the anonymous listeners and the worker thread hide this frame, since inside them "this"
     * is the inner object.
     */
    private JFrame parent = this;
    private GridBagConstraints c;
    private GridBagConstraints c1;
    private GridBagLayout gridbag;
    private GridBagLayout gridbag1;

    private static int WIDTH =450;
    private static int HEIGHT =350;

    // Fonts, colors, insets and borders used in the GUI
    private Font smallFont          = new Font("TimesNewRoman", Font.PLAIN,9);
    private Color defaultColor      = new Color(192,192,192);
    private Insets zeroInset  = new Insets(0,0,0,0);
    private Insets fiveInset  = new Insets(5,5,5,5);
    private Insets tenInset   = new Insets(10,10,10,10);
    private EtchedBorder     etchedBorder  = new EtchedBorder();
    private EmptyBorder      emptyBorder   = new EmptyBorder(0,0,0,0);
    private BevelBorder      raisedBorder  = new BevelBorder(BevelBorder.RAISED);
    private BevelBorder      loweredBorder  = new BevelBorder(BevelBorder.LOWERED);

    private JFileChooser imChooser= null;
    private SimpleFileFilter imFilter= null;
    private String baseDirectory = System.getProperty("user.dir");
    // Buttons
    private JButton submitButton;
    private JButton cancelButton;
    private JButton restoreButton;

    /**
     * Reassigned on each submit from the selected tab; the worker reads this field, not a local
     * copy, when it runs.
     */
    private ImageSearch searchPanel = null;

    private String imFile = null;

    /**
     * Holds only the latest request thread; another submit replaces the reference without stopping
     * earlier threads.
     */
    private  Thread worker = null;

    // Fire file change notification to interested listeners.
    PropertyChangeSupport changes  = new PropertyChangeSupport( this );


    /** Constructor. */
    public ImageArchive() {
	this("Image Archve Search");
    }

    /**
     * Constructor.
     * <P>
     * @param title frame title string.
     */
    public ImageArchive(String title ){

	super(title);
	DebugGraphics.setFlashTime(30);
	JPanel mainPanel  = new JPanel();
	JPanel cMainPanel = new JPanel();

	gridbag      = new GridBagLayout();
	c            = new GridBagConstraints();
	c.insets     = fiveInset;
	c.fill       = GridBagConstraints.HORIZONTAL;
	c.anchor     = GridBagConstraints.NORTHWEST;
	c.weightx    = 0;
	c.weighty    = 0;

	cMainPanel.setLayout(new BorderLayout());
	mainPanel.setLayout(gridbag);
	mainPanel.setBorder(raisedBorder);

	JLabel objLabel= new JLabel("Object / Location: ");
	objLabel.setForeground(Color.black);
	objLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);

	JLabel exLabel= new JLabel("Examples: 289.3848 11.9674 eq | 19h17m32s 11d58m02s Equ J2000 | 46.5377 -0.2518 ga | M 31");
	exLabel.setForeground(Color.black);
	exLabel.setAlignmentY(JLabel.TOP_ALIGNMENT);
	exLabel.setFont(smallFont);

	final JTextField objStr= new JTextField();
	objStr.setMargin(fiveInset);
	objStr.setToolTipText("NED/SIMBAD object name or coordinate string");
	objStr.setBorder(loweredBorder);

	gridbag.setConstraints(objLabel, c);
	mainPanel.add(objLabel);
	// Constraint changes build up: weightx 1.0 and REMAINDER also apply to the example label added
	// next, so both stretch across a full row.
	c.weightx= 1.0;
	c.gridwidth = GridBagConstraints.REMAINDER;      /* end row */
	c.fill = GridBagConstraints.HORIZONTAL;
	gridbag.setConstraints(objStr, c);
	mainPanel.add(objStr);
	gridbag.setConstraints(exLabel, c);
	mainPanel.add(exLabel);

	// Tabbed pane which holds the search panels

	JTabbedPane tabbedPane = new JTabbedPane();
	tabbedPane.setBorder(raisedBorder);

	final ISSASearch issaPanel   = new ISSASearch();
	final TMASSSearch tmassPanel = new TMASSSearch();
	final IGASearch igaPanel     = new IGASearch();
	final MSXSearch msxPanel     = new MSXSearch();
	final DSSSearch dssPanel     = new DSSSearch();
	final FIRSTSearch firstPanel = new FIRSTSearch();
	final NVSSSearch nvssPanel   = new NVSSSearch();

	// Every tab must implement ImageSearch, because submit casts the selected tab to it; 2MASS,
	// added first, is the tab selected when the frame opens.
	tabbedPane.addTab("2MASS",tmassPanel);
	tabbedPane.addTab("MSX",msxPanel);
	tabbedPane.addTab("ISSA",issaPanel);
	tabbedPane.addTab("IGA",igaPanel);
	tabbedPane.addTab("FIRST",firstPanel);
	tabbedPane.addTab("NVSS",nvssPanel);
	tabbedPane.addTab("DSS",dssPanel);


	// Only the tabbed pane gets vertical weight and BOTH fill, so it takes any extra height in the
	// panel.
	c.weighty = 1.0;
	c.fill = GridBagConstraints.BOTH;
	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	gridbag.setConstraints(tabbedPane,c);
	mainPanel.add(tabbedPane);

	// Submit
	submitButton = new JButton("Submit");
	submitButton.setToolTipText("Submit image request for remote exection");
	submitButton.setBorder(raisedBorder);
	submitButton.setMargin(fiveInset);
	submitButton.addActionListener(new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent evt){
		    // Read the object / location text.
		    String location = objStr.getText();
		    SkyCoord skyCoord;
		    ParseCoord parseCoord;
		    // Blank means empty or spaces only; a tab or other whitespace passes this check and
		    // goes on to the parser.
		    if (isblank(location)) {
			errorBeep("Must specify object or coordinates.");
			return;
		    }
		    // A parse failure is reported in a dialog and the frame stays open for correction.
		    try {
			parseCoord = new ParseCoord(location);
		    } catch (IOException e) {
			errorBeep("Parse Coordinate Error: "+e.getMessage());
			return;
		    }
		    skyCoord = parseCoord.getSkyCoord();

		    searchPanel = (ImageSearch) tabbedPane.getSelectedComponent();

		    // Submit in a separate thread, then hide the frame.
		    worker = new Thread(){
			    @Override
			    public void run(){
				try {
				    searchPanel.submit(skyCoord);
				} catch (Exception e) {
				    // Any exception from the panel is shown and written to the error log, and the
				    // frame is still hidden.
				    String m = "ImageSearch problem: "+e.getMessage()+"\n"+
					"Check OasisErrLog.txt in your .oasis directory\n"+
					"for more detail.";
				    errorBeep(m);
				    ErrorLog.writeError(e);
				}
				parent.setVisible(false);
			    }
			};
		    worker.setName("Remote Archive Request Thread");
		    worker.start();
		}
	    });

	// Cancel
	cancelButton = new JButton("Cancel");
	cancelButton.setToolTipText("Remove this window");
	cancelButton.setBorder(raisedBorder);
	cancelButton.setMargin(fiveInset);
	cancelButton.addActionListener(new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent evt){
		    // Hides without disposing, so the typed text and selected tab remain for the next time
		    // the frame is shown.
		    parent.setVisible(false);
		}
	    });

	// Set location to the current coordinate.
	restoreButton = new JButton("Current coord");
	restoreButton.setToolTipText("Set location to current coordinate");
	restoreButton.setBorder(raisedBorder);
	restoreButton.setMargin(fiveInset);
	restoreButton.addActionListener(new ActionListener(){
		@Override
		public void actionPerformed(ActionEvent evt){
		    // If the property is unset, getProperty returns null and setText(null) clears the
		    // field.
		    objStr.setText(System.getProperty("coord.current"));
		}
	    });

	// Submit, Cancel etc panl
	JPanel cPanel = new JPanel();
	cPanel.setBackground(defaultColor);
	cPanel.setBorder(raisedBorder);
	cPanel.setLayout(new FlowLayout(FlowLayout.CENTER,60,5));
	cPanel.add(submitButton);
	cPanel.add(restoreButton);
	cPanel.add(cancelButton);

	cMainPanel.add(mainPanel,BorderLayout.NORTH);
	cMainPanel.add(cPanel,BorderLayout.SOUTH);

	setContentPane(cMainPanel);
	// Runs once when the frame is built, before any submit press can reach a search panel.
	OasisContext.ensureFileTransferManager();
    }

    /**
     *
     * Utility function to test whether a string is empty or only spaces.
     * @param str test string
     * @return true if blank, false otherwise.
     */
    private boolean isblank( String str ) {
	// Returns true for an empty string because the loop never runs; "   " gives true, while " M
	// 31" returns false at the 'M'.
	for (int i=0; i < str.length(); i++) {
	    if (str.charAt(i) != ' ') {
		return false;
	    }
	}
	return true;
    }

    /** Beep and display an error dialog. */
    private void errorBeep( String message ) {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	toolkit.beep();
	// With no parent component the dialog uses a default frame; it is modal, so the calling thread
	// waits until OK is clicked.
	JOptionPane.showMessageDialog(null, message, "Click OK",JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Add a property change listener.
     * @param l propertey change listener.
     */
    @Override
    synchronized public void addPropertyChangeListener( PropertyChangeListener l ) {
	// Listeners go to the changes helper rather than the frame's own support, so they receive the
	// NewImArch events fired below.
	changes.addPropertyChangeListener( l );
    }

    @Override
    public void removePropertyChangeListener( PropertyChangeListener l ) {
	changes.removePropertyChangeListener( l );
    }

    private void fireNewFileEvent( String file_name ) {
	// The old value is null, so PropertyChangeSupport fires every time, even when the same file
	// name is sent twice.
	changes.firePropertyChange( "NewImArch", null, file_name );
    }

    /**
     * Standalone entry point that builds the frame with its own title and shows it.
     */
    static public void main( String args[] ) {
	ImageArchive dialog = new ImageArchive( "IRSA Image Archive Search" );
	dialog.setVisible( true );
	dialog.pack();
    }

}
