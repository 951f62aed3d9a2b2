/*
 * Stores the corner coordinates, dx/dy values, colors and depth at construction and replays them
 * on the draw area when draw is called.
 */
package RalriTia;

/** A layer that draws a surface between the points (x0, y0) and (x1, y1). */
class SurfaceLayer extends LayerBase
{
    // Constructor
    SurfaceLayer(double x0, double y0, double x1, double y1, int dx, int dy, int interpolateColor, int edgeColor,
        double depth)
    {
        super(0, depth);
        _x0 = x0;
        _y0 = y0;
        _x1 = x1;
        _y1 = y1;
        _dx = dx;
        _dy = dy;
        _interpolateColor = interpolateColor;
        _edgeColor = edgeColor;
    }


    void draw(DrawArea d)
    {
        // The single-entry table holding the interpolation color is installed before surface runs,
        // so this order must be kept.
        d.setColorTable(new int[] { _interpolateColor }, -65529);
        d.surface(_x0, _y0, _x1, _y1, _dx, _dy, _edgeColor, _interpolateColor);
    }


    private double _x0;
    private double _y0;
    private double _x1;
    private double _y1;
    private int _dx;
    private int _dy;
    private int _interpolateColor;
    private int _edgeColor;
}
