/*
 * Converts sky coordinates between text and decimal degrees. sex2Deg parses a longitude string and
 * a latitude string, each in marker form such as 12h30m15s, colon- or blank-separated form, or
 * packed hhmmss digits. It finds the h/d/m/s markers, splits the remaining text with getSubstrings
 * and validates every field with checkFormat before converting. dd2dms and dd2hms go the other
 * way: they split a value into whole units, minutes and seconds, round the seconds with round and
 * carry so that seconds and minutes stay below 60. All methods are static and share no state, and
 * main prints one sample conversion.
 */
package irsa.coord;

/**
 * Utility routines for manipulating coordinate data:
 *   getSubstrings - internal routine for decoding strings
 *   sex2Deg - translates a longitude and latitude from sexigesimal to degrees.
 *   dd2dms - convert decimal degrees to degrees, minutes, seconds.
 *   dd2hms - convert decimal degrees to hours, minutes, seconds.
 *   round - rounds a value to a given number of decimal places.
 */

public class CoordFmt {

    private String clon = null;
    private String clat = null;
    private double lon;
    private double lat;


    /** sex2Deg - returns longitude and latitude in degrees after converting them from the input strings.
     * Accepts string input for several different formats, including hms colon notation,
     * decimal degrees, or hours, minutes, seconds, or degrees, arcminutes, arcseconds, with
     * luck enough combinations to handle just about any input string.  Heavy use of whitespace
     * as a delimiter may be mistaken for string breaks.  Always expect longitude first.
     */
    public static double[] sex2Deg(String srahms, String sdecdms) {

        // Both strings must be non-empty after trimming, because the first character is read to
        // find the sign. The sign is stripped and kept in issign, so the markers and numbers that
        // follow are parsed unsigned.
        srahms = srahms.trim();
        sdecdms = sdecdms.trim();

        String sinput;

        int issign;

        // Fields default to "0" so that any part the input omits adds nothing; for example, "30m"
        // leaves the hours at 0.
        String sh = "0";
        String sm = "0";
        String ss = "0";

        sinput = srahms;
        issign = 1;
        if (sinput.charAt(0) == '-') {
            issign = -1;
            sinput = sinput.substring(1);	
        } else if (sinput.charAt(0) == '+') {
            sinput = sinput.substring(1);
        }
        /*  next locate the h/d, m and s markers if any  */
        int pmcolon = -1;
        int pscolon = -1;
        int phcd = -1;  // 'h' or 'd' position in string

        int ndel = sinput.length();
        boolean ith_dec = false;
        // The scan runs over the whole string, so for a repeated letter the last position wins. A
        // 'd' also sets ith_dec, which later switches the longitude factor from 15 (hours) to 1
        // (degrees).
        for (int i = 0; i <= ndel - 1; i++) {
            char ith_char = sinput.charAt(i);
            if (ith_char == 'h' || ith_char == 'H') {
                phcd = i;
            } 
            else if (ith_char == 'd' || ith_char == 'D') {
                ith_dec = true;
                phcd = i;
            }
            if (ith_char == 'm' || ith_char == 'M') {
                pmcolon = i;
            } else if (ith_char == 's' || ith_char == 'S') {
                pscolon = i;
            }
        }
        // A marker at position 0 has no number before it, hence the > 0 tests here and below.
        if (phcd > 0) {
            sh = sinput.substring(0, phcd);
        }
        // Minutes lie between the h/d marker and 'm' when both exist; otherwise they start at the
        // beginning of the string. Trace "12h30m15s": phcd=2, pmcolon=5 and pscolon=8, so sh="12",
        // sm="30" and, below, ss="15".
        if (pmcolon > 0) {
            if (phcd > 0 && pmcolon > phcd + 1) {
                sm = sinput.substring(phcd + 1, pmcolon);
            } else {
                sm = sinput.substring(0, pmcolon);
            }
        }
        sm = sm.trim();
        // Seconds start after 'm' if it is present, else after the h/d marker, else at the start
        // of the string, so "45s" alone gives ss="45".
        if (pscolon > 0) {
            if (pmcolon > 0 && pscolon > pmcolon + 1) {
                ss = sinput.substring(pmcolon + 1, pscolon);
            } else if (phcd > 0 && (pscolon - 1) > (phcd)) {
                ss = sinput.substring(phcd + 1, pscolon);
            } else {
                ss = sinput.substring(0, pscolon);
            }
        }
        ss = ss.trim();
        int ib = 0;
        // With no markers, blank- or colon-separated tokens fill the fields from the right. Three
        // tokens give h, m and s ("12:30:15"), two give m and s, and one gives only s; tokens
        // beyond the third are ignored.
        if (phcd == -1 && pmcolon == -1 && pscolon == -1) {
            String[] isub = getSubstrings(sinput);
            ib = isub.length;
            if (ib >= 3) {
                sh = isub[0];
                sm = isub[1];
                ss = isub[2];
            }
            if (ib == 2) {
                sm = isub[0];
                ss = isub[1];
            }
            if (ib == 1) {
                ss = isub[0];
            }
        } else if (pmcolon == -1 && pscolon == -1) {
            String[] isub = getSubstrings(sinput.substring(phcd + 1));
            ib = isub.length;
            if (ib == 2) {
                sm = isub[0];
                ss = isub[1];
            }
            if (ib == 1) {
                sm = isub[0];
            }
        } else if (pscolon == -1) {
            String[] isub = getSubstrings(sinput.substring(pmcolon + 1));
            ib = isub.length;
            if (ib == 1) {
                ss = isub[0];
            }
        }
        /*
         * Convert only when every field is numeric; a seconds value above 60
         * is taken as packed hhmmss digits.
         */
        int iis = checkFormat(ss);
        if (iis == 1) {
            iis = checkFormat(sm);
        }
        if (iis == 1) {
            iis = checkFormat(sh);
        }
        // If any field fails checkFormat these zeros are kept, so that coordinate comes out as 0.
        double h = 0;
        double m = 0;
        double s = 0;
        if (iis == 1) {
            double sstry = Double.valueOf(ss);
            // Packed digits are split by place value, so "123015" gives h=12, m=30 and s=15.
            if (sstry > 60.0) {
                h = (int) (sstry / 10000.0);
                m = (int) ((sstry - 10000.0 * h) / 100.0);
                s = (sstry - 10000.0 * h - 100.0 * m);
            } else {
                h = Double.valueOf(sh);
                m = Double.valueOf(sm);
                s = Double.valueOf(ss);
            }
        }
        // Hours are multiplied by 15 to give degrees, but a 'd' anywhere in the longitude marks
        // the value as degrees already. Trace: 12h30m15s gives 15 × (12 + 30/60 + 15/3600) =
        // 187.5625.
        double ifac = 15.0;
        double lon;
        if (ith_dec == true)  {
            ifac = 1.0;
        }
        lon = ifac * issign * (h + m / 60. + s / 3600.);

        /* now work on delta  */
        h = 0;
        m = 0;
        s = 0;
        sh = "0";
        sm = "0";
        ss = "0";
        issign = 1;
        sinput = sdecdms;
        if (sinput.charAt(0) == '-') {
            issign = -1;
            sinput = sinput.substring(1);
        } else if (sinput.charAt(0) == '+') {
            sinput = sinput.substring(1);
        }

        pmcolon = -1;
        pscolon = -1;
        phcd = -1;
        ndel = sinput.length();
        // Unlike the longitude scan, only 'd' marks the first field here, and no factor is applied
        // later, so the latitude is taken as degrees.
        for (int i = 0; i <= ndel - 1; i++) {
            char ith_char = sinput.charAt(i);
            if (ith_char == 'd' || ith_char == 'D') {
                phcd = i;
            }
            if (ith_char == 'm' || ith_char == 'M') {
                pmcolon = i;
            } else if (ith_char == 's' || ith_char == 'S') {
                pscolon = i;
            }
        }

        if (phcd > 0) {
            sh = sinput.substring(0, phcd);
        }

        if (pmcolon > 0) {
            if (phcd > 0 && pmcolon > phcd + 1) {
                sm = sinput.substring(phcd + 1, pmcolon);
            } else {
                sm = sinput.substring(0, pmcolon);
            }
        }
        sm = sm.trim();
        if (pscolon > 0) {
            if (pmcolon > 0 && pscolon > pmcolon + 1) {
                ss = sinput.substring(pmcolon + 1, pscolon);
            } else if (phcd > 0 && pscolon > phcd + 1) {
                ss = sinput.substring(phcd + 1, pscolon);
            } else {
                ss = sinput.substring(0, pscolon);
            }
        }
        ss = ss.trim();
        ib = 0;

        if (phcd == -1 && pmcolon == -1 && pscolon == -1) {
            String[] isub = getSubstrings(sinput);
            ib = isub.length;
            if (ib >= 3) {
                sh = isub[0];
                sm = isub[1];
                ss = isub[2];
            }
            if (ib == 2) {
                sm = isub[0];
                ss = isub[1];
            }
            if (ib == 1) {
                ss = isub[0];
            }
        } else if (pmcolon == -1 && pscolon == -1) {
            String[] isub = getSubstrings(sinput.substring(phcd + 1));
            ib = isub.length;
            if (ib == 2) {
                sm = isub[0];
                ss = isub[1];
            }
            if (ib == 1) {
                sm = isub[0];
            }
        } else if (pscolon == -1) {
            String[] isub = getSubstrings(sinput.substring(pmcolon + 1));
            ib = isub.length;
            if (ib == 1) {
                ss = isub[0];
            }
        }
        iis = checkFormat(ss);
        if (iis == 1) {
            iis = checkFormat(sm);
        }
        if (iis == 1) {
            iis = checkFormat(sh);
        }
        if (iis == 1) {
            double sstry = Double.valueOf(ss);
            if (sstry > 60.0) {
                h = (int) (sstry / 10000.0);
                m = (int) ((sstry - 10000.0 * h) / 100.0);
                s = (sstry - 10000.0 * h - 100.0 * m);
            } else {
                h = Double.valueOf(sh);
                m = Double.valueOf(sm);
                s = Double.valueOf(ss);
            }
        }
        double lat;
        // Trace "-45d30m": issign=-1, sh="45" and sm="30", and the empty text after 'm' leaves ss
        // at "0", giving -1 × (45 + 30/60) = -45.5.
        lat = issign * (h + m / 60. + s / 3600.);

        // Longitude goes at index 0 and latitude at index 1.
        double[] lonlat = new double[2];

        lonlat[0] = lon;
        lonlat[1] = lat;
        return lonlat;
    }

