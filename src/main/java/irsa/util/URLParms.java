/*
 * Keeps URL-encoded keyword/value pairs in one flat Vector, with the keyword at even index 2i and
 * its value at 2i+1, so getKeyword(i) and getValue(i) read pair i back.
 */
package irsa.util;

import java.net.URLEncoder;
import java.util.Vector;

/**
 * Create a vector of keywords and values which can be passed to 
 * @see irsa.util.GetURL
 */
public class URLParms {
    Vector params;

    public URLParms () {
	params = new Vector();
    }

    public void add (String keyword, String value) {
	params.addElement (URLEncoder.encode(keyword));
	params.addElement (URLEncoder.encode(value));
    }

    public void clear() {
	params.removeAllElements();
    }

    public String getKeyword (int i) {
	// Example: after two add calls the size is 4, so i=2 gives 4<=4 and returns null.
	if (params.size() <= 2 * i)
		return null;
	return (String)params.elementAt(2 * i);
    }

    public String getValue (int i) {
	if (params.size() <= 2 * i)
		return null;
	return (String)params.elementAt(2 * i + 1);
    }

    public int getLength () {
	return (params.size() / 2);
    }
}
