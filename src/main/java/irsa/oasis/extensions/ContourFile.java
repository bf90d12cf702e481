/*
 * Provides a Swing window where the user lists contour levels. It starts a background thread that
 * traces contours of the displayed image at those levels and writes them to an XML sky drawing
 * cache file, which can then be copied elsewhere. Image input arrives through propertyChange,
 * which stores the ImageParam and fills the level list with seven defaults built from the
 * image.range system properties. Make Contours parses the levels, assigns colors, creates a cache
 * file and starts a worker running generateContours, which converts pixel points to sky positions
 * and writes one polyline per contour. Cancellation goes through the stopProcessing flag, which
 * generateContours polls between steps, and each return from generateContours goes through
 * endProcessing.
 */
package irsa.oasis.extensions;

import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageProjection;
import irsa.oasis.display.FilenameParam;
import irsa.oasis.display.ImageParam;
import irsa.oasis.util.CacheManager;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.DblFmt;
import irsa.util.FileUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

/****************************************************************************
 * This class is an GUI extension to Contours.java, which contains the
 * bulk of the methods for generating contours from image data.
 ***********************************************************************/

public class ContourFile extends JFrame implements TaskControl, PropertyChangeListener {

  /**
   * Refers to the frame itself so the anonymous listeners, where this would mean the listener, can
   * reach the frame to parent the save dialog and to hide the window.
   */
  private JFrame    parent       = this;
  /**
   * Glass pane of the frame, filled by createGlassPane; shown while a run is in progress and
   * hidden again by Stop, by endProcessing, or after a failure.
   */
  private JPanel    glass        = null;

  /**
   * A single constraints object is reused for every component, and setConstraints stores a copy of
   * it. Each component therefore sets the fields it needs just before the call, and later changes
   * do not affect components already placed.
   */
  private GridBagConstraints c;
  private GridBagConstraints spareConstraints;
  private GridBagLayout gridbag;
  private GridBagLayout spareGridbag;

  private Font smallFont = new Font("TimesNewRoman", Font.PLAIN, 9); // 9
  private Font plainFont = new Font("TimesNewRoman", Font.PLAIN, 12); // 12
  private Font lblFont = new Font("TimesNewRoman", Font.BOLD, 12); // 12
  private Color defaultColor = new Color(192, 192, 192);
  private Insets fiveInset = new Insets(5, 5, 5, 5);

  private EmptyBorder     emptyBorder = new EmptyBorder(0, 0, 0, 0); // t,l,b,r;
  private BevelBorder    raisedBorder = new BevelBorder(BevelBorder.RAISED);
  private BevelBorder     loweredBorder = new BevelBorder(BevelBorder.LOWERED);

  /**
   * Holds one level per line; the Make Contours handler reads it line by line, and
   * setContourLevels overwrites it with defaults.
   */
  private JTextArea levelList = null;
  private JComboBox colorComboBox = null;

  /**
   * Created on the first use of the save button and then reused, so the chooser keeps its filter
   * between saves.
   */
  private JFileChooser   sdChooser  = null;
  private SimpleFileFilter sdFilter = null;
  /**
   * Start directory for the save dialog; it is re-read from user.dir before each dialog, and a
   * save writes the chosen directory back into that property.
   */
  private String baseDirectory = System.getProperty("user.dir");

  /**
   * Entry "spectrum" is first and selected by default; it keeps the per-level color spread
   * computed in the submit handler, while any other entry paints every level in that single color.
   */
  private String[] color_values = {"spectrum", "white", "red", "yellow",
				   "orange", "green", "blue",
				   "magenta", "pink", "cyan",
				   "gray", "lightgray", "darkgray", "black" };

  private JButton submitButton;
  private JButton stopButton;
  private JLabel  saveAs;
  private JLabel  statusMsg;
  private JLabel  samplingWarning;

  /**
   * Background thread of the latest run; the submit handler refuses to start another while this
   * one is still alive.
   */
  private Thread worker = null;

  private ImageParam            imParm = null;

  /**
   * Contours for the level being processed; endProcessing drops the reference once a run ends.
   */
  Contours contours = null;

  int WIDTH    = 400;
  int HEIGHT   = 400;

