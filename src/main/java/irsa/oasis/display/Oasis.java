/*
 * Builds and runs the main window of an astronomical image viewer. The constructor loads
 * configuration into JVM system properties, creates the image viewer and its helper panels, wires
 * them to one another as property-change listeners, lays out menus, a toolbar and a coordinate
 * status bar, and starts a worker thread. Most user actions from menus, buttons, file choosers and
 * helper-panel events are not carried out here; they become quoted text commands appended to
 * cmdList. State is shared through fields such as im_file, projWarning, plotVec and new_fname, and
 * through system properties such as coord.*, image.* and user.dir.
 */
package irsa.oasis.display;

import irsa.oasis.archive.CatalogSearch;
import irsa.oasis.archive.ImageArchive;
import irsa.oasis.archive.VizierCatalogSearch;
import irsa.oasis.collection.CollectionViewer;
import irsa.oasis.core.SkyGraph;
import irsa.oasis.extensions.ContourFile;
import irsa.oasis.fits.FITSHeaderEditor;
import irsa.oasis.ftm.FileTransferManager;
import irsa.oasis.ftm.ZipParam;
import irsa.oasis.util.CacheManager;
import irsa.oasis.util.CmdList;
import irsa.oasis.util.ErrorLog;
import irsa.oasis.util.IRSAFileChooser;
import irsa.oasis.util.OasisConfiguration;
import irsa.oasis.util.PrintUtilities;
import irsa.oasis.util.SimpleFileFilter;
import irsa.oasis.util.VersionDate;
import irsa.util.FileUtil;
import irsa.xml.DisplayConfig;
import irsa.xml.TopTag;
import irsa.xml.VOTableHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import ptolemy.plot.QtPlot;

/**
 * Top-most Oasis application/applet start-up class.
 */
public class Oasis extends JFrame implements ActionListener, ItemListener, PropertyChangeListener {

    /**
     * Created during field initialisation, so it is shown before the constructor body runs. The
     * constructor updates its message at each stage, then closes it and sets it to null once the
     * window is assembled. After construction the field must not be used again.
     */
    SplashWindow splash = new SplashWindow("Initializing Oasis variables ...");

    /**
     * Both stay null if the help set cannot be loaded. The help menu item and help button still
     * receive listeners built from helpBroker even in that case.
     */
    javax.help.HelpBroker helpBroker = null;
    javax.help.HelpSet helpSet = null;

    private OasisContext oasisContext = null;

    private Font df = new Font("Courier", Font.PLAIN, 12);
    private Font bf = new Font("Courier", Font.BOLD, 12);

    /**
     * One light-grey background used by every menu, the menu bar, the toolbar box and the panels,
     * so all of them match.
     */
    private Color bgcolor = new Color(192, 192, 192);

    /**
     * The position of each entry is the number used elsewhere. itemStateChanged maps the selected
     * text to csysOut 0 to 5 in this order, propertyChange turns csysOut back into a system name
     * and epoch letter, and the grid menu items pass the same indices 0 to 5 to addGrid.
     */
    private String[] csys_values = {"EQUJ", "EQUB", "ECLJ", "ECLB", "GAL", "SGAL"};

    /**
     * Obtained from layerBean in the constructor and handed to both imageViewer and the TableInfo
     * frame, so all three work on one shared list of layers.
     */
    protected LayerList layerList = null;
    /**
     * This class only reads im_file. A null value means no image is loaded, and print, JPEG save,
     * contour, grid and focal-plane actions then refuse to proceed with an error dialog.
     */
    protected String im_file = null;
    protected boolean blankExist = false;
    /**
     * When true, contour, grid and focal-plane actions are refused even with an image loaded,
     * because they need a sky projection.
     */
    protected boolean projWarning = false;

    /**
     * The central canvas. It is placed in the content pane's centre, receives events from every
     * helper bean, and broadcasts its own events back to them and to this frame.
     */
    protected ImageViewer imageViewer = null;

    private ZoomPan zoomBean = null;

    protected RdSubImage subsetBean = null;

    private IntensityStretch colorBean = null;
    protected LayerControl layerBean = null;
    private Examine examineBean = null;
    private FocalPanel focalBean = null;
    private TableInfo tblInfoFrame = null;

    /**
     * Each helper bean lives in its own top-level frame. Most are built in the constructor and
     * then only shown or hidden. The subset frame is created on first use.
     */
    private JFrame zoomFrame = null;
    protected JFrame subsetFrame = null;
    private JFrame colorFrame = null;
    private JFrame layerFrame = null;
    private JFrame examineFrame = null;
    private JFrame focalFrame = null;
    private JPanel glass = null;

    /**
     * catsrchFrame and cdsFrame are built in the constructor, but their windows are shown only
     * once getCreateStatus() is true. Until then, opening them queues a CreateFrame command
     * instead.
     */
    protected CatalogSearch catsrchFrame = null;
    protected VizierCatalogSearch cdsFrame = null;
    private JFrame imsrchFrame = null;
    private ContourFile contourFrame = null;

    /**
     * Holds QtPlot windows. The size is checked against a limit before a new plot command is
     * queued, and an entry is removed when a PlotClosed event names its file. Quit closes every
     * entry.
     */
    protected Vector plotVec = new Vector(5, 5);
    /**
     * Upper bound used only by the NewPlot event handler. displayXMLFile checks the literal 10
     * instead.
     */
    private int nplot_max = 10;

    /**
     * Created in the constructor and registered with OasisContext. It also supplies the cache
     * manager that Quit clears.
     */
    private FileTransferManager ftm = null;
    /**
     * Both windows are created eagerly, so their menu items and buttons only need to show them.
     * The Save button adds the last cursor position to coordHistory.
     */
    protected CoordHistory coordHistory = new CoordHistory();
    protected ImageHistory imageHistory = new ImageHistory();

    /**
     * At most one viewer is kept. Each time a new one is needed, the old one is hidden and
     * disposed before a replacement is created and this frame subscribes to it.
     */
    protected CollectionViewer collectionViewer = null;
    /**
     * Only read, never assigned, in this class. The Resample event handler calls methods on it, so
     * it must be set before such an event arrives.
     */
    protected ImHistParam imhistParam = null;
    /**
     * Replaced on each header request. The previous editor is hidden first, so only the latest one
     * is visible.
     */
    protected FITSHeaderEditor hdrEdit = null;
    /**
     * Created the first time the Add Text Label mode is chosen. Code that hides it checks for null
     * because it may not exist yet.
     */
    private LabelFrame labelFrame = null;

    private JMenuItem imItem = null;
    private JMenuItem imfileItem = null;
    private JMenuItem quitItem = null;

    private JMenuItem printItem = null;
    private JMenuItem saveItem = null;

    private JMenuItem catfileItem = null;
    private JMenuItem catItem = null;
    private JMenuItem cdsItem = null;
    private JMenuItem contourItem = null;

    private JMenuItem ftmItem = null;

    private JMenuItem sirtfItem = null;

    private JMenuItem eq2000GridItem = null;
    private JMenuItem eq1950GridItem = null;
    private JMenuItem ec2000GridItem = null;
    private JMenuItem ec1950GridItem = null;
    private JMenuItem galGridItem = null;
    private JMenuItem sgalGridItem = null;

    private JMenuItem anoNameItem = null;

    private JMenuItem graphItem = null;
    private JMenuItem plotItem = null;
    private JMenuItem imfileHdrItem = null;
    private JMenuItem imOutlineItem = null;

    private JMenuItem showCoordsItem = null;
    private JMenuItem showImHistItem = null;
    private JMenuItem tblInfoItem = null;
    private JMenuItem layerItem = null;
    private JMenuItem helpItem = null;
    private JMenuItem colorItem = null;
    private JMenuItem zoomItem = null;
    private JMenuItem gridItem = null;
    private JMenuItem subsetItem = null;

    private JMenuItem eraseAnotateItem = null;

    private JCheckBoxMenuItem basicBox = null;
    private JCheckBoxMenuItem examineBox = null;
    private JCheckBoxMenuItem labelBox = null;
    private JCheckBoxMenuItem focalBox = null;


    /**
     * The webButton field stays null unless the frame runs as an applet. Comparisons against it in
     * actionPerformed are then never true for a real event source.
     */
    private JButton imsrchButton, catsrchButton, cdsButton, webButton, contourButton, ftmButton,
            zoomButton, colorButton, eraseButton, imhistButton, tblinfoButton, examineButton, regridButton,
            fileButton, subsetButton, helpButton, layerButton;
    /**
     * These combo boxes drive the coordinate readout: system, epoch and format. They are protected
     * so that other classes in the package can read or set them.
     */
    protected JComboBox csysBox, cepochBox, cfmtBox;
    private JLabel coordLabel;
    private JButton coordSaveBtn;

    /**
     * Output settings last chosen in the status bar. They are pushed to imageViewer on change and
     * reused by propertyChange to label the coordinates saved as coord.* properties.
     */
    private double epochOut = 2000.0;
    private int csysOut = 0;
    /**
     * The values are 0 for DEFAULT, 1 for HMS, 2 for DMS and 3 for Deg, with ImageViewer.PIXEL for
     * anything else. These are the codes passed to imageViewer.setFmtOut.
     */
    private int fmtOut = 0;

    /**
     * Each dialog's chooser and filter is built the first time its menu item is used and then
     * reused. fileChooser is the exception: fileSelection builds a new one on every call.
     */
    private JFileChooser imChooser = null;
    private JFileChooser tblChooser = null;
    private JFileChooser graphChooser = null;
    private JFileChooser plotChooser = null;
    private IRSAFileChooser fileChooser = null;
    private JFileChooser imoutlineChooser = null; 

    private SimpleFileFilter filefilter = null;
    private SimpleFileFilter imfilter = null;
    private SimpleFileFilter tblfilter = null;
    private SimpleFileFilter graphfilter = null;
    private SimpleFileFilter xmlfilter = null;
    private SimpleFileFilter imoutlinefilter = null;  

    /**
     * Shared text for the dialog shown when adding or recomputing a grid throws OutOfMemoryError.
     */
    private String memoryMsg = "Out of memory! Deleting some of your layers or plots might help, \n"+
	      	" otherwise restarting the browser might be necessary\n"+
	      	"For more detail on memory management,  please consult Oasis online user's guide.\n";

    private String propertyFile = null;

    /**
     * Tracks the last folder used. Each file dialog starts from the user.dir property and writes
     * the chosen file's parent folder back into it, so the next dialog opens there.
     */
    private String data_dir = System.getProperty("user.dir");

    /**
     * Comes from OasisConfiguration during construction and is emptied at start-up. inflateGZ
     * writes decompressed files into it.
     */
    private String cacheDirName = null; // directory used for un-gzipping files
    /**
     * Set near the end of the constructor. The window-closing listener uses it, which works
     * because no close event can arrive before the frame is shown after construction.
     */
    private JFrame thisFrame = null;

    /**
     * Together these decide what closing does. A standalone application (neither flag set) exits
     * the JVM. In service mode the window is only hidden. When fromApplet is true, closing only
     * decrements the connection count.
     */
    private boolean fromApplet = false; // running as application
    private boolean isService = false;

    /**
     * Every file, archive and event action appends a text command here. Paths are wrapped in
     * double quotes inside the command string, for example NewImage "/d/m31.fits".
     */
    protected CmdList cmdList = null; // command arrays passed to worker
    // thread
    protected SignalParam signalParam = null; //signal parameter 

    // temp file name, image parameter for passing around
    private String new_fname = null;
    private ImageParam new_imageParam = null;
    private int skygraph_type = 0;
    private String skygraph_color = null;

    protected int[] planeIndex = null;
    protected int partIndex = 0;
    private boolean debug = false;

    /**
     * Started at the end of the constructor with a reference to this frame, after cmdList and
     * every bean it might use already exist.
     */
    private OasisWorkerThread workerThread = null;

    /**
     * Uses the configuration bundled in the jar and runs as a standalone application.
     */
    public Oasis() {
        this(null, false);
    }

    public Oasis(String propertyFile) {
        this(propertyFile, false);
    }

