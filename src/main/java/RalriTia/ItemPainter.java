/*
 * Draws lines and boxes onto the canvas and grows a running bounding box of everything drawn. A
 * caller can reset it for each item, draw, then read bounds to get that item's image-map area.
 */
package RalriTia;

/**
 * Draws the parts of one item of a box layer and keeps their bounding box for the image map.
 */
class ItemPainter
{
    private DrawArea drawArea;
    private int left;
    private int top;
    private int right;
    private int bottom;

    ItemPainter(DrawArea drawArea)
    {
        this.drawArea = drawArea;
        reset();
    }

    // Start a new item
    void reset()
    {
        // The empty state has left above right, which bounds reads as nothing drawn; the first
        // include then replaces every side.
        left = top = Integer.MAX_VALUE;
        right = bottom = Integer.MIN_VALUE;
    }

    // The bounding box {x1, y1, x2, y2} of what was drawn since reset, null if nothing
    int[] bounds()
    {
        return (left > right) ? null : new int[] {left, top, right, bottom};
    }

    private void include(int x1, int y1, int x2, int y2, int margin)
    {
        left = Math.min(left, Math.min(x1, x2) - margin);
        right = Math.max(right, Math.max(x1, x2) + margin);
        top = Math.min(top, Math.min(y1, y2) - margin);
        bottom = Math.max(bottom, Math.max(y1, y2) + margin);
    }

    void line(int x1, int y1, int x2, int y2, int color, int width)
    {
        drawArea.line(x1, y1, x2, y2, color, width);
        // Half the stroke width widens the box on each side: width 5 gives 2, and widths 1 and 2
        // give 0.
        include(x1, y1, x2, y2, (width - 1) / 2);
    }

    // A box with an edge, a fill and a raised border (the order DrawArea.rect takes)
    void rect(int x1, int y1, int x2, int y2, int edge, int fill, int raisedEffect)
    {
        drawArea.rect(x1, y1, x2, y2, edge, fill, raisedEffect);
        include(x1, y1, x2, y2, 0);
    }
}
