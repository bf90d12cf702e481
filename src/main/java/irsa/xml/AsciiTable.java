package irsa.xml;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

// ----------------------------------------------------------------
// Metadata describing the table is read from the
// header of the table file.
//
// Header specification:
//
//    parameter lines  "\name = value"        ? optional
//    ---------------------------------------------------------
//    field name line  "|name|name|...|"      ? mandatory
//    field type line                         ? optional
//    field units line                        ? optional
//    field null-string line                  ? optional
//    field scale line                        ? optional
//    field offset line                       ? optional
//    ---------------------------------------------------------
//
// The data records follow the header.
// ----------------------------------------------------------------

public class AsciiTable {

  /**
   * One "\name = value" header line, with both parts trimmed.
   */
  public class Parameter {
    public String  name = null;
    public String  value = null;
  }

  public class Field {
    public String  name = null;
    public String  type = null;
    public String  units = null;
    public String  nullString = null;
    public String  scale = null;
    public String  offset = null;
    public int     width = 0;
  }

  /**
   * Locates the data records: the file, the byte offset just past the header, and the length of
   * one record including the separator. These feed AsciiDataReader.
   */
  public class Data {
    public String  file = null;
    public long    offset = 0l;
    public int     lineLength = 0;
  }

  private Vector      parameters  = new Vector( 5,5 );
  private Vector      fields      = new Vector( 5,5 );
  private Parameter   parameter   = null;
  private Field       field       = null;
  public  Data        data        = new Data();
  private boolean     debug       = false;


