/*
 * Defines a line as a y pixel for each x pixel and fills the space between two such lines column
 * by column through a LayerPainter.
 */
package RalriTia;

/**
 * A line in pixel coordinates: the y pixel at each x pixel, NoValue where the line is not
 * defined.
 */
public abstract class LineObj
{
    abstract double valueAt(double x);

    /**
     * Fills the columns 0..width-1 of the box at (x, y) between the two lines, whose coordinates
     * are relative to the box, clipped to its height: color1 where line1 lies above line2, color2
     * where it lies below or on it.
     */
    static void fillArea(LayerPainter painter, LineObj line1, LineObj line2, int color1, int color2, int x, int y,
        int width, int height)
    {
        for (int i = 0; i < width; ++i)
        {
            double a = line1.valueAt(i);
            double b = line2.valueAt(i);
            // Columns where either line is undefined are left unfilled.
            if ((a == Chart.NoValue) || (b == Chart.NoValue))
                continue;
            int from = Math.max(0, (int)Math.round(Math.min(a, b)));
            // Ends are rounded and clipped to the box: lines at 10.4 and 30.6 with height 20 fill
            // rows 10..19 in color1.
            int to = Math.min(height - 1, (int)Math.round(Math.max(a, b)));
            // A span wholly outside the box leaves from above to and is skipped.
            if (from <= to)
                painter.fillSpan(x + i, y + from, y + to, (a < b) ? color1 : color2);
        }
    }
}
