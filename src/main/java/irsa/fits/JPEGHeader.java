package irsa.fits;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Converts a JPEG file header into a FITS header.
 */
public class JPEGHeader {

    private boolean debug = false;
    private StringBuffer buffer = new StringBuffer();
    
    /**
     * Collects the comment segments of the given JPEG file.
     */
    public JPEGHeader(String file) 
	throws EOFException, 
	java.io.IOException {
       
	// Scans segment by segment until a read runs past end of file; the EOFException caught below
	// ends the scan normally and keeps whatever text was gathered.
	RandomAccessFile in = null;
	int tag, len, ch;
	char c;
	
	try {
	    in = new RandomAccessFile(file, "r");
	    
	    // First tag in JPEG file should be 0xFFD8
	    tag = in.readUnsignedShort();
	    if (debug) {
		System.out.println("tag = " + tag);
	    }
	    
	    // Read all the remaining tags
	    while (true) {
		// Read tag and data length
		tag = in.readUnsignedShort();
		// The length counts its own two bytes, so the payload is len - 2 bytes (e.g. len 10 gives
		// 8 data bytes).
		len = in.readUnsignedShort();
		if (debug) {
		    System.out.println("tag = " + tag + ", len = " + len);
		}
		
		// User comment tag (0xFFFE)
		for (int i=0; i < len - 2; i++) {
		    ch = (int)in.readByte();
		    c = (char)ch;
		    
		    if (tag == 0xFFFE) {
			if (debug) {
			    System.out.print(c);
			}
			// Only comment segments (0xFFFE) reach the buffer; the bytes of every other segment
			// are read just to skip past them.
			buffer.append(c);
		    }
		    
		    if (tag == 0xFFDA) {
			// Start of image data
			return;
		    }
		    
		    if (tag == 0xFFD9) {
			// End of image
			return;
		    }
		}
	    }
	} catch (java.io.EOFException eofex) {
	    if (debug) {
		System.out.println("EOF encountered");
	    }
	} finally {
	    if (in != null) {
		in.close();
	    }
	}
    }


    /**
     * Get the header as a single String.
     */
    public String getHeader() {
	return buffer.toString();
    }


    /**
     * Get the header as an array of String's. Each element of the
     * array is a line which is padded with spaces, upto a length of
     * 80 characters.
     */
    public String[] getHeaderLines() {

	// An empty buffer still splits into one empty string, giving one line of 80 spaces.
	String[] lines = buffer.toString().split("\n");
	String[] hdrlines = new String[lines.length];
	int len;
	
	for (int i=0; i < lines.length; i++) {
	    StringBuffer record = new StringBuffer(lines[i]);

	    len = record.length();
	    // Lines shorter than 80 characters are padded; longer lines are kept whole, not cut.
	    for (; len < 80; len++) {
		record.append(" ");
	    }

	    hdrlines[i] = new String(record);
	}

	lines = null;
	return hdrlines;
    }




    /**
     * Test
     */
    public static void main(String[] argv) {

	// Local variables
	String fname; 
	JPEGHeader hdr;
	String[] lines;
	
	// Open a JPEG file
	fname = "test.jpg";
	try {
	    hdr = new JPEGHeader(fname);
	    
	    // Get the FITS header records as an array
	    System.out.println("--------------------------------------------------------------------");
	    lines = hdr.getHeaderLines();
	    for (int i=0; i < lines.length; i++) {
		System.out.println(lines[i]);
	    }
	    System.out.println("--------------------------------------------------------------------");
	} catch (java.io.IOException ioex) {
	    System.out.println("I/O Exception");
	}
    }

}
