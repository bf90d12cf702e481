/*
 * Reads an XML display-settings document with a SAX parser and keeps the results as typed values.
 * The object is its own content handler and error handler. startElement raises a flag for each
 * known element name, characters appends text to that element's string while the flag is up, and
 * endElement lowers the flag and turns numeric or named text into ints and doubles. The getters
 * read these fields once the constructor has returned. Any parser warning, error or fatal error
 * becomes a SAXException that ends the parse.
 */
package irsa.xml;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;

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

public class DisplayConfig implements ContentHandler, ErrorHandler {

  private Locator locator;
  /**
   * Text buffers that characters() appends to; they start as "" because appending to null would
   * give a leading "null".
   */
  private String  mode             = "";
  private String  minInt_str       = "";
  private String  maxInt_str       = "";
  private String  side_str         = "";
  private String  type_str         = "";
  private String  size_str         = "";
  private String  color            = "";
  private String  showtbl          = "";
  private String  clearlayers      = "";
  private String  fileselect       = "";

  /**
   * Typed results filled in endElement; they stay 0 if their element is absent, except size, which
   * starts at 1.0.
   */
  private int     side;
  private int     type;
  private double  size             = 1.0;
  private double  minInt;
  private double  maxInt;

  /**
   * Stays -1 until parse() returns normally.
   */
  private int     create_status    = -1;
  private String  err_msg          = null;
  private boolean warning          = false;
  private String  warning_msg      = null;

  /**
   * Booleans derived from the showtbl, clearlayers and fileselect text; they stay false when the
   * element is missing.
   */
  private boolean showTbl          = false;
  boolean clearLayers     = false;
  boolean fileSelect      = false;


  /**
   * Each flag is true only between an element's start and end tags, so characters() knows which
   * buffer gets the text.
   */
  boolean isShowTbl       = false;
  boolean isClearLayers   = false;
  boolean isFileSelect    = false;
  boolean isColor         = false;
  boolean isMode          = false;
  boolean isMinInt        = false;
  boolean isMaxInt        = false;
  boolean isType          = false;
  boolean isSide          = false;
  boolean isSize          = false;
  boolean debug           = false;



  private static final int  CREATE_OK                   = 0;



  /**
   * Parsing runs synchronously inside this constructor, and every handler method below is called
   * from within parser.parse().
   */
  public DisplayConfig( InputStream f ) throws Exception {

    try {
      // Instantize the parser
      XMLReader parser = new XMLReaderImpl();

      // Tell the parser to use this class for
      // the ContentHandler interface
      parser.setContentHandler(this);

      // Tell the parser to use this class for
      // the ErrorHandler interface
      parser.setErrorHandler(this);

      // Resolve external entities to empty input
      parser.setEntityResolver( new EntityResolver() {
        // Any external entity, such as a DTD reference, resolves to empty input, so the parser
        // never opens it.
        public InputSource resolveEntity( String publicId, String systemId ) {
          return new InputSource( new StringReader( "" ) );
        }
      } );

      // Point the parser to the XML input
      // stream and set off the parsing
      parser.parse( new InputSource( f ) );
      // Only reached when no handler or I/O error threw during the parse.
      create_status = CREATE_OK;

    } catch (IOException e) {
      if(debug){System.out.println("Error reading URI: " + e.getMessage());}
      // Callers get a plain Exception whose message carries the original IOException text.
      throw new Exception("IOException: " + e.getMessage());
    } catch (SAXException e) {
      if (debug) {System.out.println("Error in parsing: " + e.getMessage());}
      // This also catches the SAXExceptions thrown by warning(), error() and fatalError() and
      // wraps their messages in a new one.
      throw new SAXException("SAXException: " + e.getMessage());
    }

    if(debug){System.out.println("color= "+color);}
  }



  public void setDocumentLocator( Locator locator ) {
    this.locator = locator;
  }



  public void startDocument() throws SAXException {
    if(debug){System.out.println("DEBUG> startDocument()");}
  } // startDocument()



  public void endDocument() throws SAXException {
    if(debug){System.out.println("DEBUG> endDocument()");}
  } // endDocument()



  public void processingInstruction( String target, String data )
          throws SAXException {
  } //processingInstruction



  public void startPrefixMapping( String prefix, String uri ) {
  } // startPrefixMapping()



