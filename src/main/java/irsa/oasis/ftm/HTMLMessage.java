/*
 * Shows an HTML page in a read-only, scrollable editor pane inside a frame with a Close button.
 * The frame is built hidden, so callers load a page with setPage, give it a size, then call
 * toggleVisibility to show it. Close disposes of the frame.
 */
package irsa.oasis.ftm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Displays diagnostic messages for the user.  Uses a JFrame
 * that can be resized and moved on the screen.
 */

public class HTMLMessage extends JFrame {
    static JTextField textField;
    JEditorPane editor;
    boolean visible = false;

    public HTMLMessage() {
	this("Data Request Diagnostics");
    }
    public HTMLMessage(String title) {
	super(title);
        // Held in a final local so the anonymous Close listener can refer to this frame.
        final HTMLMessage parent = this;

        JPanel jp = new JPanel();
        jp.setLayout(new BorderLayout());
        jp.setBorder(BorderFactory.createRaisedBevelBorder());
 
        editor  = new JEditorPane();
        JScrollPane editorScrollPane = new JScrollPane(editor);
        editor.setEditable(false);
 
        getContentPane().add(jp, BorderLayout.NORTH);
        getContentPane().add(editorScrollPane, BorderLayout.CENTER);
	JButton closeButton = new JButton("Close");
        closeButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	((JFrame)parent).dispose();
            }
        });
	getContentPane().add(closeButton, BorderLayout.SOUTH);
	
	this.setVisible(visible);
    }
    /**
     * toggles visibilty of the message object converting it
     * from invisible to visible or from visible to
     * invisible.
     */
    public void toggleVisibility() {
	// Reads the frame's real visibility rather than trusting the field, which Close never updates.
	visible = isVisible();
	visible = !visible;
	this.setVisible(visible);
    }
    public void setPage(File file) {
    	// Turns the absolute path into a file URL, e.g. "/tmp/a.html" becomes "file:/tmp/a.html".
    	setPage("file:" + file.getAbsolutePath());
    }
    
    public void setPage(String urlString) {
    	try {
      	    editor.setPage(urlString);
        } catch (IOException ioe) {
      		ioe.printStackTrace(System.err);
        }
    }
    public static void main(String[] argv) {
    	File file = new File("/home/user/data/test.html");
	HTMLMessage msg = new HTMLMessage("Example Data Request Diagnostics");
	msg.setPage(file);
	msg.setSize(400, 400);
	msg.toggleVisibility();
    }
}
