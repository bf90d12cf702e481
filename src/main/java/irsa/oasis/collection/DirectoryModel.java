/*
 * A table model that lists the plain files of one directory in three columns: a type icon, the
 * name, and a one-line description. setDirectory rebuilds the sorted name list and fires a data
 * change; passing null empties the table to zero rows and columns. Subdirectories are left out,
 * and so are names whose text after the last dot is "desc" or "dcs". Each cell is computed again
 * on every getValueAt call by querying the file system, which includes reading a sibling
 * description file or an XML file's top tag.
 */
package irsa.oasis.collection;

import irsa.xml.TopTag;

import java.awt.Toolkit;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;


public class DirectoryModel extends AbstractTableModel {

    protected File directory;
    protected String[] allChildren;
    protected Object[] children;
    protected int rowCount;
    protected Object dirIcon;
    protected Object imageIcon;
    protected Object htmlIcon;
    protected Object tableIcon;
    protected Object textIcon;
    protected Object urlIcon;
    protected Object xyplotIcon;
    protected Object inventoryIcon;
    protected Object skydrawingIcon;
    /**
     * The runtime class, used to resolve the icon image paths relative to it.
     */
    private Class c;

    public DirectoryModel() {
	init();
    }
    public DirectoryModel(File d) {
	init();
	directory = d;
	allChildren =  d.list();
	Vector v = new Vector(10, 10);
	for(int i = 0; i < allChildren.length; i++) {
	    File file = new File(directory, allChildren[i]);
	    if(!file.isDirectory()) {
		String fileName = file.getName();
		// lastIndexOf gives -1 when there is no dot, so +1 makes the extension the whole name. For
		// example, "m31.fits.desc" gives "desc", while "README" gives "README".
		String ext = fileName.substring(fileName.lastIndexOf('.')+1);
		if(!ext.equals("desc") && !ext.equals("dcs")) 
		    v.add(allChildren[i]);
	    }
	}
	children = v.toArray();
	sort(children);
	rowCount = children.length;
    }
    protected void init() {
	c = getClass();
	dirIcon = new ImageIcon(c.getResource("images/folderclosed.gif"));
	imageIcon = new ImageIcon(c.getResource("images/camera.gif"));
	htmlIcon = new ImageIcon(c.getResource("images/html.gif"));
	tableIcon = new ImageIcon(c.getResource("images/table.gif"));
	textIcon = new ImageIcon(c.getResource("images/text.gif"));
	urlIcon = new ImageIcon(c.getResource("images/url.gif"));
	xyplotIcon = new ImageIcon(c.getResource("images/xyplot.gif"));
	inventoryIcon = new ImageIcon(c.getResource("images/inventory.gif"));
	skydrawingIcon = new ImageIcon(c.getResource("images/skydrawing.gif"));
    } 
    public void setDirectory(File d) {
	if(d != null) {
	    directory = d;
	    allChildren =  d.list();
	    // list() returns null when d is not a readable directory; an empty array makes the loop
	    // run zero times and gives an empty table.
	    if(allChildren == null)
		allChildren = new String[0];
	    Vector v = new Vector(10, 10);
	    for(int i = 0; i < allChildren.length; i++) {
		File file = new File(directory, allChildren[i]);
		if(!file.isDirectory()) {
		    String fileName = file.getName();
		    String ext = fileName.substring(fileName.lastIndexOf('.')+1);
		    if(!ext.equals("desc") && !ext.equals("dcs")) 
			v.add(allChildren[i]);
		}
	    }
	    children = v.toArray();
	    sort(children);
	    rowCount = children.length;
	} else {
	    directory = null;
	    children = null;
	    rowCount = 0;
	}
	// Tells the JTable to query the row and column counts and the cells again.
	fireTableDataChanged();
    }
    /**
     * Zero rows and zero columns while no directory is set.
     */
    public int getRowCount() {return children != null ? rowCount : 0;}
    public int getColumnCount() {return children != null ? 3 : 0;};
    public Object getValueAt(int row, int column) {
	if(directory != null && children != null) {
	    File file = new File(directory, (String)children[row]);
	    String name = file.getName();
	    String ext = name.substring(name.lastIndexOf('.')+1);
	    switch(column) {
	    case 0:
		// Matching is case-sensitive with two spellings each: "fits" and "FITS" get the image
		// icon, but "Fits" gets none.
		if(file.isDirectory())
		    return dirIcon;
		else if(ext.equals("fits") || ext.equals("FITS") ||
			ext.equals("fit")  ||  ext.equals("FIT"))
		    return imageIcon;
		else if(ext.equals("html") || ext.equals("HTML") ||
			ext.equals("htm")  ||  ext.equals("HTM"))
		    return htmlIcon;
		else if(ext.equals("tbl") || ext.equals("TBL"))
		    return tableIcon;
		else if(ext.equals("url") || ext.equals("URL"))
		    return urlIcon;
		else if(ext.equals("txt") || ext.equals("TXT"))
		    return textIcon;
		else if(ext.equals("xml") || ext.equals("XML")) {
		    // XML files get their icon from the top-level tag
		    try{
			// An XML file's icon depends on its top-level tag. An unknown tag, or any failure to
			// read it, leaves the cell without an icon.
			String tag = new TopTag(file.getAbsolutePath()).getTag();
			if(tag.equals("PlotSet"))
			    return xyplotIcon;
			else if(tag.equals("SkyDrawing"))
			    return skydrawingIcon;
			else if(tag.equals("Inventory"))
			    return inventoryIcon;
			else
			    return null;
		    } catch(Exception ex) {
			return null;
		    }
		}
		else
		    return null;
	    case 1:
		return (Object)file.getName();
	    case 2:
		if(file.isDirectory())
		    return (Object)"--";
		else {
		    try {
			// The description is the first line of "<name>.desc" beside the file; for example,
			// "m31.fits" reads "m31.fits.desc". A missing or unreadable file gives a null cell.
			// This is why ".desc" files are kept out of the listing.
			File descFile = new File(file.getAbsolutePath() + ".desc");
			RandomAccessFile theDescriptionFile 
			    = new RandomAccessFile(descFile,"r");
			String description = theDescriptionFile.readLine();
			theDescriptionFile.close();
			return (Object)description;
		    } catch(Exception ex) { return null; }   
		}
	    default:
		return "";
	    }
	} else
	    return null;
    }
    public String getColumnName(int columnIndex) {
	switch(columnIndex) {
	case 0:
	    return "Type";
	case 1:
	    return "Name";
	case 2:
	    return "Info";
	default:
	    return "unknown";
	}
    }
    /**
     * Declaring ImageIcon for column 0 lets JTable pick an icon renderer when no other renderer is
     * set on the column.
     */
    public Class getColumnClass(int columnIndex) {
	if(columnIndex == 0) 
	    return ImageIcon.class;
	else
	    return super.getColumnClass(columnIndex);
    }
    public File getDirectory() {
	return directory;
    }
    /**
     * Sorts in place, ignoring case, by swapping any pair that is out of order. For example,
     * ["b","A","a"] becomes [A,b,a] and then [A,a,b]; "A" and "a" compare equal and keep their
     * order.
     */
    void sort(Object[] a) { 
	int i, j;
	for(i = 0; i < a.length - 1; i++)
	    for(j = i + 1; j < a.length; j++) { 
		if(((String)a[i]).compareToIgnoreCase(((String)a[j])) > 0) {
		    String x  = (String)a[j];
		    a[j] = a[i];
		    a[i] = x; 
		}
	    }
    }
    private void errorBeep(String string) {
	Toolkit.getDefaultToolkit().beep();
	JOptionPane.showMessageDialog(null, string,"Click OK",
				      JOptionPane.ERROR_MESSAGE);
    }
}