  /**
   * Dimensions, pixel data and projection of the image being contoured, all filled by
   * generateContours from the FITS image held in imParm.
   */
  int imWidth;
  int imHeight;
  double[][] image;
  ImageProjection proj;
  /**
   * One color name per entry of the levels vector, at the same index; generateContours finds a
   * contour's color by matching its level against that vector.
   */
  String[] levelColors;

  /**
   * Created lazily on the first run and kept for later runs.
   */
  private CacheManager cacheManager = null;
  /**
   * Path of the XML cache file of the latest run; the save button copies from it, and
   * endProcessing announces it on success.
   */
  private String       cacheName = null;

  /**
   * Holds the listeners that receive the NewContour and NewFilename events.
   */
  PropertyChangeSupport changes = new PropertyChangeSupport(this);

  /**
   * Most recent levels computed by setContourLevels.
   */
  double[] defaultLevels;

  /**
   * When true, the level parsing and cache-file creation print their steps to standard output.
   */
  boolean debug = false;

  // set to true when processing should stop; checked by the worker thread
  boolean    stopProcessing = false;

  /************************************************************************
   ** This class constructor creates the Contours user interface,
   ** which includes the text for entering new contours and setting
   ** a few other options.
   **********************************************************************/
  public ContourFile() {

    super("Contour Generator");
    DebugGraphics.setFlashTime(30);

    JPanel panel = new JPanel();
    JPanel levelPanel = new JPanel();

    panel.setLayout(new BorderLayout());

    // set up the GridBagLayout
    gridbag           = new GridBagLayout();
    c                 = new GridBagConstraints();
    c.insets          = fiveInset;
    c.fill            = GridBagConstraints.HORIZONTAL;
    c.anchor          = GridBagConstraints.NORTHWEST;
    c.weightx         = 0;
    c.weighty         = 0;

    levelPanel.setLayout(gridbag);
    levelPanel.setBorder(raisedBorder);

    // Status line, written through setStatus; the run of spaces gives the label an initial width.
    statusMsg = new JLabel("                      ");
    statusMsg.setFont(smallFont);
    statusMsg.setForeground(Color.black);
    statusMsg.setBorder(emptyBorder);
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(statusMsg, c);
    levelPanel.add(statusMsg);

    // Red label that propertyChange sets when the image is subsampled; the single space keeps its
    // height while it is empty.
    samplingWarning = new JLabel(" ");
    samplingWarning.setFont(lblFont);
    samplingWarning.setForeground(Color.red);
    samplingWarning.setBorder(emptyBorder);
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(samplingWarning, c);
    levelPanel.add(samplingWarning);

    // Create label for defining contour levels.
    JLabel label = new JLabel("Levels (one per line):");
    label.setFont(lblFont);
    label.setForeground(Color.black);
    label.setBorder(emptyBorder);
    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(label, c);
    levelPanel.add(label);

    // Create level text entry area
    levelList = new JTextArea(15, 8);
    levelList.setFont(new Font("Dialog", Font.BOLD, 10));
    levelList.setBorder(loweredBorder);
    JScrollPane scrollPane = new JScrollPane(levelList);
    c.weightx = 1;
    c.weighty = 1;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(scrollPane, c);
    levelPanel.add(scrollPane);

    // Create panel with color selection.
    // There are two column elements so put them in a Box.

    c.weightx = 0;
    c.weighty = 0;

    JLabel colLbl = new JLabel("Color: ");
    colLbl.setForeground(Color.black);
    colLbl.setBorder(emptyBorder);

    colorComboBox = new JComboBox();

    colorComboBox.setFont(plainFont);

    colorComboBox.setEditable(false);
    for (int i=0; i<color_values.length; i++)
    colorComboBox.addItem(color_values[i]);
    colorComboBox.setSelectedIndex(0);

    Box boxColor = Box.createHorizontalBox();
    boxColor.setBackground(defaultColor);
    boxColor.add(colLbl);
    boxColor.add(Box.createHorizontalStrut(5));
    boxColor.add(colorComboBox);
    boxColor.add(Box.createHorizontalStrut(20));

    c.weightx = 0;
    c.weighty = 0;
    c.fill = GridBagConstraints.BOTH;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(boxColor, c);
    levelPanel.add(boxColor);

    JLabel savLbl = new JLabel("Contour File: ");
    savLbl.setForeground(Color.black);
    savLbl.setBorder(emptyBorder);
    c.weightx = 0;
    c.weighty = 0;
    // RELATIVE puts the label in the next-to-last cell, so saveAs, placed with REMAINDER, ends the
    // same row.
    c.gridwidth  = GridBagConstraints.RELATIVE;
    gridbag.setConstraints(savLbl, c);
    levelPanel.add(savLbl);

    // Shows the file name, without its directory, of the latest cache file or of the file it was
    // copied to.
    saveAs = new JLabel("                           ");
    c.weightx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridwidth  = GridBagConstraints.REMAINDER;
    gridbag.setConstraints(saveAs, c);
    levelPanel.add(saveAs);

    // Create save button.
    JButton save = new JButton("Save from Cache to ... ");
    save.setAlignmentY(Component.TOP_ALIGNMENT);
    save.setToolTipText("Browse for file in which to save contour map");
    save.setBorder(raisedBorder);
    save.setMargin(fiveInset);
    save.setForeground(Color.black);
    save.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	if (sdFilter == null) {
	  String[]   exts = {"xml", "XML"};
	  sdFilter = new SimpleFileFilter(exts, "Sky Drawing XML (.xml)");
	}

	if (sdChooser == null) {
	  sdChooser = new JFileChooser();
	  sdChooser.addChoosableFileFilter(sdFilter);
	  sdChooser.setFileFilter(sdFilter);
	  // Directories may be picked too; in that case the contour goes to a file named contour.xml
	  // inside that directory.
	  sdChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
	}

	baseDirectory = System.getProperty("user.dir");
	sdChooser.setCurrentDirectory(new File(baseDirectory));

	int returnVal = sdChooser.showSaveDialog(parent);
	if (returnVal == JFileChooser.APPROVE_OPTION) {
	  File file = sdChooser.getSelectedFile();

	  if (file != null) {

	    // 2 parts to the canonical file path: the base name and the
	    // (three-character) extension.
	    String path = null;
	    String ext  = null;

	    // Get the base name and extension from the selected value.
	    if (file.isDirectory()) {
	      baseDirectory = file.getPath(); // from JFileChooser

	      // Use .xml extension.
	      path = baseDirectory + File.separator + "contour" + ".xml";

	    } else {
	      baseDirectory = file.getParent(); // from JFileChooser

	      // Use appropriate extension.
	      path  = file.getPath(); // extract file root name
	      // The extension is the text after the last dot, and a dot at position 0 or no dot gives
	      // an empty extension. For example, "/tmp/map.txt" yields "txt", so the path becomes
	      // "/tmp/map.txt.xml", while "/tmp/map.XML" is kept as it is.
	      int n = path.lastIndexOf(".");

	      ext = "";
	      if (path.length() > n && n > 0)
	        ext = path.substring(n + 1);

              if (!ext.equalsIgnoreCase("xml")) {
                path += "." + "xml";
              }
	    }

	    FileUtil fu = new FileUtil();
	    // Copies the cache file of the latest run to the chosen path; on success, saveAs shows the
	    // part after the last separator.
	    if (fu.copy(cacheName, path)) {
              int n       = path.lastIndexOf(File.separator);
              String tmp = path;
              if (n != -1)
                tmp = path.substring(n+1);

              saveAs.setText(tmp);

	    } else {
	      errorBeep("Fail to save contour to [" + path + "]: " + fu.getErrorMsg());
            }

            // Listeners receive the cache path, the destination path and the xml extension
            // together as a FilenameParam in a NewFilename event.
            fireNewFilename(cacheName, path, "xml");

            // Storing the directory in user.dir makes the next save dialog open there.
            System.setProperty("user.dir", baseDirectory);
	    statusMsg.setText(" ");
          }
        }
      }
    });

    // Create Make Contours button.
    submitButton = new JButton("Make Contours");
    submitButton.setToolTipText("Start processing");
    submitButton.setAlignmentY(Component.TOP_ALIGNMENT);
    submitButton.setBorder(raisedBorder);
    submitButton.setMargin(fiveInset);
    submitButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	// A stopped run keeps its worker until its next stop check, so wait for it to end.
	if (worker != null && worker.isAlive()) {
	  errorBeep("The previous run is still ending; please try again shortly.");
	  return;
	}

	// Shown first so the wait cursor and the Stop button appear; each early return below hides it
	// again.
	glass.setVisible(true);

	saveAs.setText("");

	// Get cache manager for saving sky drawings.
	if (cacheManager == null) {
	  try {
	    cacheManager = new CacheManager();
	    cacheManager.setDelete(true);
	  } catch (Exception e) {
	    errorBeep("Problem creating cache manager: " + e.getMessage());
	    glass.setVisible(false);
	    return;
	  }
	}

	// Get an xml cache file to hold contours.
	File cacheFile = null;
	try {
	  // Each run gets a new cache file with the xml extension, and its path becomes cacheName
	  // before the worker starts.
	  cacheFile = cacheManager.newCacheFile("xml");
	} catch (Exception e) {
	  errorBeep("Problem creating cache file: " + e.getMessage());
	  glass.setVisible(false);
	  return;
	}
	cacheName = cacheFile.getPath();
	if (debug == true)
	  System.out.println("DEBUG> Contour file: " + cacheName);

	Double          levelNum;
	Vector          levels = new Vector(10);
	// A trailing newline makes an extra, empty last line. For example, "10\n20\n" counts as 3
	// lines, and the empty third line fails to parse and is skipped.
	int             lines  = levelList.getLineCount();
        if (debug == true)
	  System.out.println("lineCount= " + lines);

	String          line   = levelList.getText();
        if (debug == true)
	  System.out.println("line= " + line);

	String str = null;
	levelNum   = null;

	for (int i=0; i<lines; i++) {
	  if (debug == true)
	    System.out.println("i= " + i);
	  try {
	    // The end offset of the last line can be one past the text length, which is why the
	    // substring falls back to reading from begin to the end of the text.
	    int begin = levelList.getLineStartOffset(i);
	    int end   = levelList.getLineEndOffset(i);

	    if (debug == true) {
	      System.out.println("begin= " + begin);
	      System.out.println("end= " + end);
	    }
	    if (end <= line.length())
	      str = line.substring(begin, end);
	    else
	      str = line.substring(begin);

	    if (debug == true)
	      System.out.println("lineStr= [" + str + "]");
	    // Double parsing ignores leading and trailing whitespace, so the newline kept in str does
	    // no harm. Blank or non-numeric lines throw NumberFormatException and are skipped, so
	    // levels holds only the parsed values, in text order.
	    levelNum = new Double(str);
	    if (debug == true)
	      System.out.println("DEBUG> line[" + i + "] = " + levelNum.doubleValue());

	    levels.add(levelNum);
	  } catch (NumberFormatException e) {
	    if (debug == true)
	      System.out.println("DEBUG> Number format exception on [" + str + "]");
	  } catch (BadLocationException ble) {
	    if (debug == true)
	      System.out.println("DEBUG> Bad location exception for line " + i);
	  }
	}

	// Get a list of line colors to go along with the levels
	// and apply it to the contour levels.
	String[] colors = {"white", "red", "orange", "yellow", "green",
			   "cyan", "blue"};
	int n = levels.size();

	// Without any valid level, no worker is started and the glass pane is hidden again.
	if (n == 0) {
	  errorBeep("Need to specify contour levels!");
	  glass.setVisible(false);
	  return;
	}

	// Every entry starts as blue, and the spread below overwrites all but index 0, which stays
	// blue whenever the loop stops on it.
	levelColors = new String[n];

	// initialize
	for (int i=0; i<n; i++)
	  levelColors[i] = "blue";

	// nrows is the number of levels per color, rounded up, and nfull is the number of colors that
	// get nrows levels before that count drops by one. Colors are handed out from the highest
	// index down. For example, n=10 gives nrows 2 and nfull 3: indices 9-8 white, 7-6 red, 5-4
	// orange, 3 yellow, 2 green, 1 cyan and 0 blue.
	int nrows = ((n - 1)/7) + 1;
	int nfull = 7 - ((7*nrows) - n);
	int index = n - 1;
	int k = 1;

	// special case if number of levels < full spectrum
	if (n < 7) nfull = 7;

	while (true) {
	  for (int i=0; i<nrows; i++) {
	    levelColors[index] = colors[k-1];
  	    // Stopping at index 0 keeps the array from being indexed below zero; the outer check then
  	    // ends the spread.
  	    if (index == 0) break;
	    index--;
          }

          if (k == nfull)
	    nrows--;

	  if (++k < 0)
	    break;

  	  if (index == 0)
	    break;
	}

        // Any choice other than "spectrum" replaces the spread with one color for all levels.
        String cval = (String)colorComboBox.getSelectedItem();
        if (cval != null) {
          if (!cval.equals("spectrum"))
            for (int i=0; i<n; i++)
       	      levelColors[i] = cval;
        }

	// endProcessing leaves the flag true after the previous run, so it must be cleared here, or
	// the new worker would stop at its first check.
	setStop(false);

	// The work runs off the event thread so the window keeps painting. An exception from
	// generateContours shows its message and hides the glass pane without calling endProcessing.
	worker = new Thread() {
	  public void run() {
	    try {
	      generateContours(levels, cacheName);
	    } catch (Exception e) {
	      errorBeep(e.getMessage());
	      glass.setVisible(false);
	    }
	  }
	};
	worker.setName("Contour Generation Thread");
	worker.start();

	// saveAs shows the cache file name at once, while the worker is still writing that file.
	n = cacheName.lastIndexOf(File.separator);
	String tmp = cacheName;
	if (n != -1)
	  tmp = cacheName.substring(n+1);
	saveAs.setText(tmp);
      }
    });

    // Create reset button.
    JButton reset = new JButton("Reset");
    reset.setAlignmentY(Component.TOP_ALIGNMENT);
    reset.setToolTipText("Reset contour levels to default");
    reset.setBorder(raisedBorder);
    reset.setMargin(fiveInset);
    reset.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	// Recomputes the defaults from the image.range system properties, replacing whatever the user
	// typed.
	setContourLevels();
      }
    });

    // Create cancel button.
    JButton cancel = new JButton("Cancel");
    cancel.setAlignmentY(Component.TOP_ALIGNMENT);
    cancel.setToolTipText("Remove this window");
    cancel.setBorder(raisedBorder);
    cancel.setMargin(fiveInset);
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	// Only hides the window; a running worker continues.
	parent.setVisible(false);
      }
    });

    // Put the buttons in a Box.
    Box boxButtons = Box.createHorizontalBox();
    boxButtons.setBackground(defaultColor);
    boxButtons.add(submitButton);
    boxButtons.add(Box.createHorizontalStrut(10));
    boxButtons.add(reset);
    boxButtons.add(Box.createHorizontalStrut(10));
    boxButtons.add(save);
    boxButtons.add(Box.createHorizontalStrut(10));
    boxButtons.add(cancel);

    // Create a panel for the buttons
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(boxButtons);


    // Finalize the layout.
    panel.add(levelPanel, BorderLayout.CENTER);
    panel.add(buttonPanel, BorderLayout.SOUTH);

    setContentPane(panel);

    // Add a "glass pane" to block GUI functionality while the thread runs.
    createGlassPane();
    glass.setVisible(false);

    // Size window to fit.
    setSize(WIDTH, HEIGHT);
    pack();
  }

  /************************************************************************
   ** Create a "glass pane" so that the user interface can be blocked
   ** while the main calculation thread is running.
   **********************************************************************/
  private void createGlassPane() {

    // Place glass pane on top of main window.
    glass = (JPanel) parent.getGlassPane();
    // Gives the wait cursor over the window while the glass pane is visible.
    glass.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    glass.setLayout(new BorderLayout());

    //--------------------------------------------------------------------
    // Create panel with color selection.
    JLabel colLbl1 = new JLabel("Color: ");
    colLbl1.setAlignmentY(Component.TOP_ALIGNMENT);
    colLbl1.setFont(lblFont);
    colLbl1.setForeground(Color.black);
    colLbl1.setBorder(emptyBorder);

    JComboBox colorComboBox1 = new JComboBox();
    colorComboBox1.setAlignmentY(Component.TOP_ALIGNMENT);
    colorComboBox1.setFont(plainFont);

    colorComboBox1.setEditable(false);
    for (int i=0; i<color_values.length; i++)
      colorComboBox1.addItem(color_values[i]);
    colorComboBox1.setSelectedIndex(0);

    // Create stop button
    stopButton = new JButton("  Stop   ");
    stopButton.setAlignmentY(Component.TOP_ALIGNMENT);
    stopButton.setToolTipText("Stop processing");
    stopButton.setBorder(raisedBorder);
    // The Stop button keeps the normal cursor so it is distinguishable from the blocked area.
    stopButton.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    stopButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
	// Only sets the flag; generateContours checks it before each level, before writing, before
	// each contour set and at the end, deleting the partial file when it sees it set.
	setStop(true);

	setStatus("Processing interrupted!");
        glass.setVisible(false);
      }
    });

    // Create reset button.
    JButton reset = new JButton("Reset");
    reset.setAlignmentY(Component.TOP_ALIGNMENT);
    reset.setToolTipText("Reset to defaults");
    reset.setBorder(raisedBorder);
    reset.setMargin(fiveInset);

    // Create cancel button.
    JButton cancel = new JButton("Cancel");
    cancel.setAlignmentY(Component.TOP_ALIGNMENT);
    cancel.setToolTipText("Remove this window");
    cancel.setBorder(raisedBorder);
    cancel.setMargin(fiveInset);

    // Put the buttons in a Box, and space them.
    Box boxButtons = Box.createHorizontalBox();
    boxButtons.setBackground(defaultColor);
    boxButtons.add(stopButton);
    boxButtons.add(Box.createHorizontalStrut(5));
    boxButtons.add(reset);
    boxButtons.add(Box.createHorizontalStrut(5));
    boxButtons.add(cancel);

    // Create a panel for the buttons
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(boxButtons);

    // add the button panel to the glass pane
    glass.add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   ** Set contour levels.
   */
  public void setContourLevels() {
    statusMsg.setText(" ");

    // With n=8, the loops run k from 1 to 7, giving seven levels; in every mode the seventh equals
    // max and the first lies above min.
    int n = 8;
    double[] levels = new double[n-1];

    // The defaults come from three system properties: the range mode and the data min and max as
    // numeric strings.
    String mode = System.getProperty("image.range.mode");
    if (mode == null) {
      errorBeep("Data range mode not yet set");
      return;
    }

    String dmin = System.getProperty("image.range.min");
    String dmax = System.getProperty("image.range.max");
    if (dmin != null && dmax != null) {
      double min = (new Double(dmin)).doubleValue();
      double max = (new Double(dmax)).doubleValue();
      int k;
      double incr;

      if (mode.equals("linear")) {
        // Linear steps of (max-min)/7. For example, min 0 and max 70 give 10, 20, ..., 70.
        incr = (max - min) / ((double)n - 1.);
        for (k = 1; k < n; k++)
          levels[k-1] = min + incr * (double)k;
      }

      if (mode.equals("logarithmic")) {
        // The fraction (10^(k/7)-1)/9 rises from about 0.043 at k=1 to 1 at k=7, so the levels
        // crowd toward min. For example, min 0 and max 90 give about 3.89 first and 90 last.
        for (k=1; k < n; k++)
          levels[k-1] = min +
	    (max - min) * ((Math.pow(10., (double)k / ((double)n - 1.)) - 1.) / 9.);
      }

      // Applies the same logarithmic mapping twice, crowding the levels further toward min. For
      // example, with min 0 and max 90, k=1 gives about 1.05.
      if (mode.equals("loglog")) {
        for (k=1; k < n; k++)
          levels[k-1] = min +
	    (max - min) *  (((Math.pow(10., (Math.pow(10., (double)k / ((double)n - 1.)) - 1.) / 9.)) - 1.) / 9.);
      }

      defaultLevels = levels;

      // Clear the last known contour levels.
      if (levels != null) {
        // Replaces the existing text rather than appending to it.
        levelList.setText(null);

        for (int i=0; i < levels.length; i++) {
          // Values of 1 or more and values below 1 use different DblFmt methods, both called with
          // 2.
          if (levels[i] >= 1.) {
            levelList.append(DblFmt.simpleFmt(levels[i], 2));

          } else {
            levelList.append(DblFmt.fmt(levels[i], 2));
          }

          levelList.append("\n");
        }
      }

    } else
      errorBeep("Data range not yet set");

  }

  /**
   *  End processing and set flags,
   *  leaving off any IO that may be needed.
   *
   */
  public    void endProcessing(boolean success) {
    // Listeners receive the cache file path in a NewContour event only after a complete write.
    if (success)
      fireNewFileEvent(cacheName);

    // After the glass pane is hidden and contours is released, the stop flag is set true, where it
    // stays until the next Make Contours click clears it.
    glass.setVisible(false);

    // release any large objects we no longer need
    contours = null;

    // force garbage collection
    System.gc();

    // always reset at the very end
    setStop(true);
  }

  /**
   * Called by the submit handler, the Stop button and endProcessing; generateContours reads the
   * flag back through getStop.
   */
  public    void setStop(boolean stop) {
    stopProcessing = stop;
  }

  public    boolean getStop() {
    return stopProcessing;
  }

  /**
   ** Test for blank string using fast method.
   *
   */
  private boolean isblank(String str) {
    // Returns true for an empty string or one made only of spaces; tabs and other whitespace count
    // as non-blank.
    for (int i=0; i<str.length(); i++) {
      if (str.charAt(i) != ' ')
	return false;
    }
    return true;
  }

  /**
   ** Allow for listeners to the Contour instantiation.
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener l) {
    changes.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    changes.removePropertyChangeListener(l);
  }

  private void fireNewFileEvent(String name) {
    // The old value is null, so the event fires on each call, even for a repeated name.
    changes.firePropertyChange("NewContour", null, name);
  }

  private void fireNewFilename(String inName, String outName, String ext) {
    FilenameParam fnp = new FilenameParam(inName, outName, ext);
    // The old value is null here as well, so every save produces an event.
    changes.firePropertyChange("NewFilename", null, fnp);
  }

  /**
   ** Public method called when a property changes.
   *
   ** @param    evt  the event.
   */
  public void propertyChange(PropertyChangeEvent evt) {
    String name  = evt.getPropertyName();

    // A fresh image and a subimage both replace the image used for contouring and reset the level
    // list to new defaults.
    if (name.equals("NewImage") || name.equals("SubImage")) {
      imParm = (ImageParam)evt.getNewValue();
      setContourLevels();

      // A sample size above 1 shows the red warning; otherwise a single space clears it.
      if (imParm.getSampleSize() > 1)
       setSamplingWarning("Warning: contouring subsampled data");
      else
       setSamplingWarning(" ");
    }
  }

  /**
   * Generate contours and write sky drawing to a file
   *
   * @param   levels    Values of contour levels to calculate.
   * @param fileName    Name of the output file.
   */
  public void generateContours(Vector levels, String fileName) {
    int i, j, p;

    // imParm is set only by propertyChange, so without a received image the run ends at once
    // without writing anything.
    if (imParm == null) {
      errorBeep("You must display an image first");
      endProcessing(false);
      return;
    }

    // update the GUI displays
    setStatus("Generating contours...");

    FitsImage fitsImage = imParm.getFitsImage();
    image     = fitsImage.getData();

    imHeight  = fitsImage.getNrows();
    imWidth   = fitsImage.getNcols();

    ImFitsHdr imFitsHdr = fitsImage.getImFitsHdr();
    // The projection is built from the image header; cdelt[1] below decides whether pixel y is
    // flipped.
    proj    = new ImageProjection(imFitsHdr);
    double[] cdelt = proj.getCdelt();

    PrintStream ps = null;
    FileOutputStream fos = null;
    File file = null;
    try {
      // Opens the cache file for writing; if it cannot be opened, the run ends unsuccessfully.
      file = new File(fileName);
      fos = new FileOutputStream(file);
      ps = new PrintStream(fos);
    } catch (FileNotFoundException e) {
      setStatus("Processing failed.");
      errorBeep("Output file " + fileName + " cannot be opened");
      endProcessing(false);
      return;
    }

    // Calculate vectors of [x, y] contour positions from data.
    Vector contoursVector = new Vector(10, 10);
    // There can be multiple contour sets for given contour level.
    int nContours = 0;
    // Builds one Contours object per level and drops levels that yield none, so contoursVector can
    // be shorter than levels and its indices do not line up with levelColors.
    for (i=0; i<levels.size(); i++) {
      // Stopping here closes and deletes the partial file before endProcessing(false).
      if (getStop() == true) {
	try {
	  fos.close();
	  file.delete();
	} catch (Exception eClose) {}

	endProcessing(false);
	return;
      }
      double level = ((Double)levels.elementAt(i)).doubleValue();
      // Contours receives this frame as its TaskControl, together with the pixel data and its
      // dimensions.
      contours = new Contours(image, imWidth, imHeight, level, this);

      // There may not be any contours for this level,
      // so skip over them.
      if (contours.size() != 0) {
	contoursVector.add(contours);
	nContours += contours.size();
      }
    }

    // Checked again after the last level, before anything is written.
    if (getStop() == true) {
      try {
	fos.close();
	file.delete();
      } catch (Exception eClose) {}

      endProcessing(false);
      return;
    }

    setStatus(nContours + " contours generated.  Writing file ...");
    // The XML has a SkyDrawing root with one polyline per contour; each polyline holds a coords
    // element in the image's coordinate system and epoch, with one "x y" sky pair per line.
    ps.println("<?xml version=\"1.0\" ?>");
    ps.println("   <SkyDrawing>");

    Contours pxContour = null;
    // Contour points on [x, y] polygon.

    // use this format for output positions
    DecimalFormat df = new DecimalFormat("##0.0000");

    // write the output file
    for (i=0; i<contoursVector.size(); i++) {
      // A stop between contour sets also deletes the partly written file.
      if (getStop() == true) {
	try {
	  fos.close();
	  file.delete();
	} catch (Exception eClose) {}

	endProcessing(false);
	return;
      }

      pxContour = (Contours)contoursVector.elementAt(i);
      double level = pxContour.getLevel();

      // The color is found by an exact match of the level value in the parsed list, with green if
      // none matches; duplicate levels take the color of their first occurrence.
      String color = "green";
      for (int ic=0; ic<levels.size(); ic++) {
	double testLevel = ((Double)levels.elementAt(ic)).doubleValue();
	if (level == testLevel) {
          color = levelColors[ic];
	  break;
        }
      }

      int nCont = pxContour.size();
      for (j=0; j<nCont; j++) {
	Vector v = pxContour.getContour(j);
	int nPts = v.size();

	ps.println("");
	// Each polyline is named from its level and its 1-based contour number within that level, for
	// example "Level 20.0 (#3)".
	ps.println("   <polyline name=\"Level " + level + " (#" + (j+1) + ")\" type=\"open\" color=\"" + color + "\">");
	ps.println("      <coords system=\"" +
		   imFitsHdr.getCsysStr() + "\" epoch=\"" +
		   imFitsHdr.getEpochStr() + "\">");

	for (p=0; p<nPts; p++) {
	  Point2D.Double pt = (Point2D.Double)v.elementAt(p);

	  double[] pix = new double[2];

	  pix[0] = (pt.getX());
          // Image may be reverse order in y.
          if (cdelt[1] > 0.)
            pix[1] = (imHeight - pt.getY());
          else
	    pix[1] = (pt.getY());

	  // pix2sky receives x unchanged and y flipped according to cdelt[1]; for example, y 30 in a
	  // 100-row image becomes 70 when cdelt[1] is positive.
	  double pos[] = proj.pix2sky(pix);
	  ps.println("         " + df.format(pos[0]) + " " + df.format(pos[1]));
	}

	ps.println("      </coords>");
	ps.println("   </polyline>");
      }

      // set the reference to null
      pxContour = null;
    }

    ps.println("");
    ps.println("   </SkyDrawing>");

    // Tell world that the job is done (for the time being).
    setStatus("Processing complete for " + nContours + " contours.  Preparing graphics.");

    // clean-up and exit

    if (getStop() == true) {
      try {
	fos.close();
	file.delete();
      } catch (Exception eClose) {}

      endProcessing(false);
      return;
    }

    // A stop seen at this last check still deletes the finished file. Otherwise the stream is
    // closed and endProcessing(true) announces the file.
    try {
      fos.close();
    } catch (Exception eClose) {}

    endProcessing(true);
  }

  /**
   ** Sound the alarm bell and display error message.
   *
   */
  private void errorBeep(String msg) {
      // Beeps, then shows a modal error dialog with no parent window.
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(null, msg, "Click OK", JOptionPane.ERROR_MESSAGE);
  }

  /**
   ** Set the value on the status line.
   *
   */
  public    void setStatus(final String msg) {
    // Runs the label update on the event thread, since the worker thread calls this method.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        statusMsg.setText(msg);
      }
    });
  }

  /**
   ** Set the sampling warning on the status line.
   *
   */
  public    void setSamplingWarning(final String msg) {
    // Same event-thread hand-off for the warning label, which propertyChange sets.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        samplingWarning.setText(msg);
      }
    });
  }

}
