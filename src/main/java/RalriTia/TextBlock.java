/*
 * Builds a multi-line text by splitting on newlines, wrapping each paragraph with WrappedText2 and
 * stacking the pieces, then measures the bounding box of the block turned by its angle. An upright
 * block is drawn line by line straight onto the target. A turned block is drawn upright twice on
 * scratch images, on white and on black, and each output pixel is sampled back from both to
 * recover its colour and coverage. The constructor runs layout once.
 */
package RalriTia;

import java.util.Vector;

// A text of several lines: one paragraph a line of text, each wrapped at the maximum width,
// the lines stacked and aligned within the block, the block turned by its angle
class TextBlock extends TTFText
{
    private DrawArea area;
    private String text;
    private String fontName;
    private int fontStyle;
    private double fontHeight;
    private double fontWidth;
    // Degrees counterclockwise: 90 reads upwards
    private double angle;
    private boolean fitToGlyph;

    // The WrappedText2 lines, top to bottom
    private Vector lines = new Vector();
    // The size of the upright block, and of the turned block's bounding box
    private int blockWidth;
    private int blockHeight;
    private int lineDistance;
    private int width;
    private int height;

    // The room around an upright block drawn for turning, for ink outside the block
    private static final int PAD = 2;

    TextBlock(DrawArea area, String text, String fontName, int fontStyle, double fontHeight,
        double fontWidth, double angle, boolean fitToGlyph, int maxWidth)
    {
        this.area = area;
        this.text = (text == null) ? "" : text;
        this.fontName = fontName;
        this.fontStyle = fontStyle;
        this.fontHeight = fontHeight;
        this.fontWidth = fontWidth;
        this.angle = ChartUtil.modulo(angle, 360);
        this.fitToGlyph = fitToGlyph;
        layout(0, maxWidth);
    }

    // Lay out the lines; pos is the start of the first line, a maxLen of 0 or less no limit
    void layout(int pos, int maxLen)
    {
        if (maxLen <= 0)
            maxLen = Integer.MAX_VALUE;
        lines.clear();
        blockWidth = blockHeight = lineDistance = 0;

        // One style reads all the paragraphs, so a tag holds until another changes it
        TextStyle style = new TextStyle(fontName, fontStyle, fontHeight, fontWidth);
        // The -1 limit keeps trailing empty strings, so "a\n" gives two paragraphs and the final
        // blank line still takes height.
        String[] paragraphs = text.split("\n", -1);
        for (int i = 0; i < paragraphs.length; ++i)
        {
            // An empty paragraph is a line as high as a space
            style.setText(paragraphs[i].length() == 0 ? " " : paragraphs[i]);
            TTFText line = new WrappedText2(area, style, false, fitToGlyph);
            // Only the first paragraph starts at pos; later ones begin at the left edge.
            line.layout((i == 0) ? pos : 0, maxLen);
            // Each wrapped remainder becomes another line; the loop ends when nothing is left
            // over.
            for (; line != null; line = line.wrapRemainder(maxLen))
            {
                lines.add(line);
                blockWidth = Math.max(blockWidth, line.getWidth());
                // A line fitted to no glyph measures below 0: it takes no room
                blockHeight = lineDistance + Math.max(0, line.getHeight());
                lineDistance += Math.max(0, line.getLineDistance());
            }
        }

        double a = Math.toRadians(angle);
        double cos = Math.abs(Math.cos(a));
        double sin = Math.abs(Math.sin(a));
        // Bounding box of the turned rectangle: at 90 degrees a 100 by 20 block becomes 20 wide
        // and 100 high.
        width = (int)Math.round(blockWidth * cos + blockHeight * sin);
        height = (int)Math.round(blockWidth * sin + blockHeight * cos);
    }

