/*
 * Reads a fixed-width, pipe-delimited text table and answers sky-geometry questions about its
 * rows. The constructor scans the file once and then closes it. In that scan it collects backslash
 * keyword lines into parallel name/value lists and finds the '|' column boundaries of the first
 * header line. It also derives the byte offset of the first data row, the record length and the
 * row count. Row access (getRecord, getRow, getRowPlus, getHeader) seeks straight to computed byte
 * offsets, so every data row must have the same length and callers must call open() before reading
 * and close() afterwards. The sky methods find RA/Dec columns by name, turn each row into a
 * Cartesian vector through SkyUtil, and build a centroid or bounding circle, caching the results
 * in fields for later calls.
 */
package irsa.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

public class RdTable {
   
   /**
    * File handle shared by all reading methods; open() sets it and the constructor closes it
    * before returning, so header and row reads need a fresh open() call first.
    */
   private RandomAccessFile in = null;
   /**
    * Most recent text read; the constructor, getRecord, getRow and getRowPlus all overwrite it, so
    * after a row read it holds that row's text.
    */
   private String line = null;
   private String filename = null;
   /**
    * First line starting with '|', whose bar positions define every column's boundaries.
    */
   private String header = null;
   /**
    * Data row count, (file length - hdr_len) / rec_len in integer division, left at 0 when no data
    * row follows the header.
    */
   private int nrows = 0;
   /**
    * Number of columns, one less than the number of '|' characters in the header line.
    */
   private int ncols = 0;
   /**
    * Count of header lines: backslash comment lines plus every consecutive '|' line.
    */
   private int nline_hdr = 0;
   /**
    * Byte offset of the first data row: the sum of every header line's character count plus the
    * terminator length pad.
    */
   private int hdr_len = 0;
   /**
    * Bytes per data row including the terminator, taken from the first data line only; row offsets
    * assume every row has exactly this size.
    */
   private int rec_len = 0;  
   /**
    * Terminator length in bytes measured on the first line: 1 for a bare newline, 2 when a
    * carriage return precedes it.
    */
   private int pad = 0;
   /**
    * Length plus pad of the last line read by the first header loop, which is the first '|' line
    * when one exists; a data row longer than this sets status -1.
    */
   private int hdr_rec_len = 0;
   /**
    * Bytes of all lines up to and including the first '|' line.
    */
   private int comment_len = 0;
   /**
    * Cached column indexes of RA and Dec; -1 means not yet found, so the sky methods search again
    * while it stays -1.
    */
   private int ra_index = -1;
   private int dec_index = -1; 
 
   /**
    * Character positions of every '|' in the header, in order and boxed as Integer; entries i and
    * i+1 bound column i, so it holds ncols+1 entries.
    */
   private Vector indexVec = new Vector(10,10);
   /**
    * Column names, built on first use by getColnames and reused afterwards.
    */
   String[] colnames = null;
   /**
    * Status code: the constructor sets it to 0 first, then to a negative code on failure (-10
    * open, -20 empty file, -2 unknown first character, -1 I/O error or overlong record, -11
    * missing line).
    */
   private int read_status = -100;
   private String errMsg = null;
     
   /**
    * Parallel lists: paramNames holds normalized keyword names such as loncol or title, and
    * paramValues holds the trimmed value at the same index; a repeated keyword adds another pair.
    */
   Vector paramNames = new Vector(10,10);
   Vector paramValues = new Vector(10,10); 
   
   /**
    * Last row parsed by getRow, or null when that read decoded an empty line.
    */
   private Object[] rowData = null;
   /**
    * Read buffer of rec_len bytes shared by the row readers; it is allocated only when the
    * constructor finds a data row.
    */
   private byte[] bytearr = null;
   
   /**
    * Cached sky results: computeBoundCircle and the merging overload set boundCircle, and
    * computeCentroid sets centroid.
    */
   private BoundCircle boundCircle = null;
   private Centroid centroid = null;
   
   private boolean debug = false;
    
     
/**
 * Constructor. Read in the header of the input table file and determine
 * the column layout, record length and number of rows.
 */
 
