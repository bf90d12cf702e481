/*
 * Stand-in for the web browser's Java plug-in, which no longer exists: a short host that runs
 * an applet (irsa.oasis.display.OasisApplet, ptolemy.plot.PlotApplet) in a frame and plays the
 * page's part: the applet parameters, the document and code base, the status line, and the
 * page's window object with the HTML form the applet reads and fills in.
 *
 *   java -cp "target/classes:target/lib/*" standin.AppletHost <applet class> [name=value ...]
 *        [form:<field>=<type>:<value> ...]
 *
 * Parameters are name=value pairs (codebase= and documentbase= set those URLs; the default is
 * the current directory). form: arguments make the fields of the page's form, named by the
 * applet's formid parameter; type is text, hidden, textarea, checkbox, radio or select-one.
 */
package standin;

import irsa.oasis.display.OasisContext;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JFrame;
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

/** Runs an applet in a frame, as a page would. */
public class AppletHost implements AppletStub, AppletContext {

    final Map<String, String> params = new HashMap<String, String>();
    final Page page = new Page();
    Applet applet;
    JFrame frame;
    URL codeBase, documentBase;

    public static void main(String[] args) throws Exception {
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        new AppletHost(args[0], rest).show();
    }

    public AppletHost(String appletClass, String... args) throws Exception {
        String base = new File(".").getAbsoluteFile().toURI().toURL().toString();
        for (String a : args) {
            int eq = a.indexOf('=');
            if (a.startsWith("form:")) {
                int colon = a.indexOf(':', eq);
                page.fields.add(new String[] {a.substring(5, eq), a.substring(eq + 1, colon), a.substring(colon + 1)});
            } else if (eq > 0) {
                params.put(a.substring(0, eq).toLowerCase(), a.substring(eq + 1));
            }
        }
        codeBase = new URL(params.getOrDefault("codebase", base));
        documentBase = new URL(params.getOrDefault("documentbase", base));
        page.form = params.get("formid");
        OasisContext.setWindow(page);
        applet = (Applet) Class.forName(appletClass).getDeclaredConstructor().newInstance();
        applet.setStub(this);
    }

    /** init, start, and the applet in a frame */
    public void show() {
        applet.init();
        applet.start();
        frame = new JFrame(applet.getClass().getSimpleName());
        frame.getContentPane().add(applet, BorderLayout.CENTER);
        // Closing the frame disposes of it without calling the applet's stop and destroy, which a
        // browser calls when the page is left.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.pack();
        if (frame.getWidth() < 200) frame.setSize(Math.max(200, frame.getWidth()), Math.max(80, frame.getHeight()));
        frame.setVisible(true);
    }

    public Applet getApplet() {
        return applet;
    }

    public Page getPage() {
        return page;
    }

    // ------------------------------------------------------------------ AppletStub

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return documentBase; }
    public URL getCodeBase() { return codeBase; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // ------------------------------------------------------------------ AppletContext

    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return java.awt.Toolkit.getDefaultToolkit().getImage(url); }
    /**
     * Any name gives the one hosted applet, whereas a browser gives null when no applet on the
     * page has that name.
     */
    public Applet getApplet(String name) { return applet; }
    public Enumeration<Applet> getApplets() {
        Vector<Applet> v = new Vector<Applet>();
        v.add(applet);
        return v.elements();
    }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    /**
     * The target is ignored, so _self, _blank or a frame name all hand the URL to the same
     * external program, unlike a browser, which shows it in the named window or frame.
     */
    public void showDocument(URL url, String target) { openPage(url.toString()); }
    public void showStatus(String s) {
        // Status text goes to standard output rather than to a browser status line.
        System.out.println("status: " + s);
    }
    /**
     * Streams are not kept: setStream drops its stream and getStream always gives null, whereas
     * the browser plug-in keeps streams by key for applets of the same code base.
     */
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return new ArrayList<String>().iterator(); }

    /** a page the applet opens goes to the browser stand-in */
    void openPage(String url) {
        try {
            new ProcessBuilder("netscape", url).inheritIO().start();
        } catch (Exception e) {
            System.out.println("open: " + url);
        }
    }

    // ------------------------------------------------------------------ the page

    /**
     * The page's window and document: the expressions OasisApplet and BrowserControl evaluate
     * over one form, and self.open.
     */
    public class Page extends JSObject {
        String form;
        /** {name, type, value}; checked boxes and radio buttons have the value "checked:<value>" */
        public final List<String[]> fields = new ArrayList<String[]>();

        final Pattern element = Pattern.compile("window\\.document\\.(\\w+)\\.elements\\[(\\d+)\\]\\.(\\w+)");
        final Pattern assign = Pattern.compile("window\\.document\\.(\\w+)\\.elements\\[(\\d+)\\]\\.value = \"(.*)\";?", Pattern.DOTALL);

        public Object getMember(String name) {
            if (name.equals("document")) return this;
            // Only the member document is known and any other name throws, whereas a browser
            // window object has many members.
            throw new JSException("No member " + name);
        }

        public Object eval(String s) {
            s = s.trim();
            // Only self.open, the form's length, reads of an element's name, type, checked, value
            // or options, and assignment of an element's value are understood; anything else
            // throws JSException, whereas a browser evaluates any JavaScript.
            Matcher open = Pattern.compile("self\\.open\\('(.*)'\\)").matcher(s);
            if (open.matches()) {
                openPage(unescape(open.group(1)));
                return null;
            }
            if (s.equals("window.document." + form + ".length")) return Integer.valueOf(fields.size());
            Matcher a = assign.matcher(s);
            if (a.matches() && a.group(1).equals(form)) {
                String[] f = field(a.group(2));
                f[2] = unescape(a.group(3));
                return f[2];
            }
            Matcher m = element.matcher(s);
            if (m.lookingAt() && m.group(1).equals(form)) {
                String[] f = field(m.group(2));
                String what = m.group(3);
                boolean checked = f[2].startsWith("checked:");
                String value = checked ? f[2].substring(8) : f[2];
                if (what.equals("name")) return f[0];
                if (what.equals("type")) return f[1];
                if (what.equals("checked")) return Boolean.valueOf(checked);
                // options gives the field's value string, not an options collection as a browser's
                // select element does.
                if (what.equals("value") || what.equals("options")) return value;
            }
            throw new JSException("Cannot evaluate " + s);
        }

        String[] field(String index) {
            int i = Integer.parseInt(index);
            if (i < 0 || i >= fields.size()) throw new JSException("No element " + i);
            return fields.get(i);
        }

        /** the value of the named form field */
        public String value(String name) {
            for (String[] f : fields) if (f[0].equals(name)) return f[2];
            return null;
        }

        /**
         * No function can be called, unlike a browser JSObject, which calls the named JavaScript
         * function.
         */
        public Object call(String name, Object[] args) { throw new JSException("No function " + name); }
        /**
         * Setting and removing members and writing slots are ignored, and reading a slot throws,
         * whereas a browser JSObject changes or reads the page object.
         */
        public void setMember(String name, Object value) { }
        public void removeMember(String name) { }
        public Object getSlot(int index) { throw new JSException("No slot " + index); }
        public void setSlot(int index, Object value) { }
    }

    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\' || i + 1 >= s.length()) {
                b.append(c);
                continue;
            }
            char n = s.charAt(++i);
            if (n == 'n') b.append('\n');
            else if (n == 't') b.append('\t');
            else if (n == 'r') b.append('\r');
            else if (n == 'u' && i + 4 < s.length()) {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else b.append(n);
        }
        return b.toString();
    }
}