  /**
   *  Reads the table header and initializes the
   *  AsciiTable object appropriately.
   *
   */
  public AsciiTable( String filename ) throws IOException {

    // Setup
    Parameter parm = null;
    Field fld = null;

    // Store a reference for later use
    data.file = filename;

    RandomAccessFile f = new RandomAccessFile( filename, "r" );
    String line = null;
    int i, start, stop;

    // Parameters
    //
    try {
      // This loop leaves line holding the first line that is not a parameter, comment or blank.
      // The name section below uses that line without reading again.
      while( true ) {
        line = f.readLine();
        if(debug) {System.out.println("AsciiTable DEBUG> Parameter? ["+line+"]");}

        // Skip blank lines altogether
        if( line.length() == 0 ) continue;

        // Skip any comments
        if( line.indexOf(' ') == 0 ) continue;

        // Parameter search terminates with the
        // first line without a leading "\".
        // "\ " comment lines, and lines without "=" or without a value, are skipped
        if( line.indexOf('\\') != 0 ) {
          if( debug ) { System.out.println("AsciiTable DEBUG> Nope, moving on" ); }
          break;
        }
        if( line.indexOf(' ') == 1 ) continue;
        // There must be at least one character between the backslash and '='.
        if( (i = line.indexOf('=')) <= 1 ) continue;
        // At least two characters must follow '='. "\a = 5" is kept, but "\a=5" (i = 2, length 4)
        // is skipped.
        if( i >= (line.length()-2) ) continue;   // insure that there is something to the right of the '='

        // Extract the parm parms
        parm = addParameter();
        parm.name  = line.substring(1,i).trim();
        parm.value = line.substring(i+1,line.length()).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> ["+parm.name+"] = ["+parm.value+"]");}
      }
    } catch( IOException e ) {
      // Close before rethrowing so no handle stays open. Every failure path in this constructor
      // does the same.
      f.close();
      throw e;
    }

    // Field NAME
    //
    if(debug) {System.out.println("AsciiTable DEBUG> Header (NAME)? ["+line+"]");}
    if( line.indexOf('|') != 0 ) {
      f.close();
      throw new IOException( "Invalid table file (can't find header)" );
    }
    start = 1;
    for( i=0; ; i++ ) {

      // Insure this is a field-specification line
      stop = line.indexOf( '|', start );
      if( stop < 0 )  break;

      // Process field name
      fld = addField();
      // A width counts the text between two bars plus one bar, so "|ra  |dec |" gives two fields
      // of width 5. These widths are the columns AsciiDataReader cuts data lines into. Text after
      // the last bar is not a field.
      fld.width = stop-start + 1;
      fld.name  = line.substring( start, stop ).trim();
      if( debug ) {System.out.println("AsciiTable DEBUG> name "+i+": ["+field(i).name+"] ("+field(i).width+")");}

      // Get ready for next associated line
      start = stop + 1;
    }

    // Field TYPE
    //
    data.offset = f.getFilePointer();   // data starts here unless this is a header line
    try { line = f.readLine(); }
    catch( IOException e ) {
      f.close();
      throw e;
    }
    if(debug) {System.out.println("AsciiTable DEBUG> Header (TYPE)? ["+line+"]");}
    // Header lines are taken strictly in the order type, units, null string, scale, offset. Any
    // next line starting with '|' fills the next of these, so a units line with no type line
    // before it is read as types.
    if( line.indexOf('|') == 0 ) {
      start = 1;
      for( i=0; i<=fields.size(); i++ ) {

        // Get information only if it matches the current structure
        stop = line.indexOf( '|', start );
        if( stop < 0 )  break;
        // Each segment must be exactly as wide as the name segment at the same index. A mismatch
        // closes the file and fails the whole table.
        if( (stop-start+1) != field(i).width ) {  // back out if no match
          f.close();
          throw new IOException( "Invalid table file (header lines don't align)" );
        }

        // Process field specifier
        field(i).type = line.substring( start, stop ).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> type "+i+": ["+field(i).type+"]");}

        // Get ready for next associated line
        start = stop + 1;
      }
      data.offset = f.getFilePointer();   // reset for next field-specific "section"
      try { line = f.readLine(); }
      catch( IOException e ) {
        f.close();
        throw e;
      }
    }

    // Field UNITS
    //
    if(debug) {System.out.println("AsciiTable DEBUG> Header (UNITS)? ["+line+"]");}
    if( line.indexOf('|') == 0 ) {
      start = 1;
      for( i=0; i<=fields.size(); i++ ) {

        // Get information only if it matches the current structure
        stop = line.indexOf( '|', start );
        if( stop < 0 )  break;
        if( (stop-start+1) != field(i).width ) {  // back out if no match
          f.close();
          throw new IOException( "Invalid table file (header lines don't align)" );
        }

        // Process field specifier
        field(i).units = line.substring( start, stop ).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> units "+i+": ["+field(i).units+"]");}

        // Get ready for next associated line
        start = stop + 1;
      }
      data.offset = f.getFilePointer();   // reset for next field-specific "section"
      try { line = f.readLine(); }
      catch( IOException e ) {
        f.close();
        throw e;
      }
    }

    // Field NULL-STRING
    //
    if(debug) {System.out.println("AsciiTable DEBUG> Header (NULL string)? ["+line+"]");}
    if( line.indexOf('|') == 0 ) {
      start = 1;
      for( i=0; i<=fields.size(); i++ ) {

        // Get information only if it matches the current structure
        stop = line.indexOf( '|', start );
        if( stop < 0 )  break;
        if( (stop-start+1) != field(i).width ) {  // back out if no match
          f.close();
          throw new IOException( "Invalid table file (header lines don't align)" );
        }

        // Process field specifier
        field(i).nullString = line.substring( start, stop ).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> nullString "+i+": ["+field(i).nullString+"]");}

        // Get ready for next associated line
        start = stop + 1;
      }
      data.offset = f.getFilePointer();   // reset for next field-specific "section"
      try { line = f.readLine(); }
      catch( IOException e ) {
        f.close();
        throw e;
      }
    }

    // Field SCALE
    //
    if(debug) {System.out.println("AsciiTable DEBUG> Header (SCALE)? ["+line+"]");}
    if( line.indexOf('|') == 0 ) {
      start = 1;
      for( i=0; i<=fields.size(); i++ ) {

        // Get information only if it matches the current structure
        stop = line.indexOf( '|', start );
        if( stop < 0 )  break;
        if( (stop-start+1) != field(i).width ) {  // back out if no match
          f.close();
          throw new IOException( "Invalid table file (header lines don't align)" );
        }

        // Process field specifier
        field(i).scale = line.substring( start, stop ).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> scale "+i+": ["+field(i).scale+"]");}

        // Get ready for next associated line
        start = stop + 1;
      }
      data.offset = f.getFilePointer();   // reset for next field-specific "section"
      try { line = f.readLine(); }
      catch( IOException e ) {
        f.close();
        throw e;
      }
    }

    // Field OFFSET
    //
    if(debug) {System.out.println("AsciiTable DEBUG> Header (OFFSET)? ["+line+"]");}
    if( line.indexOf('|') == 0 ) {
      start = 1;
      for( i=0; i<=fields.size(); i++ ) {

        // Get information only if it matches the current structure
        stop = line.indexOf( '|', start );
        if( stop < 0 )  break;
        if( (stop-start+1) != field(i).width ) {  // back out if no match
          f.close();
          throw new IOException( "Invalid table file (header lines don't align)" );
        }

        // Process field specifier
        field(i).offset = line.substring( start, stop ).trim();
        if( debug ) {System.out.println("AsciiTable DEBUG> offset "+i+": ["+field(i).offset+"]");}

        // Get ready for next associated line
        start = stop + 1;
      }
      data.offset = f.getFilePointer();   // reset for next field-specific "section"
      try { line = f.readLine(); }
      catch( IOException e ) {
        f.close();
        throw e;
      }
    }

    // First data record, read only to get the line length;
    // the file is closed until needed
    //
    data.lineLength = (int)( f.getFilePointer() - data.offset );
    if(debug) {System.out.println("AsciiTable DEBUG> lineLength = "+data.lineLength+" ["+line+"]");}
    f.close();

  }