    /** This private method checks format of an input string, returning 1 for success if
     * it reads as an unsigned or '+'-signed decimal number with optional exponent,
     * otherwise returning zero.
     */
    private static int checkFormat(String s) {
        // The input must be non-empty, because its first character is read. After the trim, the
        // first loop skips only '+' signs, so a '-' inside a field fails the check.
        s = s.trim();
        int ns = s.length();
        int j = 0;

        while (s.charAt(j) == ' ' || s.charAt(j) == '+') {
            j++;
        }
        // A run of digits that reaches the end returns 1 at once, as for "30".
        while (Character.isDigit(s.charAt(j))) {
            j++;
            if (j >= ns) {
                return 1;
            }
        }
        if (s.charAt(j) == '.') {
            j++;
        }
        while (Character.isDigit(s.charAt(j))) {
            j++;
            if (j >= ns) {
                break;
            }
        }
        // An exponent is an 'e' or 'E' followed by digits only. "1e-5" stops at the '-' with j=2
        // of 4, so it returns 0.
        if (j < ns) {
            if (s.charAt(j) == 'e' || s.charAt(j) == 'E') {
                j++;
            }
            while (Character.isDigit(s.charAt(j))) {
                j++;
                if (j >= ns) {
                    break;
                }
            }
        }
        // Success means every character was consumed. "15.5" ends at j=4, which equals its length,
        // while "15x" stops at j=2 and returns 0.
        return j == ns ? 1 : 0;
    }

