/*
 * Holds a set of sky positions that are all drawn with one symbol shape, side count, size and
 * color. compute must run before draw: it builds one SkySymbol per position against an image
 * projection, and draw then renders whichever SkySymbols exist onto a Graphics, applying the
 * shared color to each. main builds a projection from a FITS header and computes symbols for four
 * positions written in different text formats.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;

import java.awt.Graphics;
import java.awt.geom.Point2D;

class SymbolArray {

	private int nsymbol = 0;
  private int type = 0;
  private double size = 1.0;
  private int side = 3;
	private int csys = 0;
	private double epoch = 2000.0;
  private String color="green";
	private ImageProjection proj;
  private Point2D.Double data[] = null;
  private boolean compute_status = false;
  private SkySymbol skySymbol[] = null;

  /* Constructors */
	public SymbolArray(int ns){
    nsymbol = ns;
    data = new Point2D.Double[nsymbol];
    skySymbol = new SkySymbol[ns];
  }
	/**
	 * Keeps the caller's array itself, and compute reads data[0] through data[ns-1], so the array
	 * must hold at least ns points.
	 */
	public SymbolArray(int ns, Point2D.Double datain[]){
    nsymbol = ns;
    data = datain;
    skySymbol = new SkySymbol[ns];
  }
  public SymbolArray(int ns, Point2D.Double datain[], int t, int sd, double sz, String c){
    nsymbol = ns;
    data = datain;
    type = t;
    side = sd;
    size = sz;
    color = c;
    skySymbol = new SkySymbol[ns];
  }


	public int getNpts() {
		return nsymbol;
	}

	public void setType(int t) {
		type = t;
	}
	public int getType() {
		return type;
	}

	public void setSide(int sd) {
		side = sd;
	}
	public int getSide() {
		return side;
	}

	public void setSize(double sz) {
		size = sz;
	}
	public double getSize() {
		return size;
	}

	public void setColor(String c) {
		color = c;
	}
	public String getColor() {
		return color;
	}

	public Point2D.Double[] getData() {
		return data;
	}

  /**
   * An index outside 0..nsymbol-1 is silently ignored; the stored point is a new object, not the
   * one passed in.
   */
  public void setData(int np, Point2D.Double skyPos) {
    if (np >= 0 && np < nsymbol)
     data[np] = new Point2D.Double(skyPos.getX(), skyPos.getY());
  }

  /**
   * Replaces every SkySymbol on each call, so calling again with another projection recomputes all
   * positions.
   */
  public void compute(ImageProjection proj, int pole_status, int csysIn, double epochIn) {
    this.proj = proj;

    for (int i=0; i<nsymbol; i++) {
      skySymbol[i] = new SkySymbol(proj, pole_status);
      skySymbol[i].computeFixedSymbol(data[i], csysIn, epochIn, type, side, size);
    }
    compute_status = true;
  }
  public boolean getComputeStatus() {
    return compute_status;
  }

  /**
   * Before compute every skySymbol entry is null, so nothing is drawn; a null Graphics also draws
   * nothing.
   */
  public void draw(Graphics g, double mag, int ixmin, int iymin, int nxs, int nys) {

    if (g == null) {
      return;
    }

    // draw in canvas coord
    if (skySymbol != null) {
     int npts = skySymbol.length;
     for (int i=0; i<npts; i++) {
       if (skySymbol[i] != null) {
         // Color is applied at draw time, so a setColor after compute still takes effect on the
         // next draw.
         skySymbol[i].setSymbolColor(color);
         skySymbol[i].draw(g, mag, ixmin, iymin, nxs, nys);
       }
     }
    }
  }
  public static void main(String args[]) {
    ImFitsHdr fitsHdr = null;
    ImageProjection proj = null;

    try {
      fitsHdr = new ImFitsHdr("/home/user/java/oasis_dev/data/allsky.fits");

      proj = new ImageProjection(fitsHdr);
      System.out.println("nl= "+fitsHdr.getNrows());
      System.out.println("ns= "+fitsHdr.getNcols());
      System.out.println("proj_type= "+proj.getProjType());
      int csys = proj.getCsys();
      System.out.println("csys_img= "+csys);
      System.out.println("epoch= "+proj.getEpoch());
    } catch (Exception e) {
      System.out.println(e.getMessage());
      System.exit(0);
    }

    Point2D.Double skypt[] = new Point2D.Double[4];

    SkyCoord pos = null;
    try {
      pos = new SkyCoord("3h 23m 14.2s -12d 18m 45.2s eq j2000");
    } catch (SkyCoordException sce) {
      System.out.println(sce.getMessage());
    }
    skypt[0] = new Point2D.Double(pos.lon(), pos.lat());

    try {
      pos = new SkyCoord("3 24 14.2 -12 18 45.2 eq j2000");
    } catch (SkyCoordException sce) {;}
    skypt[1] = new Point2D.Double(pos.lon(), pos.lat());

    try {
      pos = new SkyCoord("32514.2s -121845.2 eq j2000");
    } catch (SkyCoordException sce) {;}
    skypt[2] = new Point2D.Double(pos.lon(), pos.lat());

    try {
      pos = new SkyCoord("46.234 -12.432 eq j2000");
    } catch (SkyCoordException sce) {;}
    skypt[3] = new Point2D.Double(pos.lon(), pos.lat());

    int npts = 4;
    SymbolArray symbolArray = new SymbolArray(npts, skypt);
    // The pole status is taken from the image bounds of the same projection that compute uses.
    int pole_status = new ImageBound(proj).getPoleStatus();

    symbolArray.compute(proj, pole_status, 0, 2000.0);
  }
}
