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
 * ISSASearch provides the remote archive access capability for the IRAS
 * Sky Survey Atlas.  Parameters include search coordinate, size of the image, and the
 * band for which the image is desired.
 * The coordinate position is passed in from the caller instead of user entry.
 *
 */


public class ISSASearch extends JPanel implements ImageSearch {

    private FileTransferManager ftm = null;
    private Font locationDefBold = new Font("TimesNewRoman", Font.BOLD,14);
    private Insets fiveInset  = new Insets(5,5,5,5);

    private JComboBox sizeVal;
    private JComboBox bandVal;

    public ISSASearch( ){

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
	label =  new JLabel("IRAS Sky Survey Atlas");
	label.setFont(locationDefBold);
	label.setForeground(Color.black);
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.RELATIVE;
	label =  new JLabel("Size: ");
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	sizeVal = new JComboBox();
	sizeVal.addItem("12.5 deg");
	sizeVal.addItem("5.0 deg");
	sizeVal.addItem("2.5 deg");
	sizeVal.addItem("1.0 deg");
	sizeVal.addItem("0.5 deg");
	gridbag.setConstraints(sizeVal, c);
	add(sizeVal);
	// Must run after the items are added; index 1 makes "5.0 deg" the default, so reordering the
	// list changes it.
	sizeVal.setSelectedIndex(1);

	c.gridwidth = GridBagConstraints.RELATIVE;
	label =  new JLabel("Band: ");
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	bandVal = new JComboBox();
	// Band text is sent as shown, for example band=12 micron, with no mapping to a number.
	bandVal.addItem("12 micron");
	bandVal.addItem("25 micron");
	bandVal.addItem("60 micron");
	bandVal.addItem("100 micron");
	gridbag.setConstraints(bandVal,c);
	add(bandVal);
    }

    /**
     * Send the ISSA request to the appropriate servlet.
     * @param coord the current coordinate position.
     */
    @Override
    public void submit(SkyCoord coord) throws IOException, MalformedURLException {
	// Build URL string .
	String host     = null;
	String port     = null;
	String issaImg   = null;
	final String defaultHost   = "irsa.ipac.caltech.edu";
	final String defaultISSAImg = "/cgi-bin/Oasis/ISSAImg/nph-issaimg";

	// Get request host and image servlet from the system properties.

	try {
	    // System.getProperty can throw SecurityException under a security manager; the empty catch
	    // then leaves the values null so the defaults apply.
	    host   = System.getProperty("host");
	    port   = System.getProperty("port");
	    issaImg = System.getProperty("issaimg");
	} catch (Exception e) {} ;

	// If property values were not set, use defaults.

	if (host == null) host = defaultHost;
	if (issaImg == null) issaImg = defaultISSAImg;


	URLParms uv = new URLParms();
	// Uses lon() and lat() in their default formatting with no frame suffix, unlike the IGA panel.
	uv.add("objstr",coord.lon() +" " +coord.lat());
	// Item text goes out verbatim, so size=5.0 deg including the space and unit.
	uv.add("size",sizeVal.getSelectedItem().toString());
	uv.add("band",bandVal.getSelectedItem().toString());

	// Assemble full URL string

	String iUrl;
	// The port appears only when the "port" property is set; otherwise the scheme's default port
	// is used.
	if (port == null){
	    iUrl= "http://"+host+issaImg;
	}else{
	    iUrl= "http://"+host+':'+port+issaImg;
	}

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
	    // Cached per panel and resized once; OasisContext must already hold a manager or setSize
	    // throws NullPointerException.
	    ftm = OasisContext.getFileTransferManager();
	    ftm.setSize(525,225);
	}

	// Add request.
	ftm.addRequest(iUrl,false,"fits");
	if (ftm.getErrorStatus() == true) {
	    errorBeep(ftm.getErrorMsg());
	}
    }

    /** Beep and display an error dialog. */
    private void errorBeep( String message ) {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	toolkit.beep();
	JOptionPane.showMessageDialog(null, message, "Click OK",JOptionPane.ERROR_MESSAGE);
    }


}
