/*
 * Holds the parsed description of an XDF file: a list of named parameters and at most one array,
 * whose axis, field axis and data section describe ASCII data kept elsewhere. The first
 * constructor creates an XDFHandler around this object and starts it at once. The second creates
 * the handler but leaves parsing with the caller's reader and locator. The add methods create a
 * node, attach it (replacing any earlier one where only one is held) and return it so the caller
 * can fill in its public fields. The main method parses a file, prints the structure, then reads
 * the described data row by row through AsciiDataReader.
 */
package irsa.xml;

import java.io.IOException;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 *  Manage an XDF file.
 */
public class XDF implements XMLHandler {

    /**
     * Parameters in the order they were added; the vector starts with room for five and grows by
     * five at a time.
     */
    private Vector  parameters  = new Vector(5,5);
    /**
     * Stays null until addArray is called, so readers must null-check it, as main does.
     */
    public  Array   array       = null;

    /**
     * The most recently added parameter, or null before the first addParameter call.
     */
    private Parameter       parameter     = null;
    private XDFHandler      xdfHandler    = null;
 
    /** Constructor.  Parse the XML, build the XDF structure.
     */
    public XDF (String xdfUri) throws IOException, ParserConfigurationException, SAXException {
        // The handler is given this object before parsing starts, so the structure is complete
        // once startParser returns normally.
        xdfHandler = new XDFHandler (this, xdfUri);
        xdfHandler.startParser();
    }

    /** Constructor.  Use resulting XDF structure to manage subsequent
     *  ASCII data parsing in conjunction with the XDFHandler.
     */
    public XDF (String uri, XMLReader parser, Locator locator) throws IOException, ParserConfigurationException, SAXException {
        // No parse is started here; the existing reader keeps control, and getXMLDataParser
        // exposes this handler so it can be linked in.
        xdfHandler = new XDFHandler (this, uri, parser, locator);
    }

    /**
     * Appends a fresh parameter and also makes it current, so currentParameter returns it until
     * the next add.
     */
    public Parameter addParameter() { 
        parameter = new Parameter();
        parameters.add (parameter);
        return parameter; 
    }
    /**
     * Returns the pointer set by addParameter rather than searching the list.
     */
    public Parameter currentParameter() { return parameter; }
    public int parameterCount() {
        if (parameters == null)
            return 0;
        else
            return parameters.size();
    }
    /**
     * An index at or past the end gives null instead of an exception; a negative index still
     * reaches elementAt and throws.
     */
    public Parameter parameter (int i) {
        if (parameters == null) 
            return null;
        else {
            if (i < parameters.size())
                return (Parameter) parameters.elementAt(i);
            else
                return null;
        }
    }

    /**
     * Only one array is kept, so a second call drops the first array and everything under it.
     */
    public Array addArray()      { array = new Array(); return array; }

    /** Return a handle to the parser's handler.
     */
    public XMLDataParser getXMLDataParser()  {
        // The handler is returned as an XMLDataParser, the type the XMLHandler interface requires.
        return xdfHandler;
    }

