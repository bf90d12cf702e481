/*
 * Stand-in for the FITSWCS package, which no package registry serves: only what
 * irsa.fits.ImageProjection calls.
 */
package FITSWCS;

/**
 * Pixel to intermediate world coordinates (FITS WCS paper I): x = M (p - crpix) with
 * M[i][j] = cdelt[i] * pc[i][j].
 */
public class LinearTransform {

    private double[] crpix;
    private double[][] m;
    private double[][] inv;

    public LinearTransform(int naxis, double[] crpix, double[][] pc, double[] cdelt) {
        // This stub refuses any axis count other than two, while the FITSWCS LinearTransform takes
        // its naxis argument as the number of axes.
        if (naxis != 2) throw new IllegalArgumentException("only two axes are supported");
        this.crpix = new double[] {crpix[0], crpix[1]};
        m = new double[2][2];
        for (int i = 0; i < 2; i++)
            for (int j = 0; j < 2; j++) m[i][j] = cdelt[i] * pc[i][j];
        double det = m[0][0] * m[1][1] - m[0][1] * m[1][0];
        if (det == 0 || Double.isNaN(det)) throw new IllegalArgumentException("singular transform matrix");
        inv = new double[][] {{m[1][1] / det, -m[0][1] / det}, {-m[1][0] / det, m[0][0] / det}};
    }

    /** intermediate coordinates (degrees) to pixel */
    public double[] fwd(double[] imgcrd) {
        return new double[] {crpix[0] + inv[0][0] * imgcrd[0] + inv[0][1] * imgcrd[1],
                             crpix[1] + inv[1][0] * imgcrd[0] + inv[1][1] * imgcrd[1]};
    }

    /** pixel to intermediate coordinates (degrees) */
    public double[] rev(double[] pixcrd) {
        double dx = pixcrd[0] - crpix[0], dy = pixcrd[1] - crpix[1];
        return new double[] {m[0][0] * dx + m[0][1] * dy, m[1][0] * dx + m[1][1] * dy};
    }
}
