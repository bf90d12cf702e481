/*
 * Shows a window where the user maps an overlay file's columns to symbol settings (position, size,
 * shape, color, ellipse axes and angle) or picks fixed values for size, type, sides, color,
 * coordinate system and epoch. A caller loads it with setDefault, which refills the column boxes
 * through update_colnames and then restores the earlier choices from an OverlayParam. Item events
 * keep the chosen column indices and fixed values in fields. Apply packs those fields into a new
 * OverlayParam, rereading several fixed values from their boxes, and hands it to
 * UpdateLayerControl.updateOverlayParam with the index given to setDefault.
 */
package irsa.oasis.display;

import irsa.oasis.core.OverlayParam;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JTextField;

/**
 * Acts as its own listener for every combo box and both buttons, and tells events apart by their
 * source.
 */
public class OverlayFspec extends javax.swing.JFrame 
  implements ActionListener, ItemListener {

  /**
   * Holds this for the anonymous window adapter below, where this would mean the adapter.
   */
  private JFrame f          = this;
  private JPanel glass      = null;

  private JTextField overlay_tf;
  private JComboBox lon_param_box, lat_param_box, size_param_box;
  private JComboBox type_param_box, color_param_box;
  private JComboBox shape_param_box, major_param_box, minor_param_box;
  private JComboBox ratio_param_box, angle_param_box;
  private JComboBox csys_box, type_box,side_box;
  private JComboBox size_box;
  private JComboBox color_box;
  private JComboBox epochBox;
  private JButton apply_b, cancel_b;

  /**
   * Text choices for the editable size box; the listener parses the chosen text into size.
   */
  private String[] size_box_values = {"0.1", "0.2","0.5","1.0","2.0","5.0","10.0"};
  /**
   * The position in this array is what csys holds and what Apply sends as the csys value, so the
   * order is significant.
   */
  private String[] csys_values = {"EQUJ","EQUB","ECLJ","ECLB","GAL","SGAL"};
  private double[] size_values = {0.1,0.2,0.5,1.0,2.0,5.0,10.0};
  /**
   * The trailing empty entry is selected when color comes from a column instead of a fixed value.
   */
  private String[] color_values = {
      "white", "red",    "yellow", "orange", "green",    "blue",  "magenta",   "pink",
        "cyan",  "gray","lightgray","darkgray", "black",    ""};
  /**
   * type stores the position in this list, not the text; the empty entry at index 6 is selected
   * when the shape comes from a column.
   */
  private String[] type_values = {"polygon","skeletal","starred","0","+","x",""};
  /**
   * The values run 3 to 8 without gaps, so a side value minus 3 is its index here, which
   * setDefault relies on.
   */
  private int[] side_values = {3,4,5,6,7,8};

  private Object[] data = new Object[10];
  private Font font = new Font("Courier", Font.PLAIN, 12);
  private Font bold_font = new Font("Courier", Font.BOLD, 12);
  private Color bgcolor = new Color(192,192,192);
  private Color white   = new Color(255,255,255);

  private String size_param = null;
  private String type_param = null;
  private String color_param = null;
  /**
   * These defaults match the first selections of the fixed-value boxes, which are made before the
   * listeners are attached.
   */
  private String color       = "green";
  private String csys_str    = null;
  private String epoch_str   = null;

  private int type  = 0;
  private int side  = 3;
  private int csys  = 0;
  private double size = 1.0;
  private double epoch = 2000.0;

  /**
   * Each column index is -1 for no column, otherwise a position in the colnames array last given
   * to update_colnames. side_index, csys_index and epoch_index change only in setDefault.
   */
  private int lon_index  = -1;
  private int lat_index  = -1;
  private int size_index = -1;
  private int type_index = -1;
  private int side_index = -1;
  private int color_index = -1;
  private int csys_index  = -1;
  private int epoch_index = -1;
  private int shape_index = -1;
  private int major_index = -1;
  private int minor_index = -1;
  private int ratio_index = -1;
  private int angle_index = -1;
  /**
   * Set by setDefault and passed back unchanged to updateOverlayParam on Apply.
   */
  private int selected_index = -1;

  private UpdateLayerControl layerControl = null;
  private OverlayParam param = null;

  public OverlayFspec(UpdateLayerControl layerControl) {
    setTitle("Overlay File Specification");
    setFont(font);

    // Hides rather than disposes, so the same frame and its field values are reused by the next
    // setDefault.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        f.setVisible(false);
      }
    });

    this.layerControl = layerControl;

    JPanel main_p = new JPanel();
    main_p.setBackground(bgcolor);
    main_p.setLayout(new BorderLayout());
    main_p.setBorder(BorderFactory.createRaisedBevelBorder());

    // top panel
    JPanel top_p = new JPanel();
    top_p.setLayout(new FlowLayout());
    top_p.setBackground(bgcolor);
    top_p.setFont(font);
    top_p.setBorder(BorderFactory.createRaisedBevelBorder());

    // middle panel
    GridBagLayout layout = new GridBagLayout();
    JPanel middle_p = new JPanel();
    middle_p.setLayout(layout);
    middle_p.setBackground(bgcolor);
    middle_p.setFont(font);
    middle_p.setBorder(BorderFactory.createRaisedBevelBorder());

    // GridBagLayout constraints
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.insets.top    = 1;
    constraints.insets.bottom = 1;
    constraints.insets.left   = 1;
    constraints.insets.right  = 1;
    constraints.weightx = 100;
    constraints.weighty = 100;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.anchor = GridBagConstraints.NORTHWEST;

    // bottom panel
    JPanel bottom_p = new JPanel();
    bottom_p.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
    bottom_p.setBackground(bgcolor);
    bottom_p.setBorder(BorderFactory.createRaisedBevelBorder());
    bottom_p.setFont(font);

    // top panel: overlay file name
    overlay_tf = new JTextField("", 40);
    overlay_tf.setBackground(white);
    top_p.add(new JLabel("File:"));
    top_p.add(overlay_tf);

    // middle panel
    JLabel label1 = new JLabel("Parameter");
    label1.setFont(bold_font);
    JLabel label2 = new JLabel("ColNames");
    label2.setFont(bold_font);
    addComponent(middle_p, label1, constraints, 0, 0, 1, 1);
    addComponent(middle_p, label2, constraints, 1, 0, 1, 1);

    lon_param_box = new JComboBox();
    lon_param_box.setFont(font);
    lon_param_box.setEditable(false);
    lon_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    addComponent(middle_p, new JLabel("Longitude "), constraints, 0, 1, 1, 1);
    addComponent(middle_p, lon_param_box, constraints, 1, 1, 1, 1);

    lat_param_box = new JComboBox();
    lat_param_box.setFont(font);
    lat_param_box.setEditable(false);
    lat_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    addComponent(middle_p, new JLabel("Latitude "), constraints, 0, 2, 1, 1);
    addComponent(middle_p, lat_param_box, constraints, 1, 2, 1, 1);

    size_param_box = new JComboBox();
    size_param_box.setFont(font);
    size_param_box.setEditable(false);
    size_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    addComponent(middle_p, new JLabel("Size "), constraints, 0, 3, 1, 1);
    addComponent(middle_p, size_param_box, constraints, 1, 3, 1, 1);

    type_param_box = new JComboBox();
    type_param_box.setFont(font);
    type_param_box.setEditable(false);
    type_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    // Only this row gets WEST before NORTHWEST is restored for Color. From Parameterized Shape on,
    // WEST stays set, so every fixed-value box is also anchored WEST.
    constraints.anchor = GridBagConstraints.WEST; 
    addComponent(middle_p, new JLabel("Fixed Symbol Shape "), constraints, 0, 4, 1, 1);
    addComponent(middle_p, type_param_box, constraints, 1, 4, 1, 1);

    color_param_box = new JComboBox();
    color_param_box.setFont(font);
    color_param_box.setEditable(false);
    color_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.NORTHWEST; 
    addComponent(middle_p, new JLabel("Color "), constraints, 0, 5, 1, 1);
    addComponent(middle_p, color_param_box, constraints, 1, 5, 1, 1);

    shape_param_box = new JComboBox();
    shape_param_box.setFont(font);
    shape_param_box.setEditable(false);
    shape_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.WEST;
    addComponent(middle_p, new JLabel("Parameterized Shape "), constraints, 0, 6, 1, 1);
    addComponent(middle_p, shape_param_box, constraints, 1, 6, 1, 1);

    major_param_box = new JComboBox();
    major_param_box.setFont(font);
    major_param_box.setEditable(false);
    major_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.WEST;
    addComponent(middle_p, new JLabel("Semimajor Axis "), constraints, 0, 7, 1, 1);
    addComponent(middle_p, major_param_box, constraints, 1, 7, 1, 1);

    minor_param_box = new JComboBox();
    minor_param_box.setFont(font);
    minor_param_box.setEditable(false);
    minor_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.WEST;
    addComponent(middle_p, new JLabel("Semiminor Axis "), constraints, 0, 8, 1, 1);
    addComponent(middle_p, minor_param_box, constraints, 1, 8, 1, 1);

    ratio_param_box = new JComboBox();
    ratio_param_box.setFont(font);
    ratio_param_box.setEditable(false);
    ratio_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.WEST;
    addComponent(middle_p, new JLabel("Ratio "), constraints, 0, 9, 1, 1);
    addComponent(middle_p, ratio_param_box, constraints, 1, 9, 1, 1);

    angle_param_box = new JComboBox();
    angle_param_box.setFont(font);
    angle_param_box.setEditable(false);
    angle_param_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    constraints.anchor = GridBagConstraints.WEST;
    addComponent(middle_p, new JLabel("Position Angle "), constraints, 0, 10, 1, 1);
    addComponent(middle_p, angle_param_box, constraints, 1, 10, 1, 1);


    JLabel label3 = new JLabel("FixedValues");
    label3.setFont(bold_font);
    JLabel label4 = new JLabel("Parameter");
    label4.setFont(bold_font);
    addComponent(middle_p, label4, constraints, 2, 0, 1, 1);
    addComponent(middle_p, label3, constraints, 3, 0, 1, 1);
 
    // The listener stores this box's selected index as csys.
    csys_box = new JComboBox();
    csys_box.setFont(font);
    csys_box.setEditable(false);
    csys_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    for(int i=0;i<csys_values.length;i++)
      csys_box.addItem(csys_values[i]);
    csys_box.setSelectedItem(csys_values[0]);
    addComponent(middle_p, new JLabel("Csys "), constraints, 2, 5, 1, 1);
    addComponent(middle_p, csys_box, constraints, 3, 5, 1, 1);

    epochBox = new JComboBox();
    epochBox.setFont(font);
    // Editable, so any typed epoch is accepted; the listener falls back to 2000.0 when the text is
    // not a number.
    epochBox.setEditable(true);
    epochBox.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    epochBox.addItem("2000");
    epochBox.addItem("1950");
    epochBox.setSelectedItem("2000");
    addComponent(middle_p, new JLabel("Epoch "), constraints, 2, 6, 1, 1);
    addComponent(middle_p, epochBox, constraints, 3, 6, 1, 1);

    size_box = new JComboBox();
    size_box.setFont(font);
    // Editable, so a size outside the list can be typed in.
    size_box.setEditable(true);
    size_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    for(int i=0;i<size_box_values.length;i++)
      size_box.addItem(String.valueOf(size_box_values[i]));
    size_box.setSelectedItem("1.0");
    addComponent(middle_p, new JLabel("Size "), constraints, 2, 1, 1, 1);
    addComponent(middle_p, size_box, constraints, 3, 1, 1, 1);

    type_box = new JComboBox();
    type_box.setFont(font);
    type_box.setEditable(true);
    type_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    for(int i=0;i<type_values.length;i++)
      type_box.addItem(String.valueOf(type_values[i]));
    type_box.setSelectedItem(type_values[0]);
    addComponent(middle_p, new JLabel("Type "), constraints, 2, 2, 1, 1);
    addComponent(middle_p, type_box, constraints, 3, 2, 1, 1);
   
    side_box = new JComboBox();
    side_box.setFont(font);
    // A typed value not in the list leaves the selected index at -1, which both the listener and
    // Apply turn into 3 sides.
    side_box.setEditable(true);
    side_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    for(int i=0;i<side_values.length;i++)
      side_box.addItem(String.valueOf(side_values[i]));
    side_box.setSelectedIndex(0);
    addComponent(middle_p, new JLabel("Side "), constraints, 2, 3, 1, 1);
    addComponent(middle_p, side_box, constraints, 3, 3, 1, 1);

    color_box = new JComboBox();
    color_box.setFont(font);
    color_box.setEditable(true);
    color_box.setAlignmentY(JComboBox.TOP_ALIGNMENT);
    for(int i=0;i<color_values.length;i++)
      color_box.addItem(color_values[i]);
    // color_values[4] is "green", the same as the color field's default.
    color_box.setSelectedItem(color_values[4]);
    addComponent(middle_p, new JLabel("Color "), constraints, 2, 4, 1, 1);
    addComponent(middle_p, color_box, constraints, 3, 4, 1, 1);

    apply_b  = new JButton("Apply");
    cancel_b = new JButton("Cancel");
    bottom_p.add(apply_b);
    bottom_p.add(new JLabel("        "));
    bottom_p.add(cancel_b);

    main_p.add(top_p, BorderLayout.NORTH);
    main_p.add(middle_p, BorderLayout.CENTER);
    main_p.add(bottom_p, BorderLayout.SOUTH);

    setContentPane(main_p);

    // The listeners are attached only after the fixed-value boxes are filled and selected, so
    // building the window fires no item events and the field defaults stand.
    lon_param_box.addItemListener(this);
    lat_param_box.addItemListener(this);
    size_param_box.addItemListener(this);
    type_param_box.addItemListener(this);
    color_param_box.addItemListener(this);
    shape_param_box.addItemListener(this);
    major_param_box.addItemListener(this);
    minor_param_box.addItemListener(this);
    ratio_param_box.addItemListener(this);
    angle_param_box.addItemListener(this);
    csys_box.addItemListener(this);
    epochBox.addItemListener(this);
    size_box.addItemListener(this);
    type_box.addItemListener(this);
    side_box.addItemListener(this);
    color_box.addItemListener(this);

    apply_b.addActionListener(this);
    cancel_b.addActionListener(this);

    // glass pane swallows input while the wait cursor is shown
    glass = (JPanel)getGlassPane();
    glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    glass.addMouseListener(new MouseAdapter(){});
    glass.addMouseMotionListener(new MouseMotionAdapter(){});
    glass.addKeyListener(new KeyAdapter(){});
  }

  /**
   * Sets the cell in the shared constraints, adds the component, then registers the constraints.
   * GridBagLayout.setConstraints keeps its own copy, so later changes to the shared object do not
   * move earlier components. The container must use GridBagLayout, or the cast throws
   * ClassCastException.
   */
  private void addComponent(Container container, Component component,
                            GridBagConstraints constraints,int col, int row,
                            int width, int height) {
    GridBagLayout layout = (GridBagLayout)container.getLayout();
    constraints.gridx = col;
    constraints.gridy = row;
    constraints.gridwidth  = width;
    constraints.gridheight = height;
    container.add(component);
    layout.setConstraints(component, constraints);
  }

  /**
   * Item events come for both deselection and selection. Each branch reads the box's current
   * selection rather than the event item, so both calls settle on the same value. The column boxes
   * subtract 1 to step past their leading blank entry.
   */
  public void itemStateChanged(ItemEvent evt) {
    if(evt.getSource() == lon_param_box) {
      // Example: with colnames {"ra","dec","mag"} a box holds "", "ra", "dec", "mag"; choosing
      // "dec" at box index 2 gives 1, and choosing the blank gives -1.
      lon_index = lon_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == lat_param_box) {
      lat_index = lat_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == size_param_box) {
      size_param = (String)size_param_box.getSelectedItem();
      size_index = size_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == type_param_box) {
      type_param = (String)type_param_box.getSelectedItem();
      type_index = type_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == color_param_box) {
      color_param = (String)color_param_box.getSelectedItem();
      color_index = color_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == shape_param_box) {
      shape_index = shape_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == major_param_box) {
      major_index = major_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == minor_param_box) {
      minor_index = minor_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == ratio_param_box) {
      ratio_index = ratio_param_box.getSelectedIndex()-1;
    }
    if(evt.getSource() == angle_param_box) {
      angle_index = angle_param_box.getSelectedIndex()-1;
    }

    if(evt.getSource() == size_box) {
      String size_str = (String)size_box.getSelectedItem();
      // The text must parse as a double; otherwise new Double throws NumberFormatException out of
      // this handler.
      size = new Double(size_str).doubleValue();
    }
    if(evt.getSource() == type_box) {
      // The list position is stored, e.g. "starred" gives 2 and the empty entry gives 6.
      type = type_box.getSelectedIndex();
    }
    if(evt.getSource() == side_box) {
      // Example: choosing "5" gives index 2 and side_values[2] = 5; typing "9" gives index -1, so
      // side becomes 3.
      int index = side_box.getSelectedIndex();
      if(index != -1) {
        side = side_values[index];
      }
      else
        side = 3;
    }
    if(evt.getSource() == color_box) {
      color = (String)color_box.getSelectedItem();
    }
    if(evt.getSource() == csys_box) {
      // Example: "GAL" is at index 4 of csys_values, so csys becomes 4.
      csys  = csys_box.getSelectedIndex();
    }
    if(evt.getSource() == epochBox) {
      String epochStr = (String)epochBox.getSelectedItem();
      try {
        // Example: "1950" gives 1950.0 and epoch_str "1950.0"; text that is not a number gives
        // 2000.0.
        epoch = new Double(epochStr).doubleValue();
      }
      catch(NumberFormatException e) {
        epoch = 2000.0;
      }
      epoch_str = String.valueOf(epoch);
    }

  }

  /**
   * Apply builds and sends a parameter set and leaves the window open; Cancel only hides it.
   */
  public void actionPerformed(ActionEvent evt) {
    if(evt.getSource() == apply_b) {
      // This local shadows the param field, so the object loaded by setDefault is not changed.
      OverlayParam param = new OverlayParam();
      // Both coordinate columns are needed. Otherwise the fresh OverlayParam is forwarded with
      // none of these setters called.
      if(lon_index != -1 && lat_index != -1) {
        param.setLonIndex(lon_index);
        param.setLatIndex(lat_index);
        // side_index, csys_index and epoch_index are sent as setDefault loaded them, since no
        // listener branch changes them.
        param.setTypeIndex(type_index);
        param.setSideIndex(side_index);
        param.setSizeIndex(size_index);
        param.setColorIndex(color_index);
        param.setCsysIndex(csys_index);
        param.setEpochIndex(epoch_index);
        param.setShapeIndex(shape_index);
        param.setMajorIndex(major_index);
        param.setMinorIndex(minor_index);
        param.setRatioIndex(ratio_index);
        param.setAngleIndex(angle_index);

        // Color, type, side, csys and epoch are read again from their boxes at click time. Size
        // still comes from the size field kept by the listener.
        color = (String)color_box.getSelectedItem();
        type  = type_box.getSelectedIndex();
        int index = side_box.getSelectedIndex();
        if(index == -1)
          side = 3;
        else
          side = side_values[index];

        csys = csys_box.getSelectedIndex();
        // This local shadows the epoch_str field, which keeps its earlier value.
        String epoch_str = (String)epochBox.getSelectedItem();
        try {
          epoch = new Double(epoch_str).doubleValue();
        }
        catch(NumberFormatException e) {
          epoch = 2000.0;
        }
        param.setTypeValue(type);
        param.setSideValue(side);
        param.setSizeValue(size);
        param.setColorValue(color);
        param.setCsys(csys);
        param.setEpoch(epoch);
      }
      // Runs even when the coordinate columns are unset, passing the unfilled parameter set.
      layerControl.updateOverlayParam(selected_index, param);
    }
    if(evt.getSource() == cancel_b) {
      // Only hides the window; every field keeps its value, so nothing is undone.
      setVisible(false);
    }
  }

  /**
   * Loads the window from param, which must not be null, and records selected_index for the next
   * Apply.
   */
  public void setDefault(int selected_index, OverlayParam param) {
    this.selected_index = selected_index;
    this.param = param;

    String fname = param.getFname();
    overlay_tf.setText(fname);

    // Must come before the indices are read. Refilling the boxes fires item events that set the
    // listener-kept column indices to -1, which would overwrite values loaded earlier.
    update_colnames(param.getColnames());

    lon_index = param.getLonIndex();
    lat_index = param.getLatIndex();
    // If either coordinate column is -1, the other indices, values and box selections stay as they
    // were.
    if(lon_index != -1 && lat_index != -1) {
      size_index = param.getSizeIndex();
      type_index = param.getTypeIndex();
      side_index = param.getSideIndex();
      color_index = param.getColorIndex();
      csys_index = param.getCsysIndex();
      epoch_index = param.getEpochIndex();
      shape_index = param.getShapeIndex();
      major_index = param.getMajorIndex();
      minor_index = param.getMinorIndex();
      ratio_index = param.getRatioIndex();
      angle_index = param.getAngleIndex();

      // Adding 1 turns a column index into a box index past the blank entry, e.g. column 0 becomes
      // box index 1.
      lon_param_box.setSelectedIndex(lon_index+1);
      lat_param_box.setSelectedIndex(lat_index+1);
      
      if(size_index != -1)
        size_param_box.setSelectedIndex(size_index+1);

      size = param.getSizeValue();
      // String.valueOf(1.0) is "1.0" and matches a list item. A size like 0.25 gives "0.25", which
      // the editable box shows as typed text.
      size_box.setSelectedItem(String.valueOf(size));

      if(type_index != -1) {
        type_param_box.setSelectedIndex(type_index+1);
        // Selecting "" picks the blank type entry at index 6, and the listener sets type to 6.
        // side_box has no blank entry, but it is editable, so it shows empty text with index -1,
        // and the listener sets side to 3.
        type_box.setSelectedItem("");
        side_box.setSelectedItem("");
      }
      else {
        type = param.getTypeValue();
        side = param.getSideValue();
        type_box.setSelectedIndex(type);
        // side-3 maps sides 3 to 8 onto indices 0 to 5. Any other side makes setSelectedIndex
        // throw IllegalArgumentException, and type must likewise lie in 0 to 6.
        side_box.setSelectedIndex(side-3);
      }

      if(color_index != -1) {
        color_param_box.setSelectedIndex(color_index+1);
        // "" is the last color entry, which marks the color as coming from a column.
        color_box.setSelectedItem("");
      }
      else {
        color = param.getColorValue();
        color_box.setSelectedItem(color);
      }

      if(shape_index != -1) 
        shape_param_box.setSelectedIndex(shape_index+1);
      if(major_index != -1) 
        major_param_box.setSelectedIndex(major_index+1);
      if(minor_index != -1) 
        minor_param_box.setSelectedIndex(minor_index+1);
      if(ratio_index != -1) 
        ratio_param_box.setSelectedIndex(ratio_index+1);
      if(angle_index != -1) 
        angle_param_box.setSelectedIndex(angle_index+1);

      csys = param.getCsysValue();
      epoch = param.getEpochValue();
      // String.valueOf(2000.0) is "2000.0", not the list item "2000". The editable box shows it as
      // typed text, and the listener parses it back to 2000.0.
      epoch_str = String.valueOf(epoch);
      csys_box.setSelectedIndex(csys);
      epochBox.setSelectedItem(epoch_str);
    }
    // Lays the window out again after box contents and selections have changed.
    validate();
  }

  /**
   * Gives every column box the same list, a blank followed by colnames in order, so a box index
   * minus one is a position in colnames. colnames must not be null.
   */
  public void update_colnames(String[] colnames) {
    // On the first call the boxes are still empty, so nothing is removed.
    if(lon_param_box.getItemCount() > 1) {
      lon_param_box.removeAllItems();
      lat_param_box.removeAllItems();
      size_param_box.removeAllItems();
      type_param_box.removeAllItems();
      color_param_box.removeAllItems();
      shape_param_box.removeAllItems();
      major_param_box.removeAllItems();
      minor_param_box.removeAllItems();
      ratio_param_box.removeAllItems();
      angle_param_box.removeAllItems();
    }

    // leading empty entry, so a box index minus one is the column index
    lon_param_box.addItem("");
    lat_param_box.addItem("");
    size_param_box.addItem("");
    type_param_box.addItem("");
    color_param_box.addItem("");
    shape_param_box.addItem("");
    major_param_box.addItem("");
    minor_param_box.addItem("");
    ratio_param_box.addItem("");
    angle_param_box.addItem("");

    // Adding the first item to an empty box selects it and fires the item listener. This is why
    // each column index reads -1 after a refill.
    for(int i=1;i<=colnames.length;i++) {
      lon_param_box.addItem(colnames[i-1]);
      lat_param_box.addItem(colnames[i-1]);
      size_param_box.addItem(colnames[i-1]);
      type_param_box.addItem(colnames[i-1]);
      color_param_box.addItem(colnames[i-1]);
      shape_param_box.addItem(colnames[i-1]);
      major_param_box.addItem(colnames[i-1]);
      minor_param_box.addItem(colnames[i-1]);
      ratio_param_box.addItem(colnames[i-1]);
      angle_param_box.addItem(colnames[i-1]);
    }
  }

  /**
   * Changes only the file name text; columns and selections stay as they are.
   */
  public void setOverlayTf(String fname) {
    overlay_tf.setText(fname);
  }

  /**
   * Shows the glass pane with its wait cursor and blocks mouse input to the window until
   * restoreDefaultCursor is called.
   */
  public void setWaitCursor() {
    glass.setVisible(true);
  }

  /**
   * Hides the glass pane, which brings back the normal cursor and mouse input.
   */
  public void restoreDefaultCursor() {
    glass.setVisible(false);
  }
}
