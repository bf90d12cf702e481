/*
 * Shows a small frame for choosing a coordinate grid's system, epoch and colour, and sends the
 * choice to an UpdateLayerControl. setDefault seeds the fields and combo boxes for one layer.
 * itemStateChanged copies each later selection into the fields, and Apply passes selected_index,
 * csys, epoch and color to updateGrid. Cancel or closing the window only hides the frame, so it
 * can be shown again. setWaitCursor and restoreDefaultCursor show and hide a glass pane that
 * blocks mouse input.
 */
package irsa.oasis.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridSpec extends JFrame implements ActionListener, ItemListener {
    private JFrame f = this;
    private JPanel glass_pane = null;

    private JComboBox colorBox, csysBox, epochBox;
    private JButton ok_b, cancel_b;

    /**
     * csys is an index into this array, so each name's position is what updateGrid receives; for
     * example, "GAL" gives 4.
     */
    private String[] csys_values = { "EQUJ","EQUB","ECLJ","ECLB","GAL","SGAL" };
    private String[] color_values  = { "white","red","yellow","orange",
                                       "green","blue","magenta","pink","cyan",
                                       "gray","lightgray","darkgray","black" };
    private Font font = new Font("Courier", Font.PLAIN, 12);
    private Font bold_font = new Font("Courier", Font.BOLD, 12);
    private Color bgcolor = new Color( 192, 192, 192);
    private Color white = new Color(255, 255, 255);

    private int csys = 0;
    private double epoch = 2000.0;
    private String csys_str = "EQUJ";
    private String epoch_str = "2000";
    /**
     * color stays null and selected_index stays -1 until setDefault or an item event sets them.
     * Apply sends whatever these fields hold at that moment.
     */
    private String color = null;
    private int selected_index = -1;
    private UpdateLayerControl layerControl = null;

    public GridSpec(UpdateLayerControl layerControl) { 


      setTitle ("Grid Spec");
      setFont(font);
      addWindowListener( new WindowAdapter() {
                             public void windowClosing(WindowEvent e) {
                               f.setVisible(false);
                             }
                         });

      this.layerControl = layerControl;

      csysBox = new JComboBox();
      csysBox.setFont(font);
      csysBox.setEditable(false);
      csysBox.setAlignmentY(Component.TOP_ALIGNMENT);
      for ( int i=0; i<csys_values.length; i++ )
        csysBox.addItem(csys_values[i]);
      csysBox.setSelectedItem(csys_values[0]);

      // fill epochBox for the first time...
      epochBox = new JComboBox();
      epochBox.setFont(font);
      // Editable so any epoch can be typed; itemStateChanged parses the text.
      epochBox.setEditable(true);
      epochBox.setAlignmentY(Component.TOP_ALIGNMENT);
      epochBox.addItem("2000");
      epochBox.addItem("1950");
      csysBox.setSelectedItem("2000");

      // System/Epoch panel
      JLabel sys_label = new JLabel("System");
      sys_label.setFont(bold_font);
      JLabel epoch_label = new JLabel("Epoch");
      epoch_label.setFont(bold_font);
      JPanel cp = new JPanel();
      cp.setLayout(new FlowLayout());
      cp.setBackground(bgcolor);
      cp.setFont(font);
      cp.setBorder( BorderFactory.createRaisedBevelBorder());
      cp.add(sys_label);
      cp.add(csysBox);
      cp.add(epoch_label);
      cp.add(epochBox);

      // Color panel
      colorBox = new JComboBox();
      colorBox.setFont(font);
      colorBox.setEditable(false);
      colorBox.setAlignmentY(Component.TOP_ALIGNMENT);
      for ( int i=0; i<color_values.length; i++ )
        colorBox.addItem(color_values[i]);
      // This yellow preselection happens before the item listener is attached, so it does not
      // reach the color field.
      colorBox.setSelectedItem(color_values[2]);
      JLabel color_label = new JLabel("Color");
      color_label.setFont(bold_font);
      JPanel colorPanel = new JPanel();
      colorPanel.setLayout(new FlowLayout());
      colorPanel.setBackground(bgcolor);
      colorPanel.setFont(font);
      colorPanel.setBorder( BorderFactory.createRaisedBevelBorder());
      colorPanel.add(color_label);
      colorPanel.add(colorBox);

      // Buttons panel
      ok_b = new JButton("Apply");
      cancel_b = new JButton("Cancel");
      JPanel button_panel = new JPanel();
      button_panel.setLayout(new FlowLayout());
      button_panel.setBackground(bgcolor);
      button_panel.setFont(font);
      button_panel.setBorder( BorderFactory.createRaisedBevelBorder());
      button_panel.add(ok_b);
      button_panel.add(new JLabel("        "));
      button_panel.add(cancel_b);

      // pack everything together
      JPanel panel = new JPanel();
      panel.setBackground(bgcolor);
      panel.setBorder( BorderFactory.createRaisedBevelBorder());
      panel.setLayout( new BorderLayout());
      panel.add(cp, BorderLayout.NORTH);
      panel.add(colorPanel, BorderLayout.CENTER);
      panel.add(button_panel, BorderLayout.SOUTH);

      setContentPane(panel);

      // add item listeners
      csysBox.addItemListener(this);
      epochBox.addItemListener(this);

      colorBox.addItemListener(this);

      // add action listeners
      ok_b.addActionListener(this);
      cancel_b.addActionListener(this);

      // obtain some glass panes
      glass_pane = (JPanel) getGlassPane();
      glass_pane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // A registered mouse listener makes the visible glass pane the target of mouse events over
      // the frame. Clicks and drags then do not reach the controls underneath, and the wait cursor
      // shows.
      glass_pane.addMouseListener( new MouseAdapter() {
        //consume all mouse events
      } );
      glass_pane.addMouseMotionListener( new MouseMotionAdapter() {
        //consume all motion events
      } );
      glass_pane.addKeyListener( new KeyAdapter() {
        //consume all keyboard events
      } );

    }

    /**
     * A selection change fires a deselect and a select event. Both read the box's current
     * selection, so the second event repeats the first.
     */
    public void itemStateChanged(ItemEvent e) {

      String str;

      if ( e.getSource() == colorBox )
        color = (String)colorBox.getSelectedItem();

      if ( e.getSource() == csysBox ) {
        csys_str = (String)csysBox.getSelectedItem();
        // The index, not the name, is what updateGrid receives.
        csys = csysBox.getSelectedIndex();
      }
      if ( e.getSource() == epochBox ){
         str = (String)epochBox.getSelectedItem();
         epoch=2000.0;
         try {
           // Typed text such as "1975.5" gives an epoch of 1975.5. Text that is not a number falls
           // back to 2000.0, and epoch_str then reads "2000.0".
           epoch = (new Double(str)).doubleValue();
         }
         catch(NumberFormatException ee) {
            epoch=2000.0;
         }
         epoch_str = String.valueOf(epoch);
      }
    }

    public void actionPerformed(ActionEvent e) {
      if ( e.getSource() == ok_b ) {
        // Apply leaves the frame open, so several settings can be tried in turn.
        layerControl.updateGrid(selected_index, csys, epoch, color);
      }
      if ( e.getSource() == cancel_b ) {
        setVisible(false);
      }
    }

    /**
     * csys_index must lie in 0..5 to index csys_values. The listeners are already registered, so
     * any box whose selection changes here fires itemStateChanged, which rewrites its field from
     * the box. A colour not in the list leaves the box unchanged, while color keeps the given
     * value.
     */
    public void setDefault(int selected_index, int csys_index, double epoch, String color) {

      this.selected_index = selected_index;
      csys = csys_index;
      this.epoch = epoch;
      this.color = color;

      colorBox.setSelectedItem(color);
      csysBox.setSelectedItem(csys_values[csys]);
      // Only two epochs are listed. An epoch of 1975 selects "1950", and if "2000" was showing,
      // the resulting event sets epoch to 1950.0. If "1950" was already showing, no event fires
      // and epoch stays 1975.
      if(epoch>=2000.0)
         epochBox.setSelectedIndex(0);
      else
         epochBox.setSelectedIndex(1);
    }

    /**
     * Pair with restoreDefaultCursor around long work; in between, the glass pane covers the
     * content.
     */
    public void setWaitCursor(){
      glass_pane.setVisible(true);
    }
    public void restoreDefaultCursor(){
      glass_pane.setVisible(false);
    }
}
