/*
 * Presents only directories as a Swing tree whose nodes are File objects. The root is the start
 * directory's parent, and it shows exactly one child: the start directory itself. So the parent's
 * other subdirectories never appear. Below that level, a node's children are its subdirectories in
 * listFiles order, and they are listed again on every call. Files count as leaves, and so does any
 * directory that has no subdirectories or cannot be listed.
 */
package irsa.oasis.collection;

import java.io.File;
import java.io.Serializable;

import javax.swing.tree.TreePath;

public class FileSystemModel extends AbstractTreeModel 
    implements Serializable {

    File root;
    File rootParent;

    public FileSystemModel() {
	this(System.getProperty("user.home"));
    }

    public FileSystemModel(String rootName) {
	root = new File(rootName).getAbsoluteFile();
	rootParent = root.getParentFile();
    }

    public Object getRoot() {
	return rootParent;
    }

    public Object getChild(Object parent, int index) {
	File directory = (File)parent;
	if(directory.equals(rootParent)) {
	    if(index == 0)
		return root; 
	    else
		return null;
	}
	// Counts only directories. For a listing [a.txt, d1, d2], index 1 skips a.txt, counts d1 as 0
	// and d2 as 1, and returns d2.
	int count = -1;
	File [] children = directory.listFiles();
	if(children == null)
	    return null;
	for(int i = 0; i < children.length; i++) {
	    if(children[i].isDirectory() && ++count == index)
		return children[i];
        }
	return null;
    }
    
    public int getChildCount(Object parent) {
	File directory = (File)parent;
	if(directory.equals(rootParent))
	    return 1;
	if(directory.isDirectory()) {
	    File [] children = directory.listFiles();
	    if(children == null)
		return 0;
	    int count = 0;
	    for(int i = 0; i < children.length; i++)
		if(children[i].isDirectory())
		    count++;
	    return count;
	}
	return 0;
    }

    public boolean isLeaf(Object node) {
	File dir = (File)node;
	if(dir.isDirectory()) {
	    File [] children = dir.listFiles();
	    if(children == null)
		return true;
	    int count = 0;
	    for(int i = 0; i < children.length; i++)
		if(children[i].isDirectory())
		    count++;
	    if(count > 0)
		return false;
	    else 
		return true;
	}
	return true;
    }

    /**
     * Edits from the tree are ignored.
     */
    public void valueForPathChanged(TreePath path, Object newValue) { }

    public int getIndexOfChild(Object parent, Object child) {
	File directory = (File)parent;
	File requestedChild = (File)child;
	if(directory.equals(rootParent))
	    return requestedChild.equals(root) ? 0 : -1;
	File [] children = directory.listFiles();
	int count = -1;
	int theIndex = -1;
	// count is raised before the name test, so a directory child gets the same index that getChild
	// uses for it.
	for(int i = 0; i < children.length; i++) {
	    if(children[i].isDirectory()) 
		count++;
	    if(requestedChild.getName().equals(children[i].getName())) { 
		theIndex = count;
		break;
	    }
	}
	return theIndex;
    }
}
