/*
 * Keeps the ordered stack of LayerObject entries in a Vector, indexed from 0, and lets callers
 * insert, append, replace, read and remove them by position. Removing a Table layer, or a SkyGraph
 * layer whose file type is METAFILE, first closes its ScrollTbl and disposes the JFrame that holds
 * it. Bulk deletions walk indices from high to low so that each removal leaves the positions still
 * to be visited unchanged.
 */
package irsa.oasis.display;

import irsa.oasis.core.Grid;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.SkyGraph;
import irsa.util.RdTable;

import java.util.Vector;

import javax.swing.JFrame;

/**
 * layer list
 */
public class LayerList
{

    //=============
    // class  data
    //=============
    private Vector  layerVec = null;

    //======================
    // constructor
    //======================
    public LayerList() {
	// Starts empty with room for 20 entries and grows by 10 at a time.
	layerVec = new Vector(20, 10);
    }

    //======================
    // insert to the list
    //======================

    public void insertLayer( LayerObject layerObj, int idx) {
	// Entries at idx and beyond shift up by one, so inserting at 0 puts the new layer in front;
	// idx may equal the size to append.
	layerVec.insertElementAt(layerObj, idx);
    }

    //============================================================
    // append to end of list
    //============================================================

    public void add(LayerObject layerObj) {
	layerVec.addElement(layerObj);
    }

    //=======================
    // del item from the list
    //=======================
    public void delLayerItem(int i ) {
	LayerObject lObj;
	RdTable rd_tbl;
	Focal fl;
	Grid grd;
	OverlayParam oparam;
	if (layerVec==null) return;

	// Indices past the last entry are ignored silently.
	if (i > layerVec.size()-1 ) return;

	lObj = (LayerObject) layerVec.elementAt(i);

	String type = lObj.getType();

	if ( type.equals("Table") ) {
	    ScrollTbl  scrTbl = lObj.getScrollTbl();
	    scrTbl.close();
	    // The window is found by climbing from the table's root pane to its parent, so this cast
	    // holds only while the ScrollTbl sits directly in a JFrame.
	    JFrame jf = (JFrame) scrTbl.getRootPane().getParent();
	    jf.dispose();
	    rd_tbl = lObj.getRdTable();
	    rd_tbl = null;
	    oparam = lObj.getOverlayParam();
	    oparam = null;

	} else if ( type.equals("SkyGraph") ) {
	    SkyGraph skyGraph = lObj.getSkyGraph();
	    // Only a METAFILE sky graph is treated as having a table window to close.
	    if (skyGraph.getFileType() == SkyGraph.METAFILE) {
		ScrollTbl  scrTbl = lObj.getScrollTbl();
		scrTbl.close();
		JFrame jf = (JFrame) scrTbl.getRootPane().getParent();
		jf.dispose();
		rd_tbl = lObj.getRdTable();
		rd_tbl = null;
	    }
	    skyGraph = null;
	} else if ( type.equals("Focal") ) {
	    fl = lObj.getFocal();
	    fl = null;

	} else if ( type.equals("Grid") ) {
	    grd = lObj.getGrid();
	    grd = null;
	}
	lObj = null;
	// Every later entry shifts down by one.
	layerVec.removeElementAt(i);
    }

    //============================
    // delete all selected layers
    //===========================
    public void delLayers(int[] layerList) {
	int nlayer;
	if (layerVec==null) return;
	nlayer = layerVec.size();


	int  n = layerList.length;
	LayerObject lObj = null;
	RdTable rd_tbl = null;

	// Going backwards assumes layerList is ascending: for {0, 2} on four layers, index 2 goes
	// first and then index 0, removing the original first and third; forward order would make 2
	// hit the original fourth.
	for (int j=n-1; j>=0; j--) {
	    delLayerItem(layerList[j]);
	}
    }

    //================================
    // replace item in the list
    //================================
    public void setLayer(LayerObject layerObj, int i) {
	layerVec.setElementAt( layerObj, i);
    }

