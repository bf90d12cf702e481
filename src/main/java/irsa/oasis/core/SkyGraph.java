/*
 * Loads sky outlines either from a metadata table, where each valid row gives four image corners
 * that become a closed five-point PolyCurve, or from an XML drawing file that supplies both
 * PolyCurve and SymbolArray lists. The constructors pick the reader by file type, set a drawing
 * color, and fail with IOException when nothing usable is read. Before drawing, compute projects
 * every curve and symbol onto a given image and decides per curve whether to interpolate; draw
 * then paints them in the chosen color. Centroid and bound-circle helpers average curve vertices
 * as unit vectors on the sphere and cache their results, and a merge step combines two bound
 * circles.
 */
package irsa.oasis.core;

import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.ImMetaData;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.util.BoundCircle;
import irsa.util.Centroid;
import irsa.util.RdTable;
import irsa.util.SkyUtil;
import irsa.xml.DisplayConfig;

import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Class to handle sky drawings
 */
public class SkyGraph {
    /**
     * Input type codes compared against file_type; the constructors and readers branch on these
     * two values only, so any other code reads no data at all.
     */
    public static int METAFILE = 1;
    public static int XMLFILE  = 2;

    /**
     * Path of the input file; for a table-backed graph it is taken from the RdTable, and compute
     * reads it again through the XML reader if polyVec is still null.
     */
    private String fname = null;
    private RdTable rdtbl = null;
    /**
     * Holds SymbolArray elements; only the XML reader fills it, so it stays null for table-backed
     * graphs and the symbol loops in compute and draw are skipped.
     */
    private Vector symbolVec = null;
    /**
     * Holds PolyCurve elements, one per outline; compute and draw cast each element to PolyCurve,
     * and compute sets this to null after running out of memory.
     */
    private Vector polyVec = null;
    /**
     * Cached result of computeBoundCircle(); once set it is returned as is, so later changes to
     * polyVec are not reflected.
     */
    private BoundCircle boundCircle = null;
    /**
     * Cached result of computeCentroid(), reused on every later call in the same way as
     * boundCircle.
     */
    private Centroid centroid = null;

    /**
     * Coordinate system and epoch of the graph data; compute converts points from these to the
     * image's own system, and setCsys/setEpoch change them only for METAFILE graphs.
     */
    private int csys = 0;
    private double epoch  = 2000.;
    private int file_type = XMLFILE;
    /**
     * Passed to each ImMetaData built from a table row, controlling whether an image projection is
     * computed for that row.
     */
    private boolean computeImageProjection = true;
    /**
     * When true, the invalid-record summary is kept in error_msg but no dialog or beep is shown.
     */
    private boolean bkmode = false;

    /**
     * Becomes -1 on every read failure before the matching IOException is thrown; it is never set
     * to any other value.
     */
    private int create_status = 0;

    private boolean warning = false;
    private boolean compute_status = false;
    /**
     * interpolate_flag asks compute to interpolate every curve; interpolateSetbyUser records that
     * setInterpolate was called, which stops the XML reader from resetting the flag and selects
     * the 10. step for curves that leave the image.
     */
    private boolean interpolate_flag = false;
    private boolean interpolateSetbyUser = false;

    private String error_msg = null;
    private String warning_msg = null;
    private String compute_msg = null;
    /**
     * Current drawing color; "default" is the marker for XML graphs meaning each curve keeps its
     * own color.
     */
    private String color = "yellow";
    private String colormode = "string";

    // non-white colors only
    private String[] default_colors = {
            "green", 
            "yellow",
            "red",
            "cyan",
            "magenta",
            "blue",
            "pink",
            "orange"
        };

    private boolean debug = false;
    private boolean debug_case1 = false;
    private boolean debug_cnt = false;
    private boolean debug_timing = false;
    private long t0, t1;


    /** Constructor
     *  @param fname input file name
     *  @param type input type, METAFILE or XMLFILE
     *  @param dc display config
     */
    public SkyGraph(
        String fname, 
        int type,
        DisplayConfig dc) throws IOException {
        // Delegates with image projections computed and dialogs enabled.
        this(fname, type, dc, true);
    }


    /**
     * Delegates with dialogs enabled (bkmode false).
     */
    public SkyGraph(
        String fname, 
        int type,
        DisplayConfig dc, 
        boolean computeImageProjection) throws IOException {
        this(fname, type, dc, computeImageProjection, false);
    }

