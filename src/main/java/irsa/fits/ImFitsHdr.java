/*
 * Holds the two-axis world-coordinate description of an image and builds it from a FITS or ASCII
 * header, a table row, another instance rescaled to a zoomed canvas, a FITSHeaderData record, a
 * bounding circle or explicit values. Every header-backed path ends in parseHeader, which fills
 * the fields from the nom.tam Header and then calls parseCtype to derive csys and csys_str. The
 * zoom constructors write new NAXIS, CRPIX, CDELT and CD cards into a header and parse it again,
 * so the header and the fields agree. writeHeader emits the held header, or a minimal one built
 * from the fields, padded to 2880-byte blocks.
 */
package irsa.fits;

import irsa.util.BoundCircle;
import irsa.util.DblFmt;
import irsa.util.RdTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import nom.tam.fits.Header;
import nom.tam.fits.HeaderCard;
import nom.tam.fits.HeaderCardException;
import nom.tam.fits.TruncatedFileException;
import nom.tam.util.BufferedDataInputStream;
import nom.tam.util.Cursor;

public class ImFitsHdr
{

  private String fname = null;
  /**
   * Defaults used when the header has no ORIGIN, TELESCOP or AUTHOR card; parseHeader replaces
   * them with the trimmed card value, and the FITSHeaderData constructor sets dataset to DSS for
   * plate headers.
   */
  private String dataset = "unknown";
  private String telescop = "unknown";
  private String author = "unknown";

  /**
   * ndim is NAXIS; ns is NAXIS1 (returned by getNcols) and nl is NAXIS2 (returned by getNrows).
   */
  private int ndim = 0;
  private int ns = 0;
  private int nl = 0;
  private int bitpix = 8;
  private int dataType = 0;

  private String bunit = null;
  /**
   * Index 0 belongs to axis 1 and index 1 to axis 2 in ctype, crval, crpix and cdelt.
   */
  private String[] ctype = new String[2];
  private double[] crval = new double[2];
  private double[] crpix = new double[2];
  /**
   * CROTA2 in degrees; when only a CD matrix is available, the zoom constructor derives it from
   * that matrix.
   */
  private double   crota2 = 0.0;
  /**
   * Marks whether each CDELT value is usable; parseHeader sets both flags true only when CDELT1
   * and CDELT2 both read nonzero.
   */
  private boolean[] haveCdelt = new boolean[2];
  private double[] cdelt = new double[2];

  /**
   * Set when the header carries A_ORDER, B_ORDER, AP_ORDER or BP_ORDER; the matching haveX
   * matrices flag which X_m_n keys existed, because absent coefficients are simply left 0 in the
   * value matrices.
   */
  private boolean haveAorder = false;
  private boolean haveBorder = false;
  private boolean haveAPorder = false;
  private boolean haveBPorder = false;

  private boolean haveA[][] = null;
  private boolean haveB[][] = null;
  private boolean haveAP[][] = null;
  private boolean haveBP[][] = null;

  /**
   * Orders and coefficient matrices sized (order+1) by (order+1), indexed [m][n] for key X_m_n; a
   * DMAX value is kept only for the A and B sets.
   */
  private int a_order = 0;
  private int b_order = 0;
  private int ap_order = 0;
  private int bp_order = 0;
  private double a_dmax = 0.;
  private double b_dmax = 0.;
  private double a[][] = null;
  private double b[][] = null;
  private double ap[][] = null;
  private double bp[][] = null;

  /**
   * haveCD is true when at least one CDi_j card or column was found; cd entries that were not
   * found stay 0.
   */
  private boolean haveCD = false;
  private double cd[][] = null;

  /**
   * csys codes assigned by parseCtype: 0 equatorial with epoch 1980 or later, 1 equatorial before
   * 1980, 2 ecliptic 1980 or later, 3 ecliptic before 1980, 4 galactic.
   */
  private double epoch = 0.0;
  private int csys = 0;
  private String epoch_str = null;
  private String csys_str = null;

  /**
   * read_status is -1 after a failed file read; errStatus is set by the table path and by
   * writeHeader; warning_status flags CTYPE or CD problems that parseHeader tolerates and carries
   * on past.
   */
  private int read_status = 0;
  private boolean errStatus = false;
  private boolean isDSS = false;
  private boolean warning_status = false;
  private String err_msg = null;
  private String warning_msg = null;

  private Header header = null;
  /**
   * Field-level debug switch; several methods declare a local int debug that shadows it, so their
   * tracing ignores this field.
   */
  private boolean debug = false;
  
  
  /**
   * supports FITS and grey-scale JPEG Image
   * @param fname : tag name of the FITS file
   */
  public ImFitsHdr(String fname) throws IOException
  {	
  	int debug = 0;
	if( debug != 0 ) {
		System.out.println("\nImFitsHdr1: fname= " + fname + "]");
	}

    this.fname = fname;

    //  check whether the file is a FITS file
    File flux2d_file = null;
    String suffix = null;
    // The text after the last dot picks the reader; a name with no dot, or a suffix other than
    // fits, fit, hdr, jpg or jpeg in any letter case, is rejected before any file access.
    int pos = fname.lastIndexOf(".");
    if( pos == -1 ) {
      read_status = -1;
      err_msg = "Unknown image type";
	  throw new IOException( err_msg );
    }
    else {
		suffix = fname.substring( pos+1 );
	
		if( debug != 0 ) {
			System.out.println("suffix= "+ suffix );
		}
	
		if( suffix.equalsIgnoreCase( "fits" ) ||
			suffix.equalsIgnoreCase( "fit" ) ||
			suffix.equalsIgnoreCase( "hdr" )   ||
			suffix.equalsIgnoreCase( "jpg" ) ||
			suffix.equalsIgnoreCase( "jpeg" )
		) {
		} 
		else {
	  	  read_status = -1;
	  	  err_msg = "Unknown image type";
		  throw new IOException( err_msg );
		}
    }

	
	// jpg, jpeg and hdr names are first read as an ASCII header; if AsciiHeader throws
	// IOException, control falls through to the binary FITS reader below. A null header returned
	// by AsciiHeader still counts as success and leaves the fields at their defaults.
	boolean readSucceed = false;
	
	if( suffix.equalsIgnoreCase( "jpg" ) ||
		suffix.equalsIgnoreCase( "jpeg" ) ||
		suffix.equalsIgnoreCase( "hdr" ) 
	) 
	{
	    AsciiHeader ahdr = null;
	    try {
		    ahdr = new AsciiHeader(fname);
		    if( debug != 0 ) {
				System.out.println("returned from AsciiHeader");
			}
		    header = ahdr.getHeader();
		    
		    if( debug != 0 ) {
				System.out.println("xxx2");
			}
		    if( header != null ) {
			    parseHeader();
		    }
		    if( debug != 0 ) {
				System.out.println("xxx3");
			}
		    readSucceed = true;
			
	    } catch(IOException e) {
	    	readSucceed = false;
	    }
	}
	
	if( debug != 0 ) {
		System.out.println("XXXImFitsHdr1: readSucceed= [" + readSucceed + "]");
	}
	
    if( readSucceed ) {
    	return;
    }
	if( debug != 0 ) {
		System.out.println("XXXImFitsHdr1: Failed to read hdr using AsciiHeader");
	}

	// fits and fit names come straight here, as do hdr or jpeg names whose ASCII read failed.
	FileInputStream fis = null;

	try {
		flux2d_file = new File(fname);
	} catch( NullPointerException e1 ) {
		if( debug != 0 ) {
			System.out.println( e1.getMessage() );
		}
		read_status = -1;
		err_msg = "Failed to read header file: " + e1.getMessage();
		header = null;
	  	  throw new IOException( err_msg );
	}
	// Existence is checked first so a missing file gets its own message instead of the stream's.
	if( !flux2d_file.exists() ) {
            read_status = -1;
	    err_msg = "File [" + fname + "] does not exist";
	    throw new IOException( err_msg );
	}

	try {
      fis = new FileInputStream(flux2d_file);		    	
	  // Only the first header in the file is read; a short file raises TruncatedFileException,
	  // which is rethrown as IOException like the other read errors.
	  header = Header.readHeader(new BufferedDataInputStream( fis ));
	} catch(IOException e) {
		if( debug != 0 ) {
			System.out.println( e.getMessage() );
		}
		read_status = -1;
		err_msg = e.getMessage();
		header = null;
	  	  throw new IOException( err_msg );
	} catch( TruncatedFileException e2 ) {
		read_status = -1;
		err_msg = e2.getMessage();
		header = null;
	  	  throw new IOException( err_msg );
	}

	// A null header from readHeader is an error, so this path never returns with header unset.
	if( header != null ) {
	    parseHeader();
	} else {
            read_status = -1;
	    err_msg = "Empty header";
	    throw new IOException( err_msg );
	}
  }

