/*
 * Builds a white Swing form for band, iteration and beam-map choices, and on submit turns those
 * choices plus a coordinate string ending in " ga" into a GET URL queued as a FITS request with
 * the shared file transfer manager. The constructor creates the widgets that submit later reads,
 * so a panel must be built before any submit call. Host, optional port and script path come from
 * system properties, with built-in fallbacks for host and path. The transfer manager is fetched on
 * the first submit and reused afterwards.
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

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *
 * Search panel for the IRSA IRAS Galaxy Atlas.
 * Parameters include search coordinate, band,
 * iteration number and beam map.
 * Close to many other IRSA image search panels; the
 * search location is passed in.
 *
 */


public class IGASearch extends JPanel implements ImageSearch {

    /**
     * Stays null until the first submit, which fetches and sizes it; every later submit reuses the
     * same instance.
     */
    private FileTransferManager ftm = null;
    private Font locationDefBold = new Font("TimesNewRoman", Font.BOLD,14);
    private Insets fiveInset  = new Insets(5,5,5,5);

    private JComboBox bandVal;
    private JComboBox iterVal;
    private JCheckBox beamVal;

    /**
     * Lays out one row per field with a GridBagLayout: a RELATIVE-width label followed by a
     * REMAINDER-width widget that closes the row. The one constraints object is changed between
     * adds, and each setConstraints call copies its current settings for that component.
     */
    public IGASearch( ){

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
	label =  new JLabel("IRAS Galaxy Atlas");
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
	bandVal.addItem("60 micron");
	bandVal.addItem("100 micron");
	gridbag.setConstraints(bandVal,c);
	add(bandVal);

	c.gridwidth = GridBagConstraints.RELATIVE;
	label =  new JLabel("Iteration: ");
	gridbag.setConstraints(label, c);
	add(label);

	c.gridwidth = GridBagConstraints.REMAINDER; // pad, end row
	iterVal = new JComboBox();
	iterVal.addItem("20");
	iterVal.addItem("1");
	gridbag.setConstraints(iterVal, c);
	add(iterVal);

	// Reuses the REMAINDER width left from the iteration row, so the checkbox sits alone on its
	// own row.
	beamVal = new JCheckBox("Beam Map");
	gridbag.setConstraints(beamVal,c);
	add(beamVal);
    }

    @Override
    public void submit(SkyCoord coord) throws IOException, MalformedURLException {
	// Build URL string .
	String host     = null;
	String port     = null;
	String igaImg   = null;
	final String defaultHost   = "irsa.ipac.caltech.edu";
	final String defaultIGAImg = "/cgi-bin/Oasis/IGAImg/nph-igaimg";

	// Get request host and image servlet from the system properties.

	try {
	    // A SecurityException from any of these reads is swallowed by the empty catch, leaving the
	    // unread values null so the defaults below apply.
	    host   = System.getProperty("host");
	    port   = System.getProperty("port");
	    igaImg = System.getProperty("igaimg");
	} catch (Exception e) {} ;

	// If property values were not set, use defaults.

	if (host == null) host = defaultHost;
	// Port has no default: when unset, the URL below simply leaves it out.
	if (igaImg == null) igaImg = defaultIGAImg;


	URLParms uv = new URLParms();
	uv.add("locstr", coord.lon(4) + " " +
	       coord.lat(4) + " ga");
	// Any item other than the exact text "100 micron" keeps "3", so 60 micron sends band=3 and 100
	// micron sends band=4.
	String band = "3";
	if (bandVal.getSelectedItem().toString().equals("100 micron")) {
	    band = "4";
	}
	uv.add("band",band);
	// The iteration item text is sent verbatim, e.g. iter=20 or iter=1.
	uv.add("iter",iterVal.getSelectedItem().toString());
	if (beamVal.isSelected()) {
	    uv.add("beam","1");
	}

	// Assemble full URL string

	String iUrl;
	if (port == null){
	    iUrl= "http://"+host+igaImg;
	}else{
	    iUrl= "http://"+host+':'+port+igaImg;
	}

	// Joins the parameters as key=value with '&' before every one after the first; with 60 micron,
	// iteration 20 and beam checked this gives ...?locstr=<lon> <lat> ga&band=3&iter=20&beam=1.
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
	    ftm = OasisContext.getFileTransferManager();
	    ftm.setSize(525,225);
	}

	// Add request.
	ftm.addRequest(iUrl,false,"fits");
	// An error the manager reports after queuing is shown to the user rather than thrown to the
	// caller.
	if (ftm.getErrorStatus() == true) {
	    errorBeep(ftm.getErrorMsg());
	}
    }

    /**
     * Beeps, then blocks the caller in a modal error dialog until OK is clicked.
     */
    private void errorBeep( String message ) {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	toolkit.beep();
	JOptionPane.showMessageDialog(null, message, "Click OK",JOptionPane.ERROR_MESSAGE);
    }


}
