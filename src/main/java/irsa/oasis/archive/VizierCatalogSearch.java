/*
 * Builds a Swing window for querying a Vizier catalog. The user picks a catalog and a search
 * region, then marks output columns and per-column constraints in a table built from that
 * catalog's data dictionary; the query is sent to the shared file transfer manager. createContent
 * must run before the window is shown: it lays out and wires the controls, builds the first table
 * and starts a background thread running run(). Catalog changes queue "GetDD" commands on cmdList,
 * and that thread rebuilds the table through makeQueryTable, which also refreshes the model,
 * table, row and column fields that the reset and select actions read. submitQuery reads those
 * fields, gets the region centre and radius from computeImBound or generateConstraintFragments,
 * and encodes everything as request parameters; the displayed image's bound arrives through
 * NewImageBound property change events.
 */
package irsa.oasis.archive;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.oasis.display.BrowserControl;
import irsa.oasis.display.OasisContext;
import irsa.oasis.ftm.FileTransferManager;
import irsa.oasis.util.CmdList;
import irsa.oasis.util.ErrorLog;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.CmdParse;
import irsa.util.URLParms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DebugGraphics;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * <!--Vizier Cataog Search window.
   
   Since the Vizier software is Sky DD driven, there's an
   assumption (a priori knowledge) about the DD table fromat.
   1) Abbreviation,  2) Select,  3) Catalog Constraints
   -->
