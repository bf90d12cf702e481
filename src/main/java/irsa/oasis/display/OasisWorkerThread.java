/*
 * Runs as a background worker that repeatedly takes command strings from the parent's shared
 * command list and splits each into tokens. It matches the first token against a fixed name table
 * and dispatches to handlers. These handlers load FITS or JPEG images, re-read sub-images, add
 * table and sky-graph layers, record coordinates, write the view as a JPEG with a matching header,
 * draw image outlines and open plots or frames. All of them read and write state held on the
 * parent Oasis object, chiefly the current image-history entry, part and plane indices, and the
 * header-editor and sub-image frames. A new multi-part FITS load stops at the header editor. It
 * finishes only when a later FitsEditor command names the same file, and a SubImage command needs
 * an image already read by one of the setNewImage paths.
 */
package irsa.oasis.display;

import irsa.fits.AsciiHeader;
import irsa.fits.FITSHeaderData;
import irsa.fits.FitsHdr;
import irsa.fits.FitsImage;
import irsa.fits.ImFitsHdr;
import irsa.fits.ImMetaData;
import irsa.fits.ImageProjection;
import irsa.oasis.archive.CatalogSearch;
import irsa.oasis.archive.VizierCatalogSearch;
import irsa.oasis.collection.CollectionViewer;
import irsa.oasis.core.OverlayParam;
import irsa.oasis.core.SkyGraph;
import irsa.oasis.fits.FITSHeaderEditor;
import irsa.oasis.util.CmdList;
import irsa.oasis.util.ErrorLog;
import irsa.oasis.util.SimpleFileFilter;
import irsa.util.BoundCircle;
import irsa.util.CmdParse;
import irsa.util.FileUtil;
import irsa.util.RdTable;
import irsa.xml.DisplayConfig;
import nom.tam.fits.Header;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageOutputStream;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ptolemy.plot.Plot;
import ptolemy.plot.QtPlot;

/**
 * <h3>Title: OasisWorkerThread </h3>
 * <p><b>Description</b><br>
 * separate the actual data processing work from the GUI event handling logic.
 *</p>
 */

public class OasisWorkerThread extends Thread {
  /**
   * Owner of every shared component; besides the references copied in the constructor, handlers
   * read and replace fields such as imhistParam, hdrEdit, subsetFrame and collectionViewer on it
   * directly each time.
   */
  private Oasis parent = null;
  private String parentThreadName = null;

  /**
   * Sole source of work for run; each command taken from it is handled to completion before the
   * next one is taken.
   */
  private CmdList cmdList = null;

  private LayerList layerList = null;
  private ImageViewer imageViewer = null;
  private LayerControl layerBean = null;
  private ImageHistory imageHistory = null;

  private CatalogSearch catsrchFrame = null;
  private VizierCatalogSearch cdsFrame = null;

  private JComboBox csysBox = null;
  private JComboBox cepochBox = null;

  private Vector plotVec = null;
  private Vector tblVec = null;

  private boolean imExist = false; // true if this module knows the existence
  // of image in imageViewer.
  private ImFitsHdr imFitsHdr_blkimg = null;
  private ImageProjection proj_blkimg = null;

  private BoundCircle boundCircle = null;
  private double boundRadius = 0;

  /**
   * Image last read by the four-argument setNewImage; readSubImage re-reads tiles into it, and
   * saveAsJPEG uses it to pick the header source and to convert view pixels back to file pixels.
   */
  private FitsImage fitsImage = null;

  /**
   * Appended to the messages of every out-of-memory report raised by the handlers.
   */
  private String memoryMsg = "Out of memory! If you have lots of layers in the Viewer, try deleting some of them.\n For more detail on memory management,  please consult Oasis online user's guide.";

  /**
   * Created on the first JPEG save and kept, so later saves reuse the same filter and chooser.
   */
  private SimpleFileFilter jpegfilter = null;
  private JFileChooser jpegChooser = null;


  /**
   * A name's position is the case number in run's switch, for example "Table" at index 4 runs
   * addTbl; adding or reordering names needs the matching case moved with it.
   */
  private String cmdNames[] = {
      "NewImage", "FitsEditor", "SubImage", "ImageHistory", "Table", "SkyGraph", "Plot",
      "NewName", "SaveCoord", "SaveJpeg", "CreateFrame", "ImOutline", "Gif"
  };

  private boolean debug = false;

  /**
   * Component references are copied once here, so if the parent later replaces one of these fields
   * this thread keeps using the old object.
   */
  public OasisWorkerThread(Oasis parent_in, String name_in,
                           String parentThreadName_in) {
    parent = parent_in;
    parentThreadName = parentThreadName_in;
    cmdList = parent.cmdList;

    layerList = parent.layerList;
    imageViewer = parent.imageViewer;
    imageHistory = parent.imageHistory;

    csysBox = parent.csysBox;
    cepochBox = parent.cepochBox;

    plotVec = parent.plotVec;

    layerBean = parent.layerBean;

    catsrchFrame = parent.catsrchFrame;
    cdsFrame = parent.cdsFrame;

  }

