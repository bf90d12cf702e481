/*
 * Embeds one plot in an applet, loads up to ten data sets named by applet parameters at startup,
 * and offers menus and pop-up frames to add data sets and labels, reformat, fill, print and read
 * help. init builds the menus, reads the size, color and data parameters, and sends each data URL
 * or file through a format dispatch like the one in general_read: ascii streams go to the plain
 * reader, xml files go through PlotSet and an index-based read, and any other format goes to the
 * column-named reader. The Open and Add Dataset dialogs collect the same inputs interactively and
 * call general_read. The fields _dataurl, _xname, _yname, _xlabel and _ylabel carry parameter
 * values into those dialogs, _directory is shared by the file choosers, and ihttp tells read_xml
 * to delete a downloaded temporary copy.
 */
package ptolemy.plot;

import irsa.util.GetURL;
import irsa.oasis.util.PrintUtilities;
import irsa.xml.PlotSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The plot sits in the content pane's north area, and every menu, button and dialog action works
 * on that single _plot instance, which a subclass may supply through newPlot.
 */
public class PlotApplet extends JApplet {

    ///////////////////////////////////////////////////////////////////
    ////                         public methods                    ////

    /** Return a string describing this applet.
     * @return A string describing this applet.
     */
    public String getAppletInfo() {
        return "PlotApplet 5.1p1: A data plotter.\n"
            + "By: Alex Sample, asample@plot.example and\n"
            +" Jordan Doe, jdoe@plot.example\n"
            + "($Id: PlotApplet.java,v 1.47 2001/01/26 21:02:15 jdoe Exp $)";
    }

    /** Return a two dimensional array of strings describing the
     *  parameters understood by this applet.  The second dimension
     *  is always 3.  It contains in sequence the parameter name,
     *  the type of the parameter, and a string describing the parameter.
     *  @return A 2D array of strings describing the parameters.
     */
    public String[][] getParameterInfo() {
        // The numbered entries match the ten slots init allocates per column kind; init reads them
        // as dataurlN, xnameN, ynameN, yerrlowN and yerrhighN with N counting up from 1.
        String[][] _paramInfo = {
            { "background", "hexcolor value", "background color" },
            { "foreground", "hexcolor value", "foreground color" },
            { "dataurl", "url", "the URL of the data to plot" },
            { "height", "integer", "100" },
            { "width", "integer", "100" },
            { "legend", "", "" },
            { "dtype", "", "" },
            { "con", "", "" },
            { "title", "", "" },
            { "xlabel", "", "" },
            { "ylabel", "", "" },
            { "dataurl1", "", "" },
            { "dataurl2", "", "" },
            { "dataurl3", "", "" },
            { "dataurl4", "", "" },
            { "dataurl5", "", "" },
            { "dataurl6", "", "" },
            { "dataurl7", "", "" },
            { "dataurl8", "", "" },
            { "dataurl9", "", "" },
            { "dataurl10", "", "" },
            { "xname1", "", "" },
            { "xname2", "", "" },
            { "xname3", "", "" },
            { "xname4", "", "" },
            { "xname5", "", "" },
            { "xname6", "", "" },
            { "xname7", "", "" },
            { "xname8", "", "" },
            { "xname9", "", "" },
            { "xname10", "", "" },
            { "yname1", "", "" },
            { "yname2", "", "" },
            { "yname3", "", "" },
            { "yname4", "", "" },
            { "yname5", "", "" },
            { "yname6", "", "" },
            { "yname7", "", "" },
            { "yname8", "", "" },
            { "yname9", "", "" },
            { "yname10", "", "" },
            { "yerrlow1", "", "" },
            { "yerrlow2", "", "" },
            { "yerrlow3", "", "" },
            { "yerrlow4", "", "" },
            { "yerrlow5", "", "" },
            { "yerrlow6", "", "" },
            { "yerrlow7", "", "" },
            { "yerrlow8", "", "" },
            { "yerrlow9", "", "" },
            { "yerrlow10", "", "" },
            { "yerrhigh1", "", "" },
            { "yerrhigh2", "", "" },
            { "yerrhigh3", "", "" },
            { "yerrhigh4", "", "" },
            { "yerrhigh5", "", "" },
            { "yerrhigh6", "", "" },
            { "yerrhigh7", "", "" },
            { "yerrhigh8", "", "" },
            { "yerrhigh9", "", "" },
            { "yerrhigh10", "", "" },
            { "label", "", "" },
            { "xpos", "", "" },
            { "ypos", "", "" },
            { "plotidx", "", "" },
        };
        return _paramInfo;
    }

    /**
     * Builds the applet in one pass: plot creation and sizing, menus and listeners, colors, the
     * two plot buttons, then parameter-driven loading of each data set, and last the title, axis
     * labels and an optional arrow label. A validation or read failure shows a dialog and returns
     * at once, so every later data set, the title, the labels and the final fill are skipped,
     * while data sets already read stay in the plot.
     */
    public void init() {
        super.init();

        // newPlot is consulted only while no plot exists, so a plot already present when init runs
        // is reused rather than replaced.
        if(_plot == null) {
            _plot = newPlot();
        }
        getContentPane().add(_plot, BorderLayout.NORTH);

        // A missing width or height parameter defaults to 400; a value that is present but not an
        // integer makes parseInt throw NumberFormatException out of init.
        String widthspec = getParameter("width");
        int width;

        if(widthspec != null) {
            width = Integer.parseInt(widthspec);
        } else {
            width = 400;
        }

        String heightspec = getParameter("height");
        int height;

        if(heightspec != null) {
            height = Integer.parseInt(heightspec);
        } else {
            height = 400;
        }

        // The plot gets 30 pixels less than the requested height, e.g. width 500 and height 400
        // give a 500 by 370 plot.
        _setPlotSize(width, height - 30);
        // This grey is later replaced by the background parameter color, or white when that
        // parameter is absent, when _plot.setBackground runs again below.
        _plot.setBackground(new Color(0xe5e5e5));
        
        // Mnemonics give Alt-key access: F for File, P for the menu titled Plot, R for the menu
        // titled Reset, D for Dataset Panel, L for Label Panel and H for Help.
        _fileMenu.setMnemonic(KeyEvent.VK_F);
        _editMenu.setMnemonic(KeyEvent.VK_P);
        _specialMenu.setMnemonic(KeyEvent.VK_R);
        _datasetMenu.setMnemonic(KeyEvent.VK_D);
        _labelMenu.setMnemonic(KeyEvent.VK_L);
        _helpMenu.setMnemonic(KeyEvent.VK_H);

        // Ctrl+O and Ctrl+P are the accelerators; the item texts also become action commands
        // below, which FileMenuListener matches as strings.
        JMenuItem[] fileEntries = {  new JMenuItem("Open",KeyEvent.VK_O),
                                    new JMenuItem("Print",KeyEvent.VK_P),
                                };

        fileEntries[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
                                        Event.CTRL_MASK));
        
