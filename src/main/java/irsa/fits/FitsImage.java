/*
 * Reads a two-dimensional tile of one image HDU from a FITS file into a double array, optionally
 * one plane of a cube and optionally subsampled. Pixels are scaled with BZERO/BSCALE, blank pixels
 * are marked in a parallel mask, and rows and columns are mirrored so the display orientation
 * follows the header's CDELT signs and rotation. Each constructor that reads a file runs paramInit
 * (orientation from the header), then readInit (open the file, reach the HDU, get the tiler), then
 * readTile. readTile rewrites a working header copy for the tile, then computes the min/max and a
 * cumulative histogram. Failures are reported through read_status and err_msg rather than
 * exceptions.
 */
package irsa.fits;

import java.awt.Toolkit;
import java.lang.reflect.Array;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import nom.tam.fits.BasicHDU;
import nom.tam.fits.Fits;
import nom.tam.fits.HeaderCardException;
import nom.tam.fits.ImageHDU;
import nom.tam.image.ImageTiler;

public class FitsImage {

    private String fname = null;
    private double bzero = 0;
    private double bscale = 1;
    private String bunit = null;
    /**
     * Set to 1 only when the HDU reports a BLANK value; while 0, integer pixels are never treated
     * as blank.
     */
    private int blk_status = 0;
    /**
     * BLANK value cast to int, compared against raw integer pixels before scaling.
     */
    private int blkval = 0;
    private int bitpix = 0;

    /**
     * Full image width and height from the original header; ns and nl below are the width and
     * height of the tile currently in memory.
     */
    private int ns_orig = 0;
    private int nl_orig = 0;
    private int ns = 0;
    private int nl = 0;
    private int nline = 0;
    private int nblock = 0;
    private int nrem = 0;

    // fitsHdr and hdr refer to the variables in the current memory.
    private FitsHdr fitsHdr = null;
    private ImFitsHdr hdr = null;
    private ImFitsHdr hdr_orig = null; // Original header information of the file

    private double[] cdelt_orig = null;
    private double[] crpix_orig = null;
    private double crota2_orig = 0.;
    /**
     * Mirror flags applied when copying pixels into dblData, derived in paramInit from the CDELT1
     * sign, CROTA2 and axis order.
     */
    private boolean flipx = false;
    private boolean flipy = false;
    /**
     * True when the first axis is a latitude-like axis, which changes how CROTA2 decides the
     * flips.
     */
    private boolean axes_flipped = false;
    /**
     * Set when either CDELT is zero; readTile then uses a fixed orientation instead of the CDELT
     * signs.
     */
    private boolean cdelt_undefined = false;

    private ImageProjection proj_orig = null;
    private ImageTiler imageTiler = null;

    private int im_ul[] = new int[2];  // image upper left corner coordinates
    private int file_ul[] = new int[2];  // File upper left corner coordinates
    private int memory_sz[] = new int[2]; // image dimension (i.e. size of image in memory)

    /**
     * Selects the branch in readTile's pixel switch: 0 byte, 1 short, 2 int, 3 unsupported long, 4
     * float, 5 double.
     */
    private int dataType = -1;
    /**
     * One-based plane numbers for axes beyond the first two; readTile converts them to zero-based
     * offsets.
     */
    private int[] plane_index = null;
    private int part_index = 0;

    /**
     * The histogram arrays are filled by computeHistogram: hist and chist hold counts, min_arr and
     * max_arr hold each bin's value range, and mm holds {min, max} of the valid pixels.
     */
    private int nbin = 0;
    private int good_pixel = 0;
    private Object dataObj = null;
    int hist[] = null;
    int chist[] = null;
    double min_arr[] = null;
    double max_arr[] = null;
    double mm[] = null;
    /**
     * Tile pixels indexed [row][column] after flipping, with mask using the same indexing.
     */
    double dblData[][] = null;
    byte mask[][] = null;  // mask = 1 for blank pixels
    // read_status = 0 --> success
    // read_status = -1 --> fail
    private int read_status = -1;
    private String err_msg = null;
    private boolean proj_warning = false;   // proj_warning = true if projection error
    private String proj_msg = null;

    private int tile_status = 0;
    private int sample_size = 1;

    private boolean debug = false;
    private boolean debug_init = false;


    /**
     * Reads the whole first HDU with no plane selection.
     */
    public FitsImage(String fname) {
        this(fname, 0, null);
    }


    /**
     * Reads the whole first HDU, using plane_index to pick the plane of a cube.
     */
    public FitsImage(String fname, int[] plane_index) {
        this(fname, 0, plane_index);
    }


    // Constructor
    public FitsImage(String fname, int part_index, int[] plane_index) {

        if (debug) System.out.println("XXX FitsImage1 ");

        // Fields are stored before the header is parsed so that an early return still leaves the
        // file name and indices in place.
        this.fname = fname;
        this.plane_index = plane_index;
        this.part_index = part_index;

        fitsHdr = new FitsHdr(fname);
        read_status = fitsHdr.getReadStatus();
        proj_warning = fitsHdr.getWarningStatus();

        if (debug) System.out.println("XXX FitsImage1: proj_warning= " + proj_warning);

        if (proj_warning) proj_msg = fitsHdr.getWarningMsg();
        // A header read failure stops here, so no HDU is opened and read_status stays nonzero.
        if (read_status != 0) {
            err_msg = fitsHdr.getErrMsg();
            return;
        }

        // part_index counts HDUs from zero; an index past the last parsed header is rejected
        // before any data is read.
        if (part_index >= fitsHdr.getHeaderVec().size()) {
            read_status = -1;
            err_msg = "Index:[" + part_index + "] is out of FITS multi-part range.";
            return;
        }

        FITSHeaderData hdr = fitsHdr.getHeaderData(part_index);
        paramInit(hdr);

        // set the upper left corner coordinate and dimension
        ns = ns_orig;
        // The whole image is read at full resolution, so the tile starts at the origin and matches
        // the original dimensions.
        nl = nl_orig;
        sample_size = 1;
        int[] tile_ul = {0, 0};
        int[] tile_sz = {ns, nl};

        read_status = readInit(part_index);

        if (debug) System.out.println("XXX FitsImage1: read_status= " + read_status);

        // readTile runs only when readInit succeeded; its status replaces readInit's status.
        if (read_status == 0) read_status = readTile(tile_ul, tile_sz, sample_size, plane_index);
    }

