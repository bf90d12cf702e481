package irsa.fits;

import java.util.Vector;

import nom.tam.fits.Header;

/**
 * Class for keeping track of fits header info
 */

public class FITSHeaderData {
	/*---------------------------------------------------------/ 
	/-------- Type of HDU
	/---------------------------------------------------------*/
	public static final int UNKNOWN = 0;
	/**
	 * HDU codes are not in value order: JPEG is 4, after both table types. UNKNOWN is 0 and is the
	 * default for hduType.
	 */
	public static final int IMAGE = 1;
	public static final int JPEG = 4;
	public static final int ASCII_TABLE = 2;
	public static final int BINARY_TABLE = 3;

	/*---------------------------------------------------------
	/------- Format of image data (see bitpix too)
	/------- BYTE (0 to +255), SHORT integer,
	/------- INT integer, LONG integer, REAL, REAL*8.
	/--------------------------------------------------------*/
	public static final int BYTE_TYPE = 0;
	/**
	 * BYTE_TYPE shares the value 0 with UNKNOWN, so the UNKNOWN default of dataType compares equal
	 * to BYTE_TYPE.
	 */
	public static final int SHORT_TYPE = 1;
	public static final int INT_TYPE = 2;
	public static final int LONG_TYPE = 3;
	public static final int FLOAT_TYPE = 4;
	public static final int DOUBLE_TYPE = 5;

	
	/*---------------------------------------------------------
	/------ Data origin and history
	/---------------------------------------------------------*/
	public String origin = "unknown"; /* Institute of origin */
	public String telescop = "unknown"; /* Telescope name */
	public String author = "unknown"; /* Person responsible */
	
	/*----------------------------------------------------------
	/------- Equinox, epoch, and coordinate system name
	/---------------------------------------------------------*/
	public String csysStr = "equ"; /* C-system name */
	/**
	 * The three defaults describe the same system ("equ", "J2000", 2000.0), so keep them in step
	 * when changing one.
	 */
	public String epochStr = "J2000"; /* Epoch name ("JXXXX") */
	public double epoch = 2000.0; /* Epoch (Julian years) */
	public int csys = 0;
	/*---------------------------------------------------------/
	/------- General FITS information
	/---------------------------------------------------------*/
	public int hduType = UNKNOWN; /* Field type (fits extensions) */
	public int dataType = UNKNOWN; /* Format of image data (see bitpix too) */
	/**
	 * 0 is not a legal FITS BITPIX (8, 16, 32, 64, -32 or -64), so it marks a value that was never
	 * set.
	 */
	public int bitpix = 0; /* Bits per pixel */
	public String bunit = null; /* Data unit */
	public int naxes = 0; /* Dimensionality */
	public boolean extend = false; /* true if extension(s) present */
	/*---------------------------------------------------------/ 
	/------- Standard (image) dimensions/world coordinates
	/---------------------------------------------------------*/
	public int[] naxis = null; /* Image axis sizes */
	public String[] ctype = null; /* Coordinate types */
	public double[] crval = null; /* Ref. values in axis units */
	public double[] crpix = null; /* Ref. coords in pixels */
	public double[] cdelt = null; /* Coord. increments in axis units */
	/**
	 * In FITS, CROTA values are rotation angles in degrees.
	 */
	public double[] crota = null; /* Rotation around axes */
	public double[][] cd = null; /* CD matrix */
	public boolean[] haveCtype = null; /* true: if we have keywords */
	public boolean[] haveCrval = null;
	public boolean[] haveCrpix = null;
	public boolean[] haveCdelt = null;
	public boolean[] haveCrota = null;
	public boolean haveCD = false;
	
	public boolean isDSS = false;

	/*---------------------------------------------------------/ General ASCII table data /---------------------------------------------------------*/
	public boolean haveEquinox = false;
	public boolean haveOrigin = false;
	public boolean haveTelescop = false;
	public boolean haveAuthor = false;

	public int tfields = 0; /* Number of table fields */
	/**
	 * Kept apart from naxis: for a table it holds the row count.
	 */
	public int naxis2 = 0;/* Number of rows */
	/*---------------------------------------------------------/ Keywords for ASCII table part /---------------------------------------------------------*/
	public boolean[] haveTtype = null; /* True: if we have keywords */
	public boolean[] haveTbcol = null;
	public boolean[] haveTform = null;
	public boolean[] haveTunit = null;
	public boolean[] haveTscal = null;
	public boolean[] haveTzero = null;
	public boolean[] haveTnull = null;
	public boolean[] haveTdisp = null;

	public String[] ttype = null; /* Field labels */
	/**
	 * FITS TBCOL positions count from 1, not 0.
	 */
	public int[] tbcol = null; /* first char position */
	public String[] tform = null; /* FORTRAN Field formats */
	public String[] tunit = null; /* Data unit */
	public double[] tscal = null; /* Scaling factors */
	public double[] tzero = null; /* 0-points */
	/**
	 * The null value is held in two forms: as text in tnuls and as an integer in tnuli.
	 */
	public String[] tnuls = null; /* Undefined values (strings) */
	public int[] tnuli = null; /* Undefined values (integers) */
	public String[] tdisp = null; /* Field display format */

	/*---------------------------------------------------------/
	/------- Projection/distortion parameters (from the ext.keywords)
	/---------------------------------------------------------*/
	public boolean haveAorder = false; /* Have any astrometric corrections? */
	public boolean haveBorder = false;
	public boolean haveAPorder = false;
	public boolean haveBPorder = false;

	public boolean[][] haveA = null; /* True: if we have keywords */
	public boolean[][] haveB = null;
	public boolean[][] haveAP = null;
	public boolean[][] haveBP = null;

	/**
	 * In SIP, A and B hold terms A_p_q with p+q no greater than the order; an order of 0 means no
	 * polynomial.
	 */
	public int a_order = 0; /* SIP distortion: Order of X polynomial */
	public double a_dmax = 0.0;
	public double[][] a = null; /* X polynomial SIP coefficients */
	public int b_order = 0; /* SIP distortion: Order of Y polynomial */
	public double b_dmax = 0.0;
	public double[][] b = null; /* Y polynomial SIP coefficients */
	/**
	 * AP and BP are the inverse SIP polynomials, mapping back toward pixels, each with its own
	 * order.
	 */
	public int ap_order = 0; /* SIP distortion: Order of X_projected
	 to_X_pixel polynomial */
	public double[][] ap = null; /* SIP AP coefficients */
	public int bp_order = 0; /* SIP distortion: Order of Y_projected
	 to_Y_pixel polynomial */
	public double[][] bp = null; /* SIP BP coefficients */

	/*---------------------------------------------------------/
	/------- Fitsfile header
	/---------------------------------------------------------*/
	public String fname = null;
	/**
	 * Public and mutable: every holder of this object shares whatever Header is assigned here.
	 */
	public Header header = null;
	/**
	 * The only collection created up front, with capacity 10 and growth of 10, so it is not null
	 * unless reassigned.
	 */
	public Vector headerLines = new Vector(10, 10); /*
	 * 1 vec read in from .hdr or file's header
	 */
}
