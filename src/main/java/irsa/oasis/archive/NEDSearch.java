/*
 * A Swing frame where the user picks a sky region for a NED search and queues the resulting query
 * with the shared file transfer manager. The region can be the current display's image bound, a
 * typed cone, or the footprint of a chosen FITS file. The region combo's listener shows the cone
 * fields only for Cone Search, and for a FITS file it reads the header into an ImageBound kept in
 * imBound. Bounds for the current display arrive through propertyChange and are held apart in
 * imBound_currentDisp. submitQuery turns the region into location, radius and units parameters,
 * builds the URL from server properties, queues it as a table request and hides the frame.
 */
package irsa.oasis.archive;

import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.oasis.display.OasisContext;
import irsa.oasis.ftm.FileTransferManager;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.ServerProperty;
import irsa.util.URLParms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;

import javax.swing.Box;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

public class NEDSearch extends JFrame implements PropertyChangeListener, Serializable {

    private FileTransferManager ftm = null;
    /**
     * Gives the anonymous listeners below a reference to this frame, so they can pack, hide or
     * parent dialogs to it.
     */
    private JFrame parent = this;

    private static int WIDTH=550, HEIGHT=700;

    private Font smallFont = new Font("TimesNewRoman", Font.PLAIN, 9);
    private Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
    private Font boldFont = new Font("Dialog", Font.BOLD, 12);
    private Font regionDefFont = new Font("Dialog", Font.PLAIN, 12);
    private Font regionDefBold = new Font("Dialog", Font.BOLD, 12);

    private Color defaultColor = new Color(192,192,192);

    private Insets zeroInset = new Insets(0,0,0,0);
    private Insets twoInset = new Insets(2,2,2,2);
    private Insets fiveInset = new Insets(5,5,5,5);
    private Insets tenInset = new Insets(10,10,10,10);

    private EtchedBorder etchedBorder = new EtchedBorder();
    private EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
    private BevelBorder raisedBorder = new BevelBorder(BevelBorder.RAISED);
    private BevelBorder loweredBorder = new BevelBorder(BevelBorder.LOWERED);

    private JPanel mainPanel;

    private JTextField distance;
    private JTextField location;
    private JComboBox regionBox;
    private JLabel regionLbl;
    private Box regionDef = null;

    private String distanceValue;
    /**
     * Must match the first entry of the units combo, because unitsValue only changes when that
     * combo fires an action.
     */
    private String unitsValue = "arcsec";
    private String locationValue;
    /**
     * Must match index 0 of regionBox, so that a submit without touching the combo uses the
     * current display.
     */
    private String regionType = "Current Display";

    private JFileChooser imChooser = null, tblChooser = null;
    private SimpleFileFilter imFilter = null, tblFilter = null;
    private String currentIm = null;    // current image to use

    private ImageBound imBound = null;
    /**
     * Latest bound pushed by a "NewImageBound" event; it is copied into imBound whenever Current
     * Display is chosen or submitted, so a FITS bound in imBound is not overwritten until then.
     */
    private ImageBound imBound_currentDisp = null;
    private String centerPosn = null;
    private String centerEpoch = null;
    private String imgSize = null;
    private int selectCount = 0;
    private int whereCount = 0;
    private boolean isConeSearch = true;

    private Help helpWindow;

    private String baseDirectory = System.getProperty("user.dir");

    private Thread worker;

    /**
     * Fires "NewCatalog" events to listeners registered through addPropertyChangeListener.
     */
    PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private Class urlClass;

    /**
     * Becomes true only as the last step of the titled constructor, so getCreateStatus reports
     * whether the whole UI was built.
     */
    private boolean createStatus = false;
    private boolean debug = false;


    /**
     * Only sets the title; no panels or fields are created, so regionBox, location, distance and
     * helpWindow stay null and createStatus stays false.
     */
    public NEDSearch() {
        super("NED Search");
    }