    /**
     * Reuses an already parsed FitsHdr and takes the file name from the selected part's header
     * data, so the header is not parsed again.
     */
    public FitsImage(FitsHdr fitsHdr, int part_index, int[] plane_index) {

        if (debug) System.out.println("XXX FitsImage2 ");

        this.plane_index = plane_index;
        this.part_index = part_index;
        this.fitsHdr = fitsHdr;
        read_status = fitsHdr.getReadStatus();

        proj_warning = fitsHdr.getWarningStatus();

        if (part_index >= fitsHdr.getHeaderVec().size()) {
            read_status = -1;
            err_msg = "Index:[" + part_index + "] is out of FITS multi-part range.";
            return;
        }

        FITSHeaderData hdr = fitsHdr.getHeaderData(part_index);
        fname = hdr.fname;
        paramInit(hdr);

        // set the upper left corner coordinate and dimension
        ns = ns_orig;
        nl = nl_orig;
        sample_size = 1;
        int[] tile_ul = {0, 0};
        int[] tile_sz = {ns, nl};

        read_status = readInit(part_index);

        if (debug) System.out.println("XXX FitsImage2: read_status= " + read_status);

        if (read_status == 0) read_status = readTile(tile_ul, tile_sz, sample_size, plane_index);
    }


    /**
     * Reads only the tile at tile_ul of tile_sz display pixels, keeping every sample_size-th
     * pixel; ns and nl are set inside readTile from tile_sz.
     */
    public FitsImage(String fname, int[] tile_ul, int[] tile_sz, int sample_size, int part_index, int[] plane_index) {

        if (debug) System.out.println("XXX FitsImage3 ");

        this.fname = fname;
        this.plane_index = plane_index;
        this.part_index = part_index;
        this.sample_size = sample_size;

        fitsHdr = new FitsHdr(fname);

        read_status = fitsHdr.getReadStatus();

        proj_warning = fitsHdr.getWarningStatus();
        if (proj_warning) proj_msg = fitsHdr.getWarningMsg();
        if (read_status != 0) {
            err_msg = fitsHdr.getErrMsg();
            return;
        }

        if (part_index >= fitsHdr.getHeaderVec().size()) {
            read_status = -1;
            err_msg = "part_index:[" + part_index + "] is out of FITS multi-part range.";
            return;
        }

        FITSHeaderData hdr = fitsHdr.getHeaderData(part_index);
        paramInit(hdr);

        read_status = readInit(part_index);

        if (debug) System.out.println("XXX FitsImage3: read_status= " + read_status);

        if (read_status == 0) {
            read_status = readTile(tile_ul, tile_sz, this.sample_size, plane_index);
        }

        if (debug) System.out.println("XXX return from readTile");

    }


    /**
     * Same tile read as the previous constructor, but from an already parsed FitsHdr, with the
     * file name taken from the part's header data.
     */
    public FitsImage(FitsHdr fitsHdr, int[] tile_ul, int[] tile_sz, int sample_size, int part_index, int[] plane_index) {

        if (debug) System.out.println("XXX FitsImage4 ");

        this.fitsHdr = fitsHdr;
        read_status = fitsHdr.getReadStatus();

        proj_warning = fitsHdr.getWarningStatus();

        this.sample_size = sample_size;
        this.plane_index = plane_index;
        this.part_index = part_index;
        this.fitsHdr = fitsHdr;

        if (part_index >= fitsHdr.getHeaderVec().size()) {
            read_status = -1;
            err_msg = "part_index:[" + part_index + "] is out of FITS multi-part range.";
            return;
        }

        FITSHeaderData hdr = fitsHdr.getHeaderData(part_index);
        fname = hdr.fname;
        paramInit(hdr);

        read_status = readInit(part_index);

        if (debug) System.out.println("XXX FitsImage4: read_status= " + read_status);

        if (read_status == 0) {
            read_status = readTile(tile_ul, tile_sz, sample_size, plane_index);
        }
    }


    // Constructor
    public FitsImage(double[][] dblData, int nl, int ns, int blk, int bitpix) {

        // Wraps data already in memory: no header, projection, mask or histogram is built here.
        // Because mask stays null, getMinMax counts every pixel as valid.
        if (debug) System.out.println("XXX FitsImage5 ");
        this.dblData = dblData;
        this.nl = nl;
        this.ns = ns;
        this.blkval = blk;
        this.bitpix = bitpix;
    }