  public void endPrefixMapping( String prefix ) {
  } //endPrefixMapping



  /**
   * Matches on rawName, the qualified name as written, so a prefixed tag such as x:color sets no
   * flag. Nested known elements raise several flags at once, and shared text then goes to each of
   * their buffers.
   */
  public void startElement( String namespaceUri, String localName,
                            String rawName, Attributes atts )
          throws SAXException {

    if (debug) {System.out.println( "startElement: rawName = [" + rawName + "]" );}

    if( rawName.equals( "showtbl" ) ) {
      isShowTbl = true;
    }
    if( rawName.equals( "clearlayers" ) ) {
      isClearLayers = true;
    }
    if( rawName.equals( "fileselect" ) ) {
      isFileSelect = true;
    }
    if( rawName.equals( "color" ) ) {
      isColor = true;
    }
    if( rawName.equals( "type" ) ) {
      isType = true;
    }
    if( rawName.equals( "size" ) ) {
      isSize = true;
    }
    if( rawName.equals( "side" ) ) {
      isSide = true;
    }
    if( rawName.equals( "mode" ) ) {
      isMode = true;
    }
    if( rawName.equals( "minInt" ) ) {
      isMinInt = true;
    }
    if( rawName.equals( "maxInt" ) ) {
      isMaxInt = true;
    }
  } // startElement()



  /**
   * Conversions happen here rather than in characters() because the parser may deliver an
   * element's text in several pieces. The buffers are never cleared, so each element should appear
   * once; a second size element would append to the first one's text.
   */
  public void endElement( String namespaceUri, String localName, String rawName )
          throws SAXException {
    if(debug){System.out.println("DEBUG>    endElement() [" + rawName + "]");}

    if( rawName.equals( "showtbl" ) ) {
      isShowTbl = false;
    }
    if( rawName.equals( "clearlayers" ) ) {
      isClearLayers = false;
    }
    if( rawName.equals( "fileselect" ) ) {
      isFileSelect = false;
    }
    if( rawName.equals( "color" ) ) {
      isColor = false;
    }
    if( rawName.equals( "mode" ) ) {
      isMode = false;
    }
    if( rawName.equals( "type" ) ) {
      isType = false;
      // Maps names to codes; for example "circle" gives 3. An unknown name leaves type at its
      // previous value, which is 0 by default.
      if( type_str.equals("polygon")) {
        type = 0;
      } else if( type_str.equals("skeletal")) {
        type = 1;
      } else if( type_str.equals("starred")) {
        type = 2;
      } else if( type_str.equals("circle")) {
        type = 3;
      } else if( type_str.equals("plus")) {
        type = 4;
      } else if( type_str.equals("cross")) {
        type = 5;
      }
    }
    if( rawName.equals( "size" ) ) {
      isSize = false;
      // Only whole numbers parse: "3" gives 3.0, while "2.5" or padded text throws
      // NumberFormatException, which the constructor does not catch.
      size = (new Integer(size_str)).intValue();
    }
    if( rawName.equals( "side" ) ) {
      isSide = false;
      // The Integer is auto-unboxed into the int field.
      side = (new Integer(side_str));
    }
    if( rawName.equals( "minInt" ) ) {
      isMinInt = false;
      // Unlike size, these use Double, so "0.5" is accepted.
      minInt = (new Double(minInt_str));
    }
    if( rawName.equals( "maxInt" ) ) {
      isMaxInt = false;
      maxInt = (new Double(maxInt_str));
    }
  } // endElement()



  /**
   * Each flag is re-evaluated after every chunk, so the final value reflects the whole text. Only
   * the exact text "false" gives false; "False" or " false" gives true.
   */
  public void characters( char[] ch, int start, int length )
          throws SAXException {

    if( isShowTbl )       { showtbl += new String( ch, start, length ); 
    if( showtbl.equals("false")) {
      showTbl = false;
    } else {
      showTbl = true;
    }
    }
    if( isClearLayers )   { clearlayers += new String( ch, start, length ); 
    if( clearlayers.equals("false")) {
      clearLayers = false;
    } else {
      clearLayers = true;
    }
    }
    if( isFileSelect )    { fileselect += new String( ch, start, length ); 
    if( fileselect.equals("false")) {
      fileSelect = false;
    } else {
      fileSelect = true;
    }
    }
    // Color and mode are kept as the raw text, untrimmed.
    if( isColor )         { color += new String( ch, start, length );
                            
    }
    if( isType )          { type_str += new String( ch, start, length );
                            
    }
    if( isSide )          { side_str += new String( ch, start, length );
                            
    }
    if( isSize )          { size_str += new String( ch, start, length );
                            
    }
    if( isMode )          { mode += new String( ch, start, length );
                            
    }
    if( isMinInt )        { minInt_str += new String( ch, start, length );
                            
    }
    if( isMaxInt )        { maxInt_str += new String( ch, start, length );
                             
    }


  } // characters()



