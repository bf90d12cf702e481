/*
 * Reads an XML drawing description with a SAX parser and turns it into overlay data: the
 * coordinates inside each polyline element become a PolyCurve, and the coordinates inside each
 * points element become a SymbolArray. The constructor runs the whole parse. startElement copies
 * the open element's attributes into shared fields, characters passes coordinate text to
 * parseCoords, and endElement builds the finished object from the points collected so far. Every
 * stored point is first brought to coordinate system 0 at epoch 2000. Callers read the two result
 * lists and the status and warning values through the getters after construction.
 */
package irsa.oasis.core;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;

import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import org.apache.crimson.parser.XMLReaderImpl;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class SkyDrawing implements ContentHandler, ErrorHandler {

	private Locator locator;

	private String name;
	private String color;
	private String symbol;
	private String line_type;
  /**
   * side and type come from the points element's symbol attribute and are not reset per element,
   * so a points element without a usable symbol keeps the previous values (initially 0); size is
   * never set from the XML and stays 1.0.
   */
  private int side, type, mode;
  private double size = 1.0;
  private String fontName, fontType, fontSize;

	/**
	 * The coords element's system attribute selects the code: eq/equ with a J epoch gives 0 and
	 * with B gives 1, ec/ecl gives 2 or 3 the same way, ga/gal gives 4 and sga/sgal gives 5;
	 * unmatched values leave both fields unchanged, so they carry over from an earlier coords
	 * element or stay at 0 and 0.0.
	 */
	private int defaultSys;
  private double defaultEpoch;

	/**
	 * These flags track the open element; endElement for coords checks inpolyline and inpoints, so
	 * a coords element only produces output when nested inside one of them.
	 */
	private boolean inpolyline, inpoints, inimage, inlabel, incoords;

  /**
   * Stays -1 unless the parse returns without an exception, so callers can test for 0.
   */
  private int create_status = -1;
  /**
   * Running count of points accepted across polylines and point sets, used by the 100,000-point
   * limit in endElement.
   */
  private int npts_total = 0;
  private String err_msg = null;

  private boolean warning = false;
  private String warning_msg = null;

  Vector lineVec = new Vector(10,10);
  Vector symbolVec = new Vector(10,10);
  /**
   * Replaced with a fresh vector at every coords start tag and filled by parseCoords.
   */
  Vector ptsVec = null;

  boolean debug = false;
  /**
   * Together with fragment, carries the text of a line that had no terminator yet from one
   * characters call to the next.
   */
  boolean isShort  = false;
  String fragment = "";

  /**
   * Parses the whole stream during construction, so results are ready once the constructor
   * returns.
   */
  public SkyDrawing(InputStream is) throws Exception {

		try {

			XMLReader parser;

			parser = new XMLReaderImpl();

			parser.setContentHandler(this);
			parser.setErrorHandler(this);

			// never resolve external entities or DTDs
			parser.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

			// open the InputSource
			InputSource source = new InputSource(is);

			// parse the document
			parser.parse(source);
      create_status = 0; // no error

		} catch (java.io.IOException e) {
      if (debug) System.out.println("Error reading URI: " + e.getMessage());
			throw new Exception("IOException: " + e.getMessage());
		} catch (SAXException e) {
      if (debug) System.out.println("Error in parsing: " + e.getMessage());
			// The warning, error and fatalError handlers all throw, so any parser complaint ends
			// here and aborts construction.
			throw new SAXException("SAXException: " + e.getMessage());
		} catch (java.lang.OutOfMemoryError e) {
      // Out of memory does not propagate; the lists are emptied, status is set to -1 and err_msg
      // is filled for the caller to inspect.
      if (debug) System.out.println("Out of memory error");
      lineVec.removeAllElements();
      symbolVec.removeAllElements();
      ptsVec.removeAllElements();
      create_status = -1;
      err_msg = "OutOfMemoryError";
    }

    if (debug) {
      System.out.println("npts_total= "+npts_total);
      System.out.println("npolyVec= "+lineVec.size());
      System.out.println("nsymbols= "+symbolVec.size());
      System.out.println("npts= "+ptsVec.size());
    }
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

  public void startDocument() throws SAXException {
		if(debug) System.out.println("DEBUG> startDocument()");
	}

	public void endDocument() throws SAXException {
		if(debug) System.out.println("DEBUG> endDocument()");
	}

	public void processingInstruction(String target, String data)
			throws SAXException {

  }

	public void startPrefixMapping(String prefix, String uri) {

  }

	public void endPrefixMapping(String prefix) {

  }

	/**
	 * Each recognized element resets name and color before reading its attributes, so values from
	 * an earlier element never leak into the next one.
	 */
	public void startElement(
		String namespaceURI,	String localName,
		String qName, Attributes attrs)
		throws SAXException {

		if(debug) System.out.println("DEBUG>    startElement() [" + qName + "]");

    if (qName.equals("polyline")) {
      inpolyline = true;
      name = null;
      line_type = null;
      color = null;
      
      for (int i=0; i<attrs.getLength(); i++) {
        if (attrs.getQName(i).equals("name")) {
           name = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("type")) {
           line_type = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("color")) {
           color = attrs.getValue(i);
        }
      }
      if (debug) {
        System.out.println("DEBUG>       name  = ["+ name + "]");
        System.out.println("DEBUG>       type  = ["+ line_type + "]");
        System.out.println("DEBUG>       color = ["+ color +"]");
      }
    }
    if (qName.equals("points")) {
      inpoints = true;
      name = null;
      symbol = null;
      color = null;
      
      for (int i=0; i<attrs.getLength(); i++) {
        if (attrs.getQName(i).equals("name")) {
           name = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("symbol")) {
           symbol = attrs.getValue(i);
           if (symbol != null) {
            // The symbol value is split at its first space: for example "5 2" gives side 5 and
            // type 2; a part that is not an integer leaves that field at its previous value.
            int ind = symbol.indexOf(' ');
            try {
             Integer side0 = new Integer(symbol.substring(0,ind));
             side = side0.intValue();
            } catch (NumberFormatException nfe) {}
            try {
             Integer type0 = new Integer(symbol.substring(ind+1));
             type = type0.intValue();
            } catch (NumberFormatException nfe) {}
           } 
        }

        if (attrs.getQName(i).equals("color")) {
           color = attrs.getValue(i);
        }
      }
      if (debug) {
        System.out.println("DEBUG>       name   = ["+ name + "]");
        System.out.println("DEBUG>       symbol = ["+ symbol + "]");
        System.out.println("DEBUG>       color  = ["+ color +"]");
      }
    }
    if (qName.equals("label")) {
      inlabel = true;
      name = null;
      color = null;
      // Defaults apply when the label element omits the font attributes.
      fontName = "Courier";
      fontType = "PLAIN"; // default font
      fontSize = "12"; // default font

      for (int i=0; i<attrs.getLength(); i++) {
        if (attrs.getQName(i).equals("name")) {
           name = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("color")) {
           color = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("fontName")) {
           fontName = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("fontType")) {
           fontType = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("fontSize")) {
           fontSize = attrs.getValue(i);
        }
      }
      if (debug) {
        System.out.println("DEBUG>       name     = ["+ name + "]");
        System.out.println("DEBUG>       color    = ["+ color +"]");
        System.out.println("DEBUG>       fontname = ["+ fontName +"]");
        System.out.println("DEBUG>       fonttype = ["+ fontType +"]");
        System.out.println("DEBUG>       fontsize = ["+ fontSize +"]");
      }
    }
    if (qName.equals("image")) {
      inimage = true;
      name = null;
      color = null;
      
      for (int i=0; i<attrs.getLength(); i++) {
        if (attrs.getQName(i).equals("name")) {
           name = attrs.getValue(i);
        }
        if (attrs.getQName(i).equals("color")) {
           color = attrs.getValue(i);
        }
      }
      if (debug) {
        System.out.println("DEBUG>       name  = ["+ name + "]");
        System.out.println("DEBUG>       color = ["+ color +"]");
      }
    }
    else if (qName.equals("coords")) {
      incoords = true;
      ptsVec = new Vector(10,10);
      String system = null;
      String epoch = null;

			for (int i=0; i<attrs.getLength(); i++) {
				if (attrs.getQName(i).equals("system")) {
					system = attrs.getValue(i);
				}
				if (attrs.getQName(i).equals("epoch")) {
					epoch = attrs.getValue(i);
				}
			}
      if (debug) {
        System.out.println("DEBUG>       system   = ["+ system + "]");
        System.out.println("DEBUG>       epoch    = ["+ epoch +"]");
      }
      if (system == null) system = "";
      // The first character of the epoch (J or B) chooses between the two codes for equatorial and
      // ecliptic systems.
      char char0 = (epoch == null) ? ' ' : epoch.charAt(0);
      if (system.equals("eq") || system.equals("EQ") ||
          system.equals("equ") || system.equals("EQU")) {
         if (char0 == 'j' || char0 == 'J')
           defaultSys = 0;
         else if (char0 == 'b' || char0 == 'B')
           defaultSys = 1;
      }
      if (system.equals("ec") || system.equals("EC") ||
          system.equals("ecl") || system.equals("ECL")) {
         if (char0 == 'j' || char0 == 'J')
           defaultSys = 2;
         else if (char0 == 'b' || char0 == 'B')
           defaultSys = 3;
      }
      if (system.equals("ga") || system.equals("GA") || 
          system.equals("gal") || system.equals("GAL"))
         defaultSys = 4;
      if (system.equals("sga") || system.equals("SGA") ||
          system.equals("sgal") || system.equals("SGAL"))
         defaultSys = 5;

      // The leading letter is dropped before parsing the number: for example "J2000" gives 2000.0
      // and "B1950" gives 1950.0.
      if (epoch != null) defaultEpoch = Double.valueOf(epoch.substring(1)).doubleValue();
		} 
				
	}

	public void endElement(String namespaceURI, String localName,
		String qName) throws SAXException {

		if(debug) System.out.println("DEBUG>    endElement() [" + qName + "]");
    if (qName.equals("polyline")) {
      inpolyline = false;
    }
    if (qName.equals("points")) {
      inpoints = false;
    }
    if (qName.equals("image")) {
      inimage = false;
    }
    if (qName.equals("label")) {
      inlabel = false;
    }
    else if (qName.equals("coords")) {
      incoords = false;
      // The final line may lack a newline and still be held in fragment; parsing a lone newline
      // prepends that fragment and processes it.
      if (isShort) parseCoords("\n");
      if (inpolyline) {
        int npts = ptsVec.size();

        // The limit is checked per polyline: with 99,990 points already accepted, a polyline of 20
        // is dropped and the warning set, while a later polyline of 10 would still fit; point sets
        // are not limited.
        if (npts + npts_total > 100000) {
          // only process first 100,000 data points
          warning = true;
          warning_msg = "You have more than 100,000 data points, to avoid using up\n computation and memory resources, only the first "+
                         npts_total+"  will be processed.";
          return;
        }

        if (npts > 0) {
         npts_total += npts;
         Point2D.Double points[] = null;

         // Any type other than "open" closes the curve by repeating the first point: 3 collected
         // points give a 4-element array ending with point 0.
         if ("open".equals(line_type)) {
          points = new Point2D.Double[npts];
          for (int i=0; i<npts; i++) {
            points[i] = (Point2D.Double)ptsVec.elementAt(i);
          }
         }
         else {
          points = new Point2D.Double[npts+1];
          for (int i=0; i<npts; i++) {
            points[i] = (Point2D.Double)ptsVec.elementAt(i);
          }
          points[npts] = (Point2D.Double)ptsVec.elementAt(0);
         }

         PolyCurve polycurve = new PolyCurve(points, color);
         // parseCoords has already converted every point to system 0 at epoch 2000, so the curve
         // is tagged to match.
         polycurve.setCsys(0);
         polycurve.setEpoch(2000.0);
         lineVec.addElement(polycurve);
       }
      } else if (inpoints) {
        int npts = ptsVec.size();

        if (npts > 0) {
          npts_total += npts;
          Point2D.Double points[] = new Point2D.Double[npts];

          for (int i=0; i<npts; i++) {
            points[i] = (Point2D.Double)ptsVec.elementAt(i);
          }
          // Uses the side and type last parsed from a symbol attribute and the fixed size of 1.0.
          SymbolArray symbolArray = new SymbolArray(npts, points, type, side, size, color);
          symbolVec.addElement(symbolArray);
        }
      } // if inpoints
		} // coords
	}

	/**
	 * The parser may split one text node across several calls; only coords text is used, and image
	 * text is read but discarded.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {

    String text = null;
 
		if(debug) System.out.println("DEBUG>       characters()");

		if (incoords || inimage) {
			text = new String(ch, start, length);
		}
    else {
			if(debug) System.out.println("DEBUG>          <characters ignored>");
      return;
    }

    if (incoords) {
      parseCoords(text);
    }
    else if (inimage) {
      if(debug) System.out.println("DEBUG>          <characters ignored>");
      return;
    }
	}

  /**
   * Splits the text into lines and turns each non-blank, complete line into one point in ptsVec.
   */
  private void parseCoords(String coords) {
    int start = 0;
    int cstart = 0;
    int length = coords.length();
    int val = 1;
    String coordStr = null;

    while (start < length) {

			boolean term = true;

			// A carriage return is searched first, then a newline; a tail with neither is marked
			// unterminated.
			int end = coords.indexOf("\r", start);
      if (end < 0) {
        end = coords.indexOf("\n", start);
        if (end < 0) {
          end = length;
					term = false;
        }
      }
      String subStr = coords.substring(start, end);

      // Joins a held fragment to the start of this chunk: "10 20\n30 4" followed by "0\n" yields
      // the lines "10 20" and "30 40".
      if (isShort) {
        subStr = fragment + subStr;
        fragment = "";
        isShort = false;
      }

			start = end+1;

      // check if subStr is blank
      int len = subStr.length();
      boolean allSpaces = true;

      for (int i=0; i<len; i++) {
        if (subStr.charAt(i) != ' ' && 
         subStr.charAt(i) != '\n' && 
         subStr.charAt(i) != '\r' && 
         subStr.charAt(i) != '\t')
         allSpaces = false;
      }
      // Empty lines and lines of only spaces, tabs, CR or LF produce no point.
      if (len == 0) allSpaces = true;

      isShort = false;
			// An unterminated tail is kept for the next call instead of being parsed now, because
			// its remaining characters may still arrive.
			if (!term) {
        isShort = true;
        fragment = subStr;
      }

      if (!allSpaces && !isShort) {

				Point2D.Double skypt;

      		if (debug) System.out.println("DEBUG>parseCoords(): parsing ["+ subStr +"]");

					ParseCoord parseCoord = null;

					try {
						parseCoord = new ParseCoord(subStr);
            if (debug) System.out.println("DEBUG>return from ParseCoord");
					} 
					catch (IOException ioe) {
						// A line that ParseCoord rejects is skipped, and parsing goes on with the
						// next line.
						continue;
					}

					double lon = parseCoord.getLon();
					double lat = parseCoord.getLat();
					int sys = parseCoord.getSys();
					double epoch = parseCoord.getEpoch();

					// Values missing from the line fall back to the system and epoch taken from
					// the coords element.
					if (!parseCoord.hasSys()) sys = defaultSys;
					if (!parseCoord.hasEpoch()) epoch = defaultEpoch;

          // Points already in system 0 at epoch 2000 are stored as given, with no conversion.
          if (sys == 0 && epoch == 2000.0) {
					 skypt = new Point2D.Double(lon, lat);
					 ptsVec.addElement(skypt);

					 continue;
          }

					// Otherwise the point is converted to system 0 at epoch 2000; any exception
					// drops just that point.
					try {
						SkyCoord skyposn = new SkyCoord(lon, lat, sys, epoch);

						if (skyposn != null) { 
							double lon2000 = skyposn.lon(0, 2000.0);
							double lat2000 = skyposn.lat(0, 2000.0);

     				skypt = new Point2D.Double(lon2000, lat2000);
						 	ptsVec.addElement(skypt);

							if(debug) 
                    System.out.println("DEBUG>parseCoords(): -> ("
                           +skyposn.lon()+", "+skyposn.lat()+")");
						} else {
							if(debug) System.out.println("DEBUG>parseCoords(): -> <Null coordinate>");
					  }
					}
					catch (Exception e) {
						if(debug) System.out.println("DEBUG>parseCoords(): -> <Bad coordinate>");
					}
      } // if !allSpaces
    } // while
  }

   public void ignorableWhitespace(char[] ch, int start, int length)
        throws SAXException {

  }
	public void skippedEntity(String name) throws SAXException {
	}

	/**
	 * Throwing here turns even a parser warning into a failed parse.
	 */
	public void warning(SAXParseException exception) throws SAXException {
		if(debug) System.out.println("**XML Parsing Warning**\n"
				+"  Line:    " + exception.getLineNumber() + "\n"
				+"  URI:     " + exception.getSystemId() + "\n"
				+"  Message: " + exception.getMessage());
		throw new SAXException("Warning encountered");
	}

	public void error(SAXParseException exception) throws SAXException {
		if(debug) System.out.println("**XML Parsing Error**\n"
				+"  Line:    " + exception.getLineNumber() + "\n"
				+"  URI:     " + exception.getSystemId() + "\n"
				+"  Message: " + exception.getMessage());
		throw new SAXException("Error encountered");
	}

	public void fatalError(SAXParseException exception) throws SAXException {
		if(debug) System.out.println("**XML Parsing Fatal Error**\n"
				+"  Line:    " + exception.getLineNumber() + "\n"
				+"  URI:     " + exception.getSystemId() + "\n"
				+"  Message: " + exception.getMessage());
		throw new SAXException("Fatal Error encountered");
	}

  /**
   * Returns the internal vector itself, so changes made by the caller affect this object.
   */
  public Vector getPolylineData() {
    return lineVec;
  }

  public Vector getSymbolData() {
    return symbolVec;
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
  /**
   * Parses the XML file named by the first argument and prints the polyline count, every symbol
   * point and the elapsed parse time in milliseconds; on any failure it prints a message and exits
   * with status 0.
   */
  public static void main(String args[]) {
	  SkyDrawing skydrawing= null;
    int create_status;

    if(args.length==0) {
      System.err.println("main(): No XML filename given.");
      System.exit(0);
    }
    long tstart = new Date().getTime();

    try {
    System.out.println("args[0]= "+args[0]);
    FileInputStream fp = new FileInputStream(args[0]);

	  skydrawing = new SkyDrawing(fp);
    }
    catch (Exception e) {
        skydrawing = null;
	      System.err.println("main(): Problem: " + e.getMessage());
        System.exit(0);
    }
    catch (java.lang.OutOfMemoryError oo) { 
        skydrawing = null;
        System.gc();
        System.err.println("main(): Out of memory error");
        System.exit(0);
    }
    // A nonzero status here comes from the out-of-memory path, which returns normally instead of
    // throwing.
    create_status = skydrawing.getCreateStatus();
    if (create_status != 0) {
      System.out.println("create_status = "+ create_status);
      System.exit(0);
    }

    boolean warning = skydrawing.getWarningStatus();
    System.out.println("warning = "+ warning);
    if (warning) {
      String warning_msg = skydrawing.getWarningMsg();
      System.out.println("warning_msg = "+ warning_msg);
    }

    int nline = skydrawing.getPolylineData().size(); 
    System.out.println("main(): nline = "+nline);

    Vector symbolVec = skydrawing.getSymbolData();
    int nsymbol_set = symbolVec.size();
    System.out.println("main(): nsymbol_set = "+nsymbol_set);

    if (nsymbol_set > 0) {
     SymbolArray array = null;
     for (int i=0; i<nsymbol_set; i++) {
      array = (SymbolArray)symbolVec.elementAt(i);
      int npts = array.getNpts();
      System.out.println("main(): npts = "+npts);
      if (npts > 0) {
        Point2D.Double data[] = array.getData();
        for (int j=0; j<npts; j++) {
            System.out.println("main(): i = "+j+" pts = "+ data[j].getX()+ " "+data[j].getY());
        }
     }
   }
  }

    long tend = new Date().getTime();
    System.out.println("parse time: "+String.valueOf(tend-tstart));

  }
}