    /**
     * Builds the original and working header copies and the projection, then derives flipx and
     * flipy. Example: CDELT1 = +0.001, CROTA2 = 180 and no axis swap gives flipx true, then
     * toggled back to false, and flipy true.
     */
    private void paramInit(FITSHeaderData hdr) {
        int debug = 0;

        hdr_orig = new ImFitsHdr(hdr);
        dataType = hdr_orig.getDataType();

        proj_orig = new ImageProjection(hdr_orig);
        int proj_status = proj_orig.getProjectionStatus();
        if (debug != 0) System.out.println("\nXXX paramInit: proj_status= " + proj_status);

        if (proj_status == -1) {
            proj_warning = true;
            proj_msg = proj_orig.getErrMsg();
            if (debug != 0) System.out.println("XXX  (paramInit): proj_msg= " + proj_msg);
        }

        String[] ctype = hdr_orig.getCtype();
        if (!hdr_orig.getIsDSS() && ctype != null) {
            String xtype = "";
            // Only the first four characters of CTYPE1 are compared, so a shorter or empty CTYPE1
            // never sets axes_flipped.
            if (ctype[0] != null && ctype[0].length() > 0) xtype = ctype[0].substring(0, Math.min(4, ctype[0].length()));
            if (xtype.equals("DEC-") || xtype.equals("LAT-") || xtype.equals("GLAT") || xtype.equals("ELAT")) {
                axes_flipped = true;
            }
        }
        if (debug != 0) System.out.println("axes_flipped= " + axes_flipped);


        // Scale, reference pixel and rotation come from the projection and the untouched header;
        // they stay fixed while later tiles change the working header.
        cdelt_orig = proj_orig.getCdelt();
        crpix_orig = hdr_orig.getCrpix();
        crota2_orig = proj_orig.getCrota2();
        bitpix = hdr_orig.getBitPix();
        ns_orig = hdr_orig.getNcols();
        nl_orig = hdr_orig.getNrows();

        if (debug != 0) {
            System.out.println("\nFitsImage: ");
            System.out.println("cdelt_orig= " + cdelt_orig[0] + " " + cdelt_orig[1]);
            System.out.println("crota2_orig= " + crota2_orig);
            System.out.println("bitpix= " + bitpix);
        }

        // hdr is the current copy. Any modification should be done on this header.
        this.hdr = new ImFitsHdr(hdr);

        // A zero step on either axis leaves the orientation undefined, which readTile handles with
        // its fallback branch.
        if (Math.abs(cdelt_orig[0] - 0) < 1.e-15) {
            if (debug != 0) System.out.println("FitsImage(fname): cdelt[0] = 0");
            cdelt_undefined = true;
        }
        if (Math.abs(cdelt_orig[1] - 0) < 1.e-15) {
            if (debug != 0) System.out.println("cdelt[1] = 0");
            cdelt_undefined = true;
        }


        // A positive CDELT1 is mirrored in x; when the axes are swapped, x mirroring starts off
        // and is decided only by the rotation test below.
        if (cdelt_orig[0] > 0) flipx = true;
        else flipx = false;
        if (axes_flipped) flipx = false;


        // Moves CROTA2 into 0..360 with one adjustment, so -30 becomes 330.
        if (crota2_orig < 0.) crota2_orig = 360. + crota2_orig;
        if (crota2_orig > 360.) crota2_orig = crota2_orig - 360;

        // A rotation that points the image roughly upside down toggles flipx and sets flipy; the
        // window is (180, 360) for swapped axes and (90, 270) otherwise.
        if (axes_flipped) {
            if (crota2_orig > 180. && crota2_orig < 360.) {
                if (flipx) flipx = false;
                else flipx = true;
                flipy = true;
            }
        } else {
            if (crota2_orig > 90. && crota2_orig < 270.) {
                if (flipx) flipx = false;
                else flipx = true;
                flipy = true;
            }
        }

        if (debug != 0) {
            System.out.println("flipx= [" + flipx + "] flipy= [" + flipy + "]");
            System.out.println("axes_flipped= " + axes_flipped);
            System.out.println("crota2_orig= " + crota2_orig);
        }
    }


    /**
     * Opens the file named by fname and keeps an ImageTiler for the chosen HDU, along with its
     * scaling and blank value. Returns 0 on success or -1 with err_msg set, and does not itself
     * read any pixel data.
     */
    public int readInit(int part_index) {

        boolean debug = debug_init;
        if (debug)
            System.out.println("FitsImage.readInit: part_index= " + part_index);

        if (debug)
            System.out.println("fname= [" + fname + "]");

        ImageHDU hdu = null;
        Fits f = null;
        try {
            f = new Fits(fname);
        } catch (Exception e) {
            err_msg = "Fail to read FITS data: \n" + e.getMessage();
            if (debug)
                System.out.println("FitsImage.readInit: " + err_msg);
            return -1;
        }

        try {
            // HDUs are read in sequence, so after part_index + 1 reads hdu holds the wanted part.
            // A wanted part that is not an image fails the cast and is reported through the catch.
            BasicHDU next = null;
            for (int i = 0; i <= part_index; i++) {
                next = f.readHDU();
            }
            hdu = (ImageHDU) next;

        } catch (Exception e) {
            err_msg = "Fail to read FITS data: \n " + e.getMessage();
            if (debug)
                System.out.println("XXX2 FitsImage.readInit: " + err_msg);
            return -1;
        }

        // Covers a file whose HDU reads return null before part_index is reached.
        if (hdu == null) {
            if (debug) {
                System.out.println("Error: " + fname + " doesn't seem to have any HDUs!");
            }
            err_msg = "Fail to read FITS data, \n " + fname + " doesn't have any HDUS.";
            return -1;
        }

        bzero = hdu.getBZero();
        bscale = hdu.getBScale();

        // When the blank lookup throws, blk_status stays 0 and blkval keeps its previous value.
        try {
            blkval = (int) hdu.getBlankValue();
            blk_status = 1;
        } catch (Exception e) {
            if (debug)
                System.out.println("Caught an exception getting blkval: " + e);
        }


        if (debug) {
            System.out.println("bzero= " + bzero);
            System.out.println("bscale= " + bscale);
            System.out.println("blkval= " + blkval);
            System.out.println("blk_status= " + blk_status);
            System.out.println("bunit= " + bunit);
            System.out.println("From FitsImage: bitpix= " + bitpix);
        }
        try {
            // The tiler reads sub-arrays from the file on demand; readTile depends on it being set
            // here.
            imageTiler = hdu.getTiler();
            return 0;
        } catch (Exception e) {
            err_msg = "Fail to read FITS data: " + e.getMessage();
            if (debug)
                System.out.println("XXX3 FitsImage.readInit: " + err_msg);
            return -1;
        }
    }