    /**
     * Stores the settings, reads a METAFILE as an RdTable first, chooses the default color, then
     * reads the data; any read failure leaves create_status at -1 and propagates as IOException.
     */
    public SkyGraph(
        String fname, 
        int type,
        DisplayConfig dc, 
        boolean computeImageProjection,
        boolean bkmode) throws IOException {

        //---------------------------------------------------- 
        // Assign instance variables 
        //---------------------------------------------------- 
        int trace = 0;
        // These fields must be set before the readers run, since readData uses fname, file_type,
        // computeImageProjection and bkmode.
        this.computeImageProjection = computeImageProjection;
        this.fname = fname;
        this.file_type = type;
        this.bkmode = bkmode;
        if (trace != 0) {
            System.out.println("SkyGraph: fname= [" + fname + "]");
            System.out.println("type= [" + type + "]");
            System.out.println("dc= [" + dc+ "]");
        }

        //---------------------------------------------------- 
        // Read rdtable 
        //---------------------------------------------------- 
        if (file_type == METAFILE) {
            // A negative read status means the table could not be loaded, so construction stops
            // here before any color or data handling.
            rdtbl = new RdTable(fname);
            if (rdtbl.getReadStatus() < 0) {
                create_status = -1;
                error_msg = "File [" + fname + "] read error.";
                throw new IOException(error_msg);
            }
        }

        //---------------------------------------------------- 
        // Set default color 
        //---------------------------------------------------- 
        setDefaultColor(file_type, dc);

        if (trace != 0) System.out.println("SkyGraph: xxx2");
        //---------------------------------------------------- 
        // Read the data for the file type
        //---------------------------------------------------- 
        if (file_type == METAFILE) {
            try {
                                if (trace != 0) System.out.println("SkyGraph: xxx3: rdtbl= " +rdtbl);
                readData(rdtbl); 
                                if (trace != 0) System.out.println("SkyGraph: xxx4");
            } catch (IOException ioe) {
                // The message is printed and the same exception rethrown, so the caller still sees
                // the original failure.
                System.out.println("readData error: " + ioe.getMessage());
                throw ioe;
            }
        }
        else if (file_type == XMLFILE) {
            // XML reading needs no table; it opens fname itself.
            readData(); 
        }
                if (trace != 0) System.out.println("SkyGraph: xxx5");
    }


    //----------------------------------------------------
    // Constructor with rdtbl as input
    //----------------------------------------------------
    public SkyGraph(
        RdTable rdtbl, 
        DisplayConfig dc) throws IOException {
        // Table-backed construction: the caller supplies an already loaded RdTable, the file name
        // comes from it and the type is fixed to METAFILE.
        this.rdtbl = rdtbl;
        fname = rdtbl.getFilename();
        file_type = METAFILE;

        //---------------------------------------------------- 
        // Set default color 
        //---------------------------------------------------- 
        setDefaultColor(file_type, dc);

        try {
            // readData(RdTable) opens and closes the table itself and throws when no valid rows
            // are found.
            readData(this.rdtbl);
        } catch (IOException ioe) {
            throw ioe;
        }
    }


    //----------------------------------------------------
    // set the default color
    //----------------------------------------------------
    private void setDefaultColor(
        int type, 
        DisplayConfig dc) {
        // The system property records the last color handed out, so successive table graphs cycle
        // through default_colors.
        String s = System.getProperty("currentDefaultSymbolColor");

        // Worked example: if the property is "red" (index 2) the new color is "cyan" (index 3); if
        // it is "orange" (index 7), i+1 is 8, which reaches the array length, so the cycle wraps
        // to "green". An unknown name leaves i equal to the length and also yields "green".
        if (type == METAFILE) {
            if (s == null)  {
                color = default_colors[0];
            } else {
                int i;
                for (i = 0; i < default_colors.length; i++) {
                    if (s.equalsIgnoreCase(default_colors[i])) break;
                }
                if (i+1 >= default_colors.length) {
                    color = default_colors[0];
                } else {
                    color = default_colors[i+1];
                }
            }

            // The property is advanced only when no DisplayConfig is given, so a configured graph
            // does not move the shared cycle.
            if (dc == null) {
                System.setProperty("currentDefaultSymbolColor", color);
            }
        } 
        else if (type == XMLFILE) {
            // XML graphs start with the "default" marker so draw keeps each curve's own color.
            color = "default";
        }

        // A color from the DisplayConfig overrides whatever was chosen above, for either file
        // type.
        if (dc != null) {
            String s1 = dc.getColor();
            if (s1 != null) color = s1;
        }
    }



    //----------------------------------------------------
    // compute centroid
    //----------------------------------------------------
    public Centroid computeCentroid() throws IOException {

        // Computed once and cached; later calls return the same object even if the curves change.
        if (centroid != null) return centroid;

        double[] center = new double[3];
        double[] pos = new double[2]; 
        PolyCurve pc = null;
        double x = 0, y = 0, z = 0;
        int npts = 0;
        // The average is taken over unit vectors from SkyUtil.calXyz, so the result is a 3-D mean
        // direction whose length is at most 1 and is not renormalized here.
        int ncurve = polyVec.size();
        Point2D.Double[] data = null;

        for (int l = 0; l < ncurve; l++) {
            pc = (PolyCurve)polyVec.elementAt(l);
            if (pc == null) continue;
            data = pc.getData();
            if (data == null) continue;

            // The loop stops one short of the end because each curve ends with a copy of its first
            // point; e.g. a five-point table outline contributes its four distinct corners.
            for (int i = 0; i < data.length-1; i++) {
                pos[0] = data[i].getX();
                pos[1] = data[i].getY();
                double loc[] = SkyUtil.calXyz(pos);
                x += loc[0];
                y += loc[1];
                z += loc[2];
                npts++;
            }
        }
        center[0] = x/npts;
        center[1] = y/npts;
        center[2] = z/npts;

        // The point count is kept with the center so it can be used as a weight when circles are
        // merged.
        centroid = new Centroid(center, npts);
        return centroid;
    }