    /** This private method splits an input string into substrings separated by
     * blanks, colons or null characters.
     */
    private static String[] getSubstrings(String s) {
        // Consecutive delimiters are treated as one, and an empty input
        // gives an empty array.
        String[] strings = new String[s.length()];
        s = s.trim();
        int j = 0;
        int k = 0;
        int i = 0;
        int ns = s.length();

        for (i = 0; i < ns; i++) {
            int j_before = i;
            // Each pass scans from i to the next blank, colon or NUL character, stopping at the
            // last index at the latest; the for loop's own i++ then steps past the delimiter. In
            // "12:30:15" the first two tokens end at the colons, and the last scan stops at index
            // 7, so substring(6) gives "15".
            while (s.charAt(i) != ' ' && s.charAt(i) != ':' && s.charAt(i) != 0 && i < ns - 1) {
                i++;
            }
            int j_after = i;
            String tmp = null;
            // At the final index the token runs to the end of the string and keeps its last
            // character; elsewhere the delimiter at j_after is excluded.
            if (j_after == ns - 1) {
                tmp = s.substring(j_before);
            } else {
                tmp = s.substring(j_before, j_after);
            }
            if (tmp.length() > 0) {
                strings[k++] = tmp;
            }
        }
	
        // The buffer was sized from the untrimmed length, which is at least the number of tokens;
        // this copy shrinks it to the k tokens found.
        String[] retval = new String[k];
        for (i = 0; i < k; i++) {
            retval[i] = strings[i];
        }
        return retval;
    }

    /** Pure math routine to round a double to ns decimal places. */
    private static double round(double d, int ns) {
        // Scales by 10^ns, rounds half away from zero and scales back. For example, round(59.996,
        // 2) gives floor(6000.1) / 100 = 60.0, and round(-1.25, 1) gives -1.3.
        double iret;
        if (d < 0.0) {
            iret = (int) (Math.ceil(d * Math.pow(10.0, ns) - 0.5));
        } else {
            iret = (int) (Math.floor(d * Math.pow(10.0, ns) + 0.5));
        }
        double sround = iret / Math.pow(10.0, ns);
        return sround;
    }

