/*
 * Builds an in-memory model of a plot-set XML document: a list of XY plots, each with axes, point
 * sets and labels, and a list of named XDF data blocks. A PlotSetHandler is built around this
 * object during construction. Each add method creates a child, appends it to its list and records
 * it as current, so a caller can keep filling the newest child through the matching current
 * accessor. Index and name lookups return null rather than throwing when nothing matches. A point
 * set's source can resolve its table name against this object's XDF list. main parses a file named
 * on the command line and prints the whole tree.
 */
package irsa.xml;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Java representation of a PlotSet XML schema.
 *
 */

public class PlotSet implements XMLHandler 
{
    /**
     * Both lists start with room for five entries and grow by five at a time; they are created
     * here and never reassigned.
     */
    private Vector xyPlots = new Vector(5,5);
    private Vector xdfs = new Vector(5,5);
    /**
     * Most recently added plot, returned by currentXYPlot; null until addXYPlot is first called,
     * and replaced on every later call.
     */
    private XYPlot xyPlot = null;
    /**
     * Most recently added XDF block, returned by currentXDF; null until addXDF is first called.
     */
    private XDFData xdf = null;
    private PlotSetHandler plotSetHandler = null;
    private XMLReader parser = null;
    private String xmlFile = null;
    /**
     * Set to this in both constructors; the inner Source class reaches the XDF list through it.
     */
    private PlotSet self = null;

    /**
     * Parses the file right away: the handler receives this object and the file name, then
     * startParser runs the parse inside the constructor.
     */
    public PlotSet(String xmlFile) 
	throws IOException, ParserConfigurationException, SAXException 
    {
	this.xmlFile = xmlFile;

	//the XMLDataParser (PlotSetHandler) passes all object references 
	//                  back as this object (PlotSet) is created.
	plotSetHandler = new PlotSetHandler(this,xmlFile);
	parser = plotSetHandler.getParser();
	// Assigned before startParser so self is already set for any getXDF call made while the parse
	// runs.
	self = this;
	plotSetHandler.startParser();
    }
    /**
     * Takes a reader and locator that already exist; no startParser call is made here, so this
     * constructor does not start a parse itself.
     */
    public PlotSet(String xmlFile, XMLReader parser, Locator locator) 
	throws IOException, ParserConfigurationException, SAXException 
    {
	this.xmlFile = xmlFile;
	this.parser = parser;

	//the XMLDataParser (PlotSetHandler) passes all object references back as this
	//object (PlotSet) is created.
	self = this;
	plotSetHandler = new PlotSetHandler(this,parser,locator);
    }
    /**
     * returns a new XYPlot object reference to aid in XYPlot object creation.
     */
    public XYPlot addXYPlot() 
    {
	xyPlot = new XYPlot();
	xyPlots.add(xyPlot);
	return xyPlot;
    }
    public XYPlot currentXYPlot() {
	return xyPlot;
    }
    public int xyPlotCount() 
    {
	if(xyPlots == null) {
	    return 0;
	} else {
	    return xyPlots.size();
	}
    }
    /**
     * Returns null when i is at or past the end, e.g. i = 3 with three plots; a negative i reaches
     * Vector.elementAt, which throws ArrayIndexOutOfBoundsException.
     */
    public XYPlot xyPlot(int i) 
    {
	if(xyPlots == null) {
	    return null;
	} else {
	    if(i<xyPlots.size()) {       
		return (XYPlot) xyPlots.elementAt(i);
	    } else {
		return null;
	    }
	}
    }
    /**
     * returns a new XDFData object reference inorder to aid in XDFData object creation.
     */
    public XDFData addXDF() {
	xdf = new XDFData();
	xdfs.add(xdf);
	return xdf;
    }
    public XDFData currentXDF() {
	return xdf;
    }
    public int xdfCount() {
	if(xdfs == null) {
	    return 0;
	} else {
	    return xdfs.size();
	}
    }
    public XDFData xdf(int i) {
	if(xdfs == null) {
	    return null;
	} else {
	    if(i<xdfs.size()) {
		return (XDFData) xdfs.elementAt(i);
	    } else {
		return null;
	    }
	}
    }
    /**
     * Linear search that compares each non-null entry's name with equals; if two blocks share a
     * name, the first one added wins. A null name returns null without searching.
     */
    public XDFData xdf(String name) {
	if(xdfs == null) {
	    return null;
	} else {
	    if(name == null)
		return null;
	    for(int i=0; i<xdfs.size(); i++) {
		if(((XDFData) xdfs.elementAt(i)) != null)
		    if(((XDFData) xdfs.elementAt(i)).name.equals(name))
			return (XDFData) xdfs.elementAt(i);
	    }
	    return null;
	}
    }
    /**
     * returns a reference to the XMLDataParser (PlotSetHandler) associated with this
     * PlotSet.
     */
    @Override
    public XMLDataParser getXMLDataParser() {
	return plotSetHandler;
    }