   public RdTable(String inFilename)
   {
      
      boolean header_status = false;
      boolean frozen = false;
      // Start from success; each failure below overwrites both the code and the message.
      read_status = 0;
      hdr_len = 0;
      comment_len = 0;
  
      int c, ind, ind1, nparam;
      String  tempCol, tempVal;
      char c_first = ' ';
      boolean header_status_start = false; 
       
      filename = inFilename;
            
      // open() has already set errMsg on failure; it is replaced here with a shorter message.
      if (this.open() == -1) {
         read_status = -10;       
         errMsg = "Fail to open table file";
         return;        
      }
      
       
      long len = 0;
 
      try {      
         // The total length is needed both to reject empty files and to derive nrows from the
         // bytes that follow the header.
         len = in.length(); 
      }
      catch (IOException e) {
          read_status = -1;
          errMsg = "File [" + filename + "] encounter IOException";
          this.close();
          return;
      }
      
      if (len == 0) {
         errMsg = "File [" + filename + "] is empty";
         read_status = -20;
         this.close();
         return;         
      }   
      
       
//determine the introduced padding char length
      pad = 0;
      
      header_status_start = false; 
  
      // Scan the first line byte by byte so that pad counts its terminator bytes; for example, a
      // line ending in \r\n gives pad 2. The first byte read is kept in c_first for the format
      // check.
      try {
         c = ' ';
         while ((char)c != '\n') {
            c = in.read();
            if (header_status_start == false) {
               c_first = (char)c;
               header_status_start = true;
            }
             if (debug) System.out.println("c= " + c + " strC= " + (String.valueOf((char)c)));
            // At end of file the loop stops without seeing a newline, so pad can stay 0.
            if (c == -1) break; 
            if ((char)c == '\r' || (char)c == '\n') {
               pad++;
            }
         }       
      }
      catch (IOException e) {
          read_status = -1;
          errMsg = "File [" + filename + "] encounter IOException";
          this.close();
          return;
      }
      
      if (debug) System.out.println("c_first= [" + c_first + "]");      
      // Only tables whose first character is a backslash (keyword line) or '|' (column header) are
      // accepted.
      if (c_first != '\\' && c_first != '|') {
         read_status = -2;
         errMsg = "Oasis does not recognize the format of table file [" + filename + "]";
         this.close();
         return;         
      }
         
      if (debug) System.out.println("pad= " + pad);
       
       
//now goes back to top of the data file
      try {
         // Rewind, because the byte scan consumed the first line and readLine must see it again.
         in.seek(0);
      }
      catch (IOException e) {
         read_status = -1;
         errMsg = "File [" + filename + "] encounter IOException";
         this.close();
         return;         
      }   
       
//start reading the file      
      nline_hdr = 0;
      nparam = 0;
      
      try {
         line = " ";
         
         
         // Consume keyword lines up to the first '|' line, which is also counted into hdr_len and
         // comment_len before the loop stops; a blank line or end of file ends the loop early.
         while (line.charAt(0) != '|' && !header_status) {
            line = in.readLine();
            if (debug) {
                System.out.println("line= [" + line + "]");
                System.out.println("line.charAt(0)= " + line.charAt(0));
                System.out.println("header_status= " + header_status);
            }
            // If end of file comes first, line stays null; the line.equals call after this loop
            // then throws NullPointerException, which the catch below turns into status -11.
            if (line == null) {
                break;
            }
            // A blank line ends the header scan; line is then "" and the column setup below is
            // skipped, so ncols and nrows stay 0.
            if ((line.equals(""))) {
                break;
            }
            // Byte length is taken as character count plus pad, which assumes one byte per
            // character and the same terminator on every line.
            hdr_rec_len = line.length()+pad;  
            hdr_len += line.length()+pad; 
            comment_len += line.length()+pad;
             nline_hdr++;
             if (debug) {
                 System.out.println("nline_hdr= [" + nline_hdr + "]");
                 System.out.println("hdr_rec_len= [" + hdr_rec_len + "]");
             }
             if (line.charAt(0) == '|') {
               header_status = true;      
                 
             } else if (line.charAt(0) == '\\') {  
               // Keyword lines have the form \name = value. The name is the text between the
               // backslash and the first '='; a line with no '=' after position 0 is counted in
               // the header but stores nothing.
               ind = line.indexOf('=');
               if (ind > 0) {
               
                  tempCol = line.substring(1,ind);
                  tempVal = line.substring(ind+1);
                  tempCol = tempCol.trim();
                  tempVal = tempVal.trim();
                  if (debug) {
                      System.out.println("ind= " + ind);
                     System.out.println("name= [" + tempCol + "]");
                     System.out.println("value= [" + tempVal + "]");
                  }
                            
                  // Names map to fixed keys. The lon and lat prefixes need more than four
                  // characters, csys more than five and coord more than six; every other key needs
                  // an exact case-insensitive match. For example, \LONGITUDE = RA stores the pair
                  // (loncol, RA). Unmatched names are dropped.
                  if (tempCol.length()>4 && (tempCol.substring(0,3)).equalsIgnoreCase("lon")) {
                     tempCol = "loncol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.length()>4 && tempCol.substring(0,3).equalsIgnoreCase("lat")) {
                     tempCol = "latcol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.length()>5 && tempCol.substring(0,4).equalsIgnoreCase("csys")) {  
                     tempCol = "csyscol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.length()>6 && tempCol.substring(0,5).equalsIgnoreCase("coord")) {  
                     tempCol = "csyscol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("epoch") || tempCol.equalsIgnoreCase("equinox")) {  
                     tempCol = "epochcol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("size") || tempCol.equalsIgnoreCase("symbolsize") ||
                             tempCol.equalsIgnoreCase("symbol size")) {
                     tempCol = "sizecol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("pixelsize") || tempCol.equalsIgnoreCase("symbolpixelsize") ||
                             tempCol.equalsIgnoreCase("symbol pixelsize")) {
                     tempCol = "pixelsizecol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
              
                  } else if (tempCol.equalsIgnoreCase("type") || tempCol.equalsIgnoreCase("symboltype") ||
                             tempCol.equalsIgnoreCase("symbol type")) {
                     tempCol = "typecol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("color") || tempCol.equalsIgnoreCase("symbolcolor") ||
                             tempCol.equalsIgnoreCase("symbol color")) {            
                     tempCol = "colorcol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("shape") || tempCol.equalsIgnoreCase("symbolshape") ||
                             tempCol.equalsIgnoreCase("symbol shape")) {
                     tempCol = "shapecol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("size1") || tempCol.equalsIgnoreCase("width") ||
                             tempCol.equalsIgnoreCase("majoraxis")) {
                     tempCol = "majorcol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal); 
                  } else if (tempCol.equalsIgnoreCase("size2") || tempCol.equalsIgnoreCase("height") ||
                             tempCol.equalsIgnoreCase("minoraxis")) {
                     tempCol = "minorcol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);  
                  } else if (tempCol.equalsIgnoreCase("ratio")) {  
                     tempCol = "ratiocol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);    
                  } else if (tempCol.equalsIgnoreCase("angle") || tempCol.equalsIgnoreCase("position angle") ||
                             tempCol.equalsIgnoreCase("positionangle")) {
                     tempCol = "anglecol";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);
                  } else if (tempCol.equalsIgnoreCase("datatype")) {
                     tempCol = "datatype";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);               
                  } else if (tempCol.equalsIgnoreCase("title")) {
                     tempCol = "title";
                     paramNames.addElement(tempCol);
                     paramValues.addElement(tempVal);                
                      
                  }
                  nparam = paramNames.size();  
                     
               }      
                   
            }      
         }   
         if (debug) {
            System.out.println("nline_hdr= " + nline_hdr);
            nparam = paramNames.size();
            System.out.println("nparam= " + nparam);     
            for (int l = 0; l < nparam; l++) {
               System.out.println("l= " + l + " paramNames= " + (String)paramNames.elementAt(l) +
                                  " value= " + (String)paramValues.elementAt(l)); 
                  
            }  
         }
                
