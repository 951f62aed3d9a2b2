package RalriTia;

/**
 * A colour that varies over the image. Registered with a DrawArea, it gets a colour code of its
 * own; drawing with that code samples the source at every pixel.
 */
abstract class ColorSource
{
    // The colour (0xTTRRGGBB, a palette colour or another pattern colour) at pixel (x, y).
    abstract int sample(int x, int y);
}
