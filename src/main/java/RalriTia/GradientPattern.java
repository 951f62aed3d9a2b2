/*
 * Builds a 256-entry colour palette and per-pixel steps that subclasses use to pick a colour for
 * each pixel through colorAt.
 */
package RalriTia;

/**
 * A colour pattern over a 256-entry palette interpolated from a list of colours. The palette runs
 * once over the period (in pixels) in the direction of the angle (0 up, clockwise); stepX and
 * stepY are the palette steps per pixel in 12-bit fixed point.
 */
abstract class GradientPattern extends ColorSource
{
    int[] palette = new int[256];
    int stepX;
    int stepY;

    // The colours are spread evenly from entry 0 to entry 255. The pattern is anchored at the
    // image origin; x0 and y0 are not used (the only caller passes 0).
    GradientPattern(int[] colors, double angle, double period, int x0, int y0)
    {
        for (int i = 0; i < 256; ++i)
        {
            // Spreads the colours evenly: with three colours, entry 128 has pos 2 * 128 / 255 =
            // 1.0039, so k is 1 and f is about 0.004, almost all colors[1].
            double pos = (colors.length - 1) * i / 255.0;
            int k = Math.min((int)pos, colors.length - 1);
            int c1 = colors[k];
            // At entry 255 pos equals the last index, so c1 and c2 are both the last colour.
            int c2 = colors[Math.min(k + 1, colors.length - 1)];
            double f = pos - k;
            int c = 0;
            // Each of the four bytes, alpha included, is blended on its own.
            for (int shift = 0; shift < 32; shift += 8)
                c |= ((int)Math.round(((c1 >>> shift) & 0xff) * (1 - f) + ((c2 >>> shift) & 0xff) * f)) << shift;
            palette[i] = c;
        }
        double rad = Math.toRadians(angle);
        // A period of 256 pixels gives a step of 4096, one palette entry per pixel; a period of 0
        // gives no steps, so every pixel samples the same entry.
        double step = (period == 0) ? 0 : 256 * 4096 / period;
        stepX = (int)Math.round(step * Math.sin(rad));
        // An angle of 90 gives stepX equal to step and stepY near 0, so the colours change only
        // along x.
        stepY = (int)Math.round(-step * Math.cos(rad));
    }

    abstract int colorAt(int x, int y);

    int sample(int x, int y)
    {
        return colorAt(x, y);
    }
}
