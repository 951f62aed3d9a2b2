package RalriTia;

import java.util.Vector;

/**
 * Implements TTFText - Represents a TTF text string (text wrapped over multiple lines)
 */
class WrappedText2 extends TTFText
{
    /**
     * An entry with a null image is a decoration run added by flushRun, with ch '\0'. For those
     * entries, startPos and endPos hold the run offset and position. For real glyphs they hold the
     * style's x and y offsets.
     */
    private static class Glyph
    {
        char ch;            // Character
        GlyphImage image;  // Image of character
        int ascent;         // Ascent of glyph - pixels above baseline
        int descent;        // Descent of glyph - pixels below baseline
        int belowBaseline;  // Line spacing of the font minus the ascent
        int color;          // Color of glyph
        int background;     // Background color of glyph
        int underlineWidth; // Underline width
        double left;        // Horizontal position
        double top;         // Vertical position
        double right;       // Horizontal position of right edge
        double bottom;      // Vertical position of bottom edge
        int startPos;       // Horizontal offset
        int endPos;         // Vertical offset, or end position of a decoration run

        Glyph(char ch, GlyphImage image, int ascent, int descent, int belowBaseline, int color, int background,
            int underlineWidth, int startPos, int endPos)
        {
            this.ch = ch;
            this.image = image;
            this.ascent = ascent;
            this.descent = descent;
            this.belowBaseline = belowBaseline;
            this.color = color;
            this.background = background;
            this.underlineWidth = underlineWidth;
            this.startPos = startPos;
            this.endPos = endPos;
        }

        /**
         * lineStart is the line's starting position. A decoration run's right edge is measured from
         * it, while its bottom uses endPos unadjusted.
         */
        void place(int lineStart, double x, double y)
        {
            if (image != null)
            {
                left = x;
                top = y;
                right = x + image.advanceX;
                bottom = y + image.advanceY;
            }
            else
            {
                left = x;
                top = y;
                right = x + startPos;
                bottom = y + startPos;

                // Right and bottom bounds are at least the end position
                right = Math.max(right, endPos - lineStart);
                bottom = Math.max(y, endPos);
            }
        }
    }

    // Private variables
    private DrawArea area;
    /**
     * This vector is shared with the objects created by wrapRemainder. Each object lays out and
     * draws only startIndex up to endIndex.
     */
    private Vector glyphs;
    private int startIndex;
    private int endIndex;
    private int textWidth;
    private int textHeight;
    private int ascender;
    private int descender;
    private int lineDistance;
    private boolean vertical;
    private boolean fitToGlyph;

    /*
     * Constructs Text with the given style
     */
    WrappedText2(DrawArea area, TextStyle style, boolean vertical, boolean fitToGlyph)
    {
        this.area = area;
        parseText(style);
        startIndex = 0;
        this.vertical = vertical;
        this.fitToGlyph = fitToGlyph;
    }

    // Constructor used for wrapping the remainder of the text.
    private WrappedText2(DrawArea area, Vector glyphs, int startIndex, boolean vertical)
    {
        this.area = area;
        this.glyphs = glyphs;
        this.startIndex = startIndex;
        this.vertical = vertical;
        fitToGlyph = false;
    }

    // Build the list of glyphs from the text style
    private void parseText(TextStyle style)
    {
        glyphs = new Vector();

        char ch;
        // nextChar returns 0 at the end of the text. Flushing before each character puts a pending
        // decoration run ahead of the character that follows it.
        while ((ch = style.nextChar()) != 0)
        {
            flushRun(style);
            addGlyph(style, ch);
        }

        flushRun(style);
    }

