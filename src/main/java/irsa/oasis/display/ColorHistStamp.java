/*
 * Draws a 256-bin histogram as green vertical lines on a black background, above a white axis with
 * ticks labeled 0, 63, 127, 191 and 255. Each line's height is the base-10 log of its count scaled
 * against the log of the largest count. The constructor and setHist both rescan the array for its
 * extremes before painting, and update calls paint directly without clearing first.
 */
package irsa.oasis.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

	/** This class draws the color histogram stamp in the image display panel.
	*  It is not fancy at all, drawing a black background with a log y axis,
	*  plus of course the color histogram itself in green.
	*/
public class ColorHistStamp extends Component {
   
   private int margin_x = 16;
   private int margin_y = 35;
   private int[] hist=null;
   private int min_index, max_index, min_val, max_val;

   public ColorHistStamp(int[] hist) {
     super();
     this.hist = hist;
     computeMinMax();
     setBackground(Color.black);
    }

   public void setHist(int[] hist) {
      this.hist = hist;
      computeMinMax();
      repaint();
    }

   /**
    * Scans every bin for the smallest and largest counts and their indices, starting from bin 0,
    * so hist must hold at least one element. Ties keep the first index found.
    */
   private void computeMinMax() {
      min_index=0;
      max_index=0;
      min_val=hist[0];
      max_val=hist[0];
      for( int i=0; i < hist.length; i++) {
        if( hist[i] < min_val ) { min_val = hist[i]; min_index = i; }
        if( hist[i] > max_val ) { max_val = hist[i]; max_index = i; }
      }
    }

   public void paint(Graphics g) {

      // The baseline is at y=110, and the offset dx=30 puts bin 0 at x=30 and bin 255 at x=285.
      int ind, dx=30, x1, y1=130-20, y2=15;

      g.setColor(Color.white);
      g.setFont(new Font("Courier", Font.PLAIN, 8));

      g.drawLine(dx, 130-20, dx, y2);
      g.drawLine(dx, 130-20, 255+dx+20, 130-20);

      g.drawString("log(n)", 1, y2);

      FontMetrics fm;
      int fontHeight=0, fontDescent=0;

      fm = g.getFontMetrics();
      g.drawString("0", dx, 130-10);
      g.drawString("63", dx+63-(int)((fm.stringWidth("63")/2.)+.5), 130-10);
      g.drawString("127", dx+127-(int)((fm.stringWidth("127")/2.)+.5), 130-10);
      g.drawString("191", dx+191-(int)((fm.stringWidth("191")/2.)+.5), 130-10);
      g.drawString("255", 255+dx, 130-10);
      g.drawLine(dx+63, 130-25, dx+63, 130-20);
      g.drawLine(dx+127, 130-25, dx+127, 130-20);
      g.drawLine(dx+191, 130-25, dx+191, 130-20);

      int height;
      double h;

      g.setColor(Color.green);

      x1 = 1;
      for( ind=0; ind <= 255 ; ind++) {
         // Example: with max_val 1000, a bin of 100 gives 80*2/3 = 53.3, drawn 53 pixels tall. A
         // count of 1 gives height 0 and a count of 0 gives a negative height, so neither is
         // drawn. Bins 0 to 255 are read, so hist needs at least 256 entries.
         h = 80.*(log10((double)hist[ind]) - 0.)/(log10((double)max_val)-0.);
	 height = (int)h;
         if( height > 0 ) g.drawLine(dx+ind,y1,dx+ind,y1-height);
       }

    }
   
   /**
    * Change of base from the natural log.
    */
   private double log10(double value) {
     return Math.log(value)/Math.log(10.);
   }

   public Dimension getPreferredSize() {
     return new Dimension(316, 135);
    }

   public void update(Graphics g) {
      paint(g);
    }

}
