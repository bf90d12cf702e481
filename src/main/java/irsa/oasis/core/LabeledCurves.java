/*
 * Draws polylines with text labels laid along them into a private transparent ARGB image, then
 * paints that image onto a caller's Graphics2D. Callers add curves one at a time with addCurve,
 * and optional labels with addLabel or addLabels, which always attach to the most recently added
 * curve. Each curve's points and label data are kept in parallel Vectors indexed by curve,
 * together with the alignment, curve type and overlap settings in force when it was added. draw
 * strokes every curve, then, for each label, cuts a transparent gap in the lines under each glyph
 * and fills the glyph there, rotated to follow the curve's local direction.
 */
package irsa.oasis.core;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * Callers should call addCurve before any addLabel or addLabels, because those read the last entry
 * of the curve Vectors and the flipped and npts fields left by that call.
 */
public class LabeledCurves {
  
  private double dtr = Math.PI/180.;

  public static final int LEFT   = 0;
  public static final int CENTER = 1;
  public static final int RIGHT  = 2;
  /**
   * Read only by addCurve, which copies it into centeringVector, so changing it affects curves
   * added afterwards, not ones already stored.
   */
  private int centering = CENTER;
	
  public static final int OPEN  = 0;
  public static final int CLOSED  = 1;
  private int curveType = OPEN;
	
  private boolean overlap = true;
  /**
   * Both hold the values from the latest addCurve and are read by addLabel and addLabels to remap
   * start vertices for a reversed curve.
   */
  private boolean flipped = true;
  private int npts = 0;
  /**
   * Used as the line colour by the one-argument addCurve, and updated by every addCurve call to
   * the colour passed in.
   */
  private Color currentColor = Color.white;

  /**
   * Persistent off-screen canvas: draw adds to it without clearing, so earlier output stays until
   * clear() is called.
   */
  private BufferedImage buffer;
  private Graphics2D g2buf;
  private Dimension dimension;
  
  /**
   * Element k of each curve Vector belongs to curve k; ptsVector holds Point2D.Double arrays, and
   * the label Vectors below hold one inner Vector per curve whose entries are parallel per label.
   */
  private Vector ptsVector       = new Vector(10, 10);
  private Vector lineColorVector = new Vector(10, 10);
  
  private Vector  strVector       = new Vector(10, 10);
  private Vector  fontVector      = new Vector(10, 10);
  private Vector  textColorVector = new Vector(10, 10);
  private Vector  startVector     = new Vector(10, 10);
  private Vector  curveTypeVector = new Vector(10, 10);
  private Vector  centeringVector = new Vector(10, 10);
  private Vector  overlapVector   = new Vector(10, 10);
  private Vector  flippedVector   = new Vector(10, 10);

  /**
   * draw strokes every curve in line_color and fills every glyph in label_color, so the per-curve
   * and per-label colours stored in the Vectors are not used for painting.
   */
  private Color line_color  = Color.white;
  private Color label_color = Color.white;

  private boolean debug = false;
  
