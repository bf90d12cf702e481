/*
 * Reads a text table of fixed-length records whose header lines mark columns with '|' characters.
 * open skips the leading backslash keyword lines and takes the column names and '|' positions from
 * the first header line. It then reads the following '|' lines as types, units and null values,
 * and works out where the data starts and how many rows there are. The getters serve these arrays,
 * and getOneRow and getOneValue seek straight to a record by its number, so open must run before
 * any of them; close releases the file.
 */
package ptolemy.plot;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.StringTokenizer;

class ReadFixlenTable {
    public ReadFixlenTable(String infilename) {
        filename = infilename;
    }

    public int open() {
        try {
            infile = new RandomAccessFile(filename, "r");
            totbytes = infile.length();

            // get table structure
            while (oneline.charAt(0) == '\\') {
                // oneline starts as a backslash, so the loop reads at least one line; totkeys
                // starts at -1 so that it ends equal to the number of keyword lines read.
                oneline = infile.readLine();
                totkeys++;
            }

            // Assumes one newline byte per line and the same length for header and data lines; for
            // example a 79-character line gives an 80-byte record.
            reclen = oneline.length() + 1;
            StringTokenizer header = new StringTokenizer(oneline, "|");
            // get num of columns
            if (oneline.charAt(0) == '|') {
                // StringTokenizer drops empty tokens, so "|a |b |" gives 2 columns; when the line
                // does not end in '|', the trailing token is not counted.
                ncols = header.countTokens();
                if (oneline.charAt(oneline.length() - 1) != '|') {
                    ncols--;
                }
            }

            // get index for each field
            index = new int[ncols + 1];
            this.header = new String[4][ncols];
            int tmpidx = 0;
            // Records each '|' position; for example pipes at 0, 3 and 6 give index {0, 3, 6}, and
            // index[ncols] is the last pipe.
            for (int i = 0; i < reclen - 1; i++) {
                if (oneline.charAt(i) == '|') {
                    index[tmpidx] = i;
                    tmpidx++;
                }
            }

            // get header
            for (int i = 0; i < ncols; i++) {
                this.header[0][i] = header.nextToken().trim();
            }

            // remaining header lines start with '|'; stop at the first data line
            int row = 1;
            oneline = infile.readLine();
            while (oneline.charAt(0) == '|') {
                for (int j = 0; j < ncols; j++) {
                    // Header rows 1 to 3 hold type, unit and null value, and each cell stops one
                    // character short of the next pipe.
                    this.header[row][j] = oneline
                            .substring(index[j] + 1, index[j + 1]
                                    - 1).trim();
                }
                oneline = infile.readLine();
                row++;
            }

            // Widening the outer bounds lets data rows use the full span: {0, 3, 6} becomes {-1,
            // 3, 7}, so field 0 is chars 0..2 and field 1 is chars 4..6.
            index[0]--;
            index[ncols]++;
            // The first data line has already been read, so subtracting one record gives its start
            // offset.
            databytes = infile.getFilePointer() - reclen;

            // For example, 1000 bytes in total, data starting at 400 and 50-byte records give 12
            // rows.
            nrows = (totbytes - databytes) / reclen;
        } catch (IOException e) {
            System.err.println("read error: " + e);
        }
        // Always returns 0; read errors are only printed.
        return 0;
    }

    public int close() {
        try {
            // Needs a prior open, since infile is null otherwise.
            infile.close();
            infile = null;
            oneline = null;
            filename = null;
            index = null;
            header = null;
            System.gc();
        } catch (IOException e) {
            System.err.println("read error: " + e);
        }
        return 0;
    }

    public String[] getColName() {
        return header[0];
    }

    public String getColName(int i) {
        return header[0][i];
    }

    public String[] getColType() {
        return header[1];
    }

    public String getColType(int i) {
        return header[1][i];
    }

    public String[] getColUnit() {
        return header[2];
    }

    public String getColUnit(int i) {
        return header[2][i];
    }

    public String[] getColNull() {
        return header[3];
    }

    public String getColNull(int i) {
        return header[3][i];
    }

    public int getColNum(String colname) {
        for (int i = 0; i < ncols; i++) {
            // Matching ignores case; the first match wins, and -1 means there is no such column.
            if (colname.equalsIgnoreCase(header[0][i])) {
                return i;
            }
        }
        return -1;
    }

    public long getTotRow() {
        return nrows;
    }

    public int getTotCol() {
        return ncols;
    }

    public int getTotKey() {
        return totkeys;
    }

    public Object[] getOneRow(int irow) {
        try {
            // The long cast keeps irow * reclen from overflowing int on large files.
            infile.seek(databytes + (long) irow * reclen);
            oneline = infile.readLine();
        } catch (IOException e) {
            System.err.println("read error: " + e);
        }
        System.out.println("oneline= " + oneline);
        // get one row
        Object[] mystr = new Object[ncols];
        for (int i = 0; i < ncols; i++) {
            mystr[i] = oneline.substring(index[i] + 1, index[i + 1]);
        }
        return ((mystr));
    }

    public Object getOneValue(int irow, int icol) {
        try {
            infile.seek(databytes + (long) irow * reclen);
            oneline = infile.readLine();
        } catch (IOException e) {
            System.err.println("read error: " + e);
        }
        // Uses the same slicing as getOneRow, but for a single column.
        return ((oneline.substring(index[icol] + 1, index[icol + 1])));
    }

    private RandomAccessFile infile = null;
    private String oneline = "\\";
    private String filename = null;

    private long totbytes = 0;
    private long databytes = 0;
    private int reclen = 0;
    private int totkeys = -1;

    private int ncols = 0;
    private int[] index = null;
    private long nrows = 0;
    // header=ColName,ColType,ColUnit,ColNull
    private String[][] header = null;
}
