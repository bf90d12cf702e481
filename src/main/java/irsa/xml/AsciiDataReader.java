package irsa.xml;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class AsciiDataReader {

  private String         dataFile = null;
  private long        baseOffset  = 0l;
  private int          lineLength = 0;
  private int[]       columnWidths = null;
  private Vector      columnNames = null;
  private RandomAccessFile file   = null;
  private int[]       columnOffsets = null;
  private boolean     fixedLengthRecords = true;   // there is always hope
  private int         currentRecord = 0;
  private long        currentOffset = 0l;
  private String      currentLine = null;
  private int         seplen = 0;


  public AsciiDataReader(
    String dataFile,
    long   baseOffset,
    int    lineLength,
    int[]  columnWidths ) throws IOException {
    this( dataFile, baseOffset, lineLength, columnWidths, null );
  }


  public AsciiDataReader(
    String dataFile,
    long   baseOffset,
    int    lineLength,
    int[]  columnWidths,
    Vector columnNames ) throws IOException {

    // Store class variables for later reference
    this.dataFile = dataFile;
    this.baseOffset = baseOffset;
    this.lineLength = lineLength;
    this.columnWidths = columnWidths;
    this.columnNames = columnNames;

    // Length of the platform line separator
    seplen = System.getProperty( "line.separator" ).length();

    // Process column widths to calculate column offsets
    columnOffsets = new int[ columnWidths.length ];
    // Offsets are running sums of the widths: widths {5,8,3} give offsets {0,5,13}. An empty width
    // array fails here.
    columnOffsets[0] = 0;
    for( int i = 1; i < columnWidths.length; i++ ) {
      columnOffsets[i] = columnOffsets[i-1] + columnWidths[i-1];
    }

    // Open the data file for reading
    file = new RandomAccessFile( dataFile, "r" );
    try {
      file.seek( baseOffset );      // parked at first line
    } catch( IOException e ) {
      // Close before rethrowing so a failed seek leaves no open handle.
      file.close();
      throw e;
    }

  }


  public String readLine( int recNum ) throws IOException {
    try {
      if( fixedLengthRecords ) {

        // read line by seeking to line
        currentOffset = baseOffset + ((long) recNum * lineLength);
        file.seek( currentOffset );
        currentLine = file.readLine();

        // have we reached the end of the file?
        if( currentLine == null ) {
          // The file is closed at end of data, so any later call fails its seek and also returns
          // null through the catch below.
          file.close();
          return null;
        }

        // is current line of a different length than it should be?
        if( currentLine.length() != lineLength-seplen ) {
          fixedLengthRecords = false;

          // reset the file, read lines 1-by-one
          // to position at the desired record
          file.seek( baseOffset );
          for( int i = 0; i <= recNum; i++ ) {
            currentLine = file.readLine();
          }

          currentRecord = recNum;
        }
      } else {   // varying length records

        // In sequential mode only forward moves reuse the current position. Asking for an earlier
        // record rewinds to baseOffset and reads from the start again.
        if( recNum < currentRecord ) {
          // reset the file, read lines 1-by-one
          // to position at the desired record
          file.seek( baseOffset );
          for( int i = 0; i <= recNum; i++ ) {
            currentLine = file.readLine();
          }

          currentRecord = recNum;

        } else {
          // we must already be positioned at
          // the current record, read to the
          // desired record
          for( int i = currentRecord; i < recNum; i++ ) {
            currentLine = file.readLine();
            currentRecord++;
          }

        }

      }

    } catch( IOException e ) {
      // Read errors and end of data both give null, and callers cannot tell them apart.
      file.close();
      return null;
    }
    return currentLine;
  }



  public String getColumn( int columnNum ) {
    try {
      if( columnNum < 0 || columnNum > columnWidths.length-1 ) {
        return null;
      } else {
        // The last column takes the rest of the line, whatever its declared width.
        if( columnNum == columnWidths.length-1 ) {
          return currentLine.substring( columnOffsets[ columnNum ] );
        } else {
          return currentLine.substring(
            columnOffsets[ columnNum ],
            columnOffsets[ columnNum + 1 ] );
        }
      }
    } catch( Exception e ) {
      // Also covers a call before any line was read and a line shorter than the column offsets.
      return null;
    }
  }


  public void close() throws IOException {
    file.close();
  }


  public String getColumn( String columnName ) {
    // Names exist only when the five-argument constructor was given them.
    if( columnNames == null ) return null;
    if( columnNames.indexOf( columnName ) >= 0 ) {
      return getColumn( columnNames.indexOf( columnName ) );
    } else {
      return null;
    }
  }


}
