/*
 * Wraps a BufferedImage and its Graphics2D with drawing primitives that take the chart's
 * 0xTTRRGGBB colour codes, and writes the result as PNG, GIF, BMP or WBMP. Every colour passes
 * through getARGBColor, which follows palette references for up to 8 hops. Patterns registered
 * with addPattern become a Java2D Paint that samples the source at each pixel. Shapes are shifted
 * by half a pixel so that integer coordinates fall on pixel centres. For every format but PNG, the
 * pixels are first flattened over white, then octree-quantized for GIF, indexed exactly or written
 * at 24 bits for BMP, or thresholded to one bit for WBMP.
 */
package RalriTia;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;
import javax.imageio.ImageIO;

/**
 * A canvas of width x height pixels over a BufferedImage. Colours are 0xTTRRGGBB with the top byte
 * the transparency (0 opaque, 0xff invisible). 0xffff0000 + i is entry i of the palette (-1 is
 * transparent), and 0xfffe0000 + i is the i-th ColorSource registered with addPattern, sampled at
 * every pixel drawn. Integer coordinates name pixels; shapes pass through the pixel centres.
 */
class DrawArea
{
    /**
     * Palette colours use the prefix 0xffff and patterns 0xfffe; both have a top byte of 0xff,
     * which as a plain colour means invisible.
     */
    private static final int PATTERN_BASE = 0xfffe0000;

    private int width;
    private int height;
    private BufferedImage image;
    private Graphics2D g;
    private boolean antiAlias;
    // 0 background, 1 line, 2 text, 7 the data colour that layers map before drawing an item
    private int[] palette = {0xffffff, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000};
    /**
     * Entries are only ever appended; a pattern's colour code is its index here, so the order must
     * not change.
     */
    private Vector patterns = new Vector();

