package irsa.oasis.display;

import java.applet.Applet;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JOptionPane;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/**
 * A simple, JVM independent utility which attempts to open a browser.
 */
public class BrowserControl {

    private final static String WIN_ID = "Windows";
    private final static String WIN_PATH = "rundll32";
    private final static String WIN_FLAG = "url.dll,FileProtocolHandler";
    private final static String UNIX_PATH = "netscape";
    private final static String UNIX_FLAG = "-remote openURL";

    /**
     * Display a URL in the system browser.
     * 
     * @param url
     *            the URL to open
     */
    public static void displayURL(String url) {
	boolean windows = isWindowsPlatform();
	Process p = null;

	if (OasisContext.isApplet()) {
	    
	    // used only for JavaScript applet communications
	    JSObject jswin;
	    int count = OasisContext.getAppletCount();
	    
	    // only the first registered applet is used
	    int i = 0;
	    // Only the first registered applet is used; with none registered, nothing happens.
	    if (i < count) {
		// If the JavaScript call fails, that applet is dropped and the URL is not opened.
		try {
		    Applet a = OasisContext.getApplet(i);
		    if (a == null)
			throw new JSException("BrowserControl: null applet");
		    
		    jswin = OasisContext.getWindow(a);
		    if (jswin == null) 
			throw new JSException("BrowserControl: null window");
		    
		    // escape the URL for use inside a JavaScript string literal
		    String jsUrl = (url == null) ? null : escapeJsString(url);
		    // The URL is escaped so quotes or line breaks in it cannot end the JavaScript string
		    // literal.
		    jswin.eval("self.open('" + jsUrl + "')");
		    
		} catch (JSException e) {
		    
		    // perhaps the applet is gone, remove it
		    OasisContext.removeApplet(i);
		} 
	    }
	    
	} else {
	    try {
		
		if (windows) {
		    // Passing the URL as its own array element keeps it a single argument, with no shell
		    // parsing.
		    String[] cmd = { WIN_PATH, WIN_FLAG, url };
		    p = Runtime.getRuntime().exec(cmd);
		} else {	    
		    
		    // assume Unix or Linux
		    String[] flag = UNIX_FLAG.split(" ");
		    // This builds the arguments "-remote" and "openURL(url)", which ask an already running
		    // browser to open the page.
		    String[] cmd = { UNIX_PATH, flag[0], flag[1] + "(" + url + ")" };
		    p = Runtime.getRuntime().exec(cmd);
		}
		
	    } catch (IOException e) {
		String s = "Could not invoke browser, exception: " + 
		         e.getMessage();
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(null, s, "Click OK", 
					      JOptionPane.ERROR_MESSAGE);
		return;
	    }
	    
	    // if the remote command reported an error, start a new browser
	    InputStream err = p.getErrorStream();
	    BufferedReader r = new BufferedReader(new InputStreamReader(err));
	    String line = null;
	    
	    try {
		
		// Waits for the command's first line of error output, if any. Any line there is taken as a
		// failure and starts a new browser with the URL.
		line = r.readLine();
		if (line != null) {
		    String[] cmd2 = { UNIX_PATH, url };
		    Runtime.getRuntime().exec(cmd2);
		}
		
	    } catch (Exception e) {
		
		// pop up dialog box
		String s = "IO exception: " + e.getMessage();
		Toolkit.getDefaultToolkit().beep();
		JOptionPane.showMessageDialog(null, s, "Click OK", 
					      JOptionPane.ERROR_MESSAGE);
	    }
	}
    }
    
    /* Escape a string for use inside a single-quoted JavaScript literal. */
    private static String escapeJsString(String s) {
	StringBuilder sb = new StringBuilder(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if (c == '\\' || c == '\'' || c == '"' || c < 0x20
		    || c == '\u2028' || c == '\u2029') {
		sb.append(String.format("\\u%04x", (int) c));
	    } else {
		sb.append(c);
	    }
	}
	return sb.toString();
    }

    /* Is application running on a Windows platform? */
    public static boolean isWindowsPlatform() {
	
	// Any os.name starting with "Windows" counts as Windows; a missing property counts as not
	// Windows.
	String os = System.getProperty("os.name");
	if (os != null && os.startsWith(WIN_ID))
	    return true;
	else
	    return false;
    }

    /* Test browser control shell.  */
    public static void main(String[] args) {
	displayURL("http://archive.example/images/oasis.gif");
    }
}