         // An empty line here means the header scan hit a blank line before any '|' line, so no
         // columns or rows are set up.
         if (line.equals("")) {
         } else {
//read in column header------------------------------------------------------
            header = line;     
            ncols = 0;
            // Record every '|' position; for "|  ra  | dec |" the bars at 0, 6 and 12 give
            // indexVec [0, 6, 12] and ncols 2.
            ind = header.indexOf('|');      
            indexVec.addElement(new Integer(ind)); 
            ind1 = header.indexOf('|', ind+1);      
            while (ind1 !=-1) {   
               indexVec.addElement(new Integer(ind1));
               ind1 = header.indexOf('|', ind1+1);      
               ncols++; 
            }
             
            if (debug) {
                System.out.println("hdr_rec_len= " + hdr_rec_len);
                System.out.println("hdr_len= " + hdr_len);
                System.out.println("comment_len= " + comment_len);
                System.out.println("ncols= " + ncols);
            }
               
            // Further '|' lines, such as type or unit rows, add to hdr_len and nline_hdr. The
            // first line not starting with '|' stays in line as the first data row.
            while (line.charAt(0) == '|' && !frozen) {    
               line = in.readLine(); 
               if (debug) {
                   System.out.println("line= " + line);
               }
               if (line == null) break;
               if ((line.equals(""))) {
                  break;
               }   
               if (line.charAt(0) != '|')   { 
                  frozen = true;
               } else {
                  hdr_len += line.length()+pad;       
                  nline_hdr++;
               }
            }   
               
            if (debug) {
               System.out.println("line= " + line);              
               System.out.println("hdr_len= " + hdr_len);
               System.out.println("comment_len= " + comment_len);
               System.out.println("nline_hdr= " + nline_hdr);
            }
      
//read in data rows-----------------------------------------------------------
            if (line == null || line.equals("")) {
            } else {
               // When the header reaches the end of the file, there is no room for rows.
               if (hdr_len >= len) {
                  nrows = 0;
                  
               } else {    
            
                  // Row size comes from the first data row; e.g. file length 1000, hdr_len 400 and
                  // a 58-character row with pad 2 give rec_len 60 and nrows (1000-400)/60 = 10,
                  // and integer division drops any trailing partial row.
                  rec_len = line.length()+pad;
                  if (debug) {
                      System.out.println("line= " + line);
                      System.out.println("rec_len= " + rec_len);
                  }
                  nrows = (int)((len - hdr_len)/rec_len);    
            
                  bytearr = new byte[rec_len];  
                  
                  
               }
            }
            if (debug) System.out.println("From RdTable: nrows= " + nrows);
         }
         
         if (debug) System.out.println("rec_len= " + rec_len + " hdr_rec_len= " + hdr_rec_len);
         // A data row longer than the header line is reported with status -1, but nrows and
         // rec_len stay set.
         if (rec_len > hdr_rec_len) {
            read_status = -1;
            errMsg = "File [" + filename + "] contains record length \n" +
                      "longer than its header length.";
         }
         if (nrows < 0) {
            read_status = -11;
            errMsg = "File [" + filename + "] contains no data.";
         }
      }
      catch (NullPointerException e) {
         read_status = -11;
         errMsg = "File [" + filename + "] encounter NullPointerException";
      }
      catch (IOException e) {
         read_status = -1;
         errMsg = "File [" + filename + "] encounter IOException";
      }
      
      // Every path that gets here closes the file, including both catches; later reads must call
      // open() again.
      this.close();
      
   }     
/**
 * Open the input table file for reading
 */   
   public int open() {
       // Returns 0 on success, or -1 with errMsg set. Each call puts a new read-only handle in the
       // in field; pair it with close().
       try {
           in = new RandomAccessFile(filename, "r");
       } catch (IOException e) {
           errMsg = "Cannot open file [" + filename + "]";
           return -1;
       }
       return 0;
   }
   
/**
 * Close input file
 */   
   public void close() { 
       // Close errors are ignored, so close() never reports failure; in must have been opened at
       // least once.
       try {
         in.close();
     }
     catch (IOException e) {
         
     }
   }
   
  
/**
 * loop through column names to find the RA column
 */   
   public int findRaIndex() {
       // Exact names are tried in a fixed priority order and the first match wins. Only when none
       // matches does a prefix match on ra run, which also accepts names such as ra_j2000 or
       // radius. The result is also stored in ra_index.
       ra_index = getColumnIndex("ra");
       if (ra_index == -1) ra_index = getColumnIndex("crval1");
       if (ra_index == -1) ra_index = getColumnIndex("longitude");
       if (ra_index == -1) ra_index = getColumnIndex("ra1950");
       if (ra_index == -1) ra_index = getColumnIndex("ra2000");
       if (ra_index == -1) ra_index = getColumnIndex("glon");
       if (ra_index == -1) ra_index = getPartialColumnIndex("ra");
       return ra_index;
   }
   
