/*
 * Fetches the XML metadata for one VizieR table over HTTP and parses it with SAX, acting as its
 * own content handler and error handler. startElement captures a FIELD's attributes and characters
 * gathers DESCRIPTION text. endElement then appends the finished field to six parallel vectors, so
 * index i in each vector refers to the same field. A DESCRIPTION outside any FIELD becomes the
 * catalog description. All parsing happens in the constructor; a connection failure, an I/O or
 * parser problem, a SAX warning or error, or a result with no fields ends construction with a
 * ServiceException.
 */
package irsa.oasis.archive;

import irsa.util.URLParms;
import irsa.xml.XMLStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;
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
 * Retrieve and parse a Vizier catalog data dictionary to infer
 * characterisics about the catalog.
 * <P>
 * Catalog name example: II/156A/main.
 */
public class VizierDataDictionary implements ContentHandler, ErrorHandler {
    
    /**
     * When true, prints the request URL and traces each SAX callback.
     */
    private boolean debug = false;
    private int count = 0;
    private XMLStream xml = null;
    private XMLStream currentItem = null;
    private String currentIndex = null;
    private String catDesc = "unknown";

    private Properties properties = new Properties();
    private Locator locator;
    
    /**
     * These flags record whether parsing is inside a FIELD or a DESCRIPTION; characters relies on
     * them to decide where text belongs.
     */
    private boolean infield = false;
    private boolean indesc = false;
    /**
     * Set when the current FIELD carries an ID attribute; such fields are not stored.
     */
    private boolean hasID = false;
    
    /**
     * Only std is reset at each FIELD start, so a FIELD lacking name, datatype, width or unit
     * keeps the previous FIELD's value. desc likewise keeps the last DESCRIPTION text when a FIELD
     * has none.
     */
    private String name;
    private String type;
    private String std;
    private String width;
    private String unit;
    private String desc;
    /** the text of the current element */
    private StringBuffer text = new StringBuffer();
    /**
     * Parallel result vectors, one entry per stored FIELD, all appended together in endElement.
     */
    private Vector names = new Vector(10, 10);
    private Vector types = new Vector(10, 10);
    private Vector stds = new Vector(10, 10);
    private Vector widths = new Vector(10, 10);
    private Vector units = new Vector(10, 10);
    private Vector descs = new Vector(10, 10);
    
    
    /**
     * Instanciate and retrieve the data dictionary for the specified catalog name.
     * @param ddName    Vizier catalog name
     * @throws ServiceException    if the Vizier service or any XML parsing fails
     */
    public VizierDataDictionary(String ddName) throws ServiceException {

      if (debug) System.out.println("DEBUG> VizierDataDictionary(): ddname= " + ddName);

      // the same server as the catalog query
      String host = System.getProperty("cdshost", "vizier.u-strasbg.fr");
      // Host and port fall back to these built-in defaults when the cdshost and cdsport system
      // properties are unset.
      String port = System.getProperty("cdsport", "80");
      String path = "/cgi-bin/asu-xml";

      URLParms parms = new URLParms();
      parms.add("-source", ddName );
      String req = "http://" + host + ":" + port + path;

        if( parms.getLength() > 0 ) {
            req = req + "?";
            for( int i = 0; i<parms.getLength(); i++ ) {
                if( i != 0 ) req = req + "&";
                req += parms.getKeyword(i);
                req += "=";
                req += parms.getValue(i);
            }
            req += "&-meta.all";
        }
        
      if (debug) System.err.println("DEBUG> VizierDataDictionary(): req = [" + req + "]");

      // handle connection error
      URLConnection conn;
      // connect() is called before parsing, so an unreachable server fails here with the
      // connection message rather than later as a read error.
      try {
            conn = new URL(req).openConnection();
            conn.connect();
      } catch (IOException e) {
            if (debug)
                System.err.println("VizierDataDictionary - Error reading URI: " + e.getMessage());
            throw new ServiceException("Failed to connect to server.");
      }
      
      // parse results
      try {
      
            SAXParserFactory spf = SAXParserFactory.newDefaultInstance();
            spf.setValidating(false);
            // do not resolve external entities or DTDs from the remote document
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();

            // VizierDataDictionary handles all parsing callback events as content handler
            xmlReader.setContentHandler(this);
            // Warnings, errors and fatal errors all go to the handler methods below, each of which
            // throws and so stops the parse.
            xmlReader.setErrorHandler(this);
            
            DataInputStream input = new DataInputStream (conn.getInputStream());
            InputSource is = new InputSource(input);            

            // Parsing runs synchronously, so all the callbacks below have finished and the vectors
            // are filled when this returns.
            xmlReader.parse(is);
            
            // check to see if a dd for this catalog exists
            if (getCount() < 1)
                throw new ServiceException("No data dictionary information available for this catalog.");
           
      } catch (StringIndexOutOfBoundsException se) {
            // A StringIndexOutOfBoundsException raised while parsing ends construction with no
            // ServiceException, and the empty-result check above is skipped.
            if (debug)
                System.out.println("String Exception: " + se.getMessage());
            
      } catch (IOException e) {
            if (debug)
                System.out.println("Error reading URI: " + e.getMessage());
            throw new ServiceException("I/O problem with Vizier catalog data dictionary service");
            
      } catch (ParserConfigurationException e) {
            if (debug)
                System.out.println("Error configuring parsing: " + e.getMessage());
            throw new ServiceException("XML parser problem associated with catalog data dictionary service");
            
      } catch (SAXException e) {
            if (debug)
                System.out.println("Error in parsing: " + e.getMessage());
            // The stack trace is printed whether or not debug is on, before the exception is
            // wrapped.
            e.printStackTrace();
            throw new ServiceException("XML parsing problem associated with catalog data dictionary service");        
      }
    }


