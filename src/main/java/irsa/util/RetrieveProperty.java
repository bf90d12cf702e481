/*
 * Loads key/value entries into one Properties object at construction, from either a local file
 * path or a URL; getProperties and getProperty then read that loaded set. A load failure is thrown
 * out of the constructor, so no instance is returned after a failed load.
 */
package irsa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
  * Read a property file and keep its entries.
  */

public class RetrieveProperty {
    private Properties props = new Properties();
    private FileInputStream fileIn = null;
    private boolean debug = false;

    // filename = "server.property", or "servlets.property", for example
    public RetrieveProperty (String fname) throws IOException {
	if (debug) System.out.println ("RetrieveProperty: filename= ["+fname+"]");
	fileIn = null;
	try {
	    fileIn = new FileInputStream (new File(fname));
	    props.load (fileIn);
	    fileIn.close();
	} catch (IOException ex) {
	    if (debug) System.out.println (ex.getMessage());
	    // The exception is rethrown after the optional debug print, so callers see the original
	    // I/O failure instead of getting an empty property set.
	    throw ex;
	}
    }

    // url pointing to a property file
    public RetrieveProperty (URL url) throws IOException {
	InputStream urlIn = null;
	try {
	    urlIn = url.openStream();
	    props.load (urlIn);
	    urlIn.close();
	} catch (IOException ex) {
	    if (debug) System.out.println (ex.getMessage());
	    throw ex;
	}
    }

    public Properties getProperties() {
	return (props);
    }

    public String getProperty (String name) {
	// Returns null when the name is not in the loaded entries.
	return props.getProperty (name);
    }

    public static void main (String[] arg) {
	FileInputStream fileIn = null;
	try {
	    RetrieveProperty myprops = new RetrieveProperty ("servlets.property");
	    String val = myprops.getProperty ("urlejb");
	    System.out.println ("urlEjb= "+val);
	}
	catch (Exception ex) {
	    System.out.println ("Exception: " + ex.getMessage());
	}

	// Each lookup has its own try block, so a missing servlets.property does not stop the
	// server.property attempt.
	try {
	    RetrieveProperty myprops = new RetrieveProperty ("server.property");
	    String val = myprops.getProperty ("datasource");
	    System.out.println ("dataSource= "+val);
	}
	catch (Exception ex) {
	    System.out.println ("Exception: " + ex.getMessage());
	}
    }

}