    //----------------------------------------------------
    // compute radius of the sky graph
    //----------------------------------------------------
    public double computeRadius(double[] xyz1) throws IOException {
        // Returns the largest angle between xyz1 and any vertex of any curve: acos of the dot
        // product of the two vectors, scaled by SkyUtil.dpr, keeping the maximum in dis0.
        double[] xyz2 = null;
        double[] pos = new double[2];
        PolyCurve pc = null;
        Point2D.Double[] data = null;
        int ncurve = polyVec.size();
        double dis = 0;
        double dis0 = 0;
        double radius = 0;

        for (int l = 0; l < ncurve; l++) {
            pc = (PolyCurve)polyVec.elementAt(l);;
            data = pc.getData();
            if (data == null) continue;
            // As in computeCentroid, the closing duplicate vertex is skipped.
            for (int j = 0; j < data.length-1; j++) {
                pos[0] = data[j].getX();
                pos[1] = data[j].getY();
                xyz2 = SkyUtil.calXyz(pos);
                dis = Math.acos(
                    xyz1[0]*xyz2[0]+xyz1[1]*xyz2[1]+xyz1[2]*xyz2[2])*SkyUtil.dpr;
                if (dis > dis0) dis0 = dis;
            }
        }
        radius = dis0;
        return radius; 
    }


    //----------------------------------------------------
    // compute bound circle
    //----------------------------------------------------
    public BoundCircle computeBoundCircle() throws IOException {
            if (debug) System.out.println("computeBoundCircle1");
        // Returns the cached circle if one exists; otherwise the center is the vertex mean and the
        // radius the farthest vertex angle from it.
        if (boundCircle != null) return boundCircle;

        double[] cntr0 = new double[3];
        double[] pos = new double[2];
        PolyCurve pc = null; 
        double x = 0, y = 0, z = 0; 
        int npts = 0; 
        int ncurve = polyVec.size();
        Point2D.Double[] data = null;

        for (int l = 0; l < ncurve; l++) {
            pc = (PolyCurve)polyVec.elementAt(l);
            if (pc == null) continue;
            data = pc.getData();
            if (data == null) continue;

            // Closing duplicate vertices are skipped so each corner is counted once in both the
            // mean and npts.
            for (int i = 0; i < data.length-1; i++) {
                pos[0] = data[i].getX();
                pos[1] = data[i].getY();
                double loc[] = SkyUtil.calXyz(pos);
                x += loc[0];
                y += loc[1]; 
                z += loc[2];
                npts++;
            }

        }
        cntr0[0] = x/npts;
        cntr0[1] = y/npts;
        cntr0[2] = z/npts;

        double[] xyz2 = null;
        double dis = 0;
        double dis0 = 0;
        double radius= 0;
        // Second pass over the same vertices: radius is the largest angle between the mean
        // direction and any vertex, which is the same computation as computeRadius(cntr0).
        for (int l = 0; l < ncurve; l++) {
            pc = (PolyCurve)polyVec.elementAt(l);;
            data = pc.getData();
            if (data == null) continue;
            for (int j = 0; j < data.length-1; j++) {
                pos[0] = data[j].getX();
                pos[1] = data[j].getY();
                xyz2 = SkyUtil.calXyz(pos);
                // The dot product uses the unnormalized mean, so the acos argument is the vertex's
                // projection on that mean vector.
                dis = Math.acos(
                    cntr0[0]*xyz2[0]+cntr0[1]*xyz2[1]+cntr0[2]*xyz2[2])*SkyUtil.dpr;
                if (dis > dis0) dis0 = dis;
            }
        }
        radius = dis0;

        try {
            // A failure to build the circle is swallowed and null is cached, so callers must check
            // the return value.
            boundCircle = new BoundCircle(cntr0, radius, npts);
        } catch (IOException ioe) {boundCircle = null;}

        return boundCircle;
    }


