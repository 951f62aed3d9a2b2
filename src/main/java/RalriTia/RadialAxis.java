/*
 * Converts a radius into an outline of points around the centre and either strokes it as a closed
 * path or fills the band between two such outlines. Angles run clockwise from straight up, so an
 * angle of 90 gives the point (cx + r, cy).
 */
package RalriTia;

/**
 * Drawing of marks and zones on the radial axis of a polar chart. A polygon gives the angles (in
 * degrees, 0 up, clockwise) of the chart's spokes: the mark or zone follows the polygon through
 * those angles, or a circle when the polygon is null or has fewer than 3 angles.
 */
class RadialAxis
{
    // The points (x0, y0, x1, y1, ...) of the outline at the given radius
    private static int[] outline(int cx, int cy, int radius, double[] polygon)
    {
        boolean circle = (polygon == null) || (polygon.length < 3);
        // A circle is approximated by 360 points one degree apart.
        int n = circle ? 360 : polygon.length;
        int[] p = new int[n * 2];
        for (int i = 0; i < n; ++i)
        {
            double a = Math.toRadians(circle ? i : polygon[i]);
            p[i * 2] = cx + (int)Math.round(radius * Math.sin(a));
            p[i * 2 + 1] = cy - (int)Math.round(radius * Math.cos(a));
        }
        return p;
    }

    //
    // Draws a mark line at the given radius
    //
    static void drawRadialMark(DrawArea d, int cx, int cy, int radius, double[] polygon, int color, int width)
    {
        int[] p = outline(cx, cy, radius, polygon);
        for (int i = 0; i < p.length; i += 2)
            d.line(p[i], p[i + 1], p[(i + 2) % p.length], p[(i + 3) % p.length], color, width);
    }

    //
    // Fills the ring between two radii
    //
    static void drawRadialZone(DrawArea d, int cx, int cy, int r1, int r2, double[] polygon, int color)
    {
        // max and min let the two radii be given in either order.
        int[] outer = outline(cx, cy, Math.max(r1, r2), polygon);
        int[] inner = outline(cx, cy, Math.min(r1, r2), polygon);
        int n = outer.length / 2;
        // Outer outline forwards, then back along the inner one: one polygon with the hole cut in
        int[] xs = new int[n * 2 + 2];
        int[] ys = new int[n * 2 + 2];
        // The loop runs to n inclusive so each outline repeats its first point, closing one ring
        // before the path crosses to the other.
        for (int i = 0; i <= n; ++i)
        {
            xs[i] = outer[(i % n) * 2];
            ys[i] = outer[(i % n) * 2 + 1];
            xs[n * 2 + 1 - i] = inner[(i % n) * 2];
            ys[n * 2 + 1 - i] = inner[(i % n) * 2 + 1];
        }
        d.polygon(xs, ys, color, color);
    }
}
