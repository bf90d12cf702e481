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

/**
 *
 * MSXSearch provides the query panel for the MSX remote archive access.
 * Parameters include search coordinate, size of the image, and the
 * band for which the image is desired.
 *
 */


public class MSXSearch extends JPanel implements ImageSearch {


    private FileTransferManager ftm = null;
    private Font locationDefBold = new Font("TimesNewRoman", Font.BOLD,14);
    private Insets fiveInset  = new Insets(5,5,5,5);

    private JComboBox bandVal;
    private JComboBox sizeVal;

    /**
     * Band and size combos both end their rows, so the size combo sits on its own row without a
     * label.
     */
    public MSXSearch( ){

	setBackground(Color.white);
	JLabel label;

	GridBagLayout gridbag   = new GridBagLayout();
	GridBagConstraints c    = new GridBagConstraints();
	setLayout(gridbag);
	c.insets = fiveInset;
	c.fill   = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.NORTHWEST;
	c.weightx = 0;

	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	label =  new JLabel("Mid-Course Space Experiment");
	label.setFont(locationDefBold);
	label.setForeground(Color.black);
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.RELATIVE;
	label =  new JLabel("Band: ");
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	bandVal = new JComboBox();

	// Each letter needs a matching branch in submit, which maps A, C, D and E to 3, 4, 5 and 6.
	bandVal.addItem("A");
	bandVal.addItem("C");
	bandVal.addItem("D");
	bandVal.addItem("E");

	gridbag.setConstraints(bandVal,c);
	add(bandVal);

	sizeVal = new JComboBox();
	sizeVal.addItem("1.5 deg");
	sizeVal.addItem("1.0 deg");
	sizeVal.addItem("0.5 deg");
	sizeVal.addItem("0.2 deg");
	sizeVal.addItem("0.1 deg");
	gridbag.setConstraints(sizeVal,c);
	add(sizeVal);
	// Index 2 makes "0.5 deg" the default; it must stay within the five items.
	sizeVal.setSelectedIndex(2);

    }

    @Override
    public void submit(SkyCoord coord) throws IOException, MalformedURLException {
	// Build URL string .
	String host     = null;
	String port     = null;
	String msxImg   = null;
	final String defaultHost   = "irsa.ipac.caltech.edu";
	final String defaultMSXImg = "/cgi-bin/Oasis/MSXImg/nph-msximg";

	// Get request host and image servlet from the system properties.

	try {
	    host   = System.getProperty("host");
	    port   = System.getProperty("port");
	    msxImg = System.getProperty("msximg");
	} catch (Exception e) {
	    System.err.println("Exception: "+e.getMessage());

	} ;

	// If property values were not set, use defaults.

	if (host == null) host = defaultHost;
	if (msxImg == null) msxImg = defaultMSXImg;


	URLParms uv = new URLParms();
	uv.add("objstr",coord.lon() +" " +coord.lat());
	// Stays null if the selected text matches none of the four letters.
	String cBand = null;
	String txtBand = bandVal.getSelectedItem().toString();

	// Map the band letter to the servlet's band number.
	if (txtBand.equals("A")) {
	    cBand = "3";
	} else if (txtBand.equals("C")) {
	    cBand = "4";
	} else if (txtBand.equals("D")) {
	    cBand = "5";
	} else if (txtBand.equals("E")) {
	    cBand = "6";
	}
	uv.add("band",cBand);
	// Size text goes out verbatim, for example size=0.5 deg.
	uv.add("size",sizeVal.getSelectedItem().toString());

	// Assemble full URL string

	String iUrl;
	if (port == null){
	    iUrl= "http://"+host+msxImg;
	}else{
	    iUrl= "http://"+host+':'+port+msxImg;
	}

	// With the defaults this gives .../MSXImg/nph-msximg?objstr=<lon> <lat>&band=3&size=0.5 deg.
	if (uv.getLength() > 0){
	    iUrl = iUrl+"?";
	    for (int it=0; it<uv.getLength();it++){
		if (it != 0 ){
		    iUrl =iUrl + "&";
		}
		iUrl = iUrl + uv.getKeyword(it);
		iUrl = iUrl + "=";
		iUrl = iUrl + uv.getValue(it);
	    }
	}


	// Fetch the shared file transfer manager before resizing it.
	if (ftm == null) {
	    // Fetched and resized once per panel; the ImageArchive constructor makes sure the shared
	    // manager exists.
	    ftm = OasisContext.getFileTransferManager();
	    ftm.setSize(525,225);
	}

	// Add request.
	ftm.addRequest(iUrl,false,"fits");
	if (ftm.getErrorStatus() == true) {
	    errorBeep(ftm.getErrorMsg());
	}
    }

    private void errorBeep( String message ) {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	toolkit.beep();
	JOptionPane.showMessageDialog(null, message, "Click OK",JOptionPane.ERROR_MESSAGE);
    }


}
