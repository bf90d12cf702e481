package irsa.xml;

/** Interface to allow a caller to get at an ASCII data reader that
 *  has been launched by a SAX handler.
 */

public interface XMLHandler {
    /**
     * XDF returns its XDFHandler here, giving callers its data parser.
     */
    XMLDataParser getXMLDataParser();
    
   // TO DO: make sure we do not have to launch threads, no concurrency
   // TO DO: cleanup the nomenclature
}