    // Flush any decoration runs
    private void flushRun(TextStyle style)
    {
        // A run is pending when either value is positive. Both are reset afterward, so each run is
        // added once. The fifth argument is line spacing minus ascent, matching addGlyph.
        if ((style.runOffset > 0) || (style.runPosition > 0))
        {
            FontFace face = style.getFontFace(area);
            int ascent = (face == null) ? 0 : face.ascent;
            int descent = (face == null) ? 0 : face.descent;
            int lineSpacing = (face == null) ? 0 : face.lineSpacing;
            glyphs.add(new Glyph('\0', null, ascent, descent, lineSpacing - ascent, style.color, style.backgroundColor,
                style.underlineWidth, style.runOffset, style.runPosition));

            style.runOffset = 0;
            style.runPosition = 0;
        }
    }

    // Create a glyph with the specified style and append it to the list
    private void addGlyph(TextStyle style, char ch)
    {
        FontFace face = style.getFontFace(area);
        // Characters with no font face are dropped. A missing glyph falls back to the '\0' glyph,
        // and if that is also missing the character is dropped.
        if (face == null)
            return;

        GlyphImage img = face.getGlyph(ch, style.glyphStyle);
        if (img == null)
            img = face.getGlyph('\0', style.glyphStyle);

        if (img != null)
        {
            glyphs.add(new Glyph(ch, img, face.ascent, face.descent, face.lineSpacing - face.ascent, style.color,
                style.backgroundColor, style.underlineWidth, style.offsetX, style.offsetY));
        }
    }

    // Find the next wrap point given the current line position and the maximum line length
    private int breakPoint(int pos, int maxLen)
    {
        // Vertical text is never wrapped.
        if (vertical)
            return glyphs.size();

        double x = 0;
        int wrapPos = 0;
        int afterWhiteSpacePos = 0;

        for (int i = startIndex; i < glyphs.size(); ++i)
        {
            Glyph g = (Glyph)glyphs.elementAt(i);

            // wrapPos records only the first space of a run of whitespace. afterWhiteSpacePos ends
            // up just past the last space seen.
            if (isSpace(g.ch))
            {
                if (afterWhiteSpacePos != i)
                    wrapPos = i;

                afterWhiteSpacePos = i + 1;
            }

            // This sets the glyph's position as a side effect. layout places the glyphs again
            // after the break is chosen.
            g.place(pos, x, 0);
            x = g.right;

            // On overflow, the line breaks at the last whitespace run. With pos > 0 and no space
            // yet, this returns 0 and the line is empty, so the text starts on the next line.
            // Failing both, the line breaks after leading spaces, or keeps at least one glyph so
            // wrapping always advances.
            if (x > maxLen - pos)
            {
                if ((wrapPos > startIndex) || (pos > 0))
                    return wrapPos;
                else if (afterWhiteSpacePos > startIndex)
                    return afterWhiteSpacePos;
                else
                    return Math.max(i, startIndex + 1);
            }
        }

        // Everything from startIndex fits on this line.
        return glyphs.size();
    }

    // Find the next non whitespace char
    private int nextNonSpace(int i)
    {
        for (; i < glyphs.size(); ++i)
            if (!isSpace(((Glyph)glyphs.elementAt(i)).ch))
                return i;

        return glyphs.size();
    }