    /**
     * Command-line dump of a parsed plot set; with no argument it prints a message and exits with
     * status 0.
     */
    public static void main(String args[]) {
	PlotSet ps;

	// System.exit stops the JVM here, so args[0] below is only reached when at least one argument
	// exists.
	if(args.length == 0) {
	    System.out.println("No XML filename given.");
	    System.exit(0);
	}

	try {
	    ps = new PlotSet(args[0]);

	    //inspect the results
	    int xyPlotCount = ps.xyPlotCount();
	    int pointSetCount;
	    for(int i=0; i<xyPlotCount; i++) {
		System.out.println("\n\nXYPlot("+i+") ["+ps.xyPlot(i).name+"]\n");
		// Axes and each axis are optional children, so each is printed only when present.
		if( ps.xyPlot(i).axes != null) {
		    System.out.println("   title: ["+ps.xyPlot(i).axes.title+"]");
		    if( ps.xyPlot(i).axes.xaxis != null) {
			System.out.println("   xaxis");
			System.out.println("      scaling: ["+ps.xyPlot(i).axes.xaxis.scaling+"]");
			System.out.println("      min    : ["+ps.xyPlot(i).axes.xaxis.min+"]");
			System.out.println("      max    : ["+ps.xyPlot(i).axes.xaxis.max+"]");
			System.out.println("      label  : ["+ps.xyPlot(i).axes.xaxis.label+"]");
		    }
		    if( ps.xyPlot(i).axes.yaxis != null) {
			System.out.println("   yaxis");
			System.out.println("      scaling: ["+ps.xyPlot(i).axes.yaxis.scaling+"]");
			System.out.println("      min    : ["+ps.xyPlot(i).axes.yaxis.min+"]");
			System.out.println("      max    : ["+ps.xyPlot(i).axes.yaxis.max+"]");
			System.out.println("      label  : ["+ps.xyPlot(i).axes.yaxis.label+"]");
		    }
		}
		// Each point set's source, points and lines are optional and printed only when set.
		pointSetCount = ps.xyPlot(i).pointSetCount();
		for(int j=0; j<pointSetCount; j++) {
		    System.out.println("\n   pointset("+j+") ["+ps.xyPlot(i).pointSet(j).name+"]\n");
		    if( ps.xyPlot(i).pointSet(j).source != null) {
			System.out.println("      source");
			System.out.println("         type    : ["+ps.xyPlot(i).pointSet(j).source.type+"]");
			System.out.println("         location: ["+ps.xyPlot(i).pointSet(j).source.location+"]");
			System.out.println("         table   : ["+ps.xyPlot(i).pointSet(j).source.table+"]");
			System.out.println("         xcolumn : ["+ps.xyPlot(i).pointSet(j).source.xcolumn+"]");
			System.out.println("         ycolumn : ["+ps.xyPlot(i).pointSet(j).source.ycolumn+"]");
			System.out.println("         xerror  : ["+ps.xyPlot(i).pointSet(j).source.xerror+"]");
			System.out.println("         yerror  : ["+ps.xyPlot(i).pointSet(j).source.yerror+"]");
			System.out.println("         xperror : ["+ps.xyPlot(i).pointSet(j).source.xperror+"]");
			System.out.println("         yperror : ["+ps.xyPlot(i).pointSet(j).source.yperror+"]");
			System.out.println("         xmerror : ["+ps.xyPlot(i).pointSet(j).source.xmerror+"]");
			System.out.println("         ymerror : ["+ps.xyPlot(i).pointSet(j).source.ymerror+"]");
			System.out.println("         xlimit  : ["+ps.xyPlot(i).pointSet(j).source.xlimit+"]");
			System.out.println("         ylimit  : ["+ps.xyPlot(i).pointSet(j).source.ylimit+"]");
		    }
		    if( ps.xyPlot(i).pointSet(j).points != null) {
			System.out.println("      points");
			System.out.println("         color   : ["+ps.xyPlot(i).pointSet(j).points.color+"]");
			System.out.println("         symbol  : ["+ps.xyPlot(i).pointSet(j).points.symbol+"]");
			System.out.println("         size    : ["+ps.xyPlot(i).pointSet(j).points.size+"]");
		    }
		    if( ps.xyPlot(i).pointSet(j).lines != null) {
			System.out.println("      lines");
			System.out.println("         color   : ["+ps.xyPlot(i).pointSet(j).lines.color+"]");
			System.out.println("         style   : ["+ps.xyPlot(i).pointSet(j).lines.style+"]");
		    }
		}
		int labelCount = ps.xyPlot(i).labelCount();
		for(int j=0; j<labelCount; j++) {
		    System.out.println("      label("+j+") ["+ps.xyPlot(i).label(j).name+"]");
		    System.out.println("         units   : ["+ps.xyPlot(i).label(j).units+"]");
		    System.out.println("         offset  : ["+ps.xyPlot(i).label(j).offset+"]");
		    System.out.println("         x       : ["+ps.xyPlot(i).label(j).x+"]");
		    System.out.println("         y       : ["+ps.xyPlot(i).label(j).y+"]");
		    System.out.println("         text    : ["+ps.xyPlot(i).label(j).text+"]");
		    System.out.println("         color   : ["+ps.xyPlot(i).label(j).color+"]");
		    System.out.println("         font    : ["+ps.xyPlot(i).label(j).font+"]");
		    System.out.println("         symbol  : ["+ps.xyPlot(i).label(j).symbol+"]");
		}
	    }
	    int xdfCount = ps.xdfCount();
	    for(int i=0; i<xdfCount; i++) {
		System.out.println("\n\nXDF("+i+") ["+ps.xdf(i).name+"]\n");
		int parCount, fieldCount;

		// An IOException while reading one XDF block's data is reported, and the loop goes on to
		// the next block.
		try {
		    XDF xdf = ps.xdf(i).data;
	    
		    parCount = xdf.parameterCount();
		    for(int k=0; k<parCount; k++) {
			System.out.println("parameter("+k+")");
			System.out.println("   name:      ["+xdf.parameter(k).name+"]");
			System.out.println("   value:     ["+xdf.parameter(k).value+"]");
			// A unitless parameter prints a marker instead of its unit string.
			if(xdf.parameter(k).units != null)
			    if(xdf.parameter(k).units.unitless)
				System.out.println("  (unitless)");
			    else
				System.out.println("   units:     ["+xdf.parameter(k).units.unit+"]");
		    }
		    if(xdf.array != null) {
			System.out.println("\nArray:");
			if(xdf.array.axis != null) {
			    System.out.println("   axisId:         ["+xdf.array.axis.axisId+"]");
			    System.out.println("   axisDataType:   ["+xdf.array.axis.axisDataType+"]");
			    if(xdf.array.axis.valueList != null)
				System.out.println("   valueList.size: ["+xdf.array.axis.valueList.size+"]");
			}
			if(xdf.array.fieldAxis != null) {
			    System.out.println("   fieldAxis:");
			    fieldCount = xdf.array.fieldAxis.fieldCount();
			    for(int j=0; j<fieldCount; j++) {
				System.out.println("      field("+j+")");
				System.out.println("         name:  ["+xdf.array.fieldAxis.field(j).name+"]");
				if(xdf.array.fieldAxis.field(j).units != null)
				    if(xdf.array.fieldAxis.field(j).units.unitless)
					System.out.println("        (unitless)");
				    else
					System.out.println("         units: ["+xdf.array.fieldAxis.field(j).units.unit+"]");
				if(xdf.array.fieldAxis.field(j).dataFormat != null) {
				    System.out.println  ("         dataFormat: ");
				    if(xdf.array.fieldAxis.field(j).dataFormat.fixed != null) {
					System.out.println  ("            fixed: ");
					System.out.println  ("               width: ["+xdf.array.fieldAxis.field(j).dataFormat.fixed.width+"]");
					System.out.println  ("               precision: ["+xdf.array.fieldAxis.field(j).dataFormat.fixed.precision+"]");
					System.out.println  ("               exponent: ["+xdf.array.fieldAxis.field(j).dataFormat.fixed.exponent+"]");
				    }
				    if(xdf.array.fieldAxis.field(j).dataFormat.integer != null) {
					System.out.println  ("            integer: ");
					System.out.println  ("               type: ["+xdf.array.fieldAxis.field(j).dataFormat.integer.type+"]");
					System.out.println  ("               width: ["+xdf.array.fieldAxis.field(j).dataFormat.integer.width+"]");
				    }
				    if(xdf.array.fieldAxis.field(j).dataFormat.string != null) {
					System.out.println  ("            string: ");
					System.out.println  ("               length: ["+xdf.array.fieldAxis.field(j).dataFormat.string.length+"]");
				    }
				}
			    }
			}
			if(xdf.array.data != null) {
			    System.out.println("   data:");
			    System.out.println("      file: ["+xdf.array.data.file+"]");
			    System.out.println("      offset: ["+xdf.array.data.offset+"]");
			    System.out.println("      lineLength: ["+xdf.array.data.lineLength+"]");

			    // The field widths from the field axis let AsciiDataReader split each fixed-width
			    // line into columns.
			    int fieldCt = xdf.array.fieldAxis.fieldCount();
			    int fieldWidths[] = xdf.array.fieldAxis.fieldWidths();
		    
			    AsciiDataReader adr = new AsciiDataReader(xdf.array.data.file, xdf.array.data.offset, xdf.array.data.lineLength, fieldWidths);
			    //print only the first and last few lines
			    for(int j=0; j<xdf.array.data.lineCount; j++) {
				if(adr.readLine(j) == null)
				    break;
				if(j<=5 || j>= xdf.array.data.lineCount - 5) {
				    System.out.print(j+": ");
				    for(int k=0; k<fieldCt; k++)
					System.out.print("["+adr.getColumn(k)+"]");
				    System.out.println();
				}
			    }
			    // Closed only after the loop finishes; an exception inside the loop skips this
			    // call.
			    adr.close();
			}
		    }
		} catch ( IOException e) {
		    System.out.println("Error reading URI: "+e.getMessage());
		}
	    }
	} catch ( IOException e) {
	    System.out.println("Error reading URI: "+e.getMessage());
	} catch ( ParserConfigurationException e) {
	    System.out.println("Error configuring parsing: "+e.getMessage());
	} catch ( SAXException e) {
	    System.out.println("SAX parser exception: "+e.getMessage());
	}
    }