    /** Test and illustrate ways to parse an XDF file into an XDF structure.
     *  After we parse the XDF, we print the resulting structure and read
     *  the ASCII data it describes.
     */
    static public void main (String args[]) {

         // With no file argument the program stops with exit status 0.
         if ( args.length == 0 ) {
             System.out.println( "No XML filename given." );
             System.exit(0);
         }

        try {

            int     i, j;
            int[]   widths;

            // Parsing completes inside the constructor, so the loops below only read the finished
            // structure.
            XDF xdf = new XDF (args[0]);

            // Print what the parse found.

            for (i=0; i < xdf.parameterCount(); i++) {
                System.out.println( "parameter("+i+")" );
                System.out.println( "   name:      ["+xdf.parameter(i).name+"]");
                System.out.println( "   value:     ["+xdf.parameter(i).value+"]");
                // Because Units.unitless starts as true, a unit string is printed only once
                // something has set the flag to false.
                if (xdf.parameter(i).units != null) {
                    if (xdf.parameter(i).units.unitless)
                        System.out.println( "  (unitless)");
                    else 
                        System.out.println( "   units:     ["+xdf.parameter(i).units.unit+"]");
                }
            }


            if (xdf.array != null) {
                System.out.println("\nArray:");

                if (xdf.array.axis != null) {
                    System.out.println("   axisId:         ["+xdf.array.axis.axisId+"]");
                    System.out.println("   axisDataType:   ["+xdf.array.axis.axisDataType+"]");
                    if (xdf.array.axis.valueList != null)
                        System.out.println("   valueList.size: ["+xdf.array.axis.valueList.size+"]");
                }


                if (xdf.array.fieldAxis != null) {
                    System.out.println("   fieldAxis:");

                    for (i=0; i < xdf.array.fieldAxis.fieldCount(); i++) {
                        System.out.println("      field("+i+")");
                        System.out.println("         name:  ["+xdf.array.fieldAxis.field(i).name+"]");
                        if (xdf.array.fieldAxis.field(i).units != null) {
                            if ( xdf.array.fieldAxis.field(i).units.unitless)
                                System.out.println("        (unitless)");
                            else
                                System.out.println("         units: ["+xdf.array.fieldAxis.field(i).units.unit+"]");
                        }

                        if (xdf.array.fieldAxis.field(i).dataFormat != null) {
                            System.out.println("         dataFormat: ");

                            if (xdf.array.fieldAxis.field(i).dataFormat.fixed != null) {
                                System.out.println("            fixed: ");
                                System.out.println("               width: ["+xdf.array.fieldAxis.field(i).dataFormat.fixed.width+"]");
                                System.out.println("               precision: ["+xdf.array.fieldAxis.field(i).dataFormat.fixed.precision+"]");
                                System.out.println("               exponent: ["+xdf.array.fieldAxis.field(i).dataFormat.fixed.exponent+"]");
                            }

                            if (xdf.array.fieldAxis.field(i).dataFormat.integer != null) {
                                System.out.println("            integer: ");
                                System.out.println("               type: ["+xdf.array.fieldAxis.field(i).dataFormat.integer.type+"]");
                                System.out.println("               width: ["+xdf.array.fieldAxis.field(i).dataFormat.integer.width+"]");
                            }

                            if (xdf.array.fieldAxis.field(i).dataFormat.string != null) {
                                System.out.println("            string: ");
                                System.out.println("               length: ["+xdf.array.fieldAxis.field(i).dataFormat.string.length+"]");
                            }
                        }
                    }
                }

                // The data block needs the field axis for column widths, so it is read after
                // fieldAxis has been filled in.
                if (xdf.array.data != null) {
                    System.out.println("   data:");
                    System.out.println("      file: ["+xdf.array.data.file+"]");
                    System.out.println("      offset: ["+xdf.array.data.offset+"]");
                    System.out.println("      lineLength: ["+xdf.array.data.lineLength+"]");

                    // Use the parsed XDF file to parse the data, provide a means to access it if desired.

                    int fieldCount  = xdf.array.fieldAxis.fieldCount();
                    int lineLength  = xdf.array.data.lineLength;
                    // One width per field, in field order, tells the reader where each column of a
                    // line ends.
                    widths      =  xdf.array.fieldAxis.fieldWidths();

                    // The reader is opened on the named file, starting at the byte offset, with
                    // the given line length and column widths.
                    AsciiDataReader data = new AsciiDataReader (xdf.array.data.file, xdf.array.data.offset, lineLength, widths);
                    // Stops after lineCount lines, or earlier as soon as readLine returns null, so
                    // a short file ends the loop without an error.
                    for (i=0; i < xdf.array.data.lineCount; i++) 
                        if (data.readLine(i) != null) {
                            System.out.print(i+": ");
                            for (j=0; j < fieldCount; j++)
                                System.out.print("["+data.getColumn(j)+"]");
                            System.out.println();
                        }
                        else 
                            break;
                    // Reached only when every line read succeeded or the loop broke on null; an
                    // exception thrown during reading skips it.
                    data.close();
                }
            }

        } catch (IOException e) {
            System.out.println("Error reading URI: "+e.getMessage());

        } catch (ParserConfigurationException e) {
            System.out.println("Error configuring parsing: "+e.getMessage());

        } catch (SAXException e) {
            System.out.println("Error in SAX parsing: "+e.getMessage());
            // Only SAX errors also print a stack trace; IO and configuration errors print just the
            // message.
            e.printStackTrace();
        }
    }

    /** XDF file parameter data structure.
     */
    public class Parameter {
        /**
         * Name and value are kept as the raw strings found in the parse, with no conversion.
         */
        public  String    name    = null;
        public  String    value   = null;
        public  Units     units   = null;

        public Units addUnits() { 
            units = new Units();
            return units;
        }

        /**
         * The flag defaults to true, so a Units object with no further settings counts as
         * unitless.
         */
        public class Units { 
            public  String  unit = null; 
            public boolean unitless = true;
        }
    }


    /** XDF file array XML data structure.
     */
    public class Array {

        /**
         * Each sub-node is null until its add method runs; a repeated call replaces the node.
         */
        public Axis      axis         = null;
        public FieldAxis fieldAxis       = null;
        public Data      data         = null;

