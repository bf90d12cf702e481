/*
 * A Swing panel that collects size, polarization, pixel spacing and rotation for an NRAO/VLA Sky
 * Survey image cutout. When submit is given a center position, it strips the unit letters from the
 * J2000 longitude and latitude strings, adds the form values and fixed projection settings as
 * query parameters, and queues the resulting URL as a "fits" request with the shared file transfer
 * manager. Server host, port and path come from system properties, with defaults.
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

/**
 * Image search panel for the NRAO/VLA Sky Survey.
 */

public class NVSSSearch extends JPanel implements ImageSearch {

    /**
     * Obtained from OasisContext on the first submit and reused afterwards.
     */
    private FileTransferManager ftm = null;
    private Font locationDefBold = new Font("TimesNewRoman", Font.BOLD, 14);
    private Insets fiveInset = new Insets(5,5,5,5);
    private JTextField sizeVal;
    private JComboBox polarizationVal;
    private JTextField pixelSpacingVal;
    private JTextField rotationVal;

    /**
     * Lays out a header, then rows of label and value; a label takes RELATIVE width and its field
     * takes REMAINDER, which gives two columns.
     */
    public NVSSSearch() {
        GridBagConstraints lc;
        GridBagLayout localGbl;
        setBackground(Color.white);
        localGbl = new GridBagLayout();
        lc = new GridBagConstraints();
        setLayout(localGbl);

        lc.insets = fiveInset;
        lc.fill = GridBagConstraints.HORIZONTAL;
        lc.anchor = GridBagConstraints.NORTHWEST;
        lc.weightx = 0.0;
        lc.gridwidth = GridBagConstraints.REMAINDER;

        // Title
        JLabel header = new JLabel("NRAO/VLA Sky Survey");
        header.setFont(locationDefBold);
        header.setForeground(Color.black);
        localGbl.setConstraints(header, lc);
        add(header);

        // parameter size
        lc.gridwidth = GridBagConstraints.RELATIVE;
        JLabel sizel = new JLabel("Size (w h in deg): ");
        localGbl.setConstraints(sizel, lc);
        add(sizel);
        lc.gridwidth = GridBagConstraints.REMAINDER;
        // Width and height in degrees separated by a space; the text is sent unchanged as the Size
        // parameter.
        sizeVal = new JTextField("0.25 0.25");

        localGbl.setConstraints(sizeVal, lc);
        add(sizeVal);

        // parameter polarization
        lc.gridwidth = GridBagConstraints.RELATIVE;
        JLabel polarization = new JLabel("Polarization: ");
        localGbl.setConstraints(polarization, lc);
        add(polarization);

        lc.gridwidth = GridBagConstraints.REMAINDER;
        polarizationVal = new JComboBox();
        // "Stokes I" is sent as "I  " and "IQU" as itself.
        polarizationVal.addItem("Stokes I");
        polarizationVal.addItem("IQU");

        localGbl.setConstraints(polarizationVal, lc);
        add(polarizationVal);

        // parameter pixel spacing
        lc.gridwidth = GridBagConstraints.RELATIVE;
        JLabel pixelSpacing = new JLabel("Pixel Spacing (w h in arcsec): ");
        localGbl.setConstraints(pixelSpacing, lc);
        add(pixelSpacing);
        lc.gridwidth = GridBagConstraints.REMAINDER;
        pixelSpacingVal = new JTextField("15 15");

        localGbl.setConstraints(pixelSpacingVal, lc);
        add(pixelSpacingVal);

        // parameter rotation
        lc.gridwidth = GridBagConstraints.RELATIVE;
        JLabel rotation = new JLabel("Rotation (deg E of N): ");
        localGbl.setConstraints(rotation, lc);
        add(rotation);

        lc.gridwidth = GridBagConstraints.REMAINDER;
        rotationVal = new JTextField("0.0");

        localGbl.setConstraints(rotationVal, lc);
        add(rotationVal);
    }