    /**
     * Builds the whole window but does not show it; the caller must call setVisible. The order
     * matters: properties are loaded first, then beans are created, then listeners are wired, then
     * menus and the layout are built, and finally the worker thread starts.
     */
    public Oasis(String propertyFile, boolean fromApplet) {

        this.fromApplet = fromApplet;
        this.propertyFile = propertyFile;
        if (debug) System.out.println("Oasis: pfile= " + propertyFile);
        // make propertyFile available as a system property
        if (propertyFile != null) System.setProperty("propertyfile", propertyFile);
        // setOasisProperty runs next, before any bean below is constructed, so the host and
        // archive properties are already in place when they are created.
        if (debug) System.out.println("Oasis: propertyFile= " + System.getProperty("propertyfile"));
        // read props from propertyFile
        setOasisProperty();
        if (debug) {
            System.out.println("returned from setOasisProperty");
            System.out.println("host= " + System.getProperty("host"));
            System.out.println("dsshost= " + System.getProperty("dsshost"));
            System.out.println("dssport= " + System.getProperty("dssport"));
            System.out.println("dssapp= " + System.getProperty("dssapp"));
        }

        // On operating systems whose name starts with "Windows 9", the home and working
        // directories are forced to the drive root, which is where file dialogs will then start.
        String os = System.getProperty("os.name");
        if (os.length() >= 9 && (os.substring(0, 9)).equals("Windows 9")) {
            System.setProperty("user.home", "C:\\");
            System.setProperty("user.dir", "C:\\");
        }
        // instantiate FileTransferManager, pass it to OasisContext
        ftm = new FileTransferManager();
        // The transfer manager is registered globally and this frame listens to it. Its ZipEvent
        // notifications arrive in propertyChange.
        OasisContext.setFileTransferManager(ftm);
        ftm.addPropertyChangeListener(this);

        setTitle(VersionDate.getString());
        splash.setCount(22);

        // close the connection count when user exits this instance of Oasis
        addWindowListener(new WindowAdapter() {
            // Mirrors the Quit menu item's ending, but without closing the helper frames, tables
            // and plots or clearing the cache.
            public void windowClosing(WindowEvent e) {
                OasisContext.decrementConnections();
                if (!fromApplet && !isService) {
                    System.exit(0);
                    thisFrame.setVisible(false);
                }
                if (!fromApplet && isService) {
                    thisFrame.setVisible(false);
                }
            }
        });

        splash.setMessage("Creating image viewer");
        // All beans must exist before the listener wiring below, because every
        // addPropertyChangeListener call refers to them.
        imageViewer = new ImageViewer();

        splash.setMessage("Creating zoom/pan bean");
        zoomBean = new ZoomPan();
        zoomFrame = new JFrame();
        zoomFrame.setTitle("Zoom/Pan");
        zoomFrame.setContentPane(zoomBean);

        splash.setMessage("Creating color/range bean");
        colorBean = new IntensityStretch();
        colorFrame = new JFrame();
        colorFrame.setTitle("Range/Color Stretch");
        colorFrame.setContentPane(colorBean);

        splash.setMessage("Creating layer control");
        layerBean = new LayerControl();
        layerFrame = new JFrame();
        layerFrame.setTitle("Layer Control");
        layerFrame.setContentPane(layerBean);

        splash.setMessage("Creating image examine bean");
        examineBean = new Examine();
        examineFrame = new JFrame();
        examineFrame.setTitle("Examine Image Area");
        examineFrame.setContentPane(examineBean);

        splash.setMessage("Creating focal plane layer bean");
        focalBean = new FocalPanel();
        focalFrame = new JFrame();
        focalFrame.setTitle("Focal Plane Parameters");
        focalFrame.setContentPane(focalBean);

        // Archive and contour frames are created eagerly. imsrchFrame is recreated in
        // actionPerformed only if it is ever null.
        catsrchFrame = new CatalogSearch("Catalog Search");
        cdsFrame = new VizierCatalogSearch("CDS Catalog");
        contourFrame = new ContourFile();
        imsrchFrame = new ImageArchive("Image Archive Search");

        splash.setMessage("Initializing layer list");
        // layerList must be taken from layerBean before TableInfo is built, because TableInfo is
        // constructed over that same list.
        layerList = layerBean.getLayerList();
        // connect layerlist to image
        imageViewer.setLayerList(layerList);
        // connect layerlist to tblInfo
        tblInfoFrame = new TableInfo(layerList);
        // add tblInfo to img viewer as info frame listener
        imageViewer.setTableInfoFrame(tblInfoFrame);


        splash.setMessage("Initializing property change listeners");
        // Beans send their changes to imageViewer. layerBean also notifies focalBean so the
        // focal-plane panel follows layer changes.
        focalBean.addPropertyChangeListener(imageViewer);
        zoomBean.addPropertyChangeListener(imageViewer);
        colorBean.addPropertyChangeListener(imageViewer);
        layerBean.addPropertyChangeListener(imageViewer);
        examineBean.addPropertyChangeListener(imageViewer);
        layerBean.addPropertyChangeListener(focalBean);

        // These sources report back to this frame. propertyChange turns their named events into
        // worker commands or into mode switches.
        focalBean.addPropertyChangeListener(this);
        examineBean.addPropertyChangeListener(this);
        layerBean.addPropertyChangeListener(this);
        catsrchFrame.addPropertyChangeListener(this);
        cdsFrame.addPropertyChangeListener(this);
        contourFrame.addPropertyChangeListener(this);
        imsrchFrame.addPropertyChangeListener(this);
        imageViewer.addPropertyChangeListener(this);
        imageHistory.addPropertyChangeListener(this);
        tblInfoFrame.addPropertyChangeListener(this);

        // imageViewer broadcasts its state to each helper, so a new image or cursor change reaches
        // them all without passing through this frame.
        imageViewer.addPropertyChangeListener(catsrchFrame);
        imageViewer.addPropertyChangeListener(cdsFrame);
        imageViewer.addPropertyChangeListener(contourFrame);
        imageViewer.addPropertyChangeListener(layerBean);
        imageViewer.addPropertyChangeListener(focalBean);
        imageViewer.addPropertyChangeListener(zoomBean);
        imageViewer.addPropertyChangeListener(colorBean);
        imageViewer.addPropertyChangeListener(examineBean);

        // Resources such as the help set and toolbar icons are looked up relative to this class's
        // package.
        Class cls = this.getClass();
        URL hsURL = cls.getResource("OasisDocs/OasisHelp.hs");
        try {
            // A missing or unreadable help set is reported in a dialog but does not stop
            // construction.
            helpSet = new HelpSet(null, hsURL);
            helpBroker = helpSet.createHelpBroker();
            helpBroker.enableHelpKey(getRootPane(), "top", null);
        } catch (Exception ee) {
            errorBeep("Help not found.");
        }

        splash.setMessage("Creating data menu");

        // Menu items are created first and their listeners added afterwards. Every item that sends
        // events here is told apart in actionPerformed by comparing the event source.
        ftmItem = new JMenuItem("File Transfer Manager ...");
        printItem = new JMenuItem("Print ...");
        saveItem = new JMenuItem("Save as JPEG ...");
        quitItem = new JMenuItem("Quit");

        imfileItem = new JMenuItem("Open image file ...");
        catfileItem = new JMenuItem("Open source table file ...");
        graphItem = new JMenuItem("Open sky graphics file (e.g. contours, footprints) ...");
        plotItem = new JMenuItem("Open plot file...");

        imfileHdrItem = new JMenuItem("Show image file FITS header");
        imOutlineItem = new JMenuItem("Draw image outline");
        showCoordsItem = new JMenuItem("Show saved coordinates");
        showImHistItem = new JMenuItem("Show image history");

        tblInfoItem = new JMenuItem("Show Table Information");


        imfileItem.addActionListener(this);
        catfileItem.addActionListener(this);
        graphItem.addActionListener(this);
        plotItem.addActionListener(this);
        imfileHdrItem.addActionListener(this);
        imOutlineItem.addActionListener(this);
        showCoordsItem.addActionListener(this);
        showImHistItem.addActionListener(this);
        tblInfoItem.addActionListener(this);


        // ftmItem is created above but placed in the Tools menu. The File menu holds open, print,
        // save and quit.
        JMenu dataMenu = new JMenu("File");
        dataMenu.setBackground(bgcolor);
        dataMenu.add(imfileItem);
        dataMenu.add(catfileItem);
        dataMenu.add(graphItem);
        dataMenu.add(plotItem);
        dataMenu.add(printItem);
        dataMenu.add(saveItem);
        dataMenu.add(quitItem);

        // Gives each menu a help topic ID, used by the context-sensitive help button.
        CSH.setHelpIDString(dataMenu, "top");

        // add action listener to ftmItem
        ftmItem.addActionListener(this);
        printItem.addActionListener(this);
        saveItem.addActionListener(this);

        quitItem.addActionListener(this);

        splash.setMessage("Creating archive menu");

        imItem = new JMenuItem("Image archive access ...");
        catItem = new JMenuItem("IRSA catalog search ...");
        cdsItem = new JMenuItem("CDS catalog search ...");

        // The image and catalog search items sit in this menu. cdsItem is added here and again to
        // remoteMenu below.
        JMenu archiveMenu = new JMenu("Archives");
        archiveMenu.setBackground(bgcolor);
        archiveMenu.add(imItem);
        archiveMenu.add(catItem);
        archiveMenu.add(cdsItem);
        CSH.setHelpIDString(archiveMenu, "archive.intro");

        imItem.addActionListener(this);
        catItem.addActionListener(this);


        // A Swing component can have only one parent, so adding cdsItem here removes it from
        // archiveMenu; it ends up appearing only under Remote.
        JMenu remoteMenu = new JMenu("Remote");
        remoteMenu.setBackground(bgcolor);
        remoteMenu.add(cdsItem);
        CSH.setHelpIDString(remoteMenu, "archive.intro");
        cdsItem.addActionListener(this);

        splash.setMessage("Creating layers menu");

        // Each item adds a coordinate grid layer. actionPerformed passes the csys index in
        // csys_values order together with an epoch.
        eq2000GridItem = new JMenuItem("Eq J2000");
        eq1950GridItem = new JMenuItem("Eq B1950");
        ec2000GridItem = new JMenuItem("Ecl J2000");
        ec1950GridItem = new JMenuItem("Ecl B1950");
        galGridItem = new JMenuItem("Galactic");
        sgalGridItem = new JMenuItem("Supergalactic");

        JMenu gridMenu = new JMenu("Coordinate grid");
        gridMenu.add(eq2000GridItem);
        gridMenu.add(eq1950GridItem);
        gridMenu.add(ec2000GridItem);
        gridMenu.add(ec1950GridItem);
        gridMenu.add(galGridItem);
        gridMenu.add(sgalGridItem);

        anoNameItem = new JMenuItem("Save annotation layer ...");

        layerItem = new JMenuItem("Layer control ...");

        // Holds the grid submenu, the annotation save dialog and the layer control window.
        JMenu layersMenu = new JMenu("Layers");
        layersMenu.setBackground(bgcolor);
        CSH.setHelpIDString(layersMenu, "visual.layer.intro");
        layersMenu.add(gridMenu);
        layersMenu.add(anoNameItem);
        layersMenu.add(layerItem);




        splash.setMessage("Creating tools menu");

        // The only focal-plane choice offered. Its handler adds a layer under this same name.
        sirtfItem = new JMenuItem("SIRTF");


        JMenu focalMenu = new JMenu("Focal plane overlay ...");
        focalMenu.add(sirtfItem);

        contourItem = new JMenuItem("Contour map generator ...");

        // Items built for other purposes (header, outline, saved coordinates, history, table info,
        // transfer manager) are collected in this menu.
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setBackground(bgcolor);
        CSH.setHelpIDString(toolsMenu, "processing.intro");
        toolsMenu.add(contourItem);
        toolsMenu.add(imfileHdrItem);
        toolsMenu.add(imOutlineItem);
        toolsMenu.add(showCoordsItem);
        toolsMenu.add(showImHistItem);
        toolsMenu.add(tblInfoItem);

        toolsMenu.add(ftmItem);
        toolsMenu.add(focalMenu);

        sirtfItem.addActionListener(this);
        eq2000GridItem.addActionListener(this);
        eq1950GridItem.addActionListener(this);
        ec2000GridItem.addActionListener(this);
        ec1950GridItem.addActionListener(this);
        galGridItem.addActionListener(this);
        sgalGridItem.addActionListener(this);

        contourItem.addActionListener(this);
        anoNameItem.addActionListener(this);
        layerItem.addActionListener(this);

        splash.setMessage("Creating display menu");

        colorItem = new JMenuItem("Color / data range ...");
        zoomItem = new JMenuItem("Zoom / pan ...");
        subsetItem = new JMenuItem("Sub-image extractor ...");
        gridItem = new JMenuItem("Rescale grid");
        eraseAnotateItem = new JMenuItem("Clear annotation");

        // Opens the color, zoom and subset windows, recomputes the grid, or clears annotation.
        // Each item has a toolbar twin handled by the same branch.
        JMenu displayMenu = new JMenu("Display");
        displayMenu.setBackground(bgcolor);
        displayMenu.add(colorItem);
        displayMenu.add(zoomItem);
        displayMenu.add(subsetItem);
        displayMenu.add(gridItem);
        displayMenu.add(eraseAnotateItem);
        CSH.setHelpIDString(displayMenu, "visual.image.intro");

        colorItem.addActionListener(this);
        zoomItem.addActionListener(this);
        subsetItem.addActionListener(this);
        gridItem.addActionListener(this);
        eraseAnotateItem.addActionListener(this);

        splash.setMessage("Creating cursor functions menu");


        // These four check boxes choose what the mouse does on the canvas. Basic pick mode is
        // selected at start.
        basicBox = new JCheckBoxMenuItem("Pick location", true);
        basicBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        examineBox = new JCheckBoxMenuItem("Define area", false);
        examineBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        labelBox = new JCheckBoxMenuItem("Add Text Label", false);
        labelBox.setHorizontalTextPosition(SwingConstants.RIGHT);

        focalBox = new JCheckBoxMenuItem("Control focal plane overlay", false);
        focalBox.setHorizontalTextPosition(SwingConstants.RIGHT);
        // The ButtonGroup makes the four modes mutually exclusive, so selecting one clears the
        // others. Handlers still call setState(true) on the box that should show as chosen.
        ButtonGroup transGroup = new ButtonGroup();
        transGroup.add(basicBox);
        transGroup.add(examineBox);
        transGroup.add(labelBox);
        transGroup.add(focalBox);
        JMenu transpMenu = new JMenu("Feedback");
        transpMenu.setBackground(bgcolor);
        transpMenu.add(basicBox);
        transpMenu.add(examineBox);
        transpMenu.add(labelBox);
        transpMenu.add(focalBox);
        CSH.setHelpIDString(transpMenu, "visual.image.feedback.intro");

        JMenu helpMenu = new JMenu("Help");
        helpMenu.setBackground(bgcolor);
        helpItem = new JMenuItem("Help Contents");
        helpItem.setHorizontalTextPosition(SwingConstants.RIGHT);
        helpMenu.add(helpItem);

        // Help Contents opens the help viewer directly, while the toolbar help button below waits
        // for the user to click a component and then shows that component's help ID.
        helpItem.addActionListener(new CSH.DisplayHelpFromSource(helpBroker));

        basicBox.addActionListener(this);
        examineBox.addActionListener(this);
        labelBox.addActionListener(this);
        focalBox.addActionListener(this);

        splash.setMessage("Creating main menu bar");

        // Menus are added in display order, from File through Help.
        JMenuBar mainMenuBar = new JMenuBar();
        mainMenuBar.setBackground(bgcolor);
        mainMenuBar.add(dataMenu);
        mainMenuBar.add(archiveMenu);
        mainMenuBar.add(remoteMenu);
        mainMenuBar.add(layersMenu);
        mainMenuBar.add(toolsMenu);
        mainMenuBar.add(displayMenu);
        mainMenuBar.add(transpMenu);
        mainMenuBar.add(helpMenu);
        setJMenuBar(mainMenuBar);

        splash.setMessage("Creating button panel");

        // Every toolbar button is capped at 34 by 34 pixels with no margin so the icons line up
        // tightly. The epoch and format boxes reuse the same size.
        Dimension btm = new Dimension(34, 34);
        Insets defMarg = new Insets(0, 0, 0, 0);

        imsrchButton =
                new JButton(new ImageIcon(cls.getResource("images/imagearchives.gif")));
        imsrchButton.setToolTipText("Access Remote Image Archives");
        imsrchButton.setMaximumSize(btm);
        imsrchButton.setMargin(defMarg);
        CSH.setHelpIDString(imsrchButton, "archive.image.intro");

        catsrchButton =
                new JButton(new ImageIcon(cls.getResource("images/irsacatalogs.gif")));
        catsrchButton.setToolTipText("Search IRSA Catalogs");
        catsrchButton.setMaximumSize(btm);
        catsrchButton.setMargin(defMarg);
        CSH.setHelpIDString(catsrchButton, "archive.catalog.irsa");

        cdsButton =
                new JButton(new ImageIcon(cls.getResource("images/cdscatalogs.gif")));
        cdsButton.setToolTipText("Search CDS Catalogs");
        cdsButton.setMaximumSize(btm);
        cdsButton.setMargin(defMarg);
        CSH.setHelpIDString(cdsButton, "archive.catalog.vizier");

				// The third-party search button exists only in applet mode. Later code checks
				// fromApplet before touching it.
				if(fromApplet)
				{
					webButton =
                new JButton(new ImageIcon(cls.getResource("images/webforms.gif")));
        	webButton.setToolTipText("Third Party Data Search");
        	webButton.setMaximumSize(btm);
        	webButton.setMargin(defMarg);
        	CSH.setHelpIDString(webButton, "archive.thirdParty");
				}

        ftmButton =
                new JButton(new ImageIcon(cls.getResource("images/ftm.gif")));
        ftmButton.setToolTipText("File Transfer Manager");
        ftmButton.setMaximumSize(btm);
        ftmButton.setMargin(defMarg);
        CSH.setHelpIDString(ftmButton, "archive.requestManager");

        fileButton =
                new JButton(new ImageIcon(cls.getResource("images/openfile.gif")));
        fileButton.setToolTipText("Open Data File");
        fileButton.setMaximumSize(btm);
        fileButton.setMargin(defMarg);
        CSH.setHelpIDString(fileButton, "archive.fromdisk");

        contourButton =
                new JButton(new ImageIcon(cls.getResource("images/contour.gif")));
        contourButton.setToolTipText("Generate Contour File");
        contourButton.setMaximumSize(btm);
        contourButton.setMargin(defMarg);
        CSH.setHelpIDString(contourButton, "processing.contours");

        subsetButton =
                new JButton(new ImageIcon(cls.getResource("images/subset.gif")));
        subsetButton.setToolTipText("Read Subset Image");
        subsetButton.setMaximumSize(btm);
        subsetButton.setMargin(defMarg);  
        CSH.setHelpIDString(subsetButton, "visual.image.resample");

       
        regridButton =
                new JButton(new ImageIcon(cls.getResource("images/regrid.gif")));
        regridButton.setToolTipText("Recompute Overlay Grid");
        regridButton.setMaximumSize(btm);
        regridButton.setMargin(defMarg);
        CSH.setHelpIDString(regridButton, "visual.layer.grids");

        eraseButton =
                new JButton(new ImageIcon(cls.getResource("images/erase.gif")));
        eraseButton.setToolTipText("Erase Annotation");
        eraseButton.setMaximumSize(btm);
        eraseButton.setMargin(defMarg);
        CSH.setHelpIDString(eraseButton, "visual.layer.intro");

        layerButton =
                new JButton(new ImageIcon(cls.getResource("images/layercontrol.gif")));
        layerButton.setToolTipText("LayerControl");
        layerButton.setMaximumSize(btm);
        layerButton.setMargin(defMarg);
        CSH.setHelpIDString(layerButton, "visual.layer.intro");

        zoomButton =
                new JButton(new ImageIcon(cls.getResource("images/zoompan.gif")));
        zoomButton.setToolTipText("Zoom/Pan");
        zoomButton.setMaximumSize(btm);
        zoomButton.setMargin(defMarg);
        CSH.setHelpIDString(zoomButton, "visual.image.zoompan");

        colorButton =
                new JButton(new ImageIcon(cls.getResource("images/colors.gif")));
        colorButton.setToolTipText("Color Stretch");
        colorButton.setMaximumSize(btm);
        colorButton.setMargin(defMarg);
        CSH.setHelpIDString(colorButton, "visual.image.color");
       
        examineButton =
                new JButton(new ImageIcon(cls.getResource("images/examine.gif")));
        examineButton.setToolTipText("Examine Pixel or Area");
        examineButton.setMaximumSize(btm);
        examineButton.setMargin(defMarg);
        CSH.setHelpIDString(examineButton, "visual.image.feedback.area");

        imhistButton =
                new JButton(new ImageIcon(cls.getResource("images/imhist.gif")));
        imhistButton.setToolTipText("Show Image History");
        imhistButton.setMaximumSize(btm);
        imhistButton.setMargin(defMarg);
        CSH.setHelpIDString(imhistButton, "processing.imageHist");

        tblinfoButton =
                new JButton(new ImageIcon(cls.getResource("images/info.gif")));
        tblinfoButton.setToolTipText("Show Selected Source Info");
        tblinfoButton.setMaximumSize(btm);
        tblinfoButton.setMargin(defMarg);
        CSH.setHelpIDString(tblinfoButton, "visual.image.feedback.sourceinfo");

        // Declared as a local variable, so the field with the same name stays null. Only this
        // local button is wired to help and added to the toolbar.
        JButton helpButton =
                new JButton(new ImageIcon(cls.getResource("images/help.gif")));
        helpButton.setToolTipText("Context sensitive help");
        helpButton.setMaximumSize(btm);
        helpButton.setMargin(defMarg);

        imsrchButton.addActionListener(this);
        catsrchButton.addActionListener(this);
        cdsButton.addActionListener(this);
        ftmButton.addActionListener(this);
	if(fromApplet) webButton.addActionListener(this);
        fileButton.addActionListener(this);
        contourButton.addActionListener(this);
        layerButton.addActionListener(this);
        examineButton.addActionListener(this);
        imhistButton.addActionListener(this);
        tblinfoButton.addActionListener(this);
        regridButton.addActionListener(this);
        eraseButton.addActionListener(this);
        zoomButton.addActionListener(this);
        colorButton.addActionListener(this);
        subsetButton.addActionListener(this);


        // Context-sensitive help: after a click, the cursor changes and the next component clicked
        // shows the help topic set on it by CSH.setHelpIDString.
        helpButton.addActionListener(new CSH.DisplayHelpAfterTracking(helpBroker));
        helpButton.setEnabled(true);

        // Buttons are laid out left to right in this order. Horizontal glue pushes the help button
        // to the far right.
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBackground(bgcolor);
        buttonBox.add(imsrchButton);
        buttonBox.add(catsrchButton);
        buttonBox.add(cdsButton);
	if(fromApplet) buttonBox.add(webButton);
        buttonBox.add(ftmButton);
        buttonBox.add(fileButton);
        buttonBox.add(contourButton);
        buttonBox.add(subsetButton);
        buttonBox.add(zoomButton);
        buttonBox.add(colorButton);
        buttonBox.add(examineButton);
        buttonBox.add(imhistButton);
        buttonBox.add(tblinfoButton);
        buttonBox.add(regridButton);
        buttonBox.add(eraseButton);
        buttonBox.add(layerButton);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(helpButton);


        splash.setMessage("Creating status panel");

        // Limits the coordinate-system box width. The epoch and format boxes use the 34-pixel
        // button size instead.
        Dimension comboboxMax = new Dimension(24, 34);

        // The items are added in csys_values order, so the selected index matches csysOut.
        csysBox = new JComboBox();
        csysBox.setFont(df);
        csysBox.setMaximumSize(comboboxMax);
        csysBox.addItem(csys_values[0]);
        csysBox.addItem(csys_values[1]);
        csysBox.addItem(csys_values[2]);
        csysBox.addItem(csys_values[3]);
        csysBox.addItem(csys_values[4]);
        csysBox.addItem(csys_values[5]);

        // The box is editable, so any typed epoch can be entered. itemStateChanged parses it as a
        // double.
        cepochBox = new JComboBox();
        cepochBox.setFont(df);
        cepochBox.setMaximumSize(btm);
        cepochBox.setEditable(true);

        cepochBox.addItem("2000");
        cepochBox.addItem("1950");

        cfmtBox = new JComboBox();
        cfmtBox.setFont(df);
        cfmtBox.setMaximumSize(btm);
        cfmtBox.addItem("DEFAULT");
        cfmtBox.addItem("Deg");
        cfmtBox.addItem("HMS");
        cfmtBox.addItem("DMS");
        cfmtBox.addItem("PIXEL");

        // All three boxes report to itemStateChanged, which updates imageViewer for the box that
        // changed.
        csysBox.addItemListener(this);
        cepochBox.addItemListener(this);
        cfmtBox.addItemListener(this);

        // The blank text reserves width for the coordinate readout before the first
        // UpdateCoordLabel event replaces it.
        coordLabel = new JLabel("                                                  ");
        coordLabel.setFont(df);
        coordLabel.setForeground(Color.black);
        // Stores the last cursor coordinates, held in the coord.* system properties, into
        // coordHistory.
        coordSaveBtn = new JButton("Save");
        coordSaveBtn.setFont(df);
        coordSaveBtn.setForeground(Color.black);
        coordSaveBtn.addActionListener(this);

        // The combo boxes sit on the left and the readout and Save button on the right, separated
        // by glue.
        Box statusBox = Box.createHorizontalBox();
        statusBox.setBackground(bgcolor);
        statusBox.add(csysBox);
        statusBox.add(Box.createHorizontalStrut(2));
        statusBox.add(cepochBox);
        statusBox.add(Box.createHorizontalStrut(2));
        statusBox.add(cfmtBox);
        statusBox.add(Box.createHorizontalGlue());
        statusBox.add(coordLabel);
        statusBox.add(coordSaveBtn);

        splash.setMessage("Creating main Oasis window");

        // Toolbar on top, image viewer in the centre, status bar at the bottom, all inside one
        // panel with a raised bevel.
        JPanel top = new JPanel();
        top.setBackground(bgcolor);
        Border raisedbevel = BorderFactory.createRaisedBevelBorder();
        top.setBorder(raisedbevel);
        top.setLayout(new BorderLayout());

        JPanel bPanel = new JPanel();
        bPanel.setBackground(bgcolor);
        bPanel.setBorder(BorderFactory.createEmptyBorder());
        bPanel.setLayout(new BorderLayout());
        bPanel.add(buttonBox, BorderLayout.CENTER);

        JPanel sPanel = new JPanel();
        sPanel.setBackground(bgcolor);
        sPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        sPanel.setLayout(new BorderLayout());
        sPanel.add(statusBox, BorderLayout.CENTER);

        top.add(bPanel, BorderLayout.NORTH);
        top.add(imageViewer, BorderLayout.CENTER);
        top.add(sPanel, BorderLayout.SOUTH);

        setContentPane(top);
        // Fixed initial size of 656 by 782 pixels. Child frames size themselves with pack() when
        // shown.
        setSize(656, 782);

        thisFrame = this;

        // set glasspane to show waiting cursor

        glass = (JPanel) getGlassPane();
        // The glass pane covers the whole frame with a wait cursor when made visible. Its empty
        // listeners make it receive mouse events, so clicks do not reach the components beneath
        // while it is shown.
        glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glass.addMouseListener(new MouseAdapter() {});
        glass.addMouseMotionListener(new MouseMotionAdapter() {});
        glass.addKeyListener(new KeyAdapter() {});

        // create command list
        cmdList = new CmdList();

        // After this point the splash field is null; nothing later in the constructor uses it.
        splash.setMessage("Ready");
        splash.close();
        splash = null;

        /* place layerBean frame at bottom right */
        layerFrame.pack();
        // The layer window is placed 10 pixels in from the bottom-right screen corner. For
        // example, on a 1280x1024 screen with a 300x400 window, it goes to (970, 614).
        int lw = layerFrame.getWidth();
        int lh = layerFrame.getHeight();
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension sz = tk.getScreenSize();
        int sw = sz.width;
        int sh = sz.height;
        int px = sw - lw - 10;
        int py = sh - lh - 10;
        layerFrame.setLocation(px, py);
        // Puts the transfer manager directly above the layer window. With the example above that
        // is (970, 214).
        ftm.setLocation(px, py - lh);

        // The thread starts only after the full window and cmdList exist, so it never sees a
        // half-built frame.
        workerThread = new OasisWorkerThread(this, "OasisWorker",
                "OasisMain");
        workerThread.start();

        // A configuration error is reported in a dialog. The cache directory is then read from
        // conf on the next line.
        OasisConfiguration conf = null;
        try {
            conf = new OasisConfiguration();
        } catch (Exception e) {
            errorBeep("Problem creating Oasis Configuration file");
        }

        // clean up cache files
        cacheDirName = conf.getCacheDirectory(); // cache directory to be
        // cleaned up
        FileUtil fu = new FileUtil();
        // Leftover decompressed files from earlier runs are removed from the cache folder at
        // start-up.
        fu.clear(cacheDirName);

        // Error logging is initialised last, after the worker thread has already started.
        ErrorLog.init(); // need to be initialized !!!

        System.gc();

    }