    /**
     * Builds the region selector, the hidden cone-search row and the Submit/Close buttons, then
     * installs them as the content pane.
     */
    public NEDSearch(String title) {
        super(title);
        urlClass = this.getClass();

        DebugGraphics.setFlashTime(30);

        setFont(defaultFont);
        setBackground(defaultColor);

        GridBagLayout selectLayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        c.insets = twoInset;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.weightx = 1.0;
        c.weighty = 0.0;
        // REMAINDER puts each component added to the grid panel on its own row, so the selector
        // row sits above the cone row.
        c.gridwidth = GridBagConstraints.REMAINDER;

        helpWindow = new Help();
        helpWindow.setSize(400,550);


        // --------------------- Select Region --------------------- //
        mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel panel = new JPanel();
        panel.setLayout(selectLayout);

        Dimension d = new Dimension(34,34);

        Box combination = Box.createHorizontalBox();
            combination.setBackground(defaultColor);
        regionBox = new JComboBox();
            regionBox.setMaximumSize(d);
            regionBox.addItem("Current Display");
            regionBox.addItem("Cone Search");
            regionBox.addItem("Fits Image");
            // Selecting index 0 before the listener is attached fires no handler, so the initial
            // state comes from the regionType default.
            regionBox.setSelectedIndex(0); 
        regionLbl = new JLabel("Search Region: ");
        regionLbl.setForeground(Color.black);
        regionLbl.setMaximumSize(d);
        // Runs on each selection: it updates regionType, resizes the frame for the cone row, and
        // for FITS or Current Display replaces imBound.
        regionBox.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                regionType = (String)regionBox.getSelectedItem();
                // Only Cone Search uses the typed distance and location, so the other two types
                // hide that row.
                if( regionType.equals("Cone Search") )
                    regionDef.setVisible(true);
                else
                    regionDef.setVisible(false);
                // Packing again lets the frame grow or shrink as the cone row appears or
                // disappears.
                parent.pack();
                parent.validate();
                parent.repaint();

                // FITS branch: asks for a file and turns its header into a new image bound.
                if( regionType == "Fits Image") {
                    // Fits Image file filter       

                    if (imFilter == null) {
                        String[] exts = { "fits", "fit" };
                        imFilter = new SimpleFileFilter(exts, "FITS Images (.fits, .fits, .FITS, .FIT)");
                    }

                    // The filter and chooser are built once and reused on later FITS selections.
                    if (imChooser == null) {
                        imChooser = new JFileChooser();
                        imChooser.addChoosableFileFilter(imFilter);
                        imChooser.setFileFilter(imFilter);
                        imChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
                    }

                    // The chooser opens in the directory held by the user.dir system property,
                    // which a previous pick updates.
                    baseDirectory = System.getProperty("user.dir");
                    imChooser.setCurrentDirectory(new File(baseDirectory));
                    int imChooserReturnVal = imChooser.showOpenDialog(parent);

                    File imFile = null;

                    if (imChooserReturnVal == JFileChooser.APPROVE_OPTION) {
                        imFile = imChooser.getSelectedFile();
                    }

                    // A cancelled or closed dialog leaves imFile null, so imBound keeps whatever
                    // it held before.
                    if (imFile != null) {
                        baseDirectory = imFile.getParent();
                        if (baseDirectory != null) {
                             // Storing the file's folder in user.dir makes the next chooser open
                             // there.
                             java.lang.System.setProperty("user.dir", baseDirectory);
                        }

                        String pathAndFile = imFile.getPath();
                    	ImFitsHdr imFitsHdr = null;
                	    // A header that cannot be read shows an error and returns with imBound
                	    // unchanged.
                	    try {
		                    imFitsHdr = new ImFitsHdr(pathAndFile);
		        	    }
	        		    catch(Exception err) {
				            errorBeep("Bad Fits File");
                            return;
	        		    }

                        // get projection from fits header
                    	ImageProjection imProjection = new ImageProjection( imFitsHdr );

                        int[] point1 = new int[2];
                        int[] point2 = new int[2];
                    	point1[0] = 0;
                    	point1[1] = 0;
                        point2[0] = imFitsHdr.getNcols();
                        point2[1] = imFitsHdr.getNrows();

                        // The new bound replaces imBound; submitQuery later checks it for a null
                        // value and for projection status.
                        imBound = new ImageBound(imProjection);
                    }
                }
                else if( regionType.equals("Current Display") ) {
                    // Switching back to Current Display takes the most recent bound received
                    // through propertyChange, which may be null.
                    imBound = imBound_currentDisp;
                }
            }
        });
        combination.add(regionLbl);
        combination.add(regionBox);
        combination.add(Box.createHorizontalGlue());
        selectLayout.setConstraints(combination, c);
        panel.add(combination);



        regionDef = Box.createHorizontalBox();
            regionDef.setBackground(defaultColor);
        JLabel regionWithin = new JLabel(" Within ");
            regionWithin.setMaximumSize(new Dimension(60,34));
            regionWithin.setAlignmentY( JComponent.TOP_ALIGNMENT );
            regionWithin.setFont(regionDefBold);
            regionWithin.setForeground(Color.black);
            regionWithin.setBorder(emptyBorder);
        distance = new JTextField("0.0");
            distance.setMaximumSize(new Dimension(50,34));
            distance.setAlignmentY(JComponent.TOP_ALIGNMENT);
            distance.setFont(regionDefFont);
            distance.setForeground(Color.black);
            distance.setBackground(Color.white);
            distance.setBorder(loweredBorder);
        JComboBox units = new JComboBox();
            units.setMaximumSize(new Dimension(85,34));
            units.setAlignmentY(JComponent.TOP_ALIGNMENT);
            units.addItem("arcsec");
            units.addItem("arcmin");
            units.addItem("deg");
            units.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    unitsValue = (String)units.getSelectedItem();
                }
            });
        JLabel regionOf = new JLabel(" of ");
            regionOf.setMaximumSize(d);
            regionOf.setAlignmentY(JComponent.TOP_ALIGNMENT);
            regionOf.setFont(regionDefBold);
            regionOf.setForeground(Color.black);
            regionOf.setBorder(emptyBorder);
        location = new JTextField("0h00m00s 0d00m00s eq J2000");
            location.setAlignmentY(JComponent.TOP_ALIGNMENT);
            location.setMaximumSize(new Dimension(300,34));
            location.setFont(regionDefFont);
            location.setForeground(Color.black);
            location.setBackground(Color.white);
            location.setBorder(loweredBorder);
        regionDef.add(regionWithin);
        regionDef.add(distance);
        regionDef.add(units);
        regionDef.add(regionOf);
        regionDef.add(location);
        selectLayout.setConstraints(regionDef, c);
        panel.add(regionDef);
        // Hidden at start because the default region type is Current Display.
        regionDef.setVisible(false);


        // -------------- action buttons -- submit, close -------------- //

        JButton submitButton = new JButton("Submit");
        submitButton.setToolTipText("Submit query for remote exection");
        submitButton.setBorder(raisedBorder);
        submitButton.setMargin(fiveInset);

        JButton closeButton = new JButton("Close");
        closeButton.setToolTipText("Make this window invisible");
        closeButton.setBorder(raisedBorder);
        closeButton.setMargin(fiveInset);

        // create box and add buttons
        JPanel actionButtonPanel = new JPanel();
            actionButtonPanel.setBackground(defaultColor);
            actionButtonPanel.setBorder(emptyBorder);
            // The 150-pixel horizontal gap keeps Submit and Close apart in the centered row.
            actionButtonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 150,5));
            actionButtonPanel.add(submitButton);
            actionButtonPanel.add(closeButton);

        // --------------------- add event handlers --------------------- //

        submitButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                submitQuery();
            }
        });

        closeButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Close only hides the frame, so the region choice and typed values remain when it
                // is shown again.
                parent.setVisible(false);
            }
        });

        // --------------------- add panels to main panel --------------------- //
        mainPanel.add(panel, BorderLayout.CENTER);
        
        mainPanel.add(actionButtonPanel, BorderLayout.SOUTH);

        setContentPane(mainPanel);

        createStatus = true;
    }

    // Get createStatus method
    public boolean getCreateStatus() {
        // False when the frame came from the no-argument constructor.
        return createStatus;
    }

    /**
     * Builds a NED query URL from the chosen search region and hands it to the file transfer manager.
     */
    private void submitQuery() {

        String serverHost = null;
        String serverPort = null;
        String path = null;

        if( debug ) System.out.println("From submitQuery: regionType= " + regionType);

        // Reading imBound_currentDisp again here picks up a bound that arrived after the combo was
        // last changed.
        if( regionType.equals("Current Display") )
            imBound = imBound_currentDisp;

        if( regionType.equals("Current Display") || regionType.equals("Fits Image") ) {
            // Both image-based types need a bound; without one the user is asked to pick another
            // region type.
            if( imBound == null ) {
                errorBeep("Image does not exist.\nPlease choose a different Search Region type.");
                return;
            }
            // Any status other than 0 is treated as missing projection data, and the submit stops
            // with an error.
            if( imBound.getProjectionStatus() != 0 ) {
                errorBeep("Given image does not contain projection information.\nPlease choose a different Search Region type.");
                return;
            }
            ImFitsHdr imFitsHdr = imBound.getImageProjection().getImFitsHdr();
            // the centre below is J2000 equatorial
            String csys = "eq";
            String epoch = "j2000";
            double[] imLatRange_2000 = imBound.getImLatRange_2000();
            double[] imLonRange_2000 = imBound.getImLonRange_2000();
            // Center is the midpoint of each range; for example, longitudes 10 to 12 and latitudes
            // -1 to 1 give clon 11.0 and clat 0.0.
            double clon = (imLonRange_2000[0] + imLonRange_2000[1]) / 2.0;
            double clat = (imLatRange_2000[0] + imLatRange_2000[1]) / 2.0;
            // Only a positive latitude gets an explicit "+"; a negative value carries its own "-",
            // and 0.0 has no sign, so that example yields "11.0 0.0 eq j2000".
            if( clat > 0 )
                centerPosn = String.valueOf(clon) + " +" + String.valueOf(clat) + " " + csys + " " + epoch;
            else
                centerPosn = String.valueOf(clon) + " " + String.valueOf(clat) + " " + csys + " " + epoch;

            if( centerPosn == null ) {
                errorBeep("Failed to construct constraint for given image area.");
                return;
            }
            // search radius in arcmin: half the image diagonal
            double[] cdelt = imFitsHdr.getCdelt();
            int ncols = imFitsHdr.getNcols();
            int nrows = imFitsHdr.getNrows();
            // Reading cdelt as degrees per pixel, the factor 30 converts to arcmin (60) and halves
            // the diagonal; 600x800 pixels at 0.001 give 0.6 and 0.8 degrees, a 1.0 degree
            // diagonal and a 30 arcmin radius; the squares make negative cdelt values harmless.
            double imgSizeArcmin = Math.sqrt(cdelt[0]*ncols*cdelt[0]*ncols + cdelt[1]*nrows*cdelt[1]*nrows) * 30;
            imgSize = String.valueOf(imgSizeArcmin);
        }

        String nedserv = null;
        String nedport = null;
        String nedapp = null;
        // Any exception is swallowed, so a property that fails to load stays null and falls back
        // to the defaults below.
        try {
            nedserv = ServerProperty.getProperty("host");
            nedport = ServerProperty.getProperty("port");
            nedapp = ServerProperty.getProperty("nedsearch");
        }
        catch(Exception e) {
        }

        if( nedserv == null) {
            serverHost = "irsa.ipac.caltech.edu";
        } else {
            serverHost = nedserv;
        }
        // The port has no default; a null port yields a URL without an explicit port.
        serverPort = nedport;
        if( nedapp == null) {
            path = "/cgi-bin/NEDBasic/nph-nearposn";
        } else {
            path = nedapp;
        }
        URLParms parms = new URLParms();
        // Cone Search sends the typed text and chosen units, while the image types send the
        // computed center and a radius always in arcmin.
        if (regionType.equals("Cone Search")) {
            parms.add("location", location.getText());
            parms.add("radius", distance.getText() );
            parms.add("units", unitsValue);
        } 
        else if( regionType.equals("Current Display") || regionType.equals("Fits Image") ) {

            if( debug ) System.out.println("location= " + centerPosn + " radius= " + imgSize);
            parms.add("location", centerPosn );
            parms.add("radius", imgSize);
            parms.add("units", "arcmin");
            
            if( debug ) System.out.println("getParms: objstr= " + parms.getValue(0));
        }
        
        String page = null;

        if( serverPort == null)
            page = "http://" + serverHost + path;
        else 
            page = "http://" + serverHost + ":" + serverPort + path;

        // Pairs are appended in insertion order as key=value joined by "&", for example
        // "?location=...&radius=0.0&units=arcsec".
        if( parms.getLength() > 0 ) {
            page += "?";
            for( int i=0; i < parms.getLength(); i++) {
                if( i != 0) page += "&";
                page += parms.getKeyword(i);
                page += "=";
                page += parms.getValue(i);
            }
        }
        if( debug ) System.out.println("urlStr= " + page);
        // call FTM to send the request
        if (ftm == null) {
            ftm = OasisContext.getFileTransferManager();
            ftm.setSize(525, 225);
        }
        // Queued as a "tbl" request; the error status is read right after queuing, and a failure
        // shows its message.
        ftm.addRequest(page, false, "tbl");
        if (ftm.getErrorStatus() == true)
            errorBeep(ftm.getErrorMsg());

        // The frame is hidden after every submit that reaches this point, whether or not the
        // manager reported an error.
        parent.setVisible(false);
    }

    /**
     * Returns true for an empty string or one made only of space characters; tabs count as
     * non-blank.
     */
    private boolean isblank(String t) {
       for( int i=0; i < t.length(); i++ ) {
           if( t.charAt(i) != ' ') return false;
       }
       return true;
    }

    /**
     * Skips leading spaces and reports whether the first remaining character is '='.
     */
    private boolean isequal(String t) {
       int i = 0;
       while ( (i < t.length()) && (t.charAt(i) == ' ') ) i++;
       if (t.charAt(i) == '=')
          return true;
       return false;
    }

    /**
     * Beeps, then shows a modal error dialog with no parent window, blocking until the user clicks
     * OK.
     */
    private void errorBeep(String msg) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.beep();
        JOptionPane.showMessageDialog(null, msg, "Click OK", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Listeners added here receive the "NewCatalog" events fired through changes.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
        changes.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        changes.removePropertyChangeListener(l);
    }

    /**
     * With a null old value, PropertyChangeSupport fires even if the filename matches an earlier
     * event.
     */
    private void fireNewFileEvent(String filename) {
        changes.firePropertyChange("NewCatalog", null, filename);
    }

    // interface PropertyChangeListener:
    public void propertyChange(PropertyChangeEvent evt) {
        // Only "NewImageBound" events are used; they store the displayed image's bound for the
        // Current Display region type.
        if (evt.getPropertyName().equals("NewImageBound" )) {
            imBound_currentDisp = (ImageBound)evt.getNewValue();
        }
    }

    /**
     * Stand-alone launch: sets the cross-platform look and feel and prepares the transfer manager
     * that submitQuery fetches later.
     */
    public static void main(String[] args) {

        try {
            UIManager.setLookAndFeel(
            UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception exc) {
            System.out.println("Error loading L&F: " + exc);
        }

        // The submit fetches the transfer manager from OasisContext.
        OasisContext.ensureFileTransferManager();
        // The titled constructor is required here, because only it builds the UI.
        NEDSearch searchNes = new NEDSearch("NED Search");
        searchNes.pack();
    
        searchNes.setVisible(true);
    }
}
