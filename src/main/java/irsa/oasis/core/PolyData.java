/*
 * Fixed-size holder for a polygon's vertices as double-precision points, with the count fixed at
 * construction.
 */
package irsa.oasis.core;

public class PolyData{
    int npts=0;
    java.awt.geom.Point2D.Double[] data=null;


    public PolyData(int npts){
  this.npts=npts;
  this.data = new java.awt.geom.Point2D.Double[this.npts];
    }

    /**
     * Keeps the given array by reference; npts is taken as given and not checked against its
     * length.
     */
    public PolyData(int npts,java.awt.geom.Point2D.Double[] data){
  this.npts=npts;
  this.data=data;
    }

    public int getNpts(){
  return this.npts;
    }

    public java.awt.geom.Point2D.Double[] getData(){
  return this.data;
    }

    /**
     * Copies the coordinates into slot nElm, so later changes to the argument do not reach the
     * array; an index outside 0..npts-1 is ignored without notice.
     */
    public void setData(int nElm,java.awt.geom.Point2D.Double data){
  if(nElm>=0 && nElm<this.npts)
      this.data[nElm] = new java.awt.geom.Point2D.Double(data.getX(),data.getY());
    }
}
