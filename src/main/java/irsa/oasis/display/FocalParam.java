/*
 * Holds the settings of one focal-plane overlay (name, object string, rotation angle, numeric and
 * text coordinates, coordinate system code, epoch, layer index and focal centre) as plain fields
 * set and read through accessors, with no checks on any value.
 */
package irsa.oasis.display;

public class FocalParam {
    private String name=null;
    private String obj_str=null;
    private double angle;
    private double[] coord=null;
    private String clon=null;
    private String clat=null;
    private int    csys=0;
    private double epoch=2000.;
    private int layerIndex;

    private double focalCx=0;
    private double focalCy=0;

    /**
     * Both constructors allocate coord, so setCoord and getCoord work at once; it starts at (0,0).
     */
    public FocalParam() {
	coord=new double[2];
    }

    public FocalParam(String name) {
	this.name=name;
	coord=new double[2];
    }

    public void setName(String name) {
	this.name=name;
    }
    public void setCoord(double x,double y) {
	coord[0]=x;
	coord[1]=y;
    }
    public void setCoordStr(String x,String y) {
	clon=x;
	clat=y;
    }
    public void setObjStr(String obj_str) {
	this.obj_str=obj_str;
    }
    public void setAngle(double angle) {
	this.angle=angle;
    }
    public void setFocalCx(double focalCx) {
	this.focalCx=focalCx;
    }
    public void setFocalCy(double focalCy) {
	this.focalCy=focalCy;
    }
    public void setCsys(int csys) {
	this.csys=csys;
    }
    public void setEpoch(double epoch) {
	this.epoch=epoch;
    }

    public void setLayerIndex(int layerIndex) {
	this.layerIndex=layerIndex;
    }

    public String getName() {
	return name;
    }
    public double getAngle() {
	return angle;
    }
    /**
     * Returns a fresh copy, so changing the returned array leaves this object alone, while
     * setCoord writes into the internal array.
     */
    public double[] getCoord() {
	double[] c=new double[2];
	c[0]=coord[0];
	c[1]=coord[1];
	return c;
    }
    /**
     * Joins the two strings with one space; before setCoordStr is called this yields "null null".
     */
    public String getCoordStr() {
	return clon+" "+clat;
    }
    public double getFocalCx() {
	return focalCx;
    }
    public double getFocalCy() {
	return focalCy;
    }
    public String getObjStr() {
	return obj_str;
    }
    public int getCsys() {
	return csys;
    }
    public double getEpoch() {
	return epoch;
    }
    public int getLayerIndex() {
	return layerIndex;
    }
}
