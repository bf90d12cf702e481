/*
 * Builds a grid of caption and value label pairs for statistics of an image region: mean, standard
 * deviation, min and max with their locations, flux integral, area, centroid and weighted
 * centroid, plus a red warning row. The constructor lays them out once with GridBagLayout through
 * addComponent; setStatis then copies preformatted strings from an ExamParam into the value labels
 * each time new statistics arrive. main shows the empty panel in a frame.
 */
package irsa.oasis.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
* Panel that shows statistics of a selected image area.
*/

public class AreaStatisPanel extends JPanel {

   private Font font = new Font("Monospaced", Font.BOLD, 12);
   private Color bgcolor = new Color(192, 192, 192);

   /* information labels */
   private JLabel centroid_label, wcentroid_label, min_label, max_label, minloc_label, maxloc_label, mean_label, std_label, area_label, integral_label;

   private JLabel msg_label;
   /**
    * Warning shown only when setStatis sees a sample size above 1.
    */
   private String msg = "Image is sub-sampled, these statistics are only an estimate.";
   /**
    * Spaces shown when there is no warning; the label is created with this text, so it starts
    * sized for a line.
    */
   private String blankStr = "                                                            ";

   /* examination parameter object */
   private ExamParam examParam = null;

   /* constructor */
   public AreaStatisPanel() {

      setFont(font);
      setBackground(bgcolor);
      setBorder(BorderFactory.createTitledBorder("Area Statistics"));

      /* add all labels */
      mean_label = new JLabel();
      JLabel emean_label = new JLabel("Mean     ");
      emean_label.setForeground(Color.black);


      std_label = new JLabel();
      JLabel estd_label = new JLabel("Std  ");
      estd_label.setForeground(Color.black);


      min_label = new JLabel();
      JLabel emin_label = new JLabel("Min      ");
      emin_label.setForeground(Color.black);

      minloc_label = new JLabel();
      JLabel eminloc_label = new JLabel("At  ");
      eminloc_label.setForeground(Color.black);

      max_label = new JLabel();
      JLabel emax_label = new JLabel("Max      ");
      emax_label.setForeground(Color.black);

      maxloc_label = new JLabel();
      JLabel emaxloc_label = new JLabel("At  ");
      emaxloc_label.setForeground(Color.black);

      area_label = new JLabel();
      JLabel earea_label = new JLabel("Area ");
      earea_label.setForeground(Color.black);

      integral_label = new JLabel();
      JLabel eintegral_label = new JLabel("Flux Integral ");
      eintegral_label.setForeground(Color.black);

      
      centroid_label = new JLabel();
      JLabel ecentroid_label = new JLabel("Centroid      ");
      ecentroid_label.setForeground(Color.black);
   
      wcentroid_label = new JLabel();
      JLabel ewcentroid_label = new JLabel("Weighted Centroid ");
      ewcentroid_label.setForeground(Color.black);

      msg_label = new JLabel(blankStr);
      msg_label.setForeground(Color.red);


		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
    
		// One constraints object serves every cell; only position and span change per call, while
		// the insets, weights, fill and anchor set here stay the same.
		c.insets.top = 1;
		c.insets.bottom = 1;
		c.insets.left = 2;
		c.insets.right = 2;

		c.weightx = 100;
		c.weighty = 100;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTHWEST;
		setLayout(gridbag);

		// Rows 0 to 3 each hold two caption and value pairs: captions in columns 0 and 2, values
		// in 1 and 3, with the second value spanning two columns.
		addComponent(this, emean_label, c, 0, 0, 1, 1);
		addComponent(this, mean_label, c, 1, 0, 1, 1);
		addComponent(this, estd_label, c, 2, 0, 1, 1);
		addComponent(this, std_label, c, 3, 0, 2, 1);

		addComponent(this, emin_label, c, 0, 1, 1, 1);
		addComponent(this, min_label, c, 1, 1, 1, 1);
		addComponent(this, eminloc_label, c, 2, 1, 1, 1);
		addComponent(this, minloc_label, c, 3, 1, 2, 1);

		addComponent(this, emax_label, c, 0, 2, 1, 1);
		addComponent(this, max_label, c, 1, 2, 1, 1);
		addComponent(this, emaxloc_label, c, 2, 2, 1, 1);
		addComponent(this, maxloc_label, c, 3, 2, 2, 1);

		addComponent(this, eintegral_label, c, 0, 3, 1, 1);
		addComponent(this, integral_label, c, 1, 3, 1, 1);
		addComponent(this, earea_label, c, 2, 3, 1, 1);
		addComponent(this, area_label, c, 3, 3, 2, 1);

		// Centroid rows use a caption spanning three columns and a value in columns 3 and 4; the
		// warning row spans all five.
		addComponent(this, ecentroid_label, c, 0, 4, 3, 1);
		addComponent(this, centroid_label, c, 3, 4, 2, 1);

		addComponent(this, ewcentroid_label, c, 0, 5, 3, 1);
		addComponent(this, wcentroid_label, c, 3, 5, 2, 1);

		addComponent(this, msg_label, c, 0, 6, 5, 1);
   }




   /**
    * Sets the cell and span on the shared constraints and registers them for comp; setConstraints
    * stores a copy, so later changes to c leave this component's cell intact. cont must already
    * use a GridBagLayout, or the cast throws.
    */
   private void addComponent(Container cont, Component comp, GridBagConstraints c, int x, int y, int w, int h) {

		GridBagLayout gridbag = (GridBagLayout)cont.getLayout();
		c.gridx = x;
		c.gridy = y;
		c.gridwidth = w;
		c.gridheight = h;
		cont.add(comp);
		gridbag.setConstraints(comp, c);
	}


   public void setStatis(ExamParam examParam) {



      // All texts come preformatted from examParam; a null examParam or a null coordinate system
      // name throws NullPointerException.
      String csys = examParam.getCsys();
      
      mean_label.setText(examParam.getMeanValue());
      min_label.setText(examParam.getMinValue());
      max_label.setText(examParam.getMaxValue());
      std_label.setText(examParam.getStdValue());
      integral_label.setText(examParam.getFluxIntegral());

      // In the SCREEN system only the count is shown, e.g. "40 pixels"; otherwise the area text
      // comes first with the count in parentheses, as in area text followed by " (40 pixels)".
      if (csys.equals("SCREEN")) {
         area_label.setText(String.valueOf(examParam.getNpixel()) + " pixels");
      } else 
         area_label.setText(examParam.getArea() + " (" + String.valueOf(examParam.getNpixel()) + " pixels)");

      
       
      centroid_label.setText(examParam.getCentroid());
      wcentroid_label.setText(examParam.getWeightedCentroid());

      minloc_label.setText(examParam.getMinLoc());
      maxloc_label.setText(examParam.getMaxLoc());

      // A sample size above 1 means the statistics came from a sub-sampled image, so the warning
      // is shown; otherwise the blank string clears it.
      if (examParam.getSampleSize() > 1) msg_label.setText(msg);
      else msg_label.setText(blankStr);
   }





   /**************************************************************************/



   public static void main(String[] args) {
      // Standalone preview of the layout with all values empty.
      JFrame f = new JFrame();
      f.setTitle("Examine");
      f.setContentPane(new AreaStatisPanel());
      f.pack();
      f.setVisible(true);
   }

}
