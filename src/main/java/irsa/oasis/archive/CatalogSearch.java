/*
 * Builds a window for choosing a catalog, picking output columns and range constraints in a table,
 * and sending the resulting SQL search to a remote CGI service as a URL download. createContent
 * assembles the controls and starts a worker thread (run) that drains a command queue; "GetDD"
 * commands rebuild the table through makeQueryTable from the selected catalog and form.
 * generateSQLFragments turns the table rows into a select list and where clause, shared by the SQL
 * preview window (toggleIRSASQLVisibility) and submitQuery. The search region comes from a
 * displayed image bound sent through propertyChange, a chosen FITS file (computeImBound), a cone
 * of a radius around a location, or the whole sky.
 */
package irsa.oasis.archive;

import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.oasis.display.OasisContext;
import irsa.oasis.ftm.FileTransferManager;
import irsa.oasis.util.CmdList;
import irsa.oasis.util.ErrorLog;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.CmdParse;
import irsa.util.URLParms;

import java.awt.BorderLayout;
import java.awt.Color;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.Serializable;

import javax.swing.AbstractButton;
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
 * Serves as both the catalog-search window and the Runnable body of its own worker thread, and
 * listens for image-bound property changes from the display.
 */
public class CatalogSearch extends JFrame
	        implements Runnable, PropertyChangeListener, Serializable {

    /**
     * Fetched from OasisContext on the first submit only, then reused and never resized again.
     */
    private FileTransferManager ftm = null;
    /**
     * Owner for the file chooser and the frame hidden by Close and after a submit; it is assigned
     * again in createContent.
     */
    private JFrame parent = this;
    /**
     * Glass pane that shows a wait cursor and swallows input while the query table is being
     * rebuilt.
     */
    private JPanel  glass = null; 
    private static int WIDTH  = 550;
    private static int HEIGHT = 700;

    private Font smallFont    = new Font( "TimesNewRoman", Font.PLAIN, 9  );
    private Font defaultFont  = new Font( "Dialog", Font.PLAIN, 12 );
    private Font boldFont     = new Font( "Dialog", Font.BOLD, 12 );
    private Font regionDefFont  = new Font( "Dialog", Font.PLAIN, 12 );
    private Font regionDefBold  = new Font( "Dialog", Font.BOLD, 12 );
    private Color defaultColor = new Color( 192, 192, 192 );
     
    private Insets zeroInset  = new Insets( 0, 0, 0, 0 );
    private Insets twoInset   = new Insets( 2, 2, 2, 2 );
    private Insets fiveInset  = new Insets( 5, 5, 5, 5 );
    private Insets tenInset   = new Insets( 10, 10, 10, 10 );
      
    private EtchedBorder     etchedBorder    = new EtchedBorder();
    private EmptyBorder      emptyBorder     = new EmptyBorder( 0, 0, 0, 0 );
    private BevelBorder      raisedBorder    = new BevelBorder( BevelBorder.RAISED );
    private BevelBorder      loweredBorder   = new BevelBorder( BevelBorder.LOWERED );
    
    private JFrame        irsaSQLFrame;    
    /**
     * Tracks whether the SQL preview frame is showing; while true, submitQuery sends the preview's
     * text as the SQL and skips all region checks and region parameters.
     */
    private boolean	   irsaSQLVisible;

    private JPanel         mainPanel;
    
    /**
     * Model, table, column model and counts are all replaced together by each makeQueryTable call,
     * and the menu and button handlers read them through these fields.
     */
    private DDModel        model;
    private DataDictionary dataDictionary;
    private JTable         table;
    private JTableHeader   tableHeader;
    private TableColumnModel columnModel;
    /**
     * Number of table columns as last counted by makeQueryTable; handlers loop up to this value.
     */
    private int            columnCount;
    /**
     * Number of data-dictionary rows of the current table; generateSQLFragments and the reset
     * handlers loop up to this value.
     */
    private int            rowCount;
    private TableColumn    tableColumn;
    private TableCellRenderer tableCellRenderer;
    private IRSASQL	      irsaSQL;
    
    private JComboBox      catalogSelect;
    private JScrollPane    tblScrollPane;
    private JPanel         tblPanel;
  

    private Box            regionDef;
    private CatalogList    catalogList;
    private int            catalogCount;
    /**
     * Server, database and table names of the selected catalog, refreshed by makeQueryTable and
     * sent as request parameters by submitQuery.
     */
    private String         serverStr;
    private String         databaseStr;
    private String         ddDatabaseStr;
    private String         ddnameStr;
    private String         catalogStr;
    /**
     * Output of generateSQLFragments: a comma-separated column list and an and-joined constraint
     * text.
     */
    private String         selectList;
    private String         whereClause;
    private String         regionString;
    private JTextField     distance;
    private JTextField     location;
    private JButton	   loadButton = null;
    private JComboBox      formBox;
    private JComboBox      regionBox;
    private JLabel         regionLbl;
    
    private String         distanceValue;
    /**
     * Kept in step with the units combo box and appended to the radius for a cone search.
     */
    private String	   unitsValue = "arcsec";
    private String         locationValue;

    /**
     * Must equal one of the region combo items; submitQuery compares it to decide which region
     * checks and parameters apply.
     */
    private String         regionType = "Current Display";
    private String         formType = "Standard Form";
    /**
     * Tells whether the table currently on screen was built in the short (Standard) form; run
     * compares it with formType to skip rebuilds that would change nothing.
     */
    private boolean        isShortForm = true;

    private JFileChooser   imChooser = null;
    private JFileChooser   tblChooser = null;
    private SimpleFileFilter imFilter = null;
    private SimpleFileFilter tblFilter = null;

    /**
     * Bound and corner polygon of the displayed image, both set by propertyChange from
     * "NewImageBound" events.
     */
    private ImageBound imBound = null;
    private String     polygonStr = null;
    // the "Fits Image" region has its own bound and polygon
    private ImageBound fitsBound = null;
    private String     fitsPolygonStr = null;
    /**
     * Counts of selected columns and emitted where terms from the last generateSQLFragments call;
     * zero selected columns blocks a submit.
     */
    private int          selectCount = 0;
    private int          whereCount = 0;
    private String baseDirectory = System.getProperty("user.dir");
    
    /**
     * Worker thread that handles queued commands; started by createContent.
     */
    private Thread worker;

    /**
     * Fires "NewCatalog" events to registered listeners.
     */
    PropertyChangeSupport changes = new PropertyChangeSupport(this);    

    private Class urlClass;
    /**
     * Set to true only at the end of a complete createContent, so main shows the window only after
     * the catalog list loaded.
     */
    private boolean createStatus = false;
    private String general_html = null;
    private String cidcat_html = null;
    /**
     * run maps a command's first word to its index here, so "GetDD" is case 0 of its switch.
     */
    private String[] cmdNames = {
	"GetDD"
    };
    /**
     * Queue of command strings filled by UI handlers and drained by the worker thread in run.
     */
    private CmdList cmdList = null;
    private boolean debug = false;
    JCheckBoxMenuItem cb;


    // constructor
    public CatalogSearch() {
	 // Window title when no title is given.
	 super( "IRSA Catalog Search" );
    }
    
    public CatalogSearch( String title) {
	 // Uses the given title; content is not built until createContent is called.
	 super( title );
    }

    
  // method: createContent() 
    // -------------------------------------------------------
    public void createContent()
    {
        // Loads the catalog list first; on failure the method returns early and leaves
        // createStatus false.
        try {
	    catalogList = new CatalogList();
	    catalogCount = catalogList.getCount();
	} catch (ServiceException se) {
	    errorBeep("Unable to get catalog list:\n" + se.getMessage());
	    return;
	}
	// Starts from the first catalog so the fields hold its names before the table is built.
	int ii = 0;
	serverStr = catalogList.getDDServer(ii);
	databaseStr = catalogList.getDatabase(ii);
	ddDatabaseStr = catalogList.getDDDatabase(ii);
	ddnameStr  = catalogList.getDDTableName(ii);
	catalogStr = catalogList.getTableName(ii);

	// Kept so images can be loaded as class-relative resources, such as the SQL button icon.
	urlClass = this.getClass();
  
      DebugGraphics.setFlashTime( 30 );

      GridBagLayout theBag = new GridBagLayout();

      setFont(defaultFont); 
      setBackground(defaultColor);
           
      // Constraints to control the sizes of the
      // components that will go in this window.
      GridBagConstraints c = new GridBagConstraints();

      // Shared constraints: each component fills the width of its own row; only the table row
      // later gets vertical weight.
      c.insets     = twoInset;
      c.fill       = GridBagConstraints.HORIZONTAL;
      c.anchor     = GridBagConstraints.NORTHWEST;      
      c.weightx    = 1.0;
      c.weighty    = 0.0;	// default
      c.gridwidth  = GridBagConstraints.REMAINDER;


      //-----------------------------------------------
      //SQL Frame
      //-----------------------------------------------
      irsaSQLFrame    = new JFrame( "SQL Query");
    
       // The SQL preview frame wraps an IRSASQL editor with a Close button that simply toggles it
       // off again.
       JPanel panel = new JPanel();
       panel.setLayout( new BorderLayout() );
       panel.setBackground(defaultColor);
       irsaSQL = new IRSASQL();
     
       JButton close = new JButton( "Close");
       JLabel note = new JLabel( "Canceling this window causes " +
     				 "query to revert to original " +
     				 "constraints", JLabel.CENTER);
     
       close.setToolTipText( "Cancel changes to constraints");
       close.addActionListener( new ActionListener(){
           public void actionPerformed(ActionEvent e){
     	      toggleIRSASQLVisibility();
           };
       });
     
       panel.add( irsaSQL,BorderLayout.NORTH);
       panel.add( note,BorderLayout.CENTER);
       panel.add( close,BorderLayout.SOUTH);
       
       irsaSQLFrame.setLocation(100,100);
       irsaSQLFrame.setContentPane( panel);
     
        // The preview starts hidden, so the first toggle fills it from the table.
        irsaSQLVisible = false;
        irsaSQLFrame.setVisible( irsaSQLVisible);
        irsaSQLFrame.validate();
        irsaSQLFrame.pack();
        irsaSQLFrame.repaint();

    	// The menu handlers queue commands on cmdList, which is created later in this method; they
    	// work only once createContent has completed.
    	setJMenuBar( createMenuBar() );
	 	

      mainPanel = new JPanel();
      mainPanel.setLayout( new BorderLayout() );
      
      JPanel panel1 = new JPanel();
      panel1.setLayout(theBag);
  
      // Caps the height of the toolbar controls so the Box layout does not stretch them.
      Dimension minSize = new Dimension( 34, 34 );
      
      Box horizontalBox = Box.createHorizontalBox();
      horizontalBox.setBackground(defaultColor);
      JButton tempButton1 = new JButton( "Reset" );      
      
      loadButton = new JButton( "Current Coordinate" );
      JButton tempButton3 = new JButton( new ImageIcon( urlClass.getResource("images/sql.gif")) );
      regionBox = new JComboBox();
      regionBox.setMaximumSize( minSize );
      regionBox.addItem("Current Display");
      regionBox.addItem("Cone Search");
      regionBox.addItem("Fits Image");
      regionBox.addItem("All Sky");
      regionBox.setSelectedIndex(0);
      regionLbl = new JLabel( "Search Region: " );
      regionLbl.setForeground( Color.black );
      regionLbl.setMaximumSize( minSize );
      regionBox.addActionListener( new ActionListener() {
           public void actionPerformed(ActionEvent e )
	  {
               // Cone Search is the only region that needs the radius-and-location row and the
               // coordinate button, so they are shown only for it and the frame is re-packed to
               // fit.
               regionType = (String) regionBox.getSelectedItem();
	       if( regionType == "Cone Search" ) {
                   regionDef.setVisible(true);
                   loadButton.setVisible(true); 
	       }
               else {
                 regionDef.setVisible(false);
                 loadButton.setVisible(false); 
               }
	       validate();
               pack();

	       // Choosing Fits Image opens a file chooser right away; the filter and chooser are
	       // created on first use and then reused.
	       if( regionType == "Fits Image" ) {
	           if( imFilter == null ) {
                       String extensions[] = {"fits", "fit"};
                       imFilter = new SimpleFileFilter( extensions, "FITS Images (.fits, .fits, .FITS, .FIT)");
	           }
	           if( imChooser == null ) {
                       imChooser = new JFileChooser();
                       imChooser.addChoosableFileFilter(imFilter);
                       imChooser.setFileFilter(imFilter);
                       imChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
	           }

        	   // The chooser starts in the working directory held in the "user.dir" property,
        	   // which is then moved to the chosen file's folder so the next dialog opens there.
        	   baseDirectory  = System.getProperty("user.dir");
        	   imChooser.setCurrentDirectory( new File(baseDirectory) );

		   int returnVal = imChooser.showOpenDialog( parent );
		   File file = null;
		   if( returnVal == JFileChooser.APPROVE_OPTION ) {
	               file = imChooser.getSelectedFile();
		   }
		   // A cancelled dialog leaves file null, so fitsPolygonStr keeps the polygon of any
		   // earlier image.
		   if( file != null) {
	                   // Reset current working directory
	               baseDirectory = file.getParent();
        	       if( baseDirectory != null )
        	           System.setProperty("user.dir", baseDirectory);

		       String fullName = file.getPath();
		       // Returns null if the file cannot be read or has no usable projection; submitQuery
		       // then refuses the search.
		       fitsPolygonStr = computeImBound(fullName);
		   }

	       }

          }
      } );
      tempButton1.setToolTipText( "Reset (remove) constraints");
      loadButton.setToolTipText( "Load saved current location");
      tempButton3.setToolTipText( "View (and edit) SQL for query");
      tempButton1.setMaximumSize( minSize );
      loadButton.setMaximumSize( minSize );
      tempButton3.setMaximumSize( minSize );
      tempButton1.setMargin( zeroInset );
      loadButton.setMargin( zeroInset );
      tempButton3.setMargin( zeroInset );
           
      // The toolbar order is Reset, SQL view, Current Coordinate, then glue pushes the region
      // label and box to the right.
      horizontalBox.add( tempButton1 );
      horizontalBox.add( tempButton3 );
      horizontalBox.add( loadButton );
      horizontalBox.add( Box.createHorizontalGlue() );
      horizontalBox.add( regionLbl );
      horizontalBox.add( regionBox );
      theBag.setConstraints( horizontalBox, c);
      panel1.add( horizontalBox );

      
      //----------------------------------------------------------------------------
      // part of Search Region
      //----------------------------------------------------------------------------
      regionDef = Box.createHorizontalBox();
      // Row holding the cone-search definition as "Within <radius> <units> of <location>"; it
      // starts hidden because the default region is Current Display.
      regionDef.setBackground(defaultColor);
      JLabel whiteSpace = new JLabel( " Within ");
      whiteSpace.setMaximumSize( new Dimension( 60, 34 ) );
      whiteSpace.setAlignmentY( 0 );
      whiteSpace.setFont( regionDefBold );
      whiteSpace.setForeground( Color.black );
      whiteSpace.setBorder(emptyBorder);

      // Radius text read as-is into distanceValue by generateSQLFragments and sent with the units
      // as "within".
      distance = new JTextField("0.0");
      distance.setMaximumSize( new Dimension( 50, 34 ) );
      distance.setAlignmentY( 0 );
      distance.setFont( regionDefFont );
      distance.setForeground( Color.black );
      distance.setBackground( Color.white );
      distance.setBorder(loweredBorder);
      
      JComboBox units = new JComboBox();
      units.setMaximumSize( new Dimension( 85, 34 ) );
      units.setAlignmentY( 0 );
      units.addItem("arcsec");
      units.addItem("arcmin");
      units.addItem("degrees");

      units.addActionListener( new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            // Updates unitsValue at once so the next submit uses the new unit.
            unitsValue = (String)units.getSelectedItem();
         }
      });

      JLabel place = new JLabel(" of ");
      place.setMaximumSize( minSize );
      place.setAlignmentY( 0 );
      place.setFont( regionDefBold );
      place.setForeground( Color.black );
      place.setBorder(emptyBorder);
      
      // Default location text also shows the accepted coordinate format.
      location =  new JTextField("0h00m00s 0d00m00s eq J2000");
      location.setAlignmentY( 0 );
      location.setMaximumSize( new Dimension( 300, 34 ) );
      location.setFont( regionDefFont );
      location.setForeground( Color.black );
      location.setBackground( Color.white );
      location.setBorder(loweredBorder);
      
      regionDef.add(whiteSpace);
      regionDef.add(distance);
      regionDef.add(units);
      regionDef.add(place);
      regionDef.add(location);
      theBag.setConstraints( regionDef, c);
      panel1.add( regionDef );
      
      // Hidden until Cone Search is selected in the region box.
      regionDef.setVisible(false);
      loadButton.setVisible(false);
      
      //------------------------------------------------------------------
      //catalog select    
      //------------------------------------------------------------------

      catalogSelect = new JComboBox();
      // Entries are added in catalog-list order, so the combo index is the catalog index
      // makeQueryTable passes to CatalogList.
      catalogSelect.setBorder( raisedBorder );
      theBag.setConstraints( catalogSelect, c);
      panel1.add( catalogSelect );

      for(int kk = 0; kk < catalogCount; kk++) {
	try {
	   String desc = catalogList.getDescription(kk);
	   catalogSelect.addItem( desc );
        } catch (NullPointerException done) {
	    // A failure for one catalog shows an error and skips that entry, which would shift later
	    // combo indices away from their catalog indices.
	    errorBeep("Null pointer when getting catalog description");
        }
      }
      
      catalogSelect.addActionListener( new ActionListener() {
           public void actionPerformed(ActionEvent e)
	  {
	      // Selection changes only queue a rebuild; the worker thread replaces the table so the
	      // dialog is not rebuilt inside the listener.
	      cmdList.addCmd("GetDD 1");
          }
      } );

      //--------------------------------------------------------------------
      //set up query table attribure panel
      //--------------------------------------------------------------------
      tblPanel = new JPanel();
      // Table area holds the one scroll pane that run swaps out on each rebuild.
      tblPanel.setLayout( new BorderLayout() );
      tblScrollPane = makeQueryTable();
      tblPanel.add( tblScrollPane, BorderLayout.CENTER );
      // The table row alone gets vertical weight so it takes extra height; the constraints are
      // restored after for the buttons.
      c.fill        = GridBagConstraints.BOTH;
      c.weighty     = 1.0;
      theBag.setConstraints( tblPanel, c);
      panel1.add( tblPanel );
      c.fill        = GridBagConstraints.HORIZONTAL;
      c.weighty     = 0.0;
      
      JButton tempButton = new JButton( "Submit");
      tempButton.setToolTipText( "Submit query for remote exection");
      tempButton.setBorder( raisedBorder );
      tempButton.setMargin( fiveInset );

      JButton cancelButton = new JButton( "Close");
      cancelButton.setToolTipText( "Make this window invisible");
      cancelButton.setBorder( raisedBorder );
      cancelButton.setMargin( fiveInset );
      JPanel panel2 = new JPanel();
      panel2.setBackground(defaultColor);
      panel2.setBorder( raisedBorder );
      panel2.setLayout( new FlowLayout( FlowLayout.CENTER, 150, 5 ) );
      panel2.add(tempButton);
      panel2.add(cancelButton);

      tempButton1.addActionListener( new ActionListener() {
          public void actionPerformed( ActionEvent e )
          {
	      // Reset relies on makeQueryTable setting model index 1 for the select column and 2 and 3
	      // for the low and high bounds; it restores each row's default selection from the data
	      // dictionary and blanks both bounds.
	      for(int ii = 0; ii < columnCount; ii++) {
	          tableColumn = columnModel.getColumn(ii);		 
	          if( tableColumn.getModelIndex() == 1 ) {
                      for(int jj = 0; jj < rowCount; jj++) {
	                 Boolean val = dataDictionary.getSel(jj);
	        	 model.setValueAt(val,jj,ii);
                      }
                  }
	          if( tableColumn.getModelIndex() == 2 || tableColumn.getModelIndex() == 3 ) {
                      for(int jj = 0; jj < rowCount; jj++) {
	        	 model.setValueAt("",jj,ii);
                      }
                  }		  
	      }
	      repaint();
          }
      } );

      loadButton.addActionListener( new ActionListener( ) {
          public void actionPerformed( ActionEvent e )
          {
	      // Reads the current coordinate from the "coord.current" system property and puts it into
	      // the location field.
	      String coordinate = System.getProperty("coord.current");
              location.setText( coordinate );
          }

      });
      
      tempButton3.addActionListener( new ActionListener(){
          public void actionPerformed( ActionEvent e)
          {
              toggleIRSASQLVisibility();
          }
      } );
      
      tempButton.addActionListener( new ActionListener( ) {
          public void actionPerformed( ActionEvent e )
          {
	      try {
		  // Any exception from building or sending the request is shown and written to the error
		  // log rather than left to the event thread.
		  submitQuery();
	      } catch (Exception ex) {
		  String msg = "Search ERROR: ["+ex.getMessage()+"]\n";
                  errorBeep(msg);
		  ErrorLog.writeError(ex);
	      }
          }
      } );
      
      cancelButton.addActionListener( new ActionListener( ) {
          public void actionPerformed( ActionEvent e )
          {
              // Close only hides the window; its state and worker thread remain for the next time
              // it is shown.
              parent.setVisible(false);
          }
      } );

      mainPanel.add( panel1, BorderLayout.CENTER);
      mainPanel.add( panel2, BorderLayout.SOUTH);    

      setContentPane(mainPanel);


       parent = this;
       // Glass pane is shown by run during table rebuilds so the wait cursor covers the window and
       // input is swallowed.
       glass = (JPanel)parent.getGlassPane();
       glass.setCursor( Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) );

        // add an adapter that consumes all events
        glass.addMouseListener(new MouseAdapter() {});
        glass.addMouseMotionListener(new MouseMotionAdapter() {});
        glass.addKeyListener(new KeyAdapter() {});


	// Created before the worker starts, since run reads from it immediately.
	cmdList = new CmdList();

	Thread w = new Thread(this);
	w.start();
	// Marks construction complete; main shows the window only when this is true.
	createStatus = true;

   }

     /**
      * Builds the Select Form menu, which queues table rebuilds, and the Select Fields menu, which
      * changes only the select column of the current table.
      */
     JMenuBar createMenuBar () {
        JMenuBar menuBar = new JMenuBar();
	menuBar.setBackground(defaultColor);

	JMenu timeFormatMenu = menuBar.add(new JMenu("Select Form"));
	timeFormatMenu.setMnemonic('S');
	timeFormatMenu.setBackground(defaultColor);
	JMenuItem sexadecimalItem = timeFormatMenu.add(new JMenuItem("Standard Form"));
	sexadecimalItem.setBackground(defaultColor);
	sexadecimalItem.setHorizontalTextPosition(AbstractButton.RIGHT);
	sexadecimalItem.setMnemonic('S');
	sexadecimalItem.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent e )
           {
	       formType = "Standard Form";
	       // Queues "GetDD 0", which rebuilds only when the chosen form differs from the form on
	       // screen.
	       cmdList.addCmd("GetDD 0");
          }
      } );
	
	JMenuItem decimalItem = timeFormatMenu.add(new JMenuItem("Long Form"));
	decimalItem.setBackground(defaultColor);
	decimalItem.setHorizontalTextPosition(AbstractButton.RIGHT);
	decimalItem.setMnemonic('L');
	decimalItem.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent e )
           {
	       formType = "Long Form";
	       cmdList.addCmd("GetDD 0");
          }
        } );
     

	JMenu starMenu = menuBar.add(new JMenu("Select Fields"));
	starMenu.setMnemonic('S');
	starMenu.setBackground(defaultColor);
	JMenuItem visibleStarsItem = starMenu.add(new JMenuItem("Short column list"));
	visibleStarsItem.setBackground(defaultColor);
	visibleStarsItem.setHorizontalTextPosition(AbstractButton.RIGHT);
	visibleStarsItem.setMnemonic('L');
	visibleStarsItem.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent e )
           {
	       // Stops any active cell edit first so a pending edit is committed before the selection
	       // column is overwritten.
	       if( table.getCellEditor() != null ) {      //User cell edit cleanly   
		   table.getCellEditor().stopCellEditing();
	       }	 
	       // Column with model index 1 holds the select flags; each row goes back to the default
	       // from the data dictionary.
	       for(int ii = 0; ii < columnCount; ii++) {
	          tableColumn = columnModel.getColumn(ii);		 
	          if( tableColumn.getModelIndex() == 1 ) {
                      for(int jj = 0; jj < rowCount; jj++) {
	                 Boolean val = dataDictionary.getSel(jj);
	        	 model.setValueAt(val,jj,ii);
                      }
                  }		  
	      }
	      repaint();
          }
        } );
     	
	JMenuItem allStarsItem = starMenu.add(new JMenuItem("All columns"));
	allStarsItem.setBackground(defaultColor);
	allStarsItem.setHorizontalTextPosition(AbstractButton.RIGHT);
	allStarsItem.setMnemonic('A');
	allStarsItem.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent e )
           {
	       if( table.getCellEditor() != null ) {      //User cell edit cleanly   
		   table.getCellEditor().stopCellEditing();
	       }
	       for(int ii = 0; ii < columnCount; ii++) {
	          tableColumn = columnModel.getColumn(ii);		 
	          if( tableColumn.getModelIndex() == 1 ) {
                      for(int jj = 0; jj < rowCount; jj++) {
	                 // Marks every row for output.
	                 Boolean val = new Boolean(true);
	        	 model.setValueAt(val,jj,ii);
                      }
                  }		  
	      }
	      repaint();
          }
        } );
	JMenuItem visibleConstellationsItem = starMenu.add(new JMenuItem("Deselect all columns"));
	visibleConstellationsItem.setBackground(defaultColor);
	visibleConstellationsItem.setHorizontalTextPosition(AbstractButton.RIGHT);
	visibleConstellationsItem.setMnemonic('D');
	visibleConstellationsItem.addActionListener( new ActionListener() {
           public void actionPerformed( ActionEvent e )
           {
	       if( table.getCellEditor() != null ) {      //User cell edit cleanly   
		   table.getCellEditor().stopCellEditing();
	       }
	       for(int ii = 0; ii < columnCount; ii++) {
	          tableColumn = columnModel.getColumn(ii);		 
	          if( tableColumn.getModelIndex() == 1 ) {
                      for(int jj = 0; jj < rowCount; jj++) {
	                 // Clears every row; a submit with nothing selected then opens the SQL preview
	                 // with an error instead of sending.
	                 Boolean val = new Boolean(false);
	        	 model.setValueAt(val,jj,ii);
                      }
                  }		  
	      }
	      repaint();
          }
        } );
     
        return menuBar;
    }

   /**
    * True only after createContent finished without the catalog list failing.
    */
   public boolean getCreateStatus() {
	return createStatus;
   }

   /**
    * Worker loop that runs forever, turning queued commands into table rebuilds while the glass
    * pane blocks input.
    */
   public void run() {

	while(true) {
	    try {

	       String cmd = cmdList.getCmd();
               CmdParse cmdParse = new CmdParse(cmd); 
	       String[] argv = cmdParse.getParsedCmd();
               // Unknown command words give -1 and are skipped.
               int iCmd = cmdParse.getCmdIndex( argv[0], cmdNames );
	       if (iCmd == -1) {
	  	  continue;
	       }
	       switch (iCmd) {
	      	   case 0:
		       // "GetDD 1" (a catalog change) always rebuilds the table; the old pane is removed
		       // first, so if the new model fails (null), the table area stays empty.
		       if( argv[1].equalsIgnoreCase("1") ) {
			   glass.setVisible(true);
			   tblPanel.remove( tblScrollPane );
			   tblScrollPane = makeQueryTable();
			   glass.setVisible(false);
			   if(tblScrollPane != null) {
			       tblPanel.add( tblScrollPane, BorderLayout.CENTER );
			       mainPanel.validate();
			       mainPanel.repaint();
			   }
		           break;
		       }
		      
		       // "GetDD 0" rebuilds only when formType and isShortForm disagree, then flips
		       // isShortForm; for example choosing Long Form while isShortForm is true rebuilds
		       // once and sets it false, and choosing it again does nothing.
		       if( (formType.equalsIgnoreCase("Standard Form") && isShortForm == false) ||
			   (formType.equalsIgnoreCase("Long Form") && isShortForm ==true) ) {
			   glass.setVisible(true);
			   tblPanel.remove( tblScrollPane );
			   tblScrollPane = makeQueryTable();
			   glass.setVisible(false);
		           if(tblScrollPane != null) {
			       tblPanel.add( tblScrollPane, BorderLayout.CENTER );
			       mainPanel.validate();
			       mainPanel.repaint();
		           }
			   if (isShortForm) {
	        	       isShortForm = false;
			   } else {
			       isShortForm = true;
			   }
		       }
		       break;

	      	     default:
		 	break;
	       }	  
	   } catch ( Exception ex ) { 
	       // Errors are reported and logged and the loop continues; hiding the glass pane keeps a
	       // failure from leaving the window blocked.
	       errorBeep("Caught exception: " +  ex.getMessage() + "\n" +
              		  "Check OasisErrLog.txt in your .oasis directory\n" +
			  "for more detail.");
	       ErrorLog.writeError(ex);
	       glass.setVisible(false);
	   }
        }  // end while
   }


     /**
      * Refreshes the catalog names from the combo selection, fetches the data dictionary for the
      * current form, and returns a configured scroll pane, or null after reporting a failure.
      */
     private JScrollPane makeQueryTable() {

	 // During createContent the combo already exists; index 0 stays the default if it does not.
	 int catIndex = 0;
	 if( catalogSelect != null ) {
	    catIndex = catalogSelect.getSelectedIndex();
	 }
	 serverStr = catalogList.getDDServer(catIndex);
	 ddDatabaseStr = catalogList.getDDDatabase(catIndex);  
	 databaseStr= catalogList.getDatabase(catIndex);
         ddnameStr  = catalogList.getDDTableName(catIndex);
	 catalogStr = catalogList.getTableName(catIndex);

	try {
            // Builds the table model from the data dictionary for this server, database, table and
            // form; the form changes which rows are listed.
            model = new DDModel( serverStr, ddDatabaseStr, ddnameStr, formType );
	} catch (ServiceException se) {
	    errorBeep("DD ERROR: ["+se.getMessage()+"]");
	    return null;
	}
        table = new JTable(model);
        table.setRowHeight(24);
	dataDictionary = model.getDataDictionary();
        // Row count comes from the dictionary and is cached for the loops in generateSQLFragments
        // and the handlers.
        rowCount = dataDictionary.getCount();

	if( debug ) {
	    System.out.println("From makeQueryTable");
	    System.out.println("DDServer= " + serverStr);
	    System.out.println("ddDatabase= " + ddDatabaseStr);
	    System.out.println("ddTableName= " + ddnameStr);
	    System.out.println("Database= " + databaseStr);
	    System.out.println("TableName= " + catalogStr);
	    System.out.println("rowCount= " + rowCount);
        }

	// Renderers and editors are chosen by cell class, so the model's value classes decide how each
	// column draws and edits.
	table.setDefaultRenderer(DDName.class, new DDNameRenderer());
	table.setDefaultRenderer(DDSelect.class, new DDSelectRenderer());
	table.setDefaultRenderer(DDTextField.class, new DDTextFieldRenderer());
        
	table.setDefaultEditor(DDSelect.class, new DDSelectEditor());
	table.setDefaultEditor(DDTextField.class, new DDTextFieldEditor());
	
	// Auto-resize is off so the fixed preferred widths hold and the horizontal scroll bar appears
	// when needed.
	table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	table.setRowMargin(5);

        JScrollPane tempPane = new JScrollPane(table);
        tempPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tempPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        tableHeader = table.getTableHeader();
 	columnModel = tableHeader.getColumnModel();
        columnCount = columnModel.getColumnCount();
        // Resets each column's model index to its view position so handlers can find columns by
        // model index 0 to 3: name, select, low bound and high bound.
        for(int ii = 0; ii < columnCount; ii++) {
	    tableColumn = columnModel.getColumn(ii);		 
	    tableColumn.setModelIndex(ii);		 
	    if( ii == 0 ) {
	        tableColumn.setPreferredWidth(140);
	    } 
	    if( ii == 1 ) {
	        tableColumn.setPreferredWidth(15);
	    }
	    if( ii == 2 ) {
	        tableColumn.setPreferredWidth(180);
	    }
	    if( ii == 3 ) {
	        tableColumn.setPreferredWidth(180);
	    }
	}
	tempPane.setColumnHeaderView( tableHeader );
	tableHeader.setForeground(Color.black);
	tableHeader.setBackground(Color.white);
        tableHeader.setFont( regionDefBold );
	tempPane.setBorder(loweredBorder);
	
	return tempPane;
    }

   /**
    * Reads the table model into selectList and whereClause and counts their terms, then copies the
    * cone radius and location text; callers check selectCount and whereCount afterwards.
    */
   private void generateSQLFragments() {

       selectList = "";
       selectCount = 0;
       int lineLen = 0;
       
       for( int ii = 0; ii < rowCount; ii++ ) {
	   // A row is output if it is selected or its name is one of the fixed names, so those columns
	   // appear even when deselected.
	   String lbl = ((DDName) model.getValueAt( ii, 0 )).getValue();
	   boolean sel = ((DDSelect) model.getValueAt( ii, 1 )).getSelected();
	   if( sel 
	       || lbl.equals("ra")
	       || lbl.equals("dec") 
	       || lbl.equals("fnu_60") 
	       || lbl.equals("j_m") 
	       || lbl.equals("aflux") 
	       || lbl.equals("red") 
	       || lbl.equals("PEAK_INT") 
	       || lbl.equals("Fint")
	     ) {
	       // Wraps the list with a newline once the running width passes 70; for example after
	       // "ra" the width is 4, and each name adds its length plus 2 for the separator.
	       if( selectCount > 0 ) selectList += ", ";
	       if( lineLen > 70 ) {
	           selectList += "\n ";
		   lineLen = 0;
	       }
	       selectList += lbl;
	       lineLen = lineLen + lbl.length() + 2;
	       selectCount++;
	   }
       }

       // Blank rows are skipped; each filled row becomes one term, joined with " and ".
       whereClause = " ";
       whereCount = 0;
       for( int ii = 0; ii < rowCount; ii++ ) {
	   String cname = ((DDName) model.getValueAt( ii, 0 )).getValue();
	   String low = ((DDTextField) model.getValueAt( ii, 2 )).getDDTextField();
	   String high = ((DDTextField) model.getValueAt( ii, 3 )).getDDTextField();
	   boolean lowExist = false;
	   if( !isblank(low) ) lowExist = true;
	   boolean highExist = false;
	   if( !isblank(high) )  highExist = true;
	   boolean equal = false;
	   // isequal needs a non-blank string, which lowExist guarantees here.
	   if( lowExist ) equal = isequal(low);
           if( whereCount > 0 && (lowExist || highExist) ) whereClause += " and ";
	   whereCount++;
           // A low bound beginning with "=" is taken as a full comparison appended to the name, so
           // low "= 5" on column ra gives "ra= 5" with no newline; low "10" with high "20" gives
           // "ra between 10 and 20" plus a newline.
           if( lowExist && equal) {
	       whereClause += cname+low;
           } else if( lowExist && highExist) {
	       whereClause += cname+" between "+low 
	       		     + " and "+high+"\n";
	   } else if( lowExist ) {
	       whereClause += cname+" >= "+low+"\n";
	   } else if( highExist ) {
	       whereClause += cname+" <= "+high+"\n";
	   } else {
	       // Undoes the count taken above when the row had neither bound, so whereCount counts
	       // only emitted terms.
	       whereCount--;
	   }
       }
// Region Type
      distanceValue = distance.getText();
      // Region values are copied at the same moment as the table so one submit uses one consistent
      // snapshot.
      locationValue = location.getText();

   } // method: generateSQLFragments()

    
      /**
       * Opening the preview regenerates the SQL from the table and writes it into the editor;
       * closing just hides it, so later submits rebuild the SQL from the table again.
       */
      private void toggleIRSASQLVisibility() {
       if( table.getCellEditor() != null ) {      //User cell edit cleanly   
           table.getCellEditor().stopCellEditing();
       }
       if( ! irsaSQLVisible ) {
	  irsaSQLVisible = true;
	  generateSQLFragments();
          // With no output columns the editor gets an error note instead of SQL; with no
          // constraints the where clause is left out.
          if( selectCount == 0 ) {
	      irsaSQL.setText( "\n\n   <ERROR>:    No fields selected for output.\n" );
	  } else if( whereCount == 0 ) {
             irsaSQL.setText( " select "+selectList +"\n"+
	     			 " from "+catalogStr+";"+"\n\n "
	     			);
	  }   else {
             irsaSQL.setText( " select "+selectList +"\n"+
	     			 " from "+catalogStr+"\n"+
	     		      " where \n"+whereClause+";"+"\n\n "
	     			);
	  }
       } else {
         irsaSQLVisible = false;
       }
       irsaSQLFrame.setVisible(irsaSQLVisible);
   }

    /**
     * Builds the request URL from the catalog names, SQL and region, and hands it to the file
     * transfer manager for a "tbl" download, then hides the window.
     */
    private void submitQuery() {

       if( table.getCellEditor() != null ) {      //User cell edit cleanly   
           table.getCellEditor().stopCellEditing();
       }
       // Region checks and fragment generation happen only when the preview is closed; an open
       // preview supplies its own SQL text.
       if( ! irsaSQLVisible ) {
          if( regionType.equals("Current Display") ){
	     if( imBound == null ) {
	         errorBeep("Current display does not exist.\n" +
	         	 "Please choose a different Search Region type.");
	 	 return;
	     } else {
	         // A displayed image without a working projection (status other than 0) cannot give a
	         // region.
	         int projStatus = imBound.getProjectionStatus();
	         if( projStatus != 0 ) {
	             errorBeep("Current display does not contain projection information.\n" +
	         	     "Please choose a different Search Region type.");
		     return;
                 }
	     }
          } 
          if( regionType.equals("Current Display") || regionType.equals("Fits Image") ) {
	     // Fits Image uses its own bound and polygon; a bound can exist with a null polygon when
	     // the projection failed, which the second check catches.
	     if( (regionType.equals("Fits Image") ? fitsBound : imBound) == null ) {
	         errorBeep("Image does not exist.\n" +
	         	 "Please choose a different Search Region type.");
	 	 return;
	     }
	     if( (regionType.equals("Fits Image") ? fitsPolygonStr : polygonStr) == null ) {
	         errorBeep("Failed to construct search constraint based on given image's projection information.\n" +
	         	 " Please choose a different Search Region type.");
	         return;
	     }	     
	  }
	  generateSQLFragments();
       }

       // With nothing selected, the SQL preview is toggled, which shows the error note if it was
       // closed, and no request is sent.
       if( selectCount == 0 ) {
           toggleIRSASQLVisibility();
           parent.setVisible(false);
           return;
       }
       
        //------------------------------------------------------
        // Check if system properties "host", "port" & "catsearch"
        // are set.
        //------------------------------------------------------
        String serverDoman = null;
        // Host, port and script path come from system properties, with built-in defaults for host
        // and path.
        String serverDir = null;
        String serverPort = null;
        try {
            serverDoman = System.getProperty("host");
            serverPort = System.getProperty("port");
	    serverDir = System.getProperty("catsearch");
        } catch( Exception skip ) {}

        String hostName;
        if ( serverDoman == null ) {
           hostName = "archive.example";
        } else {
           hostName = serverDoman;
        }

        String portNumber = serverPort;

        String qryDirectory;
        if ( serverDir == null ) {
           qryDirectory = "/cgi-bin/Oasis/CatSearch/nph-catsearch"; 
        } else {
           qryDirectory = serverDir;
        }
        
        //--------------------------------------------------
        // Build the request parameters
        //--------------------------------------------------
        URLParms urlParms = new URLParms();
        // Parameters are added in order and become the query string in that same order.
        urlParms.add("server", serverStr);
        urlParms.add("database", databaseStr);
        urlParms.add("catalog", catalogStr);
        
        String pwd = System.getProperty("user.password");
        // The "user.password" property is sent only when it is set.
        if (pwd != null) {
            urlParms.add("password", pwd);
        }

	String whereStr;
        // An open preview sends its edited text as-is; otherwise the statement is rebuilt from the
        // fragments on a single line.
        if( irsaSQLVisible ) {
	   whereStr = irsaSQL.getText();    
	} else if( whereCount == 0 ) {
	   whereStr = " select "+selectList +
	     		      " from "+catalogStr+";";
	} else {
	   whereStr = " select "+selectList +
	     		      " from "+catalogStr+
	     		      " where "+whereClause+";";
	}
	urlParms.add("sql", whereStr);
        // Region parameters go only with table-built SQL: a radius with units and the location for
        // a cone, or the corner polygon for an image; All Sky adds none.
        if( ! irsaSQLVisible ) {
	   if( regionType.equals("Cone Search") ) {
	       urlParms.add("within", distanceValue + " " + unitsValue);
	       urlParms.add("objstr", locationValue);
           }  else if( regionType.equals("Current Display") ||
	     	       regionType.equals("Fits Image") ) { 
	       urlParms.add("polygon", regionType.equals("Fits Image") ? fitsPolygonStr : polygonStr);
           }
        }
        String theFullUrl = null;
        // The port is put into the URL only when the "port" property is set.
        if ( portNumber == null ) {
           theFullUrl = "http://" + hostName + qryDirectory;
        }    else {
           theFullUrl = "http://" + hostName + ":" + portNumber + qryDirectory;
	}
        
	// Keys and values are joined as key=value pairs separated by "&", exactly as given.
	if( urlParms.getLength() > 0 ) {
            theFullUrl += "?";
	    for( int ii = 0; ii < urlParms.getLength(); ii++ ) {
	       if (ii != 0) {
                  theFullUrl += "&";
               }
               theFullUrl += urlParms.getKeyword(ii);
	       theFullUrl += "=";
               theFullUrl += urlParms.getValue(ii);
	    }
        }
      
        if (ftm == null) {
	   ftm = OasisContext.getFileTransferManager();
	   ftm.setSize(525,225);
	}
	ftm.addRequest(theFullUrl, false, "tbl");
	// The manager's error status is checked right after adding, and its message is shown if it
	// reports a failure.
	if( ftm.getErrorStatus() ) {
	    errorBeep( ftm.getErrorMsg() );
	}
        parent.setVisible(false);

   }

    /**
     * Returns true for an empty string or one made only of spaces; any other character, a tab
     * included, counts as content.
     */
    private boolean isblank( String str) {
	boolean result = true;
	for ( int ii = 0; ii < str.length(); ii++) {
	   char ch = str.charAt(ii);
	   if( ch != ' ' ) return false;
	}
	return result;
    }

    /**
     * Returns true when the first non-space character is "="; a caller must pass a string with a
     * non-space character or the index runs past the end.
     */
    private boolean isequal( String str) {
	int ii = 0;
	while( ii < str.length() && str.charAt(ii) == ' ' ) ii++;
	if( str.charAt(ii) == '=' ) return true;
	return false;
    }

    /**
     * Reads a FITS header, builds its J2000 bound into fitsBound, and returns four "lon lat" pairs
     * separated by commas, or null when the file or projection fails.
     */
    private String computeImBound(String imageName) {

       ImFitsHdr fitsHead = null;
       ImageProjection imProjection = null;
       String epoch = null;
       int[] imLoc = new int[2];
       int[] imSize = new int[2];
       String csysStr = null;
       String polyStr = null;

       try {
          fitsHead = new ImFitsHdr( imageName );
       } catch (Exception ofh) {
          errorBeep("Bad Fits File"); 
          return null;
       }
       // Projection built from the header drives the bound; fitsBound is set before its status is
       // checked, so it may be non-null with a null result.
       imProjection = new ImageProjection( fitsHead );
       csysStr = fitsHead.getCsysStr();
       epoch = fitsHead.getEpochStr();
       imLoc[0] = 0;
       imLoc[1] = 0;
       imSize[0] = fitsHead.getNcols();
       imSize[1] = fitsHead.getNrows();
       fitsBound = new ImageBound( imProjection );
       if( fitsBound.getProjectionStatus() != 0 ) return null;
	    
       boolean good = fitsBound.imCornerComplete_2000();
       double[][] corners = null;
       double[] latRange = null;
       double[] lotRange = null;
       // Uses the four image corners when all are available; otherwise makes a box from the
       // longitude and latitude ranges, in the order (lon[1], lat[1]), (lon[1], lat[0]), (lon[0],
       // lat[0]), (lon[0], lat[1]).
       if( good ) {
       	    corners = fitsBound.getImCorners_2000();
       	    polyStr = "  " + 
       	       String.valueOf(corners[0][0]) + " " +
       	       String.valueOf(corners[0][1]) + ", " +
       	       String.valueOf(corners[1][0]) + " " +
       	       String.valueOf(corners[1][1]) + ", " +
       	       String.valueOf(corners[2][0]) + " " +
       	       String.valueOf(corners[2][1]) + ", " +
       	       String.valueOf(corners[3][0]) + " " +
       	       String.valueOf(corners[3][1]);
       	} else {
       	    latRange = fitsBound.getImLatRange_2000();
       	    lotRange = fitsBound.getImLonRange_2000();
       	    polyStr = "  " + 
       	       String.valueOf(lotRange[1]) + " " +
       	       String.valueOf(latRange[1]) + ", " +
       	       String.valueOf(lotRange[1]) + " " +
       	       String.valueOf(latRange[0]) + ", " +
       	       String.valueOf(lotRange[0]) + " " +
       	       String.valueOf(latRange[0]) + ", " +
       	       String.valueOf(lotRange[0]) + " " +
       	       String.valueOf(latRange[1]);
       	}

	if( debug ) {
	    System.out.println("poly_str= " + polyStr);
	}
	return polyStr;
   }

    /**
     * Beeps and shows a modal error dialog with no parent frame, so the calling thread waits until
     * it is dismissed.
     */
    private void errorBeep(String message) {
        Toolkit.getDefaultToolkit().beep();

        JOptionPane.showMessageDialog(
            null,
	    message,
            "Click OK",
            JOptionPane.ERROR_MESSAGE);
    }
    
  //=======================================================================
  //--- PropertyChangeSupport methods
  //=======================================================================

    /**
     * Registers a listener for property changes.
     */
     public synchronized void addPropertyChangeListener(
    					  PropertyChangeListener listener) {
        // Listeners added here receive the "NewCatalog" events fired through changes.
        changes.addPropertyChangeListener( listener );
    }

    /**
     * Removes this listener.
     */
     public void removePropertyChangeListener(
     			     PropertyChangeListener listener) {
        changes.removePropertyChangeListener( listener );
    }
    
    /**
     * Notifies listeners of a new catalog file name, sent as the new value with null as the old
     * one.
     */
    private void fireNewFileEvent( String fileNew) {
        changes.firePropertyChange( "NewCatalog", null, fileNew);
    }

    /**
     * Handles only "NewImageBound", storing the bound and rebuilding polygonStr in the same way as
     * computeImBound.
     */
    public void propertyChange( PropertyChangeEvent evt) {

        if( evt.getPropertyName().equals( "NewImageBound" ) ) {
	    imBound = (ImageBound) evt.getNewValue();
	    int projStatus = imBound.getProjectionStatus();
	    // Without a projection the old polygonStr is kept, but submitQuery checks the stored
	    // bound's projection status first and rejects the search.
	    if( projStatus != 0 ) {
	        return;
            } else {
	        boolean good = imBound.imCornerComplete_2000();
		double[][] corners = null;
		double[] latRange = null;
		double[] lotRange = null;
		if( good ) {
		    corners = imBound.getImCorners_2000();
		    polygonStr = "  " + 
		       String.valueOf(corners[0][0]) + " " +
		       String.valueOf(corners[0][1]) + ", " +
		       String.valueOf(corners[1][0]) + " " +
		       String.valueOf(corners[1][1]) + ", " +
		       String.valueOf(corners[2][0]) + " " +
		       String.valueOf(corners[2][1]) + ", " +
		       String.valueOf(corners[3][0]) + " " +
		       String.valueOf(corners[3][1]);
		} else {
		    latRange = imBound.getImLatRange_2000();
		    lotRange = imBound.getImLonRange_2000();
		    polygonStr = "  " + 
		       String.valueOf(lotRange[1]) + " " +
		       String.valueOf(latRange[1]) + ", " +
		       String.valueOf(lotRange[1]) + " " +
		       String.valueOf(latRange[0]) + ", " +
		       String.valueOf(lotRange[0]) + " " +
		       String.valueOf(latRange[0]) + ", " +
		       String.valueOf(lotRange[0]) + " " +
		       String.valueOf(latRange[1]);
		}
	    }
	}
    }

  //=====================================================================
  // Main()
  //======================================================================
    
      public static void main( String args[])
      {

         // Falls back to the default look and feel if the cross-platform one cannot be set.
         try {
	     UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
	 } catch (Exception exc) {
	     System.out.println("Error loading L&F: " + exc);
	 }

        // The submit fetches the transfer manager from OasisContext.
        OasisContext.ensureFileTransferManager();
         // The window is shown only if createContent finished; if the catalog list failed, nothing
         // is shown after the error dialog.
         CatalogSearch theApplication = 
                      new CatalogSearch( "IRSA Catalog Search" );
	
         theApplication.createContent();
	 if( theApplication.getCreateStatus() ) {
	     theApplication.pack();
	     theApplication.setVisible(true);
         }
      }

}