  public void ignorableWhitespace( char[] ch, int start, int length )
          throws SAXException {
  } // ignorableWhitespace()



  public void skippedEntity( String name ) throws SAXException {
  } // skippedEntity()



  /**
   * Even a warning aborts the parse, because throwing here stops parser.parse().
   */
  public void warning( SAXParseException e ) throws SAXException {
    if( debug ) {System.out.println(
      "**XML Parsing Warning**\n" +
      "  Line:    " + e.getLineNumber() + "\n" +
      "  URI:     " + e.getSystemId() + "\n" +
      "  Message: " + e.getMessage());
    }
    throw new SAXException( "Warning encountered" );
  } // warning()



  public void error( SAXParseException e ) throws SAXException {
    if( debug ) {System.out.println(
      "**XML Parsing Error**\n" +
      "  Line:    " + e.getLineNumber() + "\n" +
      "  URI:     " + e.getSystemId() + "\n" +
      "  Message: " + e.getMessage());
    }
    throw new SAXException( "Error encountered" );
  } // error()



  public void fatalError( SAXParseException e ) throws SAXException {
    if( debug ) {System.out.println(
      "**XML Parsing Fatal Error**\n" +
      "  Line:    " + e.getLineNumber() + "\n" +
      "  URI:     " + e.getSystemId() + "\n" +
      "  Message: " + e.getMessage());
    }
    throw new SAXException( "Fatal Error encountered" );
  } // fatalError()



  /**
   * These return defaults unless the constructor has finished parsing.
   */
  public boolean getShowTblStatus() {
    return showTbl;
  }

  public boolean getClearLayers() {
    return clearLayers;
  }

  public boolean getFileSelect() {
    return fileSelect;
  }

  public String getColor() {
    return color;
  }


  public String getMode() {
    return mode;
  }

  public int getType() {
    return type;
  }

  public double getSize() {
    return size;
  }

  public int getSide() {
    return side;
  }

  public double getMinInt() {
    return minInt;
  }

  public double getMaxInt() {
    return maxInt;
  }

  public int getCreateStatus() {
    return create_status;
  }

  public String getErrMsg() {
    return err_msg;
  }

  public boolean getWarningStatus() {
    return warning;
  }

  public String getWarningMsg() {
    return warning_msg;
  }


  //
  // This method used to test the XML parser
  //
  public static void main( String[] args ) {

    if (args.length == 0) {
      System.err.println("main(): No XML filename given.");
      System.exit(0);
    }
    // Wall-clock start, used to report the total time taken to build and query the config.
    long time1 = new Date().getTime();
    DisplayConfig xml = null;

    try {
      FileInputStream fi = new FileInputStream(args[0]);
      xml = new DisplayConfig(fi);
    } catch (Exception e) {
      System.err.println("main(): Problem: "+ e.getMessage() );
      System.exit(0);
    }

    int create_status = xml.getCreateStatus();
    // With the current constructor this only fails if the parse did not finish; a failed parse
    // exits earlier through the catch above.
    if (create_status != CREATE_OK) {
      System.out.println("create_status = " + create_status );
      System.exit(0);
    }

    boolean warning = xml.getWarningStatus();
    System.out.println("main: warning = " + warning );
    if (warning == true) {
      System.out.println("warning_msg = " + xml.getWarningMsg() );
    }

    boolean clearLayers = xml.getClearLayers();
    System.out.println("main: clearLayers= " + clearLayers );

    boolean fileSelect = xml.getFileSelect();
    System.out.println("main: fileSelect= " + fileSelect );

    String color = xml.getColor();
    System.out.println("main: color= " + color );


    long time2 = new Date().getTime();

    System.out.println("parse time: " + String.valueOf(time2 - time1));

  }



}
