/*
 * Lets the user set the stretch mode, the lower and upper display limits and the colour table for
 * the current image. The viewer drives it with "NewHist", which supplies the ScaleImage, limits,
 * mode and table and redraws the data histogram, and "NewColorHist", which updates the
 * colour-index histogram. Apply converts each typed limit between data value and percentile
 * through the ScaleImage and fires "Range". Choosing a table fires "Color" with the shared
 * OasisColorModel. Until a "NewHist" arrives there is no ScaleImage, and Apply only reports that
 * there is no image.
 */
package irsa.oasis.display;

import irsa.fits.FitsImage;
import irsa.oasis.core.OasisColorModel;
import irsa.oasis.core.ScaleImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "Range/Color Stretch" window: the stretch mode, the display limits as values or
 * percentiles, and the colour table. Fires "Range" with an ImageParam and "Color" with the
 * OasisColorModel; listens for "NewHist" and "NewColorHist" from the image viewer.
 */
public class IntensityStretch extends JPanel implements PropertyChangeListener {

    /**
     * Mode names are passed as text to the ScaleImage conversions and in the fired ImageParam.
     */
    private static final String[] MODES = {"linear", "log", "loglog", "gaussian", "gaussianlog"};
    /**
     * A name's position is the table number given to OasisColorModel.setTable, so reordering the
     * list changes which table each entry selects.
     */
    private static final String[] TABLES = {"grey", "reversed grey", "color 1", "color 2",
					    "color 3", "color 4", "red", "green", "blue"};
    /**
     * Index 0 means the field holds a data value, index 1 a percentile.
     */
    private static final String[] TYPES = {"value", "percentile"};

    private JComboBox modeBox = new JComboBox(MODES);
    private JComboBox tableBox = new JComboBox(TABLES);
    private JComboBox minType = new JComboBox(TYPES);
    private JComboBox maxType = new JComboBox(TYPES);
    private JTextField minField = new JTextField(10);
    private JTextField maxField = new JTextField(10);
    private JLabel status = new JLabel(" ");

    private OasisColorModel colorModel = new OasisColorModel();
    private ScaleImage scaleImage = null;
    /**
     * Each limit is kept both as a value and as a percentile so either form can be shown;
     * percentiles start at the full 0 to 100.
     */
    private double dispMin, dispMax, percMin = 0, percMax = 100;
    /**
     * Set while propertyChange selects the table in code, so the table listener does not fire
     * "Color" back to the viewer.
     */
    private boolean syncing = false;

    private JPanel histPanel = new JPanel(new BorderLayout());
    private JPanel colorHistPanel = new JPanel(new BorderLayout());
    private ColorHistStamp colorHistStamp = null;
    private ColorChart colorChart = new ColorChart();