    /**
     * Pairs a parsed XDF with the name that xdf(String) and Source.getXDF match against.
     */
    public class XDFData {
	public XDF data = null;
	public String name = null;
    }

    /**
     * Uses the same add and current pattern as PlotSet, for point sets and labels; axes are a
     * single child, not a list.
     */
    public class XYPlot {
	public String name = null;
	public Axes axes = null;
	/**
	 * Both lists start with room for five entries and grow by five at a time.
	 */
	private Vector pointSets = new Vector(5,5);
	private Vector labels = new Vector(5,5);
	private PointSet pointSet = null;
	private Label label = null;

	/**
	 * Replaces any earlier axes object; only the latest one is kept.
	 */
	public Axes addAxes() {
	    axes = (new Axes());
	    return axes;
	}
	public PointSet addPointSet() {
	    pointSet = new PointSet();
	    pointSets.add(pointSet);
	    return pointSet;
	}
	public PointSet currentPointSet() {
	    return pointSet;
	}
	public int pointSetCount() {
	    if(pointSets == null)
		return 0;
	    else
		return pointSets.size();
	}
	/**
	 * Out-of-range indexes at or past the end give null, as in PlotSet.xyPlot.
	 */
	public PointSet pointSet(int i) {
	    if(pointSets == null) 
		return null;
	    else
		if(i<pointSets.size())
		    return (PointSet) pointSets.elementAt(i);
		else
		    return null;
	}
	public Label addLabel() {
	    label = new Label();
	    labels.add(label);
	    return label;
	}
	public Label currentLabel() {
	    return label;
	}
	public int labelCount() {
	    if(labels == null){
		return 0;
	    } else {
		return labels.size();
	    }
	}
	public Label label(int i) {
	    if(labels == null) {
		return null;
	    } else {
		if(i<labels.size()) {
		    return (Label) labels.elementAt(i);
		} else {
		    return null;
		}
	    }
	}


