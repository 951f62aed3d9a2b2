/*
 * Draws one bar per point from four data sets. prepare works out each point's up or down state
 * from the full close series, before trimming, and keeps it in step with the points shown.
 * drawItem then picks the item's colour, maps it into the drawing area, and draws the high-low
 * line and the open and close ticks with that colour. Missing values drop only the part that needs
 * them.
 */
package RalriTia;

/**
 * Draws a high-low line for each point with the open as a tick on the left and the close as a
 * tick on the right. The data sets are high, low, open and close.
 */
public class HLOCLayer extends BaseBoxLayer
{
    // 2 colours each item by its close against the previous close; anything else uses the
    // colour of the first data set
    private int colorMethod;
    private int upColor;
    private int downColor;

    // 1 where the close is not below the previous close (or either is missing), per point
    private double[] upFlags;

    HLOCLayer()
    {
    }

    public void setColorMethod(int method, int upColor, int downColor)
    {
        colorMethod = method;
        this.upColor = upColor;
        this.downColor = downColor;
    }

    // The up flags come from the untrimmed closes, so the first point shown compares with the
    // point before it
    void prepare()
    {
        if (!trimmed)
        {
            upFlags = new double[pointCount];
            for (int i = 0; i < pointCount; ++i)
            {
                double close = valueAt(3, i);
                double prev = valueAt(3, i - 1);
                // A close equal to the previous close counts as up: prev 10 and close 10 give 1.
                upFlags[i] = ((close == Chart.NoValue) || (prev == Chart.NoValue) || (close >= prev)) ? 1 : 0;
            }
            // Slicing by the trim start lines up entry i with point i as drawn.
            upFlags = slice(upFlags, chart.getTrimStart());
        }
        super.prepare();
    }

    void drawItem(ItemPainter painter, int i, int x)
    {
        DataSet ds = getDataSet(0);
        double high = valueAt(0, i);
        double low = valueAt(1, i);
        double open = valueAt(2, i);
        double close = valueAt(3, i);
        int color = ds.fillColor;
        if (colorMethod == 2)
            color = ((i >= upFlags.length) || (upFlags[i] != 0)) ? upColor : downColor;
        // The three lines below draw with the colour code -65529, so this mapping must come before
        // them.
        drawArea.mapColor(color, -65529);

        if ((high != Chart.NoValue) && (low != Chart.NoValue))
            painter.line(x, getYCoor(high, ds.yAxis), x, getYCoor(low, ds.yAxis), -65529, lineWidth);
        if (open != Chart.NoValue)
            painter.line(x - leftExtent, getYCoor(open, ds.yAxis), x, getYCoor(open, ds.yAxis), -65529, lineWidth);
        if (close != Chart.NoValue)
            painter.line(x, getYCoor(close, ds.yAxis), x + rightExtent, getYCoor(close, ds.yAxis), -65529, lineWidth);
    }
}