    //----------------------------------------------------
    // compute bound circle
    //----------------------------------------------------
    public BoundCircle computeBoundCircle(BoundCircle bc) throws IOException {
        // Merges another bound circle with this graph's own circle into a new circle; the merged
        // result is returned but not stored, while boundCircle keeps only this graph's circle.
        int trace = 0;
        if (trace != 0) System.out.println("computeBoundCircle: bc= [" + bc + "]");
        // With no circle to merge, the result is simply this graph's own circle.
        if (bc == null) {
            boundCircle = computeBoundCircle();
            return boundCircle;
        }

        /* get info from bound circle */
        double[] cin = bc.getCentroidXyz();
        double rin = bc.getBoundRadius();
        int npts = bc.getNpts();
		if (trace != 0) System.out.println("xxx2: cin= " + cin);

        /* get info from this source */
        double[] center_this = null;
        double radius_this= 0;
        int npts_this = 0;
        // This graph's circle is computed on first use so the merge always has both inputs.
        if (boundCircle == null) {
            boundCircle = computeBoundCircle();
			if (trace != 0) System.out.println("boundCircle computed");
        }
        center_this = boundCircle.getCentroidXyz();
        radius_this = boundCircle.getBoundRadius();
        npts_this = boundCircle.getNpts();

        /* get number of points */
        int ntot = npts_this + npts;
		if (trace != 0) System.out.println("xxx: center_this= " + center_this);
        double x = center_this[0]*npts_this + cin[0]*npts;
        double y = center_this[1]*npts_this + cin[1]*npts;
        double z = center_this[2]*npts_this + cin[2]*npts;
		if (trace != 0) System.out.println("xxx3");

        /* get center_all and radius_all */
        double[] center_all = new double[3];;
        double radius_all = 0;
        center_all[0] = x/ntot;
        center_all[1] = y/ntot;
        center_all[2] = z/ntot;
		if (trace != 0) System.out.println("xxx4");

        // Each input circle is contained by a circle around center_all whose radius is the center
        // distance plus that circle's radius; the larger of the two covers both.
        double d1 = SkyUtil.computeDist(center_all, cin) + rin;
        double d2 = SkyUtil.computeDist(center_all, center_this) + radius_this;
        if (d2 > d1) d1 = d2;
        radius_all = d1;
		if (trace != 0) System.out.println("xxx5");

        /* get the new bound_circle */
        BoundCircle bc_all = null;
        // A construction failure is rethrown rather than swallowed, unlike computeBoundCircle().
        try {
            bc_all = new BoundCircle(center_all, radius_all, ntot);
        } catch (IOException ioe) {
			if (trace != 0) System.out.println("xxx6: error: [" + ioe.getMessage() + "]");
            throw ioe;
        }
		if (trace != 0) System.out.println("xxx7: done");

        return bc_all;
    }




    //----------------------------------------------------
    // read rdtable for sky drawing data
    //----------------------------------------------------
    private void readData(RdTable table) throws IOException {
        // Builds one closed PolyCurve per valid table row, collects up to nine row error messages,
        // and throws if no curve results.
        int trace = 0;

        //---------------------------------------------------- 
        // Read rdtable
        //---------------------------------------------------- 
        try {
            int nrows = table.getNrows();
            table.getNcols();
            if (trace != 0) System.out.println("nrows= " + nrows);

            table.open();
			
			//---------------------------------------------------- 
			// No row to process.
			//---------------------------------------------------- 
			if (nrows == 0) {
			   // An empty table returns here with an empty polyVec and no error raised.
			   polyVec = new Vector(10,10);
			   return;
			}

            //----------------------------------------------------
            // There is some record in the table.
            //----------------------------------------------------
            int nrows_process = nrows;
            if (trace != 0) System.out.println("nrows_process= " + nrows_process);
            polyVec = new Vector(10,10);

			ImMetaData metaData = null;
            int countErr = 0;
            Vector err_vec = null;

            boolean cornerExist = false;

            for (int l = 0; l < nrows_process; l++) {
                if (trace != 0) System.out.println("l= " + l);
                // Each row is parsed into image metadata, including its four corner positions.
                metaData = new ImMetaData(table, l, computeImageProjection);
                if (trace != 0) System.out.println("metaData created");
                if (trace != 0) System.out.println("ErrStatus= " + metaData.getErrStatus());
                if (metaData.getErrStatus()) {
                    countErr++;
                    if (err_vec == null) err_vec = new Vector(2,2);
                    // countErr is incremented before this test, so only rows with counts 1 to 9
                    // keep their message while every error is still counted.
                    if (countErr < 10)  {
                        err_vec.addElement("Record " + l + ": " +  metaData.getErrMsg());
                    }
                }
				else {
	
					cornerExist = metaData.getCornerExist();
                    if (trace != 0) System.out.println("corner_exist= " + cornerExist);
	
					Point2D.Double polyData[] = null;
					Point2D.Double[] points = metaData.getCorners();
					// Four corners plus a repeat of the first make a closed outline; the vertex
					// loops in the centroid and bound code rely on this fifth point being a
					// duplicate.
					polyData = new Point2D.Double[5];	
					for (int i = 0; i < 4; i++) {
						polyData[i] = points[i];
					}
					/* make it a closed loop */
					polyData[4] = points[0];
        			if (trace != 0) {
	                    System.out.println("XXXSkyGraph.readData, l= " + l + " polyData:");
						for (int i = 0; i < 5; i++) {
	                    	System.out.println("i= " + i +
							" polyData= [" + polyData[i].getX() +
							", " + polyData[i].getY() + "]");
						}
        			}
	
					/* create curve */
					PolyCurve pc = new PolyCurve(polyData);
					// Table outlines are always tagged as coordinate system 0 at epoch 2000,
					// independent of the row's own csys and epoch printed below.
					pc.setCsys(0);
					pc.setEpoch(2000);
        			if (trace != 0) System.out.println("XXXSkyGraph: l= " + l +
					" metaData.getCsys= " + metaData.getCsys() +
					" metaData.getEpoch= " + metaData.getEpoch());
	
                    if (trace != 0) System.out.println("corner_exist= " + cornerExist);
					// Curves reporting zero points are dropped rather than stored.
					if (pc.getNpts() != 0) {
						polyVec.addElement(pc);
					}
				}

            }   // end for-loop to process each row


            /* close rdtable */
            table.close();
            if (trace != 0) System.out.println("xxx2 table closed: polyVec= " + polyVec);

            /* check if there is anything */
            int ncurve = polyVec.size();
            if (trace != 0) System.out.println("ncurve= " + ncurve);
            // A table whose rows are all invalid is a failure; some invalid rows among valid ones
            // are only reported.
            if (ncurve == 0) {
                create_status = -1;
                error_msg = "File [" + fname + "] contains no valid data!";
                throw new IOException(error_msg);
            }
            else {
                if (trace != 0) System.out.println("xxx3");
                if (err_vec != null) if (trace != 0) System.out.println("errVec.size()= " + err_vec.size());
            }

            // Report the invalid records
            if (err_vec != null && err_vec.size() > 0) {
                // Example: with 3 bad rows among 20, the text starts "3 out of 20 records are not
                // valid meta data" followed by the kept messages; error_msg is set even though
                // construction succeeds.
                error_msg =  countErr + " out of " + nrows_process +
                " records are not valid meta data, " +
                "some of the error messages are: \n";
                for (int l = 0; l < err_vec.size(); l++) {
                    String tmpStr = (String)err_vec.elementAt(l);
                    error_msg += " " + tmpStr + "\n";
                }
                if (trace != 0) System.out.println("xxx4");

                // The summary dialog is shown only in interactive mode.
                if (!bkmode) infoBeep(error_msg);
            }

            if (trace != 0) {
                System.out.println("xxx5: interpolateSetbyUser= " + interpolateSetbyUser);
                System.out.println("xxx5: corner_exist= " + cornerExist);
            }
			
            if (trace != 0) System.out.println("final: interpolate_flag= " + interpolate_flag);

        }
        catch (OutOfMemoryError e) {
            // Memory exhaustion is turned into an IOException after clearing the partial lists so
            // they can be collected.
            create_status = -1;
            error_msg = "Out of memory, the input file might be too large";
            if (polyVec != null) polyVec.removeAllElements();
            if (symbolVec != null) symbolVec.removeAllElements();
            throw new IOException(error_msg);
        }


    }   // end fn readData()


