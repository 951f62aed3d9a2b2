/*
 * Holds the plot rectangle, its background and four grid colours. The chart fills the background
 * first and then calls drawGrid, which reads the tick lists of one y axis and of the x axis and
 * draws a full-width or full-height line at each tick. Minor ticks take the minor colours, and a
 * Transparent colour turns that set of lines off.
 */
package RalriTia;

/**
 * The plot area of an XYChart: its position, size, background and grid lines. Its edges are the
 * pixels x to x + width and y to y + height.
 */
public class PlotArea
{
    private int leftX;
    private int topY;
    private int width;
    private int height;
    private int bgColor;

    // Grid colours: horizontal, horizontal minor, vertical, vertical minor
    private int hGridColor = 0xc0c0c0;
    private int hMinorGridColor = Chart.Transparent;
    private int vGridColor = Chart.Transparent;
    private int vMinorGridColor = Chart.Transparent;

    PlotArea(int x, int y, int width, int height, int bgColor)
    {
        leftX = x;
        topY = y;
        this.width = width;
        this.height = height;
        this.bgColor = bgColor;
    }

    /**
     * Sets the colours of the horizontal and vertical grid lines at the major and minor ticks.
     */
    public void setGridColor(int hGridColor, int hMinorGridColor, int vGridColor, int vMinorGridColor)
    {
        this.hGridColor = hGridColor;
        this.hMinorGridColor = hMinorGridColor;
        this.vGridColor = vGridColor;
        this.vMinorGridColor = vMinorGridColor;
    }

    public int getLeftX()
    {
        return leftX;
    }

    public int getTopY()
    {
        return topY;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    // Fill the background
    void drawBackground(DrawArea d)
    {
        // The same colour is passed for both colour arguments, so the filled rectangle shows no
        // separate border.
        d.rect(leftX, topY, leftX + width, topY + height, bgColor, bgColor);
    }

    // Draw the grid lines at the ticks of the x axis and of the given y axis
    void drawGrid(DrawArea d, Axis xAxis, Axis yAxis)
    {
        double[] ticks = yAxis.getTicks();
        for (int i = 0; i < ticks.length; ++i)
        {
            TickInfo t = yAxis.getTickInfo(ticks[i]);
            // Flag 1 picks the minor colour; a tick with flag 2 gets no grid line at all.
            int color = t.hasFlag(1) ? hMinorGridColor : hGridColor;
            int y = yAxis.getCoor(ticks[i]);
            // Ticks whose pixel falls outside topY to topY + height are skipped; both ends are
            // inclusive, so a tick exactly on the border still draws.
            if ((color != Chart.Transparent) && !t.hasFlag(2) && (y >= topY) && (y <= topY + height))
                d.line(leftX, y, leftX + width, y, color, 1);
        }

        ticks = xAxis.getTicks();
        for (int i = 0; i < ticks.length; ++i)
        {
            TickInfo t = xAxis.getTickInfo(ticks[i]);
            int color = t.hasFlag(1) ? vMinorGridColor : vGridColor;
            int x = xAxis.getCoor(ticks[i]);
            if ((color != Chart.Transparent) && !t.hasFlag(2) && (x >= leftX) && (x <= leftX + width))
                d.line(x, topY, x, topY + height, color, 1);
        }
    }
}