  /**
   * main operation loop of the thread.
   */
  public void run() {
    // The loop never ends; every command runs inside the try, so an exception from one command is
    // reported and logged and the next command is still taken.
    while (true) {
      try {
        String inputCmd = cmdList.getCmd();

        CmdParse cmdParse = new CmdParse(inputCmd);
        String[] parsedCmd = cmdParse.getParsedCmd();

        // Unknown command names give -1 and are dropped without any message.
        int cmdIndex = cmdParse.getCmdIndex(parsedCmd[0], cmdNames);
        if (cmdIndex == -1) {
          continue;
        }

        switch (cmdIndex) {

          // Token 1 is the file name; "new" makes the load start a fresh history entry.
          case 0: // NewImage
            parent.setWaitCursor();
            setNewImage(parsedCmd[1], "new");
            parent.restoreCursor();
            break;


          case 1: // FitsEditor
            parent.setWaitCursor();
            try {
              // Token 1 has the form file|part|plane[|plane...], as sent back from the header
              // editor.
              parseFitsIndex(parsedCmd[1]);
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
              parent.restoreCursor();
              break;
            }
            parent.restoreCursor();
            break;

          case 2: // SubImage
            parent.setWaitCursor();
            try {
              readSubImage();
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            parent.restoreCursor();
            break;

          case 3: // ImageHistory
            parent.setWaitCursor();
            // Token 1 is the position of an entry in the image-history list; -1 is ignored by
            // setNewImage(int).
            int index = -1;
            try {
              index = Integer.parseInt(parsedCmd[1]);
            }
            catch (NumberFormatException e) {
              parent.errorBeep("Failed to parse integer [" + parsedCmd[1] + "]");
              parent.restoreCursor();
              break;
            }

            setNewImage(index);
            parent.restoreCursor();
            break;

          case 4: // Table
            try {
              addTbl(parsedCmd[1]);
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            break;

          case 5: // SkyGraph
            parent.setWaitCursor();

            // Token 1 is the file and token 2 the integer graph type passed through to SkyGraph.
            int graph_type = -1;
            try {
              graph_type = Integer.parseInt(parsedCmd[2]);
            }
            catch (NumberFormatException e) {
              parent.errorBeep("Failed to parse integer [" + parsedCmd[2] + "]");
              parent.restoreCursor();
              break;
            }

            try {
              addSkyGraph(parsedCmd[1], graph_type);
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            parent.restoreCursor();
            break;

          case 6: // Plot
            parent.setWaitCursor();
            QtPlot qtPlot = null;
            try {
              // Builds a plot from the file named in token 1, keeps it in plotVec and lets the
              // parent listen for its property changes.
              qtPlot = new QtPlot(new Plot(), parsedCmd[1]);
              qtPlot.setStatus(false);
              qtPlot.addPropertyChangeListener(parent);
              plotVec.addElement(qtPlot);
            }
            catch (Exception e) {
              parent.errorBeep("Fail to create plot, file[" + parsedCmd[1] + "], msg=[" +
                               e.getMessage()+"]");
              e.printStackTrace();
            }
            catch (OutOfMemoryError e) {
              parent.restoreCursor();
              parent.errorBeep("addPlot: " + memoryMsg);
            }
            parent.restoreCursor();
            break;

          case 7: // NewName
            // Token 1 is the old name, token 2 the new name, token 3 the kind; for "zip" any open
            // collection viewer is closed and a new one opened on the new name, and the layers are
            // left untouched.
            if (parsedCmd[3].equals("zip")) {
              if (parent.collectionViewer != null) {
                parent.collectionViewer.setVisible(false);
                parent.collectionViewer.dispose();
                parent.collectionViewer = null;
              }
              parent.collectionViewer = new CollectionViewer(parsedCmd[2]);
              parent.collectionViewer.addPropertyChangeListener(parent);
              break;
            }

            // update title if current image's name has changed
            if (parsedCmd[3].equals("fits")) {
              // The window title changes only when the renamed file is the one on screen, while
              // the history entry is renamed either way.
              if (imageViewer.getImageFilename().equalsIgnoreCase(parsedCmd[1])) {
                parent.setTitle(parsedCmd[2]);
              }
              imageHistory.setNewName(parsedCmd[1], parsedCmd[2]);
            }
            // Layer names are updated for every kind except zip, which left the switch above.
            layerBean.setNewName(parsedCmd[1], parsedCmd[2], parsedCmd[3]);
            break;

          case 8: // SaveCoord
            parent.setWaitCursor();
            try {
              // Acts on the signal parameters the parent holds at the moment the command is
              // handled.
              saveCoord(parent.signalParam);
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            parent.restoreCursor();
            break;

          case 9: // SaveJpeg
            parent.setWaitCursor();
            try {
              saveAsJPEG();
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            parent.restoreCursor();
            break;

          case 10: // CreateFrame
            parent.setWaitCursor();
            try {
              // Token 1 chooses the search frame, case-insensitively; any other value shows
              // nothing.
              if (parsedCmd[1].equalsIgnoreCase("irsa")) {
                catsrchFrame.createContent();
                catsrchFrame.pack();
                catsrchFrame.setVisible(true);
                catsrchFrame.repaint();
              }
              else if (parsedCmd[1].equalsIgnoreCase("cds")) {
                cdsFrame.createContent();
                cdsFrame.pack();
                cdsFrame.setVisible(true);
                cdsFrame.repaint();
              }
            }
            catch (OutOfMemoryError e) {
              parent.restoreCursor();
              parent.errorBeep(memoryMsg);
            }
            parent.restoreCursor();
            break;

          case 11: // ImOutline
            parent.setWaitCursor();
            try {
              drawImageOutline(parsedCmd[1]);
            }
            catch (IOException e) {
              parent.errorBeep(e.getMessage());
            }
            parent.restoreCursor();
            break;

          case 12: // GIF
            parent.setWaitCursor();
            // Hands the file named in token 1 to the browser as a file: URL.
            BrowserControl.displayURL("file:" + parsedCmd[1]);
            parent.restoreCursor();
            break;

          default:
            break;
        }

      }
      catch (Exception e) {
        // Also catches runtime failures such as a command with too few tokens, where indexing
        // parsedCmd throws; the cursor is restored here because the case's own restore was
        // skipped.
        String err_string = "Caught exception: " + e.getMessage() + "\n" +
            "Check OasisErrLog.txt in your .oasis directory\n" +
            "for more detail.";
        parent.errorBeep(err_string);
        ErrorLog.writeError(e);
        parent.restoreCursor();
      }
    }
  }

  /**
   * Splits "file|part|p1|p2..." at '|' and loads that part and planes; for example "a.fits|1|2|3"
   * gives file "a.fits", part 1 and planes {2, 3}.
   */
  private void parseFitsIndex(String cmdString) throws IOException {
    int split_idx1 = cmdString.indexOf('|');
    String fname_in = null;
    String pidx_string = null;
    String plidx_string = null;

    if (split_idx1 != -1) {
      fname_in = cmdString.substring(0, split_idx1);
      String rem_str = cmdString.substring(split_idx1 + 1);

      int split_idx2 = rem_str.indexOf('|');
      if (split_idx2 != -1) {
        pidx_string = rem_str.substring(0, split_idx2);
        plidx_string = rem_str.substring(split_idx2 + 1);
      }
    }

    int tmp_i = 0;
    int part_index = 0;
    try {
      // With no '|' in the command pidx_string stays null, and parseInt(null) throws
      // NumberFormatException, which becomes the IOException below.
      part_index = Integer.parseInt(pidx_string);
    }
    catch (NumberFormatException e) {
      throw new IOException("Failed to parse integer [" + pidx_string + "]");
    }

    String s = plidx_string;
    int s_count = 0;
    int s_idx = s.indexOf('|');

    int[] plane_index = null;
    // A single value without further separators gives a one-element plane array.
    if (s_idx == -1) {
      plane_index = new int[1];
      try {
        plane_index[0] = Integer.parseInt(plidx_string);
      }
      catch (NumberFormatException e) {
        throw new IOException("Failed to parse integer [" + plidx_string + "]");
      }
    }
    else {
      // First pass only counts separators; the number of planes is one more, so "2|3|4" has two
      // separators and three planes.
      while (s_idx != -1) {
        s_count++;
        if (s.length() > s_idx) {
          s = s.substring(s_idx + 1);
          s_idx = s.indexOf('|');
        }
        else {
          s_idx = -1;
        }
      }

      s_count++;
      plane_index = new int[s_count];
      for (int i = 0; i < s_count; ++i) {
        plane_index[i] = 0;
      }

      // Second pass parses each field before a separator, shortening the string as it goes; an
      // empty field such as the middle of "2||3" fails to parse and aborts the load.
      s_count = 0;
      tmp_i = plidx_string.indexOf('|');
      while (tmp_i != -1) {
        String s1 = plidx_string.substring(0, tmp_i);

        try {
          plane_index[s_count] = Integer.parseInt(s1);
        }
        catch (NumberFormatException e) {
          throw new IOException("Failed to parse integer [" + s1 + "]");
        }

        s_count++;
        if (plidx_string.length() > tmp_i) {
          plidx_string = plidx_string.substring(tmp_i + 1);
          tmp_i = plidx_string.indexOf('|');
        }
        else {
          tmp_i = -1;
        }
      }

      // What remains after the last separator is the final plane.
      try {
        plane_index[s_count] = Integer.parseInt(plidx_string);
      }
      catch (NumberFormatException e) {
        throw new IOException("Failed to parse integer [" + plidx_string + "]");
      }
    }

    setNewImage(fname_in, part_index, plane_index);
  }

  /**
   * Makes the history entry at index the current image: the current entry is pushed back into the
   * history first, then the chosen entry is loaded as "old" so its stored part, planes and subset
   * are reused.
   */
  private void setNewImage(int index) {
    if (index == -1) {
      return;
    }

    // add current imhist_param to image history list
    if (parent.imhistParam != null) {
      imageHistory.addImage(parent.imhistParam);
      parent.imhistParam = null;
    }

    Vector vec = imageHistory.getParamList();
    parent.imhistParam = (ImHistParam) vec.elementAt(index);

    setNewImage(parent.imhistParam.getFilename(), "old");
  }

  /**
   * Loads a file as a new image ("new") or reloads the current history entry ("old"); for "old"
   * parent.imhistParam must already hold the entry, since only "new" creates one.
   */
  private void setNewImage(String fname, String status) {
    // Any open sub-image frame is hidden before the load, whatever the outcome.
    if (parent.subsetFrame != null) {
      parent.subsetFrame.setVisible(false);
    }

    if (fname == null)
      return;

    if (debug) {
      System.out.println("XXX setNewImage2: fname = [" + fname + "]");
      System.out.println("status = [" + status + "]");
    }

    // add current imhist_param to image history list
    if (status.equalsIgnoreCase("new")) {
      if (parent.imhistParam != null) {
        imageHistory.addImage(parent.imhistParam);
        parent.imhistParam = null;
      }
      parent.imhistParam = new ImHistParam();
      parent.imhistParam.setFilename(fname);
    }
    parent.imhistParam.setImageStatus(status);

    // The suffix is the text after the last dot, empty when there is none; only "jpg" in any case
    // takes the JPEG path, so ".jpeg" or a name without a dot is read as FITS.
    int dot_index = fname.lastIndexOf('.');
    String suffix = "";
    if (dot_index != -1) {
      suffix = fname.substring(dot_index + 1);
    }

    if (suffix.equalsIgnoreCase("jpg")) {
      if (status.equalsIgnoreCase("new")) {
        parent.imhistParam.setImageType("jpg");
      }
      ImFitsHdr jpeghdr = null;
      try {
        jpeghdr = new ImFitsHdr(fname);
      }
      catch (Exception e) {
        ErrorLog.writeError(e);
        parent.errorBeep("Failed to read JPEG header: " + e.getMessage());
        return;
      }

      parent.setTitle(fname);
      parent.im_file = fname;
      // create imageProjection
      ImageProjection proj = new ImageProjection(jpeghdr);

      // set csys, cepoch for this image
      int csys = proj.getCsys();
      double cepoch = proj.getEpoch();
      // The projection's coordinate-system code is used directly as the combo-box index.
      csysBox.setSelectedIndex(csys);
      // The epoch is truncated, so 2000.0 selects index 0 and 1950.0 index 1; any other epoch
      // leaves the box as it was.
      if ( (int) cepoch == 2000) {
        cepochBox.setSelectedIndex(0);
      }
      else if ( (int) cepoch == 1950) {
        cepochBox.setSelectedIndex(1);
      }

      // set proj to layerBean
      layerBean.setNewImage(fname, proj);

      // tell imageViewer that a new image has been added
      imageViewer.setNewJPEGImage(parent.imhistParam, jpeghdr, proj);

    }
    else { // assume fits

      if (status.equalsIgnoreCase("new")) {
        parent.imhistParam.setImageType("fits");
      }
      FitsHdr fitshdr = new FitsHdr(fname);

      int read_status = fitshdr.getReadStatus();
      if (debug) {
        System.out.println("XXX read_status = [" + read_status + "]");
      }

      Vector header_vec = fitshdr.getHeaderVec();

      // A header editor left from a previous image is hidden and dropped before a new one may be
      // opened.
      if (parent.hdrEdit != null) {
        parent.hdrEdit.setVisible(false);
        parent.hdrEdit = null;
      }

      int part_index = 0;
      int[] plane_index = null;
      if (status.equalsIgnoreCase("new")) {
        // A new file with more than one header is not loaded here; the editor lets the user pick a
        // part and planes, and the load is completed by the three-argument setNewImage from a
        // FitsEditor command.
        if (header_vec.size() > 1) {
          parent.hdrEdit = new FITSHeaderEditor(fname);
          parent.hdrEdit.setVisible(true);
          parent.hdrEdit.pack();
          parent.hdrEdit.addPropertyChangeListener(parent);

          imageViewer.clearCanvas();

          return;
        }

      }
      else {
        part_index = parent.imhistParam.getPartIndex();
      }

      // The primary header must exist even when an "old" load will use another part.
      FITSHeaderData temp = fitshdr.getHeaderData(0);
      if (temp == null) {
        parent.errorBeep("No data in the FITS file!");
        return;
      }
      if (status.equalsIgnoreCase("new")) {
        plane_index = new int[1];
        plane_index[0] = 1; // always start plane_index from 1
        // if it is multi-plane, display(pop up) plane_index frame for it
        if (temp.naxes >= 3) {
          if (temp.naxis[2] > 1) {
            parent.hdrEdit = new FITSHeaderEditor(fname);
            parent.hdrEdit.setVisible(true);
            parent.hdrEdit.pack();
            parent.hdrEdit.addPropertyChangeListener(parent);
          }
        }
      }
      else {
        // An "old" load reuses the planes stored in its history entry.
        plane_index = parent.imhistParam.getPlaneIndex();
      }

      setNewImage(fitshdr, part_index, plane_index, status);
      if (debug) {
        System.out.println("XXX return from setNewImage4");
      }
    }
  }

  /**
   * Completes a load chosen in the header editor; the part and planes are stored on the parent
   * before any check, so they are set even when the load is refused.
   */
  private void setNewImage(String fname, int part_index, int[] plane_index) {
    parent.planeIndex = plane_index;
    parent.partIndex = part_index;

    if (fname == null) {
      if (parent.hdrEdit != null) {
        parent.hdrEdit.setVisible(false);
        parent.hdrEdit = null;
      }
      parent.errorBeep("ERROR: Filename from hdrEditor is null.");
      return;
    }

    // The file must be the one the current history entry was created for by the earlier NewImage,
    // otherwise nothing is loaded.
    if (fname.equalsIgnoreCase(parent.imhistParam.getFilename()) == false) {
      parent.errorBeep("Filename from hdrEditor is different from  filename in Oasis.");
      return;
    }

    FitsHdr fitshdr = new FitsHdr(fname);
    // A read status of -1 clears the canvas and reports the header's own error message.
    if (fitshdr.getReadStatus() == -1) {
      imageViewer.clearCanvas();
      parent.errorBeep(fitshdr.getErrMsg());
      return;
    }
    setNewImage(fitshdr, part_index, plane_index, "new");
  }

  /**
   * Reads the chosen part and planes of an already-read header into a FitsImage, sets up
   * projection, coordinate boxes and the sub-image frame, and hands the image to the viewer;
   * status "new" computes and stores subsampling, "old" reuses the history entry's values.
   */
  private void setNewImage(FitsHdr fitshdr, int part_index, int[] plane_index,
                           String status) {
    if (debug) {
      System.out.println("XXX setNewImage4");
    }

    // add current imhist_ param to image history list
    imageHistory.addImage(parent.imhistParam);

    parent.planeIndex = plane_index;
    parent.partIndex = part_index;

    // Parts are counted from 0, so a file with 3 headers accepts part indices 0 to 2.
    if (part_index >= fitshdr.getHeaderVec().size()) {
      imageViewer.clearCanvas();
      parent.errorBeep("Index:["+part_index + "] is out of FITS multi-part range.");
      return;
    }

    FITSHeaderData temp = fitshdr.getHeaderData(part_index);
    if (debug) {
      System.out.println("XXX getHeaderData");
    }

    try {
      ImFitsHdr imFitsHdr = new ImFitsHdr(temp);

      if (imFitsHdr.getReadStatus() == -1) {
        parent.errorBeep(imFitsHdr.getErrMsg());
        return;
      }
      if (debug) {
        System.out.println("XXX create imFitsHdr");
      }

      if (imFitsHdr.getNdim() == 0) {
        imageViewer.clearCanvas();
        parent.errorBeep("This FITS extension does not contain image data.");
        return;
      }

      int nsamp = 1;
      int[] subset_ul = null;
      int[] subset_sz = null;

      if (status.equalsIgnoreCase("new")) {
        // subsample only if image is bigger than 1M pixels
        int nrows = imFitsHdr.getNrows();
        int ncols = imFitsHdr.getNcols();

        // The product is taken in long so large images cannot overflow int; 50000 x 50000 is 2.5e9
        // pixels, above the int range.
        long npixel = (long) nrows * (long) ncols;

        // 1048576 = 1024 * 1024
        final int maxpix = 1048576;

        // Halving both axes quarters the pixel count; a 4096 x 4096 image has 16,777,216 pixels,
        // becoming 4,194,304 with nsamp 2 and 1,048,576 with nsamp 4, where the loop stops because
        // the limit is not exceeded.
        while (npixel > maxpix) {
          npixel /= 4;
          nsamp *= 2;
        }

        // store subset info into param class
        subset_ul = new int[] {
            0, 0}

        ;
        // The first size element is ncols/nsamp and the second nrows/nsamp, so the 4096 x 4096
        // example stores {1024, 1024} with corner {0, 0}.
        int y = ncols / nsamp;
        int x = nrows / nsamp;

        subset_sz = new int[] {
            y, x}

        ;

        parent.imhistParam.setSubsetParam(nsamp, subset_ul, subset_sz);
      }
      else {
        // An "old" load reads the same region and sampling as when the entry was first shown.
        subset_ul = parent.imhistParam.getSubsetUL();
        subset_sz = parent.imhistParam.getSubsetSz();
        nsamp = parent.imhistParam.getSampleSize();
      }

      // create fits image class to access data
      if (fitsImage != null) {
        fitsImage = null;
      }

      fitsImage = new FitsImage(fitshdr, subset_ul, subset_sz, nsamp,
                                part_index, plane_index);
      if (debug) {
        System.out.println("XXX create fitsImage");
      }

      // On a read failure the canvas is cleared and fitsImage keeps the failed object, which
      // readSubImage will later find non-null.
      if (fitsImage.getReadStatus() == -1) {
        imageViewer.clearCanvas();
        parent.errorBeep("Image file read failure: \n" +
                         fitsImage.getErrMsg());
        return;
      }

      // Only a new load records part and planes, once they are read; an old load keeps what the
      // entry already holds.
      if (status.equalsIgnoreCase("new")) {
        parent.imhistParam.setPartIndex(part_index);
        parent.imhistParam.setPlaneIndex(plane_index);
        imageHistory.refresh();
      }

      // Missing projection information is reported as a warning and switches the layers' screen
      // visibility off; the image is still shown.
      parent.projWarning = fitsImage.getProjStatus();
      if (parent.projWarning) {
        parent.errorBeep("Warning: Image do not contain sufficient \n" +
                         "projection information: \n" +
                         fitsImage.getProjMsg());
        layerBean.setScreenVisStatus(false);
      }
      else {
        layerBean.setScreenVisStatus(true);
      }

      // The title is the name after the last separator, or the whole name when there is none
      // (index -1).
      int t = temp.fname.lastIndexOf(File.separator);
      parent.setTitle(temp.fname.substring(t+1) );
      parent.im_file = temp.fname;

      // create imageProjection
      ImFitsHdr fhdr = fitsImage.getImFitsHdr();
      ImageProjection proj = new ImageProjection(fhdr);
      if (debug) {
        System.out.println("XXX create imageProjection");
      }

      // set csys, cepoch for this image
      int csys = proj.getCsys();
      double cepoch = proj.getEpoch();
      csysBox.setSelectedIndex(csys);
      if ( (int) cepoch == 2000) {
        cepochBox.setSelectedIndex(0);
      }
      else if ( (int) cepoch == 1950) {
        cepochBox.setSelectedIndex(1);
      }

      // if no RdSubImage, gets created, adds it as a propertychange listener to
      // ImageViewer.java
      if (parent.subsetBean == null) {
        parent.subsetBean = new RdSubImage();
        imageViewer.addPropertyChangeListener(parent.subsetBean);
        // add Oasis as a property change listener of RdSubImage
        parent.subsetBean.addPropertyChangeListener(parent);
      }

      // The sub-image frame is created once and reused for later images.
      if (parent.subsetFrame == null) {
        parent.subsetFrame = new JFrame();
        parent.subsetFrame.setTitle("Read Sub-Image");
        parent.subsetFrame.setContentPane(parent.subsetBean);
      }

      // The frame for reading a sub-image is shown only when the image was subsampled, and hidden
      // for full-resolution loads.
      if (nsamp > 1) {
        parent.subsetFrame.pack();
        parent.subsetFrame.setVisible(true);
        parent.subsetFrame.repaint();
      }
      else {
        parent.subsetFrame.setVisible(false);
      }

      // set proj to layerBean
      layerBean.setNewImage(temp.fname, proj);
      if (debug) {
        System.out.println("XXX return from layerBean.setNewImage");
      }

      // tell imageViewer that a new image has been added
      imageViewer.setNewImage(parent.imhistParam, fitsImage);
      imExist = true;
      if (debug) {
        System.out.println("XXX return from imageViewer.setNewImage");
      }

      System.gc();

    }
    catch (OutOfMemoryError e) {
      parent.restoreCursor();
      System.gc();
      parent.errorBeep("setNewImage 4: " + memoryMsg);

    }
  }

  /**
   * adds the coordinates of the selected table rows to the coordinate history.
   * @param param SignalParam
   * @throws IOException
   */
  private void saveCoord(SignalParam param) throws IOException {

    try {
      // Only signals named "SaveCoord" do anything; other signals return without effect.
      if (param.getSignalName().equals("SaveCoord")) {
        LayerObject layer = null;
        String tblName = param.getTblName();
        int nlayer = layerList.getNlayer();
        RdTable table = null;
        String filename = null;
        String type = null;

        ImMetaData imMeta = null;
        Point2D.Double imCenter = null;
        OverlayParam overlayParam = null;
        CsysFmt sc = null;
        String csys = null;
        String cepoch = null;
        int idx = -1;
        String coord[] = null;
        String localCsys = null;
        String localCepoch = null;
        int lonIndex = -1;
        int latIndex = -1;
        String tbl_p_fname = null;

        int tblCount = 0;
        // Every Table or SkyGraph layer whose file name equals the signalled table name is
        // processed, so duplicate layers of one file each add their coordinates.
        for (int i = 0; i < nlayer; i++) {
          layer = layerList.getElementAt(i);
          type = layer.getType();
          if (type.equals("Table") || type.equals("SkyGraph")) {
            filename = layer.getFilename();
            tbl_p_fname = filename.substring(filename.lastIndexOf(File.separator) + 1);
            if (filename.equals(tblName)) {
              int[] index = param.getSelectedIndex();
              int nselect = index.length;
              int nrows = 0;
              coord = new String[2];
              double local_epoch = 2000.0;
              int idx_counter = 0;
              double col_epoch = 2000.0;
              lonIndex = -1;
              latIndex = -1;
              sc = new CsysFmt();
              localCsys = null;
              localCepoch = null;
              // For a table layer the coordinate system, epoch and longitude and latitude column
              // indices come from its overlay settings and are the same for all selected rows.
              if (type.equals("Table")) {
                overlayParam = layer.getOverlayParam();
                sc.sys2Csys(overlayParam.getCsysValue(), overlayParam.getEpochValue());
                localCsys = sc.getCsys();
                localCepoch = sc.getCepoch();
                lonIndex = overlayParam.getLonIndex();
                latIndex = overlayParam.getLatIndex();
              }
              table = new RdTable(filename);

              // An open failure is reported, and the loop goes on with the remaining layers.
              if (table.open() == -1) {
                parent.errorBeep("Table file open error.");
              }
              else {
                Object[] dataRow = null;
                String localLat = null;

                for (int m = 0; m < nselect; m++) {
                  if (type.equals("Table")) { //RA, Dec
                    dataRow = table.getRow(index[m]);

                    // Selected rows that are missing or have an empty longitude or latitude are
                    // skipped.
                    if (dataRow != null && dataRow[lonIndex] != null &&
                        dataRow[latIndex] != null) {
                      coord[0] = (String) dataRow[lonIndex];
                      coord[1] = (String) dataRow[latIndex];
                      parent.coordHistory.addCoord(coord[0], coord[1], localCsys, localCepoch);

                    }
                  }
                  else if (type.equals("SkyGraph")) { // center of the image, metatbl

                    // For a sky-graph layer each selected row describes an image; its center is
                    // saved in that image's own coordinate system and epoch.
                    imMeta = new ImMetaData(table, index[m]);
                    if (imMeta.getErrStatus() == false) {
                      imCenter = imMeta.getImCenter();
                      coord[0] = String.valueOf(imCenter.getX());
                      coord[1] = String.valueOf(imCenter.getY());
                      sc.sys2Csys(imMeta.getCsys(), imMeta.getEpoch());
                      localCsys = sc.getCsys();
                      localCepoch = sc.getCepoch();
                      parent.coordHistory.addCoord(coord[0], coord[1], localCsys, localCepoch);

                    }
                  }
                }
                table.close();
              }
            }

          }
        }
      }
    }
    catch (OutOfMemoryError e) {
      parent.restoreCursor();
      throw new IOException("saveCoord: " + memoryMsg);
    }
  }

  /**
   * Builds an image header from one FITS header and throws when it cannot be read or has no image
   * axes.
   */
  private ImFitsHdr makeImFitsHdr(FITSHeaderData header) throws IOException {

    ImFitsHdr imHdr = new ImFitsHdr(header);

    if (imHdr.getReadStatus() == -1) {
      throw new IOException(imHdr.getErrMsg());
    }

    if (imHdr.getNdim() == 0) {
      throw new IOException("Fits file contains no image data.");
    }

    return imHdr;
  }

  /**
   * Collects image headers from a FITS file or an ASCII .hdr file and asks the viewer to draw
   * their outlines; the suffix is the text after the last dot, or the whole argument when it has
   * none.
   */
  private void drawImageOutline(String cmdStart) throws IOException {
    
    String suffix = cmdStart.substring(cmdStart.lastIndexOf('.') + 1);

    if (!suffix.equalsIgnoreCase("fits") && !suffix.equalsIgnoreCase("fit") && !suffix.equalsIgnoreCase("hdr")) {
      throw new IOException("This method only accept .fits or .hdr file");
    }

    Vector imHdr_vec = new Vector(5,5);
    ImFitsHdr imHdr = null;
    FitsHdr fitsHdr = null;

    if (suffix.equalsIgnoreCase("fits") || suffix.equalsIgnoreCase("fit")) {
      fitsHdr = new FitsHdr(cmdStart);
      int read_status = fitsHdr.getReadStatus();
      if (read_status == -1) {
        throw new IOException(fitsHdr.getErrMsg());
      }

      Vector header_vec = fitsHdr.getHeaderVec();
      int vec_size = header_vec.size();
      FITSHeaderData hdr = null;

      // A single header is used as is; with several, the loop starts at 1 and skips the primary
      // header.
      if (vec_size < 1) {
        throw new IOException("Fits header contains no data.");
      }
      else if (vec_size == 1) {
        try {
          hdr = fitsHdr.getHeaderData(0);

          imHdr = makeImFitsHdr(hdr);
          imHdr_vec.addElement(imHdr);
        }
        catch (IOException e) {
          throw new IOException(e.getMessage());
        }
      }
      else if (vec_size > 1) {
        // Any extension without image data aborts the whole call, so nothing is drawn for the
        // file.
        for (int i = 1; i < vec_size; i++) {
          try {
            hdr = fitsHdr.getHeaderData(i);
            imHdr = makeImFitsHdr(hdr);
            imHdr_vec.addElement(imHdr);
          }
          catch (IOException e) {
            throw new IOException(e.getMessage());
          }
        } 
      }

    }
    else if (suffix.equalsIgnoreCase("hdr")) {
      AsciiHeader asciiHdr = null;
      try {
        // A .hdr file holds FITS header cards as text and gives exactly one outline.
        asciiHdr = new AsciiHeader(cmdStart);
        Header str = asciiHdr.getHeader();
        imHdr = new ImFitsHdr(str, cmdStart);
        imHdr_vec.addElement(imHdr);
      }
      catch (IOException e) {
        throw new IOException(e.getMessage());
      }
    }

    try {
      imageViewer.drawImageOutline(imHdr_vec);
    }
    catch (IOException e) {
      throw new IOException(e.getMessage());
    }
  }

  /**
   * Asks for a file, writes the current view as a maximum-quality JPEG with chroma subsampling
   * turned off, then writes a .hdr file beside it describing where the view lies in the image.
   */
  private void saveAsJPEG() throws IOException {

    if (jpegfilter == null) {
      String jpgfilterType[] = new String[3];
      jpgfilterType[0] = "jpg";
      jpgfilterType[1] = "jpeg";
      jpgfilterType[2] = "jfif";

      String desc = "JPEG Images (.jpg, .jpeg, .jfif, .JPG, .JPEG, .JFIF)";
      jpegfilter = new SimpleFileFilter(jpgfilterType, desc);
    }

    if (jpegChooser == null) {
      jpegChooser = new JFileChooser();
      jpegChooser.addChoosableFileFilter(jpegfilter);
      jpegChooser.setFileFilter(jpegfilter);
      jpegChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
    }

    // always starting from the user's current default directory
    String str = System.getProperty("user.dir");
    File filedir = new File(str);
    jpegChooser.setCurrentDirectory(filedir);

    int retval = jpegChooser.showOpenDialog(this.parent);
    String full_name = null;
    File f = null;
    if (retval == JFileChooser.APPROVE_OPTION) {
      f = jpegChooser.getSelectedFile();
    }

    // Cancelling the dialog leaves f null, and nothing is written.
    if (f == null) {
      return;
    }
    full_name = f.getName();

    str = f.getParent();
    if (str != null) {
      System.setProperty("user.dir", str);
    }

    // Names not ending in jpg or jpeg get ".jpg": "map.png" becomes "map.jpg" and "map" becomes
    // "map.jpg".
    int extIndex = full_name.lastIndexOf('.');
    String suffix = "";
    if (extIndex != -1) {
      suffix = full_name.substring(extIndex + 1);
    }

    // if the suffix is jpg or jpeg, do nothing, if it is something else, append jpg to it.
    if (suffix.equalsIgnoreCase("jpg") ||
        suffix.equalsIgnoreCase("jpeg")) {
    }
    else {
      String jpegonly = (extIndex != -1) ? full_name.substring(0, extIndex) : full_name;
      jpegonly += ".jpg";

      f = new File(str + "/" + jpegonly);
    }
  
    BufferedImage imOrig = imageViewer.getBufferedImage();

    try {
      ImageTypeSpecifier imType = ImageTypeSpecifier.createFromRenderedImage(imOrig);
    // The first JPEG writer able to encode this image type is used; if there is none, next()
    // throws and the catch below reports it.
    ImageWriter writer = ImageIO.getImageWriters(imType, "jpg").next();

    ImageWriteParam jpegParams = writer.getDefaultWriteParam();
    jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // Quality 1.0 is the highest the JPEG writer accepts, and subsampling 1,1 keeps every source
    // pixel.
    jpegParams.setCompressionQuality(1.0f);
    jpegParams.setSourceSubsampling(1,1,0,0);
    IIOMetadata imMetaData = writer.getDefaultImageMetadata(imType, jpegParams);

    String metaFmtName = imMetaData.getNativeMetadataFormatName();
    Node mdTree = imMetaData.getAsTree(metaFmtName);
    // look for the sof node among the children of the last node of the tree
    Node lastChild = mdTree.getLastChild();
    if (lastChild != null) {
      NodeList childNodes = lastChild.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++) {
        Node sof = childNodes.item(i);
        // A frame header with three components means a colour image; setting the first component's
        // sampling factors to 1 keeps the colour channels at full resolution relative to it.
        if (sof.getNodeName().equalsIgnoreCase("sof") && sof.hasChildNodes() &&
            sof.getChildNodes().getLength() == 3) {
          // chrominanceChannelSpecs has attributes HsamplingFactor and VsamplingFactor
          Node chrominanceChannelSpecs = sof.getFirstChild();
          NamedNodeMap attrs = chrominanceChannelSpecs.getAttributes();
          attrs.getNamedItem("HsamplingFactor").setNodeValue("1");
          attrs.getNamedItem("VsamplingFactor").setNodeValue("1");

          // The edited tree only takes effect once it is written back into the metadata.
          imMetaData.setFromTree(metaFmtName, mdTree);
          break;
        }
      }
    }
    FileImageOutputStream fileOut = new FileImageOutputStream(f);
    writer.setOutput(fileOut);

    // The writer is disposed and the stream flushed even when writing fails; the stream is closed
    // only after a successful write.
    try {
      writer.write(null, new IIOImage(imOrig, null, imMetaData), null);
    } finally {
      writer.dispose();
      fileOut.flush();
    }
    fileOut.close();


    }
    catch (Exception e) {
      throw new IOException("Failed to convert BufferedImage to JPEG file: " + e.getMessage());
    }

    // now write out the image header in the same directory,
    // with the same base name as the jpeg image but with .hdr extension.

    FitsHdr fhdr = null;
    ImFitsHdr imhdr = null;

    // The header source follows the image shown: a JPEG keeps its own header.
    boolean jpegShown = parent.imhistParam != null
        && "jpg".equalsIgnoreCase(parent.imhistParam.getImageType());
    // A FITS header from the viewer is used when a FITS image was read and the current entry is
    // not a JPEG; otherwise the viewer's image header, which a JPEG load supplies, is used.
    if (fitsImage != null && !jpegShown) {
      fhdr = imageViewer.getFitsHdr();
    }
    else {
      imhdr = imageViewer.getImFitsHdr();
    }

    // Zoom factor, upper-left corner and size of the displayed buffer, all in pixels of the image
    // as read.
    double zoom_factor = imageViewer.getZoomFactor();
    int[] zoom_ll = imageViewer.getULCorner();
    int[] zoom_sz = imageViewer.getBufferedImageSize();

    ImFitsHdr jpghdr = null;
    if (fhdr != null) {
      // The view counts the pixels of the image read, which samples the file every nsamp pixels
      // from the sub-image corner; the header needs them in the file's pixels.
      int nsamp = fitsImage.getSampleSize();
      int[] im_ul = fitsImage.getUL();
      zoom_factor /= nsamp;
      zoom_ll[0] = im_ul[0] + zoom_ll[0] * nsamp;
      zoom_ll[1] = im_ul[1] + zoom_ll[1] * nsamp;
      // The header takes the part index from the parent, as last set by a load.
      jpghdr = new ImFitsHdr(fhdr.getFilename(), this.parent.partIndex, zoom_factor, zoom_ll, zoom_sz);
    }
    else {
      jpghdr = new ImFitsHdr(imhdr.getFilename(), this.parent.partIndex, zoom_factor, zoom_ll, zoom_sz);
    }

    // The header shares the JPEG's path with its extension replaced, so "out.jpg" gives "out.hdr".
    String base_str = f.getPath();
    int p = base_str.lastIndexOf(".");
    String write_hdr_str = null;
    if (p != -1) {
      write_hdr_str = base_str.substring(0, p) + ".hdr";
    }
    else {
      write_hdr_str = base_str + ".hdr";
    }

    jpghdr.writeHeader(write_hdr_str);

  }

  /**
   * Re-reads the current FITS image using the subset and sampling the current history entry holds;
   * it returns without a message when no image has been loaded.
   */
  private void readSubImage() throws IOException {
    if (parent.im_file == null || fitsImage == null) {
      return;
    }

    int[] subset_ul = parent.imhistParam.getSubsetUL();
    int[] subset_sz = parent.imhistParam.getSubsetSz();
    int nsamp = parent.imhistParam.getSampleSize();
    int[] plane_index = parent.imhistParam.getPlaneIndex();

    if (debug) {
      System.out.println("readSubImage: ul = " + subset_ul[0] + " " +
                         subset_ul[1]);
      System.out.println("sz = " + subset_sz[0] + " " + subset_sz[1]);
      System.out.println("nsamp = " + nsamp + " plane_index[0]= " +
                         plane_index[0]);
    }

    try {

      // The tile is read into the existing fitsImage, replacing the pixels shown.
      if (fitsImage.readTile(subset_ul, subset_sz, nsamp, plane_index) == -1) {
        throw new IOException("Image file read failure.");
      }

      // create imageProjection
      ImFitsHdr fhdr = fitsImage.getImFitsHdr();
      // The projection is rebuilt from the header fitsImage gives after the tile read, and the
      // layers and viewer receive it in that order, as in a full load.
      ImageProjection proj = new ImageProjection(fhdr);

      // set proj to layerBean
      layerBean.setNewImage(parent.im_file, proj);

      // tell imageViewer that a new image has been added
      imageViewer.setNewImage(parent.imhistParam, fitsImage);

    }

    catch (OutOfMemoryError e) {
      parent.restoreCursor();
      throw new IOException("readSubImage: " + memoryMsg);
    }
  }

  /**
   * Adds a sky-graph layer built from the file and the display configuration found for it, then
   * links the new layer's table view to the image view; there are at most 20 layers.
   */
  private void addSkyGraph(String fname_in, int type) throws IOException {

    try {
      if (layerList.getNlayer() >= 20) {
        throw new IOException("You have exceeded Oasis's 20 layer limits, please delete some of them.");
      }

      DisplayConfig dcx = FileUtil.findDcxfile(fname_in);

      SkyGraph skyGraph = null;
      int layerIki = -1;

      try {
        skyGraph = new SkyGraph(fname_in, type, dcx);

        if (skyGraph.getWarningStatus() == true) {
          parent.errorBeep(skyGraph.getWarningMsg());
        }
      }
      catch (IOException e) {
        // skyGraph stays null when its constructor throws, so the message then falls back to the
        // exception's own.
        throw new IOException(skyGraph != null ? skyGraph.getErrorMsg() : e.getMessage());
      }
      catch (OutOfMemoryError e) {
        throw new IOException("Failed to create sky graph layer due to out of memory error.");
      }

      // -1 means the layer was not added, and the method returns without an error.
      layerIki = layerBean.addSkyGraph(skyGraph, type, dcx);

      if (layerIki == -1) {
        return;
      }

      ScrollTbl scrollTbl = null;
      LayerObject lObj = null;
      if (layerIki != -1) {
        lObj = layerList.getElementAt(layerIki);
        scrollTbl = lObj.getScrollTbl();
        if (scrollTbl != null) {
          parent.connectTblImView(scrollTbl);
        }
      }

      
    }
    catch (OutOfMemoryError e) {
      parent.restoreCursor();
      throw new IOException("addSkyGraph: " + memoryMsg);
    }

  }



  /**
   * Reads a table file, maps its read status to a message, and adds it as a table layer unless it
   * describes image headers or the user declines to plot a large table.
   */
  private void addTbl(String fname_in) throws IOException {
    if (layerList.getNlayer() >= 20) {
      throw new IOException("You have exceeded Oasis's 20 layer limits, please delete some of them.");
    }

    if (debug) {
      System.out.println("OasisWorkerThread.addTbl: fname= " + fname_in);
    }

    try {
      RdTable table = new RdTable(fname_in);
      int read_status = table.getReadStatus();

      // Negative statuses are errors: -10 open failure, -20 empty file, -2 unknown format, -11 or
      // zero rows header without data, anything else the table's own message.
      if (read_status < 0) {
        if (read_status == -10) {
          throw new IOException("Failed to open file [" + fname_in + "]");
        }
        else if (read_status == -20) {
          throw new IOException("Table file empty [" + fname_in + "]");
        }
        else if (read_status == -2) {
          throw new IOException("Oasis does not recognize the format of table [" + fname_in + "]");
        }
        else if (read_status == -11 ||
                 table.getNrows() == 0) {
          throw new IOException("Table contains header but zero data record [" +
                                fname_in + "]");
        }
        else {
          throw new IOException("Failed to read file [" +
                                fname_in + "]:" + table.getErrMsg());
        }
      }

      if (table.getNcols() == 0) {
        throw new IOException("Table [" + fname_in + "] contains zero column, might be format problem");
      }

      // A "datatype" parameter of "fitshdr" marks a list of image headers, which is shown as a
      // metafile sky graph instead of a table layer.
      String metafile = table.getParamValue("datatype");
      if (metafile != null) {
        if (metafile.equals("fitshdr")) {
          addSkyGraph(fname_in, SkyGraph.METAFILE);
          return;
        }
      }

      int plot_all = 0;
      int nrows = table.getNrows();
      // Tables of up to 1000 rows are added without asking.
      if (nrows > 1000) {
        String message = String.valueOf(nrows) +
            " sources in table.\n Do you want to plot them?";
        JOptionPane yn = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
                                         JOptionPane.YES_NO_OPTION);
        yn.createDialog(parent, "Could be slow").setVisible(true);

        // YES_OPTION is 0, so only "Yes" keeps plot_all at 0; "No" gives 1 and returns without
        // adding a layer, while closing the window gives null and an error.
        Integer val = (Integer) yn.getValue();
        if (val != null) {
          plot_all = val.intValue();
        }
        else {
          throw new IOException("You killed the window.");
        }
      }

      if (plot_all != 0) {
        return;
      }

      // add the table as a new layer
      int layerIki = -1;

      layerIki = layerBean.addTbl(table);

      if (layerIki == -1) {
        return;
      }

      ScrollTbl scrollTbl = null;
      // The new layer's table view is linked to the image view through the parent.
      LayerObject lObj = layerList.getElementAt(layerIki);
      scrollTbl = lObj.getScrollTbl();

      parent.connectTblImView(scrollTbl);

      
    }
    catch (OutOfMemoryError e) {
      parent.restoreCursor();
      throw new IOException("addTbl: " + memoryMsg);
    }
  }
}