/**
 * loop through column names to find the DEC column
 */   
   
   public int findDecIndex() {
       // Same scheme as findRaIndex with Dec names; a column named dec2000 is found only through
       // the final prefix match on dec.
       dec_index = getColumnIndex("dec");
       if (dec_index == -1) dec_index = getColumnIndex("crval2");
       if (dec_index == -1) dec_index = getColumnIndex("latitude");
       if (dec_index == -1) dec_index = getColumnIndex("dec1950");
       if (dec_index == -1) dec_index = getColumnIndex("glat");
       if (dec_index == -1) dec_index = getPartialColumnIndex("dec");
       return dec_index; 
   }
   
   /**
    * Cached after the first call. It opens the file and finds the RA/Dec columns if they are not
    * yet known. Rows that fail to parse are skipped, and the summed vector is brought back to the
    * unit sphere.
    */
   public Centroid computeCentroid() throws IOException {
      if (centroid != null)  return centroid;
      this.open();
      if (ra_index == -1) ra_index = this.findRaIndex();
      if (dec_index == -1) dec_index = this.findDecIndex(); 
      if (ra_index == -1 || dec_index == -1) {
         throw new IOException("Cannot fine Ra or Dec column");
      }
      
      double[] radec = new double[2];
      double[] xyz = new double[3];
      String raStr = null;
      String decStr = null;
      double sum_x = 0.;
      double sum_y = 0.;
      double sum_z = 0.;
      
      // Each row is fetched by seeking. A missing or non-numeric entry throws inside the try, and
      // that row then adds nothing to the sums.
      for (int irow=0; irow<nrows; irow++) {
            Object[] rowData = this.getRow(irow);
            if (rowData != null) {
                try {
                   
                    radec[0] = Double.valueOf((String)rowData[ra_index]).doubleValue();
                    radec[1] = Double.valueOf((String)rowData[dec_index]).doubleValue();
                    xyz = SkyUtil.calXyz(radec);
                    sum_x += xyz[0];
                    sum_y += xyz[1];
                    sum_z += xyz[2];
         
                } catch (Exception e) {};
            }     
      }
         
      this.close();
         
      // The mean of unit vectors is brought back to the unit sphere.
      double norm = Math.sqrt(sum_x*sum_x + sum_y*sum_y + sum_z*sum_z);
      double[] centroid_xyz = new double[3];
      centroid_xyz[0] = sum_x/norm;
      centroid_xyz[1] = sum_y/norm;
      centroid_xyz[2] = sum_z/norm;
         
      // The count stored is nrows, which includes rows skipped as unparseable.
      centroid = new Centroid(centroid_xyz, nrows);         

      return centroid;      
   }
   
   /**
    * Largest angular distance, scaled by SkyUtil.dpr, from any row to the direction of the given
    * centroid. Unparseable rows are ignored, and zero rows give 0.
    */
   public double computeRadius(double[] centroid_in) throws IOException {
      // The input vector is normalized first so that its length does not change the dot product; a
      // zero vector gives NaN components.
      double norm = Math.sqrt(centroid_in[0]*centroid_in[0] + centroid_in[1]*centroid_in[1]
                              + centroid_in[2]*centroid_in[2]);
      double[] centroid = {centroid_in[0]/norm, centroid_in[1]/norm, centroid_in[2]/norm};
      this.open();
      // A column index still at -1 makes each row's lookup throw inside the try below, so every
      // row is skipped and the result is 0.
      if (ra_index == -1) ra_index = this.findRaIndex();
      if (dec_index == -1) dec_index = this.findDecIndex();

      double[] radec = new double[2];
      double[] xyz = new double[3];
      String raStr = null;
      String decStr = null;
      
      double radius = 0.;
      double d = 0.;
         
      for (int irow=0; irow<nrows; irow++) {
            Object[] rowData =  this.getRow(irow);
            if (rowData != null) {
                try {
                    raStr = (String)rowData[ra_index];
                    decStr = (String)rowData[dec_index];
             
                    radec[0] = Double.valueOf(raStr).doubleValue();
                    radec[1] = Double.valueOf(decStr).doubleValue();
                    xyz = SkyUtil.calXyz(radec);
                     
                    // The angle between two unit vectors is the acos of their dot product, scaled
                    // by SkyUtil.dpr; a dot product of 0 gives π/2 before scaling. Rounding can
                    // push the dot product just above 1, and then acos returns NaN, which fails
                    // the comparison below and leaves radius unchanged.
                    d = Math.acos(xyz[0]*centroid[0]+xyz[1]*centroid[1]+xyz[2]*centroid[2])*SkyUtil.dpr;
                     
                    if (d > radius) radius = d;
         
                } catch (Exception e) {};
            }     
      }
      this.close();
         
      return radius;
      
   }
   
   