    // Layout text
    void layout(int pos, int maxLen)
    {
        textWidth = 0;
        textHeight = 0;
        lineDistance = 0;
        ascender = 0;
        descender = 0;

        endIndex = breakPoint(pos, maxLen);
        double x = 0;
        double y = 0;
        // These bounds use y increasing upward from the baseline, so top is a maximum and bottom a
        // minimum. The ±32000 start values are replaced by the first glyph.
        int rightMostPos = -32000;
        int leftMostPos = 32000;
        int topMostPos = -32000;
        int bottomMostPos = 32000;
        int maxBelowBaseline = 0;

        for (int i = startIndex; i < endIndex; ++i)
        {
            Glyph g = (Glyph)glyphs.elementAt(i);

            g.place(pos, x, y);
            if (!vertical)
                x = g.right;
            else
                y = g.bottom;

            ascender = Math.max(g.ascent, ascender);
            descender = Math.max(g.descent, descender);
            maxBelowBaseline = Math.max(g.belowBaseline, maxBelowBaseline);

            if (g.image != null)
            {
                rightMostPos = Math.max(rightMostPos, (int)g.left + g.image.offsetX + g.image.width);
                leftMostPos = Math.min(leftMostPos, (int)g.left + g.image.offsetX);
                topMostPos = Math.max(topMostPos, (int)g.top + g.image.baseline);
                bottomMostPos = Math.min(bottomMostPos, (int)g.top + g.image.baseline - g.image.height);
            }
            else
            {
                // A decoration run has no bitmap, so its right and bottom edge serve as both the
                // minimum and maximum bound.
                rightMostPos = Math.max(rightMostPos, (int)Math.floor(g.right));
                leftMostPos = Math.min(leftMostPos, (int)Math.ceil(g.right));
                topMostPos = Math.max(topMostPos, (int)Math.floor(g.bottom));
                bottomMostPos = Math.min(bottomMostPos, (int)Math.ceil(g.bottom));
            }
        }

        // Fitting applies only to the last line, where nothing but whitespace follows endIndex.
        // That line is sized to its ink bounds, with the whole height counted as ascender.
        if (fitToGlyph && (nextNonSpace(endIndex) >= glyphs.size()))
        {
            // Fit to glyphs and this is the last line of text - fit to the ink of the text.
            textWidth = rightMostPos - leftMostPos;
            textHeight = topMostPos - bottomMostPos;
            lineDistance = textHeight;
            ascender = textHeight;
            descender = 0;
        }
        else
        {
            // Other lines take their vertical extent from font metrics rather than ink, so lines
            // in the same font line up.
            topMostPos = ascender;
            bottomMostPos = -descender;

            if (!vertical)
            {
                // For horizontal text, width and height always correspond to the glyph baseline, with the
                // ascender at the positive side and descender at the negative side of the horizontal baseline.
                textWidth = (int)Math.round(x);
                // For example, ascender 10, descender 3 and maxBelowBaseline 2 give a height of 13 and a
                // line distance of 12.
                textHeight = ascender + descender;
                lineDistance = ascender + maxBelowBaseline;
            }
            else
            {
                // For vertical text, we need to fit to the glyph
                textWidth = rightMostPos - leftMostPos;
                // The height is the final y negated, so it is positive when glyphs advance toward
                // negative y.
                textHeight = -(int)Math.round(y);
                ascender = textHeight - descender;
                lineDistance = ascender + maxBelowBaseline;
            }
        }

        // Set the glyph positions to the top of the bounding box, instead of above the baseline.
        for (int i = startIndex; i < endIndex; ++i)
            ((Glyph)glyphs.elementAt(i)).top -= topMostPos;
    }

    // Continue wrapping the remaining glyphs if necessary and returns a TTFText object.
    TTFText wrapRemainder(int width)
    {
        // Find index of next character to continue wrapping
        int nextIndex = nextNonSpace(endIndex);
        // Returns null when only whitespace remains. Whitespace at a break is skipped and is not
        // drawn on either line.
        if (nextIndex >= glyphs.size())
            return  null;

        // The new object shares the glyph vector and places those glyphs again. Continuation lines
        // always start at position 0 and never fit to the glyphs.
        TTFText next = new WrappedText2(area, glyphs, nextIndex, vertical);
        next.layout(0, width);
        return next;
    }

    // Check if character is a white space
    private boolean isSpace(char ch)
    {
        // Only space and tab are break points.
        return (ch == ' ') || (ch == '\t');
    }

    // Get the text width
    public int getWidth()
    {
        return textWidth;
    }

    // Get the text height
    public int getHeight()
    {
        return textHeight;
    }

    // Get the text height used to stack successive lines in the Text object
    public int getLineHeight()
    {
        return textHeight;
    }

    // Get the distance between this and the next text to be stacked below
    public int getLineDistance()
    {
        return lineDistance;
    }

    // Get the ascender of the text
    public int getAscender()
    {
        return ascender;
    }

    // Get the descender of the text
    public int getDescender()
    {
        return descender;
    }