  /**
   * 
   * @param header
   * @throws IOException
   */
  public ImFitsHdr(Header header, String fname) throws IOException {
     // The header is stored as given, not copied, and parsed at once; a null header throws after
     // only fname has been set.
     this.fname = fname;
     this.header = header;
     if( header != null ) {
	    parseHeader();
     }
     else {
     	err_msg = "Fits read error: empty header";
        throw new IOException( err_msg );
     }
  }
  
  
  /**
   * @param rt: the table holding the WCS columns
   * @param rindex: index of the row to read
   */
  public ImFitsHdr(RdTable rt, int rindex) throws IOException
  {
    if( debug ) {
    	System.out.println("\nImFitsHdr2");
    }
    // Reads one row whose cells are strings, looking each WCS value up by lower-case column name;
    // ns or naxis1 and nl or naxis2 are accepted as alternatives.
    Object row[] = rt.getRow(rindex);
    if( row == null ) {
      errStatus = true;
      err_msg = "data does not exist";
	  throw new IOException( err_msg );
    }

    //////// ns
    String ns_s = (String)rt.getCol(row, "ns");
    if( ns_s == null ){
		ns_s = (String)rt.getCol(row, "naxis1");
	    if( ns_s == null ) {
	        errStatus = true;
	        err_msg = "ns column does not exist";
	    	if( debug ) {
		    	System.out.println( err_msg );
		    }
	        throw new IOException( err_msg );
		}
    }
    // Blanks around the cell are trimmed before parsing, so " 512 " gives ns = 512; anything that
    // is not an integer throws.
    try { ns = (Integer.valueOf( ns_s.trim() )).intValue(); }
    catch(NumberFormatException e) {
	   if( debug ) {
	 	  System.out.println("ns exception ");
	   }
       errStatus = true; 
       err_msg = "ns column contains bad data";
	   throw new IOException( err_msg );
    }

    //////// nl
    String nl_s = (String)rt.getCol(row, "nl");
    // With neither an nl nor a naxis2 column, errStatus and err_msg are set and the constructor
    // returns without throwing, so the caller must check getErrorStatus; the remaining WCS fields
    // then keep their defaults.
    if( nl_s == null ){
		nl_s = (String)rt.getCol(row, "naxis2");
	    if( nl_s == null ) {
	        errStatus = true;
	        err_msg = "nl column does not exist";
	        return;
		}
    }
    try { nl = (Integer.valueOf( nl_s.trim() )).intValue(); }
    catch(NumberFormatException e) {
	   if( debug ) {
		  System.out.println("nl exception ");
	   }
       errStatus = true; 
       err_msg = "nl column contains bad data";
	   throw new IOException( err_msg );
    }

    //////// ctype
    String ctype_s = (String)rt.getCol(row, "ctype1");
    if( ctype_s == null ){
        errStatus = true;
        err_msg = "ctype1 column does not exist";
        throw new IOException( err_msg );
    }
    ctype[0] = ctype_s.trim();
	
    ctype_s = (String)rt.getCol(row, "ctype2");
    if( ctype_s == null ){
        errStatus = true;
        err_msg = "ctype2 column does not exist";
        throw new IOException( err_msg );
    }
    ctype[1] = ctype_s.trim();

    // crpix
    Double crpix_d;
    String crpix_s = (String)rt.getCol(row, "crpix1");
    if( crpix_s == null ){
        errStatus = true;
        err_msg = "crpix1 column does not exist";
        throw new IOException( err_msg );
    }
    try {
        // Double parsing skips leading and trailing whitespace, so crpix and crval cells need no
        // trim; a non-numeric cell throws.
        crpix_d = new Double(crpix_s);
        crpix[0] = crpix_d.doubleValue();
    }
    catch(NumberFormatException e) { 
	   if( debug ) {
		  System.out.println("crpix1 exception ");
	   }
		errStatus = true;
	    err_msg = "crpix1 column contains bad data";
		throw new IOException( err_msg );
    }

    crpix_s = (String)rt.getCol(row, "crpix2");
    if( crpix_s == null ){
        errStatus = true;
        err_msg = "crpix2 column does not exist";
        throw new IOException( err_msg );
    }
    try {
        crpix_d = new Double(crpix_s);
        crpix[1] = crpix_d.doubleValue();
    }
    catch(NumberFormatException e) { 
	   if( debug ) {
		  System.out.println("crpix2 exception ");
	   }
		errStatus = true;
	    err_msg = "crpix2 column contains bad data";
		throw new IOException( err_msg );
    }

    // crval
    String crval_s = (String)rt.getCol(row, "crval1");
    if( crval_s == null ){
        errStatus = true;
        err_msg = "crval1 column does not exist";
        throw new IOException( err_msg );
    }
    try {
        Double crval_d = new Double(crval_s);
        crval[0] = crval_d.doubleValue();
    }
    catch(NumberFormatException e) {
	   if( debug ) {
		  System.out.println("crval1 exception ");
	   }
        errStatus = true;  
        err_msg = "crval1 column contains bad data";
		throw new IOException( err_msg );
    }

    crval_s = (String)rt.getCol(row, "crval2");
    if( crval_s == null ){
        errStatus = true;
        err_msg = "crval2 column does not exist";
        throw new IOException( err_msg );
    }
    try {
        Double crval_d = new Double(crval_s);
        crval[1] = crval_d.doubleValue();
    }
    catch(NumberFormatException e) { 
	   if( debug ) {
		  System.out.println("crval2 exception ");
	   }
		errStatus = true;
	    err_msg = "crval2 column contains bad data";
		throw new IOException( err_msg );
    }

    // cdelt
    String cdelt1_s = (String)rt.getCol(row, "cdelt1");
    String cdelt2_s = (String)rt.getCol(row, "cdelt2");
    
    String cd11_s = null, cd12_s = null, cd21_s = null, cd22_s = null;
  
    // When either cdelt column is absent the four cd columns are read instead; at least one of
    // them must exist or construction fails, and finding any of them sets haveCD.
    if( cdelt1_s == null || cdelt2_s== null ){
        cd11_s = (String)rt.getCol(row, "cd1_1");
        cd12_s = (String)rt.getCol(row, "cd1_2");
        cd21_s = (String)rt.getCol(row, "cd2_1");
        cd22_s = (String)rt.getCol(row, "cd2_2");
		if( cd11_s == null &&
		    cd12_s == null &&
		    cd21_s == null &&
		    cd22_s == null
		) {
        	errStatus = true;
        	err_msg = "No cdelt or cd matrix to complete the projection info.";
			throw new IOException( err_msg );
		}
		else {
			haveCD = true;
			cd = new double[2][2];
		}
    }
    	
    // An unparsable cdelt cell is not an error; it only clears that axis's haveCdelt flag, which
    // sends construction to the CD matrix below.
    if( cdelt1_s != null ) {
		try {
	    	Double cdelt_1 = new Double(cdelt1_s);
	    	cdelt[0] = cdelt_1.doubleValue();
	    	haveCdelt[0] = true;
		}
		catch(NumberFormatException e) {
	   		if( debug ) {
		  		System.out.println("cdelt1 exception ");
	   		}
			haveCdelt[0] = false;
		}
    }
    if( cdelt2_s != null ) {
		try {
	    	Double cdelt_2 = new Double(cdelt2_s);
	    	cdelt[1] = cdelt_2.doubleValue();
	    	haveCdelt[1] = true;
		}
		catch(NumberFormatException e) {
	   		if( debug ) {
		  		System.out.println("cdelt2 exception ");
	   		}
			haveCdelt[1] = false;
		}
    }
	// If either axis lacks a usable cdelt, the CD matrix is filled and missing or unparsable
	// entries become 0. The matrix is also allocated here when both cdelt columns exist but one
	// fails to parse, in which case haveCD stays false.
	if( !haveCdelt[0] || !haveCdelt[1] ) { 
		if( cd == null ) cd = new double[2][2];
		cd[0][0] = 0;
		if( cd11_s != null ) {
			try {
				Double cd11_d = new Double(cd11_s);
				cd[0][0] = cd11_d.doubleValue();
			}
			catch(NumberFormatException e) {
				if( debug ) {
					System.out.println("cd11 exception ");
				}
			}
		}
		cd[0][1] = 0;
		if( cd12_s != null ) {
			try {
				Double cd12_d = new Double(cd12_s);
				cd[0][1] = cd12_d.doubleValue();
			}
			catch(NumberFormatException e) {
				if( debug ) {
					System.out.println("cd01 exception ");
				}
			}
		}
		cd[1][0] = 0;
		if( cd21_s != null ) {
			try {
				Double cd21_d = new Double(cd21_s);
				cd[1][0] = cd21_d.doubleValue();
			}
			catch(NumberFormatException e) {
				if( debug ) {
					System.out.println("cd10 exception ");
				}
			}
		}
		cd[1][1] = 0;
		if( cd22_s != null ) {
			try {
				Double cd22_d = new Double(cd22_s);
				cd[1][1] = cd22_d.doubleValue();
			}
			catch(NumberFormatException e) {
				if( debug ) {
					System.out.println("cd11 exception ");
				}
			}
		}
	}
	
    // crota2
    String crota_s = (String)rt.getCol(row, "crota2");
    // crota2 is required only without a CD matrix; with one, a missing or bad crota2 leaves it at
    // 0.
    if( crota_s == null ){
	    if( !haveCD ) {
            	errStatus = true;
            	err_msg = "crota2 column does not exist";
				throw new IOException( err_msg );
	    }
    }
	else {
		try {
		   Double crota_d = new Double(crota_s);
		   crota2 = crota_d.doubleValue();
		}
		catch(NumberFormatException e) { 
	   		if( debug ) {
		  		System.out.println("crota2 exception ");
	   		}
	    	if( !haveCD ) {
            	errStatus = true; 
            	err_msg = "crota2 column contains bad data";
				throw new IOException( err_msg );
	    	}
		}
	}
    
	// A missing or unparsable equinox defaults to 2000, which parseCtype turns into csys 0 for an
	// RA axis.
	String equinox_s = (String)rt.getCol(row, "equinox");
	if( equinox_s == null ) {
		epoch = 2000.;
	}
	else
	{
		try {
			epoch = (new Double( equinox_s )).doubleValue();
		}
		catch(NumberFormatException e) {
			epoch = 2000.;
		}
	}
	if( ctype[0] != null ) {
		parseCtype();
	}
  }  

