/*
 * Downloads one URL into a local file or directory and reports progress to a monitor, optionally
 * reformatting a tab-separated table into fixed-width columns. makeConnection must run before
 * transferData. It opens the connection and reads the headers, then settles the content type from
 * the header, the URL suffix or the target file's suffix. It renames the target to match that
 * type, or makes a directory for a zip archive, and opens the streams that transferData later
 * reads and writes. transferData picks a line-based, gunzip, zip-extraction or plain byte-copy
 * path from the content type and closes every stream through closeFile. cancel only sets a flag,
 * which both methods check between steps; the class also implements the monitor interface by
 * printing each call, which main uses to run a standalone download.
 */
package irsa.oasis.ftm;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class GetURL implements FileTransferMonitorInterface {

    private URL url = null;
    private URLConnection conn = null;
    /**
     * Raw body stream, opened only when the body is neither a zip archive nor gzip-encoded; isGZIP
     * tells transferData whether to read this or gzin.
     */
    private DataInputStream in = null;
    /**
     * Decompressing stream for an x-gzip body; it shares the inflater field so that
     * compressed-byte counts can be read while data flows.
     */
    private MonGZIPInputStream gzin = null;
    private ZipInputStream zin = null;
    /**
     * Kept so transferData can read getTotalIn, the number of compressed bytes consumed, and
     * compare it with the Content-Length, which counts compressed bytes.
     */
    private Inflater inflater = null;
    private boolean isGZIP = false;
    private FileOutputStream out = null;
    private String req = null;
    private File file = null;
    /**
     * Directory that zip entries are extracted into: the target path with its last suffix removed,
     * for example "out/res.zip" gives "out/res".
     */
    private String zpDir = null;
    /**
     * Content-Length header value, which URLConnection reports as -1 when absent; for zip bodies
     * it is replaced by true_len when that is positive.
     */
    private long length = 0;
    /**
     * Value of the "True-length" header; it stays 0 when the header is missing or not an int.
     */
    private long true_len = 0;
    private String contentType = null;
    /**
     * Suffix-derived type that makeConnection overwrites to match the resolved content type;
     * getFileType exposes it.
     */
    private String fileType = "";
    private String displayImmediate = null;
    private String contentEncoding = null;
    /**
     * Input bytes counted for progress; for gzip this is compressed bytes, while written counts
     * the decompressed bytes put on disk.
     */
    private long transferred = 0;
    private long written = 0;

    /**
     * Set by cancel; done is set only after a finished transfer, so a late cancel is no longer
     * reported to the monitor.
     */
    private boolean cancelled = false;
    private boolean done = false;

    /**
     * Receiver of progress callbacks; when null, nothing is reported.
     */
    private FileTransferMonitorInterface mon = null;
    private boolean debug = false;
    private boolean debug_processline = false;

    // following are used for filtering status results
    private boolean filterStatus = false;
    /**
     * Parser state for processLine, reset at the start of each filtered text transfer: a header
     * line must arrive before a dash line, and a dash line before any data row.
     */
    private boolean gotHeader = false;
    private boolean gotWidths = false;
    private Vector colNames;
    private Vector colWidths;
    private String separator = null;


    /**
     * Only stores the request, the target and the filter flag; no network access happens until
     * makeConnection.
     */
    public GetURL(String r, File f, boolean fs) {
        req = r;
        file = f;
        cancelled = false;
        done = false;
        filterStatus = fs;
        if (debug) {
            System.out.println("GetURL: req          = ["+r+"]");
            System.out.println("file path = ["+f.getPath()+"]");
            System.out.println("filterStatus = ["+filterStatus+"]");
        }
    }



    /**
     * Reports the cancellation with status 3 each time it is called after cancel, so callers just
     * return or break on true.
     */
    private boolean checkCancelled () {
        if (cancelled) {
            if (mon != null) {
                mon.setMessage(this, "CANCELLED");
                mon.setStatus(this, 3);
            }
            return true;
        }
        return false;
    }




    /**
     * Header fields and file renaming all happen here, before any body bytes are read, so the
     * monitor learns the final file name before transferData starts writing.
     */
    public void makeConnection() throws IOException {
        if (checkCancelled()) return;
        try {
            if (mon != null) {
                mon.setFile(this, file);
                mon.setMessage(this, "Connecting ..." );
                mon.setPercentage(this, 0);
                mon.setStatus(this, 1);
            }
            // The monitor is reset to 0% and status 1 before the URL is parsed, so a bad URL shows
            // up as a failure of this transfer.
            url = new URL(req);
        }
        catch (Exception ex) {
            if (debug) {
                System.out.println("Fail to construct URL exception");
            }
            if (mon != null) {
                mon.setMessage(this, "Fail to construct URL object.");
                mon.setStatus(this, 4);
                throw new IOException("Fail to construct URL object");
            }
        }
        try {
            conn = url.openConnection();
            conn.connect();
        }
        catch (Exception ex) {
            if (debug) {
                System.out.println("Error connecting to server ex");
            }
            if (mon != null) {
                mon.setMessage(this, "Error connecting to server.");
                mon.setStatus(this, 4);
                throw new IOException("Error connecting to server");
            }
        }
        if (checkCancelled()) return;


        // These header values are cached in fields because transferData chooses its branch from
        // contentType and contentEncoding.
        length = conn.getContentLength();
        contentType = conn.getContentType();
        contentEncoding = conn.getContentEncoding();
        displayImmediate = conn.getHeaderField("Display-immediate");

        if (debug) {
            System.out.println("length= ["+length+"]");
            System.out.println("contentType= ["+contentType+"]");
            System.out.println("contentEncoding= ["+contentEncoding+"]");
            System.out.println("displayImmediate= ["+displayImmediate+"]");
        }

        // Parsed through Integer, so a non-numeric or out-of-int-range value raises
        // NumberFormatException and true_len stays 0.
        String trueLenStr = conn.getHeaderField("True-length");
        if (trueLenStr != null) {
            true_len = 0;
            try {
                Integer l = new Integer(trueLenStr);
                true_len = l.intValue();
            }
            catch (NumberFormatException ex) { }
        }
        if (debug) {
           System.out.println("req= ["+req+"]");

           System.out.println("makeConnection: ");
           System.out.println("length= "+length);
           System.out.println("contentType= "+contentType);
           System.out.println("contentEncoding= "+contentEncoding);
           System.out.println("displayImmediate= "+displayImmediate);
           System.out.println("true_len= "+true_len);

           String fname = file.getPath();
           System.out.println("pathname= ["+fname+"]");
           String fsname = file.getName();
           System.out.println("fname= ["+fsname+"]");
        }


        // if contentType is not given correctly, set contentType here
        if (contentType == null ||
            (!contentType.equalsIgnoreCase("image/x-fits") &&
             !contentType.equalsIgnoreCase("image/gif") &&
             !contentType.equalsIgnoreCase("text/plain") &&
             !contentType.equalsIgnoreCase("text/html") &&
             !contentType.equalsIgnoreCase("application/xml") &&
             !contentType.equalsIgnoreCase("application/zip"))) {
           if (debug) System.out.println("makeConnection xxx1");
           // The type is guessed from the URL only when there is no query string; for example
           // ".../img.fits.gz" gives the suffix "gz", so the dot before it is used and "fits"
           // yields image/x-fits.
           if (req.indexOf("?") == -1) {
                String file_suffix = null;
                int last_dot_index = req.lastIndexOf(".");
                // A dot at position 0 or no dot at all leaves file_suffix null.
                if (req.length() > last_dot_index && last_dot_index > 0) {
                    file_suffix = req.substring(last_dot_index + 1);
                }

                if (debug) System.out.println("file_suffix= "+file_suffix);
                if (file_suffix.equalsIgnoreCase("gz")) {
                    String urlWithoutGz = req.substring(0, last_dot_index);
                    int prev_dot_index = urlWithoutGz.lastIndexOf(".");
                    if (urlWithoutGz.length() > prev_dot_index && prev_dot_index > 0)
                        file_suffix = urlWithoutGz.substring(prev_dot_index + 1);

                }
                // An unmatched suffix leaves contentType as the server sent it, which may still be
                // null.
                if (file_suffix.equalsIgnoreCase("fit") ||
                    file_suffix.equalsIgnoreCase("fits")) {
                    contentType = "image/x-fits";
                }
                else if (file_suffix.equalsIgnoreCase("gif"))
                    contentType = "image/gif";
                else if (file_suffix.equalsIgnoreCase("tbl"))
                    contentType = "text/plain";
                else if (file_suffix.equalsIgnoreCase("html"))
                    contentType = "text/html";
                else if (file_suffix.equalsIgnoreCase("xml"))
                    contentType = "application/xml";
                else if (file_suffix.equalsIgnoreCase("zip"))
                    contentType = "application/zip";
           }
        }
        if (debug) System.out.println("makeConnection xxx2: contentType= "+contentType);


        // The target name's suffix is found the same way, skipping a trailing "gz": "a.tbl.gz"
        // gives "tbl", and "a" gives null.
        String pathname = file.getPath();
        String fname = file.getName();
        int index = fname.lastIndexOf(".");
        String suffix = null;
        if (fname.length() > index && index > 0) {
            suffix = fname.substring(index+1);
        }
        if (suffix != null && suffix.equalsIgnoreCase("gz")) {
            String nameWithoutGz = fname.substring(0, index);
            int prev_dot_index = nameWithoutGz.lastIndexOf(".");
            if (nameWithoutGz.length() > prev_dot_index && prev_dot_index > 0)
                suffix = nameWithoutGz.substring(prev_dot_index + 1);
        }
        if (debug) System.out.println("makeConnection xxx3: suffix= "+suffix);

        // A name with no suffix defaults fileType to "zip"; suffix becomes "" so the
        // equalsIgnoreCase calls below cannot see null.
        if (suffix == null) {
            if (debug) System.out.println("suffix is null");
            fileType = "zip";
            suffix = "";
        }
        else
            fileType = suffix;
        if (debug) System.out.println("fileType= "+fileType);

        // Reached only when neither the header nor the URL gave a type; here only "fits", not
        // "fit", maps to FITS, and an unmatched suffix sets "unknown", which later falls into
        // transferData's plain-copy branch.
        if (contentType == null) {

           if (fileType.equalsIgnoreCase("fits"))
               contentType = "image/x-fits";
           else if (fileType.equalsIgnoreCase("gif"))
               contentType = "image/gif";
           else if (fileType.equalsIgnoreCase("tbl"))
               contentType = "text/plain";
           else if (fileType.equalsIgnoreCase("xml"))
               contentType = "application/xml";
           else if (fileType.equalsIgnoreCase("html"))
               contentType = "text/html";
           else if (fileType.equalsIgnoreCase("zip"))
               contentType = "application/zip";
           else {
               contentType = "unknown";
                if (mon != null) {
                    mon.setMessage(this, "Server error: unknown contentType.");
                    mon.setStatus(this, 4);
                    if (debug) System.out.println("Unknown contentType");
                }
           }
        }
        if (debug) System.out.println("contentType= "+contentType);


        // Each known type forces fileType and, if the target's suffix does not match, deletes any
        // file at the old path and swaps the last suffix, or appends one when there is none. For
        // example "out.dat" with image/x-fits becomes "out.fits".
        if (contentType.equals("image/x-fits")) {
            fileType = "fits";
            if (!suffix.equalsIgnoreCase("fits") &&
                !suffix.equalsIgnoreCase("fit") ) {
                // change the file name to one with .fits extension
                file.delete();
                index = pathname.lastIndexOf(".");
                if (index == -1) index = pathname.length();
                pathname = pathname.substring(0, index) + ".fits";
                file = new File(pathname);
                if (mon != null) {
                    mon.setFile(this, file);
                }
            }
            if (debug) System.out.println("new fname= "+pathname);
        }
        else if (contentType.equals("image/gif")) {
            fileType = "gif";
            if (!suffix.equalsIgnoreCase("gif") ) {
                file.delete();
                index = pathname.lastIndexOf(".");
                if (index == -1) index = pathname.length();
                pathname = pathname.substring(0, index) + ".gif";
                file = new File(pathname);
                if (mon != null) {
                    mon.setFile(this, file);
                }
            }
            if (debug) System.out.println("new fname= "+pathname);

        }
        else if (contentType.equals("application/zip")) {
           if (debug) {
               System.out.println("makeConnection: contentType = "+contentType);
               System.out.println("makeConnection: suffix = "+suffix);
           }
           fileType = "zip";
           // An archive reply may carry the expanded size in True-length, and that value then
           // drives the "Retrieving" message.
           if (true_len > 0) length = true_len;

           file = new File(pathname);
           String dirname = null;
           if (file.isFile()) {
               boolean temp;
               temp = file.delete();
               if (debug) System.out.println("isFile: file deleted: " + temp);
           }
           // The suffixes tbl, fits and xml are replaced, while any other suffix gets ".zip"
           // appended: "res.tbl" becomes "res.zip" with directory "res", and "res.dat" becomes
           // "res.dat.zip" with directory "res.dat".
           if (!suffix.equalsIgnoreCase("zip")) {
               if (suffix.equalsIgnoreCase("tbl") ||
                   suffix.equalsIgnoreCase("fits") ||
                   suffix.equalsIgnoreCase("xml")) {
                   index = pathname.lastIndexOf(".");
                   pathname = pathname.substring(0, index) + ".zip";
               }
               else
                pathname = pathname + ".zip";
           }

           index = pathname.lastIndexOf(".");
           if (pathname.length() > index && index > 0)
               dirname = pathname.substring(0, index);
           if (debug) {
               System.out.println("dirname= "+dirname);
               System.out.println("suffix= "+suffix);
           }

           // now create the directory with same name but w/o the suffix
           boolean mkdirstatus = new File(dirname).mkdir();
           if (debug) {
           System.out.println("mkdir_status= " + mkdirstatus);
           }
           zpDir = dirname;
           if (!suffix.equalsIgnoreCase("zip")) {
               file = new File(pathname);
               if (mon != null) {
                   mon.setFile(this, file);
               }
           }

           if (debug) {
           System.out.println("zpDir= "+zpDir);
           System.out.println("new fname= "+pathname);
           }

        }
        else if (contentType.equals("text/html")) {
           fileType = "html";
           file.delete();
           index = pathname.lastIndexOf(".");
           if (index != -1) {
               pathname = pathname.substring(0, index)+".html";
               file = new File(pathname);
               if (mon != null) {
                   mon.setFile(this, file);
               }
           }
        }
        else if (contentType.equals("text/plain")) {
           fileType = "tbl";
           if (!suffix.equalsIgnoreCase("tbl") ) {
                file.delete();
                index = pathname.lastIndexOf(".");
                if (index != -1) {
                    pathname = pathname.substring(0, index)+".tbl";
                    file = new File(pathname);
                    if (mon != null) {
                        mon.setFile(this, file);
                    }
                }
            }
        }
        else if (contentType.equals("application/xml")) {
            fileType = "xml";
            if (!suffix.equalsIgnoreCase("xml") ) {
                file.delete();
                index = pathname.lastIndexOf(".");
                if (index == -1) index = pathname.length();
                pathname = pathname.substring(0, index) + ".xml";
                file = new File(pathname);
                if (mon != null) {
                    mon.setFile(this, file);
                }
            }
        }


        // A length of -1 means the server gave no Content-Length.
        if (mon != null) {
            if( length == -1) {
                mon.setMessage(this, "Retrieving data (unknown amount) ..." );
            }
            else
                mon.setMessage(this, "Retrieving " + length + " bytes ..." );
            mon.setStatus(this, 2);
        }

        // The zip branch opens no output file here, because transferData opens one output file per
        // archive entry.
        try {
            if (debug) System.out.println("xxx got here 1");
            if (contentType.equals("application/zip")) {
                if (debug) System.out.println("xxx got here 2");
                isGZIP = false;
                zin = new ZipInputStream(conn.getInputStream());
            }
            else if (conn.getContentEncoding() != null &&
                contentEncoding.equals("x-gzip")) {
                if (debug) System.out.println("xxx got here 3");
                isGZIP = true;
                // Inflater(true) expects raw deflate data without a zlib wrapper; it is handed to
                // MonGZIPInputStream together with a 1024-byte buffer size.
                inflater = new Inflater(true);
                gzin = new MonGZIPInputStream(conn.getInputStream(), inflater, 1024);
                // Creating the FileOutputStream truncates or creates the target file before any
                // data arrives.
                out = new FileOutputStream(file);
            } else {
                if (debug) System.out.println("xxx got here 4");
                isGZIP = false;
                in = new DataInputStream(conn.getInputStream());
                out = new FileOutputStream(file);
            }
        }
        catch (FileNotFoundException ex) {
            if (debug) System.out.println("xxx got here 5");
            if (mon != null) {
                mon.setMessage(this, "Cannot open output file.");
                mon.setStatus(this, 4);
                throw new IOException("Cannot open output file");
            }
        }
        catch (Exception ex2) {
            if (debug) System.out.println("xxx got here 6");
            if (mon != null) {
                String msg = ex2.getMessage();
                if (msg == null)
                    msg = "No data.";
                mon.setMessage(this, "Error: " + msg);
                mon.setStatus(this, 4);
                throw new IOException("Error: " + msg);
            }
        }


    }


    /**
     * A transfer that breaks off closes its files and is reported as failed, not as done.
     */
    private void failTransfer() {
        // Streams are released first so the failure status is reported only after the files are
        // closed.
        closeFile();
        if (mon != null) {
            mon.setMessage(this, "Error encountered during transfer.");
            mon.setStatus(this, 4);
        }
    }

    /**
     * Each stream is set to null after closing, so a second call is harmless; input and output are
     * closed in separate try blocks so a failed input close still lets the output close.
     */
    private void closeFile() {
        try {
            if (in != null) {
                in.close();
                in = null;
            }
            if (zin != null) {
                zin.close();
                zin = null;
            }
            if (gzin != null) {
                gzin.close();
                gzin = null;
            }
        }
        catch (IOException ex) {
            if (mon != null) {
                mon.setMessage(this, "Couldn't close input data stream.");
                mon.setStatus(this, 4);
            }
        }

        try {
            if (out != null) {
                out.close();
                out = null;
            }
        }
        catch (IOException ex) {
            if (mon != null) {
                mon.setMessage(this, "Couldn't close output file stream.");
                mon.setStatus(this, 4);
            }
        }
    }


    /**
     * Turns a tab-separated table into pipe-delimited fixed-width text, line by line. Lines
     * starting with '#' are skipped, and the first other line containing "_RA" is the header. The
     * next line starting with '-' gives the widths and triggers printing of the header row. Later
     * lines are data rows; lines between the header and the dash line are dropped.
     */
    private void processLine(String aLine, PrintStream pstOut)
    {
        int lineLength = aLine.length();
        if (debug_processline) {
            System.out.println("XXX GetURL.processLine: len= [" + lineLength + "]");
            if (lineLength > 0) {
                System.out.println("line= [" + aLine + "]");
                System.out.println("line[len-1]= [" + aLine.charAt(lineLength-1) + "]");
            }
        }
        if (lineLength <= 0) return;
        if (aLine.charAt(0) == '#') return; // comment line
        int raPos = aLine.indexOf("_RA");
        if (!gotHeader && raPos == -1) return;

        if(!gotHeader) {
            gotHeader = true;
            // Splits on tabs; when a line ends with a tab, the loop stops at the line end, so no
            // empty trailing column is added.
            for (int index = 0, startPos = 0, nextPos = 0; nextPos < lineLength; )
            {
                for ( ; nextPos < lineLength && aLine.charAt(nextPos) != '\t'; nextPos++);
                String columnName = aLine.substring(startPos, nextPos);
                if (debug_processline) System.out.println("columnName= ["+columnName+"]");
                startPos = nextPos + 1;
                nextPos = startPos;
                if (columnName.equals("_RAJ2000")) {
                    columnName = new String("ra");
                }
                if (columnName.equals("_DEJ2000")) {
                    columnName = new String("dec");
                }
                colNames.add(columnName);
            }
        }
        else if(!gotWidths && aLine.charAt(0) == '-')
        {
            gotWidths = true;
            // Each width is the dash run length plus one, and never less than the column name. For
            // "_RAJ2000\tName" with dashes "--------\t----", the widths are 9 and 5, and the
            // header prints as "|       ra| Name|".
            for (int index = 0, startPos = 0, nextPos = 0; nextPos < lineLength; )
            {
                for( ; nextPos < lineLength && aLine.charAt(nextPos) != '\t'; nextPos++);
                Integer columnWidth = new Integer(nextPos - startPos + 1);
                if (debug_processline) System.out.println("columnWidth= " + (nextPos - startPos));
                startPos = nextPos + 1;
                nextPos = startPos;
                String columnName = (String)colNames.elementAt(index++);
                if(columnWidth.intValue() < columnName.length()) columnWidth = new Integer(columnName.length());
                colWidths.add(columnWidth);
            }
            // Columns with no dash run of their own take their name length as width.
            if(colWidths.size() < colNames.size())
            {
                for(int i = colWidths.size(); i < colNames.size(); i++) {
                    String columnName = (String)colNames.elementAt(i);
                    Integer columnNameLength = new Integer(columnName.length());
                    colWidths.add(columnNameLength);
                }
            }
            for(int i = 0; i < colNames.size(); i++) {
                String columnName = (String)colNames.elementAt(i);
                int columnWidth = ((Integer)colWidths.elementAt(i)).intValue();
                int numPads = columnWidth - columnName.length();
                pstOut.print("|");
                for(int j = 0; j < numPads; j++) pstOut.print(" ");
                pstOut.print(columnName);
            }
            pstOut.print("|" + separator);
        }
        else if (gotWidths)
        {
            Vector columns = new Vector(10, 10);
            // process the values
            int index = 0;
            // Each value is preceded by one space and right-aligned to its column width. With
            // widths 9 and 5, the row "12.5\tM31" prints as six spaces, "12.5", three spaces, then
            // "M31". A value of width length or longer is cut to exactly the width.
            for (int startPos = 0, nextPos = 0; nextPos < lineLength; )
            {
                for ( ; nextPos < lineLength && aLine.charAt(nextPos) != '\t'; nextPos++);
                String columnValue = aLine.substring(startPos, nextPos);
                if (debug_processline) System.out.println(index + ": columnVal = ["+columnValue+"]");
                // increment counters and continue
                startPos = nextPos + 1;
                nextPos = startPos;
                int numPads = ((Integer)colWidths.elementAt(index++)).intValue() - columnValue.length();
                pstOut.print(" ");
                if(numPads > 0)
                    for(int j = 0; j < numPads; j++) pstOut.print(" ");
                else
                    // truncate value to right width
                    columnValue = columnValue.substring(0, ((Integer)colWidths.elementAt(index - 1)).intValue());
                pstOut.print(columnValue);
            }
            // A row with fewer values than columns is padded with blank cells of width plus one
            // spaces, so the column edges stay aligned.
            if(index <= colWidths.size() - 1) {
                for(int i = index; i < colWidths.size(); i++) {
                    int numPads = ((Integer)colWidths.elementAt(i)).intValue();
                    pstOut.print(" ");
                    for(int j = 0; j < numPads; j++) pstOut.print(" ");
                }
            }
            pstOut.println(" ");
        }
    }





    /**
     * Requires makeConnection to have opened the streams; the branch is chosen from contentType,
     * then from gzip encoding. On success, and only with a monitor, it reports 100% and status 5.
     */
    public void transferData() {
        // This local variable hides the debug field, so tracing here is turned on separately from
        // makeConnection's.
        int debug = 0;
        if (checkCancelled()) return;
        if (debug != 0) {
            System.out.println("transferData: filterStatus= ["+filterStatus+"]");
            System.out.println("contentType= ["+contentType+"]");
            System.out.println("contentEncoding= ["+contentEncoding+"]");
            System.out.println("fileType= ["+fileType+"]");
        }

        // Text bodies are read line by line with the platform default charset and written with
        // println, so line endings become the platform separator.
        if (contentType.equals("text/plain") ||
            contentType.equals("text/html") ||
            contentType.equals("application/xml") ||
            contentType.equals("text/tab-separated-values")) // process text table
        {
            if (debug != 0) System.out.println("xxx1");
            BufferedReader input = new BufferedReader(new InputStreamReader(isGZIP ? gzin : in));
            if (debug != 0) System.out.println("fname= "+file.getPath());
            try {
                out = new FileOutputStream(file);
            } catch (FileNotFoundException ex) {
                if (mon != null) {
                    mon.setMessage(this, "Error encountered -- Output FileNotFound exception.");
                    mon.setStatus(this, 4);
                }
                return;
            }

            // When filtering, the table state is reset so each transfer starts again by looking
            // for a header line.
            PrintStream output = new PrintStream(out);
            if (filterStatus) {
                gotHeader = false;
                gotWidths = false;
                colNames = new Vector(10, 10);
                colWidths = new Vector(10, 10);
                separator = System.getProperty("line.separator");
            }
            int numLines = 0;
            try {
                transferred = 0;
                while (true) {
                    if (checkCancelled()) break;
                    String s = input.readLine();
                    if (debug != 0) System.out.println("TransferData: line= ["+s+"]");
                    // End of input is signaled by throwing EOFException, which the catch below
                    // treats as normal completion; a cancel instead breaks out and closes at the
                    // end of the try block.
                    if (s == null) throw new EOFException("EOF encountered");
                    if (filterStatus)
                        processLine(s, output);
                    else
                        output.println(s);
                    numLines++;
                    // Counts characters plus one per line as an approximate byte count. For
                    // example, with length 50000 and 100 lines totalling 4900 characters,
                    // transferred is 5000 and the monitor shows 10%.
                    transferred += s.length()+1;
                    if (numLines%100 == 0) {
                        if (mon != null && length > 0) {
                            int percentage = (int) (transferred * 100 / length);
                            mon.setPercentage(this, percentage);
                            mon.setMessage(this, "Transferred "+numLines+" lines");
                        }
                    }
                }
                closeFile();
            }
            catch (EOFException ex) {
                if (debug != 0) System.out.println("EOFException");
                closeFile();
            }
            catch (Exception ex) {
                if (debug != 0) System.out.println("Exception: "+ex.getMessage());
                failTransfer();
                return;
            }
            
        }
        else if (contentType.equals("image/x-fits") ||
                (contentEncoding != null && contentEncoding.equals("x-gzip")))
        {
            if (debug != 0) System.out.println("xxx2");
            try {
                transferred = 0;
                written = 0;
                int numLines = 0;
                int nmax = 0;
                int timeout = 0;
                int percentage = 0;
                byte buf[] = new byte[1024];
                int count = 0;
                if (isGZIP) {
                    if (debug != 0) System.out.println("transferData xxx2");
                    while (true) {
                        if (checkCancelled()) return;
                        count = gzin.read(buf, 0, buf.length);
                        if (count < 0) break;
                        if (count > 0) {
                            out.write(buf, 0, count);
                            // Progress uses compressed input against the compressed
                            // Content-Length. For example, with length 2000000 and getTotalIn
                            // 500000 the monitor shows 25%, while written may already be much
                            // larger.
                            transferred = inflater.getTotalIn();
                            written += count;
                            if (mon != null && length > 0) {
                                percentage = (int) (transferred * 100 / length);
                                mon.setPercentage(this, percentage);
                            }
                        }
                    }
                } else {
                    while (true) {
                        if (checkCancelled()) return;
                        count = in.read(buf, 0, buf.length);
                        if (count < 0) break;
                        if (count > 0) {
                            out.write(buf, 0, count);
                            transferred += count;
                            written = transferred;
                            if (mon != null && length > 0) {
                                percentage = (int) (transferred * 100 / length);
                                mon.setPercentage(this, percentage);
                            }
                        }
                    }
                }
                closeFile();
            }
            catch (EOFException ex) {
                closeFile();
            }
            catch (IOException ex2) {
                failTransfer();
                return;
            }
        }
        else if (contentType.equalsIgnoreCase("application/zip")) { // save the zip file
            if (debug != 0) System.out.println("xxx3");
            if (debug != 0) System.out.println("transferData: zin= "+zin);
            int nmax = 0;
            int timeout = 0;
            int percentage = 0;
            byte[] buffer = new byte[1024];
            byte[] data = null;


            ZipEntry entry = null;
            try {
                // An IOException here leaves entry null, so the loop is skipped and the streams
                // are closed as for an empty archive.
                entry = zin.getNextEntry();
            }
            catch (IOException e) {
                if (debug != 0) System.out.println("<ERROR> "+e.getMessage());
            }
            if (debug != 0) System.out.println("entry= "+entry);
            String entryName = null;
            int bytes = 0;
            int count = 0;
            int status = -1;

            while (entry != null) {
                try
                {
                    entryName = entry.getName();
                    boolean zipFlag = entry.isDirectory();
                    if (zipFlag) {
                        entry = zin.getNextEntry();
                        continue;
                    }
                    if (debug != 0) System.out.println("Entry name= " + entryName);
                    String stripped_name = null;
                    // Paths inside the archive are flattened: "data/a/x.tbl" is written to zpDir +
                    // "/x.tbl".
                    int last_slash_pos = entryName.lastIndexOf('/');
                    if (last_slash_pos != -1) stripped_name = zpDir+"/"+entryName.substring(last_slash_pos+1);
                    else stripped_name = zpDir+"/"+entryName;
                    if (debug != 0) System.out.println("fname= "+stripped_name);
                    file = new File(stripped_name);
                    out = new FileOutputStream(file);
                    while (true) {
                        // ZipInputStream returns -1 at the end of the current entry, not of the
                        // whole archive, so the entry's file is closed and the next entry is
                        // fetched.
                        count = zin.read(buffer, 0, buffer.length);
                        if (count < 0) {
                            if (out != null) out.close();
                            entry = zin.getNextEntry();
                            break;
                        } else if (count > 0) { // write buffer to output file
                            out.write(buffer, 0, count);
                            transferred += count;
                            if (mon != null && length > 0) {
                                mon.setMessage(this, "Transferred " + transferred + " bytes");
                            }
                        }
                    }
                }
                catch (IOException e)
                {
                    if (debug != 0) System.out.println("IOException: " + e.getMessage());
                    failTransfer();
                    return;
                }
            }
            closeFile();
            
        }
        else { // do plain transfer
            if (debug != 0) System.out.println("xxx4");
            try {
                transferred = 0;
                written = 0;
                int numLines = 0;
                int nmax = 0;
                int timeout = 0;
                int percentage = 0;
                byte buf[] = new byte[1024];
                int count = 0;
                while (true) {
                    if (checkCancelled()) return;
                    count = in.read(buf, 0, buf.length);
                    if (count < 0) break;
                    if (count > 0) {
                        out.write(buf, 0, count);
                        transferred += count;
                        written = transferred;
                        if (mon != null && length > 0) {
                            percentage = (int) (transferred * 100 / length);
                            mon.setPercentage(this, percentage);
                        }
                    }
                }
                closeFile();
            }
            catch (EOFException ex) {
                closeFile();
            }
            catch (IOException ex2) {
                failTransfer();
                return;
            }
        }

        // The final cancel check keeps a late cancel from being followed by a success report. done
        // is set before status 5 is sent with the Display-immediate header value, so cancel stays
        // silent afterwards.
        if (mon != null) {
            if (checkCancelled()) return;
            mon.setPercentage(this, 100);
            done = true;
            if (isGZIP)
                mon.setMessage(this, "Transferred "+transferred+" bytes (filesize "+written+")");
            else
                mon.setMessage(this, "Transferred "+transferred+" bytes");
            mon.setStatus(this, 5, displayImmediate);

            String mtype = getContentType();
            // An HTML reply counts as a finished transfer but is flagged to the user as a message
            // rather than data.
            if (mtype.equals("text/html")) {
                mon.setMessage(this, "No data; see message.");
            }
        }
    }


    public String getFileType() {
        return fileType;
    }


    /**
     * Reads the header from the open connection again, so makeConnection must have run first. A
     * missing header gives true, and only the exact string "true" gives true otherwise; "TRUE"
     * gives false.
     */
    public boolean getDisplayImmediate() {
        String displayImmediate = conn.getHeaderField("Display-immediate");
        boolean displayImmediateBool = true; // default is true
        if (displayImmediate != null) {
            if (displayImmediate.equals("true"))
                displayImmediateBool = true;
            else
                displayImmediateBool = false;
        }
        return displayImmediateBool;
    }


    public String getURL() { return req; }
    public File getFile() { return file; }
    /**
     * These getters ask the connection directly, so they need makeConnection first.
     * getContentLength returns the raw header even when length was replaced by True-length, while
     * getContentType returns the resolved type.
     */
    public long getContentLength() { return conn.getContentLength(); }
    public String getContentType() { return contentType; }
    public String getContentEncoding() { return conn.getContentEncoding(); }
    public long getExpiration() { return conn.getExpiration(); }
    public long getDate() { return conn.getDate(); }
    public long getLastModified() { return conn.getLastModified(); }
    public long getTransferred() { return transferred; }
    public long getWritten() { return written; }

    /**
     * Only sets the flag; work stops at the next checkCancelled call in makeConnection or a
     * transfer loop, and that call reports the cancellation.
     */
    public void cancel() {
        cancelled = true;
        if (mon != null && !done) {
            mon.setMessage(this, "CANCEL INITIATED ... ");
            mon.setStatus(this, 3);
        }
    }

     //
     // FileTransferMonitor Interface
     //
     @Override
     public void setMonitor(Object p) {
         // A monitor object that does not implement the interface makes this cast throw
         // ClassCastException.
         mon = (FileTransferMonitorInterface)p;
     }
     @Override
     public void setMessage(Object p, String message) {
         // The monitor callbacks below ignore the source object and only print what they receive.
         System.out.println("GetURL.setMessage:         "+message);
     }
     @Override
     public void setFile(Object p, File file) {
         System.out.println("GetURL.setFile:            "+file.getPath());
     }
     @Override
     public void setStatus(Object p, int status) {
         System.out.println("GetURL.setStatus:          " + status);
     }
     @Override
     public void setStatus(Object p, int status, String msg) {
         // The extra message argument is not printed.
         System.out.println("GetURL.setStatus:          " + status);
     }
     @Override
     public void setPercentage(Object p, int percentage) {
         System.out.println("GetURL.setPercentage: " + percentage);
     }






    /**
     * Runs one download from the command line, passing the instance to its own setMonitor so every
     * progress call is printed. The order is constructor, makeConnection, header getters,
     * transferData, then the counters.
     */
    public static void main(String[] args) {
        String req = null;
        File file = null;
        if (args.length < 1) {
            req = "http://heasarc.gsfc.nasa.gov/vo/cache/187.277916_2.052388_0.25/2MASS_QL.329.1.fits.gz";
            // The default target already ends in .fits, so no rename happens when the type
            // resolves to FITS.
            file = new File("2MASS_QL.329.1.fits");
        } else {
            // With arguments given, the first is the URL and the second is the target path.
            req = args[0];
            file = new File(args[1]);
        }
        try {
            GetURL req1 = new GetURL(req, file, false);
            req1.setMonitor(req1);
            req1.makeConnection();
            System.out.println("ContentLength: " + req1.getContentLength());
            System.out.println("ContentType: " + req1.getContentType());
            System.out.println("ContentEncoding: " + req1.getContentEncoding());
            System.out.println("Expiration: " + req1.getExpiration());
            System.out.println("Date: " + req1.getDate());
            System.out.println("LastModified: " + req1.getLastModified());
            req1.transferData();
            System.out.println("Bytes transferred: " + req1.getTransferred());
            System.out.println("Bytes written: " + req1.getWritten());
        } catch (IOException ex) {
            System.out.println("<ERROR> " + ex.getMessage());
        }
    }

}