    //----------------------------------------------------
    // read XML data 
    //----------------------------------------------------
    private void readData() throws IOException {

        if (debug) System.out.println("XXX SkyGraph.readData");
        if (debug_timing) {
            t0 = (new Date()).getTime();
        }

        //----------------------------------------------------
        //   read the xml file
        //----------------------------------------------------
        SkyDrawing sd = null;
        // Any exception from opening or parsing is reported as one IOException that includes the
        // file name and the cause's message.
        try {
            FileInputStream fis = new FileInputStream(fname);
            sd = new SkyDrawing(fis);
        }
        catch (Exception e) {
            if (debug) System.err.println("SkyDrawing Problem: " + e.getMessage());
            create_status = -1;
            error_msg = "Fail to read XML file: " + fname + "\n" + e.getMessage();
            throw new IOException(error_msg);
        }
        catch (OutOfMemoryError e) {
            if (debug) System.err.println("SkyDrawing out of memory");
            create_status = -1;
            error_msg = "Out of memory, the graphic file might be too large";
            throw new IOException(error_msg);
        }

        //----------------------------------------------------
        //   check for error 
        //----------------------------------------------------
        if (sd.getCreateStatus() == -1) { 
            create_status = -1;
            error_msg = sd.getErrMsg();
            throw new IOException(error_msg); 
        }
        // Warnings do not stop reading; they are kept for getWarningStatus and getWarningMsg.
        if (sd.getWarningStatus()) {
            warning = true;
            warning_msg = sd.getWarningMsg(); 
        }

        //---------------------------------------------------- 
        // assign instance variables from sd
        //---------------------------------------------------- 
        polyVec = sd.getPolylineData();
        symbolVec = sd.getSymbolData();

        if (debug_cnt) {
            System.out.println("nline= " + polyVec.size());
            System.out.println("nsymbol= " + symbolVec.size());
        }
        if (debug_timing) {
            t1 =(new Date()).getTime();
            System.out.println("parse XML file,  time= " + String.valueOf(t1-t0));
        }

        // Unless the caller chose interpolation explicitly, XML curves start with it off and
        // compute turns it on per curve only when a point leaves the image.
        if (!interpolateSetbyUser) interpolate_flag = false;

    } // end readData() 


