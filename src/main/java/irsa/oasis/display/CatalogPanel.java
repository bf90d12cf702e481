/*
 * Builds a white panel that shows a bold heading label above a second label holding a
 * not-available notice, stacked in one column by a GridBagLayout.
 */
package irsa.oasis.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class CatalogPanel extends JPanel {
  public Font  locationDefBold = new Font("TimesNewRoman", Font.BOLD, 14);
  public Insets fiveInset = new Insets(5,5,5,5);
  
	public CatalogPanel() {
	  super();
	  setBackground(Color.white);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(gridbag);
    // One constraints object serves both labels. setConstraints stores a copy, so later changes to
    // c don't affect the title, and REMAINDER ends each row so each label gets its own line.
    c.insets = fiveInset;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 0.0;
    c.gridwidth = GridBagConstraints.REMAINDER;
		JLabel title = new JLabel("SFD Catalog Search");
		title.setFont(locationDefBold);
		title.setForeground(Color.black);
		gridbag.setConstraints(title, c);
		add(title);
    c.gridwidth = GridBagConstraints.REMAINDER;
		JLabel sfd = new JLabel("(Not available at this time)");
		gridbag.setConstraints(sfd, c);
		add(sfd);
	}
}// End CatalogPanel class