    /**
     * Seeds the coord.* properties to the origin in J2000 equatorial and marks no projection, then
     * copies the server and archive keys from the configuration into system properties. Other
     * parts of the program read these properties.
     */
    private void setOasisProperty() {
        // These defaults let the coordinate Save button and grid checks work before any image or
        // cursor event has arrived.
        System.setProperty("coord.lon", "0.");
        System.setProperty("coord.lat", "0.");
        System.setProperty("coord.csys", "EQU");
        System.setProperty("coord.epoch", "J2000");
        System.setProperty("coord.current", "0. 0. EQU J2000");
        // no image, so no projection yet
        System.setProperty("image.projection.status", "false");



        InputStream is = null;
        URL propertyurl = null;
        try {
            if (propertyFile == null) {
                // default is in the jar file
                propertyurl = this.getClass().getResource("/irsa/oasis/property/Oasis.conf");
            } else {
                if (!propertyFile.startsWith("http://"))
                    propertyurl = new File(propertyFile).toURL();
                else
                    propertyurl = new URL(propertyFile);
            }
            is = propertyurl.openStream();
            // Any failure here, such as a missing file, a bad URL or a read error, is swallowed by
            // the empty catch at the end. Only the defaults above then remain set.
            Properties prop = new Properties();
            if (is != null) {
                // System.setProperty throws NullPointerException for a null value. If any key
                // below is missing from the file, copying stops at that key, and it and every key
                // after it stay unset.
                prop.load(is);
                if (debug) {
                    System.out.println("host= " + prop.getProperty("host"));
                    System.out.println("port= " + prop.getProperty("port"));
                    System.out.println("lookupsvc= " + prop.getProperty("lookupsvc"));
                    System.out.println("dsshost= " + prop.getProperty("dsshost"));
                    System.out.println("dssport= " + prop.getProperty("dssport"));
                    System.out.println("dssapp= " + prop.getProperty("dssapp"));
                    System.out.println("ibissvc= " + prop.getProperty("ibissvc"));
                    System.out.println("catlist= " + prop.getProperty("catlist"));
                    System.out.println("catsearch= " + prop.getProperty("catsearch"));
                    System.out.println("dd= " + prop.getProperty("dd"));
                    System.out.println("igaimg= " + prop.getProperty("igaimg"));
                    System.out.println("issaimg= " + prop.getProperty("issaimg"));
                    System.out.println("msximg= " + prop.getProperty("msximg"));
                    System.out.println("tmassimg= " + prop.getProperty("tmassimg"));
                    System.out.println("cidcat= " + prop.getProperty("cidcat"));
                    System.out.println("general= " + prop.getProperty("general"));
                    System.out.println("background= " + prop.getProperty("background"));
                    System.out.println("firsthost= " + prop.getProperty("firsthost"));
                    System.out.println("firstport= " + prop.getProperty("firstport"));
                    System.out.println("firstapp= " + prop.getProperty("firstapp"));
                    System.out.println("nvsshost= " + prop.getProperty("nvsshost"));
                    System.out.println("nvssport= " + prop.getProperty("nvssport"));
                    System.out.println("nvssapp= " + prop.getProperty("nvssapp"));
                    System.out.println("cdshost= " + prop.getProperty("cdshost"));
                    System.out.println("cdsport= " + prop.getProperty("cdsport"));
                    System.out.println("cdsapp= " + prop.getProperty("cdsapp"));
                }

                // add new global env. var for the host to connect to
                System.setProperty("host", prop.getProperty("host"));
                System.setProperty("port", prop.getProperty("port"));
                System.setProperty("lookupsvc", prop.getProperty("lookupsvc"));
                System.setProperty("ibissvc", prop.getProperty("ibissvc"));
                System.setProperty("catlist", prop.getProperty("catlist"));
                System.setProperty("catsearch", prop.getProperty("catsearch"));
                System.setProperty("dd", prop.getProperty("dd"));
                System.setProperty("igaimg", prop.getProperty("igaimg"));
                System.setProperty("issaimg", prop.getProperty("issaimg"));
                System.setProperty("msximg", prop.getProperty("msximg"));
                System.setProperty("tmassimg", prop.getProperty("tmassimg"));
                System.setProperty("general", prop.getProperty("general"));
                System.setProperty("cidcat", prop.getProperty("cidcat"));
                System.setProperty("background", prop.getProperty("background"));
                // add image url for DSS
                System.setProperty("dsshost", prop.getProperty("dsshost"));
                System.setProperty("dssport", prop.getProperty("dssport"));
                System.setProperty("dssapp", prop.getProperty("dssapp"));
                // add image url for FIRST
                System.setProperty("firsthost", prop.getProperty("firsthost"));
                System.setProperty("firstport", prop.getProperty("firstport"));
                System.setProperty("firstapp", prop.getProperty("firstapp"));
                // add image url for NVSS
                System.setProperty("nvsshost", prop.getProperty("nvsshost"));
                System.setProperty("nvssport", prop.getProperty("nvssport"));
                System.setProperty("nvssapp", prop.getProperty("nvssapp"));

                // add image url for CDS
                System.setProperty("cdshost", prop.getProperty("cdshost"));
                System.setProperty("cdsport", prop.getProperty("cdsport"));
                System.setProperty("cdsapp", prop.getProperty("cdsapp"));
            }
        } catch (Exception e) {
        }

    }