    /**
     * This routine update the FITS header parameters that have been changes
     * in the read and tiling processes.
     */
    private void updateFitsHdr() {

        boolean debug = this.debug;

        String[] ctype = hdr_orig.getCtype();

        // The working header always takes the tile's dimensions, whichever branch follows.
        hdr.setNcols(ns);
        hdr.setNrows(nl);
        if (debug) {
            System.out.println("updateFitsHdr: ns= " + ns + " nl= " + nl);
            System.out.println("ns_orig= " + ns_orig + " nl_orig= " + nl_orig);
            System.out.println("im_ul= " + im_ul[0] + " " + im_ul[1]);
            System.out.println("sample_size= " + sample_size);
        }

        // The untiled case is the full image at the origin at full resolution, so the original
        // scale and reference pixel are restored.
        if (im_ul[0] == 0 && im_ul[1] == 0 && ns == ns_orig && nl == nl_orig &&
                sample_size == 1) {    // the file is not tiled.
            hdr.setCdelt(cdelt_orig[0], cdelt_orig[1]);
            hdr.setCrpix(crpix_orig[0], crpix_orig[1]);

            // With no CTYPE1 the header is handled through the CNPIX and pixel-size keywords,
            // which are copied unchanged along with the full dimensions.
            if (ctype[0] == null) {
                // assume this is not WCS. Add the fields "NAXIS1","NAXIS2" to
                // the new Fits header.

                nom.tam.fits.Header head_orig = hdr_orig.getHeader();
                nom.tam.fits.Header newhdr = hdr.getNewHeader(fname, part_index);

                double cnpix1 = head_orig.getDoubleValue("CNPIX1");
                double cnpix2 = head_orig.getDoubleValue("CNPIX2");
                double xpixelsz = head_orig.getDoubleValue("XPIXELSZ");
                double ypixelsz = head_orig.getDoubleValue("YPIXELSZ");

                try {
                    newhdr.addValue("NAXIS1", ns_orig, "");
                    newhdr.addValue("NAXIS2", nl_orig, "");
                    newhdr.addValue("CNPIX1", cnpix1, "");
                    newhdr.addValue("CNPIX2", cnpix2, "");
                    newhdr.addValue("XPIXELSZ", xpixelsz, "");
                    newhdr.addValue("YPIXELSZ", ypixelsz, "");
                } catch (HeaderCardException e) {
                    if (debug) {
                        System.out.println("insert card exception: " + e.getMessage());
                    }
                }

            }
        } else {

            // Sampling by n makes each kept pixel span n original pixels, so CDELT and the CD
            // matrix scale by n.
            hdr.setCdelt(cdelt_orig[0] * sample_size, cdelt_orig[1] * sample_size);
            // Moves the reference pixel into the sampled tile's grid; file_ul holds {row, col}, so
            // CRPIX1 uses file_ul[1]. Example: CRPIX1 100.5, column offset 20, sample 2 gives
            // (100.5 - 0.5 - 20 + 0.5) / 2 + 0.5 = 40.75.
            double crpix1 = (crpix_orig[0] - 0.5 - file_ul[1] + (sample_size - 1.0) / 2.) / sample_size + 0.5;
            double crpix2 = (crpix_orig[1] - 0.5 - file_ul[0] + (sample_size - 1.0) / 2.) / sample_size + 0.5;
            if (hdr_orig.getHaveCD()) {
                double[][] cd = hdr_orig.getCD();
                double[][] cd_new = new double[2][2];
                cd_new[0][0] = cd[0][0] * sample_size;
                cd_new[0][1] = cd[0][1] * sample_size;
                cd_new[1][0] = cd[1][0] * sample_size;
                cd_new[1][1] = cd[1][1] * sample_size;
                hdr.setCD(cd_new);
            }

            if (debug) {
                System.out.println("\nupdateFitsHdr: crpix_original= " + crpix_orig[0] + " " + crpix_orig[1]);
                System.out.println("file_ul= " + file_ul[0] + " " + file_ul[1]);
                System.out.println("sample_size= " + sample_size);
                System.out.println("crpix= " + crpix1 + " " + crpix2);
            }

            hdr.setCrpix(crpix1, crpix2);

            if (ctype[0] == null) {
                nom.tam.fits.Header head_orig = hdr_orig.getHeader();

                if (debug) {
                    System.out.println("From updateFitsHdr: file_ul= " + file_ul[0] + " " + file_ul[1]);
                    System.out.println("ns= " + ns + " nl= " + nl);
                    System.out.println("sample_size= " + sample_size);
                }

                double cnpix1 = head_orig.getDoubleValue("CNPIX1");
                double cnpix2 = head_orig.getDoubleValue("CNPIX2");
                double xpixelsz = head_orig.getDoubleValue("XPIXELSZ");
                double ypixelsz = head_orig.getDoubleValue("YPIXELSZ");
                double xpix = head_orig.getDoubleValue("PPO3");
                double ypix = head_orig.getDoubleValue("PPO6");

                if (debug) {
                    System.out.println("\noriginal cnpix= " + cnpix1 + " " + cnpix2);
                    System.out.println("pixelsz_orig= " + xpixelsz + " " + ypixelsz);
                    System.out.println("xc= " + xpix + " yc= " + ypix);
                }

                // The pixel sizes scale with the sample size, and CNPIX is recomputed from the
                // PPO3/PPO6 values over the new pixel size minus the new reference pixel.
                xpixelsz = xpixelsz * sample_size;
                ypixelsz = ypixelsz * sample_size;
                cnpix1 = xpix / xpixelsz - crpix1 + 0.5;
                cnpix2 = ypix / ypixelsz - crpix2 + 0.5;

                if (debug) {
                    System.out.println("\nnew cnpix= " + cnpix1 + " " + cnpix2);
                    System.out.println("pixelsz= " + xpixelsz + " " + ypixelsz);
                }

                nom.tam.fits.Header newhdr = hdr.getNewHeader(fname, part_index);
                try {
                    newhdr.addValue("NAXIS1", ns, "");
                    newhdr.addValue("NAXIS2", nl, "");
                    newhdr.addValue("CNPIX1", cnpix1, "");
                    newhdr.addValue("CNPIX2", cnpix2, "");
                    newhdr.addValue("XPIXELSZ", xpixelsz, "");
                    newhdr.addValue("YPIXELSZ", ypixelsz, "");
                } catch (HeaderCardException e) {
                    if (debug) {
                        System.out.println("insert card exception: " + e.getMessage());
                    }
                }

            }

        }
    }