        fileEntries[1].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                                        Event.CTRL_MASK));

        FileMenuListener fml = new FileMenuListener();

        for(int i = 0; i < fileEntries.length; i++) {
            // Setting the command to the item text means renaming an item changes which listener
            // branch it reaches, e.g. relabelling Open to Load would make it do nothing.
            fileEntries[i].setActionCommand(fileEntries[i].getText());
            fileEntries[i].addActionListener(fml);
            _fileMenu.add(fileEntries[i]);
        }

        _menubar.add(_fileMenu);

        // No action command is set, which works because FormatListener ignores the command and
        // always opens the formatter.
        JMenuItem formatEntry = new JMenuItem("Format",KeyEvent.VK_F);
        formatEntry.addActionListener(new FormatListener());
        _editMenu.add(formatEntry);

        // SpecialMenuListener also recognises About, Help, Reset axes, Clear and Sample plot, but
        // Fill is the only item this menu holds, so only that branch is reachable from here.
        JMenuItem[] specialEntries = {  new JMenuItem("Fill", KeyEvent.VK_F)
                                     };
        SpecialMenuListener sml = new SpecialMenuListener();

        for(int i = 0; i < specialEntries.length; i++) {
            specialEntries[i].setActionCommand(specialEntries[i].getText());
            specialEntries[i].addActionListener(sml);
            _specialMenu.add(specialEntries[i]);
        }

        // Menus appear in the order they are added: File, Reset, Plot, Dataset Panel, Label Panel,
        // Help.
        _menubar.add(_specialMenu);
        _menubar.add(_editMenu);

        // Dataset Panel and Label Panel both use the command Control; they are told apart by
        // having separate listeners, not by the command string.
        JMenuItem[] dataEntries = {  new JMenuItem("Control"),
                                  };
        DataSetListener dsl = new DataSetListener();

        for(int i = 0; i < dataEntries.length; i++) {
            dataEntries[i].setActionCommand(dataEntries[i].getText());
            dataEntries[i].addActionListener(dsl);
            _datasetMenu.add(dataEntries[i]);
        }

        _menubar.add(_datasetMenu);

        JMenuItem[] labEntries = {  new JMenuItem("Control",KeyEvent.VK_C)
                                 };
        LabelListener refltn = new LabelListener();

        for(int i = 0; i < labEntries.length; i++) {
            labEntries[i].setActionCommand(labEntries[i].getText());
            labEntries[i].addActionListener(refltn);
            _labelMenu.add(labEntries[i]);
        }

        _menubar.add(_labelMenu);

        // Each text must equal a string HelpMenuListener compares, e.g. DataSet with a capital S;
        // a mismatch gives an item that shows nothing.
        JMenuItem[] helpEntries = { new JMenuItem("Open"),
                                    new JMenuItem("Print"),
                                    new JMenuItem("Format"),
                                    new JMenuItem("Fill"),
                                    new JMenuItem("DataSet"),
                                    new JMenuItem("Label")
                                  };
        HelpMenuListener hml = new HelpMenuListener();

        for(int i = 0; i < helpEntries.length; i++) {
            helpEntries[i].setActionCommand(helpEntries[i].getText());
            helpEntries[i].addActionListener(hml);
            _helpMenu.add(helpEntries[i]);
        }

        _menubar.add(_helpMenu);

        setJMenuBar(_menubar);

	// Get alternate background color.
        Color background = Color.white;
        // A background parameter is turned into a color by PlotBox.getColorByName; without it the
        // applet, plot and content pane all become white.
        String colorspec = getParameter("background");
        if (colorspec != null) {
            background = PlotBox.getColorByName(colorspec);
        }
        setBackground(background);
        // Paint the plot and the content pane in the background color.
        _plot.setBackground(background);
	getContentPane().setBackground(background);

	// Get alternate foreground color.
        Color foreground = Color.black;
        // The foreground parameter works the same way and defaults to black; it is applied to the
        // applet and the plot.
        colorspec = getParameter("foreground");
        if (colorspec != null) {
            foreground = PlotBox.getColorByName(colorspec);
        }
        setForeground(foreground);
        _plot.setForeground(foreground);

	_plot.setVisible(true);

	// Add the buttons

        if(_plot._dabutton == null)
            _plot._dabutton = new JButton("Add Dataset");
        // The Add Dataset button opens the data set dialog in add mode (false), which labels its
        // confirm button Add and keeps the plot's current axis labels after loading. _open returns
        // as soon as its frame is visible, so the fill and repaint here run before the user picks
        // anything; the dialog's own handler fills again after loading.
        _plot._dabutton.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent e) {
                                                  _open(false);
                                                  ((Plot) _plot).fillPlot();
                                                  ((Plot) _plot).repaint();
                                              }
                                          });

        if(_plot._labutton == null)
            _plot._labutton = new JButton("Add Label");
        // The Add Label button works the same way: _addLabel returns once its frame is shown, and
        // that frame's Add handler repaints after each label.
        _plot._labutton.addActionListener(new ActionListener() {
                                              public void actionPerformed(ActionEvent e) {
                                                  _addLabel();
                                                  ((Plot) _plot).fillPlot();
                                                  ((Plot) _plot).repaint();
                                              }
                                          });
        
        File file = null;
        JRadioButton button = null;    
	JTextField filebutton = null;
        String title=null, legend=null;
        String dtype=null, label=null;
        String xpos=null,ypos=null;
        String con=null, plotidxtr=null;

        // These parameters are read once here; dtype defaults to ipac, which selects the column
        // reader and its validation below.
        title = getParameter("title");
        legend = getParameter("legend");
        dtype=getParameter("dtype");
        if(dtype == null) dtype = "ipac";
        label=getParameter("label");
        xpos=getParameter("xpos");
        ypos=getParameter("ypos");
        con=getParameter("con");
        plotidxtr=getParameter("plotidx");

        // plotidx defaults to 0 and is later handed to general_read: a negative value makes an xml
        // load open read_xml's plot chooser, while any other value reads that plot index directly.
        if(plotidxtr != null) plotidx=Integer.parseInt(plotidxtr);
        else plotidx = 0;

        boolean blank = true;

        // blank ends up true when con is absent, empty after trimming, or exactly connected, and
        // false for any other text; the open dialog produces the same flag from its checked Line
        // Connectd box.
        if(con != null) {
            con = con.trim();
            if( (con.equals("connected")) || (con.length() <= 0) ) {
                blank = true;
            } else blank = false;
        } else blank = true;
        
        int dataseries = 0;
        int error = 0;
        // Counts the data sets found below; the loading loop runs this many times.
        int datasetnum = 0;
        
        // _xlabel and _ylabel are kept for File > Open, which restores them after loading; _xname
        // and _yname come from the first data set only and prefill the dialog's name fields.
        _xlabel = getParameter("xlabel");	
        _ylabel = getParameter("ylabel");
        _xname = getParameter("xname1");
        _yname = getParameter("yname1");

        // Ten slots per column kind; x errors and y limits have no applet parameter and are always
        // empty strings here.
        String[] dataurl = new String[10];
        String[] xname = new String[10];
        String[] yname = new String[10];
        String[] yerrlow = new String[10];
        String[] yerrhigh = new String[10];
        String[] xerrlow = new String[10];
        String[] xerrhigh = new String[10];
        String[] ylimit = new String[10];

        // The unnumbered dataurl parameter is not loaded at startup; it only prefills the File
        // field of the open dialog.
        _dataurl = getParameter("dataurl");	
      
        // Collects consecutive dataurlN parameters from 1 to 10 and stops at the first gap: with
        // dataurl1 and dataurl3 set but no dataurl2, only one data set is loaded and datasetnum is
        // 1.
        for(int i = 0; i < 10; i++) {
            String url = new String("dataurl" + ( 1+i ));	    
            if(getParameter(url) == null) break;
            dataurl[i] = new String(getParameter(url));
            datasetnum++;

            String xn = new String("xname" + ( 1+i ));	    
            if(getParameter(xn) != null) {
                xname[i] = new String(getParameter(xn).trim()); 
            } else {
                // Storing empty strings keeps the length checks in the loading loop away from
                // null.
                xname[i] = "";   // a parameter not given is empty
            }
            
            String yn = new String("yname" + ( 1+i ));
            if(getParameter(yn) != null) {
                yname[i] = new String(getParameter(yn).trim());
            } else {
                yname[i] = "";   // a parameter not given is empty
            }

            String yerrlw = new String("yerrlow" + ( 1+i ));
            if(getParameter(yerrlw) != null) {
                yerrlow[i] = new String(getParameter(yerrlw).trim());
            } else {
                yerrlow[i] = "";   // a parameter not given is empty
            }
            
            String yerrhigh_s = new String("yerrhigh" + ( 1+i ));
            if(getParameter(yerrhigh_s) != null) {
                yerrhigh[i] = new String(getParameter(yerrhigh_s).trim());
            } else {
                yerrhigh[i] = "";   // a parameter not given is empty
            }

            // These three have no applet parameters, so the column reader always gets empty
            // strings for them from init.
            xerrlow[i] = new String("");
            xerrhigh[i] = new String("");          
            ylimit[i] = new String("");

        }


	// The plot is cleared once before the loop and the loop clears nothing, so all data sets read
	// below end up together in the same plot.
	_plot.clear(false);	
        for(int i = 0; (i < datasetnum) && (dataurl[i] != null); i++) {
            
            // Data set i uses color index i and marker index i, e.g. the third data set uses index
            // 2 for both.
            int pl = i;
            int pt = i;

            _plot.setPlotColor(pl);
            _plot.setPlotMarker(pt);
	    
            // check for input error
            if(dtype.equals("ipac")){
                // Only the exact dtype ipac is validated: both column names are required, and the
                // low and high y error columns must be given together. Any other dtype besides
                // ascii and xml skips these checks yet still goes to the column reader.
                if((xname[i].length() == 0) || (yname[i].length() == 0)) {
                    JOptionPane.showMessageDialog(this, "Please input column names.\n");
                    return;
                } else if( ((yerrlow[i].length() == 0) && (yerrhigh[i].length() != 0)) || 
                           ( (yerrlow[i].length() != 0) && (yerrhigh[i].length() == 0)) ) {
                    JOptionPane.showMessageDialog(this, "Please input both low and high limit of error.\n");
                    return;
                }
            }
            
            // Any value starting with http, https included, is opened as a URL; every other value
            // is treated as a local file path.
            if(dataurl[i].startsWith("http")) {
                try {
                    URL dataurl_ = new URL(dataurl[i]);

                    // ascii streams go to the plain reader with no URL base, xml goes through
                    // general_read, and every other format goes to the column reader with this
                    // set's names plus the shared legend and line flag.
                    if(dtype.equals("ascii")) {
                        // for ascii data format.
                        InputStream datain = dataurl_.openStream();
                        _read(null,datain);
                    } else if(dtype.equals("xml")) {
                        // general_read catches its own I/O errors and shows its own dialog, so a
                        // failing xml URL does not stop this loop the way the catches below do.
                        general_read(dataurl[i], dtype, xname[i], yname[i], yerrlow[i], yerrhigh[i], xerrlow[i], xerrhigh[i], ylimit[i], legend, blank, plotidx);
                    } else {
                        InputStream datain = dataurl_.openStream();
                        // The same legend parameter is passed for every data set, and the URL
                        // string itself is passed as the last argument.
                        _read(datain, xname[i], yname[i], yerrlow[i], yerrhigh[i], xerrlow[i], xerrhigh[i], ylimit[i], legend, blank, dataurl[i]);
                    }                
                } catch ( MalformedURLException x ) {
                    // Either failure ends init for this and every later data set, leaving earlier
                    // sets loaded and titles unset.
                    JOptionPane.showMessageDialog(this, "Please your URL address.\n");
                    return;
                } catch ( IOException e ) {
                    JOptionPane.showMessageDialog(this, "Open file error.\n");
                    return;
                }
            } else {
                try {
                    if(dtype.equals("ascii")) {
                        // for ascii data format.
                        InputStream datain = new FileInputStream(dataurl[i]);
                        _read(null,datain);
                    } else if(dtype.equals("xml")) {
                        // A local xml file always goes through read_xml, whose chooser lists the
                        // file's plots, whatever plotidx holds; read_xml prints its errors instead
                        // of throwing, so the loop continues.
                        read_xml(dataurl[i]);
                    } else {
                        InputStream datain = new FileInputStream(dataurl[i]);
                        _read(datain, xname[i], yname[i], yerrlow[i], yerrhigh[i], xerrlow[i], xerrhigh[i], ylimit[i], legend, blank, dataurl[i]);
                    }
                } 
                catch ( FileNotFoundException e ) {
                    // FileNotFoundException is caught before its superclass IOException so a
                    // missing file gets its own message.
                    JOptionPane.showMessageDialog(this, "File cannot be find.\n");
                    return;
                } catch ( IOException e ) {
                    JOptionPane.showMessageDialog(this, "File reading error.\n");
                    return;
                }
            }
        }

        // The optional label parameter is drawn as a blue arrow label at x equal to the xpos
        // parameter and y equal to the second element of the y range after all data is loaded,
        // e.g. a range of {0.0, 12.5} puts it at y 12.5.
        double[] range = _plot.getYRange();
        Double temp = new Double(range[1]);
 
        // Title and axis labels are only set when the parameter is present and non-empty, so an
        // empty parameter leaves the plot's own value.
        if(title != null) {
            if(title.length() > 0) _plot.setTitle(title);
        }

        if(_xlabel != null) {
            if(_xlabel.length() > 0) _plot.setXLabel(_xlabel);
        }

        if(_ylabel != null) {
            if(_ylabel.length() > 0) _plot.setYLabel(_ylabel);
        }

        if(label != null) {
            if(label.length() > 0) {
                _plot.addLabel("arrow", label, "blue", xpos, temp.toString());
            }
        }

        // fillPlot, which the Fill help text describes as rescaling the plot to the window, runs
        // after all data and labels are in place.
        _plot.fillPlot();
        ((Plot)_plot).fillPlot();
    }

    /** Create and return a new instance of Plot.  This method is used
     *  by subclasses to instantiate a plot of their choosing.  In this base
     *  class, it instantiate a Plot.
     *  @return A new instance of Plot.
     */
    public PlotBox newPlot() {
        // init calls this only while _plot is null; because other methods cast _plot to Plot, an
        // override must return a Plot or a subclass or those casts throw ClassCastException.
        return new Plot();
    }

    /** Return the _plot.  This provides public access to the plot that
     *  is embedded in this applet.
     *  @return The instance of PlotBox (or a derived class) that
     *   is embedded in this applet.
     */
    public PlotBox plot() {
        return _plot;
    }

    ///////////////////////////////////////////////////////////////////
    ////                         protected methods                 ////

    protected void _addLabel() {
        // Opens a non-modal frame to add labels: text, x, y, color and symbol. The method returns
        // once the frame is visible and the Add handler does the work later; the frame stays open
        // for further labels until Close Window disposes it. One constraints object is reused
        // because GridBagLayout copies the constraints on each add; rows 1 to 6 run down the frame
        // with captions in column 1 and inputs in column 2.
        GridBagConstraints grid = new GridBagConstraints();
        final JFrame f=new JFrame("QtPlot: Add Plot Label");
	f.setSize(330,150);
	f.setLocation(300,150);
		
        Container cp=f.getContentPane();
        cp.setLayout(new GridBagLayout());
        cp.setBackground (new Color(0xe5e5e5));
		
        grid.weightx = 1.0;
        grid.weighty = 1.0;
        grid.fill = GridBagConstraints.BOTH;

        final JTextField label=new JTextField(40);
        label.setBackground(Color.white);
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 1;
        cp.add(new JLabel(" Label:"), grid);
        grid.gridwidth = 1;
        grid.gridx = 2;
        cp.add(label, grid);

        final JTextField xpos=new JTextField(20);
        xpos.setBackground(Color.white);
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 2;
        cp.add(new JLabel(" x :"), grid);
        grid.gridwidth = 1;
        grid.gridx = 2;
        cp.add(xpos, grid);

        final JTextField ypos=new JTextField(20);
        ypos.setBackground(Color.white);
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 3;
        cp.add(new JLabel(" y:"), grid);
        grid.gridwidth = 1;
        grid.gridx = 2;
        cp.add(ypos, grid);


        // Both combo boxes list the plot's color and marker name arrays, and their selected names,
        // not indices, are passed to addLabel.
        final JComboBox colors=new JComboBox(_plot._colorStr);
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 4;
        cp.add(new JLabel(" Plot Color:"), grid);
        grid.gridwidth = 1;
        grid.gridx = 2;
        cp.add(colors, grid);
        
        final JComboBox symbols=new JComboBox(_plot._markerStr);
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 5;
        cp.add(new JLabel(" Plot Symbol:"), grid);
        grid.gridwidth = 1;
        grid.gridx = 2;
        cp.add(symbols, grid);

        JButton I=new JButton("Add");
        JButton C=new JButton("Close Window");
        grid.gridwidth = 1;
        grid.gridx = 1;
        grid.gridy = 6;
        cp.add(I, grid);
        grid.gridx = 2;
        cp.add(C,grid);

        f.setVisible(true);
        
        I.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent e) {
                                    // Fields are trimmed and passed on as strings; since trim
                                    // never returns null, empty fields reach addLabel as empty
                                    // strings. The argument order is marker name, text, color
                                    // name, x, then y.
                                    String label1=label.getText().trim();
                                    String xposition=xpos.getText().trim();
                                    String yposition=ypos.getText().trim();
                                    String colorname=(String)colors.getSelectedItem();
                                    String markername=(String)symbols.getSelectedItem();

                                    if((label1 != null) && (xposition != null) && (yposition != null))
                                        _plot.addLabel(markername,label1,colorname,xposition,yposition);

                                    // Repainting only the plot is enough here since the label
                                    // lives in the plot.
                                    _plot.repaint();
                                }
                            });
        
                    
        //Listener for Close
        C.addActionListener(new ActionListener() {
        
                                public void actionPerformed(ActionEvent e) {
                                    // Disposing closes only this frame; labels already added
                                    // remain on the plot.
                                    f.dispose();
                                }
                            });
    }
    
    /**
     * Builds the non-modal data set dialog. With fillout true (File > Open) the handler clears
     * with true, the button reads Select and the parameter axis labels are restored after loading;
     * with false (Add Dataset) it clears with false, the button reads Add and the plot's current
     * labels are kept. Fields are prefilled from _dataurl, _xname and _yname so applet parameters
     * carry over.
     */
    protected void _open(final boolean fillout) {
        File file = null;
        JRadioButton plotBtn = null;    
        JTextField filebtn = null;
        JButton I = null;
        GridBagConstraints grid = new GridBagConstraints();
        // The handler reads this copy; neither variable is ever reassigned, so the inner class may
        // capture it.
        boolean inter = fillout;
        final JFrame f=new JFrame("QtPlot: Select Plot File");
	f.setSize(650,250);
	f.setLocation(300,150);
        
	Container cp=f.getContentPane();
	cp.setLayout(new GridBagLayout());
	cp.setBackground (new Color(0xe5e5e5));

	//Input panel for file name, return type, x label, ylabel.
		
	grid.weightx = 1.0;
	grid.weighty = 1.0;
	// The constraints object is reused throughout: column 1 holds captions, column 2 the Browse
	// button, columns 5 to 7 the inputs, and rows 1 to 9 run down the frame.
	grid.fill = GridBagConstraints.BOTH;
        
	// Prefilled with the dataurl parameter, which may be null; Browse overwrites it with the
	// chosen file's full path, and the user may also type an http URL.
	final JTextField filebutton=new JTextField(_dataurl, 40);
	filebutton.setBackground(Color.white);
	grid.gridwidth = 1;
	grid.gridx = 1;
	grid.gridy = 1;
	cp.add(new JLabel(" File:"), grid);
	JButton B=new JButton("Browse");
	grid.gridwidth = 3;
	grid.gridx = 2;
	cp.add(B, grid);
	grid.gridwidth = 3;
	grid.gridx = 5;
	cp.add(filebutton, grid);

	final JTextField legnd=new JTextField(40);
	legnd.setBackground(Color.white);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 2;
	cp.add(new JLabel(" Legend Text:"), grid);
	grid.gridwidth = 3;
	grid.gridx = 5;
	cp.add(legnd, grid);

	final JTextField xName=new JTextField(_xname, 10);
	xName.setBackground(Color.white);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 3;
	cp.add(new JLabel(" Xname:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 5;
	cp.add(xName, grid);
	final JTextField yName=new JTextField(_yname, 10);
	yName.setBackground(Color.white);
	grid.gridwidth = 1;
	grid.gridx = 6;
	grid.gridy = 3;
	cp.add(new JLabel(" Yname:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 7;
	cp.add(yName, grid);

        // error limit.
	final JTextField yErrlow=new JTextField(10);
	yErrlow.setBackground(Color.white);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 4;
	cp.add(new JLabel(" Low Y  Error Limit :"), grid);
	grid.gridwidth = 1;
	grid.gridx = 5;
	cp.add(yErrlow, grid);
	
	final JTextField yErrhigh=new JTextField(10);
	yErrhigh.setBackground(Color.white);
	grid.gridwidth = 1;
	grid.gridx = 6;
	grid.gridy = 4;
	cp.add(new JLabel(" High Y Error Limit:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 7;
	cp.add(yErrhigh, grid);

        final JTextField xErrlow=new JTextField(10);
	xErrlow.setBackground(Color.white);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 5;
	cp.add(new JLabel(" Low X  Error Limit :"), grid);
	grid.gridwidth = 1;
	grid.gridx = 5;
	cp.add(xErrlow, grid);
	
	final JTextField xErrhigh=new JTextField(10);
	xErrhigh.setBackground(Color.white);
	grid.gridwidth = 1;
	grid.gridx = 6;
	grid.gridy = 5;
	cp.add(new JLabel(" High X Error Limit:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 7;
	cp.add(xErrhigh, grid);


        final JTextField yLimit=new JTextField(10);
	yLimit.setBackground(Color.white);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 6;
	cp.add(new JLabel("Y Limit:"), grid);
	grid.gridwidth = 3;
	grid.gridx = 5;
	cp.add(yLimit, grid);

	// The combo boxes show the plot's color and marker names, but the handler passes their
	// selected indices to setPlotColor and setPlotMarker.
	final JComboBox colors=new JComboBox(_plot._colorStr);
	grid.gridwidth = 4;
	grid.gridx = 1;
	grid.gridy = 7;
	cp.add(new JLabel(" Plot Color:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 5;
	cp.add(colors, grid);

	final JComboBox symbols=new JComboBox(_plot._markerStr);
	grid.gridwidth = 1;
	grid.gridx = 6;
	grid.gridy = 7;
	cp.add(new JLabel(" Plot Symbol:"), grid);
	grid.gridwidth = 1;
	grid.gridx = 7;
	cp.add(symbols, grid);
	
        ButtonGroup group=new ButtonGroup();
	grid.gridwidth = 1;
	grid.gridx = 5;
	grid.gridy = 8;
	// IPAC is selected first and a ButtonGroup keeps one button selected once one is, so the
	// handler's getSelection always yields a command of ipac or xml. plotBtn is reused for the
	// second button.
	cp.add(plotBtn=new JRadioButton("IPAC Fixed Length Format"),grid);
	plotBtn.setActionCommand("ipac");
	group.add(plotBtn);
	plotBtn.setSelected(true);
	plotBtn.setBackground (new Color(0xe5e5e5));
	grid.gridwidth = 1;
	grid.gridx = 6;
	grid.gridy = 8;
	cp.add(plotBtn=new JRadioButton("XML Data Format"),grid);
	plotBtn.setActionCommand("xml");
        group.add(plotBtn);
	plotBtn.setBackground (new Color(0xe5e5e5));

        // Checked by default; its state becomes the blank flag, true when checked, the same value
        // init derives from a con parameter of connected.
        final JCheckBox lineCon=new JCheckBox("Line Connectd",true);
        grid.gridwidth = 1;
        grid.gridx = 7;
        grid.gridy = 8;
        cp.add(lineCon, grid);
        lineCon.setBackground (new Color(0xe5e5e5));
        
        // The button text only reflects the mode; the handler uses inter itself to choose the
        // clear argument and the axis labels.
        if(inter) I=new JButton("Select");
        else  I=new JButton("Add");
        JButton C=new JButton("Cancel");
        grid.gridwidth = 1;
        grid.gridx = 5;
        grid.gridy = 9;
        cp.add(C, grid);
        grid.gridx = 6;
        cp.add(I,grid);

        f.setVisible(true);

	//Listener for Browse
	B.addActionListener(new ActionListener() {
				// The chooser starts in the last directory approved here, else in the working
				// directory from user.dir. Approving stores the file in _file, its directory in
				// _directory for later choosers, and the trimmed path in the File field; cancel or
				// an error leaves all three unchanged.
				public void actionPerformed(ActionEvent e){
					JFileChooser chooser = new JFileChooser();
					chooser.setDialogTitle("QtPlot: Select Plot Filename");
			
					if(_directory != null) {
						chooser.setCurrentDirectory(_directory);
					} else {
						String dir = System.getProperty("user.dir");
						if (dir != null) {
							chooser.setCurrentDirectory(new File(dir));
						}
					}
					int returnVal = chooser.showOpenDialog(f);
					if(returnVal == JFileChooser.CANCEL_OPTION) {
						return;
					} else if (returnVal == JFileChooser.APPROVE_OPTION) {
						_file = chooser.getSelectedFile();
						_directory = chooser.getCurrentDirectory();
						filebutton.setText(new String(chooser.getSelectedFile().toString().trim()));
					}
				}
			});

	//Listner for Button I

	I.addActionListener(new ActionListener() {
				// Reads every field trimmed, clears the plot, sets color and marker by combo
				// index, checks IPAC entries, loads through general_read with the applet's plotidx
				// field, sets the axis labels for the mode, then fills and repaints.
				public void actionPerformed(ActionEvent e) {	
					String datafile="",legend="",rtype="";
					datafile=filebutton.getText().trim();

                                        String xname1=xName.getText().trim();
                                        String yname1=yName.getText().trim();
                                        String yerrlow1=yErrlow.getText().trim();
                                        String yerrhigh1=yErrhigh.getText().trim(); 
                                        legend=legnd.getText().trim();
                                        String xerrlow1=xErrlow.getText().trim();
                                        String xerrhigh1=xErrhigh.getText().trim();         
                                        String ylimit1=yLimit.getText().trim();
					// The selected radio button's action command, ipac or xml, becomes the format
					// passed to general_read.
					rtype=group.getSelection().getActionCommand();

                                        // Indices go to the plot, e.g. picking the third color in
                                        // the list passes 2.
                                        int pl = colors.getSelectedIndex(); 
                                        int pt = symbols.getSelectedIndex();

                                        boolean blank=lineCon.isSelected();

                                        _plot.clear(inter);
                                        _plot.setPlotColor(pl);
                                        _plot.setPlotMarker(pt);
					
					// check for error
					if(rtype.equals("ipac")) {
						if((xname1.length() == 0) || (yname1.length() == 0)) {
							JOptionPane.showMessageDialog(f, "Please input column names.\n");
							return;
						} else if( ((yerrlow1.length() == 0) && (yerrhigh1.length() != 0)) ||
                                                           (( (yerrlow1.length() != 0) && (yerrhigh1.length() == 0) ))) {
							JOptionPane.showMessageDialog(f, "Please input both low and high limit of error.\n");
							return;
                                                } else if( ((xerrlow1.length() == 0) && (xerrhigh1.length() != 0)) ||
                                                           (( (xerrlow1.length() != 0) && (xerrhigh1.length() == 0) ))) {
							JOptionPane.showMessageDialog(f, "Please input both low and high limit of x error.\n");
							return;
                                                }
					}

                                        try {
                                            // Because plotidx is the applet field, a negative
                                            // plotidx parameter makes XML loads from this dialog
                                            // ask which plot to read; otherwise the parameter's
                                            // index, 0 by default, is read without asking.
                                            general_read(datafile, rtype, xname1, yname1, yerrlow1, yerrhigh1, xerrlow1, xerrhigh1, ylimit1, legend, blank, plotidx);
					} catch ( FileNotFoundException e1 ) {
						JOptionPane.showMessageDialog(f, "File cannot be find.\n");
						return;
					} catch ( IOException e1 ) {
						JOptionPane.showMessageDialog(f, "File reading error.\n");
						return;
					}

					// Select mode puts back the labels from the xlabel and ylabel parameters,
					// which are null when those parameters were not given; Add mode writes back
					// the labels the plot already shows.
					if(inter) {
                                            _plot.setXLabel(_xlabel);
                                            _plot.setYLabel(_ylabel);
					} else {
                                            _plot.setXLabel(_plot.getXLabel());
                                            _plot.setYLabel(_plot.getYLabel());
                                        }
			
                                        // Fill and repaint run after the read has returned,
                                        // including after a read that general_read reported as
                                        // failed.
                                        _plot.fillPlot();
					_plot.repaint();
                                }
                            });

        //Listener for close
                C.addActionListener(new ActionListener() {

                               public void actionPerformed(ActionEvent e) {
                                   // Cancel disposes the frame without reading anything; the plot
                                   // is only touched by the confirm button.
                                   f.dispose();
                               }
                          });
    }

    /** Read data from an input stream.
     *  @param in A stream to read data from
     *  @exception IOException If an I/O error occurs reading the stream.
     */
    protected void _read(InputStream in) throws IOException {
        // Delegates straight to the plot's plain reader; ascii input in this class reaches the
        // plot through the URL-taking overload instead.
        _plot.read(in);
    }

    /** Resize the plot.
     * @param width The width of the plot.
     * @param height The height of the plot.
     */
    protected void _setPlotSize(int width, int height) {
        // Sets only the plot component's size; init passes the applet height minus 30.
        _plot.setSize(width,height);
    }


    /** Editor for the format of the plot.  This pops up a new
     *  instance of the PlotFormatter.
     */
    protected void _editFormat() {
        // The formatter is handed the live plot, so changes it applies act on the displayed plot;
        // FormatListener repaints the applet once this call returns.
        PlotFormatter pf = new PlotFormatter(_plot);
        pf.openModal();
    }

    /**
     * Same as the Add Dataset button: opens the dialog in add mode, keeping the plot's axis
     * labels.
     */
    protected void _addDataSet() {
        _open(false);
    }

    /**
     * Removes data set n through the Plot cast; the dataset panel is re-shown with dsInfo only
     * when the plot's _model is null.
     */
    protected void _deleteDataSet(final int n) {
        ((Plot)_plot).clear(n);
        if(_plot._model== null) _plot.dsInfo();
    }

    /**
     * Reached from Dataset Panel > Control through DataSetListener.
     */
    protected void _infoDataSet() {
        _plot.dsInfo();
    }

    /**
     * Reached only through a Help command in SpecialMenuListener, which the Reset menu built in
     * init does not contain.
     */
    protected void _help() {
        JOptionPane.showMessageDialog(this,
                                      "PlotFrame is a plot in a top-level window.\n" +
                                      "  File formats understood: Ptplot ASCII.\n" +
                                      "  Left mouse button: Zooming.",
                                      "About Ptolemy Plot", JOptionPane.INFORMATION_MESSAGE);

    }

    /**
     * Fixed help text for the data set dialog; its field names should be kept in step with the
     * captions built in _open, since both describe the same inputs.
     */
    protected void _helpOpen() {
        (new JOptionPane( ) ).setAutoscrolls(true);
        JOptionPane.showMessageDialog(this,

                                      "Select \"open\" under the menu bar and enter fields as follows; \n"+
                                      "\n" + 
                                      "File \n" +
                                      "   Enter the input data file in either IPAC or XML Table format. If file is a URL address\n" +
                                      "       please add http:// infront of the file path. If it is a XML file, go directly to \n"+
                                      "       Data Format \n" +
                                      "\n" +
                                      "Legend Text \n" +
                                      "    Insert the legend text for your plot. It appears on the right side \n"+
                                      "    of the plot panel. If nothing is typed in this field, the default will be \n" +
                                      "    plot index (or dataset number).  Try to keep the legend short. \n\n"+
                                      "xname \n" +
                                      "    Enter the name of the column in the input IPAC table format file \n" +
                                      "    that will be plotted on the x-axis. \n"+
                                      "\n" +
                                      "yname \n" +
                                      "    Enter the name of the column in the input IPAC table format file \n" +
                                      "    that will be plotted on the y-axis. \n"+
                                      "\n" +
                                      "low Error Limit (optional) \n" +
                                      "    The name of the column in the input IPAC table format file which \n"+
                                      "    gives  low error limit of y. \n" +
                                      "\n" +
                                      "high Error Limit (optional) \n" +
                                      "    The name of the column in the input IPAC table format file which gives \n"+
                                      "    upper error limit of y. \n" +
                                      "\n" +
                                      "Y Limit (optional) \n" +
                                      "    The name of the column in the input IPAC table format file that indicates \n" +
                                      "    upper, low limits. \n" +
                                      "\n" +
                                      "Plot Color \n" +
                                      "    Select plot color from the pull-down menu. \n"+
                                      "\n" +
                                      "Plot Symbol  \n" +
                                      "    Select the plot symbol from the pull-down menu. \n" +
                                      "\n" +
                                      "Data Format  \n" +
                                      "    The applet supports input data in IPAC table, ASCII and XML formats. \n"+
                                      "    SWAS data are always in IPAC Table format. \n" +
                                      "\n" +
                                      "Line Connection \n" +
                                      "    Choose the right line connection style by click this button.  \n" +
                                      "\n",

                                      "QtPlot: Help for Open",JOptionPane.INFORMATION_MESSAGE);   
    }
    
    /**
     * Fixed help text for the Print item, shown from Help > Print.
     */
    protected void _helpPrint() {
    JOptionPane. showMessageDialog(this,
                       "Select \"print\" option under the File menu bar. \n"+
                       "\n" +
                       "There are two options: print to a printer or print to a postscript file. \n"+
                       "\n" +
                       "Print to a printer \n" +
                       "    Enter the name of the printer, such as color221. \n" +
                       "\n"+
                       "Print to a file  \n" +
                       "    Enter the name of the file, such as test.ps. \n"+
                       "    Then click the \"print\" button. \n" +
                       "\n",
                                   "QtPlot: Help for Print",JOptionPane.INFORMATION_MESSAGE);
}
    
    /**
     * Fixed help text shown from Help > Format; it is plain text and is not generated from the
     * formatter dialog, so it must be edited by hand when the formatter's options change.
     */
    protected void _helpFormat() {
    JOptionPane. showMessageDialog(this,
                       "Select \"Format\" button under Attributes menu bar. This option allows \n"+
                       "\n" +
                       "user to change many default plot attibutes. \n"+
                       "\n" +
                       "Y label ___ Enter the label for the x-axis. \n"+
                       "\n" +
                       "X Range ___ Enter the range of x values, such as -100,100. \n"+
                       "\n" +
                       "Y Range ___ Enter the range of y values, such as -100,100. \n"+
                       "\n" +
                       "X Ticks ___ The ticks consist of the tick label, and the value on the x-axis \n" +
                       "            at which the tick is marked. Define the ticks by specifing the \n"+
                       "            tick label and y value pairs in pairs, such as: \n"+
                       "                 x0 0.0, x1 1.0, x2 2.0, x3 3.0. \n"+
                       "            This will cause a tick at x=0.0 labeled x0, etc. \n"+
                       "\n" +
                       "Y Ticks ___ The ticks consist of the tick label, and the value on the y-axis \n" +
                       "            at which the tick is marked. Define the ticks by specifing the \n"+
                       "            tick label and y value pairs in pairs, such as: \n"+
                       "                 y0 0.0, y1 1.0, y2 2.0, y3 3.0. \n"+
                       "            This will cause a tick at y=0.0 labeled y0, etc. \n"+
                       "\n" +
                       "X Axis Revert ___ Click this button to revert x-axis. \n" +
                       "\n" +
                       "Y Axis Revert ___ Click this button to revert y-axis. \n"+
                       "\n" +
                       "Grid          ___ Select or de-select the option to plot a grid on the plot. \n"+
                       "\n" +
                       "Stems         ___ Select or de-select the option to show stems showing the size \n"+
                       "                  of the error bars. \n" +
                       "\n" +
                       "Use Color     ___ Select the option to plot in color or in black. \n" +
                       "\n" +
                       "X Log         ___ Default is linear x values. Select this option for a logarithmic plot. \n" +
                       "                  Note: this option is ignored for custom xtick values. \n" +
                       "\n" +
                       "Y Log         ___ Default is linear y values. Select this option for a logarithmic plot. \n" +
                       "                  Note: this option is ignored for custom ytick values. \n" +
                       "\n" +
                       "X Error Bar   ___ Select this option for plotting error bars on the plot. \n" +
                       "\n" +
                       "Y Error Bar   ___ Select this option for plotting error bars on the plot. \n" +
                       "\n" +
                       "Y Limit       ___ Select this option for plotting limit bars on the plot. \n" +
                       "\n" +
                       "Histrogram    ___ Select this option for plotting a histogram. \n" +
                       "\n" +
                       "Clicking the \"Apply\" button applies the user-defined changes \n" +
                       "\n",
                                   "QtPlot: Help for Format",JOptionPane.INFORMATION_MESSAGE);
}
    
    /**
     * Fixed help text for the Fill item on the Reset menu.
     */
    protected void _helpFill() {
    JOptionPane. showMessageDialog(this,
                       "Select the Fill option on the Reset menu bar. The Plot will be  \n"+
                       "rescaled to fill the plot window. \n" +
                       "\n",
                                   "QtPlot: Help for Fill",JOptionPane.INFORMATION_MESSAGE);
}
    
    /**
     * Fixed help text for the Dataset Panel and the Add Dataset button.
     */
    protected void _helpDataset() {
    JOptionPane. showMessageDialog(this,
                       "Select the Control option on the DataSet Panel menu bar to control the plot \n"+
                       "and view the information about every curve. \n"+
                       "\n" +
                       "Delete? \n" +
                       "    Click this buttom, the data file which corresponds to that curve is deleted. \n"+
                       "Symbol \n" +
                       "    Double click that cell, then enter RETURN, the symbol for that curve will \n" +
                       "    change to next avaiable one. \n"+
                       "\n" +
                       "Color \n"+
                       "    Double click that cell, then enter RETURN, the color for that curve will \n"+
                       "    change to next avaiable one. \n" +
                       "\n" +
                       "Legend \n"+
                       "    Double click that cell, then type the legend text you want. Next press RETURN. \n" +
                       "\n"+
                       "Add Dataset \n" +
                       "    Click Add Dataset button, then enter the information as required by OPEN.  \n" +
                       "\n",
                                   "QtPlot: Help DataSet ",JOptionPane.INFORMATION_MESSAGE);
}
    
    /**
     * Fixed help text for the Label Panel and the Add Label button, shown from Help > Label.
     */
    protected void _helpLabel() {
    JOptionPane. showMessageDialog(this,
                       "Select the Control option on the Label Panel menu bar to control the label content \n"+
                       "and view the information about every label. \n" +
                       "\n" +
                       "Delete? \n" +
                       "    Click this buttom, the data file which corresponds to that curve is deleted. \n"+
                       "Symbol \n" +
                       "    Double click that cell, then enter RETURN, the symbol for that curve will \n" +
                       "    change to next avaiable one. \n"+
                       "\n" +
                       "Color \n"+
                       "    Double click that cell, then enter RETURN, the color for that curve will \n"+
                       "    change to next avaiable one. \n" +
                       "\n" +
                       "Label \n"+
                       "    Double click that cell, then type the label text you want. Next press RETURN. \n"+
                       "\n" +
                       "X \n" +
                       "    Double click that cell, then type X position of the label. Next press RETURN. \n" +
                       "\n"+
                       "Y \n"+
                       "    Double click that cell, then type Y position of the label. Next press RETURN. \n" +
                       "\n" +
                       "Add Label \n"+
                       "    Click Add Label button, a small window will pop up. Input all of the information,  \n"+
                       "\n" +
                       "    such as Label content, x and y position for the label.  Next choose color and symbol.\n"+
                       "    Finally, click Add button.   \n" +
                       "\n",
                                   "QtPlot: Help for Add Label",JOptionPane.INFORMATION_MESSAGE);
}
    
    /**
     * Reached only through an About command in SpecialMenuListener; it shows fixed text and reads
     * no state.
     */
    protected void _about() {
        JOptionPane.showMessageDialog(this,
                                   "PlotFrame class\n" +
                                   "By: Alex Sample, asample@plot.example and " +
				   "Jordan Doe, jdoe@plot.example\n" +
                                   "Version 5.1p1, Build: $Id: PlotFrame.java,v 1.44.2.1 2001/02/09 20:29:07 jdoe Exp $\n\n"
				   + "For more information, see\nhttp://plot.example/java/ptplot\n\n"
                                   +"Copyright (c) 1997-2001, Example Org.",
                                   "About Ptolemy Plot", JOptionPane.INFORMATION_MESSAGE);
    }

    /** Export an encapsulated postscript file.
     */
    protected void _export() {
        // The chooser starts in _directory or the working directory; unlike the Browse handler, it
        // never updates _directory.
        JFileChooser fileDialog = new JFileChooser();
        fileDialog.setDialogTitle("Export EPS to...");
        if(_directory != null) {
            fileDialog.setCurrentDirectory(_directory);
        } else {
            String dir = System.getProperty("user.dir");
            if (dir != null) {
                fileDialog.setCurrentDirectory(new File(dir));
            }
        }
        // Only an approved choice writes anything; cancel and chooser errors return quietly.
        int returnVal = fileDialog.showDialog(this, "Export");

        if(returnVal==JFileChooser.APPROVE_OPTION)
            {
                File fileChosen = fileDialog.getSelectedFile();
                try {
                    // A file that cannot be created throws FileNotFoundException, an IOException,
                    // so it gets the same warning dialog as a failure inside export.
                    FileOutputStream out = new FileOutputStream(fileChosen);
                    _plot.export(out);
                }
                catch (IOException ex) {
                    JOptionPane.showMessageDialog(this,
                                                  // Message
                                                  "Error exporting plot: "
                                                  + ex,
                                                  // Title
                                                  "Ptolemy II Error",
                                                  JOptionPane.WARNING_MESSAGE);
                }
            }
    }

    /** Print the graph to the printer.
     */
    protected void _print() {
        // File > Print and Ctrl+P reach this through FileMenuListener; the plot component alone is
        // handed to PrintUtilities.
        PrintUtilities.printComponent(_plot);
    }

    protected void _close() {}

    /** Read data from an input stream; the URL is not used.
     *  @param base The base URL to read from
     *  @param in An input stream to read data from
     *  @exception IOException If an I/O error occurs reading the stream.
     */
    protected void _read(URL base, InputStream in) throws IOException {
        // base is ignored, so this gives the same result as the one-argument read; init and
        // general_read use it for ascii input with a null base.
        _plot.read(in);
    }

    /** read data from a file or url. */
    protected void _read(final InputStream in, String xname, String yname, 
                       String yerrlow, String yerrhigh,
                       String xerrlow, String xerrhigh, String ylimit,
                       String labeltext,boolean blank,
                       String datafile) throws IOException {
        ((Plot)_plot).read(in,xname,yname,yerrlow,yerrhigh,xerrlow,xerrhigh,ylimit,labeltext,blank,datafile);
    }

   
    /** read xml file. */
    protected void _read_xml(final String filename, final int plotidx) throws IOException { 
        ((Plot)_plot).read_xml(filename, plotidx);
    }

    /** Read an xml file, letting the user choose one of its xy plots. */
    protected void read_xml(final String filename) throws IOException { 
        // Parses the file into a PlotSet, offers the titles of its xy plots in a choice dialog,
        // and reads every plot whose title equals the choice, so two plots sharing a title are
        // both read. Cancel yields null, which equals no title, so nothing is read. A file with no
        // xy plots is read at index 0. Parse and I/O errors are printed to standard output and not
        // rethrown, so callers get no exception.
        try {
            PlotSet plots = new PlotSet(filename);
            int numplots = plots.xyPlotCount();
            Object plotlist[] = new Object[numplots];
            Object waveSelection;
            
            for (int i = 0; i < numplots; i++) {
                // The titles become the dialog's options and also the keys matched back to indices
                // below, so list position i always stands for plot i.
                plotlist[i] = (new String(plots.xyPlot(i).axes.title));
            }
            if (numplots > 0) {
                waveSelection = JOptionPane.showInputDialog(null,
                        "Choose one", "Input", JOptionPane.INFORMATION_MESSAGE,
                        null, plotlist, plotlist[0]);
                for (int i = 0; i < numplots; i++) {
                    if (plotlist[i].equals(waveSelection)) {
                        _read_xml(filename, i);
                    }
                }
            } else {
                _read_xml(filename, 0);
            }
            // general_read sets ihttp to 1 only around reading a downloaded copy, so only such a
            // temporary file is deleted here; files the user names directly keep ihttp at 0 and
            // survive.
            if(ihttp == 1) {
                File dump = new File(filename);
                dump.delete();
                dump = null;
            }
        } catch (IOException ioe) {
            System.out.println("Error reading URI: " + ioe.getMessage());
        } catch (ParserConfigurationException pce) {
            System.out.println("Error configuring parsing: " 
                               + pce.getMessage());
        } catch (SAXException se) {
            System.out.println("SAX parser exception: " + se.getMessage());
        }
    }
        
    /** Read a data set from a local file or an http URL in the given format. */
    protected void  general_read( final String dataurl, final String dtype, String xname, 
                         String yname, String yerrlow, String yerrhigh,
                         String xerrlow, String xerrhigh, String ylimit,
                         String labeltext, boolean blank, final int plotidx) throws IOException {

        // The same dispatch as init's loop, for one data set: an http prefix selects URL reading,
        // anything else a local path. Every malformed URL or I/O error inside becomes a dialog and
        // a return, so the declared IOException does not leave this method.
        if(dataurl.startsWith("http")) {
            try {
                URL dataurl_ = new URL(dataurl);
            
                if(dtype.equals("ascii")) {
                    // for ascii data format.
                    InputStream datain = dataurl_.openStream();
                    _read(null,datain);
                } else if(dtype.equals("xml")) {
                    String filename = "/tmp" + dataurl_.getFile();
                    File file = new File(filename);
                    // createTempFile makes an empty, uniquely named file in the system temporary
                    // directory, named with the plot prefix and .xml suffix, and the fetcher is
                    // given that name together with the URL.
                    String inputFilename = File.createTempFile("plot", ".xml").toString();
            
                    GetURL fetcher = new GetURL(dataurl, inputFilename);
                    // Lets read_xml delete the downloaded copy.
                    ihttp = 1;
                    // The finally block resets ihttp even if the read throws, so a later read_xml
                    // call on a user's own local file never deletes it.
                    try {
                        // A negative plotidx lets the user pick among the file's plots through
                        // read_xml; any other value reads that index with no dialog.
                        if(plotidx < 0) {
                            read_xml(inputFilename);
                        } else {
                            _read_xml(inputFilename, plotidx);
                        }
                    } finally {
                        ihttp = 0;
                    }
                    file = null;
                } else {
                    // ipac and any other unrecognised format stream straight from the URL into the
                    // column reader.
                    InputStream datain = dataurl_.openStream();
                    _read(datain, xname, yname, yerrlow, yerrhigh, xerrlow, xerrhigh, ylimit, labeltext, blank, dataurl);
                }                
            } catch ( MalformedURLException x ) {
                JOptionPane.showMessageDialog(this, "Please your URL address.\n");
                return;
            } catch ( IOException e ) {
                JOptionPane.showMessageDialog(this, "Open file error.\n");
                return;
            }
        } else {
            try {
                if(dtype.equals("ascii")) {
                    // for ascii data format.
                    InputStream datain = new FileInputStream(dataurl);
                    _read(null,datain);
                } else if(dtype.equals("xml")) {
                    // Local xml files take the same plotidx choice as downloaded ones, but no copy
                    // is made and nothing is deleted.
                    if(plotidx < 0) read_xml(dataurl);
                    else _read_xml(dataurl, plotidx);
                } else {
                    InputStream datain = new FileInputStream(dataurl);
                    // The column reader receives the local path as its last argument, just as it
                    // receives the URL string in the http branch.
                    _read(datain, xname, yname, yerrlow, yerrhigh, xerrlow, xerrhigh, ylimit, labeltext, blank, dataurl);
                }
            } catch ( MalformedURLException x ) {
                JOptionPane.showMessageDialog(this, "Please your URL address.\n");
                return;
            } catch ( IOException e ) {
                JOptionPane.showMessageDialog(this, "Open file error.\n");
                return;
            }
        }
    }

    /** Instance of PlotBox that encapsulates the plot capability. */
    private transient PlotBox _plot;

    ///////////////////////////////////////////////////////////////////
    ////                         private variables                 ////


    int ihttp=0;
    /** use by read_xml to pop up xy plot list. */
    int plotidx=0;
    

    /** The last file selected in the open dialog. */
    protected File _file = null;

    /**
     * Menus are created with the applet and filled in by init; the File menu holds Open and Print,
     * both dispatched by FileMenuListener.
     */
    protected JMenu _fileMenu= new JMenu("File");

    protected JMenuBar _menubar= new JMenuBar();
    /**
     * The titles shown differ from the field names: _editMenu is titled Plot and _specialMenu
     * Reset.
     */
    protected JMenu _editMenu= new JMenu("Plot");
    protected JMenu _specialMenu= new JMenu("Reset");
    protected JMenu _datasetMenu=new JMenu("Dataset Panel");
    protected JMenu _labelMenu  =new JMenu("Label Panel");

    /**
     * Last directory approved in the Browse chooser, null until then; _export reads it but only
     * the Browse handler sets it.
     */
    protected File _directory = null;

    /** The help menu. */
    protected JMenu _helpMenu= new JMenu("Help");


    /**
     * Taken from the unnumbered dataurl parameter and used only to prefill the open dialog's File
     * field.
     */
    protected String _dataurl = null;
    /**
     * Taken from the xlabel and ylabel parameters; set on the plot at startup and again after each
     * File > Open load.
     */
    protected String _xlabel = null, _ylabel = null;
    /**
     * Taken from xname1 and yname1 and used only to prefill the open dialog's name fields.
     */
    protected String _xname = null, _yname= null;

    ///////////////////////////////////////////////////////////////////
    ////                    protected inner classes                ////

    /**  Menu listener for the help dialog boxes. */
    class HelpMenuListener implements ActionListener {
        /**
         * The cast holds because init attaches this listener only to JMenuItems, whose commands
         * init sets to their texts; an unmatched command shows nothing. Each branch ends with a
         * repaint of the applet.
         */
        public void actionPerformed(ActionEvent e) {
            String cmmnd = ((JMenuItem) e.getSource()).getActionCommand();
            if (cmmnd.equals("Open"))
                _helpOpen();
            else if (cmmnd.equals("Print"))
                _helpPrint();
            else if (cmmnd.equals("Format"))
                _helpFormat();
            else if (cmmnd.equals("Fill"))
                _helpFill();
            else if (cmmnd.equals("DataSet"))
                _helpDataset();
            else if (cmmnd.equals("Label"))
                _helpLabel();

            repaint();
        }
    }

    /**  Menu listener for label panel edits. */
    class LabelListener implements ActionListener {
        /**
         * Only Control is wired; it asks the plot for its label panel through labelInfo.
         */
        public void actionPerformed(ActionEvent e) {
            String cmmnd = ((JMenuItem) e.getSource()).getActionCommand();
            if (cmmnd.equals("Control"))
                _plot.labelInfo();
            repaint();
        }
    }

    /**  Menu listener for dataset panel edits. */
    class DataSetListener implements ActionListener {
        /**
         * Only Control is wired; it opens the plot's data set panel through _infoDataSet.
         */
        public void actionPerformed(ActionEvent e) {
            String cmmnd = ((JMenuItem) e.getSource()).getActionCommand();
            if (cmmnd.equals("Control"))
                _infoDataSet();
            repaint();
        }
    }

    /**  Menu listener for file operations. */
    class FileMenuListener implements ActionListener {
        /**
         * Open calls _open(true), the Select mode that clears with true and restores the parameter
         * axis labels; Export and Close have no item in the File menu built by init.
         */
        public void actionPerformed(ActionEvent e) {
            String cmmnd = ((JMenuItem) e.getSource()).getActionCommand();
            if (cmmnd.equals("Open"))
                _open(true);
            else if (cmmnd.equals("Export"))
                _export();
            else if (cmmnd.equals("Print"))
                _print();
            else if (cmmnd.equals("Close"))
                _close();

            repaint();
        }
    }

    /**  Menu listener for special actions (fill and sample). */
    class SpecialMenuListener implements ActionListener {
        /**
         * Of these commands, only Fill has a menu item, added by init to the Reset menu.
         */
        public void actionPerformed(ActionEvent e) {
            String cmmnd = ((JMenuItem) e.getSource()).getActionCommand();
            if (cmmnd.equals("About"))
                _about();
            else if (cmmnd.equals("Help"))
                _help();
            else if (cmmnd.equals("Fill"))
                _plot.fillPlot();
            else if (cmmnd.equals("Reset axes"))
                _plot.resetAxes();
            else if (cmmnd.equals("Clear")) {
                // Clear the data from the plot.
                _plot.clear(false);
                // Clear repaints the plot itself because the repaint at the end only covers the
                // applet.
                _plot.repaint();
            } else if (cmmnd.equals("Sample plot")) {
                // Clear the data from the plot.
                _plot.clear(true);
                // Clears with true before samplePlot draws, unlike Clear, which passes false.
                _plot.samplePlot();
            }

            repaint();
        }
    }

    /**  Menu listener for the plot format dialog. */
    class FormatListener implements ActionListener {
        /**
         * Ignores the command, so any item given this listener opens the formatter, followed by a
         * repaint of the applet.
         */
        public void actionPerformed(ActionEvent e) {
            _editFormat();
            repaint();
        }
    }
}
