/*
 * Holds a sky polyline as (lon, lat) vertices in their own coordinate system and epoch, projects
 * it into image pixels and draws it with AWT. The ranged compute first finds the curve's bounding
 * box in system 0 at epoch 2000, and returns early when that box misses the requested sky window;
 * otherwise it wraps longitudes and hands on to the pixel-stage compute. That stage fills polyVec
 * with Vectors of segment Vectors of pixel points, which draw scales, offsets and renders as
 * polylines, so compute must run before draw shows anything.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImageProjection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.Date;
import java.util.Vector;


public class PolyCurve extends SkyCurve{

    /**
     * Vertex count, fixed at construction; it bounds setData and every loop over data.
     */
    private int npts=0;
    private String color="yellow";
    private String name="";
    /**
     * Coordinate system code and epoch of the vertices in data; the short compute passes these on,
     * and setCsys/setEpoch change them.
     */
    private int csys=0; 
    private double epoch = 2000.;
    /**
     * Image system and epoch, copied from the projection at the start of the pixel-stage compute;
     * vertices go through coordTrans only when these differ from the curve's own.
     */
    private int csys_img=0;
    private double epoch_img=2000.;
    /**
     * Any value above 1 makes draw use a 2-wide stroke.
     */
    private int linewidth = 1;
    /**
     * Bounding box of the vertices in system 0 at epoch 2000, filled on the first ranged compute;
     * the defaults span the whole sky.
     */
    private double lon_min=0.; 
    private double lon_max=360.;
    private double lat_min=-90.; 
    private double lat_max=90.;
    /**
     * True once the pixel stage has filled polyVec, false when the bounding box misses the
     * requested window.
     */
    private boolean compute_status=false; 
    /**
     * Set once the box is scanned and never cleared here, so points changed later through setData
     * do not alter the cached box.
     */
    private boolean compute_bound_status=false; 
    /**
     * Colouring mode used by the four-argument draw.
     */
    private boolean complementMode = false;

    private ImageProjection imProj;
    /**
     * Vertices as (lon, lat) in csys/epoch; the array constructors store the caller's array
     * itself, so the caller's later edits show up here.
     */
    Point2D.Double [] data=null;

    /**
     * Projection result: one entry per projected piece, each a Vector of segment Vectors of
     * Point2D.Double pixel positions, as draw reads them back.
     */
    Vector polyVec = new Vector(10,10);

    private boolean debug=false;
    private boolean debug_draw=false;
    private boolean debug_compute=false;
    private boolean debug_timing=false;



    /*** Constructor ***/ 
    public PolyCurve(int npts){
	this.npts = npts;
	// Slots start null, so every index must be filled through setData before compute reads them.
	data = new Point2D.Double[this.npts];
    }
    public PolyCurve(Point2D.Double [] pts){
	npts=pts.length;
	data = pts;
    }
    public PolyCurve(Point2D.Double [] pts, String color){
	npts=pts.length;
	data = pts;
	this.color = color;
    }

    public int getNpts(){
	return npts;
    }
    public void setColor(String color){
	this.color = color;
    }
    public String getColor(){
	return this.color;
    }
    public void setName(String nm){
	name = nm;
    }
    public String getName(){
	return this.name;
    }

    public Point2D.Double[] getData(){
	return data;
    }

    public void setData(int i, Point2D.Double pt){
	// Indexes outside 0..npts-1 are ignored; the point is copied, so later changes to pt leave the
	// curve unchanged.
	if ((i<0) || (i>=npts)) return;
	data[i] = new Point2D.Double(pt.getX(), pt.getY());
    }



    /*** 
	 Coordinates transformations
    ***/ 
    private double[] coordTrans(double x0, double y0, int csys0, double epoch0,  
				int csys, double epoch){
	// Starts from the input values, then replaces them with SkyCoord's lon/lat in the target
	// system; when SkyCoord throws, the method returns null instead.
	double[] out = new double[2]; 
	out[0]=x0; 
	out[1]=y0; 
	try{
	    SkyCoord coord=new SkyCoord(x0, y0, csys0, epoch0);
	    out[0] = coord.lon(csys, epoch);
	    out[1] = coord.lat(csys, epoch);	
 	}
	catch(SkyCoordException e){
	    out=null;
	}
	return out;
    }


    /*** 
	 Project polygon from sky to image pixels, skipping it when its
	 bounding box misses the given sky range.
    ***/

    public void compute(ImageProjection proj, int projcode, 
			double[] lon_mm, double[] lat_mm, boolean interpolate,
			double res)
    {
	if(debug){
	    System.out.println("\nXXXPolyCurve.compute1: csys= "+csys+" epoch= "+epoch);
	    System.out.println("csys_im= " + proj.getCsys() + " epoch_img= " + proj.getEpoch());
	    System.out.println("proj= " + proj);
	    System.out.println("interpolate= " + interpolate);
	    System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
	    System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
	}
	// Uses this curve's own csys and epoch for the ranged compute.
	this.imProj = proj;
	compute(proj, projcode, lon_mm, lat_mm, csys, epoch, interpolate, res);
    }

   /**
    * lon_mm and lat_mm are [min, max] windows compared against a bounding box held in system 0 at
    * epoch 2000.
    */
   public void compute(ImageProjection proj, int projcode, 
			final double[] lon_mm, final double[] lat_mm, int csys, double epoch, 
			boolean interpolate, double res)
   {

	double[] out= new double[2];
	double xmax, ymax;
	boolean intersectFlag;
	int debug=0;
	// polyVec is emptied before the range test, so a curve that misses the window ends with no
	// polygons rather than keeping its last projection.
	this.imProj = proj;

	//Remove previous polygons
	polyVec.removeAllElements();

	// Get Bounding Box of the sky curve:
	if (csys==0  && epoch==2000.){
		// A vertex already in system 0 at epoch 2000 is used as given; any other system is
		// converted first.
		out[0]=data[0].getX(); 
		out[1]=data[0].getY(); 
	}
	else{
	    out = coordTrans(data[0].getX(), data[0].getY(), csys, epoch,
			     0, 2000.);
	}
	if (debug != 0){
	  System.out.println("\nXXX PolyCurve.compute2: npts= "+npts);
	  System.out.println("ipole= " + projcode);
	  System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
	  System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
	  System.out.println("after coordTrans data[0]= " + out[0] + " " +out[1]);
	  System.out.println("proj= " + proj);
	  System.out.println("compute_bound_status= " + compute_bound_status);
	  System.out.println("interpolate= " + interpolate);
	}
	double xmin=out[0];
	double ymin=out[1];
	xmax=xmin;
	ymax=ymin;
	// The box is scanned only on the first call and then reused. The scan is a plain min/max, so
	// vertices at lon 350 and 10 give a longitude box of 10 to 350.
	if (compute_bound_status == false){
	  lon_min=xmin;
	  lon_max=xmax;
	  lat_min=ymin;
	  lat_max=ymax;

	  for (int i=1; i<npts; i++){
	    if (csys==0  && epoch==2000.){
	      out[0]=data[i].getX(); 
	      out[1]=data[i].getY(); 
	    }
	    else{
	      out = coordTrans(data[i].getX(), data[i].getY(), csys, epoch,
			       0, 2000.);
	    }
	    if (debug != 0){
	      System.out.println("\nafter coordTrans data[" + i + "]= " + out[0] + " " +out[1]);
	    }
	    double xi=out[0];
	    double yi=out[1];
	    if (xi < lon_min)lon_min=xi;

	    if (xi > lon_max)lon_max=xi;

	    if (yi < lat_min)lat_min=yi;
	    if (yi > lat_max)lat_max=yi;
	  }
	  compute_bound_status = true;
	}

	// Wrapping works on copies, so the cached box keeps its scanned values between calls.
	double lon_min_tmp=lon_min;
	double lon_max_tmp=lon_max;

	String proj_str=proj.getProjType(); 
	// For projcode 3 or 4 or an AIT projection, each longitude bound gets at most one 360 shift
	// toward -180..180; for example, 350 becomes -10 while 170 stays.
	if(projcode==3 || projcode==4 ||  proj_str.equals("AIT")){
	    if (lon_min_tmp > 180.) lon_min_tmp -= 360.;
	    else if (lon_min_tmp < -180.) lon_min_tmp += 360.;
	    if (lon_max_tmp > 180.) lon_max_tmp -= 360.;
	    else if (lon_max_tmp < -180.) lon_max_tmp += 360.;
	} 
	  
	if(debug != 0){
	  System.out.println("\nlon_mm= " + lon_mm[0] + " " + lon_mm[1] + " lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
	  System.out.println("\nlat_min= " + lat_min + " lat_max= " + lat_max);
	  System.out.println("lon_min_tmp= " + lon_min_tmp + " lon_max_tmp= " + lon_max_tmp);
	}
	// Moves each bound to the side of 0 where the whole window lies. With lon_mm = [-20, -5], a
	// bound of 350 becomes -10; with a window at or above 0, -10 becomes 350. A window straddling
	// 0 leaves the bounds as they are.
	if(lon_min_tmp > 0. && lon_mm[0] <=0. && lon_mm[1] <=0.) lon_min_tmp -= 360.;
	if(lon_max_tmp > 0. && lon_mm[0] <=0. && lon_mm[1] <=0.) lon_max_tmp -= 360.;
	if(lon_min_tmp < 0. && lon_mm[0] >=0. && lon_mm[1] >=0.) lon_min_tmp += 360.;
	if(lon_max_tmp < 0. && lon_mm[0] >=0. && lon_mm[1] >=0.) lon_max_tmp += 360.;

	if(debug != 0){
	  System.out.println("Adjusted: lon_min_tmp= " + lon_min_tmp + " lon_max_tmp= " + lon_max_tmp);
	}

	// Skip the polygon when its bounding box lies outside the given sky range
	intersectFlag = true;
	    // The box misses only when both longitude bounds lie beyond the same end of the window, or
	    // both latitude bounds do; for example, lat 60..70 against lat_mm [-10, 40] is skipped.
	    if((lon_min_tmp <lon_mm[0] && lon_max_tmp <lon_mm[0])
	      || (lon_min_tmp >lon_mm[1] && lon_max_tmp >lon_mm[1]) 
	    || (lat_min <lat_mm[0] && lat_max <lat_mm[0])
	    || (lat_min >lat_mm[1] && lat_max >lat_mm[1])  ){
	  intersectFlag = false;
	}
	if(debug != 0){
	    System.out.println("XXXintersect= " + intersectFlag + " interpolate= " + interpolate + "\n");
	}
	if(intersectFlag == false){
	  // A skipped curve keeps polyVec empty and reports compute_status false.
	  compute_status = false;
	  return; 
	}

	if(debug != 0){
	  System.out.println("XXXcall compute3");
	}
	// The pixel stage gets the curve's own csys and epoch, not system 0.
	compute(proj, projcode, csys, epoch, interpolate, res);
	if(debug != 0){
	    System.out.println("XXXreturned from compute3");
	}

   }

    /*** 
	 Project polygon from sky to image pixels, interpolating its edges
	 and trimming them at the image border when needed.
    ***/
   public void compute(ImageProjection proj, int projcode, int csys, double epoch, 
                       boolean interpolate, double res)
   {
     // The pixel stage does not clear polyVec, so calling it directly adds entries to those from
     // earlier calls.
     int debug=0;

     if(debug != 0){
	  System.out.println("PolyCurve.compute3: npts= "+npts);
	  System.out.println("interpolate= " + interpolate);
     }

     this.imProj = proj;
     // The image's system and epoch decide whether each sky point needs coordTrans before sky2pix.
     csys_img=proj.getCsys();
     epoch_img=proj.getEpoch();
     
     double[] cdelt=proj.getCdelt();
     // Size of one pixel on the first axis, passed to computeCurve alongside the sampling value.
     double pix_res= Math.abs(cdelt[0]);

     long t0=0;
     long t1=0;
     if(debug_timing){
        t0=new Date().getTime();
     }

     double[] out= new double[2];

     int xsize = proj.getNcols();
     int ysize = proj.getNrows();
     if(debug != 0){
	 System.out.println("check if corners are inside the image: ns= " + xsize + " nl= " + ysize);
     }

    // Stays true only if every vertex maps inside the image. Pixel centres run from 0 to n-1, so
    // the edges sit at -0.5 and n-0.5; with 100 columns, x = 99.4 is inside and 99.6 is not. The
    // scan stops at the first vertex outside.
    boolean interpolatePolygons=true;
    for (int i=0; i<npts; i++){
	if(debug != 0){
	   System.out.println("data[" + i +"]= " + data[i].getX()  + " " + data[i].getY());
	}
	out[0]=data[i].getX();
	out[1]=data[i].getY();
	if(csys_img!=csys || epoch_img!=epoch){
	   out = coordTrans(out[0], out[1], csys, epoch, csys_img, epoch_img);
	}
	double[] pix = proj.sky2pix(out);
	if(debug != 0){
	  System.out.println("i= " + i + " sky= " + out[0] + " " + out[1]);
	  System.out.println("pix= " + pix[0] + " " + pix[1]);
	}
	if(pix[0] <-0.5 || pix[0] >xsize-0.5 || pix[1] <-0.5 || pix[1] >ysize-0.5){
	   interpolatePolygons=false;
	   break;
	}
     }

     if(debug != 0){
        System.out.println("insideImage= " + interpolatePolygons);
	System.out.println("interpolate= " + interpolate);
     }

     // With interpolation off and all vertices inside, the whole vertex list goes through sky2Pix
     // once, giving a single polyVec entry; every other case is handled edge by edge below.
     if(interpolate == false && interpolatePolygons == true){
       if(debug != 0){
         System.out.println("here3");
       }
         if(debug != 0){
            System.out.println("PolyCurve.compute3: proj= " + proj);
            System.out.println("csys= "+csys+" epoch= "+epoch);
            for (int i=0; i<npts; i++){
              System.out.println("XXXi= " + i  + " data= " + data[i].getX()  + " " + data[i].getY());
	    }
         }
                
	  Vector vec=sky2Pix(data, csys, epoch, proj, projcode);
          if(debug != 0){
	     System.out.println("XXXReturn from sky2Pix: nseg= " + vec.size());
          }
	  polyVec.addElement(vec);
	  compute_status = true;

	  if(debug != 0){
	    Vector vec2 = (Vector)(polyVec.elementAt(0));
	    if(debug != 0){
	       System.out.println("vec.length= " +vec2.size());
            }
	    for (int ii=0; ii<vec2.size(); ii++){
               Vector vec3=(Vector)vec2.elementAt(ii);
	       if(debug != 0){  
	         System.out.println("npts= " + vec3.size());
	       for (int idata=0; idata<vec3.size(); idata++){
                   Point2D.Double pt= (Point2D.Double)vec3.elementAt(idata);
                   System.out.println("ii= " + ii + " idata= " + idata + " pts= " + pt.getX() + " " +pt.getY());
	       }
               }
	     }
           }

       if(debug != 0){
	  t1=new Date().getTime();
          System.out.println("XXX Not interpolate: time= " + String.valueOf(t1-t0));
       }
       return;
     }

     int i_start=0;
     // pix0 holds the pixel position of the current edge's start and takes pix1's values at the
     // end of each pass, so each vertex is projected once in this loop.
     double x0=data[i_start].getX();
     double y0=data[i_start].getY();
     if(csys_img!=csys || epoch_img!=epoch){
        out = coordTrans(x0, y0, csys, epoch, csys_img, epoch_img);
     }
     else{
	out[0] = x0;
	out[1] = y0;
     }
     double[] pix0 = proj.sky2pix(out);

     Vector vec=null;

     // resolution used when refining the segments crossing the image border
     double chunk_res=0.25;

     // Edges run from data[i] to data[i+1] only, and each one adds one polyVec entry. No edge
     // joins the last vertex back to the first, so a closed outline needs its first vertex
     // repeated at the end.
     for (int i=0; i<npts-1; i++){
        if(debug != 0){
	  System.out.println("\nXXX i= " + i + " res= " + pix_res);
	  System.out.println("data[i]= " + data[i].getX() + " " +data[i].getY());
	  System.out.println("data[i+1]= " + data[i+1].getX() + " " +data[i+1].getY());
	}
	double x1=data[i+1].getX();
	double y1=data[i+1].getY();
	if(csys_img!=csys || epoch_img!=epoch){
	  out = coordTrans(x1, y1, csys, epoch, csys_img, epoch_img);
	}
	else{
	  out[0]=x1;
	  out[1]=y1;
	}
	double[] pix1 = proj.sky2pix(out);
	if(debug != 0){
	  System.out.println("i= " + i + " sky0= " + x0 + " " + y0);
	  System.out.println("sky1= " + x1 + " " + y1);
	  System.out.println("pix0= " + pix0[0] + " " + pix0[1]);
	  System.out.println("pix1= " + pix1[0] + " " + pix1[1]);
	}
         
	Point2D.Double[] curve=null;

	// With either end outside the image, the edge is sampled at res and trimmed to its first run
	// of samples inside the image.
	if( pix0[0] <-0.5 || pix0[0] >xsize-0.5 || pix0[1] <-0.5 || pix0[1] >ysize-0.5
            || pix1[0] <-0.5 || pix1[0] >xsize-0.5 || pix1[1] <-0.5 || pix1[1] >ysize-0.5){
	    Point2D.Double[] curve1= computeCurve(data[i], data[i+1], pix_res, res);
	    out=new double[2];
	    int istart=-1;
	    int istop=-1;
            int j=0;
	    for(j=0; j<curve1.length; j++){
	      if(istart != -1) break;
	      out[0]= curve1[j].getX();
	      out[1]= curve1[j].getY();
	      if(csys_img!=csys || epoch_img!=epoch){
	        out = coordTrans(out[0], out[1], csys, epoch, csys_img, epoch_img);
	      }
	      double[] pix = proj.sky2pix(out);

	      // Both tests use the same condition, so okTest reaches 2 exactly when the sample lies
	      // inside the padded image bounds; istart becomes that sample's index.
	      int okTest=0;
	      if(pix[0] >=-0.5 && pix[0] <= xsize-0.5 && pix[1] >=-0.5 && pix[1] <= ysize-0.5){
		okTest++;
	      }
	      if(pix[0] >=-0.5 && pix[0] <= xsize-0.5 && pix[1] >=-0.5 && pix[1] <= ysize-0.5){
		okTest++;
	      }
	      if( okTest>=2) {
		     istart=j;
		     break;
	      }
	    } // end curve1.length loop;

            // Starts at istart, because j stays there after the break, and looks for the first
            // later sample outside. When no sample was inside, j equals curve1.length and this
            // loop does not run.
            for(int jj=j; jj<curve1.length; jj++){
	      if(istop != -1) break;
	      out[0]= curve1[jj].getX();
	      out[1]= curve1[jj].getY();
	      if(csys_img!=csys || epoch_img!=epoch){
	        out= coordTrans(out[0], out[1], csys, epoch, csys_img, epoch_img);
	      }
	      double[] pix = proj.sky2pix(out);

	      int okTestStop=0;
	      if(pix[0] <-0.5 || pix[0] >xsize-0.5 || pix[1] <-0.5 || pix[1] >ysize-0.5) {
		okTestStop++;
	      }
	      if(pix[0] <-0.5 || pix[0] >xsize-0.5 || pix[1] <-0.5 || pix[1] >ysize-0.5) {
		okTestStop++;
	      }
	      if(okTestStop>=2){
		istop=jj;
	        break;
              }
	    }
	   
	    Point2D.Double[] chunk0=null;
	    // When the edge enters from outside (istart > 0), the step from the last outside sample to
	    // the first inside one is resampled at chunk_res, which places the entry nearer the
	    // border; the exit step is refined the same way.
	    if(istart>0){
	       chunk0= computeCurve(curve1[istart-1], curve1[istart], pix_res, chunk_res);
            }
	    Point2D.Double[] chunk1=null;
	    if(istop!=-1){
	       chunk1= computeCurve(curve1[istop-1], curve1[istop], pix_res, chunk_res);
            }
	    if(debug != 0){
	       System.out.println("istart= " + istart +" istop= " + istop);
	       if(istart>0 && istop>0){
		 for(int jj=istart+1; jj<istop-1; jj++){
		   System.out.println("curve1: ii= " + jj + " data= " + curve1[jj].getX()  + " " + curve1[jj].getY());
	         }
               }
	    }

	    // When no sample is inside the image, the whole sampled edge is kept.
	    if(istart==-1 && istop==-1){
	      curve=curve1;
            }
	    else{

	      if(istart==-1) istart=0;
	      // If the edge never leaves again, istop becomes the last sample, which is appended
	      // directly because chunk1 is null. Samples after istop are dropped, so an edge that
	      // re-enters the image keeps only its first pass.
	      if(istop==-1)istop=curve1.length-1;

	      // The order is: the entry chunk without its last point, then curve1 from istart up to
	      // istop-1, then either the exit chunk without its first point or curve1[istop].
	      Vector vec2=new Vector(5,5);
	      // With istart 3 and istop 7, vec2 gets chunk0 without its last point, then curve1[3..6],
	      // then chunk1 without its first point, because curve1[6] has just been added.
	      if(chunk0!=null){
		 for(int j2=0; j2<chunk0.length-1; j2++){
	           vec2.addElement(chunk0[j2]);
	         }
              }
	      for(int j2=istart; j2<istop; j2++){
	        vec2.addElement(curve1[j2]);
	      }
	      if(chunk1!=null){
		  for(int j2=1; j2<chunk1.length; j2++){
		    vec2.addElement(chunk1[j2]);
		  }
              }
	      else{
	        vec2.addElement(curve1[istop]);
              }

	      int npts2=vec2.size();
	      curve=new Point2D.Double[npts2];
	    
	      // Copies the gathered points into a fresh array for sky2Pix.
	      for(int j2=0;j2<npts2;j2++){
	         Point2D.Double p2=(Point2D.Double)vec2.elementAt(j2);
	         curve[j2]=new Point2D.Double(p2.getX(), p2.getY());
	      } 
	      vec2.removeAllElements();
              vec2=null;
	    }

	} 
	else{
	  // With both ends inside, the whole edge is sampled at res and not trimmed.
	  curve= computeCurve(data[i], data[i+1], pix_res, res);
	}

	x0=x1;
	y0=y1;
	pix0[0]=pix1[0];
	pix0[1]=pix1[1];

	if(debug != 0){
	    System.out.println("i= " + i + " curve.length= " +curve.length);
	    for(int j=0; j<curve.length; j++){
	      System.out.println("ii= " + j + " curve= " + curve[j].getX() + " " +curve[j].getY());
	    }
	}

        // Each edge is projected on its own, so draw renders it as separate polylines.
        vec=sky2Pix(curve, csys, epoch, proj, projcode);
	polyVec.addElement(vec);

	if(debug != 0){
          Vector vec2 = (Vector)(polyVec.elementAt(i));
	  System.out.println("ipoly= " + i + " nseg= " + vec2.size());
	  for (int ii=0; ii<vec2.size(); ii++){
             Vector vec3=(Vector)vec2.elementAt(ii);
	        System.out.println("npts= " + vec3.size());
	     for (int idata=0; idata<vec3.size(); idata++){
                Point2D.Double pt= (Point2D.Double)vec3.elementAt(idata);
                System.out.println("ii= " + ii + " idata= " + idata + " pts= " + pt.getX() + " " +pt.getY());
	     }
	  }
        }
	  
     }

     // Reached even when some edges yielded no segments; it only records that the pixel stage ran.
     compute_status=true;

     if(debug_timing){
	t1=new Date().getTime();
        System.out.println("XXX interpolate: time= " + String.valueOf(t1-t0));
     }

   }

    public void setCsys(int csys){
	this.csys=csys; 
    }
    public void setEpoch(double epoch){
	this.epoch=epoch; 
    }

    public int getCsys(){
	return this.csys; 
    }
    public double getEpoch(){
	return this.epoch; 
    }
    public boolean getComputeStatus(){
	return compute_status; 
    }
    public void setLineWidth(int linewidth){
	this.linewidth=linewidth; 
    }
    public void setComplementMode(boolean complementMode){
	this.complementMode=complementMode; 
    }

    /**
     * Picks a contrasting colour for the named one; for example, yellow draws blue. Names not
     * listed here, including hex codes, leave g's current colour in place.
     */
    private void setComplementColor(Graphics g, String color){
	color = color.toLowerCase();
	if (color.equals("black"))   g.setColor(Color.white);
	else if (color.equals("blue"))  g.setColor(Color.yellow);
	else if (color.equals("dodgerblue"))  g.setColor(Color.yellow);
	else if (color.equals("cyan"))  g.setColor(Color.red);
	else if (color.equals("gray"))  g.setColor(Color.yellow);
	else if (color.equals("grey"))  g.setColor(Color.yellow);
	else if (color.equals("darkgray"))  g.setColor(Color.yellow);
	else if (color.equals("darkgrey"))  g.setColor(Color.yellow);
	else if (color.equals("green"))  g.setColor(Color.magenta);
	
	else if (color.equals("lightgray"))  g.setColor(Color.yellow);
	else if (color.equals("lightgrey"))  g.setColor(Color.yellow);
	else if (color.equals("magenta"))   g.setColor(Color.green);
	else if (color.equals("orange"))    g.setColor(Color.green);
	else if (color.equals("red"))    g.setColor(Color.cyan);
	else if (color.equals("pink"))    g.setColor(Color.cyan);
	else if (color.equals("white"))  g.setColor(Color.black);
	else if (color.equals("yellow"))  g.setColor(Color.blue);


    }

    private void setGraphicColor(Graphics g, String color){
	if(debug) {
	System.out.println("polyCurve.setGraphicColor: color= " + color);
	}
	// A null colour name draws yellow.
	if (g==null) return;
	if (color==null) {
	    g.setColor(Color.yellow);
	    return;
	}
	// These start as yellow, but only the hex branch reads them, after setting them.
	int red=255;
	int green=255;
	int blue=0;

	// Lower-casing first makes names case-insensitive and lets upper-case hex digits pass the
	// check below.
	color = color.toLowerCase();
	if (color.equals("black"))  g.setColor(Color.black);
	else if (color.equals("gray"))  g.setColor(Color.gray);
	else if (color.equals("grey"))  g.setColor(Color.gray);
	else if (color.equals("darkgray"))  g.setColor(Color.darkGray);
	else if (color.equals("darkgrey"))  g.setColor(Color.darkGray);
	else if (color.equals("lightgray"))  g.setColor(Color.lightGray);
	else if (color.equals("lightgrey"))  g.setColor(Color.lightGray);
	else if (color.equals("blue"))  g.setColor(Color.blue);
	else if (color.equals("dodgerblue"))  g.setColor(new Color(24,116,205,255));
	else if (color.equals("cyan"))  g.setColor(Color.cyan);
	else if (color.equals("green"))  g.setColor(Color.green);
	else if (color.equals("darkgreen"))  g.setColor(new Color(0,100,0,255));
	else if (color.equals("lightgreen"))  g.setColor(new Color(9,249,17,255));
	else if (color.equals("orange"))    g.setColor(new Color(255,165,0,255));
	else if (color.equals("pink"))    g.setColor(Color.pink);
	else if (color.equals("hotpink"))    g.setColor(new Color(238,106,167,255));
	else if (color.equals("magenta"))   g.setColor(Color.magenta);
	else if (color.equals("magenta3"))   g.setColor(new Color(205,0,205,255));
	else if (color.equals("orchard"))   g.setColor(new Color(191,62,255,255));
	else if (color.equals("purple"))   g.setColor(new Color(125,38,205,255));
	else if (color.equals("red"))    g.setColor(Color.red);
	else if (color.equals("deepred"))    g.setColor(new Color(139,0,0,255));
	else if (color.equals("yellow"))  g.setColor(Color.yellow);
	else if (color.equals("lemonchiffon"))  g.setColor(new Color(255,250,205,255));
	else if (color.equals("white"))  g.setColor(Color.white);
	else if (color.length() == 7 && color.charAt(0) == '#'){
	  // Accepts only '#' followed by six hex digits; for example, "#FF8000" gives 255, 128, 0,
	  // while "#12345g" falls back to yellow.
	  boolean colorFlag = true;
	  for(int i=1; i<7; ++i){
	    if( !(color.charAt(i) == '0' || color.charAt(i) == '1'
           || color.charAt(i) == '2' || color.charAt(i) == '3'
           || color.charAt(i) == '4' || color.charAt(i) == '5'
           || color.charAt(i) == '6' || color.charAt(i) == '7'
           || color.charAt(i) == '8' || color.charAt(i) == '9'
           || color.charAt(i) == 'a' || color.charAt(i) == 'b'
           || color.charAt(i) == 'c' || color.charAt(i) == 'd'
           || color.charAt(i) == 'e' || color.charAt(i) == 'f')) {
		colorFlag = false;
	    }
	  }
	  if(colorFlag){
	    red   = Integer.parseInt(color.substring(1,3),16); 
	    green = Integer.parseInt(color.substring(3,5),16); 
	    blue  = Integer.parseInt(color.substring(5,7),16);
	    g.setColor(new Color(red,green,blue));
	  }
	  else g.setColor(Color.yellow);
	} 

	else g.setColor(Color.yellow);

    }

    public void draw(Graphics g, double resize, int lmin, int smin)
    {
	draw(g, resize, lmin, smin, complementMode);
    }
    public void draw(Graphics g, double resize, int lmin, int smin, boolean complementMode)
    {
	if (g==null) return;

	if(complementMode == true) {
	   setComplementColor(g, color);
	}
	else {
	   setGraphicColor(g, color);
	}

	// Nothing is drawn until compute has filled polyVec.
	int npoly= polyVec.size();
	if(debug_draw){
	   System.out.println("npoly= " + npoly);
	}
	if(npoly==0) return;
	

	Vector vec=null;
	int  xpts[] = null;
	int  ypts[] = null;

	int nseg=0;
	int np=0;
	Point2D.Double pt =null;
	Graphics2D g2d = (Graphics2D)g;
	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
	   RenderingHints.VALUE_ANTIALIAS_ON);

	// Any width above 1 becomes a 2-wide stroke; after drawing, the stroke is set to 1 whatever
	// the Graphics had before.
	if(linewidth > 1) {
 	   g2d.setStroke(new BasicStroke(2));}
	    for (int j=0; j<npoly; j++){
		vec=(Vector)(polyVec.elementAt(j));
		nseg=vec.size();
	        if(debug_draw){
		  System.out.println("XXXPolyCurve.draw: i= " +j+" nseg= " + nseg);
		}

		if (nseg == 0) continue;
		for (int i=0; i<nseg; i++){
		    // vec is fetched again because the previous segment replaced it.
		    vec=(Vector)(polyVec.elementAt(j));
		    vec=(Vector)(vec.elementAt(i));
		    np=vec.size();
	            if(debug_draw){
		      System.out.println("iseg= " +i+" npts= " + np);
		    }
		    xpts = new int[np];
		    ypts = new int[np];
		    for (int k=0; k<np; k++){ 
			pt=(Point2D.Double)(vec.elementAt(k));
			// Each point is shifted by lmin or smin, scaled by resize and rounded by adding 0.5
			// before truncation; resize 2, x 10.3 and lmin 5 give 11.
			xpts[k] = (int)(resize*(pt.getX() -lmin) +0.5);
			ypts[k] = (int)(resize*(pt.getY() -smin) +0.5);
			if(debug_draw){
			  System.out.println("pts= " + pt.getX() + " " + pt.getY());
			  System.out.println("xpts= " + xpts[k] + " ypts= " + ypts[k]);
			}
		    }
		    g2d.drawPolyline(xpts, ypts, np);
		}
	    }
        g2d.setStroke(new BasicStroke(1));
    }



}