    /**
     * This routine read in a tile from the file.
     * ul = upper left coordinate
     * sz = size of the tiling image (i.e. display image dimension in screen)
     * nsamp = sample size
     * plane_index = 1-based plane indices for the axes beyond the first two
     */
    public int readTile(int[] ul, int[] sz, int nsamp, int[] plane_index) {
        // Display coordinates ul and sz are given as {x, y}; file_ul and memory_sz are stored as
        // {row, col}.
        int debug = 0;
        if (this.debug) debug = 3;

        if (debug != 0) {
            System.out.println("XXX readTile: ul= " + ul[0] + " " + ul[1]);
            if (plane_index != null) System.out.println("plane_index.lengrh= [" + plane_index.length + "]");
            System.out.println("sz= " + sz[0] + " " + sz[1]);

            System.out.println("nsamp= " + nsamp);
            System.out.println("ns_orig= " + ns_orig + " nl_orig= " + nl_orig);
            System.out.println("cdelt_orig= " + cdelt_orig[0] + " " + cdelt_orig[1]);
        }

        // Without a plane list a single zero entry is used, which selects the first plane of every
        // extra axis.
        if (plane_index == null) {

            plane_index = new int[1];
            plane_index[0] = 0;
        }

        // Converts one-based planes to zero-based offsets, so {3} becomes {2}; entries of zero or
        // less stay at offset 0.
        int[] plane_index_array = new int[plane_index.length];
        for (int ii = 0; ii < plane_index.length; ii++) {
            if (plane_index[ii] > 0) {
                plane_index_array[ii] = plane_index[ii] - 1;
            }
        }

        int proj_status = proj_orig.getProjectionStatus();

        // Compute the upper left corner coordinate of the image in the file
        // that is being tiled.
        if (!cdelt_undefined) {
            // When CDELT1 is non-negative the display is mirrored in x, so the file column is
            // counted from the right edge. Example: width 1000, ul x 100, sz x 200, sample 2 gives
            // column 1000 - 100 - 400 = 500.
            if (cdelt_orig[0] >= 0) file_ul[1] = ns_orig - ul[0] - sz[0] * nsamp;
            else if (cdelt_orig[0] < 0) file_ul[1] = ul[0];

            // flipy reverses which CDELT2 sign counts rows from the bottom of the file.
            if (!flipy) {

                if (cdelt_orig[1] >= 0) file_ul[0] = nl_orig - ul[1] - sz[1] * nsamp;
                else if (cdelt_orig[1] < 0) file_ul[0] = ul[1];
            } else {

                if (cdelt_orig[1] >= 0) file_ul[0] = ul[1];
                else if (cdelt_orig[1] < 0) file_ul[0] = nl_orig - ul[1] - sz[1] * nsamp;
            }
        } else {

            // With an undefined CDELT, columns are taken as they are and rows are counted from the
            // bottom.
            file_ul[1] = ul[0];
            file_ul[0] = nl_orig - ul[1] - sz[1] * nsamp;
        }

        // Offsets that would fall before the first pixel are clamped to zero.
        if (file_ul[1] < 0) file_ul[1] = 0;
        if (file_ul[0] < 0) file_ul[0] = 0;

        if (debug != 0) {
            System.out.println("From readTile: ns_orig= " + ns_orig + " nl_orig= " + nl_orig);
            System.out.println("proj_status= " + proj_status);
            System.out.println("ul= " + ul[0] + " " + ul[1]);
            System.out.println("sz= " + sz[0] + " " + sz[1]);
            System.out.println("file_ul= " + file_ul[0] + " " + file_ul[1]);
            System.out.println("flipx= " + flipx + " flipy= " + flipy);
            System.out.println("axes_flipped= " + axes_flipped);
        }

        im_ul[0] = ul[0];
        im_ul[1] = ul[1];
        // memory_sz swaps the display order {x, y} into array order {rows, cols}.
        memory_sz[0] = sz[1];
        memory_sz[1] = sz[0];

        sample_size = nsamp;
        nl = memory_sz[0]; // note: nl = # of lines = y = row = sz[1]
        ns = memory_sz[1]; // ns = # of samples = x = column = sz[0]

        if (debug != 0) System.out.println("ns= " + ns + " nl= " + nl);

        mask = null;
        dblData = null;
        dataObj = null;

        // Fresh arrays replace any earlier tile, so repeated readTile calls do not share state.
        mask = new byte[nl][ns];
        dblData = new double[nl][ns];

        int ndim = hdr_orig.getNdim();
        int tile_ul[] = new int[ndim];
        int tile_size[] = new int[ndim];

        // Initialize the plane indexing parameters
        for (int ii = 0; ii < ndim - 2; ii++) {
            tile_ul[ii] = 0;
            tile_size[ii] = 1;
        }


        if (plane_index == null) {
            plane_index_array = new int[ndim - 2];
            for (int ii = 0; ii < ndim - 2; ii++) {
                plane_index_array[ii] = 0;
            }
        }

        // Pad the plane index array with zeros up to ndim - 2 entries.
        if (plane_index_array.length < (ndim - 2)) {
            int[] old_array = new int[plane_index_array.length];
            for (int ii = 0; ii < plane_index_array.length; ii++) old_array[ii] = plane_index_array[ii];
            plane_index_array = new int[ndim - 2];
            for (int ii = 0; ii < old_array.length; ii++) {
                plane_index_array[ii] = old_array[ii];
            }
            for (int ii = old_array.length; ii < ndim - 2; ii++) {
                plane_index_array[ii] = 0;
            }
        }

        // Compute the position of the index into the array
        if (ndim > 2) {
            for (int ii = 0; ii < ndim - 2; ii++) {
                tile_ul[ii] = plane_index_array[ndim - 3 - ii];
            }
        }
        // end of indexing

        // Set the tile corner and size for the two image axes

        for (int ii = ndim - 2; ii < ndim; ii++) {
            tile_ul[ii] = file_ul[ii - (ndim - 2)];
            tile_size[ii] = memory_sz[ii - (ndim - 2)];
        }

        if (debug != 0) {
            System.out.println("ndim= " + ndim);
            System.out.println("nsamp= " + nsamp);
            System.out.println("file_ul= " + file_ul[0] + " " + file_ul[1]);
            for (int ii = 0; ii < ndim; ii++) {
                System.out.println("i= " + ii + " tile_ul= " + tile_ul[ii]);
            }
            for (int ii = 0; ii < ndim; ii++) {
                System.out.println("i= " + ii + " tile_sz= " + tile_size[ii]);
            }
        }


        try {
            // The tile comes back as one flat primitive array with columns varying fastest, which
            // the loops below index as ns * j + i.
            // The full-resolution span is read and every nsamp-th sample kept.
            int[] span = tile_size.clone();
            // A sampled tile of 200 pixels spans (200 - 1) * 2 + 1 = 399 file pixels, so the last
            // kept pixel lies inside the read.
            span[ndim - 2] = (tile_size[ndim - 2] - 1) * nsamp + 1;
            span[ndim - 1] = (tile_size[ndim - 1] - 1) * nsamp + 1;
            dataObj = imageTiler.getTile(tile_ul, span);
            if (nsamp > 1) {
                Object sampled = Array.newInstance(
                        dataObj.getClass().getComponentType(), tile_size[ndim - 2] * tile_size[ndim - 1]);
                // jj walks rows and ii walks columns; the source index skips nsamp rows of the
                // full span and nsamp columns within a row.
                for (int jj = 0; jj < tile_size[ndim - 2]; jj++)
                    for (int ii = 0; ii < tile_size[ndim - 1]; ii++)
                        Array.set(sampled, jj * tile_size[ndim - 1] + ii,
                                Array.get(dataObj, jj * nsamp * span[ndim - 1] + ii * nsamp));
                dataObj = sampled;
            }

        } catch (Exception e) {
            err_msg = "Fail to read FITS data: " + e.getMessage();
            if (debug != 0)
                System.out.println("XXX4 Failed in imageTiler.getTile: " + err_msg);
            return -1;
        }

        byte[] bdata = null;
        short[] sdata = null;
        int[] idata = null;
        float[] rdata = null;
        double[] ddata = null;

        int j, i;
        int k = 0;

        int nsp = 0; // no sample points

        int rx = 0;
        int ry = 0;

        double dval = 0;

        if (debug != 0) {
            System.out.println("bitpix= " + bitpix);
            System.out.println("dataType= " + dataType);
            System.out.println("bscale= " + bscale);
            System.out.println("bzero= " + bzero);
        }

        int good_cnt = 0;
        int bad_cnt = 0;
        // Every branch copies the flat tile into dblData through the flips and sets the mask:
        // blank pixels keep their raw unscaled value with mask 1, and all other pixels get bzero +
        // bscale * value.
        switch (dataType) {
            case 0: // byte
                bdata = (byte[]) dataObj;

                for (j = 0; j < nl; j++) {
                    k = ns * j;
                    for (i = 0; i < ns; i++) {
                        rx = i;
                        if (flipx) rx = ns - 1 - i;
                        ry = j;
                        if (flipy) ry = nl - 1 - j;

                        mask[ry][rx] = 0;
                        // Bytes are unsigned in FITS, so the value is masked to 0..255 before the
                        // blank comparison and scaling.
                        dval = bdata[k + i] & 0xff;
                        if (blk_status == 0 ||
                                (blk_status == 1 && (bdata[k + i] & 0xff) != blkval)) {
                            dblData[ry][rx] = bzero + bscale * dval;
                        } else {
                            dblData[ry][rx] = dval;
                            mask[ry][rx] = 1;
                        }
                    }
                }
                break;

            case 1: // short
                sdata = (short[]) dataObj;


                for (j = 0; j < nl; j++) {
                    k = ns * j;
                    for (i = 0; i < ns; i++) {
                        rx = i;
                        if (flipx) rx = ns - 1 - i;
                        ry = j;
                        if (flipy) ry = nl - 1 - j;

                        mask[ry][rx] = 0;
                        if (blk_status == 0 ||
                                (blk_status == 1 && sdata[k + i] != blkval)) {
                            dblData[ry][rx] = (double) sdata[k + i];
                            dblData[ry][rx] = bzero +
                                    bscale * sdata[k + i];
                        } else {
                            dblData[ry][rx] = (double) sdata[k + i];
                            mask[ry][rx] = 1;
                        }
                    }
                }
                break;

            case 2: // int (long data for this fitsio package)
                idata = (int[]) dataObj;

                for (j = 0; j < nl; j++) {
                    k = ns * j;
                    for (i = 0; i < ns; i++) {
                        rx = i;
                        if (flipx) rx = ns - 1 - i;
                        ry = j;
                        if (flipy) ry = nl - 1 - j;

                        mask[ry][rx] = 0;
                        if (blk_status == 0 ||
                                (blk_status == 1 && idata[k + i] != blkval)) {
                            dblData[ry][rx] = idata[k + i];
                            dblData[ry][rx] = bzero +
                                    bscale * idata[k + i];
                        } else {
                            dblData[ry][rx] = idata[k + i];
                            mask[ry][rx] = 1;
                        }
                    }
                }
                break;

            // This type copies nothing, so the fresh arrays stay all zero with every pixel counted
            // as valid.
            case 3: // long -- not available for this fitsio package

                break;

            case 4: // real*4
                // for simple images, the blank pixels are already marked with NaN
                rdata = (float[]) dataObj;


                for (j = 0; j < nl; j++) {
                    k = ns * j;
                    for (i = 0; i < ns; i++) {
                        rx = i;
                        if (flipx) rx = ns - 1 - i;
                        ry = j;
                        if (flipy) ry = nl - 1 - j;

                        mask[ry][rx] = 0;
                        // Floating data marks blanks as NaN, so BLANK is not consulted here.
                        if (!Float.isNaN(rdata[k + i])) {
                            dblData[ry][rx] = (double) rdata[k + i];
                            dblData[ry][rx] = bzero + bscale *
                                    rdata[k + i];
                        } else {
                            dblData[ry][rx] = (double) rdata[k + i];
                            mask[ry][rx] = 1;
                        }
                        if (dblData[ry][rx] == -32768) nsp++;
                    }
                }

                break;

            case 5: // real*8
                // for simple images, the blank pixels are already marked with NaN
                ddata = (double[]) dataObj;

                for (j = 0; j < nl; j++) {
                    k = ns * j;
                    for (i = 0; i < ns; i++) {
                        rx = i;
                        if (flipx) rx = ns - 1 - i;
                        ry = j;
                        if (flipy) ry = nl - 1 - j;

                        mask[ry][rx] = 0;
                        if (!Double.isNaN(ddata[k + i])) {
                            // mask already set to zero. Just want to emphasize
                            dblData[ry][rx] = bzero + bscale *
                                    ddata[k + i];
                            if (debug != 0 && dblData[ry][rx] < 1000) {
                                System.out.println("i= " + i + " j= " + j +
                                        " good pixel: " + dblData[ry][rx]);
                                good_cnt++;
                            }
                        } else {
                            dblData[ry][rx] = ddata[k + i];
                            mask[ry][rx] = 1;
                            if (debug != 0 && bad_cnt < 100) {
                                System.out.println("i= " + i + " j= " + j +
                                        " bad pixel: " + dblData[ry][rx]);
                                bad_cnt++;
                            }
                        }

                    }
                }
                break;

            // Reached only for a data type outside 0..5; the tile arrays have already been
            // replaced, but the header and statistics are not updated.
            default:    // unknown bitpix type
                String errmsg = "unknown bitpix type";
                JFrame fr = new JFrame();
                Toolkit.getDefaultToolkit().beep();
                JOptionPane.showMessageDialog(fr, errmsg, "Click OK", JOptionPane.INFORMATION_MESSAGE);
                bdata = null;
                return -1;

        }

        // The raw tile is dropped once copied, so only dblData and mask keep the pixels.
        dataObj = null;
        if (debug != 0) System.out.println("good_cnt= " + good_cnt);

        // The order matters: the header must describe the new tile, and computeHistogram reads mm
        // from computeMinMax.
        updateFitsHdr();
        if (debug != 0) System.out.println("updateFitsHdr");

        computeMinMax();
        if (debug != 0) System.out.println("computeMinMax");

        computeHistogram();
        if (debug != 0) System.out.println("computeHistogram");

        return 0;
    }


