package irsa.oasis.ftm;

import irsa.oasis.display.FilenameParam;
import irsa.oasis.display.OasisContext;
import irsa.oasis.util.CacheManager;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.FileUtil;
import irsa.xml.TopTag;
import irsa.xml.VOTableHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class provides the component that monitors the data transactions.
 * The monitor is displayed as a JFrame and can be moved on screen and resized.
 *
 */
public class FileTransferManager extends JFrame
	implements FileTransferMonitorInterface,
                   PropertyChangeListener, Serializable{

        private JFrame parent;

        private static int WIDTH = 525, HEIGHT = 225;
	/**
	 * Counts requests started and not yet finished, shared by all instances. Each request adds
	 * one before its thread starts, and its first status 3, 4 or 5 takes one off.
	 */
	private static int reqCount = 0;
	/** the requests already counted as finished */
	private static Set finished = Collections.synchronizedSet(new HashSet());

	/* Fonts */
	private Font defaultFont =  new Font("Dialog", Font.PLAIN , 12);
	private Font boldFont =  new Font("Dialog", Font.BOLD , 12);

	/* Table Properties */
	private MonitorTableModel model;
	private JTable table;
	private JTableHeader tableHeader;
	private TableColumnModel columnModel;
	private int columnCount;
	private TableColumn tableColumn;
        private TableCellRenderer tableCellRenderer;

	/* Scroll Pane for Table */
	private JScrollPane tblScrollPane;      // ScrollPane

	private JPanel mainPanel;
        private JFileChooser fileChooser = null;
	private SimpleFileFilter fileFilter = null;
	private JFileChooser zpChooser = null;
	private SimpleFileFilter zpFilter = null;
	private String baseDirectory = null;

	private FileTransferMonitorInterface monitor = null;
	private CacheManager cacheManager = null;
	private String dataType = null;
	// should implement something more sophisticated for errors
	private String errorStr = null;
	private boolean errorStatus = false;
	/**
	 * Set when the frame is opened with openFrame; while true, the frame stays up after the last
	 * transfer ends.
	 */
	private static boolean openStatus = false;

	private PropertyChangeSupport changes;

	// Debugging-related variables
	private boolean debug = false;

        /**
         * class constructor method.  It sets up the frame and necessary objects.
         */
	public FileTransferManager() {
            // Points at this frame; the anonymous listeners below use it to show, hide and own
            // dialogs.
            parent = this;

            baseDirectory = System.getProperty("user.dir");
		parent.setTitle("Oasis File Transfer Manager");
		
		DebugGraphics.setFlashTime(30);
		setFont(defaultFont);

		// Custom colors for use inside table.
		Color c = new Color(204, 204, 204);		// light grey
		changes = new PropertyChangeSupport(this);

		// Registered before the table is built, so the registration stands even when the model
		// fails below. In that case the constructor returns with no table or buttons.
		OasisContext.setFileTransferManager(this);

		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		try {
			model = new MonitorTableModel();
		} catch(Exception e) {
			errorBeep("<ERROR> " + e.getMessage());
			return;
	
		}
		table = new JTable(model);

		// Custom editors and renderers for different data types
		table.setDefaultRenderer( MonitorFileTextField.class,
					new MonitorFileTextFieldRenderer() );
		table.setDefaultRenderer( MonitorMessageTextField.class,
					new MonitorMessageTextFieldRenderer() );
		table.setDefaultRenderer( MonitorProgressBar.class,
					new MonitorProgressBarRenderer() );
		table.setDefaultRenderer( MonitorStatusLabel.class,
					new MonitorStatusLabelRenderer() );

		// With auto-resize off, the preferred widths below are kept, and a horizontal scroll bar
		// appears instead of squeezed columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setRowSelectionAllowed(true);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setBackground(c);

		table.setShowHorizontalLines(false);
		table.setShowVerticalLines(false);
		table.setIntercellSpacing(new Dimension(5, 5));
	
		table.setRowHeight(20);
	
		tblScrollPane = new JScrollPane(table);
	
		tableHeader = table.getTableHeader();
		columnModel = tableHeader.getColumnModel();
		columnCount = columnModel.getColumnCount();
		// Only the first four columns get a set width; any further column keeps the default.
		// Setting the model index keeps view column k on model column k.
		for (int k = 0; k < columnCount; k++) {
                    tableColumn = columnModel.getColumn(k);
                    tableColumn.setModelIndex(k);
                    if (k == 0) tableColumn.setPreferredWidth(100);
                    if (k == 1) tableColumn.setPreferredWidth(265);
                    if (k == 2) tableColumn.setPreferredWidth(120);
                    if (k == 3) tableColumn.setPreferredWidth(20);
                }

		tblScrollPane.setColumnHeaderView(tableHeader);
		tableHeader.setForeground(Color.black);
		tableHeader.setFont(boldFont);
	
		mainPanel.add("Center" , tblScrollPane);
	
		JPanel buttonPanel = new JPanel();
		JButton stopButton = new JButton("Stop");
		JButton deleteButton = new JButton("Delete");
		JButton saveAsButton = new JButton("Save As ...");
		JButton displayButton = new JButton("Display");
		JButton closeButton = new JButton("Close");
	
		stopButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
			int[] rows = null;
			rows = table.getSelectedRows();
	
			// Check if there are any selected rows
			if(rows.length <= 0)
				return;
	
			// Stop the selected rows
			for (int i = 0; i < rows.length; i++)
				model.cancel(rows[i]);
		    }
		});
	
                deleteButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
			int[] rows = null;
			rows = table.getSelectedRows();
	
			// Check if there are any selected rows
			if(rows.length <= 0)
				return;
	
			// Stop and delete the selected rows
		/* We need to start from the end of the 'rows' array.
		   That is because the indices change as the rows are deleted 
		*/
                for (int i = rows.length-1; i >= 0; i--) {
                	// Cancel while rows[i] still names this row. Deleting shifts the indices of
                	// later rows.
                	model.cancel(rows[i]);
                	model.delete(rows[i]);
                }
		    }
		});

                saveAsButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                	int[] rows = null;
                	rows = table.getSelectedRows();
	
			// Check if there are any selected rows
                	if(rows.length <= 0)
                		return;
	
                	// Only the first selected row is saved, even when several are selected.
                	saveFile(rows[0]);
                    }
		});
		displayButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                	int[] rows = null;
                	rows = table.getSelectedRows();
	
			// Check if there are any selected rows
                	if(rows.length <= 0)
                		return;
	
                	display(rows);
                    }
		});
		closeButton.addActionListener( new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    	// Hides rather than disposes, so the table and running transfers survive.
                    	// Clearing openStatus lets the frame hide itself again when the last
                    	// transfer ends.
                    	parent.setVisible(false);
			    openStatus = false;
                    }
		});
	
	
		// Stop, Delete, Save As, Display and Close
		buttonPanel.add(stopButton);
		buttonPanel.add(deleteButton);
		buttonPanel.add(saveAsButton);
		buttonPanel.add(displayButton);
		buttonPanel.add(closeButton);
	
		mainPanel.add("South", buttonPanel);
		setContentPane(mainPanel);
	}


        /**
         * Routes each given row to a viewer, first by content type, then by filename suffix. Rows
         * with no content type are skipped, and so are names with no dot, which give an empty
         * suffix. Only the first FITS file per call is shown, and the warning for further ones
         * appears once.
         */
        private void display(int[] rows) {
	  int xCount = 0;
	  int colonIdx = -1;
	  int slashIdx = -1;
	  String className=null, contentType=null, suffix=null;
	  String filename=null, baseName=null;
	  boolean cache = false;
	  boolean eSet = false;
	  int j;

	  if(debug)System.out.println("FileTransferManager.display: rows.length= "
		+rows.length);
	  for (j = 0; j < rows.length; j++) {
		contentType = model.getContentType(rows[j]);
		filename = model.getFilename(rows[j]);
		if(debug) {
		  System.out.println("j= " + j + " contentType= " + contentType);
		  System.out.println("filename= " + filename);
		  }
		if(contentType == null)continue;
		if(contentType.equals("text/html")) {
		  HTMLMessage msg = new HTMLMessage("Data Retrieval Problem: " + filename);
		  // HTML content is shown in its own window as a retrieval problem page, not passed on to
		  // listeners.
		  msg.setPage(new File(filename));
		  msg.setSize(600, 600);
		  msg.toggleVisibility();
		  continue;
		  }
		else if(contentType.equals("image/gif")) {
		  fireEvent("GIF", filename);
		  continue;
		  }
		/* From here on, the kind of file is taken from
		  the filename suffix */
		int dot = filename.lastIndexOf(".");
		// Example: "/tmp/c12.fits" gives suffix "fits" and baseName "/tmp/c12".
		if (dot != -1) {
	                suffix = filename.substring(dot+1);
			baseName = filename.substring(0,dot);
		}
		else {
			suffix = "";
			baseName = "";
		}
		if(suffix.equalsIgnoreCase("fits") ||
		   suffix.equalsIgnoreCase("fit")) {
		  xCount++;
		  if(xCount > 1) {
		    if(!eSet) {
		          errorBeep("Sorry, only one image can be displayed at one time.");
			  eSet = true;
			  }
		    continue;
		    }
		  fireEvent("NewImArch", filename);
		  continue;
		  }
		else if(suffix.equalsIgnoreCase("tbl")) {
	                fireEvent("NewCatalog", filename);
		        continue;
			}
		else if(suffix.equalsIgnoreCase("xml")) {
			String topTagName = "";
			// A parse failure leaves topTagName empty, so the file falls through to NewXMLFile.
			try {
			  TopTag topTag = new TopTag(filename);
			  topTagName = topTag.getTag();
			} catch(Exception e){
			  }
			/* If it's an XML file generated from a votable,
			   we will treat it as a tbl file */
			int pathIdx = 0;
			String fpath = null;
			if(topTagName.equalsIgnoreCase("VOTABLE")) {
			  // The converted table shares the base name: "/tmp/c12.xml" pairs with
			  // "/tmp/c12.tbl". An existing one is reused rather than converted again.
			  fpath = baseName + ".tbl";
			  File file = new File(fpath);
			  if(!file.exists()) {
			    try {
			        // Constructed only for its side effect of writing the .tbl file. NewCatalog
			        // below is fired for fpath without checking that it now exists.
			        VOTableHandler vh = new VOTableHandler(filename);
				}
			    catch(Exception e) {
				String msg = e.getMessage();
			        errorBeep("Problem converting VOTable to IRSA table:\n" +msg);
				// A failed conversion skips this row only.
				continue;
				}
			    }
		          fireEvent("NewCatalog", fpath);
			  continue;
			  }
	                fireEvent("NewXMLFile", filename);
			continue;
		  }
		else if(suffix.equalsIgnoreCase("zip")) {
		  // The display-immediate flag travels with the zip event, so the listener decides whether
		  // to open the contents.
		  boolean close = model.getDisplayImmediate(rows[j]); 
		  int pos = filename.lastIndexOf(".");
		  // The suffix branch guarantees a dot: "/tmp/c12.zip" becomes "/tmp/c12".
		  String fname = filename.substring(0, pos);
	          fireZipEvent("ZipEvent", new ZipParam(fname, close));
		  continue;
		  }
		}
	}
	/**
	 * saves the selected file in the cacher to a file with a name assigned
	 * by the user.
	 */
	private void saveFile(int row) {
		String dataType = model.getFileType(row);
		String cacheFname = model.getFilename(row);
		if (debug) {
			System.out.println("saveFile: dataType= " + dataType);
			System.out.println("cacheFname= " + cacheFname);
		}

        	// Filter and chooser are built once and reused, so the chooser keeps its filter and
        	// last selection between saves.
        	if(fileFilter == null) {
                	String[] suffixes = {"fits", "fit", "tbl", "xml"};
                    	fileFilter = new SimpleFileFilter(suffixes,
                        	"Files (.fits, .fit, .tbl, .xml)");
                	}
                if(fileChooser == null){
                	fileChooser = new JFileChooser();
                	fileChooser.addChoosableFileFilter(fileFilter);
                	fileChooser.setFileFilter(fileFilter);
                	fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			}

		// user.dir is rewritten after each save below, so the dialog opens in the folder of the
		// previous save. The same property decides where relative cache files land in addRequest.
		baseDirectory = System.getProperty("user.dir");
		fileChooser.setCurrentDirectory(new File(baseDirectory));
		if (fileChooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
	        	File file = fileChooser.getSelectedFile();
			String baseDir = "";
			String fileParent = "";
			String cacheName = "";
			String fname = "";
			String cacheBase = "";
			int dot = -1;
			int slash = -1;
			int colon = -1;
			boolean vot = false;

			// new filename may have embedded path
                	if (file != null) {
					String newFname = file.getPath();
					String s = "";
					dot = newFname.lastIndexOf(".");
					// dot > 0 ignores a leading dot, and with no usable dot s stays empty and
					// fname takes the whole name. Example: "/home/a/out.fits" gives s "fits" and fname "/home/a/out".
					if ((newFname.length() > dot) && (dot > 0)) {
						s = newFname.substring(dot+1);
						fname = newFname.substring(0,dot);
					}
					else
						fname = newFname;
					cacheName = cacheFname;
					dot = cacheName.lastIndexOf(".");
					if ((cacheName.length() > dot) && (dot > 0))
						cacheBase = cacheName.substring(0,dot);

					if (dataType.equals("zip")) {
					  // The copy source for zip data is the cache name with its extension
					  // stripped.
					  dot = cacheFname.lastIndexOf('.');
					  if ((dot > 0) && (cacheFname.length() > dot)) {
					    cacheName = cacheFname.substring(0, dot);
					    }
					  if (!s.equalsIgnoreCase(dataType)) {
					    // Only the File shown in the row gains ".zip"; newFname, used for the
					    // copy, stays as chosen.
					    file = new File(newFname + ".zip");
					    fileChooser.setSelectedFile(file);
					    }
					}
					else {
					  // A name whose suffix differs from the data type gets the type appended:
					  // "out" becomes "out.xml", and "out.txt" becomes "out.txt.xml".
					  if (!s.equalsIgnoreCase(dataType)) {
					    newFname += "." + dataType;
					    file = new File(newFname);
					    fileChooser.setSelectedFile(file);
				  	    }

					  if(dataType.equals("xml")) {
					    /* Check if it's originally a VOTable */
					    String topTagName = "";
					    try {
					    	TopTag topTag = new TopTag(cacheName);
						topTagName = topTag.getTag();
						}
					    catch(Exception e){
					  }

					// If it's originally a VOTable and the converted
					// tbl file is already in the cache, save that
					// file as well.  Otherwise convert the VOTable
					// to IRSA's own format (tbl) now.

					    if(topTagName.equalsIgnoreCase("VOTABLE")) {
					      // Example: saving to "/home/a/out.xml" also writes "/home/a/out.tbl"
					      // from the cached table with the same base name.
					      String  nFname = fname + ".tbl";
					      String  cName = cacheBase + ".tbl";
					      File cacheFile = new File(cName);
					      boolean cImmediate = true;
					      if ( !cacheFile.exists()) {
					        try {
						  VOTableHandler vh2 = new VOTableHandler(cacheName);
						  }
					        catch(Exception e) {
						  String msg = e.getMessage();
						  errorBeep("Problem converting VOTable to IRSA table:\n"
							+msg+"\n Only xml format will be saved.");
						  cImmediate = false;
					          }
						}
						else {
						  // Records that the table's NewFilename event is fired here, so the xml
						  // event further down is suppressed.
						  vot = true;
						  FileUtil fileUtil = new FileUtil();
						  boolean status = fileUtil.copy(cName, nFname);
						  if(!status)
						     errorBeep("File copy error: " + fileUtil.getErrorMsg());
					          /* get rid of the cached tbl file */
						  boolean fstatus = fileUtil.delete(cName);
						  fireNewFilename(cName, nFname, "tbl");
						  }
					      }
					    }
					}
					if(debug) {
					System.out.println("suffix= " + s);
					System.out.println("fname= " + newFname);
					System.out.println("cacheName= " + cacheName);
					}
					FileUtil fileUtil = new FileUtil();
					// Copy first, then delete, so a failed copy leaves the cached file and the row
					// untouched.
					boolean status = fileUtil.copy(cacheName, newFname);
					if(!status) {
					  errorBeep("File copy error: " + fileUtil.getErrorMsg());
					  return;
					}
					// get rid of the cache file
					boolean fstatus = fileUtil.delete(cacheName);

					// Column 0 now shows the saved file instead of the cache file.
					model.setValueAt(file, row, 0);
                        	this.validate();
                        	this.repaint();
				/* if a converted tbl file was saved above, its
				   filename event has already been fired. */
				if (!vot)
				  fireNewFilename(cacheName, newFname, dataType);
				baseDirectory = file.getParent();
				// Setting user.dir makes later relative cache paths and the next save dialog use
				// this folder.
				System.setProperty("user.dir", baseDirectory);
	        	} else
	        	         errorBeep("No file selected.");
		}
	}

	
	/*
	 * adds a request associated with 'request' to the list
	 * of requests to be processed by the FTM
	 * @param request 	name of file or url to be used to obtain the data
	 * @param gzip 	filter flag passed on to the transfer
	 * @param dataType 	suffix of the cache file, 'tbl' if null
	 */
	public synchronized void addRequest(String request, boolean gzip, String dataType) {
		if(debug) {
	  	  System.out.println("FTM.addRequest: request= "+request);
	  	  System.out.println("filter= " + gzip + " dataType= " + dataType);
	  	}
		File cacheFile = null;
		// The field keeps the raw argument, null included; the "tbl" default applies only to the
		// local copy.
		this.dataType = dataType;
		// Errors are not thrown. errorStatus and errorStr are set and the method returns, so
		// callers check getErrorStatus right after the call; the flag is reset on every call.
		errorStatus = false;
		/* If the user does not specify the extension, the default
		     is 'tbl' */
		if(dataType == null) dataType = "tbl";
		// The suffix check ignores case. An unlisted type sets the error and creates no cache
		// file.
		if(!dataType.equalsIgnoreCase("fits") &&
		   !dataType.equalsIgnoreCase("fit") &&
		   !dataType.equalsIgnoreCase("tbl")  &&
		   !dataType.equalsIgnoreCase("xml") &&
		   !dataType.equalsIgnoreCase("zip")) {
		   if(debug)System.out.println("dataType= " + dataType);
		   errorStatus = true;
		   errorStr =
		 "File suffix must be one of the following: \n fits -- FITS images, \n tbl -- IRSA table format (catalog or image META data), \n xml -- contour or plot data in XML format, \n zip -- zip format.";
		   return;
		  }
		// One cache manager is created lazily and kept for all later requests; setDelete(true) is
		// applied only on creation.
		if (cacheManager == null) {
	  	  try {
	    	    cacheManager = new CacheManager();
		    cacheManager.setDelete(true);
	    	    } catch (Exception e) {
				errorStatus = true;
				errorStr = "Problem creating cache manager: " + e.getMessage();
				return;
	    	  	}
	  	}
	  	
		cacheFile = null;
		try {
                  // Zip data goes into a fresh cache directory, and every other type into a new
                  // cache file with that suffix.
                  if (dataType.equals("zip"))
	  	    cacheFile = cacheManager.newCacheDirectory();
                  else
                    cacheFile = cacheManager.newCacheFile(dataType);
                  }
		catch(java.lang.Exception e) {
	    	  errorStatus = true;
	    	  errorStr = "Problem creating cache file: " + e.getMessage();
	    	  return;
	  	}
		if (debug) System.out.println(
			"FileTransferManager.addRequest(): file = [" +
			cacheFile.getPath() + "]" );
	  	this.addRequest(request, cacheFile, gzip);
	}


	// signature to support older style calls.  Will simply call the
	// current version with a null 'dataType' variable.
	public synchronized void addRequest(String request) {
		if(debug)System.out.println("FTM.addRequest(req)");
		this.addRequest(request, false, null);
	}
	public synchronized void addRequest(String request, boolean gzip) {
	  	if(debug)System.out.println("FTM.addRequest(req, filter)");
		this.addRequest(request, gzip, null);
	}

	/**
	 * Adds a request whose data is stored in the given file.
	 *
	 * @param request request to contact a data base or to an service
	 * @param saveFile file object in which the data requested is to be stored.
	 * @param filter filter flag passed on to the transfer
	 */
	public void addRequest( final String request, final File saveFile,
		final boolean filter) {

		if (debug) {
  			System.out.println("XXX ftm.addRequest: request= ["+request+"]");
  			System.out.println("saveFile= [" + saveFile + "]");
			System.out.println("filter= [" + filter + "]");
		}
		// The frame is shown on every request, but openStatus is left alone, so it may hide again
		// when transfers end. It is shown on the event thread: a caller off it holds this
		// manager's monitor, which the event thread may wait for under the tree lock.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				parent.setVisible(true);
			}
		});
		final boolean filterStatus = filter;
		final FileTransferManager monitor = this;
                final String req = request;
		final File file;

                /* If the caller did not specify an absolute path for the
                    output, default to the present working directory.
                    If there's a conflict because the file name is already
                    in use, we're going to have a problem.
                */

                if (saveFile.isAbsolute())
                  file = saveFile;
                else {
                  // Only the file name is kept: a relative "sub/a.tbl" becomes user.dir plus
                  // "/a.tbl".
                  String absPath = System.getProperty("user.dir") + File.separator +
                  saveFile.getName();
                  file = new File(absPath);
                  }

		/* first check for potential filename clashes. Create
		    an error message if there is a duplication. For example,
		    if the user sets a saved filename to 'xyzzy' this method
		    will successfully write to it, but the user is also trying
		    to save another file to the same name.  The second file
		    will cause a FileNotFound exception that is hard to trap.
		*/

		int rows = model.getRowCount();

		// Every row's column 0 must hold a MonitorFileTextField. A match on the absolute file
		// rejects the request through errorStatus.
		for(int j = 0; j < rows; j++) {
                    
		  if (file.equals(((MonitorFileTextField)model.getValueAt(j, 0)).getFile())) {

                    errorStatus = true;
		    errorStr = file.getAbsolutePath() + " already in use.";
		    return;
		    }
		  }

		// Spawn a new thread and perform transfer operation
		final Thread thread = new Thread() {
			// The row is added inside the thread, so it appears only once the thread runs. An
			// IOException ends the thread silently, leaving the row as last set.
			public void run() {
				try {
                                        GetURL connection = new GetURL(req, file, filterStatus);
                					model.addRow(connection);
                					connection.setMonitor((Object) monitor);
                					connection.makeConnection();
                					connection.transferData();
				} catch (IOException e) {
		     		}
		     	}
		};
		thread.setName("Request Thread");
		// Counted before the thread starts, so that its end cannot come first.
		reqCount++;
		thread.start();
	}

	public void openFrame() {
		// Marks the frame as opened on request, so closeFrame leaves it up after transfers end.
		openStatus = true;
		parent.setVisible(true);
	}

        private void closeFrame() {
		if (!openStatus)
			parent.setVisible(false);
	}

	public CacheManager getCacheManager (){return cacheManager;}
	public boolean getErrorStatus() {return errorStatus;}
	public String getErrorMsg() {return errorStr;}
 
	/**
	 * Used to set the object that is notified by the FTM about each connection status.
	 * @param object to be used as monitor
	 */
	 // just to appease the interface!
    	public void setMonitor(Object input) {
		// The argument must implement FileTransferMonitorInterface, or the cast throws
		// ClassCastException.
		monitor = (FileTransferMonitorInterface) input;
	}

