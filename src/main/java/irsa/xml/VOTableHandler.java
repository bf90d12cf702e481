package irsa.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

/**
 *  SAX XML Event handler.
 *
 *  Example use:
 *
 *      VOTableHandler h = new VOTableHandler ("uri");
 *      h.takeControl();
 */
public class VOTableHandler
    implements ContentHandler, ErrorHandler, XMLDataParser {

    private XMLReader parser;
    private String xmlFile = null;

    // The current node path in parsing, with root of path first
    // and the current element last.  The command parser uses the
    // node path to determine appropriate tag handlers.
    private ArrayList currentNodePath = new ArrayList();

    private boolean debug = false;
    private RandomAccessFile file = null;
    private RandomAccessFile outFile = null;
    private FileInputStream in = null;
    private java.io.PrintStream out = null;
    private int pass = 0;
    private int rowCount = 0;
    private int colCount = 0;
    private int maxCols = 0;
    /**
     * colNames and colWidths are parallel, one entry per declared column, indexed from 0 to
     * maxCols-1.
     */
    private Vector colNames = new Vector (10, 10);
    private Vector colWidths = new Vector (10, 10);
    private String tblFile = null;
    private String cellValue = null;

    private Locator locator;  // Space for storing relative document location.
    private Vector children = new Vector (10,10), parents = new Vector (10,10);
    private XMLDataParser parent;

    /**
     *  XML Node names.
     */
    public static class NodeName {
        public static final String VOTABLE = "VOTABLE";
        public static final String RESOURCE = "RESOURCE";
        public static final String TABLE = "TABLE";
        public static final String FIELD = "FIELD";
        public static final String DATA = "DATA";
        public static final String TABLEDATA = "TABLEDATA";
        public static final String TR = "TR";
        public static final String TD = "TD";
    }


    /**
     *  Interface to StartElement handlers, invoked by the XML parser
     *  when a startElement event is intercepted.
     */
    public static interface StartElementHandlerAction {
        public Object action (VOTableHandler xmlh, Attributes atts) throws SAXException;
    }


    /**
     *  Interface for endElement handlers.  The endElement() method
     *  looks up a child of this class in a hashtable by the name of
     *  the XML node of the endElement event, and invokes the action()
     *  method if found to perform any additional processing required.
     *  A default endElement handler action will be used if this
     *  element is not found.
     */
    public static interface EndElementHandlerAction {
        public void action (VOTableHandler xmlh) throws SAXException;
    }

    /**
     *  This method is called by the XML parser when it intercepts a
     *  character data event.  This event is not always generated with
     *  all of the contiguous character data of an XML node, so it
     *  cannot always necessarily be trusted if used alone for
     *  non-leaf nodes.
     */
    public static interface CharHandlerAction {
        public void action (VOTableHandler xmlh, char chars[], int start, int end)
            throws SAXException;
    }


    /**
     *  Create a new VOTableHandler to parse the named XML file.  The
     *  file is parsed twice: the first pass collects the column names
     *  and widths, the second writes the table to a ".tbl" file.
     *
     *  @param  xmlFile         file name of xml file
     */
    public VOTableHandler (String xmlFile)
	throws IOException, ParserConfigurationException, SAXException {

	if (debug)
	    System.out.println ("VOTable DEBUG> VOTableHandler(\"" + xmlFile + "\")");

	this.xmlFile = xmlFile;
	// The extension is cut at the last dot, so "cat.xml" gives "cat.tbl"; a name with no dot gets
	// ".tbl" appended, so "cat" gives "cat.tbl".
	int i = xmlFile.lastIndexOf('.');
	if (i<0)
	    tblFile = xmlFile + ".tbl";
	else
	    tblFile = xmlFile.substring(0,i) + ".tbl";

	// The table output is opened and truncated before either pass; a failed pass removes it.
	outFile = new RandomAccessFile (xmlFile, "r");
	out = new java.io.PrintStream (
		    new java.io.FileOutputStream(tblFile));

	// Must run before either parse, because every SAX callback looks up its action in these
	// tables.
	init ();

	// Open the XML file.
	file = new RandomAccessFile (xmlFile, "r");
	in = new FileInputStream (xmlFile);

	// Create the parser object.
	SAXParserFactory factory = SAXParserFactory.newDefaultInstance();
        factory.setValidating (false);
        // These settings stop the parser from reading external entities or an external DTD.
        // setFeature throws if the parser does not recognize a feature name, and that exception
        // leaves the constructor.
        factory.setFeature (
            "http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature (
            "http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature (
            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        factory.setXIncludeAware (false);
        SAXParser saxParser = factory.newSAXParser();
	parser = saxParser.getXMLReader();
	parser.setContentHandler (this);
	parser.setErrorHandler (this);

	// Start the parser to read in the XML file for the first pass.
	if (debug)
	    System.out.println (
		"VOTable DEBUG> VOTableHandler(file) starting parser.  Pass 1.");
	// Pass 1 only records column names and widths. The TABLE start tag, where the header is
	// written, comes before its FIELDs, so the header cannot be printed until a full pass has
	// measured everything.
	pass = 1;
	parse ();

	if (debug)
	    System.out.println (
		"VOTable DEBUG> VOTableHandler(file) starting parser.  Pass 2.");
	// The first stream has been read to its end, so pass 2 needs a freshly opened stream.
	in.close ();
	file.close ();


	file = new RandomAccessFile (xmlFile, "r");
	in = new FileInputStream (xmlFile);

	// Start the parser to read in the XML file again for the second pass.
	pass = 2;
	// colNames, colWidths and maxCols carry over from pass 1 on purpose; only the row counter
	// restarts. colCount is reset at every TR.
	rowCount = 0;
	// The same reader and handler tables are reused. currentNodePath must be empty again by now
	// for the parent checks to match.
	parse ();
    }


    /**
     *  Runs one pass over the file. A failed pass removes the partial table, so that the next
     *  try converts the file again rather than finding an empty table.
     */
    private void parse () throws IOException, SAXException {
	try {
	    parser.parse (new InputSource(in));
	} catch (IOException | SAXException | RuntimeException e) {
	    out.close ();
	    new File (tblFile).delete ();
	    throw e;
	}
    }

    /**
     *  Get the SAX XMLReader for this parser.  May be used to
     *  determine parser capabilities (see org.xml.sax.XMLReader).
     *
     *  @return                 XMLReader parser object.
     */
    public XMLReader getParser () {
        return (parser);
    }

    /**
     *  Get the document-relative location as maintained by the SAX
     *  XML parser.  Used for generating error messages.
     *
     *  @return                 SAX Locator object for current node.
     */
    public Locator getLocator() {
        return (this.locator);
    }

    public String getTableFileName () {
	return (tblFile);
    }


    /**
     *  Called by the XML parser to set the document locator, a
     *  reference to the internal locator object used by the parser.
     *  The document locator may be queried later to determine
     *  location within the document, e.g., of the error node.
     */
    public void setDocumentLocator (Locator locator) {
        this.locator = locator;
    }


    /**
     *  Initialize the VOTableHandler, specifically defining the
     *  Hashtables which allow us to replace the default startElement,
     *  endElement, and characters data handlers with custom versions
     *  for a given XML node.
     */
    private void init() {
        // Create new Hashtables for the child element event handlers.
        startElementHandlerHashtable = new Hashtable();
        charDataHandlerHashtable = new Hashtable();
        endElementHandlerHashtable = new Hashtable();
        defaultHandlerHashtable = new Hashtable();

        initDefaultHandlerHashtable();
        initStartHandlerHashtable();
        initEndHandlerHashtable();
        initCharDataHandlerHashtable();
        initParentChild();
    }

    /**
     *  Initialize the default startElement, endElement and characters
     *  data handler actions.  These default handlers are invoked when
     *  no custom handling from the respective custom handler tables is
     *  found for the given XML node name.
     */
    private void initDefaultHandlerHashtable() {
	defaultHandlerHashtable.put ("startElement", 
			new defaultStartElementHandler());
	defaultHandlerHashtable.put ("endElement", 
			new defaultEndElementHandler());
	defaultHandlerHashtable.put ("charData", 
			new defaultCharDataHandler());
    }

    /**
     *  Initialize the table of custom StartElement handler actions.
     *  We associate a hash key value for an XML node name with the
     *  handler action class which is invoked when a startElement
     *  event occurs, if a custom action is defined for the node.  If
     *  not defined, a default startElement action is performed.
     */
    private void initStartHandlerHashtable() {
        startElementHandlerHashtable.put (NodeName.TABLE, new tableStartElementHandler());
        startElementHandlerHashtable.put (NodeName.FIELD, new fieldStartElementHandler());
      }

    /**
     *  Initialize the table of custom EndElement handler actions.
     *  We associate a hash key value for an XML node name with the
     *  handler action class which is invoked when an endElement
     *  event occurs, if a custom action is defined for the node.  If
     *  not defined, a default endElement action is performed.
     */
    private void initEndHandlerHashtable() {
        endElementHandlerHashtable.put (NodeName.TD, new tdEndElementHandler());
    }


    /**
     *  Initialize the table of custom character data handler actions.
     *  We associate a hash key value for an XML node name with the
     *  handler action class which is invoked when a character data
     *  event occurs, if a custom action is defined for the node.  If
     *  not defined, a default characters data action is performed.
     *  Character data events generally happen only on leaf nodes,
     *  though not always.
     */
    private void initCharDataHandlerHashtable() {
    }

    private void initParentChild () {
	addParentChild ("VOTABLE", "RESOURCE");
	addParentChild ("RESOURCE", "TABLE");
	addParentChild ("TABLE", "FIELD");
	addParentChild ("TABLE", "DATA");
	addParentChild ("DATA", "TABLEDATA");
	addParentChild ("TABLEDATA", "TR");
	addParentChild ("TR", "TD");
    }

    /**
     * parents and children are parallel vectors: entry i of each forms one allowed pair.
     */
    private void addParentChild (String parent, String child) {
	parents.add (parent);
	children.add (child);
    }

    /**
     * The arguments are in (child, parent) order, the reverse of addParentChild. A null parent
     * never matches, so a top-level element only passes through the VOTABLE test in startElement.
     */
    private boolean checkParentChild (String child, String parent) {
	for (int i=0; i < parents.size(); i++) {
	    if (((String)parents.elementAt(i)).equals(parent) &&
		((String)children.elementAt(i)).equals(child))
		return (true);
	}
	return (false);
    }


     /**
     *  Called by our parent when control is passed to us by previous
     *  XML parser in charge of document parsing.  We must set
     *  ourselves as the XML parser event handler.  This method is
     *  for use in the case where we might be part of a larger system
     *  with a parent dispatcher or controller, or in the test main()
     *  which directly creates only a VOTableHandler object.
     */
    public void takeControl(XMLDataParser parent) {
	this.parent = parent;

        // Set ourselves at the default XMLReader event handler.
        parser.setContentHandler(this);
        parser.setErrorHandler(this);

    }


    /**
     *  As takeControl(XMLDataParser), but without specifying a
     *  parent controller.
     */
    public void takeControl() {
	parent = null;

        // Set ourselves at the default XMLReader event handler.
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
    }


    /**
     *  The startElement() method is a selector which looks up the
     *  handling method for this node, if one exists, and invokes a
     *  handler for the node.  If no handler is found, we fall back to
     *  the default startElement handler.  Nodes which are not known
     *  children of their parent node are skipped.  The current XML
     *  node is added to the hierarchical list of defined XML nodes.
     */
    public void startElement (String uri, String localName,
	String qName, Attributes atts) throws SAXException {
	
        if (debug) {
	    System.out.println ("\nVOTable DEBUG> startElement() [" + qName
	        + "]");
        }

	String e = qName;
        // Every element is pushed, even one rejected below, because endElement always pops. This
        // keeps the path in step with the document depth.
        currentNodePath.add (e);   // Add node name to current tree path.
        Object obj = null;

        if (debug) {
            System.out.println ("VOTable DEBUG> startElement(): getCurrentNodeName() = [" + getCurrentNodeName() + "]");
            System.out.println ("VOTable DEBUG> startElement(): getParentNodeName()  = [" + getParentNodeName() + "]");
	}

	// The root VOTABLE is accepted without a parent. Any other element must be a listed child of
	// its direct parent, or it gets no start handler. Its descendants fail too, since their parent
	// is then unlisted; for example, everything inside a DESCRIPTION under TABLE is ignored.
	if (!getCurrentNodeName().equals (NodeName.VOTABLE) &&
	    !checkParentChild (getCurrentNodeName(), getParentNodeName())) {
	    return;
	}

        // Lookup the startElement handler method for this XML node.
        // If found, invoke the method, which will perform any action
        // necessary yielding an object result.  We invoke this method
        // regardless of what it returns.
        if (startElementHandlerHashtable.containsKey (e))
            obj = ((StartElementHandlerAction)
                startElementHandlerHashtable.get (e)).action (this, atts);
        else
            obj = ((StartElementHandlerAction)
                defaultHandlerHashtable.get ("startElement")).action (this, atts);
    }

    /**
    *  Called by the XML parser when an end of node tag is recognized.
    *
    *  @param  uri                     XML namespace or null
    *  @param  localname               local node name
    *  @param  qName                   Node name
    */
    public void endElement (String uri, String localName,
	String qName) throws SAXException {

	String e = qName;

	// The match is case-sensitive, so only an element named exactly "VOTable" hands control back.
	// It returns before the path is popped and before any end handler runs. An element named
	// "VOTABLE" is popped and handled like any other.
	if (e.equals("VOTable")) {
	    if (parent != null)
		parent.takeControl ();
	    return;
	}

	// Remove the last element of the array list of node names
	// which define the path to the current XML node.  The object
	// may also not be a node, in which case it's just removed from
	// the array.
	currentNodePath.remove (currentNodePath.size()-1);

        // Lookup the endElement handler method for this XML node.
        // If found, invoke it to perform any action necessary and
        // exit.
        if (endElementHandlerHashtable.containsKey (e))
	    ((EndElementHandlerAction)
		endElementHandlerHashtable.get(e)).action (this);
	else
	    ((EndElementHandlerAction)
		defaultHandlerHashtable.get("endElement")).action (this);

        if (debug)
	    System.out.println ("VOTable DEBUG>   endElement() [" + qName + "]");
    }

    /**
    *  Called by the XML parser when we receive one or more contiguous
    *  character data events.
    *
    *  @param  xmlchars                buffer
    *  @param  start                   begin index
    *  @param  length                  length of data
    */
    public void characters (char[] xmlchars, int start,
	int length) throws SAXException {

        // Text goes to whatever element is on top of the path, including a rejected one. This is
        // why text inside an unlisted element never reaches the TD handling.
        String e = (String) currentNodePath.get (currentNodePath.size()-1);

        if (charDataHandlerHashtable.containsKey(e))
            ((CharHandlerAction)
	        charDataHandlerHashtable.get(e)).action (this,
	            xmlchars, start, length);
        else {
            ((CharHandlerAction) defaultHandlerHashtable.get("charData"))
		.action (this, xmlchars, start, length);
	}
    }

    /**
    *  Called by the XML parser when a new namespace prefix is
    *  encountered.
    *
    *  @param  prefix                  String containing prefix
    *  @param  uri                     URI pointing to namespace
    *
    */
    public void startPrefixMapping (String prefix, String uri) {
    }

    /**
    *  Called by the XML parser when a namespace prefix goes out of
    *  scope.
    *
    *  @param  prefix                  String containing namespace prefix
    *
    */
    public void endPrefixMapping (String prefix) {
    }

    /**
    *  Called by the XML parser as first event in parsing a document.
    *
    */
    public void startDocument() throws SAXException {
	if (debug)
	    System.out.println ("VOTable DEBUG> startDocument()");
    }

    /**
    *  Called by the XML parser as last event in parsing a document.
    *
    */
    public void endDocument() throws SAXException {
	if (debug)
	    System.out.println ("VOTable DEBUG> endDocument()");
    }

    /**
    *  Called by the XML parser when a section of ignorable whitespace
    *  is encountered.
    *
    *  @param  xmlchars                buffer
    *  @param  start                   begin index
    *  @param  length                  length of data
    *
    */
    public void ignorableWhitespace (char[] xmlchars,
	int start, int length) throws SAXException {

        if (debug)
            System.out.println ("VOTable DEBUG>   ignorableWhitespace()");
    }

    /**
    *  Called by the XML parser when it encounters a skipped entity.
    *  Generally used with external entitys that are not defined.
    *
    *  @param  name                    name of skipped entity
    *
    */
    public void  skippedEntity (String name) throws SAXException {
    }

    /**
    *  Used by the parser to report warnings up the handler hierarchy.
    *
    *  @param  spe                     exception from parser
    *
    */
    public void warning (SAXParseException spe) throws SAXException {
        // Warnings are raised as exceptions too, so any parser warning ends the parse.
        throw new SAXException ("VOTable XML file parsing " +
	    "warning: " + spe.getMessage() + " (line " +
	    spe.getLineNumber() + ")");
    }

    /**
    *  Used by the parser to report errors up the handler hierarchy.
    *
    *  @param  spe                     exception from parser
    *
    */
    public void error (SAXParseException spe) throws SAXException {
        throw new SAXException ("VOTable XML file parsing error: " +
	    spe.getMessage() + " (line " + spe.getLineNumber() + ")");
    }

    /**
     *  Used by the parser to report fatal errors up the handler
     *  hierarchy.
     *
     *  @param  spe                     exception from parser
     *
     */
    public void fatalError (SAXParseException spe) throws SAXException {
        throw new SAXException ("VOTable fatal XML file parsing " +
        "error: " + spe.getMessage() + " (line " + spe.getLineNumber() + ")");
    }

    /**
    *  Called by the parser when it reads an XML processing
    *  instruction.  This is NOT the same as an "XML tag", which is
    *  parsed character by character.
    *
    *  @param  target                  target
    *  @param  data                    data
    *
    */
    public void processingInstruction (String target, String data)
	throws SAXException {
    }


    /**
     *  Get the name of the current XML node.  This method is useful
     *  during various event handler callbacks to determine the name
     *  of the current node.  The XML node name is stored in a list
     *  for which the last object on the list is the current node.
     *
     *  @return                 the current node name.
     */
    public String getCurrentNodeName () {
        int s = this.currentNodePath.size();
        // Throws if the path is empty. This is only valid while inside an element.
        return ((String)this.currentNodePath.get(s-1));
    }

    /**
     *  Get the name of the parent of the current XML node.  This
     *  method is useful during various event handler callbacks to
     *  determine the name of the current node's parent.  The XML node
     *  name is stored in a list for which the last object on the list
     *  is the current node, so the parent node is the object at that
     *  size minus 2.
     *
     *  @return                 the current parent node name or null
     *                          if there is none.
     */
    public String getParentNodeName () {
        String parentName = null;

        int s = this.currentNodePath.size();
	if (s > 1)
            parentName = (String) this.currentNodePath.get(s-2);

        return (parentName);
    }

    /**
     *  Get the name of the grandparent of the current XML node.  This
     *  method is useful during various event handler callbacks to
     *  determine the name of the current node's grandparent.  The XML
     *  node name is stored in a list for which the last object on the
     *  list is the current node, so the grandparent node is the
     *  object at that size minus three.
     *
     *  @return                 the current grandparent node name or
     *                          null if there is none.
     */
    public String getGrandparentNodeName () {
        String grandparentName = null;

        int s = this.currentNodePath.size();
	if (s > 2)
            grandparentName = (String) this.currentNodePath.get(s-3);

        return (grandparentName);
    }

    /**
     *  Print out a table cell of the specified size to the table
     *  output stream.  If the cell text is shorter than the field
     *  width it is padded out with spaces.
     */
    public void printCell (String cell, int width) {
	if (cell == null)
	    cell = "";
	StringBuffer sb = new StringBuffer (cell);
	// Text longer than width is printed whole, never cut, so columns stay aligned only if pass 1
	// recorded a width at least as large as each cell.
	for (int i=cell.length(); i < width; i++)
	    sb.append (" ");

	out.print (new String (sb));
    }

    /**
     *  The main method for this class creates a new VOTableHandler
     *  instance on the named file.
     */
    public static void main (String args[]) {

        if (args.length == 0) {
            System.out.println ("No XML filename given.");
	    // A missing argument exits with status 0, and the parse errors below are only printed, so
	    // the exit status never signals failure.
	    System.exit(0);
        }

	try {
	   new VOTableHandler (args[0]); 
        } catch (IOException ex) {
            System.out.println ("Error reading URI: " + ex.getMessage());
	} catch (ParserConfigurationException ex) {
            System.out.println ("Error configuring parsing: " + ex.getMessage());
	} catch (SAXException ex) {
	    System.out.println ("Error in SAX parsing: " + ex.getMessage());
	    ex.printStackTrace();
	}
    }


    private Hashtable startElementHandlerHashtable;
    private Hashtable charDataHandlerHashtable;
    private Hashtable endElementHandlerHashtable;
    private Hashtable defaultHandlerHashtable;


    /**
     *  Default startElement handler, used for nodes without a custom
     *  handler.  It counts the rows on TR and the columns on TD.
     */

    class defaultStartElementHandler implements StartElementHandlerAction {

 	public Object action (VOTableHandler xmlh, Attributes atts)
 	    throws SAXException {

 	    if (debug)
 		System.out.println ("VOTable DEBUG> defaultStartElementHandler()");

	    // TABLE and FIELD have their own handlers, so only other accepted elements reach here.
	    // colCount is 1-based while inside a TD: the first cell of a row has colCount 1 and uses
	    // vector index 0.
	    if (xmlh.getCurrentNodeName().equals(NodeName.TR)) {
		rowCount++;
		colCount = 0;
	    }
	    if (xmlh.getCurrentNodeName().equals(NodeName.TD))
		colCount++;

	    return (null);
	}
    }


    /**
     *  Default endElement handler, used for nodes without a custom
     *  handler.  It does nothing beyond debug output.
     */
    class defaultEndElementHandler implements EndElementHandlerAction {

	public void action (VOTableHandler xmlh) throws SAXException {
	    if (debug)
		System.out.println ("VOTable DEBUG> defaultEndElementHandler()");
	}
    }


    class defaultCharDataHandler implements CharHandlerAction {

	/**
	 * The parameter named end is the character count passed from characters(), and the String
	 * constructor below uses it as a count.
	 */
	public void action (VOTableHandler xmlh, char chars[],
	    int start, int end) throws SAXException {

	    if (debug)
                System.out.println ("VOTable DEBUG> defaultCharDataHandler(): " +
		    "getCurrentNodeName() = [" + xmlh.getCurrentNodeName() + "]");

            if (xmlh.getCurrentNodeName().equals(NodeName.VOTABLE))
                return;

	    String s = new String (chars, start, end);

	    if (xmlh.getCurrentNodeName().equals(NodeName.TD)) {
		// Cells past the last declared FIELD have no slot in colWidths, so they are skipped in
		// both passes.
		if (colCount > maxCols)
		    return;

		if (pass == 1) {
		    cellValue = (cellValue == null) ? s : cellValue + s;
		    int len = cellValue.length();
		    // Each column's width starts at its label length and only grows, giving the longest of
		    // the label and the cell texts seen.
		    int maxWidth = ((Integer)colWidths.elementAt(colCount-1)).intValue();
		    if (len > maxWidth)
			colWidths.setElementAt(new Integer(len),colCount-1);
		    if (debug)
			System.out.println("VOTable DEBUG> Cell["+(rowCount-1)+
			","+ (colCount-1) +"]: width = " + len + ", maxWidth = " +
			maxWidth + " (" + colNames.elementAt(colCount-1) + ")");
		} else {
		    // The parser may split one cell's text across several calls, so pass 2 joins the
		    // pieces until the TD ends.
		    if (cellValue == null) {
			cellValue = new String (s);
		    } else {
			cellValue = new StringBuffer().append(cellValue).append(s).toString();
		    }
		    if (debug) {
			System.out.println ("VOTable DEBUG> Cell["+(rowCount-1)+
			","+(colCount-1)+"] ->  \"" + cellValue + "\" + (" +
			colNames.elementAt(colCount-1) + ")");
		    }
		}
	    }
	}
    }


    // ----------------------------------------------------------


    /**
     *  On the second pass, writes the collected cell value padded to
     *  its column width, ending the line after the last column.
     */
    class tdEndElementHandler implements EndElementHandlerAction {

	public void action (VOTableHandler xmlh) throws SAXException {
	    if (debug)
		System.out.println ("VOTable DEBUG> tdEndElementHandler()");

	    if (pass == 1)
		cellValue = null;
	    if (pass == 2) {
		// Cells beyond the declared fields are skipped.
		if (colCount > maxCols)
		    return;

		if (debug)
		    System.out.println ("VOTable DEBUG> Cell["+(rowCount-1)+
			","+(colCount-1)+"] =  \"" + cellValue + "\" + (" +
			colNames.elementAt(colCount-1) + ")");

		// The leading space lines up the first cell with the header's opening "|". For example,
		// with labels "ra" and "dec" and widths 6 and 5, the header is "|ra    |dec  |" and the
		// row is " 10.5   1.2   ".
		if (colCount == 1)
		    out.print (" ");
		// An empty TD leaves cellValue null, which printCell writes as spaces only.
		printCell (cellValue,
		    ((Integer)colWidths.elementAt(colCount-1)).intValue());
		// Cleared so the next cell does not start with this cell's text.
		cellValue = null;
		out.print (" ");
		// A row ends only when its cell number reaches maxCols.
		if (colCount == maxCols)
		    out.println ();
	    }
	}
    }

    class tableStartElementHandler implements StartElementHandlerAction {

	public Object action (VOTableHandler xmlh, Attributes atts)
	    throws SAXException {

	    if (debug)
		System.out.println ("VOTable DEBUG> tableStartElementHandler()");

	    for (int i=0; i < atts.getLength(); i++) {
		if (atts.getQName(i).equals("name")) {
		    if (debug)
			System.out.println ("VOTable DEBUG> Table Name = [" + atts.getValue(i) + "]");
		}
	    }

	    // maxCols and the widths come from pass 1, so the header can be written here, before the
	    // FIELD elements that define it.
	    if (pass==2) {
                out.print ("|");
                for (int i=0; i < maxCols; i++) {
                    printCell ((String)colNames.elementAt(i), 
			((Integer)colWidths.elementAt(i)).intValue());
                    out.print ("|");
                }
                out.println ();
	    }
	    return (null);
	}
    }

    class fieldStartElementHandler implements StartElementHandlerAction {

	public Object action (VOTableHandler xmlh, Attributes atts)
	    throws SAXException {

	    // On pass 2 the columns already exist; adding them again would double colNames and
	    // colWidths.
	    if (pass != 1)
		return (null);

	    if (debug)
		System.out.println ("VOTable DEBUG>fieldStartElementHandler()");

            int i=0;
            String name = null;  // Do not init default values here.
            String ID = null;

	    // The loop stops at "name", so an ID listed after it is not read. The name is preferred
	    // anyway.
	    while (i < atts.getLength()) {
	       if (atts.getQName(i).equals("ID")) {
		    if (debug)
			System.out.println ("VOTable DEBUG> Field ID = [" + atts.getValue(i) + "]");
		    ID = atts.getValue(i);
		}
	       if (atts.getQName(i).equals("name")) {
		    if (debug)
			System.out.println ("VOTable DEBUG> Field Name = [" + atts.getValue(i) + "]");
		    name = atts.getValue(i);
		    break;
		}
		i++;
	    }

	    // Add column info.

	    if (name != null) {
		// A FIELD with neither name nor ID adds no column. maxCols and both vectors always grow
		// together, so index i refers to the same column in each.
		maxCols++;
		colNames.addElement (name);
		// The starting width is the label length, so the header label always fits its column.
		colWidths.addElement (new Integer (name.length()));

	    } else if (ID != null) {
		maxCols++;
		colNames.addElement (ID);
		colWidths.addElement (new Integer (ID.length()));

	    }
	    return (null);
	}
    }

}
