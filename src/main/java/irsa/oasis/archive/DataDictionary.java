/*
 * Fetches a catalog's column descriptions over HTTP from a data dictionary service and keeps them
 * as an ordered list of entries readable by row index. The constructor does all the work: it
 * builds a query URL from system properties and its four arguments, connects, checks that the
 * reply is XML, and runs a SAX parse with this object as both content and error handler. During
 * the parse, startElement, endElement and characters share a set of "in" flags, a text buffer and
 * the current entry, filling one DDEntry per column element. Once the constructor returns,
 * getCount and the per-field getters read the finished list.
 */
package irsa.oasis.archive;

import irsa.util.URLParms;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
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

/** a class for reading and retrieving column information from the
 *  catalog data dictionary service
 */
public class DataDictionary implements ContentHandler, ErrorHandler {
    /**
     * Debug tracing in the constructor and the SAX callbacks is switched only by this field, and
     * it starts false.
     */
    private boolean debug = false;

    private XMLReader parser;
    private DDEntry  currentRec = null;

    private String archive = null;
    private String ddstr   = null;
    private Locator locator;

    /**
     * One flag per element name: startElement sets it, endElement clears it, and characters reads
     * it to pick which field of the current entry gets the text.
     */
    private boolean indatadict;
    private boolean incolumn;
    private boolean incntr;
    private boolean incolname;
    private boolean indesc;
    private boolean indbtype;
    private boolean informat;
    private boolean innulls;
    private boolean inindx;
    private boolean insel;
    private boolean innnulls;

    /**
     * Holds one DDEntry per column element, in document order, so row i of every getter is the
     * i-th column in the reply.
     */
    private Vector records = new Vector(10,10);

    /** the text of the current element */
    private StringBuffer text = new StringBuffer();


    /** constructor
     *  @param server   server             [e.g. "@rmt_grit"]
     *  @param database database name      [e.g. "fp_2mass"]
     *  @param datadict data dictionary    [e.g. "operation@rmt_gravel:fp_psc_dd"]
     *  @param format   value sent as the "short" parameter
     */
    public DataDictionary (String server, String database, String datadict,
			   String format) throws ServiceException {

	// The connection, the request and the full parse all happen before the constructor returns, so
	// the records are complete by the time a caller can read them; any failure on the way surfaces
	// as a ServiceException.
	if (debug) System.err.println("DEBUG> DataDictionary()");


	//-----------------------
	// build the service URI
	//-----------------------
	String host  = null;
	String port  = null;
	String svc   = null;
	String url   = null;
	DataInputStream in = null;
	URLConnection                     c = null;

	// The system properties host, port and dd override the service location; only host and path
	// have fallbacks, and when port is null the URL carries no port.
	try {
	    host  = System.getProperty("host");
	    port  = System.getProperty("port");
	    svc   = System.getProperty("dd");
	} catch (Exception e) {}

	if (host == null) host = "irsa.ipac.caltech.edu";
	if (svc  == null) svc  = "/cgi-bin/Oasis/DD/nph-dd";

	//-----------------------------------------------
	// Open a stream to the DataDictionary service
	//-----------------------------------------------

	try {

	    if (port == null) url = "http://" + host + svc;
	    else              url = "http://" + host + ":" + port + svc;

	    URLParms urlParms = new URLParms();

	    urlParms.add("server",   server);
	    urlParms.add("database", database);
	    urlParms.add("datadict", datadict);
	    urlParms.add("short",    format);

	    int len = urlParms.getLength();
	    if (len>0) {
		url += "?";
		for (int i=0; i<urlParms.getLength(); i++) {
		    if (i!=0) url += "&";
		    url += urlParms.getKeyword(i);
		    url += "=";
		    url += urlParms.getValue(i);
		}
	    }
            if (debug) System.err.println("DEBUG> DataDictionary(): req = [" + url + "]");
	    // Any IOException while building or opening the URL is reported as the single message
	    // "Failed to connect to server."
	    c = (new java.net.URL(url)).openConnection();
	    c.connect();
	    
        } catch (IOException e) {
            if (debug) System.err.println("DataDictionary - Error reading URI: " + e.getMessage());
            throw new ServiceException("Failed to connect to server.");
        }


	//-----------------------------------------------
	// Use the XML/SAX parser to get metadata
	//-----------------------------------------------

	try {

	    XMLReader par = new XMLReaderImpl();

	    par.setContentHandler(this);
	    par.setErrorHandler(this);

	    // never load external entities referenced by the response
	    par.setEntityResolver(new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
		    return new InputSource(new StringReader(""));
		}
	    });