	/**
	 * Holds one x axis and one y axis; currentAxis points at whichever of the two was added last.
	 */
	public class Axes {
	    public String title = null;
	    public Axis xaxis = null;
	    public Axis yaxis = null;
	    Axis axis = null;
	    /**
	     * A second call replaces the earlier x axis and makes the new one current.
	     */
	    public Axis addXAxis() {
		xaxis = new Axis();
		axis = xaxis;
		return xaxis;
	    }
	    public Axis addYAxis() {
		yaxis = new Axis();
		axis = yaxis;
		return yaxis;
	    }
	    public Axis currentAxis() {
		return axis;
	    }



	    public class Axis {
		public String scaling = null;
		public String min = null;
		public String max = null;
		public String label = null;
	    }
	}
	/**
	 * Each add method replaces any earlier source, points or lines child with a new one; nothing
	 * is kept in a list.
	 */
	public class PointSet {
	    public String name = null;
	    public Source source = null;
	    public Points points = null;
	    public Lines lines = null;
	    public Source addSource() {
		source = new Source();
		return source;
	    }
	    public Points addPoints() {
		points = new Points();
		return points;
	    }
	    public Lines addLines() {
		lines = new Lines();
		return lines;
	    }



	    public class Lines {
		public String color = null;
		public String style = null;
	    }
	    public class Points {
		public String color = null;
		public String symbol = null;
		public String size = null;
	    }
	    /**
	     * Every column and error setting is kept as the raw string that was stored, with no
	     * parsing into numbers.
	     */
	    public class Source {
		public String type = null;
		public String location = null;
		public String table = null;
		public String xcolumn = null;
		public String ycolumn = null;
		public String xerror = null;
		public String yerror = null;
		public String xperror = null;
		public String yperror = null;
		public String xmerror = null;
		public String ymerror = null;
		public String xlimit = null;
		public String ylimit = null;

