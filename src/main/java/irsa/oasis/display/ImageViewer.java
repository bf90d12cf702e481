/*
 * Shows a FITS, JPEG or blank sky image on an ImageComponent canvas and draws overlay layers on
 * top of it: coordinate grids, catalogue tables, image-footprint sky graphs, a focal-plane outline
 * and user annotations. Settings arrive as property change events and pointer input as mouse
 * events; most of them are turned into text commands queued in cmdList. A background thread
 * started in the constructor takes those commands one by one in run() and sends each to the zoom,
 * stretch, layer, pick, examine, focal or signal routine. Loading goes through setNewImage,
 * setNewJPEGImage or setNewBlankImage, which build the pixel source, call setImageProperty to fix
 * zoom and projection state, recompute the layers and announce the result through
 * PropertyChangeSupport. Fields such as scale, ul_corner, canvas_sz, ns, nl, proj, proj_status and
 * the annotation vectors are read and written by both the event handlers and the command thread.
 */
package irsa.oasis.display;

import irsa.coord.ParseCoord;
import irsa.coord.SkyCoord;
import irsa.coord.SkyCoordException;
import irsa.fits.FitsHdr;
import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImMetaData;
import irsa.fits.ImageBound;
import irsa.fits.ImageProjection;
import irsa.oasis.core.Grid;
import irsa.oasis.core.ImageStruct;
import irsa.oasis.core.OasisColorModel;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.PolyCurve;
import irsa.oasis.core.ScaleImage;
import irsa.oasis.core.SkyGraph;
import irsa.oasis.core.SkySymbol;
import irsa.oasis.util.CmdList;
import irsa.oasis.util.ErrorLog;
import irsa.util.BoundCircle;
import irsa.util.Centroid;
import irsa.util.CmdParse;
import irsa.util.DblFmt;
import irsa.util.RdTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.image.AreaAveragingScaleFilter;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 *  ImageViewer.java: Implements command driven image viewer.
 *  Contains ImageComponent canvas to display images. Commands
 *  are received through property change events and executed
 *  on a separate thread. Catches the mouse events from the canvas.
 */
