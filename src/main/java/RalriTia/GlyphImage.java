package RalriTia;

import java.awt.font.GlyphVector;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;

class GlyphImage extends Glyph
{
    //
    // Constructor
    //
    GlyphImage(GlyphVector g, int advanceX, int advanceY, char ch)
    {
        this.advanceX = advanceX;
        this.advanceY = advanceY;

        // Compute the base line position and dimensions of the glyph
        RectangularShape bounds = g.getGlyphMetrics(0).getBounds2D();
        // One pixel of padding is added on every side. E.g. minY -10.3 gives baseline 11 + 1 = 12.
        baseline = -(int)Math.floor(bounds.getMinY()) + 1;
        offsetX = (int)Math.floor(bounds.getMinX()) - 1;
        width = (int)Math.ceil(bounds.getWidth() + bounds.getMinX()) - offsetX + 1;
        height = (int)Math.ceil(bounds.getHeight() + bounds.getMinY()) + baseline + 1;
        if ((width <= 0) || (height <= 0))
        {
            // Empty glyph
            pixels = null;
            return;
        }

        // Render the glyph to a image
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        if (FontLoader.javaBelow14)
        {
            img.createGraphics().drawGlyphVector(g, Math.min(1, -offsetX), baseline);
        }
        else
        {
            img.createGraphics().drawGlyphVector(g, -offsetX, baseline);
        }

        // Crop to glyph; the coverage is in the alpha band (3), the colour bands are all white
        cropToGlyph(img.getRaster().getSamples(0, 0, width, height, 3, (int[])null));
    }


    //
    // Crop the image to just cover the glyph
    //
    private void cropToGlyph(int[] a)
    {
        // Scan for the last pixel with glyph data, using index i.
        int i = a.length;
        // i ends at the last nonzero sample; i == 0 is taken as no glyph data.
        while (i > 0)
            if (a[--i] != 0)
                break;

        if (i == 0)
        {
            // No glyph, make the image empty
            pixels = null;
            width = height = 0;
            return;
        }

        // Scan for the first pixel with glyph data; its row is the first row
        int firstRow;
        for (int k = 0; ; ++k)
            if (a[k] != 0)
            {
                firstRow = k / width;
                break;
            }
        // endRow is exclusive.
        int endRow = i / width + 1;

        // Scan for the first column with data in the image
        int firstColumn;
        firstColumnLoop:
        for (firstColumn = 0; firstColumn < width; ++firstColumn)
        {
            // Walks the column from the bottom row up, stepping one row width each time.
            for (int k = firstColumn + a.length - width; k >= 0; k -= width)
                if (a[k] != 0)
                    break firstColumnLoop;
        }

        // Scan for the last column with data in the image
        int endColumn;
        endColumnLoop:
        for (endColumn = width - 1; endColumn >= 0; --endColumn)
        {
            for (int k = endColumn + a.length - width; k >= 0; k -= width)
                if (a[k] != 0)
                    break endColumnLoop;
        }
        // Makes endColumn exclusive.
        ++endColumn;

        // Crop the image
        baseline -= firstRow;
        height = endRow - firstRow;
        offsetX += firstColumn;
        // Source rows are still spaced by the uncropped width.
        int sourceWidth = width;
        width = endColumn - firstColumn;
        // One byte per pixel, keeping the low 8 bits of each sample.
        pixels = new byte[width * height];
        for (int yy = 0; yy < height; ++yy)
        {
            int offset = (yy + firstRow) * sourceWidth + firstColumn;
            int newOffset = yy * width;
            for (int xx = 0; xx < width; ++xx)
                pixels[newOffset++] = (byte)a[offset++];
        }
    }
}