/*      Interface methods */
	   public void setFile(Object input, File file) {
		model.setFile(input, file);
	}

	public void setMessage(Object input, String str) {
		model.setMessage(input, str);
	}

	public void setPercentage(Object input, int pct) {
		model.setPercentage(input, pct);
	}

	public void setStatus(Object input, int status) {
		/* the invocation just below will set the 'display'
		parameter, so files are not displayed automatically */
		setStatus(input, status, "false");
	}
	public void setStatus(Object input, int status, String display) {
		model.setStatus(input, status);
		// A null display means show; only "false", in any case, turns it off. On status 5 the
		// finished row is shown, or, with display off, still opened when its content type is
		// application/zip.
		boolean disp = true;
		if (display == null) disp = true;
		else if(display.equalsIgnoreCase("false"))
		  disp = false;

		// status 5 marks a finished transfer; 3 and 4 also end a transfer
		if(status == 5) {
			int row = model.getTableIndex(input);
			int rows[] = new int[1];
			rows[0] = row;
			if(disp) display(rows);
			else {
			  /* maybe it's a zip file and not to be opened right away */
			  String contentType = model.getContentType(row);
			  if (contentType != null && contentType.equalsIgnoreCase("application/zip"))
				display(rows);
			}
		}
		if((status == 5 || status == 3 || status == 4) && finished.add(input)) {
			reqCount--;
			// When the last counted transfer ends, the frame hides, unless that transfer ended
			// with status 4 or the frame was opened explicitly.
			if (reqCount == 0) {
				if (status != 4) closeFrame();
			}
		}

	}
	/*  end interface methods */

	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
                changes.removePropertyChangeListener(listener);
        }
	/*
	 * Low-level method called when a property change event is
	 * received
	 */
	 public void propertyChange(PropertyChangeEvent event) {
	}
	/*
	 * fires a property change event with a filename associated with it.
	 * this allows the ftm to notify interested prties such as the app manager
	 * with the names of freshly downloaded files.
	 */
	private void fireEvent(String eventName, String filename) {
		// The old value is null, so the event fires even when the same filename is sent twice.
		changes.firePropertyChange(eventName, null, filename);
	}
	/*
	 * fires a property change event with the name of
	 * the new zip directory and the name of the tmp directory
	 * as parameters.
	 * This allows filenames to be put into the cache manager
	 * reconstructing the zip directory format
	 */
	private void fireZipEvent(String eventName, ZipParam param) {
		changes.firePropertyChange(eventName, null, param);
	}

        /**
         * Walks dirName recursively and pairs each entry with the same relative name under
         * baseName. Each fits, tbl or xml file (suffix matched case-sensitively) gets a
         * NewFilename event. After its contents, the directory itself gets one with type "zip".
         * Paths are joined with '/'.
         */
        public void traverse(String baseName, String dirName) {
		File dir = new File(dirName);
		if(!dir.exists())return;
                String[] list = dir.list();
		if (list == null)return;
		int length=0, x;
		int last=0;
		if (debug){
			System.out.println("copy: list.length= "+list.length);
			}

		String suffix = "";
		String fname = "";
		String absPath = "";
		File file = null;
		for (int l=0; l < list.length; l++) {
			if (debug) System.out.println("l= "+l+" list= "+list[l]);
			File f1 = new File(dirName + '/' + list[l]);
			if (!f1.exists())continue;
		    	boolean sFlag = f1.isDirectory();

			String inPath = dirName+ '/' + list[l];
			String outPath = baseName + '/' + list[l];
			boolean flag = f1.isFile();
			if (debug) {
                	  	System.out.println("l= "+l+" fname= "+dir.getName());
                	  	System.out.println("path= "+f1.getPath());
                	  	System.out.println("isDir= "+sFlag);
                	  	System.out.println("isFile= "+flag);
			  	}
			// The mirrored path is passed first and the walked path second, matching this method's
			// parameter order.
			if (sFlag) traverse(outPath, inPath);
	    		else if (flag) {
		    		suffix = "";
				// fname just temporarily holds the path
				fname = inPath;
				last = fname.lastIndexOf('.');
				if((fname.length() > last) &&
				   (last > 0)) {
				  suffix = fname.substring(last+1);
				}
				/* fire the event that causes GUI components to
				   re-read the cache directory. This is essential
				   for table files.  For other file formats, easier
				   to read from disk */
				if(suffix.equals("fits") || suffix.equals("tbl")
				   || suffix.equals("xml") ) {
	  				// As in fireNewFilename, the baseName-side path goes first and the walked path
	  				// second.
	  				FilenameParam fp =
	    				  new FilenameParam(outPath, inPath, suffix);
	  				changes.firePropertyChange("NewFilename", null, fp);
					}
	  			if(debug)System.out.println("File: " + list[l]);
		    		}
		}
		FilenameParam fp =
	    	  new FilenameParam(baseName, dirName, "zip");
	  	changes.firePropertyChange("NewFilename", null, fp);
        }

	/* Next method is to be used immediately after a new
	   file is downloaded and re-saved */
	private void fireNewFilename(String inPath, String outPath, String dataType) {
	  FilenameParam fp = null;
	  if(dataType.equals("zip") ) {
	    // Called after the cache copy is deleted, so the walk lists the saved directory while
	    // baseName carries the cache path.
	    traverse(inPath, outPath);
	    return;
	    }
	  else
	    fp = new FilenameParam(inPath, outPath, dataType);
	  /* fire the event that causes GUI components to
	     re-read the cache directory. This is essential
	     for table files.  For other file formats, easier
	     to read from disk */
	  changes.firePropertyChange("NewFilename", null, fp);
	  return;
	}
	private void errorBeep(String msg) {
		String str = msg;
		Toolkit.getDefaultToolkit().beep();
		// A null owner centres the modal dialog on screen, and the call blocks until it is
		// dismissed.
		JOptionPane.showMessageDialog( null, str, "Click OK",
                                      JOptionPane.ERROR_MESSAGE);
	}

	public static void main(String[] argv){
		FileTransferManager ftm = new FileTransferManager();
		ftm.setSize(WIDTH, HEIGHT);
		// opened on request, so that the window stays up with the file once the transfer ends
		ftm.openFrame();
		ftm.addRequest("http://nedwww.ipac.caltech.edu/img8/1992ApJS...79..213B/ARP_244:I:K:bs1992.fits.gz", false, null);
		boolean status = ftm.getErrorStatus();
		System.out.println("main: errorStatus = "+status);
		System.out.println("main: errorStr = "+ftm.getErrorMsg());
		String msg = ftm.getErrorMsg();

		if (status) {
		  Toolkit.getDefaultToolkit().beep();
		  JOptionPane.showMessageDialog( null, msg, "Click OK",
                                  JOptionPane.ERROR_MESSAGE);
		  }
	}
}
