/*
 * Swing panel that collects an image size and a survey choice, then turns a sky position into a
 * FITS image request sent through the shared file transfer manager. The constructor lays out a
 * title, height and width fields (default 60.0 arcmin) and a survey combo box. submit reads those
 * widgets, builds the query URL from system properties or built-in defaults, and queues it. Any
 * error the transfer manager reports after queuing is shown in a modal dialog with a beep.
 */
package irsa.oasis.archive;

import irsa.coord.SkyCoord;
import irsa.oasis.display.OasisContext;
import irsa.oasis.ftm.FileTransferManager;
import irsa.util.URLParms;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DSSSearch extends JPanel implements ImageSearch {

   /**
    * Fetched on the first submit and reused afterwards, so its size is set only once.
    */
   private FileTransferManager  ftm = null;

   private Font         locationDefBold = new Font("TimesNewRoman",Font.BOLD,14);

   private Insets       fiveInset = new Insets(5,5,5,5);

   private JComboBox    versionVal;
   private JTextField   heightVal;
   private JTextField   widthVal;

   public DSSSearch() {

      super();
      this.setBackground(Color.white);

      GridBagLayout        gBag = new GridBagLayout();
      GridBagConstraints   gbc  = new GridBagConstraints();
      this.setLayout(gBag);

      gbc.insets = fiveInset;
      gbc.fill   = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.NORTHWEST;
      gbc.weightx= 0.0;
      // REMAINDER ends the grid row after this component, and the RELATIVE setting below puts each
      // label next-to-last, so every label shares one row with its field.
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      JLabel label = new JLabel("STScI Digital Sky Survey Images");
      label.setFont(locationDefBold);
      label.setForeground(Color.black);
      gBag.setConstraints(label,gbc);
      this.add(label);

      gbc.gridwidth = GridBagConstraints.RELATIVE;
      JLabel heightLabel = new JLabel("Height (arcmin): ");
      gBag.setConstraints(heightLabel,gbc);
      this.add(heightLabel);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      heightVal  = new JTextField("60.0");
      gBag.setConstraints(heightVal,gbc);
      this.add(heightVal);

      gbc.gridwidth = GridBagConstraints.RELATIVE;
      JLabel widthLabel = new JLabel("Width (arcmin): ");
      gBag.setConstraints(widthLabel,gbc);
      this.add(widthLabel);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      widthVal  = new JTextField("60.0");
      gBag.setConstraints(widthVal,gbc);
      this.add(widthVal);

      gbc.gridwidth = GridBagConstraints.REMAINDER;
      versionVal = new JComboBox();
      versionVal.addItem("POSS2/UKSTU");
      versionVal.addItem("POSS2/UKSTU Red");
      versionVal.addItem("POSS2/UKSTU Blue");
      versionVal.addItem("POSS2/UKSTU IR");
      versionVal.addItem("DSS1");
      versionVal.addItem("POSS1 Red");
      versionVal.addItem("POSS1 Blue");
      versionVal.addItem("Quick-V");
      versionVal.addItem("HST Phase 2");
      gBag.setConstraints(versionVal,gbc);
      this.add(versionVal);

   } // end of constructor

   public void submit(SkyCoord coord) throws IOException, MalformedURLException {

      String url;
      // Each of the three URL parts can be overridden by the dsshost, dssport and dssapp system
      // properties; any part left null falls back to a built-in default.
      String serviceHost = null;
      String servicePort = null;
      String serviceApp = null;
      // System.getProperty can throw SecurityException under a security manager; the exception is
      // only logged here, so the defaults below still apply.
      try {
         serviceHost = System.getProperty("dsshost");
         servicePort = System.getProperty("dssport");
         serviceApp  = System.getProperty("dssapp");
      } catch (Exception e) {
         System.err.println("Exception: " + e.getMessage());
      }
      if (serviceHost == null)
         serviceHost = "archive.stsci.edu";
      if (servicePort == null)
         servicePort = "80";
      if (serviceApp == null)
         serviceApp = "/cgi-bin/dss_search";

      URLParms parms = new URLParms();

      // Maps the combo label to the service's survey code by exact string match; a label with no
      // match keeps poss2ukstu. For example, "POSS1 Red" becomes poss1_red.
      String v = versionVal.getSelectedItem().toString();
      String searchVersion = "poss2ukstu";
      if (v.equals("POSS2/UKSTU"))
         searchVersion = "poss2ukstu";
      if (v.equals("POSS2/UKSTU Red"))
         searchVersion = "poss2ukstu_red";
      if (v.equals("POSS2/UKSTU Blue"))
         searchVersion = "poss2ukstu_blue";
      if (v.equals("POSS2/UKSTU IR"))
         searchVersion = "poss2ukstu_ir";
      if (v.equals("DSS1"))
         searchVersion = "dss1";
      if (v.equals("POSS1 Red"))
         searchVersion = "poss1_red";
      if (v.equals("POSS1 Blue"))
         searchVersion = "poss1_blue";
      if (v.equals("Quick-V"))
         searchVersion = "quickv";
      if (v.equals("HST Phase 2"))
         searchVersion = "phase2";

      parms.add("v",searchVersion);
      // The longitude and latitude of coord go under the r and d keys, labelled J2000 by e, while
      // h and w pass the text field contents unchanged.
      parms.add("r",String.valueOf(coord.lon()));
      parms.add("d",String.valueOf(coord.lat()));
      parms.add("e","J2000");
      parms.add("h",heightVal.getText());
      parms.add("w",widthVal.getText());
      parms.add("f","FITS");
      parms.add("c","gz");
      parms.add("fov","NONE");
      parms.add("v3","");


      url = null;
      if (servicePort == null)
         url = "http://" + serviceHost + serviceApp;
      else
         url = "http://" + serviceHost + ":" + servicePort + serviceApp;

      // Joins the parameters as key=value pairs separated by &, in the order they were added; with
      // the defaults, the query starts ?v=poss2ukstu&r= followed by the longitude.
      if (parms.getLength() > 0) {
         url += "?";
         for (int i = 0; i < parms.getLength(); i++) {
            if (i != 0)
               url += "&";
            url += parms.getKeyword(i);
            url += "=";
            url += parms.getValue(i);
         }
      }


      if (ftm == null) {
         ftm = OasisContext.getFileTransferManager();
         ftm.setSize(525,225);
      }

      // Queues the URL for download tagged as fits; the error status is checked right afterwards
      // and any message is shown through errorBeep.
      ftm.addRequest(url,false,"fits");
      if (ftm.getErrorStatus())
          errorBeep(ftm.getErrorMsg());

   }  // end of method

   /**
    * Beeps and shows msg in a modal error dialog with no parent frame, which blocks until the user
    * dismisses it.
    */
   private void errorBeep(String msg) {
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(null,msg,"Click OK", JOptionPane.ERROR_MESSAGE);
   } // end of method

} // end of class
