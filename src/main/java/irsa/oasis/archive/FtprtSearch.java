/*
 * Presents a Swing form for searching archive image coverage: the user picks a dataset and a
 * search region, and Submit turns the region's sky footprint into polygon strings, builds an HTTP
 * GET request and queues it with the shared file transfer manager. The region comes either from
 * the image bound most recently delivered to propertyChange under "NewImageBound" or from a FITS
 * file picked in a chooser. Both paths leave it in imBound, which submitQuery and computeImsrchStr
 * then read. Only the two-argument constructor builds the controls, so the frame must be created
 * through it before it is shown.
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

public class FtprtSearch extends JFrame implements PropertyChangeListener,
		Serializable {
	//objects
	private FileTransferManager ftm = null;
	/**
	 * Alias for this frame, used by the anonymous listeners to hide it and as the owner of the
	 * file chooser dialog.
	 */
	private JFrame parent = this;

	//constants
	private static int WIDTH = 550, HEIGHT = 700;
	private Font smallFont = new Font("TimesNewRoman", Font.PLAIN, 9);
	private Font defaultFont = new Font("Dialog", Font.PLAIN, 12);
	private Font boldFont = new Font("Dialog", Font.BOLD, 12);
	private Font regionDefFont = new Font("Dialog", Font.PLAIN, 12);
	private Font regionDefBold = new Font("Dialog", Font.BOLD, 12);
	private Color defaultColor = new Color(192, 192, 192);
	private Insets zeroInset = new Insets(0, 0, 0, 0);
	private Insets twoInset = new Insets(2, 2, 2, 2);
	private Insets fiveInset = new Insets(5, 5, 5, 5);
	private Insets tenInset = new Insets(10, 10, 10, 10);
	private EtchedBorder etchedBorder = new EtchedBorder();
	private EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
	private BevelBorder raisedBorder = new BevelBorder(BevelBorder.RAISED);
	private BevelBorder loweredBorder = new BevelBorder(BevelBorder.LOWERED);

	//components
	private JPanel mainPanel;
	private JTextField distance, location;
	private JComboBox regionBox, datasetBox;
	private JLabel regionLbl, datasetLbl;

	//strings
	private Box regionDef = null;
	/**
	 * The units value stays "arcsec" and is sent only with a "Cone Search" region.
	 */
	private String distanceValue, unitsValue = "arcsec", locationValue;
	/**
	 * Starts as "Current Display" to match index 0 of the region combo box; submitQuery branches
	 * on this string.
	 */
	private String regionType = "Current Display";
	/**
	 * Starts equal to the first "2MASS" combo entry; datasetSelectAction replaces it on each
	 * selection, and submitQuery picks the server path, parameters and file type from it.
	 */
	private String dataset = "2MASS";
	private String name = null;

	//fileChooser
	private JFileChooser imChooser = null;
	private JFileChooser tblChooser = null;
	private SimpleFileFilter imFilter = null;
	private SimpleFileFilter tblFilter = null;

	private String currentIm = null;

	/**
	 * The region that is actually searched, either built from a chosen FITS file or copied from
	 * imBound_currentDisp.
	 */
	private ImageBound imBound = null;
	/**
	 * Last bound received through propertyChange; it stays null until the first event arrives, and
	 * a "Current Display" submit is refused while it is null.
	 */
	private ImageBound imBound_currentDisp = null;

	/**
	 * Built by computeImsrchStr as " 4 " followed by eight space-separated coordinates of the
	 * margin-dilated bound.
	 */
	private String polygonStr_imsrch = null;
	/**
	 * Four comma-separated "lon lat" pairs in J2000, rebuilt on every submit for a display or FITS
	 * region.
	 */
	private String polygonStr_isisql = null;

	private String centerPosn = null;
	private String centerEpoch = null;
	private String imgSize = null;

	private int selectCount = 0;
	private int whereCount = 0;

	//strings
	private String baseDirectory = System.getProperty("user.dir");

	//thread
	private Thread worker;
	
	//property change support
	PropertyChangeSupport changes = new PropertyChangeSupport(this);

	private Class urlClass;

	//booleans
	private boolean createStatus = false;
	/**
	 * When true, the polygon strings, file type and final URL are printed to standard output.
	 */
	private boolean debug = false;

	/**
	 * Sets only the title and dataset and builds no components, so getCreateStatus stays false.
	 * name must be non-null; any value other than "2MASS" or "ISO" leaves the default title and
	 * dataset "2MASS".
	 */
	public FtprtSearch(String name) {
		super();
		this.name = name;
		if (name.equals("2MASS")) {
			setTitle("2MASS Image Coverage Search");
			dataset = "2MASS";
		} else if (name.equals("ISO")) {
			setTitle("ISO Coverage Search");
			dataset = "ISOALL";
		}
	}

	/**
	 * Builds the whole form: a single row with the dataset and region combo boxes, above the
	 * Submit and Close buttons. The caller supplies the title, and name decides the dataset
	 * entries: one for "2MASS", five for "ISO", with ISOALL first so that it matches dataset.
	 */
	public FtprtSearch(java.lang.String title, String name) {
		super(title);

		this.name = name;
		if (name.equals("2MASS")) {
			dataset = "2MASS";
		} else if (name.equals("ISO")) {
			dataset = "ISOALL";
		}

		urlClass = this.getClass();

		DebugGraphics.setFlashTime(30);

		GridBagLayout gridbag1 = new GridBagLayout();

		setFont(defaultFont);
		setBackground(defaultColor);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = twoInset;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 1.0f;
		gbc.weighty = 0.0f;
		// REMAINDER makes the row span the full width of the gridbag panel, and HORIZONTAL fill
		// stretches it to that width.
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		//dataset panel
		JPanel datasetPanel = new JPanel();
		datasetPanel.setLayout(gridbag1);

		// Used as the maximum size of the combo boxes and labels, so the horizontal box keeps them
		// small and the glue between the two pairs takes the spare width.
		Dimension boxDimension = new Dimension(34, 34);

		//combo box for dataset options
		Box datasetSelect = Box.createHorizontalBox();
		datasetSelect.setBackground(defaultColor);

		datasetBox = new JComboBox();
		datasetBox.setMaximumSize(boxDimension);
		if (name.equals("2MASS")) {
			datasetBox.addItem("2MASS");
		} else if (name.equals("ISO")) {
			datasetBox.addItem("ISOALL");
			datasetBox.addItem("ISOCAM");
			datasetBox.addItem("ISOLWS");
			datasetBox.addItem("ISOSWS");
			datasetBox.addItem("ISOPHT");

		}
		// The index is set before the listener is attached, so no action event fires here; dataset
		// already holds this first entry.
		datasetBox.setSelectedIndex(0);
		datasetLbl = new JLabel("Dataset: ");
		datasetLbl.setForeground(Color.black);
		datasetLbl.setMaximumSize(boxDimension);

		datasetBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				datasetSelectAction();
			}
		});

		//combo box for region type options
		regionBox = new JComboBox();
		regionBox.setMaximumSize(boxDimension);
		regionBox.addItem("Current Display");
		regionBox.addItem("Fits Image");
		// Also set before the listener exists; otherwise a selection event could run
		// regionSelectAction during construction.
		regionBox.setSelectedIndex(0);
		regionLbl = new JLabel("Search Region: ");
		regionLbl.setForeground(Color.black);
		regionLbl.setMaximumSize(boxDimension);

		//action listener for region type combo box
		regionBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				regionSelectAction();
			}
		});

		datasetSelect.add(datasetLbl);
		datasetSelect.add(datasetBox);
		datasetSelect.add(Box.createHorizontalGlue());
		datasetSelect.add(regionLbl);
		datasetSelect.add(regionBox);

		gridbag1.setConstraints(datasetSelect, gbc);
		datasetPanel.add(datasetSelect);

		//button panel
		JButton submitQry = new JButton("Submit");
		submitQry.setToolTipText("Submit query for remote exection");
		submitQry.setBorder(raisedBorder);
		submitQry.setMargin(fiveInset);

		JButton exit = new JButton("Close");
		exit.setToolTipText("Make this window invisible");
		exit.setBorder(raisedBorder);
		exit.setMargin(fiveInset);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(defaultColor);
		buttonPanel.setBorder(emptyBorder);
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 150, 5));
		buttonPanel.add(submitQry);
		buttonPanel.add(exit);

		//add action listener to the buttons
		submitQry.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				submitQuery();
			}
		});

		exit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Close only hides the frame, so the selections and the received display bound
				// survive until the frame is shown again.
				parent.setVisible(false);
			}
		});

		mainPanel.add(datasetPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		setContentPane(mainPanel);

		createStatus = true;
	}

	/**
	 * True only once the two-argument constructor has finished building the controls.
	 */
	public boolean getCreateStatus() {
		return createStatus;
	}

	private void datasetSelectAction() {
		dataset = (String) datasetBox.getSelectedItem();
		System.out.println("dataset= " + dataset);
	}

	/**
	 * "Fits Image" opens a modal chooser and replaces imBound with a bound built from the chosen
	 * file's header projection. "Current Display" copies the latest display bound. The filter and
	 * chooser are created on first use and reused after that.
	 */
	private void regionSelectAction() {
		regionType = (String) regionBox.getSelectedItem();

		if (regionType.equals("Fits Image")) {
			if (imFilter == null) {
				String[] s = { "fits", "fit" };
				imFilter = new SimpleFileFilter(s,
						"FITS Images (.fits, .fits, .FITS, .FIT)");
			}
			if (imChooser == null) {
				imChooser = new JFileChooser();
				imChooser.addChoosableFileFilter(imFilter);
				imChooser.setFileFilter(imFilter);
				imChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			}
			// Read again on each call because a successful pick rewrites user.dir to that file's
			// folder, so the chooser reopens where the user last picked a file.
			baseDirectory = System.getProperty("user.dir");
			imChooser.setCurrentDirectory(new File(baseDirectory));

			int returnVal = imChooser.showOpenDialog(parent);

			File imFile = null;
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				imFile = imChooser.getSelectedFile();
			}

			// A cancelled dialog leaves imFile null, and imBound then keeps its previous value
			// even though regionType now reads "Fits Image".
			if (imFile != null) {
				baseDirectory = imFile.getParent();

				if (baseDirectory != null) {
					System.setProperty("user.dir", baseDirectory);
				}

				String pathRoot = imFile.getPath();

				ImFitsHdr imFitsHdr = null;

				try {
					imFitsHdr = new ImFitsHdr(pathRoot);
				} catch (Exception e) {
					// An unreadable header shows an error and returns with imBound unchanged.
					errorBeep("Bad Fits File");
					return;
				}
				ImageProjection imPrj = new ImageProjection(imFitsHdr);

				int[] s = new int[2];
				int[] blc = new int[2];
				blc[0] = 0;
				blc[1] = 0;
				s[0] = imFitsHdr.getNcols();
				s[1] = imFitsHdr.getNrows();
				// The bound wraps the header's projection; computeImsrchStr later reaches the same
				// header back through it.
				imBound = new ImageBound(imPrj);
			}
		} else if (regionType.equals("Current Display")) {
			imBound = imBound_currentDisp;
		}
	}

	/**
	 * Validates the region, builds the polygon strings, resolves host, port and path from
	 * ServerProperty with fallbacks, composes the URL, queues it and hides the frame. Each
	 * validation failure beeps, shows a dialog and returns without queuing, and the frame then
	 * stays visible.
	 */
	private void submitQuery() {

		String host = null, port = null;
		String path = null;

		if (regionType.equals("Current Display")) {
			// Refreshes from the latest display bound, which overrides any FITS bound left over
			// from an earlier selection; a nonzero projection status counts as having no
			// projection.
			imBound = imBound_currentDisp;
			if (imBound == null) {
				errorBeep("Current display does not exist.\nPlease choose a different Search Region type.");
				return;
			} else if (imBound.getProjectionStatus() != 0) {
				errorBeep("Current display does not contain projection information.\nPlease choose a different Search Region type.");
				return;
			}
		}

		if (regionType.equals("Cone Search")) {
			centerPosn = location.getText();
			imgSize = distance.getText();
			if (centerPosn == null || imgSize == null) {
				errorBeep("Failed to construct constraint based on given parameters.");
				return;
			}
		} else if (regionType.equals("Current Display")
				|| regionType.equals("Fits Image")) {
			if (imBound == null) {
				errorBeep("Given image does not exist.\nPlease choose a different Search Region type.");
				return;
			} else if (imBound.getProjectionStatus() != 0) {
				errorBeep("Given image does not contain projection information.\nPlease choose a different Search Region type.");
				return;
			}

			// A complete set of J2000 corners gives the true quadrilateral; otherwise the lat/lon
			// range box is used instead.
			boolean completeImCorner = imBound.imCornerComplete_2000();

			polygonStr_isisql = null;
			if (completeImCorner) {
				double[][] imCorners = imBound.getImCorners_2000();

				// Corner pairs are taken in array order, for example "  10.0 -5.0, 11.0 -5.0, 11.0
				// -4.0, 10.0 -4.0".
				polygonStr_isisql = "  "
						+ String.valueOf(imCorners[0][0])
						+ " "
						+ String.valueOf(imCorners[0][1])
						+ ", "
						+ String.valueOf(imCorners[1][0])
						+ " "
						+ String.valueOf(imCorners[1][1])
						+ ", "
						+ String.valueOf(imCorners[2][0])
						+ " "
						+ String.valueOf(imCorners[2][1])
						+ ", "
						+ String.valueOf(imCorners[3][0])
						+ " "
						+ String.valueOf(imCorners[3][1]);

			} else {
				double[] imLatRange = imBound.getImLatRange_2000();
				double[] imLonRange = imBound.getImLonRange_2000();

				// Walks the box from (max lon, max lat) clockwise in table order: lon [10, 11] and
				// lat [-5, -4] give "  11.0 -4.0, 11.0 -5.0, 10.0 -5.0, 10.0 -4.0".
				polygonStr_isisql = "  " + String.valueOf(imLonRange[1]) + " "
						+ String.valueOf(imLatRange[1]) + ", "
						+ String.valueOf(imLonRange[1]) + " "
						+ String.valueOf(imLatRange[0]) + ", "
						+ String.valueOf(imLonRange[0]) + " "
						+ String.valueOf(imLatRange[0]) + ", "
						+ String.valueOf(imLonRange[0]) + " "
						+ String.valueOf(imLatRange[1]);
			}

			if (debug == true) {
				System.out.println("polygonStr_isisql= " + polygonStr_isisql);
			}

			if (polygonStr_isisql == null) {
				errorBeep("Failed to construct catalog search constraint for given image area.");
				return;
			}

			// Relies on imBound having passed the null and projection checks above.
			computeImsrchStr();

			if (polygonStr_imsrch == null) {
				errorBeep("Failed to construct constraint footprint search constraint for given image area.");
				return;
			}

		}

		// Any exception or missing property leaves host or port null. Host then falls back to a
		// fixed default, and a null port is left out of the URL.
		try {
			host = ServerProperty.getProperty("host");
			port = ServerProperty.getProperty("port");
		} catch (Exception e) {
		}

		if (host == null)
			host = "irsa.ipac.caltech.edu";

		// 2MASS and the ISO sets use separate server paths, each overridable through its own
		// property.
		if (dataset.equals("2MASS")) {
			try {
				path = ServerProperty.getProperty("tmassftprt");
			} catch (Exception e) {
			}

			if (path == null)
				path = "/cgi-bin/Oasis/2MASSFootprint/nph-footprint";
		} else if (dataset.equals("ISOALL") || dataset.equals("ISOCAM")
				|| dataset.equals("ISOLWS") || dataset.equals("ISOSWS")
				|| dataset.equals("ISOPHT")) {
			try {
				path = ServerProperty.getProperty("isoftprt");
			} catch (Exception e) {
			}

			if (path == null)
				path = "/cgi-bin/Oasis/ISOFootprint/nph-isoftprt";
		}

		URLParms urlParms = new URLParms();

		if (dataset.equals("ISOALL") || dataset.equals("ISOCAM")
				|| dataset.equals("ISOLWS") || dataset.equals("ISOSWS")
				|| dataset.equals("ISOPHT")) {
			// Every ISO set sends its own name as "aot", so the server can tell ISOALL from a
			// single instrument.
			urlParms.add("aot", dataset);
		}

		if (regionType.equals("Cone Search")) {
			urlParms.add("location", centerPosn);
			urlParms.add("radius", imgSize);
			urlParms.add("units", unitsValue);
		} else if (regionType.equals("Current Display")
				|| regionType.equals("Fits Image")) {
			// 2MASS sends the dilated polygon as "polygon", ISOCAM sends it as "polygon_imsrch",
			// and the other instruments send only the corner list as "polygon_isisql". ISOALL
			// sends both polygons.
			if (dataset.equals("2MASS")) {
				urlParms.add("polygon", polygonStr_imsrch);
			} else if (dataset.equals("ISOCAM")) {
				urlParms.add("polygon_imsrch", polygonStr_imsrch);
			} else if (dataset.equals("ISOLWS") || dataset.equals("ISOSWS")
					|| dataset.equals("ISOPHT")) {
				urlParms.add("polygon_isisql", polygonStr_isisql);
			} else if (dataset.equals("ISOALL")) {
				urlParms.add("polygon_imsrch", polygonStr_imsrch);
				urlParms.add("polygon_isisql", polygonStr_isisql);
			}
		}

		String urlStr;
		if (port == null)
			urlStr = "http://" + host + path;
		else
			urlStr = "http://" + host + ":" + port + path;

		if (urlParms.getLength() > 0) {
			urlStr = urlStr + "?";

			for (int i = 0; i < urlParms.getLength(); i++) {
				if (i != 0)
					urlStr = urlStr + "&";
				urlStr = urlStr + urlParms.getKeyword(i);
				urlStr = urlStr + "=";
				urlStr = urlStr + urlParms.getValue(i);

			}
		}

		// The manager is fetched from OasisContext once, sized on that first fetch, and reused by
		// later submits.
		if (ftm == null) {
			ftm = OasisContext.getFileTransferManager();
			ftm.setSize(525, 225);
		}

		boolean raWrap = false;
		// 2MASS results are requested as a "tbl" table and ISO results as a "zip" archive; raWrap
		// is always passed as false.
		String fileType = "tbl";

		if (dataset.equals("ISOALL") || dataset.equals("ISOCAM")
				|| dataset.equals("ISOLWS") || dataset.equals("ISOSWS")
				|| dataset.equals("ISOPHT")) {
			fileType = "zip";
		}

		if (debug == true) {
			System.out.println("fileType= " + fileType);
			System.out.println("urlStr= " + urlStr);
		}

		ftm.addRequest(urlStr, raWrap, fileType);
		// A manager error is shown, but the frame is still hidden afterwards.
		if (ftm.getErrorStatus()) {
			errorBeep(ftm.getErrorMsg());
		}

		parent.setVisible(false);

	}

	//return true if string is blank or whitespace
	private boolean isblank(String str) {
		// Only the space character counts as blank, so a tab returns false; an empty string
		// returns true.
		int i = 0;
		while (i < str.length()) {
			if (str.charAt(i) != ' ') {
				return false;
			}
			i = i + 1;
		} // while

		return true;
	}

	//return true if the first non-blank character is '='
	private boolean isequal(String str) {
		int i = 0;
		while (i < str.length()) {
			if (str.charAt(i) != ' ') {
				break;
			}
			i = i + 1;
		} // while

		if (str.charAt(i) == '=') {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Dilates the image's pixel rectangle by a dataset-dependent margin, asks the bound for the
	 * J2000 corners of the enlarged area and stores them in polygonStr_imsrch. It overwrites the
	 * previous string on every call.
	 */
	private void computeImsrchStr() {

		ImFitsHdr imFitsHdr = imBound.getImageProjection().getImFitsHdr();
		double[] delt = imFitsHdr.getCdelt();

		int imageMargin = 0;

		if (dataset.equals("2MASS")) {
			// The margin is 0.134 (2MASS) or 0.25 divided by the absolute first-axis pixel scale,
			// rounded half-up: a scale of 0.001 gives 134.5, truncated to 134 pixels.
			imageMargin = (int) (0.134 / Math.abs(delt[0]) + 0.5);
		} else {
			imageMargin = (int) (0.25 / Math.abs(delt[0]) + 0.5);
		}

		boolean computed = false;
		int ncols = imFitsHdr.getNcols();
		int nrows = imFitsHdr.getNrows();
		int[] bc = new int[2];
		int[] dim = new int[2];

		//dilate region by imageMargin
		bc[0] = -imageMargin;
		bc[1] = -imageMargin;
		// With a margin of 134 on a 512-by-512 image, the corner moves to (-134, -134) and the box
		// spans 780 by 780 pixels, extending 134 pixels past each edge.
		dim[0] = ncols + imageMargin * 2;
		dim[1] = nrows + imageMargin * 2;

		//number of side to be divided in image coordinate
		int nDiv = 0;
		// Passes no side divisions and epoch 2000; a false result selects the lat/lon range
		// fallback below.
		computed = imBound.computeBound(bc, dim, nDiv, 2000.);

		polygonStr_imsrch = null;
		if (computed) {
			double[][] imCorners = imBound.getCorners();

			polygonStr_imsrch = " 4 " + String.valueOf(imCorners[0][0]) + " "
					+ String.valueOf(imCorners[0][1]) + " "
					+ String.valueOf(imCorners[1][0]) + " "
					+ String.valueOf(imCorners[1][1]) + " "
					+ String.valueOf(imCorners[2][0]) + " "
					+ String.valueOf(imCorners[2][1]) + " "
					+ String.valueOf(imCorners[3][0]) + " "
					+ String.valueOf(imCorners[3][1]);

		} else {

			double[] latRange = imBound.getLatRange();
			double[] lonRange = imBound.getLonRange();

			// Uses the same clockwise corner order as the range box in submitQuery, prefixed by
			// the corner count.
			polygonStr_imsrch = " 4 " + String.valueOf(lonRange[1]) + " "
					+ String.valueOf(latRange[1]) + " "
					+ String.valueOf(lonRange[1]) + " "
					+ String.valueOf(latRange[0]) + " "
					+ String.valueOf(lonRange[0]) + " "
					+ String.valueOf(latRange[0]) + " "
					+ String.valueOf(lonRange[0]) + " "
					+ String.valueOf(latRange[1]);

		}
		if (debug == true) {
			System.out.println("polygonStr_imsrch= " + polygonStr_imsrch);
		}

	}

	/**
	 * The dialog has no owner frame and is modal, so the caller blocks until OK is pressed.
	 */
	private void errorBeep(String str) {
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(null, str, "Click OK",
				JOptionPane.ERROR_MESSAGE);

	}

	/**
	 * Listeners are held by changes.
	 */
	public synchronized void addPropertyChangeListener(
			PropertyChangeListener pcl) {
		changes.addPropertyChangeListener(pcl);
	}

	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		changes.removePropertyChangeListener(pcl);
	}

	private void fireNewFileEvent(String newFile) {
		changes.firePropertyChange("NewMetaTable", null, newFile);
	}

	/**
	 * Only "NewImageBound" is handled, and its new value must be an ImageBound. imBound itself is
	 * not touched, so the new bound takes effect at the next "Current Display" selection or
	 * submit.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("NewImageBound")) {

			imBound_currentDisp = (ImageBound) evt.getNewValue();

		}
	}

	/**
	 * Runs the form standalone: a look-and-feel failure is printed and the default is kept, the
	 * transfer manager is created before any submit can need it, and the first argument picks the
	 * dataset, defaulting to "2MASS".
	 */
	public static void main(String[] args) {
		String version = System.getProperty("java.version");

		try {
			// Set cross-platform L&F
			UIManager.setLookAndFeel(UIManager
					.getCrossPlatformLookAndFeelClassName());
		} catch (Exception e) {
			System.out.println("Error loading L&F: " + e);
		}

		// The submit fetches the transfer manager from OasisContext.
		OasisContext.ensureFileTransferManager();
		// the dataset, 2MASS or ISO, is the argument
		String dataset = (args.length > 0) ? args[0] : "2MASS";
		FtprtSearch fpSearch = new FtprtSearch(dataset + " Image Coverage Search", dataset);
		fpSearch.pack();
		fpSearch.setVisible(true);
	}

}
