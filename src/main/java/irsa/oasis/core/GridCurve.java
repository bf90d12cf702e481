/*
 * Holds one drawable curve: a copied array of points, optional labels each paired with an integer
 * position, and a color and font set after construction; getters return the internal arrays
 * directly.
 */
package irsa.oasis.core;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;
import java.util.Vector;

class GridCurve {
  Point2D.Double[] pts = null;
  String[] labels = null;
  Integer[] label_pos = null;
  Font font = null;
  Color color = null;
  int npts = 0;
  int nlabel = 0;

  /**
   * The vectors must hold Point2D.Double, String and Integer objects, and labels_pos needs at
   * least as many entries as labels. Null labels leaves the label arrays null and nlabel 0.
   */
  public GridCurve(Vector lof, Vector labels, Vector labels_pos) {
    npts = lof.size();
    pts = new Point2D.Double[npts];
    for (int i = 0; i < npts; i++) {
      Point2D.Double pp = (Point2D.Double) lof.get(i);
      pts[i] = new Point2D.Double(pp.getX (), pp.getY ());
    }
    if (labels != null) {
      nlabel = labels.size();
      this.labels = new String[nlabel];
      this.label_pos = new Integer[nlabel];
      for (int i = 0; i < nlabel; i++) {
        this.labels[i] = (String) labels.get(i);
        this.label_pos[i] = (Integer) labels_pos.get(i);
      }
    }
  }

  public void setColor(Color col) {
    color = col;
  }

  public void setFont(Font fo) {
    font = fo;
  }

  public Color getColor() {
    return color;
  }

  public Font getFont() {
    return font;
  }

  public Point2D.Double[] getData() {
    return pts;
  }

  public String[] getLabel() {
    return labels;
  }

  public Integer[] getLabelPos() {
    return label_pos;
  }
}
