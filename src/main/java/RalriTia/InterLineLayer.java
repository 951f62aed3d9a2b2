/*
 * Fills between two pixel lines over the plot area: drawLayer shifts both lines into plot-relative
 * coordinates and hands them to LineObj.fillArea, which paints column spans through a LayerPainter
 * with no depth.
 */
package RalriTia;

/**
 * Fills the plot area between two lines: the first colour where the first line lies above the
 * second, the second colour where it lies below.
 */
public class InterLineLayer extends Layer
{
    private LineObj line1;
    private LineObj line2;
    private int color1;
    private int color2;

    InterLineLayer(LineObj line1, LineObj line2, int color1, int color2)
    {
        this.line1 = line1;
        this.line2 = line2;
        this.color1 = color1;
        this.color2 = color2;
    }

    // The line with its coordinates relative to the point (dx, dy)
    private static LineObj moved(final LineObj line, final int dx, final int dy)
    {
        return new LineObj()
        {
            double valueAt(double x)
            {
                double y = line.valueAt(x + dx);
                // A point where the line is undefined stays NoValue instead of being shifted, so
                // fillArea skips that column.
                return (y == Chart.NoValue) ? y : y - dy;
            }
        };
    }

    void drawLayer()
    {
        PlotArea p = chart.getPlotArea();
        int left = p.getLeftX();
        int top = p.getTopY();
        // The extra pixel in width and height takes in the right and bottom edges. For example,
        // with the plot's left at 50 and top at 30, column 0 samples x 50, and a y of 80 becomes
        // 50 relative, then 80 again when filled.
        LineObj.fillArea(createPainter(0, 0), moved(line1, left, top), moved(line2, left, top), color1, color2,
            left, top, p.getWidth() + 1, p.getHeight() + 1);
    }
}
