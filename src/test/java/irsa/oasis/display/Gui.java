package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/** What the tests do as a user would: fields of a window, clicks, choosers, and waiting. */
public class Gui {

    public interface Step {
        void run() throws Exception;
    }

    /** a step on the event thread, waited for */
    public static void onEdt(Step s) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                s.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** a step on the event thread that may open a modal dialog, not waited for */
    public static void later(Step s) {
        SwingUtilities.invokeLater(() -> {
            try {
                s.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static void waitUntil(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        if (!done.getAsBoolean()) {
            // what the program said instead
            StringBuilder said = new StringBuilder(what);
            for (Window w : Window.getWindows()) {
                javax.swing.JOptionPane p = w.isShowing() ? find((Container) w, javax.swing.JOptionPane.class, null) : null;
                if (p != null) said.append("; shown: ").append(p.getMessage());
            }
            assertTrue(said.toString(), false);
        }
    }

    public static void waitFor(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!value.equals(System.getProperty(key)) && System.currentTimeMillis() < end)
            Thread.sleep(50);
        assertEquals(key, value, System.getProperty(key));
    }

    /** a private field, as the window holds it */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // the field is declared higher up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** the first component of a type (with this text, for a button) inside a container */
    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** waits for a message dialog that says the text, and closes it as OK would */
    public static void message(final String text) throws Exception {
        final Window[] owner = new Window[1];
        waitUntil("a message with " + text, () -> {
            for (Window w : Window.getWindows()) {
                javax.swing.JOptionPane p = w.isShowing() ? find((Container) w, javax.swing.JOptionPane.class, null) : null;
                if (p != null && String.valueOf(p.getMessage()).contains(text)) owner[0] = w;
            }
            return owner[0] != null;
        });
        onEdt(owner[0]::dispose);
    }

    /** an AWT button pressed: its listeners get the event that a click sends */
    public static void press(final java.awt.Button b) throws Exception {
        final java.awt.event.ActionEvent click =
            new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, b.getLabel());
        onEdt(() -> {
            for (java.awt.event.ActionListener l : b.getActionListeners()) l.actionPerformed(click);
        });
    }

    /** the file chooser that shows next */
    static JFileChooser chooser() throws Exception {
        final JFileChooser[] found = new JFileChooser[1];
        waitUntil("a file chooser", () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Container && found[0] == null)
                    found[0] = find((Container) w, JFileChooser.class, null);
            return found[0] != null;
        });
        return found[0];
    }

    /** picks a file in the chooser that shows next, as a user types its name and presses OK */
    public static void choose(final File f) throws Exception {
        final JFileChooser c = chooser();
        onEdt(() -> {
            c.setSelectedFile(f);
            c.approveSelection();
        });
    }
}
