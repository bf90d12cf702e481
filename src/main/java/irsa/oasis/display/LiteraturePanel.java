/*
 * Builds a white panel with a bold heading and a second line beneath it. Setting gridwidth to
 * REMAINDER before each label makes that label end its row, so the two stack vertically, anchored
 * top-left with 5-pixel insets on every side.
 */
package irsa.oasis.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LiteraturePanel extends JPanel
{
    public Font locationDefBold = new Font("TimesNewRoman",Font.BOLD,14);
    public Insets fiveInset = new Insets(5, 5, 5, 5);

    public LiteraturePanel() {

	setBackground(Color.white);

	GridBagLayout gb_layout = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	setLayout(gb_layout);

        gbc.insets = fiveInset;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0.0;


	gbc.gridwidth = GridBagConstraints.REMAINDER;
	JLabel label = new JLabel("SFD Literature Data Search");
	label.setFont(locationDefBold);
	label.setForeground(Color.black);
        gb_layout.setConstraints(label,gbc);
	add(label);

	gbc.gridwidth = GridBagConstraints.REMAINDER;
	JLabel label2 = new JLabel("(Not available at this time)");
        gb_layout.setConstraints(label2,gbc);
	add(label2);
    }
}
