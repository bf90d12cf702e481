/*
 * Shows an HTML page, loaded from a file or a URL, in a scrollable read-only editor pane with a
 * Close button that disposes the window. The frame starts hidden; callers load a page with setPage
 * and show it with toggleVisibility.
 */
package irsa.oasis.archive;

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

public class HTMLMessage extends JFrame {
    static JTextField textField;
    JEditorPane editor;
    boolean visible = false;

    public HTMLMessage() {
	this("Data Request Diagnostics");
    }
    
    public HTMLMessage(String title) {
	
	super(title);

	// Final alias so the Close listener can dispose this frame.
	final JFrame parent= this;

	JPanel textpanel = new JPanel();
	
	textpanel.setLayout(new BorderLayout());
	
	textpanel.setBorder(BorderFactory.createRaisedBevelBorder());
	
	editor = new JEditorPane();
	  JScrollPane scroller = new JScrollPane(editor);
	  
	  editor.setEditable(false);
	  
	  // The top panel holds no components and only adds a raised bevel strip above the page.
	  getContentPane().add(textpanel, BorderLayout.NORTH);
	  getContentPane().add(scroller, BorderLayout.CENTER);
	  
	  JButton close = new JButton("Close");
	  close.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
			parent.dispose();
		      }
		    });
	    getContentPane().add(close, BorderLayout.SOUTH);
	
	    setVisible(visible);
	
  }

  public void toggleVisibility() {
    // Reads the real visibility first, so the toggle stays correct after the frame was shown,
    // hidden or disposed elsewhere.
    visible = isVisible();
    visible = ! visible;
    setVisible(visible);
  }
  
  public void setPage(File f) {
    // Turns a file into a file URL, e.g. "/tmp/a.html" becomes "file:/tmp/a.html".
    String url = "file:" +f.getAbsolutePath();
    
    setPage(url);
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
    File f= new File("/home/user/data/test.html");
   
    HTMLMessage hm= new HTMLMessage("Example Data Request Diagnostics");
    hm.setPage(f);
    hm.setSize(400,400);
    hm.toggleVisibility();
  }
}