    public IntensityStretch() {
	setLayout(new BorderLayout());
	colorModel.setTable(0);

	JPanel controls = new JPanel(new GridLayout(5, 3, 4, 4));
	controls.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	controls.add(new JLabel("Stretch"));
	controls.add(modeBox);
	controls.add(new JLabel(""));
	controls.add(new JLabel("Minimum"));
	controls.add(minField);
	controls.add(minType);
	controls.add(new JLabel("Maximum"));
	controls.add(maxField);
	controls.add(maxType);
	controls.add(new JLabel("Color table"));
	controls.add(tableBox);
	JButton apply = new JButton("Apply");
	controls.add(apply);
	controls.add(status);

	// Switching a field between value and percentile only redisplays the stored limit in the other
	// form; nothing is converted or fired.
	ActionListener typeChange = new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		showRange();
	    }
	};
	minType.addActionListener(typeChange);
	maxType.addActionListener(typeChange);
	apply.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		applyRange();
	    }
	});
	tableBox.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (syncing) return;
		colorModel.setTable(tableBox.getSelectedIndex());
		colorChart.setColor(colorModel.getRedArr(), colorModel.getGreenArr(),
				    colorModel.getBlueArr());
		firePropertyChange("Color", null, colorModel);
	    }
	});

	colorChart.setColor(colorModel.getRedArr(), colorModel.getGreenArr(), colorModel.getBlueArr());
	colorChart.setRange(0, 255);
	JPanel charts = new JPanel(new BorderLayout());
	charts.add(histPanel, BorderLayout.NORTH);
	charts.add(colorHistPanel, BorderLayout.CENTER);
	charts.add(colorChart, BorderLayout.SOUTH);
	add(controls, BorderLayout.NORTH);
	add(charts, BorderLayout.CENTER);
	setBackground(Color.lightGray);
    }

    /** Fills the two fields from the current limits, as values or percentiles. */
    private void showRange() {
	// %.6g keeps six significant digits and switches to exponent form for very large or small
	// values; Locale.US gives a dot as the decimal point.
	minField.setText(String.format(java.util.Locale.US, "%.6g", minType.getSelectedIndex() == 0 ? dispMin : percMin));
	maxField.setText(String.format(java.util.Locale.US, "%.6g", maxType.getSelectedIndex() == 0 ? dispMax : percMax));
    }

    /** Converts the typed limits so that values and percentiles agree, then fires "Range". */
    private void applyRange() {
	// Without a ScaleImage no conversion is possible, so nothing changes and nothing is fired.
	if (scaleImage == null) {
	    status.setText("No image");
	    return;
	}
	String mode = (String) modeBox.getSelectedItem();
	double lo, hi;
	try {
	    // Both fields must parse before any limit changes, so one bad field leaves all four limits
	    // as they were.
	    lo = Double.parseDouble(minField.getText().trim());
	    hi = Double.parseDouble(maxField.getText().trim());
	} catch (NumberFormatException e) {
	    status.setText("Not a number");
	    return;
	}
	// The typed form is kept as is and the other is derived in the current mode. For example, a
	// minimum of 1 typed as a percentile sets percMin to 1 and dispMin to computeIntenMin(1,
	// mode).
	if (minType.getSelectedIndex() == 0) {
	    dispMin = lo;
	    percMin = scaleImage.computePercentMin(lo, mode);
	} else {
	    percMin = lo;
	    dispMin = scaleImage.computeIntenMin(lo, mode);
	}
	if (maxType.getSelectedIndex() == 0) {
	    dispMax = hi;
	    percMax = scaleImage.computePercentMax(hi, mode);
	} else {
	    percMax = hi;
	    dispMax = scaleImage.computeIntenMax(hi, mode);
	}
	status.setText(" ");
	// Refilling the fields shows the stored limits in their chosen forms after conversion.
	showRange();
	// The event carries only the mode and the four limits; every other ImageParam field keeps its
	// default.
	ImageParam ip = new ImageParam();
	ip.setMode(mode);
	ip.setRange(dispMin, dispMax, percMin, percMax);
	// With a null old value the event always reaches listeners, even when the range is unchanged.
	firePropertyChange("Range", null, ip);
    }

    public void propertyChange(PropertyChangeEvent evt) {
	String name = evt.getPropertyName();
	if (name.equals("NewHist")) {
	    ImageParam ip = (ImageParam) evt.getNewValue();
	    scaleImage = ip.getScaleImage();
	    dispMin = ip.getDispMin();
	    dispMax = ip.getDispMax();
	    percMin = ip.getPercMin();
	    percMax = ip.getPercMax();
	    // syncing covers only the selections made in code; the colour model and chart are then
	    // updated directly without firing "Color".
	    syncing = true;
	    modeBox.setSelectedItem(ip.getMode());
	    // The incoming table number is clamped to the list: 12 selects the last entry, blue, and
	    // -1 the first.
	    tableBox.setSelectedIndex(Math.max(0, Math.min(TABLES.length - 1, ip.getColorTable())));
	    syncing = false;
	    colorModel.setTable(tableBox.getSelectedIndex());
	    colorChart.setColor(colorModel.getRedArr(), colorModel.getGreenArr(), colorModel.getBlueArr());
	    showRange();
	    FitsImage fitsImage = ip.getFitsImage();
	    // The data histogram is rebuilt from the data, mask and blank value only when the image
	    // has data; otherwise the previous one stays on show.
	    if (fitsImage != null && fitsImage.getData() != null) {
		Histogram h = new Histogram(fitsImage.getData(), fitsImage.getMask(),
					    fitsImage.getBlkval(), 256);
		histPanel.removeAll();
		histPanel.add(new HistStamp(h.getHist(), h.getMinArr(), h.getMaxArr(), 1, 255),
			      BorderLayout.CENTER);
		histPanel.revalidate();
	    }
	    // The label takes the image status, which is "new" unless the sender set another.
	    status.setText(ip.getImageStatus());
	} else if (name.equals("NewColorHist")) {
	    int[] hist = (int[]) evt.getNewValue();
	    // The colour histogram panel is created on the first "NewColorHist" and only updated after
	    // that.
	    if (colorHistStamp == null) {
		colorHistStamp = new ColorHistStamp(hist);
		colorHistPanel.add(colorHistStamp, BorderLayout.CENTER);
		colorHistPanel.revalidate();
	    } else {
		colorHistStamp.setHist(hist);
	    }
	}
    }
}