*/
public class VizierCatalogSearch extends JFrame 
    implements Runnable, PropertyChangeListener, Serializable {
    
    /**
     * Fetched from OasisContext on the first submit and sized once at that point; later submits
     * reuse it.
     */
    private FileTransferManager ftm = null;
    /**
     * Owner for the file chooser and the window that the Cancel button and a submit hide.
     */
    private JFrame parent = this;
    /**
     * Glass pane used as a busy overlay while a data dictionary loads; createContent gives it a
     * wait cursor and empty mouse and key listeners that swallow input while it is visible.
     */
    private JPanel glass=null;
    
    // Default frame width and height.
    private static int WIDTH = 550;
    private static int HEIGHT = 700;
    /**
     * Static and false, so the println traces of the query URL and the computed image bounds stay
     * off unless this is changed.
     */
    private static boolean debug = false;
    
    // Default fonts.
    private Font smallFont=new Font("TimesNewRoman", Font.PLAIN, 9);
    private Font defaultFont=new Font("Dialog", Font.PLAIN, 12);
    private Font boldFont= new Font ("Dialog", Font.BOLD, 12);
    private Font regionDefFont=new Font("Dialog", Font.PLAIN, 12);
    private Font regionDefBold= new Font ("Dialog", Font.BOLD, 12);
    private Font regionDefLarge= new Font ("Dialog", Font.BOLD, 14);
    
    // Default colors.
    private Color defaultColor = new Color(192, 192, 192);
    
    private Insets zeroInset = new Insets(0,0,0,0);
    private Insets twoInset = new Insets(2,2,2,2);
    private Insets fiveInset = new Insets(5,5,5,5);
    private Insets tenInset = new Insets(10,10,10,10);
    private EtchedBorder etchedBorder = new EtchedBorder();
    private EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
    private EmptyBorder nameBorder = new EmptyBorder(10,0,0,0);
    private BevelBorder raisedBorder
    = new BevelBorder(BevelBorder.RAISED);
    private BevelBorder loweredBorder
    = new BevelBorder(BevelBorder.LOWERED);
    
    // Main panel of parent component.
    private JPanel mainPanel;
    
    // Custom table data modal.
    private VizierDDModel model;
    /**
     * Taken from the current model in makeQueryTable; getCount gives the table's row count and
     * getStd(j) gives row j's standard selection, which the reset actions restore.
     */
    private VizierDataDictionary dataDictionary;
    
    // Query table and its contents.
    private JTable table;
    private JTableHeader tableHeader;
    private TableColumnModel columnModel;
    /**
     * Cached by makeQueryTable from the newest table; the reset and select loops use it to walk
     * every column of the current table.
     */
    private int columnCount;
    /**
     * Number of data dictionary entries, one per table row; generateConstraintFragments and the
     * reset loops iterate over exactly this many rows.
     */
    private int rowCount;  
    /**
     * Scratch field reused by every column loop in this class, so it holds whichever column a loop
     * touched last.
     */
    private TableColumn tableColumn;
    private TableCellRenderer tableCellRenderer;
	
	/**
	 * Items are added in catalogList order, so the selected index is also the index passed to
	 * catalogList.getCatalogName.
	 */
	private JComboBox catalogSelect;
	
	private JButton catalogIdBtn;
	/**
	 * Free-text catalog name read by makeQueryTable when idType is "By Identifier".
	 */
	private JTextField catalogID;
	private JButton submitIdBtn;

    // Query table panel.
    private JScrollPane tblScrollPane;
    private JPanel tblPanel;
    
    // Region Definition attribute panel.
    private Box regionDef; 
    
    // Catalog properties.
	private VizierCatalogList catalogList;
	private int catalogCount;
	/**
	 * Name of the catalog whose form is shown; submitQuery sends it as the -source parameter.
	 */
	private String catalogStr;

    
    // Region site container.
    private String regionString;
    
    // Region attribute containers.
    private JTextField distance;
    /**
     * Read only for a Cone Search, where ParseCoord turns its text into the search centre.
     */
    private JTextField location;

    private JComboBox regionBox;
    private JLabel regionLbl;
    private JButton loadButton = null;

    private JComboBox idBox;
    private JLabel idLbl;
    /**
     * Mirrors idBox and decides whether makeQueryTable takes the catalog name from catalogSelect
     * or from the catalogID text.
     */
    private String idType = "From List";
    
    private String distanceValue;
    /**
     * Starts as "arcsec", the first item of the units combo box, and is sent unchanged as -c.u for
     * a Cone Search.
     */
    private String unitsValue = "arcsec";
    private String locationValue;
    /**
     * Starts as "Current Image" to match regionBox's initial selection, and the region row and
     * load button start hidden to match.
     */
    private String regionType = "Current Image";
    // Fits File IO.
    private JFileChooser imChooser = null;
    private JFileChooser tblChooser = null;	
    private SimpleFileFilter imFilter = null;
    private SimpleFileFilter tblFilter = null; 
    private String currentIm = null;
    /**
     * Bound used by a submit; for "Current Image" it is copied from imBound_currentDisp, for "Fits
     * Image" it comes from the chosen file's header.
     */
    private ImageBound imBound=null;
    /**
     * Set only by propertyChange, so it stays null until a NewImageBound event arrives;
     * submitQuery then reports that no image exists.
     */
    private ImageBound imBound_currentDisp = null; // current image being displayed.
    /**
     * Written by computeImBound or generateConstraintFragments as "ra dec" in degrees, with a "+"
     * before a positive dec.
     */
    private String centerPosn= null;   // degree
    private String centerEpoch = null;
    /**
     * Diagonal image size in degrees as a string, sent as the -c.r radius for image regions.
     */
    private String imgSize = null;    // degrees

    /**
     * Start folder for the FITS chooser; after a file is chosen, its parent folder is written back
     * to user.dir so the next chooser opens there.
     */
    private String baseDirectory = System.getProperty("user.dir");

    // property change support
    PropertyChangeSupport changes = new PropertyChangeSupport(this);

	/**
	 * Used by createMenuBar to load the menu icon, so createContent sets it before building the
	 * menu bar.
	 */
	private Class urlClass;
	/**
	 * Becomes true only when createContent reaches its last line; every early return leaves it
	 * false, and main shows the window only when it is true.
	 */
	private boolean createStatus = false;

    /**
     * A command's position in this array is the case number in run's switch, so "GetDD" must stay
     * at index 0.
     */
    private String[] cmdNames = {
        "GetDD",                            // 0
    };
    /**
     * Created near the end of createContent and before the command thread starts, because run
     * calls getCmd at once and the catalog listeners queue commands on it.
     */
    private CmdList cmdList = null;
    
    // Check boxes.
    JCheckBoxMenuItem cb;
    
    // Query fragments.
    Vector selects=null;
    /**
     * Rebuilt on every submit; fields and constraints are parallel, so the same index pairs a
     * column name with its constraint text.
     */
    Vector fields=null;
    Vector constraints=null;
    
    /**
     * Constructor for main component class.
     */
    public VizierCatalogSearch() {
        // Only sets the title; nothing is built until createContent is called.
        super("Vizier Catalog Search");
    }
    
    /**
     * Constructor with the given window title.
     */
    public VizierCatalogSearch(String name){
        super(name);
    }
    

    /**
     * Vizier constructor + method that design query form.
     */
    public void createContent() {
		
		// Vizier catalog count and offset.
		// Initial condition: Instantiate data dictionary object with
		// first catalog in list.
		catalogList = new VizierCatalogList();
		// Bounds the loop that fills catalogSelect with one description per catalog.
		catalogCount = catalogList.getCount(); 
		int catalogIdx = 0;
		// Building a model for the first catalog checks that its data dictionary can be fetched; a
		// failure aborts before any component exists and leaves createStatus false.
		try {
    		catalogStr = catalogList.getCatalogName(catalogIdx);
			model = new VizierDDModel(catalogStr);
		} catch(ServiceException x) {
			errorBeep("Unable to get data dictionary:\n" + x.getMessage());
			return;
		}
		
		// Used for retrieving image resources from jar file.
    	urlClass = getClass();
		
		// Set debug graphics options.
		DebugGraphics.setFlashTime(30);
		
		// Manually manage components.
    	
    	// Set default font.
		setFont (defaultFont);

		// Set default background color.	
		this.setBackground(defaultColor);

		// Get the pane container; manage components here.
		GridBagLayout panelLayout = new GridBagLayout();
		// Shared layout constraints: each component takes a full row (REMAINDER), stretches
		// horizontally and gets no extra height; the table row overrides fill and weighty later.
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.insets = twoInset;
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelConstraints.weightx = 1.0;
		panelConstraints.weighty = 0;
		panelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		
		// createMenuBar loads its icon through urlClass, so it has to run after urlClass is set
		// above.
		this.setJMenuBar(createMenuBar());
		
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		// Right hand side panel; top button panel.
	    // Contains interactive table for data dictionary.
		JPanel rhsPanel = new JPanel();
		rhsPanel.setLayout(panelLayout);

		// Caps the maximum size of the controls in the horizontal boxes so the Box layouts do not
		// stretch them.
		Dimension minButtonMaxSize = new Dimension(34,34);
		
		Box topBtnBox = Box.createHorizontalBox();
		topBtnBox.setBackground(defaultColor);
		
		JButton resetBtn = new JButton("Reset");
		
		loadButton =  new JButton("Current Coordinate");

		
		// The item strings here are the values the listener and submitQuery compare regionType
		// against, so they must stay identical.
		regionBox = new JComboBox();
		regionBox.setMaximumSize(minButtonMaxSize);
		regionBox.addItem("Current Image");
		regionBox.addItem("Cone Search");
		regionBox.addItem("Fits Image");
		regionBox.addItem("All Sky");
		regionBox.setSelectedIndex(0);
		regionLbl = new JLabel(" Search Region: ");
		regionLbl.setMaximumSize(minButtonMaxSize);
		
		regionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only "Cone Search" shows the radius and location row and the load button; pack
				// then resizes the window to fit the rows that remain visible.
				regionType = (String)regionBox.getSelectedItem();
				if (regionType == "Cone Search") {
					regionDef.setVisible(true);
					loadButton.setVisible(true);				
				}
				else {
					regionDef.setVisible(false);
					loadButton.setVisible(false);
				}
				validate();
				pack();
				// "Fits Image" opens a chooser at once; cancelling leaves imBound as it was, and
				// an unreadable header beeps and also keeps the previous bound.
				if (regionType == "Fits Image") {
					if (imFilter == null) {
						String[] filterdescript={"fits","fit"};
						imFilter = new SimpleFileFilter(
						filterdescript, "FITS Images (.fits, .fits, .FITS, .FIT)");
					}
					if (imChooser == null) {
						imChooser = new JFileChooser();
						imChooser.addChoosableFileFilter(imFilter);
						imChooser.setFileFilter(imFilter);
						imChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
					}

				 	// Re-read on each selection so the chooser follows any folder that another
				 	// part of the program stored in user.dir.
				 	baseDirectory = System.getProperty("user.dir");
					imChooser.setCurrentDirectory(new File(baseDirectory));				
					int rval = imChooser.showOpenDialog(parent);
					File imFile = null;
					if(rval == JFileChooser.APPROVE_OPTION){
						imFile = imChooser.getSelectedFile();
					}
					if (imFile != null){
						baseDirectory = imFile.getParent();
						if (baseDirectory !=null) {
							System.setProperty("user.dir", baseDirectory);
						};
						String imLoc = imFile.getPath();
						ImFitsHdr imFitsHdr=null;
						try {
							imFitsHdr = new ImFitsHdr(imLoc);
						} catch(Exception x1) {
							errorBeep("Bad Fits File");
							return;
						}
						// The projection built from the header gives the bound whose projection
						// status and ranges submitQuery later checks.
						ImageProjection imProj = new ImageProjection(imFitsHdr);
						imBound = new ImageBound(imProj);
					}
					
				}
				else if (regionType.equals("Current Image"))
				{
					// May be null if no image has been displayed yet; submitQuery checks for that.
					imBound = imBound_currentDisp;
				}
			}
        });

		idBox = new JComboBox();
		idBox.setMaximumSize(minButtonMaxSize);
		idBox.addItem("From List");
		idBox.addItem("By Identifier");
		idBox.setSelectedIndex(0);
		idLbl = new JLabel ("   Catalog: ");
		idLbl.setMaximumSize(minButtonMaxSize);
		
		idBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				idType = (String)idBox.getSelectedItem();
				// Switches between the catalog combo box and the identifier row (help button, text
				// field, Retrieve Form), then repacks.
				if (idType == "From List") {
					catalogSelect.setVisible(true);
					catalogID.setVisible(false);
					catalogIdBtn.setVisible(false);
					submitIdBtn.setVisible(false);
				}
				else {
					catalogSelect.setVisible(false);
					catalogID.setVisible(true);
					catalogIdBtn.setVisible(true);
					submitIdBtn.setVisible(true);
				}
				validate();
				pack();
			}
        });

		resetBtn.setToolTipText("Reset selections and field constraints in form");
		loadButton.setToolTipText("Load saved current location");
		
		resetBtn.setMaximumSize(minButtonMaxSize);
		resetBtn.setMaximumSize(minButtonMaxSize);
		resetBtn.setMargin(zeroInset);
		loadButton.setMaximumSize(minButtonMaxSize);
		loadButton.setMaximumSize(minButtonMaxSize);
		loadButton.setMargin(zeroInset);
		topBtnBox.add(resetBtn);
		topBtnBox.add(loadButton);
		topBtnBox.add(Box.createHorizontalGlue());
		topBtnBox.add(idLbl);
		topBtnBox.add(idBox);
		topBtnBox.add(Box.createHorizontalGlue());
		topBtnBox.add(regionLbl);
		topBtnBox.add(regionBox);
			   
		// Add top panel to right hand side panel.
		panelLayout.setConstraints(topBtnBox, panelConstraints);
		rhsPanel.add(topBtnBox);		

		// Region definition panel:
		regionDef = Box.createHorizontalBox();
		regionDef.setBackground(defaultColor);
		
		JLabel within = new JLabel(" Within ");
		within.setMaximumSize(new Dimension(60,34));
		within.setAlignmentY(Component.TOP_ALIGNMENT);
		within.setFont(regionDefBold);
		within.setForeground(Color.black);
		within.setBorder(emptyBorder);
		
		// Sent unchanged as the -c.r radius for a Cone Search, in the units from the combo box.
		distance = new JTextField("0.0");
		distance.setMaximumSize(new Dimension(50,34));
		distance.setAlignmentY(Component.TOP_ALIGNMENT);
		distance.setFont(regionDefFont);
		distance.setForeground(Color.black);
		distance.setBackground(Color.white);
		distance.setBorder (loweredBorder);

		
		JComboBox units = new JComboBox();
		units.setMaximumSize(new Dimension(85,34));
		units.setAlignmentY(Component.TOP_ALIGNMENT);
		units.addItem("arcsec");
		units.addItem("arcmin");
		units.addItem("deg");

		units.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Keeps unitsValue in step with the combo box, since submitQuery reads the field
				// rather than the component.
				unitsValue = (String)units.getSelectedItem();
			}
        });
		
		JLabel of = new JLabel(" of ");
		of.setMaximumSize(minButtonMaxSize);
		of.setAlignmentY(Component.TOP_ALIGNMENT);
		of.setFont(regionDefBold);
		of.setForeground(Color.black);
		of.setBorder(emptyBorder);
		
		// The default text is parsed by ParseCoord when a Cone Search is submitted.
		location = new JTextField("0h00m00s 0d00m00s eq J2000");
		location.setAlignmentY(Component.TOP_ALIGNMENT);
		location.setMaximumSize(new Dimension(300,34));
		location.setFont(regionDefFont);
		location.setForeground(Color.black);
		location.setBackground(Color.white);
		location.setBorder (loweredBorder);

		regionDef.add(within);
		regionDef.add(distance);
		regionDef.add(units);
		regionDef.add(of);
		regionDef.add(location);


		panelLayout.setConstraints(regionDef, panelConstraints);
		rhsPanel.add(regionDef);
		// Hidden at start because the default region is "Current Image".
		regionDef.setVisible(false);
		loadButton.setVisible(false);
		

		catalogSelect = new JComboBox();
		catalogSelect.setBorder(raisedBorder);
		
	    panelLayout.setConstraints(catalogSelect, panelConstraints);
        rhsPanel.add(catalogSelect);


		catalogIdBtn = new JButton("Catalog ID");
		catalogIdBtn.setMaximumSize (minButtonMaxSize);
		catalogIdBtn.setAlignmentY(Component.TOP_ALIGNMENT);
		catalogIdBtn.setFont(regionDefBold);
		catalogIdBtn.setForeground(Color.black);
		catalogIdBtn.setToolTipText("Vizier catalog list Web page");

		catalogIdBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Opens the catalog list page in the user's browser so an identifier can be looked
				// up.
				BrowserControl.displayURL(
				"http://vizier.u-strasbg.fr/viz-bin/vizHelp?cats/cats.htx"); 
			}
		});

		catalogID = new JTextField(30);
		catalogID.setMaximumSize (minButtonMaxSize);
		// Pressing Enter in the identifier field does nothing; the form is fetched only through
		// the Retrieve Form button.
		catalogID.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			}
		});


		submitIdBtn = new JButton("Retrieve Form"); 
		submitIdBtn.setMaximumSize (minButtonMaxSize);
		submitIdBtn.setAlignmentY(Component.TOP_ALIGNMENT);
		submitIdBtn.setFont(regionDefBold);
		submitIdBtn.setForeground(Color.black);
		submitIdBtn.setToolTipText("Retrieve Catalog Form");

		submitIdBtn.addActionListener (new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Queues a rebuild; the command thread reads catalogID through makeQueryTable
				// because idType is "By Identifier" whenever this button is visible.
				cmdList.addCmd("GetDD");
			}
		});


		// Hidden at start because idType starts as "From List".
		catalogIdBtn.setVisible(false);
		catalogID.setVisible(false);
		submitIdBtn.setVisible(false);
		
		JPanel catalog = new JPanel();
		catalog.setBackground(defaultColor);
		catalog.setLayout(new FlowLayout(FlowLayout.LEFT, 10,10));
		catalog.add(catalogIdBtn);
		catalog.add(catalogID);
		catalog.add(submitIdBtn);
		
		panelLayout.setConstraints(catalog, panelConstraints);
		rhsPanel.add(catalog);
		


		// populate catalogSelect combobox with catalog list descriptions
    	for(int i=0; i<catalogCount; i++){
			// A NullPointerException while reading a description aborts createContent, so the
			// window is never marked created.
			try {
				String description = catalogList.getDescription(i);
				catalogSelect.addItem(description);
			} catch(NullPointerException x){
    			errorBeep("Null pointer when getting catalog description");
				return;
    		}
		}
		// Attached only after the items are added; adding the first item changes the selection,
		// which would otherwise fire this listener before cmdList exists.
		catalogSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Any change of selection queues a rebuild of the table for the newly chosen
				// catalog.
				cmdList.addCmd("GetDD");
			} 
        });

		// Place table for data dictionary.
	    // Reset component constraints.
		panelConstraints.anchor = GridBagConstraints.NORTHWEST; 
		panelConstraints.fill = GridBagConstraints.HORIZONTAL; 


		// Query table panel.
		tblPanel = new JPanel();
		tblPanel.setLayout(new BorderLayout());
		// The first table is built on the calling thread; later rebuilds happen on the command
		// thread in run.
		tblScrollPane = makeQueryTable();
		tblPanel.add(tblScrollPane, BorderLayout.CENTER);
	    

		// Add query table and ancillary objects.
		panelConstraints.fill = GridBagConstraints.BOTH;
		// The table row takes all extra height; weighty is set back to 0 so the button row below
		// stays at its preferred height.
		panelConstraints.weighty = 1;
		panelLayout.setConstraints(tblPanel, panelConstraints); 
		rhsPanel.add(tblPanel);

		// Bottom button panel; constrain weighty.	
		panelConstraints.fill = GridBagConstraints.HORIZONTAL;
		panelConstraints.weighty = 0; 
		// Make and add bottom button panel. 
		JButton submitBtn = new JButton("Submit");
		submitBtn.setToolTipText("Submit query for remote exection");
		submitBtn.setBorder (raisedBorder);
		submitBtn.setMargin(fiveInset);
    	
		JButton cancelBtn = new JButton("Cancel");
		cancelBtn.setToolTipText("Make this window invisible");
		cancelBtn.setBorder (raisedBorder);
		cancelBtn.setMargin(fiveInset);

    	JPanel okPanel = new JPanel();
		okPanel.setBackground(defaultColor);

		okPanel.setBorder (raisedBorder);
		okPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 150, 5));

	  	okPanel.add(submitBtn);
	  	okPanel.add(cancelBtn);

		// Button and menubar actionListeners.
		resetBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Finds the selection column (model index 1) and resets it to each row's standard
			// flag, and clears every constraint in the column with model index 2.
			for (int i=0; i<columnCount; i++){
				tableColumn = columnModel.getColumn(i);
				if (tableColumn.getModelIndex() == 1) {
					for (int j=0; j<rowCount; j++) {
						model.setValueAt(
						dataDictionary.getStd(j), j, i);
					}
				}
				if (tableColumn.getModelIndex() == 2) {
					for (int j=0; j<rowCount; j++) {
						model.setValueAt("", j, i);
					}
				}
			}
			repaint();
		}
        });

		loadButton.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) {
	        final String popupIdentifier = "coord.current";
			// Fills the location field from the "coord.current" system property; the value is null
			// when that property was never set.
			String currLocation = System.getProperty(popupIdentifier);
	        location.setText(currLocation);
		}
       });

    
    
	submitBtn.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			submitQuery();
    	}	
    	});
    
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the window, so its selections and table survive if it is shown again.
                parent.setVisible(false);
            }
        });

		mainPanel.add(rhsPanel, BorderLayout.CENTER);
		mainPanel.add(okPanel,  BorderLayout.SOUTH);
		setContentPane(mainPanel);
		
		parent = this;
		// While the glass pane is visible it blocks input to the window and shows a wait cursor;
		// run turns it on and off around each rebuild.
		glass = (JPanel)parent.getGlassPane();
		glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glass.addMouseListener(new MouseAdapter(){});
		glass.addMouseMotionListener(new MouseMotionAdapter(){});
		glass.addKeyListener(new KeyAdapter(){});
		
		// Instantiate command processor.
    	cmdList = new CmdList();
    	(new Thread(this)).start();
		
		// Reached only when every step above succeeded.
		createStatus = true;
	}
	
	
	/**
	* Method creates menu bar.
	**/
	 JMenuBar createMenuBar() {
		// The Edit menu repeats the Reset and Submit actions; the Select menu sets the selection
		// column to the standard list, to all columns or to none.
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBackground(defaultColor);
    	
		JMenu editMenu = menuBar.add(new JMenu("Edit"));
		editMenu.setMnemonic(KeyEvent.VK_E);
		editMenu.setBackground(defaultColor);
    	
		JMenuItem resetItm = editMenu.add(new JMenuItem("Reset"));
		resetItm.setBackground(defaultColor);
		resetItm.setHorizontalTextPosition(JMenuItem.RIGHT);
		resetItm.setMnemonic(KeyEvent.VK_R);
		// Same reset as the Reset button: standard selections in model column 1, empty constraints
		// in model column 2.
		resetItm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i=0; i<columnCount; i++){
					tableColumn = columnModel.getColumn(i);
					if (tableColumn.getModelIndex() == 1) {
						for (int j=0; j<rowCount; j++) {
							model.setValueAt(
							dataDictionary.getStd(j), j, i);
						}
					}
					if (tableColumn.getModelIndex() == 2) {
						for (int j=0; j<rowCount; j++) {
							model.setValueAt("", j, i);
						}
					}
				}
				repaint();
			}
        });
		
		// The icon is loaded as a resource relative to this class through urlClass.
		JMenuItem submitItm = editMenu.add(new JMenuItem(
		"Submit Query",new ImageIcon(
		urlClass.getResource("images/submit.gif"),"Submit")));
		submitItm.setBackground(defaultColor);
		submitItm.setHorizontalTextPosition(JMenuItem.RIGHT);
		submitItm.setMnemonic(KeyEvent.VK_S);
		submitItm.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			submitQuery();
    	}
		});
		
		//Select menu
		JMenu selectMenu = menuBar.add(new JMenu("Select"));
		selectMenu.setMnemonic(KeyEvent.VK_S);
		selectMenu.setBackground(defaultColor);
    	
		JMenuItem defaultItm = selectMenu.add(
		new JMenuItem("Standard list"));
		defaultItm.setBackground(defaultColor);
		defaultItm.setHorizontalTextPosition(JMenuItem.RIGHT);
		defaultItm.setMnemonic(KeyEvent.VK_S);
		defaultItm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ends any edit in progress first, so the editor's pending value is written to the
				// model before the loop sets new values instead of after it.
				if (table.getCellEditor() != null){
					table.getCellEditor().stopCellEditing();
				}
				for (int i=0; i<columnCount; i++){
					tableColumn = columnModel.getColumn(i);
					if (tableColumn.getModelIndex() == 1) {
						for (int j=0; j<rowCount; j++) {
							// Restores only the selection flags; constraint text is left as it is.
							model.setValueAt(
							dataDictionary.getStd(j), j, i);
						}
					}
				}
				repaint();
			}
        });
		
		JMenuItem selectAllItm = selectMenu.add(
		new JMenuItem("All columns"));
		selectAllItm.setBackground(defaultColor);
		selectAllItm.setHorizontalTextPosition(JMenuItem.RIGHT);
		selectAllItm.setMnemonic(KeyEvent.VK_A);
		selectAllItm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.getCellEditor() != null){
					table.getCellEditor().stopCellEditing();
				}
				for (int i=0; i<columnCount; i++){
					tableColumn = columnModel.getColumn(i);
					if (tableColumn.getModelIndex() == 1) {
						for (int j=0; j<rowCount; j++) {
							// Marks every row for output; constraints are not touched.
							model.setValueAt(new Boolean(true), j, i);
						}
					}
				}
				repaint();
			}
        });
		
		JMenuItem deselectAllItm = selectMenu.add(
		new JMenuItem("Deselect all columns"));
		deselectAllItm.setBackground(defaultColor);
		deselectAllItm.setHorizontalTextPosition(JMenuItem.RIGHT);
		deselectAllItm.setMnemonic(KeyEvent.VK_D);
		deselectAllItm.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (table.getCellEditor() != null){
					table.getCellEditor().stopCellEditing();
				}
				for (int i=0; i<columnCount; i++){
					tableColumn = columnModel.getColumn(i);
					if (tableColumn.getModelIndex() == 1) {
						for (int j=0; j<rowCount; j++) {
							// Clears every selection flag; ra and dec are still requested because
							// generateConstraintFragments always adds them.
							model.setValueAt(new Boolean(false), j, i);
						}
					}
				}
				repaint();
			}
        });
		return menuBar;
	}
	
	/**
	 * vizierCatalogSearch method that keeps track if catalog was
	 * successfully created or not.
	 * @return	<code>boolean</code> true if succeeded, false otherwise
	 */
	public boolean getCreateStatus(){
    	// True only after createContent completed without an early return.
    	return createStatus;
    }
	
	/**
	 * run() method for command processing.
	 */
	public void run(){
    	CmdParse cmd;
    	String cmdStr;
    	// Loops for the life of the window, taking one queued command per pass; a failure is
    	// reported and the loop continues.
    	while(true) {
	    	try{
    			cmdStr = cmdList.getCmd();
    			cmd = new CmdParse(cmdStr);
    			// Maps the command's first word to its index in cmdNames; unknown commands give -1
    			// and are ignored.
    			int cmdInt = cmd.getCmdIndex(cmd.getParsedCmd()[0], cmdNames);
    			if(cmdInt==-1){
    			}else{
    				switch (cmdInt){
                        case 0: 
                            // Shows the busy overlay so the user cannot act on the old table while
                            // the new dictionary loads.
                            glass.setVisible(true);
							if (tblScrollPane != null) {
								tblPanel.remove(tblScrollPane);
							}
							// On failure makeQueryTable returns null after reporting it, so
							// nothing is added and the next rebuild skips the removal.
							tblScrollPane = makeQueryTable();
							if (tblScrollPane != null) {
								tblPanel.add(tblScrollPane, BorderLayout.CENTER);
								mainPanel.validate();
								mainPanel.repaint();
							}
							
                            glass.setVisible(false);
                            break;
 
	    				default: 
    				}
    			}
    		} catch(Exception x0){
				// Any exception during a command is shown, written to the error log and followed
				// by hiding the overlay, so the window does not stay blocked.
				errorBeep("Caught exception: " + x0.getMessage() + "\n" +
				"Check OasisErrLog.txt in your .oasis directory\n" +
				"for more detail.");
				ErrorLog.writeError(x0);
    			glass.setVisible(false);
    		}
    	}
    }
	

	/**
     * Create interactive query table.
     */
    private JScrollPane makeQueryTable() {
		
		// Get current data dictionary.
		if(idType=="From List"){
			// Falls back to the first catalog when catalogSelect does not exist yet.
			int ndx = 0;
			if (catalogSelect != null) {
				ndx = catalogSelect.getSelectedIndex();
			}	
			catalogStr = catalogList.getCatalogName(ndx);
		} else {
			catalogStr = catalogID.getText();
		}		
		
		// Instantiate table model using current dictionary.
		try { 
			// A failure returns null and leaves the previous model, table and counts in place.
			model = new VizierDDModel(catalogStr);
		} catch(Exception x0){
			errorBeep("ERROR: " + x0.getMessage());
			return null;
		}
		table = new JTable(model);
		table.setRowHeight(24); 
		// The table has one row per data dictionary entry, so rowCount comes from the dictionary
		// and not from the table.
		dataDictionary = model.getDataDictionary();
		rowCount = dataDictionary.getCount();
		// Renderers and editors are chosen by cell class: column 0 holds DDName, column 1 DDSelect
		// and column 2 DDTextField, the same classes that generateConstraintFragments casts to.
		table.setDefaultRenderer(DDName.class, new DDNameRenderer());
		table.setDefaultRenderer(DDSelect.class, new DDSelectRenderer());
		table.setDefaultRenderer(DDTextField.class, new DDTextFieldRenderer());
		table.setDefaultEditor(DDSelect.class, new DDSelectEditor());
		table.setDefaultEditor(DDTextField.class, new DDTextFieldEditor());
		
		// With auto-resize off, the preferred widths below hold and a wide table scrolls
		// horizontally instead of squeezing.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowMargin(5);

		JScrollPane jsp = new JScrollPane(table);
		tableHeader = table.getTableHeader();
		columnModel = tableHeader.getColumnModel();
		columnCount = columnModel.getColumnCount();
			
		for (int i=0; i<columnCount; i++) {
			tableColumn = columnModel.getColumn(i);
			// Pins each column to the model column at the same position; the reset and select
			// loops look for model indexes 1 and 2.
			tableColumn.setModelIndex(i);
			// Widths are 140 for the name column, 15 for the checkbox and 375 for the constraint
			// text.
			if (i==0) {
				tableColumn.setPreferredWidth(140);
			}
			if (i==1) {
				tableColumn.setPreferredWidth(15);
			}
			if (i==2) {
				tableColumn.setPreferredWidth(375);
			}
		}
		jsp.setColumnHeaderView(tableHeader);
			
		tableHeader.setForeground(Color.black);
		tableHeader.setBackground(Color.white);
		tableHeader.setFont(regionDefBold);
		jsp.setBorder(loweredBorder);
		
		return jsp;
    }
    
    /**
     * Construct query fragments from current table values.
     */
    private void generateConstraintFragments() throws IOException {
	    // New vectors on each call, so values from an earlier submit never build up.
	    selects = new Vector(10, 10);
	    fields = new Vector(10, 10);
	    constraints = new Vector(10, 10);
	    String colName;
	    boolean selectValue;
	    String cellValField;
	    for (int i=0; i<rowCount; i++){
    		colName = ((DDName)model.getValueAt(i, 0)).getValue();
    		selectValue = ((DDSelect)model.getValueAt(i, 1)).getSelected();
			// Columns named exactly "ra" or "dec" are always requested, even when not selected.
			if (selectValue || colName.equals("ra") || colName.equals("dec")){
				selects.add(colName);
			}
    	}
	    for (int i=0; i<rowCount; i++){
    		colName = ((DDName)model.getValueAt(i, 0)).getValue();
    		cellValField = ((DDTextField)model.getValueAt(i, 2)).getDDTextField();
    		// A constraint is skipped only when it is empty or made only of spaces; any other text
    		// is sent as-is as the value of a parameter named after the column.
    		if (!isblank(cellValField)) {
				fields.add(colName);
				constraints.add(cellValField);
			}
		}

	    // Only a Cone Search takes its centre and radius from the form; image regions got theirs
	    // from computeImBound before this call.
	    if (regionType.equals("Cone Search")){
	    	distanceValue =distance.getText();
	    	locationValue=location.getText();

            ParseCoord pcoord = null;
            SkyCoord skyc = null;
            try {
                // A location that cannot be parsed throws IOException, which submitQuery reports
                // before anything is sent.
                pcoord = new ParseCoord(locationValue);
            } catch(IOException x) {
                throw x;
            }
            skyc = pcoord.getSkyCoord();
            double ra,dec;
            // The 2000.0 epoch argument matches the "J2000" label set just below.
            ra = skyc.lon(0, 2000.0);
            dec = skyc.lat(0, 2000.0);
            // Positive dec gets an explicit sign: ra 10.5, dec 41.2 gives "10.5 +41.2", dec -5.0
            // gives "10.5 -5.0" and dec 0.0 gives "10.5 0.0".
            if(dec>0.){
                centerPosn=String.valueOf(ra)+" +"+String.valueOf(dec);
            }else{
                centerPosn=String.valueOf(ra)+" "+String.valueOf(dec);
            }
		    centerEpoch = "J2000";

	    } // if (regionType.equals("Cone Search")){

	}

	/**
     * Construct query URL and submit.
     */

	private void submitQuery() {

    	// Stop any editing going on as Enter key may not have been pressed.
    	if (table.getCellEditor() != null){
    		// Commits a constraint that is still being typed, since the user may not have pressed
    		// Enter before submitting.
    		table.getCellEditor().stopCellEditing();
    	}
	    if (regionType.equals("Current Image")){
			// Uses the most recently displayed image's bound, so a display change after the region
			// was chosen is still followed.
			imBound = imBound_currentDisp;
		}
	    if(regionType.equals("Current Image") || 
	       regionType.equals("Fits Image")){
		
    	    if(imBound==null){
			errorBeep("Image does not exist.\n" +
			"Please choose a different Search Region type.");
			return;
    	    }
    	    // A nonzero projection status means the image cannot be mapped to sky coordinates, so
    	    // the submit stops with a message.
    	    int projStatus=imBound.getProjectionStatus();
    	    if(projStatus!=0){
			errorBeep("Given image does not contain " +
			"projection information.\n" +
			"Please choose a different Search Region type.");
			return;
		}
		
		// Compute image bounds.
		computeImBound();
		// Stops if no centre could be derived for the image region.
		if(centerPosn == null){
			errorBeep(
			"Failed to construct constraint for given image area.");
			return;
		}

    	}

		// Extract constraint / field / select fragments.
    	try {
    		// Also sets the centre, epoch, radius text and units for a Cone Search.
    		generateConstraintFragments();
    	} catch(IOException x0) {
    		errorBeep("Failed to generateConstraintFranments: " + x0.getMessage());
    		return;
    	}

		// Construct query.
		String cdshost = null;
		String cdsport = null;
		String cdsapp = null;
		try {
			// Host, port and application path can be overridden through system properties; each
			// one left unset falls back to the default below.
			cdshost = System.getProperty("cdshost");
			cdsport = System.getProperty("cdsport");
			cdsapp = System.getProperty("cdsapp");
		} catch(Exception x) {
		}
		final String defaultCdshost = "vizier.u-strasbg.fr";
		final String defaultCdsport = "80";
		final String defaultCdsapp = "/cgi-bin/asu-tsv";
		if(cdshost==null){
			cdshost=defaultCdshost;
		}
		if(cdsport==null){
			cdsport=defaultCdsport;
		}
		if(cdsapp==null){
			cdsapp=defaultCdsapp;
		}
		URLParms parms = new URLParms();

		// Fixed parameters name the catalog, cap the output at 9999 rows, request degree output
		// and add the _RAJ,_DEJ columns to every result.
		parms.add("-source",catalogStr);
		parms.add("-out.max","9999");
		parms.add("-oc.form", "deg");
		parms.add("-out.add", "_RAJ,_DEJ");

		int qryLen = selects.size();
	    for (int i=0; i<qryLen; i++){
	    	// One -out parameter for each requested column, in table row order.
	    	parms.add("-out", (String)selects.elementAt(i));
	    }
	    qryLen = fields.size();
	    for (int i=0; i<qryLen; i++){
			// Each non-blank constraint becomes a parameter whose name is the column name and
			// whose value is the text typed in the form.
			parms.add((String)fields.elementAt(i), (String)constraints.elementAt(i));
	    }

		// A Cone Search sends the typed radius and units with geometry "r"; image regions send the
		// diagonal in degrees with geometry "b"; "All Sky" adds no position parameters at all.
		if (regionType.equals("Cone Search")) {
			parms.add("-c", centerPosn);
			parms.add("-c.eq", centerEpoch);
			parms.add("-c.r", distanceValue);
			parms.add("-c.u", unitsValue);
			parms.add("-c.geom", "r");
		}
		else if ((regionType.equals("Current Image")) || (regionType.equals("Fits Image"))) {
		    parms.add("-c", centerPosn);
		    parms.add("-c.eq", centerEpoch);
		    parms.add("-c.r", imgSize);
		    parms.add("-c.u", "deg");
		    parms.add("-c.geom", "b");
		}

		String urlStr=null;

    	if (cdsport == null) {
    	    urlStr = "http://" + cdshost + cdsapp;
       	}
    	else {
			urlStr = "http://" + cdshost + ":" + cdsport + cdsapp;
		}

		// Joins the parameters as keyword=value pairs, separated by "&" after a single "?".
		if (parms.getLength() > 0) {
    	    urlStr += "?";
    	    for (int pi=0; pi<parms.getLength(); pi++) {
    		if (pi != 0) {
    		    urlStr += "&";
    		}
    		urlStr += parms.getKeyword(pi);
    		urlStr += "=";
    		urlStr += parms.getValue(pi);
    	    }
    	}
	
		// Submit query to FileTransferManager.

    	if(ftm == null) {
    		// Fetched and sized on the first submit only, so a later size change made elsewhere is
    		// kept.
    		ftm = OasisContext.getFileTransferManager();
           	ftm.setSize(525, 225);
    	}
		if (debug) {
			System.out.println("VizierCatalogSearch: urlStr = [" + urlStr + "]");
    	}
		// Hands the URL to the transfer manager as a "tbl" request, then reports any error status
		// it recorded.
		ftm.addRequest(urlStr, true, "tbl");
    	if(ftm.getErrorStatus()) {
                errorBeep(ftm.getErrorMsg());
		}

 
       	// The window is hidden after every submission that gets this far, including ones whose
       	// request reported an error.
       	parent.setVisible(false);
    }

    /** 
     * Checks a string to see if all characters are blank (space character)
     */
    private boolean isblank(String inp){
    	// Counts only the space character as blank; an empty string returns true, and a tab or
    	// other whitespace makes the string non-blank.
    	int arrLen = inp.length();
    	for (int i=0;i<arrLen; i++){
    		if (((inp.charAt(i)) != ' '))
    		return false;
    	}
    	return true;
    }
    
    /** 
     * Checks a string to see if first character is =
     */
    private boolean isequal(String inp){
    	int arrLen = inp.length();
    	int i;
    	for (i=0;i<arrLen; i++){
    		if (! (inp.charAt(i) == ' '))
    		break;
    	}
    	if ((inp.charAt(i) == '='))
    		return true;
    	return false;
    }

	/**
     * Compute the search center, epoch and size from the image bound.
     */
    private void computeImBound(){
	    
	    // The header supplies the pixel scale and image dimensions for the size computed below.
	    ImFitsHdr imFitsHdr = imBound.getImageProjection().getImFitsHdr();
	    

	    double[] imLatRange_2000=imBound.getImLatRange_2000();	    
	    double[] imLonRange_2000=imBound.getImLonRange_2000();
	    // Vizier still wants Decl in "+" format.
	    double ra,dec;
	    // The centre is the midpoint of the J2000 ranges; for example lon [10, 12] and lat [-1, 1]
	    // give "11.0 0.0".
	    ra = (imLonRange_2000[0] + imLonRange_2000[1])/2.0;
	    dec = (imLatRange_2000[0] + imLatRange_2000[1])/2.0;
	    if(dec>0.){
	    	centerPosn=String.valueOf(ra)+" +"+String.valueOf(dec);
	    }else{
	    	centerPosn=String.valueOf(ra)+" "+String.valueOf(dec);
	    }
	    if (debug) {
		    System.out.println("computeImBound(): centerPosn = [" + centerPosn + "]");
		}
	    
	    // the centre above is J2000
	    centerEpoch = "J2000";
	    if (debug) {
		    System.out.println("computeImBound(): centerEpoch = [" + centerEpoch + "]");
		}
	    
	    double[] pixSize = imFitsHdr.getCdelt();
	    int nx_pixels = imFitsHdr.getNcols(); 
	    int ny_pixels = imFitsHdr.getNrows();     
	    // Radius is the image diagonal, sqrt((cdelt1*ncols)^2 + (cdelt2*nrows)^2); for example
	    // cdelt 0.001 on a 1000 by 1000 image gives about 1.414 degrees, and squaring removes the
	    // sign of a negative cdelt.
	    double imSize = Math.sqrt(pixSize[0]*nx_pixels*pixSize[0]*nx_pixels+pixSize[1]*ny_pixels*pixSize[1]*ny_pixels);;
	    imgSize = String.valueOf(imSize);
	    if (debug) {
		    System.out.println("computeImBound(): imgSize = [" + imgSize + "]");
		}
	    
    }

    private void errorBeep(String msg) {
		// Beeps, then shows a modal error dialog with no owner, which blocks the calling thread
		// until the user clicks OK.
		Toolkit.getDefaultToolkit().beep();
    	JOptionPane.showMessageDialog(null,
    	msg, "Click OK",JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Add listener for changes.
     */
    public synchronized void addPropertyChangeListener(
    PropertyChangeListener l) {
	// Listeners registered here receive the NewCatalog events that fireNewFileEvent sends.
	changes.addPropertyChangeListener(l);
    }
    
    /**
     * Remove listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener l) {
	changes.removePropertyChangeListener(l);
    }

    /**
     * Fire new file event.
     */
    private void fireNewFileEvent(String fileName) {
	// Sends the file name as the new value with a null old value, so the event is always delivered
	// to listeners.
	changes.firePropertyChange("NewCatalog", null, fileName);
    }


    /**
     * Handle event when the displayed image bound is changed.
     */
    public void propertyChange(PropertyChangeEvent e) {
		// Only NewImageBound events are used; the stored bound takes effect the next time "Current
		// Image" is selected or a query is submitted.
		if (e.getPropertyName().equals("NewImageBound")) {
			imBound_currentDisp = (ImageBound)e.getNewValue();
		} 
    }

    /**
     * Need a main so we can run this as a standalone application.  Only
     * for testing purposes.
     */
    public static void main(String[] args) {
	/**
	 * Switch to cross platform look and feel.
	 */
	try {
	    // Switches to the cross-platform look and feel; if that fails, the default one stays and
	    // startup continues.
	    UIManager.setLookAndFeel(
	    UIManager.getCrossPlatformLookAndFeelClassName());
	} catch (Exception e) {
	    System.out.println("Error loading L&F: " + e);
	}


	    // The submit fetches the transfer manager from OasisContext.
	    OasisContext.ensureFileTransferManager();
	    // Runs the window on its own: a transfer manager is set up first because submitQuery
	    // fetches one from OasisContext.
	    VizierCatalogSearch vcs = new  VizierCatalogSearch("Vizier Catalog Search");
        vcs.createContent();
        // The window is shown only if createContent finished; otherwise its error dialog was the
        // only output.
        if(vcs.getCreateStatus()){
            vcs.pack();
            vcs.setVisible(true);
		}
    }
}
