/*
 * Parses an XDF XML document with SAX into an XDF object holding parameters, plus an array with
 * its axes, field axis, fields and their data formats. startElement pushes each element onto a
 * path, checks it against a list of allowed parent-child pairs, creates the matching object in
 * xdf, then hands the attributes to a per-element handler looked up in a hashtable; characters and
 * endElement dispatch the same way. The table inside <data> is not parsed as text. Instead, a
 * second RandomAccessFile handle is read line by line, in step with the SAX locator, to record the
 * byte offset of the first record, the record length and the record count. A handler either drives
 * its own parser through startParser, or takes over a shared parser through takeControl and hands
 * it back to its parent at </XDF>.
 */
package irsa.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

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
 * Acts as SAX content handler and error handler at once; as an XMLDataParser it can be handed the
 * parser by a parent handler and return it.
 */
public class XDFHandler implements ContentHandler,
											ErrorHandler,
											XMLDataParser {


	// The tabulated data is not read while parsing; only its file offset,
	// line length and line count are recorded so it can be read later.


	// internal use

	private Hashtable startElementHandlerHashtable;
	/**
	 * Keyed by element name like the start table; init leaves this one and the end table empty, so
	 * characters and endElement always reach the default handlers.
	 */
	private Hashtable charDataHandlerHashtable;
	private Hashtable endElementHandlerHashtable;
	/**
	 * Holds the three fallbacks under the fixed keys startElement, endElement and charData.
	 */
	private Hashtable defaultHandlerHashtable;
	/**
	 * Handler that receives control back when </XDF> ends; null when this handler owns the parser.
	 */
	private XMLDataParser parent;
	private XMLReader parser;
	private String xmlFile = null;
	private XDF xdf = null;
	/**
	 * Stack of element qNames from the root down to the current element; pushed in startElement,
	 * popped in endElement, and read by the get...NodeName helpers.
	 */
	private ArrayList currentNodePath = new ArrayList();
	/** character data gathered so far for the current element, outside the table data */
	private StringBuffer charData = new StringBuffer();
	/**
	 * When true, traces each callback and each file line read to standard output; only this
	 * initializer sets it.
	 */
	private boolean debug = false;

	// used to locate and parse tabulated data
	private RandomAccessFile file = null;
	/**
	 * Byte position in the file of the first table record, that is, just after the line holding
	 * <![CDATA[.
	 */
	private long offset = (long)0;
	/**
	 * Cleared at the <data> start tag and set by its first text chunk, so the default char handler
	 * does its table bookkeeping only once per <data>.
	 */
	private boolean haveCharData = false;
	/**
	 * Number of lines read so far through file; it must stay in step with file's pointer, because
	 * locator line numbers are compared against it.
	 */
	private int currentLine = 0;	
	/**
	 * Zero-based index of the line holding <![CDATA[; it stays negative until that line is found,
	 * which tells the char data handler to search for it itself.
	 */
	private int firstDataLine = -1;	
	/**
	 * Zero-based index of the line holding ]]>, set in endElement.
	 */
	private int lastDataLine = 0;	
	private String currentString = "";
	/**
	 * Bytes in the first record including its line separator, measured by the movement of file's
	 * pointer.
	 */
	private int lineLength = 0;
	/**
	 * Stream the parser reads in the first constructor; it is separate from file, so reading ahead
	 * for the table does not move the parser's position.
	 */
	private FileInputStream in = null;


	/**
	 * Builds a handler with its own parser over xmlFile; parsing does not start until startParser
	 * is called.
	 */
	public XDFHandler(XDF xdf, String xmlFile) throws IOException, ParserConfigurationException, SAXException {
		if (debug) { System.out.println("XDF DEBUG> XDFHandler(file)"); }
		this.xmlFile = xmlFile;
		this.xdf = xdf;
		init();

		// used to locate and parse tabulated data
		file = new RandomAccessFile(xmlFile, "r");
		in = new FileInputStream(xmlFile);

		// Crimson's SAX reader is created directly rather than through a factory, and this handler
		// receives all its content and error events.
		parser = new XMLReaderImpl();
		parser.setContentHandler(this);
		parser.setErrorHandler(this);
		// external entities and DTDs resolve to empty input
		parser.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});

		if (debug) { System.out.println("XDF DEBUG> XDFHandler(file) starting parser"); }
	}

	/**
	 * Parses the whole document from in and blocks until it ends; callbacks fill xdf, and any
	 * parse warning or error surfaces here as a SAXException thrown by the error callbacks below.
	 */
	public void startParser() throws IOException, SAXException {
		parser.parse(new InputSource(in));
	}


	/**
	 * Builds a handler over a parser and locator owned by a caller; the caller must then call
	 * takeControl to route events here.
	 */
	public XDFHandler(XDF xdf, String xmlFile, XMLReader parser, Locator locator) throws IOException {
		if (debug) { System.out.println("\nXDF DEBUG> XDFHandler()"); }
		this.xmlFile = xmlFile;
		this.xdf = xdf;
		this.parser = parser;
		this.locator = locator;
		init();

		// used to locate and parse tabulated data
		file = new RandomAccessFile(xmlFile, "r");
		// The path starts with the root so that children of <XDF> pass the parent-child check,
		// although this handler sees no <XDF> start tag.
		currentNodePath.add(NodeName.XDF);
	}

	public XMLReader getParser() { return parser; }
	public Locator getLocator() { return locator; }

	/**
	 * Set by the parser through setDocumentLocator or passed in; startElement and the char data
	 * handler read its line number to find the table.
	 */
	private Locator locator;
	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * Creates all tables before filling them, since the fill methods write into them.
	 */
	private void init() {
		// initialize Hashtables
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

	private void initDefaultHandlerHashtable() {
		defaultHandlerHashtable.put("startElement", new defaultStartElementHandler());
		defaultHandlerHashtable.put("endElement", new defaultEndElementHandler());
		defaultHandlerHashtable.put("charData", new defaultCharDataHandler());
	}

	private void initStartHandlerHashtable() {		
		// These handlers only copy attributes; they run after startElement's decision tree has
		// created the object, so currentParameter and currentField already exist.
		startElementHandlerHashtable.put(NodeName.PARAMETER, new parameterStartElementHandler());
		startElementHandlerHashtable.put(NodeName.AXIS, new axisStartElementHandler());
		startElementHandlerHashtable.put(NodeName.VALUELIST, new valueListStartElementHandler());
		startElementHandlerHashtable.put(NodeName.FIELDAXIS, new fieldAxisStartElementHandler());
		startElementHandlerHashtable.put(NodeName.FIELD, new fieldStartElementHandler());
		startElementHandlerHashtable.put(NodeName.FIXED, new fixedStartElementHandler());
		startElementHandlerHashtable.put(NodeName.INTEGER, new integerStartElementHandler());
		startElementHandlerHashtable.put(NodeName.STRING, new stringStartElementHandler());
	} // initStartHandlerHashtable

	private void initEndHandlerHashtable() {
	}

	private void initCharDataHandlerHashtable() {
	}

	/**
	 * Pairs of allowed nesting, parent first; units appears under both parameter and field. unit
	 * is not listed, so its start tag returns early, but its text still reaches the char handler.
	 */
	private void initParentChild() {
	    addParentChild(NodeName.XDF, NodeName.PARAMETER);
	    addParentChild(NodeName.XDF, NodeName.ARRAY);
	    addParentChild(NodeName.PARAMETER, NodeName.UNITS);
	    addParentChild(NodeName.UNITS, NodeName.UNITLESS);
	    addParentChild(NodeName.PARAMETER, NodeName.VALUE);
	    addParentChild(NodeName.ARRAY, NodeName.AXIS);
	    addParentChild(NodeName.ARRAY, NodeName.FIELDAXIS);
	    addParentChild(NodeName.ARRAY, NodeName.DATA);
	    addParentChild(NodeName.AXIS, NodeName.VALUELIST);
	    addParentChild(NodeName.FIELDAXIS, NodeName.FIELD);
	    addParentChild(NodeName.FIELD, NodeName.UNITS);
	    addParentChild(NodeName.FIELD, NodeName.DATAFORMAT);
	    addParentChild(NodeName.DATAFORMAT, NodeName.FIXED);
	    addParentChild(NodeName.DATAFORMAT, NodeName.INTEGER);
	    addParentChild(NodeName.DATAFORMAT, NodeName.STRING);
	}

	/**
	 * Parallel vectors in which entry i of parents and entry i of children form one pair; each
	 * starts with capacity 10 and grows by 10.
	 */
	private Vector children = new Vector(10,10);
	private Vector parents = new Vector(10,10);
	private void addParentChild(String parent, String child) {
		parents.add(parent);
		children.add(child);
	}

	/**
	 * Linear scan of all pairs; true only when some pair has exactly this parent and this child,
	 * both compared case-sensitively.
	 */
	private boolean checkParentChild(String child, String parent) {
		int i;
		for (i = 0; i < parents.size(); i++) {
			if (((String)parents.elementAt(i)).equals(parent)) {
				if (((String)children.elementAt(i)).equals(child)) { return true; }
			}
		}
		return false;
	}


	/////////////////////
	// Parser control
	/////////////////////

	// make this handler the parser's content and error handler,
	// remembering the parent to hand control back to

	public void takeControl(XMLDataParser p) {
		// The shared parser delivers later events to this handler until the XDF end tag returns
		// control to p.
		parent = p;
		parser.setContentHandler(this);
		parser.setErrorHandler(this);
	}
	
	/**
	 * Variant for a handler that owns the parser; parent becomes null, so </XDF> hands control to
	 * nobody.
	 */
	public void takeControl() {
		parent = null;
		parser.setContentHandler(this);
		parser.setErrorHandler(this);
	}


	////////////////////
	// SAX handlers
	////////////////////

	// StartElement ContentHandler
	public void startElement(String uri, String localName, String qName, Attributes atts)
		throws SAXException {

		// Return value of the element handler; it is kept here and not used further.
		Object tmpObject = (Object)null;

		if (debug) { System.out.println("\nXDF DEBUG> startElement() [" + qName + "]"); }

		// Elements are matched by qualified name, so a prefixed name such as x:data matches no
		// constant.
		String elementName = qName;
		// The push and the reset happen before the check below, so even skipped elements are
		// popped in endElement and have their text gathered afresh.
		currentNodePath.add(elementName);
		charData.setLength(0);

		// ensure we are supposed to be handling this element
		if (!getCurrentNodeName().equals(NodeName.XDF)) {
			// An element in no listed pair gets no object and no attribute handler; only the root
			// is exempt from the check.
			if (!checkParentChild(getCurrentNodeName(),getParentNodeName())) { return; }
		}

		// XML structure below is tested in the decision tree below

		// <XDF>
		//     <parameter>
		//         <units>
		//         <value>
		//     <array>
		//         <axis>
		//             <valueList>
		//         <fieldAxis>
		//             <field>
		//                 <units>
		//                 <dataFormat>
		//                 	 <fixed>
		//                 	 <integer>
		//                 	 <string>
		//         <data>
		// indent denotes depth in the tree, top (depth = 0) to bottom

		// nodes not represented above are handled by the default handler

		// DECISION TREE


		if (getCurrentNodeName().equals(NodeName.XDF)) {
		} else if (getCurrentNodeName().equals(NodeName.PARAMETER)) {
			// <XDF><parameter>
			xdf.addParameter();
		} else if (getCurrentNodeName().equals(NodeName.UNITS) && getParentNodeName().equals(NodeName.PARAMETER)) {
			// <XDF><parameter><units>
			xdf.currentParameter().addUnits();
		} else if (getCurrentNodeName().equals(NodeName.UNITLESS) && getParentNodeName().equals(NodeName.UNITS) && getGrandparentNodeName().equals(NodeName.PARAMETER)) {
			// <XDF><parameter><units><unitless/>
			xdf.currentParameter().units.unitless = true;
		} else if (getCurrentNodeName().equals(NodeName.ARRAY)) {
			// <XDF><array>
			xdf.addArray();
		} else if (getCurrentNodeName().equals(NodeName.VALUELIST)) {
			// <XDF><array><valueList>
			xdf.array.axis.addValueList();

		} else if (getCurrentNodeName().equals(NodeName.AXIS)) {
			// <XDF><array><axis>
			xdf.array.addAxis();
		} else if (getCurrentNodeName().equals(NodeName.FIELDAXIS)) {
			// <XDF><array><fieldAxis>
			xdf.array.addFieldAxis();
		} else if (getCurrentNodeName().equals(NodeName.FIELD)) {
			// <XDF><array><fieldAxis><field>
			xdf.array.fieldAxis.addField();
		} else if (getCurrentNodeName().equals(NodeName.UNITS) && getParentNodeName().equals(NodeName.FIELD)) {
			// <XDF><array><fieldAxis><field><units>
			xdf.array.fieldAxis.currentField().addUnits();
		} else if (getCurrentNodeName().equals(NodeName.UNITLESS) && getParentNodeName().equals(NodeName.UNITS) && getGrandparentNodeName().equals(NodeName.FIELD)) {
			// <XDF><array><fieldAxis><field><units><unitless/>
			xdf.array.fieldAxis.currentField().units.unitless = true;
		} else if (getCurrentNodeName().equals(NodeName.DATAFORMAT)) {
			// <XDF><array><fieldAxis><field><dataFormat>
			xdf.array.fieldAxis.currentField().addDataFormat();
		} else if (getCurrentNodeName().equals(NodeName.FIXED)) {
			// <XDF><array><fieldAxis><field><dataFormat><fixed>
			xdf.array.fieldAxis.currentField().dataFormat.addFixed();
		} else if (getCurrentNodeName().equals(NodeName.INTEGER)) {
			// <XDF><array><fieldAxis><field><dataFormat><integer>
			xdf.array.fieldAxis.currentField().dataFormat.addInteger();
		} else if (getCurrentNodeName().equals(NodeName.STRING)) {
			// <XDF><array><fieldAxis><field><dataFormat><string>
			xdf.array.fieldAxis.currentField().dataFormat.addString();

		} else if (getCurrentNodeName().equals(NodeName.DATA)) {
			// <XDF><array><data>
			xdf.array.addData();
			// Cleared so that the first text chunk of this <data> runs the char handler's table
			// bookkeeping.
			haveCharData = false;

			// NB: <data> character data handled by default char data handler

			// this is where we get the line number of the start of the table data
			int start = locator.getLineNumber();
			// i doubles as the zero-based line index, which after a read equals currentLine - 1.
			int i = 0;

			if (debug) {
				System.out.println("   <data> start line number = " + start);
				System.out.println("   current line             = " + currentLine);
			}

			// skip ahead to the start of the table data
			try {
				// Reads from the last line consumed up to the line the locator reports for the
				// <data> start tag, stopping early at a line containing <data>.
				for (i = currentLine; i < start; i++) {
					try {
						currentString = file.readLine();
						currentLine++;
						if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (startElement 1)");}
						// Only a line containing "<data>" stops this scan. When <![CDATA[ opens on
						// a later line, the lines up to it are read first, so that firstDataLine and
						// offset mark the first record.
						if(currentString.indexOf("<data>") >= 0) {
							// May read past the locator's line; a null from readLine means end of
							// file with no CDATA start.
							while (currentString != null && currentString.indexOf("<![CDATA[") < 0) {
								currentString = file.readLine();
								currentLine++;
							}
							// At end of file nothing is recorded, so firstDataLine stays negative
							// and the char handler searches again.
							if (currentString == null) break;
							i = currentLine - 1;
							firstDataLine = i;
							// The pointer now sits just after the CDATA line, at the first record.
							offset = file.getFilePointer();
							if (debug) {
								System.out.println("   found <data> on line = " + i);
								System.out.println("   offset               = " + offset);
							}
							// remember the offset to the line after the line which starts the table

							// CDATA section
							if(currentString.indexOf("<![CDATA[") >= 0) {
								// do the same table start marking as above
								firstDataLine = i;
								offset = file.getFilePointer();
								if (debug) {
									System.out.println("   found CDATA on line = " + i);
									System.out.println("   offset              = " + offset);
								}

								// read the first table record to get the line length
								try {
									// Reading one record moves the pointer by the record's length,
									// separator included.
									currentString = file.readLine();
									currentLine++;
									if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (startElement 2)"); }
									if (debug) {
										System.out.println("   First table record: [" + currentString + "]");
									}
								} catch (IOException ioe) {
									System.out.println("   ERROR reading first table record: " + ioe.getMessage());
									try { file.close(); } catch (IOException ioe2) {}
								}

								// line length including the line separator as stored in the file
								lineLength = (int)(file.getFilePointer() - offset);
								// Example: an offset of 1000 and a pointer of 1042 after the first
								// record give a lineLength of 42.
								if (debug) { System.out.println("lineLength = " + lineLength + ""); }
							}
						// Ends the outer loop once the <data> line has been handled.
						break;
						}
					} catch (IOException ioe) {
						System.out.println("<data> IO ERROR: " + ioe.getMessage());
						// The file is closed and the error rethrown; the outer catch below only
						// prints it, so parsing continues.
						file.close();
						throw ioe;
					}
				}
			} catch (Exception e) {
				System.out.println("<data> ERROR: " + e.getMessage());
				e.printStackTrace();
			}
		}


		// find out if the handling hashtables have anything for this element

		if (startElementHandlerHashtable.containsKey(elementName)) {
			// Dispatch comes after the object for this element was created above, so the attribute
			// handler can write into it.
			tmpObject = ((StartElementHandlerAction)startElementHandlerHashtable.get(elementName)).action(this, atts);
		} else {
			tmpObject = ((StartElementHandlerAction)defaultHandlerHashtable.get("startElement")).action(this, atts);
		}
	} // startElement


	public void endElement(String uri, String localName, String qName) throws SAXException {

		String elementName = qName;

		// Capture end of xml part
		if (elementName.equals("XDF")) {
			// this handler is done, hand control back to the parent handler
			if (parent != null) { parent.takeControl(); }
			// Returns before popping the path, so the root entry stays and no end handler runs for
			// it.
			return;
		}


		// Handle offsets for end of table
		if (elementName.equals("data")) {
			// Used only in the debug output; the table's end is found by scanning the file
			// instead.
			int line = locator.getLineNumber();
			if (debug) {
				System.out.println("   <data> end line number = " + line);
				System.out.println("   current line           = " + currentLine);
			}
			try {
		        // reads ahead to locate end of data section
		        try {
	    	    	// Reads on from where the start scan stopped up to the line holding ]]>; end
	    	    	// of file before that line raises an IOException.
	    	    	do {                 
   		        		currentString = file.readLine();
   		        		if(currentString == null) throw new IOException("No closing ']]>' for table");
   		        		currentLine++;
   		        		if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (endElement 1)"); }
        	    	} while (currentString.indexOf("]]>") < 0);
		        	
   	        		lastDataLine = currentLine - 1;
        			if (debug) { System.out.println("   </data>: found ']]>' on line = " + lastDataLine); }

	        		// skip to the next line
		        	try {
    		    		// Consumes the line after ]]>, so currentLine and the pointer move past
    		    		// the table.
    		    		currentString = file.readLine();
    		    		if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (endElement 2)"); }
    		    		currentLine++;
        			} catch (IOException ioe) {
        				System.out.println("   ERROR finding end of table: " + ioe.getMessage());
        				try { file.close(); } catch (IOException ioe2) {}
        			}
        		} catch (IOException ioe) {
					System.out.println("</data> IO ERROR: " + ioe.getMessage());
					file.close();
					throw ioe;
       			}        		
			} catch (Exception e) {
				System.out.println("</data> ERROR: " + e.getMessage());
				e.printStackTrace();
			}
			xdf.array.data.lineCount = (lastDataLine - firstDataLine - 1);
			if (debug) { System.out.println("   lineCount = " + xdf.array.data.lineCount); }
        }

        // After the pop, the top of the path is the parent again when the end handler runs.
        currentNodePath.remove((currentNodePath.size() - 1));

		// find out if the handling hashtables have anything for this element

		if (endElementHandlerHashtable.containsKey(elementName)) {
			((EndElementHandlerAction)endElementHandlerHashtable.get(elementName)).action(this);
		} else {
			((EndElementHandlerAction)defaultHandlerHashtable.get("endElement")).action(this);
		}

		if (debug) { System.out.println("XDF DEBUG>   endElement() [" + qName + "]"); }		
	} // endElement


	public void characters(char[] parsedChars, int start, int length) throws SAXException {
		// Text belongs to the element on top of the path, including elements skipped by the
		// parent-child check.
		String currentElement = (String)currentNodePath.get(currentNodePath.size() - 1);

		if (charDataHandlerHashtable.containsKey(currentElement)) {
			((CharHandlerAction)charDataHandlerHashtable.get(currentElement)).action(this, parsedChars, start, length);
		} else {
			((CharHandlerAction)defaultHandlerHashtable.get("charData")).action(this, parsedChars, start, length);
		}
	} // characters



	/////////////////////////////
	// SAX handlers not used yet
	/////////////////////////////


	public void startPrefixMapping(String prefix, String uri) {
	}

	public void endPrefixMapping(String prefix) {
	}

	public void startDocument() throws SAXException {
		if (debug) { System.out.println("XDF DEBUG> startDocument()"); }
	}

	public void endDocument() throws SAXException {
		if (debug) { System.out.println("XDF DEBUG> endDocument()"); }
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (debug) { System.out.println("XDF DEBUG>   ignorableWhitespace()"); }
	}

	public void skippedEntity(String name) throws SAXException {
	}

	// ErrorHandler

	public void warning(SAXParseException exception)  // SAXException
	    throws SAXException {
	    // Each of the three callbacks rethrows as a SAXException, so the parser aborts even on a
	    // warning; the message carries the parser's line number.
	    throw new SAXException("XDF XML file parsing warning: "+exception.getMessage() + " (line " + exception.getLineNumber() + ")");
	}
	
	public void error(SAXParseException exception)  // SAXException
	    throws SAXException {
	    throw new SAXException("XDF XML file parsing error: "+exception.getMessage() + " (line " + exception.getLineNumber() + ")");
	}
	
	public void fatalError(SAXParseException exception)  // SAXException
	    throws SAXException {
	    throw new SAXException("XDF fatal XML file parsing error: "+exception.getMessage() + " (line " + exception.getLineNumber() + ")");
	}
	
	// Other
	
	public void processingInstruction(String target, String data) throws SAXException {
	}


	/////////////////////////
	// Handler Behaviour
	//////////////////////////

	class defaultStartElementHandler implements StartElementHandlerAction {
		/**
		 * Elements with no attribute handler, such as data and units, are accepted without action.
		 */
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> defaultStartElementHandler()"); }
			return null;
		}
	}

	class defaultEndElementHandler implements EndElementHandlerAction {
		public void action(XDFHandler xdfHandler) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> defaultEndElementHandler()"); }
		}
	}

	class defaultCharDataHandler implements CharHandlerAction {
		public void action(XDFHandler xdfHandler, char[] data, int start, int length) throws SAXException {

			// ignore if root node
			if (xdfHandler.getCurrentNodeName().equals("XDF")) { return; }

			// Text may arrive in several chunks, so a value is all the text gathered since its start
			// tag. The table text of <data> is read from the file instead, so it is not gathered.
			if (!xdfHandler.getCurrentNodeName().equals(NodeName.DATA)) charData.append(data, start, length);
			// Trimmed text gathered so far; it is reassigned on every chunk, so the value written
			// after the last chunk holds the element's full text.
			String data2 = charData.toString().trim();

			// Branches test the parent first; a unit inside field units falls through to the third
			// branch, since its grandparent is field.
			if (xdfHandler.getParentNodeName().equals(NodeName.UNITS) && xdfHandler.getGrandparentNodeName().equals(NodeName.PARAMETER)) {
				// parameter > units
				if (xdfHandler.getCurrentNodeName().equals(NodeName.UNIT)) {
					xdf.currentParameter().units.unit = data2;
				}

			} else if (xdfHandler.getParentNodeName().equals(NodeName.PARAMETER)) {
				// parameter
				if (xdfHandler.getCurrentNodeName().equals(NodeName.VALUE)) {
					xdf.currentParameter().value = data2;
				}

			} else if (xdfHandler.getParentNodeName().equals(NodeName.UNITS) && xdfHandler.getGrandparentNodeName().equals(NodeName.FIELD)) {
				// field > units
				if (xdfHandler.getCurrentNodeName().equals(NodeName.UNIT)) {
					xdf.array.fieldAxis.currentField().units.unit = data2;
					// reset default in case <unitless/> was seen earlier
					xdf.array.fieldAxis.currentField().units.unitless = false;
				}

				// this is where we get the line number of the start of the table data
			} else if (xdfHandler.getCurrentNodeName().equals(NodeName.DATA) && !haveCharData) {

				// Only the first text chunk of a <data> runs this block.
				haveCharData = true;

				// Line the parser reports for this text; the scan below reads no further than it.
				int lineNumber = locator.getLineNumber();
				int i = 0;

				if (debug) {
					System.out.println("   <data> character data posn = " + lineNumber);
					System.out.println("   current line              = " + currentLine);
				}
				// skip ahead to the start of the table data
				try {
					// Searches only when startElement found no CDATA start; otherwise the offset
					// and length recorded there are used.
					if (firstDataLine < 0) {
						for (i = currentLine; i < lineNumber; i++) {
							try {
								currentString = file.readLine();
								currentLine++;
								if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (defaultCharDataHandler 1)"); }
								// Unlike startElement, this scan looks for the CDATA start
								// directly rather than for a <data> line.
								if(currentString.indexOf("<![CDATA[") >= 0) {
									// do the same table start marking as in startElement()
									firstDataLine = i;
									offset = file.getFilePointer();
									if (debug) {
										System.out.println("   found CDATA on line = " + i);
										System.out.println("   offset              = " + offset);
									}

									// read the first table record to get the line length
									try {
										currentString = file.readLine();
										currentLine++;
										if (debug) { System.out.println("Line " + currentLine + ": [" + currentString + "] (defaultCharDataHandler 2)"); }	
										if (debug) {
											System.out.println("   First table record: [" + currentString + "]");
										}
									} catch (IOException ioe) {
										System.out.println("   ERROR reading first table record: " + ioe.getMessage());
										try { file.close(); } catch (IOException ioe2) {}
									}
									// line length including the line separator as stored in the file
									lineLength = (int)(file.getFilePointer() - offset);
									break;
								}
							} catch (IOException ioe) {
								System.out.println("CDATA IO ERROR: " + ioe.getMessage());
								file.close();
								throw ioe;
							}
						}
					}
				} catch (Exception e) {
					System.out.println("CDATA ERROR: " + e.getMessage());
					e.printStackTrace();
				}

				// capture file name and offset in the XDF data structures
				xdf.array.data.file = xmlFile;
				xdf.array.data.offset = offset;
				// record length including the file's own line separator
				xdf.array.data.lineLength = lineLength;

				if (debug) {
					System.out.println("xmlFile    = [" + xmlFile + "]");
					System.out.println("offset     = " + offset);
					System.out.println("lineLength = " + xdf.array.data.lineLength);
				}
			} // chars

		} // callback
	} // handler


	class parameterStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> parameterStartElementHandler()"); }

			// assume attribute 'name'
			for (int i = 0; i < atts.getLength(); i++) {
				// Only a name attribute is copied; other attributes are ignored, and values stay
				// strings.
				if (atts.getQName(i).equals("name")) {
					xdf.currentParameter().name = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class axisStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> axisStartElementHandler()"); }

			// assume 2 attributes: axisId and axisDataType
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equals("axisId")) {
					// axisId and axisDataType go to the array's current axis as strings; an
					// attribute absent from the tag leaves its field unchanged.
					xdf.array.axis.axisId = atts.getValue(i);
				}
				if (atts.getQName(i).equals("axisDataType")) {
					xdf.array.axis.axisDataType = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class valueListStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> valueListStartElementHandler()"); }

			// assume 1 attribute: size
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equals("size")) {
					// size is stored as given, not parsed as a number.
					xdf.array.axis.valueList.size = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class fieldAxisStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> fieldAxisStartElementHandler()"); }

			// assume 1 attribute: axisId
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equals("axisId")) {
					xdf.array.fieldAxis.axisId = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class fieldStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> fieldStartElementHandler()"); }

			// assume 1 attribute: name
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equals("name")) {
					// The field added in startElement receives the name.
					xdf.array.fieldAxis.currentField().name = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class fixedStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> fixedStartElementHandler()"); }

			// assume attributes: width, precision, exponent
			for (int i = 0; i < atts.getLength(); i++) {
				// width, precision and exponent are copied as strings into the current field's
				// fixed format.
				if (atts.getQName(i).equals("width")) {
					xdf.array.fieldAxis.currentField().dataFormat.fixed.width = atts.getValue(i);
				}
				if (atts.getQName(i).equals("precision")) {
					xdf.array.fieldAxis.currentField().dataFormat.fixed.precision = atts.getValue(i);
				}
				if (atts.getQName(i).equals("exponent")) {
					xdf.array.fieldAxis.currentField().dataFormat.fixed.exponent = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class integerStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> integerStartElementHandler()"); }

			// assume attributes: type, width
			for (int i = 0; i < atts.getLength(); i++) {
				// type and width are copied as strings into the current field's integer format.
				if (atts.getQName(i).equals("type")) {
					xdf.array.fieldAxis.currentField().dataFormat.integer.type = atts.getValue(i);
				}
				if (atts.getQName(i).equals("width")) {
					xdf.array.fieldAxis.currentField().dataFormat.integer.width = atts.getValue(i);
				}
			}
			return null;
		}
	}

	class stringStartElementHandler implements StartElementHandlerAction {
		public Object action(XDFHandler xdfHandler, Attributes atts) throws SAXException {
			if (debug) { System.out.println("XDF DEBUG> stringStartElementHandler()"); }

			// assume attribute: length
			for (int i = 0; i < atts.getLength(); i++) {
				if (atts.getQName(i).equals("length")) {
					// length is stored as a string in the current field's string format.
					xdf.array.fieldAxis.currentField().dataFormat.string.length = atts.getValue(i);
				}
			}
			return null;			
		}
	}


	////////////////////
	// Handler Actions
	////////////////////

	public interface StartElementHandlerAction {
		/**
		 * Receives this handler and the element's attributes; startElement does not use the
		 * returned value.
		 */
		public Object action(XDFHandler xdfHandler, Attributes atts)  throws org.xml.sax.SAXException;
	}

	public interface EndElementHandlerAction {
		/**
		 * Called after the element was popped, so the top of the path is its parent.
		 */
		public void action(XDFHandler xdfHandler)  throws org.xml.sax.SAXException;
	}

	public interface CharHandlerAction {
		/**
		 * Receives one chunk of text; SAX may split an element's text over several calls.
		 */
		public void action(XDFHandler xdfHandler, char[] data, int start, int length)  throws org.xml.sax.SAXException;
	}


	///////////////////
	// Utilities
	///////////////////

	public String getCurrentNodeName() {
		// Top of the path; an empty path makes ArrayList.get throw IndexOutOfBoundsException.
		int size = currentNodePath.size();
		return ((String)currentNodePath.get((size - 1)));
	}

	public String getParentNodeName() {
		// null when the path holds fewer than two names.
		String ret = null;
		int size = currentNodePath.size();
		if(size > 1) {
			ret = (String)currentNodePath.get((size - 2));
		}
		return ret;
	}

	public String getGrandparentNodeName() {
		// null when the path holds fewer than three names.
		String ret = null;
		int size = currentNodePath.size();
		if(size > 2) {
			ret = (String)currentNodePath.get((size - 3));
		}
		return ret;
	}


	/////////////////////
	// internal classes
	/////////////////////

	public static class NodeName {
		/**
		 * Values must equal the element qNames exactly; the indentation mirrors the nesting in
		 * startElement's tree.
		 */
		public static final String XDF = "XDF";
		public static final String PARAMETER = "parameter";
			public static final String UNITS = "units";
			 	public static final String UNIT = "unit";
			 	public static final String UNITLESS = "unitless";
			public static final String VALUE = "value";
		public static final String ARRAY = "array";
			public static final String AXIS = "axis";
				public static final String VALUELIST = "valueList";
			public static final String FIELDAXIS = "fieldAxis";
				public static final String FIELD = "field";
					public static final String DATAFORMAT = "dataFormat";
						public static final String FIXED = "fixed";
						public static final String INTEGER = "integer";
						public static final String STRING = "string";
		public static final String DATA = "data";
	}


} // XDFHandler class