    /**
     * Scans only pixels whose mask is zero, or all pixels when no mask exists, and stores {min,
     * max} in mm, reusing the array across calls.
     */
    public void computeMinMax() {

        if (mm == null) mm = new double[2];

        int debug = 0;
        if (this.debug) debug = 3;

        if (debug != 0) {
            System.out.println("computeMinMax: ns= " + ns + " nl= " + nl);
            System.out.println("ns_orig= " + ns_orig + " nl_orig= " + nl_orig);
        }

        // compute min max in the tiling image only
        double mmin = 1.e10;
        double mmax = -1.e10;

        good_pixel = 0;
        for (int j = 0; j < nl; j++) {
            for (int i = 0; i < ns; i++) {
                if (mask == null || mask[j][i] == 0) {  // valid pixel

                    if (dblData[j][i] > mmax) mmax = dblData[j][i];
                    if (dblData[j][i] < mmin) mmin = dblData[j][i];
                    good_pixel++;
                }
            }
        }

        mm[0] = mmin;
        mm[1] = mmax;

        if (debug != 0) {
            System.out.println("good_pixel= " + good_pixel);
            System.out.println("rmin= " + mm[0] + " rmax= " + mm[1]);
        }
    }

    /**
     * Splits [min, max] into 5120 bins; pixels only ever land in bins 1..5119, and bin 0 is kept
     * for the blank or minimum range.
     */
    public void computeHistogram() {

        nbin = 5 * 1024;
        hist = new int[nbin];
        chist = new int[nbin];   // cumulative histogram
        min_arr = new double[nbin];
        max_arr = new double[nbin];
        for (int i = 0; i < nbin; i++) {
            hist[i] = 0;
            chist[i] = 0;
        }

        // When min equals max the range is zero; the division then gives NaN, the int cast turns
        // it into 0, and every pixel falls in bin 1.
        double mrange = mm[1] - mm[0];
        int index = 0;

        // load histogram
        for (int j = 0; j < nl; j++) {
            for (int i = 0; i < ns; i++) {
                if (mask[j][i] == 0) {  // valid pixel
                    // Example: min 0, max 100, value 50 gives floor(5119 * 0.5) = 2559, counted in
                    // bin 2560; the maximum maps to 5119, clamped to 5118, and is counted in the
                    // last bin.
                    index = (int) Math.floor((double) (nbin - 1) * (dblData[j][i] - mm[0]) / mrange);
                    if (index >= nbin - 1) index = nbin - 2;
                    hist[index + 1]++;
                }
            }
        }

        // Set up the ranges for min_arr and max_arr.
        double dx = mrange / nbin;
        for (int i = 1; i < nbin; i++) {
            min_arr[i] = dx * (i - 1) + mm[0];
            max_arr[i] = min_arr[i] + dx;
        }

        max_arr[nbin - 1] = mm[1];
        // With a BLANK value, bin 0 is labelled with it; otherwise bin 0 starts at the minimum.
        if (blk_status == 1) {
            min_arr[0] = blkval;
            max_arr[0] = blkval;
        } else {
            min_arr[0] = mm[0];
            max_arr[0] = min_arr[1];
        }

        // Keeps bin 0's bounds no greater than bin 1's bounds.
        if (max_arr[1] < max_arr[0]) max_arr[0] = max_arr[1];
        if (min_arr[1] < min_arr[0]) min_arr[0] = min_arr[1];

        // compute the cumulative sum for fast percentage calculation
        chist[0] = hist[0];
        for (int i = 1; i < nbin; i++) {
            chist[i] = hist[i] + chist[i - 1];
        }
    }