    /**
     * Given the center coordinates, queue a request for an NVSS image.
     */
    public void submit(SkyCoord location)
            throws IOException, MalformedURLException {
        // Host, port and path start null so that missing system properties fall through to the
        // defaults below.
        String serverHost = null;
        String serverPort = null;
        String path = null;

        // A failed read prints the message and leaves the remaining values null, which then take
        // the defaults.
        try {
            serverHost = System.getProperty("nvsshost");
            serverPort = System.getProperty("nvssport");
            path = System.getProperty("nvssapp");
     }
        catch(Exception e) {
            System.err.println("Exception: " + e.getMessage());
        }

        if( serverHost == null)
            serverHost = "www.cv.nrao.edu";

        // Because the port defaults to "80", serverPort is never null when the URL is built, so
        // the URL always carries an explicit port.
        if( serverPort == null)
            serverPort = "80";

        if( path == null)
            path = "/nvss-cgi/postage.pl/NVSS.fit";

        URLParms parms = new URLParms();

        // The unit letters h, d, m and s are removed, so a value such as "12h30m45.0s" becomes
        // "123045.0".
        String RA = location.clon(1, 0, 2000.0);    // in J2000
        StringBuffer raBuf = new StringBuffer();
        for( int i=0; i < RA.length(); i++) {
            char c = RA.charAt(i);
            if( c == 'h' ) continue;
            if( c == 'd' ) continue;
            if( c == 'm' ) continue;
            if( c == 's' ) continue;
            raBuf.append(c);
        }
        parms.add("RA",raBuf.toString());
        // Declination is filtered the same way, keeping digits, the sign, spaces and the decimal
        // point.
        String Dec = location.clat(1, 0, 2000.0);   // in J2000
        StringBuffer decBuf = new StringBuffer();
        for( int i=0; i < Dec.length(); i++) {
            char c = Dec.charAt(i);
            if( c == 'h' ) continue;
            if( c == 'd' ) continue;
            if( c == 'm' ) continue;
            if( c == 's' ) continue;
            decBuf.append(c);
        }
        parms.add("Dec", decBuf.toString());

        // Default for "Stokes I", padded with two trailing spaces.
        String polType = new String("I  ");
        if (polarizationVal.getSelectedItem().toString().equals("IQU"))
            polType = "IQU";

        parms.add("PolType",polType);
        parms.add("Size",sizeVal.getText());
        parms.add("Cells",pixelSpacingVal.getText());
        parms.add("rotate",rotationVal.getText());
        // Fixed parameters ask for J2000 coordinates, a tangent projection and a FITS file.
        parms.add("Equinox","J2000");
        parms.add("MAPROJ","TAN = Tangent projection");
        parms.add("Type","image/x-fits");

        String page = null;

        if( serverPort == null)
            page = "http://" + serverHost + path;
        else
            page = "http://" + serverHost + ":" + serverPort + path;

        // Parameters are joined as key=value pairs separated by "&", in the order they were added
        // above.
        if( parms.getLength() > 0 ) {
            page += "?";
            for( int i=0; i < parms.getLength(); i++) {
                if( i != 0) page += "&";
                page += parms.getKeyword(i);
                page += "=";
                page += parms.getValue(i);
            }
        }
	// call FTM to send the request
	if (ftm == null) {
		ftm = OasisContext.getFileTransferManager();
	    ftm.setSize(525, 225);
	}
    // Queued as a "fits" request; an error reported by the manager right after queuing is shown to
    // the user.
    ftm.addRequest(page, false, "fits");
	if (ftm.getErrorStatus() == true)
		errorBeep(ftm.getErrorMsg());
	
    }

    /**
     * Beeps and shows a modal error dialog with no parent window.
     */
    private void errorBeep(String msg) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.beep();
        JOptionPane.showMessageDialog(null, msg, "Click OK", JOptionPane.ERROR_MESSAGE);
    }
}