/**
 * compute bounding circle
 * @param boundcircle bounding circle passed in as input;
 *  it can be null or a formal circle (npts>0)
 * @return bounding circle after merging the input circle with the current 
 * table object's bounding circle
 */  
   public BoundCircle computeBoundCircle(BoundCircle boundcircle) throws IOException {
      
      // A null input yields this table's own circle.
      if (debug) System.out.println("RdTable.computeBound: bc= " + boundcircle);
      
      if (boundcircle == null) {
         try {
            boundCircle = this.computeBoundCircle();
         }
         catch (IOException e ) {
            throw e;
         }
         return boundCircle;
      }
             
      // Read the incoming circle's unit centroid, radius and point count; its lat/lon form is used
      // only in the debug output.
      double[] centroid_in = boundcircle.getCentroidXyz();
      double r_in = boundcircle.getBoundRadius();
      int npts_in = boundcircle.getNpts(); 
      double[] cen_in = boundcircle.getCentroidLatLon();
      if (debug) {
         System.out.println("existing bound: ");
         System.out.println("centroid_in: " + cen_in[0] + " " + cen_in[1]);
         System.out.println("r_in: " + r_in);
         System.out.println("npts_in: " + npts_in);
      }
      
      double dist_centroid; 
      
      // if given bound already covers all table points, return it
      double radius = this.computeRadius(centroid_in);
      if (debug) System.out.println("radius " + radius);
      // This shortcut needs npts_in above 1, so a single-point input never returns here even when
      // it covers the table. computeRadius opens and closes the file itself. The input is also
      // stored in boundCircle, so later no-argument calls to computeBoundCircle return it instead
      // of this table's own circle.
      if (radius <=r_in && npts_in > 1) {
         boundCircle = boundcircle;
         return boundCircle;
      }
        
      // Make sure this table's own circle exists; that call is cached after its first run.
      if (boundCircle == null) {
         try {
            boundCircle = this.computeBoundCircle();
         }
         catch (IOException e ) {
            throw e;
         }
      }      
      double[] centroid = boundCircle.getCentroidXyz();
      double r = boundCircle.getBoundRadius(); 
      
      double[] centroid_new = new double[3]; 
      double r_new = 0.;
      double r_in_new = 0.;
      double r_current_new = 0.;
      String raStr = null;
      String decStr = null;
      double[] cen;
      
      // if given bound is a single point
      if (npts_in == 1 ) {
         // A single input point that lies inside this table's circle has two outcomes. With at
         // most one row, the two centroids are averaged without renormalizing, and the radius is
         // the distance from the table centroid to that midpoint; the resulting two-point circle
         // is cached and returned. With more rows, the table's own circle already covers the point
         // and is returned. A point outside falls through to the general merge.
         if (SkyUtil.computeDist(centroid, centroid_in)<=r) {
            if (nrows <= 1 ) {
               double sum_x = centroid[0]+centroid_in[0];
               double sum_y = centroid[1]+centroid_in[1];
               double sum_z = centroid[2]+centroid_in[2];
               centroid_new[0] = sum_x/2.;
               centroid_new[1] = sum_y/2.;
               centroid_new[2] = sum_z/2.;
               r_new = SkyUtil.computeDist(centroid, centroid_new);
               int npts = 2;
               try {
                  boundcircle = new BoundCircle(centroid_new, r_new, npts);
               }
               catch (IOException e ) {
                  throw e;
               }
               boundCircle = boundcircle;
               return boundcircle;
             } else {
                return boundCircle;
             }
         }    
      }
      
      cen = boundCircle.getCentroidLatLon();
      if (debug) {
         System.out.println("current bound: ");
         System.out.println("centroid_current: " + cen[0] + " " + cen[1]);
         System.out.println("r_current: " + r);
         System.out.println("npts_current: " + nrows);   
      }
      // These first estimates are overwritten in both branches below before r_new is chosen.
      dist_centroid = SkyUtil.computeDist(centroid, centroid_in);
      if (debug) System.out.println("dist_centroid= " + dist_centroid);
      r_in_new = dist_centroid+r_in;
      r_current_new = dist_centroid+r;
      
      if (debug) {
         System.out.println("dist_centroid= " + dist_centroid);
         System.out.println("r_in: " + r_in);
         System.out.println("r_current: " + r);
         System.out.println("r_in+dist_centroid= " + r_in_new);
         System.out.println("r_current+dist_centroid= " + r_current_new);
      }
      
     
      // The new center is the plain midpoint of the two centroid vectors, left unnormalized, so
      // its length is below 1 unless the centroids coincide.
      double sum_x = centroid[0]+centroid_in[0];
      double sum_y = centroid[1]+centroid_in[1];
      double sum_z = centroid[2]+centroid_in[2];
      centroid_new[0] = sum_x/2.;
      centroid_new[1] = sum_y/2.;
      centroid_new[2] = sum_z/2.;
      
      if (debug) {
         System.out.println("new centoird: ");
         System.out.println("centroid: " + centroid_new[0] + " " + centroid_new[1] + " " + centroid_new[2]);
      }
      
      // With several rows, each circle's reach from the new center is its center distance plus its
      // radius; e.g. center distances 3 and 3 with r_in 2 and r 5 give reaches 5 and 8, and the
      // larger, 8, becomes r_new.
      if (nrows > 1) {   
         double radius_in = SkyUtil.computeDist(centroid_new, centroid_in);
         double radius_current = SkyUtil.computeDist(centroid_new, centroid);
         if (debug) {
             System.out.println("dist_in= " + radius_in);
             System.out.println("dist_current= " + radius_current);
         }
         
         r_in_new = SkyUtil.computeDist(centroid_new, centroid_in) + r_in;
         r_current_new = SkyUtil.computeDist(centroid_new, centroid) + r;
         if (debug) {
             System.out.println("r_in_new= " + r_in_new);
             System.out.println("r_current_new= " + r_current_new);
         }
      } else {
         double[] radec = new double[2];
         double[] xyz = new double[3];
       
                
         // With one row or none, this table's reach is the angle from row 0 to the new center, and
         // the input's reach is taken as r_in alone; an unreadable row leaves the table's reach at
         // 0.
         Object[] rowData =  this.getRow(0);
         
         r_in_new = r_in; 
         r_current_new = 0.;
         if (rowData != null) {
            try {
                raStr = (String)rowData[ra_index];
                decStr = (String)rowData[dec_index];
             
                radec[0] = Double.valueOf(raStr).doubleValue();
                radec[1] = Double.valueOf(decStr).doubleValue();
                xyz = SkyUtil.calXyz(radec);
                     
               r_current_new = Math.acos(xyz[0]*centroid_new[0]+xyz[1]*centroid_new[1]+xyz[2]*centroid_new[2])*SkyUtil.dpr;
               
            } catch (Exception e) {};
         }
         
         
      }
      
      if (r_current_new > r_in_new) {
         r_new =r_current_new;
      } else {
         r_new = r_in_new;
      }
      
      // The merged count is nrows plus the input count; this circle is returned without being
      // cached in boundCircle.
      int npts = nrows + npts_in;

      BoundCircle bcOut = null; 
      try {
         bcOut = new BoundCircle(centroid_new, r_new, npts);
      }
      catch (IOException e ) {
         throw e;
      }
      
      return bcOut;
      
   }
   
   