    /**
     * for testing in stand-alone mode.
     * @param args not used
     */
    public static void main(String[] args) {
          
        try {

            VizierDataDictionary x = new VizierDataDictionary("II/156A/main");
            
            System.out.println("\n[" + x.getCatDesc() + "]\n");
            
            int count = x.getCount();
            System.out.println("count = " + count);
        
        
            for (int i=0; i<count; i++) {
                System.out.println("\n" + i + ":");
                System.out.println("name  = " + x.getName(i));
                System.out.println("desc  = " + x.getDescription(i));
                System.out.println("units = " + x.getUnits(i));
                System.out.println("type  = " + x.getDBType(i));
                System.out.println("std   = " + x.getStd(i));
            }
        } catch (ServiceException e) {
            System.out.println("ERROR: " + e.getMessage());
        }
    }
    
    
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
    }
    
    
    public void startDocument() throws SAXException {
        if (debug)
            System.err.println("DEBUG> VizierDataDictionary.startDocument()");
    }
    
    
    public void endDocument() throws SAXException {
        if (debug)
            System.err.println("DEBUG> VizierDataDictionary.endDocument()");
    }
    
    
    public void processingInstruction(String target, String data) throws SAXException {
    }
    
    
    public void startPrefixMapping(String prefix, String uri) {
    }
    
    
    public void endPrefixMapping(String prefix) {
    }
    
    
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {

        // text is cleared at every element start, so it holds only the characters seen since the
        // most recent start tag.
        text.setLength(0);
    
        if (debug)
            System.out.println("DEBUG> VizierDataDictionary.startElement(): rawName = [" + qName + "]");
        
        if (qName.equals("FIELD")) {
            infield = true;
            hasID = false;
            // A FIELD with no display attribute is stored as "0", which getStd maps to false.
            std = "0";
            for (int i=0; i<atts.getLength(); i++) {
                if (atts.getQName(i).equals("ID"))
                    hasID = true;
                if (atts.getQName(i).equals("name"))
                    name = atts.getValue(i);
                if (atts.getQName(i).equals("datatype"))
                    type = atts.getValue(i);
                if (atts.getQName(i).equals("display"))
                    std = atts.getValue(i);
                if (atts.getQName(i).equals("width"))
                    width = atts.getValue(i);
                if (atts.getQName(i).equals("unit"))
                    unit = atts.getValue(i);
            }
        }
        if (qName.equals("DESCRIPTION")) {
            indesc = true;
            // desc is reset here, not at FIELD start.
            desc = "";
        }
    }
    
    
    public void endElement(String uri, String localName, String qName) throws SAXException {
    
        if (debug)
            System.out.println("DEBUG> VizierDataDictionary.endElement():   rawName = [" + qName + "]");

        if (qName.equals("FIELD")) {
            infield = false;
            // Fields with an ID attribute are skipped, so getCount counts only FIELDs without one.
            if (!hasID) {
                names.add(name);
                types.add(type);
                stds.add(std);
                widths.add(width);
                units.add(unit);
                descs.add(desc);
            }
        } else if (qName.equals("DESCRIPTION")) {
            indesc = false;
        }
    }
    
    
    public void characters(char[] ch, int start, int length) throws SAXException {
    
      if (debug)    System.out.println("DEBUG> VizierDataDictionary.characters()");

      if (indesc) {
        // SAX may deliver one element's text in several calls; desc holds all of it so far.
        desc = text.append(ch,start,length).toString();
        // a description outside a FIELD describes the catalog itself
        if (!infield) {
            // Takes the first line after the first line break. first points one past the first CR,
            // or the first LF if there is no CR. last is the next CR or LF after that, or the end
            // of the text. For example, "\nSome catalog\nmore" gives first 1, last 13 and "Some
            // catalog". Text with no break gives first 0 and the whole text, trimmed. This is
            // recomputed on each chunk, so the final value reflects all of the text.
            int first, last;
            first = desc.indexOf(0x0d);
            if (first < 0)
                first = desc.indexOf(0x0a);
            first++;
            last = desc.indexOf(0x0d, first+1);
            if (last < 0)
                last = desc.indexOf(0x0a, first+1);
            if (last < 0)
                last = desc.length();
            // These guards keep last at 1 or more; with an empty desc they give substring(0, 1),
            // which throws StringIndexOutOfBoundsException and is caught in the constructor.
            if (last < 1)
                last = 1;
            if (desc.length() == 0)
                last = 1;
            catDesc = desc.substring(first,last).trim();
        }
      }
    }
    
    
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }
    
    
    public void skippedEntity(String name) throws SAXException {
    }




    /**
     * Stays "unknown" when the document has no DESCRIPTION outside a FIELD.
     */
    public String getCatDesc() {
        return catDesc;
    }


    /**
     * Counts stored fields, which are the FIELDs without an ID attribute.
     */
    public int getCount() {
        return names.size();
    }


    /**
     * All indexed getters read the same position across the parallel vectors. An index outside 0
     * to getCount()-1 throws ArrayIndexOutOfBoundsException, and a value is null when no FIELD so
     * far had that attribute.
     */
    public String getName(int i) {
        return (String)names.elementAt(i);
    }


    public String getDescription(int i) {
        return (String)descs.elementAt(i);
    }


    public String getWidth(int i) {
        return (String)widths.elementAt(i);
    }


    public String getUnits(int i) {
        return (String)units.elementAt(i);
    }


    public String getDBType(int i) {
        return (String)types.elementAt(i);
    }


    /**
     * True only for a display attribute of exactly "1"; a missing attribute was stored as "0".
     */
    public Boolean getStd(int i) {
        if (((String)stds.elementAt(i)).equals("1"))
            return new Boolean(true);
        else
            return new Boolean(false);
    }




    /**
     * Even a warning aborts the parse: throwing here stops XMLReader.parse, and the constructor
     * turns the SAXException into a ServiceException.
     */
    public void warning(SAXParseException e) throws SAXException {
        System.err.println("**XML Parsing Warning**\n" +
              "  Line:    " + e.getLineNumber() + "\n" +
              "  URI:     " + e.getSystemId() + "\n" +
              "  Message: " + e.getMessage());
        throw new SAXException("Warning encountered");
    }


    /**
     * Handled the same way as warning: the details go to standard error, then the throw stops the
     * parse.
     */
    public void error(SAXParseException e) throws SAXException {
        System.err.println("**XML Parsing Error**\n" + "  Line:    " + e.getLineNumber() +
                                                "\n" + "  URI:     " + e.getSystemId() +
                                                "\n" + "  Message: " + e.getMessage());
        throw new SAXException("Error encountered");
    }


    public void fatalError(SAXParseException e) throws SAXException {
        System.err.println("**XML Parsing Fatal Error**\n" + "  Line:    " + e.getLineNumber() +
                                                      "\n" + "  URI:     " + e.getSystemId() +
                                                      "\n" + "  Message: " + e.getMessage());
        throw new SAXException("Fatal Error encountered");
    }
}
