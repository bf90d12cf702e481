/*
 * Builds a PlotSet model from PlotSet XML as SAX2 events arrive. startElement pushes each tag onto
 * a node-path stack. Only for the root or a parent/child pair registered in initParentChild does
 * it create the matching container object on the PlotSet and run a start handler looked up by tag
 * name. Text and end events are dispatched through name-keyed hashtables with default handlers as
 * fallback, and the default character handler stores leaf text in the field chosen by the current
 * tag and its parent. An XDF element hands the shared parser to an XDF reader, which hands it back
 * through takeControl(). Events only arrive after the file constructor plus startParser(), or
 * after the reuse constructor plus takeControl(parent).
 */
package irsa.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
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

/***************************************************************************
 * Parses the PlotSet xml with SAX2.
 ***************************************************************************/

public class PlotSetHandler implements ContentHandler, ErrorHandler,
                                       XMLDataParser {


    // ******************************  Fields  ******************************

    private Hashtable startElementHandlerHashtable, charDataHandlerHashtable,
                        endElementHandlerHashtable, defaultHandlerHashtable;
    /**
     * self is stored so inner handler classes can pass the outer handler as the parent when giving
     * the parser to an XDF reader; parent is the parser that gave this handler control, null when
     * running as the top parser or after control has been handed back.
     */
    private XMLDataParser self, parent;
    /**
     * The one SAX reader shared with any parent or child parser; whichever object last registered
     * itself as content handler receives the events.
     */
    private XMLReader parser;
    /**
     * Passed on to each XDF reader this handler creates; it stays null under the reuse
     * constructor.
     */
    private String xmlFile = null; // xml file (when created as top parser)
    /**
     * Read only by startParser(), so that call is only meaningful on a handler built from a file.
     */
    private FileInputStream in = null;  // parser's xml file input stream
    /**
     * Stack of open element names, deepest last: the top is the current node and the entry below
     * it the parent, and every dispatch is decided by these two. endElement never pops the PlotSet
     * root.
     */
    private ArrayList currentNodePath = new ArrayList();
    /** character data collected so far for the current element */
    private StringBuffer charData = new StringBuffer();
    /**
     * Set true to print a trace of constructor, element and handler calls to standard output.
     */
    boolean debug = false;

    /**
     * Model filled as elements arrive; the start handlers and the default character handler write
     * into its current plot, point set, axis, label and XDF entries.
     */
    PlotSet plotSet = null;

    /** SAX2 locator which notifies as to the current parsing location */
    private Locator locator;
    /** allowed parent -> child node pairs */
    private Vector children=new Vector(10, 10),
                   parents=new Vector(10, 10);


    // ***************************  Constructors  ***************************

    /**
     * Create a new XML parser for a PlotSet from file.
     * @param  xmlFile  xml file.
     */
    public PlotSetHandler(PlotSet plotSet, String xmlFile)
            throws IOException, SAXException {
        if (debug) System.out.println("PlotSet DEBUG> PlotSetHandler(file)");
        this.plotSet = plotSet;
        this.xmlFile = xmlFile;
        self = this;
        in = new FileInputStream(xmlFile);
        parser = new XMLReaderImpl();
        // Every external entity, such as a DTD the document refers to, resolves to empty input, so
        // the parser reads nothing outside the given file for it.
        parser.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        // Registering this handler makes it the receiver of the root events; XDF readers replace
        // it later and hand it back.
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        init();
    }

    /** start the parser running */
    public void startParser() throws IOException, SAXException {
        if (debug) System.out.println("PlotSet DEBUG> startParser()");
        // Runs the whole parse synchronously: every callback below, including those of any XDF
        // reader given control, happens inside this call. Any warning or error aborts it with a
        // SAXException.
        parser.parse(new InputSource(in));
    }

    /*
     * Constructor reusing an already running parser and its locator.
     */
    public PlotSetHandler(PlotSet plotSet, XMLReader parser, Locator locator) {
        if (debug) System.out.println("\nPlotSet DEBUG> PlotSetHandler()");
        this.plotSet = plotSet;
        // No handler is registered here; events only reach this object after a parent calls
        // takeControl(parent) on it.
        this.parser = parser;
        // Kept so it can be passed on to XDF readers created by this handler.
        this.locator = locator;
        init();
    }


    // ****************************  get/set/is  ****************************

    /** parser's SAX2 XMLReader */
    public XMLReader getParser() { return parser; }
    /** SAX2 locator which notifies as to the current parsing location */
    public Locator getLocator() { return locator; }


    // **********************  ContentHandler methods  **********************

    /**
     * Receive the Locator object for document events and store it.<br>
     * From org.xml.sax.ContentHandler
     * @param  locator  A locator for all SAX document events
     */
    @Override
    public void setDocumentLocator(Locator locator) { this.locator = locator; }


    // ***************************  Inner classes  ***************************

    /*
     * Interface definitions for element and character data handler actions.
     */

    /** interface class for element start handlers */
    public interface StartElementHandlerAction {
        /**
         * Called after the element has been pushed and any container object added; attrs is the
         * element's attribute list, and startElement ignores the returned object.
         */
        Object action(PlotSetHandler xt, Attributes attrs)
            throws SAXException;
    }

    /** interface class for element end handlers */
    public interface EndElementHandlerAction {
        /**
         * Called after the element has already been popped from the path, so the enclosing element
         * is then current.
         */
        void action(PlotSetHandler xt)
            throws SAXException;
    }

    /** interface class for character data handlers */
    public interface CharHandlerAction {
        /**
         * Receives the raw SAX chunk; only the range from start to start+length of ch is valid.
         */
        void action(PlotSetHandler xt,
                    char[] ch, int start, int length) throws SAXException;
    }


    // *****************************  Methods  *****************************

    /** initialize objects */
    private void init() {
        // The tables are created before the init methods fill them; none of those methods reads
        // another's table.
        startElementHandlerHashtable              = new Hashtable();
        charDataHandlerHashtable                  = new Hashtable();
        endElementHandlerHashtable                = new Hashtable();
        defaultHandlerHashtable                   = new Hashtable();
        initDefaultHandlerHashtable();
        initStartHandlerHashtable();
        initEndHandlerHashtable();
        initCharDataHandlerHashtable();
        initParentChild();
    }


    // default (unregistered) handlers
    private void initDefaultHandlerHashtable() {
        // Defaults are keyed by event kind rather than by tag name; startElement, endElement and
        // characters fall back to these when a tag has no entry of its own.
        defaultHandlerHashtable.put("startElement",
            new defaultStartElementHandler());
        defaultHandlerHashtable.put("endElement",
            new defaultEndElementHandler());
        defaultHandlerHashtable.put("charData",
            new defaultCharDataHandler());
    }

    // startElement() handlers
    private void initStartHandlerHashtable() {
        // Only these four tags have start actions; every other allowed tag runs the default start
        // handler, which only prints a trace.
        startElementHandlerHashtable.put(NodeName.XYPLOT, new xyPlotStartElementHandler());
        startElementHandlerHashtable.put(NodeName.POINTSET, new pointSetStartElementHandler());
        startElementHandlerHashtable.put(NodeName.XDF, new xdfStartElementHandler());
        startElementHandlerHashtable.put(NodeName.LABEL, new labelStartElementHandler());
    }

    // endElement() handlers
    private void initEndHandlerHashtable() {
    }

    // character data handlers
    private void initCharDataHandlerHashtable() {
    }

    /**
     * Registers which child tag names are accepted under each parent; startElement ignores every
     * element whose pair is not listed, apart from the PlotSet root. A name may appear under
     * several parents, such as label under XYPlot and both axes, or color under points, lines and
     * label.
     */
    private void initParentChild() {
        addParentChild(NodeName.PLOTSET, NodeName.XYPLOT);
        // XDF elements sit beside XYPlots directly under the root; XDF has no registered children
        // of its own.
        addParentChild(NodeName.PLOTSET, NodeName.XDF);

        addParentChild(NodeName.XYPLOT, NodeName.AXES);
        addParentChild(NodeName.XYPLOT, NodeName.POINTSET);
        addParentChild(NodeName.XYPLOT, NodeName.LABEL);

        addParentChild(NodeName.AXES, NodeName.TITLE);
        addParentChild(NodeName.AXES, NodeName.XAXIS);
        addParentChild(NodeName.AXES, NodeName.YAXIS);

        addParentChild(NodeName.XAXIS, NodeName.SCALING);
        addParentChild(NodeName.XAXIS, NodeName.MIN);
        addParentChild(NodeName.XAXIS, NodeName.MAX);
        addParentChild(NodeName.XAXIS, NodeName.LABEL);

        addParentChild(NodeName.YAXIS, NodeName.SCALING);
        addParentChild(NodeName.YAXIS, NodeName.MIN);
        addParentChild(NodeName.YAXIS, NodeName.MAX);
        addParentChild(NodeName.YAXIS, NodeName.LABEL);

        addParentChild(NodeName.POINTSET, NodeName.SOURCE);
        addParentChild(NodeName.POINTSET, NodeName.POINTS);
        addParentChild(NodeName.POINTSET, NodeName.LINES);

        addParentChild(NodeName.SOURCE, NodeName.TYPE);
        addParentChild(NodeName.SOURCE, NodeName.LOCATION);
        addParentChild(NodeName.SOURCE, NodeName.TABLE);
        addParentChild(NodeName.SOURCE, NodeName.XCOLUMN);
        addParentChild(NodeName.SOURCE, NodeName.YCOLUMN);
        addParentChild(NodeName.SOURCE, NodeName.XERROR);
        addParentChild(NodeName.SOURCE, NodeName.YERROR);
        addParentChild(NodeName.SOURCE, NodeName.XLIMIT);
        addParentChild(NodeName.SOURCE, NodeName.YLIMIT);

        addParentChild(NodeName.POINTS, NodeName.COLOR);
        addParentChild(NodeName.POINTS, NodeName.SYMBOL);
        addParentChild(NodeName.POINTS, NodeName.SIZE);

        addParentChild(NodeName.LINES, NodeName.COLOR);
        addParentChild(NodeName.LINES, NodeName.STYLE);

        addParentChild(NodeName.LABEL, NodeName.UNITS);
        addParentChild(NodeName.LABEL, NodeName.OFFSET);
        addParentChild(NodeName.LABEL, NodeName.X);
        addParentChild(NodeName.LABEL, NodeName.Y);
        addParentChild(NodeName.LABEL, NodeName.TEXT);
        addParentChild(NodeName.LABEL, NodeName.COLOR);
        addParentChild(NodeName.LABEL, NodeName.FONT);
        addParentChild(NodeName.LABEL, NodeName.SYMBOL);
    }

    /**
     * Appends one pair at the same index of both vectors, so index i reads as parents[i] may
     * contain children[i]; adding a pair twice only lengthens the scan.
     */
    private void addParentChild(String parentName, String childName) {
        parents.add(parentName);
        children.add(childName);
    }

    /**
     * Linear scan over all pairs, with the child first and the parent second. A null parent, as
     * for a root element, never matches. For example, checkParentChild("min", "xaxis") is true
     * while checkParentChild("min", "axes") is false.
     */
    private boolean checkParentChild(String childName, String parentName) {

        for (int i=0; i<parents.size(); i++) {
            if( ((String) parents.elementAt(i)).equals(parentName) &&
                ((String) children.elementAt(i)).equals(childName) ) {
                return true;
            }
        }
        return false;

    }

    /**
     * Take control of the parser, remembering the parser to hand
     * control back to when the PlotSet element ends.
     */
    @Override
    public void takeControl(XMLDataParser parent) {
        // Remembered so that endElement for PlotSet can hand control back; re-registering both
        // handlers sends the shared parser's next events here.
        this.parent = parent;
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
    }

    /**
     * Take control of the parser back from a child parser and drop
     * the last node from the current node path.
     */
    @Override
    public void takeControl() {
        parent = null;
        parser.setContentHandler(this);
        parser.setErrorHandler(this);

        // The element this handler pushed before handing off, such as XDF, is still on top because
        // its end tag went to the child, so popping it restores the enclosing tag. A lone root
        // entry is kept, so the path is not emptied here.
        if (currentNodePath.size()>1) {
            currentNodePath.remove(currentNodePath.size()-1);
        }

    }


    //  SAX2 handler methods

    /**
     * Receive notification of the start of an element.
     * @param  uri  name of namespace if using namespaces.
     * @param  localName  local name of the element (without prefix).
     * @param  qName  qualified XML name of the element (with namespace prefix).
     * @param  attributes  Attributes attached to the element.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        if (debug) System.out.println("\nPlotSet DEBUG> startElement() ["+qName+"]");

        // use qName since a non-namespace parser will not know localName
        String elementName = qName;

        // Every element is pushed, even one that fails the check below, so the pop in endElement
        // stays balanced. Clearing charData starts text collection afresh for this element.
        currentNodePath.add(elementName);
        charData.setLength(0);

        // Only the PlotSet root or a registered parent/child pair goes further. An unknown or
        // misplaced element creates no model object and runs no start handler, though its text
        // still reaches characters().
        Object o = (Object) null;

        // only handle the top node and valid parent -> child nodes
        if ( getCurrentNodeName().equals(NodeName.PLOTSET)
                || checkParentChild(getCurrentNodeName(), getParentNodeName()) ){

            // certain container nodes have to instantiate their field's object arrays
            if (getCurrentNodeName().equals(NodeName.XYPLOT)) {
                // Containers are created before the start handler runs because the handlers write
                // attributes into the object just added; for example, an XYPlot name attribute
                // goes to plotSet.currentXYPlot().
                plotSet.addXYPlot();
            } else if (getCurrentNodeName().equals(NodeName.AXES)) {
                // These reach through currentXYPlot() and currentPointSet(), so they attach to
                // whatever those return after the enclosing XYPlot and pointset starts.
                plotSet.currentXYPlot().addAxes();
            } else  if (getCurrentNodeName().equals(NodeName.XAXIS)) {
                plotSet.currentXYPlot().axes.addXAxis();
            } else  if (getCurrentNodeName().equals(NodeName.YAXIS)) {
                plotSet.currentXYPlot().axes.addYAxis();
            } else  if (getCurrentNodeName().equals(NodeName.POINTSET)) {
                plotSet.currentXYPlot().addPointSet();
            } else  if (getCurrentNodeName().equals(NodeName.SOURCE)) {
                plotSet.currentXYPlot().currentPointSet().addSource();
            } else  if (getCurrentNodeName().equals(NodeName.POINTS)) {
                plotSet.currentXYPlot().currentPointSet().addPoints();
            } else  if (getCurrentNodeName().equals(NodeName.LINES)) {
                plotSet.currentXYPlot().currentPointSet().addLines();
            } else if (getCurrentNodeName().equals(NodeName.LABEL)
                    && getParentNodeName().equals(NodeName.XYPLOT)) {
                // A label is a container only directly under XYPlot; under xaxis or yaxis it is a
                // text leaf stored on the axis, so no object is added there.
                plotSet.currentXYPlot().addLabel();
            } else if (getCurrentNodeName().equals(NodeName.XDF)) {
                // Adds an entry on the PlotSet itself; the XDF start handler then names it and
                // passes parsing on.
                plotSet.addXDF();
            }

            // run element's custom action if it exists
            if (startElementHandlerHashtable.containsKey(elementName)){
                 // Looks up a tag-specific handler by exact element name, else uses the default
                 // one.
                 o = ((StartElementHandlerAction)
                     (startElementHandlerHashtable.get(elementName))).action(this, attributes);
            } else {
                 // run default startElement action
                 o = ((StartElementHandlerAction)
                     (defaultHandlerHashtable.get("startElement"))).action(this, attributes);
            }
        }

    }


    /**
    * Receive notification of the end of an element.
    * param  uri  name of namespace if using namespaces.  null if not.
    * param  localName  local name of the element (without prefix).
    * param  qName  qualified XML name of the element (with namespace prefix).
    */
    @Override
    public void endElement(String uri, String localName, String qName)
                                                       throws SAXException {

      // The path is popped before the end handler runs, so an end handler sees the enclosing
      // element as current. The end table is empty, so the default handler is the one that runs.
      String elementName = qName;    // for non-name-space-aware parsers

      // end of the PlotSet: hand control back to the parent parser, if any
      if (elementName.equals(NodeName.PLOTSET)) {
          // The PlotSet end returns before the pop, so the root stays on the path; with no parent,
          // the parse simply runs on to the document end.
          if (parent!=null) {
              parent.takeControl();
          }
          return;
      }

      // if source element is ended, need to insantiate the xdf/asciiTable
      if (elementName.equals(NodeName.SOURCE)) {
          // Once source has ended, all of its leaf text, including type and location, has been
          // stored, so the data behind it can be loaded. Type must be exactly "XDF" or
          // "AsciiTable"; any other type, or a missing location, loads nothing.
          PlotSet.XYPlot.PointSet.Source src =
              plotSet.currentXYPlot().currentPointSet().source;
          if (src.type.equals("XDF") && (src.location!=null)) {
              // A load failure of any kind leaves the field null instead of stopping the parse.
              try { src.xdf = new XDF(src.location); }
              catch (Exception e) { src.xdf = null; }
          } else if (src.type.equals("AsciiTable") && (src.location!=null)) {
              try { src.asciiTable = new AsciiTable(src.location); }
              catch (Exception e) { src.asciiTable = null; }
          }
      }

      // pop element name from node path stack
      currentNodePath.remove(currentNodePath.size()-1);

      // run element's custom action if it exists
      if (endElementHandlerHashtable.containsKey(elementName)){
        ((EndElementHandlerAction)
          (endElementHandlerHashtable.get(elementName))).action(this);
      } else {
        // run default endElement action
        ((EndElementHandlerAction)
          (defaultHandlerHashtable.get("endElement"))).action(this);
      }

      if (debug) System.out.println("PlotSet DEBUG>   endElement() ["+qName+"]");

    }


    /**
     * Process the character data contained within the current element.<br>
     * This method may be invoked multiple times to handle a chunk of data.
     */
    @Override
    public void characters(char[] ch, int start, int length)
                                        throws SAXException {

        // Text is routed by the innermost open element, whether or not that element passed the
        // parent check. The character table is empty, so the default handler receives it.
        String s = (String) currentNodePath.get(currentNodePath.size()-1);

        if (charDataHandlerHashtable.containsKey(s)) {
            ((CharHandlerAction)
                (charDataHandlerHashtable.get(s))).action(this, ch, start,
                length);
        } else { // run "default" character processing
            ((CharHandlerAction)
                (defaultHandlerHashtable.get("charData"))).action(this, ch,
                start, length);
        }
    }


    /** stub */
    @Override
    public void startPrefixMapping(String prefix, String uri) { }
    /** stub */
    @Override
    public void endPrefixMapping(String prefix) { }


    /**
     * Do any startDocument tasks.
     */
    @Override
    public void startDocument() throws SAXException {

        if (debug) System.out.println("PlotSet DEBUG> startDocument()");

    }

    /**
     * Do any endDocument tasks.
     */
    @Override
    public void endDocument() throws SAXException {
        if (debug) System.out.println("PlotSet DEBUG> endDocument()");
    }


    /** stub */
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
                                                    throws SAXException { }

    /** stub */
    @Override
    public void skippedEntity(String name) throws SAXException { }


    @Override
    public void warning(SAXParseException exception)
                                                throws SAXException {
        // Warnings are treated like errors: any of them aborts the parse with the parser's message
        // and line number.
        throw new SAXException("PlotSet XML file parsing warning: " +
                                exception.getMessage() +
                                " (line " + exception.getLineNumber() + ")");
    }

    @Override
    public void error(SAXParseException exception)
                                                throws SAXException {
        // Recoverable errors, which SAX would otherwise let the parse continue past, also stop it
        // here.
        throw new SAXException("PlotSet XML file parsing error: " +
                                exception.getMessage() +
                                " (line " + exception.getLineNumber() + ")");
    }

    @Override
    public void fatalError(SAXParseException exception)
                                                throws SAXException {
        // Wrapped in the same message format; the parse cannot continue after a fatal error in any
        // case.
        throw new SAXException("PlotSet fatal XML file parsing error: " +
                                exception.getMessage() +
                                " (line " + exception.getLineNumber() + ")");
    }

    /**
     * receive notification of a processing instruction.<br>
     * From ContentHandler
     */
    @Override
    public void processingInstruction(String target, String data)
                                              throws SAXException { }


    //  fields of current context

    /** name of tag for the top of the current node path stack */
    public String getCurrentNodeName() {
        // Top of the path; get throws IndexOutOfBoundsException if the path is empty.
        int size = currentNodePath.size();
        return (String) currentNodePath.get(size-1);
    }

    /** name of parent tag */
    public String getParentNodeName() {
        // Returns the second entry from the top, or null when only the root is open. The default
        // character handler returns early at the PlotSet root before it calls equals on this
        // value.
        String s = null;
        int size = currentNodePath.size();
        if (size>1) s = (String) currentNodePath.get(size-2);
        return s;
    }


    // **************************  Inner classes  **************************

    /*
     * Element start hander actions.
     */

    // default start handler - only prints a debug message
    class defaultStartElementHandler implements StartElementHandlerAction {

        @Override
        public Object action(PlotSetHandler xt, Attributes attrs)
                                                        throws SAXException {
            if (debug) System.out.println("PlotSet DEBUG> defaultStartElementHandler()");
            return null;
        }
    }

    // XYPlot
    class xyPlotStartElementHandler implements StartElementHandlerAction {
        @Override
        public Object action(PlotSetHandler xt, Attributes attrs)
                                                        throws SAXException {

            if (debug) System.out.println("PlotSet DEBUG> xyPlotStartElementHandler()");

            // Attributes are matched by qualified name; only name is used and any other attribute
            // is ignored.
            for (int i=0; i<attrs.getLength(); i++) {
                if (debug) System.out.println("   Attribute "+i+": ["+attrs.getQName(i)+"]");
                if (attrs.getQName(i).equals("name")) {
                    // Writes into the XYPlot that startElement added just before this handler ran.
                    plotSet.currentXYPlot().name = attrs.getValue(i);
                }
            }
            return null;
        }
    }

    // Label: only a label directly under XYPlot has a name; axis labels are text leaves.
    class labelStartElementHandler implements StartElementHandlerAction {
        @Override
        public Object action(PlotSetHandler xt, Attributes attrs)
                                                        throws SAXException {
            // Runs for every allowed label, so an axis label, which has no label object, returns
            // here before currentLabel() is touched.
            if (!xt.getParentNodeName().equals(NodeName.XYPLOT)) return null;
            for (int i=0; i<attrs.getLength(); i++) {
                if (attrs.getQName(i).equals("name")) {
                    plotSet.currentXYPlot().currentLabel().name = attrs.getValue(i);
                }
            }
            return null;
        }
    }

    // PointSet
    class pointSetStartElementHandler implements StartElementHandlerAction {
        @Override
        public Object action(PlotSetHandler xt, Attributes attrs)
                                                        throws SAXException {

            if (debug) System.out.println("PlotSet DEBUG> pointSetStartElementHandler()");

            for (int i=0; i<attrs.getLength(); i++) {
                if (debug) System.out.println("   Attribute "+i+": ["+attrs.getQName(i)+"]");
                if (attrs.getQName(i).equals("name")) {
                    // Writes into the point set that startElement added just before this handler
                    // ran.
                    plotSet.currentXYPlot().currentPointSet().name = attrs.getValue(i);
                }
            }
            return null;
        }
    }


    // XDF
    class xdfStartElementHandler implements StartElementHandlerAction {
        @Override
        public Object action(PlotSetHandler xt, Attributes attrs)
                                                        throws SAXException {

            if (debug) System.out.println("PlotSet DEBUG> xdfStartElementHandler()");

            for (int i=0; i<attrs.getLength(); i++) {
                if (debug) System.out.println("   Attribute "+i+": ["+attrs.getQName(i)+"]");
                if (attrs.getQName(i).equals("name")) {
                    plotSet.currentXDF().name = attrs.getValue(i);
                }
            }

            // The new XDF object is given this parser and locator. If it is built, its parser
            // object takes control with self as parent, so the shared reader's events go there
            // until it calls takeControl() on this handler.
            try {
                plotSet.currentXDF().data = new XDF(xmlFile, parser, locator);
            } catch (Exception e) {
                // With no XDF data, no child takes over, so the XDF element's nested elements keep
                // arriving here. None of them is a registered child of XDF, so they create
                // nothing.
                plotSet.currentXDF().data = null;
            }

            // give control to the parser
            if (plotSet.currentXDF().data!=null)
                plotSet.currentXDF().data.getXMLDataParser().takeControl(self);

            return null;
        }
    }


    /*
     * Element character data handler actions.
     */

    // default character data action - stores the trimmed text in the current plot fields
    class defaultCharDataHandler implements CharHandlerAction {
        @Override
        public void action(PlotSetHandler xt,
                           char[] ch, int start, int length)
                                            throws SAXException {

            // Text directly inside PlotSet is ignored; this early return also keeps
            // getParentNodeName(), which is null at the root, from being dereferenced below.
            if (xt.getCurrentNodeName().equals(NodeName.PLOTSET)) return;

            // SAX may split one text node over several calls, so chunks accumulate and the trimmed
            // whole is stored again each time. For example, chunks "Flux " and "density" store
            // "Flux", then "Flux density".
            charData.append(ch, start, length);
            String text = charData.toString().trim();

            // The target field is chosen first by the parent tag, then by the current tag; text
            // under a pair not listed below is collected but stored nowhere.
            if (xt.getParentNodeName().equals(NodeName.AXES)) {
                if (xt.getCurrentNodeName().equals(NodeName.TITLE))
                    plotSet.currentXYPlot().axes.title = text;
            } else if (xt.getParentNodeName().equals(NodeName.XAXIS)) {
                // Both axis branches write through currentAxis(), so the value lands on whichever
                // axis that returns after the latest addXAxis or addYAxis.
                if (xt.getCurrentNodeName().equals(NodeName.SCALING))
                    plotSet.currentXYPlot().axes.currentAxis().scaling = text;
                if (xt.getCurrentNodeName().equals(NodeName.MIN))
                    plotSet.currentXYPlot().axes.currentAxis().min = text;
                if (xt.getCurrentNodeName().equals(NodeName.MAX))
                    plotSet.currentXYPlot().axes.currentAxis().max = text;
                if (xt.getCurrentNodeName().equals(NodeName.LABEL))
                    plotSet.currentXYPlot().axes.currentAxis().label = text;
            } else if (xt.getParentNodeName().equals(NodeName.YAXIS)) {
                if (xt.getCurrentNodeName().equals(NodeName.SCALING))
                    plotSet.currentXYPlot().axes.currentAxis().scaling = text;
                if (xt.getCurrentNodeName().equals(NodeName.MIN))
                    plotSet.currentXYPlot().axes.currentAxis().min = text;
                if (xt.getCurrentNodeName().equals(NodeName.MAX))
                    plotSet.currentXYPlot().axes.currentAxis().max = text;
                if (xt.getCurrentNodeName().equals(NodeName.LABEL))
                    plotSet.currentXYPlot().axes.currentAxis().label = text;
            } else if (xt.getParentNodeName().equals(NodeName.SOURCE)) {
                // Source fields are kept as plain strings; endElement for source later reads type
                // and location to load the data.
                if (xt.getCurrentNodeName().equals(NodeName.TYPE))
                    plotSet.currentXYPlot().currentPointSet().source.type = text;
                if (xt.getCurrentNodeName().equals(NodeName.LOCATION))
                    plotSet.currentXYPlot().currentPointSet().source.location = text;
                if (xt.getCurrentNodeName().equals(NodeName.TABLE))
                    plotSet.currentXYPlot().currentPointSet().source.table = text;
                if (xt.getCurrentNodeName().equals(NodeName.XCOLUMN))
                    plotSet.currentXYPlot().currentPointSet().source.xcolumn = text;
                if (xt.getCurrentNodeName().equals(NodeName.YCOLUMN))
                    plotSet.currentXYPlot().currentPointSet().source.ycolumn = text;
                if (xt.getCurrentNodeName().equals(NodeName.XERROR))
                    plotSet.currentXYPlot().currentPointSet().source.xerror = text;
                if (xt.getCurrentNodeName().equals(NodeName.YERROR))
                    plotSet.currentXYPlot().currentPointSet().source.yerror = text;
                if (xt.getCurrentNodeName().equals(NodeName.XPERROR))
                    plotSet.currentXYPlot().currentPointSet().source.xperror = text;
                if (xt.getCurrentNodeName().equals(NodeName.YPERROR))
                    plotSet.currentXYPlot().currentPointSet().source.yperror = text;
                if (xt.getCurrentNodeName().equals(NodeName.XMERROR))
                    plotSet.currentXYPlot().currentPointSet().source.xmerror = text;
                if (xt.getCurrentNodeName().equals(NodeName.YMERROR))
                    plotSet.currentXYPlot().currentPointSet().source.ymerror = text;
                if (xt.getCurrentNodeName().equals(NodeName.XLIMIT))
                    plotSet.currentXYPlot().currentPointSet().source.xlimit = text;
                if (xt.getCurrentNodeName().equals(NodeName.YLIMIT))
                    plotSet.currentXYPlot().currentPointSet().source.ylimit = text;
            } else if (xt.getParentNodeName().equals(NodeName.POINTS)) {
                // color, symbol and similar names occur under several parents; this parent branch
                // decides whether they go to points, lines or a label.
                if (xt.getCurrentNodeName().equals(NodeName.COLOR))
                    plotSet.currentXYPlot().currentPointSet().points.color = text;
                if (xt.getCurrentNodeName().equals(NodeName.SYMBOL))
                    plotSet.currentXYPlot().currentPointSet().points.symbol = text;
                if (xt.getCurrentNodeName().equals(NodeName.SIZE))
                    plotSet.currentXYPlot().currentPointSet().points.size = text;
            } else if (xt.getParentNodeName().equals(NodeName.LINES)) {
                if (xt.getCurrentNodeName().equals(NodeName.COLOR))
                    plotSet.currentXYPlot().currentPointSet().lines.color = text;
                if (xt.getCurrentNodeName().equals(NodeName.STYLE))
                    plotSet.currentXYPlot().currentPointSet().lines.style = text;
            } else if (xt.getParentNodeName().equals(NodeName.LABEL)) {
                // Children of a label write through currentLabel(), the label object that
                // startElement adds only when a label opens directly under XYPlot.
                if (xt.getCurrentNodeName().equals(NodeName.X))
                    plotSet.currentXYPlot().currentLabel().x = text;
                if (xt.getCurrentNodeName().equals(NodeName.Y))
                    plotSet.currentXYPlot().currentLabel().y = text;
                if (xt.getCurrentNodeName().equals(NodeName.UNITS))
                    plotSet.currentXYPlot().currentLabel().units = text;
                if (xt.getCurrentNodeName().equals(NodeName.OFFSET))
                    plotSet.currentXYPlot().currentLabel().offset = text;
                if (xt.getCurrentNodeName().equals(NodeName.TEXT))
                    plotSet.currentXYPlot().currentLabel().text = text;
                if (xt.getCurrentNodeName().equals(NodeName.COLOR))
                    plotSet.currentXYPlot().currentLabel().color = text;
                if (xt.getCurrentNodeName().equals(NodeName.FONT))
                    plotSet.currentXYPlot().currentLabel().font = text;
                if (xt.getCurrentNodeName().equals(NodeName.SYMBOL))
                    plotSet.currentXYPlot().currentLabel().symbol = text;
            }
        }
    }


    /*
     * Element end handler actions.
     */

    // default endElement action
    class defaultEndElementHandler implements EndElementHandlerAction {
        @Override
        public void action(PlotSetHandler xt)
                                                  throws SAXException {
            if (debug) System.out.println("PlotSet DEBUG> defaultEndElementHandler()");
        }
    }


    // ********************************  NODE NAMES  *********************************
    /** PlotSet element tag name */
    public static class NodeName {
        /**
         * Tag names are compared case-sensitively with equals, so PlotSet, XYPlot and XDF must
         * match exactly as capitalised here and all other tags in lower case.
         */
        public static final String PLOTSET = "PlotSet";  // top node
        public static final String XYPLOT = "XYPlot";
        public static final String AXES = "axes";
        public static final String TITLE = "title";
        public static final String XAXIS = "xaxis";
        public static final String YAXIS = "yaxis";
        public static final String SCALING = "scaling";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String LABEL = "label";
        public static final String POINTSET = "pointset";
        public static final String SOURCE = "source";
        public static final String TYPE = "type";
        public static final String LOCATION = "location";
        public static final String TABLE = "table";
        public static final String XCOLUMN = "xcolumn";
        public static final String YCOLUMN = "ycolumn";
        public static final String XERROR = "xerror";
        public static final String YERROR = "yerror";
        public static final String XPERROR = "xperror";
        public static final String YPERROR = "yperror";
        public static final String XMERROR = "xmerror";
        public static final String YMERROR = "ymerror";
        public static final String XLIMIT = "xlimit";
        public static final String YLIMIT = "ylimit";
        public static final String POINTS = "points";
        public static final String COLOR   = "color";
        public static final String SYMBOL   = "symbol";
        public static final String SIZE   = "size";
        public static final String LINES   = "lines";
        public static final String STYLE   = "style";
        public static final String UNITS   = "units";
        public static final String OFFSET   = "offset";
        public static final String X   = "x";
        public static final String Y   = "y";
        public static final String TEXT   = "text";
        public static final String FONT   = "font";
        /**
         * Also a key in the start handler table; its element's contents are handed to an XDF
         * reader rather than parsed here.
         */
        public static final String XDF   = "XDF";

    }


}