/**
 * compute bounding circle
 * This is simplest method. centroid is arithmetic mean of of the input LatLon
 * in Cartesian frame; bounding circle center is the centroid, and radius is max
 * distance from centorid to all points;
 * npts is nrows
 */  
   public BoundCircle computeBoundCircle() throws IOException {
      
      // Once set, by this method or by the merging overload, the stored circle is returned without
      // reading the file.
      if (boundCircle != null) {
         return boundCircle;
      }
      
      this.open();
      if (ra_index == -1) ra_index = this.findRaIndex();
      if (dec_index == -1) dec_index = this.findDecIndex();
      
      if (ra_index == -1 || dec_index == -1) {
         throw new IOException("Cannot fine Ra or Dec column");
      }
      
     
      double[] radec = new double[2];
      double[] xyz = new double[3];
      String raStr = null;
      String decStr = null;
      double sum_x = 0.;
      double sum_y = 0.;
      double sum_z = 0.;
      
      // First pass: sum the unit vectors of every parseable row to get the mean direction, as
      // computeCentroid does, but without setting the centroid field.
      for (int irow=0; irow<nrows; irow++) {
            Object[] rowData =  this.getRow(irow);
            if (rowData != null) {
                try {
                   
                    radec[0] = Double.valueOf((String)rowData[ra_index]).doubleValue();
                    radec[1] = Double.valueOf((String)rowData[dec_index]).doubleValue();
                    xyz = SkyUtil.calXyz(radec);
                    sum_x += xyz[0];
                    sum_y += xyz[1];
                    sum_z += xyz[2];
         
                } catch (Exception e) {};
            }     
      }
       
         
      double norm = Math.sqrt(sum_x*sum_x + sum_y*sum_y + sum_z*sum_z);
      double[] centroid = new double[3];
      centroid[0] = sum_x/norm;
      centroid[1] = sum_y/norm;
      centroid[2] = sum_z/norm;
      
      if (debug) System.out.println("centroid: " + centroid[0]  + " " + centroid[1] + " " + centroid[2]);
      
      double boundR = 0.;
      double d = 0.;
        
       
      // Second pass over the same rows: the largest scaled angle from the centroid becomes the
      // radius. Both passes read from the open file, so close() runs only after the second one.
      for (int irow=0; irow<nrows; irow++) {
            Object[] rowData =  this.getRow(irow);
            if (rowData != null) {
                try {
                    raStr = (String)rowData[ra_index];
                    decStr = (String)rowData[dec_index];

                    radec[0] = Double.valueOf(raStr).doubleValue();
                    radec[1] = Double.valueOf(decStr).doubleValue();
                    
                    
                    xyz = SkyUtil.calXyz(radec);
                     
                    d = Math.acos(xyz[0]*centroid[0]+xyz[1]*centroid[1]+xyz[2]*centroid[2])*SkyUtil.dpr;
                     
                    if (d > boundR) boundR = d;
         
                } catch (Exception e) {};
            }     
      }
         
      this.close();
      
      double r = boundR;
      if (debug) System.out.println("RdTable.computeBoundCircle: boundR= " + boundR);
      try {
         // The circle's count is nrows, including rows that failed to parse.
         boundCircle = new BoundCircle(centroid, r, nrows);
      }
      catch (IOException e ) {
         throw e;
      }
      
      return boundCircle;
         
   }
   
          
   /**
    * Changes only the name used by later open() calls; the layout fields set by the constructor
    * are not recomputed.
    */
   public void setFilename(String str) {
       filename = str;
   }
   
    
   public String getFilename() {
       return filename;
   }
      
   public int getNrows() {
       return nrows;
   }
   
   public int getNcols() {
       return ncols;
   }
    
   /**
    * Builds the names once by cutting header between consecutive bar positions and trimming; "|
    * ra  | dec |" gives ra and dec. With ncols 0 the array is empty.
    */
   public String[] getColnames() {
       if (colnames == null) {
           colnames = new String[ncols];
        
           int ind=-1, ind1=-1;
           for (int i=0; i<ncols; ++i) { 
                 
               ind = ((Integer)indexVec.elementAt(i)).intValue();
               ind1 = ((Integer)indexVec.elementAt(i+1)).intValue();
               colnames[i] = header.substring(ind+1,ind1).trim();
                 
           }
       }
        
       return colnames; 
       
   }   
   
   /**
    * Case-insensitive exact match that returns the first matching column, or -1 when none matches.
    */
   public int getColumnIndex(String col) {
       if (colnames == null) colnames = this.getColnames();
       int colIndex = -1;
       for (int i=0; i<ncols; i++) {
           if (col.equalsIgnoreCase(colnames[i])) {
               colIndex = i;
               break;
           }
       }
      
       return colIndex;
   }
   
   /**
    * Compares the first col.length() characters of each name, or the whole name when it is
    * shorter, ignoring case; dec matches DECJ2000 and Dec but not De. Returns the first match in
    * column order, or -1.
    */
   public int getPartialColumnIndex(String _col) {
       
       String col = _col;
       if (colnames == null) colnames = this.getColnames();
       int colIndex = -1;
       int col_len = col.length();
       String sub = "";
       for (int i=0; i<ncols; i++) {
           if (colnames[i].length() > col_len) {
              
               sub = colnames[i].substring(0, col_len);
           } else {
               sub = colnames[i];
           }
           if (col.equalsIgnoreCase(sub)) {
               colIndex = i;
               break;
           }
       }
      
       return colIndex;
   }
      
   public int getNheaderlines() {
       return nline_hdr;
   }
   
   /**
    * Looks up the normalized keys stored by the constructor, such as loncol, title or datatype,
    * ignoring case; the first pair with that key wins, and null means the key is absent.
    */
   public String getParamValue(String col) {
       
       int nparam = paramNames.size();
      
       if (nparam == 0) return null;
      
       int colIndex = -1;
       for (int i=0; i<nparam; i++) {
           if (col.equalsIgnoreCase((String)paramNames.elementAt(i))) {
               colIndex = i;
               break;
           }
       }
       if (colIndex >= 0) {
           return (String)paramValues.elementAt(colIndex);
       } else {
           return null;
       }
        
   }
   
   /**
    * Returns the live list rather than a copy; index i of this list and of getParamValues forms
    * one keyword pair.
    */
   public Vector getParamNames() {
       return paramNames;
   }
   
   public Vector getParamValues() {
       return paramValues;
   }
   
   /**
    * 0 means the constructor finished without recording a failure; the negative codes are listed
    * at the read_status field.
    */
   public int getReadStatus() {
       return read_status;
   }
   
   public String getErrMsg() {
       return errMsg;
   }
   
   /**
    * Finds the column by case-insensitive name and returns its entry from a row produced by
    * getRow, trimmed when non-empty, or null when no column has that name. Entries must be Strings
    * or null for the cast to succeed.
    */
   public Object getCol(Object[] rowData, String col) {
       if (colnames == null) this.getColnames();
       int colIndex = -1;
       Object value = null;
       String strValue = null;
       for (int i=0; i<ncols; i++) {
           if (col.equalsIgnoreCase(colnames[i])) {
               colIndex = i;
               value = rowData[colIndex]; 
               strValue = (String)value;
               if (strValue != null && strValue.length() > 0) {
                  value = strValue.trim();
               }
               break;
           }
       }
       return value;
   }
   
   
   /**
    * Returns the raw first hdr_len bytes, which hold every keyword and '|' line with their
    * terminators, decoded with the platform default charset. Requires open() first and returns
    * null on an I/O error.
    */
   public String getHeader() {
        
     String readLine = null;  
     byte[] arr = new byte[hdr_len];
     long offset = 0; 
     
     if (debug) {
         System.out.println("RdTable.getHeader: hdr_len= " + hdr_len);
         System.out.println("hdr_rec_len= " + hdr_rec_len);
         System.out.println("nline_hdr= " + nline_hdr);
     }
     
     try {  
        
        in.seek(offset); 
        in.read(arr,0,hdr_len);
        readLine = new String(arr,0,hdr_len);     
  
                   
     }  
     catch (IOException e) {
        if (debug) System.err.println("read error: " + e);
        return null;     
     }   
     
     if (debug) {
        System.out.println("RdTable.getHeader");
        System.out.println("line= " + readLine);
     
     }
    
    
   
     return readLine;
   } 
   
   /**
    * Row irow starts at byte hdr_len + irow*rec_len; hdr_len 400, rec_len 60 and irow 3 give 580.
    * The product is formed in int before widening to long. The returned text includes the
    * terminator bytes and is also kept in line.
    */
   public String getRecord(int irow) {
        
     long offset = hdr_len + irow*rec_len; 
     
     try {  
        
        in.seek(offset); 
        in.read(bytearr,0,rec_len);
        line = new String(bytearr,0,rec_len);     
             
     }  
     catch (IOException e) {
        if (debug) System.err.println("read error: " + e);
        return null;     
     }   
     
     if (debug) {
         System.out.println("RdTable.getRecord: irow= " + irow);
         System.out.println("line= " + line);
     }
    
     return line;
   }
      
   /**
    * Splits the fixed-length record at the header's bar positions. Column 0 takes characters from
    * 0 up to the first inner bar. The last column, and any column whose right bar lies beyond the
    * record, take the rest of the line. Other columns take the text between bars. Trimming each
    * piece drops the trailing terminator.
    */
   public Object[] getRow(int irow) {
   
     long offset = hdr_len + irow*rec_len; 
     
     
     try {  
        
        in.seek(offset); 
        in.read(bytearr,0,rec_len);
        line = new String(bytearr,0,rec_len);     
        
      
                   
     }  
     catch (IOException e) {
       if (debug) System.err.println("read error: " + e);
       
     }   
     
     if (debug) {
         System.out.println("RdTable.getRow: irow= " + irow  + " ncols= " + ncols);
         System.out.println("line= " + line);
     }
     // An empty decoded line gives null, and the rowData field is set to match.
     if (line == null || line.equals("")) {
         rowData = null;
         return null;
     } else {
     
        
         if (debug) {
             System.out.println("line.length()= " + line.length());
             System.out.println("rec_len= " + rec_len);
         }
        
         Object[] objArr = null;
         objArr = new Object[ncols];
         int ind=-1, ind1=-1;
         for (int c=0; c<ncols; c++) {
        
            ind = ((Integer)indexVec.elementAt(c)).intValue();
            ind1 = ((Integer)indexVec.elementAt(c+1)).intValue();
            
             
            
            
            if (debug) System.out.println("i= " + c + " ind= " + ind + " ind1= " + ind1); 
            // A column whose left bar is at or past rec_len is left null in the result.
            if (ind < rec_len) {
               
            
               // With bars [0, 6, 12] and record " 10.5   20.3 \n" (rec_len 14), column 0 is
               // substring(0,6), giving "10.5", and the last column is substring(7), giving
               // "20.3".
               if (c == 0) {
                  objArr[c] = line.substring(0,ind1);
                  
               } else if (c == ncols-1) {
                  objArr[c] = line.substring(ind+1);
               } else if (ind1 >= rec_len) {
                  objArr[c] = line.substring(ind+1);
               } else {
                  objArr[c] = line.substring(ind+1,ind1);
               }
               objArr[c] = ((String)objArr[c]).trim();  
                
               if (debug) {
                  System.out.println("dataStr= " + (String)objArr[c]);
                  for (int ii=0; ii<((String)objArr[c]).length(); ii++) {
                    System.out.println("charAt[" + ii + "]= " + ((String)objArr[c]).charAt(ii));
                  }
               }   
               
            }
               
         
        
         } 
    
         // The same array is stored in rowData and returned, so a later getRow call replaces what
         // the field refers to.
         rowData = objArr;
         return objArr;
    
     }
   
  }
  
   /**
    * Like getRow, but each column moves one slot right, slot 0 holds the row number as a string,
    * and empty strings replace nulls; irow 5 with columns ra and dec gives ["5", ra, dec].
    */
   public Object[] getRowPlus(int irow) {
   
     long offset = hdr_len + irow*rec_len; 
     
     try {  
        
        in.seek(offset); 
        in.read(bytearr,0,rec_len);
        line = new String(bytearr,0,rec_len);     
     }  
     catch (IOException e) {
        if (debug) System.err.println("read error: " + e);
        
     }   
     
     // Unlike getRow, an empty line is not rejected; it yields the row number followed by empty
     // strings.
     if (line == null) {
         return null;
     } else { 

         Object[] objArr = null;
         objArr = new Object[ncols+1];
         objArr[0] = (Object)(String.valueOf(irow));
       
         int ind=-1, ind1=-1;
         for (int c=0; c<ncols; c++) {
        
            ind = ((Integer)indexVec.elementAt(c)).intValue();
            ind1 = ((Integer)indexVec.elementAt(c+1)).intValue();
            
             
            // Clamping the right bound to the line length keeps substring within a short line.
            if (line.length() < ind1) ind1 = line.length();
            
            if (c == 0) {
               objArr[c+1] = line.substring(0,ind1).trim();
               
            } else if (c == ncols-1) {
               if (line.length() > ind+1) { 
                   objArr[c+1] = line.substring(ind+1).trim();
               } else {
                  objArr[c+1] = ""; 
               }
            } else if (ind+1 < ind1) {
               objArr[c+1] = line.substring(ind+1, ind1).trim(); 
            } else {
               objArr[c+1] = ""; 
            }
            
         } 
   
         return objArr;
      }
         
   
  
  }

   /**
    * Command-line check: loads the table named by the first argument and prints its keywords,
    * status, columns, row count and detected RA/Dec columns. A nonzero status prints the message
    * and exits with code 0.
    */
   public static void main(String[] args) {
       RdTable table = new RdTable(args[0]);
       String dType = table.getParamValue("datatype");
       System.out.println("Main: datatype= " + dType);
       dType = table.getParamValue("title");
       System.out.println("title= " + dType);
   
       String filename = table.getFilename();
       System.out.println("filename= " + filename);
        
       int readStatus = table.getReadStatus();
       System.out.println("readStatus= " + readStatus);
        
       if (readStatus != 0) {
           String errMsg = table.getErrMsg();
           System.out.println("errMsg= " + errMsg);
           System.exit(0);
       }
      
       int ncols = table.getNcols();
       System.out.println("From main: ncols= " + ncols);
      
       String[] colnames = table.getColnames();
        
       for (int i=0; i<ncols; i++) {
           System.out.println("From main: i= " + i + "colname= " + colnames[i]);
           // Each name maps back to its own index unless an earlier column has the same name,
           // ignoring case.
           int ind = table.getColumnIndex(colnames[i]);
           System.out.println("colIndex= " + ind);
       }
      
       int nrows = table.getNrows();
       System.out.println("From main: nrows= " + nrows);

       Vector paramNames = table.getParamNames();
       Vector paramValues = table.getParamValues();
      
       int nparam = paramNames.size();
       System.out.println("nparam= " + nparam);     
       for (int i=0; i<nparam; i++) {
           System.out.println("l= " + i + " paramName= " + (String)paramNames.elementAt(i) +
                                  " value= " + (String)paramValues.elementAt(i)); 
                  
       }
        
      
       // These searches use only the header names, so they work while the file is closed.
       int raIndex = table.findRaIndex();
       System.out.println("raIndex= " + raIndex);
       if (raIndex != -1) {
           String raCol = colnames[raIndex];
           System.out.println("raCol= " + raCol);
       }
     
      
       int decIndex = table.findDecIndex();
       System.out.println("decIndex= " + decIndex);
      
       if (decIndex != -1) {
           String decCol = colnames[decIndex];
           System.out.println("decCol= " + decCol);
       }
   }
}
