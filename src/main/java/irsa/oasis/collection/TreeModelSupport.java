/*
 * Keeps a list of tree model listeners with no nulls and no duplicates; removing a listener that
 * is not held does nothing.
 */
package irsa.oasis.collection;

import java.util.Vector;
import javax.swing.event.TreeModelListener;

//  <code>TreeModelSupport</code> keeps the TreeModelListeners of a tree model.
public class TreeModelSupport {

    private Vector listeners = new Vector();

    public void addTreeModelListener(TreeModelListener l) {
	if (l != null && !listeners.contains(l)) listeners.addElement(l);
    }

    public void removeTreeModelListener(TreeModelListener l) {
	listeners.removeElement(l);
    }
}
