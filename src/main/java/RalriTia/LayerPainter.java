/*
 * Wraps a canvas to draw a layer's lines, edges, 3D depth faces and column fills. Only fillSpan
 * keeps state, the last column and rows it filled, so the spans of one fill must come column by
 * column in order.
 */
package RalriTia;

/**
 * Draws the parts of a layer: lines, edges, fills column by column and the depth faces of a 3D
 * layer (the face of a segment moved by depthX right and depthY up).
 */
class LayerPainter
{
    private DrawArea drawArea;
    private int depthX;
    private int depthY;

    LayerPainter(DrawArea drawArea, int depthX, int depthY)
    {
        this.drawArea = drawArea;
        this.depthX = depthX;
        this.depthY = depthY;
    }

    // Start an outline; each segment is stroked on its own with round ends, so the joints close
    // without state
    void startPath()
    {
    }

    void drawLine(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        drawArea.line(x1, y1, x2, y2, color, lineWidth);
    }

    void drawEdge(int x1, int y1, int x2, int y2, int color)
    {
        drawArea.line(x1, y1, x2, y2, color);
    }

    // The depth face behind the segment (x1, y1) (x2, y2), in the fill colour shaded darker
    void fillDepth(int x1, int y1, int x2, int y2, int edge, int fill)
    {
        drawArea.surface(x1, y1, x2, y2, depthX, depthY, edge, drawArea.adjustBrightness(fill, 0.8));
    }

    // The column and rows of the last span filled
    private int spanX = Integer.MIN_VALUE;
    private int spanTop;
    private int spanBottom;

    // The pixels y1..y2 of column x; rows the last span filled in the same column (where two
    // segments meet) are not filled again, so a translucent colour is blended once
    void fillSpan(int x, int y1, int y2, int color)
    {
        // The first call never counts as the same column, since spanX starts at the smallest int.
        boolean again = (x == spanX);
        for (int y = y1; y <= y2; ++y)
        {
            // For example, column 5 filled at rows 10..20, then rows 15..25 in the same column,
            // paints only 21..25, and the tracked rows become 10..25.
            if ((color != Chart.Transparent) && (!again || (y < spanTop) || (y > spanBottom)))
                drawArea.pixel(x, y, color);
        }
        // A transparent colour paints nothing but still updates the tracked rows; a new column
        // starts the rows afresh.
        spanTop = again ? Math.min(spanTop, y1) : y1;
        spanBottom = again ? Math.max(spanBottom, y2) : y2;
        spanX = x;
    }
}
