package irsa.util;

/**
 * Class that formats a double to a String with a limited number of
 * digits after the decimal point.
 *
 * fmt() writes positive numbers in exponent form, e.g.
 *   440193047360.0 ===> 4.401E11   (n = 3)
 */
public class   DblFmt
{

    /**
     * method that uses the Java double to String conversion and cuts the
     * digits after the decimal point to at most n.
     *
     * @param   d       input double
     * @param   n       number of digits after the decimal point
     * @return          String
     */
    static public String simpleFmt(double d, int n)
    {
        // Double.toString uses exponent form for magnitudes from 1e7 up and below 1e-3. Digits are
        // cut, not rounded.
        String  str               = String.valueOf(d);
        int     index1            = str.indexOf('.');
        int     index2            = str.indexOf('E');
        String  sub_str           = null;
        String  sub_str1          = null;

        int  type     = 0;

        if(index2 == -1) {
            index2 = str.indexOf('e');
        }

        if(index2 != -1) {
            // exponent form.
            type = 1;
            String exp_str = str.substring(index2, str.length());

            // Keeps at most n mantissa digits, e.g. "1.23456E10" with n = 2: index1 = 1, index2 =
            // 7, giving "1.23E10".
            if((index2-index1) > n) {
                sub_str = str.substring(0, index1+n+1);            
            }
            else {
                sub_str = str.substring(0, index1+(index2-index1));
            }
            str = sub_str + exp_str;
        }
        else {
            // non-exponent form
            if(str.length() > (index1+n+1)) {
                sub_str = str.substring(0, index1+n+1);
                str = sub_str;
            }
        }
        return str;
    }

    /**
     * method that uses the Java double to String conversion to format a
     * positive double in exponent form with at most n digits after the
     * decimal point; other values are returned unchanged.
     *
     * @param   d       input double
     * @param   n       number of digits after the decimal point
     * @return          String
     */
    static public String fmt(double d, int n)
    {
        int     debug             = 0;
        String  str               = String.valueOf(d);
        if(debug != 0) System.out.println("d= " + d + " str= " + str + " n= " + n);
        // Zero and negatives come back as plain Double.toString, e.g. -32768.0.
        if((d <= 0)) return str;
        int     index1            = str.indexOf('.');
        int     index2            = str.indexOf('E');
        String  sub_str           = null;
        String  sub_str1          = null;

        int  type     = 0;

        if(index2 == -1) {
            index2 = str.indexOf('e');
        }

        if(debug != 0) {
            System.out.println("str.length()= " + str.length());
            System.out.println("index1= " + index1);
            System.out.println("n= " + n);
        }

        if(index2 != -1) {
            // exponent form.
            type = 1;
            // Same cut as simpleFmt, e.g. 2.003876987089576E13 with n = 4 gives "2.0038E13".
            if((index2-index1) > n) {
                sub_str = str.substring(0, index1+n+1);            
            }
            else {
                sub_str = str.substring(0, index1+(index2-index1));
            }
            String exp_str = str.substring(index2, str.length());

            str = sub_str + exp_str;
            if(debug != 0) System.out.println("sub_str= " + sub_str + exp_str);
        }
        else {
            // non-exponent form: build the exponent from log10(d)
            double d_log_d = Math.log(d)/Math.log(10.0);
            if(d > 1.0) {
                // For d > 1 the int cast of the log is its floor, so frac_d lies in [1, 10).
                // Example: 320.09 gives log 2.505, exponent 2, "3.20E2" for n = 2.
                int    int_log_d = (int)d_log_d;
                double frac_d    = d / (Math.pow(10.0, int_log_d));
                if(debug != 0) System.out.println("(int)log_d= " + int_log_d + "frac= " + frac_d);
                String frac_str  = String.valueOf(frac_d);             
                int    index_frac= frac_str.indexOf('.');
                if(debug != 0) System.out.println("index_frac= " + index_frac);
                if(debug != 0) System.out.println("frac_str= " + frac_str);

                sub_str = null;
                if(index_frac != -1) {
                    if(debug != 0) System.out.println("frac_str.length()= " + frac_str.length() + " n+1= " + (n+1));
                    // Short mantissas are kept as they are, e.g. "3.2" for n = 2 stays "3.2E2"
                    // with no padding.
                    if(frac_str.length() <= (n+2)) sub_str = frac_str;
                    else sub_str = frac_str.substring(0, index_frac+(n+1));
                    if(debug != 0) System.out.println("sub1= " + sub_str);
                }
                str = (sub_str + 'E' + int_log_d);
                if(debug != 0) System.out.println("sub2= " + str);
            }
            else {
                // For d < 1 the cast truncates toward zero, hence the extra -1. Example: 0.04592
                // gives log -1.34, cast -1, divisor 1e-2, "4.59E-2" for n = 2.
                int    int_log_d = (int)d_log_d;
                // The 1e-10 nudge keeps truncation from losing a digit. 0.3/0.1 is
                // 2.9999999999999996, which would print "2.99"; nudged it prints "3.00".
                double frac_d    = d / (Math.pow(10.0, int_log_d - 1))+1.0e-10;
                if(debug != 0) System.out.println("d<1:(int)log_d= " + (int_log_d) + "frac= " + frac_d);

                String frac_str  = String.valueOf(frac_d);             
                int    index_frac= frac_str.indexOf('.');

                if(debug != 0) System.out.println("index_frac= " + index_frac);

                sub_str = null;
                if(index_frac != -1) {
                    if(frac_str.length() <= (n+2)) sub_str = frac_str;
                    else sub_str = frac_str.substring(0, index_frac+(n+1));
                    if(debug != 0) System.out.println("sub1= " + sub_str);
                }
                str = (sub_str + 'E' + (int_log_d - 1));
                if(debug != 0) System.out.println("sub2= " + str);
            }
        }
        return str;
    }







    /**
     * Prints sample conversions for inspection; nothing is checked.
     */
    static public void main(String[] arg)
    {
        String s = null;
        double x = 0.0;

        x = +1.d*Short.MIN_VALUE;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);

        x = 0.0;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);

        x = +2.003876987089576E13D;
        s = fmt(x, 4);
        System.out.println("d= " + x + " str= " + s);

        x = 0.224d;
        s = fmt(x, 4);
        System.out.println("d= " + x + " str= " + s);
        s = simpleFmt(x, 4);
        System.out.println("simpleFmt: str= " + s);

        x = 20.5d;
        s = fmt(x, 4);
        System.out.println("d= " + x + " str= " + s);
        s = simpleFmt(x, 4);
        System.out.println("simpleFmt: str= " + s);

        x = 200000000000.0D;
        s = fmt(x, 1);
        System.out.println("d= " + x + " str= " + s);

        x = 5000000d;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);

        x = 0.0002245d;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);

        x = 0.045920;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);

        x = 320.0912369866293d;
        s = fmt(x, 2);
        System.out.println("d= " + x + " str= " + s);
        s = simpleFmt(x, 4);
        System.out.println("str= " + s);
    }
}
