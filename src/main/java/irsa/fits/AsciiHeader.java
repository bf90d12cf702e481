package irsa.fits;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

import nom.tam.fits.Header;
import nom.tam.fits.TruncatedFileException;
import nom.tam.util.BufferedDataInputStream;

/**
 * Builds a nom.tam Header for an image from one of three sources: a FITS header read from a file,
 * plain 80-column text lines from a file, or lines that JPEGHeader pulls from the image.
 */
public class AsciiHeader {
	private RandomAccessFile in = null;
	private Vector lineVec = null;
	private Header header = null;
	private boolean debug = false;
	

	/**
	 * constructor is determine what type of image we have and parse the header
	 * 
	 * @param fname -- image file name
	 * @throws IOException -- if the image type is unknown or the header cannot be read
	 */
	public AsciiHeader(String fname ) throws IOException {
		if (debug) System.out.println("AsciiHeader: fname= [" + fname + "]");
		
		// A name with no dot is rejected before any file is opened; a dot in a directory part also
		// counts, so the suffix may contain a slash.
		int index_t = fname.lastIndexOf(".");
		if (index_t == -1) {
			throw new IOException("Unknown image type");
		}
		String suffix = fname.substring(index_t+1);
		if (debug) System.out.println("suffix= [" + suffix + "]");
		
		String hdrFname = null;
		// Only a .jpg or .jpeg name points at a separate header file, e.g. "m31.jpeg" gives
		// "m31.hdr"; any other name is read as its own header.
		if (suffix.equalsIgnoreCase("jpg") || suffix.equalsIgnoreCase("jpeg") ) {
			hdrFname = fname.substring(0, index_t ) + ".hdr";
		}
		else {
			hdrFname = fname;
		}
		
		if (debug) System.out.println("filename= [" + hdrFname + "]");
		
		/*
		 * Check if a jjj.hdr file exists
		 */
		boolean hdrfileExist = false;
		File hdrFile = null;
		try {
			hdrFile = new File(hdrFname);
			if (hdrFile.exists() == true) hdrfileExist = true;
		}
		catch (NullPointerException e) {
			if (debug) System.out.println(e.getMessage());
			hdrfileExist = false;
		}
		if (debug) System.out.println("hdrfileExist= [" + hdrfileExist + "]");
		
		/*
		 * extract header from jjj.hdr or inline
		 */
		if (hdrfileExist == false) {
			/* extract header lines from file */
			try {
				// Reached when the header file is absent, including a non-JPEG name that does not
				// exist; JPEGHeader is then given the original name.
				String[] lines = ( new JPEGHeader(fname) ).getHeaderLines();
				header = new Header(lines);
			}
			catch(Exception e) {
				// Only the message is kept; the cause and the exception type are dropped.
				throw new IOException(e.getMessage());
			}
		}
		else {
			if (debug) System.out.println("xxx1");
			/*
			 * Try to read in proper FITS format header
			 */
			FileInputStream fits = null;
			try {
			fits = new FileInputStream(hdrFile);
			// A failed or truncated FITS read does not stop the constructor: header stays null and
			// the same file is reread below as text lines.
			header = Header.readHeader(new BufferedDataInputStream(fits));
			}
			catch (IOException e) {
				if (debug) System.out.println( e.getMessage() );
			}
			catch (TruncatedFileException e) {
				if (debug) System.out.println( e.getMessage() );
			}
			if (debug) System.out.println("header= " + header);
			// A parsed FITS header ends the constructor here, so lineVec stays null.
			if (header != null) return;
			
			/*
			 * read in lines of hdr file
			 */
			if (debug) System.out.println("xxx2");
			RandomAccessFile hdrIn = null;
			try {
				hdrIn = new RandomAccessFile(hdrFname, "r");
			}
			catch (IOException e) {
				throw e;
			}
			if (debug) System.out.println("xxx3");
			lineVec = new Vector(5, 5);
			String line = null;
			StringBuffer buff = null;
			int len = 0;
			try {
				while ((line=hdrIn.readLine()) != null) {
					if (debug) System.out.println("line= ["+line+"]");
					buff = new StringBuffer(line.trim());
					buff.setLength(80);
					lineVec.add( buff.toString() );
					if (debug) System.out.println("buff.toString= ["+buff.toString()+"]");
					// len counts 80 bytes per line, so it is always the line count times 80.
					len += 80;
				}
			}
			catch (IOException e) {
				throw e;
			}
			if (debug) System.out.println("xxx4");
			try {
				hdrIn.close();
			}
			catch (IOException e) {
				throw e;
			}
			if (debug) System.out.println("len= " + len);
			if (debug) System.out.println("xxx5");
			
			/*
			 * Number of 80-character header lines to use: the line count
			 * rounded up to a whole block of 1280 bytes (16 lines),
			 * or the line count itself if it is already a multiple of the block size
			 */
			int res = len % 1280;
			int roughFac = len / 1280;
			int numExtra=0;
			// Example: 20 lines give len 1600, res 320, roughFac 1, numExtra 32; 32 lines give res
			// 0, numExtra 32, and all 32 lines are kept.
			if (res != 0) numExtra = (roughFac+1)*1280/80;
			else numExtra = roughFac*1280/80;
			if (debug) System.out.println("n= " + numExtra);
			if (debug) System.out.println("lineVec.size= " + lineVec.size());
			// An empty file leaves header null without an exception, so getHeader can return null.
			if (lineVec.size() > 0) {
				String[] smallHeader = new String[numExtra];
				for(int i=0; i<smallHeader.length && i<lineVec.size(); i++) {
					smallHeader[i] = (String)lineVec.elementAt(i);
				}
				/* pad the rest of the block with blank lines */
				for(int i=lineVec.size(); i<numExtra; i++) {
					StringBuffer smallBuff =
						new StringBuffer(" ");
					smallBuff.setLength(80);
					smallHeader[i] = smallBuff.toString();
				}
				header = new Header(smallHeader);
			}
			if (debug) System.out.println("xxx6"); 
		}
	} // constructor