    // method allows tables created outside of Oasis GUI to connect with Oasis
    // display
    public void connectTblImView(ScrollTbl slin) {
        // Two-way link: the table notifies both the viewer and this frame, and the viewer notifies
        // the table. Tables built elsewhere then behave like ones loaded through the menus.
        slin.addPropertyChangeListener(imageViewer);
        slin.addPropertyChangeListener(this);
        imageViewer.addPropertyChangeListener(slin);
    }

    /**
     * Changes only what closing and Quit do: in service mode the window is hidden instead of
     * exiting the JVM.
     */
    public void setServiceMode(boolean flag) {
        isService = flag;
    }

    /**
     * Queues an image load for the worker, just as choosing a file from the menu would. main uses
     * it for the second command-line argument.
     */
    public void setNewImage(String nin) {
        cmdList.addCmd("NewImage \"" + nin + "\"");
    }

    /**
     * Queues a table load. main calls it for every argument after the image.
     */
    public void addTbl(String tin) {
        cmdList.addCmd("Table \"" + tin + "\"");
    }

    /**
     * Returns the text after the last dot, or "" when there is no dot or the only dot is the first
     * character. For example, "m31.fits.gz" gives "gz", ".cfg" gives "", and "a." gives "".
     */
    private String getSuffix(String s) {
        String end = "";
        int pos = s.lastIndexOf('.');
        if ((s.length() > pos) && (pos > 0)) end = s.substring(pos + 1);
        return end;
    }

