package irsa.oasis.display;

import irsa.oasis.core.Grid;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.SkyGraph;
import irsa.util.RdTable;
import irsa.xml.DisplayConfig;

//=========================================================
//
// class to contain all info about an entry in the
// LayerList;
// the entry can be a plotted table, focal plane, grid,
// sky graph or annotation
//
// constructors:
//  LayerObject( Grid grid)
//  LayerObject( Focal fl, FocalParam fp)
//  LayerObject( SkyGraph skyGraph)
//  LayerObject( Annotate a)
//  LayerObject( String type, String file_pathname, DisplayConfig dc)
//  LayerObject( String type, RdTable tbl, DisplayConfig dc)
//
// methods:
//   (set)
//   setFilename( String s)
//   setColor( String s)
//   setGrid( Grid grid )
//   setVisible( boolean b)
//   setSelectable( boolean b)
//   (get)
//   getRdTable()
//   getType()
//   getColor()
//   getOverlayParam()
//   getScrollTbl()
//   getFocal()
//   getGrid()
//   getSkyGraph()
//   getFilename()
//   getVisible()
//   getSelectable()
//   getCreateStatus()
//   getErrorMsg()
//
//=========================================================


public class LayerObject
{

    //=============
    // class data
    //=============
    private  String   type = null;
    /**
     * Layers are drawn red until setColor is called.
     */
    private  String   color="red";
    private  String   filename=null;
    private  ScrollTbl scrollTbl = null;
    private  RdTable    tbl = null;
    private  OverlayParam   overlayParam = null;
    private  Grid           grid = null;
    private  Focal          focal = null;
    private  FocalParam     focalParam = null;
    private  Annotate       annotate = null;
    private  SkyGraph       skyGraph = null;

    //======================================
    // flags
    //======================================

    private boolean    vis=false;
    private boolean    selectable=false;
    private boolean    defaultGrid=false;

    /**
     * 0 means built; -1 means failed, with the reason in error_msg. Only the file-pathname
     * constructor sets it.
     */
    private int create_status = 0;
    private String error_msg = null;

    //===============================================
    // constructors
    //===============================================

    // grid
    public LayerObject(Grid grid) {
	type = "Grid";
	this.grid = grid;
    }

    // focal plane
    public LayerObject(Focal focal, FocalParam focalParam) {
	type = "Focal";
	this.focal = focal;
	this.focalParam = focalParam;
    }

    // SkyGraph
    public LayerObject(SkyGraph skyGraph) {
	type = "SkyGraph";
	this.skyGraph = skyGraph;
	filename = this.skyGraph.getFilename();
	tbl =  skyGraph.getRdTable();
	// A ScrollTbl exists only when the sky graph supplies a table; LayerList expects one for
	// METAFILE graphs.
	if (tbl!=null) {
	    scrollTbl = new ScrollTbl(tbl);
	    scrollTbl.createTbl();
	}
    }

    // annotate
    public LayerObject(Annotate a) {
	type = "Annotate";
	this.annotate = a;
    }

    // table with RdTable
    public LayerObject(String type, RdTable tbl, DisplayConfig dc) {
	this.type = type;
	// tbl must not be null. The file name is kept for any type, but the table, its window and the
	// overlay are set up only for "Table".
	filename = tbl.getFilename();
	if ( type.equals("Table") ) {
	    this.tbl = tbl;
	    scrollTbl = new ScrollTbl(tbl);
	    scrollTbl.createTbl();
	    overlayParam = new OverlayParam(tbl, dc);
	    overlayParam.setFname(filename);
	}
    }

    // table with file pathname
    public LayerObject(String type, String filename, DisplayConfig dc) {
	this.type = type;
	this.filename = filename;
	if ( type.equals("Table") ) {
	    tbl = new RdTable(filename);
	    // Status 0 is a good read. An empty table still fails, with no ScrollTbl or OverlayParam,
	    // so callers must check getCreateStatus first; tbl stays set either way.
	    if ( tbl.getReadStatus()==0 ) {
		if (tbl.getNrows()==0) {
		    create_status = -1;
		    error_msg = "File [" + filename + "] contains no data!";
		} else {
		    scrollTbl = new ScrollTbl(tbl);
		    scrollTbl.createTbl();
		    overlayParam = new OverlayParam(tbl, dc);
		    overlayParam.setFname(filename);
		}
	    } else {
		create_status = -1;
		error_msg = tbl.getErrMsg();
	    }
	}
    }

    //===============================================
    // accessors, mutators
    //===============================================

    public int getCreateStatus() {
	return  create_status;
    }

    public String getErrorMsg() {
	return  error_msg;
    }

    // set defaultGrid(boolean)
    public void setDefaultGrid( boolean b ) {
	defaultGrid = b;
    }

    // set filename
    public void setFilename( String filename) {
	this.filename = filename;
	// Keeps the name the same in the scroll table, overlay and table, updating each only if
	// present.
	if (scrollTbl!=null) scrollTbl.setFname(filename);
	if (overlayParam!=null)  overlayParam.setFname(filename);
	if (tbl!=null) tbl.setFilename(filename);
    }

    // set color
    public void setColor( String color) {
       this.color = color;
    }

    // set type of layer
    public void setType(String t) {
	// Changing the type neither creates nor drops the held objects, yet LayerList picks its
	// cleanup by this string.
	this.type=t;
    }

    // set visible flag
    public void setVisible( boolean v ) {
       this.vis = v;
    }

    // set selectable flag
    public void setSelectable( boolean s) {
      this.selectable = s;
    }

    // set FocalParam
    public void setFocalParam( FocalParam fp ) {
      this.focalParam = fp;
    }

    public String getType() {
      return  this.type;
    }

    // get OverlayParam
    public OverlayParam getOverlayParam() {
      return  this.overlayParam;
    }

    // get FocalParam
    public FocalParam getFocalParam() {
      return  this.focalParam;
    }

    public boolean getDefaultGrid() {
      return  this.defaultGrid;
    }

    public String getFilename() {
	return  filename;
    }

    public RdTable getRdTable() {
	return  tbl;
    }

    public ScrollTbl getScrollTbl() {
	return  scrollTbl;
    }

    public void setGrid( Grid re_grid ) {
      grid = re_grid;
    }

    public void setSkyGraph( SkyGraph re_sGraph ) {
      skyGraph = re_sGraph;
    }

    public SkyGraph getSkyGraph() {
	return  skyGraph;
    }

    public Focal getFocal() {
	return  focal;
    }

    public Grid getGrid() {
	return  grid;
    }

    public Annotate getAnnotate() {
	return  annotate;
    }


    public String getColor() {
      return color;
    }

    public boolean getVisible() {
      return  vis;
    }

    public boolean getSelectable() {
      return  selectable;
    }
}
