/*
 * Draws a small histogram with axes, one green bar per bin from imin to imax on a log height
 * scale, and white flux labels under the x axis. The constructor and setHist both store the
 * arrays, find the tallest count and ask HistLabel for tick values and bins; setHist then
 * repaints. paint maps bins and ticks linearly onto pixel columns 30 to 300 and skips overlapping
 * labels. Any exception in paint is reported by a beep, a dialog and ErrorLog.
 */
package irsa.oasis.display;

import irsa.oasis.util.ErrorLog;
import irsa.util.DblFmt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;

import javax.swing.JOptionPane;

//
//  Description: HistStamp draws a histogram with x axis labels computed by HistLabel.
//
public class HistStamp extends Component {
     private int imin, imax;
     private int margin_x = 16;
     private int margin_y = 35;
     private int[] hist = null;
     private double[] min_arr = null;
     private double[] max_arr = null;
     private int max_hist;
     private int[] label_index = null;
     private double[] label_values = null;
  
     private boolean debug = false;

     public HistStamp(int[] hist, double[] min_arr, double[] max_arr, int imin, int imax){

        this.hist = hist;
        this.min_arr = min_arr;
        this.max_arr = max_arr;
        this.imin = imin;
        this.imax = imax;

        if ( debug ) System.out.println("HistStamp: index_min= "+imin+" index_max= "+imax);

        // max_hist is the largest count from bin imin up to but not including imax. paint scales
        // bar heights by its logarithm.
        max_hist = hist[this.imin];
        for(int i=this.imin; i<this.imax; i++){
           if(hist[i]>max_hist){
              max_hist = hist[i];
           }
        }

        // compute labels for imin and imax
        HistLabel histLabel = new HistLabel(this.min_arr,this.max_arr,this.imin,this.imax);
        label_values = histLabel.getLabels();
        label_index = histLabel.getLabelIndex();

        setBackground(Color.black);
    }


    /**
     * Replaces the data shown. The array references are stored, and labels are recomputed before
     * the repaint so paint sees matching data.
     */
    public void setHist(int[] hist, double[] min_arr, double[] max_arr,
                        int imin, int imax) {

        this.hist = hist;
        this.min_arr = min_arr;
        this.max_arr = max_arr;
        this.imin = imin;
        this.imax = imax;

   max_hist = hist[this.imin];
   for(int i=this.imin; i<this.imax; i++){
      if(hist[i]>max_hist){
         max_hist = hist[i];
      }
   }

        // compute labels for imin and imax
        HistLabel histLabel = new HistLabel(this.min_arr,this.max_arr,this.imin,this.imax);
        label_values = histLabel.getLabels();
        label_index = histLabel.getLabelIndex();

   repaint();
    }


    public void paint(Graphics g){
       try {

          g.setColor(Color.white);
          g.setFont(new Font("Courier", Font.PLAIN, 8) );

          int ixMin  = 30;
          int ixMax  = 300;
          int iyBase = 110;
          int iyTop  = 15;
          g.drawLine(ixMin, iyBase, ixMin, iyTop);
          g.drawLine(ixMin, iyBase, ixMax+20, iyBase);

          String str1 = "log(n)";
          g.drawString(str1, 1, iyTop);

          String str2 = "flux";
          g.drawString(str2, ixMax, iyBase+15);

          g.setColor(Color.green);

          for(int i=imin; i<=imax; i++){
             // Height is 80 times log10(count)/log10(max_hist); with a max_hist of 1000, a count
             // of 10 gives 26 pixels. A count of 1 gives 0, and a count of 0 gives negative
             // infinity, which casts to a negative int, so neither draws a bar.
             int ySmall = (int) (80. *              // hist. y axis value max = 80
                                (log10(hist[i]) - 0.)/(log10(max_hist) - 0.)); 
             int jj;
             // Integer mapping of bins onto columns 30 to 300. For example, imin 10, imax 100 and
             // bin 55 give 30 + 270*45/90 = 165.
             if (imin != imax) jj =ixMin + (ixMax -ixMin)*(i-imin)/(imax-imin);
             else jj =ixMin;
 
             if(ySmall > 0) {
                 g.drawLine(jj,iyBase, jj, iyBase - ySmall);
             }
       }
    
          FontMetrics fm = g.getFontMetrics();
          // fontwidth holds the ascent, used both for the baseline offset and for the vertical
          // overlap test.
          int fontwidth = fm.getAscent();

          int sx2 ,s2, jj2, jj_old=0, s2_old=0;
          int lab_y, lab_y_old = -1;
          g.setColor(Color.white);

          if(label_index.length > 0) {

             for(int i=0; i< label_index.length; i++){
                String labStr = String.valueOf(label_values[i]);
                // Values above 10000 go through DblFmt.fmt with 2 instead of the default double
                // text.
                if (label_values[i] > 10000.) 
                   labStr = DblFmt.fmt(label_values[i],2);
                s2 = fm.stringWidth(labStr) ; // width of a string
                sx2 = (int)(s2/2.0 + 0.5);
                // Ticks use the same column mapping as the bars. When imin equals imax, HistLabel
                // gives one tick at imin, which lands at column 30.
                if (imin != imax) jj2 = ixMin + (ixMax -ixMin)*(label_index[i] - imin)/(imax-imin);
                else jj2 = ixMin + label_index[i] - imin;
                // Every label shares this baseline, so after the first (lab_y_old starts at -1)
                // only the horizontal tests decide. A tick to the right is labelled only if it
                // lies more than the last drawn label's width past the last drawn tick. For
                // example, a last tick at 100 with a 24-pixel label needs a new tick beyond 124.
                lab_y = iyBase +(fontwidth + 5);
                // draw the label only if it does not overlap the previous one
                if ( lab_y <= lab_y_old - fontwidth || lab_y >= lab_y_old + fontwidth  
                                        || jj2 >= jj_old     &&    jj2 > jj_old+s2_old
                                               || jj2 <  jj_old     &&    jj2+s2 < jj_old ) {                                          
                   g.drawLine(jj2, iyBase, jj2, iyBase+3);
                   g.drawString(labStr, jj2-sx2, lab_y);
                   // Only drawn labels update these, so spacing is measured from the last label
                   // actually shown.
                   jj_old = jj2;
                   lab_y_old = lab_y;
                   s2_old = s2;
                }
          }
       }
    } catch (Exception ee) {
          errorBeep("Caught exception: "+ee.getMessage()+"\n"+
                    "Check OasisErrLog.txt in your .oasis directory\n"+
                    "for more detail.");
          ErrorLog.writeError(ee);
    }

    }

    private double log10(double val){
       return (Math.log(val)/Math.log(10));
    }


    public Dimension getPreferredSize(){
        // Fixed size matching the hard-coded drawing coordinates.
        return new Dimension(316,135);
    }

    
    public void update(Graphics g){
        // Routes updates straight to paint.
        paint(g);
    }

    /**
     * Beeps, then shows a modal error dialog with no parent component.
     */
    private void errorBeep(String str) {
       Toolkit.getDefaultToolkit().beep();
       JOptionPane.showMessageDialog(null, str,"Click OK",JOptionPane.ERROR_MESSAGE);
    }

}
