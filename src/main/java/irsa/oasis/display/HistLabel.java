/*
 * Chooses tick values for a histogram's flux axis between bins imin and imax, and finds the bin
 * where each tick falls. The constructor does all the work, taking min_arr[imin] and max_arr[imax]
 * as the range. Spans of at most 2000 get evenly spaced ticks; larger spans get powers of ten,
 * with fives between them when there are under four decades. Each value is then mapped to a bin by
 * scanning min_arr, and getLabels and getLabelIndex return the two parallel arrays that HistStamp
 * uses to place axis labels.
 */
package irsa.oasis.display;

import irsa.fits.FitsImage;
import irsa.util.DblFmt;

//
//  Description:   This class computes the labels for the histogram x axis.
//                 Small ranges get linearly spaced labels, large ranges
//                 get log like labels.
//
public class HistLabel {
     /**
      * Parallel arrays: label_index[k] is the bin where label_values[k] is drawn.
      */
     double[] label_values = null;
     int[]    label_index  = null;

     private boolean debug = false;

     // number and range of labels definition
     private double[] range_value = {10,50,100,200,500,1000,2000};
     private double[] range_space = {1,5,10,20,50,100,200};


    public HistLabel(double[] min_arr, double[] max_arr, int imin, int imax) {


       // retrieve rmin and rmax
       double rmin=min_arr[imin];
       double rmax=max_arr[imax];


       // debug
       if ( debug ) {
          System.out.println("imin= "+imin+" imax= "+imax);
          System.out.println("rmin= "+rmin+" rmax= "+rmax);
       }



       //
       // case where imin = imax
       //
       if ( imin == imax ) {
          // A single bin gets one tick at its lower edge, and the clamping below is skipped.
          int nlabel = 1;
          label_values = new double[1];
          label_values[0] = min_arr[imin];
          label_index  = new int[1];
          label_index[0] = imin;
          return;
       }


       // to avoid log(0) error
       if ( rmin < 1 ) rmin = 1;
       if ( rmax < 1 ) rmax = 1;


       // check the range values
       double diff = rmax - rmin;
       double ratio = rmax / rmin;

       // debug
       if ( debug ) {
          System.out.println("diff= "+diff+" ratio= "+ratio);
       }


       // 
       // case 1: small range, use linear scale
       //
       if ( diff <= 2000 ) {


          double dely=diff/80.;
          double delx =1;
          // get label space for x axis
          int ifound=0;
          int irange=1;
          // Only entries 1 to 5 are tested, so the smallest spacing is 5 (for spans up to 50).
          // Spans over 1000 fall through to the last-resort spacing of 200.
          for ( ; irange<(range_value.length-1) && ifound == 0; irange++ ) {
             if ( diff <= range_value[irange] ) {
                delx = range_space[irange];
                ifound = irange;
             } 
          }

          // debug
          if ( debug ) {
             System.out.println("ifound= "+ifound+" i= "+irange);
          }

          // last resort if rmax is outside the loop range
          if ( ifound == 0 ) delx = range_space[range_space.length -1];


          // debug
          if ( debug ) {
             System.out.println("delx= "+delx+" dely= "+dely);
          }



          // allocate labels and values
          int nlabel = (int) (diff/delx)+1;



          // debug
          if ( debug ) {
             System.out.println("nlabel= "+nlabel);
          }


          label_values = new double[nlabel];

          // The first tick is rmin rounded down to a multiple of the spacing, so in the example
          // above the ticks run 0, 20 and so on up to 160.
          label_values[0] = (int) (rmin/delx) * delx;
          for ( int i=1; i<nlabel; i++ ) {
             label_values[i] = label_values[0] + delx*i;
          }


          // debug
          if ( debug ) {
             System.out.println("nlabel= "+nlabel);
             System.out.println("labels[0]= "+DblFmt.fmt(label_values[0],2));
             for ( int i=1; i<nlabel; i++ )
                System.out.println("i= "+i+"labels= "+DblFmt.fmt(label_values[i],2));
          }


          label_index = new int[nlabel];

          int i=0;
          for ( int k=0; k<nlabel; k++ ) {
             // Finds the first bin, starting from bin 0, whose lower edge is at or above the tick.
             // The bound test comes after the array read, so min_arr is read up to index 255 and
             // needs at least 256 entries. A tick beyond every edge maps to 255.
             for (i=0; min_arr[i]<label_values[k] && i < 255 ; i++);
             label_index[k]=i;
             // debug
             if ( debug ) {
                System.out.println("l= "+k+" label_index= "+label_index[k]);
             }
          }
   
       } 



       // 
       // case 2: rmin & rmax ranges over several orders, use log scale
       //
       if ( diff > 2000 ) {
          

          double log_diff, log_rmin, log_rmax;
          log_rmin = log10(rmin);
          log_rmax = log10(rmax);

          // debug
          if ( debug ) {
             System.out.println("Log: rmin= "+log_rmin+" rmax= "+log_rmax);
          }


          log_diff = log_rmax - log_rmin;
          int nlabel;

          // compare int(log_diff) with 4. 
          if ( (int) log_diff < 4 ) {

             // Example: rmin 5 and rmax 9000 give a log_diff of about 3.26, so there are 2*(3+1) =
             // 8 ticks: 1, 5, 10, 50, 100, 500, 1000, 5000. Because i/2 is integer division, even
             // positions are powers of ten and odd ones are five times the power below.
             nlabel = 2*((int)log_diff+1);
             label_values = new double[nlabel];
             // rmin is at least 1 here, so (int)log_rmin is the floor and the first tick is the
             // power of ten at or below rmin.
             label_values[0] = Math.pow(10,(int)log_rmin);
             for ( int i=1; i<nlabel; i++ ) {
                if ( i%2 == 0 ) {
                   label_values[i] = Math.pow(10,(int)log_rmin+i/2);
                } else {
                   label_values[i] = 5*Math.pow(10,(int)log_rmin+i/2);
                }
             }

             if ( debug ) {
                System.out.println("nlabel= "+nlabel);
                System.out.println("label_values[0]= "+label_values[0]);
                for ( int i=1; i<nlabel; i++ )
                   System.out.println("i= "+i+" label_values= "+label_values[i]);
             }
          } else {
             // Four or more decades get one tick per power of ten. For example, rmin 2 and rmax
             // 30000 give (int)4.18 + 1 = 5 ticks: 1, 10, 100, 1000, 10000.
             nlabel =(int) log_diff + 1;
             label_values = new double[nlabel];
             label_values[0] = Math.pow(10,(int)log_rmin);
             for ( int i=1; i<nlabel; i++ ) {
                label_values[i] = Math.pow(10,(int)log_rmin+i);
             }
          }


          label_index = new int[nlabel];

          int i=0;
          for ( int k=0; k<nlabel; k++ ) {
             // Same bin search and 256-entry requirement as the linear case.
             for (i=0; min_arr[i]<label_values[k] && i < 255; i++);
             label_index[k]=i;
             // debug
             if ( debug ) {
                System.out.println("l= "+k+" label_index= "+label_index[k]);
             }
          }


       }

    }