    // Getters

    public FitsHdr getFitsHdr() {
        return fitsHdr;
    }

    public ImFitsHdr getImFitsHdr() {
        return hdr;
    }

    public ImFitsHdr getImFitsHdrOrig() {
        return hdr_orig;
    }

    // return 0  if the FITS file has been read sucessfully.
    //              = -1 if not
    public int getReadStatus() {
        return read_status;
    }

    public String getErrMsg() {
        return err_msg;
    }

    // return true is there is projection error
    public boolean getProjStatus() {
        return proj_warning;
    }

    public String getProjMsg() {
        return proj_msg;
    }

    public int getBlkStatus() {
        return blk_status;
    }

    public int getBlkval() {
        return blkval;
    }

    public int getBitpix() {
        return bitpix;
    }

    /**
     * return the bunit value of the current header.
     */
    public String getBunit() {

        String Bunit = hdr.getBunit();
        if (this.debug) {
            if (bunit == null)
                System.out.println("From FitsImage.getBunit: bunit= " + Bunit);
        }
        return Bunit;
    }

    public double getBzero() {
        return bzero;
    }

    public double getBscale() {
        return bscale;
    }

    public double[][] getData() {
        return dblData;
    }

    public byte[][] getMask() {
        return mask;
    }

    /**
     * Maps display coordinates to array indices using the working header's CDELT signs, or
     * bottom-up rows when the projection failed; returns -1 when outside the tile.
     */
    public double getPixValue(int x, int y) {
        int col = 0;
        int row = 0;

        int proj_status = proj_orig.getProjectionStatus();
        if (proj_status == 0) {
            double[] cdelt = hdr.getCdelt();
            col = x;
            if (cdelt[0] >= 0.) col = ns - 1 - x;
            row = y;
            if (cdelt[1] >= 0.) row = nl - 1 - y;
        } else {

            col = x;
            row = nl - 1 - y;
        }

        if (col < 0 || row < 0 || col >= ns || row >= nl) return -1;

        return dblData[row][col];
    }

