/*
 * Draws one item per data point. For each point it works out how many pixels the item may reach
 * left and right of the point's x, then lets the subclass's drawItem paint it through one shared
 * ItemPainter. The painter's bounds become that point's image map area. The extents are fields set
 * just before each drawItem call, so a subclass may read them only inside that call. Label and
 * query fields named high, low, open or close come from the data set of that name.
 */
package RalriTia;

/**
 * The base of layers that draw one box-like item per point (candlesticks, HLOC bars), each as
 * wide as the point's slot less the data gap.
 */
public abstract class BaseBoxLayer extends Layer
{
    // The pixels left and right of the x of the item being drawn
    int leftExtent;
    int rightExtent;

    // The width of the item's lines
    int lineWidth = 1;

    // The part of a slot left free between items
    private double dataGap = 0.2;

    // The bounding box of each item drawn
    private int[][] itemBoxes;

    /**
     * The part (0..1) of each point's slot left empty between neighbouring items; 0 makes them
     * touch.
     */
    public void setDataGap(double gap)
    {
        dataGap = gap;
    }

    // Draw the item of point i at x
    abstract void drawItem(ItemPainter painter, int i, int x);

    void drawLayer()
    {
        itemBoxes = new int[pointCount][];
        ItemPainter painter = new ItemPainter(drawArea);
        // This is half of the slot, in x-axis units, that an item may fill; e.g. a gap of 0.2
        // gives 0.4 on each side, and a gap above 1 gives 0 rather than a negative width.
        double half = Math.max(0, 1 - dataGap) / 2;
        for (int i = 0; i < pointCount; ++i)
        {
            double xValue = xValueAt(i);
            int x = getXCoor(xValue);
            int start = getXCoor(xValue - half);
            int end = getXCoor(xValue + half);
            // The item covers start .. end-1, so with no gap it ends where the next one starts
            leftExtent = Math.max(0, x - Math.min(start, end));
            rightExtent = Math.max(0, Math.max(start, end) - 1 - x);
            // The painter is reused for every point, so its bounds must be cleared before each
            // item is drawn.
            painter.reset();
            drawItem(painter, i, x);
            itemBoxes[i] = painter.bounds();
        }
    }

    // One area per item, given with the first data set
    int[] getItemCoords(int dataSet, int point)
    {
        // Returns null for any data set but the first, for a point out of range, or before the
        // layer has been drawn.
        return ((dataSet == 0) && (itemBoxes != null) && (point >= 0) && (point < itemBoxes.length)) ?
            itemBoxes[point] : null;
    }

    //
    // Default format string listing the fields of an item.
    //
    String getDefaultQueryFormat()
    {
        // Every field here except x and xLabel is one of labelKeys, which this layer fills itself.
        return "x={x}&xLabel={xLabel}&high={high}&low={low}&open={open}&" +
            "close={close}";
    }

    //
    // Default multi-line format string of the item values.
    //
    String getDefaultLabelFormat()
    {
        return "{open}\n{high}\n{low}\n{close}";
    }

    //
    // The field names this layer fills in itself: the data sets are high, low, open and close.
    //
    private static final String[] labelKeys = {"high", "low", "open", "close"};

    void resolveField(LabelContext ctx, String field, int dataSet, int point, double value)
    {
        // When this call returns false, the inherited handling fills the field.
        if (!resolveDataSetField(ctx, labelKeys, field, point))
            super.resolveField(ctx, field, dataSet, point, value);
    }
}
