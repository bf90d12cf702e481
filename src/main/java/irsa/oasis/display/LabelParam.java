/*
 * Holds one label's text, its colour and its position, in several forms: the coordinate strings,
 * the values in degrees, pixel coordinates, and a numeric coordinate system with an epoch.
 * setCoordStr works out degrees from the strings by checking their format with ParseCoord. setSys
 * maps the system code to a system name and an epoch prefix, and both setSys and setEpoch rebuild
 * the combined epoch string.
 */
package irsa.oasis.display;

import irsa.coord.CoordFmt;
import irsa.coord.ParseCoord;

import java.io.IOException;

public class LabelParam{
	private String labelStr=null;
	private String colorStr="yellow";
	
	private String clon=null;
	private String clat=null;	
	/**
	 * Defaults match system 0 and epoch 2000; setSys(0) would give the epoch string "j2000.0",
	 * since String.valueOf(2000.0) is "2000.0".
	 */
	private String csys="eq";
	private String cepoch="j2000";
	private String epoch_char="j";
	
	private double lon=0.0;
	private double lat=0.0;
	private double epoch=2000.0;
	
	private int xpix=0;
	private int ypix=0;
	
	/**
	 * Code read by setSys: 0 to 3 are equatorial or ecliptic with a J or B epoch, 4 is galactic
	 * and 5 is supergalactic.
	 */
	private int sys=0;	

	public void setCoordStr(String clon, String clat){
		this.clon=clon;
		this.clat=clat;

		String coordStr=clon+" "+clat;
		ParseCoord coord=null;
		// If parsing fails, the IOException is ignored and cfmt stays "sex", so a sexagesimal
		// conversion is still tried.
		String cfmt="sex";
		try {
		 	coord=new ParseCoord(coordStr);
		 	cfmt=coord.getCfmt();
		} catch (IOException e) {
		}
		if(cfmt.equals("sex")){
			double[]coordin=CoordFmt.sex2Deg(this.clon, this.clat);
			lon=coordin[0];
			lat=coordin[1];
		}else if(cfmt.equals("ddc")){
			lon=Double.valueOf(clon).doubleValue();
			lat=Double.valueOf(clat).doubleValue();
		}
	}
	/**
	 * Stores the strings only; the degree values are left as they were.
	 */
	public void setScreenCoord(String clon, String clat){
		this.clon=clon;
		this.clat=clat;
	}	
	public void setLabel(String labelStr){
		this.labelStr=labelStr;
	}
	public void setColor(String colorStr){
		this.colorStr=colorStr;
	}
	public void setCoord(double lon, double lat){
		this.lon=lon;
		this.lat=lat;
	}
	public void setCsys(String csys){
		this.csys=csys;
	}
	public void setCepoch(String cepoch){
		this.cepoch=cepoch;
	}
	public void setSys(int sys){
		this.sys=sys;
	    if(this.sys==0) {
			csys="eq";
			epoch_char="j";
	    }
	    if(this.sys==1) {
			csys="eq";
			epoch_char="b";
	    }
	    if(this.sys==2) {
			csys="ec";
			epoch_char="j";
	    }
	    if(this.sys==3) {
			csys="ec";
			epoch_char="b";
	    }
	    // Codes 4 and 5 keep the previous epoch prefix; codes outside 0 to 5 leave csys unchanged
	    // as well.
	    if(this.sys==4) {
			csys="gal";
	    }
	    if(this.sys==5) {
			csys="sgal";
	    }
	    // Example: sys 1 with epoch 1950.0 gives "b1950.0".
	    cepoch=epoch_char+String.valueOf(this.epoch);
	}
	public void setEpoch(double epoch){
		this.epoch=epoch;
		cepoch=epoch_char+String.valueOf(this.epoch);
	}
	/**
	 * Pixel coordinates are set on their own and are not derived from lon and lat.
	 */
	public void setPixelCoord(int xpix, int ypix){
		this.xpix=xpix;
		this.ypix=ypix;
	}
	public String getLabel(){
		return labelStr;
	}
	public String getColor(){
		return colorStr;
	}
	public int getXpix(){
		return xpix;
	}
	public int getYpix(){
		return ypix;
	}
	public String getClon(){
		return clon;
	}	
	public String getClat(){
		return clat;
	}
	public double getLon(){
		return lon;
	}	
	public double getLat(){
		return lat;
	}
	public String getCsys(){
		return csys;
	}
	public String getCepoch(){
		return cepoch;
	}
	public int getSys(){
		return sys;
	}
	public double getEpoch(){
		return epoch;
	}
}