        public Axis addAxis() {
            axis = new Axis();
            return axis;
        }

        public FieldAxis addFieldAxis()  { 
            fieldAxis = new FieldAxis();
            return fieldAxis;
        }

        public Data addData()  { 
            data = new Data(); 
            return data;
        }

        public class Axis {
            public String   axisId          = null;
            public String   axisDataType    = null;
            public ValueList valueList      = null;

            public ValueList addValueList() {
                valueList = new ValueList();
                return valueList;
            }

            /**
             * The size is kept as a string and is only printed here, never parsed into a number.
             */
            public class ValueList { public String size = null; } 
        }

        public class FieldAxis {
            public String    axisId = null;
            /**
             * Fields in the order they were added; the field method's index refers to this order,
             * and so does the column order in fieldWidths.
             */
            private Vector fields      = new Vector(5,5);

            public Field field;  // current field, new or from fields
            /**
             * Appends and sets the current field in one step, like addParameter does for
             * parameters.
             */
            public Field addField() { 
                field = new Field();
                fields.add(field);
                return field;
            }
            public Field currentField() { return field; }
            public int fieldCount() { 
                if (fields == null)
                    return 0;
                else
                    return fields.size();
            }
            /**
             * Out-of-range indexes at or past the end return null, just as XDF.parameter does.
             */
            public Field field (int i) {
                if (fields == null) 
                    return null;
                else {
                    if (i < fields.size())
                        return (Field) fields.elementAt(i);
                    else
                        return null;
                }
            }

            // Return field widths in an array so they provide easy passage to the AsciiDataReader.
            // A field without a data format gets a zero width.
            public int[] fieldWidths() {
                // The array length equals the field count, so an axis with no fields yields an
                // empty array.
                int fieldCount = fieldCount();
                int widths[] = new int[fieldCount];
                for (int i=0; i < fieldCount; i++) {
                    widths[i] = 0;
                    if (field(i).dataFormat != null) {
                        // The widths are strings parsed with new Integer, so a missing or
                        // non-numeric value throws NumberFormatException. When several formats are
                        // set, the later test wins: a string length beats an integer width, which
                        // beats a fixed width. For example, fixed width "8" with string length
                        // "12" gives 12.
                        if (field(i).dataFormat.fixed != null)      widths[i] = new Integer(field(i).dataFormat.fixed.width);
                        if (field(i).dataFormat.integer != null)    widths[i] = new Integer(field(i).dataFormat.integer.width);
                        if (field(i).dataFormat.string != null)     widths[i] = new Integer(field(i).dataFormat.string.length);
                    }
                }
                return widths;
            }


            /**
             * Field is an inner class of FieldAxis, so its instances are made through addField
             * rather than on their own.
             */
            public class Field {
                public String       name        = null;
                public Units        units       = null;
                public DataFormat   dataFormat  = null;

                public Units addUnits() {
                    units = new Units();
                    return units;
                }

                public DataFormat addDataFormat() {
                    dataFormat = new DataFormat();
                    return dataFormat;
                }

                /**
                 * A type separate from Parameter.Units with the same two members and the same
                 * unitless default.
                 */
                public class Units { 
                    public  String  unit = null; 
                    public boolean unitless = true;
                }

                /**
                 * More than one format can be set at once; fieldWidths settles which width counts
                 * by the order of its tests.
                 */
                public class DataFormat {
                    public FixedFmt     fixed    = null;
                    public IntegerFmt   integer  = null;
                    public StringFmt    string   = null;

                    public FixedFmt addFixed() {
                        fixed = new FixedFmt();
                        return fixed;
                    }
                    public IntegerFmt addInteger() {
                        integer = new IntegerFmt();
                        return integer;
                    }
                    public StringFmt addString() {
                        string = new StringFmt();
                        return string;
                    }

                    /**
                     * All format attributes stay strings; only the widths are turned into numbers,
                     * in fieldWidths.
                     */
                    public class FixedFmt { 
                        public String   width       = null; 
                        public String   precision   = null; 
                        public String   exponent    = null; 
                    }
                    public class IntegerFmt { 
                        public String   type    = null; 
                        public String   width   = null; 
                    }
                    public class StringFmt { 
                        public String   length = null; 
                    }
                }
            }
        }

        /**
         * Describes where the ASCII rows live and how many there are; main passes every member to
         * AsciiDataReader or uses it to bound the read loop.
         */
        public class Data {
            public String file;
            /**
             * A long, so the starting position in the data file can be past the int range.
             */
            public long   offset;
            public int     lineLength;
            public int     lineCount;
        }
    }
}
