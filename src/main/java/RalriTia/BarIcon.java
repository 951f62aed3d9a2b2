/*
 * Draws a bar-shaped legend icon inside a width x height box. A shape of at least three points
 * becomes a polygon scaled into the box; anything else becomes an ellipse filling the box. The
 * ellipse is filled plain when the shape's first code is non-zero, otherwise with a gradient built
 * from BarLayer.shading that runs across the icon.
 */
package RalriTia;

/**
 * A legend icon in the shape of a bar: the shape's polygon (x -500..500 across, y 0..1000 up, in
 * thousandths of the icon) or, for a shape of fewer than three points, a cylinder end, shaded
 * across when its code is 0.
 */
class BarIcon extends ChartElement
{
    private int[] shape;
    private int height;
    private int width;
    private int color;
    private int edgeColor;

    BarIcon(int[] shape, int height, int width, int color, int edgeColor)
    {
        this.shape = shape;
        this.height = height;
        this.width = width;
        this.color = color;
        this.edgeColor = edgeColor;
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }

    void drawOn(DrawArea d, int x, int y)
    {
        if ((shape != null) && (shape.length >= 6))
        {
            int[] xs = new int[shape.length / 2];
            int[] ys = new int[xs.length];
            for (int k = 0; k < xs.length; ++k)
            {
                // Maps shape x from -500..500 onto 0..width-1 of the box; e.g. with width 11, -500
                // lands on x and 500 on x + 10.
                xs[k] = x + (shape[k * 2] + 500) * (width - 1) / 1000;
                // The y axis is flipped, so shape y 0 lands on the bottom row y + height - 1 and
                // 1000 on the top row y.
                ys[k] = y + height - 1 - shape[k * 2 + 1] * (height - 1) / 1000;
            }
            d.polygon(xs, ys, edgeColor, color);
            return;
        }
        int fill = ((shape != null) && (shape.length > 0) && (shape[0] != 0)) ? color :
            d.shadedColor(BarLayer.shading(), color, 90, width / 256.0, x, 0);
        d.circle(x + width / 2, y + height / 2, width / 2, height / 2, edgeColor, fill);
    }
}
