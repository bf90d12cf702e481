/*
 * Builds and maintains a Swing panel listing overlay layers as table rows with five columns: type,
 * name, count, visible and selectable. Row i of the table model is kept in step with element i of
 * layerList, so every insert, delete and swap is applied to both at the same index. The
 * constructor puts the working "exam" annotation at row 0; most overlays are inserted at row 1,
 * while default grids and the image row are appended at the end. Edit dialogs call back through
 * the UpdateLayerControl methods, which act only when their index equals selected_index, the row
 * recorded when the edit began. draw() copies the table's check boxes into the layers and fires a
 * "LayerControl" property change carrying layerList to listeners.
 */
package irsa.oasis.display;

import irsa.fits.ImageProjection;
import irsa.oasis.core.Grid;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.SkyGraph;
import irsa.util.DblFmt;
import irsa.util.FileUtil;
import irsa.util.RdTable;
import irsa.xml.DisplayConfig;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LayerControl extends JPanel implements ActionListener, MouseListener, 
TableModelListener, PropertyChangeListener, UpdateLayerControl {
    private Font font = new Font("Courier", Font.PLAIN, 12);
    private Color bgcolor = new Color(192, 192, 192);
    private Color white = new Color(255, 255, 255);
    private JFrame fdfocal_frame=null;
    private JFrame fdtbl_frame;
    /**
     * Glass pane of the enclosing frame, fetched lazily by setWaitCursor and reused afterwards;
     * stays null until the first wait cursor.
     */
    private JPanel glass = null;

    
    private FileDialog fd_focal=null;
    private FileDialog fd_tbl;
    
    
    private String data_dir = "./";
    
    private JMenu fileMenu = null;
    private JMenuItem  deleteItem = null; 
    private JMenuItem  dropItem = null; 
    private JMenuItem  editItem = null;
    private JMenuItem  upItem = null;
    private JMenuItem  downItem = null;
    
    private JButton show_b, draw_b, edit_b, delete_b, cancel_b;                 
    private JTable table;
    private JPanel tableContainer; //  Container
    private JScrollPane tablePane;
    private JList list;
    private ListTableModel dataModel;
    private ListSelectionModel listSelectionModel;    
    /**
     * Column order is used by position everywhere below: 0 type, 1 name, 2 count, 3 visible
     * (Boolean), 4 selectable (Boolean).
     */
    private String[] columnNames = {"Type", "Name", "Count", "Visible", "Selectable"};
    private String[] scaleNames = {"j_m", "fnu_60", "aflux", "red", "peak_int", "fint"};
    /**
     * Row chosen when an Edit, Move Up or Move Down action ran; the update callbacks compare their
     * index against it and refuse a mismatch.
     */
    private int selected_index=-1;
    
    /**
     * Carries the "LayerControl", "FocalEdit" and "NewFocal" events to registered listeners.
     */
    private PropertyChangeSupport changes;
    
    /**
     * Edit dialogs built with this panel as their callback target; each is reused for every edit
     * of its layer type.
     */
    private OverlayFspec fspec = null;
    private GridSpec gridSpec = null; 
    private AnoSpec anoSpec = null;
    private SkyGraphSpec graphSpec = null;
    
    /**
     * Parallel to dataModel: element i here is the layer shown in table row i.
     */
    private LayerList layerList=new LayerList();
    
    private String imFile=null;
    /**
     * Set only by setNewImage, to "jpg" for a .jpg file and "fits" for anything else; null before
     * any image, which addTbl and deleteLayers treat as not fits.
     */
    private String imageType=null;
    /**
     * Needed by addFocalLayer for scale, rotation and centre; null until setNewImage supplies it.
     */
    private ImageProjection proj=null;
    private int imgCsys=0;
    private double imgEpoch=2000.;
    
    private boolean debug=false;
   
    
    
    /**
     * Builds the table, menus and buttons, registers this panel as listener for all of them, then
     * creates the edit dialogs and the exam annotation layer so that row 0 and layer 0 describe
     * the same object.
     */
    public LayerControl() {	
	super();
	setBackground(bgcolor);
	setLayout( new BorderLayout() );
	tableContainer = new JPanel(new GridLayout(1, 1));
	tableContainer.setBackground(bgcolor);
	tableContainer.setBorder(BorderFactory.createTitledBorder("Overlays"));	   

	dataModel = new ListTableModel( columnNames );
	// Count for an annotation row is written as shapes:others, so an empty one reads "0:0".
	Object[] data = {"Annotate", "exam", "0:0", new Boolean(true), new Boolean(true)};	
	dataModel.add(0, data);
	list = new JList( dataModel );
	// The JList is built over the same model and the table is given the list's selection model, so
	// list.getSelectedIndex and getSelectedIndices report the rows selected in the table.
	listSelectionModel=list.getSelectionModel();
	listSelectionModel.setSelectionMode(  ListSelectionModel.SINGLE_INTERVAL_SELECTION);
	table = new JTable( dataModel );
	table.setSelectionModel(listSelectionModel);
	// Five columns give a 500 by 100 pixel viewport hint.
	int w_hint = 100*columnNames.length;
	int h_hint = 100;
	table.setPreferredScrollableViewportSize( new Dimension(w_hint, h_hint) );
	table.setMinimumSize(new Dimension(w_hint, h_hint)); 
	table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	
	tablePane = new JScrollPane(  table );
	tablePane.setBackground(bgcolor);
	tablePane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
	tablePane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
			          
	tableContainer.add(tablePane); 
	
	JPanel panel=new JPanel();
	panel.setLayout(new FlowLayout());
	panel.setBackground(bgcolor);
	
	fileMenu = new JMenu("Files");
	fileMenu.setBackground(bgcolor);
	fileMenu.setFont( new Font("Courier", Font.BOLD, 12) );
	deleteItem = new JMenuItem("Delete Selected");
	dropItem = new JMenuItem("Delete All");
	fileMenu.add(deleteItem);
	fileMenu.add(dropItem);
	
	JMenu editMenu = new JMenu("Edit");
	editMenu.setBackground(bgcolor);
	editMenu.setFont( new Font("Courier", Font.BOLD, 12) );
	editItem = new JMenuItem("Edit selected ...");
	upItem = new JMenuItem("Move Up");
	downItem = new JMenuItem("Move Down");
	editMenu.add(editItem);
	editMenu.add(upItem);
	editMenu.add(downItem);
	
	JMenuBar menuBar = new JMenuBar();
	menuBar.setBackground(bgcolor);
	menuBar.add(fileMenu);
	menuBar.add(editMenu);
    
    	
	JPanel panel1=new JPanel();
	panel1.setFont(font);
	panel1.setBorder(  BorderFactory.createRaisedBevelBorder() );
	panel1.setLayout(new FlowLayout(FlowLayout.CENTER));	
	draw_b = new JButton("Apply");	  
	edit_b = new JButton("Edit" );	    
	show_b = new JButton("Show Table" );
	delete_b = new JButton("Delete Selected");
	cancel_b = new JButton("Cancel");
	
	panel1.add(draw_b);
	panel1.add(show_b);
	panel1.add(edit_b);
	panel1.add(delete_b);
	panel1.add(cancel_b);
	
	add(tableContainer, BorderLayout.CENTER);
	add(menuBar, BorderLayout.NORTH);
	add(panel1, BorderLayout.SOUTH);  
	    
	deleteItem.addActionListener(this);
	dropItem.addActionListener(this);
	editItem.addActionListener(this);
	upItem.addActionListener(this);
	downItem.addActionListener(this);
	    
	show_b.addActionListener(this);
	draw_b.addActionListener(this);	
	edit_b.addActionListener(this);
	delete_b.addActionListener(this);
	cancel_b.addActionListener(this);
	    
	table.addMouseListener(this);
	dataModel.addTableModelListener(this);
	changes = new PropertyChangeSupport(this);
	// The dialogs receive this panel so they can call updateGrid, updateOverlayParam,
	// updateSkyGraph and updateAno when the user confirms.
	fspec = new OverlayFspec(this);
	gridSpec = new GridSpec(this);
	anoSpec = new AnoSpec(this);
	graphSpec = new SkyGraphSpec(this);
	
	//default "exam" annotation layer at index 0
	Annotate exam_ano=new Annotate(20,20,20, 20, 20);
	exam_ano.setName("exam");
	exam_ano.setAnnotateColor("red");
	// Inserted at index 0 to match the exam row added to the table model above.
	LayerObject ano_layer = new LayerObject(exam_ano);
	ano_layer.setVisible(true);
	ano_layer.setSelectable(true);
	layerList.insertLayer(ano_layer, 0); 
    }
    
    /**
     * Removes every layer except Image rows, one Grid and the exam layer, which is emptied rather
     * than removed, then redraws.
     */
    public void clearLayers(){
	int n=dataModel.getRowCount();
	String item ;
	//first pass
	int index_of_grid=-1;
	// Counts Grid rows in rows 1 to n-2 starting from -1, so the result is one less than that
	// count.
	for (int i = 1; i < n-1; i++) {
	    item = (String)dataModel.getValueAt(i, 0); 
	    if(item.equals("Grid")) index_of_grid++;
	}	
	
	//second pass
	for (int i = n-1; i >= 0; i--) {
	    // Walks from the last row down so that removing a row never shifts rows still to be
	    // visited. Example: rows exam, Table, Grid, Grid, Image give a count of 1; the Grid at row
	    // 3 is removed and the count drops to 0, so the Grid at row 2 stays; the Table goes and
	    // exam is cleared, leaving exam, Grid, Image.
	    item = (String)dataModel.getValueAt(i, 0);
	    if(item.equals("Image"))continue;
	    if(i==0){clearCurrentAno();continue;}
	    if(item.equals("Grid")){
		if(index_of_grid>=1){
		    layerList.delLayerItem(i);
		    dataModel.removeElementAt(i);
		    index_of_grid--;
		}
		continue;
	    }

	    layerList.delLayerItem(i);
	    dataModel.removeElementAt(i);
	}	
	// Removing and re-adding the container, which BorderLayout puts back in CENTER, then
	// validating forces the table to lay out again after rows change.
	remove(tableContainer);
	add(tableContainer);
	validate();
	repaint();
	draw();
    }
    
   
    
    /**
     * Deletes the given rows from both the table model and layerList, walking the indices from
     * last to first so that earlier indices stay valid; JList supplies them in ascending order.
     */
    public void deleteLayers(int[] index_array){
	int i_len = index_array.length;
	if(i_len <=0)return;	
	int n=dataModel.getRowCount();
	String item ;
	//first pass
        int index_of_grid=-1;
	// Same Grid count as in clearLayers: one less than the Grid rows found between row 1 and row
	// n-2.
	for (int i = 1; i < n-1; i++) {
	    item = (String)dataModel.getValueAt(i, 0);
	    if(item.equals("Grid")) index_of_grid++;
	}
	//second pass	
	for (int i = i_len-1; i >= 0; i--) {	  
	    item = (String)dataModel.getValueAt(index_array[i], 0);
	    // Row 0 is the working annotation; it is emptied, never removed.
	    if(index_array[i]==0){clearCurrentAno();continue;}
	    if(item.equals("Grid")){
		// With a FITS image a Grid goes only while the count is at least 1, which keeps one grid;
		// with a JPEG or no image every selected Grid is removed.
		if(index_of_grid>=1 || !"fits".equalsIgnoreCase(imageType)){
		    layerList.delLayerItem(index_array[i]);
		    dataModel.removeElementAt(index_array[i]);
		    index_of_grid--;
		}
	    } else {		    
		layerList.delLayerItem(index_array[i]);
		dataModel.removeElementAt(index_array[i]);
	    }
	}	
	remove(tableContainer);
	add(tableContainer);
	validate();
	repaint();
	draw();
    }
    
    /**
     * Dispatches on the event source; several branches depend on selected_index, which the move
     * and edit branches record before acting.
     */
    public void actionPerformed( ActionEvent e ) {  
	if ( e.getSource() == deleteItem || e.getSource() == delete_b ){
	    int[] index_array  = list.getSelectedIndices();	   	    
	    if(index_array.length>0){
		deleteLayers(index_array);
	    } else {
		errorBeep("There is no selected item for deleting");
	    }	
	}
	    
	// Delete All keeps the exam row, which it only empties, and the last row, and keeps at most
	// one Grid row.
	if(e.getSource() == dropItem){
	    clearCurrentAno();
	    int n=dataModel.getRowCount();
	    String item ;
	    //first pass
	    int index_of_grid=0;
	    // Records the position of the last Grid row among rows 1 to n-2, or 0 when there is none.
	    for (int i = 1; i < n-1; i ++) {
		item = (String)dataModel.getValueAt(i, 0);
		if(item.equals("Grid")) index_of_grid=i;
	    }	    
	    //second pass
	    for (int i = n-2; i >0; i --) {
		// Removes rows n-2 down to 1, skipping that Grid. Example: rows exam, Table, Grid, Image
		// give index_of_grid 2, so only the Table at row 1 is removed.
		item = (String)dataModel.getValueAt(i, 0);
		if(i==index_of_grid) continue;
		layerList.delLayerItem(i);
		dataModel.removeElementAt(i);
	    }	
	    remove(tableContainer);
	    add(tableContainer);
	    validate();
	    repaint();
	    draw();	  	   
	}
	    
	if(e.getSource() == cancel_b){
	    // Hides the whole enclosing frame; the cast requires this panel to sit directly in a
	    // JFrame's root pane.
	    JFrame p_jf = (JFrame)getRootPane().getParent();
	    p_jf.setVisible(false);
	}
	
	if ( e.getSource() == upItem){	  
	    selected_index = list.getSelectedIndex();
	    if(selected_index != -1){
		String type = (String)dataModel.getValueAt(selected_index, 0);
		if(type.equals("Image")){
		    errorBeep("Image cannot be moved");
		} else {
		    int nlayer = layerList.getNlayer();
		    // Row 0 holds the exam annotation, so only rows 2 and up may move up. The swap is done
		    // in layerList and in all five table cells so the two stay parallel.
		    if(selected_index > 1){
			LayerObject tmp = layerList.getElementAt(selected_index-1);
			LayerObject layerObject0 = layerList.getElementAt(selected_index); 
			layerList.setLayer(layerObject0, selected_index-1);
			layerList.setLayer(tmp, selected_index);
				
			Object[] o_array0 = new Object[5];
			Object[] o_array1 = new Object[5];				 
			int ncol = 5;
			for(int i=0; i<ncol; i++){
			    o_array0[i] = dataModel.getValueAt(selected_index-1, i); 
			    o_array1[i] = dataModel.getValueAt(selected_index, i); 
			}					 
			dataModel.setElementAt(o_array1, selected_index-1);					 
			dataModel.setElementAt(o_array0, selected_index);
		    } else {
			errorBeep("Item cannot move any higher");
		    } 
		}		
		validate();
		repaint();		     
	    } else {
		errorBeep("There is no selected item for moving");
      	    } 
	}

	if ( e.getSource() == downItem){	      
	    selected_index = list.getSelectedIndex();
	    if(selected_index != -1){
		String type = (String)dataModel.getValueAt(selected_index, 0);
		String name = (String)dataModel.getValueAt(selected_index, 1);
		if(type.equals("Image")){
		    errorBeep("Image cannot be moved");
		} else if(type.equals("Annotate") && name.equals("exam")){
		    errorBeep("Exam layer cannot be moved");
		} else {		    
		    int nlayer = layerList.getNlayer();
		    // Keeps an item out of the last two rows, where setNewImage appends the grid and
		    // image. With 5 layers, row 2 may move to row 3 but row 3 is refused.
		    if(selected_index < nlayer-2){
			LayerObject tmp = layerList.getElementAt(selected_index+1);
			LayerObject layerObject0 = layerList.getElementAt(selected_index); 
			layerList.setLayer(layerObject0, selected_index+1);
			layerList.setLayer(tmp, selected_index);	    
				
			Object[] o_array0 = new Object[5];
			Object[] o_array1 = new Object[5];				 
			int ncol = 5;
			for(int i=0; i<ncol; i++){
			    o_array0[i] = dataModel.getValueAt(selected_index+1, i); 
			    o_array1[i] = dataModel.getValueAt(selected_index, i); 
			}					 
			dataModel.setElementAt(o_array1, selected_index+1);					 
			dataModel.setElementAt(o_array0, selected_index);
		    }else {
			errorBeep("Invalid move");    
		    } 
		}
		validate();
		repaint();
	    }else {
		errorBeep("There is no selected item for moving");
    	    } 	
	}
	
	// Opens the dialog that fits the selected layer's type, passing the row index, which the
	// dialog returns to the matching update method.
	if ( e.getSource() == editItem || e.getSource() == edit_b) {	    
	    selected_index = list.getSelectedIndex();
	    
	    if(selected_index != -1){
		LayerObject layerObject = layerList.getElementAt(selected_index);
		String layer_type = layerObject.getType();		
		if(layer_type.equals("Grid")){
		    Grid grid = layerObject.getGrid();
		    gridSpec.setDefault(selected_index, grid.getCsys(),
					grid.getEpoch(), grid.getColor());
		    gridSpec.pack();
		    gridSpec.setVisible(true);
		}
		if(layer_type.equals("SkyGraph")){
		    SkyGraph graph = layerObject.getSkyGraph();
		    graphSpec.setDefault(selected_index, graph.getCsys(),
					graph.getEpoch(),
					graph.getColor());
		    graphSpec.pack();
		    graphSpec.setVisible(true);
		    
		} else if(layer_type.equals("Table")){
		    // Only table layers whose file name ends in "tbl" get the overlay dialog; other
		    // extensions do nothing here.
		    String fname = (String)dataModel.getValueAt(selected_index, 1);
		    int point = fname.lastIndexOf('.');
		    String ext = fname.substring(point+1);
		    if(ext.equals("tbl")){
			OverlayParam ovParam = layerObject.getOverlayParam();
			fspec.setDefault(selected_index, 
					  ovParam);
			fspec.pack();
			fspec.setVisible(true);		    
		    }
		}else if(layer_type.equals("Focal")){
		    // Focal editing is left to listeners of the "FocalEdit" event.
		    fireFocalEditEvent(layerObject);
		    
		}else if(layer_type.equals("Annotate")){
		    // The working annotation at row 0 is saved through updateAno instead of edited here.
		    if(selected_index == 0){
			errorBeep("Not allow to edit \n current Annotation layer");
		    }else{
			Annotate annotate = layerObject.getAnnotate();
			String name = annotate.getName();
			String color = annotate.getColor();
			anoSpec.setDefault(selected_index,
					    name, color);
			anoSpec.pack();
			anoSpec.setVisible(true);
		    } 
		} else if(layer_type.equals("Image")){
		    errorBeep("The selected item is not editable");
		}
	    } else {
		errorBeep("There is no selected item for editing");	
    	    }
	}
		
	// The scrolling table view for a Table or SkyGraph row is built on first use, when its create
	// status is 0, and shown every time.
	if ( e.getSource() == show_b) {	    
	    int selected_row=list.getSelectedIndex();
	    if(selected_row != -1){
		String type = (String)dataModel.getValueAt(selected_row, 0);
		ScrollTbl scrollTbl;		    
		if(type.equals("Table")){	      
		    scrollTbl = layerList.getElementAt(selected_row).getScrollTbl();
		    if(scrollTbl.getCreateStatus()==0){
			scrollTbl.createTbl();
		    }
		    scrollTbl.showTbl();
		} else if(type.equals("SkyGraph")){
		    scrollTbl = layerList.getElementAt(selected_row).getScrollTbl();
		    // A sky graph may have no table view, in which case nothing is shown.
		    if(scrollTbl==null)return;
		    if(scrollTbl.getCreateStatus()==0){
			scrollTbl.createTbl();
		    }
		    scrollTbl.showTbl();
		}
	    } else {
		errorBeep("There is no selected item");
	    }
	}
	
	if ( e.getSource() == draw_b){
	    draw();
	}
    }
    
    public void mousePressed(MouseEvent e) { 
	if(e.getSource() == table){	 
	    int selected_row = list.getSelectedIndex();
	}
	return;	
    }  
    public void mouseEntered( MouseEvent e ) {  return; }    
    public void mouseExited( MouseEvent e ) {  return; }    
    public void mouseReleased( MouseEvent e ) {  return; }    
    public void mouseClicked( MouseEvent e ) {return;}
    
    
    /**
     * Only prints the first changed row and column and the value in that cell to standard output.
     */
    public void tableChanged(TableModelEvent e){	
	System.out.println("From tableChanged: ");
	int row = e.getFirstRow();
     	int column = e.getColumn();
     	Object data = dataModel.getValueAt(row, column);
	System.out.println("row= "+row+" column= "+column+
			   " data= "+data);
    }
    
  
    
    /**
     * Beeps, then shows a modal error dialog with no parent, which blocks until the user clicks
     * OK.
     */
    private void errorBeep(String msg)  {
	Toolkit.getDefaultToolkit().beep();
	JOptionPane.showMessageDialog(null, msg, "Click OK",
				      JOptionPane.ERROR_MESSAGE);
    }
    
    /**
     * Showing the glass pane with a wait cursor covers the frame; the empty mouse and motion
     * listeners make the visible glass pane receive mouse events instead of the components beneath
     * it.
     */
    public void setWaitCursor(){
	if ( glass == null ) {
	    JFrame p_jf = (JFrame)getRootPane().getParent();
	    glass = (JPanel)p_jf.getGlassPane();
	    glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	    glass.addMouseListener( new MouseAdapter(){} );
	    glass.addMouseMotionListener( new MouseMotionAdapter(){} );
	    glass.addKeyListener( new KeyAdapter(){} );
	}
	glass.setVisible( true );
    }
    
    public void restoreDefaultCursor() {
	// Does nothing when no wait cursor was ever set.
	if(glass!=null)glass.setVisible( false );
    }
    
    public GridSpec getGridSpec(){
	return gridSpec;
    }

    public OverlayFspec getOverlaySpec(){
	return fspec;
    }
    
    //interface of UpdateLayerControl
    //update Overlay from OverlayFspec
    public void updateOverlayParam(int index, OverlayParam cur_ovParam){
	// Copies each field of the dialog's parameters into the layer's own OverlayParam object, which
	// stays in place, then sets wait cursors and redraws; resetting the cursors is done by
	// propertyChange on a "RestoreCursor" event.
	if(index == selected_index){
	    LayerObject layerObject = layerList.getElementAt(index);	   
	    OverlayParam ovParam = layerObject.getOverlayParam();	    
	    //lon_index
 	    //lat_index
	    ovParam.setLonIndex(cur_ovParam.getLonIndex());
	    ovParam.setLatIndex(cur_ovParam.getLatIndex());
	    //type_index
	    ovParam.setTypeIndex(cur_ovParam.getTypeIndex());
	    //Side_index
	    ovParam.setSideIndex(cur_ovParam.getSideIndex());
	    //size_index
	    ovParam.setSizeIndex(cur_ovParam.getSizeIndex());
	    //color_index
	    ovParam.setColorIndex(cur_ovParam.getColorIndex());
	    //csys_index
	    ovParam.setCsysIndex(cur_ovParam.getCsysIndex());
	    //epoch_index
	    ovParam.setEpochIndex(cur_ovParam.getEpochIndex());
	    //shape_index
	    ovParam.setShapeIndex(cur_ovParam.getShapeIndex());
	    //major_index
	    ovParam.setMajorIndex(cur_ovParam.getMajorIndex());
	    //minor_index
	    ovParam.setMinorIndex(cur_ovParam.getMinorIndex());
	    //ratio_index
	    ovParam.setRatioIndex(cur_ovParam.getRatioIndex());
	    //angle_index
	    ovParam.setAngleIndex(cur_ovParam.getAngleIndex());
	    //typeValue
	    ovParam.setTypeValue(cur_ovParam.getTypeValue());
	    //sideValue
	    ovParam.setSideValue(cur_ovParam.getSideValue());
	    //sizeValue
	    ovParam.setSizeValue(cur_ovParam.getSizeValue());
	    //colorValue
	    ovParam.setColorValue(cur_ovParam.getColorValue());
	    //csysValue 
	    ovParam.setCsys(cur_ovParam.getCsysValue());
	    //epochValue
	    ovParam.setEpoch(cur_ovParam.getEpochValue());

	    // Debug is false and no code here changes it, so this trace never prints unless the field
	    // is edited.
	    if(debug){
		System.out.println(" from updateOverlayParam:");
		System.out.println("lon_index= "+cur_ovParam.getLonIndex());
		System.out.println("lat_index= "+cur_ovParam.getLatIndex());
		System.out.println("type_index= "+cur_ovParam.getTypeIndex());
		System.out.println("Side_index= "+cur_ovParam.getSideIndex());
		System.out.println("size_index= "+cur_ovParam.getSizeIndex());
		System.out.println("color_index= "+cur_ovParam.getColorIndex());
		System.out.println("csys_index= "+cur_ovParam.getCsysIndex());
		System.out.println("epoch_index= "+cur_ovParam.getEpochIndex());
		System.out.println("shape_index= "+cur_ovParam.getShapeIndex());
		System.out.println("major_index= "+cur_ovParam.getMajorIndex());
		System.out.println("minor_index= "+cur_ovParam.getMinorIndex());
		System.out.println("ratio_index= "+cur_ovParam.getRatioIndex());
		System.out.println("angle_index= "+cur_ovParam.getAngleIndex());
		System.out.println("typeValue= "+cur_ovParam.getTypeValue());	
		System.out.println("sizeValue= "+cur_ovParam.getSizeValue());
		System.out.println("sideValue= "+cur_ovParam.getSideValue());
		System.out.println("colorValue= "+cur_ovParam.getColorValue());
		System.out.println("csysValue= "+cur_ovParam.getCsysValue());
		System.out.println("epochValue= "+cur_ovParam.getEpochValue());	
	    }
	    setWaitCursor();
	    fspec.setWaitCursor();
	    draw();
	} else {
	    errorBeep("Table layer isn't selected for editing");
	}
    }
    
    /**
     * Applies a new system, epoch and color to the selected Grid, keeping the previous system and
     * epoch in the grid's old-value fields before overwriting them.
     */
    public void updateGrid(int index, int csys,
			   double epoch, String color){
	if(index == selected_index){
	    LayerObject layerObject = layerList.getElementAt(index);	    
	    Grid grid = layerObject.getGrid();
	    // findSameGrid returns the first Grid whose system and epoch equal this grid's current
	    // ones; the edit proceeds only when that first match is this row itself.
	    int grid_index = findSameGrid(grid.getCsys(), grid.getEpoch());
	    if(grid_index==selected_index){
		grid.setCsysOld(grid.getCsys());
		grid.setEpochOld(grid.getEpoch());
		grid.setCsys(csys);
		grid.setEpoch(epoch);
		grid.setGridColor(color);
		
		CsysFmt csysfmt=new CsysFmt();
		csysfmt.sys2Csys(csys, epoch);
		String csys_str = csysfmt.getCsys();			     
		String epoch_str =csysfmt.getCepoch();					     
		// The name cell shows the formatted system and epoch, separated by a space.
		updateDataModelItem(csys_str+" "+epoch_str, index, 1);
		setWaitCursor();
		gridSpec.setWaitCursor();
		draw();
	    } else {
		errorBeep("You already have another Grid with same\ncsys and epoch ");
	    }
	} else {
	    errorBeep("Grid isn't selected for editing");
	}
    }

    /**
     * The color, and the system and epoch of the graph's positions, are applied.
     */
    public void updateSkyGraph(int index, int csys,
			   double epoch, String color){
	// Applies only when the index matches the row recorded by the Edit action; the color is
	// written to both the graph and its layer object.
	if(index == selected_index){
	    LayerObject layerObject = layerList.getElementAt(index);	    
	    SkyGraph graph = layerObject.getSkyGraph();
	    graph.setCsys(csys);
	    graph.setEpoch(epoch);
	    graph.setColor(color);
	    layerObject.setColor(color);	    
	    draw();
	} else {
	    errorBeep("SkyGraph isn't selected for editing");
	}
    }

  
    /**
     * Copies the visible and selectable check boxes from the table into each layer, forcing some
     * layer types to unselectable, then notifies listeners.
     */
    public void draw(){
	//first pass set up visible and selectable
	int nlayer = layerList.getNlayer();
	
	// With no layers listeners are still notified, so they can redraw an empty overlay set.
	if(nlayer<=0){
	    fireDrawEvent();
	    return;
	}
	
	String layer_type = "";
	String fname="";
	LayerObject layerObject;
	boolean selectable;
	String extension="";
	// Reads the table row and layer at the same index, which relies on the two lists having the
	// same length and order.
	for(int i=0; i<nlayer; i++){ 
	    layer_type = (String)dataModel.getValueAt(i, 0);	    
	    layerObject = layerList.getElementAt(i);
	    layerObject.setVisible((Boolean)dataModel.getValueAt(i, 3));//visible
	    selectable = (Boolean)dataModel.getValueAt(i, 4);
	    if(layer_type.equals("SkyGraph")) {
		fname=(String)dataModel.getValueAt(i, 1); 
		int point = fname.lastIndexOf(".");
		if(point > 0)extension=fname.substring(point+1);
		// Sky graphs read from an .xml file are made unselectable, and the check box is cleared to
		// match.
		if(extension.equals("xml")) {
		    selectable = new Boolean(false);
		    updateDataModelItem(selectable, i, 4);
		} else {
		    selectable = (Boolean)dataModel.getValueAt(i, 4);
		}
	    } else if(layer_type.equals("Grid") ||
		      layer_type.equals("Annotate")){
		selectable = new Boolean(false);
		updateDataModelItem(selectable, i, 4);
	    } else {
		selectable = (Boolean)dataModel.getValueAt(i, 4);
	    }
	    layerObject.setSelectable(selectable);
	}	

	fireDrawEvent();
    }
    
    /**
     * Returns the indices, in ascending order, of layers whose type equals the argument: a first
     * pass counts them to size the array, a second fills it. Returns null when there are no layers
     * and an empty array when none match.
     */
    private int[] findLayerIndex(String type){
	int nlayer= layerList.getNlayer();
	if(nlayer <= 0)return null; 	
	LayerObject layerObject=null;
	int n1=0;
	for(int i=0; i<nlayer; i++){
	    layerObject = layerList.getElementAt(i); 
	    if(layerObject.getType().equals(type))n1++;
	}
	int[] indexArray=new int[n1];
	n1=0;
	for(int i=0; i<nlayer; i++){
	    layerObject = layerList.getElementAt(i);
	    if(layerObject.getType().equals(type)){
		indexArray[n1]=i;
		n1++;
	    }
	}
	return indexArray;
    }
    
    
    /**
     * The old value is null, so PropertyChangeSupport fires every time, even when the same
     * layerList object is sent again.
     */
    private void fireDrawEvent(){
	changes.firePropertyChange("LayerControl", null,
				   layerList);
    }
    
    private void fireFocalEditEvent(LayerObject layerObject){
	changes.firePropertyChange("FocalEdit", null,
				   layerObject);
    }
    private void fireNewFocalEvent(LayerObject layerObject){
	changes.firePropertyChange("NewFocal", null,
				   layerObject);
    }
    public AnoSpec getAnoSpec(){
	return anoSpec;
    }
      
    /**
     * Empties the working annotation at layer 0, resets its count cell to "0:0" and clears row
     * selections in every Table layer's view.
     */
    public void clearCurrentAno(){
	LayerObject ano_layer = layerList.getElementAt(0); 
	ano_layer.getAnnotate().erase();
	updateDataModelItem(String.valueOf(0)+":"
			    +String.valueOf(0), 0, 2);
	clearTableSelect();
    }
    
    public LayerList getLayerList(){
	return layerList;
    }
    
    public int getSelected(){
	return list.getSelectedIndex();
    }
    
    /**
     * Adds a focal plane layer named fp_name centred on the image, unless a Focal layer with that
     * name already exists; the search stops at the first match.
     */
    public void addFocalLayer(String fp_name){
	int nlayer=layerList.getNlayer();
	LayerObject layerObject=null;
	int fp_index_old=-1;
	String fpName="";
	FocalParam fpparam=null;
	for(int i=0; i<nlayer && fp_index_old==-1; i++){
	    layerObject = layerList.getElementAt(i);
	    if(layerObject.getType().equals("Focal")){
		fpName = layerObject.getFocalParam().getName();
		if(fpName.equals(fp_name)){
		    fp_index_old=i;
		}
	    }
	}
	
	if(fp_index_old==-1){
	    // Uses the projection stored by setNewImage, so an image must have been loaded first.
	    double crota2 = proj.getCrota2();
	    double[] cdelt = proj.getCdelt();
	    int cen_x= proj.getNcols();
	    int cen_y = proj.getNrows();
	    // Pixel scale is the mean of the absolute axis increments; for example -0.002 and 0.004
	    // give 0.003.
	    double cdelt0 = (Math.abs(cdelt[0])+Math.abs(cdelt[1]))/2.;
	    int img_csys = proj.getCsys();
	    double img_epoch=proj.getEpoch();
	    
	    Focal focal=new Focal(fp_name, crota2 ,cdelt0);
	    focal.read();
	    double[] imgxy = new double[2];
	    // The centre is half the column and row counts; a 1000 by 800 image gives pixel (500,
	    // 400), which pix2sky turns into sky coordinates.
	    imgxy[0]=cen_x/2.;
	    imgxy[1]=cen_y/2.;
	    double[] coord = proj.pix2sky(imgxy);
	    CsysFmt csysfmt=new CsysFmt();
	    csysfmt.sys2Csys(img_csys,img_epoch);
	    String csysName = csysfmt.getCsys();			    
	    String epochName = csysfmt.getCepoch();	    	    
	    
	    // Position text is both coordinates to two decimals followed by the image's system and
	    // epoch names.
	    String objStr = DblFmt.simpleFmt(coord[0], 2)+" "
		+DblFmt.simpleFmt(coord[1], 2)+" "
		+csysName+" "+epochName;
	    fpparam=new FocalParam();
	    fpparam.setName(fp_name);
	    fpparam.setObjStr(objStr);
	    fpparam.setCoord(coord[0],coord[1]);
	    fpparam.setCsys(img_csys);
	    fpparam.setEpoch(img_epoch);
	    fpparam.setAngle(0.);
	    fpparam.setFocalCx(imgxy[0]);
	    fpparam.setFocalCy(imgxy[1]);
	    fpparam.setLayerIndex(0);
	    LayerObject Focal_layer = new LayerObject(focal, fpparam);
	    Focal_layer.setVisible(true);
	    Focal_layer.setSelectable(true);	
	    // Layer and row both go to index 1, just below the exam annotation, and listeners then
	    // receive the new layer as a "NewFocal" event.
	    layerList.insertLayer(Focal_layer, 1); 
	    
	    Object[] data = new Object[5];
	    data[0] = "FocalPlane";
	    data[1] = fp_name;
	    data[2] = "NA";
	    data[3] = new Boolean(true);//visible
	    data[4] = new Boolean(true);//selectable
	    addDataModelItem(data, 1);
	    fireNewFocalEvent(Focal_layer);
	}else{
	    errorBeep(fp_name+" already exists!");
	}	
    }
    
    /**
     * Appends the row when old_index is -1, otherwise inserts it at old_index; callers add the
     * matching layer at the same position in layerList.
     */
    public void addDataModelItem(Object[] data, int old_index){
	if(old_index==-1){
	    dataModel.addElement(data);
	} else {
	    dataModel.insertElementAt(data, old_index);
	}
	remove(tableContainer);
	add(tableContainer);
	validate();
	repaint();
    }
    
    /**
     * Sets one cell and repaints; the row must already exist.
     */
    public void updateDataModelItem(Object data, int row, int column){
	dataModel.setValueAt(data, row, column);
	validate();
	repaint();
    }
    
    /**
     * Copies only the first four columns (type, name, count, visible), so the selectable cell is
     * left unchanged. Returns when the table is empty or row is -1.
     */
    public void updateDataModel(Object[] data, int row){
	if(dataModel.getRowCount()<= 0 || row == -1)return;
	
	for(int i=0; i<4; i++){
	    dataModel.setValueAt(data[i], row, i);
	}
	validate();
	repaint();
    }
    
    
    /**
     * Returns the index of the first layer whose type and full file name both match, or -1; the
     * file name is compared exactly.
     */
    public int findSameLayer(String fname, String layer_type){
	int nlayer=layerList.getNlayer();
	if(nlayer==0)return -1;
       
	int index=-1;
	LayerObject layerObject=null;
	for(int i=0; i<nlayer && index==-1; i++){
	    layerObject = layerList.getElementAt(i); 
	    if(layerObject.getType().equals(layer_type) && layerObject.getFilename().equals(fname))index=i;
	} 
	return index;
    }
    
    /**
     * If the same file is already loaded, its old layer is removed. The new layer always goes
     * to row 1, which is returned.
     */
    public int addSkyGraph(SkyGraph skyGraph, int isOld, DisplayConfig dcx_parser){
	// A reloaded file replaces its old layer, and the new one goes to row 1 like any new file.
	String fname = skyGraph.getFilename();		
	int index = findSameLayer(fname, "SkyGraph");
	
	if(index!=-1){
	    layerList.delLayerItem(index);
	    dataModel.removeElementAt(index);
	}else{
	    index=1;
	}
	boolean show_tbl=false;
	
	
	// Without a display configuration the table view stays hidden.
	if (dcx_parser!=null){
	    show_tbl=dcx_parser.getShowTblStatus();	   
	}
	LayerObject layer=new LayerObject(skyGraph);
	// Create status 0 means the layer was built; anything else reports the layer's error message
	// and returns -1.
	if (layer.getCreateStatus()==0){
	    boolean grid_layer_exist=false;
	    for(int i=0; i<layerList.getNlayer(); i++){ 
		LayerObject layerObject = layerList.getElementAt(i);
		String layer_type = layerObject.getType();
		if(layer_type.equalsIgnoreCase("grid")){
		    grid_layer_exist=true;
		    break;
		}
	    } 
	    // A sky graph needs a grid; when no Grid layer exists a default white equatorial J2000
	    // grid is appended at the end, flagged as default so that setNewImage can later switch it
	    // to the image's system.
	    if(!grid_layer_exist){
		Object[] objs = new Object[5];
		objs[0] = "Grid";
		objs[1] = "equ j2000";
		objs[2] = "NA";
		objs[3] = new Boolean(true);
		objs[4] = new Boolean(false);
		addDataModelItem(objs, -1);
		//default Grid, EQ_J2000,white
		Grid grid = new Grid();
		grid.setGridColor("white");
		grid.setCsys(0);
		grid.setEpoch(2000);		
		LayerObject gridLayer = new LayerObject(grid);
		gridLayer.setDefaultGrid(true);
		gridLayer.setVisible(true);
		gridLayer.setSelectable(false);
		layerList.add(gridLayer);
	    }
	    // The count column holds symbols plus curves, for example 3 symbols and 2 curves give "5".
	    int n_arealayer=skyGraph.getNSymbols()+skyGraph.getNCurves();
	    layerList.insertLayer(layer, 1); 
	    Object[] objs = new Object[5];
	    objs[0] = "SkyGraph";
	    objs[1] = fname.substring(fname.lastIndexOf(File.separator)+1);
	    objs[2] = String.valueOf(n_arealayer);
	    objs[3] = new Boolean(true);
	    objs[4] = new Boolean(true);	
	    addDataModelItem(objs, 1);
	    draw();
	    
	    // The table view is placed in its own frame, shown at once only when the configuration
	    // asks for it.
	    ScrollTbl scrollTbl = layer.getScrollTbl();
	    if(scrollTbl != null ){
		JFrame frame = new JFrame();
		frame.setContentPane(scrollTbl);
		scrollTbl.setFname(fname);
		if(show_tbl) scrollTbl.showTbl();
	    }
	    return 1;
	} else {
	    errorBeep(layer.getErrorMsg());
	    return -1;
	}
    }
    
    /**
     * Loads a table file as an overlay at row 1, replacing an earlier layer from the same file;
     * display settings come from a configuration file that FileUtil.findDcxfile locates for that
     * file name.
     */
    public int addTbl(RdTable table){
	String fname = table.getFilename();
	int index = findSameLayer(fname, "Table");
	if(index != -1){
	    layerList.delLayerItem(index);
	    dataModel.removeElementAt(index);
	}else{
	    index=1;
	}
	
	DisplayConfig dcx_parser=FileUtil.findDcxfile(fname);
	
	LayerObject layer=new LayerObject("Table", table, dcx_parser);
	if (layer.getCreateStatus()==0){
	   
	    // A default grid is added only for a FITS image; for a JPEG or no image none is created.
	    if(imageType != null && imageType.equalsIgnoreCase("fits")){
		boolean grid_layer_exist=false;
		
		for(int i=0; i<layerList.getNlayer(); i++){ 
		    LayerObject layerObject = layerList.getElementAt(i);
		    String layer_type = layerObject.getType();
		    if(layer_type.equalsIgnoreCase("grid")){
			grid_layer_exist=true;
			break;
		    }
		} 
		if(!grid_layer_exist){
		    Object[] objs = new Object[5];
		    objs[0] = "Grid";
		    objs[1] = "equ j2000";
		    objs[2] = "NA";
		    objs[3] = new Boolean(true);
		    objs[4] = new Boolean(false);
		    addDataModelItem(objs, -1);
		    //default Grid, EQ_J2000,white
		    Grid grid = new Grid();
		    grid.setGridColor("white");
		    grid.setCsys(0);
		    grid.setEpoch(2000);		
		    LayerObject gridLayer = new LayerObject(grid);
		    gridLayer.setDefaultGrid(true);
		    gridLayer.setVisible(true);
		    gridLayer.setSelectable(false);
		    layerList.add(gridLayer);
		}
	    }
	    layerList.insertLayer(layer, 1);
	    OverlayParam ovParam = layer.getOverlayParam();
	    Object[] objs = new Object[5];
	    objs[0] = "Table";
	    objs[1] = fname.substring(fname.lastIndexOf(File.separator)+1);
	    // Count is the number of points in the overlay.
	    objs[2] = String.valueOf(ovParam.getNpts());
	    objs[3] = new Boolean(true);
	    objs[4] = new Boolean(true);	
	    addDataModelItem(objs, 1);
	    draw();
	    
	    ScrollTbl scrollTbl = layer.getScrollTbl();
	    
	    // The table view gets its own frame and is shown only when the configuration's show-table
	    // status is true.
	    JFrame frame = new JFrame();
	    frame.setContentPane(scrollTbl);
	    boolean showTbl = false;
	    if(dcx_parser  != null)showTbl = dcx_parser.getShowTblStatus();
	    scrollTbl.setFname(fname);
	    if(showTbl) scrollTbl.showTbl();
	    return 1;
	} else {
	    errorBeep(layer.getErrorMsg());
	    return -1;
	}
    }
    
    public void clearTableSelect(){
	int nlayer=layerList.getNlayer();
	LayerObject layerObject;
	ScrollTbl scrollTbl=null;
	for(int i=0; i<nlayer; i++){ 
	    layerObject = layerList.getElementAt(i);
	    if(layerObject.getType().equals("Table")){
		scrollTbl = layerObject.getScrollTbl();
		scrollTbl.clearSelected();
	    }
	}
    }
    
    
    /**
     * Row 0 saves the working annotation as a new named layer; any other row is renamed and
     * recolored in place when it is the row being edited.
     */
    public void updateAno(int index_selected,
			  String ano_name, String ano_color){
       	LayerObject layerObject = layerList.getElementAt(index_selected);
	Annotate annotate = layerObject.getAnnotate();
	Vector marker_list = null;
	Vector shape_list = null;
	Vector curve_list = null;
	Vector symbol_list = null;
	Vector label_list = null;
	int n_marker = 0;
	int n_shape = 0;
	int n_curve = 0;
	int n_symbol = 0;
	int n_label=0;
	//annotation layer
	if(index_selected==0){
	    marker_list = annotate.getMarkerList();
	    shape_list = annotate.getShapeList();
	    curve_list = annotate.getCurveList();
	    symbol_list = annotate.getSymbolList();
	    label_list = annotate.getLabelList();
	    n_marker = marker_list.size();
	    n_shape = shape_list.size();
	    n_curve = curve_list.size();
	    n_symbol = symbol_list.size();
	    n_label = label_list.size();
	    // Saving the working annotation is refused when all five of its lists are empty.
	    if(n_marker==0 && n_shape == 0 && n_curve == 0 && n_symbol == 0 && n_label == 0){
		errorBeep("Cannot save empty annotation layer");
		return;
	    }	    
	}
	LayerObject layer2;
	int nlayer=layerList.getNlayer();
	int index=-1;

	// Annotation names must be unique; the layer at index_selected is skipped so keeping its own
	// name is allowed.
	for(int i=0; i<nlayer && index==-1; i++){ 
	    if(i==index_selected)continue;//do not check layer itself
	    layer2 = layerList.getElementAt(i); 
	    if(layer2.getType().equals("Annotate") && layer2.getAnnotate().getName().equals(ano_name))index=i;
	} 
       
	if(index!=-1){
	    errorBeep("A annotate layer of same name exists,\n Please change name");
	    return;
	}
	
	//layer selected == annotate index
	if(index_selected==0){
	    // The new annotation's lists receive the same element objects as the working one, not
	    // copies, before the working annotation is erased.
	    Annotate new_annotate = new Annotate(n_shape, n_marker, 
						 n_curve, n_symbol, n_label);
	    Vector marker_list2=new_annotate.getMarkerList();
	    Vector shape_list2=new_annotate.getShapeList();
	    Vector curve_list2=new_annotate.getCurveList();
	    Vector symbol_list2=new_annotate.getSymbolList();
	    Vector label_list2=new_annotate.getLabelList();	
	    
	    for(int i=0; i<n_marker; i++)
		marker_list2.addElement(marker_list.elementAt(i));	    
	    for(int i=0; i<n_shape; i++)
		shape_list2.addElement(shape_list.elementAt(i));	    
	    for(int i=0; i<n_curve; i++)
		curve_list2.addElement(curve_list.elementAt(i));	    
	    for(int i=0; i<n_symbol; i++)
		symbol_list2.addElement(symbol_list.elementAt(i));
	    for(int i=0; i<n_label; i++)
		label_list2.addElement(label_list.elementAt(i));
	    	
	    new_annotate.setName(ano_name);
	    new_annotate.setAnnotateColor(ano_color);
	    annotate.erase();
	    updateDataModelItem(String.valueOf(0)+":"
				+String.valueOf(0), 0, 2);

	    Object[] data = new Object[5];
	    data[0] = "Annotate";
	    data[1] = ano_name;
	    // Count is shapes:markers, for example 2 shapes and 3 markers give "2:3".
	    data[2] = String.valueOf(n_shape)+":"
		+String.valueOf(n_marker);
	    data[3] = new Boolean(true);
	    data[4] = new Boolean(true);
	    addDataModelItem(data, 1);
	    LayerObject annotate_layer = new LayerObject(new_annotate); 
	    annotate_layer.setVisible(true);
	    // draw() clears the selectable check box of every Annotate row anyway, so the row's true
	    // value here does not last past the next draw.
	    annotate_layer.setSelectable(false);
	    layerList.insertLayer(annotate_layer, 1);
	    draw();
	    return;
	}

	// Renaming a saved annotation requires that this row was the one opened with Edit.
	if(selected_index==index_selected){ //check the selected item which is annotate
	    annotate.setName(ano_name);
	    annotate.setAnnotateColor(ano_color);
	    updateDataModelItem(ano_name, index_selected, 1);
	    draw();
	    return;
	} else {
	    errorBeep("Annotation layer is not \n selected for editing");
	}
    }
    /**
     * Returns the first Grid layer whose system and epoch are equal to the arguments, or -1; the
     * epoch is compared with ==, so 2000.0 and 2000.0001 count as different.
     */
    public int findSameGrid(int csys, double epoch){
	int nlayer=layerList.getNlayer();
	int index=-1;
	LayerObject layerObject=null;
	Grid grid=null;
	for(int i=0; i<nlayer && index==-1; i++){
	    layerObject = layerList.getElementAt(i); 
	    if(layerObject.getType().equals("Grid")){
		grid = layerObject.getGrid();
		if(grid.getCsys() == csys && grid.getEpoch() == epoch)index=i;
	    }
	} 
	return index;
    }
    /**
     * Adds a grid only when no Grid layer has the same system and epoch, then redraws.
     */
    public void addGrid(int csys, double epoch){
	int index = findSameGrid(csys, epoch);
	if(index == -1){//create new Grid		
	    addGridObject(csys, epoch);	    
	    draw();
	} else { //same grid exists
	    errorBeep("You already have another grid with\nsame csys and epoch");
	}
    }
    /**
     * Builds a white, non-default, unselectable grid and inserts its row and layer at index 1,
     * below the exam annotation.
     */
    private void addGridObject(int csys, double epoch){
	CsysFmt csysfmt=new CsysFmt();
	csysfmt.sys2Csys(csys, epoch);
	String csys_str = csysfmt.getCsys();			    
	String epoch_str =csysfmt.getCepoch();					   
	Object[] objs = new Object[5];
	objs[0] = "Grid";
	objs[1] = csys_str+" "+epoch_str;
	objs[2] = "NA";
	objs[3] = new Boolean(true);
	objs[4] = new Boolean(false);
	addDataModelItem(objs, 1);
	Grid grid = new Grid();
	grid.setGridColor("white");
	grid.setCsys(csys);
	grid.setEpoch(epoch);		
	LayerObject gridLayer = new LayerObject(grid);
	gridLayer.setDefaultGrid(false);
	gridLayer.setVisible(true);
	gridLayer.setSelectable(false);
	layerList.insertLayer(gridLayer, 1);	    
    }    
    public void setLayerList(LayerList new_layerList){
	// Replaces only the layer list; the table rows are not touched, so the caller must supply a
	// list that matches them row for row.
	layerList = new_layerList;
    }
    
    /**
     * Looks for an Image layer for "fits", a Table then a SkyGraph for "tbl", and a SkyGraph for
     * "xml"; any other extension or no match leaves everything unchanged.
     */
    public void setNewName(String fname, String newName, String extension){
	int point=newName.lastIndexOf(File.separator);
	int index = -1;
	if(extension.equals("fits")){
	    index = findSameLayer(fname, "Image");
	} else if(extension.equals("tbl")){
	    index=findSameLayer(fname, "Table");
	    if(index==-1)index=findSameLayer(fname, "SkyGraph");
	} else if(extension.equals("xml")) {
	    index=findSameLayer(fname, "SkyGraph");
	}	    

	if(index == -1)return;

	layerList.getElementAt(index).setFilename(newName);

	// The name cell shows only the part after the last separator, so "/data/new.tbl" shows
	// "new.tbl".
	updateDataModelItem(newName.substring(point+1), index, 1);
    }
    /**
     * Records the image's type, file and projection, then rebuilds the Image and Grid rows to suit
     * it, leaving other layers in place.
     */
    public void setNewImage(String imFile, ImageProjection proj){
	if(imFile==null)return;
	int point=imFile.lastIndexOf('.');
	String extension="";
	// Only a .jpg extension, in any case, counts as JPEG; any other extension, or none, is treated
	// as FITS.
	if(point != -1)extension=imFile.substring(point+1);
	imageType="fits";
	if(extension.equalsIgnoreCase("jpg")) imageType="jpg";
	this.imFile=imFile;
	
	this.proj=proj;
	imgCsys=proj.getCsys();
	imgEpoch = proj.getEpoch();
	
	int[] index_image = findLayerIndex("Image");
		
	point = imFile.lastIndexOf(File.separator);
	
	int[] index_grid = findLayerIndex("Grid");
	
	// The working annotation is cleared when an image was already loaded.
	if(index_image.length > 0){	
	    //clear current annotate if there is a file/fits just loaded	   
	    clearCurrentAno();
	}
	
	// Image and grids present: the image row is renamed; with a JPEG every grid is deleted, since
	// deleteLayers removes all grids when the type is not "fits".
	if(index_image.length>0 && index_grid.length>0){  
	    dataModel.setValueAt(imFile.substring(point+1),
				 index_image[0], 1);
	    if(imageType.equalsIgnoreCase("jpg")){
		deleteLayers(index_grid);
		
	    }else{
		// With a FITS image only default grids are switched to the image's system and epoch, and
		// their name cells are updated; grids added by the user keep their settings.
		LayerObject grid_layer = null;
		Grid grid;
		for(int i = 0; i < index_grid.length; i++){
		    grid_layer = layerList.getElementAt(index_grid[i]);
		    if(grid_layer.getDefaultGrid()){
			grid = grid_layer.getGrid();
			grid.setCsys(imgCsys);
			grid.setEpoch(imgEpoch);
			CsysFmt csysfmt=new CsysFmt();
			csysfmt.sys2Csys(imgCsys, imgEpoch);
			String csys_str = csysfmt.getCsys();			    
			String epoch_str =csysfmt.getCepoch();					 			
			updateDataModelItem(csys_str+" "+epoch_str, index_grid[i], 1);
		    }
		}
	    }
	} else if(index_image.length > 0 
		  && index_grid.length==0
		  && imageType.equalsIgnoreCase("jpg")){
	    // JPEG with no grids: only the image row's name changes.
	    dataModel.setValueAt(imFile.substring(point+1),
				 index_image[0], 1);
	    
	} else {
	    // Remaining cases are no image yet, or a FITS image after a JPEG, which removes the old
	    // Image row first.
	    if(index_image.length > 0 && 
	       index_grid.length==0 && imageType.equalsIgnoreCase("fits")){
		//this is for case "Image" layer is changed from "jpg" to "fits"	    
		layerList.delLayerItem(index_image[0]);
		dataModel.removeElementAt(index_image[0]);
	    }
	    //no grid for jpg images
	    Object[] objs = new Object[5];
	    
	    // For FITS a default grid in the image's system is appended before the image, so the image
	    // ends up in the last row with the grid just above it.
	    if(imageType.equals("fits")){
		
		CsysFmt csysfmt=new CsysFmt();
		csysfmt.sys2Csys(imgCsys, imgEpoch);
		String csys_str = csysfmt.getCsys();			    
		String epoch_str =csysfmt.getCepoch();	
		objs[0] = "Grid";
		objs[1] = csys_str+" "+epoch_str;
		objs[2] = "NA";
		objs[3] = new Boolean(true);
		objs[4] = new Boolean(false);
		dataModel.addElement(objs);
		Grid grid = new Grid();
		grid.setGridColor("white");
		grid.setCsys(imgCsys);
		grid.setEpoch(imgEpoch);
		
		LayerObject gridLayer = new LayerObject(grid);
		gridLayer.setDefaultGrid(true);
		gridLayer.setVisible(true);
		gridLayer.setSelectable(false);
		layerList.add(gridLayer);
	    }
	    Object[] objs2 = new Object[5];
	    objs2[0] = "Image";
	    objs2[1] = imFile.substring(point+1);
	    objs2[2] = "NA";
	    objs2[3] = new Boolean(true);
	    objs2[4] = new Boolean(true);	    
	    dataModel.addElement(objs2);
	    
	    // A JPEG gets only the Image row, appended at the end.
	    LayerObject imageLayer=new LayerObject("Image", imFile, null);
	    imageLayer.setVisible(true);
	    imageLayer.setSelectable(true);
	    layerList.add(imageLayer);
	    
	}
	remove(tableContainer);
	add(tableContainer);
	validate();
	repaint();
    }
    
    /**
     * Sets visibility for Grid, SkyGraph, Table and Focal layers and their check boxes; Image and
     * Annotate layers keep theirs. No redraw is fired here.
     */
    public void setScreenVisStatus(boolean visible){
	int nlayer=layerList.getNlayer();
	LayerObject layerObject=null;
	String layer_type;
	for(int i=0; i<nlayer; i++){ 
	    layerObject = layerList.getElementAt(i);
	    layer_type = layerObject.getType();
	    if(layer_type.equals("Grid") || 
	       layer_type.equals("SkyGraph") ||
	       layer_type.equals("Table") ||
	       layer_type.equals("Focal")
	       ){
		updateDataModelItem(new Boolean(visible), i, 3);
		layerObject.setVisible(visible);
	    }
	}
    }
  
    /**
     * On "TblSelect" the exam row's count becomes shapes:(markers+curves+symbols), for example 2
     * shapes, 3 markers and 1 curve give "2:4".
     */
    public void propertyChange(PropertyChangeEvent e){
	String propertyName = e.getPropertyName();
	if (propertyName.equals( "TblSelect" )) { 
	    LayerObject layer_ano = layerList.getElementAt(0);
	    Annotate annotate = layer_ano.getAnnotate();
	    Vector marker_list = annotate.getMarkerList();
	    Vector shape_list = annotate.getShapeList();
	    Vector curve_list = annotate.getCurveList();
	    Vector symbol_list = annotate.getSymbolList();
	    int n_marker = marker_list.size();
	    int n_shape = shape_list.size();
	    int n_curve = curve_list.size();
	    int n_symbol = symbol_list.size();
	    updateDataModelItem(String.valueOf(n_shape)+":"
				+String.valueOf(n_marker+n_curve+n_symbol), 0, 2);
	} 
	
	// The new value chooses which dialogs share the cursor: "grid" adds the grid dialog, "all"
	// adds the grid and overlay dialogs, and any other value changes only this panel.
	if ( propertyName.equals( "WaitCursor" ) ) {
	    setWaitCursor();
	    String obj_type = (String)e.getNewValue();
	    if(obj_type.equals("grid")){
		gridSpec.setWaitCursor();
	    } else if(obj_type.equals("all")){
		gridSpec.setWaitCursor();
		fspec.setWaitCursor();
	    }
	}
	if ( propertyName.equals("RestoreCursor") ) {
	    restoreDefaultCursor();
	    String obj_type = (String)e.getNewValue();
	    if(obj_type.equals("grid")){
		gridSpec.restoreDefaultCursor();
	    } else if(obj_type.equals("all")){
		gridSpec.restoreDefaultCursor();
		fspec.restoreDefaultCursor();
	    }
	}
    }
    /**
     * Listeners receive the "LayerControl", "FocalEdit" and "NewFocal" events fired by this panel.
     */
    public  synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
	changes.addPropertyChangeListener( listener );
    }
    
    public void  removePropertyChangeListener( PropertyChangeListener listener ){
	changes.removePropertyChangeListener(listener);
    }
    
    /**
     * Shows the panel alone in a frame, holding only the exam annotation row.
     */
    public static void main(String[] args) {
	JFrame frame = new JFrame();
	LayerControl layerCTL = new LayerControl();
	frame.setContentPane(layerCTL);
	frame.pack();
	frame.show();         
    }    
    
}
