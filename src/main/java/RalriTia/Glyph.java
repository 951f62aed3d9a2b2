/*
 * A plain holder of one rendered character's bitmap and pen advance, with no behaviour of its own.
 */
package RalriTia;

// The bitmap of one character and how far it moves the pen, as GlyphImage fills it
class Glyph
{
    // The pen advance in x and in y
    int advanceX;
    int advanceY;
    // The bitmap's rows above the baseline, and its left column relative to the pen
    int baseline;
    int offsetX;
    int width;
    int height;
    // Coverage 0..255, width bytes a row; null for an empty glyph
    byte[] pixels;
}
