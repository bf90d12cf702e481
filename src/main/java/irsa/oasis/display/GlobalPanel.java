/*
 * Builds a white form for global settings: a header, a region-name text field, a wavelength-region
 * drop-down and an example line, stacked one per row by a GridBagLayout. Callers read the entries
 * back through getName and getWavelength.
 */
package irsa.oasis.display;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class GlobalPanel extends JPanel {
 
    public Font locationDefBold = new Font("TimesNewRoman",Font.BOLD, 14);
    public Font smallBold = new Font("TimesNewRoman",Font.BOLD, 10);
    public Insets fiveInset = new Insets(5,5,5,5);
    public Insets twentyInset = new Insets(20,20,20,20);
    JTextField nameVal;
    JComboBox wavelengthVal;
 
    public GlobalPanel() {
      this.setBackground(Color.white);
      GridBagLayout gridBag = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      this.setLayout(gridBag);
      // One constraints object is reused for every component, so these settings carry over to each
      // later component until changed. REMAINDER ends the row after each component, which stacks
      // them in a single column.
      c.insets=fiveInset;
      c.fill=c.HORIZONTAL;
      c.anchor=c.NORTHWEST;
      c.weightx=0;
      c.gridwidth=c.REMAINDER;
      JLabel header= new JLabel("SFD Global Settings");
        header.setFont(locationDefBold);
        header.setForeground(Color.black);
        gridBag.setConstraints(header,c);
      this.add(header);
      JLabel nameLabel = new JLabel("Region Name: ");
        c.gridwidth=c.REMAINDER;
      gridBag.setConstraints(nameLabel,c);
      this.add(nameLabel);
      nameVal = new JTextField();
      gridBag.setConstraints(nameVal,c);
      this.add(nameVal);
      wavelengthVal = new JComboBox();
      wavelengthVal.addItem("All wavelength regions");
      wavelengthVal.addItem("Ultraviolet");
      wavelengthVal.addItem("Visible");
      wavelengthVal.addItem("Near Infrared");
      wavelengthVal.addItem("Far Infrared");
      wavelengthVal.addItem("Microwave");
      wavelengthVal.addItem("Radio");
      gridBag.setConstraints(wavelengthVal,c);
      this.add(wavelengthVal);
      JLabel example = new JLabel("Name Examples:     NGC1333, Serpens");
        example.setFont(smallBold);
        // Only the example label, added last, gets the wider 20-pixel insets.
        c.insets=twentyInset;
      gridBag.setConstraints(example,c);
      this.add(example);
    }

    /**
     * Overrides Component.getName, so any caller asking this panel for its name gets the typed
     * region name, which is empty until the user types.
     */
    public String getName(){
        return nameVal.getText();
    }
        
    /**
     * The first entry added, "All wavelength regions", is the initial selection.
     */
    public String getWavelength(){
        return wavelengthVal.getSelectedItem().toString();
    }
  
}
