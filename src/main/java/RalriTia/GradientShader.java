package RalriTia;

/// <summary>A linear gradient pattern is a linear interpolation of a color table in a given direction
/// to fill an area. The steps are scaled to the size of the draw area.</summary>
class GradientShader extends GradientPattern
{
    /// <summary>Create a color pattern according to gradient colors and angle.</summary>
    ///<param name="drawArea">The draw area the pattern is used on.</param>
    ///<param name="colors">The gradient colors.</param>
    ///<param name="angle">The angle the color gradient changes.</param>
    ///<param name="period">The period of the color gradient.</param>
    ///<param name="shift">The shift of the color gradient, as a fraction of the color table.</param>
    GradientShader(DrawArea drawArea, int[] colors, double angle, double period, double shift)
    {
        // The angle is turned by 180 degrees before it reaches the base pattern, which reverses
        // the gradient direction.
        super(colors, angle + 180, period, 0, 0);
        _area = drawArea;
        // The shift is in 1/256 steps of the palette, e.g. shift 0.25 gives 64.
        _shift = (int)Math.round(shift * 256);
    }


    //
    // Get the color pattern of a pixel at the given (x, y) position.
    //
    int colorAt(int currentX, int currentY)
    {
        // Scale the steps to the draw area size on first use
        if (!_scaled)
        {
            // Scaling happens once, on the first pixel. The flag stops later calls from dividing
            // the steps again.
            _scaled = true;
            stepX = (stepX << 8) / _area.getWidth();
            stepY = (stepY << 8) / _area.getHeight();
        }

        // + binds tighter than &, so the shift is added before masking. The & 0xFF wraps the
        // index, so the gradient repeats every 256 palette entries.
        return palette[((currentX * stepX + currentY * stepY) >> 12) + _shift & 0xFF];
    }


    private DrawArea _area;
    private boolean _scaled;
    private int _shift;
}