  /**
   * The new parameter also becomes the one returned by currentParameter().
   */
  public Parameter addParameter() {
    parameter = new Parameter();
    parameters.add( parameter );
    return parameter;
  }

  public Parameter currentParameter() {
    return parameter;
  }

  public int parameterCount() {
    if( parameters == null ) {
      return 0;
    } else {
      return parameters.size();
    }
  }

  /**
   * An index at or past the end gives null, while a negative index throws from elementAt.
   */
  public Parameter parameter( int i ) {
    if( parameters == null ) {
      return null;
    } else {
      if( i < parameters.size() ) {
        return (Parameter) parameters.elementAt( i );
      } else {
        return null;
      }
    }
  }

  public Field addField() {
    field = new Field();
    fields.add( field );
    return field;
  }

  public Field currentField() {
    return field;
  }

  public int fieldCount() {
    if( fields == null ) {
      return 0;
    } else {
      return fields.size();
    }
  }

  public Field field( int i ) {
    if( fields == null ) {
      return null;
    } else {
      if( i < fields.size() ) {
        return (Field) fields.elementAt( i );
      } else {
        return null;
      }
    }
  }

  /**
   * Widths in field order, in the form AsciiDataReader takes.
   */
  public int[] fieldWidths() {
    int fc = fieldCount();
    int[] fw = new int[ fc ];
    for( int i = 0; i < fc; i++ ) {
      fw[i] = field( i ).width;
    }
    return fw;
  }





  //
  // This method used to test the table reader
  //
  public static void main( String[] args ) {
    if( args.length == 0 ) {
      System.out.println( "No filename given." );
      System.exit(0);
    }
    try {

      AsciiTable header = new AsciiTable( args[0] );
        // Display the parameter structure
      int parameterCount = header.parameterCount();
      for( int i = 0; i < parameterCount; i++ ) {
        System.out.println( "parameter("+i+")" );
        System.out.println( "   name:      ["+header.parameter(i).name+"]" );
        System.out.println( "   value:     ["+header.parameter(i).value+"]" );
      }

      // Display the field structure
      int fieldCount = header.fieldCount();
      for( int i = 0; i < fieldCount; i++ ) {
        System.out.println( "      field("+i+")" );
        System.out.println( "         name:       ["+header.field(i).name+"]" );
        System.out.println( "         type:       ["+header.field(i).type+"]" );
        System.out.println( "         units:      ["+header.field(i).units+"]" );
        System.out.println( "         nullString: ["+header.field(i).nullString+"]" );
        System.out.println( "         scale:      ["+header.field(i).scale+"]" );
        System.out.println( "         offset:     ["+header.field(i).offset+"]" );
        System.out.println( "         width:      ["+header.field(i).width+"]" );
      }

      // Display the data structure
      if( header.data != null ) {
        System.out.println( "   data:" );

        int[] fieldWidths = header.fieldWidths();
        AsciiDataReader data = new AsciiDataReader(
          header.data.file,
          header.data.offset,
          header.data.lineLength,
          fieldWidths );

        int r = 0;   // current record number

        // Reads records from 0 until readLine returns null, at end of data or on a read error.
        while( data.readLine( r ) != null ) {
          System.out.print( r+": " );
          for( int i = 0; i < fieldCount; i++ ) {
            System.out.print( "["+data.getColumn( i ).trim() + "]" );
          }
          System.out.println();
          r++;
        }
        data.close();

      }

    } catch( IOException e ) {
      System.out.println( "Error reading URI: " + e.getMessage() );
    }

  }

}