  public ImFitsHdr(ImFitsHdr fitsHdr, double zoom, 
  				    int ul[], int canvas_sz[]) throws IOException
  {
  	// Derives the WCS of a zoomed view of fitsHdr's image: ul is the view's offset in source
  	// pixels, canvas_sz its size in output pixels and zoom the number of output pixels per source
  	// pixel.
  	int debug = 0;
	if( debug != 0 ) {
		System.out.println("\nImFitsHdr4");
	}
    // With a source header, a copy is edited so the card changes below never reach fitsHdr;
    // without one, the values come from its getters and haveCD and isDSS are forced false.
    header = fitsHdr.getHeader();
	if( header != null ) {
	    header = copyHeader( header );
	    parseHeader();
	} else {
	   ctype = fitsHdr.getCtype();
	   cdelt = fitsHdr.getCdelt();
	   crpix = fitsHdr.getCrpix();
	   crval = fitsHdr.getCrval();
	   crota2 = fitsHdr.getCrota2();
	   ns = fitsHdr.getNcols();
	   nl = fitsHdr.getNrows();
	   cd = fitsHdr.getCD();
	   haveCD = false;
	   isDSS = false;
	}
	
	// The choice between CDELT and the CD matrix is made from the source's flags, because the
	// getter branch above does not carry haveCdelt over.
	boolean haveCdelt_[] = fitsHdr.getHaveCdelt();
	if( debug != 0 ) {
		System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
		System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
		System.out.println("crval= " + crval[0] + " " + crval[1]);
		System.out.println("haveCdelt= " + haveCdelt_[0] + " " + haveCdelt_[1]);
		if( haveCdelt_[0] && haveCdelt_[1] ) {
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
		}
		System.out.println("ns= " + ns + " nl= " + nl);
		System.out.println("crota2= " + crota2);
	}
	
    // Source-pixel extent of the canvas, rounded to nearest: a 500 by 400 canvas at zoom 2 covers
    // 250 by 200 source pixels.
    int nx = (int)((canvas_sz[0]/zoom) + 0.5);
    int ny = (int)((canvas_sz[1]/zoom) + 0.5);
	
	// CD terms scale inversely with zoom: doubling zoom halves the degrees per output pixel.
	if( haveCD ) {
		cd[0][0] = cd[0][0]/zoom;
		cd[0][1] = cd[0][1]/zoom;
		cd[1][0] = cd[1][0]/zoom;
		cd[1][1] = cd[1][1]/zoom;
	}
	
	// Without CDELT, the rotation and scale are derived from the CD matrix (already divided by
	// zoom when haveCD). theta_m and theta_n are the angles given by the first and second CD
	// columns; rad2deg works out to 180/pi.
	if( !haveCdelt_[0] || !haveCdelt_[1] ) {
		double rad2deg = 3600.0*(180/Math.PI)/3600.;
		double theta_m = rad2deg*Math.atan2( cd[1][0], cd[0][0] );
		double theta_n = rad2deg*Math.atan2( -cd[0][1], cd[1][1] );
		
		// Angles about 180 degrees apart stem from a negative scale on one axis, not a real
		// disagreement, so 180 is added to the smaller angle and both are wrapped into 0..360
		// before averaging. For cd = [[-1e-4,0],[0,1e-4]], theta_m = 180 and theta_n = 0, so
		// theta_n becomes 180.
		if( Math.abs(theta_m - theta_n) > 179. && 
			Math.abs(theta_m - theta_n) < 181. 
		) {
			if( theta_m > theta_n ) {
				theta_n += 180.0;
			}
			else {
				theta_m += 180.0;
			}
			
			while( theta_m < 0. ) theta_m += 360.0;
			while( theta_m > 360. ) theta_m -= 360.0;
			while( theta_n < 0. ) theta_n += 360.0;
			while( theta_n > 360. ) theta_n -= 360.0;
		}
			
		// A remaining difference above one degree only records err_msg; construction continues
		// with the average.
		if( Math.abs(theta_m - theta_n) > 1. ) {
			err_msg = "CD matrix internally inconsistant, "+
					  "this program uses crota2 closer to 0 for computation.";
			if( debug != 0 ) {
				System.out.println( err_msg );
			}
		}
		// crota2 is the mean of the two angles; outside the near-180 case they stay in the range
		// atan2 returns, so crota2 can be negative.
		crota2 = (theta_m + theta_n)/2.0;
		
		double x = crota2/rad2deg;
		double cos_theta = Math.cos(x);
		double sin_theta = Math.sin(x);
		
		if( debug != 0 ) {
			System.out.println("cos_theta= " + cos_theta );
			System.out.println("sin_theta= " + sin_theta );
		}
		
		// The scale is divided by whichever of cos and sin is larger in magnitude (cos above about
		// 0.707, i.e. within 45 degrees) so the division never uses a value near zero. In the
		// example, crota2 = 180 and cos = -1 give cdelt = (1e-4, -1e-4).
		if( Math.abs(cos_theta) > 0.707 ) {
			cdelt[0] = cd[0][0]/cos_theta;
			cdelt[1] = cd[1][1]/cos_theta;
		}
		else {
			cdelt[0] = cd[1][0]/sin_theta;
			cdelt[1] = -cd[0][1]/sin_theta;
		}
		
		if( debug != 0 ) {
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1] );
		}
		
		// Optimum value of crota2 in the case two sign cases for cdelt
		if( ( cdelt[1] < 0 && crota2 > 90. && crota2 < 270. ) ||
			( crota2 < -90. && crota2 > -270. )
		) {
			cdelt[0] = -cdelt[0];
			cdelt[1] = -cdelt[1];
			crota2 -= 180.0;
		}
		