	    // Only the exact string text/xml passes, so a reply typed with a parameter such as a
	    // charset is rejected; this ServiceException is not caught by the catch blocks below and
	    // reaches the caller directly.
	    String  type = c.getContentType();
	    if (!type.equals("text/xml")) {
		throw new ServiceException("Server reports problem with service");
	    }

	    //---------------------------
	    // set up a SAX-crimson parse
	    //---------------------------
	    in = new DataInputStream(c.getInputStream());

	    InputSource is = new InputSource(in);
	    // The parse runs synchronously and calls back into this object for every element and text
	    // run, filling records before it returns.
	    par.parse(is);
	} catch (IOException e) {
	    if (debug) System.err.println("DataDictionary - Error reading URI: " + e.getMessage());
	    throw new ServiceException("I/O problem with catalog data dictionary service");

	} catch (org.xml.sax.SAXException e) {
	    // The warning, error and fatalError handlers below also end up here, because each one
	    // throws a SAXException.
	    if (debug) System.err.println("DataDictionary - Error in SAX parsing: " + e.getMessage());
	    throw new ServiceException("XML parsing problem associated with catalog data dictionary service");
	}

    }


    public static void main (String[] args) {
	try {
	    DataDictionary dd = new DataDictionary ("@rmt_grit", "fp_2mass", "operation@rmt_gravel:fp_psc_dd", "0");
	    int n = dd.getCount();  
	    System.out.println("Catalog count = " + n);
	    for (int i=0; i<n; i++) {
		System.out.println("\n\nRow " + i + ":");
		System.out.println(dd.getCntr(i));
		System.out.println(dd.getColname(i));
		System.out.println(dd.getDesc(i));
		System.out.println(dd.getDBType(i));
		System.out.println(dd.getFormat(i));
		System.out.println(dd.getNulls(i));
		System.out.println(dd.getIndx(i));
		System.out.println(dd.getSel(i));
		System.out.println(dd.getNNulls(i));
	    }
	} catch (ServiceException se) {
	    System.out.println("ERROR: " + se.getMessage());
	}
    }

    /**
     * Gives the upper bound for the row index accepted by every getter below.
     */
    public int getCount() { 
	return records.size(); 
    }

    /**
     * The index must lie in [0, getCount()); otherwise Vector.elementAt throws. The cast is needed
     * because records is a raw Vector.
     */
    public String getCntr(int i) {
	return ((DDEntry)records.elementAt(i)).getCntr();
    }
    public String getColname(int i) {
	return ((DDEntry)records.elementAt(i)).getColname();
    }
    public String getDesc(int i) {
	return ((DDEntry)records.elementAt(i)).getDesc();
    }
    public String getDBType(int i) {
	return ((DDEntry)records.elementAt(i)).getDBType();
    }
    public String getFormat(int i) {
	return ((DDEntry)records.elementAt(i)).getFormat();
    }
    public String getNNulls(int i) {
	return ((DDEntry)records.elementAt(i)).getNNulls();
    }
    /**
     * These three return Boolean derived from the stored text, where only the exact text "y"
     * counts as true.
     */
    public Boolean getNulls(int i) {
	return ((DDEntry)records.elementAt(i)).getNulls();
    }
    public Boolean getIndx(int i) {
	return ((DDEntry)records.elementAt(i)).getIndx();
    }
    public Boolean getSel(int i) {
	return ((DDEntry)records.elementAt(i)).getSel();
    }


    //--------------------------------------------------------------------------
    // implement the Java XML SAX parser methods
    //--------------------------------------------------------------------------
    public void setDocumentLocator (Locator locator) {
	this.locator = locator;
    }

    public void startDocument () throws SAXException {
	if (debug) System.err.println("DEBUG> DataDictionary.startDocument()");
    }

    public void endDocument () throws SAXException {
	if (debug) System.err.println("DEBUG> DataDictionary.endDocument()");
    }

    public void processingInstruction (String target, String data) throws SAXException {
    }

    public void startPrefixMapping (String prefix, String uri) {
    }

    public void endPrefixMapping (String prefix) {
    }

    public void startElement (String uri, String localName, String rawName, Attributes atts)  throws SAXException {

	// Starting every element with an empty buffer keeps text from an earlier element out of this
	// element's value.
	text.setLength(0);

	if (debug) System.out.println("DEBUG> DataDictionary.startElement(): rawName = [" + rawName + "]");
	
	if (rawName.equals("ERROR")) {

	}
	// Records the archive and dd attributes of the root element; archive is cleared first, so it
	// stays null when the attribute is absent.
	if (rawName.equals("DataDictionary")) {
	    indatadict = true;
	    archive = null;
	    for (int i=0; i<atts.getLength(); i++) {
		if (atts.getQName(i).equals("archive")) archive = atts.getValue(i);
		if (atts.getQName(i).equals("dd"))      ddstr   = atts.getValue(i);
	    }
	}
	// The index attribute becomes the entry's id and stays null when absent. The entry is added at
	// once, so a column with no child elements still counts as a row.
	if (rawName.equals("column"))  {
	    incolumn = true;
	    String value = null;
	    for (int i=0; i<atts.getLength(); i++) {
		if (atts.getQName(i).equals("index")) value = atts.getValue(i);
	    }
	    currentRec = new DDEntry(value);
	    records.add(currentRec);
	}
	// Opening a field element only raises its flag; its value arrives later through characters.
	if (rawName.equals("cntr"))    incntr    = true;
	if (rawName.equals("colname")) incolname = true;
	if (rawName.equals("desc"))    indesc    = true;
	if (rawName.equals("dbtype"))  indbtype  = true;
	if (rawName.equals("format"))  informat  = true;
	if (rawName.equals("nulls"))   innulls   = true;
	if (rawName.equals("indx"))    inindx    = true;
	if (rawName.equals("sel"))     insel     = true;
	if (rawName.equals("nnulls"))  innnulls  = true;
	
    }

    /**
     * Only the flags are cleared here; the text buffer is left alone until the next startElement
     * empties it.
     */
    public void endElement (String uri, String localName, String rawName) throws SAXException {
	
	if (debug) System.out.println("DEBUG> DataDictionary.endElement():   rawName = [" + rawName + "]");
	
	if (rawName.equals("column"))  incolumn  = false;
	if (rawName.equals("cntr"))    incntr    = false;
	if (rawName.equals("colname")) incolname = false;
	if (rawName.equals("desc"))    indesc    = false;
	if (rawName.equals("dbtype"))  indbtype  = false;
	if (rawName.equals("format"))  informat  = false;
	if (rawName.equals("nulls"))   innulls   = false;
	if (rawName.equals("indx"))    inindx    = false;
	if (rawName.equals("sel"))     insel     = false;
	if (rawName.equals("nnulls"))  innnulls  = false;

	
    }

 
  /**
   * The parser may deliver one element's text in pieces, so the setter gets the running total each
   * time. For example, "ra" split into "r" then "a" first sets "r" and then "ra", leaving the full
   * value.
   */
  public void characters (char ch[], int start, int length) throws SAXException {
      
      if (debug) System.out.println("DEBUG> DataDictionary.characters()");
      
      // The element's text so far, as the parser may split it over several calls.
      String s = text.append(ch, start, length).toString();
      
      // Relies on a column element having opened before any field element, because currentRec is
      // first set in startElement for column.
      if (incntr)    currentRec.setCntr(s);
      if (incolname) currentRec.setColname(s);
      if (indesc)    currentRec.setDesc(s);
      if (indbtype)  currentRec.setDBType(s);
      if (informat)  currentRec.setFormat(s);
      if (innulls)   currentRec.setNulls(s);
      if (inindx)    currentRec.setIndx(s);
      if (insel)     currentRec.setSel(s);
      if (innnulls)  currentRec.setNNulls(s);
  }


  public void ignorableWhitespace (char ch[], int start, int length) throws SAXException {
  }

  public void skippedEntity (String name) throws SAXException {
  }


  /**
   * Even a warning aborts the parse: after printing the location and message it throws, and the
   * constructor turns that into a ServiceException.
   */
  public void warning (SAXParseException exception) throws SAXException {  
      System.err.println("**XML Parsing Warning**" +
			 "\n  Line:    " + exception.getLineNumber() +
			 "\n" +
			 "  URI:     " + exception.getSystemId() +
			 "\n" +
			 "  Message: " + exception.getMessage());

      throw new SAXException("XML parser warning encountered");
  }

  public void error (SAXParseException exception) throws SAXException {  
      System.err.println("**XML Parsing Error**" +
			 "\n  Line:    " + exception.getLineNumber() +
			 "\n" +
			 "  URI:     " + exception.getSystemId() +
			 "\n" +
			 "  Message: " + exception.getMessage());
      throw new SAXException("XML parser error encountered");
  }

  public void fatalError (SAXParseException exception) throws SAXException {  
      System.err.println("**XML Parsing Fatal Error**" +
			 "\n  Line:    " + exception.getLineNumber() +
			 "\n" +
			 "  URI:     " + exception.getSystemId() +
			 "\n" +
			 "  Message: " + exception.getMessage());
      throw new SAXException("XML parser fatal error encountered");
  }


  /**
   * A plain holder for one column's fields, filled by characters through the setters and read by
   * the outer getters. As a non-static inner class, each instance belongs to a DataDictionary.
   */
  public class DDEntry {
      private String id       = null;
      private String cntr     = null;
      private String colname  = null;
      private String desc     = null;
      private String dbtype   = null;
      private String format   = null;
      private String nnulls   = null;
      private String nulls    = null;
      private String indx     = null;
      private String sel      = null;

      public DDEntry(String id)          {
	  this.id = id;
      }
      public void setCntr(String s)     { cntr    = s; }
      public void setColname(String s)  { colname = s; }
      public void setDesc(String s)     { desc    = s; }
      public void setDBType(String s)   { dbtype  = s; }
      public void setFormat(String s)   { format  = s; }
      public void setNNulls(String s)   { nnulls  = s; }
      public void setNulls(String s)    { nulls   = s; }
      public void setIndx(String s)     { indx    = s; }
      public void setSel(String s)      { sel     = s; }

      public String getCntr()     { return cntr; }
      public String getColname()  { return colname; }
      public String getDesc()     { return desc; }
      public String getDBType()   { return dbtype; }
      public String getFormat()   { return format; }
      public String getNNulls()   { return nnulls; }
      /**
       * Compares against "y" exactly, so "Y", "yes" or any other text gives false.
       */
      public Boolean getNulls()   { if (nulls.equals("y")) return new Boolean(true);
      else                     return new Boolean(false);      }
      public Boolean getIndx()   { if (indx.equals("y")) return new Boolean(true);
      else                     return new Boolean(false);      }
      public Boolean getSel()   { if (sel.equals("y")) return new Boolean(true);
      else                     return new Boolean(false);      }
  }

}
