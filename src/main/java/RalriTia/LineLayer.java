/*
 * Draws each data set as a polyline in its fill colour, then its value labels, remembering each
 * point's pixel so getItemCoords can give the image map a small box per point. Points come from
 * valueAt through the chart's scaled axes, so drawing, getItemCoords and getLine all need the axes
 * scaled first.
 */
package RalriTia;

/**
 * Draws each data set as a line through its points, broken where a point has no value.
 */
public class LineLayer extends Layer
{
    // The half size of the image-map box around a point
    private static final int POINT_RADIUS = 4;

    // The pixel position of each point drawn, per data set (null where not drawn)
    private int[][][] points;

    LineLayer()
    {
    }

    // The pixel position of a point, or null where it has no value
    private int[] pointAt(int dataSet, int i)
    {
        double v = valueAt(dataSet, i);
        if (v == Chart.NoValue)
            return null;
        // x comes from the point index and y from the set's own axis.
        return new int[] {getXCoor(xValueAt(i)), getYCoor(v, getDataSet(dataSet).yAxis)};
    }

    void drawLayer()
    {
        points = new int[dataSets.size()][][];
        for (int k = 0; k < dataSets.size(); ++k)
        {
            DataSet ds = getDataSet(k);
            points[k] = new int[pointCount][];
            drawArea.mapColor(ds.fillColor, -65529);
            int[] prev = null;
            for (int i = 0; i < pointCount; ++i)
            {
                int[] p = pointAt(k, i);
                // Segments join only consecutive points that both have values, so a missing point
                // leaves a gap rather than being bridged.
                if ((p != null) && (prev != null))
                    drawArea.line(prev[0], prev[1], p[0], p[1], ds.fillColor, ds.lineWidth);
                points[k][i] = p;
                prev = p;
            }
            for (int i = 0; i < pointCount; ++i)
            {
                // Labels are drawn after the set's whole line, 2 pixels above each point, so that
                // set's line does not cover them.
                if (points[k][i] != null)
                    drawValueLabel(k, i, valueAt(k, i), dataLabelAt(k, i), points[k][i][0], points[k][i][1] - 2,
                        Chart.Bottom);
            }
        }
    }

    int[] getItemCoords(int dataSet, int point)
    {
        if ((points == null) || (dataSet < 0) || (dataSet >= points.length) || (point < 0)
            || (point >= points[dataSet].length) || (points[dataSet][point] == null))
            return null;
        int[] p = points[dataSet][point];
        // The box is 9 pixels square: a point at (100, 50) gives 96, 46, 104, 54.
        return new int[] {p[0] - POINT_RADIUS, p[1] - POINT_RADIUS, p[0] + POINT_RADIUS, p[1] + POINT_RADIUS};
    }

    /**
     * The line of the first data set in pixels, for filling between lines: defined between two
     * neighbouring points that both have values.
     */
    public LineObj getLine()
    {
        return new LineObj()
        {
            double valueAt(double x)
            {
                int[] prev = null;
                for (int i = 0; i < pointCount; ++i)
                {
                    int[] p = pointAt(0, i);
                    // Every call scans the points from the start and uses the first segment whose
                    // x span holds x. For example, (10, 50) to (20, 30) at x 15 gives 40.
                    if ((p != null) && (prev != null) && (Math.min(prev[0], p[0]) <= x) && (x <= Math.max(prev[0], p[0])))
                        return (p[0] == prev[0]) ? p[1] : prev[1] + (p[1] - prev[1]) * (x - prev[0]) / (p[0] - prev[0]);
                    // A point with no valued neighbour before it still matches its own exact x.
                    if ((p != null) && (p[0] == x))
                        return p[1];
                    prev = p;
                }
                return Chart.NoValue;
            }
        };
    }

    // A line across the key in the data set's colour and width
    void drawLegendKey(DrawArea d, int x, int y, int w, int h, int i)
    {
        DataSet ds = getDataSet(i);
        // The line runs across the middle of the key and is at least one pixel wide, even for a
        // zero line width.
        d.line(x, y + h / 2, x + w - 1, y + h / 2, ds.fillColor, Math.max(1, ds.lineWidth));
    }
}