    // -----------------
    // retrieve results
    // -----------------
    public double[] getLabels() {
       return label_values;
    }
    public int[] getLabelIndex() {
       return label_index;
    }

    /**
     * Base-10 logarithm as a ratio of natural logarithms.
     */
    private double log10(double val){
       return (Math.log(val)/Math.log(10));
    }

    // ----------
    //  Test
    // ----------
    public static void main (String[] args) {

       // Manual test: builds a 256-bin histogram from the FITS file named by the first argument,
       // uses the bins at 0.1 and 99.995 percent as the range, and computes labels. The labels are
       // printed only when debug is true.
       FitsImage fits = new FitsImage(args[0]);
       fits.getReadStatus();


       //
       // Histogram
       //
       Histogram hgram = new Histogram(fits.getData(),fits.getMask(),fits.getBlkval(),256);
       hgram.getHist();
       hgram.getChist();
       double[] min_arr = hgram.getMinArr();
       double[] max_arr = hgram.getMaxArr();


       int imin = hgram.getPercentIndex(0.1);
       int imax = hgram.getPercentIndex(99.995);
       System.out.println("imin= "+imin+" imax= "+imax+"\n");
       System.out.println("min_arr[imin]= "+min_arr[imin]+" min_arr[imax]= "+min_arr[imax]+"\n");


       new HistLabel(min_arr,max_arr,imin,imax);

    }

}