    /**
     * Computes the min/max lazily for data wrapped by the array constructor, which never calls
     * computeMinMax.
     */
    public double[] getMinMax() {
        if (mm == null) computeMinMax();
        return mm;
    }

    public String getFilename() {
        return fname;
    }

    public int getNrows() {
        return hdr.getNrows();
    }

    public int getNcols() {
        return hdr.getNcols();
    }

    public int getSampleSize() {
        return sample_size;
    }

    /**
     * Returns a copy, so callers cannot move the stored corner.
     */
    public int[] getUL() {
        int ul[] = new int[2];
        ul[0] = im_ul[0];
        ul[1] = im_ul[1];

        return ul;
    }

    public int getNcolsOrig() {
        return hdr_orig.getNcols();
    }

    public int getNrowsOrig() {
        return hdr_orig.getNrows();
    }

    public String getDatasetName() {
        return hdr.getDatasetName();
    }

    public String getTelescop() {
        return hdr.getTelescop();
    }

    public String getAuthor() {
        return hdr.getAuthor();
    }

    public String[] getCtype() {
        return hdr.getCtype();
    }

    public double[] getCrpix() {
        return hdr.getCrpix();
    }

    public double[] getCrval() {
        return hdr.getCrval();
    }

    public double[] getCdelt() {
        return hdr.getCdelt();
    }

    public double[] getCrpixOrig() {
        return hdr_orig.getCrpix();
    }

    public double[] getCdeltOrig() {
        return hdr_orig.getCdelt();
    }

    public double getCrota2() {
        return hdr.getCrota2();
    }

    public double getEpoch() {
        return hdr.getEpoch();
    }

    public int[] getHist() {
        return hist;
    }

    public int[] getChist() {
        return chist;
    }

    /**
     * p is a percentage of the valid pixels. Example: 1000 valid pixels and p = 5 give a count of
     * 50, and the first bin whose cumulative count reaches 50 is returned; nbin is returned when
     * none does. Needs computeHistogram to have run.
     */
    public int getPercentIndex(double p) {
        int i = 0;
        int cnt = (int) (good_pixel * p * 0.01);
        while (i < nbin && chist[i] < cnt) i++;
        if (i >= nbin) System.out.println("i= " + i + " nbin= " + nbin);
        return i;
    }

    public double[] getMinArr() {
        return min_arr;
    }

    public double[] getMaxArr() {
        return max_arr;
    }

    public int getGoodPixel() {
        return good_pixel;
    }


    /**
     * Command-line check: file name, optional one-based plane, optional part index. Reads the part
     * subsampled to at most about one million pixels and prints its header values and min/max.
     */
    public static void main(String argv[]) {

        for (int i = 0; i < argv.length; i++) {
            System.out.println("i= " + i + " argv= " + argv[i]);
        }


        // Left at 0 when absent or unparsable, which readTile treats as the first plane.
        int[] plane_index = new int[1];
        if (argv.length > 1) {
            try {
                plane_index[0] = Integer.parseInt(argv[1]);
            } catch (NumberFormatException nfe) {
            }
        }

        int part_index = 0;
        if (argv.length > 2) {
            try {
                part_index = Integer.parseInt(argv[2]);
            } catch (NumberFormatException nfe) {
            }
        }

        System.out.println("plane_index= " + plane_index[0]);
        System.out.println("part_index= " + part_index);


        FitsImage cimage_MEF = null;

        FitsHdr fits_hdr = new FitsHdr(argv[0]);
        int read_status = fits_hdr.getReadStatus();


        boolean warning_status = fits_hdr.getWarningStatus();
        System.out.println("read_status= " + read_status +
                " warning_status= " + warning_status);
        if (read_status != 0)
            System.out.println("errMsg= " + fits_hdr.getErrMsg());
        if (warning_status)
            System.out.println("warningMsg= " + fits_hdr.getWarningMsg());

        Vector hdrVec = fits_hdr.getHeaderVec();
        System.out.println("hdrVec.size= " + hdrVec.size());

        FITSHeaderData hdr = fits_hdr.getHeaderData(part_index);
        System.out.println("hdr.naxes= " + hdr.naxes);

        int ns = 0;
        int nl = 0;
        int nsamp = 1;

        if (hdr.naxes > 0) {
            ns = hdr.naxis[0];
            nl = hdr.naxis[1];
            System.out.println("ns= " + ns + " nl= " + nl);

            long npix = (long) nl * ns;
            long nmax = 1024 * 1024;
            System.out.println("npix= " + npix + " ntotal= " + nmax);

            // Each halving of both axes divides the pixel count by 4. Example: 4096 x 4096 =
            // 16,777,216 needs two steps to reach 1,048,576, giving nsamp 4 and a 1024 x 1024
            // tile.
            while (npix > nmax) {
                npix = npix / 4;
                nsamp = nsamp * 2;
            }
            int tile_ul[] = {0, 0};

            ns = ns / nsamp;
            nl = nl / nsamp;
            int tile_sz[] = {ns, nl};  // sz = horizontal dim, vertical dim
            System.out.println("nx= " + ns + " ny= " + nl + " nsamp= " + nsamp);

            cimage_MEF = new FitsImage(fits_hdr, tile_ul, tile_sz, nsamp, part_index, plane_index);

            ImFitsHdr hdr2 = cimage_MEF.getImFitsHdr();
            double[] crval = hdr2.getCrval();
            // Swaps the two CRVAL values in the tile's working header before building a projection
            // from it.
            hdr2.setCrval(crval[1], crval[0]);
            ImageProjection proj_orig = new ImageProjection(hdr2);
            System.out.println("proj_orig= " + proj_orig);

            ns = hdr2.getNcols();
            nl = hdr2.getNrows();
            System.out.println("nl_orig= " + nl + " ns_orig= " + ns);

            double[] mm = cimage_MEF.getMinMax();
            System.out.println("mm= " + mm[0] + " " + mm[1]);

        }

    }
}
