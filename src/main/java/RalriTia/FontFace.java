/*
 * Builds and caches sized fonts. getFace gives one shared FontFace per distinct name, size pair
 * and anti-alias flag, loading the base font through FontLoader and scaling it. Each face then
 * renders its glyphs on demand and caches them per character and style. Both tables only grow, and
 * their lookups are synchronized.
 */
package RalriTia;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.util.Hashtable;

// One font at one size, with its metrics in pixels and its glyphs rendered once and cached
class FontFace
{
    // Pixels above and below the baseline, and the distance from one baseline to the next
    int ascent;
    int descent;
    int lineSpacing;

    private Font font;
    private FontRenderContext context;
    private Hashtable glyphs = new Hashtable();

    private static Hashtable faces = new Hashtable();

    // The face of a font name with a vertical size of height pixels and a horizontal size of
    // width pixels (a size of 0 or less takes the other), anti-aliased or not. Null if both sizes
    // are 0 or less.
    static synchronized FontFace getFace(String name, double height, double width, boolean antiAlias)
    {
        // A size of 0 or less takes the other: height 0 and width 12 give 12 and 12, while height
        // 10 and width 20 give size 10 and xSize 20.
        double size = (height > 0) ? height : width;
        double xSize = (width > 0) ? width : height;
        if (size <= 0)
            return null;

        String key = name + "|" + size + "|" + xSize + "|" + antiAlias;
        FontFace face = (FontFace)faces.get(key);
        if (face == null)
        {
            face = new FontFace(FontLoader.getFont(name), size, xSize, antiAlias);
            faces.put(key, face);
        }
        return face;
    }

    private FontFace(Font base, double size, double xSize, boolean antiAlias)
    {
        font = base.deriveFont((float)size);
        // Only the width is scaled: size 10 and xSize 20 stretch glyphs by 20 / 10 = 2 across,
        // keeping the 10 pixel height.
        if (xSize != size)
            font = font.deriveFont(AffineTransform.getScaleInstance(xSize / size, 1));
        // Integer (hinted) advances, as the pen positions of WrappedText2 are whole pixels
        context = new FontRenderContext(null, antiAlias, false);

        LineMetrics m = font.getLineMetrics("Xg", context);
        ascent = (int)Math.round(m.getAscent());
        // Descent is rounded up, not to the nearest pixel: ascent 9.6, descent 2.1 and leading 0.4
        // give 10, 3 and a line spacing of 13.
        descent = (int)Math.ceil(m.getDescent());
        lineSpacing = ascent + descent + (int)Math.round(m.getLeading());
    }

    // The glyph of a character, with glyphStyle adding java.awt.Font style bits (1 bold, 2
    // italic) to the font's own style. Null if the font has no glyph for it; '\0' gives the
    // font's missing-glyph box.
    synchronized GlyphImage getGlyph(char ch, int glyphStyle)
    {
        if (ch == '\t')
            ch = ' ';
        glyphStyle &= Font.BOLD | Font.ITALIC;
        // Style bits sit above the 16-bit character, so bold 'A' is (1 << 16) | 65 = 65601; the
        // mask above keeps other style bits out of the key.
        Integer key = Integer.valueOf((glyphStyle << 16) | ch);
        GlyphImage g = (GlyphImage)glyphs.get(key);
        if (g == null)
        {
            Font f = (glyphStyle == 0) ? font : font.deriveFont(font.getStyle() | glyphStyle);
            // A character the font cannot show is not cached, so canDisplay runs again on every
            // request for it.
            if ((ch != 0) && !f.canDisplay(ch))
                return null;

            GlyphVector v = f.createGlyphVector(context, new char[] {ch});
            g = new GlyphImage(v, (int)Math.round(v.getGlyphMetrics(0).getAdvanceX()), 0, ch);
            glyphs.put(key, g);
        }
        return g;
    }
}