    /**
     * A single handler for every menu item, toolbar button and check box. Each branch tests the
     * event source; the sources are distinct, so at most one branch runs per event.
     */
    public void actionPerformed(ActionEvent e){
        // Quit shuts down in order: hide every helper window, close each layer's table, close each
        // plot, clear the download cache, then hide the frame and decrement the connection count.
        if (e.getSource() == quitItem) {
            // clear the frames before closing
            layerFrame.setVisible(false);
            zoomFrame.setVisible(false);
            colorFrame.setVisible(false);
            focalFrame.setVisible(false);
            examineFrame.setVisible(false);
            contourFrame.setVisible(false);
            imsrchFrame.setVisible(false);
            catsrchFrame.setVisible(false);
            cdsFrame.setVisible(false);
            ftm.setVisible(false);
            tblInfoFrame.setVisible(false);
            coordHistory.setVisible(false);
            imageHistory.setVisible(false);
            if (hdrEdit != null) hdrEdit.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);

            // force to close all tables created if any
            int nlayer = layerList.getNlayer();
            // Closes the table window attached to each layer, if the layer has one; layers without
            // a table return null and are skipped.
            if (nlayer > 0) {
                for (int i = 0; i < nlayer; i++) {
                    LayerObject ano = layerList.getElementAt(i);
                    ScrollTbl stbl = ano.getScrollTbl();
                    if (stbl != null) stbl.close();
                }
            }

            //force to close all plots if any

            if (plotVec.size() > 0) {
                // qp.close(false) is called for each plot; plotVec itself is not emptied here.
                for (int i = 0; i < plotVec.size(); i++) {
                    QtPlot qp = (QtPlot) plotVec.elementAt(i);
                    qp.close(false);
                }
            }
            // empty cache
            CacheManager cm = ftm.getCacheManager();
            // The cache manager may be null, so the check avoids calling clearCache on nothing.
            if (cm != null) cm.clearCache();

            // As in windowClosing, only a standalone application run outside service mode exits
            // the JVM.
            setVisible(false);
            OasisContext.decrementConnections();
            if (!fromApplet && !isService) {
                System.exit(0);
                setVisible(false);
            }
            if (!fromApplet && isService) {
                setVisible(false);
            }
        }

        // The ftm field is set in the constructor, so openFrame is normally reached; the null
        // check only guards against it being unset.
        if ((e.getSource() == ftmItem) || (e.getSource() == ftmButton)) {
            if (ftm != null) {
                ftm.openFrame();
            }

        }

        // Prints the viewer's canvas component directly. With no image loaded, an error dialog is
        // shown instead.
        if (e.getSource() == printItem) {
            if (im_file == null) errorBeep("Canvas is empty!");
            else {
                PrintUtilities.printComponent(imageViewer.getCanvas());
            }
        }

        // JPEG export is handed to the worker as a SaveJpeg command rather than done on this
        // thread.
        if (e.getSource() == saveItem) {
            if (im_file == null) errorBeep("Canvas is empty!");
            else cmdList.addCmd("SaveJpeg");
        }

