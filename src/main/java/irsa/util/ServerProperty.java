package irsa.util;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
  * Holds Server properties.
  *
  */

public class ServerProperty {
    private static Properties properties = null;

    /**
      * Retrieve a set of properties.
      * @param propfile   the default property file, e.g. "xyz.property".
      */
    public static synchronized void initProperties(String propfile) 
      throws IOException {
        // The first successful load wins for the whole JVM. Later calls, even with a different
        // file, change nothing.
        if (properties != null) {return;}
	if (propfile == null) {
            // check if the property file was specified with a system property
	    propfile = System.getProperty ("propertyfile");
        }
	if (propfile == null) {
	    throw new IOException ("could not locate property file");
        }
        Properties props = new Properties();
        try {
	    URL url = null;  
	    if (!propfile.startsWith ("http://")) {
		url = new File (propfile).toURL();
	    } else {
	        url = new URL (propfile);
	    }
	    props.load (url.openStream());
	}
	catch (IOException ex) {
	    throw ex;
        } catch (Exception ex) {
          throw new IOException (ex.getMessage());
        }
	// properties is set only after a complete load. After a failed load it stays null, and the
	// next call tries again.
	properties = props;
    }

    /**
      * Returns a property value.
      * @param name  the name of the property.
      */
    public static String getProperty (String name) throws IOException {
	// Properties are loaded lazily on first use. This throws IOException when neither a file nor
	// the propertyfile system property is available.
	initProperties(null);
	return (properties.getProperty(name));
    }

    // test it
    public static void main (String[] args) 
    {
	System.setProperty ("propertyfile", "/home/user/java/Oasis_dev/server.property"); 
	try {
	    String host = getProperty ("host");
	    String port = getProperty ("port");
	    System.out.println ("host= "+host);
	    System.out.println ("port= "+port);
	} catch (Exception ex) {
	    System.out.println ("Exception: "+ex.getMessage());
	}
    }
}
