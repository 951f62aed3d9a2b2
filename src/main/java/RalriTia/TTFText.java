/*
 * Abstract laid-out text; callers run layout before measuring or drawing, and loop over
 * wrapRemainder until it returns null to collect every wrapped line.
 */
package RalriTia;

// A laid-out text that can be measured and drawn at an anchor point by an alignment
abstract class TTFText
{
    public abstract int getWidth();

    public abstract int getHeight();

    // The distance from the top of this text to the top of a text stacked below it
    public abstract int getLineDistance();

    // Draw on the DrawArea the text was made for
    public abstract void draw(int x, int y, int color, int alignment);

    /**
     * Lets a text be drawn onto another area, such as a scratch image.
     */
    public abstract void drawOn(DrawArea dest, int x, int y, int color, int alignment);

    // Lay out the text with the line starting at pos and at most maxLen pixels wide
    abstract void layout(int pos, int maxLen);

    // The text that did not fit in the width, laid out; null if none
    abstract TTFText wrapRemainder(int width);
}
