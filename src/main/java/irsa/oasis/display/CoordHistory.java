/*
 * Keeps a growing history of sky coordinates in six parallel Vectors that share one index per
 * entry, and shows them in a Swing window. addCoord appends an entry, parses it with SkyCoord to
 * fill ra and dec, publishes it as the coord.current system property and then calls update to
 * rebuild the JList. The window's buttons write the history to a fixed-width table file through
 * saveCoord, empty it, copy a selected list row into coord.current, or hide the window. The
 * indexed getters read single values back, with the no-argument forms returning the newest entry.
 */
package irsa.oasis.display;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.oasis.util.SimpleFileFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DebugGraphics;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

public class CoordHistory extends JFrame {

   /**
    * Parallel lists: entry i of each belongs to the same coordinate, so an add must touch all six,
    * and update, saveCoord and the getters read them by the same index.
    */
   private Vector lon, lat, csys, epoch, ra, dec;
   /**
    * Lets the anonymous listeners use the frame as the dialog parent and hide it.
    */
   private JFrame parent = this;
   private GridBagConstraints c;
   private GridBagLayout  gridbag;

   private Font smallFont = new Font("TimesNewRoman", Font.PLAIN, 9);
   private Font plainFont = new Font("TimesNewRoman", Font.PLAIN, 12);
   private Font lblFont   = new Font("TimesNewRoman", Font.BOLD,  12);

   private Color defaultColor = new Color(192,192,192);

   private EmptyBorder emptyBorder = new EmptyBorder(0,0,0,0);
   private BevelBorder raisedBorder = new BevelBorder(BevelBorder.RAISED);
   private BevelBorder loweredBorder = new BevelBorder(BevelBorder.LOWERED);
   private Insets fiveInset = new Insets(5,5,5,5);

   private JList list=null;
   private JLabel coordLbl=null;
   /**
    * Chooser and filter are built on the first Save As click and reused afterwards, so the filter
    * is registered only once.
    */
   private JFileChooser clChooser=null;
   private SimpleFileFilter clFilter=null;

   /**
    * Directory the save chooser opens in. It is reread from user.dir on each Save As and written
    * back after a save.
    */
   private String baseDirectory = System.getProperty("user.dir");
   private JTextField saveAs;
   private String clFile=null;

   /**
    * Initial frame size in pixels, applied through setSize.
    */
   int WIDTH=400, HEIGHT=400;

   boolean debug=false;

