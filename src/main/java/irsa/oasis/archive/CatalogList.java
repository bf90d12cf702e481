package irsa.oasis.archive;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

import org.apache.crimson.parser.XMLReaderImpl;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 * Fetches the catalog listing over HTTP when constructed and parses the XML with SAX into
 * CatalogEntry objects. The in* flags record which element is currently open, so characters()
 * knows which field the text belongs to.
 */
public class CatalogList
implements ContentHandler, ErrorHandler
{

    // control variables
    boolean debug = false;
    boolean isError = false;
    String errorMsg = null;

    // XML 
    XMLReader parser;
    private Locator locator;
    String archive = null;

    // SAX parser states
    private boolean inerror;
    private boolean inholdings;
    private boolean incatalog;
    private boolean indesc;
    private boolean inserver;
    private boolean indatabase;
    private boolean incatname;
    private boolean inddname;
   
    CatalogEntry currentCatalog = null;
    private Vector catalogs = new Vector(10, 10);

    /** the text of the current element */
    private StringBuffer text = new StringBuffer();

    /**
     * Connect to the server and retrieve catalog listing.
     */
    public CatalogList()
	throws ServiceException {

	// Storage
	String req = null;
	String host = null;
	String port = null;

	String uri = null;

	// Connect to server
	isError = false;
	if (debug) {
	    System.err.println("DEBUG> CatalogList()");
	}

	// SYSTEM VARIABLES
	try {
	    // The system properties host, port and catlist override the defaults below. A failure
	    // reading them is ignored, and the defaults apply.
	    host = System.getProperty("host");
	    port = System.getProperty("port");
	    uri = System.getProperty("catlist");
	}
	catch(Exception e)  {
	    
	}

	if (host == null) {
	    host = "archive.example";	   
	}
	if (port == null) {
	    port = "80";
	}
	if (uri == null) {
	    uri = "/cgi-bin/Oasis/CatList/nph-catlist";
	}
	
	// First get the connection to the server
        URLConnection conn;
        try {
	    if (port == null) {
		req = "http://"+host+uri;
	    } else {
		req = "http://"+host+":"+port+uri;
	    }

	    // Pass along a password, if one is set
            String passwd = System.getProperty("user.password");

	    // Request as shown in debug output, without the password
	    String logReq = req;
            // The password is URL-encoded into the query string. logReq holds a masked copy, so
            // debug output never prints the real value.
            if (passwd != null) {
                logReq = req + "?password=****";
                req += "?password=" + URLEncoder.encode(passwd, "UTF-8");
            }
   
	    // Retrieve the document
	    if (debug) {
		System.err.println("DEBUG> CatalogList(): req = [" + logReq + "]");
	    }

	    URL url = new URL(req);
            if (debug) {
                System.err.println("DEBUG> url = [" + logReq + "]");
            }

	    conn = url.openConnection();
            if (debug) {
                System.err.println("DEBUG> conn = [" + conn.getClass().getName() + "]");
            }

            conn.connect();
            if (debug) {
                System.err.println("DEBUG> connected");
	    }
		
        } catch (IOException e) {
	    if (debug) {
		System.err.println("CatalogList - Error connecting to server: " + e.getMessage());
	    }
            // Any connection failure is reported as a ServiceException that holds only a fixed
            // message.
            throw new ServiceException("Failed to connect to server.");
        }

	
	//================ Parse the XML response =====================
	try {
	    // Get a SAX parser and set-up it to do the work
	    XMLReader reader = new XMLReaderImpl();
	    if (debug) {
		System.err.println("DEBUG> XML parser= " + reader);
	    }

	    reader.setContentHandler(this);
	    reader.setErrorHandler(this);

	    // Never resolve external entities from the response
	    reader.setEntityResolver(new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
		    return new InputSource(new StringReader(""));
		}
	    });

	    // Make sure the response is XML
	    String type = conn.getContentType();
	    if (debug) {
		System.err.println("DEBUG> contentType= " + type);
	    }

	    // The match is exact: a value such as "text/xml; charset=UTF-8" is rejected.
	    if (!type.equals("text/xml")) {
		// This ServiceException is not caught by the IOException or SAXException handlers below,
		// so it reaches the caller unchanged.
		throw new ServiceException("Service reports problem with service");
	    }
	    
	    DataInputStream dstr = 
		new DataInputStream(conn.getInputStream());

	    // Parse the response
	    reader.parse(new InputSource(dstr));
	   
	    // If an error occured, reflect it
	    if (isError) {
		throw new ServiceException("Service ERROR: " + errorMsg);
	    }
	
        }  catch (IOException e) {
	    if (debug) {
		System.err.println("CatalogList - Error reading URI: " + e.getMessage());
	    }
	    throw new ServiceException("I/O problem with catalog list service");
        }  catch(SAXException e) {
	    if (debug) {
		System.err.println("CatalogList - Error in SAX parsing: " + e.getMessage());
	    }
	    throw new ServiceException("XML parsing problem associated with catalog list service");
        }
    }

    
    /**
     * For testing...
     */
    public static void main(String[] argv) {

	// Try to retrieve a catalog list
	try {
	    CatalogList catlist = new CatalogList();
	    
	    // Get number of catalogs
	    int count = catlist.getCount();
	    System.out.println("Catalog count = " + count);

	    // Cycle through the list
	    for (int i=0; i < count; i++) {
		System.out.println("\n\nCatalog " + i + ":");
		System.out.println(catlist.getDescription(i));
		System.out.println(catlist.getServer(i));
		System.out.println(catlist.getDatabase(i));
		System.out.println(catlist.getTableName(i));
		System.out.println(catlist.getDDServer(i));
		System.out.println(catlist.getDDDatabase(i));
		System.out.println(catlist.getDDTableName(i));
	    }
	}
	catch(ServiceException e) {
	    System.out.println("ERROR: " + e.getMessage());
	}
    }


    /* ================================================================
     *                         PUBLIC ACCESSORS
     * ================================================================ */

    /**
     * Return number of catalogs on the server.
     */
    public int getCount() {
	return catalogs.size();
    }


    /**
     * Return the description of the catalog content.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getDescription(int index) {
	// index must be within range; Vector.elementAt throws ArrayIndexOutOfBoundsException
	// otherwise.
	return ((CatalogEntry)catalogs.elementAt(index)).getDesc();
    }


    /**
     * Return the IP name of the server.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getServer(int index) {
	return ((CatalogEntry)catalogs.elementAt(index)).getServer();
    }


    /**
     * Return the name of the database.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getDatabase(int index) {
	return ((CatalogEntry)catalogs.elementAt(index)).getDatabase();
    }


    /**
     * Return the table name of the catalog.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getTableName(int index) {
	return ((CatalogEntry)catalogs.elementAt(index)).getCatname();
    }


    /**
     * Return the IP name of the server for the data dictionary table.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getDDServer(int index) {
	// Reads the same server field as getServer; only the table name has a separate data dictionary
	// value.
	return ((CatalogEntry)catalogs.elementAt(index)).getServer();
    }


    /**
     * Return the name of the data dictionary database.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getDDDatabase(int index) {
	// Reads the same database field as getDatabase.
	return ((CatalogEntry)catalogs.elementAt(index)).getDatabase();
    }


    /**
     * Return the table name of the data dictionary.
     * @param index  A value between 0 and getCount() - 1 inclusive.
     */
    public String getDDTableName(int index) {
	return ((CatalogEntry)catalogs.elementAt(index)).getDDname();
    }



    /* ================================================================
     *                    ContentHandler Interface 
     * ================================================================ */

    /**
     * Sets a reference to the document locator.
     */
    public void setDocumentLocator( Locator locator ) {
	this.locator = locator;
    }


    /**
     * Called after parsing a document starts.
     *
     * @throws SAXException if a SAX exception occurs.
     */
    public void startDocument() 
	throws SAXException {
	if (debug) {
	    System.err.println("DEBUG> CatalogList.startDocument()");
	}
    }


    /**
     * Called at the end of parsing a document.
     * 
     * @throws SAXException if a SAX exception occurs.
     */
    public void endDocument()
	throws SAXException {
	if (debug) {
	    System.err.println("DEBUG> CatalogList.endDocument()");
	}
    }


    /**
     * Processing instructions are ignored.
     */
    public void processingInstruction( String target, String data )
	throws SAXException {
    }


    /**
     * Start of a prefix mapping; ignored.
     *
     * @param prefix the namespace prefix
     * @param uri    the namespace URI
     */
    public void startPrefixMapping(String prefix, String uri) {
	// Unused
    }


    /**
     * End of a prefix mapping; ignored.
     *
     * @param prefix the namespace prefix
     */
    public void endPrefixMapping(String prefix) {
	// Unused
    }


    /**
     * Add XML element.
     *
     * @param uri the element's URN.
     * @param localName the local name of the element.
     * @param qName the raw name of the element.
     * @param attributes the element's attributes.
     * @throws SAXException if a SAX exception occurs.
     */
    public void startElement(String uri, 
				   String localName,
				   String qName, 
				   Attributes attributes)
	throws SAXException {

	text.setLength(0);

	if (debug) {
	    System.out.println("DEBUG> CatalogList.startElement(): " + "rawName = [" + qName + "]");
	}
	
	// Catalog list ERROR
	if (qName.equals("ERROR")) {
	    inerror = true;
	}

	// Catalog list HOLDINGS
	if (qName.equals("Holdings")) {
	    inholdings = true;

	    // Get archive
	    archive = null;
	    // archive is reset for each Holdings element; if the attribute repeats, the last value
	    // wins.
	    for (int i=0; i < attributes.getLength(); i++) {
		if (attributes.getQName(i).equals("archive")) {
		    archive = attributes.getValue(i);
		}
	    }
	}

	// Catalog list CATALOG
	if (qName.equals("catalog")) {
	    incatalog = true;

	    // Get index value
	    String id = null;
	    // id stays null when the catalog element has no index attribute.
	    for (int i=0; i < attributes.getLength(); i++) {
		if (attributes.getQName(i).equals("index")) {
		    id = attributes.getValue(i);
		}
	    }

	    // Create a new entry
	    currentCatalog = new CatalogEntry(id);
	    // The entry is counted as soon as its start tag is seen. Fields whose child elements never
	    // appear stay null.
	    catalogs.add(currentCatalog);
	}

	// Catalog list DESC
	if (qName.equals("desc")) {
	    indesc = true;
	}

	// Catalog list SERVER
	if (qName.equals("server")) {
	    inserver = true;
	}

	// Catalog list DATABASE
	if (qName.equals("database")) {
	    indatabase = true;
	}

	// Catalog list CATNAME
	if (qName.equals("catname")) {
	    incatname = true;
	}

	// Catalog list DDNAME
	if (qName.equals("ddname")) {
	    inddname = true;
	}

    }


    /**
     * Handles end of element.
     *
     * @param uri the namespace URI of the element.
     * @param localName the local name of the element.
     * @param qName the raw name of the element.
     * @throws SAXException if a SAX exception occurs.
     */
    public void endElement(String uri, String localName, String qName)
	throws SAXException {
	
	if (debug) {
	    System.out.println("DEBUG> CatalogList.endElement():   "+ "rawName = [" + qName + "]");
	}
	
	// Catalog list ERROR
	if (qName.equals("ERROR")) {
	    inerror = false;
	}

	// Catalog list CATALOG
	if (qName.equals("catalog")) {
	    incatalog = false;
	}

	// Catalog list DESC
	if (qName.equals("desc")) {
	    indesc = false;
	}

	// Catalog list SERVER
	if (qName.equals("server")) {
	    inserver = false;
	}

	// Catalog list DATABASE
	if (qName.equals("database")) {
	    indatabase = false;
	}

	// Catalog list CATNAME
	if (qName.equals("catname")) {
	    incatname = false;
	}

	// Catalog list DDNAME
	if (qName.equals("ddname")) {
	    inddname = false;
	}
    }     


    /**
     * Handles intervening textual characters in the xml file.
     * @param ch an array containing the characters
     * @param start the starting index associated with the text
     * @param length number of characters to handle
     * @throws SAXException if a SAX exception occurs.
     */
    public void characters( char[] ch, int start, int length )
	throws SAXException {
	if (debug) {
	    System.out.println("DEBUG> CatalogList.characters()");
	} 
	
	// Get the string: the element's text so far, as SAX may split it over several calls
	String str = text.append(ch, start, length).toString();

	// Catalog list ERROR
	if (inerror) {
	    isError = true;
	    errorMsg = str;
	}

	// Catalog list DESC
	if (indesc) {
	    // These setters need currentCatalog, so a catalog start tag must come before any desc,
	    // server, database, catname or ddname element.
	    currentCatalog.setDesc(str);
	}

	// Catalog list SERVER
	if (inserver) {
	    currentCatalog.setServer(str);
	}

	// Catalog list DATABASE
	if (indatabase) {
	    currentCatalog.setDatabase(str);
	}

	// Catalog list CATNAME
	if (incatname) {
	    currentCatalog.setCatname(str);
	}

	// Catalog list DDNAME
	if (inddname) {
	    currentCatalog.setDDname(str);
	}
    }


    /**
     * Handles intervening whitespace in the xml file.
     * @param ch an array containing the characters
     * @param start the starting index associated with the text
     * @param length number of characters to handle
     * @throws SAXException if a SAX exception occurs.
     */
    public void ignorableWhitespace( char[] ch, int start, int length )
	throws SAXException {
	// Unused
    }



    /**
     * Handle any skipped/ignored entity.
     *
     * @param name the entity name of the entity.
     * @throws SAXException if a SAX exception occurs.
     */
    public void skippedEntity(String name)
	throws SAXException {
	// Unused
    }


    /* ================================================================
     *                       ErrorHandler Interface 
     * ================================================================ */
 
    /**
     * Reports a parse warning and aborts parsing.
     *
     * @param exception the SAX parse exception.
     * @throws SAXException always.
     */
    public void warning(SAXParseException exception)
	throws SAXException {
	System.err.println("**XML Parsing Warning**\n" + "  Line:    " 
			   + exception.getLineNumber()+ "\n" 
			   + "  URI:     " + exception.getSystemId() + "\n"
			   + "  Message: " + exception.getMessage());
	// Warnings also abort the parse. Through the constructor's catch, any warning becomes a
	// ServiceException.
	throw new SAXException("XML parser warning encountered");
    }	
 

    /**
     * Reports a parse error and aborts parsing.
     *
     * @param exception the SAX parse exception.
     * @throws SAXException always.
     */
    public void error(SAXParseException exception) 
	throws SAXException {
	System.err.println("**XML Parsing Error**\n"
			   + "  Line:    " + exception.getLineNumber() + "\n"
			   + "  URI:     " + exception.getSystemId() + "\n"
			   + "  Message: " + exception.getMessage());
	throw new SAXException("XML parser error encountered");
    }	
 

    /**
     * Reports a fatal parse error and aborts parsing.
     *
     * @param exception the SAX parse exception.
     * @throws SAXException always.
     */
    public void fatalError(SAXParseException exception)
	throws SAXException {
	System.err.println("**XML Parsing Fatal Error**\n" + "  Line:    " 
			   + exception.getLineNumber() + "\n"
			   + "  URI:     " + exception.getSystemId() + "\n"
			   + "  Message: " + exception.getMessage());
	throw new SAXException("XML parser fatal error encountered");
    }    


    /* ================================================================
     *                         INNER CLASS
     * ================================================================ */

    /**
     * The 'CatalogEntry' class defines a particular catalog entry.
     */
    public class CatalogEntry {

	/**
	 * Non-static inner class, so every entry belongs to its enclosing CatalogList instance.
	 */
	private String id = null;
	private String desc = null;
	private String server = null;
	private String database = null;
	private String catname = null;
	private String ddname = null;

	/**
	 * Constructor.
	 * @param id  index id for catalog.
	 */
	public CatalogEntry(String id) {
	    this.id = id;
	}


	/**
	 * Set the description for catalog.
	 */
	public void setDesc(String val) {
	    desc = val;
	}


	/**
	 * Set the server for catalog.
	 */
	public void setServer(String val) {
	    server = val;
	}


	/**
	 * Set the database for catalog.
	 */
	public void setDatabase(String val) {
	    database = val;
	}


	/**
	 * Set the catalog name.
	 */
	public void setCatname(String val) {
	    catname = val;
	}


	/**
	 * Set the data dictionary name.
	 */
	public void setDDname(String val) {
	    ddname = val;
	}


	/**
	 * Get the description for this catalog.
	 */
	public String getDesc() {
	    return desc;
	}


	/**
	 * Get the name of the server for this catalog.
	 */
	public String getServer() {
	    return server;
	}


	/**
	 * Get the name of the database for this catalog.
	 */
	public String getDatabase() {
	    return database;
	}


	/**
	 * Get the catalog name.
	 */
	public String getCatname() {
	    return catname;
	}


	/**
	 * Get the data dictionary name.
	 */
	public String getDDname() {
	    return ddname;
	}
    }
}
