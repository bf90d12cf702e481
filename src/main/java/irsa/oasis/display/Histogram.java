package irsa.oasis.display;

import irsa.fits.FitsImage;

//
//  Description:  Histogram deals with histogram computing, cumulative
//                histogram computing, percent index computing, and
//                histogram range computing.
//
public class Histogram {

     private int blkval=0;
     private int ns=0, nl=0;
     private int nbin=0;
     private int good_pixel=0;
     private double[][] data=null;
     private double rmin, rmax;

     // Return variables
     int[] hist = null;
     int[] chist = null;
     double[] min_arr = null;
     double[] max_arr = null;


    /**
     * data and mask must be non-empty and the same shape, with a nonzero mask marking a blank
     * pixel. Bin 0 counts blanks, so nbin must be at least 2.
     */
    public Histogram(double[][] data, byte[][] mask, int blkval, int nbin) {

       nl = data.length;
       ns = data[0].length;
       this.data = data;
       this.blkval  = blkval;
       this.nbin = nbin;

       // allocate return arrays
       hist = new int[nbin];
       chist = new int[nbin];
       min_arr = new double[nbin];
       max_arr = new double[nbin];


       // Variable Declaration and definition
       rmin  =  1.e10;
       rmax  = -1.e10;
       for ( int i=0; i<nbin; i++ ) {
          hist[i] = 0;
          chist[i] = 0;
       }
       good_pixel=0;



       // Find rmin and rmax
       for ( int j=0; j<nl; j++ ) {
          for ( int i=0; i<ns; i++ ) {
             if ( mask[j][i] == 0 ) {  // non blank pixels
                if ( data[j][i] > rmax ) rmax=data[j][i];
                if ( data[j][i] < rmin ) rmin=data[j][i];
                good_pixel++;
             }
          }                                                      
       }
       // If all good pixels are equal, range is 0. The bin formula then gives NaN, which casts to
       // 0, so every good pixel lands in bin 1.
       double range=rmax-rmin;
   

       // Histogram.  0th bin is for blank and the rest of the bins are
       // for non-blank pixels.
       for ( int j=0; j<nl; j++ ) {
          for ( int i=0; i<ns; i++ ) {
             if ( mask[j][i] == 0 ) {  // non blank pixels
                // For example, nbin 256, rmin 0 and rmax 255 put value 100 into hist[101]. Only
                // rmax reaches nbin-1, and the clamp moves it into the last bin.
                int ibin=(int)Math.floor((nbin-1)*(data[j][i]-rmin)/range);
                if ( ibin >= nbin-1 ) ibin=nbin-2;
                ++hist[ibin + 1];
             } else {
                ++hist[0];
             }
          }
       }

    
       // compute min_arr and max_arr
       double rindex = range/(nbin);
       // Edges of bins 1..nbin-1. The last upper edge is then forced to rmax, and blank bin 0 gets
       // blkval as both edges.
       for ( int i=1; i<nbin; i++ ) {
          min_arr[i]=rindex*(i-1) + rmin;
          max_arr[i]= min_arr[i] + rindex;
       }
       max_arr[nbin-1] = rmax;
       min_arr[0] = blkval;
       max_arr[0] = blkval;


       // compute cumulative histogram
       chist[0]=0;
       for ( int i=1; i<nbin; i++ ) {
           chist[i] = hist[i] + chist[i-1];
       }

    }



    // ---------------------
    // retrieve hist, chist
    // ---------------------
    public int[] getHist() {
       return hist;
    }

    public int[] getChist() {
       return chist;
    }


    // ----------------------------------------------------------
    // Return the first bin index at which the cumulative
    // histogram reaches the given percentage of good pixels.
    //   Input value is a percentage, e.g. 99.5.
    // ----------------------------------------------------------
    public int getPercentIndex(double percentile) {
       int index;
       // The threshold is truncated. For example, with 10000 good pixels, 99.995% gives 9999 and
       // 0.1% gives 10. A percentile of 0 returns bin 0, and one over 100 returns nbin.
       for(index=0; index < nbin && chist[index] <
           (int) (good_pixel*percentile*0.01); index++ );
       return index;
       
    }
        

    public double[] getMinArr() {
       return min_arr;
    }

    public double[] getMaxArr() {
       return max_arr;
    }


    // Return value
    public double getMin() {
       return rmin;
    }

    public double getMax() {
       return rmax;
    }

    public int getGoodPixel() {
       return good_pixel;
    }



    // ---------------------------
    //  Test
    // ---------------------------
    public static void main (String[] args) {


       FitsImage fits = new FitsImage(args[0]);
       fits.getReadStatus();


       // Declaration and definition
       int nbin=256;


       //
       // Histogram
       //
       Histogram hgram = new Histogram(fits.getData(),fits.getMask(),fits.getBlkval(),nbin);
       int[] hist = hgram.getHist();
       int[] chist = hgram.getChist();
       double[] min_arr = hgram.getMinArr();
       double[] max_arr = hgram.getMaxArr();
       for ( int k=0; k<nbin; k++ ) 
          System.out.println("i= "+k+" hist= "+hist[k]+" chist= "+chist[k]
                              +" min_arr= "+min_arr[k]+" max_arr= "+max_arr[k]+"\n");
       System.out.println("rmin= "+hgram.getMin()+" rmax= "+hgram.getMax()+"\n");


       int index0, index1;
       index0 = hgram.getPercentIndex(0.1);
       index1 = hgram.getPercentIndex(99.995);
       System.out.println("index0= "+index0+" index1= "+index1+"\n");

    }


}
