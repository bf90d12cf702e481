/*
 * Builds a Swing panel that summarises one FITS HDU: a bold label and a keyword table chosen by
 * hdr.hduType, then a read-only text area holding every header line. hduType 1 or 4 gives a
 * per-axis table, but only when naxes is positive; 2 gives an ASCII-table column list; 3 gives a
 * binary-table column list; any other value gets only the header text. One GridBagConstraints
 * object is reused for every component, and its REMAINDER gridwidth stacks them one per row.
 * FITSHeaderEditor builds one of these for each HDU as a tab page.
 */
package irsa.oasis.fits;

import irsa.fits.FITSHeaderData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.DecimalFormat;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/**
 * Summary panel for single FITS HDU, including header
 */

public class FITSSummaryPanel extends JPanel {
    private Font locationDefBold = new Font("TimesNewRoman", Font.BOLD, 14);
    private Insets fiveInset = new Insets(5,5,5,5);
    private BevelBorder loweredBorder = new BevelBorder(BevelBorder.LOWERED);
    private Color gray = new Color(204, 204, 204);
    private Properties p = new Properties();

    /**
     * hdr and hdr.headerLines are dereferenced on every path, so both must be non-null or the
     * constructor throws NullPointerException.
     */
    public FITSSummaryPanel(FITSHeaderData hdr) {
	JTextArea ta;  
	// The "####" and "##########" patterns print whole numbers with no grouping, so 1024 shows as
	// "1024". The "0.#####E00" patterns switch to scientific notation with at least two exponent
	// digits, so 0.00123 shows as "1.23E-03".
	DecimalFormat df_long = new DecimalFormat("####");
	DecimalFormat df_double = new DecimalFormat("#####0.000000");
	DecimalFormat df_float = new DecimalFormat("0.#####E00");
	DecimalFormat df_float2 = new DecimalFormat("######0.000");
	DecimalFormat df_float3 = new DecimalFormat("0.#####E00");
	DecimalFormat df_float4 = new DecimalFormat("###0.0000");
	DecimalFormat df_int = new DecimalFormat("#####");
	DecimalFormat df_short = new DecimalFormat("0.####E00");
	DecimalFormat df_int_byte_short = new DecimalFormat("0.####E00");
	DecimalFormat df_decimal10 = new DecimalFormat("##########");
    
	this.setBackground (Color.white);
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();    
	this.setLayout(gbl);
	
	// setConstraints stores a copy, so changing weights or fill on gbc afterwards leaves
	// components already added as they were.
	gbc.insets = fiveInset;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.gridheight = 1;

	// fill the NAXIS definition tab for ImageHDU
	// ----------------------------
        if (hdr.hduType == 1 || hdr.hduType == 4) {
	    if (hdr.naxes > 0) {
	        // a label showing the naxes and datatype for the FITS
		String rows = hdr.naxes+"D Image  (";
		for (int i=0; i<hdr.naxes; i++) {
		    if (i > 0) rows += "x";
		    rows += hdr.naxis[i];
		}
		rows += " " + hdr.dataType + ")";
		JLabel locationLab = new JLabel(rows);
		locationLab.setFont(locationDefBold);
		locationLab.setForeground(Color.black);
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbl.setConstraints(locationLab, gbc);
		this.add(locationLab);
						
		String[] column = {"Axis#", "NAXIS", "CTYPE", "CRVAL","CRPIX","CDELT","CROTA"};
		String[][] rowData = new String[hdr.naxes][7];
		for (int i=0; i<hdr.naxes; i++) {
		    rowData[i][0] = df_long.format(i+1);
		    rowData[i][1] = df_long.format(hdr.naxis[i]);
		    if (hdr.haveCtype[i]) rowData[i][2] = hdr.ctype[i];
		    else                  rowData[i][2] = "";
		    if  (hdr.haveCrval[i]) {
		        // CRVAL values strictly between -0.1 and 0.1 use scientific notation so their
		        // digits survive. With the six-decimal pattern, 0.00001234 would show as
		        // "0.000012", but here it shows as "1.234E-05".
		        if (hdr.crval[i] < 0.1 && hdr.crval[i] > -0.1) {
		            rowData[i][3] = df_float.format(hdr.crval[i]);
			} 
		        else {
			    rowData[i][3] = df_double.format(hdr.crval[i]);
			}
		    }
		    else                  rowData[i][3] = "";
		    if (hdr.haveCrpix[i]) rowData[i][4] = df_float2.format(hdr.crpix[i]);
		    else                  rowData[i][4] = "";
		    if (hdr.haveCdelt[i]) rowData[i][5] = df_float3.format(hdr.cdelt[i]);
		    else                  rowData[i][5] = "";
		    if (hdr.haveCrota[i]) rowData[i][6] = df_float4.format(hdr.crota[i]);
		    else                  rowData[i][6] = "";
		}
		JTable table = new JTable(rowData, column);
		table.setBackground(gray);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(false);
		table.setCellSelectionEnabled(false);
		table.getTableHeader().setReorderingAllowed(true);
		JScrollPane sp = new JScrollPane(table);
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbl.setConstraints(sp, gbc);
		// The minimum, maximum and preferred sizes all have height 100, so the table area stays
		// 100 pixels high. Its weighty of 0 gives any extra height to the header text below.
		sp.setMinimumSize(new Dimension(22,100));
		sp.setMaximumSize(new Dimension(32767,100));
		sp.setPreferredSize(new Dimension(453,100));
		gbl.setConstraints(sp, gbc);
		this.add(sp);
	    }
	}

	// fill the Column definition tab for AsciiTableHDU
	// --------------------------------
        else if (hdr.hduType == 2) {
	// a label showing the table dimensions
	String rows = "ASCII Table  (" + hdr.tfields + " cols x " + hdr.naxis2 + " rows)";
	JLabel locationLab = new JLabel(rows);
	locationLab.setFont(locationDefBold);
	locationLab.setForeground(Color.black);
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbl.setConstraints(locationLab, gbc);
	this.add(locationLab);
					    
	String[] column = {"col", "TTYPE", "TBCOL", "TFORM", "TUNIT", "TSCAL","TZERO","TNULL"};
	// Rows come from tfields, so ttype, tbcol, tform and the matching have* flags must each cover
	// at least tfields entries.
	String[][] rowData = new String[hdr.tfields][8];
	for (int i=0; i<hdr.tfields; i++) {
	    rowData[i][0] = df_long.format(i+1);
	    if  (hdr.haveTtype[i])  rowData[i][1] = hdr.ttype[i];
	    else                    rowData[i][1] = "";
	    if  (hdr.haveTbcol[i])  rowData[i][2] = df_int.format(hdr.tbcol[i]);
	    else                    rowData[i][2] = "";
	    if  (hdr.haveTform[i])  rowData[i][3] = hdr.tform[i];
	    else                    rowData[i][3] = "";
	    if  (hdr.haveTunit[i])  rowData[i][4] = hdr.tunit[i];
	    else                    rowData[i][4] = "";
	    if  (hdr.haveTscal[i])  rowData[i][5] = df_short.format(hdr.tscal[i]);
	    else                    rowData[i][5] = "";
	    if  (hdr.haveTzero[i])  rowData[i][6] = df_int_byte_short.format(hdr.tzero[i]);
	    else                    rowData[i][6] = "";
	    // TNULL for ASCII tables is a string (tnuls) shown as it is. The binary-table branch
	    // instead formats an integer, tnuli.
	    if  (hdr.haveTnull[i])  rowData[i][7] = hdr.tnuls[i];
	    else                    rowData[i][7] = "";
	}
	JTable table = new JTable(rowData, column);
	table.setBackground(gray);
	table.setColumnSelectionAllowed(false);
	table.setRowSelectionAllowed(false);
	table.getTableHeader().setReorderingAllowed(true);
	JScrollPane sp = new JScrollPane(table);
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbl.setConstraints(sp, gbc);
	sp.setMinimumSize(new Dimension(22,100));
	sp.setMaximumSize(new Dimension(32767,100));
	sp.setPreferredSize(new Dimension(453,100));
	gbl.setConstraints(sp, gbc);
	this.add(sp);
	}

	// fill the Column definition Tab for BinaryTableHDU
	// --------------------------------
	else if (hdr.hduType == 3) {
	// a label showing the table dimensions
	String rows = "BINARY Table  (" + hdr.tfields + " cols x " + hdr.naxis2 + " rows)";
	JLabel locationLab = new JLabel(rows);
	locationLab.setFont(locationDefBold);
	locationLab.setForeground(Color.black);
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbl.setConstraints(locationLab, gbc);
	this.add(locationLab);
					
	// Unlike the ASCII table, this one has no TBCOL column and adds TDISP, so the column indices
	// shift by one from TFORM onward.
	String[] column = {"col", "TTYPE", "TFORM", "TUNIT", "TSCAL","TZERO","TNULL","TDISP"};
	String[][] rowData = new String[hdr.tfields][8];
	for (int i=0; i<hdr.tfields; i++) {
	    rowData[i][0] = df_long.format(i+1);
	    if  (hdr.haveTtype[i])  rowData[i][1] = hdr.ttype[i];
	    else                    rowData[i][1] = "";
	    if  (hdr.haveTform[i])  rowData[i][2] = hdr.tform[i];
	    else                    rowData[i][2] = "";
	    if  (hdr.haveTunit[i])  rowData[i][3] = hdr.tunit[i];
	    else                    rowData[i][3] = "";
	    if  (hdr.haveTscal[i])  rowData[i][4] = df_short.format(hdr.tscal[i]);
	    else                    rowData[i][4] = "";
	    if  (hdr.haveTzero[i])  rowData[i][5] = df_int_byte_short.format(hdr.tzero[i]);
	    else                    rowData[i][5] = "";
	    // The binary-table null value is an integer, printed with up to ten digits and no decimal
	    // point.
	    if  (hdr.haveTnull[i])  rowData[i][6] = df_decimal10.format(hdr.tnuli[i]);
	    else                    rowData[i][6] = "";
	    if  (hdr.haveTdisp[i])  rowData[i][7] = hdr.tdisp[i];
	    else                    rowData[i][7] = "";
	}
	JTable table = new JTable(rowData, column);
	table.setBackground(gray);
	table.setColumnSelectionAllowed(false);
	table.setRowSelectionAllowed(false);
	table.getTableHeader().setReorderingAllowed(true);
	JScrollPane sp = new JScrollPane(table);
	gbc.weightx = 0;
	gbc.weighty = 0;
	gbl.setConstraints(sp, gbc);
	sp.setMinimumSize(new Dimension(22,100));
	sp.setMaximumSize(new Dimension(32767,100));
	sp.setPreferredSize(new Dimension(453,100));
	gbl.setConstraints(sp, gbc);
	this.add(sp);
	}
		
        // the full FITS header text
        ta = new JTextArea(15,80);
	ta.setFont(new Font("DialogInput", Font.PLAIN, 12));
	ta.setBorder(loweredBorder);
	ta.setBackground(gray);
	ta.setEditable(false);
	// Each element is cast to String and given a trailing newline, so headerLines must hold only
	// Strings or a ClassCastException is thrown.
	int nLines = hdr.headerLines.size();
	for (int i=0; i<nLines; i++) {
            ta.append((String) hdr.headerLines.elementAt(i) + "\n");
	}
	// Moves the caret back to the start so the scroll pane opens on the first header card and not
	// the last one appended.
	ta.setCaretPosition(0);
	JScrollPane sp = new JScrollPane(ta);
	// This is the only component with non-zero weights and BOTH fill, so it takes all extra width
	// and height when the tab is resized.
	gbc.weightx = 1;
	gbc.weighty = 1;
	gbc.fill = GridBagConstraints.BOTH;
	// A REMAINDER gridheight makes the header text fill the last row, below whatever label and
	// table the branches above added.
	gbc.gridheight = GridBagConstraints.REMAINDER; //end row
	gbl.setConstraints(sp, gbc);
	this.add(sp);
    }
}