    // A block is never continued
    TTFText wrapRemainder(int width)
    {
        return null;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    public int getLineDistance()
    {
        return lineDistance;
    }

    public void draw(int x, int y, int color, int alignment)
    {
        drawOn(area, x, y, color, alignment);
    }

    // Draw the block with the point of its bounding box given by the alignment at (x, y)
    public void drawOn(DrawArea dest, int x, int y, int color, int alignment)
    {
        int left = x - DrawArea.alignOffsetX(width, alignment);
        int top = y - DrawArea.alignOffsetY(height, alignment);
        if (angle == 0)
        {
            drawLines(dest, left, top, color, alignment);
            return;
        }
        if ((blockWidth <= 0) || (blockHeight <= 0))
            return;

        // The upright block drawn on white and on black gives each pixel's coverage (the
        // difference) and its colour times the coverage (the pixel on black)
        int c = dest.getARGBColor(color);
        int[] onWhite = drawUpright(0xffffff, c, alignment);
        int[] onBlack = drawUpright(0x000000, c, alignment);

        // Each pixel of the bounding box (with the ink that may stand out of it), turned back
        // about the centre, falls in the upright block; its four nearest pixels are mixed by
        // their distance
        double a = Math.toRadians(angle);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        int w = blockWidth + 2 * PAD;
        for (int py = -PAD; py < height + PAD; ++py)
        {
            for (int px = -PAD; px < width + PAD; ++px)
            {
                // ux and uy are the pixel centre relative to the box centre; sx and sy are that
                // point turned into the upright image and shifted so its centre, PAD margin
                // included, lies in the middle.
                double ux = px + 0.5 - width / 2.0;
                double uy = py + 0.5 - height / 2.0;
                double sx = ux * cos - uy * sin + w / 2.0 - 0.5;
                double sy = ux * sin + uy * cos + blockHeight / 2.0 + PAD - 0.5;
                int x0 = (int)Math.floor(sx);
                int y0 = (int)Math.floor(sy);
                double[] sum = new double[4];
                for (int k = 0; k < 4; ++k)
                {
                    int ix = x0 + (k & 1);
                    int iy = y0 + (k >> 1);
                    // Neighbours outside the scratch image are skipped, so near the edges their
                    // share of the weight is simply absent.
                    if ((ix < 0) || (iy < 0) || (ix >= w) || (iy >= blockHeight + 2 * PAD))
                        continue;
                    // Bilinear weight: a sample at sx = 3.25 gives 0.75 to column 3 and 0.25 to
                    // column 4.
                    double weight = (1 - Math.abs(sx - ix)) * (1 - Math.abs(sy - iy));
                    int b = onBlack[iy * w + ix];
                    int wh = onWhite[iy * w + ix];
                    for (int ch = 0; ch < 3; ++ch)
                    {
                        int cb = (b >> (ch * 8)) & 0xff;
                        sum[ch] += weight * cb;
                        // Per channel the coverage is 255 minus the white-minus-black difference:
                        // full ink gives 255, no ink gives 0; the three channels are averaged into
                        // sum[3].
                        sum[3] += weight * (255 - (((wh >> (ch * 8)) & 0xff) - cb)) / 3;
                    }
                }
                int alpha = (int)Math.round(sum[3]);
                if (alpha <= 0)
                    continue;
                int rgb = 0;
                for (int ch = 0; ch < 3; ++ch)
                    rgb |= ChartUtil.clamp(0, (int)Math.round(sum[ch] * 255 / alpha), 255) << (ch * 8);
                // The top byte holds 255 minus coverage, so a fully covered pixel gets 0 there and
                // a faint one gets a value near 255.
                dest.pixel(left + px, top + py, ((255 - Math.min(alpha, 255)) << 24) | rgb);
            }
        }
    }

    // Draw the upright block, with PAD pixels around it, on a scratch area of the given
    // background; its pixels
    private int[] drawUpright(int background, int color, int alignment)
    {
        int w = blockWidth + 2 * PAD;
        int h = blockHeight + 2 * PAD;
        DrawArea d = new DrawArea(w, h, background);
        d.setAntiAlias(area.isAntiAlias());
        drawLines(d, PAD, PAD, color, alignment);
        return d.getImage().getRGB(0, 0, w, h, null, 0, w);
    }

    // Draw the lines upright with the block's top left corner at (left, top), each line placed
    // across the block by the alignment
    private void drawLines(DrawArea dest, int left, int top, int color, int alignment)
    {
        int y = top;
        for (int i = 0; i < lines.size(); ++i)
        {
            TTFText line = (TTFText)lines.elementAt(i);
            // Each line is drawn TopLeft at an x offset worked out from the room left over in the
            // block, so the block's alignment places lines narrower than the widest.
            line.drawOn(dest, left + DrawArea.alignOffsetX(blockWidth - line.getWidth(), alignment), y, color,
                Chart.TopLeft);
            // Lines advance by their own line distance, the same amounts summed in layout.
            y += line.getLineDistance();
        }
    }
}