   /** create a window which lists the coordinate history and
       lets the user save it or pick the current coordinate. **/
   public CoordHistory() {

      super("Coordinate History");

      // Each list starts with capacity 10 and grows by 10 as coordinates are added.
      lon   = new Vector(10,10);
      lat   = new Vector(10,10);
      csys  = new Vector(10,10);
      epoch = new Vector(10,10);
      ra    = new Vector(10,10);
      dec   = new Vector(10,10);

      DebugGraphics.setFlashTime(30);

      // display panel
      JPanel pan = new JPanel();
      JPanel dp  = new JPanel();
      pan.setLayout(new BorderLayout());

      // panel with label and vector list
      this.gridbag = new GridBagLayout();
      // This one constraints object is reused for every component. GridBagLayout.setConstraints
      // stores a copy, so each component keeps the values set just before its own call.
      this.c = new GridBagConstraints();
        this.c.insets = fiveInset;
        this.c.fill = GridBagConstraints.HORIZONTAL;
        this.c.anchor = GridBagConstraints.NORTHWEST;
        this.c.weightx = 0.0;
        this.c.weighty = 0.0;
      dp.setLayout(gridbag);
      dp.setBorder(raisedBorder);

      this.coordLbl = new JLabel("Current Coordinate:");
         this.coordLbl.setFont(this.lblFont);
         this.coordLbl.setForeground(Color.black);
         this.coordLbl.setBorder(emptyBorder);
         this.c.weightx = 0.0;
         this.c.weighty = 0.0;
         this.c.fill =   GridBagConstraints.BOTH;
         this.c.gridwidth = GridBagConstraints.REMAINDER;
         this.gridbag.setConstraints(coordLbl,c);
         dp.add(coordLbl);

      this.list = new JList();
        this.list.setBorder(this.loweredBorder);
      JScrollPane scroller = new JScrollPane(this.list);
        // Weight 1.0 lets the scrolled list take up any extra window space, and REMAINDER gives it
        // a full row below the label.
        this.c.weightx = 1.0;
        this.c.weighty = 1.0;
        this.c.fill =   GridBagConstraints.BOTH;
        this.c.gridwidth = GridBagConstraints.REMAINDER;
        this.gridbag.setConstraints(scroller, c);
        dp.add(scroller);


      this.c.weightx = 0.0;
      this.c.weighty = 0.0;
      // save as button
         JButton saveAsBtn = new JButton("Save As ... "); 
         saveAsBtn.setForeground(Color.black);
         saveAsBtn.setBorder(raisedBorder);
      // Text field
         JTextField saveAs = new JTextField();
         saveAs.setEditable(false);
         saveAs.setMargin(fiveInset);
         saveAs.setToolTipText("Browse for file in which to save coordinate");
         saveAs.setBorder(loweredBorder);

        this.c.weightx = 0.0;
        this.c.weighty = 0.0;
        // RELATIVE makes the button next-to-last in its row and the text field's REMAINDER
        // completes it, so both share one row and only the field stretches.
        this.c.gridwidth = GridBagConstraints.RELATIVE;
        gridbag.setConstraints(saveAsBtn,c);
        dp.add(saveAsBtn);

        this.c.weightx = 1.0;
        this.c.gridwidth = GridBagConstraints.REMAINDER;
        this.c.fill =   GridBagConstraints.HORIZONTAL;
        gridbag.setConstraints(saveAs,c);
        dp.add(saveAs);

      // button panel
         // clear
         JButton clearBtn = new JButton("Clear");
            clearBtn.setAlignmentY(JButton.TOP_ALIGNMENT);
            clearBtn.setToolTipText("Reset coordinate list");
            clearBtn.setBorder(this.raisedBorder);
            clearBtn.setMargin(fiveInset);
         // make current
         JButton currBtn = new JButton("Make Current");
            currBtn.setAlignmentY(JButton.TOP_ALIGNMENT);
            currBtn.setToolTipText("Make selected coordinate current");
            currBtn.setBorder(this.raisedBorder);
            currBtn.setMargin(fiveInset);
         // cancel
         JButton cancelBtn = new JButton("Cancel");
            cancelBtn.setAlignmentY(JButton.TOP_ALIGNMENT);
            cancelBtn.setToolTipText("Remove this window");
            cancelBtn.setBorder(this.raisedBorder);
            cancelBtn.setMargin(fiveInset);

         // assemble into panel
         Box bp = Box.createHorizontalBox();
         bp.setBackground(this.defaultColor);
          bp.add(currBtn);
            bp.add(Box.createHorizontalStrut(5));
          bp.add(clearBtn);
            bp.add(Box.createHorizontalStrut(5));
          bp.add(cancelBtn);
          JPanel bp1 = new JPanel();
            bp1.add(bp);

      // BorderLayout puts the list panel in the middle and the button row along the bottom.
      pan.add(dp, "Center");
      pan.add(bp1, "South");

   this.setContentPane(pan);
   this.setSize(this.WIDTH, this.HEIGHT);

   // Add listener for Save As button
    saveAsBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if( clFilter == null ) {
           String[] extensions = {"tbl", "TBL"};
           clFilter = new SimpleFileFilter(extensions, "Table file (.tbl)");
        }
        if( clChooser == null ) {
          clChooser = new JFileChooser();
          clChooser.addChoosableFileFilter(clFilter);
          clChooser.setFileFilter(clFilter);
          // Directories can be picked as well as files, which the listener handles below.
          clChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        baseDirectory = System.getProperty("user.dir");
        clChooser.setCurrentDirectory(new File(baseDirectory));
        int ret = clChooser.showSaveDialog(parent);
        if( ret == JFileChooser.APPROVE_OPTION ) {
          File file = clChooser.getSelectedFile();
          if( file != null ) {
            // Picking a directory saves into data.tbl inside it. For example, choosing a directory
            // named out writes out + separator + data.tbl.
            if( file.isDirectory() ) {
              baseDirectory = file.getPath();
              saveAs.setText(baseDirectory+File.separator+"data.tbl");
            } else {
              baseDirectory = file.getParent();
              saveAs.setText(file.getPath());
            }
            saveCoord(saveAs.getText());
            // Writing user.dir back makes the next Save As open in the directory just used,
            // because the listener rereads it before showing the chooser.
            System.setProperty("user.dir", baseDirectory);
          }
        }
      }
   });

   // Add listener for clear button
   clearBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      // Empties the six lists. The JList is then given a single empty string as its only row, and
      // the current-coordinate label is left as it was.
      clear();
      Vector lst = new Vector(5,5);
      lst.add(new String(""));
      list.setListData(lst);
    }
   });

   // Add listener for make current button
   currBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      // The selected row is the space-joined text built by update, so coord.current receives lon,
      // lat, system and epoch exactly as displayed.
      String name = (String)list.getSelectedValue();
      if( name != null ) {
 	 System.setProperty("coord.current",name);
	 coordLbl.setText("Current Coordinate: "+name);
       }
    }
   });

   // Add listener for cancel button
   cancelBtn.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      // Only hides the frame; the history stays in memory.
      parent.setVisible(false);
    }
   });

 }

 /**
  * Overwrites file with a header row of pipe-separated, right-justified column names, then one row
  * per entry in the same widths. If the file can't be opened, it beeps, shows an error dialog and
  * writes nothing.
  */
 void saveCoord(String file){
    // Example: 12.5 formats as 12.500000, which fixedWidth then pads on the left to 13 characters.
    DecimalFormat format = new DecimalFormat("#####0.000000");
      File cordFile = null;
      FileOutputStream outStrm = null;
      PrintStream out = null;
      try {
        cordFile = new File(file);
        outStrm = new FileOutputStream(cordFile);
        out = new PrintStream(outStrm);
      } catch( FileNotFoundException e) {
        this.errorBeep("problem creating outputStream");
        return;
      }
      // Column widths are 14, 14, 5, 6, 13 and 13. Each data row uses a space where the header has
      // a pipe, so the columns line up.
      out.print("|"+fixedWidth("lon", 14));
      out.print("|"+fixedWidth("lat", 14));
      out.print("|"+fixedWidth("sys", 5));
      out.print("|"+fixedWidth("epoch", 6));
      out.print("|"+fixedWidth("ra", 13));
      out.print("|"+fixedWidth("dec", 13));
      out.println("|");
      for( int i=0; i < this.lon.size(); i++) {
        out.print(" "+fixedWidth((String)lon.elementAt(i), 14));
        out.print(" "+fixedWidth((String)lat.elementAt(i), 14));
        out.print(" "+fixedWidth((String)csys.elementAt(i), 5));
        out.print(" "+fixedWidth((String)epoch.elementAt(i), 6));
        out.print(" "+fixedWidth(format.format(((Double)ra.elementAt(i)).doubleValue()), 13));
        out.print(" "+fixedWidth(format.format(((Double)dec.elementAt(i)).doubleValue()), 13));
        out.println(" ");
      }
      // Closing the PrintStream also closes the file stream under it.
      out.close();
    }

   /**
    * Rebuilds the whole JList from the parallel lists, with each row being lon, lat, csys and
    * epoch joined by single spaces, such as "10.68 41.27 eq j2000".
    */
   public void update() {

      Vector lst = new Vector(5,5);

      // add each coordinate
      for( int i=0; i < this.lon.size(); i++) {
          lst.add(
	     ((String)this.lon.elementAt(i)) + " " +
	     ((String)this.lat.elementAt(i)) + " " +
	     ((String)this.csys.elementAt(i)) + " " +
	      (String)this.epoch.elementAt(i));
      }
      this.list.setListData(lst);
    }

   /**
    * Replaces the six lists with new empty ones and doesn't touch the JList, which the Clear
    * button refreshes itself. The gc call is only a request to the JVM.
    */
   public void clear() {
     lon    = new Vector(10,10);
     lat    = new Vector(10,10);
     csys   = new Vector(10,10);
     epoch  = new Vector(10,10);
     ra     = new Vector(10,10);
     dec    = new Vector(10,10);
     System.gc();
    }

   /**
    * Appends lon, lat and csys at once. ra, dec and epoch come from the parse, or from the catch
    * block when SkyCoord rejects the string. The list is then refreshed.
    */
   public void addCoord(String lon, String lat, String csys, String epoch) {
      this.lon.add(lon); this.lat.add(lat); this.csys.add(csys);

      // The epoch is added to the parse string only when csys starts with EQ or EC in either case.
      // For example, lon 10.68, lat 41.27, csys eq and epoch j2000 give "10.68 41.27 eq j2000",
      // while any other csys leaves the epoch out.
      try {
        // create coord object from input params
        String coordString = lon+" "+lat+" "+csys;
          // epoch component only needed for eq and ec systems
          if(csys.substring(0,2).equals("EQ")||
             csys.substring(0,2).equals("eq")||
             csys.substring(0,2).equals("EC")||
             csys.substring(0,2).equals("ec") )
	  { coordString += " "+epoch; }
        // coord.current is set before parsing, so it changes even when SkyCoord then throws.
        System.setProperty("coord.current", coordString);
        SkyCoord coord = new SkyCoord(coordString);
        // ra and dec hold the coordinate converted to output system 0 at epoch 2000, read back
        // through lon() and lat().
        coord.setOutputSystem(0);
        coord.setOutputEpoch(2000.);
        this.ra.add(new Double(coord.lon())); this.dec.add(new Double(coord.lat()));
        // only input systems 0 through 3 carry an epoch
        if(coord.getInputSystem() == 0 ||
	   coord.getInputSystem() == 1 ||
	   coord.getInputSystem() == 2 ||
	   coord.getInputSystem() == 3)
	   { this.epoch.add(epoch); }
	else
	   { this.epoch.add(""); }

	 // The label changes only when the parse succeeds.
	 coordLbl.setText("Current Coordinate: "+coordString);
      } catch (SkyCoordException e) {
        // The failed entry still gets ra and dec of 0 and an empty epoch, alongside the lon, lat
        // and csys already added.
        this.ra.add(new Double(0.)); this.dec.add(new Double(0.));
	this.epoch.add("");
      }
      // Runs after both the success and the failure path.
      this.update();
    }

   /**
    * The no-argument getters read the newest entry. With an empty history they pass -1, which the
    * size check turns into null here, and into 0 for getRA and getDec.
    */
   public String getLon() { return this.getLon(this.lon.size()-1);}
   public String getLon(int index) {
     if(this.lon.size() > 0 && index < this.lon.size()){
       return (String)this.lon.elementAt(index);
     } else {
       return null;
     }
    }

   public String getLat() { return this.getLat(this.lat.size()-1);}
   public String getLat(int index) {
     if(this.lat.size() > 0 && index < this.lat.size()) {
       return (String)this.lat.elementAt(index);
     } else {
       return null;
     }
    }

   public String getCsys() { return this.getCsys(this.csys.size()-1);}
   public String getCsys(int index) {
     if(this.csys.size() > 0 && index < this.csys.size()) {
       return (String)this.csys.elementAt(index);
     } else {
       return null;
     }
    }

   public String getEpoch() { return this.getEpoch(this.epoch.size()-1);}
   public String getEpoch(int index) {
     if(this.epoch.size() > 0 && index < this.epoch.size()){
       return (String)this.epoch.elementAt(index);
     } else {
       return null;
     }
    }

   public double getRA() { return this.getRA(this.ra.size()-1);}
   public double getRA(int index) {
     if(this.ra.size() > 0 && index < this.ra.size()) {
       // The stored Double is unboxed to the primitive return type.
       return (Double)this.ra.elementAt(index);
     } else {
       return 0.;
     }
    }

   public double getDec() { return this.getDec(this.dec.size()-1);}
   public double getDec(int index) {
     if(this.dec.size() > 0 && index < this.dec.size()) {
       return (Double)this.dec.elementAt(index);
     } else {
       return 0.;
     }
    }
    
    /**
    * This method return a fixed width string from the input string.
    * If the input length is less than the requested width, the
    * string is padded with blanks, otherwise, it is truncated.
    */
    static String fixedWidth(String in, int length) {
      // Fills length blanks, then copies in right-aligned, so fixedWidth("lon", 14) gives 11
      // spaces followed by lon. When in is longer than length, the offset clamps to 0 and only the
      // first length characters are kept, so fixedWidth("abcdefgh", 6) gives "abcdef".
      StringBuffer out=new StringBuffer(length);
      int i,j=0, inlen = in.length();

      // initialize with blanks
      for( i=0; i < length; i++) out.append(' ');

      // start writing characters
      // right justify
      i = length - inlen;
      if( i < 0 ) i = 0;
      for( j=0; j < inlen; j++) {
        if( j+i < length) out.setCharAt(j+i, in.charAt(j));
      }

      return new String(out);
    }

    /**
     * True when cmd holds only space characters, including the empty string. Tabs and other
     * whitespace count as non-blank.
     */
    private boolean isblank(String cmd) {
      int i=0;
      char c;
      while ( i < cmd.length()) {
        c = cmd.charAt(i);
        if( c != ' ' ) return false;
        i++;
      }
      return true;
    }

      // Produce error beep 
   private void errorBeep(String txt) {
     // Beeps, then blocks on a modal error dialog titled "Click OK" that shows txt. saveCoord
     // calls it when the output file can't be opened.
     Toolkit.getDefaultToolkit().beep();
  JOptionPane.showMessageDialog(null, txt,
        "Click OK", JOptionPane.ERROR_MESSAGE);
   }
}