	/**
	 * Returns null when the header file had no lines.
	 */
	public Header getHeader() {
		return header;
	}
	
	public static void main(String[] argv) {
		Header aHeader = null;
		
		try {
			// Needs the file name as the first argument; ctype, crpix, crval and cdelt below are
			// read as arrays of at least two elements.
			aHeader = ( new AsciiHeader(argv[0]) ).getHeader();
			
			ImFitsHdr h = new ImFitsHdr(aHeader, argv[0]);
			System.out.println("read_status= " + h.getReadStatus());
			System.out.println("dataset= [" + h.getDatasetName() + "]");
			System.out.println("isDSS= " + h.getIsDSS());
			System.out.println("nrows= " + h.getNrows() + " ncols= " + h.getNcols());
			System.out.println("bitpix= " + h.getBitPix());
			System.out.println("bunit= " + h.getBunit());
			System.out.println("csys= " + h.getCsys());
			System.out.println("epoch= " + h.getEpoch());
			System.out.println("csys_str= " + h.getCsysStr());
			System.out.println("epoch_str= " + h.getEpochStr());
			String[] ctype = h.getCtype();
			System.out.println("ctype= " + ctype[0] + " " + ctype[1]);
			double[] crpix = h.getCrpix();
			System.out.println("crpix= " + crpix[0] + " " + crpix[1]);
			double[] crval = h.getCrval();
			System.out.println("crval= " + crval[0] + " " + crval[1]);
			double[] cdelt = h.getCdelt();
			System.out.println("cdelt= " + cdelt[0] + " " + cdelt[1]);
			double crota2 = h.getCrota2();
			System.out.println("crota= " + crota2);
		}
		catch (IOException e) {
			System.out.println(e.getMessage());
		}
	}
}
