package irsa.util;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 *  Make a URL request to a specified host. The request is processed as
 *  a GET, and the response is streamed to an output file.
 */
public class GetURL {
    private String outputFile;
    private boolean status;
    private String statusMessage;

    /** Create the request URL, process the request, and stream the
      * response to the output file. */
    public GetURL(String url, String filename) {
	System.out.println("req " + url);
	System.out.println("fileName " + filename);
	processRequest(url, filename);
    }

    /**
     *  Create the request URL and call processRequest.
     *  @param  host      target host name
     *  @param  port      target host port
     *  @param  script    path to CGI script
     *  @param  parm      URLParm object containing keywords & values
     *  @param  filename  file the response is written to
     */
    public GetURL(String host, int port, String script, URLParms parm, String filename) {
	// Create the URL
	String urlString = "http://" + host + ":" + port + script;
	// The query string is added only when there is at least one pair, and pairs are joined with
	// "&". Pairs (a,1),(b,2) give "?a=1&b=2". URLParms.add has already URL-encoded both sides.
	if (parm.getLength() > 0) {
	    urlString += "?";
	    for (int i=0; i<parm.getLength(); i++) {
		if (i != 0) urlString += "&";
		urlString += parm.getKeyword(i);
		urlString += "=";
		urlString += parm.getValue(i);
	    }
	}
	processRequest(urlString, filename);
    }

    /**
     *  Request the URL,  stream the response to the output file.
     */
    private void processRequest(String urlString, String filename) {
	// Status starts true and is cleared only by a caught exception here. returnStatus later judges
	// it again from the saved file's content.
	status = true;
	outputFile = new String(filename);

	try {
	    URL url = new URL(urlString);
	    URLConnection urlConn = url.openConnection();

	    //  Read the response
	    DataInputStream inStream = new DataInputStream(urlConn.getInputStream());
	    File outFile = new File(filename);
	    FileOutputStream outStream = new FileOutputStream(outFile);

	    try {
		// The copy moves one byte at a time. It leaves the loop only when readByte throws
		// EOFException at end of stream, which is the normal exit, and the file is closed there.
		while (true) {
		    outStream.write(inStream.readByte());
		}
	    }
	    catch (EOFException e) {
		outStream.close();
	    }
	}
	catch (MalformedURLException e) {
	    status = false;
	    statusMessage = new String("Malformed URL");
	}
	catch (IOException e) {
	    status = false;
	    statusMessage = new String("I/O Error");
	}
    }

    /**  Get the status flag for this request. true = success, false = fail */
    public boolean returnStatus() {
	try {
	    File outFile = new File(outputFile);
	    FileInputStream inStream = new FileInputStream(outFile);

	    // The file is opened before this check, so a request that left no output file reports "I/O
	    // Error" rather than its earlier message.
	    if (status == false) return status;

	    byte buf[] = new byte[6];
	    byte msgBuf[] = new byte[1024];
	    String strError = new String("ERROR:");
	    String strXML = new String("<?xml ");

	    //  Check for error status
	    for (int i=0; i<6; i++) {
		// read() returns -1 past the end, which the cast turns into a byte. So a file shorter than
		// six bytes never matches either six-character prefix and counts as binary success.
		buf[i] = (byte)inStream.read();
	    }
	    String newStr = new String(buf);
	    if (newStr.compareTo(strError) == 0) {
		status = false;

		//  Get the error message
		int length = 0;
		// This copies at most 1023 bytes, into indexes 0 to 1022, so length ends at 1023 at most
		// and the terminator still fits in the 1024-byte buffer.
		try {
		    do {
			byte n = (byte)inStream.read();
			if (n < 0)
			    break;
			msgBuf[length] = n;
		    } while (++length <= 1022);
		} catch (IOException e) {}

		msgBuf[length] = (byte)0;
		// The String is built from the whole 1024-byte buffer, so zero bytes after the message are
		// part of it.
		statusMessage = new String(msgBuf);
	    }
	    else {
		// Anything not starting with "ERROR:" is a success. The XML prefix only changes the
		// message.
		if (newStr.compareTo(strXML) == 0) {
		    status = true;
		    statusMessage = new String("XML data transfer successful");
		} else {
		    status = true;
                    statusMessage = new String("Binary data transfer successful");
                }

	    }
	}
	catch (IOException e) {
	    status = false;
	    statusMessage = new String("I/O Error");
	}

	return status;
    }

    /** Get the status message for this request. */
    public String returnStatusMessage() {
	return statusMessage;
    }

    /**  Test the GetURL class. */
    public static void main(String args[]) {
	// Locate sources


        System.out.println("Looking for source by name");
	String url = "http://archive-dev.example:8002/cgi-bin/LookupSvc/nph-lookup?objstr=m31";
	GetURL getUrl = new GetURL(url, "lookup.xml");
	if (!getUrl.returnStatus()) 
	    System.out.println("<ERROR> " + getUrl.returnStatusMessage());
	else
	    System.out.println("<OK>    " + getUrl.returnStatusMessage() + "\n");


        // Search against a catalog
        System.out.println("Searching 2MASS catalog");
	String host = "archive-dev.example";
	int port = 8002;
	String script = "/cgi-bin/CatSvc/nph-catsvc";
	URLParms parm = new URLParms();
	parm.add("connect", "@rmt_gravel");
	parm.add("database", "ntmass");
	parm.add("catalog", "pt_src_cat_01");
	parm.add("sql", "select ra, dec, j_m, h_m, k_m from pt_src_cat_01;");
	parm.add("within", "10 arcmin");
	parm.add("objstr", "m31");
	GetURL query = new GetURL(host, port, script, parm, "cattest.tbl");
	if (!query.returnStatus()) 
	    System.out.println("<ERROR> " + query.returnStatusMessage());
	else
	    System.out.println("<OK>    " + query.returnStatusMessage() + "\n");

	// Retrieve a specific data product. 
	GetURL gurl = new GetURL("http://archive.example:80/Data/SWAS/TBL/B5/B5_0001_O2.tbl",
				  "swas.tbl");
	if (!gurl.returnStatus()) 
	    System.out.println("<ERROR> " + gurl.returnStatusMessage());
	else
	    System.out.println("<OK>    " + gurl.returnStatusMessage() + "\n");
    }
}