    //=====================================================
    // drop all layers except the first, the last and grid
    //=====================================================
    public void dropLayer() {
	if (layerVec==null) return;

	int nlayer = layerVec.size();
	LayerObject lObj = null;
	Focal fl = null;
	int gridIdx = 0;
	// Scans interior positions 1..n-2 for a Grid layer; with several, the last one wins, and
	// gridIdx stays 0 when there is none, a position the delete loop never touches.
	for(int j=1; j< nlayer-1; j++) {
	    lObj = (LayerObject) layerVec.elementAt(j);
	    String type = lObj.getType();
	    if ( type.equals("Grid") ) gridIdx = j;
	}

	// retain grid layer
	for(int j=nlayer-2; j>0; j--) {
	    // Deleting from n-2 down to 1 keeps the first and last entries; e.g. [A, G, B, C, D] with
	    // G at 1 deletes 3 then 2, leaving [A, G, D]. Lists of fewer than three layers are left
	    // alone.
	    if ( j!=gridIdx ) {
	       delLayerItem(j);
	    }
	}
    }

    //===========================
    // get i-th layer from list
    //===========================
    public LayerObject getElementAt(int i) {
	int j=i;
	// An index past the end is clamped to the last entry, e.g. i = 7 with 3 layers returns index
	// 2; an empty list clamps to -1, which Vector rejects with an exception.
	if ( i >= layerVec.size() ) {
	    j = layerVec.size() - 1;
	}
	return  (LayerObject) layerVec.elementAt(j);
    }

    //========================
    // get number of layers
    //========================
    public int getNlayer() {
	return  layerVec.size();
    }

    //===============
    // TEST DRIVER
    //===============
    public static void main(String[] args) {
	LayerList layerList = new LayerList();

	LayerObject layer1 = new LayerObject( "Focal", "focal/SIRTF", null);
	Focal fl = layer1.getFocal();
	System.out.println("layer1: filename= " + fl.getName());

	LayerObject layer2 = new LayerObject( "Table", "../data/jcg.tbl", null);
	RdTable tbl = layer2.getRdTable();
	RdTable rd_tbl = null;
	System.out.println("layer2: filename= " + tbl.getFilename());

	LayerObject layer3 = new LayerObject( "Table", "../data/test.tbl", null);

	LayerObject layer4 = new LayerObject( "Table", "../data/ir00.tbl", null);

	// insert layer in front
	layerList.insertLayer(layer1,0);
	// Inserting at 0 reverses order, leaving [layer2, layer1].
	layerList.insertLayer(layer2,0);

	int nlayer = layerList.getNlayer();
	System.out.println("\nnumber of layers: " + nlayer);

	LayerObject lObj = null;
	rd_tbl = null;
	for(int j=0; j<nlayer; j++) {
	    lObj = layerList.getElementAt(j);
	    String type = lObj.getType();
	    System.out.println("i= " + j + " layerType= " +type );
	    if ( type.equals("table") ) {
		rd_tbl = lObj.getRdTable();
		System.out.println("filename= " + rd_tbl.getFilename());
	    } else if ( type.equals("focal") ) {
		fl = lObj.getFocal();
		System.out.println("filename= " + fl.getName());
	    }
	}

	// insert layer in front
	layerList.insertLayer(layer3,0);
	// Now [layer4, layer3, layer2, layer1].
	layerList.insertLayer(layer4,0);

	nlayer = layerList.getNlayer();
	System.out.println("\nnumber of layers: " + nlayer);


	for(int j=0; j<nlayer; j++) {
	    lObj = layerList.getElementAt(j);
	    String type = lObj.getType();
	    System.out.println("i= " + j + " layerType= " +type );
	    if ( type.equals("table") ) {
		rd_tbl = lObj.getRdTable();
		System.out.println("filename= " + rd_tbl.getFilename());
	    } else if ( type.equals("focal") ) {
		fl = lObj.getFocal();
		System.out.println("filename= " + fl.getName());
	    }
	}

	// delete layers 0 and 2
	int[] layerIdx = new int[2];
	layerIdx[0] = 0;
	layerIdx[1] = 2;
	// Removes index 2 (layer2) and then index 0 (layer4), leaving [layer3, layer1].
	layerList.delLayers(layerIdx);
	nlayer = layerList.getNlayer();
	System.out.println("\nnumber of layers: " + nlayer);


	for(int j=0; j<nlayer; j++) {
	    lObj = layerList.getElementAt(j);
	    String type = lObj.getType();
	    System.out.println("i= " + j + " layerType= " +type );
	    if ( type.equals("table") ) {
		rd_tbl = lObj.getRdTable();
		System.out.println("filename= " + rd_tbl.getFilename());
	    } else if ( type.equals("focal") ) {
		fl = lObj.getFocal();
		System.out.println("filename= " + fl.getName());
	    }
	}

    }
}
