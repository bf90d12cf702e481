/*
 * Filters an image by sending a prepared array of color indices over the whole image. It records
 * the size passed to setDimensions, and when the producer finishes without error it delivers the
 * array with the given IndexColorModel as one block.
 */
package irsa.oasis.display;

import java.awt.image.ImageFilter;
import java.awt.image.IndexColorModel;

class StretchFilter extends ImageFilter    {

   private IndexColorModel indexModel = null;

   private int width, height;

   private int[] intPixels = null;


   public StretchFilter( int[] intPixels, IndexColorModel indexModel )    {
      this.intPixels = intPixels;
      this.indexModel = indexModel;
   }


   public void setDimensions( int w, int h )    {
      width = w;
      height = h;
      consumer.setDimensions( width, height );
   }


   public void imageComplete( int status )   {

      if( status == IMAGEABORTED || status == IMAGEERROR )    {
         System.out.println("From imageComplete (inside if) : status= " + status + "\n");
         consumer.imageComplete( status );
         return;
      }

      // intPixels must hold at least width * height entries, stored row by row with a scanline
      // length of width.
      consumer.setPixels( 0, 0, width, height,
                          indexModel, intPixels, 0, width );
      consumer.imageComplete( status );
   }

}