        // Open image file: build the filter and chooser once, start in the user.dir folder, and on
        // approval either decompress a .gz file or queue NewImage.
        if (e.getSource() == imfileItem) {
            if (imfilter == null) {
                String[] imss = {"fits", "fit", "jpg", "fits.gz", "fit.gz", "gz"};
                imfilter = new SimpleFileFilter(imss,
                        "Images (.fits, .fits, .FITS, .FIT, .jpg, .fits.gz, .fit.gz, .FITS.gz, .FIT.gz, .gz)");
            }
            if (imChooser == null) {
                imChooser = new JFileChooser();
                imChooser.addChoosableFileFilter(imfilter);
                imChooser.setFileFilter(imfilter);
                imChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
            // The folder is reread from user.dir each time, so it follows whichever dialog last
            // changed it.
            data_dir = System.getProperty("user.dir");
            imChooser.setCurrentDirectory(new File(data_dir));
            int status = imChooser.showOpenDialog(this);
            File sel_file = null;
            if (status == JFileChooser.APPROVE_OPTION) {
                sel_file = imChooser.getSelectedFile();
            }
            // A cancelled dialog leaves sel_file null and nothing happens. Otherwise the chosen
            // folder is saved back to user.dir.
            if (sel_file != null) {
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                String fname = sel_file.getName();
                new_fname = sel_file.getPath();
                // The suffix is taken from the full path. "m31.fits.gz" gives "gz" and goes
                // through inflateGZ, which then queues the decompressed copy.
                if ((getSuffix(new_fname)).equalsIgnoreCase("gz")) inflateGZ(new_fname);
                else {
                    cmdList.addCmd("NewImage \"" + new_fname + "\"");
                }
            }

        }


        // Opens the image archive window, creating it and subscribing this frame only if the field
        // was never set.
        if ((e.getSource() == imItem) || (e.getSource() == imsrchButton)) {
            if (imsrchFrame == null) {
                imsrchFrame = new ImageArchive("Image Archive Search");
                imsrchFrame.addPropertyChangeListener(this);
            }
            imsrchFrame.pack();
            imsrchFrame.setVisible(true);
            imsrchFrame.repaint();
        }

        // Contour generation needs both a loaded image and projection information. Each missing
        // condition has its own message.
        if ((e.getSource() == contourItem) || (e.getSource() == contourButton)) {
            if (im_file == null) {
                errorBeep("Can't generate contour without a current image");
                // The return leaves actionPerformed early. No later branch matches this source, so
                // no other action is skipped.
                return;
            }
            if (projWarning) {
                errorBeep("Can't generate contour without projection information");
                return;
            }
            contourFrame.pack();
            contourFrame.setVisible(true);
            contourFrame.repaint();
        }

        // Opens the combined file dialog in the current user.dir folder; fileSelection handles
        // every supported type.
        if (e.getSource() == fileButton) {
            data_dir = System.getProperty("user.dir");
            fileSelection(data_dir);
        }

        // Open source table: .tbl files are queued directly, and .xml files are loaded only when
        // their top element is a VOTable.
        if (e.getSource() == catfileItem) {
            if (tblfilter == null) {
                String[] tblss = {"tbl", "xml"};
                tblfilter = new SimpleFileFilter(tblss, "Source Tables (.tbl, .TBL, .xml, XML)");
            }
            if (tblChooser == null) {
                tblChooser = new JFileChooser();
                tblChooser.addChoosableFileFilter(tblfilter);
                tblChooser.setFileFilter(tblfilter);
                tblChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
            data_dir = System.getProperty("user.dir");
            tblChooser.setCurrentDirectory(new File(data_dir));
            int status = tblChooser.showOpenDialog(this);
            File sel_file = null;
            if (status == JFileChooser.APPROVE_OPTION) {
                sel_file = tblChooser.getSelectedFile();
            }
            if (sel_file != null) {
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                String fname = sel_file.getName();
                new_fname = sel_file.getPath();
                String suf = getSuffix(new_fname);
                // A suffix other than tbl or xml, which the filter can still let through via "All
                // files", is ignored without a message.
                if ((suf.equalsIgnoreCase("tbl"))) {
                    cmdList.addCmd("Table \"" + new_fname + "\"");
                } else if ((suf.equalsIgnoreCase("xml"))) {
                    try {
                        TopTag stag = new TopTag(new_fname);
                        String tag = stag.getTag();
                        // Other XML root elements are ignored without a message.
                        if (tag.equalsIgnoreCase("votable")) {
                            // The .tbl path is the XML path with its last suffix replaced. For
                            // example, "/d/cat.xml" becomes "/d/cat.tbl".
                            int fn = new_fname.lastIndexOf('.');
                            String suffix = new_fname.substring(0, fn);
                            String tn = suffix + ".tbl";
                            File ftn = new File(tn);
                            // An existing .tbl beside the XML is loaded as is, without reading the
                            // VOTable again.
                            if (ftn.exists()) {
                                cmdList.addCmd("Table \"" + tn + "\"");
                            } else {
                                // VOTableHandler is constructed from the XML before the .tbl is
                                // queued. If the constructor throws, an error dialog is shown and
                                // nothing is queued.
                                try {
                                    VOTableHandler vh = new VOTableHandler(new_fname);
                                    cmdList.addCmd("Table \"" + tn + "\"");
                                } catch (Exception cne) {
                                    errorBeep("Problem converting VOTable to IRSA table:\n" + cne.getMessage());
                                }
                            }
                        }
                    } catch (Exception e1) {

                        errorBeep("Problem parsing xml file: " + e1.getMessage());
                    }
                }
            }
        }



        // The search window is shown only once its create status is true. Before that, a
        // CreateFrame command asks the worker to build it.
        if ((e.getSource() == catItem) || (e.getSource() == catsrchButton)) {
            if (catsrchFrame.getCreateStatus() == true) {
                catsrchFrame.pack();
                catsrchFrame.setVisible(true);
                catsrchFrame.repaint();
            } else {
                cmdList.addCmd("CreateFrame irsa");
            }
        }

        // Same pattern as the catalog search above, but the command names the other catalog
        // window.
        if ((e.getSource() == cdsItem) || (e.getSource() == cdsButton)) {
            if (cdsFrame.getCreateStatus() == true) {
                cdsFrame.pack();
                cdsFrame.setVisible(true);
                cdsFrame.repaint();
            } else {
                cmdList.addCmd("CreateFrame cds");
            }
        }

	// Only in applet mode can the source match, because webButton is null otherwise. Opens a
	// remote page in the browser.
	if (e.getSource() == webButton){
	    String host = null;
	    String port = null;
	    String url = null;
	  
	    try	{
		host = System.getProperty("host");
		port = System.getProperty("port");
	    }catch(Exception xe){}
	    // The host and port come from the configuration copied into system properties, with fixed
	    // fallbacks when they are missing.
	    if(host == null) host = "archive.example";
	    if(port == null) port = "80";
	    // Port 80 is the default HTTP port and is left out of the URL. Any other port is added
	    // after the host with a colon.
	    if(port.equals("80")) url = "http://"+host+"/applications/Oasis/remote.html";
	    else url = "http://"+host+":"+port+"/applications/Oasis/remote.html";
					 
	    BrowserControl.displayURL(url);
					
	}

        // Open sky graphics: XML with a SkyDrawing root is queued as an XML sky graph, and any
        // other suffix is queued as a metadata table.
        if (e.getSource() == graphItem) {
            if (graphfilter == null) {
                String[] graphss = {"tbl", "xml"};
                graphfilter = new SimpleFileFilter(graphss, "Source Tables (.tbl, .TBL, .xml, .XML)");
            }
            if (graphChooser == null) {
                graphChooser = new JFileChooser();
                graphChooser.addChoosableFileFilter(graphfilter);
                graphChooser.setFileFilter(graphfilter);
                graphChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
            data_dir = System.getProperty("user.dir");
            graphChooser.setCurrentDirectory(new File(data_dir));
            int status = graphChooser.showOpenDialog(this);
            File sel_file = null;
            if (status == JFileChooser.APPROVE_OPTION) {
                sel_file = graphChooser.getSelectedFile();
            }
            if (sel_file != null) {
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                String fname = sel_file.getName();
                new_fname = sel_file.getPath();
                // Here the suffix comes from the bare file name, not the full path, so dots in
                // folder names cannot affect it.
                String suf = getSuffix(fname);
                if ((suf.equalsIgnoreCase("xml"))) {
                    try {
                        TopTag stag = new TopTag(new_fname);
                        String tag = stag.getTag();
                        // XML files whose root is not SkyDrawing are ignored without a message.
                        if (tag.equals("SkyDrawing")) cmdList.addCmd("SkyGraph \""
                                + new_fname + "\" " + SkyGraph.XMLFILE);
                    } catch (Exception e1) {

                        errorBeep("Problem parsing xml file: " + e1.getMessage());
                    }
                } else {
                    // Non-XML files such as .tbl tables are passed to the worker with the METAFILE
                    // type.
                    cmdList.addCmd("SkyGraph \"" + new_fname + "\" "
                            + SkyGraph.METAFILE);
                }
            }
        }


        // Open plot: only XML files whose root is PlotSet are queued. Any other file is ignored
        // without a message.
        if (e.getSource() == plotItem) {
            if (xmlfilter == null) {
                String[] xmlss = {"xml"};
                xmlfilter = new SimpleFileFilter(xmlss, "Source Tables (.xml, .XML)");
            }
            if (plotChooser == null) {
                plotChooser = new JFileChooser();
                plotChooser.addChoosableFileFilter(xmlfilter);
                plotChooser.setFileFilter(xmlfilter);
                plotChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
            data_dir = System.getProperty("user.dir");
            plotChooser.setCurrentDirectory(new File(data_dir));
            int status = plotChooser.showOpenDialog(this);
            File sel_file = null;
            if (status == JFileChooser.APPROVE_OPTION) {
                sel_file = plotChooser.getSelectedFile();
            }
            if (sel_file != null) {
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                String fname = sel_file.getName();
                new_fname = sel_file.getPath();
                String suf = getSuffix(fname);
                if ((suf.equalsIgnoreCase("xml"))) {
                    try {
                        TopTag stag = new TopTag(new_fname);
                        String tag = stag.getTag();
                        // TopTag reads the root element name. A parse failure raises an exception
                        // that the catch below reports.
                        if (tag.equals("PlotSet")) cmdList.addCmd("Plot \"" + new_fname + "\"");
                    } catch (Exception e1) {
                        errorBeep("Problem parsing xml file: " + e1.getMessage());
                    }
                }
            }

        }

        // The header editor works on the file named by the image.file system property. If that
        // property is unset, no image file is known yet.
        if (e.getSource() == imfileHdrItem) {
            String img_name = System.getProperty("image.file");
            if (img_name == null) errorBeep("FITS file not yet set");
            else {
                // A new editor for the image shown; its choice of part and plane comes back here.
                if (hdrEdit != null) hdrEdit.setVisible(false);
                hdrEdit = new FITSHeaderEditor(img_name);
                hdrEdit.addPropertyChangeListener(this);
                hdrEdit.setVisible(true);
                hdrEdit.pack();
            }
        }
        
        // Draw image outline: any chosen file is queued as ImOutline with its full path. The
        // suffix is not checked here.
        if (e.getSource() == imOutlineItem) {
            if (imoutlinefilter == null) {
                String[] imoutliness = {"fits", "fit", "hdr"};
                imoutlinefilter = new SimpleFileFilter(imoutliness, "FITS Images/header (.fits, .fits, .hdr)");
            }
            if (imoutlineChooser == null) {
                imoutlineChooser = new JFileChooser();
                imoutlineChooser.addChoosableFileFilter(imoutlinefilter);
                imoutlineChooser.setFileFilter(imoutlinefilter);
                imoutlineChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            }
 
            data_dir = System.getProperty("user.dir");
            imoutlineChooser.setCurrentDirectory(new File(data_dir));
            int status = imoutlineChooser.showOpenDialog(this);
            File sel_file = null;
            if (status == JFileChooser.APPROVE_OPTION) {
                sel_file = imoutlineChooser.getSelectedFile();
            }
            if (sel_file != null) {
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                String fname = sel_file.getName();
                new_fname = sel_file.getPath(); 
                // The outline is worked out by the worker from the chosen file.
                cmdList.addCmd("ImOutline \""+new_fname+"\"");
            } 
        }

        // Each grid item first requires an image and projection information, then asks layerBean
        // for a grid. The first argument is the csys index in csys_values order; this one passes
        // (0, 2000.0).
        if (e.getSource() == eq2000GridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(0, 2000.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        if (e.getSource() == eq1950GridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(1, 1950.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        if (e.getSource() == ec2000GridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(2, 2000.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        if (e.getSource() == ec1950GridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(3, 1950.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        // Index 4 selects galactic coordinates, called with epoch 1950.0. The supergalactic item
        // below passes (5, 1950.0).
        if (e.getSource() == galGridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(4, 1950.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        if (e.getSource() == sgalGridItem) {
            if (im_file == null) errorBeep("Can't add Grid\n without a current image");
            else if (projWarning) errorBeep("Can't add Grid\nwithout projection information");
            else {
                try {
                    layerBean.addGrid(5, 1950.0);
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        // Opens the annotation save dialog owned by layerBean after resetting its defaults.
        if (e.getSource() == anoNameItem) {
            AnoSpec as = layerBean.getAnoSpec();
            // Defaults are set on every opening, so earlier entries in the dialog are replaced.
            as.setDefault(0, "ano.save", "red");
            as.pack();
            as.setVisible(true);
            as.repaint();
        }

        // Adds the focal-plane layer, opens its control panel and switches the canvas to Focal
        // mode. This is the same sequence as the focalBox check box below.
        if (e.getSource() == sirtfItem) {
            if (im_file == null) errorBeep("Can't add Focal Plane\n without a current image");
            else if (projWarning) errorBeep("Can't add Focal Plane\nwithout projection information");
            else {
                layerBean.addFocalLayer("SIRTF");
                focalBean.setFocalName("SIRTF");
                focalFrame.pack();
                focalFrame.setVisible(true);
                focalFrame.repaint();
                // Switching mode here also selects the matching check box and hides the examine
                // window, so the menu state matches the canvas mode.
                imageViewer.setCurrentToggle("Focal");
                focalBox.setState(true);
                examineFrame.setVisible(false);
            }
        }

        // Opens the layer window, which the constructor already placed at the bottom right of the
        // screen.
        if ((e.getSource() == layerItem) || (e.getSource() == layerButton)) {
            layerFrame.pack();
            layerFrame.setVisible(true);
            layerFrame.repaint();
        }

        if ((e.getSource() == colorItem) || (e.getSource() == colorButton)) {
            colorFrame.pack();
            colorFrame.setVisible(true);
            colorFrame.repaint();
        }

        if ((e.getSource() == zoomItem) || (e.getSource() == zoomButton)) {
            zoomFrame.pack();
            zoomFrame.setVisible(true);
            zoomFrame.repaint();
        }

        if (e.getSource() == showCoordsItem) {
            coordHistory.setVisible(true);
            coordHistory.repaint();
        }

        if ((e.getSource() == showImHistItem) || (e.getSource() == imhistButton)) {
            imageHistory.setVisible(true);
            imageHistory.repaint();
        }

        if ((e.getSource() == tblInfoItem) || (e.getSource() == tblinfoButton)) {
            tblInfoFrame.setVisible(true);
            tblInfoFrame.repaint();
        }

        // The subset bean is created on first use. The viewer then notifies it, and it notifies
        // this frame with Resample events.
        if ((e.getSource() == subsetItem) || (e.getSource() == subsetButton)) {
            if (subsetBean == null) {
                try {
                    subsetBean = new RdSubImage();
                } catch (Exception eee) {
                    errorBeep("Failed to create RdSubImage GUI: " + eee.getMessage());
                }
                // This runs even when the constructor above threw, in which case subsetBean is
                // still null.
                imageViewer.addPropertyChangeListener(subsetBean);
                subsetBean.addPropertyChangeListener(this);
            }
            // The frame is created once and wraps the bean as its content pane.
            if (subsetFrame == null) {
                subsetFrame = new JFrame();
                subsetFrame.setTitle("Read Sub-Image");
                subsetFrame.setContentPane(subsetBean);
            }
            subsetFrame.pack();
            subsetFrame.setVisible(true);
            subsetFrame.repaint();
        }

        // Recomputing the grid checks the image.projection.status property rather than
        // projWarning. Its value "false" means no projection.
        if ((e.getSource() == gridItem) || (e.getSource() == regridButton)) {
            // setOasisProperty always seeds this property, so it is never null here.
            String proj = System.getProperty("image.projection.status");
            if (proj.equalsIgnoreCase("false")) errorBeep("Can't re-compute Grid without projection information");
            else {
                try {
                    imageViewer.recomputeGrid();
                } catch (OutOfMemoryError ee) {
                    errorBeep(memoryMsg);
                }
            }
        }

        // Clears only the current annotation layer, redraws the layers, and empties and hides the
        // source information window.
        if ((e.getSource() == eraseAnotateItem) || (e.getSource() == eraseButton)) {
            layerBean.clearCurrentAno();
            layerBean.draw();
            tblInfoFrame.clear();
            tblInfoFrame.setVisible(false);
        }

        //
        //  check box handlers
        //
        if (e.getSource() == basicBox) {
            // Basic mode hides every mode-specific window, and the label window only if it was
            // ever created.
            imageViewer.setCurrentToggle("Basic");
            basicBox.setState(true);
            examineFrame.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);
            focalFrame.setVisible(false);
        }

        // Examine mode is reachable from the check box and the toolbar button. setState keeps the
        // check box in step when the button is used.
        if ((e.getSource() == examineBox) || (e.getSource() == examineButton)) {
            imageViewer.setCurrentToggle("Examine");
            examineFrame.pack();
            examineFrame.setVisible(true);
            examineFrame.repaint();
            examineBox.setState(true);
            focalFrame.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);
        }

        // Label mode creates LabelFrame once and links it both ways with the viewer. This frame
        // also listens, so a LabelClose event returns to Basic mode.
        if (e.getSource() == labelBox) {
            imageViewer.setCurrentToggle("Label");
            if (labelFrame == null) {
                labelFrame = new LabelFrame();
                labelFrame.addPropertyChangeListener(imageViewer);
                labelFrame.addPropertyChangeListener(this);
                imageViewer.addPropertyChangeListener(labelFrame);
            }
            labelFrame.pack();
            labelFrame.setVisible(true);
            labelBox.setState(true);
            examineFrame.setVisible(false);
            focalFrame.setVisible(false);
        }

        // Same steps as the focal-plane menu item, and it also hides the label window if one
        // exists.
        if (e.getSource() == focalBox) {
            if (im_file == null) errorBeep("Can't add Focal Plane\n without a current image");
            else if (projWarning) errorBeep("Can't add Focal Plane\nwithout projection information");
            else {
                layerBean.addFocalLayer("SIRTF");
                focalBean.setFocalName("SIRTF");
                focalFrame.pack();
                focalFrame.setVisible(true);
                focalFrame.repaint();
                imageViewer.setCurrentToggle("Focal");
                focalBox.setState(true);
                examineFrame.setVisible(false);
                if (labelFrame != null) labelFrame.setVisible(false);
            }
        }

        // Reads the coord.* properties that UpdateCoordLabel events keep current. Before any such
        // event they hold the origin in J2000 equatorial, set at start-up.
        if (e.getSource() == coordSaveBtn) {
            String lon = System.getProperty("coord.lon");
            String lat = System.getProperty("coord.lat");
            String csys = System.getProperty("coord.csys");
            String epoch = System.getProperty("coord.epoch");
            coordHistory.addCoord(lon, lat, csys, epoch);
        }
    }


    /**
     * Loads an XML file according to its root element: SkyDrawing becomes a sky graph, PlotSet
     * becomes a plot if fewer than 10 are open, and a VOTable is turned into a .tbl table. Other
     * roots are ignored.
     */
    private void displayXMLFile(String xfile) {
        try {
            TopTag stag = new TopTag(xfile);
            String tag = stag.getTag();
            if (tag.equals("SkyDrawing"))
                cmdList.addCmd("SkyGraph \"" + xfile + "\" "
                        + SkyGraph.XMLFILE);
            else if (tag.equals("PlotSet")) {
                // The limit counts plots currently in plotVec. The tenth open plot blocks any
                // further one.
                if (plotVec.size() >= 10) errorBeep("Only 10 plots are allowed.");
                else cmdList.addCmd("Plot \"" + xfile + "\"");
            } else if (tag.equalsIgnoreCase("votable")) {
                // Replaces the last suffix with .tbl; for example "/d/src.xml" becomes
                // "/d/src.tbl". An existing .tbl is reused without converting again.
                int fn = xfile.lastIndexOf('.');
                String suffix = xfile.substring(0, fn);
                String tn = suffix + ".tbl";
                File ftn = new File(tn);
                if (ftn.exists()) {
                    cmdList.addCmd("Table \"" + tn + "\"");
                } else {
                    try {
                        VOTableHandler vh = new VOTableHandler(xfile);
                        cmdList.addCmd("Table \"" + tn + "\"");
                    } catch (Exception cne) {
                        errorBeep("Problem converting VOTable to IRSA table:\n" + cne.getMessage());
                    }
                }
            }
        } catch (Exception e1) {
            errorBeep("Problem parsing xml file: " + e1.getMessage());

        }
    }

    /**
     * Combined open dialog. It accepts files and folders, queues or dispatches the chosen file by
     * suffix, and opens a collection viewer when the chooser reports a collection instead of an
     * approved file.
     */
    private void fileSelection(String data_dir) {
        if (filefilter == null) {
            String[] fss = {"fits", "fit", "jpg", "tbl", "xml", "gz"};
            filefilter = new SimpleFileFilter(fss, "Files (.fits, fit, .jpg, .tbl, .xml, .gz)");
        }
        if (imfilter == null) {
            String[] imss = {"fits", "fit", "jpg"};
            imfilter = new SimpleFileFilter(imss, "FITS Images (.fits, .fits, .jpg, .FITS, .FIT)");
        }
        if (tblfilter == null) {
            String[] tblss = {"tbl", "xml"};
            tblfilter = new SimpleFileFilter(tblss, "Source Tables (.tbl, .TBL, .xml, .XML)");
        }
        if (xmlfilter == null) {
            String[] xmlss = {"xml"};
            xmlfilter = new SimpleFileFilter(xmlss, "XML Files (.xml, .XML)");
        }
        // A new IRSAFileChooser is built on every call, so no chooser state carries over between
        // uses.
        if (fileChooser != null) fileChooser = null;

        fileChooser = new IRSAFileChooser();
        fileChooser.addChoosableFileFilter(filefilter);
        fileChooser.addChoosableFileFilter(imfilter);
        fileChooser.addChoosableFileFilter(tblfilter);
        fileChooser.addChoosableFileFilter(xmlfilter);
        fileChooser.setFileFilter(filefilter);
        // Folders can be selected so the chooser can report a collection. Choosing a plain folder
        // approves it, but its suffix matches no branch, so nothing is loaded.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setCurrentDirectory(new File(data_dir));

        int status = fileChooser.showOpenDialog(this);
        File sel_file = null;

        // A collection is read only when the dialog is not approved, through the else branch
        // below.
        if (status == JFileChooser.APPROVE_OPTION) {
            sel_file = fileChooser.getSelectedFile();
            if (sel_file != null) {
                // This updates only the parameter, which hides the field of the same name. The
                // folder is remembered through the user.dir property instead.
                data_dir = sel_file.getParent();
                if (data_dir != null) System.setProperty("user.dir", data_dir);
                new_fname = sel_file.getPath();
                // handle image files
                String suf = getSuffix(new_fname);
                // The suffix comes from the full path and case is ignored, so ".FITS" and ".fits"
                // are handled the same way.
                if ((suf.equalsIgnoreCase("tbl"))) {
                    cmdList.addCmd("Table \"" + new_fname + "\"");
                } else if (suf.equalsIgnoreCase("fits") || suf.equalsIgnoreCase("fit") ||
		 suf.equalsIgnoreCase("jpg")) 
		cmdList.addCmd("NewImage \"" + new_fname + "\"");
                else if ((suf.equalsIgnoreCase("xml"))) {
                    displayXMLFile(new_fname);
                } else if (suf.equalsIgnoreCase("gz")) {
                    inflateGZ(new_fname);
                }
            }
        } else {
            // getCollection returns null when the user simply cancelled, and then nothing happens.
            String collectionStr = fileChooser.getCollection();
            if (collectionStr != null) {
                if (collectionViewer != null) {
                    collectionViewer.setVisible(false);
                    collectionViewer.dispose();
                    collectionViewer = null;
                }
                collectionViewer = new CollectionViewer(collectionStr);
                collectionViewer.addPropertyChangeListener(this);
            }
        }
    }

    /**
     * Checks the GZIP header, decompresses the file into the cache folder under its name without
     * ".gz", then loads the result by its new suffix. For example, "/d/m31.fits.gz" becomes
     * cacheDirName + "/m31.fits" and is queued as NewImage.
     */
    private void inflateGZ(String gzFlnm) {
        FileOutputStream fos = null;
        String flnm = null;
        String filenm = null;

        try {
            // GZIP header magic number is 35615 (first 2 bytes of the header)
            FileInputStream fis = new FileInputStream(gzFlnm);
            // GZIP stores its magic number low byte first, so the first byte read is the low byte
            // and the second is shifted left by 8 before comparing.
            int temp = (fis.read() | (fis.read() << 8));
            // On a mismatch, the stream is closed and the method returns before anything is
            // written to the cache.
            if (temp != GZIPInputStream.GZIP_MAGIC) {
                fis.close();
                errorBeep("This is not a proper GZIP format file");
                return;
            }
            fis.close();
            int k = 0;
            k = gzFlnm.lastIndexOf('.');
            // Uses the last separator of either kind, so both '/' and '\' paths are cut correctly.
            // -1 means the name has no folder part.
            int i = Math.max(gzFlnm.lastIndexOf('/'), gzFlnm.lastIndexOf('\\'));

            // The directory is cut at the last '/' or '\' and the ".gz" suffix is removed.
            // "/d/m31.fits.gz" becomes "m31.fits", written as cacheDirName + "/m31.fits".
            if (i == -1) filenm = gzFlnm.substring(0, k);
            else filenm = gzFlnm.substring(i + 1, k);

            // The cache folder is used as the output location, so the source folder is never
            // written to.
            flnm = cacheDirName + '/' + filenm;
            fos = new FileOutputStream(flnm);

            GZIPInputStream gzis =
                    new GZIPInputStream(new FileInputStream(gzFlnm));

            // Copies the decompressed data in chunks of up to 2880 bytes until read reports end of
            // stream.
            byte[] buf = new byte[2880];
            int num_read = 0;
            while ((num_read = gzis.read(buf, 0, buf.length)) > 0) {
                fos.write(buf, 0, num_read);
            }
            fis.close();
            fos.close();
        } catch (Exception e) {
            errorBeep(e.getMessage());
        }

        // set new file name to the file name in the cache directory
        String ty = getSuffix(flnm);
        // The suffix of the decompressed name decides the load; a .tbl.gz becomes a table and a
        // .xml.gz goes through displayXMLFile. Any other inner suffix queues nothing.
        if ((ty.equalsIgnoreCase("tbl"))) {
            cmdList.addCmd("Table \"" + flnm + "\"");
        } else if (ty.equalsIgnoreCase("fits") || ty.equalsIgnoreCase("fit") || ty.equalsIgnoreCase("jpg")) cmdList.addCmd("NewImage \"" + flnm + "\"");

        else if ((ty.equalsIgnoreCase("xml"))) {
            displayXMLFile(flnm);
        }
    }

    /**
     * Showing the glass pane puts the wait cursor over the whole frame and stops mouse input
     * reaching the window. It must be paired with restoreCursor.
     */
    public void setWaitCursor() {
        glass.setVisible(true);
    }

    /**
     * Hides the glass pane, which restores the normal cursor and mouse input.
     */
    public void restoreCursor() {
        glass.setVisible(false);
    }

    /**
     * Entry point for opening a file by path from outside the menus. .tbl, .fits and .fit files
     * are queued directly, and XML is loaded only for a SkyDrawing or PlotSet root. Any other
     * suffix, including .jpg, .gz and VOTables, is ignored.
     */
    public void openFile(String fname) {
        if (fname == null) {
            errorBeep("NULL file reference");
            return;
        }
        File sel_file = new File(fname);
        if (sel_file != null) {
            data_dir = sel_file.getParent();
            if (data_dir != null) System.setProperty("user.dir", data_dir);
            String fn = sel_file.getName();
            new_fname = sel_file.getPath();
            String suf = getSuffix(fn);
            // The suffix is taken from the bare name, and comparison ignores case.
            if ((suf.equalsIgnoreCase("tbl"))) {
                cmdList.addCmd("Table \"" + new_fname + "\"");
            } else if (suf.equalsIgnoreCase("fits") || suf.equalsIgnoreCase("fit")) cmdList.addCmd("NewImage \"" + new_fname + "\"");
            else if ((suf.equalsIgnoreCase("xml"))) {
                try {
                    TopTag stag = new TopTag(new_fname);
                    String tag = stag.getTag();
                    if (tag.equals("SkyDrawing"))
                        cmdList.addCmd("SkyGraph \"" + new_fname +
                                "\" " + SkyGraph.XMLFILE);
                    else if (tag.equals("PlotSet")) cmdList.addCmd("Plot \"" + new_fname + "\"");
                } catch (Exception e1) {
                    errorBeep("Problem parsing xml file: " + e1.getMessage());
                }
            }
        }

    }

    /**
     * Turns a change in one of the three status-bar boxes into the matching setting on imageViewer
     * and keeps its own copy for labelling coordinates.
     */
    public void itemStateChanged(ItemEvent evt) {
        if (evt.getSource() == csysBox) {
            String str = (String) csysBox.getSelectedItem();
            // The text maps to the index in csys_values, so for example selecting "ECLB" sets
            // csysOut to 3.
            if (str.equals("EQUJ")) csysOut = 0;
            else if (str.equals("EQUB")) csysOut = 1;
            else if (str.equals("ECLJ")) csysOut = 2;
            else if (str.equals("ECLB")) csysOut = 3;
            else if (str.equals("GAL")) csysOut = 4;
            else if (str.equals("SGAL")) csysOut = 5;
            imageViewer.setCsysOut(csysOut);
        }
        if (evt.getSource() == cepochBox) {
            String str = (String) cepochBox.getSelectedItem();
            try {
                // Parses typed text as well as list entries; "1975.5" becomes 1975.5 and is sent
                // to the viewer.
                epochOut = (new Double(str)).doubleValue();
                imageViewer.setEpochOut(epochOut);
            } catch (NumberFormatException e) {
                // Text that is not a number, such as "J2000", resets epochOut to 2000.0.
                // setEpochOut is not called, so the viewer keeps its previous epoch.
                epochOut = 2000.0;
            }

        }
        if (evt.getSource() == cfmtBox) {
            String str = (String) cfmtBox.getSelectedItem();
            // The numeric codes do not follow list order: HMS is 1, DMS is 2 and Deg is 3.
            if (str.equals("HMS")) fmtOut = 1;
            else if (str.equals("Deg")) fmtOut = 3;
            else if (str.equals("DMS")) fmtOut = 2;
            else if (str.equals("DEFAULT")) fmtOut = 0;
            else fmtOut = ImageViewer.PIXEL; //PIXEL
            imageViewer.setFmtOut(fmtOut);
        }
    }

    /**
     * Beeps, then shows a modal error dialog with no parent window. The calling thread waits until
     * the user presses OK.
     */
    public void errorBeep(String msg) {
        (Toolkit.getDefaultToolkit()).beep();
        JOptionPane.showMessageDialog(null, msg, "Click OK",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Dispatches by event name. Cursor updates refresh the readout, mode-close events return to
     * Basic mode, and most other events queue a worker command built from the event's value.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        // Updates the readout text and stores the coordinates in the coord.* properties read by
        // the Save button.
        if (propertyName.equals("UpdateCoordLabel")) {
            ExamParam examparam = (ExamParam) evt.getNewValue();
            String clon = examparam.getClon();
            String clat = examparam.getClat();
            String cval = examparam.getPixelValue();
            // For example, lon "10.5 ", lat "41.2" and value "3.1" display as "10.5 41.2 (3.1)".
            coordLabel.setText(clon.trim() + " " + clat + " (" + cval + ")");

            String csys = "UNKNOWN";
            String epoch0 = "";
            // Turns csysOut back into a system name plus an epoch letter; J or B is used only for
            // the equatorial and ecliptic cases.
            if (csysOut == 0) {
                csys = "EQU";
                epoch0 = "J";
            } else if (csysOut == 1) {
                csys = "EQU";
                epoch0 = "B";
            } else if (csysOut == 2) {
                csys = "ECL";
                epoch0 = "J";
            } else if (csysOut == 3) {
                csys = "ECL";
                epoch0 = "B";
            } else if (csysOut == 4) csys = "GAL";
            else if (csysOut == 5) csys = "SGAL";
            // Double.toString always adds a decimal part, so csysOut 0 with epoch 2000 gives
            // "J2000.0", and the galactic case gives plain "2000.0".
            String epoch = epoch0 + (new Double(epochOut).toString());
            // Screen pixels (PIXEL format, or no projection) are labelled as such, not as sky.
            if ("SCREEN".equals(examparam.getCsys())) {
                csys = "SCREEN";
                epoch = "";
            }

            // Longitude and latitude are stored trimmed, so saved coordinates carry no padding
            // from the readout.
            System.setProperty("coord.lon", clon.trim());
            System.setProperty("coord.lat", clat.trim());
            System.setProperty("coord.csys", csys);
            System.setProperty("coord.epoch", epoch);
        }

        // user wants to rename a layer
        if (propertyName.equals("NewFilename")) {
            // Queues a rename, with both names quoted and followed by the file type, for example
            // NewName "a.tbl" "b.tbl" followed by the type.
            FilenameParam fpm = (FilenameParam) evt.getNewValue();
            String oldflnm = fpm.getOldName();
            String newflnm = fpm.getNewName();
            String filetype = fpm.getFileType();
            cmdList.addCmd("NewName \"" + oldflnm + "\" "
                    + "\"" + newflnm + "\" " + filetype);
        }
        // user wants to bring up fits header editor on the current image layer
        if (propertyName.equals("FitsEditor")) {
            // The header editor request is queued rather than opened here, unlike the Tools menu
            // item.
            String imgFile = (String) evt.getNewValue();
            cmdList.addCmd("FitsEditor \"" + imgFile + "\"");
        }
        if(propertyName.equals("CollectionViewer")) {
		// Loads a file picked in the collection viewer by suffix. Unlike the other dispatchers, an
		// unknown suffix here gets an error dialog.
		String cv = (String)evt.getNewValue();
		String ty=getSuffix(cv); 
		if ((ty.equalsIgnoreCase("fits"))||ty.equalsIgnoreCase("fit")) cmdList.addCmd("NewImage \"" + cv + "\"");
			      else if ((ty.equalsIgnoreCase("tbl"))) 
					cmdList.addCmd("Table \"" + cv + "\"");
			      else if ((ty.equalsIgnoreCase("xml"))) 
				 displayXMLFile(cv);
			      else if ((ty.equalsIgnoreCase("gz"))) 
				  inflateGZ(cv);
	      
					else errorBeep("Unrecognized file type: ["+cv+"].");
		}
        if (propertyName.equals("NewImArch")) {
            // Files from the image archive window become the new image; new_fname keeps the last
            // path for other code to read.
            new_fname = (String) evt.getNewValue();
            cmdList.addCmd("NewImage \"" + new_fname + "\"");
        }

        if (propertyName.equalsIgnoreCase("GIF")) {
            new_fname = (String) evt.getNewValue();
            cmdList.addCmd("Gif \"" + new_fname + "\"");
        }

        if (propertyName.equals("ImageHistory")) {
            String comm = (String) evt.getNewValue();
            cmdList.addCmd("ImageHistory \"" + comm + "\"");
        }

        if (propertyName.equals("Resample")) {
            // Records that the next image is a subset, with the sample size and region from the
            // event, before queuing SubImage so the worker sees these parameters.
            ImageParam ip = (ImageParam) evt.getNewValue();
            imhistParam.setImageType("sub");
            imhistParam.setSubsetParam(ip.getSampleSize(), ip.getSubsetUL(), ip.getSubsetSz());
            cmdList.addCmd("SubImage");
        }

        if (propertyName.equals("NewCatalog")) {
            new_fname = (String) evt.getNewValue();
            cmdList.addCmd("Table \"" + new_fname + "\"");
        }

        if (propertyName.equals("NewMetaTable")) {
            new_fname = (String) evt.getNewValue();
            cmdList.addCmd("SkyGraph \"" + new_fname + "\" "
                    + SkyGraph.METAFILE);
        }

        if (propertyName.equals("NewContour")) {
            new_fname = (String) evt.getNewValue();
            cmdList.addCmd("SkyGraph \"" + new_fname + "\" "
                    + SkyGraph.XMLFILE);
        }

        if (propertyName.equals("NewPlot")) {
            // Refuses once plotVec holds nplot_max plots, so the tenth open plot blocks the next
            // one.
            if (plotVec.size() >= nplot_max) errorBeep("Too many plots (10), please delete some of them.");
            else {
                new_fname = (String) evt.getNewValue();
                cmdList.addCmd("Plot \"" + new_fname + "\"");
            }
        }

        if (propertyName.equals("PlotClosed")) {
            String plotFile = (String) evt.getNewValue();
            QtPlot qp = null;
            // Removes the first plot whose file name matches. The loop stops right after removing
            // it, so the shift of later indices does not matter.
            for (int i = 0; i < plotVec.size(); i++) {
                qp = (QtPlot) plotVec.elementAt(i);
                if (qp.getFilename().equals(plotFile)) {
                    plotVec.removeElementAt(i);
                    qp = null;
                    break;
                }
            }
        }

        if (propertyName.equals("NewXMLFile")) {
            // Loads an XML file by its root element. A parse failure shows a dialog and ends
            // propertyChange for this event.
            new_fname = (String) evt.getNewValue();
            String tag = "";
            try {
                TopTag stag = new TopTag(new_fname);
                tag = stag.getTag();
            } catch (Exception e1) {
                errorBeep("Problem parsing xml file: " + e1.getMessage());
                return;
            }
            if (tag.equals("SkyDrawing"))
                cmdList.addCmd("SkyGraph \"" + new_fname + "\" "
                        + SkyGraph.XMLFILE);
            else if (tag.equals("PlotSet")) cmdList.addCmd("Plot \"" + new_fname + "\"");
        }

        if (propertyName.equals("ExamState")) {
            ExamParam examparam = (ExamParam) evt.getNewValue();
            examparam.getShape();
        }
        // Closing the examine, label or focal window returns the canvas to Basic mode and hides
        // all three mode windows.
        if (propertyName.equals("ExamClose")) {
            imageViewer.setCurrentToggle("Basic");
            basicBox.setState(true);
            examineFrame.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);
            focalFrame.setVisible(false);
        }
        if (propertyName.equals("LabelClose")) {
            imageViewer.setCurrentToggle("Basic");
            basicBox.setState(true);
            examineFrame.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);
            focalFrame.setVisible(false);
        }

        if (propertyName.equals("FocalClose")) {
            imageViewer.setCurrentToggle("Basic");
            basicBox.setState(true);
            examineFrame.setVisible(false);
            if (labelFrame != null) labelFrame.setVisible(false);
            focalFrame.setVisible(false);
        }

        // Reopens focal-plane editing: switches the canvas to Focal mode, selects the check box
        // and shows the focal panel.
        if (propertyName.equals("FocalEdit")) {
            imageViewer.setCurrentToggle("Focal");
            focalBox.setState(true);
            focalFrame.pack();
            focalFrame.setVisible(true);
            focalFrame.repaint();
            examineFrame.setVisible(false);
        }

        if (propertyName.equals("SaveCoord")) {
            // The event's SignalParam is kept in a field so the worker can read it when it runs
            // the queued SaveCoord.
            signalParam = (SignalParam) evt.getNewValue();
            cmdList.addCmd("SaveCoord");
        }


        if (propertyName.equals("ZipEvent")) {
            int i = 0;

            // Handles a finished zip download unpacked into a folder. The folder's files are
            // either loaded at once or shown in a collection viewer.
            ZipParam zp = (ZipParam) evt.getNewValue();
            String dirName = zp.getDirectoryName();
            boolean displayImmediate = zp.getDisplayImmediate();

            DisplayConfig dcx = null;
            FileInputStream dcxFile = null;
            String dcxName = "";

            // An optional zip.dcx display configuration in the folder can ask for existing layers
            // to be cleared. If it is unreadable it is ignored, leaving clear false.
            dcxName = dirName + "/zip.dcx";
            File dcxFileExist = new File(dcxName);

            if (dcxFileExist.exists()) {
                try {
                    dcxFile = new FileInputStream(dcxName);
                    dcx = new DisplayConfig(dcxFile);
                } catch (Exception ex) {
                    dcx = null;
                }
            }
            // cover is always true, so only displayImmediate decides which branch runs below.
            boolean clear = false;
            boolean cover = true;
            if (dcx != null) {
                clear = dcx.getClearLayers();
            }

            // Loads every file in the folder by suffix and shows the layer window. Other suffixes,
            // including .gz, are skipped.
            if (displayImmediate || !cover) {
                // display the files of the directory directly; more than one
                // image brings up the CollectionViewer instead

                layerFrame.setVisible(true);
                File dir = new File(dirName);
                String[] list = dir.list();
                int imageCount = 0;
                String type = "";

                // File.list gives names in no guaranteed order, so which image counts as the first
                // one depends on the listing.
                for (i = 0; i < list.length; i++) {
                    type = getSuffix(list[i]);
                    String fullName = dirName + "/" + list[i];
                    if (type.equalsIgnoreCase("fits") || type.equalsIgnoreCase("fit")) {
                        imageCount++;
                        // The first FITS file is queued as the image. Each later FITS file
                        // replaces the collection viewer over the folder; for example, with a, b
                        // and c FITS files, a is queued, a viewer opens at b and is rebuilt at c.
                        if (imageCount > 1) {
                            if (collectionViewer != null) {
                                collectionViewer.setVisible(false);
                                collectionViewer.dispose();
                                collectionViewer = null;
                            }
                            collectionViewer = new CollectionViewer(dirName);
                            collectionViewer.addPropertyChangeListener(this);
                        } else {
                            cmdList.addCmd("NewImage \""+fullName+"\"");
                        }
                    } else if (type.equalsIgnoreCase("tbl")) cmdList.addCmd("Table \"" + fullName + "\"");
                    else if (type.equalsIgnoreCase("xml")) displayXMLFile(fullName);

                }
            } else {
                // displayImmediate is false, bring up CollectionViewer
                if (clear) {
                    // Clearing layers is done only on this collection-viewer path; immediate
                    // display keeps the existing layers.
                    layerBean.clearLayers();
                }

                // Any earlier collection viewer is hidden and disposed so only the new one
                // remains.
                if (collectionViewer != null) {
                    collectionViewer.setVisible(false);
                    collectionViewer.dispose();
                    collectionViewer = null;
                }
                collectionViewer = new CollectionViewer(dirName);
                collectionViewer.addPropertyChangeListener(this);
            }
        }

    }

    /**
     * Prints each argument, builds the window, shows it, then queues files. The first argument is
     * the configuration file, the second is an image, and the rest are tables.
     */
    public static void main(String[] args) {
        int n = args.length;
        for (int i = 0; i < n; i++)
            System.out.println("args[" + i + "]= [" + args[i] + "]");

        try {
            Oasis maingui = null;
            // With no arguments the bundled configuration is used. For example, args "my.conf
            // m31.fits a.tbl b.tbl" load my.conf, then queue NewImage for m31.fits and Table for
            // a.tbl and b.tbl, in that order.
            if (n < 1) maingui = new Oasis();
            else maingui = new Oasis(args[0]);
            maingui.setVisible(true);
            maingui.repaint();

            // Files are queued only after the window is visible, and the image command comes
            // before the table commands in cmdList.
            if (n > 1) {
                maingui.setNewImage(args[1]);
                for (int i = 2; i < n; i++)
                    maingui.addTbl(args[i]);
            }

        } catch (Exception e) {
            System.out.println("Caught exception(main): " + e.getMessage());
            e.printStackTrace();
        }
    }


}
