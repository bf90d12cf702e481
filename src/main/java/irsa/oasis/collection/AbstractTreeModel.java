package irsa.oasis.collection;

import javax.swing.tree.TreeModel;

//  <code>AbstractTreeModel</code> is an abstract implementation of
//  TreeModel.  It handles as all of the TreeModelListener notification.
//  Subclasses must implement the methods:
//	<ul>
//      <li> public Object getChild(Object node, int index);
//      <li> public int getChildCount(Object node);
//      <li> public boolean isLeaf(Object node);
//      <li> public int getIndexOfChild(Object parent, Object child);
//      <li> public Object getRoot();
//      <li> public void valueForPathChanged(TreePath path,
//                                           Object newValue);
//	</ul>                     
public abstract class AbstractTreeModel extends TreeModelSupport implements TreeModel {

}
