/*
 * Base for palette colour sources; getColor wraps any index into the palette and lets the draw
 * area resolve that entry at the pixel.
 */
package RalriTia;

/**
 * A colour source that picks its colours from a palette. The index of a pixel is computed by the
 * subclass from xFactor and yFactor, the palette steps per pixel in 12-bit fixed point
 * (4096 = one entry).
 */
abstract class PatternFill extends ColorSource
{
    DrawArea area;
    int[] palette;
    int xFactor;
    int yFactor;

    // The radius and the origin (x0, y0) are not used by a linear fill, which passes 0 for them.
    PatternFill(DrawArea area, int[] palette, int radius, double sx, double sy, int x0, int y0)
    {
        this.area = area;
        this.palette = palette;
        // For example, sx of 0.25 gives 1024, so four pixels advance one palette entry.
        xFactor = (int)Math.round(sx * 4096);
        yFactor = (int)Math.round(sy * 4096);
    }

    // The palette entry at the index (wrapped into the palette), resolved at the pixel
    int getColor(int x, int y, int index)
    {
        // floorMod keeps negative indexes in range: index -1 with 8 entries picks entry 7.
        return area.getARGBColor(palette[Math.floorMod(index, palette.length)], x, y);
    }
}
