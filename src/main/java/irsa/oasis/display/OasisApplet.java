/*
 * Embeds a launch button in a web page that starts the shared Oasis viewer and feeds it data. init
 * reads the applet parameters (data URLs, form URL, property file, flags) and registers a
 * connection with OasisContext. Pressing the button, or the immediate flag, runs a worker thread
 * that creates Oasis once per JVM through OasisContext, builds a request URL from the page's HTML
 * form via the JavaScript bridge, and hands it and the data URLs to the FileTransferManager. After
 * the first launch, image and cursor events copy image and coordinate System properties back into
 * named form fields. destroy releases the connection.
 */
package irsa.oasis.display;

import irsa.oasis.ftm.FileTransferManager;
import irsa.util.URLParms;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import netscape.javascript.JSObject;

public class   OasisApplet  
    extends JApplet
    implements ActionListener {

    /**
     * Rebuilt by every makeContentPane call, so it refers to the button most recently placed in a
     * content pane.
     */
    protected JButton launchButton;
    /**
     * False only when built by main; then no status bar is used and the page form is never updated
     * at load.
     */
    private boolean inAnApplet  = true;
    /**
     * Holds the most recent launch thread; each click replaces it without waiting for the previous
     * one to finish.
     */
    Thread worker;
    
    /**
     * Static, so every applet instance in the JVM sees the viewer any of them created; refreshed
     * from OasisContext at the start of each launch.
     */
    private static  Oasis oasis         = null;
    private static FileTransferManager   ftm            = null;
    private String formURL              = null;
    /**
     * Resolved dataurl0..dataurl9 values in parameter order; absent parameters leave no entry, so
     * an index here need not match the parameter's digit.
     */
    private Vector dataURLs             = new Vector(10,10);
    private String dataType             = null;
    private String propertyFile         = null;
    /**
     * Passed with every request to addRequest; true only when the datafilter parameter equals
     * true, ignoring case.
     */
    private boolean dataFilter          = false;
    private boolean immediate           = false;

    /**
     * Set by parseHTML when a non-null urlref field was read; while true, the other form fields
     * are not appended as query parameters.
     */
    private boolean isUrlref            = false;

    /**
     * Name of the page form, from the formid parameter; null turns off all form reading and
     * writing.
     */
    private String  formName            = null;
    private JApplet applet              = this;
    /** set once this applet updates the page's form on image and cursor events */
    private boolean formListening = false;
    private String  buttonText          = "Oasis"; 
    /**
     * Connection count returned by OasisContext when this applet registered in init.
     */
    private  int    conid               = -1;

    /**
     * Static guard set while one worker constructs Oasis, so a second launch during that time
     * builds no second viewer and reports an error instead.
     */
    private static boolean oasisCreating= false;

    /**
     * Page window and document cached by the last parseHTML or updateHTML call.
     */
    private  JSObject win;
    private  JSObject doc;

    private  boolean debug = false;

   

    /**
     * Constructor the browser uses; behaves as an embedded applet.
     */
    public OasisApplet() {
	this(true);
    }

    /**
     * On OS names beginning with Windows 9, sets user.dir to the user's home directory; the length
     * test keeps substring(0,9) from throwing on shorter names. As an applet it registers itself
     * with OasisContext and sets the root pane client property before any UI is built.
     */
    public OasisApplet(boolean inAnApplet) {
        String OSName = System.getProperty("os.name");
        if (OSName.length() >= 9) {
            if (OSName.substring(0,9).equals("Windows 9")){
                System.setProperty("user.dir",System.getProperty("user.home"));
            }
        }
	this.inAnApplet = inAnApplet;
	if (inAnApplet) {
	    OasisContext.setApplet(OasisApplet.this);
	    getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);
	}
    }

    public String[][] getParameterInfo() {
	// Parameter descriptions as name, type and meaning triples.
	String[][] info = {
	    {"label",   "string",   "Launch button label"},
	    {"formurl", "string",   "URL base for form data reference"},
	    {"dataurl0","string",   "direct URL data reference"},
	    {"dataurl1","string",   "direct URL data reference"},
	    {"dataurl1","string",   "direct URL data reference"},
	    {"dataurl2","string",   "direct URL data reference"},
	    {"dataurl3","string",   "direct URL data reference"},
	    {"dataurl4","string",   "direct URL data reference"},
	    {"dataurl5","string",   "direct URL data reference"},
	    {"dataurl6","string",   "direct URL data reference"},
	    {"dataurl7","string",   "direct URL data reference"},
	    {"dataurl8","string",   "direct URL data reference"},
	    {"dataurl9","string",   "direct URL data reference"},
	    {"datatype","string",   "data type"},
	    {"datafilter","string",   "data filter to convert tbl format"},
	    {"propertyfile","string",   "property file"},
	    {"immediate","string",   "if it exists, start Oasis and send data URL immediately"} 
	};	
	return info;
    }

    public String getAppletInfo() {
	return "OasisApplet";
    }

    /**
     * Replaces the form URL and rebuilds the content pane, which creates a new launch button; the
     * new URL takes effect at the next parseHTML call.
     */
    public void setURL(String url) {
	this.formURL = url;
	setContentPane(makeContentPane());
    }


    /**
     * Reads all parameters, registers the connection and builds the UI. Every read is guarded
     * because getParameter yields null for an absent name and the following String call then
     * throws NullPointerException, which each catch turns into the default.
     */
    public void init() {
	super.init(); 

	// Ten slots, dataurl0 through dataurl9.
	for (int i=0; i< 10; i++) {
	    try {
		if (debug) {
		    System.out.println("Looking for parameter:  dataurl" + i);
		}
		String urlStr = applet.getParameter("dataurl" + i);
		if (debug) {
		    System.out.println("Found: " + urlStr);
		}
		// A missing parameter is null, so equals throws and the catch skips the slot; the literal
		// text null is skipped as well.
		if (!urlStr.equals("null")) {
		    if (urlStr.length()>= 7 && 
			!urlStr.substring(0,7).equals("file://") &&
			!urlStr.substring(0,7).equals("http://")) {
			try {
			    URL codeBase=getDocumentBase();
			    urlStr = new URL(codeBase, urlStr).toString(); 
			} catch (java.net.MalformedURLException x) { 
			}
		    }
		    dataURLs.add(urlStr);
		} 	
	    } catch (NullPointerException np) {
		if (debug)
		    System.out.println("NullPointerException: " +
				    np.getMessage()); 
	    }
	}
	try {
	    formURL = applet.getParameter("formurl");
	    // Convert to a fully-qualified URL.
	    if (formURL.length()>= 7 && !formURL.substring(0,7).equals("http://")) {
		try {
		    URL codeBase=getDocumentBase();
		    formURL = new URL(codeBase, formURL).toString(); 
		} catch (java.net.MalformedURLException x) { }
	    }
	} catch (NullPointerException np) {
	    formURL = null;
	}
	try {
	    dataType = applet.getParameter("datatype");
	} catch (NullPointerException np) {
	    dataType = null;
	}

	try {
	    // Both absent and empty labels fall back to Oasis.
	    buttonText = applet.getParameter("label");
	    if (buttonText == null || buttonText.length() < 1) {
		buttonText = "Oasis";
	    }
	} catch (NullPointerException np) {
	    buttonText = "Oasis";
	}

	try {
	    // Only the text true, in any case, turns the flag on; any other value or absence leaves it
	    // false.
	    String filt = applet.getParameter("datafilter");
	    if (filt.equalsIgnoreCase("true")) {
		dataFilter = true;
	    }
	} catch (NullPointerException np) {
	    dataFilter = false;
	}
	try {
	    String firstStr = applet.getParameter("immediate");
	    if (firstStr.equalsIgnoreCase("true")) {
		immediate = true;
	    }
	} catch (NullPointerException np) {
	    immediate = false;
	}


        try {
            if (debug)
                System.out.println("xxx1 getParameter(propertyfile)");
	    // Uses the given value, or a default path on the code base's host when the parameter is
	    // absent.
	    String pfile = applet.getParameter("propertyfile");
	    if (debug) {
		System.out.println("OasisApplet: pfile= "+ pfile);
	    }
            if (pfile != null) {
                propertyFile = pfile;
            }
            else {
                pfile = "/applications/Oasis/applet/Oasis.conf";
            }
            // A full URL is used as it is; a path is taken on the code base's server.
            if (pfile.startsWith("http://")) {
                propertyFile = pfile;
            } else {
                propertyFile = "http://"+ getCodeBase().getHost();
                int port = getCodeBase().getPort();
                if (port != -1) {
                    propertyFile = propertyFile+ ":" + port;
                }
                propertyFile  += pfile;
            }
            
            if (debug)
                System.out.println("propertyFile= "+propertyFile);

            /* set as a Java System property so that all objects can access
             * it.
             */
            System.setProperty("propertyfile", propertyFile);
	} catch (NullPointerException np) {
            if (debug)
                System.out.println("xxx2: " + np.getMessage());
	}

	try {
	    formName =  applet.getParameter("formid");
	} catch (NullPointerException np) {
	    formName = null;
	}	
	// Counted before the UI is built; destroy undoes it, and OasisContext clears the shared viewer
	// when the count returns to zero.
	conid= OasisContext.incrementConnections();
	// Fills the form's oasis fields at load time; updateHTML writes nothing until
	// image.projection.status is true.
	if (this.inAnApplet ) {
	    updateHTML();
	}

	setContentPane(makeContentPane());
	if (debug) {
     	    System.out.println("OasisApplet.init: ");
	    System.out.println("formURL    = " + formURL);
	    for (int i=0; i< dataURLs.size(); i++) {
		System.out.println("dataurl"+i+"  = " + (String) dataURLs.elementAt(i));
	    }
	    System.out.println("dataType   = " + dataType);
	    System.out.println("dataFilter = " + dataFilter);
	    System.out.println("immediate  = " + immediate);
	    System.out.println("formName   = " + formName);
	}
	// Launches at once with a synthetic event; actionPerformed uses the event only in debug
	// output, so its source and command do not matter.
	if (immediate) {
	    Object source = new Object();
	    actionPerformed(new ActionEvent(source, 1,
					    "dummy"));
	}

    } // end init
    
   /**
    * Builds a white panel with a black matte border holding only the launch button. Called by
    * init, setURL and main, each time making a new button wired to this listener, with keyboard
    * mnemonic D.
    */
   public Container makeContentPane() {
 
	launchButton = new JButton(buttonText);
	launchButton.setSize(120, 30);
	launchButton.setVerticalTextPosition(SwingConstants.CENTER);
	launchButton.setHorizontalTextPosition(SwingConstants.LEFT);
	launchButton.setMnemonic(KeyEvent.VK_D);
	launchButton.addActionListener(this);

	JPanel contentPane = new JPanel();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(launchButton, BorderLayout.CENTER);
	contentPane.setBackground(Color.white);
	contentPane.setBorder(BorderFactory.createMatteBorder(1,1,2,2, Color.black));

	return contentPane;
    }

    /**
     * Builds the request URL: starts from formURL, walks the page form through the JavaScript
     * bridge, and either appends a urlref field's value to the URL or collects name and value of
     * the other fields as query parameters. Returns formURL unchanged when there is no form name,
     * no page window or no usable field; a JSException stops the walk but keeps the fields already
     * collected.
     */
    private String parseHTML() {
	URLParms urlParms = new URLParms();
	String urlStr = formURL;
	if (debug) {
	    System.out.println("OasisApplet.parseHTML: urlStr= "+urlStr);
	}
        
        try {
            if (formName != null) {
                win=OasisContext.getWindow(applet);  
                doc = (JSObject) win.getMember("document"); 
                // The bridge may report the element count as Integer or String; any other type
                // leaves the count at 0 and no element is read.
                Object olen= doc.eval("window.document."+formName+".length");
                if (olen != null) {
                    int nKeyword= 0;
                    if (olen.getClass().getName().equals("java.lang.Integer")) {
                        nKeyword = ((Integer)olen).intValue();
                    }
                    else if (olen.getClass().getName().equals("java.lang.String")) {
                        nKeyword = (new Integer((String)olen)).intValue();
                    }
                    if (debug) {
                        System.out.println("nKeyword= "+nKeyword);
                    }
                    for (int i=0; i<nKeyword; i++) {
                        String kwd = 
                        (String)doc.eval("window.document."+formName+".elements["+i+"].name"); 
                        if (debug)
                            System.out.println("keyword "+i+": ["+kwd+"]");
                        // Unnamed or untyped elements are skipped, and the walk goes on with the
                        // next one.
                        if (kwd == null) {
                            continue;
                        }
                        String kwdType = 
                        (String)doc.eval("window.document."+formName+".elements["+i+"].type"); 
                        if (debug)
                            System.out.println("-->        ["+kwdType+"]");
                        if (kwdType == null) {
                            continue;
                        }
                        String value = null;
                        // Text-like fields always contribute, with an empty string for a null
                        // value.
                        if (kwdType.equals("text") || 
                            kwdType.equals("textarea") || kwdType.equals("hidden")) {
                            // text & textarea & hidden have the same syntax
                            value = (String)doc.eval("window.document."+formName+
                                                     ".elements["+i+"].value");
                            if (value == null) {
                                value = "";
                            }
                        }
                        else if (kwdType.equals("radio")) {
                            // Only a checked radio button contributes its value; unchecked ones
                            // give null and are left out. The checked flag may come back as
                            // Boolean or as the string true.
                            Object ochecked= 
                            doc.eval("window.document."+formName+
                                     ".elements["+i+"].checked");
                            if (ochecked.getClass().getName().equals("java.lang.Boolean")) {
                                boolean checked = 
                                    ((Boolean)doc.eval("window.document."+formName+
                                                ".elements["+i+"].checked")).booleanValue(); 
                                if (checked) {
                                    value = (String)doc.eval("window.document."+formName+
                                                             ".elements["+i+"].value");
                                }
                                else {
                                    value = null;
                                }
                            }
                            else if (ochecked.getClass().getName().equals("java.lang.String")){
                                boolean checked = 
                                    ((String)doc.eval("window.document."+formName+
                                                ".elements["+i+"].checked")).equals("true"); 
                                if (checked) {
                                    value = (String)doc.eval("window.document."+formName+
                                                             ".elements["+i+"].value");
                                }
                                else {
                                    value = null;
                                }
                            }
                        }
                        else if (kwdType.equals("select-one")) {
                            // Value of the currently selected option, or empty when it is null.
                            value = (String)doc.eval("window.document."+formName+
                                                     ".elements["+i+
                                                     "].options[window.document."+formName+
                                                     ".elements["+i+"].selectedIndex].value");
                            if (value == null) {
                                value = "";
                            }
                        }
                        else if (kwdType.equals("checkbox")) {
                            // will return 0/1 depending on whether is unchecked/checked
                            Object ochecked= 
                            doc.eval("window.document."+formName+
                                     ".elements["+i+"].checked");
                            // Checkboxes always contribute, so an unchecked box is still sent as
                            // 0; other element types such as buttons leave value null and are
                            // dropped below.
                            if (ochecked.getClass().getName().equals("java.lang.Boolean")) {
                                value = ((Boolean)ochecked) ? "1" : "0";
                            }
                            else if (ochecked.getClass().getName().equals("java.lang.String")){
                                value = ((String)ochecked).equals("true") ? "1" : "0"; 
                            }
                        }
                        if (debug) {
                            System.out.println("name= "+kwd+" type= "
                                               +kwdType+"value= "+value);
                        }
                        
                        if (value != null) {
                            if (kwd.equalsIgnoreCase("urlref")) {
                                urlStr += value;
                                isUrlref = true;
                            }
                            else {
                                urlParms.add(kwd,value);
                            }
                        }
                    }
                }
            }
	} catch (netscape.javascript.JSException ex) {
            if (debug)
                System.out.println("JSObject exception");
	}
		
	int nparms = urlParms.getLength();
	if (debug) {
	    System.out.println("nparms= "+nparms);
	    System.out.println("isUrlref= "+isUrlref);
	}
	if (nparms > 0 && !isUrlref && urlStr != null) {
	    int lq = urlStr.lastIndexOf('?');
	    if (lq == -1) {
		urlStr += "?";
	    }
	    else {
		urlStr += "&";
	    }
	    for (int i=0; i<urlParms.getLength(); i++) {
		if (i!= 0) {
		    urlStr += "&";
		}
		urlStr += urlParms.getKeyword(i);
		urlStr += "=";
		urlStr += urlParms.getValue(i);
	    }
	}
	if (debug) {
	    System.out.println("after parse: urlStr= "+urlStr);
	}
	return urlStr;
    }
    /**
     * Update values in html form from Oasis properties:
     * <br>
     * <table border>
     *    <tr><td>image.coord</td><td>oasisImCenter</td></tr>
     *    <tr><td>image.loncenter</td><td>oasisImLon</td></tr>
     *    <tr><td>image.latcenter</td><td>oasisImLat</td></tr>
     *    <tr><td>image.radius</td><td>oasisImRadius</td></tr>
     *    <tr><td>image.xsize</td><td>oasisImXSize</td></tr>
     *    <tr><td>image.ysize</td><td>oasisImYSize</td></tr>
     *    <tr><td>image.rotation</td><td>oasisImRotation</td></tr>
     *    <tr><td>image.projtype</td><td>oasisImProjType</td></tr>
     *    <tr><td>image.csys</td><td>oasisImCsys</td></tr>
     *    <tr><td>image.epoch</td><td>oasisImEpoch</td></tr>
     *    <tr><td>image.file</td><td>oasisImFile</td></tr>
     *    <tr><td>coord.current</td><td>oasisCurCoord</td></tr>
     *    <tr><td>coord.lon</td><td>oasisCurLon</td></tr>
     *    <tr><td>coord.lat</td><td>oasisCurLat</td></tr>
     *    <tr><td>coord.csys</td><td>oasisCurSys</td></tr>
     *    <tr><td>coord.epoch</td><td>oasisCurEpoch</td></tr>
     * </table>
     */
    private void updateHTML() {
        try {
            if (formName != null) {
                win=OasisContext.getWindow(applet);  
                doc = (JSObject) win.getMember("document"); 
                Object olen= doc.eval("window.document."+formName+".length");
                if (olen != null) {
                    int nKeyword= 0;
                    if (olen.getClass().getName().equals("java.lang.Integer")) {
                        nKeyword = ((Integer)olen).intValue();
                    }
                    else if (olen.getClass().getName().equals("java.lang.String")) {
                        nKeyword = (new Integer((String)olen)).intValue();
                    }
                    if (debug) {
                        System.out.println("nKeyword= "+nKeyword);
                    }
                    for (int i=0; i<nKeyword; i++) {
                        String kwd = 
                        (String)doc.eval("window.document."+formName+".elements["+i+"].name"); 
                        // Unlike parseHTML, the first unnamed element ends the walk, so fields
                        // after it are never updated.
                        if (kwd == null) {
                            break;
                        }
                        String kwdType = 
                        (String)doc.eval("window.document."+formName+".elements["+i+"].type"); 
                        String value = null;
                        // Only text, textarea and hidden fields can be written; the value read
                        // here is used just for debug output.
                        if (kwdType.equals("text") || 
                            kwdType.equals("textarea") || kwdType.equals("hidden")) {
                            // text & textarea & hidden have the same syntax
                            value = (String)doc.eval("window.document."+formName+
                                                     ".elements["+i+"].value");
                            if (value == null) {
                                value = "";
                            }
                            // only update the form once the image projection
                            // system properties have been set.
                            String projStatus= "";
                            // Until the image projection status property reads true, every field
                            // is left as it is.
                            projStatus= System.getProperty("image.projection.status");
                            if (projStatus == null) {
                                projStatus= "";
                            }
                            if (projStatus.equals("true")) { 
                                // Each value goes through jsString because it is spliced into a
                                // double-quoted string literal in the evaluated statement; an
                                // unset property writes the text null.
                                if (kwd.equals("oasisImCenter")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                              jsString(System.getProperty("image.coord"))+"\";");
                                }
                                else if (kwd.equals("oasisImLon")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                              jsString(System.getProperty("image.loncenter"))+"\";");
                                }
                                else if (kwd.equals("oasisImLat")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.latcenter"))+"\";");
                                }
                                else if (kwd.equals("oasisImRadius")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.radius"))+"\";");
                                }
                                else if (kwd.equals("oasisImXSize")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.xsize"))+"\";");
                                }
                                else if (kwd.equals("oasisImYSize")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.ysize"))+"\";");
                                }
                                else if (kwd.equals("oasisImRotation")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.rotation"))+"\";");
                                }
                                else if (kwd.equals("oasisImProjType")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.projtype"))+"\";");
                                }
                                else if (kwd.equals("oasisImCsys")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.csys"))+"\";");
                                }
                                else if (kwd.equals("oasisImEpoch")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.epoch"))+"\";");
                                }
                                else if (kwd.equals("oasisImFile")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("image.file"))+"\";");
                                }
                                else if (kwd.equals("oasisCurCoord")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("coord.current"))+"\";");
                                }
                                else if (kwd.equals("oasisCurLon")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("coord.lon"))+"\";");
                                }
                                else if (kwd.equals("oasisCurLat")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("coord.lat"))+"\";");
                                }
                                else if (kwd.equals("oasisCurSys")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("coord.csys"))+"\";");
                                }
                                else if (kwd.equals("oasisCurEpoch")) {
                                    doc.eval("window.document."+formName+
                                              ".elements["+i+"].value = \""+
                                             jsString(System.getProperty("coord.epoch"))+"\";");
                                }
                            } 
                        }

                        if (debug) {
                            System.out.println("name= "+kwd+" type= "+kwdType+"value= "+value);
                        }
                    }
                }
            }
	} catch (netscape.javascript.JSException ex) {
            if (debug)
                System.out.println("JSObject exception");
	}
    }
    
    /**
     * Escape a value for use inside a double-quoted JavaScript string.
     */
    private static String jsString(String s) {
        // Returns the bare word null for a null input, which callers place inside quotes.
        if (s == null) {
            return "null";
        }
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int k = 0; k < s.length(); k++) {
            char c = s.charAt(k);
            switch (c) {
            case '\\': sb.append("\\\\"); break;
            case '"':  sb.append("\\\""); break;
            case '\'': sb.append("\\'"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            case '\t': sb.append("\\t"); break;
            default:
                if (c < 0x20 || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                    String hex = Integer.toHexString(c);
                    sb.append("\\u");
                    // Pads the hex digits on the left to four, e.g. 3c becomes 003c.
                    for (int p = hex.length(); p < 4; p++) {
                        sb.append('0');
                    }
                    sb.append(hex);
                }
                else {
                    sb.append(c);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Runs each launch on a new named thread so the caller, the event thread or init, returns at
     * once. The thread takes the shared viewer from OasisContext, creates it if none exists and no
     * other thread is creating it, then sends the form-derived URL followed by the data URLs.
     */
    public void actionPerformed(ActionEvent e) {
	if (debug) {
	    System.out.println("actionPerformed(): e = "+e);
	}

	worker = new Thread() {

                public void run() { 

                    oasis=OasisContext.getOasis();

                    if (oasis == null) {
                        // this is the first connection
                        if (inAnApplet)
                            applet.showStatus("Starting Oasis.");
                        
                        // When another thread is already creating Oasis, this one skips creation;
                        // oasis stays null and the user is told to try again.
                        if (!oasisCreating) {
                            oasisCreating= true;
                            if (inAnApplet)
                                applet.showStatus("Starting Oasis ...");
                            else
                                System.out.println("Starting Oasis ...");

                            oasis =  new Oasis(propertyFile, inAnApplet);
                            
                            // Registered before it is shown so later launches and other applets
                            // find it through OasisContext.
                            OasisContext.setOasis(oasis);
                            
                            oasis.setVisible(true);
                            oasis.repaint();
                            if (inAnApplet)
                                applet.showStatus("Starting Oasis ... done.");
                            else
                                System.out.println("Starting Oasis ... done.");
                            ftm= OasisContext.getFileTransferManager();
                            // The manager's size is set only by the thread that created the
                            // viewer.
                            ftm.setSize(525, 225);

                            oasisCreating= false;
                        } 
                    } 
                    if (oasis != null) {
                        // a later launch brings the existing window back
                        oasis.setVisible(true);
                        oasis.toFront();
                        // the page's form follows the image shown and the cursor
                        if (inAnApplet && !formListening) {
                            formListening = true;
                            oasis.imageViewer.addPropertyChangeListener(new PropertyChangeListener() {
                                public void propertyChange(PropertyChangeEvent evt) {
                                    String name = evt.getPropertyName();
                                    if (name.equals("NewImage") || name.equals("UpdateCoordLabel"))
                                        updateHTML();
                                }
                            });
                        }
                        ftm= OasisContext.getFileTransferManager();
                        if (inAnApplet)
                            applet.showStatus("Sending request to File Transfer Manager");
                        // The form request goes first; a null URL, as when no formurl was given,
                        // sends nothing here.
                        String url = parseHTML();
                        if (debug) {
                            System.out.println("workerThread: url= "+url);
                        }
                        if (url != null) {
                            if (debug) {
                                System.out.println("OasisApplet.actionPerformed(): sending [ "+
                                               url+"] to FTM (1)");
                            }
                            ftm.addRequest(url, dataFilter);
                            if (ftm.getErrorStatus()) {
                                errorBeep(ftm.getErrorMsg());
                            }
                        }
                        if (dataURLs.size() > 0) {
                            for (int i=0; i< dataURLs.size(); i++) {
                                String dataurl = (String) dataURLs.elementAt(i);
                                if (!dataurl.equals("null") &&
                                    !dataurl.equals("")) {
                                    if (dataurl.startsWith("file://")) {
                                        oasis.openFile(dataurl.substring(7));
                                    }
                                    else {
                                        if (debug) {
                                            System.out.println("OasisApplet.actionPerformed(): " +
                                                               "sending [ "+dataurl+"] to FTM (2)");
                                        }
                                        ftm.addRequest(dataurl, dataFilter);
                                    }
                                }
                            }
                            if (ftm.getErrorStatus()) {
                                errorBeep(ftm.getErrorMsg());
                            }
                        }
                    }
                    else {
                        // Reached when another launch was still creating Oasis.
                        errorBeep("Please try again when oasis is created.");
                    } 
		}
	    };	
	worker.setName("OASIS Thread"); 
	worker.start();
    }

    /**
     * Nothing happens on start or stop; the viewer is left running while the page changes
     * visibility.
     */
    public void start() {
    }

    public void stop() {
    }
    
    /**
     * Releases the connection counted in init; the last one makes OasisContext drop the shared
     * viewer and manager.
     */
    public void destroy() {
        OasisContext.decrementConnections();
    }


    /**
     * Beeps and shows a modal error dialog with no parent window; the calling worker thread waits
     * until it is dismissed.
     */
    private void errorBeep(String msg) {
	java.awt.Toolkit.getDefaultToolkit().beep();
	JOptionPane.showMessageDialog(null, msg, "Click OK", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns a JVM System property by key, such as the image and coordinate values updateHTML
     * copies into the form; null when unset.
     */
    public String oasisProperty(String key) {
	return System.getProperty(key);
    }



	
    
    /**
     * Runs the button in a standalone frame. init is not called, so the label stays Oasis, no data
     * URLs, form name or property file are read and formURL is null; a click therefore only
     * creates and shows Oasis with a null property file. Closing the frame exits the JVM.
     */
    public static void main(String s[]) { 
        JFrame frame = new JFrame("Application version: OasisApplet");
        
        frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }});
       
        OasisApplet appl= new OasisApplet(false);


        frame.setContentPane(appl.makeContentPane()); 
        frame.pack();
        frame.setVisible(true); 
        frame.repaint();
    } 


}