    /**
     * Beeps and shows a modal information dialog with no parent window; used for the
     * invalid-record summary.
     */
    private void infoBeep(String msg) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null,
                msg,
                "Click OK",
                JOptionPane.INFORMATION_MESSAGE);

    }
    /**
     * Same as infoBeep but with the error message style.
     */
    private void errorBeep(String msg) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null,
                msg,
                "Click OK",
                JOptionPane.ERROR_MESSAGE);

    }


    //----------------------------------------------------
    // getCreateStatus
    //----------------------------------------------------
    public int getCreateStatus() {
        return create_status;
    }

    //----------------------------------------------------
    // getErrorMsg
    //----------------------------------------------------
    public String getErrorMsg() {
        return error_msg;
    }

    //----------------------------------------------------
    // setInterpolate
    //----------------------------------------------------
    public void setInterpolate(boolean flag) {
        // Marks the choice as explicit, which keeps the XML reader from clearing it and changes
        // the step compute uses for curves that leave the image.
        interpolate_flag = flag;
        interpolateSetbyUser = true;
    }

    //----------------------------------------------------
    // getInterpolate
    //----------------------------------------------------
    public boolean getInterpolate() {
        return interpolate_flag;
    }

    //----------------------------------------------------
    // get warning status
    //----------------------------------------------------
    public boolean getWarningStatus() {
        return warning;
    }
    
    //----------------------------------------------------
    // get warning message
    //----------------------------------------------------
    public String getWarningMsg() {
        return warning_msg;
    }


    //---------------------------------------------------- 
    // getRdTable
    //---------------------------------------------------- 
    public RdTable getRdTable() {
        // Null for XML graphs, which never load a table.
        return rdtbl;
    }


    //----------------------------------------------------
    // getNSymbols
    //----------------------------------------------------
    public int getNSymbols() { 
        // Zero when no symbol list exists, which is always the case for table graphs.
        int nsymbol = 0;
        if (symbolVec != null) nsymbol = symbolVec.size();
        return nsymbol;
    }

    //----------------------------------------------------
    // getNCurves
    //----------------------------------------------------
    public int getNCurves() { 
        int ncurve = 0;
        if (polyVec != null) ncurve = polyVec.size();
        return ncurve;
    }

    //----------------------------------------------------
    // sky coord transformation
    //----------------------------------------------------
    private double[] coordTrans(
            double lon_from,
            double lat_from,
            int csys_from,
            double equinox_from,
            int csys_to,
            double equinox_to) { 
        // ret starts with the input position, but on a conversion failure null is returned, not
        // these values.
        double[] ret = new double[2];
        ret[0] = lon_from;
        ret[1] = lat_from;
        SkyCoord sc = null;

        try {
            // The point is built in the source system and equinox, then its longitude and latitude
            // are read in the target system.
            sc = new SkyCoord(lon_from, lat_from, csys_from, equinox_from);
            ret[0] = sc.lon(csys_to, equinox_to);
            ret[1] = sc.lat(csys_to, equinox_to);
        } catch (SkyCoordException sce) {
            return null;
        }

        return ret;
    }


    //----------------------------------------------------
    // compute necessary info for drawing action
    //----------------------------------------------------
    public void compute(ImageBound ib) {
        int trace = 0;
        if (debug_timing) t0 = (new Date()).getTime();

        PolyCurve polyCurve = null;

        int ncurve = 0;

        // info about the image
        ImageProjection ip = ib.getImageProjection();
        int ncols = ip.getNcols();
        int nrows = ip.getNrows();
        int csys0 = ip.getCsys();
        double epoch0 = ip.getEpoch();
        Math.abs(ip.getCdelt()[0]);
        int poleStatus_image = ib.getPoleStatusImage();
        double[] lon_mm = ib.getImLonRange_2000();
        double[] lat_mm = ib.getImLatRange_2000();

        //---------------------------------------------------- 
        // read xml or meta file to get polyData
        //---------------------------------------------------- 
        if (polyVec == null) {
            try {
                readData();
            } catch (IOException ioe) {
                compute_status = false;
                compute_msg = "Failed to read data.";
            }
        }

        //---------------------------------------------------- 
        // deal with polyVec data 
        //---------------------------------------------------- 
        if (polyVec != null) {
            ncurve = polyVec.size();
            if (trace != 0) System.out.println("XXXSkyGraph.compute: ncurve= " + ncurve);
            if (ncurve > 0) {
                if (trace != 0) System.out.println("SkyGraph.interpolate_flag= "
                        + interpolate_flag);
                if (trace != 0) System.out.println("lon_mm= " + lon_mm[0] + " " + lon_mm[1]);
                if (trace != 0) System.out.println("lat_mm= " + lat_mm[0] + " " + lat_mm[1]);
                if (trace != 0) System.out.println("interpolate_flag= "
                        + interpolate_flag);
                if (trace != 0) System.out.println("interpolateSetbyUser= "
                        + interpolateSetbyUser);

                try {
                    for (int l = 0; l < ncurve; l++) {
                        polyCurve = (PolyCurve)polyVec.elementAt(l);
                        if (polyCurve == null) continue;

                        /* 
                         *------------------------------------------------
                         * check to see if all points in this polyCurve 
                         * are inside the image
                         *------------------------------------------------
                         */
                        boolean interpolate = interpolate_flag;
                        int npts = 0;
                        double[] devXY = null;
                        double[] radec = new double[2];

                        if (trace != 0) {
                            System.out.println("\nXXX icurve= " + l + 
                                    " csys= " + polyCurve.getCsys() +
                                    " epoch= " + polyCurve.getEpoch());
                            Point2D.Double[] data = polyCurve.getData();
                            for (int i = 0; i < 4; i++) {
                                System.out.println("XXXi= " + i +
                                    " data= " + data[i].getX() + " " + data[i].getY());
                            }
                        
                        }
                        // Unless interpolation is already requested, every vertex is converted to
                        // the image's system when it differs and projected to pixels; the first
                        // one outside 0..ncols by 0..nrows switches this curve to interpolation.
                        if (!interpolate) {
                            Point2D.Double[] data = polyCurve.getData();
                            npts = polyCurve.getNpts();
                            if (trace != 0) System.out.println("npts= " + npts);
                            for (int k = 0; k < npts; k++) {
                                radec[0] = data[k].getX();
                                radec[1] = data[k].getY();
                                // Conversion happens only when system or epoch differ, so matching
                                // data is projected directly.
                                if (csys0 != csys || epoch0 != epoch) {
                                    radec = coordTrans(
                                            radec[0], radec[1], csys, epoch, csys0, epoch0);
                                }

                                devXY = ip.sky2pix(radec);
                                if (trace != 0) System.out.println("pix[" + k + "]= " +
                                        "[" + devXY[0] + ", " + devXY[1] + "]");
                                if (devXY[0] < 0. || devXY[0] > ncols
                                        || devXY[1] < 0. || devXY[1] > nrows) {
                                    interpolate = true;
                                    break;
                                }
                            }
                        }

                        // if interpolate
                        if (trace != 0) System.out.println("interpolate= " + interpolate);
                        // The last compute argument depends on the case: flag on gives 2.; flag
                        // off but a vertex outside the image gives 10. if the user set the flag
                        // and 2. otherwise; all vertices inside gives 10. with interpolation off.
                        if (interpolate) {
                            if (interpolate_flag) {
                                polyCurve.compute(
                                        ip, 
                                        poleStatus_image,
                                        lon_mm,
                                        lat_mm,
                                        interpolate,
                                        2.);
                                if (trace != 0) System.out.println("here1");
                            }
                            else {
                                if (interpolateSetbyUser) {
                                    if (trace != 0) System.out.println("here2");
                                    polyCurve.compute(
                                            ip, 
                                            poleStatus_image,
                                            lon_mm,
                                            lat_mm,
                                            interpolate,
                                            10.);
                                }
                                else {
                                    if (trace != 0) System.out.println("here3");
                                    polyCurve.compute(
                                            ip, 
                                            poleStatus_image,
                                            lon_mm,
                                            lat_mm,
                                            interpolate,
                                            2.);
                                }
                                if (trace != 0) System.out.println("here4");
                            }
                        }
                        else {
                            polyCurve.compute(
                                    ip, 
                                    poleStatus_image,
                                    lon_mm,
                                    lat_mm,
                                    interpolate,
                                    10.);

                                if (trace != 0) System.out.println("here3");
                        }

                        if (trace != 0) System.out.println("XXXl= computed: " + l + 
                                " npts= " + polyCurve.getNpts());
                        if (trace != 0) {
                            Point2D.Double[] data = polyCurve.getData();
                            for (int i = 0; i < 4; i++) {
                                System.out.println("XXXi= " + i +
                                    " data= " + data[i].getX() + " " + data[i].getY());
                            }
                        }
                    }
                } catch (OutOfMemoryError e) {
                    // Out of memory: all curves are discarded and polyVec set to null, so the
                    // graph draws no curves afterwards.
                    polyVec.removeAllElements();
                    polyVec = null;
                    compute_status = false;
                    compute_msg = "Out of memory while computing sky graphics overlay," + 
                                  "\nthe sky graphics object will be deleted.";
                    return;
                }
            }
        }

        //---------------------------------------------------- 
        // deal with symbolVec
        //---------------------------------------------------- 
        SymbolArray symArray = null;
        if (symbolVec != null) {
            int nsymbol = symbolVec.size();
            if (nsymbol > 0) {
                try {
                    for (int k = 0; k < nsymbol; k++) {
                        symArray = (SymbolArray)symbolVec.elementAt(k);
                        // Symbols are projected from the graph's own csys and epoch;
                        // SymbolArray.compute receives them rather than converted positions.
                        symArray.compute(ip, 
                                poleStatus_image,
                                csys,
                                epoch);
                    }
                } catch (OutOfMemoryError e) {
                    // symbolVec is emptied but left non-null, unlike polyVec above.
                    symbolVec.removeAllElements();
                    compute_status = false;
                    compute_msg = "Out of memory while computing sky graphics overlay," + 
                                  "\nthe sky graphics object will be deleted.";
                    return;
                }
            }
        }

        // Reached only without an early return from the out-of-memory handlers.
        compute_status = true;
        if (debug_timing) {
            t1 = (new Date()).getTime();
            System.out.println("SkyGraph.compute, time= " + String.valueOf(t1-t0));
        }
    } // end fn compute()

    //----------------------------------------------------
    // getComputeStatus
    //----------------------------------------------------
    public boolean getComputeStatus() {
        return compute_status;
    }

    
    //----------------------------------------------------
    // getComputeMsg
    //----------------------------------------------------
    public String getComputeMsg() {
        return compute_msg; 
    }

    //----------------------------------------------------
    // getFileType 
    //----------------------------------------------------
    public int getFileType() {
        return file_type;
    }

    //----------------------------------------------------
    // getFilename 
    //----------------------------------------------------
    public String getFilename() {
        return fname;
    }

    //----------------------------------------------------
    // setFilename  
    //----------------------------------------------------
    public void setFilename(String fname) {
        this.fname = fname;
    }


    //----------------------------------------------------
    // getCsys
    //----------------------------------------------------
    public int getCsys() {
        return csys; 
    }

    //----------------------------------------------------
    // setCsys
    //----------------------------------------------------
    public void setCsys(int csys) { 
        // The coordinate system can only be changed for METAFILE data; for XML graphs the call is
        // ignored.
        // A new system makes the next draw recompute the graph.
        if (file_type == METAFILE && this.csys != csys) {
            // Marking compute_status false tells callers the projected positions are stale and
            // compute must run again.
            this.csys = csys;
            compute_status = false;
        }
    }


    //----------------------------------------------------
    // getEpoch
    //----------------------------------------------------
    public double getEpoch() {
        return epoch; 
    }
    
    //----------------------------------------------------
    // setEpoch
    //----------------------------------------------------
    public void setEpoch(double epoch) { 
        // Same rule as setCsys: only table graphs change epoch, and a new value invalidates the
        // last compute.
        if (file_type == METAFILE && this.epoch != epoch) {
            this.epoch = epoch;
            compute_status = false;
        }
    }

    //----------------------------------------------------
    // getColor
    //----------------------------------------------------
    public String getColor() {
        return color;
    }

    //----------------------------------------------------
    // setColor 
    //----------------------------------------------------
    public void setColor(String c) {
        // "(default)" maps to yellow; for an XML graph this also replaces the "default" marker, so
        // draw then forces yellow on every curve.
        if (c.equals("(default)")) {
            this.color = "yellow";
        }
        else this.color = c;
    }

    //----------------------------------------------------
    // draw 
    //----------------------------------------------------
    public void draw(
        Graphics g,
        double scale,
        int sx,
        int sy,
        int maxx,
        int maxy) { 
        int trace = 0;
        
                if (trace != 0) System.out.println("XXXSkyGraph.draw: color= " + color);

        // Nothing is drawn without a graphics context, and no color is changed.
        if (g == null) return;

        // draw polycurves
        if (polyVec != null) {
            int ncurve = polyVec.size();
            if (trace != 0) System.out.println("XXXncurve= " + ncurve);
            if (ncurve > 0) {
                PolyCurve pc = null;
                for (int k = 0; k < ncurve; k++) {
                    pc = (PolyCurve)polyVec.elementAt(k);
                    // The curve's own color is saved so the override below lasts only for this
                    // draw call.
                    String oldColor = pc.getColor();
                    // Table graphs always use the graph color; XML graphs override only when the
                    // color is not the "default" marker.
                    if (file_type == METAFILE) {
                        pc.setColor(color);
                    }
                    else if (file_type == XMLFILE) {
                        if (!color.equals("default")) {
                            pc.setColor(color);
                        }
                    }

                    if (pc == null) continue;
                        if (trace != 0) {
                            System.out.println("\n print polyData");
                            System.out.println("scale= " + scale + " sx= " + sx + " sy= "
                                    + sy + " oldColor= " + oldColor);
                            Point2D.Double[] data = pc.getData();
                            for (int i = 0; i < 4; i++) {
                                System.out.println("XXXi= " + i +
                                    " data= " + data[i].getX() + " " + data[i].getY());
                            }
                        }
                    {
                        // Curves are drawn with the scale and offsets sx, sy; maxx and maxy are
                        // passed only to symbols.
                        pc.draw(g, scale, sx, sy);
                        if (trace != 0) System.out.println("returned polyCurve.draw");
                        // Restoring the saved color keeps per-curve colors from the XML file
                        // intact between draws.
                        pc.setColor(oldColor);
                        if (trace != 0) System.out.println("returned polyCurve.setColor");
                    }
                }
            }
        }

        // draw symbols 
        if (symbolVec != null) {
            int nsymbol = symbolVec.size();
            if (nsymbol > 0) {
                SymbolArray symArray = null;
                for (int k = 0; k < nsymbol; k++) {
                    symArray = (SymbolArray)symbolVec.elementAt(k);
                    // Symbol color is set only for table graphs and, unlike curves, is not
                    // restored after drawing.
                    if (file_type == METAFILE) {
                        symArray.setColor(color);
                    }
                    symArray.draw(g, scale, sx, sy, maxx, maxy);
                }
            }
        }
    } // end fn draw()


    //----------------------------------------------------
    // main
    //----------------------------------------------------
    public static void main(String[] args) {

        // Reads the first argument as a metadata table with no DisplayConfig, so the shared
        // default color property is advanced; a read failure prints its message.
        String fname = args[0];
        int type = METAFILE;
        try {
            new SkyGraph(fname, type, null);
        } catch(IOException ioe) {
            System.out.println(ioe.getMessage());
        }
    }  // end fn main()
}   // end class SkyGraph
