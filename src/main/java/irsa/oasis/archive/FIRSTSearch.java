/*
 * A Swing panel that shows a title and an editable cutout size (defaulting to 4.5 arcmin) and, on
 * submit, turns a sky position into a query URL for an image cutout service. Host, port and path
 * come from system properties, each with a fallback. The finished URL is passed to the shared file
 * transfer manager as a FITS download request. The manager is fetched on the first submit and
 * reused after that, and an error it reports brings up a beep and a message dialog.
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

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FIRSTSearch extends JPanel implements ImageSearch {

    private FileTransferManager ftm = null;

    private Font locationDefBold = 
	new Font ("TimesNewRoman", Font.BOLD, 14);

    private Insets fiveInset   = new Insets(5,5,5,5);
    
    private JTextField	sizeVal;


    /**
     * The title spans the whole row (REMAINDER); the size label then takes RELATIVE so the text
     * field, set to REMAINDER, finishes the same row beside it.
     */
    public FIRSTSearch() {
        setBackground (Color.white);

        GridBagLayout		    layout = new GridBagLayout();
        GridBagConstraints	gbc    = new GridBagConstraints();
        setLayout(layout);

        gbc.insets = fiveInset;
        gbc.fill   = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.weightx = 0;

	gbc.gridwidth = GridBagConstraints.REMAINDER;
	JLabel titleLabel = new JLabel ("VLA FIRST Survey");
	titleLabel.setFont(locationDefBold);
	titleLabel.setForeground(Color.black);
	layout.setConstraints (titleLabel, gbc);
	add(titleLabel);


	gbc.gridwidth = GridBagConstraints.RELATIVE;
	JLabel sizeLabel = new JLabel ("Size (arcmin): ");
	layout.setConstraints (sizeLabel, gbc);
        add(sizeLabel);

	gbc.gridwidth = GridBagConstraints.REMAINDER;
        sizeVal = new JTextField("4.5");
	layout.setConstraints (sizeVal, gbc);
	add(sizeVal);

    }



    public void submit (SkyCoord skyCoord) 
	throws IOException, MalformedURLException {

	String host  = null;
	String port  = null;
	String svc   = null;
	String url   = null;

	//-----------------------
	// build the service URI
	//-----------------------
	try {
	    host  = System.getProperty("firsthost");
	    port  = System.getProperty("firstport");
	    svc   = System.getProperty("firstapp");
	} catch (Exception e) {
	    System.err.println("Exception: " + e.getMessage());
	}
	if (host   == null) host   = "third.ucllnl.org";
	if (port   == null) port   = "80";
	if (svc    == null) svc    = "/cgi-bin/firstcutout";

	URLParms parms = new URLParms();

	// Position strings come from SkyCoord, and the same combined "ra dec" string is sent as both
	// objstr and RA.
	String ra = skyCoord.clon(1, 0, 2000.0);
	String dec = skyCoord.clat(1, 0, 2000.0);
		
	parms.add("objstr",   ra+" "+dec);
	parms.add("RA",       ra+" "+dec);
	parms.add("Dec",      "");
	// The size is read from the field on each submit, so edits take effect without rebuilding the
	// panel; the text is not checked here.
	parms.add("ImageSize", sizeVal.getText());
	parms.add("Equinox",  "J2000");
	parms.add("ImageType", "FITS Image");
	parms.add("MaxInt",   "10");

	if (port == null) url = "http://" + host + svc;
	else              url = "http://" + host + ":" + port + svc;

	// Pairs are written as keyword=value, joined by "&", with "?" before the first; values go in
	// exactly as given.
	int len = parms.getLength();
	if (len>0) {
	    url += "?";
	    for (int i=0; i<parms.getLength(); i++) {
		if (i!=0) url += "&";
		url += parms.getKeyword(i);
		url += "=";
		url += parms.getValue(i);
	    }
	}

	// The manager is obtained and sized only on the first submit; later submits reuse it without
	// resizing.
	if (ftm == null) {
	    ftm = OasisContext.getFileTransferManager();
	    ftm.setSize(525, 225);
	}

	ftm.addRequest(url, false, "fits");
	// The error status is checked right after adding the request, so a failure reported then is
	// shown to the user at once.
	if ( ftm.getErrorStatus() ) { errorBeep( ftm.getErrorMsg() ); }
    }


    /**
     * Beeps, then shows a modal error dialog with no parent frame, which blocks the calling thread
     * until the user clicks OK.
     */
    private void errorBeep(String txt) {
	Toolkit currentTookit;
	currentTookit = Toolkit.getDefaultToolkit();
	currentTookit.beep();

	JOptionPane.showMessageDialog( null, txt, "Click OK", 
	    JOptionPane.ERROR_MESSAGE);
    }

}
