/*
 * Prints, for checking, everything a plot-set description parsed from the file named by the first
 * command-line argument holds. It walks each XY plot in turn: its axes, each point set with its
 * data source and styles, then its labels. When a point set's source is an XDF document or an
 * AsciiTable, the code also opens its data file with an AsciiDataReader and prints each row column
 * by column. I/O, parser-configuration and SAX failures are reported as single message lines
 * instead of being thrown.
 */
package irsa.xml;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PlotTest
{
   public static void main(String args[])
   {
      PlotSet plotset;
      int     plotCnt, pointsetCnt, labelCnt;
      // The counters are shared by every loop level, so j serves both the point-set loop and,
      // later, the label loop of the same plot.
      int     i, j, k;

      try
      {
         // At least one argument is required; constructing the PlotSet parses the whole
         // description before anything is printed.
         plotset = new PlotSet(args[0]);

         plotCnt = plotset.xyPlotCount();

         for (i = 0; i < plotCnt; ++i)
         {
            System.out.println("\n\nXYPlot("+i+") ["+plotset.xyPlot(i).name+"]\n");

            // Axes, each axis, source, points and lines are optional, so every one is null-checked
            // before its fields are printed.
            if (plotset.xyPlot(i).axes != null)
            {
               System.out.println("   title: [" + plotset.xyPlot(i).axes.title + "]");

               if (plotset.xyPlot(i).axes.xaxis != null)
               {
                  System.out.println("   xaxis");
		  System.out.println("      scaling: [" + plotset.xyPlot(i).axes.xaxis.scaling + "]");
		  System.out.println("      min    : [" + plotset.xyPlot(i).axes.xaxis.min     + "]");
		  System.out.println("      max    : [" + plotset.xyPlot(i).axes.xaxis.max     + "]");
		  System.out.println("      label  : [" + plotset.xyPlot(i).axes.xaxis.label   + "]");
               }

               if (plotset.xyPlot(i).axes.yaxis != null)
               {
                  System.out.println("   yaxis");
		  System.out.println("      scaling: [" + plotset.xyPlot(i).axes.yaxis.scaling + "]");
		  System.out.println("      min    : [" + plotset.xyPlot(i).axes.yaxis.min     + "]");
		  System.out.println("      max    : [" + plotset.xyPlot(i).axes.yaxis.max     + "]");
		  System.out.println("      label  : [" + plotset.xyPlot(i).axes.yaxis.label   + "]");
               }
            }

            // Each point set is handled fully, meaning source, data rows and styles, before the
            // next one starts.
            pointsetCnt = plotset.xyPlot(i).pointSetCount();

            for (j = 0; j < pointsetCnt; ++j)
            {
               System.out.println("\n   pointset("+j+") ["+plotset.xyPlot(i).pointSet(j).name+"]\n");

               if (plotset.xyPlot(i).pointSet(j).source != null)
               {
                  // The source type is nested inside PlotSet.XYPlot.PointSet, so it needs its
                  // fully qualified nested name here.
                  PlotSet.XYPlot.PointSet.Source src;

                  src = plotset.xyPlot(i).pointSet(j).source;

                  System.out.println("      source");
		  System.out.println("         type    : [" + src.type     + "]");
		  System.out.println("         location: [" + src.location + "]");
		  System.out.println("         table   : [" + src.table    + "]");
		  System.out.println("         xcolumn : [" + src.xcolumn  + "]");
		  System.out.println("         ycolumn : [" + src.ycolumn  + "]");
		  System.out.println("         xerror  : [" + src.xerror   + "]");
		  System.out.println("         yerror  : [" + src.yerror   + "]");
		  System.out.println("         xperror : [" + src.xperror  + "]");
		  System.out.println("         yperror : [" + src.yperror  + "]");
		  System.out.println("         xmerror : [" + src.xmerror  + "]");
		  System.out.println("         ymerror : [" + src.ymerror  + "]");
		  System.out.println("         xlimit  : [" + src.xlimit   + "]");
		  System.out.println("         ylimit  : [" + src.ylimit   + "]");

                  // The type string picks how the data is read, and the comparison is case
                  // sensitive. Only "XDF" and "AsciiTable" lead to data being printed; any other
                  // type shows just the source fields above.
                  if (src.type.equals("XDF"))
                  {
                     XDF                 xdf;
                     int                 colCnt, row;
   		     int []              colWidth;
   		     AsciiDataReader     reader;

                     System.out.println("\n\n         DATA (XDF):");

                     xdf = plotset.xyPlot(i).pointSet(j).source.getXDF();

   		     if (xdf != null)
                     {
   			if (xdf.array != null)
                        {
			   if (xdf.array.fieldAxis != null) 
                           {
			      // The field names are listed with their indexes, so the same index k can be
			      // matched to the bracketed values in each data row below.
			      colCnt = xdf.array.fieldAxis.fieldCount();

			      for (k = 0; k < colCnt; ++k)
                              {
				 System.out.println(k + ":  [" + xdf.array.fieldAxis.field(k).name + "]");
                              }
			   } 

			   if (xdf.array.data != null)
                           {
			      // The column count and per-column widths both come from the field axis. The
			      // widths go to the reader together with the data file, its start offset and its
			      // line length.
			      colCnt = xdf.array.fieldAxis.fieldCount();
			      colWidth = xdf.array.fieldAxis.fieldWidths();

			      reader = new AsciiDataReader(xdf.array.data.file, xdf.array.data.offset, xdf.array.data.lineLength, colWidth);

			      // Reading is bounded by the declared line count, and it also stops early when
			      // readLine returns null. For example, if lineCount is 5 but only 3 rows can be
			      // read, rows 0 to 2 are printed.
			      for (row = 0; row < xdf.array.data.lineCount; ++row)
                              {
				 if (reader.readLine(row) == null) break;

				 System.out.print(row + ": ");

				 for (k = 0; k < colCnt; ++k)
                                 {
				    System.out.print("[" + reader.getColumn(k) + "]");
                                 }

				 System.out.println();
			      }
			      // The reader is closed only after the row loop has finished.
			      reader.close();
			   }
			}
                     }
                  }
                  else
                  if (src.type.equals("AsciiTable"))
                  {
                     AsciiTable          datafile;
                     int                 fieldCnt, row;
   		     int []              colWidth;
   		     AsciiDataReader     reader;

                     System.out.println("\n\n         DATA (AsciiTable):");

                     datafile = plotset.xyPlot(i).pointSet(j).source.getAsciiTable();

   		     if (datafile != null)
                     {
                        // The field count found here bounds both the field description loop and
                        // the column loop for each data row.
                        fieldCnt = datafile.fieldCount();

			for (k = 0; k < fieldCnt; ++k)
                        {
			   System.out.println("      field("+k+")");
			   System.out.println("         name:       [" + datafile.field(k).name       + "]");
			   System.out.println("         type:       [" + datafile.field(k).type       + "]");
			   System.out.println("         units:      [" + datafile.field(k).units      + "]");
			   System.out.println("         nullString: [" + datafile.field(k).nullString + "]");
			   System.out.println("         scale:      [" + datafile.field(k).scale      + "]");
			   System.out.println("         offset:     [" + datafile.field(k).offset     + "]");
			   System.out.println("         width:      [" + datafile.field(k).width      + "]");
			}

			if (datafile.data != null)
                        {
			   // The column widths are taken from the table's own field list, since this source
			   // has no separate field axis.
			   colWidth = datafile.fieldWidths();

			   reader = new AsciiDataReader(datafile.data.file, datafile.data.offset, datafile.data.lineLength, colWidth);

			   row = 0;

			   // No line count is used for this source, so rows are read until readLine returns
			   // null. The row counter is both passed to the reader and printed as each row's
			   // index.
			   while (reader.readLine(row) != null)
                           {
			      System.out.print(row + ": ");

			      for (k = 0; k < fieldCnt; ++k)
                              {
				 System.out.print("[" + reader.getColumn(k) + "]");
                              }

			      System.out.println();

			      ++row;
			   }
			   reader.close();
			}
		     }
                  }
               }

               // Point and line styles are printed whether or not a source was present or its data
               // could be read.
               if (plotset.xyPlot(i).pointSet(j).points != null)
               {
                  System.out.println("      points");
                  System.out.println("         color   : [" + plotset.xyPlot(i).pointSet(j).points.color   + "]");
                  System.out.println("         symbol  : [" + plotset.xyPlot(i).pointSet(j).points.symbol  + "]");
                  System.out.println("         size    : [" + plotset.xyPlot(i).pointSet(j).points.size    + "]");
               }

               if (plotset.xyPlot(i).pointSet(j).lines != null)
               {
                  System.out.println("      lines");
                  System.out.println("         color   : [" + plotset.xyPlot(i).pointSet(j).lines.color    + "]");
                  System.out.println("         style   : [" + plotset.xyPlot(i).pointSet(j).lines.style    + "]");
               }
            }

            // Labels belong to the plot, not to a point set, so they are listed once after all of
            // the plot's point sets.
            labelCnt = plotset.xyPlot(i).labelCount();

            for (j = 0; j < labelCnt; ++j)
            {
               System.out.println("      label("+j+") [" + plotset.xyPlot(i).label(j).name + "]");

               System.out.println("         units   : [" + plotset.xyPlot(i).label(j).units   + "]");
               System.out.println("         offset  : [" + plotset.xyPlot(i).label(j).offset  + "]");
               System.out.println("         x       : [" + plotset.xyPlot(i).label(j).x       + "]");
               System.out.println("         y       : [" + plotset.xyPlot(i).label(j).y       + "]");
               System.out.println("         text    : [" + plotset.xyPlot(i).label(j).text    + "]");
               System.out.println("         color   : [" + plotset.xyPlot(i).label(j).color   + "]");
               System.out.println("         font    : [" + plotset.xyPlot(i).label(j).font    + "]");
            }
         }
      }
      catch (IOException e)
      {
         // Only these three exception types are caught here. Anything else thrown during parsing
         // or printing ends main.
         System.out.println("Error reading URI: " + e.getMessage());
      }
      catch (ParserConfigurationException e)
      {
         System.out.println("Error configuring parsing: " + e.getMessage());
      }
      catch (SAXException e)
      {
         System.out.println("SAX parser exception: " + e.getMessage());
      }
   }
}