    DrawArea(int width, int height, int bgColor)
    {
        this.width = width;
        this.height = height;
        // An opaque background gives an RGB image, and any other background an ARGB one.
        int bg = getARGBColor(bgColor);
        // The image is at least 1x1 even for a zero or negative size, while width and height keep
        // the requested values used to clip pixel.
        image = new BufferedImage(Math.max(1, width), Math.max(1, height),
            ((bg >>> 24) == 0) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        // Pure stroke control stops Java2D from nudging strokes to whole pixels, so the half-pixel
        // offsets land where intended.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        setAntiAlias(true);
        // With a transparent background nothing is filled, and the ARGB image keeps its initial
        // clear pixels.
        rect(0, 0, width - 1, height - 1, bgColor, bgColor);
    }

    int getWidth()
    {
        return width;
    }

    int getHeight()
    {
        return height;
    }

    BufferedImage getImage()
    {
        return image;
    }

    void setAntiAlias(boolean on)
    {
        antiAlias = on;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON :
            RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    boolean isAntiAlias()
    {
        return antiAlias;
    }

    // Lay the image of another DrawArea on this one with its top left corner at (x, y)
    void paintImage(DrawArea src, int x, int y)
    {
        g.drawImage(src.getImage(), x, y, null);
    }

    //
    // Alignment (numeric key pad codes): the offset of the anchor within a box of the given size
    //
    static int alignOffsetX(int size, int align)
    {
        // Gives the anchor's distance from the left of the box; e.g. size 100 gives 50 for Top,
        // 100 for TopRight and 0 for TopLeft.
        return (align == Chart.Top || align == Chart.Center || align == Chart.Bottom) ? size / 2 :
            ((align == Chart.TopRight || align == Chart.Right || align == Chart.BottomRight) ? size : 0);
    }

    static int alignOffsetY(int size, int align)
    {
        // The middle row (Left, Center, Right) gives half the height, and the bottom row the full
        // height.
        return (align == Chart.Left || align == Chart.Center || align == Chart.Right) ? size / 2 :
            ((align == Chart.BottomLeft || align == Chart.Bottom || align == Chart.BottomRight) ? size : 0);
    }

    TTFText createText(String text, String fontName, int fontStyle, double fontHeight, double fontWidth,
        double angle, boolean fitToGlyph, int maxWidth)
    {
        return new TextBlock(this, text, fontName, fontStyle, fontHeight, fontWidth, angle, fitToGlyph, maxWidth);
    }

    //
    // Colours
    //

    // Register a pattern; the result is the colour that draws with it
    int addPattern(ColorSource source)
    {
        patterns.addElement(source);
        // e.g. the first pattern gets 0xfffe0000 and the third 0xfffe0002.
        return PATTERN_BASE + patterns.size() - 1;
    }

    private boolean isPattern(int c)
    {
        // A 0xfffe code past the end of the list is not a pattern, and as a plain colour it is
        // invisible.
        return ((c >>> 16) == 0xfffe) && ((c & 0xffff) < patterns.size());
    }

    // Set palette entries from the given one (an index or a palette colour such as -65529)
    void setColorTable(int[] colors, int start)
    {
        // Only the low 16 bits of start count, so the palette colour 0xffff0007 and the index 7
        // name the same slot.
        int first = start & 0xffff;
        // The table grows to fit, and any new slots before first are 0, which is opaque black.
        if (first + colors.length > palette.length)
            palette = Arrays.copyOf(palette, first + colors.length);
        System.arraycopy(colors, 0, palette, first, colors.length);
    }

    // Make the palette colour slot stand for the colour c (resolved now, so c may be the slot)
    void mapColor(int c, int slot)
    {
        // Resolving before storing means mapping a slot to its own colour stores the current value
        // rather than a reference to itself.
        setColorTable(new int[] {getARGBColor(c)}, slot);
    }

    // Resolve palette colours; the result is 0xTTRRGGBB or a pattern colour
    int getARGBColor(int c)
    {
        for (int hops = 0; (c >>> 16) == 0xffff; ++hops)
        {
            int i = c & 0xffff;
            // A reference past the table, or a chain longer than 8 hops, resolves to transparent,
            // so a cycle ends.
            c = ((i < palette.length) && (hops < 8)) ? palette[i] : Chart.Transparent;
        }
        return c;
    }

    // Resolve any colour at the pixel (x, y) to 0xTTRRGGBB
    int getARGBColor(int c, int x, int y)
    {
        c = getARGBColor(c);
        // A source may return another palette or pattern colour, which is resolved again up to 8
        // times; anything still a pattern after that is drawn transparent.
        for (int hops = 0; isPattern(c) && (hops < 8); ++hops)
            c = getARGBColor(((ColorSource)patterns.elementAt(c - PATTERN_BASE)).sample(x, y));
        return isPattern(c) ? Chart.Transparent : c;
    }

    // Darker for factor < 1 (each channel times factor), lighter for factor > 1 (the distance to
    // white divided by factor); the transparency is kept
    int adjustBrightness(int c, final double factor)
    {
        // A pattern cannot be adjusted channel by channel, so a new pattern is registered that
        // adjusts each sampled pixel.
        final int code = getARGBColor(c);
        if (isPattern(code))
        {
            return addPattern(new ColorSource()
            {
                int sample(int x, int y)
                {
                    return adjustBrightness(getARGBColor(code, x, y), factor);
                }
            });
        }
        int ret = code & 0xff000000;
        for (int shift = 0; shift < 24; shift += 8)
        {
            double ch = (code >> shift) & 0xff;
            // e.g. for a channel of 100, factor 0.5 gives 50 and factor 2 gives 255 - 155 / 2 =
            // 177.5, rounded to 178; a negative factor acts as 0.
            ch = (factor <= 1) ? ch * Math.max(0, factor) : 255 - (255 - ch) / factor;
            ret |= ((int)Math.round(ch)) << shift;
        }
        return ret;
    }

    // A gradient of the colour c shaded by the (position 0..256, brightness * 4096) pairs of params,
    // running 256 * scale pixels from (x, y) in the direction of the angle (0 up, clockwise). A
    // pattern colour or a zero scale gives c unshaded.
    int shadedColor(int[] params, int c, double angle, double scale, int x, int y)
    {
        c = getARGBColor(c);
        if (isPattern(c) || (scale == 0))
            return c;
        int[] pal = new int[256];
        int k = 0;
        for (int i = 0; i < 256; ++i)
        {
            // params hold (position, brightness) pairs in rising position, and k moves to the last
            // pair whose successor does not start at or before i.
            while ((k + 3 < params.length) && (params[k + 2] <= i))
                k += 2;
            double b = params[k + 1];
            if ((k + 3 < params.length) && (i > params[k]))
                b += (params[k + 3] - b) * (i - params[k]) / (params[k + 2] - params[k]);
            pal[i] = adjustBrightness(c, b / 4096);
        }
        double rad = Math.toRadians(angle);
        double sin = Math.sin(rad) / scale;
        double cos = Math.cos(rad) / scale;
        return addPattern(new GradientFill(this, pal, 0, sin * width / 256, -cos * height / 256,
            -(x * sin - y * cos) / 256));
    }

    // The Java2D paint of a colour
    private Paint paintOf(int c)
    {
        final int code = getARGBColor(c);
        // Java's Color takes alpha as opacity, so the top byte is inverted; e.g. 0x80ff0000
        // becomes red with alpha 0x7f.
        if (!isPattern(code))
            return new Color(code ^ 0xff000000, true);
        return new Paint()
        {
            public int getTransparency()
            {
                return Transparency.TRANSLUCENT;
            }

            public PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D r2, AffineTransform xf,
                RenderingHints hints)
            {
                return new PaintContext()
                {
                    public void dispose()
                    {
                    }

                    public ColorModel getColorModel()
                    {
                        return ColorModel.getRGBdefault();
                    }

                    public Raster getRaster(int x, int y, int w, int h)
                    {
                        int[] px = new int[w * h];
                        for (int j = 0; j < h; ++j)
                            for (int i = 0; i < w; ++i)
                                px[j * w + i] = getARGBColor(code, x + i, y + j) ^ 0xff000000;
                        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
                        raster.setDataElements(0, 0, w, h, px);
                        return raster;
                    }
                };
            }
        };
    }

    private boolean isVisible(int c)
    {
        c = getARGBColor(c);
        // A plain colour with a top byte of 0xff is fully transparent, so fill and stroke skip it.
        return isPattern(c) || ((c >>> 24) != 0xff);
    }

    private void fill(Shape s, int c)
    {
        if (isVisible(c))
        {
            g.setPaint(paintOf(c));
            g.fill(s);
        }
    }

    private void stroke(Shape s, int c, int lineWidth)
    {
        if ((lineWidth > 0) && isVisible(c))
        {
            g.setPaint(paintOf(c));
            g.setStroke(new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            g.draw(s);
        }
    }

    // Fill a shape (through pixel centres) and outline it with a 1-pixel edge; when both colours
    // are the same the union is filled once, so a translucent colour is blended once
    private void shape(Shape s, int edge, int fill)
    {
        if (edge == fill)
        {
            // Filling the shape and its stroke as one Area paints their overlap once, so a
            // translucent colour is not darker along the edge.
            Area a = new Area(s);
            a.add(new Area(new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(s)));
            fill(a, fill);
        }
        else
        {
            fill(s, fill);
            stroke(s, edge, 1);
        }
    }

    // A closed path through the centres of the pixels (xs[i], ys[i])
    private static Path2D.Double path(double[] xs, double[] ys, int n)
    {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < n; ++i)
        {
            // Adding 0.5 puts each vertex at a pixel centre; e.g. (2, 3) lies at (2.5, 3.5).
            if (i == 0)
                p.moveTo(xs[i] + 0.5, ys[i] + 0.5);
            else
                p.lineTo(xs[i] + 0.5, ys[i] + 0.5);
        }
        p.closePath();
        return p;
    }

    //
    // Primitives
    //

    // Blend the colour onto the pixel (x, y)
    void pixel(int x, int y, int c)
    {
        // Pixels off the canvas are ignored.
        if ((x < 0) || (y < 0) || (x >= width) || (y >= height))
            return;
        int s = getARGBColor(c, x, y);
        // sa is the source opacity, 0..255, taken from the inverted top byte; a fully transparent
        // source changes nothing.
        int sa = 255 - (s >>> 24);
        if (sa == 0)
            return;
        int d = image.getRGB(x, y);
        int da = d >>> 24;
        // Source-over compositing; e.g. sa 128 over an opaque pixel gives 128 + 255 * 127 / 255 =
        // 255.
        int oa = sa + da * (255 - sa) / 255;
        int ret = oa << 24;
        for (int shift = 0; shift < 24; shift += 8)
            ret |= ((((s >> shift) & 0xff) * sa + ((d >> shift) & 0xff) * da * (255 - sa) / 255) / oa) << shift;
        image.setRGB(x, y, ret);
    }

    void line(double x1, double y1, double x2, double y2, int color)
    {
        line(x1, y1, x2, y2, color, 1);
    }

    void line(double x1, double y1, double x2, double y2, int color, int lineWidth)
    {
        // A level or upright line is the run of pixels from end to end, lineWidth thick (the extra
        // rows or columns of an even width above or left of the end points)
        if ((lineWidth > 0) && (y1 == y2))
            fill(new Rectangle2D.Double(Math.min(x1, x2), y1 - lineWidth / 2, Math.abs(x2 - x1) + 1, lineWidth), color);
        else if ((lineWidth > 0) && (x1 == x2))
            fill(new Rectangle2D.Double(x1 - lineWidth / 2, Math.min(y1, y2), lineWidth, Math.abs(y2 - y1) + 1), color);
        else
            stroke(new Line2D.Double(x1 + 0.5, y1 + 0.5, x2 + 0.5, y2 + 0.5), color, lineWidth);
    }

    void rect(int x1, int y1, int x2, int y2, int edge, int fill)
    {
        rect(x1, y1, x2, y2, edge, fill, 0);
    }

    // The pixels x1..x2, y1..y2 (either order) filled, with a 1-pixel edge; raisedEffect > 0 adds a
    // raised border of that width inside the edge (lighter top and left, darker bottom and right),
    // < 0 a sunken one
    void rect(int x1, int y1, int x2, int y2, int edge, int fill, int raisedEffect)
    {
        int l = Math.min(x1, x2);
        int t = Math.min(y1, y2);
        // r and b are exclusive, so both corners are inside; e.g. rect(2, 2, 5, 5) covers 4x4
        // pixels.
        int r = Math.max(x1, x2) + 1;
        int b = Math.max(y1, y2) + 1;
        fill(new Rectangle(l, t, r - l, b - t), fill);
        // The 1-pixel ring is drawn only when the edge differs from the fill and can be seen.
        boolean ring = (edge != fill) && isVisible(edge);
        if (ring)
        {
            Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            p.append(new Rectangle(l, t, r - l, b - t), false);
            // The even-odd rule cuts the inner rectangle out, leaving the ring; the max keeps a
            // box under 2 pixels from getting a negative inner size.
            p.append(new Rectangle(l + 1, t + 1, Math.max(0, r - l - 2), Math.max(0, b - t - 2)), false);
            fill(p, edge);
            // the border goes inside the edge
            l++;
            t++;
            r--;
            b--;
        }
        // The border is limited to half the shorter side so that the bevels never cross; e.g. a
        // 10x6 box with raisedEffect 5 gets a border of 3.
        int w = Math.min(Math.abs(raisedEffect), Math.min(r - l, b - t) / 2);
        if (w > 0)
        {
            // A raised border lights the top and left (factor 2) and darkens the bottom and right
            // (factor 0.5); a sunken border swaps them.
            int light = adjustBrightness(fill, (raisedEffect > 0) ? 2 : 0.5);
            int dark = adjustBrightness(fill, (raisedEffect > 0) ? 0.5 : 2);
            // Each polygon is an L-shaped band, and the two meet on the diagonals at the top-right
            // and bottom-left corners.
            fill(new java.awt.Polygon(new int[] {l, r, r - w, l + w, l + w, l},
                new int[] {t, t, t + w, t + w, b - w, b}, 6), light);
            fill(new java.awt.Polygon(new int[] {r, l, l + w, r - w, r - w, r},
                new int[] {b, b, b - w, b - w, t + w, t}, 6), dark);
        }
    }

    void polygon(int[] xs, int[] ys, int edge, int fill)
    {
        double[] px = new double[xs.length];
        double[] py = new double[ys.length];
        for (int i = 0; i < xs.length; ++i)
        {
            px[i] = xs[i];
            py[i] = ys[i];
        }
        // Only as many points as the shorter array holds are used.
        shape(path(px, py, Math.min(xs.length, ys.length)), edge, fill);
    }

    // The ellipse of radii rx, ry centred on the pixel (cx, cy)
    void circle(int cx, int cy, int rx, int ry, int edge, int fill)
    {
        // e.g. centre (10, 10) with rx 4 spans 6.5 to 14.5 in x.
        shape(new java.awt.geom.Ellipse2D.Double(cx + 0.5 - rx, cy + 0.5 - ry, 2 * rx, 2 * ry), edge, fill);
    }

    // The elliptic arc from angle start to angle end (degrees, 0 up, clockwise)
    void arc(int cx, int cy, int rx, int ry, double start, double end, int color)
    {
        // Arc2D counts counter-clockwise from 3 o'clock, so 90 - start converts the angle and
        // start - end runs clockwise; e.g. 0..90 gives start 90 with extent -90.
        stroke(new Arc2D.Double(cx + 0.5 - rx, cy + 0.5 - ry, 2 * rx, 2 * ry, 90 - start, start - end, Arc2D.OPEN),
            color, 1);
    }

    // The region swept by the arc (as in arc) moved by (dx, dy)
    void cylinder(int cx, int cy, int rx, int ry, double start, double end, int dx, int dy, int edge, int fill)
    {
        // About one point per pixel of arc, since π(rx + ry) is the perimeter of a circle; e.g. a
        // full circle of radius 10 gives 2 + 62 = 64 points.
        int n = 2 + (int)(Math.abs(end - start) / 360 * Math.PI * (rx + ry));
        double[] xs = new double[2 * n];
        double[] ys = new double[2 * n];
        Path2D.Double body = new Path2D.Double(Path2D.WIND_NON_ZERO);
        for (int i = 0; i < n; ++i)
        {
            double rad = Math.toRadians(start + (end - start) * i / (n - 1));
            xs[i] = cx + rx * Math.sin(rad);
            ys[i] = cy - ry * Math.cos(rad);
            // The outline runs out along the arc and back along its moved copy, so xs and ys form
            // the closed outline used for the edge.
            xs[2 * n - 1 - i] = xs[i] + dx;
            ys[2 * n - 1 - i] = ys[i] + dy;
            if (i > 0)
            {
                // The quad swept by one step of the arc, turned the same way as all others so
                // that the non-zero rule fills their union
                double[] qx = {xs[i - 1], xs[i], xs[i] + dx, xs[i - 1] + dx};
                double[] qy = {ys[i - 1], ys[i], ys[i] + dy, ys[i - 1] + dy};
                // The sign of the cross product gives the quad's winding, and quads turned the
                // other way are reversed.
                if ((xs[i] - xs[i - 1]) * dy - (ys[i] - ys[i - 1]) * dx < 0)
                {
                    qx = new double[] {qx[3], qx[2], qx[1], qx[0]};
                    qy = new double[] {qy[3], qy[2], qy[1], qy[0]};
                }
                body.append(path(qx, qy, 4), false);
            }
        }
        if (isVisible(fill))
        {
            Area a = new Area(body);
            // Adding a 1-pixel stroke makes the fill reach as far as a same-coloured edge would.
            a.add(new Area(new BasicStroke(1).createStrokedShape(body)));
            fill(a, fill);
        }
        if (edge != fill)
            stroke(path(xs, ys, 2 * n), edge, 1);
    }

    // The parallelogram (x0, y0) (x1, y1) (x1 + dx, y1 - dy) (x0 + dx, y0 - dy)
    void surface(double x0, double y0, double x1, double y1, int dx, int dy, int edge, int fill)
    {
        // dy is subtracted, so a positive dy moves the far side up on screen.
        shape(path(new double[] {x0, x1, x1 + dx, x0 + dx}, new double[] {y0, y1, y1 - dy, y0 - dy}, 4), edge, fill);
    }

    // The polygon of (x, y) pairs, scaled by (sx, sy) and turned by the angle (0 up, clockwise: the
    // shape's +y runs along the angle, its +x at right angles to it), placed at (x, y)
    void drawPrism(int[] shape, double x, double y, double angle, double sx, double sy, int fill, int edge)
    {
        double rad = Math.toRadians(angle);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        int n = shape.length / 2;
        double[] xs = new double[n];
        double[] ys = new double[n];
        for (int i = 0; i < n; ++i)
        {
            double px = shape[2 * i] * sx;
            double py = shape[2 * i + 1] * sy;
            // e.g. the shape point (0, 10) lands at (x, y - 10) for angle 0 and at (x + 10, y) for
            // angle 90.
            xs[i] = x + px * cos + py * sin;
            ys[i] = y + px * sin - py * cos;
        }
        shape(path(xs, ys, n), edge, fill);
    }

    //
    // Output
    //

    // Write the image; the format comes from the extension: .png, .gif (octree-quantized to 256
    // colours), .bmp (8-bit indexed when it has at most 256 colours, else 24-bit) or .wbmp
    void writeImage(String path) throws IOException
    {
        int dot = path.lastIndexOf('.');
        // The extension is matched ignoring case, and its index picks the writer below.
        int format = Arrays.asList("png", "gif", "bmp", "wbmp").indexOf(path.substring(dot + 1).toLowerCase());
        // Without a dot, substring(0) is the whole path, so a bare "png" would match without the
        // dot test.
        if ((dot < 0) || (format < 0))
            throw new IllegalArgumentException("Unknown image format: " + path + " (use .png, .gif, .bmp or .wbmp)");

        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        // Formats without transparency show translucent pixels over white
        for (int i = 0; i < rgb.length; ++i)
        {
            int a = rgb[i] >>> 24;
            int c = 0;
            for (int shift = 0; shift < 24; shift += 8)
                c |= ((((rgb[i] >> shift) & 0xff) * a + 255 * (255 - a)) / 255) << shift;
            rgb[i] = c;
        }

        OutputStream out = new BufferedOutputStream(new FileOutputStream(path));
        try
        {
            if (format == 0)
                writeWithImageIO(image, "png", out);
            else if (format == 1)
            {
                int[] pal = new int[256];
                byte[] indices = new byte[rgb.length];
                int n = quantize(rgb, indices, pal);
                byte[][] ch = new byte[3][n];
                for (int i = 0; i < n; ++i)
                    for (int k = 0; k < 3; ++k)
                        ch[k][i] = (byte)(pal[i] >> (16 - 8 * k));
                BufferedImage gif = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(8, n, ch[0], ch[1], ch[2]));
                gif.getRaster().setDataElements(0, 0, w, h, indices);
                writeWithImageIO(gif, "gif", out);
            }
            else if (format == 2)
            {
                // An exact palette, in order of first use, if there are at most 256 colours
                Hashtable index = new Hashtable();
                int[] pal = new int[256];
                byte[] indices = new byte[rgb.length];
                // The loop stops at the first colour beyond 256, when index becomes null, and the
                // output falls back to 24 bits.
                for (int i = 0; (i < rgb.length) && (index != null); ++i)
                {
                    Integer k = (Integer)index.get(rgb[i]);
                    if ((k == null) && (index.size() < 256))
                    {
                        k = index.size();
                        index.put(rgb[i], k);
                        pal[k] = rgb[i];
                    }
                    if (k == null)
                        index = null;
                    else
                        indices[i] = (byte)k.intValue();
                }
                if (index != null)
                    new BmpWriter(out).writeIndexedBmp(pal, index.size(), indices, w);
                else
                    new BmpWriter(out).writeBmp24(rgb, w);
            }
            else
            {
                // One bit a pixel: 1 for light pixels, 0 for dark ones
                byte[] bits = new byte[rgb.length];
                for (int i = 0; i < rgb.length; ++i)
                {
                    int c = rgb[i];
                    // Luma weights per thousand; a pixel is 1 from 128000 up, so grey 128 gives 1
                    // and grey 127 gives 0.
                    bits[i] = (byte)((((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114 >= 128000) ? 1 : 0);
                }
                PackedBitWriter.writeBitRows(out, bits, w);
            }
        }
        finally
        {
            out.close();
        }
    }

    private static void writeWithImageIO(BufferedImage img, String format, OutputStream out) throws IOException
    {
        // ImageIO.write returns false when it has no writer for the format.
        if (!ImageIO.write(img, format, out))
            throw new IOException("No " + format + " writer");
    }

    // Octree colour quantization: returns the number of colours (at most 256) put in pal, and the
    // palette index of every pixel in indices
    private static int quantize(int[] rgb, byte[] indices, int[] pal)
    {
        // Every node on a colour's path sums the colour, so a reduced node's average is its
        // subtree's. The nodes of levels 0..7 are chained by level; level 8 holds the leaves.
        OctreeNode root = new OctreeNode(0, false);
        OctreeNode[] reducible = new OctreeNode[8];
        reducible[0] = root;
        int leaves = 0;
        for (int i = 0; i < rgb.length; ++i)
        {
            OctreeNode node = root;
            while (true)
            {
                node.addColor(rgb[i]);
                if (node.isLeaf())
                    break;
                int k = node.childIndexFor(rgb[i]);
                OctreeNode child = node.getChild(k);
                if (child == null)
                {
                    int level = node.getLevel() + 1;
                    child = new OctreeNode(level, level == 8);
                    node.setChild(k, child);
                    // The ref count is the number of children, which tells how many leaves a
                    // reduction of this node merges.
                    node.incRefCount();
                    if (level == 8)
                        ++leaves;
                    else
                    {
                        child.setReducible(true);
                        // Each new inner node is pushed onto its level's chain, so the chains hold
                        // every inner node; the root is the only node of level 0.
                        child.setNextReducible(reducible[level]);
                        reducible[level] = child;
                    }
                }
                node = child;
            }
        }

        // Reduce the deepest level first, its nodes with the fewest pixels first, until at most
        // 256 leaves remain; a level is used up before the next one up is touched, so the
        // children of a node being reduced are all leaves
        for (int level = 7; (level >= 0) && (leaves > 256); --level)
        {
            Vector chain = new Vector();
            for (OctreeNode n = reducible[level]; n != null; n = n.getNextReducible())
                chain.addElement(n);
            OctreeNode[] nodes = (OctreeNode[])chain.toArray(new OctreeNode[0]);
            // Sorting by pixel count merges the least used colours first.
            Arrays.sort(nodes, Comparator.comparingInt(OctreeNode::getPixelCount));
            for (int i = 0; (i < nodes.length) && (leaves > 256); ++i)
            {
                nodes[i].setLeaf(true);
                nodes[i].setReducible(false);
                // e.g. a node with 3 leaf children becomes one leaf, so leaves drops by 2.
                leaves -= nodes[i].getRefCount() - 1;
                for (int k = 0; k < 8; ++k)
                    nodes[i].setChild(k, null);
            }
        }

        int n = numberLeaves(root, 0, pal);
        for (int i = 0; i < rgb.length; ++i)
        {
            OctreeNode node = root;
            while (!node.isLeaf())
                node = node.getChild(node.childIndexFor(rgb[i]));
            indices[i] = (byte)node.getIndex();
        }
        return n;
    }

    // Number the leaves under the node from next on, putting their colours in pal
    private static int numberLeaves(OctreeNode node, int next, int[] pal)
    {
        if (node.isLeaf())
        {
            node.setIndex(next);
            pal[next] = node.getAverageColor();
            return next + 1;
        }
        for (int k = 0; k < 8; ++k)
        {
            if (node.getChild(k) != null)
                next = numberLeaves(node.getChild(k), next, pal);
        }
        return next;
    }
}