		if( debug != 0 ) {
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1] );
			System.out.println("xxx1: crota2= " + crota2);
		}
	}    
    
    // Output scale and reference pixel are computed on every path, but CDELT cards are written
    // only when the source had usable CDELT values.
    double cdelt1 = cdelt[0]/zoom;
    double cdelt2 = cdelt[1]/zoom;
    
    double crpix1 = 0;
    // With a non-positive scale the view offset is counted from ul itself; with a positive scale
    // it is counted from the opposite edge, ns - nx - ul. Example: crpix 300, ul 100, zoom 2 gives
    // 400 when cdelt1 <= 0; with ns 1000 and nx 250 it gives (300 - 650)*2 = -700 when cdelt1 > 0.
    if( cdelt1 <= 0 )
	    crpix1 = (crpix[0] - ul[0])*zoom;
    else  
	    crpix1 = (crpix[0] - (ns - nx - ul[0]))*zoom;
    
    double crpix2 = 0;
    if( cdelt2 <= 0 )
	    crpix2 = (crpix[1] - ul[1])*zoom;
    else  
	    crpix2 = (crpix[1] - (nl - ny - ul[1]))*zoom;
	if( debug != 0 ) {
		System.out.println("nx= " + nx + " ny= " + ny);
		System.out.println("cdelt= " + cdelt1 + " " + cdelt2);
	    System.out.println("crpix1= " + crpix1 + " crpix2= " + crpix2);
	}
    
	// With a header, the new values are written as cards and parseHeader rereads them, so the
	// fields end up taken from the edited header, including cdelt and crota2.
	if( header != null ) {
		if( debug != 0 ) {
			System.out.println("here1: header != null");
		}
        if( !isDSS ) {
        	if( debug != 0 ) {
        		System.out.println("not DSS");
        	}
		    try {
		        // A HeaderCardException stops the remaining card edits and is reported only under
		        // debug.
		        header.addValue("NAXIS1", canvas_sz[0], "" );	
		        header.addValue("NAXIS2", canvas_sz[1], "" );
				
				if( haveCdelt_[0] && haveCdelt_[1] )
		        {
		            header.addValue("CDELT1", cdelt1, "" );
		            header.addValue("CDELT2", cdelt2, "" );
		        }
				
		        header.addValue("CRPIX1", crpix1, "" );
		        header.addValue("CRPIX2", crpix2, "" );
				
				if( haveCD ) {
					header.addValue("CD1_1", cd[0][0], "" );
					header.addValue("CD1_2", cd[0][1], "" );
					header.addValue("CD2_1", cd[1][0], "" );
					header.addValue("CD2_2", cd[1][1], "" );
				}
				
				String key = null;
				
				// Coefficient sets read by parseHeader are written back unchanged, without zoom
				// scaling, together with their orders and DMAX values.
				if( haveAorder ) {
					header.addValue("A_ORDER", a_order, "");
					for( int nn = 0; nn <= a_order; nn++ ) {
						for( int mm = 0; mm <= a_order; mm++ ) {
							if( haveA[mm][nn] ) {
								key = "A_" + mm + "_" + nn;
	 						    header.addValue(key, a[mm][nn], "");
 					        }
						}
					}
					header.addValue("A_DMAX", a_dmax, "");
				}	
				if( haveBorder ) {
					header.addValue("B_ORDER", b_order, "");
					for( int nn = 0; nn <= b_order; nn++ ) {
						for( int mm = 0; mm <= b_order; mm++ ) {
							if( haveB[mm][nn] ) {
								key = "B_" + mm + "_" + nn;
	 						    header.addValue(key, b[mm][nn], "");
 					        }
						}
					}
					header.addValue("B_DMAX", b_dmax, "");
				}	
				if( haveAPorder ) {
					header.addValue("AP_ORDER", ap_order, "");
					for( int nn = 0; nn <= ap_order; nn++ ) {
						for( int mm = 0; mm <= ap_order; mm++ ) {
							if( haveAP[mm][nn] ) {
								key = "AP_" + mm + "_" + nn;
	 						    header.addValue(key, ap[mm][nn], "");
 					        }
						}
					}
				}	
				if( haveBPorder ) {
					header.addValue("BP_ORDER", bp_order, "");
					for( int nn = 0; nn <= bp_order; nn++ ) {
						for( int mm = 0; mm <= bp_order; mm++ ) {
							if( haveBP[mm][nn] ) {
								key = "BP_" + mm + "_" + nn;
	 						    header.addValue(key, bp[mm][nn], "");
 					        }
						}
					}
				}	
	    	}
	    	catch(HeaderCardException e) {
		    	if( debug != 0 ) {
		        	System.out.println("Insert header card exception: " + 
			                            e.getMessage());
		    	}
			}
		}
		else {
			// Plate headers are rescaled through the plate keys: XPIXELSZ and YPIXELSZ are divided
			// by zoom, and CNPIX is recomputed from PPO3, PPO6 and the new reference pixel by
			// inverting parseHeader's crpix = ppo/pixelsz - (cnpix - 0.5).
			double cnpix1 = header.getDoubleValue("CNPIX1");
			double cnpix2 = header.getDoubleValue("CNPIX2");
			double xpixelsz = header.getDoubleValue("XPIXELSZ");
			double ypixelsz = header.getDoubleValue("YPIXELSZ");
			double ppo3 = header.getDoubleValue("PPO3");
			double ppo6 = header.getDoubleValue("PPO6");
			
			cdelt1 = xpixelsz/zoom;
			cdelt2 = ypixelsz/zoom;
			cnpix1 = ppo3/cdelt1 - crpix1 + 0.5;
			cnpix2 = ppo6/cdelt2 - crpix2 + 0.5;
			
		    try {
		        header.addValue("NAXIS1", canvas_sz[0], "" );	
		        header.addValue("NAXIS2", canvas_sz[1], "" );
		        header.addValue("CNPIX1", cnpix1, "" );
		        header.addValue("CNPIX2", cnpix2, "" );
		        header.addValue("XPIXELSZ", cdelt1, "" );
		        header.addValue("YPIXELSZ", cdelt2, "" );
	    	}
	    	catch(HeaderCardException e) {
		    	if( debug != 0 ) {
		        	System.out.println("Insert header card exception: " + 
			                            e.getMessage());
		    	}
			}
		}
	    
	    parseHeader();
	} else {
		// Without a header the fields themselves take the zoomed scale, reference pixel and canvas
		// size.
		cdelt[0] = cdelt1;
		cdelt[1] = cdelt2;
		crpix[0] = crpix1;
		crpix[1] = crpix2;
        ns = canvas_sz[0];
        nl  = canvas_sz[1];
		if( debug != 0 ) {
			System.out.println("From else:");
			System.out.println("ns= " + ns + " nl= " + nl);
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
		}
	}
  }

  public ImFitsHdr(String fname, int index,double zoom, 
                   int ul[], int canvas_sz[]) throws IOException
  {
	if( debug ) {
    	System.out.println("\nImFitsHdr5");
	}
    this.fname = fname;

    //  check that the file name has a suffix
    int pos = fname.lastIndexOf(".");
    // Only the presence of a dot is checked here; FitsHdr decides whether the file can be read.
    if( pos == -1 ) {
      read_status = -1;
      err_msg = "Unknown image type";
	  throw new IOException( err_msg );
    }

	// Reads extension index through FitsHdr and applies the same zoom rewrite as the constructor
	// above, but uses the scale, reference pixel and CD values that FitsHdr already parsed into
	// FITSHeaderData.
	FitsHdr hdr = new FitsHdr( fname );
	int readStatus = hdr.getReadStatus();
	hdr.getWarningStatus();
	if( debug ) {
		System.out.println("read_status= " + readStatus);
	}
	if( readStatus != 0 ) {
		read_status = -1;
		err_msg = "Failed to read FITS file [" + fname + "]";
		throw new IOException( err_msg );
	}
	else {
		hdr.getHeaderVec();
		FITSHeaderData data = hdr.getHeaderData(index);
		// The header is edited in place; it is the same object that data holds.
		header = data.header;
		ndim = data.naxes;
		if( debug ) {
			System.out.println("ImFitsHdr: ndim= " + ndim);
		}
		// With no axes nothing is rewritten or parsed, so only fname, header and ndim are set.
		if( ndim <= 0 ) {
		}
		else {
			if( debug ) {
				System.out.println("ImFitsHdr.modify header values:");
				System.out.println("naxis= " + data.naxis[0] + " " + data.naxis[1]);
				System.out.println("crpix= " + data.crpix[0] + " " + data.crpix[1]);
				System.out.println("cdelt= " + data.cdelt[0] + " " + data.cdelt[1]);
				System.out.println("canvas_sz= " + canvas_sz[0] + " " + canvas_sz[1]);
				System.out.println("ul= " + ul[0] + " " + ul[1]);
				System.out.println("zoom_factor= " + zoom );
			}
			
		    int nx = (int)((canvas_sz[0]/zoom) + 0.5);
		    int ny = (int)((canvas_sz[1]/zoom) + 0.5);
		    
			// Unlike the previous constructor, CDELT1 and CDELT2 cards are always written here,
			// from data.cdelt divided by zoom, and no rotation is derived from the CD matrix.
			double cdelt1 = data.cdelt[0]/zoom;
			double cdelt2 = data.cdelt[1]/zoom;
			
			double crpix1 = 0;
			if( cdelt1 <= 0 )
				crpix1 = (data.crpix[0] - ul[0])*zoom;
			else  
				crpix1 = (data.crpix[0] - (data.naxis[0] - nx - ul[0]))*zoom;
		
			double crpix2 = 0;
			if( cdelt2 <= 0 )
				crpix2 = (data.crpix[1] - ul[1])*zoom;
			else  
				crpix2 = (data.crpix[1] - (data.naxis[1] - ny - ul[1]))*zoom;
			if( debug ) {
				System.out.println("nx= " + nx + " ny= " + ny);
				System.out.println("cdelt= " + cdelt1 + " " + cdelt2);
				System.out.println("crpix1= " + crpix1 + " crpix2= " + crpix2);
			}
			
			haveCD = data.haveCD;
			if( haveCD ) {
				cd = new double[2][2];
				cd[0][0] = data.cd[0][0]/zoom;
				cd[0][1] = data.cd[0][1]/zoom;
				cd[1][0] = data.cd[1][0]/zoom;
				cd[1][1] = data.cd[1][1]/zoom;
			}
						
			if( !data.isDSS ) {
				try {
					header.addValue("NAXIS1", canvas_sz[0], "" );	
					header.addValue("NAXIS2", canvas_sz[1], "" );
					header.addValue("CDELT1", cdelt1, "" );
					header.addValue("CDELT2", cdelt2, "" );
					
					header.addValue("CRPIX1", crpix1, "" );
					header.addValue("CRPIX2", crpix2, "" );
					
					if( haveCD ) {
						header.addValue("CD1_1", cd[0][0], "" );
						header.addValue("CD1_2", cd[0][1], "" );
						header.addValue("CD2_1", cd[1][0], "" );
						header.addValue("CD2_2", cd[1][1], "" );
					}
					
					String key = null;
					
					if( data.haveAorder ) {
						header.addValue("A_ORDER", data.a_order, "");
						for( int nn = 0; nn <= data.a_order; nn++ ) {
							for( int mm = 0; mm <= data.a_order; mm++ ) {
								if( data.haveA[mm][nn] ) {
									key = "A_" + mm + "_" + nn;
									header.addValue(key, data.a[mm][nn], "");
								}
							}
						}
						header.addValue("A_DMAX", data.a_dmax, "");
					}	
					if( data.haveBorder ) {
						header.addValue("B_ORDER", data.b_order, "");
						for( int nn = 0; nn <= data.b_order; nn++ ) {
							for( int mm = 0; mm <= data.b_order; mm++ ) {
								if( data.haveB[mm][nn] ) {
									key = "B_" + mm + "_" + nn;
									header.addValue(key, data.b[mm][nn], "");
								}
							}
						}
						header.addValue("B_DMAX", data.b_dmax, "");
					}	
					if( data.haveAPorder ) {
						header.addValue("AP_ORDER", data.ap_order, "");
						for( int nn = 0; nn <= data.ap_order; nn++ ) {
							for( int mm = 0; mm <= data.ap_order; mm++ ) {
								if( data.haveAP[mm][nn] ) {
									key = "AP_" + mm + "_" + nn;
									header.addValue(key, data.ap[mm][nn], "");
								}
							}
						}
					}	
					if( data.haveBPorder ) {
						header.addValue("BP_ORDER", data.bp_order, "");
						for( int nn = 0; nn <= data.bp_order; nn++ ) {
							for( int mm = 0; mm <= data.bp_order; mm++ ) {
								if( data.haveBP[mm][nn] ) {
									key = "BP_" + mm + "_" + nn;
									header.addValue(key, data.bp[mm][nn], "");
								}
							}
						}
					}	
				}
				catch(HeaderCardException e) {
					if( debug ) {
						System.out.println("Insert header card exception: " + 
											e.getMessage());
					}
				}
			}
			else {
				double cnpix1 = header.getDoubleValue("CNPIX1");
				double cnpix2 = header.getDoubleValue("CNPIX2");
				double xpixelsz = header.getDoubleValue("XPIXELSZ");
				double ypixelsz = header.getDoubleValue("YPIXELSZ");
				double ppo3 = header.getDoubleValue("PPO3");
				double ppo6 = header.getDoubleValue("PPO6");
				
				cdelt1 = xpixelsz/zoom;
				cdelt2 = ypixelsz/zoom;
				cnpix1 = ppo3/cdelt1 - crpix1 + 0.5;
				cnpix2 = ppo6/cdelt2 - crpix2 + 0.5;
				
				try {
					header.addValue("NAXIS1", canvas_sz[0], "" );	
					header.addValue("NAXIS2", canvas_sz[1], "" );
					header.addValue("CNPIX1", cnpix1, "" );
					header.addValue("CNPIX2", cnpix2, "" );
					header.addValue("XPIXELSZ", cdelt1, "" );
					header.addValue("YPIXELSZ", cdelt2, "" );
				}
				catch(HeaderCardException e) {
					if( debug ) {
						System.out.println("Insert header card exception: " + 
											e.getMessage());
					}
				}
			}
			
			// Rereading the edited header refreshes every field, including ns and nl from the new
			// NAXIS cards.
			parseHeader();
		}
		
	}	  
  }	

  public ImFitsHdr(FITSHeaderData fhdat )
  {
    if( debug ) {
    	System.out.println("\nImFitsHdr5");
	}
	if( debug ) {
		System.out.println("ImFitsHdr(FITSHeaderData)");
	}
	
	// Copies values FitsHdr already parsed, without reading the header; the coefficient matrices
	// are assigned by reference, so this object and fhdat share them.
	fname = fhdat.fname;
	dataset = fhdat.origin;
	telescop = fhdat.telescop;
	author = fhdat.author;
	header = fhdat.header;
	isDSS = fhdat.isDSS;
	if( isDSS ) dataset = "DSS";
	ndim = fhdat.naxes;
	if( debug ) {
		System.out.println("ImFitsHdr: ndim= " + ndim);
	}
	// With no axes, ns and nl are 0 and every WCS field keeps its default.
	if( ndim <= 0 ) {
		ns = 0;
		nl = 0;
	}
	else {
		ns = fhdat.naxis[0];
		nl = fhdat.naxis[1];
		bitpix = fhdat.bitpix;
		bunit = fhdat.bunit;
		dataType = fhdat.dataType;
		haveCD = fhdat.haveCD;
		if( haveCD ) {
			cd = new double[2][2];
		}
		for( int nn=0; nn < 2; nn++ ) {
			ctype[nn] = fhdat.ctype[nn];
			crval[nn] = fhdat.crval[nn];
			crpix[nn] = fhdat.crpix[nn];
			haveCdelt[nn] = fhdat.haveCdelt[nn];
			cdelt[nn] = fhdat.cdelt[nn];
			if( haveCD ) {
				cd[nn][0] = fhdat.cd[nn][0];
				cd[nn][1] = fhdat.cd[nn][1];
			}
		}
		// The rotation is taken from the second entry of fhdat.crota, the second-axis angle that
		// CROTA2 names.
		crota2 = fhdat.crota[1];
		epoch = fhdat.epoch;
		csys = fhdat.csys;
		epoch_str = fhdat.epochStr;
		csys_str = fhdat.csysStr;
		a_order = fhdat.a_order;
		b_order = fhdat.b_order;
		ap_order = fhdat.ap_order;
		bp_order = fhdat.bp_order;
		a = fhdat.a;
		b = fhdat.b;
		ap = fhdat.ap;
		bp = fhdat.bp;	
		if( debug ) {
			System.out.println("ns= " + ns + " nl= " + nl);
			System.out.println("bitpix= " + bitpix + " dataType= " + dataType );
			System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
			System.out.println("crval= " + crval[0] + " " + crval[1]);
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
			System.out.println("haveCdelt= " + haveCdelt[0] + " " + haveCdelt[1]);
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
			System.out.println("crota2= " + crota2);
			if( haveCD ) {
				for( int i=0; i < 2; i++ ) {
					for( int j=0; j < 2; j++ ) {
						System.out.println("cd[" + i + "][" + j + "]= "+ cd[i][j] );
					}	
				}	
			}
			System.out.println("csys= " + csys + " epoch= " + epoch);
		}
	}
  }
	

  /**
   * initialize an image using bounding circle information
   * @param b : defines the size of the image
   */
  public ImFitsHdr(BoundCircle b) throws IOException
  {
    // range is twice getBoundRadius() and the image spans it at 1000 pixels per range. Example: a
    // radius of 0.5 gives range 1, resolution 0.001, ns = nl = 1000 and crpix = (500, 500).
    double range = 2*b.getBoundRadius();
    double ra_range = range;
    double dec_range = range;

    if( debug ) {
		System.out.println("ImFitsHdr:BoundCircle");
		System.out.println("range= " + range + 
	                   " ra_range= " + ra_range + " dec_range= "+ dec_range);
    }

    bitpix = -64;
    csys = 0; // equatorial J2000
    epoch = 2000;
    crota2 = 0;

    crval = null;
    // Ranges of 150 or more switch to a whole-sky AIT grid in galactic coordinates centred at (0,
    // 0), 360 by 180 wide; a radius of 80 gives range 160, resolution 0.16, ns = 2250 and nl =
    // 1125.
    if( range >= 150 ) {
    	ctype[0] = "LON--AIT";
    	ctype[1] = "LAT--AIT";
    	crval = new double[2];
		crval[0] = 0;
		crval[1] = 0;
		ra_range = 360;
		dec_range = 180;
		csys = 4; // galactic
	    epoch = 2000;
    }
    else {
    	ctype[0] = "RA---TAN";
    	ctype[1] = "DEC--TAN";
    	// Otherwise a TAN grid is centred on the array returned by getCentroidLatLon.
    	crval = b.getCentroidLatLon();
    }

    /*
      determine size of image
     */
    double resolution = range/1000;
    // cdelt1 is negative, so the first-axis value decreases as the pixel index grows.
    cdelt[0] = -resolution;
    cdelt[1] = resolution;
    ns = (int)(ra_range/resolution + 0.5);
    nl = (int)(dec_range/resolution + 0.5);
	
    int xp = ns/2;
    int yp = nl/2;
    // An even size puts crpix at n/2, an odd size at floor(n/2) + 0.5; nl = 1125 gives 562.5.
    if( ns%2 == 0 ) {
		crpix[0] = xp;
    } else {
		crpix[0] = xp + 0.5;
	}   
    if( nl%2 == 0 ) {
        crpix[1] = yp;
    } else {
        crpix[1] = yp + 0.5;
    }
    // Both flags are set so the zoom constructor uses cdelt; cd stays null here.
    haveCdelt[0] = true;
    haveCdelt[1] = true;
  }

  /** 
   * builds a header from explicitly given WCS values
   */
  public ImFitsHdr(int bitpix, int ns, int nl, 
           String ctype[], double crpix[], double crval[],
           double cdelt[], double crota2, int csys, double epoch)
  {
    // Values are copied element by element, so crpix, crval and cdelt must each hold at least two
    // entries; a null ctype falls back to RA---TAN and DEC--TAN. csys is taken as given, and
    // parseCtype is not called.
    this.bitpix = bitpix;
    this.ns = ns;
    this.nl = nl;
    this.csys = csys;
    this.epoch = epoch;
    this.crota2 = crota2;

    if( ctype != null ) {
      this.ctype[0] = ctype[0];
      this.ctype[1] = ctype[1];
    }
    else {
      this.ctype[0] = "RA---TAN";
      this.ctype[1] = "DEC--TAN";
    }

    for( int i=0; i < 2; i++ ) {
      this.crpix[i] = crpix[i];
      this.crval[i] = crval[i];
      this.cdelt[i] = cdelt[i];
    }
	haveCdelt[0] = true;
	haveCdelt[1] = true;
  }

  /**
   * Only prints a trace under debug; nothing is read from ah.
   */
  private void getAsciiHeader(AsciiHeader ah) throws IOException
  {
	if( debug ) {
		System.out.println("parseAsciiHeader");
	}
  }
  
  /**
   * Sets csys and csys_str from the first four characters of ctype[0], padded with blanks so short
   * values cannot make substring throw; ctype[0] must be non-null. A prefix matching none of LON,
   * GLON, RA or ELON leaves both unchanged. Example: RA---TAN with epoch 1950 gives equ and csys
   * 1.
   */
  private void parseCtype()
  {
  	String ctype_lead = ( ctype[0] + "    " ).substring(0, 4);
    // GLON needs its own test because its first three letters are GLO, not LON.
    if( ctype_lead.substring(0, 3).equals("LON") || 
	    ctype_lead.equals("GLON") 
	) {
    	csys_str = "gal";
    	csys = 4;
    }

    if( ctype_lead.substring(0, 2).equals("RA") ) {
		csys_str = "equ";
    	if( epoch < 1980. ) {
			csys = 1;
    	}
    	else {
			csys = 0;
    	}
    }
    
    if( ctype_lead.equals("ELON") ) {
    	csys_str = "ecl";
    	if( epoch < 1980. ) {
			csys = 3;
    	}
    	else {
			csys = 2;
    	}
    }
  }

  /**
   * used to parse FITS header
   */
  private void parseHeader()
  {
  	// Fills every field from header, which must be non-null. nom.tam returns 0 for a missing
  	// numeric key and null for a missing string key, and the code below relies on this: a zero
  	// CDELT, EQUINOX or similar value is treated as absent.
  	int debug = 0;
	if( debug != 0 ) {
	  System.out.println("ImFitsHdr.parseHeader");
	}
	
	// The NAXIS card lookup only feeds the debug trace; if the card is missing, the exception from
	// getValue is caught.
	HeaderCard hc = header.findCard("NAXIS");
	try {
		String val_s = hc.getValue(); 
		if( debug != 0 ) {
	  		System.out.println("val= [" + val_s + "]");
		}
	}
	catch( Exception e ) {
		if( debug != 0 ) {
			System.out.println( e.getMessage() );
		}
	}
  
	ndim = header.getIntValue("NAXIS");
    ns = header.getIntValue("NAXIS1");
    nl= header.getIntValue("NAXIS2");
    bitpix = header.getIntValue("BITPIX");
    
	if( debug != 0 ) {
		System.out.println("ndim= " + ndim );
		System.out.println("ns= " + ns );
		System.out.println("nl= " + nl );
		System.out.println("bitpix= " + bitpix );
	}	
    
    // ctype, crval, crpix, cdelt and cd are reallocated on every call, so cd is never null after a
    // parse, and entries missing from the header are left 0.
    ctype = new String[2];
    crval = new double[2];
    crpix = new double[2];
    cdelt = new double[2];
	cd = new double[2][2];
	cdelt[0] = 0;
	cdelt[1] = 0;
	
    ctype[0] = header.getStringValue("CTYPE1");
    ctype[1] = header.getStringValue("CTYPE2");
    
    bunit = header.getStringValue("BUNIT");
	
	if( debug != 0 ) {
		System.out.println("ImFitsHdr.parseHeader");
		System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
		System.out.println("bunit= " + bunit );
	}	
    
    // DSS plate headers lack CTYPE and carry a plate solution (PLTDECSN etc.) instead
    HeaderCard hc1 = header.findCard("PLTDECSN");
	if( debug != 0 ) {
		System.out.println("PLTDECSN value= " + header.getStringValue("PLTDECSN") );
	}	
    // A plate header is recognised when either CTYPE is missing and a PLTDECSN card exists; its
    // WCS is then computed from the plate centre and pixel geometry instead of CRVAL, CRPIX and
    // CDELT cards.
    if( (ctype[0] == null || ctype[1] == null) && hc1 != null ) {
		if( debug != 0 ) {
			System.out.println("xxx ctypes are null");
		}

		double pltrah = header.getDoubleValue("PLTRAH");
		double pltram = header.getDoubleValue("PLTRAM");
		double pltras = header.getDoubleValue("PLTRAS");
		String sign = header.getStringValue("PLTDECSN");
		double pltdecd = header.getDoubleValue("PLTDECD");
		double pltdecm = header.getDoubleValue("PLTDECM");
		double pltdecs = header.getDoubleValue("PLTDECS");
   
		// The plate-centre right ascension is in hours, minutes and seconds, so it is multiplied
		// by 15 to get degrees: 1h 30m 0s gives 22.5. Declination is built unsigned and negated
		// when PLTDECSN is "-".
		crval[0] = (pltrah + pltram/60.0 + pltras/3600.0)*15.0;
		crval[1] = pltdecd + pltdecm/60.0 + pltdecs/3600.0;
		if( sign.equalsIgnoreCase("-") ) {
			crval[1] = -crval[1];
		}
		
		double cnpix1 = header.getDoubleValue("CNPIX1");
		double cnpix2 = header.getDoubleValue("CNPIX2");
		double px = header.getDoubleValue("XPIXELSZ");
		double py = header.getDoubleValue("YPIXELSZ");
		double xc = header.getDoubleValue("PPO3");
		double yc = header.getDoubleValue("PPO6");
		if( debug != 0 ) {
			System.out.println("cnpix= " + cnpix1 + " " + cnpix2 );
			System.out.println("px= " + px + " py= " + py );
			System.out.println("xc= " + xc + " yc= " + yc );
		}

		// The reference pixel is the plate-centre offset in pixels minus the cutout origin: PPO3 =
		// 100000, XPIXELSZ = 25 and CNPIX1 = 3500 give 4000 - 3499.5 = 500.5.
		crpix[0] = xc/px - (cnpix1 - 0.5);
		crpix[1] = yc/py - (cnpix2 - 0.5);
		if( debug != 0 ) {
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
		}
    
		// The scale works out to px * AMDX1 / 3.6e6: px = 25 and AMDX1 = 67.2 give 4.667e-4,
		// negated for axis 1. The plate path fixes equatorial J2000 and skips parseCtype.
		double amdx1 = 3600./header.getDoubleValue("AMDX1");
		cdelt[0] = -px/(1000.0f*amdx1);
		cdelt[1] = py/(1000.0f*amdx1);
		
       csys = 0;
       csys_str = "equ";
       epoch = 2000.0;
       isDSS = true;
    } else {
		if( debug != 0 ) {
			System.out.println("xxx regular type");
		}
		if( ctype[0] != null && ctype[1] != null ) {
           // CTYPE values shorter than 8 characters, or missing, only raise a warning; parsing
           // continues.
           if( ctype[0].length() < 8 || ctype[1].length() < 8 ) {
        		warning_status = true;
        		warning_msg = "CTYPE string error";
           }
        } else {
           	warning_status = true;
           	warning_msg = "No CTYPE keyword";
    	}
    
    	crpix[0] = header.getDoubleValue("CRPIX1");
    	crpix[1] = header.getDoubleValue("CRPIX2");
		if( debug != 0 ) {
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
		}
		
    	crval[0] = header.getDoubleValue("CRVAL1");
    	crval[1] = header.getDoubleValue("CRVAL2");
		if( debug != 0 ) {
			System.out.println("crval= " + crval[0] + " " + crval[1]);
		}
    
    	HeaderCard card1 = header.findCard("CDELT1");	
    	HeaderCard card2 = header.findCard("CDELT2");
		if( debug != 0 ) {
			System.out.println("card1= " + card1.toString());
			System.out.println("card2= " + card2.toString());
		}	
    
    	// Flags are cleared here only for missing cards; the final value is decided below from the
    	// numeric CDELT values.
    	if( card1 == null) {
    		 haveCdelt[0] = false;
    	} 
		if( card2 == null) {
    		 haveCdelt[1] = false;
    	} 
		if( debug != 0 ) {
			System.out.println("haveCdelt[0]= " + haveCdelt[0] + 
			                   " haveCdelt[1]= " + haveCdelt[1]);
			System.out.println("card1= " + card1 + " card2= " + card2);
			System.out.println(card1 == null);
		}	
	
    	HeaderCard card11 = header.findCard("CD1_1");	
    	HeaderCard card12 = header.findCard("CD1_2");
    	HeaderCard card21 = header.findCard("CD2_1");
    	HeaderCard card22 = header.findCard("CD2_2");
		if( debug != 0 ) {
			System.out.println("card11= " + card11 + 
			                   " card12= " + card12 +
							   " card21= " + card21 +
							   " card22= " + card22
			);
		}	
		
		// Without any CDi_j card, haveCD is false and a warning is recorded; each card that is
		// present fills its cd entry and absent ones stay 0.
		if( card11 == null && card12 == null &&
		    card21 == null && card22 == null
		) {
			haveCD = false;
		    warning_status = true;
		    warning_msg = "FITS header error:\nCDELT cannot be constructed";
		}
		else {
			haveCD = true;
			if( debug != 0 ) {
				System.out.println("haveCD= " + haveCD);
			}
			
			if( card11 != null ) {
				cd[0][0] = header.getDoubleValue("CD1_1");
			}
			if( card12 != null ) {
				cd[0][1] = header.getDoubleValue("CD1_2");
			}
			if( card21 != null ) {
				cd[1][0] = header.getDoubleValue("CD2_1");
			}
			if( card22 != null ) {
				cd[1][1] = header.getDoubleValue("CD2_2");
			}
			
		}
    
		if( debug != 0 ) {
			System.out.println("here2");
		}	
		
    	cdelt[0] = header.getDoubleValue("CDELT1");	
    	cdelt[1] = header.getDoubleValue("CDELT2");
	
    	crota2 = header.getDoubleValue("CROTA2");
	
    	// A zero in either CDELT, which is also what a missing card reads as, clears both flags,
    	// so CDELT1 without CDELT2 counts as having no CDELT.
    	if( cdelt[0] == 0 || cdelt[1] == 0 ) {
    		 haveCdelt[0] = false;
			 haveCdelt[1] = false;
    	}
		else {
	    	 haveCdelt[0] = true;
			 haveCdelt[1] = true;
		}
    
    	// The epoch is EQUINOX, else EPOCH, else 2000, with values below 1e-5 treated as absent.
    	epoch = header.getDoubleValue("EQUINOX");
	
    	if( epoch < 1.0e-5 ) {
    		epoch = header.getDoubleValue("EPOCH");
    	}
    	if( epoch < 1.0e-5 ) {
    		epoch = 2000.0;
    	}
    
    	// parseCtype runs only after the epoch is known, because the equatorial and ecliptic codes
    	// depend on it.
    	if( ctype[0] != null ) {
    		parseCtype();
    	}
	}
	
	// epoch_str is only ever B1950 or J2000, split at 1980; plate headers always get J2000 since
	// their epoch is fixed at 2000.
	if( epoch < 1980.0 ) {
		epoch_str = "B1950";
    } 
    else {
    	epoch_str = "J2000";
    }

	String s = null;
	// Trimmed ORIGIN, TELESCOP and AUTHOR values replace the defaults only when the card is
	// present.
	s = header.getStringValue("ORIGIN");
	if( s != null ) {
		dataset = s.trim();
	}
	
	s = header.getStringValue("TELESCOP");
	if( s != null ) {
		telescop = s.trim();
	}
	
	s = header.getStringValue("AUTHOR");
	if( s != null ) {
		author = s.trim();
	}
	
    int i = 0;
	a_order = 0;
	// For each coefficient set present, keys X_m_n for 0 <= m, n <= order are read into x[m][n],
	// and haveX records which keys existed; A_ORDER = 2 yields 3 by 3 matrices covering A_0_0
	// through A_2_2.
	if( header.containsKey("A_ORDER") ) {
		haveAorder = true;
		a_order = header.getIntValue("A_ORDER");
		a_dmax = header.getDoubleValue("A_DMAX");
		a = new double[a_order + 1][a_order + 1];
		haveA = new boolean[a_order + 1][a_order + 1];
		for( int n = 0; n < a_order+1; n++ ) {
			for( int m = 0; m < a_order+1; m++ ) {
	  			String key = "A_" + m + "_" + n;
	  			if( header.containsKey(key) ) {
					haveA[m][n] = true;
	  	            a[m][n] = header.getDoubleValue(key);
	  		    }
			}
  		}
	}  

	b_order = 0;
	if( header.containsKey("B_ORDER") ) {
		haveBorder = true;
		b_order = header.getIntValue("B_ORDER");
		b_dmax = header.getDoubleValue("B_DMAX");
		b = new double[b_order + 1][b_order + 1];
		haveB = new boolean[b_order + 1][b_order + 1];
		for( int n = 0; n < b_order+1; n++ ) {
			for( int m = 0; m < b_order+1; m++ ) {
	  			String key = "B_" + m + "_" + n;
	  			if( header.containsKey(key) ) {
					haveB[m][n] = true;
	  	            b[m][n] = header.getDoubleValue(key);
	  		    }
			}
  		}
	}  

	ap_order = 0;
	if( header.containsKey("AP_ORDER") ) {
		haveAPorder = true;
		ap_order = header.getIntValue("AP_ORDER");
		ap = new double[ap_order + 1][ap_order + 1];
		haveAP = new boolean[ap_order + 1][ap_order + 1];
		for( int n = 0; n < ap_order+1; n++ ) {
			for( int m = 0; m < ap_order+1; m++ ) {
	  			String key = "AP_" + m + "_" + n;
	  			if( header.containsKey(key) ) {
					haveAP[m][n] = true;
	  	            ap[m][n] = header.getDoubleValue(key);
	  		    }
			}
  		}
	}  

	bp_order = 0;
	if( header.containsKey("BP_ORDER") ) {
		haveBPorder = true;
		bp_order = header.getIntValue("BP_ORDER");
		bp = new double[bp_order + 1][bp_order + 1];
		haveBP = new boolean[bp_order + 1][bp_order + 1];
		for( int n = 0; n < bp_order+1; n++ ) {
			for( int m = 0; m < bp_order+1; m++ ) {
	  			String key = "BP_" + m + "_" + n;
	  			if( header.containsKey(key) ) {
					haveBP[m][n] = true;
	  	            bp[m][n] = header.getDoubleValue(key);
	  		    }
			}
  		}
	}  
  }  
  
  public Header getHeader()
  {
    // Returns the held header itself, not a copy.
    return header;
  }

  /**
   * Builds a new Header holding src's cards in order, so cards added on the result go into a
   * different card list from src's.
   */
  private static Header copyHeader(Header src)
  {
    Header dst = new Header();
    Cursor iter = src.iterator();
    while( iter.hasNext() ) {
      dst.addLine( (HeaderCard)iter.next() );
    }
    return dst;
  }

	/**
	 * Replaces the held header with extension index of the named file and returns it, or returns
	 * null when FitsHdr reports a read failure; the WCS fields are not reparsed to match.
	 */
	public Header getNewHeader(String fname, int index)
	{
		FitsHdr hdr = new FitsHdr( fname );
		int readStatus = hdr.getReadStatus();
		hdr.getWarningStatus();
		if( readStatus != 0 ) {
			return null;
		}
		hdr.getHeaderVec();
		FITSHeaderData data = hdr.getHeaderData(index);
		header = data.header;
		return header;
	}
	
  /**
   * Writes only a header, no data, as 80-character cards padded to a multiple of 2880 bytes: the
   * held header's cards in order, or a fixed minimal header built from the fields when none is
   * held. Failing to open the file sets errStatus and err_msg; errors on single cards are skipped
   * and reported only under debug.
   */
  public void writeHeader(String fname)
  {
    StringBuffer[] header_c = null;

  	int debug = 0;
	File new_output_fp = null;
	FileOutputStream fos = null;
	OutputStreamWriter osw = null;

	try {
		new_output_fp = new File(fname);
		fos = new FileOutputStream(new_output_fp);
      	osw = new OutputStreamWriter(fos);
	} catch(Exception e) {
		if( debug != 0 ) {
			System.out.println("ImFitsHdr.writeHeader: output stream create exception: " + e.getMessage());
		}
		errStatus = true;
		err_msg = "Failed to create output file [" + fname + "]";
		return;
	}	
  
    if( header != null ) {
      int size = 0;
      Cursor iter = header.iterator();
      String card_s = null;
	  HeaderCard hc = null;
      while( iter.hasNext() ){
        hc = (HeaderCard)iter.next();
        card_s = hc.toString();
		try {
			// Each card string must hold at least 80 characters; only the first 80 are written,
			// and size counts only the cards written without error.
			osw.write(card_s, 0, 80);
			size += 80;
		} 
		catch(Exception e) {
			if( debug != 0 ) {
				System.out.println("write header card exception: " + e.getMessage());
			}
		}
      }

      // Padding completes the last 2880-byte block: 40 cards make 3200 bytes, leaving 320, so 2560
      // blanks are appended; an exact multiple appends nothing.
      int remain_bytes = size % 2880;

      if( remain_bytes > 0 ) {
        /*
         * append remaining header with blank space.
         */
		int len = 2880 - remain_bytes;
		StringBuffer sb = new StringBuffer();
		sb.setLength(len);	

		int k;	
		for( k = 0; k < sb.length(); k++ ) {
    		sb.setCharAt(k, ' ');
		}
		card_s = new String(sb);
		
		try {
			osw.write(card_s, 0, len);
		} 
		catch(Exception e) {
			if( debug != 0 ) {
				System.out.println("write header card exception: " + e.getMessage());
			}
		}
      }
    }
    /*
     * no header available:
     * write a minimal header from the stored WCS values
     */
    else {
      // header_c holds the fixed SIMPLE, BITPIX and END cards plus one all-blank card, each padded
      // to 80 characters.
      header_c = new StringBuffer[4];
      char[] c_ary;

      int size = 0;
      for( int i=0; i < 4; i++ ) {
        header_c[i] = new StringBuffer(80);
      }
      // BITPIX is always written as -32 here, whatever the bitpix field holds.
      header_c[0].insert(0, "SIMPLE  =                    T");
      header_c[1].insert(0, "BITPIX  =                  -32");
      header_c[2].insert(0, "END");

      for( int i=0; i < 3; i++ ) {
        int k = 80 - header_c[i].length();
        c_ary = new char[k];
        for( int j = 0; j < k; j++ ) {
          c_ary[j] = ' ';
        }
        header_c[i].append(c_ary);
      }

      int nb = 80;
      c_ary = new char[nb];
      for( int i = 0; i < nb; i++ ) {
        c_ary[i] = ' ';
      }
      header_c[3].insert(0, c_ary);

      HeaderCard hc = null;
      String keyword = "";
      String comment = "";
	  String hstring = null;
      try {
        for( int i=0; i < 2; i++ ) {
			osw.write(header_c[i].toString(), 0, 80);
        }

        keyword = "NAXIS";
        // ndim is set to 2 on the object, because the minimal header always declares two axes.
        ndim = 2;
        hc = new HeaderCard(keyword, ndim, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "NAXIS1";
        hc = new HeaderCard(keyword, ns, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "NAXIS2";
        hc = new HeaderCard(keyword, nl, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		if( debug != 0 ) {
			System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
		}
        keyword = "CTYPE1";
        hc = new HeaderCard(keyword, ctype[0], comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "CTYPE2";
        hc = new HeaderCard(keyword, ctype[1], comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		if( debug != 0 ) {
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
		}
        // Values are formatted with DblFmt.simpleFmt at 2 for CRPIX, 9 for CRVAL and CDELT and 4
        // for CROTA2, then parsed back, so the cards carry the formatted numbers; a parse failure
        // keeps the previous d or d2.
        String d_s = DblFmt.simpleFmt(crpix[0], 2);
        String d_s2 = DblFmt.simpleFmt(crpix[1], 2);
        double d = 0;
        double d2 = 0;
        try {
          d = Double.parseDouble(d_s);
          d2 = Double.parseDouble(d_s2);
        } catch(Exception e){}
        keyword = "CRPIX1";
        hc = new HeaderCard(keyword, d, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "CRPIX2";
        hc = new HeaderCard(keyword, d2, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		if( debug != 0 ) {
			System.out.println("crval= " + crval[0] + " " + crval[1]);
		}
	    // A negative CRVAL1 is moved into 0..360 and the field itself is changed: -10 is stored
	    // and written as 350.
	    if( crval[0] < 0 ) crval[0] += 360;
		if( debug != 0 ) {
			System.out.println("adjusted: crval= " + crval[0] + " " + crval[1]);
		}
        d_s = DblFmt.simpleFmt(crval[0], 9);
        d_s2 = DblFmt.simpleFmt(crval[1], 9);
        try {
          d = Double.parseDouble(d_s);
          d2 = Double.parseDouble(d_s2);
        } catch(Exception e){}
        keyword = "CRVAL1";
        hc = new HeaderCard(keyword, d, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "CRVAL2";
        hc = new HeaderCard(keyword, d2, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		if( debug != 0 ) {
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
		}
        d_s = DblFmt.simpleFmt(cdelt[0], 9);
        d_s2 = DblFmt.simpleFmt(cdelt[1], 9);
        try {
          d = Double.parseDouble(d_s);
          d2 = Double.parseDouble(d_s2);
        } catch(Exception e){}
        keyword = "CDELT1";
        hc = new HeaderCard(keyword, d, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

        keyword = "CDELT2";
        hc = new HeaderCard(keyword, d2, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		if( debug != 0 ) {
			System.out.println("crota2= " + crota2);
		}
        keyword = "CROTA2";
        d_s = DblFmt.simpleFmt(crota2, 4);
        try {
          d2 = Double.parseDouble(d_s);
        } catch(Exception e){}
        hc = new HeaderCard(keyword, d2, comment);
		hstring = hc.toString();
		osw.write(hstring, 0, 80);

		osw.write(header_c[2].toString(), 0, 80);

        /*
         * pad with blank cards to fill the 2880-byte block (36 cards)
         */
        for( int j=0; j < 21; j++ ) {
			// The 15 cards written above plus these 21 blank cards make 36 cards, exactly one
			// 2880-byte block.
			osw.write(header_c[3].toString(), 0, 80);
        }

      } catch(Exception e) {
      	if( debug != 0 )
        	System.out.println("HeaderCard exception: " + e.getMessage());
      }
    } 
	
	try {
		// Closing flushes the writer, so cards still buffered reach the file.
		osw.close();
	} catch(Exception e) {
		if( debug != 0 ) {
			System.out.println("file close exception: " + e.getMessage());
		}
	}
  } //end of write header


  public int getNdim()
  {
	return ndim;
  }
  public int getNrows()
  {
	return nl;
  }
  public int getNcols()
  {
	return ns;
  }
  public int getBitPix()
  {
	return bitpix;
  }
  public int getDataType()
  {
	return dataType;
  }
  public String getFilename() { return fname; }
  public String getDatasetName() { return dataset; }
  public String getTelescop() { return telescop; }
  public String getAuthor() { return author; }
  public String getBunit() { return bunit; }
  public boolean getIsDSS() { return isDSS; }
  
  
  /**
   * The ctype, crpix, crval, haveCdelt, cdelt and CD getters return fresh copies, so callers
   * cannot change this object through them.
   */
  public String[] getCtype()
  {
  	String t[] = new String[2];
  	t[0] = ctype[0];
  	t[1] = ctype[1];
    return t;
  }
  
  public double[] getCrpix()
  {
	double t[] = new double[2];
  	t[0] = crpix[0];
  	t[1] = crpix[1];
    return t;
  }

  public double[] getCrval()
  {
	double t[] = new double[2];
  	t[0] = crval[0];
  	t[1] = crval[1];
    return t;
  }

  public boolean getHaveCD()
  {
	return haveCD;
  }
  
  /**
   * Return the CD matrix
   */
  public double[][] getCD()
  {
	// cd is null after the explicit-value and BoundCircle constructors and after a table row that
	// had usable cdelt values; every parseHeader run allocates it.
	if( cd == null ) return null;
	
	double t[][] = new double[2][2];
  	t[0][0] = cd[0][0];
  	t[0][1] = cd[0][1];
    t[1][0] = cd[1][0];
  	t[1][1] = cd[1][1];
    return t;
  }
  
  /**
   * Update the CD matrix
   */
  public void setCD(double a[][])
  {
    // Copies into the existing matrix, so cd must already be allocated; haveCD is not changed.
    cd[0][0] = a[0][0];
    cd[0][1] = a[0][1];
    cd[1][0] = a[1][0];
    cd[1][1] = a[1][1];
  }
  
  public boolean[] getHaveCdelt()
  {
	boolean t[] = new boolean[2];
  	t[0] = haveCdelt[0];
  	t[1] = haveCdelt[1];
    return t;
  }
  
  public double[] getCdelt()
  {
	double t[] = new double[2];
  	t[0] = cdelt[0];
  	t[1] = cdelt[1];
    return t;
  }
  
  public double getCrota2()
  {
	return crota2;
  }
  
  public double getEpoch()
  {
	return epoch;
  }
  
  public int getAorder()
  {
	return a_order;
  }
  
  public int getBorder()
  {
	return b_order;
  }
  
  public int getAPorder()
  {
	return ap_order;
  }
  
  public int getBPorder()
  {
	return bp_order;
  }
  
  public double getAdmax()
  {
	return a_dmax;
  }
  
  public double getBdmax()
  {
	return b_dmax;  
  }
  /**
   * The coefficient matrices are returned directly, not copied, and are null when no matching
   * order card was parsed.
   */
  public double[][] getA()
  {
  	return a;
  } 
  public double[][] getB()
  {
  	return b;
  }
  
  public double[][] getAP()
  {
  	return ap;
  } 
  public double[][] getBP()
  {
  	return bp;
  }
  public void setHeader(Header val)
  {
    // Replaces the header without reparsing; the fields keep their previous values.
    header = val;
  }
  
  public void setNrows(int nl)
  {
	this.nl = nl;
  }
  
  public void setNcols(int ns)
  {
	this.ns= ns;
  }
  
  public void setBunit(String bunit)
  {
	this.bunit= bunit;
  }
	
	
  public void setCrpix(double crpix1, double crpix2)
  {
	// These setters change fields only; a held header is not updated, so writeHeader writes the
	// header's cards instead of these values whenever a header is present.
	crpix[0] = crpix1;
	crpix[1] = crpix2;
  }
  public void setCrval(double crval1, double crval2)
  {
	crval[0] = crval1;
	crval[1] = crval2;
  }
  public void setCdelt(double cdelt1, double cdelt2)
  {
	cdelt[0] = cdelt1;
	cdelt[1] = cdelt2;	
  }
  public void setCrota2(double crota)
  {
    crota2 = crota;
  }
  public void setEpoch(double epoch)
  {
    this.epoch = epoch;
  }
  public void setEpochStr(String epoch_str)
  {
    this.epoch_str = epoch_str;
  }
  public String getEpochStr()
  {
    return epoch_str;
  }
  
  public void setCsysStr(String csys_str )
  {
    this.csys_str = csys_str;	
  }
  public int getCsys()
  {
    return csys;
  }
  public boolean getErrorStatus()
  {
	return errStatus;
  }
  public int getReadStatus()
  {
	return read_status;
  }
  public String getErrMsg()
  {
	return err_msg;
  }
  public boolean getWarningStatus()
  {
	return warning_status;
  }
  public String getWarningMsg()
  {
	return warning_msg;
  }
  public String getCsysStr()
  {
	return csys_str;
  }
  public void setCtype(String ctype1, String ctype2)
  {
	ctype[0] = ctype1;
	ctype[1] = ctype2;
  }
  
  public String getStringValue(String key)
  {
  	// Delegates to the held header, so a header must be present.
  	return header.getStringValue(key); 
  }

  public static void main( String[] args )
  {
  	// Prints the parsed WCS of the file named by the first argument; a read failure prints only
  	// the exception message.
  	ImFitsHdr e = null;
	
	try {	
		e = new ImFitsHdr( args[0] );
		System.out.println("imFitsHdr= " + e);
		System.out.println("read_status= " + e.getReadStatus());
	
		System.out.println("dataset= [" + e.getDatasetName() + "]");
		System.out.println("isDSS= " + e.getIsDSS());
	
		System.out.println("nrows= " + e.getNrows() + " ncols= " + e.getNcols());
		System.out.println("bitpix= " + e.getBitPix());	
		System.out.println("bunit= " + e.getBunit());
	
		System.out.println("csys= " + e.getCsys() );
		System.out.println("epoch= " + e.getEpoch() );
	
		System.out.println("csys_str= " + e.getCsysStr() );
		System.out.println("epoch_str= " + e.getEpochStr() );
	
		String ctype[] = e.getCtype();
		System.out.println("ctype= " + ctype[0] + " " + ctype[1] );
		
		double crpix[] = e.getCrpix();
		System.out.println("crpix= " + crpix[0] + " " + crpix[1] );
	
		double crval[] = e.getCrval();
		System.out.println("crval= " + crval[0] + " " + crval[1] );
	
		double cdelt[] = e.getCdelt();
		System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1] );
	
		double crota2 = e.getCrota2();
		System.out.println("crota= " + crota2);
	}
	catch(IOException e1 ) {
		System.out.println( e1.getMessage() );
	}
  }

} //end of ImFitsHdr.Java