public class ImageViewer extends JPanel implements MouseListener,
        MouseMotionListener, ComponentListener,
        PropertyChangeListener, Runnable {

    /**
     * Mode constants compared by value: PICK and EXAMINE choose the search branch in
     * processTblSrch, and PIXEL is compared with fmtOut so that pick and label placement show
     * pixel positions instead of sky coordinates. They are plain public statics, so any caller can
     * change them.
     */
    public static int PICK = 0;
    public static int EXAMINE = 1;
    public static int PIXEL = 4;

    /**
     * Ordered overlay layers. Layer 0 holds the Annotate object whose vectors become markerList,
     * shapeList and the other annotation lists, which is why processTblSrch starts its search at
     * layer 1.
     */
    private LayerList layerList = null;
    /**
     * Window that lists table rows selected by pick, examine or signal handling; it must be set
     * through setTableInfoFrame before any of those run, because they call it without a null test.
     */
    private TableInfo tableInfo = null;
    private ImageComponent canvas = null;
    private ImageStruct imageStruct = null;
    /**
     * FITS pixel data of the current image. setNewBlankImage and setNewJPEGImage set it to null,
     * and pick and processSignal test it before reading a pixel value, so the readout is skipped
     * for images that carry no values.
     */
    private FitsImage fitsImage = null;
    private IndexColorModel colorModel = null;
    private OasisColorModel oasisColorModel = null;
    /**
     * Producer of the loaded JPEG pixels; cropImage crops from it instead of mis_stretched
     * whenever imageType is "jpeg".
     */
    private ImageProducer jpgSource = null;
    /**
     * Producer of the displayed, colour-mapped pixels of a FITS or blank image. cropImage,
     * computeImageStampSize and intensityStretch all filter this source, so replacing it changes
     * every later crop and stamp.
     */
    private ImageProducer mis_stretched = null;
    /**
     * Area-averaging scale filter built by computeImageStampSize; intensityStretch reuses it so a
     * rebuilt stamp keeps the same size as the first one.
     */
    private ImageFilter replicateFilter = null;
    /**
     * One of "fits", "sub", "jpeg" or "blank". It picks the pixel source in cropImage, whether
     * computeStatistics runs, and whether a new stamp and histogram are made after loading.
     */
    private String imageType = "fits";
    private Image image = null;
    private Image cropped = null;
    private Image stampImage = null;
    private Grid grid = null;
    private ImHistParam imhistParam = null;
    private ImFitsHdr imFitsHdr = null;
    private ImageProjection proj = null;
    private ImageBound imageBound = null;
    /**
     * Whether the grid layer has already been bound to the current imageBound. setImageProperty
     * clears it for every new image, so the next grid computation rebinds the grid exactly once.
     */
    private boolean gridProjectionSet = false;
    /**
     * Projection status copied from proj in setImageProperty; 0 means pixel and sky positions can
     * be converted, and every sky-coordinate path tests for 0. It starts at -1 before any image
     * exists.
     */
    private int proj_status = -1;
    /**
     * True right after a blank frame was built; layerControl then forces grid, sky graph and table
     * symbols to be recomputed against the new frame.
     */
    private boolean newBlankStatus = false;
    /**
     * Compared with 60 together with the radius of a new bounding circle in layerControl; a blank
     * frame is rebuilt unless both exceed 60.
     */
    private double boundRadius = 0.0;
    private String fileName = null;
    private String currentName = null;

    /**
     * Pole status from ImageBound. The values 3 and 4 make every sky position be wrapped into
     * -180..180 degrees of longitude before sky2pix, e.g. 190 becomes -170.
     */
    private int ipole = 0;
    /**
     * ns is the number of columns and nl the number of rows of the displayed image, in image
     * pixels; all bounds tests for picks, labels and examine input use them.
     */
    private int ns = 0;
    private int nl = 0;
    /**
     * Size and sampling factor the FitsImage reports for the data before sampling; makeImage
     * copies them, while ns, nl and nsamp describe the image actually shown.
     */
    private int ns_orig = 0;
    private int nl_orig = 0;
    private int nsamp_orig = 1;
    private int nsamp = 1;
    /**
     * Upper-left position and size of the shown image within its source, taken from
     * FitsImage.getUL or set to (0,0) and the full size for a JPEG.
     */
    private int[] im_ul = null;
    private int[] im_sz = new int[2];
    private double[] lat_mm = null;
    private double[] lon_mm = null;
    private double[] lat_mm_2000 = null;
    private double[] lon_mm_2000 = null;
    /**
     * Zoom factor in screen pixels per image pixel. Screen positions are divided by it to get
     * image pixels: with scale 2 a click 40 screen pixels from the left edge is 20 image pixels
     * in.
     */
    private double scale = 1.0;
    /**
     * Factor between image size and stamp size found by computeImageStampSize, e.g. 0.25 for a
     * 1000-pixel image.
     */
    private double stamp_factor = 1.0;
    /**
     * Image pixel shown at the top-left corner of the canvas. It may be negative when the image is
     * panned inside the canvas; cropImage clamps it to 0 and pick adds it only when it is not
     * negative.
     */
    private int[] ul_corner = new int[2];
    /**
     * Canvas size in screen pixels: 640 by 640 from the constructor until the first resize or Zoom
     * event replaces it; the zoom ratio in setImageProperty halves the image size until it fits
     * this width.
     */
    private int[] canvas_sz = new int[2];
    /**
     * Scale, upper-left corner and size handed to Grid.computeGrid; they copy scale and the crop
     * rectangle so the grid is drawn only for the visible part of the image.
     */
    private double grid_scale = 1.0;
    private int[] grid_ul = new int[2];
    private int[] grid_sz = new int[2];
    /**
     * Display parameters for the cropped view that the canvas paints after zoom, stretch, resize
     * and layer changes; imageParam holds the full image instead.
     */
    ImageParam croppedParam = null;
    /**
     * Crop rectangle in image pixels computed by cropImage: sx and sy are the clamped upper-left
     * corner, w_cropped and h_cropped the clipped width and height.
     */
    int sx = 0;
    int sy = 0;
    int h_cropped;
    int w_cropped;

    /**
     * Current intensity stretch: value limits, percentage limits and mode name; set from a Range
     * event or read back from the ScaleImage in makeImage.
     */
    private double dispMin = 0.0;
    private double dispMax = 0.0;
    private double percMin = 0.0;
    private double percMax = 0.0;
    private String mode = "gaussian";

    ImageParam imageParam = null;
    SignalParam signalParam = null;
    ExamParam examParam = new ExamParam();
    FocalParam focalParam = null;

    /**
     * Focal-plane state for the current Focal layer: rotation angle, centre in image pixels,
     * instrument name and the centre as a coordinate string.
     */
    private double focalAngle = 0.0;
    private double focalCx = 0.0;
    private double focalCy = 0.0;
    private String focalName = "SIRTF";
    private String focalObjStr = null;

    /**
     * Coordinate system code, epoch, pixel step and CDELT values of the image projection, filled
     * in by setImageProperty.
     */
    private int imgCsys;
    private double imgEpoch;
    private double res;
    private double[] cdelt = null;
    private boolean imgVis = true;
    private boolean imExist = false;

    /**
     * Coordinate system and epoch of the grid as last read from the Grid layer.
     */
    private int gridCsys = 0;
    private int graphCsys = 0;
    private int gridCsys_old = 0;
    private int graphCsys_old = 0;

    private double gridEpoch = 2000.;
    private double graphEpoch = 2000.;
    private double gridEpoch_old = 2000.;
    private double graphEpoch_old = 2000.;

    /**
     * Interaction mode for mouse input: "Basic" picks, "Label" places labels, "Examine" draws
     * circles or boxes, "Focal" moves the focal plane.
     */
    private String current_toggle = "Basic";
    /**
     * Shape drawn in Examine mode, "circle" or "box".
     */
    private String current_shape = "circle";

    /**
     * Annotation vectors owned by the Annotate of layer 0; they are fetched by reference, so
     * adding to or clearing them here changes what the canvas draws on its next updateAnnotate.
     */
    private Vector markerList = null;
    private Vector shapeList = null;
    private Vector polycurveList = null;
    private Vector skysymbolList = null;
    private Vector labelList = null;
    private Annotate ano = null;
    private Focal focal = null;
    private LayerObject currentFocalLayer = null;

    /**
     * Output format for coordinate readouts: coordinate system code, format code and epoch, set by
     * the setters and passed to SkyCoord.clon and clat.
     */
    private int csysOut = 0;
    private int fmtOut = 0;
    private double epochOut = 2000.;
    private String csysOut_str = "EQUJ";
    private String fmtOut_str = "CANONICAL";
    private String[] csys_values = {"EQUJ", "EQUB", "ECLJ", "ECLB", "GAL", "SGAL"};
    private String[] fmt_values = {"CANONICAL", "HMS", "DMS", "DEG"};
    /**
     * Command names in the order of the switch cases in run(); reordering this array reroutes
     * commands to the wrong handler.
     */
    private String[] cmdNames = {"Zoom", "Range", "Color", "LayerControl", "Pick",
            "ExamineArea", "Focal", "Signal"};
    private String memoryMsg = "Out of memory, the image might be too large";

    /**
     * Frame holding the viewer and its glass pane. The glass pane gets a wait cursor and empty
     * mouse and key listeners, so showing it blocks input while a command runs; it is created on
     * first need.
     */
    private JFrame thisFrame = null;
    private JPanel glass = null;

    private MediaTracker mt = null;

    // variables for selecting touch zone around shape.
    private Shape shape = null;
    /**
     * Examine shape being edited, in screen pixels: center and anchor are the two drag handles,
     * radius, width and height its size.
     */
    private IntShape intShape = null;
    private int[] center = new int[2];
    private int radius = 0;
    private int width = 0;
    private int height = 0;
    private int[] anchor = new int[2];
    private int[] drag_pt = new int[2];
    /**
     * select_mode 0 means the next click starts a shape and 1 means the next click finishes it;
     * drag_status is -1 when no handle is held, 0 when the centre is dragged and 1 when the anchor
     * is dragged.
     */
    private int select_mode = 0;
    private int drag_status = -1;
    /**
     * Index of the examine shape in shapeList, -1 while the shape being drawn is not yet stored.
     */
    private int ifound = -1;
    private int shape_index = -1;
    /**
     * Screen position where a Focal-mode press started; mouseReleased subtracts it to get the drag
     * offset.
     */
    private int cursorx_from, cursory_from;

    /**
     * Queue of text commands filled by event handlers and drained by run().
     */
    private CmdList cmdList;

    /**
     * Sends the viewer's property change events (NewImage, StretchedImage, ExamArea, Signal and
     * others) to registered listeners.
     */
    PropertyChangeSupport changes;

     private boolean  debug = false;
     private boolean  debug_readMetaData = false;
     private boolean  debug_makeImage = false;
     private boolean  debug_setNewImage = false;
     private boolean  debug_setNewBlankImage = false;
     private boolean  debug_zoom = false;
     private boolean  debug_bound = false;
     private boolean  debug_pick = false;

    /**
     *  Constructor for the ImageViewer object
     */
    public ImageViewer() {
        // imageParam and layerList are still null when the canvas is built; the canvas receives
        // its layer list later through setLayerList and its image through paintImage.
        this.setBackground(Color.black);
        this.setLayout(new BorderLayout());
        canvas = new ImageComponent(imageParam, layerList);
        this.add(canvas, BorderLayout.CENTER);

        // Listeners are attached before the command thread starts, so any event fired by a queued
        // command already has its PropertyChangeSupport.
        changes = new PropertyChangeSupport(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        this.addComponentListener(this);

        imageParam = new ImageParam();
        croppedParam = new ImageParam();

        // The queue must exist before the thread starts, because run() reads it at once.
        cmdList = new CmdList();

        // start the thread that executes the queued commands.
        (new Thread(this)).start();
        // Default canvas size used for the first zoom computation until componentResized reports
        // the real size.
        canvas_sz[0] = 640;
        canvas_sz[1] = 640;
    }



    /**
     *  Command loop: takes the commands queued in cmdList and executes
     *  them (Zoom, Range, Color, LayerControl, Pick, ExamineArea,
     *  Focal, Signal).
     */
    public void run() {

        // Each pass takes one queued command; commands run strictly in the order they were added,
        // so a Zoom queued before a Pick uses the old scale only if the Pick was queued first.
        while(true) {
            try {
                String cmd = cmdList.getCmd();
                // The command text is split into words: for "Pick 120 45" from mousePressed,
                // parsedCmd[0] names the command and parsedCmd[1] and [2] carry the screen x and
                // y.
                CmdParse parse = new CmdParse(cmd);
                String[] parsedCmd = parse.getParsedCmd();
                int cmdIndex = parse.getCmdIndex(parsedCmd[0], cmdNames);
                // A name not found in cmdNames gives -1 and the command is dropped.
                if(cmdIndex == -1) continue;
                switch(cmdIndex) {

                    // Zoom re-crops and repaints using scale, ul_corner and canvas_sz already
                    // stored by the Zoom property event, and saves them in imhistParam so a
                    // recalled image reopens at the same zoom.
                    case 0: // Zoom
                        setWaitCursor();
                        try {
                            cropped = cropImage();
                            croppedParam.setImage(cropped, ns, nl);
                            croppedParam.setFactor(scale);
                            croppedParam.setUL(ul_corner);
                            croppedParam.setCanvasSz(canvas_sz);
                            if(imhistParam != null)
                                imhistParam.setZoomParam(scale, ul_corner, canvas_sz);
                            canvas.paintImage(croppedParam);
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;


                    case 1: // Range
                        setWaitCursor();
                        try{
                            // Value 1 asks intensityStretch for a new range; value 2 below only
                            // applies a new colour table.
                            intensityStretch(1);
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;


                    case 2: // Color
                        setWaitCursor();
                        try{
                            intensityStretch(2);
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;


                    case 3: // LayerControl
                        setWaitCursor();
                        try{
                            layerControl();
                        } catch(IOException e) {
                            errorMsg(e.getMessage());
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;

                    case 4: // Pick
                        // Pick needs a projection object; without one the command is ignored and
                        // no wait cursor is shown.
                        if(proj == null) break;
                        setWaitCursor();
                        try{
                            pick(parsedCmd[1], parsedCmd[2]);
                        } catch(IOException e) {
                            errorMsg(e.getMessage());
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;


                    case 5: // ExamineArea
                        setWaitCursor();
                        try{
                            examArea(parsedCmd[1]);
                        } catch(IOException e) {
                            errorMsg(e.getMessage());
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;


                    case 6: // Focal
                        // Focal needs both a projection and a current Focal layer; the focal
                        // centre is reloaded from that layer before the move is applied.
                        if(proj == null || currentFocalLayer == null) break;
                        focalParam = currentFocalLayer.getFocalParam();
                        if(focalParam == null) break;
                        focalCx = focalParam.getFocalCx();
                        focalCy = focalParam.getFocalCy();
                        setWaitCursor();
                        try{
                            drawFocalPlane(parsedCmd[1], parsedCmd[2], parsedCmd[3]);
                        } catch(IOException e) {
                            errorMsg(e.getMessage());
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;

                    case 7: // Signal
                        // Signal is ignored when there are no layers to search.
                        if(layerList == null || layerList.getNlayer() == 0) break;
                        setWaitCursor();
                        try{
                            processSignal(signalParam.getSignalName(), signalParam.getTblName(),
                                signalParam.getSelectedIndex());
                        } catch(OutOfMemoryError e) {
                            errorMsg(memoryMsg);
                        } finally {
                            restoreDefaultCursor();
                        }
                        break;

                    default:
                        break;
                }
            } catch(Exception e) {
                errorMsg("Caught exception: "+e.getMessage()+"\n"
                        +"Check OasisErrLog.txt in your .oasis directory\n"
                        +"for more detail.");
                ErrorLog.writeError(e);
                if(thisFrame == null) {

                    thisFrame = (JFrame)getRootPane().getParent();
                    glass = (JPanel)thisFrame.getGlassPane();
                    glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    glass.addMouseListener(new MouseAdapter() {});
                    glass.addMouseMotionListener(new MouseMotionAdapter() {});
                    glass.addKeyListener(new KeyAdapter() {});
                }
                glass.setVisible(false);
            }


        }
    }


    /**
     * Shows the input-blocking glass pane; before the pane has been created this does nothing.
     */
    public void setWaitCursor() {
        if(glass != null)
            glass.setVisible(true);
    }

    /**
     * Hides the glass pane again; each command case calls it in a finally block so it runs even
     * after an error.
     */
    public void restoreDefaultCursor() {
        if(glass != null)
            glass.setVisible(false);
    }


    /**
     * Applies a new stretch (type 1) or a new colour table (type 2) to a FITS image. Type 2 relies
     * on colorModel having already been replaced by the Color property event. Both paths wrap the
     * scaled pixels and the current colour model in a StretchFilter over the image source, repaint
     * the cropped view, rebuild the full image and the stamp, and fire StretchedImage. It needs
     * imageStruct and imhistParam, which exist only after makeImage.
     */
    private void intensityStretch(int stretchType) {

            ScaleImage scaleImage = imageStruct.getScaleImage();
            if(stretchType == 1) {
                // stretch image after user selected range type.
                if(mode.equalsIgnoreCase("gaussian") ||
                        mode.equalsIgnoreCase("gaussianlog")) {
                    scaleImage.gaussianStretch(0, dispMin, 0, dispMax, mode);
                } else {
                    scaleImage.stretch(dispMin, dispMax, percMin, percMax, mode);
                }
                imhistParam.setRange(dispMin, dispMax, percMin, percMax);
                imhistParam.setMode(mode);

            } else {
                // change color table after user selected new color table.
                imhistParam.setColorTbl(oasisColorModel.getTable());
            }

            // Pixel indices after the stretch; the StretchFilter uses them with colorModel to
            // recolour the image source.
            int[] pixels = scaleImage.getPixels();

            if(mis_stretched != null) mis_stretched = null;

            MemoryImageSource imageSource = imageStruct.getImageSource();
            StretchFilter filter = new StretchFilter(pixels, colorModel);
            mis_stretched = new FilteredImageSource(imageSource, filter);

            // The crop must come after mis_stretched is replaced, or the canvas would repaint the
            // old colours.
            cropped = cropImage();
            croppedParam.setImage(cropped, ns, nl);
            canvas.paintImage(croppedParam);

            // rebuild the full image and the image stamp from the stretched source.
            Image image = Toolkit.getDefaultToolkit().createImage(mis_stretched);
            imageParam.setImage(image, ns, nl);

            int[] ul = fitsImage.getUL();
            nsamp = fitsImage.getSampleSize();
            if(debug) {
                System.out.println("case range: nsamp= "+nsamp
                        +" nsamp_orig= "+nsamp_orig);
                System.out.println("ul= "+ul[0]+" "+ul[1]);
                System.out.println("im_ul= "+im_ul[0]+" "+im_ul[1]);
                System.out.println("ns= "+ns+" nl= "+nl);
                System.out.println("im_sz= "+im_sz[0]+" "+im_sz[1]);
            }
            // The stamp uses the same area-averaging filter as the first stamp, so its size stays
            // stamp_factor times the image size.
            FilteredImageSource source = new FilteredImageSource(mis_stretched, replicateFilter);
            if(stampImage != null) stampImage = null;
            stampImage = Toolkit.getDefaultToolkit().createImage(source);
            imageParam.setStampImage(stampImage, stamp_factor);

            fireStretchedImageEvent();
    }

    /**
     *  Sets the blankImageStatus attribute of the ImageViewer object
     *
     *@param  status  The new blankImageStatus value
     */
    public void setBlankImageStatus(boolean status) {
        // Lets callers force or clear the blank-frame state that layerControl uses to decide
        // whether overlays must be recomputed.
        newBlankStatus = status;
    }

    /**
     *  set up display blank image parameters.
     *
     *@param  imFitsHdr  ImFitsHdr object.
     *@param  proj       ImageProjection object.
     */
    public void setNewBlankImage(ImFitsHdr imFitsHdr, ImageProjection proj) {
        // Switches the viewer to a blank frame described only by a header and a projection, used
        // to draw overlays when no image is loaded. On success the crop is the whole frame and
        // NewBlankImage is fired; if memory runs out, the canvas is cleared and no event is fired.
        if(debug_setNewBlankImage)
            System.out.println("ImageViewer.setNewBlankImage");
        imageType = "blank";
        // a blank frame has no pixel values: drop the previous FITS image
        fitsImage = null;
        this.imFitsHdr = imFitsHdr;
        this.proj = proj;
        newBlankStatus = true;
        if(debug_setNewBlankImage) {
            System.out.println("imageType= "+imageType);
        }
        try{
            makeBlankImage();
            w_cropped = ns;
            h_cropped = nl;
            if (debug_setNewBlankImage)
                System.out.println("return from makeBlankImage");
            fireNewBlankImageEvent();
        } catch(OutOfMemoryError e) {
            errorMsg("ImageViewer.setNewBlankImage: "+memoryMsg);
            imageStruct = null;
            canvas.clear();
            currentName = fileName;
            System.gc();
        }
    }


    /**
     *  This call from setNewBlankImage will make a blank image occupy the memory.
     */
    public void makeBlankImage() throws OutOfMemoryError{

        // Builds an image of ns by nl zero-valued pixel indices with colour table 0, so every
        // pixel shows the colour at index 0 of that table, then runs setImageProperty("new") to
        // set zoom and projection state.
        if(debug) System.out.println("makeBlankImage");

        if(oasisColorModel == null) oasisColorModel = new OasisColorModel();
        oasisColorModel.setTable(0);
        colorModel = oasisColorModel.getColorModel();
        if(imageStruct != null) imageStruct = null;
        imageParam.setImageStatus("new");
        imageParam.setColorTable(0);
        nl = imFitsHdr.getNrows();
        ns = imFitsHdr.getNcols();

        // Java fills a new int array with zeros, which gives the blank frame its single colour
        // index.
        int[] pixels = new int[ns * nl];
        if(mis_stretched != null) mis_stretched = null;
        mis_stretched = new MemoryImageSource(ns, nl, colorModel,
                pixels, 0, ns);
        image = Toolkit.getDefaultToolkit().createImage(mis_stretched);
        setImageProperty("new");
    }



    /**
     *  add or change layers, it modifies the layerlist in LayerObject object.
     */
    private void layerControl() throws IOException{

        // Recomputes overlays after the layer list changes. With no image layer, the combined
        // centre and radius of all visible table and sky-graph layers define a blank frame to draw
        // on. With a valid projection, the grid, sky graphs and table symbols are recomputed
        // against the current image bound. The cropped view is repainted and RestoreCursor is
        // fired at the end. Throws IOException when overlay computation runs out of memory.
        BoundCircle boundCircle = null;

        if(thisFrame == null) {
            thisFrame = (JFrame)getRootPane().getParent();
            glass = (JPanel)thisFrame.getGlassPane();
            glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glass.addMouseListener(new MouseAdapter() {});
            glass.addMouseMotionListener(new MouseMotionAdapter() {});
            glass.addKeyListener(new KeyAdapter() {});
        }


        setWaitCursor();

        int nlayer = layerList.getNlayer();
        imExist = false;
        // imExist records whether any layer is of type image, compared without regard to case.
        for(int i=0; i<nlayer; i++) {
            LayerObject layer = layerList.getElementAt(i);
            String type = layer.getType();
            if(type.equalsIgnoreCase("image")) {
                imExist = true;
                break;
            }
        }

        if(!imExist) {

            if(debug_bound) System.out.println("computeCentroid");

            // Weighted average of the layer centroids: each unit vector is weighted by its point
            // count. Layers with 10 points at (1,0,0) and 30 points at (0,1,0) give (0.25,0.75,0).
            double sumx, sumy, sumz;
            int npts_total = 0;
            sumx = sumy = sumz = 0.;
            double[] c = null;
            Centroid centroid = null;

            for(int l=0; l<nlayer; l++) {
                int npts = 0;
                LayerObject layer = layerList.getElementAt(l);
                String type = layer.getType();
                boolean visible = layer.getVisible();
                if(debug_bound) {
                    System.out.println("\nl= "+l+" type= "+type);
                }
                if(!visible) continue;

                // Only visible skygraph and table layers take part; types are compared without
                // regard to case here.
                if(type.equalsIgnoreCase("skygraph") ||
                        type.equalsIgnoreCase("table")) {
                    // accumulate the centroids of visible skygraph and table layers.
                    if(type.equalsIgnoreCase("skygraph")) {
                        SkyGraph skyGraph = layer.getSkyGraph();
                        centroid = skyGraph.computeCentroid();
                        if(debug_bound)
                            System.out.println("skyGraph: npts= "+centroid.getNpts());
                    } else if(type.equalsIgnoreCase("table")) {
                        RdTable rdTable = layer.getRdTable();
                        centroid = rdTable.computeCentroid();
                    }
                    npts = centroid.getNpts();
                    c = centroid.getCentroidXyz();
                    double[] c_ll = centroid.getCentroidLatLon();
                    if(debug_bound) {
                        System.out.println("npts= "+npts);
                        System.out.println("c= "+c[0]+" "+c[1]+" "+c[2]);
                        System.out.println("c_ll= "+c_ll[0]+" "+c_ll[1]);
                    }

                    npts_total += npts;
                    sumx += c[0]*npts;
                    sumy += c[1]*npts;
                    sumz += c[2]*npts;
                    if(debug_bound){
                        System.out.println("sumx= "+sumx+" sumy= "+sumy+" sumz= "+sumz);
                    }
                }
            }

            //--------- compute bounding radius ------------------
            double r = 0.;
            double radius = 0.;
            // c is non-null only if at least one visible skygraph or table layer was found;
            // otherwise no bounding circle and no blank frame are made.
            if(c != null) {
                double[] cent = new double[3];
                cent[0] = sumx/npts_total;
                cent[1] = sumy/npts_total;
                cent[2] = sumz/npts_total;
                if(debug_bound) {
                    System.out.println("npts_total= "+npts_total);
                    System.out.println("cent= "+cent[0]+" "+cent[1]+" "+cent[2]);
                }
                // The bounding radius is the largest distance any visible layer reports from the
                // combined centre.
                for(int l=0; l<nlayer; l++) {
                    LayerObject layer = layerList.getElementAt(l);
                    String type = layer.getType();
                    boolean visible = layer.getVisible();
                    if(!visible) continue;
                    if(type.equalsIgnoreCase("skygraph")) {
                        SkyGraph skyGraph = layer.getSkyGraph();
                        radius = skyGraph.computeRadius(cent);
                        if(radius>r) r = radius;
                    } else if(type.equalsIgnoreCase("table")) {
                        RdTable rdTable = layer.getRdTable();
                        radius = rdTable.computeRadius(cent);
                        if(radius>r) r = radius;
                    }
                }
                if(debug_bound)
                    System.out.println("ImageViewer.layerControl: radius= "+r);
                // If BoundCircle cannot be built, boundCircle stays null and no blank frame is
                // made.
                try {
                    boundCircle = new BoundCircle(cent, r, npts_total);
                } catch (Exception e) {
                    boundCircle = null;
                }
            }

            if(boundCircle != null) {
                double bound_r = boundCircle.getBoundRadius();
                if(debug_bound) {
                    System.out.println("boundRadius= "+boundRadius);
                    System.out.println("boundR= "+bound_r);
                }
                // When both the stored and the new bounding radius exceed 60, the existing frame
                // is kept and only the blank status is cleared; otherwise a header and projection
                // covering the circle are built and shown through setNewBlankImage.
                if(boundRadius > 60 && bound_r > 60.) {
                    newBlankStatus = false;
                }else {
                    ImFitsHdr hdr = new ImFitsHdr(boundCircle);
                    ImageProjection projection = new ImageProjection(hdr);
                    if(projection != null) {
                        setNewBlankImage(hdr, projection);
                    }
                }
            }
        } // end of if(!imExist)

        // Overlays are recomputed only when the projection can convert between pixel and sky
        // positions.
        if(proj_status == 0) {

            // These locals hide the fields of the same names and are read only by the debug print.
            double[] lat_mm = imageBound.getImLatRange();
            double[] lon_mm = imageBound.getImLonRange();
            double[] lat_mm_2000 = imageBound.getImLatRange_2000();
            double[] lon_mm_2000 = imageBound.getImLonRange_2000();
            if(debug_bound) {
               System.out.println("lat_mm= "+lat_mm[0]+" "+lat_mm[1]);
               System.out.println("lon_mm= "+lon_mm[0]+" "+lon_mm[1]);
            }

            nlayer = layerList.getNlayer();
            for(int l=0; l<nlayer; l++) {
                LayerObject layer = layerList.getElementAt(l);
                String type = layer.getType();
                boolean visible = layer.getVisible();
                if(debug_bound)
                    System.out.println("l= "+l+" type= "+type+" vis= "+visible);

                // Layer types here are matched case-sensitively ("Grid", "SkyGraph", "Table"),
                // unlike the centroid loop above.
                if(type.equals("Grid")) {

                    if(visible) {
                        Grid grid = layer.getGrid();
                        gridCsys = grid.getCsys();
                        gridEpoch = grid.getEpoch();
                        ImageBound BK = grid.getBKimageBound();
                        // The grid is given the current image bound if it has none yet.
                        if(BK == null) grid.setBKimageBound(imageBound);

                        // The grid is computed only for the visible crop rectangle at the current
                        // zoom.
                        grid_ul[0] = sx;
                        grid_ul[1] = sy;
                        grid_sz[0] = w_cropped;
                        grid_sz[1] = h_cropped;
                        grid_scale = scale;
                        // After a new blank frame the grid must be marked uncomputed and rebound,
                        // since its old projection belongs to the previous frame.
                        if(!imExist && newBlankStatus) {
                            grid.setComputed(false);
                            grid.setGridProjection(imageBound);
                              gridProjectionSet = true;
                        } else if(!gridProjectionSet) {
                            grid.setGridProjection(imageBound);
                            gridProjectionSet = true;
                        }
                        grid.computeGrid(gridCsys, gridEpoch, grid_ul,
                                grid_sz, grid_scale);
                    }

                } else if(type.equals("SkyGraph")) {

                    if(visible) {
                        SkyGraph skyGraph = layer.getSkyGraph();
                        // A sky graph is recomputed if it was never computed or if a new blank
                        // frame replaced the coordinate frame; a failed compute leaves its status
                        // false and is reported as out of memory.
                        if(!skyGraph.getComputeStatus() ||
                                (!imExist && newBlankStatus) ) {
                            skyGraph.compute(imageBound);
                            if(!skyGraph.getComputeStatus())
                                throw new IOException("Out of memory while computing overlay graphics,"
                                        + "\n you need to clean up some of overlay layers.");
                        }
                    }
                } else if(type.equals("Table")) {

                    if(visible) {
                        OverlayParam overlayParam = layer.getOverlayParam();
                        int symbolStatus = -1;
                        // With an image layer present the symbols are treated as unchanged;
                        // without one they are recomputed only when a new blank frame was just
                        // built.
                        if(imExist) {
                            if(debug_bound) System.out.println("calling computeSymbol");
                            symbolStatus = computeSymbol(overlayParam, false);
                        } else {
                            symbolStatus = computeSymbol(overlayParam, newBlankStatus);
                        }

                        // Status -2 from computeSymbol means it ran out of memory.
                        if(symbolStatus == -2) {
                            throw new IOException("Out of memory while computing overlay symbols,"
                                    + "\n you need to clean up some of overlay layers.");
                        }
                    }
                }
            }

        }

        // Repaint last so the canvas shows the recomputed overlays.
        cropped = cropImage();
        croppedParam.setImage(cropped, ns, nl);
        canvas.paintImage(croppedParam);
        fireRestoreLayerCursor("all");
    }


    /**
     *  pick to generate a marker display and find tables covering this point.
     *
     *@param  p1                String containing x pixel position in screen dimension.
     *@param  p2                String containing y pixel position in screen dimension.
     */
    private void pick(String p1, String p2) throws IOException{

        // Handles a Basic-mode click: converts the screen position to an image pixel, shows its
        // value and coordinates, then searches selectable tables near it or, without a valid
        // projection, drops a marker there. Example: scale 2, ul_corner (100,50), click at (40,30)
        // gives image pixel (20+100, 15+50) = (120,65). Clicks outside the image return without
        // any readout.
        if(debug_pick)
            System.out.println("ImageViewer.pick: p1= ["+p1+"] p2= ["+p2+"]");

        double[] skypix = new double[2];
        int[] ipix = new int[2];

        // A coordinate that is not an integer is reported as an IOException, which the command
        // loop shows as a dialog.
        try {
            ipix[0] = Integer.parseInt(p1);
            ipix[1] = Integer.parseInt(p2);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }
        if(debug_pick) System.out.println("ipix= ["+ipix[0]+". "+ipix[1]+"]");
        skypix[0] = ipix[0]/scale;
        if(ul_corner[0] >= 0)
            skypix[0] += ul_corner[0];
        skypix[1] = ipix[1]/scale;
        if(ul_corner[1] >= 0)
            skypix[1] += ul_corner[1];

        // Rounds to the nearest pixel for the bounds test and pixel value; skypix keeps the
        // fractional position for projection and search.
        ipix[0] = (int)(skypix[0] + 0.5);
        ipix[1] = (int)(skypix[1] + 0.5);

        if(debug_pick) {
            System.out.println("ipix= ["+ipix[0]+", "+ipix[1]+"]");
            System.out.println("ns= "+ns+" nl= "+nl);
        }

        if(ipix[0] < 0 || ipix[0] >= ns) return;
        if(ipix[1] < 0 || ipix[1] >= nl) return;

        double pixel_value = 0.;

        // Only FITS images have pixel values; a missing BUNIT shows as DN.
        if(fitsImage != null) {
            pixel_value = fitsImage.getPixValue(ipix[0], ipix[1]);
            String bunit = fitsImage.getBunit();
            if(bunit == null) bunit = "DN";
            examParam.setPixelValue(DblFmt.fmt(pixel_value, 2)+" "+bunit);
        }

        // Sky coordinates are shown only when the projection is valid and the output format is not
        // PIXEL; otherwise the integer pixel position is shown in SCREEN coordinates.
        if(proj_status == 0 && fmtOut != PIXEL) {

            double[] skypos = proj.pix2sky(skypix);
            if(skypos == null) return;
            if(debug_pick) {
                System.out.println("skypix= ["+skypos[0]+", "+skypos[1]+"]");
                System.out.println("imgCsys= "+imgCsys+" imgEpoch= "+imgEpoch);
            }
            SkyCoord coord;
            try {
                coord = new SkyCoord(skypos[0], skypos[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                if(debug_pick){
                    System.out.println("clon= ["+clon_str+" clat= "+clat_str);
                }

                examParam.setCoordStr(clon_str, clat_str);
                examParam.setSys(csysOut);
                examParam.setEpoch(epochOut);
            } catch(SkyCoordException e) {
                throw new IOException(e.getMessage());
            }
        } else {
            String xpix = String.valueOf(ipix[0]);
            String ypix = String.valueOf(ipix[1]);
            examParam.setScreenCoord(xpix, ypix);
            examParam.setCsys("SCREEN");
        }
        examParam.setFlag(1);
        fireUpdateCoordLabelEvent();

        // Process overlay tables.
        int nlayer = layerList.getNlayer();
        LayerObject layer = layerList.getElementAt(nlayer-1);
        boolean selectable = layer.getSelectable();
        if (proj_status == 0) {
            if (debug_pick) {
                System.out.println("xxx1: pick continue");
                System.out.println("pix= " + skypix[0] + " " + skypix[1] +
                        " scale= " + scale);
            }

            // Interface with table pick: pixel to sky conversion to
            //  retrieve the table rows where symbol matches the input point.
            double radius = 5. / scale;
            Circle circle = new Circle(skypix[0], skypix[1], radius);
            // processTblSrch adds markers or symbols for matches, or a plain marker when nothing
            // matches.
            int istatus = processTblSrch(circle, PICK);
            if(debug_pick)
                System.out.println("returned from processTblSrch: istatus= "+istatus);
            fireTblSelectEvent();
            if(debug_pick)
                System.out.println("returned from fireTblSelectEvent");
        } else {
            // Without a valid projection there are no tables to search, so only a marker at the
            // point is added.
            Point2D.Double point = new Point2D.Double(skypix[0], skypix[1]);
            markerList.addElement(point);
        }

        canvas.updateAnnotate(markerList, shapeList, polycurveList,
                skysymbolList, labelList);
    }

    /**
     *  examine the screen shape at the given index of the shape list.
     *
     *@param p_shape     String containing shape index.
     */
    private void examArea( String p_shape ) throws IOException{

        // Runs statistics and a table search for the examine shape at the given index of
        // shapeList. Only index 0 is processed; both shape sources clear the list before adding,
        // so a new shape lands at 0.
        try {
            shape_index = Integer.parseInt(p_shape);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }

        // Any index other than 0 is ignored.
        if(shape_index != 0) return;

        int nlayer = layerList.getNlayer();
        LayerObject layer = layerList.getElementAt(nlayer-1);
        boolean selectable = layer.getSelectable();

        // Work is done only when the last layer in the list is selectable.
        if(selectable) {
            shape = (Shape)shapeList.elementAt(shape_index);
            // compute statistics for shape statistics.
            if(imageType.equalsIgnoreCase("fits"))
                computeStatistics(shape);


            // Interface with table pick: pixel to sky conversion to
            //  retrieve the table rows where symbol matches the input point.
            if (proj_status == 0) {
                processTblSrch(shape, EXAMINE);
                fireTblSelectEvent();
            }
            canvas.updateAnnotate(markerList, shapeList, polycurveList,
                    skysymbolList, labelList);
        }

    }


    /**
     *  Called for the 'Focal' command, moves telescope focal plane
     *  interactively.
     *
     *@param  x              String containing x pixel position.
     *@param  y              String containing y pixel position.
     *@param  pixelFlag      String containing pixel flag.
     */
    private void drawFocalPlane(String x, String y, String pixelFlag) throws IOException{

        // Moves the focal plane. pixelFlag 0 means x and y are a drag offset in screen pixels from
        // mouseReleased; 1 means they are a click position from mouseClicked. The new centre is
        // converted to sky coordinates for the readout, then stored in focalParam and the current
        // Focal layer, and FocalCursor is fired.
        if(focalParam == null) return;
        focalCx = focalParam.getFocalCx();
        focalCy = focalParam.getFocalCy();

        int xpos = -1;
        int ypos = -1;
        int inPixel = -1;
        try {
            xpos = Integer.parseInt(x);
            ypos = Integer.parseInt(y);
            inPixel = Integer.parseInt(pixelFlag);
        } catch(Exception e) {
            throw new IOException(e.getMessage());
        }

        double[] pixel = new double[2];
        // The offset is turned into image pixels and added to the current centre. In every branch
        // below the result comes to focalCx + xx and focalCy + yy. Example: scale 2 and a drag of
        // (20,-10) give xx = 10 and yy = (int)(-4.5) = -4, since the cast truncates toward zero.
        if(inPixel == 0) { // offset in displayed image pixels.

            int xx = (int)((xpos / scale) + 0.5);
            int yy = (int)((ypos / scale) + 0.5);

            if (ul_corner[0] > 0)
                pixel[0] = focalCx - ul_corner[0] + xx;
            else
                pixel[0] = focalCx + xx;
            if (ul_corner[1] > 0)
                pixel[1] = focalCy - ul_corner[1] + yy;
            else
                pixel[1] = focalCy + yy;
            if (ul_corner[0] >= 0)
                pixel[0] += ul_corner[0];
            if(ul_corner[1] >= 0)
                pixel[1] += ul_corner[1];

        } else if(inPixel == 1) {

            int xx = (int)((xpos / scale) + 0.5);
            pixel[0] = xx;
            if(ul_corner[0] >= 0)
                pixel[0] += ul_corner[0];
            int yy = (int)((ypos / scale) + 0.5);
            pixel[1] = yy;
            if(ul_corner[1] >= 0)
                pixel[1] += ul_corner[1];
        }

        double sky[] = proj.pix2sky(pixel);

        try{
            SkyCoord coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
            String clon_str = coord.clon(fmtOut, csysOut, epochOut);
            String clat_str = coord.clat(fmtOut, csysOut, epochOut);
            examParam.setCoordStr(clon_str, clat_str);
            examParam.setSys(csysOut);
            examParam.setEpoch(epochOut);
            fireUpdateCoordLabelEvent();
        } catch(SkyCoordException e) {
            throw new IOException(e.getMessage());
        }

        focalCx = pixel[0];
        focalCy = pixel[1];
        CsysFmt fmt = new CsysFmt();
        fmt.sys2Csys(imgCsys, imgEpoch);
        String csys = fmt.getCsys();
        String cepoch = fmt.getCepoch();
        // The object string is the new centre in the image's own system with 2 decimals, followed
        // by its system name and epoch from CsysFmt.
        String objStr = DblFmt.simpleFmt(sky[0], 2)+" "
                +DblFmt.simpleFmt(sky[1], 2)+" "+csys+" "+cepoch;
        focalParam.setObjStr(objStr);

        focalParam.setFocalCx(focalCx);
        focalParam.setFocalCy(focalCy);
        currentFocalLayer.setFocalParam(focalParam);
        canvas.updateFocal();

        fireFocalCursorEvent(focalParam);

    }

    /**
     *  Select overlay tables base on user specified signal.
     *
     *@param  signalName     String containing signal name.
     *@param  tbl            String containing table file name.
     *@param  row            row numbers selected in the table.
     */
    private void processSignal(String signalName, String tbl, int[] row){

        // Handles a Signal: for "Selected", clears annotations, then reads the given rows from the
        // matching selectable Table or SkyGraph layer, drawing a marker, symbol or footprint for
        // each. Other selectable layers have their selection cleared. When exactly one row is
        // selected, its pixel value and coordinates are shown too. Finally the canvas is updated,
        // TblSelect is fired and the table window lists the selections.
        int nlayer;
        int n;
        double[] ll = null;

        proj.getCsys();
        proj.getEpoch();

        if (signalName.equals("Selected")) {

            eraseAnnotate();
            Vector tblInfos = new Vector(5, 5);

            OverlayParam overlayParam = null;

            nlayer = layerList.getNlayer();
            for(int l=0; l<nlayer; l++) {

                LayerObject layer = layerList.getElementAt(l);
                String type = layer.getType();
                if(!layer.getSelectable()) continue;

                if(type.equals("Table") || type.equals("SkyGraph")) {
                    String filename = layer.getFilename();

                    // Only the layer whose file name equals tbl is processed; all other selectable
                    // table layers lose their highlighted rows.
                    if (!filename.equals(tbl)) {
                        // Reset other non-selected tables.
                        ScrollTbl scrollTbl = layer.getScrollTbl();
                        if(scrollTbl != null)
                            scrollTbl.clearSelected();
                        continue;
                    }

                    int ntotal = row.length;

                    // process table.
                    int csysValue = 0;
                    double epochValue = 2000.;
                    int[] listColumn = new int[2];
                    // Fill columns from Overlay table params.
                    if(type.equals("Table")) {
                        overlayParam = layer.getOverlayParam();
                        csysValue = overlayParam.getCsysValue();
                        epochValue = overlayParam.getEpochValue();
                        listColumn[0] = overlayParam.getLonIndex();
                        listColumn[1] = overlayParam.getLatIndex();
                    }

                    // The table file is opened again for reading; an open failure skips just this
                    // layer.
                    RdTable rdTable = new RdTable(filename);

                    if(rdTable.open() == -1) {
                        errorMsg("Table file open error.");
                        continue;
                    }

                    // ll keeps the position of the last row read, which is used below only when a
                    // single row was selected.
                    for(n=0; n<ntotal; n++) {

                        if(type.equals("Table"))
                            ll = readTblData(overlayParam, rdTable, row[n], listColumn,
                                csysValue, epochValue);
                        else if(type.equals("SkyGraph")) {
                            SkyGraph skyGraph = layer.getSkyGraph();
                            String color = skyGraph.getColor();
                            ll = readMetaData(rdTable, row[n], color);
                        }
                    }

                    tblInfos.addElement(new TblInfoParam(filename, l, row));

                    // Display table column associated with the selected single row.
                    if(row.length == 1 && ll != null) {

                        // center the point.
                        if(ipole == 3 || ipole == 4) {
                            // the north or south pole point.
                            if(ll[0] > 180.0) ll[0] -= 360.;
                            else if(ll[0] < -180.0) ll[0] += 360.;
                        }

                        // Pixel position of the selected row, rounded to the nearest integer for
                        // the value readout.
                        double[] pixpos = proj.sky2pix(ll);
                        int x = (int)(pixpos[0]+0.5);
                        int y = (int)(pixpos[1]+0.5);

                        double pixel_value = 0.;

                        // display pixel value (there is none over a blank or JPEG image).
                        if(fitsImage != null) {
                            pixel_value = fitsImage.getPixValue(x, y);
                            String bunit = fitsImage.getBunit();
                            if(bunit == null) bunit = "DN";
                            examParam.setPixelValue(DblFmt.fmt(pixel_value, 2)+" "+bunit);
                        }

                        // display coordinate
                        try{
                            SkyCoord coord = new SkyCoord(ll[0], ll[1], imgCsys, imgEpoch);
                            String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                            String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                            examParam.setCoordStr(clon_str, clat_str);
                            fireUpdateCoordLabelEvent();
                        } catch(SkyCoordException e) {
                            errorMsg(e.getMessage());
                        }
                    }

                    rdTable.close();

                 }

            }
            canvas.updateAnnotate(markerList, shapeList, polycurveList,
                skysymbolList, labelList);
            fireTblSelectEvent();
            if(tblInfos.size() > 0) {
                tableInfo.updateTable(tblInfos);
                tableInfo.pack();
                tableInfo.setVisible(true);
            }
        }
    }

    /**
     *  private function to compute distance from point a to b.
     *
     *@param  a     point a array.
     *@param  b     point b array.
     *@return       distance between point a to b.
     */
    private double computeDist(int[] a, int[] b) {
        // Euclidean distance between two screen points; mousePressed uses it for the 5-pixel grab
        // zone around shape handles.
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        return Math.sqrt( dx*dx + dy*dy);
    }   // computeDist

    /**
     *  private function to compute distance from point a to b.
     *
     *@param  a     point a array.
     *@param  b     point b array.
     *@return       distance between point a to b.
     */
    private double computeDist(double a[], double b[]) {
        // Same distance for real-valued points.
        double dx = a[0] - b[0];
        double dy = a[1] - b[1];
        return Math.sqrt( dx*dx + dy*dy);
    }   // computeDist

    /**
     * Converts a longitude and latitude from one system and epoch to another through SkyCoord.
     * Returns null after showing a dialog if SkyCoord rejects the input, so every caller must test
     * for null.
     */
    private double[] convertCoord(double[] ll, int csys1, double epoch1,
                                  int csys2, double epoch2) {

        SkyCoord coord;
        try {
            coord = new SkyCoord(ll[0], ll[1], csys1, epoch1);
        } catch(SkyCoordException e) {
            errorMsg(e.getMessage());
            return null;
        }
        double[] skyCoord = new double[2];
        skyCoord[0] = coord.lon(csys2, epoch2);
        skyCoord[1] = coord.lat(csys2, epoch2);

        return skyCoord;
    }

    /**
     *  compute the color histogram
     *
     *@param  pixels   array containing the pixels.
     */
    private int[] computeColorHist(int[] pixels) {

        // Counts how many pixels use each of 256 colour indices. Every value in pixels must lie in
        // 0..255, or the increment throws ArrayIndexOutOfBoundsException.
        int ncbins = 256;
        int npixels = pixels.length;
        int colorHist[] = new int[ncbins];
        for(int i=0; i<ncbins; i++) colorHist[i] = 0;
        for(int i=0; i<npixels; i++)
            colorHist[pixels[i]]++;
        return colorHist;
    }

    /**
     *  Compute statistics for display.
     *
     *@param   shape   shape object with area information.
     */
    private void computeStatistics(Shape shape ) {

        // Computes statistics of the FITS pixels inside a circle or box given in image pixels. It
        // scans the whole image but keeps only pixels inside the bounding rectangle and, for
        // circles, within radius r of the centre. NaN pixels are skipped. Results are written into
        // examParam as formatted strings and sent out with ExamArea.
        double r = 0.;
        double width = 0.;
        double height = 0.;
        int l_x = 0, u_x = 0, l_y = 0, u_y = 0;
        double pixel_value, flx, flxsq, fxsum, fysum, fxwsum, fywsum, fpsum;
        double min_p = 0.;
        double max_p = 0.;
        int min_x = 0;
        int min_y = 0;
        int max_x = 0;
        int max_y = 0;
        int npixels = 0;

        double[] center = shape.getCenter();
        String type = shape.getType();


        // The bounding rectangle is truncated to integers: a circle at (10.6, 20.2) with r = 3
        // covers columns 7..13 and rows 17..23 before the radius test.
        if(type.equals("circle")) {
            r = shape.getRadius();
            l_x = (int)(center[0] - r);
            u_x = (int)(center[0] + r);
            l_y = (int)(center[1] - r);
            u_y = (int)(center[1] + r);

        } else if(type.equals("box")) {
            width = shape.getWidth();
            height = shape.getHeight();
            l_x = (int)(center[0] - width/2.);
            u_x = (int)(center[0] + width/2.);
            l_y = (int)(center[1] - height/2.);
            u_y = (int)(center[1] + height/2.);
        }

        String bunit = imageStruct.getFitsImage().getBunit();
        if(bunit == null) bunit = "DN";
        flx = fxsum = fysum = fxwsum = fywsum = fpsum = 0.;
        flxsq = 0.;

        for(int j=0; j<nl; j++) {
            for(int i=0; i<ns; i++) {
                if(i>=l_x && i<=u_x && j>=l_y && j<=u_y) {

                    if(type.equals("circle")) {
                        double dx = i - center[0];
                        double dy = j - center[1];
                        double r1 = Math.sqrt( dx*dx + dy*dy );
                        // Pixels farther than r from the centre are left out, so the circle test
                        // is on pixel indices, not pixel areas.
                        if(r1 > r) continue;
                    }
                    pixel_value = imageStruct.getFitsImage().getPixValue(i, j);
                    if(Double.isNaN(pixel_value)) continue;
                    flx += pixel_value;
                    flxsq += pixel_value*pixel_value;
                    // The first counted pixel starts the minimum and maximum; later ties do not
                    // move their positions, because the comparisons are strict.
                    if(npixels == 0) {
                        min_p = pixel_value;
                        max_p = pixel_value;
                        min_x = i;
                        min_y = j;
                        max_x = i;
                        max_y = j;
                    } else {
                        if(pixel_value < min_p) {
                            min_p = pixel_value;
                            min_x = i;
                            min_y = j;
                        }
                        if(pixel_value > max_p) {
                            max_p = pixel_value;
                            max_x = i;
                            max_y = j;
                        }
                    }
                    fxsum += i;
                    fysum += j;
                    fxwsum += i*pixel_value;
                    fywsum += j*pixel_value;
                    fpsum += pixel_value;
                    npixels++;
                }
            }
        }

        // Plain centroid of pixel positions, then the centroid weighted by pixel value. Example:
        // values 1 at x = 0 and 3 at x = 4 give a plain x of 2 and a weighted x of (0+12)/4 = 3.
        double xcentroid = fxsum / npixels;
        double ycentroid = fysum / npixels;

        double xw_centroid = fxwsum / fpsum;
        double yw_centroid = fywsum / fpsum;

        double flxavg = flx / npixels;

        // Population standard deviation as sqrt(mean of squares - square of mean): values 2 and 4
        // give sqrt(10-9) = 1.
        double std = Math.sqrt(flxsq / npixels  - flxavg * flxavg);
        examParam.setShape(type);
        // With a projection, sizes are shown in sky units using the mean absolute CDELT; with
        // cdelt (-0.001,0.001) a radius of 10 pixels shows as 0.01. Without one, they are shown in
        // pixels.
        if(proj_status == 0) {
            double[] cdelt = proj.getCdelt();
            double pixel_scale = (Math.abs(cdelt[0]) + Math.abs(cdelt[1]))/2.0;
            if(type.equals("circle")) {
                examParam.setRadius(pixel_scale*r);
                examParam.setRadiusPixels(r);
            } else if(type.equals("box")) {
                examParam.setBoxDimension(pixel_scale*width, pixel_scale*height);
                examParam.setBoxPixels(width, height);
            }
        } else {
            if(type.equals("circle")) {
                examParam.setRadius(r);
                examParam.setRadiusPixels(r);
            } else if(type.equals("box")) {
                examParam.setBoxDimension(width, height);
                examParam.setBoxPixels(width, height);
            }
        }

        double[] skypos = new double[2];

        // The shape centre, the two centroids and the minimum and maximum positions are each shown
        // in the output system when the projection is valid, or as rounded pixels marked SCREEN
        // otherwise.
        if(proj_status == 0) {
            double[] sky = proj.pix2sky(center);
            SkyCoord coord;
            try{
                coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                examParam.setCoordStr(clon_str, clat_str);
                examParam.setSys(csysOut);
                examParam.setEpoch(epochOut);
            } catch(SkyCoordException e) {
                errorMsg(e.getMessage());
            }
        } else {
            String xpix = String.valueOf((int)(center[0]+0.5));
            String ypix = String.valueOf((int)(center[1]+0.5));
            examParam.setCoordStr(xpix, ypix);
            examParam.setCsys("SCREEN");
        }

        if(proj_status == 0) {
            skypos[0] = xcentroid;
            skypos[1] = ycentroid;
            double[] sky = proj.pix2sky(skypos);
            SkyCoord coord;
            try{
                coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                examParam.setCentroid(clon_str, clat_str);
            } catch(SkyCoordException e) {
                errorMsg(e.getMessage());
            }
        } else {
            int xpix = (int)(xcentroid+0.5);
            int ypix = (int)(ycentroid+0.5);
            examParam.setCentroid(String.valueOf(xpix), String.valueOf(ypix));
            examParam.setCsys("SCREEN");
        }

        if(proj_status == 0) {
            skypos[0] = xw_centroid;
            skypos[1] = yw_centroid;
            double[] sky = proj.pix2sky(skypos);
            SkyCoord coord;
            try{
                coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                examParam.setWeightedCentroid(clon_str, clat_str);
            } catch(SkyCoordException e) {
                errorMsg(e.getMessage());
            }
        } else {
            int xpix = (int)(xw_centroid+0.5);
            int ypix = (int)(yw_centroid+0.5);
            examParam.setWeightedCentroid(String.valueOf(xpix), String.valueOf(ypix));
            examParam.setCsys("SCREEN");
        }

        // Each pixel counts as |CDELT1| times |CDELT2| in area, or 1 without a projection; the
        // total is that times the number of counted pixels.
        double area = 0.;
        double sq_res2;
        if(proj_status == 0) {
            area = Math.abs(this.cdelt[0])*Math.abs(this.cdelt[1]);
        } else {
            sq_res2 = 1.;
            area = sq_res2;
        }
        examParam.setArea(DblFmt.fmt(area*npixels, 2)+" "+"sq_deg");
        examParam.setNpixel(npixels);
        examParam.setFluxIntegral(DblFmt.fmt(flx, 2)+" ("+bunit+")**2");

        examParam.setMinValue(DblFmt.fmt(min_p, 2)+" "+bunit);
        examParam.setMaxValue(DblFmt.fmt(max_p, 2)+" "+bunit);
        examParam.setMeanValue(DblFmt.fmt(flxavg, 2)+" "+bunit);
        examParam.setStdValue(DblFmt.fmt(std, 2)+" "+bunit);

        if(proj_status == 0) {
            skypos[0] = min_x;
            skypos[1] = min_y;

            double[] sky = proj.pix2sky(skypos);

            SkyCoord coord;
            try{
                coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                examParam.setMinLoc(clon_str, clat_str);
            } catch(SkyCoordException e) {
                errorMsg(e.getMessage());
            }
        } else {
            examParam.setMinLoc(String.valueOf(min_x), String.valueOf(min_y));
            examParam.setCsys("SCREEN");
        }

        if(proj_status == 0) {
            skypos[0] = max_x;
            skypos[1] = max_y;
            double[] sky = proj.pix2sky(skypos);
            SkyCoord coord;
            try{
                coord = new SkyCoord(sky[0], sky[1], imgCsys, imgEpoch);
                String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                examParam.setMaxLoc(clon_str, clat_str);
            } catch(SkyCoordException e) {
                errorMsg(e.getMessage());
            }
        } else {
            examParam.setMaxLoc(String.valueOf(max_x), String.valueOf(max_y));
            examParam.setCsys("SCREEN");
        }

        // The sample size tells the statistics window how many original pixels each shown pixel
        // stands for.
        examParam.setSampleSize(nsamp);

        fireExamEvent();
    }

    /**
     *  generate polycurve objects for image footprints.
     * @param corners, Vector of corner points in image.
     * @param complementMode, boolean flag for complement mode.
     * @param color, String color of the polycurve.
     * @param csys, int coordinate system passed to the curve computation.
     * @param epoch, double epoch passed to the curve computation.
     */
    private void makeImageOutline(Vector corners, boolean complementMode, String color,
            int csys, double epoch) {

        // Turns each 4-corner array into a closed 5-point curve by repeating the first corner,
        // computes it against the viewer's projection with a 10-unit step, and appends it to the
        // curve list of layer 0, fetching that list on first use.
        for(int i=0; i<corners.size(); i++) {
            Point2D.Double[] corner =
                    (Point2D.Double[])corners.elementAt(i);
            Point2D.Double[] marks = new Point2D.Double[5];
            for(int l=0; l<4; l++) {
                marks[l] = new Point2D.Double(corner[l].getX(),
                        corner[l].getY());
            }
            marks[4] = new Point2D.Double(corner[0].getX(), corner[0].getY());
            PolyCurve curve = new PolyCurve(marks);
            curve.compute(proj, ipole, lon_mm_2000, lat_mm_2000,
                csys, epoch, true, 10.);

            if(polycurveList == null) {
                ano = layerList.getElementAt(0).getAnnotate();
                polycurveList = ano.getCurveList();
            }

            curve.setColor(color);
            curve.setComplementMode(complementMode);
            polycurveList.addElement(curve);
        }
    }

    /**
     * Draw image outline with yellow color.
     * @param imHdrs, Vector containing ImFitsHdr objects.
     */
    public void drawImageOutline(Vector imHdrs) throws IOException{
        // Draws a yellow outline for each header: its own projection and bound give the four J2000
        // corners, which are then drawn against the viewer's current projection. An image with an
        // undefined corner stops the whole call with an IOException before anything is drawn.
        int nImages = imHdrs.size();
        Vector imageCorners = new Vector(5, 5);
        for(int k=0; k<nImages; k++) {
            ImFitsHdr imFitsHdr = (ImFitsHdr)imHdrs.elementAt(k);
            ImageProjection proj = new ImageProjection(imFitsHdr);
            ImageBound imageBound = new ImageBound(proj);
            if(!imageBound.imCornerComplete()) {
                throw new IOException("Image contains undefined corners.");
            }
            double[][] imCorners_2000 = imageBound.getImCorners_2000();
            Point2D.Double[] corners = new Point2D.Double[4];
            for(int i=0; i<4; i++) {
                corners[i] = new Point2D.Double(imCorners_2000[i][0],
                        imCorners_2000[i][1]);
            }
            imageCorners.addElement(corners);
        }
        makeImageOutline(imageCorners, false, "yellow", 0, 2000.);

        canvas.updateAnnotate(markerList, shapeList, polycurveList,
                skysymbolList, labelList);
    }


    /**
     *  common routine for both 'pick' and 'examine'. Searches the
     *  selectable table and skygraph layers for rows matching the
     *  pick point or the examined shape.
     *
     *@param  shape       Shape object containing the pick point or examine area.
     *@param  pickOrExam  PICK or EXAMINE.
     *@return             int 1 if rows were selected, 0 otherwise.
     */
    private int processTblSrch(Shape shape, int pickOrExam) {

        // Searches selectable Table and SkyGraph layers, from layer 1 up, for rows that match a
        // pick point or an examine shape. Matches become markers, symbols or footprint outlines. A
        // Signal event with the selected rows is fired per table, and the table window shows or
        // hides. Returns 1 when any layer matched and 0 otherwise; for PICK with no match it drops
        // a marker at the point.
        if(layerList == null) return 0;
        int nlayer = layerList.getNlayer();
        if(nlayer <= 0)
            return 0;

        String type = shape.getType();
        double[] center = shape.getCenter();
        double r = 0.;
        double width = 0.;
        double height = 0.;
        int[] origin = new int[2];
        int[] dim = new int[2];
        // The search window is the shape's bounding box plus 1 pixel on each side. A circle at
        // (50.3,40.0) with r = 5 gives origin (44,34) and size 12 by 12. A 10 by 6 box at (20,20)
        // gives origin (14,16) and size 12 by 8.
        if(type.equals("circle")) {
            r = shape.getRadius();
            origin[0] = (int)(center[0]-r-1.);
            origin[1] = (int)(center[1]-r-1.);
            dim[0] = (int)((r + 1.)*2. + 0.5);
            dim[1] = (int)((r + 1.)*2. + 0.5);
        }
        else {
            width = shape.getWidth();
            height = shape.getHeight();
            origin[0] = (int)(center[0]-width/2.-1.);
            origin[1] = (int)(center[1]-height/2.-1.);
            dim[0] = (int)(width+2.+0.5);
            dim[1] = (int)(height+2.+0.5);
        }
        proj.getCsys();
        proj.getEpoch();
        double[] cdelt = proj.getCdelt();
        // Absolute pixel step, used to turn the pick radius from pixels into sky units.
        double res = Math.abs(cdelt[0]);
        OverlayParam overlayParam = null;
        SkyGraph skyGraph_p = null;

        //
        // Fill the following parameters
        //
        int[] column = new int[2];
        int csysValue = 0;
        double epochValue = 2000.;

        int found = 0;
        Vector tblInfos = new Vector(5, 5);
        int nselected_total = 0;

        for(int l=1; l<nlayer; l++) {
            LayerObject layer = layerList.getElementAt(l);
            boolean selectable = layer.getSelectable();
            String type_l = layer.getType();
            if(selectable && (type_l.equals("Table") || type_l.equals("SkyGraph"))) {

                RdTable rdTable = layer.getRdTable();

                // Tables use their own coordinate columns and system; sky graphs are searched in
                // system 0, epoch 2000.
                if(type_l.equals("Table")) {
                    overlayParam = layer.getOverlayParam();
                    csysValue = overlayParam.getCsysValue();
                    epochValue = overlayParam.getEpochValue();
                    column[0] = overlayParam.getLonIndex();
                    column[1] = overlayParam.getLatIndex();
                } else if(type_l.equals("SkyGraph")) {
                    csysValue = 0;
                    epochValue = 2000.;
                    skyGraph_p = layer.getSkyGraph();
                }

                String tbl_name = layer.getFilename();

                SrcTblSearch srctblSearch = null;
                MetaSearch metaSearch = null;
                int[] selected = null;

                // EXAMINE searches by the shape in image pixels with the image bound; PICK turns
                // the centre into a sky position and searches around it.
                if(pickOrExam == EXAMINE) {

                    if(type_l.equals("Table")) {
                        if(rdTable != null) {

                            if(type.equals("circle")) {
                                srctblSearch =
                                        new SrcTblSearch(rdTable, column, center, r, csysValue,
                                        epochValue, imageBound, origin, dim);
                            } else {
                                srctblSearch =
                                        new SrcTblSearch(rdTable, column, center, width, height,
                                        csysValue, epochValue, imageBound, origin, dim);
                            }
                        }
                    } else if(type_l.equals("SkyGraph")) {
                        if(rdTable != null) {
                            if(type.equals("circle")) {
                                metaSearch = new MetaSearch(rdTable, center, r, imageBound,
                                        origin, dim);
                            } else {
                                metaSearch = new MetaSearch(rdTable, center, width, height,
                                        imageBound, origin, dim);
                            }
                        }
                    }

                } else if(pickOrExam == PICK) {

                    double[] pixel = new double[2];
                    pixel[0] = center[0];
                    pixel[1] = center[1];

                    double[] sky = proj.pix2sky(pixel);
                    // A pick point with no sky position searches nothing in this layer.
                    if(sky != null) {

                        if(type_l.equals("Table")) {
                            if(rdTable != null) {
                                srctblSearch =
                                        new SrcTblSearch(rdTable, column, sky, r*res, csysValue,
                                        epochValue, proj);
                            }

                        } else if(type_l.equals("SkyGraph")) {
                            if(rdTable != null) {
                                metaSearch =
                                        new MetaSearch(rdTable, sky, proj);
                            }
                        }
                    } else {
                        found = 0;
                    }
                }

                if(srctblSearch != null) {

                    selected = srctblSearch.getSelected();
                    // A null selection skips the rest of this layer, including the sky-graph step
                    // below.
                    if(selected == null) continue;

                    int nselected = selected.length;
                    nselected_total += nselected;
                    if(debug) System.out.println("nselected= "+nselected);
                    fireSignalEvent(new SignalParam("Selected", tbl_name, selected));
                    found = 1;

                    // Loop over all selected entries.
                    if(overlayParam != null) {

                        // Tables with parameter symbols draw a symbol per selected row; other
                        // tables mark the pixel positions the search returned.
                        if(overlayParam.getIsParamSymbol()) {
                            for(int k=0; k<nselected; k++) {
                                SkySymbol ss =
                                        overlayParam.computeSymbol(imageBound, selected[k]);
                                if(ss != null) skysymbolList.addElement(ss);
                            }
                        } else {
                            Point2D.Double[] selectedPix =
                                    srctblSearch.getSelectedPix();
                            for(int k=0; k<nselected; k++) {
                                markerList.addElement(selectedPix[k]);
                            }
                        }
                    }
                    tblInfos.addElement(new TblInfoParam(tbl_name, l, selected));

                }

                if(metaSearch != null) {

                    selected = metaSearch.getSelected();
                    if(selected == null) continue;
                    int nselected = selected.length;

                    nselected_total += nselected;

                    // Each matched sky-graph row has its image footprint drawn in complement mode
                    // in the layer's colour.
                    if(nselected > 0) {
                        fireSignalEvent(new SignalParam("Selected", tbl_name, selected));
                        found = 1;
                        // polycurve display image footprints.
                        makeImageOutline(metaSearch.getCorners(), true,
                                skyGraph_p.getColor(), proj.getCsys(), proj.getEpoch());
                        tblInfos.addElement(new TblInfoParam(tbl_name, l, selected));
                    }
                }
            }
        }

        // The table window opens only when some layer matched rows; otherwise it is hidden so an
        // old selection does not stay on screen.
        if(tblInfos.size() > 0 && nselected_total>0) {

            tableInfo.updateTable(tblInfos);
            tableInfo.pack();
            tableInfo.setVisible(true);
        } else {
            tableInfo.setVisible(false);
        }

        if(found == 0 && pickOrExam == PICK) {
            Point2D.Double point = new Point2D.Double(center[0], center[1]);
            markerList.addElement(point);
        }

        return found;
    }

    /**
     *  routine to compute symbol line array for overlay table rows
     *  and symbol line coordinates and color for each entry.
     *
     *@param overlayParam  OverlayParam.
     *@param imChanged     boolean if image has changed
     *@return              int status for computation.
     */
    private int computeSymbol(OverlayParam overlayParam, boolean imChanged) {

        // Creates or updates the overlay symbols of one table layer against imageBound. Returns -1
        // when longitude or latitude columns are unset or the table failed to read, -2 on
        // OutOfMemoryError, and 0 otherwise.
        if(overlayParam.getLonIndex() == -1 ||
                overlayParam.getLatIndex() == -1) {
            errorMsg("Ra, Dec columns not specified -- cannot read file!");
            return -1;
        }

        if(debug) {
            System.out.println("ImageViewer.computeSymbol: currentName= "+currentName
                    +" fileName= "+fileName);
            System.out.println("imchanged= "+imChanged);
            System.out.println("specChanged= "+overlayParam.specChanged());
            System.out.println("colorChanged= "+overlayParam.colorChanged());
            System.out.println("computeStatus= "+overlayParam.getComputeStatus());
        }

        try {
            // Compute status 0 means the symbols were never built, so they are built fully.
            if(overlayParam.getComputeStatus() == 0) {

                if(overlayParam.getReadStatus() != 0) {
                    errorMsg("table file "+fileName+" read error");
                    return -1;
                }

                // These locals are read only by the debug print.
                double[] lat_mm = imageBound.getImLatRange();
                double[] lon_mm = imageBound.getImLonRange();
                double[] lat_mm_2000 = imageBound.getImLatRange_2000();
                double[] lon_mm_2000 = imageBound.getImLonRange_2000();
                if(debug) {
                    System.out.println("lat_mm= "+lat_mm[0]+" "+lat_mm[1]);
                    System.out.println("lon_mm= "+lon_mm[0]+" "+lon_mm[1]);
                    System.out.println("lat_mm_2000= "+lat_mm_2000[0]+" "+lat_mm_2000[1]);
                    System.out.println("lon_mm_2000= "+lon_mm_2000[0]+" "+lon_mm_2000[1]);
                }
                // Tables with a pixelsizecol draw each symbol at its own pixel size.
                if(overlayParam.getIsPixelSymbol()) overlayParam.computePixelSymbol(imageBound);
                else overlayParam.computeSymbol(imageBound);


            } else {
                // On later calls the symbols are rebuilt only when the image or the symbol
                // settings changed; a colour-only change just recolours them.
                if(imChanged || overlayParam.specChanged() == 1) {
                    if(overlayParam.getIsPixelSymbol()) overlayParam.computePixelSymbol(imageBound);
                    else overlayParam.computeSymbol(imageBound);
                } else if(overlayParam.colorChanged() == 1) {
                    overlayParam.changeSymbolColor();
                }
            }
            // The current settings are saved so the next specChanged and colorChanged compare
            // against them.
            overlayParam.setOldSpec();
        } catch (OutOfMemoryError e) {
            return -2;
        }

        return 0;
    }

    /**
     *  function to obtain cropped sub image from an image.
     *
     */
       private Image cropImage() {

        // Returns the part of the image that fits the canvas at the current zoom and records it in
        // sx, sy, w_cropped and h_cropped. Example: canvas 640 by 640 and scale 2.5 give 256 by
        // 256. With ul_corner (-20,100) and a 300 by 300 image, sx = 0, sy = 100, and the height
        // is clipped to 300 - 100 = 200.
        w_cropped = (int)((double)canvas_sz[0]/scale + 0.5);
        h_cropped = (int)((double)canvas_sz[1]/scale + 0.5);

        sx = ul_corner[0];
        sy = ul_corner[1];

        if(sx < 0) sx = 0;
        if(sy < 0) sy = 0;

        if(sx+w_cropped > ns) w_cropped = ns - sx;
        if(sy+h_cropped > nl) h_cropped = nl - sy;

        CropImageFilter filter = new CropImageFilter(sx, sy, w_cropped, h_cropped);
        if(debug)
            System.out.println("sx= "+sx+" sy= "+sy+" w_cropped= "+
                          w_cropped+" h_cropped= "+h_cropped);

        Image image = null;

        // FITS and blank images are cropped from the stretched source; a missing source or memory
        // failure returns null.
        if(!imageType.equalsIgnoreCase("jpeg")) {
            if(mis_stretched != null) {
                try {
                    image = createImage(new FilteredImageSource(mis_stretched, filter));
                } catch(OutOfMemoryError e) {
                    errorMsg(memoryMsg);
                }
            }
        } else {
            image = createImage(new FilteredImageSource(jpgSource, filter));
             try {
                 if(mt == null) mt = new MediaTracker(this);
                 mt.addImage(image, 0);
                 mt.waitForID(0);
             } catch (Exception e) {
                 System.out.println("MediaTracker error: "+e.getMessage());
             } finally {
                 // A crop that failed (a repaint while a new JPEG is still loading) must not stay
                 // in the tracker, or the loader's wait on the same id never ends.
                 mt.removeImage(image);
             }
         }

        return image;
    }


    /**
     *  set up zoom, projection and image bound parameters of the
     *  current image and publish its properties.
     *
     */
    private void setImageProperty(String status) {

        // Copies projection facts into fields and fixes the zoom. "new" picks a fresh zoom; any
        // other status restores zoom, corner and canvas size from imhistParam. Then both param
        // objects are filled, a new ImageBound is built, the grid is marked for rebinding, and
        // image.* system properties describe the image for other parts of the program. ns, nl and
        // image must be set before the call.
        proj_status = proj.getProjectionStatus();
        imgCsys = proj.getCsys();
        imgEpoch = proj.getEpoch();
        cdelt = proj.getCdelt();
        res = Math.abs(cdelt[0]);
        cropped = image;

        // A new image starts at the top-left and gets a power-of-two zoom per axis. A side of 200
        // or less is doubled until it exceeds 200 (100 becomes 400, zoom 4). A larger side is
        // halved while it is at least the canvas size (1000 on a 640 canvas becomes 500, zoom
        // 0.5). A 300-pixel side on a 640 canvas keeps zoom 1.
        if(status.equalsIgnoreCase("new")) {
            ul_corner[0] = 0;
            ul_corner[1] = 0;
            int min = ns;
            double zoomr_x = 1.;
            if(min <= 200) {
                while(min <= 200) {
                    min *= 2;
                    zoomr_x = zoomr_x * 2.;
                }
            } else {
                while(min >= canvas_sz[0]) {
                    min /= 2;
                    zoomr_x = zoomr_x /2.;
                }
            }
            double zoomr_y = 1.;
            min = nl;
            if(min <= 200) {
                while(min <= 200) {
                    min *= 2;
                    zoomr_y = zoomr_y * 2.;
                }
            } else {
                while(min >= canvas_sz[1]) {
                    min /= 2;
                    zoomr_y = zoomr_y /2.;
                }
            }
            // The smaller of the two axis ratios is used, so the whole image fits in both
            // directions.
            scale = zoomr_x;
            if(zoomr_y < zoomr_x) scale = zoomr_y;
            if(imhistParam != null) imhistParam.setZoomParam(scale, ul_corner, canvas_sz);

        } else {
            scale = imhistParam.getZoomFactor();
            ul_corner = imhistParam.getZoomUL();
            canvas_sz = imhistParam.getCanvasSz();
        }

        if(debug)
            System.out.println("imageDim= "+ns+" "+nl+" scale= "+scale);
        imageParam.setFactor(scale);
        imageParam.setImage(image, ns, nl);
        imageParam.setUL(ul_corner);
        imageParam.setCanvasSz(canvas_sz);
        imageParam.setImageProjection(proj);

        croppedParam.setFactor(scale);
        croppedParam.setImage(cropped, ns, nl);
        croppedParam.setUL(ul_corner);
        croppedParam.setCanvasSz(canvas_sz);
        croppedParam.setImageProjection(proj);


        int[] pos = new int[2];
        pos[0] = 0;
        pos[1] = 0;
        int[] dim = new int[2];
        dim[0] = ns;
        dim[1] = nl;

        imageBound = new ImageBound(proj);

        gridProjectionSet = false;

        if(debug) {
            System.out.println("From ImageViewer.setImageProperty:");
            System.out.println("ns= "+ns+" nl= "+nl);
        }

        // Other parts of the program read this property to know whether sky coordinates are
        // available.
        if(proj_status == 0) {
            System.setProperty("image.projection.status", "true");
        } else {
            System.setProperty("image.projection.status", "false");
        }

        if(proj_status == 0) {

            lat_mm = imageBound.getImLatRange();
            lon_mm = imageBound.getImLonRange();
            lat_mm_2000 = imageBound.getImLatRange_2000();
            lon_mm_2000 = imageBound.getImLonRange_2000();

            if(debug) {
                System.out.println("ImageViewer.setImageProperty: imageBound= "+imageBound);
                boolean complete = imageBound.imCornerComplete();
                System.out.println("cornerComplete= "+complete);
                System.out.println("lat_mm= "+lat_mm[0]+" "+lat_mm[1]);
                System.out.println("lon_mm= "+lon_mm[0]+" "+lon_mm[1]);
                System.out.println("lat_mm_2000= "+lat_mm_2000[0]+" "+lat_mm_2000[1]);
                System.out.println("lon_mm_2000= "+lon_mm_2000[0]+" "+lon_mm_2000[1]);
            }

            // The pole status is read only for a valid projection; otherwise ipole keeps its
            // previous value.
            ipole = imageBound.getPoleStatus();
        }

        imageParam.setImageBound(imageBound);

        // The image centre is published with 6 decimals, together with a radius equal to half the
        // diagonal in CDELT units. Example: 1000 by 1000 pixels of 0.001 give 0.5*sqrt(1+1) ≈
        // 0.707.
        if(proj_status == 0) {

            double pix[] = new double[2];
            pix[0] = (double)ns/2.0;
            pix[1] = (double)nl/2.0;

            double[] sky = proj.pix2sky(pix);

            DecimalFormat nf = new DecimalFormat("#####0.000000");

            String centerRa = nf.format(sky[0]);
            String centerDec = nf.format(sky[1]);
            System.setProperty("image.loncenter", centerRa);
            System.setProperty("image.latcenter", centerDec);
            double rad = 0.5 * Math.sqrt(cdelt[0]*ns*cdelt[0]*ns + cdelt[1]*nl*cdelt[1]*nl);
            System.setProperty("image.radius", nf.format(rad));

            System.setProperty("image.projtype", proj.getProjType());

            String cSysString = "";
            String coord = "";
            int csys_proj = proj.getCsys();
            double epoch_proj = proj.getEpoch();

            if(debug) {
                System.out.println("setImageProperty: csyscode= "+csys_proj);
                System.out.println("setImageProperty: epoch= "+epoch_proj);
            }

            System.setProperty("image.csyscode", new Integer(csys_proj).toString());
            System.setProperty("image.epoch", new Double(epoch_proj).toString());

            // Codes 0 to 5 map to the names in the same order as csys_values; the epoch is
            // appended to the long name only for equatorial and ecliptic systems.
            if(csys_proj == 0) cSysString = "EQUJ";
            else if(csys_proj == 1) cSysString = "EQUB";
            else if(csys_proj == 2) cSysString = "ECLJ";
            else if(csys_proj == 3) cSysString = "ECLB";
            else if(csys_proj == 4) cSysString = "GAL";
            else if(csys_proj == 5) cSysString = "SGAL";
            System.setProperty("image.csys", cSysString);
            if(csys_proj == 0) coord = "Equatorial J";
            else if(csys_proj == 1) coord = "Equatorial B";
            else if(csys_proj == 2) coord = "Ecliptic J";
            else if(csys_proj == 3) coord = "Ecliptic B";
            else if(csys_proj == 4) coord = "Galactic";
            else if(csys_proj == 5) coord = "Supergalactic";
            if(csys_proj != 4 && csys_proj != 5) {
                coord = coord+new Double(epoch_proj).toString();
            }
            String ra_fmt = centerRa;
            String dec_fmt = centerDec;
            System.setProperty("image.coord", ra_fmt+" "+dec_fmt+" "+coord);

            double[] cdelt = proj.getCdelt();
            double xsize = (double)ns*Math.abs(cdelt[0]);
            double ysize = (double)nl*Math.abs(cdelt[1]);
            System.setProperty("image.xsize", nf.format(xsize));
            System.setProperty("image.ysize", nf.format(ysize));
            System.setProperty("image.rotation", new Double(proj.getCrota2()).toString());
            if(fileName != null)
                System.setProperty("image.file", fileName);
        }
        if(debug) System.out.println("setImageProperty done");
    }

    /**
     *  create the ImageStruct for the FITS image and set up the
     *  display parameters.
     *
     *@param  fitsImage   FitsImage object.
     */
    public void makeImage(FitsImage fitsImage) throws OutOfMemoryError {

        // Builds the ImageStruct for a FITS image, then sets colour model, stretch, projection and
        // size, and calls setImageProperty with the status stored in imhistParam. imhistParam must
        // be set first, since its status chooses between a fresh stretch and a recalled one.
        if(debug) System.out.println("XXX makeImage");

        if(oasisColorModel == null) oasisColorModel = new OasisColorModel();
        oasisColorModel.setTable(0);
        colorModel = oasisColorModel.getColorModel();
        if(imageStruct != null) imageStruct = null;

        String imageStatus = imhistParam.getImageStatus();
        ScaleImage scaleImage = null;
        // A new image gets colour table 0 and the default stretch chosen by ScaleImage, which is
        // stored into both imhistParam and imageParam.
        if(imageStatus.equalsIgnoreCase("new")) {

            oasisColorModel.setTable(0);
            imageStruct = new ImageStruct(fitsImage, colorModel);
            if(debug) System.out.println("XXX return from imageStruct");
            scaleImage = imageStruct.getScaleImage();
            dispMin = scaleImage.getMin();
            dispMax = scaleImage.getMax();
            percMin = scaleImage.getPercentMin();
            percMax = scaleImage.getPercentMax();
            mode = scaleImage.getMode();
            imhistParam.setScaleImage(scaleImage);
            imhistParam.setColorTbl(0);
            imhistParam.setRange(dispMin, dispMax, percMin, percMax);
            imhistParam.setMode(mode);
            imageParam.setRange(dispMin, dispMax, percMin, percMax);
            imageParam.setMode(mode);
            imageParam.setImageStatus("new");
            imageParam.setColorTable(0);

        } else {

            // A recalled image is rebuilt with its saved display range, mode and colour table.
            double[] range = imhistParam.getDispRange();
            mode = imhistParam.getMode();
            oasisColorModel.setTable(imhistParam.getColorTbl());
            colorModel = oasisColorModel.getColorModel();
            imageStruct = new ImageStruct(fitsImage, colorModel, range[0],
                    range[1], mode);
            scaleImage = imageStruct.getScaleImage();
            // The recalled stretch is what the image shows and the colour window gets.
            dispMin = scaleImage.getMin();
            dispMax = scaleImage.getMax();
            percMin = scaleImage.getPercentMin();
            percMax = scaleImage.getPercentMax();
            imageParam.setRange(dispMin, dispMax, percMin, percMax);
            imageParam.setMode(mode);
            imageParam.setColorTable(imhistParam.getColorTbl());
        }

        if(debug) System.out.println("XXX got here");
        mis_stretched = imageStruct.getImageSource();
        image = imageStruct.getImage();
        int [] pix = scaleImage.getPixels();
        proj = imageStruct.getProj();

        // ns and nl must be set before setImageProperty, which computes the zoom from them.
        nl = fitsImage.getNrows();
        ns = fitsImage.getNcols();
        setImageProperty(imageStatus);
        nl_orig = fitsImage.getNrowsOrig();
        ns_orig = fitsImage.getNcolsOrig();
        nsamp_orig = fitsImage.getSampleSize();
        // Store ImageStruct
        imageParam.setFitsImage(fitsImage);
        imageParam.setScaleImage(scaleImage);
    }

    /**
     *  display errors.
     *
     *@param  message  message string.
     */
    private void errorMsg(String message) {
        // Beeps and shows a modal error dialog; when called from the command thread, that thread
        // waits until the dialog is closed.
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(null, message,
            "Click OK", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Every event below passes null as the old value, so PropertyChangeSupport delivers it even
     * when the new value is the same object as before.
     */
    private void fireRestoreLayerCursor(String status) {
        changes.firePropertyChange("RestoreCursor", null, status);
    }


    private void fireLayerWaitCursor(String test) {
        changes.firePropertyChange("WaitCursor", null, test);
    }

    /**
     *  control methods and event listener
     *
     */

    private void fireNewBlankImageEvent() {
        changes.firePropertyChange("NewBlankImage", null, imageParam);
    }

    /**
     * Publishes file name and stretch as system properties, then fires SubImage for a sub-image
     * type or NewImage otherwise, followed by NewImageBound with the new bound.
     */
    private void fireNewImageEvent(String imageType) {

        System.setProperty("image.file", fileName);
        System.setProperty("image.range.min", String.valueOf(dispMin));
        System.setProperty("image.range.max", String.valueOf(dispMax));
        System.setProperty("image.range.mode", mode);
        if(imageType.equalsIgnoreCase("sub")) {
            changes.firePropertyChange("SubImage", null, imageParam);
        } else {
             changes.firePropertyChange("NewImage", null, imageParam);
        }
        changes.firePropertyChange("NewImageBound", null, imageBound);
    }

    private void fireNewColorHistEvent(int[] colorHist) {
        changes.firePropertyChange("NewColorHist", null, colorHist);
    }

    private void fireStretchedImageEvent() {
        System.setProperty("image.range.min", String.valueOf(dispMin));
        System.setProperty("image.range.max", String.valueOf(dispMax));
        System.setProperty("image.range.mode", mode);
        changes.firePropertyChange("StretchedImage", null, imageParam);
    }


    private void fireCanvasChangedEvent(Dimension dim) {
        changes.firePropertyChange("CanvasChanged", null, dim);
    }


    private void fireUpdateCoordLabelEvent() {
        changes.firePropertyChange("UpdateCoordLabel", null, examParam);
    }


    private void fireUpdateFocalCoordEvent() {
        changes.firePropertyChange("UpdateFocalCoord", null, examParam);
    }


    private void fireExamEvent() {
        changes.firePropertyChange("ExamArea", null, examParam);
    }


    private void fireAddLabelEvent(LabelParam labelParam) {
        changes.firePropertyChange("AddLabel", null, labelParam);
    }


    private void fireTblSelectEvent() {
        changes.firePropertyChange("TblSelect", null, "TblSelect");
    }


    private void fireNewHistEvent(ImageParam imageParam) {
        changes.firePropertyChange("NewHist", null, imageParam);
    }

    private void fireSignalEvent(SignalParam signalParam) {
        changes.firePropertyChange("Signal", null, signalParam);
    }

    private void fireFocalCursorEvent(FocalParam focalParam) {
        changes.firePropertyChange("FocalCursor", null, focalParam);
    }

    private void fireBgPixelEvent(ExamParam examParam) {
        changes.firePropertyChange("BgPixel", null, examParam);
    }

    /**
     * The canvas gets the same list object, so both draw from the same layers.
     */
    public void setLayerList(LayerList _layerList) {
        layerList = _layerList;
        canvas.setLayerList(layerList);
    }

    public void setTableInfoFrame(TableInfo _tableInfo) {
        tableInfo = _tableInfo;
    }


    /**
     * Recomputes the grid only when an image bound exists.
     */
    public void recomputeGrid() {
        if(imageBound != null)
            recomputeGrid(imageBound);
    }

    /**
     * Recomputes every Grid layer for the visible crop rectangle and zoom, binding it to bound
     * once per image, then repaints. The wait cursor and the layer cursor event are undone in
     * finally, even after a memory failure.
     */
    public void recomputeGrid(ImageBound bound) {
        setWaitCursor();
        fireLayerWaitCursor("grid");
        try {
            int nlayer = layerList.getNlayer();
            for(int l=0; l<nlayer; l++) {
                LayerObject layer = layerList.getElementAt(l);
                String type = layer.getType();
                if(type.equals("Grid")) {
                    Grid grid = layer.getGrid();
                    gridCsys = grid.getCsys();
                    gridEpoch = grid.getEpoch();
                    if(grid != null) {
                        if(bound != null && !gridProjectionSet) {
                            grid.setGridProjection(bound);
                            gridProjectionSet = true;
                        }
                        grid_ul[0] = sx;
                        grid_ul[1] = sy;
                        grid_sz[0] = w_cropped;
                        grid_sz[1] = h_cropped;
                        grid_scale = scale;
                        grid.computeGrid(gridCsys, gridEpoch, grid_ul,
                                grid_sz, grid_scale);
                    }
                }
            }
            canvas.paintImage(croppedParam);
        } catch(OutOfMemoryError e) {
            errorMsg(memoryMsg);
        } finally {
            restoreDefaultCursor();
            fireRestoreLayerCursor("grid");
        }
    }

    /**
     * Clears the canvas and forgets the current file name.
     */
    public void clearCanvas() {
        canvas.clear();
        currentName = null;
    }

    /**
     * Rebinds the annotation lists to layer 0 and recomputes every layer for a new image. It needs
     * a valid projection and at least one layer. Grids are computed for the whole image at zoom 1,
     * tables and sky graphs against the new bound, and a focal plane's stored sky position is
     * converted to pixels of the new image.
     */
    private void computeLayersForNewImage() {

        if(debug_setNewImage) System.out.println("ImageViewer.computeLayersForNewImage");
        ano = layerList.getElementAt(0).getAnnotate();
        markerList = ano.getMarkerList();
        shapeList = ano.getShapeList();
        polycurveList = ano.getCurveList();
        skysymbolList = ano.getSymbolList();
        labelList = ano.getLabelList();
        grid_ul[0] = 0;
        grid_ul[1] = 0;
        grid_sz[0] = ns;
        grid_sz[1] = nl;
        grid_scale = 1.0;

        int nlayer = layerList.getNlayer();
        if(nlayer > 0 && proj_status == 0) {
            for(int i=0; i<nlayer; i++) {

                LayerObject layer = layerList.getElementAt(i);
                String type = layer.getType();

                if(type.equals("Grid")) {
                    if(imageType.equalsIgnoreCase("fits") ||
                            imageType.equalsIgnoreCase("sub") ||
                            imageType.equalsIgnoreCase("blank")) {
                        Grid grid = layer.getGrid();
                        gridCsys = grid.getCsys();
                        gridEpoch = grid.getEpoch();
                        // A grid that exists is given the new bound and marked uncomputed so
                        // computeGrid rebuilds it.
                        if(grid == null) grid = new Grid(imageBound);
                        else {
                            grid.setBKimageBound(imageBound);
                            grid.setComputed(false);
                        }

                        if(debug_setNewImage) {
                            System.out.println("before computeGrid:  grid_sz= "+grid_sz[0]+" "+grid_sz[1]);
                            System.out.println("proj status: ns= "+proj.getNcols()+" nl= "+proj.getNrows());
                            double[] cdelt = proj.getCdelt();
                            System.out.println("cdelt= "+cdelt[0]+" "+cdelt[1]);
                        }
                        grid.computeGrid(gridCsys, gridEpoch, grid_ul,
                                grid_sz, grid_scale);
                        if(debug_setNewImage) {
                            System.out.println("return from computeGrid");
                        }
                    }
                } else if(type.equals("Table")) {
                    OverlayParam overlayParam = layer.getOverlayParam();
                    if(debug_setNewImage)
                        System.out.println("before computeSymbol: fileName="+fileName+" currentName= "+
                                currentName);
                    int symbolStatus = computeSymbol(overlayParam, true);
                    if(debug_setNewImage)
                        System.out.println("return from computeSymbol");
                } else if(type.equals("SkyGraph")) {
                    SkyGraph skyGraph = layer.getSkyGraph();
                    skyGraph.compute(imageBound);
                } else if(type.equals("Focal")) {
                    double crota2 = proj.getCrota2();
                    Focal focal = layer.getFocal();
                    focal.setResolution(res);
                    focal.setCrota2(crota2);
                    focal.read();
                    focal.rotate(focalAngle);
                    FocalParam focalParam = layer.getFocalParam();
                    int csys = focalParam.getCsys();
                    double epoch = focalParam.getEpoch();
                    double[] lonLat = focalParam.getCoord();
                    // If the focal position cannot be converted, its raw coordinates are used as
                    // if they were already in the image system.
                    double[] skyCoord = convertCoord(lonLat, csys, epoch, imgCsys, imgEpoch);
                    if(skyCoord == null) skyCoord = lonLat;
                    double[] pixCoord = proj.sky2pix(skyCoord);
                    focalParam.setFocalCx(pixCoord[0]);
                    focalParam.setFocalCy(pixCoord[1]);

                }
            }
            if(debug_setNewImage) System.out.println("finished with layers");
       }

    }

    /**
     * Chooses a stamp size whose longer side lies between 128 and 256 by halving or doubling. A
     * 300 by 200 image gives factor 0.5 and a 150 by 100 stamp; a 100-pixel image gives factor 2.
     * The stamp is built from the stretched source for FITS and from the image itself otherwise.
     */
    private void computeImageStampSize() {

        int npix = ns;
        if(nl > npix) npix = nl;

        stamp_factor = 1.0;
        while(npix > 256) {
            // npix is an int, so each halving truncates: 255 would become 127.
            npix /= 2.;
            stamp_factor /=2.;
        }
        while(npix < 128) {
            npix *= 2.;
            stamp_factor *=2.;
        }
        if(debug)
            System.out.println("ImageViewer.computeImageStampSize: stamp_factor= "+stamp_factor);
        replicateFilter = new AreaAveragingScaleFilter((int)(ns*stamp_factor),
                (int)(nl*stamp_factor));
        FilteredImageSource source;
        if(imageType.equals("fits"))
            source = new FilteredImageSource(mis_stretched, replicateFilter);
        else
            source = new FilteredImageSource(image.getSource(), replicateFilter);
        if(stampImage != null) stampImage = null;
        stampImage = Toolkit.getDefaultToolkit().createImage(source);
        imageParam.setStampImage(stampImage, stamp_factor);
        w_cropped = ns;
        h_cropped = nl;
    }


    public void setNewJPEGImage(ImHistParam imhistParam, ImFitsHdr imFitsHdr,
            ImageProjection proj) {
        // Loads a JPEG file, waits for it through the MediaTracker, and sets up size, zoom, stamp
        // and layers from the given header and projection, then fires NewImage. setImageProperty
        // runs twice: first with the stored status, then with "new" after the layers are computed,
        // so the final zoom is the one chosen for a new image.
        fileName = imhistParam.getFilename();
        this.imFitsHdr = imFitsHdr;

        this.imhistParam = imhistParam;
        this.proj = proj;
        // The glass pane is set up on the first image load, when the viewer is inside its frame.
        if(thisFrame == null) {
            thisFrame = (JFrame)getRootPane().getParent();
            glass = (JPanel)thisFrame.getGlassPane();
            glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glass.addMouseListener(new MouseAdapter() {});
            glass.addMouseMotionListener(new MouseMotionAdapter() {});
            glass.addKeyListener(new KeyAdapter() {});
        }

        image = Toolkit.getDefaultToolkit().getImage(fileName);
        try {
            if(mt == null) mt = new MediaTracker(this);
            mt.addImage(image, 0);
            mt.waitForID(0);
            mt.removeImage(image);
        } catch (Exception e) {
            System.out.println("MediaTracker error: "+e.getMessage());
        }
        jpgSource = image.getSource();
        // the type is set once jpgSource is read: a zoom run in between crops a JPEG with no source
        imageType = "jpeg";
        // a JPEG has no pixel values: the readout shows none, not the last FITS image's
        fitsImage = null;
        examParam.setPixelValue("");
        // Size comes from the header, not from the JPEG, so the header must match the file.
        ns = imFitsHdr.getNcols();
        nl = imFitsHdr.getNrows();

        // reset the image properties in the viewer class
        String imageStatus = imhistParam.getImageStatus();
        setImageProperty(imageStatus);
        computeImageStampSize();
        im_ul = new int[2];
        im_ul[0] = 0;
        im_ul[1] = 0;
        im_sz[0] = ns;
        im_sz[1] = nl;
        w_cropped = ns;
        h_cropped = nl;

        computeLayersForNewImage();
        setImageProperty("new");

        if(isVisible())
            canvas.paintImage(imageParam);

        currentName = fileName;
        imExist = true;

        fireNewImageEvent("jpg");

    }

    public void setNewImage(ImHistParam imhistParam, FitsImage fitsImage) {

        if(debug_setNewImage)
            System.out.println("ImageViewer.setNewImage");

        // Loads a FITS image: makeImage builds the pixels and zoom, then stamp, sample size and
        // layers follow. The image is painted if visible, and NewImage, plus NewHist and
        // NewColorHist for non-sub images, are fired. On OutOfMemoryError the canvas is cleared
        // and no event is fired; the wait cursor is always restored.
        this.imhistParam = imhistParam;
        fileName = imhistParam.getFilename();
        this.fitsImage = fitsImage;
        imageType = imhistParam.getImageType();
        String imageStatus = imhistParam.getImageStatus();
        if(debug_setNewImage) {
            System.out.println("fileName= "+fileName);
            System.out.println("imageType= "+imageType);
        }

        if(thisFrame == null) {
            thisFrame = (JFrame)getRootPane().getParent();
            glass = (JPanel)thisFrame.getGlassPane();
            glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            glass.addMouseListener(new MouseAdapter() {});
            glass.addMouseMotionListener(new MouseMotionAdapter() {});
            glass.addKeyListener(new KeyAdapter() {});
        }

        try{
            makeImage(fitsImage);
            if(debug_setNewImage)
                System.out.println("return from makeImage");

            // generate images with different sampling
            // factor for image stamps.
            if(!imageType.equalsIgnoreCase("sub")) {
                computeImageStampSize();
                if(debug_setNewImage)
                    System.out.println("return from computeImageStampSize");
                im_ul = fitsImage.getUL();
                im_sz[0] = fitsImage.getNcols();
                im_sz[1] = fitsImage.getNrows();
            }
            w_cropped = ns;
            h_cropped = nl;
            nsamp = fitsImage.getSampleSize();
            imageParam.setSampleSize(nsamp);
            computeLayersForNewImage();
            if(debug_setNewImage)
                System.out.println("return from computeLayersForNewImage");
            if(isVisible()) {
                canvas.paintImage(imageParam);
                if(debug_setNewImage)
                    System.out.println("finished with paintImage");
            }
            currentName = fileName;

            ScaleImage scaleImage = imageStruct.getScaleImage();
            if(debug_setNewImage) System.out.println("got scaleImage");
            int [] pixels = scaleImage.getPixels();
            // The colour histogram counts the stretched indices that listeners receive with
            // NewColorHist.
            int[] colorHist = computeColorHist(pixels);
            if(debug_setNewImage) System.out.println("got colorHist");
            imExist = true;
            fireNewImageEvent(imageType);
            if(debug_setNewImage)
                System.out.println("fired NewImageEvent");
            if(!imageType.equalsIgnoreCase("sub")) {
                fireNewHistEvent(imageParam);
                if(debug_setNewImage) System.out.println("fired NewHistEvent");
                fireNewColorHistEvent(colorHist);
                if(debug_setNewImage) System.out.println("fired NewColorHistEvent");
            }
            if(debug_setNewImage)
                System.out.println("fireNewImageEvent: imageStatus= "+imageStatus);

        } catch(OutOfMemoryError e) {
            errorMsg("ImageViewer.setNewImage: "+memoryMsg);
            imageStruct = null;
            canvas.clear();
            currentName = fileName;
            System.gc();
        } finally {
            restoreDefaultCursor();
        }
    }

    /**
     * Reads one table row's longitude and latitude, converts them to the image system when the
     * system codes differ, and draws it as a symbol or a marker. Returns the position in the image
     * system, or null when the row, a coordinate cell, the number parsing or the conversion fails.
     * Only the system codes are compared, so the same system at another epoch is not converted.
     */
    public double[] readTblData(OverlayParam overlayParam, RdTable rdTable,
                                int rowIndex, int[] listColumn, int csysValue,
                                double epoch) {


        Object[] row = rdTable.getRow(rowIndex);
        if(row == null) return null;
        if(row[listColumn[0]] == null || row[listColumn[1]] == null){
            return null;
        }

        String[] tmp = new String[2];
        tmp[0] = (String)row[listColumn[0]];
        tmp[1] = (String)row[listColumn[1]];


        double[] lonlat = new double[2];
        try {
            lonlat[0] = Double.valueOf(tmp[0]).doubleValue();
            lonlat[1] = Double.valueOf(tmp[1]).doubleValue();
        } catch(NumberFormatException e) {
            return null;
        }

        int imgCsys = proj.getCsys();
        double imgEpoch = proj.getEpoch();
        double[] skyCoord = null;

        if(csysValue != imgCsys) {
            skyCoord = convertCoord(lonlat, csysValue, epoch, imgCsys, imgEpoch);
        } else {
            skyCoord = lonlat;
        }
        if(skyCoord == null) return skyCoord;

        // Near a pole the longitude is wrapped into -180..180 to match the projection's range.
        if(ipole == 3 || ipole == 4) {
            if(skyCoord[0] > 180.0) skyCoord[0] -= 360.;
            else if(skyCoord[0] < -180.0) skyCoord[0] += 360.;
        }

        boolean isSymbol = false;

        if(overlayParam != null && overlayParam.getIsParamSymbol())
            isSymbol = true;

        if(isSymbol) {
            SkySymbol symbol = overlayParam.computeSymbol(imageBound, rowIndex);
            if(symbol != null)
                skysymbolList.addElement(symbol);
        } else {
            double[] posFeature = proj.sky2pix(skyCoord);
            Point2D.Double point = new Point2D.Double(posFeature[0], posFeature[1]);
            markerList.addElement(point);
        }
        return skyCoord;
    }


    /**
     *  Retrieve meta data.
     *
     *@param  rd      the table data
     *@param  row     int tab index where the meta data reside.
     *@param  color   String color of the footprint outline.
     */
    public double[] readMetaData(RdTable rd, int row, String color) {

        if(debug_readMetaData)
            System.out.println("readMetaData: rd= "+rd);

        // Reads one image-footprint row, draws its four corners as a closed curve in complement
        // mode in the given colour, and returns the footprint centre in sky coordinates. Returns
        // null when the row has errors or corners or centre cannot be computed.
        ImMetaData metaData = new ImMetaData(rd, row);
        boolean errStatus = metaData.getErrStatus();
        if(debug_readMetaData)
            System.out.println("errStatus= "+errStatus);
        if(errStatus) return null;

        int csys_img = proj.getCsys();
        double epoch_img = proj.getEpoch();
        if(debug_readMetaData)
            System.out.println("csys_img= "+csys_img+" epoch_img= "+epoch_img);

        Point2D.Double[] outLines = metaData.computeCorners(proj);
        if(outLines == null) return null;
        Point2D.Double[] corners = new Point2D.Double[5];
        for(int i=0; i<4; i++) {
            corners[i] = new Point2D.Double(outLines[i].getX(),
                    outLines[i].getY());
        }
        corners[4] = new Point2D.Double(outLines[0].getX(), outLines[0].getY());
        PolyCurve curve = new PolyCurve(corners);

        if(debug_readMetaData)
            System.out.println("before curve.compute");

        if(debug_readMetaData) {
            System.out.println("lon_mm_2000= "+lon_mm_2000[0]+" "+lon_mm_2000[1]);
            System.out.println("lat_mm_2000= "+lat_mm_2000[0]+" "+lat_mm_2000[1]);
        }

        curve.compute(proj, ipole, lon_mm_2000, lat_mm_2000,
            proj.getCsys(), proj.getEpoch(), true, 10.);
        curve.setComplementMode(true);
        curve.setColor(color);

        polycurveList.addElement(curve);
        if(debug_readMetaData)
            System.out.println("add to polycurveList");

        // return  the center position of the given row.
        Point2D.Double point = metaData.computeCenter(proj);
        if(point == null) return null;

        double[] lonLat = new double[2];
        lonLat[0] = point.getX();
        lonLat[1] = point.getY();

        if(debug_readMetaData)
            System.out.println("imCenter= "+lonLat[0]+" "+lonLat[1]);

        return lonLat;
    }

    /**
     *  Adds a feature to the PropertyChangeListener attribute of the
     *  ImageViewer object
     *
     *@param  l  The feature to be added to the PropertyChangeListener
     *      attribute
     */
    public synchronized void addPropertyChangeListener( PropertyChangeListener l ) {
        changes.addPropertyChangeListener( l );
    }

    /**
     *  Removes the feature from the PropertyChangeListener attribute of the
     *  ImageViewer object
     *
     *@param  l  The feature to be removed from the PropertyChangeListener
     *      attribute
     */
    public void removePropertyChangeListener( PropertyChangeListener l ) {
        changes.removePropertyChangeListener( l );
    }

    /**
     *  handles the commands and parameters sent through property
     *  change events.
     *
     *@param  evt  the property change event
     */
    public void propertyChange( PropertyChangeEvent evt ) {
        String name = evt.getPropertyName();

        if ( name.equals( "Zoom" ) ) {
            ImageParam param = (ImageParam)evt.getNewValue();
            scale = param.getFactor();
            ul_corner = param.getUL();
            canvas_sz = param.getCanvasSz();
            if(debug_zoom) {

                System.out.println("debug_zoom: ul_corner= "+ul_corner[0]+" "+ul_corner[1]);
                System.out.println("canvas_sz= "+canvas_sz[0]+" "+canvas_sz[1]);
                System.out.println("scale= "+scale);
            }
            // Zoom, Range and Color are queued only after an image has a projection; the values
            // are stored either way.
            if(proj != null) cmdList.addCmd("Zoom");

            return;

        } else if( name.equals( "Range" ) ) {
            if(imageType.equalsIgnoreCase("jpeg")) {
                errorMsg("Intensity range of JPEG image cannot be manipulated.");
                return;
            }
            ImageParam imageParam =  (ImageParam)evt.getNewValue();
            mode = imageParam.getMode();
            dispMin  = imageParam.getDispMin();
            dispMax  = imageParam.getDispMax();
            percMin = imageParam.getPercMin();
            percMax = imageParam.getPercMax();
            if(proj != null) cmdList.addCmd("Range");

        } else if ( name.equals( "Color" ) ) {
            if(imageType.equalsIgnoreCase("jpeg")) {
                errorMsg("Color range of JPEG image cannot be manipulated.");
                return;
            }
            oasisColorModel = ( OasisColorModel )evt.getNewValue();
            colorModel = oasisColorModel.getColorModel();
            if(proj != null) cmdList.addCmd("Color");

        } else if ( name.equals( "LayerControl" ) ) {
            layerList = (LayerList)evt.getNewValue();
            // Without a projection, LayerControl is queued only if a visible table or sky graph
            // can define a blank frame; otherwise the waiting layer cursor is released at once.
            if(proj == null) {

                boolean tbl_exist = false;

                    for(int l=0; l<layerList.getNlayer(); l++) {
                        LayerObject layer = layerList.getElementAt(l);
                        String type = layer.getType();
                        boolean visible = layer.getVisible();
                        if(type.equalsIgnoreCase("table") && visible) {
                            tbl_exist = true;
                            break;
                        } else if(type.equalsIgnoreCase("skygraph") && visible) {
                            tbl_exist = true;
                            break;
                        }
                    }

                    if(tbl_exist) {
                        cmdList.addCmd("LayerControl");
                    } else {
                        fireRestoreLayerCursor("all");
                    }
            } else cmdList.addCmd("LayerControl");

        } else if ( name.equals( "Signal" ) ) {
            signalParam = (SignalParam)evt.getNewValue();
            // Signals are handled only when sky positions can be converted.
            if(proj==null || proj_status != 0) return;
            cmdList.addCmd("Signal");

        } else if(name.equals("ExamState")) {
            examParam = (ExamParam)evt.getNewValue();
            String shapeName = examParam.getShape();
            if(shapeName.equals("circle")) {
                current_toggle = "Examine";
                current_shape = "circle";
            } else if(shapeName.equals("box")) {
                current_toggle = "Examine";
                current_shape = "box";
            }

        } else if(name.equals("ExamInput")) {
            // Builds an examine shape from typed sky coordinates: converts them to the image
            // system, wraps longitude near a pole, rejects positions outside the image, turns the
            // size from sky units to pixels by dividing by res, and queues ExamineArea for the new
            // shape.
            examParam = (ExamParam)evt.getNewValue();
            double[] ll_input = new double[2];
            ll_input[0] = examParam.getLon();
            ll_input[1] = examParam.getLat();
            int csys_input = examParam.getSys();
            double epoch_input = examParam.getEpoch();

            if(proj == null || proj_status == -1) return;
            int csys_img = proj.getCsys();
            double epoch_img = proj.getEpoch();
            if (debug) {
                System.out.println("From ExamInput: sky= " + ll_input[0] + " " +
                        ll_input[1] + " csys= " + csys_input + " epoch= " +
                        epoch_input);
                System.out.println("csys_img= " + csys_img + " epoch_img= " +
                        epoch_img);
            }
            double[] ll = null;
            if(csys_input != csys_img || epoch_input != epoch_img) {
                ll = convertCoord(ll_input, csys_input, epoch_input,
                    csys_img, epoch_img);
            } else {
                ll = ll_input;
            }
            if(ll == null) return;
            if(ipole == 3 || ipole == 4) {
                if(ll[0] > 180.0) ll[0] -= 360.;
                else if(ll[0] < -180.0) ll[0] += 360.;
            }
            if (debug)
                System.out.println("sky= " + ll[0] + " " + ll[1]);
            double[] pixel = proj.sky2pix(ll);
            if (debug)
                System.out.println("pix= " + pixel[0] + " " + pixel[1]);

            if(pixel[0] < 0.0 || pixel[0] >= ns ||
                    pixel[1] < 0.0 || pixel[1] >= nl) {
                errorMsg("Input location out of display range!");
                return;
            }
            String inputShape = examParam.getShape();
            if(!inputShape.equals(current_shape))
                current_shape = inputShape;
            Shape shape = null;
            if(current_shape.equals("circle")) {
                double radius = examParam.getRadius();
                // A circle may not be larger than half the image diagonal: for 300 by 300 pixels
                // the radius limit is about 212 pixels.
                double limit = Math.sqrt(ns*ns+nl*nl);
                if(radius/res > limit/2.) {
                    errorMsg("Examine radius is too big!");
                    return;
                }
                shape = new Circle(pixel[0], pixel[1], radius/res);

            } else if(current_shape.equals("box")) {
                double width = examParam.getBoxWidth();
                double height = examParam.getBoxHeight();
                if(width/res > ns/2. || height/res > nl/2.) {
                    errorMsg("Examine dimension is too big!");
                    return;
                }
                shape = new BoxShape(pixel[0], pixel[1], width/res, height/res);
            }
            // Clearing the lists first puts the new shape at index 0, the only index examArea
            // accepts.
            eraseAnnotate();

            shape_index = shapeList.size();
            shapeList.addElement(shape);
            cmdList.addCmd("ExamineArea "+shape_index);

        } else if(name.equals("LabelInput")) {

            // Places a typed label: converts its position to the image system, rejects points
            // outside the image, stores the rounded pixel position and redraws the annotations.
            LabelParam newLabel = (LabelParam)evt.getNewValue();
            double[] nlonlat = new double[2];
            nlonlat[0] = newLabel.getLon();
            nlonlat[1] = newLabel.getLat();
            int inCsys = newLabel.getSys();
            double inEpoch = newLabel.getEpoch();

            if(proj == null || proj_status == -1) return;

            if(debug) {
                System.out.println("From LabelInput: sky= "+nlonlat[0]+" "+nlonlat[1]
                    +" csys= "+inCsys+" epoch= "+inEpoch);
            }
            int imgCsys = proj.getCsys();
            double imgEpoch = proj.getEpoch();
            if(debug) System.out.println("csys_img= "+imgCsys+" epoch_img= "+imgEpoch);
            double[] ll = null;
            if(inCsys != imgCsys || inEpoch != imgEpoch) {
                ll = convertCoord(nlonlat, inCsys, inEpoch,
                    imgCsys, imgEpoch);
            } else {
                ll = nlonlat;
            }
            if(ll == null) return;

            if(debug) System.out.println("after coordTrans: sky= "+ll[0]+" "+ll[1]);
            if(ipole == 3 || ipole == 4) {
                if(ll[0] > 180.0) ll[0] -= 360.;
                else if(ll[0] < -180.0) ll[0] += 360.;
            }
            if(debug) System.out.println("took care of pole: sky= "+ll[0]+" "+ll[1]);
            double[] pixel = proj.sky2pix(ll);
            if(debug) System.out.println("sky2pix: pix= "+pixel[0]+" "+pixel[1]);
            if(pixel[0] < 0.0 || pixel[0] >= ns ||
                    pixel[1] < 0.0 || pixel[1] >= nl) {
                errorMsg("Input location out of display range!");
                return;
            }

            newLabel.setPixelCoord((int)(pixel[0]+0.5), (int)(pixel[1]+0.5));
            labelList.addElement(newLabel);

            if(debug) {
                System.out.println("addLabel to labelList: size= "+labelList.size());
                for(int i=0; i<labelList.size(); i++) {
                    LabelParam label_i = (LabelParam)(labelList.elementAt(i));
                    System.out.println("label= "+label_i.getLabel());
                    System.out.println("color= "+label_i.getColor());
                    System.out.println("lon= "+label_i.getLon());
                    System.out.println("lat= "+label_i.getLat());
                    System.out.println("xpix= "+label_i.getXpix());
                    System.out.println("ypix= "+label_i.getYpix());
                    System.out.println("csys= "+label_i.getSys());
                    System.out.println("epoch= "+label_i.getEpoch());
                }
            }
            canvas.updateAnnotate(markerList, shapeList,
                    polycurveList, skysymbolList, labelList);

        } else if(name.equals("NewFocal")) {

            // Makes the given layer the current Focal layer and copies its name string, angle and
            // centre.
            currentFocalLayer = (LayerObject)evt.getNewValue();
            focal = currentFocalLayer.getFocal();
            focalParam = currentFocalLayer.getFocalParam();
            this.focalObjStr = focalParam.getObjStr();
            this.focalAngle = focalParam.getAngle();
            this.focalCx = focalParam.getFocalCx();
            this.focalCy = focalParam.getFocalCy();

            canvas.updateFocal();
         } else if(name.equals("FocalEdit")) {

            currentFocalLayer = (LayerObject)evt.getNewValue();
            focalParam = currentFocalLayer.getFocalParam();
            this.focal = currentFocalLayer.getFocal();
            this.focalObjStr = focalParam.getObjStr();
            this.focalAngle = focalParam.getAngle();

        } else if(name.equals("NewFocalParam")) {
            // Applies edited focal settings. A changed angle rotates the outline; a changed
            // position string is parsed, converted to the image system and rejected if outside the
            // image. Otherwise the centre and readout are updated and UpdateFocalCoord is fired.
            if(proj == null || proj_status == -1) return;
            focalParam = (FocalParam)evt.getNewValue();
            currentFocalLayer.setFocalParam(focalParam);

            focalName = focalParam.getName();

            String oldObjStr = this.focalObjStr;
            this.focalObjStr = focalParam.getObjStr();
            double oldAngle = this.focalAngle;
            this.focalAngle = focalParam.getAngle();

            if(this.focalAngle != oldAngle) {
               focal.rotate(this.focalAngle);
            }

            if(!this.focalObjStr.equals(oldObjStr)) {
                ParseCoord parseCoord;
                try {
                    parseCoord = new ParseCoord(this.focalObjStr);
                } catch(IOException e) {
                    errorMsg(e.getMessage());
                    return;
                }
                double[] ll = new double[2];
                ll[0] = parseCoord.getLon();
                ll[1] = parseCoord.getLat();
                int ll_csys = parseCoord.getSys();
                double ll_epoch = parseCoord.getEpoch();
                ll = convertCoord(ll, ll_csys, ll_epoch, imgCsys, imgEpoch);
                if(ll != null) {
                    double[] pixel = proj.sky2pix(ll);
                    focalCx = pixel[0];
                    focalCy = pixel[1];
                    if(focalCx < 0.0 || focalCx >= ns ||
                        focalCy < 0.0 || focalCy >= nl) {
                        errorMsg("Input coordinate outside image range.");
                        return;
                    }
                    focalParam.setFocalCx(focalCx);
                    focalParam.setFocalCy(focalCy);
                    examParam.setCoordStr(DblFmt.simpleFmt(ll[0], 2),
                        DblFmt.simpleFmt(ll[1], 2));
                    examParam.setSys(imgCsys);
                    examParam.setEpoch(imgEpoch);
                    // The object string is rebuilt from the readout so it holds the 2-decimal
                    // position in the image system.
                    this.focalObjStr = examParam.getClon()+" "+examParam.getClat()
                        +" "+examParam.getCsys()+" "+examParam.getCepoch();

                    fireUpdateFocalCoordEvent();
                }
            }

            // update canvas.
            canvas.updateFocal();
        }
    }

    public ImageComponent getCanvas() {
        return canvas;
    }

    public ImageProjection getImageProjection() {
        return proj;
    }

    /**
     * Sets the mouse mode and its cursor on the enclosing frame; nothing happens while the viewer
     * has no frame.
     */
    public void setCurrentToggle(String toggle) {
        current_toggle = toggle;

        // set cursor symbol, on the frame that holds the viewer.
        if(thisFrame == null && getRootPane() != null) {
            thisFrame = (JFrame)getRootPane().getParent();
        }
        if(thisFrame == null) return;
        if(current_toggle.equals("Basic")) {
            thisFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        else if(current_toggle.equals("Examine")) {
            thisFrame.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR) );
        } else if(current_toggle.equals("Focal")) {
            thisFrame.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

    }


    public void setCsysOut(int csysOut) {
        this.csysOut = csysOut;
    }

    public void setFmtOut(int fmtOut) {
        this.fmtOut = fmtOut;
    }

    public void setEpochOut(double epochOut) {
        this.epochOut = epochOut;
    }

    public int getCsysOut() {
        return csysOut;
    }

    public int getFmtOut() {
        return fmtOut;
    }

    public double getEpochOut() {
        return epochOut;
    }

    /**
     * Empties every annotation list of layer 0, fetching them first if needed, and tells the
     * canvas no shape is selected.
     */
    public void eraseAnnotate() {

        if(layerList == null) return;

        if(markerList == null) {
            Annotate ano = layerList.getElementAt(0).getAnnotate();
            markerList = ano.getMarkerList();
            shapeList = ano.getShapeList();
            polycurveList = ano.getCurveList();
            skysymbolList = ano.getSymbolList();
            labelList = ano.getLabelList();
        }

        markerList.removeAllElements();
        shapeList.removeAllElements();
        polycurveList.removeAllElements();
        skysymbolList.removeAllElements();
        labelList.removeAllElements();
        canvas.updateAnnotate(markerList, shapeList,
            polycurveList, skysymbolList, labelList);
        canvas.setShapeIndex(-1);
    }

    public String getImageFilename() {
        return fileName;
    }

    public int[] getBufferedImageSize() {
        return canvas.getBufferedImageSize();
    }

    public BufferedImage getBufferedImage() {
       return canvas.getBufferedImage();
    }

    public ImFitsHdr getImFitsHdr() {
        return imFitsHdr;
    }

    public FitsHdr getFitsHdr() {
        return fitsImage.getFitsHdr();
    }


    public double getZoomFactor() {
        return scale;
    }

    /**
     * Returns a copy, so callers cannot change the viewer's corner.
     */
    public int[] getULCorner() {
        int[] ul = new int[2];
        ul[0] = ul_corner[0];
        ul[1] = ul_corner[1];
        return ul;
    }

    public int[] getCanvasSz() {
        int[] sz = new int[2];
        sz[0] = canvas_sz[0];
        sz[1] = canvas_sz[1];
        return sz;
    }

    /**
     *  called when mouse is pressed on the canvas.
     *
     *@param  m  the mouse event
     */
    public void mousePressed( MouseEvent m ) {

        if(m.getSource() == canvas) {
            try {

                if(current_toggle.equals("Basic")) {
                    eraseAnnotate();
                    cmdList.addCmd("Pick "+m.getX()+" "+m.getY());
                }

                if(current_toggle.equals("Label")) {
                    if(proj == null) return;
                    double[] pixpos = new double[2];
                    pixpos[0] = m.getX()/scale;
                    if(ul_corner[0] >=0) pixpos[0] += ul_corner[0];
                    pixpos[1] = m.getY()/scale;
                    if(ul_corner[1] >=0) pixpos[1] += ul_corner[1];


                    // Presses outside the image place no label.
                    if(pixpos[0] < 0.0 || pixpos[0] >= ns ||
                            pixpos[1] < 0.0 || pixpos[1] >= nl) return;
                    LabelParam labelParam = new LabelParam();

                     if (proj_status == 0 && fmtOut != PIXEL) {
                        double[] skypos = proj.pix2sky(pixpos);
                        if(skypos == null) return;
                        SkyCoord coord;
                        try {
                            coord = new SkyCoord(skypos[0], skypos[1], imgCsys, imgEpoch);
                            String clon_str = coord.clon(fmtOut, csysOut, epochOut);
                            String clat_str = coord.clat(fmtOut, csysOut, epochOut);
                            labelParam.setCoordStr(clon_str, clat_str);
                            labelParam.setSys(csysOut);
                            labelParam.setEpoch(epochOut);
                            labelParam.setPixelCoord((int)(pixpos[0]+0.5), (int)(pixpos[1]+0.5));

                            examParam.setCoordStr(clon_str, clat_str);
                            examParam.setSys(csysOut);
                            examParam.setEpoch(epochOut);
                        } catch(SkyCoordException e) {
                            errorMsg(e.getMessage());
                            return;
                        }
                    } else {
                        String xpix = String.valueOf((int)(pixpos[0]+0.5));
                        String ypix = String.valueOf((int)(pixpos[1]+0.5));
                        labelParam.setScreenCoord(xpix, ypix);
                        labelParam.setCsys("SCREEN");

                        examParam.setScreenCoord(xpix, ypix);
                        examParam.setCsys("SCREEN");
                    }
                    fireAddLabelEvent(labelParam);
                    fireUpdateCoordLabelEvent();
                }

                if(current_toggle.equals("Focal")) {
                    cursorx_from = m.getX();
                    cursory_from = m.getY();

                }

                if( current_toggle.equals("Examine") &&
                        (current_shape.equals("circle") || current_shape.equals("box")) ) {

                    if( select_mode == 1 ) {
                        drag_pt[0] = m.getX();
                        drag_pt[1] = m.getY();
                        drag_status = -1;
                        // The centre handle is grabbed within 5 screen pixels, the anchor within 5
                        // or less; a press away from both starts no drag.
                        if( computeDist( drag_pt, center ) < 5 )
                            drag_status = 0;
                        else if( computeDist( drag_pt, anchor ) <= 5 )
                            drag_status = 1;
                        else return;
                    }
                }
            } catch(Exception e) {
                errorMsg("Caught exception: "+e.getMessage()+"\n"
                            +"Check OasisErrLog.txt in your .oasis directory\n"
                            +"for more detail.");
                ErrorLog.writeError(e);
            }

        }

    }

    public void mouseEntered( MouseEvent m ) { }

    public void mouseExited( MouseEvent m ) { }

    /**
     * Ends any handle drag. In Focal mode the offset since the press is queued with flag 0, so
     * drawFocalPlane moves the outline by that offset.
     */
    public void mouseReleased( MouseEvent m ) {

        if(m.getSource() == canvas) {
            if( current_toggle.equals("Examine") &&
                    (current_shape.equals("circle") || current_shape.equals("box")) && proj != null ) {
                if( select_mode == 1 ) {
                    drag_status = -1;
                }
            }
        }

        if(current_toggle.equals("Focal")) {

            int deltax = m.getX()-cursorx_from;
            int deltay = m.getY()-cursory_from;
            cmdList.addCmd("Focal "+deltax+" "+deltay+" "+"0");
        }

     }


    public void mouseMoved( MouseEvent m ) { }

    /**
     * Resizes or moves the examine shape while a handle is held. Dragging the circle anchor sets
     * the radius to the distance from the centre: centre (100,100) and pointer (103,104) give 5.
     * Dragging the box anchor makes width and height twice the offsets, keeping the centre fixed.
     * Dragging the centre moves the shape and its anchor together.
     */
    public void mouseDragged( MouseEvent m ) {

        if(m.getSource() == canvas) {

            try {

                if( current_toggle.equals("Examine") &&
                        (current_shape.equals("circle") || current_shape.equals("box")) && proj != null) {

                    int[] p = new int[2];
                    p[0] = m.getX();
                    p[1] = m.getY();

                    int delta_x = p[0]-center[0];
                    if(delta_x < 0) delta_x = -delta_x;
                    int delta_y = p[1]-center[1];
                    if(delta_y < 0) delta_y = -delta_y;

                    if(drag_status != -1) {

                        if( current_shape.equals("circle") ) {
                            if( drag_status == 1 ) {

                                radius = (int)Math.sqrt( delta_x*delta_x+delta_y*delta_y );
                                anchor[0] = p[0];
                                anchor[1] = p[1];
                                intShape.setAnchor(anchor);
                                intShape.setRadius(radius);

                            } else if(drag_status == 0) {

                                center[0] = p[0];
                                center[1] = p[1];
                                anchor[0] = center[0]+radius;
                                anchor[1] = center[1];
                                intShape.setCenter(center);
                                intShape.setAnchor(anchor);
                            }
                        } else if(current_shape.equals("box")) {

                            if( drag_status == 1 ) {
                                width = 2*delta_x;
                                height = 2*delta_y;
                                anchor[0] = p[0];
                                anchor[1] = p[1];
                                intShape.setAnchor(anchor);
                                intShape.setWidth(width);
                                intShape.setHeight(height);
                            } else if(drag_status == 0) {

                                center[0] = p[0];
                                center[1] = p[1];
                                anchor[0] = center[0]+width/2;
                                anchor[1] = center[1]-height/2;
                                intShape.setCenter(center);
                                intShape.setAnchor(anchor);
                            }
                        }
                       canvas.dragShape(intShape, shape_index);
                    }
                }
            } catch(Exception e) {
                errorMsg("Caught exception: "+e.getMessage()+"\n"
                            +"Check OasisErrLog.txt in your .oasis directory\n"
                            +"for more detail.");
                ErrorLog.writeError(e);
            }
        }

    }

    /**
     *  handles mouse clicks on the canvas for the Examine and Focal toggles.
     *
     */
    public void mouseClicked( MouseEvent m ) {

        // Examine clicks come in pairs. The first creates a default shape at the click (radius 20
        // or 40 by 40 screen pixels) and clears the annotations. The second turns the shape into
        // image pixels, stores it and queues ExamineArea. Example: centre (80,60), scale 2,
        // ul_corner (10,20) give (50,50), and radius 20 becomes 10.
        if(m.getSource() == canvas) {
            try {

                if( current_toggle.equals("Examine") &&
                        (current_shape.equals("circle") || current_shape.equals("box")) && proj != null ) {
                    if(shapeList == null)
                        shapeList = layerList.getElementAt(0).getAnnotate().getShapeList();
                    if( select_mode == 0 ) {
                        center[0] = m.getX();
                        center[1] = m.getY();
                        if( current_shape.equals("circle")) radius = 20;
                        else if(current_shape.equals("box")) {
                            width = 40;
                            height = 40;
                        }
                        select_mode = 1;
                        if( current_shape.equals("circle") ) {
                            anchor[0] = center[0]+radius;
                            anchor[1] = center[1];
                            intShape = new IntCircle( center[0], center[1], radius );
                        } else if(current_shape.equals("box") ) {
                            anchor[0] = center[0]+width/2;
                            anchor[1] = center[1]-height/2;
                            intShape = new IntBox( center[0], center[1], width, height );
                        }
                        intShape.setAnchor(anchor);

                        markerList.removeAllElements();
                        shapeList.removeAllElements();
                        polycurveList.removeAllElements();
                        skysymbolList.removeAllElements();
                        labelList.removeAllElements();
                        // shape_index -1 makes the finishing click append the shape; the lists
                        // were just cleared, so it lands at index 0.
                        shape_index = -1;
                        canvas.editShape(intShape, shape_index, markerList, shapeList);
                    } else {
                        select_mode = 0;
                        sx = ul_corner[0];
                        sy = ul_corner[1];
                        if(sx < 0) sx = 0;
                        if(sy < 0) sy = 0;
                        double x_ss = ((double)center[0]/scale)+sx;
                        double y_ss = ((double)center[1]/scale)+sy;

                        if( current_shape.equals("circle") ) {
                            double radius_p = (double)radius/scale;
                            shape = new Circle( x_ss, y_ss, radius_p );
                        } else if(current_shape.equals("box")) {
                            double width_p = (double)width/scale;
                            double height_p = (double)height/scale;
                            shape = new BoxShape( x_ss, y_ss, width_p, height_p);
                        }

                        if( shape_index != -1 )
                            shapeList.setElementAt( shape, shape_index );
                        else {
                            shape_index = shapeList.size();
                            shapeList.addElement( shape );
                        }

                        cmdList.addCmd("ExamineArea "+shape_index);
                      }
                }

                // A Focal-mode click queues the click point with flag 1, so the focal plane moves
                // there.
                if(current_toggle.equals("Focal")) {
                    cmdList.addCmd("Focal "+m.getX()+" "+m.getY()+" "+"1");
                }
            } catch(Exception e) {
                errorMsg("Caught exception: "+e.getMessage()+"\n"
                            +"Check OasisErrLog.txt in your .oasis directory\n"
                            +"for more detail.");
                ErrorLog.writeError(e);
            }
        }
    }

        /**
         * Takes the new panel size as the canvas size, re-crops and repaints, then fires
         * CanvasChanged so other panels can adjust their zoom.
         */
        public void componentResized( ComponentEvent ce ) {

        Dimension dim = ce.getComponent().getSize();
        canvas_sz[0] = dim.width;
        canvas_sz[1] = dim.height;

        cropped = cropImage();

        croppedParam.setImage(cropped, ns, nl);
        croppedParam.setCanvasSz(canvas_sz);

        try {
            canvas.paintImage(croppedParam);
        } catch(OutOfMemoryError e) {
           errorMsg(memoryMsg);
        }
        fireCanvasChangedEvent(dim);
    }

    public void componentMoved( ComponentEvent ce ) { }

    public void componentShown( ComponentEvent ce ) { }

    public void componentHidden( ComponentEvent ce ) { }

    /**
     *  main : entry point for the demo program
     *
     *@param  args  args[0] is the FITS file to display
     */
    public static void main(String[] args) {
        // Demo: shows the FITS file named in args[0] in a 400 by 400 frame, setting the image
        // status to "new" as makeImage requires; a read status of -1 skips the display.
        JFrame f = new JFrame();
        ImageViewer viewer = new ImageViewer();
        f.setContentPane(viewer);
        f.setSize(400, 400);
        f.setVisible(true);
        FitsImage fitsImage = new FitsImage(args[0]);
        viewer.imhistParam = new ImHistParam();
        viewer.imhistParam.setImageStatus("new");

        if(fitsImage.getReadStatus() != -1)
            try { viewer.makeImage(fitsImage); } catch(OutOfMemoryError e){
                System.out.println("Out Of Memory makeImage");
            }

    }

}
