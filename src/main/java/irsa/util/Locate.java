package irsa.util;

import irsa.xml.XMLStream;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
  *  Make a Source Locator request and parse the XML response.
  */

public class Locate  {
    private XMLStream xml;  // xml response of the lookup service
    private boolean debug=false;

     /**
      * Create the request URL and process the request.
      * If cds option is unspecified, then set to false.
      * @param objstr  an object name
      * @exception MalformedURLException
      * @exception IOException
      * @exception NullPointerException
      */
    public Locate (String objstr) 
      throws   MalformedURLException, IOException, NullPointerException  {
      this (objstr, false);
    }

     /**
      * Create the request URL and process the request.
      * @param objstr  an object name
      * @param cds     true or false, passed to nph-lookup as cds option
      * @exception MalformedURLException
      * @exception IOException
      * @exception NullPointerException
      */
    public Locate (String objstr, boolean cds) 
      throws MalformedURLException, IOException, NullPointerException  {
        if (debug) System.out.println ("Locate: objstr= "+objstr);
	// Process the request.
	String host, port, cgi;
        // The host, port and script path can each be overridden with the system properties host,
        // port and lookupsvc. Otherwise the defaults below apply.
        host = System.getProperty("host");
	if (host == null) host = "archive.example";
	port = System.getProperty("port");
	if (port == null) port = "80";
	cgi = System.getProperty("lookupsvc");
	if (cgi == null) cgi = "/cgi-bin/Oasis/Lookup/nph-lookup";
	String url = "http://"+host+":"+port+cgi;
	URLParms parm = new URLParms();
	// cds is added first so it comes before objstr. objstr is always added, so the query is never
	// empty and the block below always runs.
	if (cds) parm.add ("cds", "1");
	parm.add ("objstr", objstr);
	// Create URL
	if (parm.getLength() > 0) {
	    String urlString = url + "?";
	    for (int i=0; i<parm.getLength(); i++) {
		if (i != 0) urlString += "&";
		urlString += parm.getKeyword(i);
		urlString += "=";
		urlString += parm.getValue(i);
	    }
	    url = urlString;
	}
	// Connect  to the URL and get the input stream.
        URLConnection urlConn = (new URL(url)).openConnection();
	// The whole response is parsed here in the constructor, so all later getVal calls read the
	// stored document without further network access.
	DataInputStream in = new DataInputStream (urlConn.getInputStream());
	// Pass stream to XMLStream to parse it into a document
	xml = new XMLStream (in);
	// If an error tag is present, the request failed. This tag
	// is only present if something is wrong.
        try {
	    String s = xml.getSub ("error").getVal();
	    throw new IOException (s);
        }
        catch (NullPointerException e) {
	}
    }

    //  --------------------------------------------------------
    //  -------  Accessor Methods ------------------------------
    //  --------------------------------------------------------
    /**
     * This accessor looks for a top level tag and returns its value 
     *
     * @return 	the value of the element or NullPointerException
     */
    public String getVal (String keyword)
      throws NullPointerException {
        // A keyword missing from the top level reaches the caller as a NullPointerException, as
        // declared.
        return xml.getSub (keyword).getVal();
    }

    // ---------------
    //  T E S T
    // ---------------
    public static void main (String[] args) {
	// locate stays null when the constructor throws, so the final line prints null in that case.
	Locate locate=null;

	try {
	    System.out.println ("args[0]= ["+args[0]+"]");
	    locate = new Locate (args[0]);
	    System.out.println ("clon= "+  locate.getVal("clon"));
	    System.out.println ("clat= "+  locate.getVal("clat"));
	    System.out.println ("lon= "+  locate.getVal("lon"));
	    System.out.println ("lat= "+  locate.getVal("lat"));
	    System.out.println ("clon1950= "+  locate.getVal("clon1950"));
	    System.out.println ("clat1950= "+  locate.getVal("clat1950"));
	    System.out.println ("lon1950= "+  locate.getVal("lon1950"));
	    System.out.println ("lat1950= "+  locate.getVal("lat1950"));
	    System.out.println ("glon= "+  locate.getVal("glon"));
	    System.out.println ("glat= "+  locate.getVal("glat"));
	    System.out.println ("elon= "+  locate.getVal("elon"));
	    System.out.println ("elat= "+  locate.getVal("elat"));
	    System.out.println ("source= "+  locate.getVal("source"));
	    String s = locate.getVal("objname");
	    System.out.println ("objname= "+ s);

	    if (s.equals(" "))
	    System.out.println ("objname is blank");

	    if (s == null)
	    System.out.println ("objname is null");

	    System.out.println ("objtype= "+ locate.getVal("objtype"));
	    System.out.println ("lblstr= "+ locate.getVal("lblstr"));
	}
	catch (MalformedURLException e) {
	    System.out.println ("Malformed URL");
	}
	catch (IOException e) {
	    System.out.println ("Invalid location spec");
	}

	System.out.println ("locate= "+locate);

    }

}