		public XDF xdf = null;                    // reference to local XDF
		public AsciiTable asciiTable = null;      // reference to attached Ascii Table

		/**
		 * Prefers an XDF stored directly in this source; otherwise it looks up the enclosing
		 * PlotSet's XDF block whose name equals table. For example, table "t1" with a block named
		 * "t1" returns that block's data, which may itself be null. A null table or no match gives
		 * null.
		 */
		public XDF getXDF() {
		    if(xdf == null) {
			// The lookup runs on every call and is not cached in xdf, so blocks added later are
			// found on later calls.
			if(PlotSet.this.self.xdf(table) == null) {
			    return null;
			} else {
			    return PlotSet.this.self.xdf(table).data;
			}
		    } else {
			return xdf;
		    }
		}

		/**
		 * Returns only what was stored in asciiTable; unlike getXDF, there is no fallback lookup.
		 */
		public AsciiTable getAsciiTable() {
		    return asciiTable;
		}
	    }
	}
	/**
	 * Every label setting, including its position and offset, is kept as a raw string.
	 */
	public class Label {
	    public String name = null;
	    public String units = null;
	    public String offset = null;
	    public String x = null;
	    public String y = null;
	    public String text = null;
	    public String color = null;
	    public String font = null;
	    public String symbol = null;
	}
    }
}