    // Draw the text
    public void draw(int x, int y, int color, int alignment)
    {
        drawOn(area, x, y, color, alignment);
    }

    /*
     * Draw the text on a DrawArea
     */
    public void drawOn(DrawArea dest, int x, int y, int color, int alignment)
    {
        // Resolve the color to an ARGB value.
        int actualColor = dest.getARGBColor(color);

        int left = x - DrawArea.alignOffsetX(textWidth, alignment);
        int top = y - DrawArea.alignOffsetY(textHeight, alignment);

        // Draw all the backgrounds that are not transparent
        for (int i = startIndex; i < endIndex; ++i)
        {
            Glyph g = (Glyph)glyphs.elementAt(i);
            if (g.background != Chart.Transparent)
            {
                dest.rect(left + (int)Math.round(g.left),
                    vertical ? (top - (int)Math.round(g.top) + g.ascent) : top,
                    left + (int)Math.round(g.right) - 1, top - (int)Math.round(g.top) + descender - 1,
                    g.background, g.background);
            }
        }

        for (int i = startIndex; i < endIndex; ++i)
        {
            Glyph g = (Glyph)glyphs.elementAt(i);

            // Draw the character; -1 means the main color
            int c = (g.color == -1) ? actualColor : g.color;
            GlyphImage image = g.image;
            if ((c != Chart.Transparent) && (image != null))
            {
                // Positions + offsets
                int leftX = (int)Math.round(g.left + g.startPos) + image.offsetX;
                // Glyph y grows upward while draw-area y grows downward, hence the negation.
                int topY = - (int)Math.round(g.top + g.endPos) - image.baseline;
                int k = 0;

                // Loop through all pixels of the bitmap font
                for (int yPos = 0; yPos < image.height; ++yPos)
                {
                    // The bitmap is stored row by row, image.width bytes per row.
                    k = yPos * image.width;

                    for (int xPos = 0; xPos < image.width; ++xPos)
                    {
                        // (xPos + leftX, yPos + topY) is the current position
                        int xp = left + xPos + leftX;
                        int yp = top + yPos + topY;
                        int charPixel = image.pixels[k + xPos] & 0xFF;

                        // Full coverage paints the color directly. Partial coverage is blended
                        // below.
                        if (charPixel == 0xFF)
                        {
                            // Opaque pixels
                            dest.pixel(xp, yp, c);
                        }
                        else
                        {
                            // Might be transparent pixels if character is antialiased
                            int oColor = dest.getARGBColor(c, xp, yp);
                            int alpha = (oColor >> 24) & 0xFF;
                            int color0 = oColor & 0xFFFFFF;
                            // Coverage is quantized in steps of 32. For example, 0..30 gives 0,
                            // 200 gives 191, and 254 gives 223.
                            int a = (charPixel + 1) / 32 * 32 - 1;
                            if (a < 0)
                            {
                                a = 0;
                            }

                            // Combine the existing transparency with the alpha (character pixel value) for the current pixel.
                            alpha = (65025 - (255 - alpha) * a) / 255;
                            // A result of 255 is fully transparent, so nothing is drawn.
                            if (alpha < 255)
                            {
                                // Overlay with a translucent pixel
                                dest.pixel(xp, yp, (alpha << 24) | color0);
                            }
                        }
                    }
                }
            }

            if (g.underlineWidth > 0)
            {
                int x1 = left + (int)Math.round(g.left);
                int x2 = left + (int)Math.round(g.right) - 1;
                // The underline sits one pixel below the baseline and is centered on its width.
                // For example, width 3 moves it down one more pixel.
                int y0 = top + textHeight - descender + 1 + (g.underlineWidth / 2);

                dest.line(x1, y0, x2, y0, c, g.underlineWidth);
            }
        }
    }

    // Convert to string for debugging only
    public String toString()
    {
        String s = "\"";
        for (int i = startIndex; i < endIndex; ++i)
            s += ((Glyph)glyphs.elementAt(i)).ch;

        return s + "\"";
    }
}
