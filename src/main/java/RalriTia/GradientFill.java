package RalriTia;

/**
 * This class draws a linear gradient fill
 */
class GradientFill extends PatternFill
{
    private int offset;
    private boolean scaled;

    GradientFill(DrawArea area, int[] palette, int radius, double sx, double sy, double offset0)
    {
        super(area, palette, radius, sx, sy, 0, 0);
        offset = (int)Math.round(offset0 * 256);
    }

    int sample(int x, int y)
    {
        if (!scaled)
        {
            // scale the matrix to the size of the drawing area
            scaled = true;
            // Runs once, on the first sample. The factors are rescaled in place, so repeating this
            // would compound the scaling.
            xFactor = xFactor * 256 / area.getWidth();
            yFactor = yFactor * 256 / area.getHeight();
        }

        // The offset is in 1/256 units. The & 0xff wraps the index into 0..255, so the gradient
        // repeats.
        int colorIndex = (((x * xFactor + y * yFactor) >> 12) + offset) & 0xff;
        return getColor(x, y, colorIndex);
    }
}