  public LabeledCurves(Dimension d) {
    this.dimension = d;
    // An alpha channel is needed so the cleared background stays transparent and the DstOut pass
    // in draw can punch holes in the lines.
    buffer = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_ARGB);
    g2buf = buffer.createGraphics();
    g2buf.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                 RenderingHints.VALUE_ANTIALIAS_ON);
    clear();
  }

  public void clear() {
    // With Src the transparent colour replaces the pixels outright; under the default SrcOver a
    // fill with alpha zero would leave the image unchanged.
    g2buf.setComposite(AlphaComposite.Src);
    g2buf.setColor(new Color(1f,1f,1f,0f));
    Rectangle2D.Double rect = 
      new Rectangle2D.Double(0., 0., dimension.width, dimension.height);
    g2buf.fill(rect);
  }
  
  public void dispose() {
    buffer = null;
    g2buf.dispose();
  }
  
  public void alignLabels(int centering){
    this.centering = centering;
  }
	
  public int getLabelAlignment(){
    return centering;
  }
	
  public void setCurveType(int curveType){
    this.curveType = curveType;
  }
	
  public int getCurveType(){
    return curveType;
  }
	  
  public void allowLabelOverlap(boolean overlap){
    this.overlap = overlap;
  }
	
  public boolean overlapAllowed(){
    return overlap;
  }
	
  public void addCurve(Point2D.Double[] points) {
    addCurve(points, currentColor, null, null, null, null);
  }

  public void addCurve(Point2D.Double[] points, Color currClr) {
    addCurve(points, currClr, null, null, null, null);
  }
	                
  /**
   * Wraps a single label into one-element arrays; the int start is boxed so it fits the Integer[]
   * form.
   */
  public void addCurve(Point2D.Double[] points, Color currClr, 
    String lab, Font labf, Color labc, int start){
    String[]   labels = new String[1];
    Font[]     labfonts = new Font[1];
    Color[]    labcolors= new Color[1];
    Integer[] labstarts = new Integer[1];  
    labels[0]    = lab;
    labfonts[0]  = labf;
    labcolors[0] = labc;
    labstarts[0] = new Integer(start);
    addCurve(points, currClr, labels, labfonts, labcolors, labstarts);
  }
                                
  /**
   * labfonts, labcolors and labstarts must be at least as long as labels, since each is indexed by
   * the same i; a null labels array gives the curve empty label lists.
   */
  public void addCurve(Point2D.Double[] points, Color currClr, 
    String[] labels, Font[] labfonts, Color[] labcolors, Integer[] labstarts){
    npts = points.length;
    Point2D.Double[] pts = new Point2D.Double[npts];
    Vector labelVec     = new Vector(10, 10);
    Vector labelFontVec = new Vector(10, 10);
    Vector labelColrVec = new Vector(10, 10);
    Vector labelStrtVec = new Vector(10, 10);	
    if(labels!=null){
      int nlabels = labels.length;
      for(int i=0; i<nlabels; i++){
        labelVec.add( labels[i]);
        labelFontVec.add( labfonts[i]);
        labelColrVec.add( labcolors[i]);
        labelStrtVec.add( labstarts[i]);	
      }
    }
	
    // Direction test on the middle pair: with 5 points j is 2, and if points[2].x exceeds
    // points[3].x the curve runs right-to-left and a reversed copy is stored so text reads
    // left-to-right. Curves of two or fewer points are never reversed.
    flipped = false;
    if(npts>2){
      int j = npts/2;
      if(points[j].x > points[j+1].x){
        flipped = true;
        for(int i=0; i<npts; i++){
          pts[i] = points[npts - 1 - i];
        }
      } 	
    }
	
    // The caller's array is stored as the same reference when not reversed, so later edits to it
    // change the drawn curve. Label starts given in this call are stored as passed, without the
    // reversal mapping addLabel applies.
    if(flipped){
      ptsVector.add(pts);
    }
    else {
      ptsVector.add(points);		
    }
    lineColorVector.add(currClr);
    strVector      .add(labelVec);
    fontVector     .add(labelFontVec);
    textColorVector.add(labelColrVec);
    startVector    .add(labelStrtVec);
    // Snapshots the current settings so later setter calls do not change this curve's rendering.
    centeringVector.add( new Integer(centering));
    curveTypeVector.add( new Integer(curveType));
    overlapVector  .add( new Boolean(overlap));
    flippedVector  .add( new Boolean(flipped));

    currentColor = currClr;
  }
  
  /**
   * Vector.get(-1) throws if no curve has been added yet. lstart is a vertex index into the points
   * as the caller supplied them.
   */
  public void addLabel(String label, Font labfont, Color labcolor, int lstart){
    int ncurves = ptsVector.size();
    Vector labels =    (Vector) strVector.get( ncurves - 1 );
    Vector labfonts =  (Vector) fontVector.get( ncurves - 1 );
    Vector labcolors = (Vector) textColorVector.get( ncurves - 1 );
    Vector lstarts =   (Vector) startVector.get( ncurves - 1 );
    labels.add( label);
    labfonts.add( labfont);
    labcolors.add( labcolor);
    if(flipped){
      // Maps the index into the reversed array: with npts 10, caller vertex 2 becomes stored
      // vertex 7, the same point.
      int start = npts - 1 - lstart;
      lstarts.add( new Integer(start));
    }
    else {
      lstarts.add( new Integer(lstart));
    }
    
  }
  
  /**
   * labfonts, labcolors and lstart must be at least as long as labels; starts are remapped for a
   * reversed curve as in addLabel.
   */
  public void addLabels(String[] labels, Font[] labfonts, 
                        Color[] labcolors, Integer[] lstart){
    int nlabels = labels.length;
    int ncurves = ptsVector.size();
    Vector labelVec = (Vector) strVector.get( ncurves - 1 );
    Vector labfontVec =  (Vector) fontVector.get( ncurves - 1 );
    Vector labclrVec = (Vector) textColorVector.get( ncurves - 1 );
    Vector labstrtVec =   (Vector) startVector.get( ncurves - 1 );
    for(int i=0; i<nlabels; i++){
      labelVec.add(labels[i]);
      labfontVec.add(labfonts[i]);
      labclrVec.add(labcolors[i]);
      if(flipped){
        int start = npts - 1 - lstart[i].intValue();
        labstrtVec.add( new Integer(start));
      }
      else {
        labstrtVec.add( lstart[i]);
      }
    }		
  }
  
   /**
    * Same as the array version but every label on the curve shares one font and one colour.
    */
   public void addLabels(String[] labels, Font labfont, 
                        Color labcolor, Integer[] lstart){
    int nlabels = labels.length;
    int ncurves = ptsVector.size();
    Vector labelVec = (Vector) strVector.get( ncurves - 1 );
    Vector labfontVec =  (Vector) fontVector.get( ncurves - 1 );
    Vector labclrVec = (Vector) textColorVector.get( ncurves - 1 );
    Vector labstrtVec =   (Vector) startVector.get( ncurves - 1 );
    for(int i=0; i<nlabels; i++){
      labelVec.add(labels[i]);
      labfontVec.add(labfont);
      labclrVec.add(labcolor);
      if(flipped){
        int start = npts - 1 - lstart[i].intValue();
        labstrtVec.add( new Integer(start));
      }
      else {
        labstrtVec.add( lstart[i]);
      }
    }		
  }	      
	
  public void setLineColor(Color clr){
    line_color = clr;
  }
	
  public void setLabelColor(Color clr){
    label_color = clr;
  }

  /**
   * Two phases: all lines are stroked first so that every later label can erase a gap through any
   * curve under it, including other curves, before its glyphs are filled.
   */
  public void draw(Graphics2D g){
    g2buf.setComposite(AlphaComposite.Src);

    int ncurves = ptsVector.size();

    g2buf.setColor(line_color);
    for(int icurve=0; icurve<ncurves; icurve++){
      Point2D.Double[] pts = (Point2D.Double[])
        ptsVector.get(icurve);
      int npts = pts.length;
      int[] xpts = new int[npts];
      int[] ypts = new int[npts];
      for(int i=0; i<npts; i++){
        // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest pixel, for
        // example 3.6 becomes 4.
        xpts[i] = (int) (pts[i].getX() + 0.5);
        ypts[i] = (int) (pts[i].getY() + 0.5);
      }
      g2buf.drawPolyline(xpts, ypts, npts);
    }
		
    for(int icurve=0; icurve<ncurves; icurve++) {
      Point2D.Double[] pts = (Point2D.Double[])  
        ptsVector.get(icurve);
	  		    
      Vector str       =    (Vector) strVector.get(icurve);
      Vector font      =   (Vector) fontVector.get(icurve);
      Vector clr       = (Vector) textColorVector.get(icurve);
      Vector start     =   (Vector) startVector.get(icurve);
      int  curvcntr    =   ((Integer) centeringVector.get( icurve)).intValue();
      int  curvtype    =   ((Integer) curveTypeVector.get( icurve)).intValue();
      boolean overlap  =   ((Boolean) overlapVector.get( icurve)).booleanValue();
      boolean flipped  =   ((Boolean) flippedVector.get( icurve)).booleanValue();
	  		    if(str!=null){	            		    
	          int npts = pts.length;
            
            if(debug) System.out.println("icurve= "+icurve+" npts= "+npts);
              
            if(npts>1){
              // dist[i] is the arc length from pts[0] to pts[i]; for points (0,0), (3,4), (3,10)
              // it is 0, 5, 11.
              double[] dist = new double[npts+1];
              dist[0]=0.d;			
              for(int i=1; i<npts; i++){
                double xdif=pts[i].x - pts[i-1].x;
                double ydif=pts[i].y - pts[i-1].y;
                dist[i] = dist[i-1] + Math.sqrt(xdif*xdif + ydif*ydif);			
              }
              double xdif=pts[0].x - pts[npts-1].x;
              double ydif=pts[0].y - pts[npts-1].y;
              // The extra slot adds the closing segment back to pts[0], giving the full perimeter
              // that closed curves wrap by: 11 plus about 10.44 in the example above.
              dist[npts] = dist[npts-1] + Math.sqrt(xdif*xdif + ydif*ydif);			
                
              int nlabels = str.size();
              double xbeg;
              double xend = 0.d; 	  
              for(int ilab=0; ilab<nlabels; ilab++){
                FontRenderContext frc = g2buf.getFontRenderContext();
                GlyphVector gv = ((Font) font.get(ilab)).createGlyphVector(frc, 
                  (String) str.get(ilab));
                // Logical bounds give the label's advance width; xp is its centre and xpmax its
                // right edge, both relative to the text origin.
                Rectangle2D bounds = gv.getLogicalBounds();
                double xp = bounds.getCenterX();
                double xpmax = bounds.getMaxX();	      			
                int number_glyphs=gv.getNumGlyphs();				      			
                // A label's start is a vertex index, converted here to an arc-length offset along
                // the curve.
                xbeg = dist[((Integer) start.get(ilab)).intValue()];
                if(debug&&nlabels>1){
                  System.out.println("\nilab= "+ilab+" beginPoint= "+xbeg+
                    " length= "+number_glyphs);
                  System.out.println("endPoint= "+xend);
                  System.out.println("centerX= "+xp);
                  System.out.println("maxX= "+xpmax);                    
                  System.out.println("str= "+(String) str.get(ilab));
                }		      			
                // Aligning on the start vertex: with the vertex at arc length 50 and a
                // 40-unit-wide label, CENTER starts the text at 30 and RIGHT at 10; LEFT leaves
                // 50.
                if(     curvcntr==CENTER) xbeg -= xp;
                else if(curvcntr==RIGHT ) xbeg -= xpmax;

                if(ilab==0) xend = xbeg;
                if(debug&&nlabels>1) {
                  System.out.println("beginPoint= "+xbeg);
                  System.out.println("endPoint= "+xend);
                }
                // xend marks where the previously drawn label ended; when overlap is off, a label
                // that starts inside that span is skipped. On a reversed curve the span extends
                // toward smaller arc lengths, so the comparison is inverted.
                if(flipped){
                  if(ilab > 0 && xend < xbeg && ! overlap){
                    if(ilab == 0) xend -= xpmax;
                    continue;
                  }
                }
                else {						
                  if(xbeg < xend && ! overlap){
                  if(ilab == 0) xend = xbeg + xpmax;
                    continue;
                  }
                }
                
                // Records the span this label claims, padded to 1.5 times its width unless the
                // canvas is narrower than 200 pixels.
                if(flipped){
                  if(dimension.width < 200) xend = xbeg - xpmax;
                  else                      xend = xbeg - 1.5*xpmax;
                }
                else {
                  if(dimension.width < 200) xend = xbeg + xpmax;
                  else                      xend = xbeg + 1.5*xpmax;		
                }
                if(debug&&nlabels>1) System.out.println("endPoint= "+xend);		
                // Mean glyph-outline height, used to shift glyphs so their vertical middle sits on
                // the line; a label with no glyphs draws nothing, since both glyph loops are then
                // empty.
                double avghgt = 0.d; 				 
                for(int i=0; i<number_glyphs; i++){
                  Rectangle2D pixel_bounds = 
                    gv.getGlyphOutline(i).getBounds2D();
                  avghgt += pixel_bounds.getHeight();
                }
                avghgt /= number_glyphs;
                // ipt_0 is the segment-search cursor; glyph positions rise along the label, so the
                // search continues forward from the previous glyph and is reset to 0 before each
                // pass.
                int ipt_0 = 0;

				        
                // DstOut with an opaque colour removes the destination wherever the shape covers
                // it, clearing the line pixels behind each glyph.
                g2buf.setComposite(AlphaComposite.DstOut);
                g2buf.setColor(new Color(1f,1f,1f,1f));
                for(int i=0; i<number_glyphs; i++){
                  Rectangle2D bounds2D = gv.getGlyphMetrics(i).getBounds2D();
                  double xpos = gv.getGlyphPosition(i).getX();
                  double x = bounds2D.getX(); 
                  double y = bounds2D.getY(); 
                  double w = bounds2D.getWidth();
                  double h = bounds2D.getHeight();
                  // The erase box is twice the glyph's metric size and shifted back by half a
                  // width and height, so it extends around the glyph on every side.
                  Rectangle2D.Double pixel_update =
                    new Rectangle2D.Double(x-w/2., y-h/2., 2.*w, 2.*h);
                  // Arc-length position of the glyph's centre: its offset within the label plus
                  // half its width, plus the start offset, then shifted for alignment like xbeg.
                  double xpt = xpos + w/2. + dist[((Integer) start.get(ilab)).intValue()];
                  if(     curvcntr==CENTER) xpt -= xp;
                  else if(curvcntr==RIGHT ) xpt -= xpmax;
                    
                  if(xpt < 0.d){
                    if(debug&&icurve==15){
                      System.out.println("offset= "+xpt);
                      System.out.println("curveTyep= "+curvtype);
                      System.out.println("npts= "+npts);                                
                      System.out.println("dist[npts]= "+dist[npts]);                                
                    }
                    // On an open curve glyphs falling before the start or past the last vertex are
                    // dropped; on a closed curve the position wraps by the perimeter.
                    if(curvtype!=CLOSED){
                      continue;
		  			      }
		  									   
                    else{
                      while(xpt < 0.d){
                        // Stepping by 1 when the perimeter is under 1 keeps the loop moving for a
                        // degenerate, near-zero-length curve.
                        if(dist[npts] >= 1.d){
                          xpt += dist[npts];
                        }
                        else{
                          xpt += 1.d;
                        }
                      }
                    }
                  }
                  else if(xpt > dist[npts-1]) {
                    if(curvtype!=CLOSED){
                      continue;
                    }
		  			      else{
                      while(xpt > dist[npts]){
                        if(dist[npts] >= 1.d){
                          xpt -= dist[npts];
                        }
                        else{
                          xpt -= 1.d;
                        }
                      }
                    }
                  }

                  // After wrapping, the position may lie behind the cursor, so the search restarts
                  // from the first vertex.
                  if(dist[ipt_0] > xpt && curvtype==CLOSED) {
                    ipt_0   = 0;
                  }
                  // Advances to the first vertex whose arc length reaches xpt; on a closed curve
                  // reaching the last vertex sends the cursor back to 0, and the next loop then
                  // scans forward again up to at most npts-1.
                  while(dist[ipt_0] < xpt && ipt_0 < npts){
                    ipt_0++;                        
                    if(ipt_0 == npts-1 && curvtype==CLOSED) {
                      ipt_0 = 0;
                      break;
                    }
                  }

                  while(dist[ipt_0] < xpt && ipt_0 < npts-1){
                    ipt_0++;
                  }

                  int ipt_1 = 0;
		  				    int ipt_2 = 0;
                  // The glyph is placed on the segment ending at ipt_0, or on the first segment
                  // when ipt_0 is 0, so its position beyond the last vertex extends along the
                  // final segment.
                  if(ipt_0==0) {
                    ipt_1 = ipt_0 + 1;
		  				      ipt_2 = ipt_0;
		  				    }
		  				    else if(ipt_0 < npts) {
		  				      ipt_1 = ipt_0;
		  				      ipt_2 = ipt_0 - 1;
		  				    }
		  				    double xlen = pts[ipt_1].x - pts[ipt_2].x;
		  				    double ylen = pts[ipt_1].y - pts[ipt_2].y;
		  				    double theta = Math.atan2(ylen, xlen);
		  				    // Fraction along the segment: with dist 5 and 11 at its ends and xpt
		  				    // 8, dfrac is 0.5, giving the midpoint.
		  				    double dfrac = (xpt - dist[ipt_2]) / 
                      (dist[ipt_1] - dist[ipt_2]);
                  AffineTransform Tx = 
                    AffineTransform.getTranslateInstance( 
                      pts[ipt_2].x + 
		  					              dfrac * (pts[ipt_1].x - pts[ipt_2].x), 
                      pts[ipt_2].y + 
		  					              dfrac * (pts[ipt_1].y - pts[ipt_2].y) 
		  				       );
		  				    Tx.rotate(theta);
		  				    // In the rotated frame this moves the box back by half the glyph width
		  				    // and down by half the mean height, centring it on the curve point.
		  				    Tx.translate(-w/2., avghgt/2.);
		  				    Shape str_pixel_escape = 
                    Tx.createTransformedShape(pixel_update);
                  g2buf.fill(str_pixel_escape); 
                } 
                ipt_0 = 0;
	
				//	Draw text of label on curves			
                                    
                g2buf.setComposite(AlphaComposite.Src);
                // Glyph fills replace pixels outright, so text lands on the freshly erased gaps
                // without blending.
                g2buf.setColor(label_color);
		  		    for(int i=0; i<number_glyphs; i++){
                Rectangle2D bounds2D = gv.getGlyphMetrics(i).getBounds2D();
                double xpos = gv.getGlyphPosition(i).getX();
			        double w = bounds2D.getWidth();
	  		        
                double xpt = xpos + w/2. + dist[((Integer) start.get(ilab)).intValue()];
                if(     curvcntr==CENTER) xpt -= xp;
	  		    else if(curvcntr==RIGHT ) xpt -= xpmax;
		  					    	    
	  		    // Same wrapping and segment search as the erase pass, so each glyph lands exactly
	  		    // over its erased box.
	  		    if(xpt < 0.d) {	    
	  		        if(curvtype!=CLOSED) continue;
                  else{
                    while(xpt < 0.d){
                        xpt += dist[npts];
                    }
                }
                }
                else if(xpt > dist[npts-1]) {
                    if(curvtype!=CLOSED) continue;
                    else{
                        while(xpt > dist[npts]){
                            xpt -= dist[npts];
                        }                                            
                    }
                }
		  		    
                if(dist[ipt_0] > xpt && curvtype==CLOSED) {
                    ipt_0   = 0;
                }
                while(dist[ipt_0] < xpt && ipt_0 < npts){
                    ipt_0++;                        
                    if(ipt_0 == npts-1 && curvtype==CLOSED) {
                        ipt_0 = 0;
                        break;
                    }
                }
                while(dist[ipt_0] < xpt && ipt_0 < npts-1){
                    ipt_0++;
                }
			
                    int ipt_1 = 0;
		  			int ipt_2 = 0;
                if(ipt_0==0) {
                    ipt_1 = ipt_0 + 1;
		  			ipt_2 = ipt_0;
		  		}
		  		else if(ipt_0 < npts) {
		  			ipt_1 = ipt_0;
		  			ipt_2 = ipt_0 - 1;
		  		}
		  		double xlen = pts[ipt_1].x - pts[ipt_2].x;
		  		double ylen = pts[ipt_1].y - pts[ipt_2].y;
                double theta = Math.atan2(ylen, xlen);
		  		double dfrac = (xpt - dist[ipt_2]) / 
		  					   (dist[ipt_1] - dist[ipt_2]);
                AffineTransform Tx = 
                    AffineTransform.getTranslateInstance(
                        pts[ipt_2].x + 
		  					    dfrac * (pts[ipt_1].x - pts[ipt_2].x), 
                        pts[ipt_2].y + 
		  					    dfrac * (pts[ipt_1].y - pts[ipt_2].y) 
		  						);
		  						
                Tx.rotate(theta);
                // Short version strings such as "17" have fewer than three characters
                String javaVersion = System.getProperty("java.version");
                // The first up to three characters of java.version are parsed as a number, for
                // example "1.8" gives 1.8; above 1.3 the glyph outline is taken to already include
                // its offset xpos, so xpos is subtracted too, centring that glyph on the origin
                // before the rotation applies.
                if( new Double(
                    javaVersion.substring(0, Math.min(3, javaVersion.length()))
                       ).doubleValue() > 1.3) {
                    Tx.translate(-xpos-w/2., avghgt/2.);
                }
                else{
                    Tx.translate(-w/2., avghgt/2.);
                }
                    						
                Shape str_glyph = Tx.createTransformedShape(gv.getGlyphOutline(i));
                g2buf.fill(str_glyph);
                }
			  }
		    }
          }        
        }
      // The whole accumulated buffer is painted at the origin of the caller's graphics; after
      // dispose() the buffer is null and nothing is painted.
      if(buffer!=null)g.drawImage(buffer, 0, 0, null);
  }
}
