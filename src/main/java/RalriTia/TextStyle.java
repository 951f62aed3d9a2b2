/*
 * Acts as a cursor over a text with inline tags: nextChar applies every tag before the next plain
 * character, so the fields describe the character just returned. One object reads every paragraph
 * of a block, so settings carry across setText calls until a reset tag. Pen moves are left in
 * runOffset and runPosition for the caller to consume.
 */
package RalriTia;

// Reads a text with CDML tags <*key=value,...*>, giving its plain characters one by one with the
// style (font, size, colours, underline, pen moves) in force at each
class TextStyle
{
    // The style of the next character, as WrappedText2 reads it. A color of -1 is the text's own
    // colour; Transparent draws nothing.
    int color;
    int backgroundColor;
    int underlineWidth;
    int glyphStyle;
    // The character's offset from its pen position (right and up)
    int offsetX = 0;
    int offsetY = 0;
    // A pending pen move: runOffset pixels to the right (advance), or to runPosition pixels
    // from the start of the line (advanceTo); WrappedText2 consumes and resets them
    int runOffset = 0;
    int runPosition = 0;

    private String fontName;
    private double fontHeight;
    private double fontWidth;

    // The style <*/*> returns to
    private String defaultFont;
    private int defaultGlyphStyle;
    private double defaultHeight;
    private double defaultWidth;

    private String text = "";
    private int pos = 0;

    TextStyle(String fontName, int glyphStyle, double fontHeight, double fontWidth)
    {
        defaultFont = fontName;
        defaultGlyphStyle = glyphStyle;
        defaultHeight = fontHeight;
        defaultWidth = fontWidth;
        reset();
    }

    // Go back to the style the text started with
    private void reset()
    {
        fontName = defaultFont;
        glyphStyle = defaultGlyphStyle;
        fontHeight = defaultHeight;
        fontWidth = defaultWidth;
        color = -1;
        backgroundColor = Chart.Transparent;
        underlineWidth = 0;
    }

    // Start reading another text (a paragraph); the style in force carries over
    void setText(String text)
    {
        // Only the read position restarts; the style fields keep their values.
        this.text = (text == null) ? "" : text;
        pos = 0;
    }

    // The next plain character, after applying the tags before it; 0 at the end
    char nextChar()
    {
        while (pos < text.length())
        {
            // A tag needs both its opener and a later closing *>; an unclosed <* is returned as
            // ordinary text, one character at a time.
            int end = text.startsWith("<*", pos) ? text.indexOf("*>", pos + 2) : -1;
            if (end < 0)
                return text.charAt(pos++);

            // Tags are applied in a loop, so several in a row, like <*size=12*><*color=ff0000*>,
            // all take effect before the next character.
            applyTag(text.substring(pos + 2, end));
            pos = end + 2;
        }
        // 0 marks the end; tags at the very end of the text are still applied before it is
        // returned.
        return 0;
    }

    // Apply the settings of one tag; unknown keys and bad values are ignored
    private void applyTag(String tag)
    {
        // Only a tag made of a single slash resets; the reset leaves pending pen moves and the
        // character offsets untouched.
        if (tag.trim().equals("/"))
        {
            reset();
            return;
        }

        ParamTokenizer t = new ParamTokenizer(tag);
        while (t.next())
        {
            String key = t.getKey().trim();
            String value = t.getValue().trim();
            try
            {
                if (key.equalsIgnoreCase("font"))
                    fontName = value;
                else if (key.equalsIgnoreCase("size"))
                    fontHeight = fontWidth = Double.parseDouble(value);
                else if (key.equalsIgnoreCase("color"))
                    color = parseColor(value);
                else if (key.equalsIgnoreCase("bgColor"))
                    backgroundColor = parseColor(value);
                else if (key.equalsIgnoreCase("underline"))
                    underlineWidth = (int)Double.parseDouble(value);
                else if (key.equalsIgnoreCase("advance"))
                    runOffset = (int)Double.parseDouble(value);
                else if (key.equalsIgnoreCase("advanceTo"))
                    runPosition = (int)Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // Keep the current setting
            }
        }
    }

    // A colour in hexadecimal (0xTTRRGGBB, with or without "0x" or "#")
    private static int parseColor(String s)
    {
        if (s.startsWith("#"))
            s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X"))
            s = s.substring(2);
        // Parsing as a long accepts eight hex digits above 0x7fffffff, and the int cast keeps the
        // low 32 bits, so ff000000 becomes a negative int; non-hex text throws
        // NumberFormatException, which applyTag catches.
        return (int)Long.parseLong(s, 16);
    }

    // The face of the current font and size, drawn anti-aliased when the area is; null when the
    // size is 0
    FontFace getFontFace(DrawArea area)
    {
        return FontFace.getFace(fontName, fontHeight, fontWidth, area.isAntiAlias());
    }
}
