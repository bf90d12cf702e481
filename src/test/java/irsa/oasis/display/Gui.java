/*
 * Helpers that act on Swing windows as a user would. They run steps on the event thread, with or
 * without waiting, read private fields by reflection, find components by type and text, and poll
 * conditions for up to 20 seconds. A timed-out wait fails with any shown messages and open file
 * choosers appended. message and choose also inspect thread stacks, so a modal dialog shown from a
 * worker thread is closed only after that thread is parked inside it.
 */
package irsa.oasis.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** What the tests do as a user would: fields of a window, clicks, choosers, and waiting. */
public class Gui {

    /**
     * Like Runnable, but it may throw; onEdt and later rethrow any exception wrapped in
     * RuntimeException.
     */
    public interface Step {
        void run() throws Exception;
    }

    /** a step on the event thread, waited for */
    public static void onEdt(Step s) throws Exception {
        // A wrapped exception reaches the caller inside the InvocationTargetException that
        // invokeAndWait throws.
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
        // Nothing waits here, so an exception goes to the event thread's handler instead of the
        // caller.
        SwingUtilities.invokeLater(() -> {
            try {
                s.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static void waitUntil(String what, BooleanSupplier done) throws Exception {
        // Polls every 50 ms for up to 20 seconds, then checks once more, so a condition met at the
        // very end still passes. A failure names what and appends said().
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) Thread.sleep(50);
        if (!done.getAsBoolean()) assertTrue(what + said(), false);
    }

    public static void waitFor(String key, String value) throws Exception {
        try {
            waitUntil(key, () -> value.equals(System.getProperty(key)));
        } catch (AssertionError e) {
            // A timeout becomes an equality failure showing the expected and actual values, with
            // the timeout's message, said() included, as its text.
            assertEquals(e.getMessage(), value, System.getProperty(key));
        }
    }

    /** the messages that the program shows, the first thing to read when a wait fails */
    static String said() {
        StringBuilder said = new StringBuilder();
        // For each showing window, the first pane's message and the first chooser's folder.
        for (JOptionPane p : showing(JOptionPane.class).values()) said.append("; shown: ").append(p.getMessage());
        for (JFileChooser c : showing(JFileChooser.class).values()) said.append("; chooser open in ").append(c.getCurrentDirectory());
        return said.toString();
    }

    /** a private field, as the window holds it */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        // Searches the class, then its superclasses, and the nearest declaration wins. A name
        // found nowhere throws IllegalArgumentException.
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

    /** the first component of a type (with this text or tip, for a button) inside a container */
    public static <T> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            // Depth-first, in component order. With a text given, a component of the type is cast
            // to AbstractButton and compared to its text and tooltip, so a text suits button types
            // only.
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())
                                       || text.equals(((AbstractButton) k).getToolTipText()))) return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** the first component of a type in each window that shows */
    static <T> Map<Window, T> showing(Class<T> type) {
        Map<Window, T> found = new LinkedHashMap<Window, T>();
        for (Window w : Window.getWindows()) {
            // Windows that are not showing are skipped. The map keeps getWindows order, with one
            // entry per window.
            T t = w.isShowing() ? find(w, type, null) : null;
            if (t != null) found.put(w, t);
        }
        return found;
    }

    /** waits for a message dialog that says the text, and closes it as OK would */
    public static void message(final String text) throws Exception {
        final Window[] owner = new Window[1];
        waitUntil("a message with " + text, () -> {
            for (Map.Entry<Window, JOptionPane> e : showing(JOptionPane.class).entrySet())
                if (String.valueOf(e.getValue().getMessage()).contains(text)) owner[0] = e.getKey();
            return owner[0] != null;
        });
        // a modal dialog shown off the event thread and closed before that thread waits in it never returns
        waitUntil("the dialog's thread waiting in it", Gui::dialogsEntered);
        // Disposing the window that holds the pane closes the dialog without choosing any option.
        onEdt(owner[0]::dispose);
    }

    /** whether each thread but the event thread that shows a modal dialog waits in it */
    static boolean dialogsEntered() {
        // True as well when no such thread exists.
        return waiting("java.awt.Dialog.show(", "WaitDispatchSupport.enter");
    }

    /** whether each thread but the event thread with the frame "in" on its stack waits at the frame "at" */
    public static boolean waiting(String in, String at) {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            String stack = java.util.Arrays.toString(t.getValue());
            // Matching is on the stack's text. Threads without in are ignored, so with none the
            // result is true, while any other thread state returns false.
            if (stack.contains(in) && !t.getKey().getName().startsWith("AWT-EventQueue")
                && !(t.getKey().getState() == Thread.State.WAITING && stack.contains(at))) return false;
        }
        return true;
    }

    /** an AWT button pressed: its listeners get the event that a click sends */
    public static void press(final java.awt.Button b) throws Exception {
        final java.awt.event.ActionEvent click =
            new java.awt.event.ActionEvent(b, java.awt.event.ActionEvent.ACTION_PERFORMED, b.getLabel());
        onEdt(() -> {
            for (java.awt.event.ActionListener l : b.getActionListeners()) l.actionPerformed(click);
        });
    }

    /** picks a file in the chooser that shows next, as a user types its name and presses OK */
    public static void choose(final File f) throws Exception {
        waitUntil("a file chooser", () -> !showing(JFileChooser.class).isEmpty());
        // The first showing chooser in window order is the one used.
        final JFileChooser c = showing(JFileChooser.class).values().iterator().next();
        // the worker shows some choosers itself: approved before it waits in the dialog, it hangs
        waitUntil("the dialog's thread waiting in it", Gui::dialogsEntered);
        onEdt(() -> {
            c.setSelectedFile(f);
            // Selecting and approving happen in one event-thread step, as typing the name and
            // pressing OK would.
            c.approveSelection();
        });
        // closed before the next step, which may look for a chooser again
        waitUntil("the chooser closed", () -> !c.isShowing());
    }
}
