package irsa.oasis.archive;

import irsa.coord.SkyCoord;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 *
 * ImageSearch is Interface which needs to be supported by the
 * various image search panel.  The only function is submit which
 * launches the request.
 *
 *
 */

public interface ImageSearch {


    /**
     * Submit image search to remote archiv.  The search should be launched
     * in a separate thread since many seconds may elapse before a request
     * return
     */
    abstract public void submit( SkyCoord searchPos ) throws IOException, MalformedURLException ;

}
