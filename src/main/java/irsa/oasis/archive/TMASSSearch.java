/*
 * Builds a small Swing form for choosing a 2MASS image cutout size and band. On submit it turns a
 * sky position plus those choices into an HTTP GET URL and queues that URL as a FITS download. The
 * host, port and path come from system properties read on each submit, and host and path fall back
 * to built-in defaults. The download window is fetched from OasisContext on the first submit and
 * reused after that. A request that the manager flags as failed is reported with a beep and an
 * error dialog.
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

/**
 * Implements the 2MASS Image search tool functionality.
 */
public class TMASSSearch extends JPanel implements ImageSearch {

	/**
	 * Null until the first submit, which fetches the shared manager and sets its window size once.
	 */
	private FileTransferManager ftm = null;
	private Font locationDefBold = new Font("TimesNewRoman", 1, 14);
	private Insets fiveInset = new Insets(5, 5, 5, 5);

	private JComboBox sizeVal;
	private JComboBox bandVal;

	/**
	 * Instantiate the 2MASS tool panel.
	 */
	public TMASSSearch() {
		this.setBackground(Color.white);
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gb);

		gbc.insets = fiveInset;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		JLabel headerLabel = new JLabel("Two Micron All-Sky Survey");
		headerLabel.setFont(locationDefBold);
		headerLabel.setForeground(Color.black);
		gb.setConstraints(headerLabel, gbc);
		this.add(headerLabel);

		// RELATIVE makes each label the next-to-last cell and the REMAINDER that follows ends the
		// row, so each label shares a row with its combo box.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		JLabel sizeLabel = new JLabel("Size: ");
		gb.setConstraints(sizeLabel, gbc);
		this.add(sizeLabel);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		sizeVal = new JComboBox();
		sizeVal.addItem("Full image");
		sizeVal.addItem("500 arcsec");
		sizeVal.addItem("200 arcsec");
		sizeVal.addItem("100 arcsec");
		sizeVal.addItem("50 arcsec");
		gb.setConstraints(sizeVal, gbc);
		this.add(sizeVal);
		// Index 1 preselects "500 arcsec"; the band box keeps its first item, "J", as the default.
		sizeVal.setSelectedIndex(1);

		gbc.gridwidth = GridBagConstraints.RELATIVE;
		JLabel bandLabel = new JLabel("Band: ");
		gb.setConstraints(bandLabel, gbc);
		this.add(bandLabel);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		bandVal = new JComboBox();
		bandVal.addItem("J");
		bandVal.addItem("H");
		bandVal.addItem("K");
		gb.setConstraints(bandVal, gbc);
		this.add(bandVal);
	}

	/**
	 * Generate a query URL and pass it to the FileTransferManager.
	 * @param coord a coordinate object containing search center
	 */
	public void submit(SkyCoord coord) throws IOException, MalformedURLException {

		String imacsHost = null;
		String imacsPort = null;
		String tmassPath = null;
		// If getProperty throws, for example a SecurityException, the catch leaves the remaining
		// values null, so the defaults below apply.
		try {
			imacsHost = System.getProperty("host");
			imacsPort = System.getProperty("port");
			tmassPath = System.getProperty("tmassimg");
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
		}

		if (imacsHost == null) {
			imacsHost = "irsa.ipac.caltech.edu";
		}

		if (tmassPath == null) {
			tmassPath = "/cgi-bin/Oasis/2MASSImg/nph-2massimg";
		}

		URLParms parms = new URLParms();
		parms.add("objstr", coord.lon() + " " + coord.lat());
		parms.add("size", sizeVal.getSelectedItem().toString());
		parms.add("band", bandVal.getSelectedItem().toString());
		String req = null;

		if (imacsPort == null) {
			req = "http://" + imacsHost + tmassPath;
		} else {
			req = "http://" + imacsHost + ":" + imacsPort + tmassPath;
		}

		// The three pairs are joined in insertion order, giving ?objstr=<lon> <lat>&size=500
		// arcsec&band=J for the defaults, using whatever text URLParms returns for each value.
		if (parms.getLength() > 0) {
			req = req + "?";
			for (int i = 0; i < parms.getLength(); i++) {
				if (i != 0) {
					req = req + "&";
				}
				req += parms.getKeyword(i);
				req += "=";
				req += parms.getValue(i);
			}
		}

		if (ftm == null) {
			// set size of window
			ftm = OasisContext.getFileTransferManager();
			ftm.setSize(525, 225);
		}

		// The error status is read right after addRequest, so only a failure flagged by that call
		// is reported here.
		ftm.addRequest(req, false, "fits");
		if (ftm.getErrorStatus()) {
			errorBeep(ftm.getErrorMsg());
		}
	}

	/**
	 * Print error in dialog box and beep
	 * @param msg string explaining error
	 */
	private void errorBeep(String msg) {
		// The dialog has no parent frame and blocks until the user clicks OK.
		Toolkit tk = Toolkit.getDefaultToolkit();
		tk.beep();
		JOptionPane.showMessageDialog(null, msg, "Click OK", JOptionPane.ERROR_MESSAGE);
	}
}
