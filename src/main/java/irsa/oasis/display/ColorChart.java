package irsa.oasis.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

	/** This class defines the color chart display.
	*  The chart is an AWT component subclass and draws its own axes.
	*  R, G, and B arrays with values
	*  ranging from 0-255 are given, along with low and high valuse
	*  for the range.  This range is automatically mapped into 0-255,
	*  and the chart is then drawn.
	*/
public class ColorChart extends Component {

   private int min=0,max=255;
   private int[] red=null, grn=null, blu=null, index=null;

   public ColorChart() {
     super();
     index = new int[256];
    }

   public void setColor(int[] r, int[] g, int[] b) {
      red = r; grn = g; blu = b;
      repaint();
    }

   /**
    * index maps each of the 256 chart columns to a colour table entry. Example: min=50, max=150
    * gives norm=2.55, so column 100 maps to (int)(127.5+.5)=128. Columns below 50 clamp to 0 and
    * columns above 150 clamp to 255.
    */
   public void setRange(int min, int max) {
      // if min and max are the standard range, no need to do anything
      if( min == 0 && max == 255 ) {
         for( int i = 0; i < 256; i++ ) {
            index[i] = i;
         }

      } else {

         // When min equals max, norm is infinite. Columns above min clamp to 255, columns below
         // clamp to 0, and column min gives NaN, which casts to 0.
         double range = (double)(max - min);
         double norm = 255./range;

         for( int i = 0; i < 256; i++ ) {
            index[i] = (int)(norm*((double)(i - min))+.5);
            if( index[i] > 255 ) index[i] = 255;
            if( index[i] <   0 ) index[i] =   0;
	 }
      }
      repaint();
    }

   /**
    * setColor must have been called first, with arrays of at least 256 entries. Until setRange is
    * called, index is all zeros, so every column uses entry 0.
    */
   public void paint(Graphics g) {

      int ind, x, dx=30, y1=10, y2=60;

      g.setFont(new Font("Courier", Font.PLAIN, 8));

      // Each table position is one pixel wide and sits dx=30 pixels from the left edge.
      for(ind = 0 ; ind < 256 ; ind++) {
         x = ind + dx;
	 g.setColor(new Color(red[index[ind]],grn[index[ind]],blu[index[ind]]));
         g.drawLine(x,y1,x,y2);
       }
      g.setColor(Color.black);
      g.drawLine(dx, 60, 255+dx, 60);
      g.drawLine(255+dx, 60, 255+dx, 10);
      g.drawLine(255+dx, 10, dx, 10);
      g.drawLine(dx, 10, dx, 60);
 
      FontMetrics fm;
      int fontHeight=0, fontDescent=0;

      fm = g.getFontMetrics();
      g.drawString("0", dx, 70);
      g.drawString("63", dx+63-(int)((fm.stringWidth("63")/2.)+.5), 70);
      g.drawString("127", dx+127-(int)((fm.stringWidth("127")/2.)+.5), 70);
      g.drawString("191", dx+191-(int)((fm.stringWidth("191")/2.)+.5), 70);
      g.drawString("255", 255+dx, 70);
      g.drawLine(dx+63, 55, dx+63, 60);
      g.drawLine(dx+127, 55, dx+127, 60);
      g.drawLine(dx+191, 55, dx+191, 60);


    }

   public Dimension getPreferredSize() {
      return new Dimension(290, 80);
    }

   public void update(Graphics g) {
      paint(g);
    }

}
