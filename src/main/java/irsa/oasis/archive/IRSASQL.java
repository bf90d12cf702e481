/*
 * Wraps a bold, line-wrapping 20-by-50 text area in a scroll pane that fills the panel; setText
 * replaces all content and repaints, and getText returns the current, possibly user-edited, text.
 */
package irsa.oasis.archive;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class IRSASQL extends JPanel {

    JTextArea sqlText;

    public IRSASQL() {


	setLayout(new BorderLayout());

	sqlText = new JTextArea(20,50);      // lines, columns
	sqlText.setLineWrap(true);
	Font font = new Font("Dialog",Font.BOLD,12);
	sqlText.setFont(font);

	JScrollPane scrollPane = new JScrollPane( sqlText );
	add( scrollPane, BorderLayout.CENTER );

    }


    public void setText(String sql) {
	sqlText.setText(sql);
	repaint();
    }


    public String getText() {
	return sqlText.getText();
    }


}
