/*
 * Shows help pages in a scrollable read-only editor pane that follows clicked links within the
 * same pane. The frame starts hidden; a page is loaded with setPage and the window is shown or
 * hidden with toggleVisibility.
 */
package irsa.oasis.archive;

import java.awt.BorderLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class Help extends JFrame {

    static JTextField textField;
    /**
     * Static, so every Help instance shares it: each constructor replaces it, and setPage on any
     * instance loads into the pane of the newest frame.
     */
    static JEditorPane editor;
    boolean visible = false;

    public Help() {
	this("Help");
    }
    
    public Help(String title) {
	
	super(title);

	JPanel textpanel = new JPanel();
	
	textpanel.setLayout(new BorderLayout());
	
	textpanel.setBorder(BorderFactory.createRaisedBevelBorder());
	
	editor = new JEditorPane();
	  JScrollPane scroller = new JScrollPane(editor);
	 
	  // The listener captures this local copy, so clicks keep loading into this frame's own pane
	  // even after another Help replaces the static field.
	  JEditorPane currentEditor = editor;
	  editor.setEditable(false);
	  
	  editor.addHyperlinkListener(new HyperlinkListener() {
		  public void hyperlinkUpdate(HyperlinkEvent e) {
		    try {
		      // Only clicks follow a link; hover enter and exit events are ignored.
		      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			currentEditor.setPage(e.getURL());
		      }
		    } catch(IOException io) {
		      io.printStackTrace(System.err);
		    }
		  }
		});
	  
	  getContentPane().add(textpanel, BorderLayout.NORTH);
	  getContentPane().add(scroller, BorderLayout.CENTER);
	
	    setVisible(visible);
	
  }

  public void toggleVisibility() {
    // Reads the real visibility first, so the toggle stays correct however the frame was last
    // shown or hidden.
    visible = isVisible();
    visible = ! visible;
    setVisible(visible);
  }
   
  public void setPage(String url) {
    // Load failures are printed to standard error and not passed on to the caller.
    try {
      editor.setPage(url);
    } catch (IOException ex) {
      ex.printStackTrace(System.err);
    }

  }

  public static void main(String [] args) {
    Help h= new Help("IRSA Help");
    h.setPage("http://help.example:8002/docs/CID/index.html");
    h.setSize(400,550);
    h.toggleVisibility();
  }
}
