/*
 * Composes several charts into one image. addChart records each child with its offset, and
 * drawChart renders the children in the order added and paints each onto this chart's draw area.
 * The image map joins the children's maps, shifted by the same offsets, so areas line up with the
 * pasted images.
 */
package RalriTia;

import java.util.Vector;

/**
 * A chart made of other charts, each laid on its image at its own position.
 */
public class MultiChart extends BaseChart
{
    // The child charts as ChartRef, in the order added
    Vector charts = new Vector();

    public MultiChart(int width, int height)
    {
        super(width, height);
    }

    /**
     * Adds a chart whose top left corner is at (x, y) on this chart.
     */
    public void addChart(int x, int y, BaseChart chart)
    {
        charts.addElement(new ChartRef(x, y, chart));
    }

    // Draw each child and lay its image on this one, then the text boxes and tables
    void drawChart()
    {
        for (int i = 0; i < charts.size(); ++i)
        {
            ChartRef ref = (ChartRef)charts.elementAt(i);
            ref.chart.render();
            drawArea.paintImage(ref.chart.getDrawArea(), ref.left, ref.top);
        }
        // The text boxes are drawn after every child has been painted.
        drawTexts();
    }

    // The image maps of the children, moved by their positions
    String getHTMLImageMap(String url, String queryFormat, String extraAttr, int offsetX, int offsetY)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < charts.size(); ++i)
        {
            ChartRef ref = (ChartRef)charts.elementAt(i);
            // Offsets add up, so a MultiChart nested inside another is shifted by both positions.
            sb.append(ref.chart.getHTMLImageMap(url, queryFormat, extraAttr, offsetX + ref.left, offsetY + ref.top));
        }
        return sb.toString();
    }
}