    /** Convert decimal degrees to a degrees, minutes, seconds string such as 12d30m15s. */
    public static String dd2dms(double decdeg, int ndp) {

        String sdms = new String();
        int ih = 0;
        int im = 0;
        int is = 0;
        if (decdeg < -360 || decdeg > 360) {
            return sdms;
        }
        // The sign is recorded and only the magnitude is split, so -12.5 formats as "-12d30m".
        int isneg = 0;
        if (decdeg < 0.0) {
            isneg = 1;
            decdeg = Math.abs(decdeg);
        }
        double ar = decdeg;
        double tar = ar;
        ih = (int) (Math.floor(tar));
        ar = (tar - ih) * 60.0;
        im = (int) (Math.floor(ar));
        double ass = (ar - im) * 60.0;
		
        // Seconds are rounded before the carries so that a round-up to 60 rolls over. With 1.99999
        // and ndp 0, the split gives 1, 59 and 59.964, which rounds to 60 and carries to "2d".
        ass = round(ass, ndp);
        if (ass >= 60.0) {
            ass = ass - 60.0;
            im++;
        }
        if (im >= 60) {
            im = im - 60;
            ih++;
        }
        String dec = "d";
        String ms = "m";
        String sec = "s";
        String sih = String.valueOf(ih);
        String sim = String.valueOf(im);
        String ss;
        // With ndp 0 the seconds print as an integer; otherwise String.valueOf prints the double,
        // so whole seconds appear as, for example, "15.0".
        if (ndp == 0) {
            is = (int) ass;
            ss = String.valueOf(is);
        } else {
            ss = String.valueOf(ass);
        }

	
        if (isneg == 1) {
            sdms = sdms.concat("-");
        }
        // Zero parts are left out, and only an all-zero value prints a bare "0d".
        if (ih == 0.0 && im == 0.0 && ass == 0.0) {
            sdms = sdms.concat(sih).concat(dec);
        }
        if (ih > 0.0) {
            sdms = sdms.concat(sih).concat(dec);
        }
        if (im > 0) {
            sdms = sdms.concat(sim).concat(ms);
        }
        if (ass > 0.0) {
            sdms = sdms.concat(ss).concat(sec);
        }

        return sdms;
    }

    /** Convert decimal degrees to an hours, minutes, seconds string such as 12h30m15s. */
    public static String dd2hms(double ddeg, int ndp) {

        String shms = new String();
        int ih = 0;
        int im = 0;
        int is = 0;
        if (ddeg < -360 || ddeg > 360) {
            return shms;
        }
        int isneg = 0;
        if (ddeg < 0) {
            isneg = 1;
            ddeg = Math.abs(ddeg);
        }
        double ar = ddeg;
        // The range check is done in degrees, and the value is then converted to hours. Thus
        // 187.5625 becomes 12.5041667 hours and, with ndp 0, formats as "12h30m15s", the inverse
        // of the sex2Deg trace.
        ar = ar / 15.0;
        ih = (int) (Math.floor(ar));
        ar = (ar - ih) * 60.0;
        im = (int) (Math.floor(ar));
        double ass = (ar - im) * 60.0;
        ass = round(ass, ndp);
        if (ass >= 60.0) {
            ass = ass - 60.0;
            im++;
        }
        if (im >= 60) {
            im = im - 60;
            ih++;
        }
        String h = "h";
        String ms = "m";
        String sec = "s";
        String sih = String.valueOf(ih);
        String sim = String.valueOf(im);
        String ss;
        if (ndp == 0) {
            is = (int) ass;
            ss = String.valueOf(is);
        } else {
            ss = String.valueOf(ass);
        }
        if (isneg == 1) {
            shms = shms.concat("-");
        }
        // The output rules match dd2dms, with 'h' marking the first part.
        if (ih == 0.0 && im == 0.0 && ass == 0.0) {
            shms = shms.concat(sih).concat(h);
        }
        if (ih > 0.0) {
            shms = shms.concat(sih).concat(h);
        }
        if (im > 0.0) {
            shms = shms.concat(sim).concat(ms);
        }
        if (ass > 0.0) {
            shms = shms.concat(ss).concat(sec);
        }

        return shms;
    }

    /** Testing routine.
     */
    public static void main(String[] args) {

        // Zero degrees takes the all-zero branch of dd2dms, so this prints "lat0= 0d".
        String slatm = dd2dms(0.0, 2);
        System.out.println("lat0= " + slatm);
    }
}
