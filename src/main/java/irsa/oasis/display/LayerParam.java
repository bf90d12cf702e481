package irsa.oasis.display;

/**
 * layer parameters
 */
public class LayerParam
{

    //=============
    // class  data
    //=============
    private LayerList  layerList=null;

    //==================
    // set layer object
    //==================
    public void setLayer( LayerList layerList) {
	// Keeps the given list itself, so later edits to it show through here.
	this.layerList = layerList;
    }

    //==================
    // get layer object
    //==================
    public LayerList getLayerList() {
	return layerList;
    }

}
